/*
 * Builds comic lists from local records. Favorites are read straight from their table. History
 * rows hold only ids and update times, so one server request fills in the comics and the rows'
 * order is then put back. Both paths end in showRecords, and the bus listener added on attach
 * clears the list's data when premium starts.
 */
package com.cytedex.comic.presenter;

import android.util.SparseArray;

import com.cytedex.comic.api.RestClient;
import com.cytedex.comic.dao.DatabaseMaster;
import com.cytedex.comic.dao.Favorite;
import com.cytedex.comic.dao.FavoriteDao;
import com.cytedex.comic.dao.History;
import com.cytedex.comic.dao.HistoryDao;
import com.cytedex.comic.event.BusEvent;
import com.cytedex.comic.event.EventBus;
import com.cytedex.comic.model.Comic;
import com.cytedex.comic.ui.view.ComicListView;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Action1;

/**
 * The comics of a record list (favorites, history): the records go to onComicsLoaded (after
 * showEmptyMessage when there are none), then loadComicsByIds fetches their current data.
 */
public class ComicPresenter extends BasePresenter<ComicListView> {

    /** A user who has just become premium (event 133) sees the list without its ad row. */
    @Override
    public void attachView(ComicListView view) {
        super.attachView(view);
        // Added to the base composite so that it ends on destroy(). Each call to attachView adds
        // one more listener.
        addSubscription(EventBus.getInstance().toObservable().subscribe(new Action1<BusEvent>() {
            @Override
            public void call(BusEvent event) {
                if (event.getCode() == 133) {
                    // Reads the field, not the parameter, so it always acts on the view attached
                    // now.
                    ComicPresenter.this.view.clearData();
                }
            }
        }));
    }

    /** Favorites, newest first, as stored with the comic's update time of when it was last seen. */
    public void loadFavorites() {
        List<Comic> comics = new ArrayList<>();
        // The query runs on the calling thread rather than through subscribe.
        for (Favorite favorite : DatabaseMaster.instance().getFavoriteDao().queryBuilder()
                .orderDesc(FavoriteDao.Properties.CreateTime).list()) {
            Comic comic = new Comic();
            comic.comicId = favorite.getComicId();
            comic.name = favorite.getTitle();
            comic.cover = favorite.getCoverUrl();
            comic.author = favorite.getAuthor();
            comic.description = favorite.getDesc();
            comic.genre = favorite.getGenre();
            comic.status = favorite.getStatus();
            comic.trackUrl = favorite.getTrackUrl();
            comic.ratings = (float) favorite.getScore();
            // Keeps the update time stored in the favorite. Current data arrives later, through
            // loadComicsByIds.
            comic.updateAt = favorite.getComicUpdateTime();
            comics.add(comic);
        }
        showRecords(comics);
    }

    /**
     * Read comics, newest row first. A row keeps only the id and the update time seen, so the rest
     * comes from the server; a failure goes to onHistoryError.
     */
    public void loadHistory() {
        // Descending Id stands for newest first.
        final List<History> histories = DatabaseMaster.instance().getHistoryDao().queryBuilder()
                .orderDesc(HistoryDao.Properties.Id).list();
        // An empty history sends no request and goes straight to the empty message.
        if (histories.isEmpty()) {
            showRecords(new ArrayList<Comic>());
            return;
        }
        // Ids are sent in the history's order.
        int[] comicIds = new int[histories.size()];
        for (int i = 0; i < comicIds.length; i++) {
            comicIds[i] = histories.get(i).getComicId();
        }
        subscribe(fetch(comicIds), new Action1<List<Comic>>() {
            @Override
            public void call(List<Comic> list) {
                // The server's order is not relied on. A map by id puts the history order back:
                // history [42, 7] with a response of [7, 42] still gives [42, 7].
                SparseArray<Comic> byId = new SparseArray<>();
                for (Comic comic : list) {
                    byId.put(comic.comicId, comic);
                }
                List<Comic> comics = new ArrayList<>();
                for (History history : histories) {
                    Comic comic = byId.get(history.getComicId());
                    // A comic missing from the response is left out. If none come back, the empty
                    // message shows.
                    if (comic != null) {
                        // Replaces the server's update time with the one recorded in the row.
                        comic.updateAt = history.getComicUpdateTime();
                        comics.add(comic);
                    }
                }
                showRecords(comics);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                view.onHistoryError(throwable);
            }
        });
    }

    /** The comics' current data, to onDataLoaded or onLoadError. */
    public void loadComicsByIds(int[] comicIds) {
        subscribe(fetch(comicIds), new Action1<List<Comic>>() {
            @Override
            public void call(List<Comic> list) {
                view.onDataLoaded(list);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                view.onLoadError(throwable);
            }
        });
    }

    private Observable<List<Comic>> fetch(int[] comicIds) {
        // A new client is made for every request.
        return new RestClient().createService().comicsByIds(comicIds);
    }

    private void showRecords(List<Comic> comics) {
        // The view receives the list even when it is empty, right after the message.
        if (comics.isEmpty()) {
            view.showEmptyMessage();
        }
        view.onComicsLoaded(comics);
    }
}
