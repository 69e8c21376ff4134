package com.cytedex.comic.ui.view;

import com.cytedex.comic.model.Comic;

/**
 * A comic's detail screen.
 */
public interface DetailView extends BaseView {

    void showComic(Comic comic);

    void showError(Throwable e);

    void showLoadError(Throwable e);
}
