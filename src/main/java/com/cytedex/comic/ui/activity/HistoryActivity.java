/*
 * Shows the read comics through the presenter's loadHistory and deletes the History row of a comic
 * removed from the list.
 */
package com.cytedex.comic.ui.activity;

import com.cytedex.comic.dao.DatabaseMaster;
import com.cytedex.comic.dao.History;
import com.cytedex.comic.manager.HistoryManager;
import com.cytedex.comic.model.Comic;
import com.cytedex.comic.presenter.ComicPresenter;

/**
 * The comics read; a row removed here leaves the history.
 */
public class HistoryActivity extends BaseRecordActivity {

    @Override
    protected void initData() {
        super.initData();
        ((ComicPresenter) presenter).loadHistory();
    }

    @Override
    protected void deleteRecord(Comic comic) {
        History history = HistoryManager.getInstance().getHistory(comic.comicId);
        // A comic with no History row has nothing to delete, so a null lookup result is skipped.
        if (history != null) {
            DatabaseMaster.instance().getHistoryDao().delete(history);
        }
    }
}
