/*
 * Presenter that loads one album's info and style once and caches the result in an AsyncSubject.
 * Repeated load calls then attach new subscribers to the same result instead of requesting again.
 * resetSubject drops the cache, and release clears every subscription.
 */
package app.presenter;

import app.cloud.bean.AlbumInfo;
import app.cloud.bean.StyleGroup;
import app.data2.AlbumInfoRepository;
import app.data2.ResponseErrorHandler;
import app.music.util.RxUtils;

import com.mitara.music.mvp.views.AlbumInfoView;

import java.util.concurrent.TimeUnit;

import rx.Subscriber;
import rx.subjects.AsyncSubject;
import rx.subscriptions.CompositeSubscription;

public class AlbumInfoPresenter extends BasePresenter<AlbumInfoView> {

    public AlbumInfoRepository repository = AlbumInfoRepository.getInstance();
    public CompositeSubscription subscriptions = new CompositeSubscription();
    public AsyncSubject<AlbumInfoData> albumInfoSubject;

    @Override
    public void release() {
        subscriptions.clear();
    }

    /**
     * Under the lock, a subject is reused unless it is null or has failed. Only a newly created
     * subject triggers the 300 ms delayed repository request. A subscriber is attached in both
     * cases and receives the single final value when the source completes.
     */
    public final void loadAlbumInfo(long albumId) {
        boolean existent = false;
        AsyncSubject<AlbumInfoData> subjectRef;
        synchronized (this) {
            if(albumInfoSubject == null || albumInfoSubject.hasThrowable()) {
                albumInfoSubject = AsyncSubject.create();
            } else {
                existent = true;
            }
            subjectRef = albumInfoSubject;
        }

        if(!existent) {
            repository.getAlbumInfo(albumId)
                    .delay(300L, TimeUnit.MILLISECONDS)
                    .compose(RxUtils.<AlbumInfoData> applySchedulers())
                    .subscribe(subjectRef);
        }

        subscriptions.add(subjectRef.subscribe(new AlbumInfoSubscriber()));
    }

    /**
     * Shows the loading state before loading. While a successful cached subject exists, this
     * replays it without a network call.
     */
    public void reloadAlbumInfo(long albumId) {
        showLoadingState();
        loadAlbumInfo(albumId);
    }

    @Override
    public void resetSubject() {
        synchronized (this) {
            clearSubject();
        }
    }

    /**
     * Callers that need consistency with loadAlbumInfo go through resetSubject, which holds the
     * lock.
     */
    public final void clearSubject() {
        albumInfoSubject = null;
    }

    @Override
    public void showLoadingState() {
        getView().showLoading();
    }

    public static class AlbumInfoData {
        public AlbumInfo album;
        public StyleGroup albumStyle;
    }

    /**
     * Skips view updates after unsubscription. onNext passes the album and the style group to the
     * view in two separate calls.
     */
    public class AlbumInfoSubscriber extends Subscriber<AlbumInfoData> {

        @Override
        public void onCompleted() {
            if(!isUnsubscribed()) {
                getView().hideLoading();
            }
        }

        @Override
        public void onError(Throwable e) {
            if(!isUnsubscribed()) {
                ResponseErrorHandler.handleError(e);
                getView().showError();
            }
        }

        @Override
        public void onNext(AlbumInfoData data) {
            if(!isUnsubscribed()) {
                getView().showAlbumInfo(data.album);
                getView().showAlbumStyleInfo(data.albumStyle);
            }
        }
    }

}
