/*
 * Shares one fixed pool of five worker threads for Rx work. applySchedulers makes an Observable
 * subscribe on that pool and deliver its results on the Android main thread.
 */
package app.music.util;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import rx.Observable;
import rx.Scheduler;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * used for rx stuff.
 */
public class RxUtils {
    /**
     * The field is static, so every caller shares the same five threads. Threads are named
     * RxThread-1, RxThread-2 and so on, in creation order.
     */
    public static Scheduler threadPoolScheduler =
            Schedulers.from(Executors.newFixedThreadPool(5, new ThreadFactory() {
                public AtomicInteger counter = new AtomicInteger();

                @Override
                public Thread newThread(Runnable runnable) {
                    int count = counter.incrementAndGet();
                    return new Thread(runnable, "RxThread-" + count);
                }
            }));

    public static <T> Observable.Transformer<T, T> applySchedulers() {
        return new Observable.Transformer<T, T>() {
            @Override
            public Observable<T> call(Observable<T> tObservable) {
                // Upstream work runs on the pool, while onNext, onError and onCompleted reach
                // subscribers on the main thread.
                return tObservable.subscribeOn(threadPoolScheduler).observeOn(AndroidSchedulers.mainThread());
            }
        };
    }

    public static void unsubscribeSafely(Subscription subscription) {
        // Null or already-unsubscribed subscriptions are skipped, so repeated calls are harmless.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }
}
