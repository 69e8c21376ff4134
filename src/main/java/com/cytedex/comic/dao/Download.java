package com.cytedex.comic.dao;

import com.cytedex.comic.model.Comic;

/**
 * A comic that has downloads, as the downloads list shows it: the origin comic of Task rows, with
 * its data from the server.
 */
public class Download {
    private final Comic comic;

    public Download(Comic comic) {
        this.comic = comic;
    }

    public Comic getComic() {
        return comic;
    }

    public String getTitle() {
        return comic.name;
    }

    public String getCover() {
        return comic.cover;
    }

    public String getTrackUrl() {
        return comic.trackUrl;
    }
}
