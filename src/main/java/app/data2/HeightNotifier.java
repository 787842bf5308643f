package app.data2;

import rx.Subscriber;
import rx.Subscription;
import rx.subjects.BehaviorSubject;

/**
 * Tells the screens the height of the playback bar; a new subscriber gets the last height at once.
 */
public class HeightNotifier {
    public static final HeightNotifier instance = new HeightNotifier();

    public final BehaviorSubject<Integer> subject = BehaviorSubject.create();

    public static HeightNotifier getInstance() {
        return instance;
    }

    public Subscription subscribe(Subscriber<Integer> subscriber) {
        return subject.subscribe(subscriber);
    }

    public void notifyHeight(int height) {
        subject.onNext(height);
    }
}
