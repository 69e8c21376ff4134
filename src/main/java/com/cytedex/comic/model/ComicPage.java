/*
 * Holder for one page of a paged list response; ads may be null when the response has none.
 */
package com.cytedex.comic.model;

import java.util.List;

/**
 * One page of a comic list (search, category, all comics): its comics, optional own ads, and the
 * page numbers (1-based).
 */
public class ComicPage {

    public List<Comic> entries;
    public List<Ad> ads;
    public int currentPage;
    public int totalPage;
}
