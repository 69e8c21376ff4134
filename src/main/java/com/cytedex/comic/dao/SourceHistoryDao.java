/*
 * Maps SourceHistory to the SOURCE_HISTORY table for greenDAO. createTable builds the table,
 * bindValues turns an entity into statement parameters, and readEntity rebuilds one from a cursor
 * row; the column order must stay the same in all three and in Properties.
 */
package com.cytedex.comic.dao;

import android.database.Cursor;

import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class SourceHistoryDao extends IdDao<SourceHistory> {
    public static final String TABLENAME = "SOURCE_HISTORY";

    public static class Properties {
        /**
         * The first argument is the column position: readEntity reads offset plus it and
         * bindValues binds it plus one.
         */
        public static final Property Id = new Property(0, Long.class, "id", true, "_id");
        public static final Property ComicId = new Property(1, int.class, "comicId", false, "COMIC_ID");
        public static final Property SourceId = new Property(2, int.class, "sourceId", false, "SOURCE_ID");
        public static final Property Index = new Property(3, int.class, "index", false, "INDEX");
        public static final Property Page = new Property(4, int.class, "page", false, "PAGE");
        public static final Property UpdateTime = new Property(5, long.class, "updateTime", false, "UPDATE_TIME");
    }

    public SourceHistoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        // Column names are always double-quoted, which lets INDEX, an SQL keyword, serve as a
        // column name.
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"SOURCE_HISTORY\" ("
                + "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ,\"COMIC_ID\" INTEGER NOT NULL ,\"SOURCE_ID\" INTEGER NOT NULL ,"
                + "\"INDEX\" INTEGER NOT NULL ,\"PAGE\" INTEGER NOT NULL ,"
                + "\"UPDATE_TIME\" INTEGER NOT NULL );");
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, SourceHistory entity) {
        // Clearing drops values left from the previous entity, so an absent id is bound as NULL
        // and SQLite picks a new row id.
        stmt.clearBindings();
        if (entity.getId() != null) {
            stmt.bindLong(1, entity.getId());
        }
        // Primitive fields are always bound, since their columns are NOT NULL and the values can't
        // be null.
        stmt.bindLong(2, entity.getComicId());
        stmt.bindLong(3, entity.getSourceId());
        stmt.bindLong(4, entity.getIndex());
        stmt.bindLong(5, entity.getPage());
        stmt.bindLong(6, entity.getUpdateTime());
    }

    @Override
    protected SourceHistory readEntity(Cursor cursor, int offset) {
        SourceHistory entity = new SourceHistory();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, SourceHistory entity, int offset) {
        entity.setId(readKey(cursor, offset));
        // getInt needs no null check here: every column but the key is NOT NULL.
        entity.setComicId(cursor.getInt(offset + 1));
        entity.setSourceId(cursor.getInt(offset + 2));
        entity.setIndex(cursor.getInt(offset + 3));
        entity.setPage(cursor.getInt(offset + 4));
        entity.setUpdateTime(cursor.getLong(offset + 5));
    }
}
