/*
 * Singleton gateway to the favorite rows kept by DatabaseMaster's FavoriteDao.
 */
package com.cytedex.comic.manager;

import com.cytedex.comic.dao.DatabaseMaster;
import com.cytedex.comic.dao.Favorite;
import com.cytedex.comic.dao.FavoriteDao;

public class FavoriteManager {
    private static final FavoriteManager INSTANCE = new FavoriteManager();

    public static FavoriteManager getInstance() {
        return INSTANCE;
    }

    // null when the comic is not a favorite
    public Favorite getFavorite(int comicId) {
        // greenDAO's unique() throws when several rows match comicId.
        return DatabaseMaster.instance().getFavoriteDao().queryBuilder()
                .where(FavoriteDao.Properties.ComicId.eq(comicId)).unique();
    }

    public void update(Favorite favorite) {
        // update rewrites the row with favorite's key, so the object must have been loaded or
        // inserted first.
        DatabaseMaster.instance().getFavoriteDao().update(favorite);
    }
}
