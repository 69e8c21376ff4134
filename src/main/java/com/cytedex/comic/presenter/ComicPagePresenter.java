/*
 * Loads one page of comics at a time, from either the full list or the latest-updated list, and
 * passes it to the view together with the flag that tells it whether to replace or append.
 */
package com.cytedex.comic.presenter;

import com.cytedex.comic.api.ComicService;
import com.cytedex.comic.api.RestClient;
import com.cytedex.comic.model.ComicPage;
import com.cytedex.comic.ui.view.ComicPageView;

import rx.Observable;
import rx.functions.Action1;

/**
 * Pages of all comics, or of the latest updated ones, for a ComicPageView.
 */
public class ComicPagePresenter extends BasePresenter<ComicPageView> {

    /**
     * False by default, so every comic is listed unless setLatest(true) is called before loadPage.
     */
    private boolean latest;

    /** Asks for the latest updated comics instead of all comics. */
    public void setLatest(boolean latest) {
        this.latest = latest;
    }

    /** Loads page (from 1); clear tells the view to replace its list rather than append. */
    public void loadPage(final boolean clear, int page) {
        view.showLoading();
        ComicService service = new RestClient().createService();
        // latest is read on each call, so changing it affects only the pages requested afterwards.
        Observable<ComicPage> request = latest ? service.latestComics(page) : service.allComics(page);
        subscribe(request, new Action1<ComicPage>() {
            @Override
            public void call(ComicPage comicPage) {
                // clear is captured as final, so each answer carries the flag of the request that
                // asked for it.
                view.showPage(comicPage, clear);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                view.showError(throwable);
            }
        });
    }
}
