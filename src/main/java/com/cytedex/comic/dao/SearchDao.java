/*
 * Maps Search objects to the SEARCH table for greenDAO: createTable makes the table, bindValues
 * writes an entity's fields as statement parameters, and readEntity rebuilds one from a cursor
 * row.
 */
package com.cytedex.comic.dao;

import android.database.Cursor;

import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Date;

public class SearchDao extends IdDao<Search> {
    public static final String TABLENAME = "SEARCH";

    public static class Properties {
        /**
         * Each ordinal is the column's position, matching the offsets readEntity adds and the bind
         * positions minus one.
         */
        public static final Property Id = new Property(0, Long.class, "id", true, "_id");
        public static final Property Query = new Property(1, String.class, "query", false, "QUERY");
        public static final Property CreateTime = new Property(2, Date.class, "createTime", false, "CREATE_TIME");
    }

    public SearchDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"SEARCH\" ("
                + "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ,\"QUERY\" TEXT,\"CREATE_TIME\" INTEGER);");
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, Search entity) {
        // Bindings persist between executions of a statement, so a null field skipped below would
        // otherwise keep the last entity's value; after clearing it is bound as NULL.
        stmt.clearBindings();
        if (entity.getId() != null) {
            // With id unbound, SQLite assigns the next row id on insert.
            stmt.bindLong(1, entity.getId());
        }
        if (entity.getQuery() != null) {
            stmt.bindString(2, entity.getQuery());
        }
        if (entity.getCreateTime() != null) {
            stmt.bindLong(3, entity.getCreateTime().getTime());
        }
    }

    @Override
    protected Search readEntity(Cursor cursor, int offset) {
        Search entity = new Search();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, Search entity, int offset) {
        entity.setId(readKey(cursor, offset));
        entity.setQuery(cursor.getString(offset + 1));
        // CREATE_TIME holds epoch milliseconds, e.g. 0 becomes the Date at the epoch; NULL stays a
        // null Date.
        entity.setCreateTime(cursor.isNull(offset + 2) ? null : new Date(cursor.getLong(offset + 2)));
    }
}
