/*
 * Forwards detail-screen bus events to the chapters-tab view by event code, casting each payload
 * to the type that code carries. start() and stop() must be called in pairs, and start() must come
 * first.
 */
package com.cytedex.comic.presenter;

import com.cytedex.comic.dao.Task;
import com.cytedex.comic.event.BusEvent;
import com.cytedex.comic.event.EventBus;
import com.cytedex.comic.model.Comic;
import com.cytedex.comic.ui.view.ChapterTabView;

import java.util.ArrayList;

import rx.Subscription;
import rx.functions.Action1;

/**
 * Drives the chapters tab from the detail screen's bus events: 123 comic loaded, 125 continue
 * reading, 126 reverse the order, 127 theme colour, 128 pick chapters to download, 130 downloads
 * queued. It listens from start() to stop(), while its screen is started, so the events of
 * another open detail screen pass it by.
 */
public class ChapterTabPresenter extends BasePresenter<ChapterTabView> {

    /**
     * Held separately so that stop() can end it. It is not in the base composite, so destroy()
     * does not end it; only stop() does.
     */
    private Subscription events;

    public void start() {
        events = EventBus.getInstance().toObservable().subscribe(new Action1<BusEvent>() {
            @Override
            @SuppressWarnings("unchecked")
            public void call(BusEvent event) {
                // Codes other than those listed are ignored.
                switch (event.getCode()) {
                    case 123:
                        view.showComic((Comic) event.getData());
                        break;
                    case 125:
                        view.resumeReading();
                        break;
                    case 126:
                        view.toggleOrder();
                        break;
                    case 127:
                        // The payload must be an Integer for 127 and an ArrayList of Task for 130.
                        // Any other type throws ClassCastException inside the subscriber.
                        view.notifyChapter((Integer) event.getData());
                        break;
                    case 128:
                        view.openChapterList();
                        break;
                    case 130:
                        view.onDownloadStarted((ArrayList<Task>) event.getData());
                        break;
                }
            }
        });
    }

    public void stop() {
        // events is null until start() runs, so stop() must follow a start().
        events.unsubscribe();
    }
}
