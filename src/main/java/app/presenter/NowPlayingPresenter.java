/*
 * Drives a now-playing screen that shows the play history and the upcoming playlist as one list,
 * keeping both in memory in historyList and playlist. Full reloads and paged loads are wrapped in
 * Observables, composed with RxUtils.applySchedulers, added to the CompositeSubscription made in
 * onCreate and handled by LoadSubscriber or PageSubscriber, so onCreate must run before
 * loadPlaylist or subscribePage. User edits (play, remove, drag, clear) change the local lists and
 * refresh the view first, then replay the same change through MusicUtils2 on a single-thread
 * executor, so those calls run in submission order. Adapter positions follow one shared layout:
 * history rows first in reverse, two rows at historySize and historySize+1 that map to no entry,
 * then playlist entries, with a divider at historySize+2+addedCount when the option is 2. Paging
 * and expansion stop the playlist at 200 entries, and broadcast intents passed to onReceive
 * trigger reloads or refreshes.
 */
package app.presenter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import app.data2.CollectionBackupManager;
import app.data2.ShareHelper2;
import app.data2.TrackQuery;
import app.data2.TrackRepository;
import app.data2.UserSession;
import app.cloud.bean.SongInfo;
import app.music.util.Logger;
import app.music.util.MusicUtils2;
import app.music.util.RxUtils;
import app.music.util.ToastManager;

import com.mitara.music.PlaylistParcelable;
import com.mitara.music.R;
import com.mitara.music.SmartisanApplication;
import com.mitara.music.entity.Track;
import com.mitara.music.mvp.views.NowPlayingView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * Positions used by moveTrack, removeTrack, moveItem, canRemove and isMovable share one layout:
 * history occupies positions 0 to historySize-1 in reverse order, and playlist index 0 sits at
 * historySize+2. With option 2 and addedCount added tracks, the divider row at
 * historySize+2+addedCount is skipped, so later playlist indices are one lower than their position
 * arithmetic would give.
 */
public class NowPlayingPresenter extends BasePresenter<NowPlayingView> {

    /**
     * Handles a full reload: it filters the playlist, replaces both in-memory lists, and clears
     * isLoading when the stream ends.
     */
    public class LoadSubscriber extends Subscriber<PlaylistParcelable> {

        /**
         * Passed through unchanged to showResult so the view can decide whether to scroll back.
         */
        public boolean resetScroll;

        public LoadSubscriber(boolean resetScroll) {
            this.resetScroll = resetScroll;
        }

        @Override
        public void onCompleted() {
            // Once unsubscribed, the view and isLoading are left untouched.
            if (!isUnsubscribed()) {
                getView().hideLoading();
                isLoading = false;
            }
        }

        @Override
        public void onError(Throwable throwable) {
            throwable.printStackTrace();
            // Clearing isLoading here lets a later loadMore start again after a failed reload.
            if (!isUnsubscribed()) {
                getView().hideLoading();
                isLoading = false;
                getView().showError();
            }
        }

        @Override
        public void onNext(PlaylistParcelable playlistParcelable) {
            // A null result is skipped, so the lists keep their previous contents.
            if (!isUnsubscribed() && playlistParcelable != null) {

                // Drop cached, network and registered tracks from the playlist.
                Iterator<Track> itr = playlistParcelable.getPlaylist().iterator();
                // Filtering runs on the parcelable's own playlist before it is copied; the history
                // list is copied without filtering.
                while (itr.hasNext()) {
                    Track item = itr.next();
                    if (item.isCacheSong() || item.isNetResource()) {
                        itr.remove();
                    } else if (SmartisanApplication.getRegisteredNames().contains(item.getPath())) {
                        itr.remove();
                    }
                }
                // Both lists are replaced rather than appended, and historySize is recomputed from
                // the new history so position arithmetic matches it.
                historyList.clear();
                historyList.addAll(playlistParcelable.getHistory());
                historySize = historyList.size();
                playlist.clear();
                playlist.addAll(playlistParcelable.getPlaylist());
                // Playing modes two and zero with at most 200 tracks are considered fully loaded.
                if ((MusicUtils2.isPlayingModeTwo() || MusicUtils2.isPlayingModeZero())
                        && playlist.size() <= 200) {
                    // This branch only disables load more; it never re-enables it. For example,
                    // 150 tracks in mode zero disable it, while 250 tracks in the same mode leave
                    // the previous state.
                    getView().disableLoadMore();
                }

                // We deliver the history and playlist to UI.
                getView().showResult(resetScroll, historyList, playlist);
            }
        }
    }

    /**
     * Handles one page fetched by subscribePage: loadType 1 appends history, loadType 0 appends
     * playlist entries, and any other value is ignored.
     */
    public class PageSubscriber extends Subscriber<PlaylistParcelable> {
        public int loadType = 0;

        public PageSubscriber(int loadType) {
            this.loadType = loadType;
        }

        @Override
        public void onCompleted() {
            if (!isUnsubscribed()) {
                // isLoading is cleared here, which lets loadMore start the next page.
                isLoading = false;
                getView().hideLoading();
            }
        }

        @Override
        public void onError(Throwable throwable) {
            throwable.printStackTrace();
            // Errors on history pages (loadType 1) are only printed.
            if (!isUnsubscribed()) {
                if (loadType == 0) {
                    //如果加载更多失败，关闭加载更多入口
                    getView().disableLoadMore();
                }
            }
        }

        @Override
        public void onNext(PlaylistParcelable playlistParcelable) {
            if (!isUnsubscribed() && playlistParcelable != null) {
                // loadType is the same value that was passed as the type to loadPlaylistPage.
                if (loadType == 1) {
                    addHistoryTracks(playlistParcelable);
                } else if (loadType == 0) {
                    appendPlaylist(playlistParcelable);
                }
            }
        }
    }

    /**
     * Created in onCreate; loadPlaylist and subscribePage add to it, so they need onCreate to have
     * run first.
     */
    public CompositeSubscription subscriptions = null;
    /**
     * Holds the most recent check-box request from addToPlaylist, favorite or toggleTrackChecked;
     * each request replaces the reference, and onTrackChanged unsubscribes it.
     */
    public Subscription checkSubscription = null;

    public Context context;
    /**
     * Kept in play order; position 0 on screen shows the last entry of this list.
     */
    public List<Track> historyList = new ArrayList<Track>();
    /**
     * Upcoming tracks; index 0 is shown at position historySize+2.
     */
    public List<Track> playlist = new ArrayList<Track>();
    /**
     * Bound to the main looper so delayed work in loadMore, updateLoadMoreState and onReceive runs
     * on the UI thread.
     */
    public Handler uiHandler;

    /**
     * Single-threaded, so the MusicUtils2 calls queued by edits run one at a time in the order the
     * edits happened.
     */
    public ExecutorService executor;
    /**
     * Mirrors historyList.size() and also serves as the adapter position of the current-track row.
     */
    public int historySize = 0;
    /**
     * Pixel sizes read from resources in onCreate; both are zero until then.
     */
    public int itemHeight = 0;
    public int headerHeight = 0;

    /**
     * Starts true so the first onResume loads the lists; onResume clears it.
     */
    public boolean needsReload = true;
    public boolean compactLayout = false;
    /**
     * Last footer height computed by getFooterHeight, reused when the current row is at the top.
     */
    public int footerHeight;
    /**
     * Guards loadMore against overlapping requests; set by loadPlaylist and loadMore, cleared on
     * completion or by expandPlaylist.
     */
    public boolean isLoading;
    /**
     * Order of the track currently playing; onTrackChanged compares against it to ignore repeat
     * notifications.
     */
    public long currentOrder;

    public NowPlayingPresenter(long currentOrder) {
        this.uiHandler = new Handler(Looper.getMainLooper());
        // Each presenter gets its own executor, so edits from different presenters are not ordered
        // against each other.
        this.executor = Executors.newSingleThreadExecutor();
        this.currentOrder = currentOrder;
    }

    public NowPlayingPresenter(boolean compactLayout, long currentOrder) {
        this(currentOrder);
        this.compactLayout = compactLayout;
    }

    /**
     * Counts only playlist entries; history does not count.
     */
    public boolean hasMultipleTracks() {
        return playlist.size() > 1;
    }

    /**
     * load the track list including history and playlist.
     * 
     * @param resetScroll passed on to the view together with the result.
     */
    public void loadPlaylist(boolean resetScroll) {

        // The loading indicator and isLoading are set before subscribing; LoadSubscriber clears
        // them when the stream ends.
        getView().showLoading();

        isLoading = true;

        Subscription subscription = loadCurrentPlaylist().compose(RxUtils.applySchedulers())
                .subscribe(new LoadSubscriber(resetScroll));

        // Added to the composite so it is managed along with the page loads.
        this.subscriptions.add(subscription);
    }

    /**
     * Emits the single result of MusicUtils2.getHistoryAndPlaylist at subscription time, on
     * whatever thread the composed schedulers choose.
     */
    public final Observable<PlaylistParcelable> loadCurrentPlaylist() {
        return Observable.create(new Observable.OnSubscribe<PlaylistParcelable>() {

            @Override
            public void call(Subscriber<? super PlaylistParcelable> subscriber) {
                try {
                    subscriber.onNext(MusicUtils2.getHistoryAndPlaylist());
                } catch (Throwable t) {
                    t.printStackTrace();
                    subscriber.onError(t);
                } finally {
                    // The finally block calls onCompleted even when onError was already called.
                    subscriber.onCompleted();
                }
            }
        });
    }

    /**
     * type 1 fetches history and type 0 fetches playlist entries, starting at offset and returning
     * up to count items; any other type emits null, which PageSubscriber skips.
     */
    public final Observable<PlaylistParcelable> loadPlaylistPage(final int type, final int offset,
            final int count) {
        return Observable.create(new Observable.OnSubscribe<PlaylistParcelable>() {

            @Override
            public void call(Subscriber<? super PlaylistParcelable> subscriber) {
                PlaylistParcelable playlistParcelable = null;
                try {
                    if (type == 1) {
                        playlistParcelable = MusicUtils2.loadMoreHistory(offset, count);
                    } else if (type == 0) {
                        playlistParcelable = MusicUtils2.loadMorePlaylist(offset, count);
                    }
                    subscriber.onNext(playlistParcelable);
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
     * Sends the track through CollectionBackupManager.observeRemoveTrack and mirrors the emitted
     * Boolean onto the check box; an error unchecks it, and completion enables it.
     */
    public void addToPlaylist(Track currentTrack, CheckBox checkBox) {
        checkSubscription = CollectionBackupManager.getInstance()
                .observeRemoveTrack(currentTrack)
                .compose(RxUtils.applySchedulers())
                .subscribe(new Subscriber<Boolean>() {

                    @Override
                    public void onCompleted() {
                        checkBox.setEnabled(true);
                    }

                    @Override
                    public void onError(Throwable e) {
                        checkBox.setChecked(false);
                    }

                    @Override
                    public void onNext(Boolean isSuccess) {
                        checkBox.setChecked(isSuccess.booleanValue());
                    }
                });
    }

    /**
     * Appends a page of history and refreshes the adapter even when the page is empty.
     */
    public final void addHistoryTracks(PlaylistParcelable playlistParcelable) {

        List<Track> history = playlistParcelable.getHistory();

        if (history != null && history.size() > 0) {
            historyList.addAll(history);
            historySize = historyList.size();
        }
        getView().refreshAdapter();
    }

    /**
     * Appends a playlist page up to a cap of 200. For example, with 190 tracks held and a 20-track
     * page, only the first 10 are appended and load more is disabled; with 180 held and 19 in the
     * page, all 19 are appended and load more stays on.
     */
    public final void appendPlaylist(PlaylistParcelable playlistParcelable) {

        List<Track> playlistToAppend = playlistParcelable.getPlaylist();
        if (playlistToAppend != null && playlistToAppend.size() > 0) {
            int factToAppend = 0;
            int playlistSize = playlist.size();
            // A sum of exactly 200 takes the else branch, so load more is disabled as soon as the
            // cap is reached.
            if (playlistToAppend.size() + playlistSize < 200) {
                factToAppend = (playlistToAppend.size());
            } else {
                factToAppend = (200 - playlistSize);
                getView().disableLoadMore();
            }
            List<Track> itemsToAppend = playlistToAppend.subList(0, factToAppend);
            playlist.addAll(itemsToAppend);
            getView().refreshAdapter();
        } else {
            // An empty or null page means there is nothing more to fetch.
            getView().disableLoadMore();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The composite is created only once, so a repeated onCreate keeps the existing
        // subscriptions.
        if (this.subscriptions == null) {
            this.subscriptions = new CompositeSubscription();
        }

        context = SmartisanApplication.getApplication();
        itemHeight = context.getResources().getDimensionPixelSize(R.dimen.nowplaying_item_height);
        // The compact layout uses the compact item height as its header height; the other layout
        // uses the bottom player size.
        headerHeight = context.getResources().getDimensionPixelSize(
                compactLayout ? R.dimen.nowplaying_item_compact_height : R.dimen.bottom_player_size);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The compact layout reloads on every resume; the other layout reloads only on the first
        // resume.
        if (needsReload || compactLayout) {
            loadPlaylist(false);
        }
        needsReload = false;
    }

    /**
     * Reloads with resetScroll true when a different track starts; a null track, or one with the
     * same order as currentOrder, is ignored.
     */
    public void onTrackChanged(Track currentTrack) {

        if (currentTrack == null) {
            return;
        }

        if (currentOrder == currentTrack.getOrder()) {
            return;
        }

        if (checkSubscription != null) {
            // The pending check-box request is cancelled so that its result no longer updates a
            // check box belonging to the previous track.
            checkSubscription.unsubscribe();
        }

        currentOrder = currentTrack.getOrder();
        loadPlaylist(true);
    }

    public void openPlaylist(Context context, int type, long id) {
        // Only forwards the type and id to TrackQuery.setPlayCount.
        TrackQuery.setPlayCount(context, type, id);
    }

    /**
     * Plays the tapped row and returns whether the view should treat the tap as handled. It
     * returns false while the view is animating, for the row at historySize+1, for the divider
     * row, and for playlist rows in mode two. The row at historySize returns true without doing
     * anything.
     */
    public boolean moveTrack(int position, int addedCount, int playingModeThree) {

        if (getView().isAnimateRunning()) {
            return false;
        }

        if (position < this.historySize) {
            // Converts the screen position to a history index: with historySize 5, position 0 maps
            // to index 4, the most recent entry.
            int fromInt = this.historySize - position - 1;
            if (fromInt >= 0 && fromInt < this.historySize) {
                Track currentTrack = historyList.get(fromInt);
                boolean isNetTrack = currentTrack.isNetResource();
                boolean isRegisteredMusic = SmartisanApplication.getRegisteredNames()
                        .contains(currentTrack.getPath());
                // Network tracks and registered tracks in history cannot be played from here; a
                // toast is shown instead and false is returned.
                if (!isNetTrack && !isRegisteredMusic) {
                    final int finaledSourceIdx = fromInt;
                    executor.execute(new Runnable() {

                        @Override
                        public void run() {
                            MusicUtils2.playHistory(finaledSourceIdx);
                        }
                    });
                    return true;
                } else {
                    ToastManager.getInstance().showMessageById(context,
                            R.string.toast_cloud_plist_not_support_delete);
                }
            }
            return false;
        } else if (position == this.historySize) {
            return true;
        } else if (position == (this.historySize + 1)) {
            return false;
        } else if (playingModeThree == 2
                && position == (this.historySize + 2 + addedCount)) {
            return false;
        }

        if (MusicUtils2.isPlayingModeTwo()) {
            return false;
        }

        // posToRemove is one past the tapped playlist index. For example, with option 1 and
        // historySize 3, position 7 gives index 2, so posToRemove is 3.
        int posToRemove = this.computeIndex(position, addedCount, playingModeThree) + 1;

        int sizeBefore = playlist.size();
        List<Track> temp = new ArrayList<Track>();
        // Keeps only the tracks after the tapped one. The tapped track and every track before it
        // leave the local playlist, and the list becomes empty when the tapped track was the last.
        if (posToRemove < sizeBefore) {
            temp.addAll(playlist.subList(posToRemove, sizeBefore));
        }
        playlist.clear();
        playlist.addAll(temp);

        getView().refreshAdapter();

        // The backend receives the tapped index itself (2 in the example) and plays from there.
        final int final_position = posToRemove - 1;
        this.executor.execute(new Runnable() {

            @Override
            public void run() {
                MusicUtils2.playPlaylist(final_position);
            }
        });

        return true;
    }

    /**
     * History rows and playlist rows are removable; the two rows at historySize and historySize+1
     * and the option-2 divider are not.
     */
    public boolean canRemove(int position, int addedCount, int playingOptions) {
        if (position < historySize) {
            return true;
        } else if (position == historySize) {
            return false;
        } else if (position == historySize + 1) {
            return false;
        } else if (playingOptions == 2
                && position == (historySize + 2 + addedCount)) {
            return false;
        }

        return true;
    }

    /**
     * Maps a playlist position to a playlist index. With option 1 the result is
     * position-historySize-2; with option 2 the same formula applies before the divider and
     * position-historySize-3 applies at or after it; any other option gives 0. For example, with
     * historySize 4, addedCount 2 and option 2, position 6 gives 0 and position 9 gives 2.
     */
    public final int computeIndex(int position, int addedCount, int playingOptions) {
        int index;
        if (playingOptions == 1) {
            index = (position - historySize);
        } else if (playingOptions == 2) {
            if (position >= historySize + 2 + addedCount) {
                return position - historySize - 3;
            } else {
                index = position - historySize;
            }
        } else {
            return 0;
        }
        return index - 2;
    }

    /**
     * Removes the row locally, refreshes the view, and then mirrors the removal on the executor.
     * Returns false only when a playlist position maps outside the list.
     */
    public boolean removeTrack(int position, int addedCount, int playingOptions) {

        if (position < this.historySize) {
            // History positions are reversed, just as in moveTrack.
            int whichToRemove = this.historySize - position - 1;
            historyList.remove(whichToRemove);
            this.historySize--;
            getView().refreshAdapter();
            final int final_historyIndex = whichToRemove;
            final int final_historySize = this.historySize;
            executor.execute(new Runnable() {

                @Override
                public void run() {
                    MusicUtils2.removeFromHistory(final_historyIndex);
                    // After the backend removal, one history item is requested at offset
                    // historySize to refill the list to its previous length; the request is made
                    // from the executor thread.
                    subscribePage(1, final_historySize, 1);
                }
            });
        } else {
            int whichToRemove = computeIndex(position, addedCount, playingOptions);
            Logger.d("NowPlayingPresenter", "position ==" + position + ",mPlaylist size =="
                    + playlist.size() + ",mHistorySize==" + this.historySize);
            if (whichToRemove < 0 || whichToRemove >= playlist.size()) {
                return false;
            }
            // remove(int) is used here, so the track at that index is returned and removed.
            Track track = playlist.remove(whichToRemove);

            // In mode two the track is moved to the tail instead of being dropped, and the backend
            // is not called.
            if (MusicUtils2.isPlayingModeTwo()) {
                // Add to the tail of the playlist.
                playlist.add(track);
                getView().refreshAdapter();

                if (playlist.size() >= 200) {
                    getView().disableLoadMore();
                }
            } else {
                getView().refreshAdapter();
                final int final_playlistIndex = whichToRemove;
                final int final_playlistSize = playlist.size();
                executor.execute(new Runnable() {

                    @Override
                    public void run() {
                        MusicUtils2.removeTrackFromPlaylist(final_playlistIndex);
                        // One playlist item is requested from the new end of the list to take the
                        // removed track's place.
                        subscribePage(0, final_playlistSize, 1);
                    }
                });
            }
        }
        return true;
    }

    /**
     * Drops every track whose added flag is clear, keeping only added songs. The list is not
     * changed in mode two.
     */
    public void removeNonAddedSongs() {
        if (MusicUtils2.isPlayingModeTwo()) {
            ToastManager.getInstance().showMessage(context,
                    context.getString(R.string.shuffle_playlist_cant_operate_toast));
            return;
        }
        int count = playlist.size();
        for (int i = 0; i < count; i++) {
            if (!playlist.get(i).isAddedSong()) {
                playlist.remove(i);
                count--;
                // count and i both step back so the element that shifted into slot i is checked
                // next. For example, with [A added, B, C added], B is removed at i 1 and C is then
                // checked at i 1 and kept.
                i--;
            }

        }

        getView().refreshAdapter();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                MusicUtils2.clearOriginalTracks();
            }
        });
        // updateLoadMoreState re-evaluates load more after the list has shrunk.
        updateLoadMoreState();
    }

    /**
     * Completes a drag from adapter position from to position to. Dropping on the same position,
     * or dragging in mode two, only refreshes the view so the dragged row returns to place.
     */
    public void moveItem(int from, int to, int addedCount, int currentOptions) {
        Logger.d("NowPlayingPresenter", "from == " + from + ",to ==" + to);

        if (from == to || MusicUtils2.isPlayingModeTwo()) {
            getView().refreshAdapter();
            return;
        }

        // True when the row was dragged upward. resolveIndex uses it to decide which side of the
        // divider a drop on the divider belongs to.
        boolean isFromTop = (from > to);
        int fromIndex = resolveIndex(from, addedCount, currentOptions, isFromTop);
        int toIndex = resolveIndex(to, addedCount, currentOptions, isFromTop);

        int count = playlist.size();
        // Positions outside the playlist return without refreshing the view.
        if (fromIndex < 0 || toIndex < 0 || fromIndex >= count || toIndex >= count) {
            return;
        }

        // Both positions resolving to one index means the row was dragged onto the divider next to
        // it. For example, with historySize 4, addedCount 2 and option 2, dragging from 9 up to 8
        // resolves both to index 2, so the added flag is toggled instead of moving the track.
        if (fromIndex == toIndex) {
            Track current = playlist.get(fromIndex);
            boolean flag = current.isAddedSong();
            current.setAddedSong(!flag);

            getView().refreshAdapter();
            final int final_fromIndex = fromIndex;
            executor.execute(new Runnable() {

                @Override
                public void run() {
                    MusicUtils2.reverseAddedAttribute(final_fromIndex);
                }
            });
            return;
        }

        boolean shouldPlayExit = false;
        Track fromTrack = playlist.get(fromIndex);
        Track toTrack = playlist.get(toIndex);
        // When added songs are shown with option 2, a dropped track takes the added flag of the
        // track it lands on, which puts it in the same section as that track.
        if (addedCount > 0 && currentOptions == 2) {
            int playingMusicPos = historySize + 2 + addedCount;
            boolean addToPlaylist = fromTrack.isAddedSong();
            if (to == playingMusicPos) {
                // Dropping on the divider toggles the added flag.
                fromTrack.setAddedSong(!addToPlaylist);
                shouldPlayExit = true;
            } else {
                fromTrack.setAddedSong(toTrack.isAddedSong());
            }
        }

        // When both tracks have the same order, the view is refreshed and the method returns
        // without moving the track or calling the backend.
        if (fromTrack.getOrder() == toTrack.getOrder()) {
            getView().refreshAdapter();
            return;
        }

        // The local list is reordered first, and dropTracks then repeats the same move on the
        // backend with the divider flag.
        TrackRepository.getInstance().moveTrack(playlist, fromIndex, toIndex);
        getView().refreshAdapter();

        final int final_fromIndex = fromIndex;
        final int final_toIndex = toIndex;
        final boolean final_shouldPlayExit = shouldPlayExit;
        executor.execute(new Runnable() {

            @Override
            public void run() {
                MusicUtils2.dropTracks(final_fromIndex, final_toIndex, final_shouldPlayExit);
            }
        });
    }

    /**
     * Works like computeIndex, but a drop on the divider itself counts as below the divider when
     * dragging downward and above it when dragging upward.
     */
    public final int resolveIndex(int position, int addedCount, int playingOptions, boolean isFromTop) {
        int index;
        if (playingOptions == 1) {
            index = (position - historySize);
        } else if (playingOptions == 2) {
            int dividerPos = historySize + 2 + addedCount;
            // On the divider itself the drag direction decides the side.
            if (position == dividerPos ? !isFromTop : position >= dividerPos) {
                return position - historySize - 3;
            }
            index = position - historySize;
        } else {
            return 0;
        }
        return index - 2;
    }

    /**
     * Disables load more immediately, then after 1000 ms on the main thread enables it only when
     * the playlist is under 200 entries and the player is in neither mode two nor mode zero.
     */
    public final void updateLoadMoreState() {
        getView().disableLoadMore();
        uiHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (playlist.size() >= 200
                        || MusicUtils2.isPlayingModeTwo() || MusicUtils2.isPlayingModeZero()) {
                    getView().disableLoadMore();
                } else {
                    getView().enableLoadMore();
                }
            }
        }, 1000);
    }

    /**
     * Converts the track to SongInfo, saves it through UserSession.saveSongs, and mirrors the
     * Boolean result onto the check box; an error unchecks it.
     */
    public void favorite(Track track, CheckBox checkBox) {
        SongInfo songInfo = ShareHelper2.toSongInfo(track);
        checkSubscription = UserSession.getInstance().saveSongs(new SongInfo[] { songInfo })
                .compose(RxUtils.applySchedulers())
                .subscribe(new Subscriber<Boolean>() {

                    @Override
                    public void onCompleted() {
                        checkBox.setEnabled(true);
                    }

                    @Override
                    public void onError(Throwable e) {
                        checkBox.setChecked(false);
                    }

                    @Override
                    public void onNext(Boolean t) {
                        checkBox.setChecked(t.booleanValue());
                    }
                });
    }

    /**
     * Shared by loadMore and the refills in removeTrack; the result is delivered to a
     * PageSubscriber of the same type.
     */
    public final void subscribePage(int type, int offset, int count) {
        Subscription subscription = loadPlaylistPage(type, offset, count)
                .compose(RxUtils.applySchedulers()).subscribe(new PageSubscriber(type));
        this.subscriptions.add(subscription);
    }

    /**
     * Removes every track whose added flag is set, both locally and on the backend, and then
     * re-evaluates load more. The list is not changed in mode two.
     */
    public void clearAddedTracks() {

        if (MusicUtils2.isPlayingModeTwo()) {
            ToastManager.getInstance().showMessage(context,
                    context.getString(R.string.shuffle_playlist_cant_operate_toast));
            return;
        }

        int count = playlist.size() - 1; // Reverse to have index correct when removing.
        for (int i = count; i >= 0; i--) {
            Track track = playlist.get(i);
            if (track.isAddedSong()) {
                playlist.remove(i);
            }
        }

        getView().refreshAdapter();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                MusicUtils2.clearAddedTracks();
            }
        });

        updateLoadMoreState();
    }

    /**
     * Only one load-more request runs at a time. isLoading stays true until PageSubscriber
     * completes or expandPlaylist runs, and both paths wait 500 ms first.
     */
    public void loadMore() {
        if (isLoading) {
            return;
        }
        isLoading = true;
        if (MusicUtils2.isPlayingModeTwo()) {
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    expandPlaylist();
                }
            }, 500);
        } else {
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Requests the next 20 playlist entries, starting right after the last entry
                    // held locally.
                    subscribePage(0, playlist.size(), 20);
                }
            }, 500);
        }
    }

    /**
     * Used in mode two instead of paging: it repeats the playlist's own contents, doubling the
     * list while the doubled size stays under 200. For example, 60 tracks become 120; from 120,
     * the first 80 are appended to reach 200 and load more is disabled. An empty list stays empty.
     */
    public final void expandPlaylist() {
        int oldSize = playlist.size();
        List<Track> newList;
        if (oldSize * 2 < 200) {
            newList = new ArrayList<Track>(playlist);
            playlist.addAll(newList);
        } else {
            newList = playlist.subList(0, 200 - oldSize);
            playlist.addAll(newList);
            getView().disableLoadMore();
        }
        isLoading = false;
        getView().hideLoading();
        getView().refreshAdapter();
    }

    /**
     * Uses getScrollState to pin the fake current-track view to the top or bottom, or to dismiss
     * it.
     */
    public void updateFakeView(ListView listView) {

        int state = getScrollState(listView);

        Logger.d("NowPlayingPresenter", "updateFakeView state ==" + state);

        // 0: top, 1: bottom, 2: middle
        switch (state) {
            case 0:
                getView().bindFakeViewToTop();
                break;
            case 1:
                getView().bindFakeViewToBottom();
                break;
            case 2:
                getView().dismissFakeView();
                break;
            default:
                break;
        }
    }

    /**
     * Returns 0 when the current-track row, at position historySize, has scrolled above the top; 1
     * when it is at or below the last visible row; and 2 otherwise. Only one visible row also
     * gives 2.
     */
    public final int getScrollState(ListView listView) {

        int playingPos = historySize;
        int firstVisibleItem = listView.getFirstVisiblePosition();
        Logger.d("NowPlayingPresenter",
                "onScroll playingPos ==" + playingPos + ",firstVisibleItem ==" + firstVisibleItem
                        + ",last ==" + listView.getLastVisiblePosition());

        if (firstVisibleItem == listView.getLastVisiblePosition()) {
            return 2;
        } else if (playingPos < firstVisibleItem) {
            return 0;
        } else if (firstVisibleItem == playingPos || playingPos == 0) {
            // When the current row is the first visible row, a negative y means it is partly
            // scrolled off the top, so the fake view is pinned to the top. A missing child falls
            // through to 2.
            View v = listView.getChildAt(playingPos - firstVisibleItem);
            if (v != null) {
                int y = (int) v.getY();
                Logger.d("NowPlayingPresenter", "onScroll y ==" + y + ",mHeaderHeight =="
                        + headerHeight);
                if (y < 0) {
                    return 0;
                } else {
                    return 2;
                }
            }
        } else if (playingPos > firstVisibleItem && playingPos < listView.getLastVisiblePosition()) {
            return 2;
        } else if (playingPos >= listView.getLastVisiblePosition()) {
            return 1;
        }

        return 2;
    }

    /**
     * For example, a list 1800 px tall, a view 150 px tall and a header height of 120 give 1770.
     */
    public int getSpacerHeight(ListView listView, View view) {
        return listView.getHeight() - view.getHeight()
                + headerHeight;
    }

    /**
     * Computes the footer height needed below the playlist so the current row can reach the top of
     * the list, caches it in footerHeight, and adds navBarHeight times navbarHeightMultiple when
     * the height is positive. toPlayingPos reserves headerHeight for each of footerCount rows.
     */
    public int getFooterHeight(ListView listView, int footerCount, int listHeight,
            int navbarHeightMultiple) {
        int navBarHeight = 0;
        if (MusicUtils2.hasNavigationBar(context)) {
            navBarHeight = MusicUtils2.getNavigationBarHeight(context);
        }
        int selectedPos = historySize;
        int firstVisibleItem = listView.getFirstVisiblePosition();
        int toPlayingPos = headerHeight * footerCount;
        Logger.d("getFooterHeight",
                "getFooterHeight firstVisibleItem ==" + firstVisibleItem
                        + ",getLastVisiblePosition ==" + listView.getLastVisiblePosition()
                        + ",selectedPos ==" + selectedPos);
        int result = 0;
        // With an empty history or the current row at the top, the list cannot be measured
        // reliably, so the cached value is reused.
        if (selectedPos == 0 || selectedPos == firstVisibleItem) {
            // Reuse the last computed footer height.
            int height = footerHeight;
            if (height > 0) {
                height += navBarHeight * navbarHeightMultiple;
            }
            Logger.d("FooterHeightTAG", "result1:" + height + " footerH:" + footerHeight
                    + " extra:" + navbarHeightMultiple);
            return height;
        } else {
            View v = listView.getChildAt(selectedPos - firstVisibleItem);
            int y = 0;
            int listHeightWithFooter = 0;
            if (v != null) {
                y = (int) v.getY();
                listHeightWithFooter = v.getHeight();
            }

            // The footer fills whatever space the rows leave free.
            if ((++firstVisibleItem) == selectedPos) {
                if (y <= headerHeight) {
                    result = headerHeight - y;
                } else if (listHeightWithFooter + playlist.size() * itemHeight + toPlayingPos <= listHeight) {
                    // For example, with listHeight 1600, a current-row height of 200, 5 tracks of
                    // 160 and toPlayingPos 240, the rows take 1240, so the footer is 360.
                    result = listHeight - listHeightWithFooter
                            - playlist.size() * itemHeight - toPlayingPos;
                }
            } else if (firstVisibleItem < selectedPos) {
                if (listHeightWithFooter + playlist.size() * itemHeight + toPlayingPos <= listHeight) {
                    result = listHeight - listHeightWithFooter
                            - playlist.size() * itemHeight - toPlayingPos;
                }
            }

            Logger.d("NowPlayingPresenter", "height ==" + result);
            // The result is cached even when it is zero, so a later top-of-list call returns that
            // zero.
            if ((footerHeight = result) > 0) {
                Logger.d("FooterHeightTAG", "result2:" + (footerHeight + navBarHeight *
                        navbarHeightMultiple) + " footerH::" + footerHeight + " extra:"
                        + navbarHeightMultiple);
                return footerHeight + navBarHeight * navbarHeightMultiple;
            } else {
                Logger.d("FooterHeightTAG", "result3:" + footerHeight);
                return footerHeight;
            }
        }
    }

    /**
     * True only for index 0 when history holds exactly one entry.
     */
    public boolean isCurrent(int index) {
        return (index == 0 && 1 == this.historySize);
    }

    /**
     * Dispatches broadcast actions; a null intent and unknown actions are ignored.
     */
    public void onReceive(Intent intent) {
        if (intent == null) {
            return;
        }
        final String action = intent.getAction();
        Logger.d("NowPlayingPresenter", "onReceive action ==" + action);

        if ("com.mitara.music.metachanged".equals(action)) {
            Track track = MusicUtils2.getTrackFromIntent(intent);
            onTrackChanged(track);
        } else if ("com.mitara.music.history_added".equals(action)) {
            Track track = MusicUtils2.getTrackFromIntent(intent);
            historyList.add(track);
            // The oldest entry is dropped once the history already held 200 entries, so 200
            // becomes 201 and then returns to 200.
            if (historySize >= 200) {
                historyList.remove(0);
            }
            historySize = historyList.size();
            getView().refreshAdapter();
        } else if ("com.mitara.music.queuechanged".equals(action)
                || "com.mitara.music.repeatmodechanged".equals(action)) {
            loadPlaylist(true);
        } else if ("com.mitara.music.remove_completed".equals(action)) {
            // The reload after a completed removal is delayed by 2000 ms.
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadPlaylist(true);
                }
            }, 2000);
        } else if ("com.mitara.music.refresh_playlist".equals(action)) {
            getView().refreshAdapter();
        } else if ("com.mitara.music.score_changed".equals(action)) {
            getView().updateScoreBar();
        }
    }

    /**
     * Gives the same answer as canRemove for every position; authCloudsize plays the role of
     * addedCount.
     */
    public boolean isMovable(int position, int authCloudsize, int mCurrentOptions) {
        if (position == historySize || position == historySize + 1) {
            return false;
        } else if (mCurrentOptions == 2
                && position == historySize + 2 + authCloudsize) {
            return false;
        }
        return true;
    }

    public int getHistorySize() {
        return historySize;
    }

    /**
     * Adapter position of the row just after the current-track row.
     */
    public int getNextPosition() {
        return historySize + 1;
    }

    public void updateLoadMore(boolean isRegisterMusic) {
        // Load more is offered only for a registered track under 200 entries outside playing modes two
        // and zero.
        if (isRegisterMusic && playlist.size() < 200
                && !MusicUtils2.isPlayingModeTwo() && !MusicUtils2.isPlayingModeZero()) {
            getView().enableLoadMore();
        } else {
            getView().disableLoadMore();
        }
    }

    /**
     * Requests removal through observeRemoveTracks with false and sets the check box to the
     * opposite of the result. An error leaves the box checked, and completion enables it.
     */
    public void toggleTrackChecked(Track track, final CheckBox checkBox) {
        checkSubscription = CollectionBackupManager
                .getInstance()
                .observeRemoveTracks(false, new Track[] { track })
                .compose(RxUtils.applySchedulers()).subscribe(new Subscriber<Boolean>() {

                    @Override
                    public void onCompleted() {
                        checkBox.setEnabled(true);
                    }

                    @Override
                    public void onError(Throwable e) {
                        checkBox.setChecked(true);
                    }

                    @Override
                    public void onNext(Boolean isSuccess) {
                        // server status is opposite to checkbox status.
                        checkBox.setChecked(!isSuccess.booleanValue());
                    }
                });
    }
}
