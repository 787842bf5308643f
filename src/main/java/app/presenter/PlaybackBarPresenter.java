/*
 * Drives the playback bar view from music-service broadcasts. register stores the activity and
 * registers one receiver for eight actions, and onStop unregisters it. The receiver shows, hides
 * or updates the bar on track and play-state changes, persists whether a track is current, and
 * asks for a new cover when a broadcast's album id differs from the last one seen. Cover loading
 * and collect-state watching run as Rx subscriptions held in a composite that exists only between
 * onCreate and onDestroy, so refreshCover and bindUri must run in that window. bindUri also needs
 * register to have supplied the activity first.
 */
package app.presenter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.RemoteException;

import app.music.util.MusicUtils2;
import app.music.util.Logger;
import app.music.util.PrefUtils;
import app.music.util.RxUtils;

import com.mitara.music.IMitaraMusicService;
import com.mitara.music.R;
import com.mitara.music.SmartisanApplication;
import com.mitara.music.entity.Track;
import com.mitara.music.mvp.views.PlayBackBarView;
import com.mitara.music.service.SmartisanMusicService;
import com.mitara.music.utils.AccountUtils;
import com.mitara.music.utils.ImageGetter;

import app.data2.SimpleObserver;
import app.data2.UriObservables;
import app.data2.UserSession;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public class PlaybackBarPresenter extends BasePresenter<PlayBackBarView> {

    /**
     * Set by register and used by bindUri, onStop and the receiver registration, so it stays null
     * until register runs.
     */
    private Activity activity;

    /**
     * Current cover load, replaced on each refreshCover so at most one load feeds the view.
     */
    private Subscription coverSubscription;

    private CompositeSubscription subscriptions = null;

    /**
     * onNext passes true to setDefaultImage for any emitted value, null included, and does not
     * read the bitmap itself. The isUnsubscribed check keeps a load cancelled by a newer
     * refreshCover from touching the view.
     */
    private class LoadCoverSubscriber extends Subscriber<Bitmap> {
        @Override
        public void onCompleted() {
        }

        @Override
        public void onError(Throwable e) {
        }

        @Override
        public void onNext(Bitmap obj) {
            if (!isUnsubscribed()) {
                getView().setDefaultImage(true);
            }
        }
    }

    /**
     * Gives the service's current album bitmap, or null when MusicUtils2.service is null or the
     * remote call throws RemoteException.
     */
    private Bitmap refreshLatestBitmap() {
        IMitaraMusicService service = MusicUtils2.service;
        if (service != null) {
            try {
                final Bitmap bitmap = service.getAlbumBitmap();
                return bitmap;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Resets the default-image flag first, then builds a cold observable that reads the bitmap and
     * center-crops it to a square, emitting null when there is none; threading comes from
     * applySchedulers.
     */
    public void refreshCover() {
        getView().setDefaultImage(false);

        Observable<Bitmap> observable = Observable.create(new Observable.OnSubscribe<Bitmap>() {
            @Override
            public void call(Subscriber<? super Bitmap> subscriber) {
                try {
                    final Bitmap bitmap = refreshLatestBitmap();
                    if (bitmap != null) {
                        // The dimension is truncated to int, so 96.5 px gives a 96 x 96 crop.
                        final int w = (int) SmartisanApplication.getApplication().getResources().
                                getDimension(R.dimen.album_art_width);
                        subscriber.onNext(ImageGetter.centerCropBitmap(bitmap, w, w));
                    } else {
                        subscriber.onNext(null);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                } finally {
                    subscriber.onCompleted();
                }
            }
        }).compose(RxUtils.<Bitmap>applySchedulers());

        // Cancels and drops the previous load before starting a new one, so a slow earlier load
        // cannot overwrite the newer cover and the composite does not grow with each call.
        if (coverSubscription != null) {
            RxUtils.unsubscribeSafely(coverSubscription);
            subscriptions.remove(coverSubscription);
        }

        coverSubscription = observable.subscribe(new LoadCoverSubscriber());
        subscriptions.add(coverSubscription);
    }

    private Subscription uriSubscription;

    public void cancelUriQuery() {
        RxUtils.unsubscribeSafely(uriSubscription);
    }

    /**
     * Every emission makes the view re-read its collect state; the Boolean value itself is not
     * used. cancelUriQuery stops the subscription stored by the latest call.
     */
    public void bindUri(Uri uri) {
        uriSubscription = UriObservables.observeUri(activity, uri).
                compose(RxUtils.<Boolean>applySchedulers()).subscribe(new SimpleObserver<Boolean>() {
            @Override
            public void onNext(Boolean aBoolean) {
                getView().updateCollectState();
            }
        });

        subscriptions.add(uriSubscription);
    }

    @Override
    public void onCreate() {
        // The null check makes repeated onCreate calls keep the existing composite and its
        // subscriptions.
        if ( null == subscriptions) {
            subscriptions = new CompositeSubscription();
        }
    }
    @Override

    public void onDestroy() {
        // unsubscribe cancels all pending loads and URI watches; nulling it means a later onCreate
        // builds a fresh composite, since an unsubscribed RxJava 1 composite would unsubscribe
        // anything added to it at once.
        if (subscriptions != null) {
            subscriptions.unsubscribe();
            subscriptions = null;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Nulling after unregistering lets the next register call register a new receiver, and the
        // check keeps onStop from unregistering twice.
        if (receiver != null) {
            activity.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    public void register(Activity activity) {
        this.activity = activity;
        // The null check keeps repeated register calls from adding a second receiver for the same
        // actions.
        if (receiver == null) {

            IntentFilter filter = new IntentFilter();
            filter.addAction("com.mitara.music.metachanged");
            filter.addAction("com.mitara.music.playstatechanged");
            filter.addAction("com.mitara.music.queuechanged");
            filter.addAction("com.mitara.music.playlist_end");
            filter.addAction("com.mitara.music.uncollect_song");
            filter.addAction("com.mitara.music.album_art_changed");
            filter.addAction("com.mitara.music.album_art_loaded");
            filter.addAction("com.mitara.music.force_change_album");
            receiver = new PlaybackReceiver();
            this.activity.registerReceiver(receiver, new IntentFilter(filter));
        }
        getView().setDefaultImage(false);
    }

    /**
     * Album id of the last cover requested; reset to 0 when the track is cleared or the playlist
     * ends, so the next album_art_loaded with a nonzero id always refreshes.
     */
    private long albumId;

    /**
     * Stores true while a track is current and false otherwise, in a private preference file.
     */
    private void savePlayState(Context context, boolean hasCurrentPlay) {
        PrefUtils.putBoolean(context.getSharedPreferences("smartisan_music_preferences",
                Context.MODE_PRIVATE), "pref_key_has_current_play",
                hasCurrentPlay);
    }

    private class PlaybackReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // queuechanged is in the filter but matches no branch below, so it is only logged.
            String action = intent.getAction();
            Logger.log("PlaybackBar",
                    "BroadcastReceiver onChange action is : " + action);
            // onlyHidden is set when the queue matches and the user is either logged out or the
            // token is not current; e.g. queue id 10000, logged in, stale token gives
            // dismiss(true) even though a track exists.
            if ("com.mitara.music.metachanged".equals(action)) {
                Track track = MusicUtils2.getTrackFromIntent(intent);

                boolean onlyHidden = false;

                if (isQueueMatch(intent) && (!UserSession.getInstance().isLogined() || !AccountUtils.isTokenCurrent())) {
                    onlyHidden = true;
                }

                savePlayState(context, track != null);
                if (track == null) {
                    // Reset so the next cover broadcast is not skipped as a duplicate.
                    albumId = 0;
                    getView().dismiss(onlyHidden);
                } else {
                    if (onlyHidden) {
                        getView().dismiss(true);
                    } else {
                        getView().show(true);
                        getView().updateCurrentTrack(track);
                    }

                }

            } else if ("com.mitara.music.playstatechanged".equals(action)) {
                // A missing extra is read as SmartisanMusicService.PAUSED.
                int state = intent
                        .getIntExtra("playstate", SmartisanMusicService.PAUSED);
                getView().updatePlayState(state);
            }  else if ("com.mitara.music.album_art_loaded".equals(action)) {
                // A missing id reads as -1. With albumId 42, a broadcast with id 42 is skipped; id
                // 43 calls refreshCover and then stores 43.
                long id = intent.getLongExtra("id", -1);
                if (id != albumId) {
                    refreshCover();
                    albumId = id;
                }
            } else if ("com.mitara.music.playlist_end".equals(action)) {
                albumId = 0;

                boolean onlyHidden = false;

                // Unlike metachanged, the token is not checked here: only a matching queue plus a
                // logged-out user gives onlyHidden.
                if (isQueueMatch(intent) && !UserSession.getInstance().isLogined()) {
                    onlyHidden = true;
                }

                getView().dismiss(onlyHidden);
                savePlayState(context, false);
            } else if ("com.mitara.music.uncollect_song".equals(action)) {
                getView().updateCollectState();
            } else if ("com.mitara.music.force_change_album".equals(action)) {
                refreshCover();
            } else if ("com.mitara.music.album_art_changed".equals(action)) {
                getView().refreshAlbumArt();
            }
        }
    }

    /**
     * True only when the queue_id extra equals 10000; a missing extra reads as -1 and gives false.
     */
    private boolean isQueueMatch(Intent intent) {
        final int queueId = intent.getIntExtra("queue_id", -1);
        return (queueId == 10000);
    }

    private PlaybackReceiver receiver;
}
