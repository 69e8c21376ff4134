/*
 * greenDAO entry point. The constructor registers the six DAO classes, and newSession copies their
 * configs into a DaoSession. OpenHelper builds every table when the database file is first
 * created.
 */
package com.cytedex.comic.dao;

import android.content.Context;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to both the master and OpenHelper, so the open database and the registered DAOs agree
     * on one schema version.
     */
    public static final int SCHEMA_VERSION = 1;

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(DownloadDao.class);
        registerDaoClass(FavoriteDao.class);
        registerDaoClass(HistoryDao.class);
        registerDaoClass(SearchDao.class);
        registerDaoClass(SourceHistoryDao.class);
        registerDaoClass(TaskDao.class);
    }

    /**
     * With ifNotExists true, IF NOT EXISTS is added so the call is harmless on an existing
     * database. OpenHelper passes false because onCreate runs only for a new file.
     */
    public static void createAllTables(Database db, boolean ifNotExists) {
        DownloadDao.createTable(db, ifNotExists);
        FavoriteDao.createTable(db, ifNotExists);
        HistoryDao.createTable(db, ifNotExists);
        SearchDao.createTable(db, ifNotExists);
        SourceHistoryDao.createTable(db, ifNotExists);
        TaskDao.createTable(db, ifNotExists);
    }

    @Override
    public DaoSession newSession() {
        // In greenDAO, a Session identity scope caches entities by key, so loading the same row
        // twice within the session returns the same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    public static class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            createAllTables(db, false);
        }
    }
}
