/*
 * Entity for the DOWNLOAD table, mapped column by column in DownloadDao. getComic rebuilds a Comic
 * from the stored fields, splitting tags back into an array. No server call is involved.
 */
package com.cytedex.comic.dao;

import com.cytedex.comic.model.Comic;

/**
 * A comic that has downloads, as the downloads list shows it: the origin comic of Task rows, one
 * row a comic, written when its chapters are first queued, so that the list needs no server.
 */
public class Download implements IdDao.Entity {
    /**
     * Null before insertion; DownloadDao then leaves _id unbound, so SQLite assigns one.
     */
    private Long id;
    /**
     * Primitive and stored NOT NULL, so a row written without setting it holds 0.
     */
    private int comicId;
    private String title;
    private String cover;
    private String trackUrl;
    private String description;
    private String genre;
    private String source;
    /** The comic's tags, joined by commas. */
    private String tags;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getComicId() {
        return comicId;
    }

    public void setComicId(int comicId) {
        this.comicId = comicId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getTrackUrl() {
        return trackUrl;
    }

    public void setTrackUrl(String trackUrl) {
        this.trackUrl = trackUrl;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    // the origin comic as TaskActivity takes it, its header included
    public Comic getComic() {
        // A new Comic is built on every call; fields of Comic not stored in this row keep their
        // defaults.
        Comic comic = new Comic();
        comic.comicId = comicId;
        comic.name = title;
        comic.cover = cover;
        comic.trackUrl = trackUrl;
        comic.description = description;
        comic.genre = genre;
        comic.source = source;
        // "a,b" becomes {"a", "b"}, an empty string gives one empty tag, a tag containing a comma
        // splits in two, and null stays null.
        comic.tags = tags == null ? null : tags.split(",");
        return comic;
    }
}
