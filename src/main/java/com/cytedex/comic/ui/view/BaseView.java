/*
 * Base of every screen interface here; a presenter reaches the ComicApplication through getApp.
 */
package com.cytedex.comic.ui.view;

import com.cytedex.comic.ComicApplication;

/**
 * What every MVP view offers its presenter.
 */
public interface BaseView {

    ComicApplication getApp();
}
