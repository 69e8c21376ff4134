/*
 * Maps Task to the TASK table for greenDAO. createTable builds the table, bindValues writes an
 * entity's nine fields as parameters, and readEntity reads them back from a cursor; all three and
 * Properties share one column order, so a new column must be added to each at the same position.
 */
package com.cytedex.comic.dao;

import android.database.Cursor;

import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class TaskDao extends IdDao<Task> {
    public static final String TABLENAME = "TASK";

    public static class Properties {
        /**
         * The first argument is the column position: readEntity reads offset plus it, and
         * bindValues binds it plus one, e.g. State is 6, read at offset + 6 and bound at 7.
         */
        public static final Property Id = new Property(0, Long.class, "id", true, "_id");
        public static final Property ComicId = new Property(1, int.class, "comicId", false, "COMIC_ID");
        public static final Property SourceId = new Property(2, int.class, "sourceId", false, "SOURCE_ID");
        public static final Property Index = new Property(3, int.class, "index", false, "INDEX");
        public static final Property Title = new Property(4, String.class, "title", false, "TITLE");
        public static final Property SourceName = new Property(5, String.class, "sourceName", false, "SOURCE_NAME");
        public static final Property State = new Property(6, int.class, "state", false, "STATE");
        public static final Property Progress = new Property(7, int.class, "progress", false, "PROGRESS");
        public static final Property Max = new Property(8, int.class, "max", false, "MAX");
    }

    public TaskDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        // Names are double-quoted, so INDEX, an SQL keyword, works as a column name; only TITLE
        // and SOURCE_NAME may hold NULL.
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"TASK\" ("
                + "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ,\"COMIC_ID\" INTEGER NOT NULL ,\"SOURCE_ID\" INTEGER NOT NULL ,"
                + "\"INDEX\" INTEGER NOT NULL ,\"TITLE\" TEXT,\"SOURCE_NAME\" TEXT,"
                + "\"STATE\" INTEGER NOT NULL ,\"PROGRESS\" INTEGER NOT NULL ,"
                + "\"MAX\" INTEGER NOT NULL );");
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, Task entity) {
        // Bindings outlive one execution, so without clearing a null title or sourceName would
        // keep the previous task's text.
        stmt.clearBindings();
        if (entity.getId() != null) {
            stmt.bindLong(1, entity.getId());
        }
        // Primitive columns are bound every time; they can't be null and are declared NOT NULL.
        stmt.bindLong(2, entity.getComicId());
        stmt.bindLong(3, entity.getSourceId());
        stmt.bindLong(4, entity.getIndex());
        if (entity.getTitle() != null) {
            stmt.bindString(5, entity.getTitle());
        }
        if (entity.getSourceName() != null) {
            stmt.bindString(6, entity.getSourceName());
        }
        stmt.bindLong(7, entity.getState());
        stmt.bindLong(8, entity.getProgress());
        stmt.bindLong(9, entity.getMax());
    }

    @Override
    protected Task readEntity(Cursor cursor, int offset) {
        Task entity = new Task();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, Task entity, int offset) {
        entity.setId(readKey(cursor, offset));
        entity.setComicId(cursor.getInt(offset + 1));
        entity.setSourceId(cursor.getInt(offset + 2));
        entity.setIndex(cursor.getInt(offset + 3));
        // getString gives null for a NULL column, so a null title or sourceName survives the round
        // trip.
        entity.setTitle(cursor.getString(offset + 4));
        entity.setSourceName(cursor.getString(offset + 5));
        entity.setState(cursor.getInt(offset + 6));
        entity.setProgress(cursor.getInt(offset + 7));
        entity.setMax(cursor.getInt(offset + 8));
    }
}
