/*
 * Single holder of the app's DaoSession; instance() returns null until init runs, and calling init
 * again opens a new session that replaces the old one.
 */
package com.cytedex.comic.dao;

import android.content.Context;

/**
 * The app's database, opened once by ComicApplication.onCreate.
 */
public class DatabaseMaster {
    private static DatabaseMaster instance;

    private final DaoSession daoSession;

    private DatabaseMaster(Context context) {
        // getWritableDb opens comic.db on the calling thread, creating its tables through
        // OpenHelper.onCreate on first use.
        daoSession = new DaoMaster(new DaoMaster.OpenHelper(context, "comic.db").getWritableDb()).newSession();
    }

    public static void init(Context context) {
        instance = new DatabaseMaster(context);
    }

    public static DatabaseMaster instance() {
        return instance;
    }

    public DownloadDao getDownloadDao() {
        return daoSession.getDownloadDao();
    }

    public FavoriteDao getFavoriteDao() {
        return daoSession.getFavoriteDao();
    }

    public HistoryDao getHistoryDao() {
        return daoSession.getHistoryDao();
    }

    public SearchDao getSearchDao() {
        return daoSession.getSearchDao();
    }

    public SourceHistoryDao getSourceHistoryDao() {
        return daoSession.getSourceHistoryDao();
    }

    public TaskDao getTaskDao() {
        return daoSession.getTaskDao();
    }
}
