package com.cytedex.comic.presenter;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * A presenter of view V. Subscriptions added with addSubscription end on destroy(), and the view
 * is let go, so no answer reaches a destroyed screen.
 */
public class BasePresenter<V> {

    protected V view;
    private final CompositeSubscription subscriptions = new CompositeSubscription();

    public void attachView(V view) {
        this.view = view;
    }

    protected void addSubscription(Subscription subscription) {
        subscriptions.add(subscription);
    }

    public void destroy() {
        subscriptions.unsubscribe();
        view = null;
    }
}
