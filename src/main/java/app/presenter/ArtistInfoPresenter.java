/*
 * Loads one artist's page for an ArtistInfoView and shows the artist and its style group. A single
 * AsyncSubject caches the latest request. While that subject exists and has not failed, reload
 * only resubscribes to it, so a repeated reload replays the cached result instead of fetching
 * again. onStop drops the subject so the next reload fetches anew, and onDestroy unsubscribes the
 * view subscribers.
 */
package app.presenter;

import app.data2.ArtistInfoRepository;
import app.data2.ResponseErrorHandler;
import app.cloud.bean.Artist2;
import app.cloud.bean.StyleGroup;
import app.music.util.RxUtils;

import com.mitara.music.mvp.views.ArtistInfoView;

import java.util.concurrent.TimeUnit;

import rx.Subscriber;
import rx.subjects.AsyncSubject;
import rx.subscriptions.CompositeSubscription;

public class ArtistInfoPresenter extends BasePresenter<ArtistInfoView> {
    private  CompositeSubscription subscriptions;
    private ArtistInfoRepository dataManager;
    /**
     * Guarded by this, and null means no request is cached. An AsyncSubject emits only its last
     * value and only after completion, so a subscriber that arrives late still receives it.
     */
    private AsyncSubject<ArtistInfo> infoSubject;

    public ArtistInfoPresenter(){
        dataManager = ArtistInfoRepository.getInstance();
        subscriptions = new CompositeSubscription();
    }

    @Override
    public void onStop() {
        synchronized (this) {
            clearInfoSubject();
        }
    }

    private void clearInfoSubject() {
        infoSubject = null;
    }

    public void reload(long artistId) {
        displayLoading();
        loadArtistInfo(artistId);
    }

    @Override
    public void displayLoading() {
        getView().showLoading();
    }

    @Override
    public void onDestroy() {
        subscriptions.clear();
    }

    private void loadArtistInfo(long artistId) {
        boolean reusing;
        AsyncSubject<ArtistInfo> subject;
        synchronized (this) {
            // A failed subject is replaced, so a reload after an error retries, while a pending or
            // completed one is shared. The artistId plays no part in this check.
            reusing = infoSubject != null && !infoSubject.hasThrowable();
            if (!reusing) {
                infoSubject = AsyncSubject.create();
            }
            subject = infoSubject;
        }
        if (!reusing) {
            // Only the call that created the subject starts the request; the 300 ms delay and the
            // schedulers apply before results reach the subject.
            dataManager.getArtistPage(artistId)
                    .delay(300L, TimeUnit.MILLISECONDS)
                    .compose(RxUtils.applySchedulers())
                    .subscribe(subject);
        }

        subscriptions.add(subject.subscribe(new ArtistInfoSubscriber()));
    }

    private class ArtistInfoSubscriber extends Subscriber<ArtistInfo> {
        @Override
        public void onCompleted() {
            if (isUnsubscribed()) {
                return;
            }

            getView().hideLoading();
        }

        @Override
        public void onError(Throwable e) {
            if (isUnsubscribed()) {
                return;
            }

            ResponseErrorHandler.handleError(e);
            getView().showError();
        }

        @Override
        public void onNext(ArtistInfo info) {
            if (isUnsubscribed()) {
                return;
            }

            getView().showArtistInfo(info.artist);
            getView().showArtistStyle(info.artistStyle);
        }
    }

    public static class ArtistInfo {
        public Artist2 artist;
        public StyleGroup artistStyle;
    }
}
