/*
 * Requests the category list and forwards either the list or the error to the view.
 */
package com.cytedex.comic.presenter;

import com.cytedex.comic.api.RestClient;
import com.cytedex.comic.model.Category;
import com.cytedex.comic.ui.view.CategoryView;

import java.util.List;

import rx.functions.Action1;

/**
 * The category list for a CategoryView.
 */
public class CategoryPresenter extends BasePresenter<CategoryView> {

    public void loadCategories() {
        // Loading shows first. Then exactly one of showCategories or showError follows, unless
        // destroy() comes before the answer.
        view.showLoading();
        subscribe(new RestClient().createService().categories(), new Action1<List<Category>>() {
            @Override
            public void call(List<Category> categories) {
                view.showCategories(categories);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                view.showError(throwable);
            }
        });
    }
}
