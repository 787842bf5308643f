/*
 * Watches the download-item and audio content providers for a list of songs and streams a Boolean
 * saying whether the ready songs plus the unfinished downloads still number fewer than the
 * downloadable songs. observeDownload filters the downloadable ids, starts a dedicated
 * HandlerThread and subscribes an Observable whose OnSubscribe registers two ContentObservers on
 * that thread's handler. Each change in either provider recomputes and emits the state. The shared
 * CompositeSubscription also holds a subscription that quits the thread, so clearSubscriptions
 * tears down the observers, handler and thread together.
 */
package app.download;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import app.cloud.bean.SongInfo;
import app.database.audio.AudioColumns;
import app.data.downloaditem.DownloadItemContract;
import app.data.downloaditem.DownloadItemQuery;
import app.data2.ShareHelper2;
import app.music.util.Logger;
import app.music.util.MusicUtils2;
import app.music.util.RxUtils;

import com.mitara.music.SmartisanApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;
import rx.subscriptions.Subscriptions;

public class DownloadObserver {
    /**
     * Holds the state subscription and the thread-quitting subscription of each observeDownload
     * call; clear() unsubscribes them all but leaves the composite usable for later calls.
     */
    public CompositeSubscription subscriptions = new CompositeSubscription();

    public void clearSubscriptions() {
        subscriptions.clear();
    }

    /**
     * Thread cleanup is wrapped in a Subscription so it runs when the composite is cleared:
     * pending handler work is dropped first, then the looper is quit if the thread is still
     * running.
     */
    public final void addQuitHandler(final Handler handler,
            final HandlerThread handlerThread) {
        subscriptions.add(new Subscription() {
            @Override
            public void unsubscribe() {
                handler.removeCallbacksAndMessages(null);
                if (handlerThread != null && handlerThread.isAlive()) {
                    handlerThread.quit();
                }
            }

            // Never reports itself as unsubscribed
            @Override
            public boolean isUnsubscribed() {
                return false;
            }
        });
    }

    /**
     * Returns a new list of ids, in input order, for the songs ShareHelper2 marks downloadable;
     * null input gives an empty list.
     */
    public final List<Long> collectDownloadIds(List<SongInfo> songs) {
        List<Long> songIds = new ArrayList<>();
        if (songs == null) {
            return songIds;
        }
        for (SongInfo songInfo : songs) {
            if (ShareHelper2.isDownloadable(songInfo)) {
                songIds.add(songInfo.getSongId());
            }
        }
        return songIds;
    }

    public void observeDownload(List<SongInfo> songs, Action1<Boolean> onStateNext,
            Action1<Throwable> onError) {
        List<Long> songIds = collectDownloadIds(songs);
        // With no downloadable song, no thread is started and neither callback is ever invoked.
        if (songIds.size() <= 0) {
            Logger.log("DownloadObserver", "download list is empty");
            return;
        }
        // Change callbacks, and the provider queries they trigger, run on this thread's looper.
        HandlerThread handlerThread = new HandlerThread("DownloadObserver");
        handlerThread.start();
        // The looper must not be null
        Handler handler = new Handler(Objects.requireNonNull(handlerThread.getLooper()));
        addQuitHandler(handler, handlerThread);
        // onStateNext receives one value at subscription and then one per provider change.
        Subscription stateSubscription = createStateObservable(handler, songs, songIds)
                .compose(RxUtils.applySchedulers())
                .subscribe(onStateNext, onError);
        subscriptions.add(stateSubscription);
    }

    public final Observable<Boolean> createStateObservable(Handler handler, List<SongInfo> songs,
            List<Long> songIds) {
        return Observable
                .create(new DownloadStateOnSubscribe(handler, songs, songIds));
    }

    public static class DownloadStateOnSubscribe implements
            Observable.OnSubscribe<Boolean> {
        public final Handler handler;
        /**
         * These are copies of the caller's lists, so later edits to those lists do not affect the
         * counts; the SongInfo objects themselves are shared and may be changed by isSongReady.
         */
        public final List<SongInfo> songs = new ArrayList<>();
        public final List<Long> songIds = new ArrayList<>();
        /**
         * Built once because countUnfinished needs the ids as a primitive array on every change.
         */
        public final long[] songIdArray;
        public final Context context;

        public DownloadStateOnSubscribe(Handler handler, List<SongInfo> songs,
                List<Long> songIds) {
            this.handler = handler;
            this.songs.addAll(songs);
            this.songIds.addAll(songIds);
            this.songIdArray = toLongArray(this.songIds);
            this.context = SmartisanApplication.getApplication();
        }

        @Override
        public void call(final Subscriber<? super Boolean> subscriber) {
            final ContentObserver downloadObserver = new ContentObserver(handler) {
                @Override
                public void onChange(boolean selfChange) {
                    super.onChange(selfChange);
                    emitState(subscriber);
                }
            };
            final ContentObserver audioObserver = new ContentObserver(handler) {
                @Override
                public void onChange(boolean selfChange) {
                    super.onChange(selfChange);
                    emitState(subscriber);
                }
            };
            // The unregister action is attached before registration so that unsubscribing removes
            // both observers; each subscribe call registers its own pair.
            subscriber.add(Subscriptions.create(new Action0() {
                @Override
                public void call() {
                    context.getContentResolver()
                            .unregisterContentObserver(downloadObserver);
                    context.getContentResolver()
                            .unregisterContentObserver(audioObserver);
                }
            }));
            context.getContentResolver()
                    .registerContentObserver(DownloadItemContract.DOWNLOAD_ITEM_URI, true,
                            downloadObserver);
            context.getContentResolver()
                    .registerContentObserver(AudioColumns.CONTENT_URI, true, audioObserver);
            // Emits the current state at once instead of waiting for the first change.
            emitState(subscriber);
        }

        public final void emitState(Subscriber<? super Boolean> subscriber) {
            // For example, 3 ids with 1 ready file and 1 unfinished row give 2 < 3, so true; a
            // second ready file gives 3 < 3, so false.
            boolean state =
                    (countReady() + countUnfinished()) < songIds.size();
            subscriber.onNext(Boolean.valueOf(state));

            Logger.log("DownloadObserver", "state = " + state);
        }

        public final int countUnfinished() {
            int count = 0;
            DownloadItemQuery query = new DownloadItemQuery();
            query.whereIdIn(songIdArray);
            // Only rows for these ids whose download_state is not 16 are counted; a null cursor
            // counts as zero, and the cursor is closed after counting.
            query.appendSelection(" and download_state != 16");
            query.setKeyParam("_id");
            Cursor cursor = query
                    .query(context, new String[]{"_id"});
            if (cursor != null) {
                count = cursor.getCount();
                cursor.close();
            }
            return count;
        }

        public final long[] toLongArray(List<Long> list) {
            long[] longs = new long[list.size()];
            int i = 0;
            for (Long d : list) {
                longs[i] = d.longValue();
                i++;
            }
            return longs;
        }

        public final int countReady() {
            int count = 0;
            for (SongInfo song : songs) {
                if (isSongReady(song)) {
                    count++;
                }
            }
            return count;
        }

        public final boolean isSongReady(SongInfo song) {
            // An empty album name is overwritten with the artist name on the song itself before
            // the lookup, so the change persists after this call.
            if (TextUtils.isEmpty(song.getAlbumName())) {
                song.setAlbumName(song.getArtistName());
            }
            return MusicUtils2.hasCloudFile(song
                    .getAlbumName(), song.getSongId(), song.getSongName());
        }
    }
}
