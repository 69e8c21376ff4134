/*
 * Home-feed callbacks. They cover a loading state, the FeaturePage, YouTube SearchResult items and
 * index changes. There are two error paths (showError and onLoadFailed), and refreshAdapter asks
 * the view to rebuild its list without the ad blocks.
 */
package com.cytedex.comic.ui.view;

import com.cytedex.comic.model.FeaturePage;
import com.google.api.services.youtube.model.SearchResult;

import java.util.List;

/**
 * The home feed: the feature page, video search results, and dropping ads.
 */
public interface FeatureView extends BaseView {

    void showLoading();

    void showFeaturePage(FeaturePage page);

    void showSearchResults(List<SearchResult> results);

    void onIndexChanged(int index);

    void showError(Throwable e);

    void onLoadFailed(Throwable e);

    /** Drops the ad blocks, e.g. once the user is premium. */
    void refreshAdapter();
}
