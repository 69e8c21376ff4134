package com.cytedex.comic.dao;

import com.cytedex.comic.model.Comic;

/**
 * A comic that has downloads, as the downloads list shows it: the origin comic of Task rows, one
 * row a comic, written when its chapters are first queued, so that the list needs no server.
 */
public class Download implements IdDao.Entity {
    private Long id;
    private int comicId;
    private String title;
    private String cover;
    private String trackUrl;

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

    // the origin comic as TaskActivity takes it
    public Comic getComic() {
        Comic comic = new Comic();
        comic.comicId = comicId;
        comic.name = title;
        comic.cover = cover;
        comic.trackUrl = trackUrl;
        return comic;
    }
}
