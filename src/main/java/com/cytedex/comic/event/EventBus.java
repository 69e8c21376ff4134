/*
 * Process-wide singleton that relays posted objects to subscribers through one RxJava subject.
 */
package com.cytedex.comic.event;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * The app's event bus: post from any thread; subscribers of toObservable() get the events posted
 * after they subscribed, on the main thread.
 */
public class EventBus {

    private static final EventBus INSTANCE = new EventBus();

    /**
     * Wrapping in SerializedSubject makes concurrent onNext calls from different threads safe for
     * the plain PublishSubject.
     */
    private final Subject<Object, Object> bus = new SerializedSubject<>(PublishSubject.create());

    public static EventBus getInstance() {
        return INSTANCE;
    }

    public void post(Object event) {
        bus.onNext(event);
    }

    public Observable<BusEvent> toObservable() {
        // Objects posted that are not BusEvent are dropped here by ofType.
        return bus.ofType(BusEvent.class).observeOn(AndroidSchedulers.mainThread());
    }
}
