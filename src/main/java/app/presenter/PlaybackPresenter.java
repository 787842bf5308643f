/*
 * Runs the collect, remove, unlike and login-state requests of the playback screen, each as an Rx
 * call whose result goes to the view and, for collect changes, is mirrored in isCollected. All
 * subscriptions share one composite that onStop and clearSubscriptions clear. clear leaves the
 * composite usable, so calls made after a stop still work. registerContentObserver watches the
 * collected-songs row of one track and re-runs favoriteTrack whenever that row changes.
 */
package app.presenter;

import android.app.Application;
import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;

import app.cloud.bean.SongInfo;
import app.data.collect.CollectSongsContract;
import app.data2.CollectionBackupManager;
import app.data2.ShareHelper2;
import app.data2.SimpleObserver;
import app.data2.UriObservables;
import app.data2.UserSession;
import app.music.util.Logger;
import app.music.util.RxUtils;

import com.mitara.music.SmartisanApplication;
import com.mitara.music.entity.Track;
import com.mitara.music.mvp.views.PlaybackView;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.subscriptions.CompositeSubscription;

public class PlaybackPresenter extends BasePresenter<PlaybackView> {

    protected CompositeSubscription mCompositeSubscription = new CompositeSubscription();
    /**
     * Last known collect state of the current track, written only by the collect and remove
     * callbacks; false until a result arrives.
     */
    private boolean isCollected;

    public PlaybackPresenter() {
        super();
    }

    /**
     * Sends the track as a one-element SongInfo array to saveSongs. Only onCompleted re-enables
     * the favorite button; onError reports the track as not collected.
     */
    public void collectTrackToCloud(Track track) {
        Observable<Boolean> observable = UserSession.getInstance().saveSongs(new SongInfo[] {ShareHelper2.toSongInfo(track)});
        mCompositeSubscription.add(observable.compose(RxUtils.<Boolean>applySchedulers()).subscribe(new Subscriber<Boolean>() {
            @Override
            public void onNext(Boolean isSuccess) {
                isCollected = isSuccess;
                getView().onCollected(isSuccess);
            }

            @Override
            public void onCompleted() {
                getView().enableFavoriteBtn();
            }

            @Override
            public void onError(Throwable e) {
                isCollected = false;
                getView().onCollected(false);
            }
        }));
    }

    /**
     * Result handling matches collectTrackToCloud: the emitted Boolean becomes isCollected and an
     * error counts as not collected.
     */
    public void favoriteTrack(final Track track) {
        final Observable<Boolean> observable = CollectionBackupManager.getInstance().observeRemoveTrack(track);
        mCompositeSubscription.add(observable.compose(RxUtils.<Boolean>applySchedulers()).subscribe(new Subscriber<Boolean>() {
            @Override
            public void onCompleted() {
                // update favorite
                getView().enableFavoriteBtn();
            }

            @Override
            public void onError(Throwable e) {
                isCollected = false;
                // update favorite
                getView().onCollected(false);
            }

            @Override
            public void onNext(Boolean isSuccess) {
                isCollected = isSuccess;
                // update favorite
                getView().onCollected(isSuccess);
            }
        }));
    }

    public void registerContentObserver(final Track track) {
        if (track != null) {
            // The collected-songs URI with the track id appended, so only changes for this track
            // notify.
            Uri uri = ContentUris.withAppendedId(CollectSongsContract.COLLECT_SONGS_URI, track.getTrackId());
            Logger.log("PlaybackPresenter registerContentObserver uri:" + uri);
            Application context = SmartisanApplication.getApplication();

            // debounce collapses a burst of notifications: three changes 50 ms apart give one
            // favoriteTrack call 200 ms after the last. Each call adds another watcher until the
            // composite is cleared.
            Observable<Boolean> observable = UriObservables.observeUri(context, uri).
                    debounce(200, TimeUnit.MILLISECONDS).compose(RxUtils.<Boolean>applySchedulers());
            mCompositeSubscription.add(observable.subscribe(new SimpleObserver<Boolean>() {
                @Override
                public void onNext(Boolean aBoolean) {
                    favoriteTrack(track);
                }
            }));
        }
    }

    /**
     * A successful removal means the track is no longer collected, so the stored state is the
     * inverse of the result; on error the track is assumed to be still collected.
     */
    public void unfavoriteTrack(final Track track) {
        Observable<Boolean> observable = CollectionBackupManager.getInstance().observeRemoveTracks(true, new Track[] {track});
        mCompositeSubscription.add(observable.compose(RxUtils.<Boolean>applySchedulers()).
                subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {
                        getView().enableFavoriteBtn();
                    }

                    @Override
                    public void onError(Throwable e) {
                        isCollected = true;
                        // update favorite
                        getView().onCollected(true);
                    }

                    @Override
                    public void onNext(Boolean isSuccess) {
                        // if remove succeed, the collected is false.
                        isCollected = !isSuccess;
                        getView().onCollected(!isSuccess);
                    }
                }));
    }

    @Override
    public void onStart() {
        super.onStart();
        requestLoginState();
    }

    @Override
    public void onStop() {
        // clear rather than unsubscribe: pending callbacks are dropped but the composite still
        // accepts subscriptions after the next start.
        mCompositeSubscription.clear();
    }

    /**
     * An error reaches the view as not logged in.
     */
    private void requestLoginState() {
        Observable<Boolean> observable = UserSession.getInstance().observeBind();
        mCompositeSubscription.add(observable.compose(RxUtils.<Boolean>applySchedulers()).subscribe(new Subscriber<Boolean>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                getView().onRequestLoginStateCompleted(false);
            }

            @Override
            public void onNext(Boolean isLogin) {
                getView().onRequestLoginStateCompleted(isLogin);
            }
        }));
    }

    /**
     * The result of checkSong for trackId goes to onUnlikedCompleted, and an error reports false.
     */
    public void unlikeTrack(Context context, long trackId) {

        Observable<Boolean> observable = ShareHelper2.getInstance().checkSong(context, trackId);
        mCompositeSubscription.add(observable.compose(RxUtils.<Boolean>applySchedulers()).subscribe(new Subscriber<Boolean>() {

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                getView().onUnlikedCompleted(false);
            }

            @Override
            public void onNext(Boolean success) {
                getView().onUnlikedCompleted(success);
            }
        }));
    }

    public boolean isCollectedState() {
        return isCollected;
    }

    public void clearSubscriptions() {
        mCompositeSubscription.clear();
    }
}
