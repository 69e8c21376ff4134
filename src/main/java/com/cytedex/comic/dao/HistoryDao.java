/*
 * Maps History to the HISTORY table for greenDAO. bindValues and readEntity follow the column
 * order of createTable and the Properties ordinals, so the three must change together.
 */
package com.cytedex.comic.dao;

import android.database.Cursor;

import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class HistoryDao extends IdDao<History> {
    public static final String TABLENAME = "HISTORY";

    public static class Properties {
        public static final Property Id = new Property(0, Long.class, "id", true, "_id");
        public static final Property ComicId = new Property(1, int.class, "comicId", false, "COMIC_ID");
        public static final Property ComicUpdateTime = new Property(2, long.class, "comicUpdateTime", false, "COMIC_UPDATE_TIME");
    }

    public HistoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        // Both data columns are NOT NULL, matching the primitive fields that bindValues always
        // binds.
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"HISTORY\" ("
                + "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ,\"COMIC_ID\" INTEGER NOT NULL ,\"COMIC_UPDATE_TIME\" INTEGER NOT NULL );");
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, History entity) {
        // Statements are reused, so old bindings are cleared; a null id leaves _id NULL and SQLite
        // assigns the key.
        stmt.clearBindings();
        if (entity.getId() != null) {
            stmt.bindLong(1, entity.getId());
        }
        // Bind indexes are the Properties ordinal plus one: COMIC_ID is 2, COMIC_UPDATE_TIME is 3.
        stmt.bindLong(2, entity.getComicId());
        stmt.bindLong(3, entity.getComicUpdateTime());
    }

    @Override
    protected History readEntity(Cursor cursor, int offset) {
        History entity = new History();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, History entity, int offset) {
        // Reads at offset plus each ordinal; offset is nonzero when these columns follow others in
        // the row.
        entity.setId(readKey(cursor, offset));
        entity.setComicId(cursor.getInt(offset + 1));
        entity.setComicUpdateTime(cursor.getLong(offset + 2));
    }
}
