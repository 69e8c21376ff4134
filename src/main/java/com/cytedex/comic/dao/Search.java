/*
 * Plain entity for one SEARCH row, mapped by SearchDao; id stays null until insert, and both other
 * fields may be null.
 */
package com.cytedex.comic.dao;

import java.util.Date;

/**
 * A submitted search query; the newest ones are offered as suggestions.
 */
public class Search implements IdDao.Entity {
    private Long id;
    private String query;
    /**
     * Stored as epoch milliseconds; null becomes SQL NULL.
     */
    private Date createTime;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }
}
