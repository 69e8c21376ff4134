/*
 * Public fields of one home-feed block, carried in FeaturePage's header, subjects and adSubjects
 * lists. Which fields hold values depends on the kind of block, as the class comment lists.
 */
package com.cytedex.comic.model;

import java.util.List;

/**
 * A block of the home feed: a header card (title, subTitle, cover, actionUrl or comics[0]), a
 * titled list of comics with a "more" query, or a list of own ads placed at index.
 */
public class Subject {

    public String name;
    public String title;
    public String subTitle;
    public String cover;
    public String actionUrl;
    /** Search query of the subject's full list (the "more" button). */
    public String query;
    /** Position in the feed for an ad subject; out of range appends. */
    public int index;
    public List<Comic> comics;
    public List<Ad> ads;
}
