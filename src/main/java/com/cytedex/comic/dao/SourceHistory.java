/*
 * Plain entity behind SOURCE_HISTORY, copied column by column by SourceHistoryDao. id stays null
 * until IdDao's insert hook sets it; the other fields are primitives, so they are 0 on a new
 * object and can never be null.
 */
package com.cytedex.comic.dao;

/**
 * A reading position: the chapter index and page last read of the origin comic comicId on the
 * source (mirror) comic sourceId.
 */
public class SourceHistory implements IdDao.Entity {
    private Long id;
    private int comicId;
    private int sourceId;
    private int index;
    // 1-based
    private int page;
    // epoch milliseconds
    private long updateTime;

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

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    /**
     * Not set automatically; a new object writes 0 unless this is called.
     */
    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
}
