/*
 * A base presenter that holds its view between attachView and destroy. It gathers every Rx
 * subscription added through it into one composite, and subscribe() is the shared way subclasses
 * run a request off the main thread.
 */
package com.cytedex.comic.presenter;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * A presenter of view V. Subscriptions added with addSubscription end on destroy(), and the view
 * is let go, so no answer reaches a destroyed screen.
 */
public class BasePresenter<V> {

    /**
     * Null before attachView and again after destroy, so subclasses may only read it while
     * attached.
     */
    protected V view;
    /**
     * Once unsubscribed, a CompositeSubscription unsubscribes anything added to it afterwards
     * straight away. A presenter therefore cannot be reused after destroy().
     */
    private final CompositeSubscription subscriptions = new CompositeSubscription();

    public void attachView(V view) {
        this.view = view;
    }

    protected void addSubscription(Subscription subscription) {
        subscriptions.add(subscription);
    }

    /** Runs source on the IO threads and answers on the main thread, until destroy(). */
    protected <T> void subscribe(Observable<T> source, Action1<? super T> onNext, Action1<Throwable> onError) {
        addSubscription(source.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onNext, onError));
    }

    public void destroy() {
        // The subscriptions end before the view is cleared, so callbacks queued on the main thread
        // are dropped instead of meeting a null view.
        subscriptions.unsubscribe();
        view = null;
    }
}
