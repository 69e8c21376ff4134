/*
 * Paged comic-list callbacks: a loading state, progress, then each ComicPage with a clear flag, or
 * the error.
 */
package com.cytedex.comic.ui.view;

import com.cytedex.comic.model.ComicPage;

/**
 * A paged list of comics.
 */
public interface ComicPageView extends BaseView {

    void showLoading();

    void onPageProgress(int progress);

    void showPage(ComicPage data, boolean clear);

    void showError(Throwable error);
}
