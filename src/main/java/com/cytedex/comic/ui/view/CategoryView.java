/*
 * Category loading callbacks: a loading state, integer progress, then either the Category list or
 * the failure that stopped the load.
 */
package com.cytedex.comic.ui.view;

import com.cytedex.comic.model.Category;

import java.util.List;

/**
 * The category list.
 */
public interface CategoryView extends BaseView {

    void showLoading();

    void onPageProgress(int progress);

    void showCategories(List<Category> data);

    void showError(Throwable t);
}
