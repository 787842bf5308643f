package app.data2;

import rx.Subscriber;

/** A Subscriber whose callbacks do nothing until a subclass overrides them. */
public class SimpleObserver<T> extends Subscriber<T> {
    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
    }

    @Override
    public void onNext(T t) {
    }
}
