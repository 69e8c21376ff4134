package com.cytedex.comic.dao;

import android.database.Cursor;

import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class FavoriteDao extends IdDao<Favorite> {
    public static final String TABLENAME = "FAVORITE";

    public static class Properties {
        /**
         * Ordinal equals the cursor offset in readEntity and is one less than the bind index in
         * bindValues, e.g. Score is ordinal 9, bind index 10.
         */
        public static final Property Id = new Property(0, Long.class, "id", true, "_id");
        public static final Property ComicId = new Property(1, int.class, "comicId", false, "COMIC_ID");
        public static final Property CoverUrl = new Property(2, String.class, "coverUrl", false, "COVER_URL");
        public static final Property Title = new Property(3, String.class, "title", false, "TITLE");
        public static final Property Author = new Property(4, String.class, "author", false, "AUTHOR");
        public static final Property Desc = new Property(5, String.class, "desc", false, "DESC");
        public static final Property Genre = new Property(6, String.class, "genre", false, "GENRE");
        public static final Property Status = new Property(7, String.class, "status", false, "STATUS");
        public static final Property TrackUrl = new Property(8, String.class, "trackUrl", false, "TRACK_URL");
        public static final Property Score = new Property(9, double.class, "score", false, "SCORE");
        public static final Property ComicUpdateTime = new Property(10, long.class, "comicUpdateTime", false, "COMIC_UPDATE_TIME");
        public static final Property CreateTime = new Property(11, long.class, "createTime", false, "CREATE_TIME");
    }

    public FavoriteDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        // SCORE, COMIC_UPDATE_TIME and CREATE_TIME are NOT NULL, matching their primitive fields,
        // which always bind a value.
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"FAVORITE\" ("
                + "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ,\"COMIC_ID\" INTEGER NOT NULL ,"
                + "\"COVER_URL\" TEXT,\"TITLE\" TEXT,\"AUTHOR\" TEXT,\"DESC\" TEXT,\"GENRE\" TEXT,"
                + "\"STATUS\" TEXT,\"TRACK_URL\" TEXT,\"SCORE\" REAL NOT NULL ,"
                + "\"COMIC_UPDATE_TIME\" INTEGER NOT NULL ,\"CREATE_TIME\" INTEGER NOT NULL );");
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, Favorite entity) {
        // Statements are reused, so old bindings are cleared; any parameter left unbound is
        // written as NULL.
        stmt.clearBindings();
        // A null id leaves _id NULL, and SQLite then assigns the next key.
        if (entity.getId() != null) {
            stmt.bindLong(1, entity.getId());
        }
        stmt.bindLong(2, entity.getComicId());
        String[] texts = {entity.getCoverUrl(), entity.getTitle(), entity.getAuthor(), entity.getDesc(),
                entity.getGenre(), entity.getStatus(), entity.getTrackUrl()};
        // Bind index is 3 + i: coverUrl goes to 3, trackUrl to 9; null strings stay unbound and
        // are stored as NULL.
        for (int i = 0; i < texts.length; i++) {
            if (texts[i] != null) {
                stmt.bindString(3 + i, texts[i]);
            }
        }
        // These indexes follow the seven text columns, so they must shift if a text column is
        // added before them.
        stmt.bindDouble(10, entity.getScore());
        stmt.bindLong(11, entity.getComicUpdateTime());
        stmt.bindLong(12, entity.getCreateTime());
    }

    @Override
    protected Favorite readEntity(Cursor cursor, int offset) {
        Favorite entity = new Favorite();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, Favorite entity, int offset) {
        // offset is where this entity's columns start in the row; each field reads at offset plus
        // its Properties ordinal.
        entity.setId(readKey(cursor, offset));
        entity.setComicId(cursor.getInt(offset + 1));
        entity.setCoverUrl(cursor.getString(offset + 2));
        entity.setTitle(cursor.getString(offset + 3));
        entity.setAuthor(cursor.getString(offset + 4));
        entity.setDesc(cursor.getString(offset + 5));
        entity.setGenre(cursor.getString(offset + 6));
        entity.setStatus(cursor.getString(offset + 7));
        entity.setTrackUrl(cursor.getString(offset + 8));
        // Numeric columns are NOT NULL, so the primitive getters never meet a NULL here.
        entity.setScore(cursor.getDouble(offset + 9));
        entity.setComicUpdateTime(cursor.getLong(offset + 10));
        entity.setCreateTime(cursor.getLong(offset + 11));
    }
}
