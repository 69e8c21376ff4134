package com.cytedex.comic.presenter;

import com.cytedex.comic.api.RestClient;
import com.cytedex.comic.model.Category;
import com.cytedex.comic.ui.view.CategoryView;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * The category list for a CategoryView.
 */
public class CategoryPresenter extends BasePresenter<CategoryView> {

    public void loadCategories() {
        view.showLoading();
        addSubscription(new RestClient().createService().categories()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<Category>>() {
                    @Override
                    public void call(List<Category> categories) {
                        view.showCategories(categories);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        view.showError(throwable);
                    }
                }));
    }
}
