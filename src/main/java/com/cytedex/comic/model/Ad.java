/*
 * Holder for one own ad; both cover getters read images.
 */
package com.cytedex.comic.model;

import java.util.List;

/**
 * An own ad: a product with price and sales, images (vertical cover first, then the horizontal
 * one), opening trackUrl when tapped.
 */
public class Ad {

    public String title;
    public double price;
    public int sales;
    public List<String> images;
    public String trackUrl;

    public String vCover() {
        // Throws when images is empty or null.
        return images.get(0);
    }

    public String hCover() {
        // With a single image, both covers are that image.
        return images.size() > 1 ? images.get(1) : images.get(0);
    }
}
