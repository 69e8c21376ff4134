/*
 * Loads named feature pages, most often the home page, and reacts to bus events by rebuilding the
 * adapter when premium starts or reloading the home page when the language changes.
 */
package com.cytedex.comic.presenter;

import com.cytedex.comic.api.RestClient;
import com.cytedex.comic.event.BusEvent;
import com.cytedex.comic.event.EventBus;
import com.cytedex.comic.model.FeaturePage;
import com.cytedex.comic.ui.view.FeatureView;

import rx.functions.Action1;

/**
 * The feature pages of the home feed for a FeatureView.
 */
public class FeaturePresenter extends BasePresenter<FeatureView> {

    /**
     * A user who has just become premium (event 133) sees the page without its ad blocks; a new content
     * language (event 132) reloads the home page.
     */
    @Override
    public void attachView(FeatureView view) {
        super.attachView(view);
        // Added to the base composite, so it ends on destroy(). Each attachView adds one more
        // listener.
        addSubscription(EventBus.getInstance().toObservable().subscribe(new Action1<BusEvent>() {
            @Override
            public void call(BusEvent event) {
                if (event.getCode() == 133) {
                    FeaturePresenter.this.view.refreshAdapter();
                } else if (event.getCode() == 132) {
                    // Always reloads the home page, even when the screen shows another feature
                    // page.
                    requestFeature();
                }
            }
        }));
    }

    /** The home feature page. */
    public void requestFeature() {
        loadFeature("home");
    }

    /** The feature page of that name, e.g. "home" or "anime". */
    public void loadFeature(String name) {
        // Loading shows first. Then showFeaturePage or showError follows, unless destroy() comes
        // first.
        view.showLoading();
        subscribe(new RestClient().createService().feature(name), new Action1<FeaturePage>() {
            @Override
            public void call(FeaturePage page) {
                view.showFeaturePage(page);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                view.showError(throwable);
            }
        });
    }
}
