/*
 * Plain holder for one category; any field may be null when absent.
 */
package com.cytedex.comic.model;

/**
 * A category: opens actionUrl when set, else lists the comics of query.
 */
public class Category {

    public String name;
    public String cover;
    public String actionUrl;
    public String query;
}
