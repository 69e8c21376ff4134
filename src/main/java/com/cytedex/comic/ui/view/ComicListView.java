/*
 * Callbacks for a list of recorded comics. There are two load results (onComicsLoaded and
 * onDataLoaded) and separate load and history error paths. There is also an empty-list message and
 * a call that clears the data shown.
 */
package com.cytedex.comic.ui.view;

import com.cytedex.comic.model.Comic;

import java.util.List;

/**
 * A list of recorded comics (favorites, history) whose full data is loaded by id.
 */
public interface ComicListView extends BaseView {

    void onComicsLoaded(List<Comic> comics);

    void onDataLoaded(List<Comic> list);

    void onLoadError(Throwable e);

    void onHistoryError(Throwable error);

    void showEmptyMessage();

    void clearData();
}
