/*
 * Entity for the HISTORY table, holding a comic id and that comic's update time, mapped by
 * HistoryDao.
 */
package com.cytedex.comic.dao;

/**
 * A comic the user has read, one row per comicId.
 */
public class History implements IdDao.Entity {
    private Long id;
    /**
     * Primitive; HistoryDao stores it in a NOT NULL column, so an unset value is 0.
     */
    private int comicId;
    private long comicUpdateTime;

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

    public long getComicUpdateTime() {
        return comicUpdateTime;
    }

    public void setComicUpdateTime(long comicUpdateTime) {
        this.comicUpdateTime = comicUpdateTime;
    }
}
