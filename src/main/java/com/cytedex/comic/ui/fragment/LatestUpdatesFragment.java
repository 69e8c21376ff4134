/*
 * Reuses AllFragment's presenter but switches it to latest updates before returning it;
 * BaseFragment calls loadData only after createPresenter, so loading already uses that mode.
 */
package com.cytedex.comic.ui.fragment;

import com.cytedex.comic.presenter.BasePresenter;
import com.cytedex.comic.presenter.ComicPagePresenter;

/**
 * The grid of AllFragment over the latest updated comics.
 */
public class LatestUpdatesFragment extends AllFragment {

    @Override
    protected BasePresenter createPresenter() {
        // The cast requires AllFragment to create a ComicPagePresenter.
        ComicPagePresenter presenter = (ComicPagePresenter) super.createPresenter();
        presenter.setLatest(true);
        return presenter;
    }
}
