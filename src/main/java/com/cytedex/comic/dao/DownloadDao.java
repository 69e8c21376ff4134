/*
 * Maps Download to the DOWNLOAD table for greenDAO. bindValues writes an entity into an insert or
 * update statement, and readEntity fills one from a cursor row. Both follow the same column order
 * that createTable declares and Properties numbers. Changing a column means changing all four
 * places together.
 */
package com.cytedex.comic.dao;

import android.database.Cursor;

import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class DownloadDao extends IdDao<Download> {
    public static final String TABLENAME = "DOWNLOAD";

    public static class Properties {
        /**
         * Each ordinal is the column's position in CREATE TABLE and its cursor offset in
         * readEntity; the bind index is the ordinal plus one.
         */
        public static final Property Id = new Property(0, Long.class, "id", true, "_id");
        public static final Property ComicId = new Property(1, int.class, "comicId", false, "COMIC_ID");
        public static final Property Title = new Property(2, String.class, "title", false, "TITLE");
        public static final Property Cover = new Property(3, String.class, "cover", false, "COVER");
        public static final Property TrackUrl = new Property(4, String.class, "trackUrl", false, "TRACK_URL");
        public static final Property Description = new Property(5, String.class, "description", false, "DESCRIPTION");
        public static final Property Genre = new Property(6, String.class, "genre", false, "GENRE");
        public static final Property Source = new Property(7, String.class, "source", false, "SOURCE");
        public static final Property Tags = new Property(8, String.class, "tags", false, "TAGS");
    }

    public DownloadDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        // AUTOINCREMENT keeps SQLite from reusing the _id of a deleted row.
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"DOWNLOAD\" ("
                + "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ,\"COMIC_ID\" INTEGER NOT NULL ,"
                + "\"TITLE\" TEXT,\"COVER\" TEXT,\"TRACK_URL\" TEXT,\"DESCRIPTION\" TEXT,\"GENRE\" TEXT,\"SOURCE\" TEXT,\"TAGS\" TEXT);");
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, Download entity) {
        // Statements are reused, so old bindings are cleared; any parameter left unbound is
        // written as NULL.
        stmt.clearBindings();
        if (entity.getId() != null) {
            // A null id leaves _id NULL, and SQLite then assigns the next key.
            stmt.bindLong(1, entity.getId());
        }
        stmt.bindLong(2, entity.getComicId());
        String[] texts = {entity.getTitle(), entity.getCover(), entity.getTrackUrl(), entity.getDescription(),
                entity.getGenre(), entity.getSource(), entity.getTags()};
        // Bind index is 3 + i: title goes to 3, tags to 9; null strings stay unbound and are
        // stored as NULL.
        for (int i = 0; i < texts.length; i++) {
            if (texts[i] != null) {
                stmt.bindString(3 + i, texts[i]);
            }
        }
    }

    @Override
    protected Download readEntity(Cursor cursor, int offset) {
        Download entity = new Download();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, Download entity, int offset) {
        // offset is where this entity's columns start in the row; it is nonzero when they follow
        // other columns.
        entity.setId(readKey(cursor, offset));
        entity.setComicId(cursor.getInt(offset + 1));
        entity.setTitle(cursor.getString(offset + 2));
        entity.setCover(cursor.getString(offset + 3));
        entity.setTrackUrl(cursor.getString(offset + 4));
        entity.setDescription(cursor.getString(offset + 5));
        entity.setGenre(cursor.getString(offset + 6));
        entity.setSource(cursor.getString(offset + 7));
        entity.setTags(cursor.getString(offset + 8));
    }
}
