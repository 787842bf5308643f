/*
 * Process-wide event bus. post pushes any object into one serialized publish subject, and
 * toObservable gives a stream that carries only events of the requested type. Subscriptions are
 * grouped under the runtime class name of an owner object, so addSubscription and unsubscribe must
 * be given objects of the same class. Unsubscribing with one instance ends the stored
 * subscriptions of every instance of that class.
 */
package app.music.util;

import java.util.HashMap;

import rx.Observable;
import rx.Subscription;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subscriptions.CompositeSubscription;

public class RxBus {

    /**
     * SerializedSubject makes onNext calls from several threads reach subscribers one at a time,
     * and PublishSubject delivers only events posted after a subscriber joins; nothing is
     * replayed.
     */
    public SerializedSubject<Object, Object> bus =
            new SerializedSubject<>(PublishSubject.create());

    /**
     * Created on the first addSubscription, so unsubscribe returns early while it is still null.
     */
    public HashMap<String, CompositeSubscription> subscriptionsByName;

    public volatile static RxBus instance;

    public static RxBus getInstance() {
        if (instance == null) {
            // Double-checked locking: the volatile field makes a fully built instance visible to
            // threads that skip the lock.
            synchronized (RxBus.class) {
                if (instance == null) {
                    instance = new RxBus();
                }
            }
        }
        return instance;
    }

    public void unsubscribe(Object o) {
        if (subscriptionsByName == null) {
            return;
        }
        String name = o.getClass().getName();
        if (!subscriptionsByName.containsKey(name)) {
            return;
        }
        if (subscriptionsByName.get(name) != null) {
            subscriptionsByName.get(name).unsubscribe();
        }
        // The key is removed after its composite is unsubscribed, so a later addSubscription for
        // the same class starts a fresh composite.
        subscriptionsByName.remove(name);
    }

     public void post(Object o) {
        bus.onNext(o);
    }

    public <T> Observable<T> toObservable(Class<T> eventType) {
        return bus.ofType(eventType);
    }

    public void addSubscription(Object o, Subscription subscription) {
        if (subscriptionsByName == null) {
            subscriptionsByName = new HashMap<>();
        }
        String key = o.getClass().getName();
        // A second subscription for the same class joins the existing composite instead of
        // replacing it.
        if (subscriptionsByName.get(key) != null) {
            subscriptionsByName.get(key).add(subscription);
        } else {
            CompositeSubscription compositeSubscription = new CompositeSubscription();
            compositeSubscription.add(subscription);
            subscriptionsByName.put(key, compositeSubscription);
        }
    }

}
