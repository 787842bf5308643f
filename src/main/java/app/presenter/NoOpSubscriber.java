/*
 * Subscribes to a CloudEntry stream and ignores every value, error and completion signal.
 */
package app.presenter;

import app.cloud.bean.CloudEntry;

import rx.Subscriber;

public class NoOpSubscriber extends Subscriber<CloudEntry> {
    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
    }

    @Override
    public void onNext(CloudEntry entry) {
    }
}
