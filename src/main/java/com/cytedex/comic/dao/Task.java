/*
 * Plain entity for one TASK row, mapped by TaskDao, with progress counted out of max. Only title
 * and sourceName may be null; the state codes are plain ints with no checks, so any value can be
 * stored.
 */
package com.cytedex.comic.dao;

import java.io.Serializable;

/**
 * The download of one chapter (index) of the source comic sourceId, listed under the origin comic
 * comicId. States: 0 finished, 1 paused, 2 preparing, 3 downloading, 4 waiting, 5 failed.
 * Serializable, so that DownloadService.createIntent can carry it.
 */
public class Task implements Serializable, IdDao.Entity {
    private Long id;
    private int comicId;
    private int sourceId;
    private int index;
    private String title;
    private String sourceName;
    /**
     * isFinish reads only 0; the other codes have no helper here.
     */
    private int state;
    private int progress;
    /**
     * The value progress counts up to, e.g. 12 of 30; both start at 0 on a new task.
     */
    private int max;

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

    public int getSourceId() {
        return sourceId;
    }

    public void setSourceId(int sourceId) {
        this.sourceId = sourceId;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSourceName() {
        return sourceName;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public boolean isFinish() {
        return state == 0;
    }

    // the chapter's folder name under ChapterStorage, which is its index
    public String getPath() {
        // E.g. index 7 gives "7".
        return String.valueOf(index);
    }

    // the chapter title without the comic's name
    public String getShortTitle(String comicName) {
        // Removes every occurrence of comicName, not only a leading one, then trims: title "Bleach
        // 3" with "Bleach" gives "3". Throws NullPointerException when title or comicName is null,
        // unlike Chapter.getShortName.
        return title.replace(comicName, "").trim();
    }
}
