/*
 * Holds one DAO per table for a single greenDAO session. Each DAO gets its own copy of the
 * master's config with a fresh identity scope, and is registered under its entity class.
 * Session-level calls taking an entity are then routed to the right DAO, and the getters hand the
 * DAOs out.
 */
package com.cytedex.comic.dao;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {
    private final DownloadDao downloadDao;
    private final FavoriteDao favoriteDao;
    private final HistoryDao historyDao;
    private final SearchDao searchDao;
    private final SourceHistoryDao sourceHistoryDao;
    private final TaskDao taskDao;

    public DaoSession(Database db, IdentityScopeType type,
                      Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);
        // Every DAO class built here must also be registered in DaoMaster; otherwise config gets
        // null from the map and the clone call fails.
        downloadDao = new DownloadDao(config(daoConfigMap, DownloadDao.class, type), this);
        favoriteDao = new FavoriteDao(config(daoConfigMap, FavoriteDao.class, type), this);
        historyDao = new HistoryDao(config(daoConfigMap, HistoryDao.class, type), this);
        searchDao = new SearchDao(config(daoConfigMap, SearchDao.class, type), this);
        sourceHistoryDao = new SourceHistoryDao(config(daoConfigMap, SourceHistoryDao.class, type), this);
        taskDao = new TaskDao(config(daoConfigMap, TaskDao.class, type), this);
        // Maps each entity class to its DAO, so session-level insert, update or delete of an
        // entity finds the right table.
        registerDao(Download.class, downloadDao);
        registerDao(Favorite.class, favoriteDao);
        registerDao(History.class, historyDao);
        registerDao(Search.class, searchDao);
        registerDao(SourceHistory.class, sourceHistoryDao);
        registerDao(Task.class, taskDao);
    }

    private static DaoConfig config(Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap,
                                    Class<? extends AbstractDao<?, ?>> daoClass, IdentityScopeType type) {
        // Cloned because the master's map is shared by all sessions; each session needs its own
        // identity scope.
        DaoConfig config = daoConfigMap.get(daoClass).clone();
        config.initIdentityScope(type);
        return config;
    }

    public DownloadDao getDownloadDao() {
        return downloadDao;
    }

    public FavoriteDao getFavoriteDao() {
        return favoriteDao;
    }

    public HistoryDao getHistoryDao() {
        return historyDao;
    }

    public SearchDao getSearchDao() {
        return searchDao;
    }

    public SourceHistoryDao getSourceHistoryDao() {
        return sourceHistoryDao;
    }

    public TaskDao getTaskDao() {
        return taskDao;
    }
}
