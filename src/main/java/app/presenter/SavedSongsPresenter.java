/*
 * Presents the user's saved songs. load subscribes to the backup store's song list in one of two
 * orders and watches the saved-songs URI so the view can refresh. Each list is shown and copied
 * into songs, and it triggers a reload of the path-to-track map on a single background executor;
 * the map then reaches the view on the main thread. The play actions check songs against that map
 * to pick the local, non-cached ones. release and clearData both replace the executor, so queued
 * map loads are dropped.
 */
package app.presenter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import app.cloud.bean.SongInfo;
import app.data.collect.CollectSongsContract;
import app.data2.CollectionBackupManager;
import app.data2.ResponseErrorHandler;
import app.data2.ShareHelper2;
import app.data2.SimpleObserver;
import app.data2.UriObservables;
import app.data2.UserSession;
import app.music.util.DragHelper;
import app.music.util.Logger;
import app.music.util.MusicUtils;
import app.music.util.RxUtils;
import app.music.util.TrackRepository;

import com.mitara.music.R;
import com.mitara.music.entity.Track;
import com.mitara.music.mvp.views.SavedSongsView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import rx.Subscriber;
import rx.Subscription;
import rx.functions.Func1;
import rx.subscriptions.CompositeSubscription;

public class SavedSongsPresenter extends BasePresenter<SavedSongsView> {

    private Context context;
    private CollectionBackupManager repository;
    private CompositeSubscription subscriptions;
    /**
     * Written on the executor thread and read on the main thread. It is null until the first load
     * finishes.
     */
    private HashMap<String, Track> tracksByPath;
    /**
     * Wrapped so each single call locks on the list.
     */
    private List<SongInfo> songs;
    /**
     * Single thread, so map loads run one at a time in the order they were queued.
     */
    private ExecutorService executor;
    private Handler mainHandler;
    /**
     * Rebuilt by collectPendingSongs and handed to ShareHelper2 as is.
     */
    private List<SongInfo> pendingSongs;
    private Subscription importSubscription;
    public SavedSongsPresenter () {
        UserSession.getInstance();
        this.repository = CollectionBackupManager.getInstance();
        this.subscriptions = new CompositeSubscription();
        this.songs = Collections.synchronizedList(new ArrayList<SongInfo>());
        this.executor = Executors.newSingleThreadExecutor();
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.pendingSongs = Collections.synchronizedList(new ArrayList<SongInfo>());
    }

    @Override
    public void release() {
        songs.clear();
        subscriptions.clear();
        // shutdownNow interrupts a running map load and drops queued ones; a new executor lets the
        // presenter load again.
        executor.shutdownNow();
        executor = Executors.newSingleThreadExecutor();
    }

    @Override
    public void clearData() {
        if(mainHandler!=null){
            // Removes refreshes already posted, so a map load that just finished doesn't reach the
            // view.
            mainHandler.removeCallbacksAndMessages(null);
        }
        songs.clear();
        // Drops the queued track-map loads; onStart loads again on a fresh executor.
        executor.shutdownNow();
        executor = Executors.newSingleThreadExecutor();
    }

    private void observeTracks() {
        SongsSubscriber subscriber = new SongsSubscriber();
        repository.observeSongs()
                .filter(new Func1<List<SongInfo>, Boolean>() {
                    @Override
                    public Boolean call(List<SongInfo> songInfos) {
                        // Passes empty lists and any list not equal to the current songs; an
                        // unchanged non-empty list is dropped.
                        return songInfos.size()<=0 ||!songs.equals(songInfos);
                    }
                })
                .compose(RxUtils.<List<SongInfo>>applySchedulers())
                .subscribe(subscriber);
        subscriptions.add(subscriber);


    }

    private void observeSongList(){
        SongsSubscriber subscriber = new SongsSubscriber();
        repository.observeSongsByName()
                .filter(new Func1<List<SongInfo>, Boolean>() {
                    @Override
                    public Boolean call(List<SongInfo> songInfos) {
                        return  songInfos.size()<=0 ||!songs.equals(songInfos);
                    }
                })
                .compose(RxUtils.<List<SongInfo>>applySchedulers())
                .subscribe(subscriber);
        subscriptions.add(subscriber);

    }

    /**
     * Passes the selected songs to enqueueSongs with 0. With none, or before the track map has
     * loaded, it shows a toast instead, using the context saved by load.
     */
    public void playAllSongs() {
        collectPendingSongs();
        if (pendingSongs.size() > 0) {
            ShareHelper2.getInstance().enqueueSongs(pendingSongs, 0);
        } else {
            Toast.makeText(context, R.string.collect_all_playing_toast, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same selection as playAllSongs, but the songs are played at once through playSongsNow.
     */
    public void addAllSongs() {
        collectPendingSongs();
        if (pendingSongs.size() > 0) {
            ShareHelper2.getInstance().playSongsNow(pendingSongs);
        } else {
            Toast.makeText(context, R.string.collect_all_playing_toast, Toast.LENGTH_SHORT).show();
        }
    }

    // Gathers local, non-cached songs from the current list
    private void collectPendingSongs() {
        // Rebuilt from the current songs on each call. Nothing is added until tracksByPath has
        // loaded.
        pendingSongs.clear();
        // A song is kept only if it is not a net song, its path is in the map, and that track is
        // not a cache song. A local song whose path is missing from the map is skipped.
        for (SongInfo song : songs) {
            if (!song.isNetSong()) {
                if (tracksByPath != null) {
                    Track track = tracksByPath.get(song.getPath());
                    if (track != null) {
                        if (!track.isCacheSong()) {
                            pendingSongs.add(song);
                        }
                    }
                }
            }
        }
    }

    /**
     * Stops every subscription, including the URI watcher, and empties the view; tracksByPath is
     * kept.
     */
    public void reset() {
        songs.clear();
        subscriptions.clear();
        getView().clearSongList();
    }

    private void refreshTrackList() {
        // Map loads call this from the executor thread, so it posts to the main looper. The view
        // is checked for null again when the post runs.
        if (Looper.getMainLooper() != Looper.myLooper()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (getView() != null) {
                        getView().refreshTrackList(tracksByPath);
                    }
                }
            });
        } else {
            if (getView() != null) {
                getView().refreshTrackList(tracksByPath);
            }
        }
    }

    public void playSong(final int song) {
        final SongInfo currentSong = songs.get(song);
        // A non-zero song state with no file on disk shows the downloading toast and stops.
        if (currentSong.getSongState() != 0 && !currentSong.isFileExist()) {
            Toast.makeText(context, R.string.collect_downing_toast, Toast.LENGTH_SHORT).show();
            return;
        }
        // A song with a path that TrackRepository knows, or that is a net song, shows a toast and
        // stops. For example, state 0, a path unknown to TrackRepository and not a net song goes
        // on to play the whole list from this index.
        boolean isExist = currentSong.getPath() != null && (TrackRepository.getInstance().hasTrack(currentSong.getPath()) || currentSong.isNetSong());
        if (isExist) {
            Toast.makeText(context, R.string.collect_all_playing_toast, Toast.LENGTH_SHORT).show();
            return;
        }
        ShareHelper2.getInstance().playSongs(songs, song);
    }

    public void load(Context context, int order) {
        this.context = context;
        getView().showLoading();
        // Removing the old import subscription also unsubscribes it. Earlier song subscribers stay
        // in the composite; reload clears them through reset.
        if (importSubscription != null) {
            subscriptions.remove(importSubscription);
        }
        if (order == 0) {
            observeTracks();
        } else {
            observeSongList();
        }
        importSongs(CollectSongsContract.COLLECT_SONGS_URI);
    }

    /**
     * Reuses the context saved by the last load, so load must have run first.
     */
    public void reload(int order) {
        reset();
        load(context, order);
    }

    public void importSongs(Uri uri) {


            // Each URI change only asks the view to refresh. The subscription is kept so the next
            // load can remove it.
            importSubscription = UriObservables
                    .observeUri(context, uri)
                    .compose(RxUtils.applySchedulers())
                    .subscribe(new SimpleObserver<Boolean>() {
                        @Override
                        public void onNext(Boolean aBoolean) {
                            getView().refreshList();
                        }
                    });
        subscriptions.add(importSubscription);
    }

    /**
     * Replaces the contents in place, so the synchronized wrapper stays the same object; a null
     * argument fails in addAll.
     */
    public void setSongs(List<SongInfo> songs) {
        this.songs.clear();
        this.songs.addAll(songs);
    }

    public void deleteSongs(HashSet<SongInfo> selects) {
        // Copies the selected songs into an array in set order. Every emitted value sends the
        // uncollect-song broadcast, whatever the Boolean.
        if (selects != null && !selects.isEmpty()) {
            SongInfo[] songInfos = new SongInfo[selects.size()];
            int index = 0;
            for (SongInfo select : selects) {
                songInfos[index++] = select;
            }
            Subscription subscription = repository
                    .observeDeleteSongs(false, songInfos)
                    .compose(RxUtils.<Boolean>applySchedulers())
                    .subscribe(new SimpleObserver<Boolean>() {
                        @Override
                        public void onNext(Boolean aBoolean) {
                            Intent intent = new Intent();
                            intent.setAction("com.mitara.music.uncollect_song");
                            context.sendBroadcast(intent);
                        }
                    });
            subscriptions.add(subscription);
        }
    }

    public boolean showSongMenu(final View v, int pos) {
        boolean showing = false;
        // With 4 songs, positions 0 to 3 start a drag; any other position returns false.
        if (pos < songs.size() && pos >= 0) {
            SongInfo info = songs.get(pos);
            showing = DragHelper.getInstance().dragSong(v, info);
        }
        return showing;
    }

    /**
     * Shows each list, replaces songs and queues a track-map reload. Callbacks return early once
     * unsubscribed.
     */
    private class SongsSubscriber extends Subscriber<List<SongInfo>> {

        @Override
        public void onNext(List<SongInfo> songs) {
            if (isUnsubscribed()) {
                return;
            }
            getView().showTrackList(songs);
            SavedSongsPresenter.this.songs.clear();
            SavedSongsPresenter.this.songs.addAll(songs);
            // Every emission queues one load, and they run one after another on the single-thread
            // executor.
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // Replaces the whole map, then hands it to the view on the main thread.
                    tracksByPath = MusicUtils.loadTrackMapByPath(context);
                    refreshTrackList();
                }
            });

        }

        @Override
        public void onCompleted() {
            if (isUnsubscribed()) {
                return;
            }
            getView().hideLoading();
            Logger.log("SavedSongsPresenter", "onCompleted");
        }

        @Override
        public void onError(Throwable e) {
            if (isUnsubscribed()) {
                return;
            }
            ResponseErrorHandler.handleError(e);
            getView().showError();
        }
    }
}
