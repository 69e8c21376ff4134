/*
 * Shows the favorite comics through the presenter's loadFavorites and deletes the Favorite row of
 * a comic removed from the list.
 */
package com.cytedex.comic.ui.activity;

import com.cytedex.comic.dao.DatabaseMaster;
import com.cytedex.comic.dao.Favorite;
import com.cytedex.comic.manager.FavoriteManager;
import com.cytedex.comic.model.Comic;
import com.cytedex.comic.presenter.ComicPresenter;

/**
 * The favorite comics; a row removed here is no longer a favorite.
 */
public class FavoriteActivity extends BaseRecordActivity {

    @Override
    protected void initData() {
        super.initData();
        ((ComicPresenter) presenter).loadFavorites();
    }

    @Override
    protected void deleteRecord(Comic comic) {
        Favorite favorite = FavoriteManager.getInstance().getFavorite(comic.comicId);
        // A comic with no Favorite row has nothing to delete, so a null lookup result is skipped.
        if (favorite != null) {
            DatabaseMaster.instance().getFavoriteDao().delete(favorite);
        }
    }
}
