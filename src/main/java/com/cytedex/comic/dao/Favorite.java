/*
 * Entity for the FAVORITE table, mapped by FavoriteDao; it holds only fields and their accessors,
 * with no logic of its own.
 */
package com.cytedex.comic.dao;

/**
 * A comic the user keeps among the favorites. DetailActivity keeps one row per comicId.
 */
public class Favorite implements IdDao.Entity {
    /**
     * Null before insertion; FavoriteDao then leaves _id unbound, so SQLite assigns one.
     */
    private Long id;
    /**
     * Primitive and stored NOT NULL, so a favorite saved without setting it holds comic 0.
     */
    private int comicId;
    private String coverUrl;
    private String title;
    private String author;
    private String desc;
    private String genre;
    private String status;
    private String trackUrl;
    /**
     * Stored in a REAL NOT NULL column; an unset score is saved as 0.0.
     */
    private double score;
    /**
     * Primitive and stored NOT NULL, so a row written without setting it holds 0 rather than NULL.
     */
    private long comicUpdateTime;
    // epoch milliseconds
    private long createTime;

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

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTrackUrl() {
        return trackUrl;
    }

    public void setTrackUrl(String trackUrl) {
        this.trackUrl = trackUrl;
    }

    public double getScore() {
        return score;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public long getComicUpdateTime() {
        return comicUpdateTime;
    }

    public void setComicUpdateTime(long comicUpdateTime) {
        this.comicUpdateTime = comicUpdateTime;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}
