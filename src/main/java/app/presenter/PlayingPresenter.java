/*
 * Backs the now-playing screen. It loads the current track off the main thread for display, and
 * runs favorite, add and remove requests that update a CheckBox supplied by the caller. Favorite
 * and remove outcomes broadcast a playlist refresh action, and rating broadcasts a score-changed
 * action, both through the application context. Each request's subscription goes into one
 * CompositeSubscription that onDestroy clears.
 */
package app.presenter;

import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;

import app.cloud.bean.SongInfo;
import app.data2.CollectionBackupManager;
import app.data2.ResponseErrorHandler;
import app.data2.ShareHelper2;
import app.data2.TrackQuery;
import app.data2.UserSession;
import app.music.util.MusicUtils2;
import app.music.util.RxUtils;

import com.mitara.music.SmartisanApplication;
import com.mitara.music.entity.Track;
import com.mitara.music.mvp.views.FackPlayingView;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public class PlayingPresenter extends BasePresenter<FackPlayingView> {

    /**
     * Holds the track load and every favorite, add or remove request; a new request does not
     * unsubscribe the previous one. onDestroy cancels them all.
     */
    public CompositeSubscription subscriptions;

    public PlayingPresenter() {
        subscriptions = new CompositeSubscription();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        subscriptions.clear();
    }

    /**
     * Emits the playing track as a value even when it is null, in which case TrackSubscriber shows
     * an error; a thrown error is passed to onError.
     */
    public final Observable<Track> getCurrentTrack() {
        return Observable.create(new Observable.OnSubscribe<Track>() {
            @Override
            public void call(Subscriber<? super Track> subscriber) {
                try {
                    subscriber.onNext(MusicUtils2.getPlayingTrack());
                } catch (Throwable t) {
                    t.printStackTrace();
                    subscriber.onError(t);
                } finally {
                    subscriber.onCompleted();
                }
            }
        });
    }

    /**
     * Shows loading first; TrackSubscriber hides it again on completion.
     */
    public void loadCurrentTrack() {
        getView().showLoading();
        Subscription sub = getCurrentTrack()
                .compose(RxUtils.<Track>applySchedulers())
                .subscribe(new TrackSubscriber());
        subscriptions.add(sub);
    }

    /**
     * Sent as an implicit broadcast from the application context, so receivers need no reference
     * to this presenter.
     */
    public final void sendPlaylistRefresh() {
        Intent refreshPlayList = new Intent();
        refreshPlayList.setAction("com.mitara.music.refresh_playlist");
        SmartisanApplication.getApplication().sendBroadcast(refreshPlayList);
    }

    public final void sendScoreChanged() {
        Intent ratingChanged = new Intent();
        ratingChanged.setAction("com.mitara.music.score_changed");
        SmartisanApplication.getApplication().sendBroadcast(ratingChanged);
    }

    /**
     * The checked state follows the saved result, and a failure unchecks the box. setEnabled(true)
     * runs only in onCompleted, not in onError.
     */
    public void favorite(Track data, final CheckBox mFavoriteBox) {
        SongInfo song = ShareHelper2.toSongInfo(data);
        Subscription sub = UserSession.getInstance().saveSongs(song)
                .compose(RxUtils.<Boolean>applySchedulers())
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onNext(Boolean aBoolean) {
                        mFavoriteBox.setChecked(aBoolean);
                        sendPlaylistRefresh();
                    }

                    @Override
                    public void onCompleted() {
                        mFavoriteBox.setEnabled(true);
                    }

                    @Override
                    public void onError(Throwable e) {
                        mFavoriteBox.setChecked(false);
                        sendPlaylistRefresh();
                    }
                });
        subscriptions.add(sub);
    }

    /**
     * The checked state mirrors the Boolean from CollectionBackupManager.observeRemoveTrack; no
     * refresh broadcast is sent on this path.
     */
    public void addToPlaylist(Track track, final CheckBox mFavoriteBox) {
        Subscription sub = CollectionBackupManager.getInstance().observeRemoveTrack(track)
                .compose(RxUtils.<Boolean>applySchedulers())
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onNext(Boolean aBoolean) {
                        mFavoriteBox.setChecked(aBoolean);
                    }

                    @Override
                    public void onCompleted() {
                        mFavoriteBox.setEnabled(true);
                    }

                    @Override
                    public void onError(Throwable e) {
                        mFavoriteBox.setChecked(false);
                    }
                });
        subscriptions.add(sub);
    }

    /**
     * Inverse of favorite: a true result unchecks the box and an error sets it back to checked.
     * Both outcomes broadcast a playlist refresh.
     */
    public void removeTrack(Track track, final CheckBox mFavoriteBox) {
        Subscription sub = CollectionBackupManager.getInstance().observeRemoveTracks(false, track)
                .compose(RxUtils.<Boolean>applySchedulers())
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onNext(Boolean aBoolean) {
                        mFavoriteBox.setChecked(!aBoolean);
                        sendPlaylistRefresh();
                    }

                    @Override
                    public void onCompleted() {
                        mFavoriteBox.setEnabled(true);
                    }

                    @Override
                    public void onError(Throwable e) {
                        mFavoriteBox.setChecked(true);
                        sendPlaylistRefresh();
                    }
                });
        subscriptions.add(sub);
    }

    /**
     * Writes score through TrackQuery.setPlayCount for the given id, then broadcasts the
     * score-changed action.
     */
    public void setRating(Context modulesContext, int score, long id) {
        TrackQuery.setPlayCount(modulesContext, score, id);
        sendScoreChanged();
    }

    @Override
    public void onStop() {

    }

    /**
     * Shows the track, or an error when it is null. Because of the isUnsubscribed checks, nothing
     * reaches the view after onDestroy has cancelled the load.
     */
    public class TrackSubscriber extends Subscriber<Track> {

        @Override
        public void onNext(Track data) {
            if (!isUnsubscribed()) {
                if (data != null) {
                    getView().display(data);
                } else {
                    getView().showError();
                }
            }
        }

        @Override
        public void onCompleted() {
            if (!isUnsubscribed()) {
                getView().hideLoading();
            }
        }

        @Override
        public void onError(Throwable e) {
            if (!isUnsubscribed()) {
                ResponseErrorHandler.handleError(e);
                getView().showError();

            }
        }
    }
}
