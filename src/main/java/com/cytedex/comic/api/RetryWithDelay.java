/*
 * Retry policy for RxJava's retryWhen. Each error coming through the errors stream is turned into
 * either a delayed signal or the final error. The retryWhen operator resubscribes to the source
 * call each time the timer emits.
 */
package com.cytedex.comic.api;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Func1;

/**
 * For retryWhen: retries a failed call up to maxRetries times, each after delayMillis, then passes the
 * last error on.
 */
public class RetryWithDelay implements Func1<Observable<? extends Throwable>, Observable<?>> {

    private final int maxRetries;
    private final int delayMillis;
    /**
     * Counted per instance and never reset, so every subscription that uses the same instance
     * shares one retry budget.
     */
    private int retries;

    public RetryWithDelay(int maxRetries, int delayMillis) {
        this.maxRetries = maxRetries;
        this.delayMillis = delayMillis;
    }

    @Override
    public Observable<?> call(Observable<? extends Throwable> errors) {
        return errors.flatMap(new Func1<Throwable, Observable<?>>() {
            @Override
            public Observable<?> call(Throwable throwable) {
                // With maxRetries 2, the first two errors each wait delayMillis and then
                // resubscribe; the third error ends the stream, giving three attempts in all.
                if (++retries <= maxRetries) {
                    return Observable.timer(delayMillis, TimeUnit.MILLISECONDS);
                }
                return Observable.error(throwable);
            }
        });
    }
}
