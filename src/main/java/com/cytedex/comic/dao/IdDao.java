/*
 * Base for the greenDAO DAOs of this package, fixing the key handling every entity shares so
 * subclasses only bind and read their own columns. greenDAO calls bindValues to write, readKey to
 * read, and updateKeyAfterInsert once a row exists.
 */
package com.cytedex.comic.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * What every DAO here shares: its entities are keyed by a Long id in column 0, set on insert.
 */
abstract class IdDao<T extends IdDao.Entity> extends AbstractDao<T, Long> {

    /**
     * Implemented by each stored entity so the base can read and write its key without knowing its
     * type.
     */
    interface Entity {
        Long getId();

        void setId(Long id);
    }

    IdDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, T entity) {
        // Wraps the platform statement so each subclass writes a single DatabaseStatement binding.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    protected Long updateKeyAfterInsert(T entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    protected Long getKey(T entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    protected boolean hasKey(T entity) {
        return entity.getId() != null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
