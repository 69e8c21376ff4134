package com.cytedex.comic.ui.view;

/**
 * The home screen.
 */
public interface MainView extends BaseView {
}
