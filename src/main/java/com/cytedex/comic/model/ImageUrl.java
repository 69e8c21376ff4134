/*
 * One reader page: an id unique within the process, the page number, candidate image URLs, and
 * mutable loading and split state. ReaderPresenter builds these from a chapter's server response
 * or from downloaded files, and wraps each one in a TypedItem of type 1.
 */
package com.cytedex.comic.model;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * One page in the reader: candidate URLs of its image, its 1-based number in the chapter, and its
 * state (0 whole page, 1 and 2 the first and second half of a split long page).
 */
public class ImageUrl {

    /**
     * Shared by every instance and thread, so ids are unique across the whole process and begin at
     * 1.
     */
    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    /**
     * Set once when the object is built and never changed afterwards, so a page keeps its id
     * through setUrl, setState and setLoading.
     */
    private final int id = NEXT_ID.incrementAndGet();
    private int num;
    private String[] urls;
    private boolean lazy;
    private boolean loading;
    private int state;
    private int chapterIndex;
    /** Pixel count of the image when known, else 0. */
    private int size;

    /** For Gson, so that a page read from the server gets its own id too. */
    private ImageUrl() {
    }

    public ImageUrl(int num, String[] urls, boolean lazy, int state, int chapterIndex) {
        this.num = num;
        this.urls = urls;
        this.lazy = lazy;
        this.state = state;
        this.chapterIndex = chapterIndex;
    }

    public int getId() {
        return id;
    }

    public int getNum() {
        return num;
    }

    /**
     * Returns the array itself, not a copy. ReaderPresenter takes element 0 as the page's URL, so
     * at least one candidate must be present.
     */
    public String[] getUrl() {
        return urls;
    }

    /** Keeps the candidate that loaded as the only URL. */
    public void setUrl(String url) {
        // Replaces the whole array, so the other candidates are gone after this call.
        this.urls = new String[]{url};
    }

    public boolean isLazy() {
        return lazy;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    public int getSize() {
        return size;
    }
}
