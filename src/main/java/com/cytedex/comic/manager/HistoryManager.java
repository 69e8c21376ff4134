/*
 * Singleton gateway to reading-history rows through DatabaseMaster's HistoryDao.
 */
package com.cytedex.comic.manager;

import com.cytedex.comic.dao.DatabaseMaster;
import com.cytedex.comic.dao.History;
import com.cytedex.comic.dao.HistoryDao;

public class HistoryManager {
    private static final HistoryManager INSTANCE = new HistoryManager();

    public static HistoryManager getInstance() {
        return INSTANCE;
    }

    // null when the comic has not been read
    public History getHistory(int comicId) {
        // greenDAO's unique() throws when several rows share comicId.
        return DatabaseMaster.instance().getHistoryDao().queryBuilder()
                .where(HistoryDao.Properties.ComicId.eq(comicId)).unique();
    }

    public void update(History history) {
        // Needs a history with its id set, e.g. one returned by getHistory.
        DatabaseMaster.instance().getHistoryDao().update(history);
    }
}
