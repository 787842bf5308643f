/*
 * Keeps the player's queue in memory and mirrors it into a playlist table reached through a
 * content provider. mPlayList holds the queue, mPlayPos the current index (-1 for none),
 * mCurrentTrack the loaded entry, and mHistoryPlayList the rows flagged as initial data. Each
 * Track's order matches its row's p_order, and COLUMN_2 holds the added flag. Edits change the
 * list first, then write rows either inline or on sExecutor, one thread that runs writes in the
 * order they were submitted. Most methods lock the instance, so queued tasks that call locked
 * methods wait for the lock, and playAll defers its full rewrite through QueueUpdateTask.
 */
package app.playback;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;

import app.music.util.CursorUtils;
import app.music.util.FileUtils;
import app.music.util.Logger;
import app.music.util.MusicUtils;
import app.music.util.MusicUtils2;
import app.music.util.PrefUtils;
import app.music.util.PrefsCompat;
import app.music.util.ToastManager;
import app.data2.TrackQuery;
import app.data2.TrackRepository;
import app.playlist.provider.PlaylistColumns;
import app.playlist.provider.PlaylistCursor;
import app.playlist.provider.PlaylistQuery;
import app.playlist.provider.PlaylistValues;
import app.music.util.LongUtils;

import com.mitara.music.R;
import com.mitara.music.SmartisanApplication;
import com.mitara.music.data.base.BaseContentProvider;
import com.mitara.music.entity.Track;
import com.mitara.music.service.ServiceAccount;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PlaylistController {
    private static final String TAG = "PlaylistController";
    /**
     * Set by the first getInstance call from the application context and returned by every later
     * call.
     */
    public static PlaylistController sInstance = null;
    /**
     * One worker thread, so the row writes queued by the methods below run one at a time in
     * submission order; a delete queued before a reload or insert always finishes first.
     */
    public static final ExecutorService sExecutor = Executors.newSingleThreadExecutor();
    /**
     * Application context used for provider queries, preferences and the is_playing system
     * setting.
     */
    public Context mContext = null;
    /**
     * Persisted under playing_queue_id by saveQueueId and read back in restoreQueue.
     */
    public int mQueueId;
    /**
     * The queue in play order. Non-initial rows of the playlist table carry the same orders in
     * p_order, and moveTrack, enqueueNext and the reset methods rewrite those orders.
     */
    public List<Track> mPlayList = new ArrayList<>();
    /**
     * Tracks of the rows flagged as initial data, filled by reloadOriginalTracks; the reset
     * methods reshuffle it back into the queue.
     */
    public List<Track> mHistoryPlayList = new ArrayList<>();
    /**
     * Filled by setOriginalTracks and replayed by playFromOriginal; no table write reads or
     * changes it.
     */
    public List<Track> mOriginalPlayList = new ArrayList<>();
    /**
     * Cached size of mPlayList. Many loops and range checks use it as their bound, so each list
     * change must update it; removeTracks and getQueue resync it from size() first.
     */
    public int mPlayListLen = 0;
    public int mPlayPos = -1;
    /**
     * Index chosen by getNextPlayPos and consumed once by switchToNextPlayer; -1 means none is
     * pending.
     */
    public int mNextPlayPos = -1;
    /**
     * Entry loaded from mPlayPos. It is the same object as the list element, so setters on it also
     * change the queued Track; after list edits it stays on its old object until loadCurrentTrack
     * or updateCurrentTrack runs.
     */
    public Track mCurrentTrack;
    /**
     * Restored from the seekpos preference; saveQueue writes the value it is given, not this
     * field.
     */
    public long mSeekPos = 0;
    /**
     * Filled by initMimeTypes and read by isMimeSupported during the gapless check.
     */
    public final List<String> mSupportedMimeTypes = new ArrayList<>();
    /**
     * Set by resolveLocalTrack when the current net track was switched to a local file, and
     * cleared at the start of every resolve.
     */
    public boolean mLocalResolved = false;

    /**
     * Private preferences holding curpos, seekpos and playing_queue_id.
     */
    public SharedPreferences mPreferences;
    /**
     * Main-thread handler that only delays playAll's table rewrite; clearing its messages drops
     * any rewrite still waiting.
     */
    public final Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * Lets the anonymous runnables below reach the context of their controller.
     */
    public static Context getContext(PlaylistController playQueue) {
        return playQueue.mContext;
    }

    /**
     * Lets QueueUpdateTask hand its work to the same single thread as the controller's own writes,
     * keeping them in one order.
     */
    public static ExecutorService getExecutor() {
        return sExecutor;
    }

    public PlaylistController(Context application)
    {
        initialize(application);
    }

    /**
     * Locked on the class so two first callers cannot both build an instance; later calls ignore
     * their argument.
     */
    public static synchronized  PlaylistController getInstance(Context application) {
        if(sInstance == null)
            return sInstance = new PlaylistController(application.getApplicationContext());

        return sInstance;
    }

    /**
     * The not-playing state is written on the executor, so it lands after initialization returns.
     */
    public final void initialize(Context application) {
        mContext = application;
        mPreferences = mContext.getSharedPreferences("smartisan_music_preferences", Context.MODE_PRIVATE);
        notifyPlayingState(false);
        initMimeTypes();
    }

    public final int loadQueueId() {
        // Returns 0 when nothing was saved yet.
        return PrefUtils.getInt(mPreferences, "playing_queue_id", 0);
    }

    /**
     * Called by setQueueId after every change, so the stored id always follows the field.
     */
    public final void saveQueueId() {
        final SharedPreferences.Editor editor = mPreferences.edit();
        editor.putInt("playing_queue_id", getQueueId());
        PrefsCompat.applyEditor(editor);
    }

    /**
     * Rebuilds history and queue from the table, then keeps the saved position only when it
     * indexes the reloaded queue; mCurrentTrack is not loaded, openCurrentTrack does that later.
     */
    public synchronized void restoreQueue() {
        reloadOriginalTracks();
        reloadPlaylist();
        // The range check needs mPlayListLen from reloadPlaylist, so both reloads come first.
        // Example: curpos 5 with three reloaded entries leaves mPlayPos at -1.
        final int savePos = PrefUtils.getInt(mPreferences, "curpos", -1);
        if (savePos < 0 || savePos >= mPlayListLen) {
            mPlayPos = -1;
        }

        mQueueId = loadQueueId();
        mSeekPos = PrefUtils.getLong(mPreferences, "seekpos", 0L);
        if (savePos >= 0 && savePos < mPlayListLen) {
            mPlayPos = savePos;
        }
        Logger.log(TAG, "relaodqueue mPlayListLen == " + mPlayListLen
                + ", pos ==" + savePos + ",mPlayPos:" + mPlayPos + ",mSeekPos:" + mSeekPos);
    }

    /**
     * Nothing is written unless reQuery is set. curpos always takes mPlayPos; seekpos changes only
     * with needSync, where a non-negative seekPos is stored as given and a negative one becomes 0
     * unless clearFavoriteLrc is set, which keeps the stored value.
     */
    public synchronized void saveQueue(boolean full, final long seekPos, final boolean clearFavoriteLrc, final boolean reQuery, final boolean needSync) {
        Logger.log(TAG, "SERVICE ... saveQueue() seekPos:" + seekPos);
        if (!reQuery) {
            return;
        }
        final SharedPreferences.Editor editor = mPreferences.edit();
        editor.putInt("curpos", mPlayPos);
        if (needSync) {
            if (seekPos >= 0L) {
                editor.putLong("seekpos", seekPos);
            } else if (!clearFavoriteLrc) {
                editor.putLong("seekpos", 0L);
            }
        }
        PrefsCompat.applyEditor(editor);
    }

    public final void initMimeTypes() {
        mSupportedMimeTypes.add("audio/mpeg");
        mSupportedMimeTypes.add("audio/mp4a-latm");
    }

    /**
     * False for a null track, for a track with play VIP flag 1 while the account is not syncing,
     * for a net resource, and for a track whose path the util TrackRepository reports having; true
     * otherwise. sliceTracks, findNextPosition, playPrevious and findFallbackPosition skip entries
     * with it.
     */
    public final boolean isTrackPlayable(final Track track) {
        return !(track == null || (track.getPlayVipFlag() == 1 && !ServiceAccount.getInstance().isSyncing()) || track.isNetResource() || app.music.util.TrackRepository.getInstance().hasTrack(track.getPath()));
    }

    /**
     * getGaplessTrackId passes a track id as text here, and a true result blocks gapless playback.
     */
    public final boolean isValidPath(String path) {
        return MusicUtils.hasTrackRecord(mContext, path);
    }

    public synchronized boolean isPositionValid() {
        return this.mPlayPos >= 0 && this.mPlayPos < this.mPlayListLen;
    }

    public synchronized boolean isQueueEmpty() {
        return this.mPlayListLen <= 0;
    }

    public synchronized boolean isCurrentFirst() {
        // Relies on Track.equals, so an equal Track object at the head counts as first.
        return this.mCurrentTrack != null && this.mPlayList != null && this.mPlayList.size() != 0 && this.mCurrentTrack.equals(this.mPlayList.get(0));
    }

    public synchronized boolean isCurrentNetResource() {
        return this.mCurrentTrack != null && this.mCurrentTrack.isNetResource();
    }

    public synchronized boolean isSingleAddedTrack() {
        // True only for a one-entry queue whose entry is not flagged as added.
        return this.mPlayListLen == 1 && !this.mPlayList.get(0).isAddedSong();
    }

    /**
     * Unlocked read. With an empty queue and mPlayPos -1 it also returns true, since -1 equals 0 -
     * 1.
     */
    public final boolean isLastPosition() {
        return this.mPlayPos == this.mPlayListLen - 1;
    }

    public synchronized boolean isCurrentRadio() {
        // No current track counts as radio.
        return this.mCurrentTrack == null || this.mCurrentTrack.isRadio();
    }

    public boolean isLocalResolved() {
        return this.mLocalResolved;
    }

    /**
     * Calls notifyQueueChanged, whose body is empty, when ids differ, then moves mPlayPos to the
     * first entry whose id is the current track's. The loop indexes mPlayList up to list.length,
     * so list must not be longer than the queue.
     */
    public synchronized boolean updateQueueIfChanged(final long[] list) {
        final long trackId = this.getCurrentTrackId();
        final int n = list.length;
        final boolean isQueueChanged = this.isQueueChanged(list);
        if (isQueueChanged) {
            this.notifyQueueChanged(list, -1);
        }
        for (int queueOffset = 0; queueOffset < n; ++queueOffset) {
            if (this.mPlayList.get(queueOffset).getTrackId() == trackId) {
                this.mPlayPos = queueOffset;
                break;
            }
        }
        return isQueueChanged;
    }

    /**
     * List.equals decides whether anything changes. With a current track the position follows its
     * id into the new list and the track takes that entry's order; if the id is absent mPlayPos
     * keeps its old value. Without a current track playback starts at 0.
     */
    public synchronized void setQueue(List<Track> tracks, boolean shuffle) {
        if (!this.mPlayList.equals(tracks)) {
            if (this.mCurrentTrack != null) {
                final long currentTrackId = this.mCurrentTrack.getTrackId();
                for (int i = 0; i < tracks.size(); ++i) {
                    final Track track = tracks.get(i);
                    if (track.getTrackId() == currentTrackId) {
                        this.mPlayPos = i;
                        this.mCurrentTrack.setOrder(track.getOrder());
                        break;
                    }
                }
            }
            else {
                this.mPlayPos = 0;
            }
            this.playAll(tracks, this.mPlayPos, shuffle);
        }
    }

    public synchronized void replaceQueue(final long[] trackIds, final int position, final boolean shuffle) {
        // Ids are resolved to tracks by TrackRepository before the queue is rebuilt.
        this.playAll(TrackRepository.getInstance().queryTracksByIds(trackIds), position, shuffle);
    }

    public synchronized void moveTrack(final int from, final int to, final boolean selfChange, final boolean isPlayingHistory) {
        // from and to are relative to the visible list. In history mode index 0 is the current
        // track; otherwise index 0 is the track after it. Example: mPlayPos 4, from 2, to 0, not
        // history gives fromPos 7 and toPos 5.
        int fromPos = (isPlayingHistory ? from + this.mPlayPos : (from + this.mPlayPos + 1));
        int toPos = (isPlayingHistory ? to + this.mPlayPos : (to + this.mPlayPos + 1));
        boolean fromAdded = this.mPlayList.get(fromPos).isAddedSong();
        boolean toAdded = this.mPlayList.get(toPos).isAddedSong();
        Logger.log(TAG, "drop isFromTrackAdded ==" + fromAdded + ",isToTrackAdded ==" + toAdded);
        // The moved track takes the added state of the destination entry. When both ends share a
        // state and selfChange is set, it takes the opposite of its own state.
        if ((fromAdded && toAdded) || (!fromAdded && !toAdded)) {
            if (selfChange) {
                toAdded = !fromAdded;
            }
        }
        // Written before the move, while index fromPos still holds the moved track, whose order selects
        // the row.
        this.updateAddedAttribute(fromPos, toPos, fromAdded, toAdded);
        final ArrayList<Integer> list = new ArrayList<>();
        Logger.log(TAG, "drop modifiedFrom ==" + fromPos + ",modifiedTo ==" + toPos + ",mIsPlayingHistory ==" + isPlayingHistory);
        // Collects pre-move orders in the order the tracks will sit after the move. Entry k
        // belongs to the track that ends up at min(fromPos, toPos) + k. Example: fromPos 7, toPos 5 gives the orders
        // of old entries 7, 5, 6.
        if (fromPos > toPos) {
            list.add(this.mPlayList.get(fromPos).getOrder());
            for (int i = toPos; i < fromPos; ++i) {
                list.add(this.mPlayList.get(i).getOrder());
            }
        }
        else {
            for (int j = fromPos + 1; j <= toPos; ++j) {
                list.add(this.mPlayList.get(j).getOrder());
            }
            list.add(this.mPlayList.get(fromPos).getOrder());
        }
        // Set while fromPos still indexes the moved track, before the list move.
        this.mPlayList.get(fromPos).setAddedSong(toAdded);
        final TrackRepository instance = TrackRepository.getInstance();
        final List<Track> playList = this.mPlayList;
        // TrackRepository.moveTrack reorders this same list object in place; updateOrderRange then
        // writes each entry's order in the moved range, finding rows by the orders collected
        // above.
        instance.moveTrack(playList, fromPos, toPos);
        this.mPlayList = playList;
        Logger.log(TAG, "drop1 mPlayPos ==" + this.mPlayPos + ",mPlayListLen ==" + this.mPlayList.size());

        final int modifiedFrom = fromPos;
        final int modifiedTo = toPos;
        // The row writes run later on the executor, after the list has already changed; list,
        // modifiedFrom and modifiedTo are captured so later moves do not change them.
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // write the new orders of the moved range to the database
                PlaylistController.updateOrders(PlaylistController.this, list, modifiedFrom, modifiedTo);
            }
        });
    }

    /**
     * fromAdded is the source's added state and toAdded the target state. Nothing is written when
     * both are equal. Otherwise the flag is written to toAdded, on the non-initial row holding the
     * opposite value at the order of entry fromPos. The update runs on the caller's thread.
     */
    public final void updateAddedAttribute(final int fromPos, final int toPos, final boolean fromAdded, final boolean toAdded) {
        // Read before the early return and before the list move, so it is the moved track's
        // current order.
        final int order = this.mPlayList.get(fromPos).getOrder();
        String selection = null;
        ContentValues contentValues = null;
        if (fromAdded && toAdded) {
            return;
        }
        if (fromAdded || toAdded) {
            if (toAdded) {
                // Matches only the unflagged non-initial row at this order, so a repeated call
                // finds nothing left to flip.
                selection = "is_initial_data =" + 0 + "  and " + "COLUMN_2" + " =" + 0 + " and " + "p_order" + " =" + order;
                final PlaylistValues playlistValues = new PlaylistValues();
                playlistValues.setColumn2(Long.valueOf(1L));
                contentValues = playlistValues.getValues();
            }
            else {
                selection = "is_initial_data =" + 0 + "  and " + "COLUMN_2" + " =" + 1 + " and " + "p_order" + " =" + order;
                final PlaylistValues playlistValues = new PlaylistValues();
                playlistValues.setColumn2(Long.valueOf(0L));
                contentValues = playlistValues.getValues();
            }
            Logger.log(TAG, "updateAddedAttribute updateSelection==" + selection);
            SmartisanApplication.getApplication().getContentResolver().update(BaseContentProvider.getContentUri(PlaylistColumns.CONTENT_URI, false), contentValues, selection, null);
        }
    }

    /**
     * When the current track is not added, or in history mode, every added entry goes, the current
     * one too; when it is added outside history mode, it stays. Example: current added, not
     * history, gives clearAdded(false).
     */
    public synchronized void clearAddedTracks(final boolean isPlayingHistory) {
        boolean isAdded;
        if (this.mCurrentTrack == null) {
            isAdded = false;
        }
        else {
            isAdded = this.mCurrentTrack.isAddedSong();
        }
        Logger.log(TAG, "clearAddedTracks mIsPlayingHistory ==" + isPlayingHistory + ",isAdded ==" + isAdded);
        this.clearAdded(isPlayingHistory || !isAdded);
    }

    /**
     * The reverse rule of clearAddedTracks: the current entry is dropped too only in history mode
     * or when it is itself added. The reload is queued after removeOriginalTracks's delete on the
     * same executor, so it reads the table after that delete.
     */
    public synchronized void clearOriginalTracks(final boolean isPlayingHistory) {
        boolean isAdded;
        if (this.mCurrentTrack == null) {
            isAdded = false;
        }
        else {
            isAdded = this.mCurrentTrack.isAddedSong();
        }
        Logger.log(TAG, "clearOriginalTracks mIsPlayingHistory ==" + isPlayingHistory + ",isAdded ==" + isAdded);
        this.removeOriginalTracks(isPlayingHistory || isAdded);
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                reloadOriginalTracks();
            }
        });
    }

    public synchronized void playFromOriginal(final int position, final boolean shuffle) {
        // Rebuilds the queue from the list stored by setOriginalTracks.
        this.playAll(this.mOriginalPlayList, position, shuffle);
    }

    /**
     * Rebuilds the queue at once and defers the table rewrite by 300 ms. The values come from the
     * unshuffled list, the snapshot from the shuffled queue. A negative position becomes 0, and
     * shuffle always starts at 0; mCurrentTrack is not reloaded here.
     */
    public synchronized void playAll(final List<Track> list, final int position, final boolean shuffle) {
        final ContentValues[] contentValues = TrackRepository.getInstance().toContentValues(list, true, 0);
        final List<Track> shuffleTracks = TrackRepository.getInstance().shuffleTracks(list, shuffle, position, 0);
        this.mPlayList.clear();
        this.mPlayList.addAll(shuffleTracks);
        this.mPlayListLen = this.mPlayList.size();
        if (position < 0) {
            this.mPlayPos = 0;
        }
        else {
            this.mPlayPos = position;
        }
        if (shuffle) {
            this.mPlayPos = 0;
        }
        Logger.log(TAG, "playAll shuffleNormal==" + shuffle + ",mPlayPos ==" + this.mPlayPos + ",position ==" + position + ", mNextPlayPos ==" + this.mNextPlayPos);
        // Cleared so switchToNextPlayer cannot jump to an index chosen for the old queue.
        this.mNextPlayPos = -1;
        // Copied so later edits of mPlayList do not change what the delayed task inserts.
        final ArrayList<Track> snapshot = new ArrayList<>();
        snapshot.addAll(this.mPlayList);
        // Drops a rewrite still pending from an earlier playAll, so quick successive calls write
        // only the last queue.
        this.mMainHandler.removeCallbacksAndMessages(null);
        this.mMainHandler.postDelayed(new QueueUpdateTask(this, contentValues, snapshot), 300L);
    }

    /**
     * Loads non-initial rows in order into mPlayList and copies each row's added flag onto its
     * Track. A row is kept only when it is neither a net resource nor a cache song and the util
     * TrackRepository finds no track for its path. mPlayPos is left as is; restoreQueue
     * range-checks it afterwards.
     */
    public final synchronized void reloadPlaylist() {
        this.mPlayList.clear();
        final PlaylistQuery playlistQuery = new PlaylistQuery();
        playlistQuery.whereNotInitial();
        playlistQuery.whereDuration(0L);
        playlistQuery.whereDuration(0L);
        playlistQuery.sortByOrder();
        final PlaylistCursor cursor = playlistQuery.query(this.mContext);
        if (cursor != null && cursor.getCount() > 0) {
            for (int count = cursor.getCount(), i = 0; i < count; ++i) {
                cursor.moveToPosition(i);
                final Track trackFromCursor = MusicUtils2.trackFromCursor(cursor);
                // The added flag lives only in the row, so it must be copied before the track
                // enters the queue.
                trackFromCursor.setAddedSong(cursor.isInAddedPlaylist());
                if (!trackFromCursor.isNetResource() && !trackFromCursor.isCacheSong() && (trackFromCursor.isNetResource() || app.music.util.TrackRepository.getInstance().findTrack(trackFromCursor.getPath()) == null)) {
                    this.mPlayList.add(trackFromCursor);
                }
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        // Resyncs the cached length, which restoreQueue's range check depends on.
        this.mPlayListLen = this.mPlayList.size();
    }

    /**
     * Same filter as reloadPlaylist over the initial rows, without copying the added flag. It runs
     * on the executor after clears and resets, and takes the instance lock there.
     */
    public synchronized void reloadOriginalTracks() {
        this.mHistoryPlayList.clear();
        final PlaylistQuery playlistQuery = new PlaylistQuery();
        playlistQuery.whereInitial();
        playlistQuery.whereDuration(0L);
        playlistQuery.whereDuration(0L);
        playlistQuery.sortByOrder();
        final PlaylistCursor cursor = playlistQuery.query(this.mContext);
        if (cursor != null && cursor.getCount() > 0) {
            for (int count = cursor.getCount(), i = 0; i < count; ++i) {
                cursor.moveToPosition(i);
                final Track trackFromCursor = MusicUtils2.trackFromCursor(cursor);
                if (!trackFromCursor.isNetResource() && !trackFromCursor.isCacheSong() && (trackFromCursor.isNetResource() || app.music.util.TrackRepository.getInstance().findTrack(trackFromCursor.getPath()) == null)) {
                    this.mHistoryPlayList.add(trackFromCursor);
                }
            }
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Every queue entry matching an id is removed. When
     * a removed entry was playing, repeat-current or removing the last entry without repeat-all
     * sets the position to -1; otherwise removeTracks leaves it on the next entry. An empty list
     * returns false and touches no rows.
     */
    public synchronized boolean deleteSongs(final List<Long> list, final boolean repeatAll, final boolean repeatCurrent) {
        final int size = list.size();
        if (size == 0) {
            return false;
        }
        boolean playingRemoved = false;
        for (int i = 0; i < size; ++i) {
            final long trackId = list.get(i);
            // The bound is re-read each pass because removeTracks shrinks mPlayListLen; --j
            // revisits the slot the next entry slid into, so adjacent duplicates all go.
            for (int j = 0; j < this.mPlayListLen; ++j) {
                if (this.mPlayList.get(j).getTrackId() == trackId) {
                    // Measured before removal, while mPlayPos still points at the playing entry.
                    final boolean deleteLastSong = this.isLastPosition() && j == this.mPlayPos;
                    final RemoveResult result = this.removeTracks(j, j);
                    Logger.log("deleteSongs deleteLastSong ==" + deleteLastSong + ", deletePlayingSong ==" + result.goToNext + ",repeatAll ==" + repeatAll + ",repeatCurrent ==" + repeatCurrent);
                    if (result.goToNext) {
                        if (repeatCurrent) {
                            this.mPlayPos = -1;
                        }
                        else if (deleteLastSong && !repeatAll) {
                            this.mPlayPos = -1;
                        }
                        playingRemoved = true;
                    }
                    --j;
                }
            }
        }
        // The table delete covers every id given, queued or not, and runs on the caller's thread
        // in chunks of 999.
        this.deleteFromDatabase(list.toArray(new Long[size]));
        return playingRemoved;
    }

    /**
     * For each id, matching queue entries and the current track are reloaded from the table. The
     * returned flag is the current-track result for the last id only.
     */
    public synchronized boolean refreshTracks(final long[] trackIds) {
        boolean refreshed = false;
        for (final long trackId : trackIds) {
            for (final Track track : this.mPlayList) {
                // The result for queue entries is not kept; only the current track's counts.
                this.refreshTrack(trackId, track);
            }
            refreshed = this.refreshTrack(trackId, this.mCurrentTrack);
        }
        return refreshed;
    }

    public synchronized long getAddedTime() {
        if (this.mCurrentTrack != null) {
            return this.mCurrentTrack.getAddedTime();
        }
        return -1L;
    }

    public synchronized void setPosition(int position) {
        // Any value is stored; openCurrentTrack range-checks it before loading.
        this.mPlayPos = position;
    }

    /**
     * Applies only when the current track is an added one and the queue has more than one entry.
     * With autoNext, the position steps back one so the next advance lands on the entry that followed. At
     * position 0 this gives -1, which the checks below leave as is.
     */
    public synchronized boolean removeCurrentSongIfNeeded(final boolean autoNext) {
        if (this.mPlayPos >= 0 && this.mCurrentTrack != null && this.mCurrentTrack.isAddedSong() && this.mPlayList.size() > 1) {
            // Captured before removal; the background delete finds the flagged row by this order.
            final int order = this.mCurrentTrack.getOrder();
            // Guards the remove so a stale position past the end only changes the length and
            // position.
            if (this.mPlayPos < this.mPlayList.size()) {
                this.mPlayList.remove(this.mPlayPos);
            }
            this.mPlayListLen = this.mPlayList.size();
            if (autoNext) {
                --this.mPlayPos;
            }
            if (this.mPlayListLen <= 0) {
                this.mPlayPos = -1;
            }
            else if (this.mPlayPos >= this.mPlayListLen) {
                this.mPlayPos = 0;
            }
            Logger.log(TAG, "removeCurrentSongIfNeed mPlayListLen ==" + this.mPlayListLen + ", mPlayPos ==" + this.mPlayPos);

            // The row is deleted after the list change, later on the executor.
            sExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    final String selection = "COLUMN_2 =1 and p_order =" + order;
                    final PlaylistQuery playlistQuery = new PlaylistQuery();
                    playlistQuery.where(selection);
                    playlistQuery.delete(PlaylistController.getContext(PlaylistController.this), false);
                }
            });
            return true;
        }
        return false;
    }

    public synchronized int removeTracksAndCount(final int first, final int last) {
        // Only the count of the removal is returned; the position changes removeTracks made stay.
        return this.removeTracks(first, last).removedCount;
    }

    /**
     * Clears the current track and writes curpos -1 and seekpos 0 through saveQueue; queue entries
     * and rows stay.
     */
    public synchronized void stopAndReset() {
        this.mPlayPos = -1;
        this.mCurrentTrack = null;
        this.saveQueue(false, 0L, true, true, true);
    }

    public synchronized void resetState() {
        // Deletes every playlist row on the caller's thread, then resets the queue id, history,
        // cached length, seek and position.
        new PlaylistQuery().delete(SmartisanApplication.getApplication(), false);
        this.setQueueId(0);
        this.mHistoryPlayList.clear();
        this.mHistoryPlayList.clear();
        this.mPlayListLen = 0;
        this.mSeekPos = 0;
        this.mPlayPos = -1;
    }

    /**
     * Moves to the prepared position only when it is still inside the queue, then clears it in
     * either case so it is used at most once.
     */
    public synchronized void switchToNextPlayer() {
        Logger.log(TAG, "switchToNextPlayer switchToNextPlayer ==" + this.mNextPlayPos);
        if (this.mNextPlayPos >= 0 && this.mNextPlayPos < this.mPlayListLen) {
            this.mPlayPos = this.mNextPlayPos;
            this.loadCurrentTrack();
        }
        this.mNextPlayPos = -1;
    }

    /**
     * Moves back to the previous playable track; returns whether the position now points to one.
     */
    public synchronized boolean playPrevious() {
        if (this.mPlayPos < 0) {
            return false;
        }
        // At the head there is nothing earlier; the answer is whether the head itself is playable,
        // and the position stays 0.
        if (this.mPlayPos == 0) {
            return this.isTrackPlayable(this.mPlayList.get(this.mPlayPos));
        }
        // Example: pos 3, entries 2 and 1 unplayable, 0 playable: steps to 2, 1, then 0 and
        // returns true. If entry 0 is unplayable too, the next pass sees 0 and returns false with
        // mPlayPos left at 0.
        do {
            if (this.mPlayPos <= 0) {
                return false;
            }
            --this.mPlayPos;
        } while (this.mPlayPos >= this.mPlayList.size() || !this.isTrackPlayable(this.mPlayList.get(this.mPlayPos)));
        return true;
    }

    /**
     * Needs a non-empty queue and an in-range position. It then loads mCurrentTrack, swaps a net
     * track to its local copy when one exists, and refuses a non-net cache song while the account
     * is not syncing, showing a toast.
     */
    public synchronized boolean openCurrentTrack() {
        Logger.log(TAG, "mPlayPos ==" + this.mPlayPos + ",mPlayListLen ==" + this.mPlayListLen);
        if (this.mPlayListLen != 0 && this.mPlayPos < this.mPlayListLen && this.mPlayPos >= 0) {
            if (!this.loadCurrentTrack()) {
                return false;
            }
            this.resolveLocalTrack();
            if (!this.mCurrentTrack.isNetResource() && this.mCurrentTrack.isCacheSong() && !ServiceAccount.getInstance().isSyncing()) {
                ToastManager.getInstance().showMessageById(SmartisanApplication.getApplication(), R.string.song_no_available_for_paycache);
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Switches the current net track to its downloaded local copy when one exists in the media store.
     */
    public final void resolveLocalTrack() {
        this.mLocalResolved = false;
        if (!this.mCurrentTrack.isNetResource()) {
            return;
        }
        // getCachedPath combines the id at mPlayPos with the album and title of mCurrentTrack,
        // which loadCurrentTrack has just set from the same entry.
        final String path = this.getCachedPath();
        if (!TextUtils.isEmpty(path) && new File(path).exists()) {
            final String[] projection = {"_id", "artist", "album", "title", "_data", "album_id", "artist_id", "duration", "track"};
            final Uri contentUri = MediaStore.Audio.Media.getContentUriForPath(path);
            final String[] selectionArgs = {path};
            final Cursor cursor = this.mContext.getContentResolver().query(contentUri, projection, "_data=?", selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                final long trackId = cursor.getLong(cursor.getColumnIndex("_id"));
                final long albumId = cursor.getLong(cursor.getColumnIndex("album_id"));
                final long artistId = cursor.getLong(cursor.getColumnIndex("artist_id"));
                // Radio tracks keep their net identity even when a local copy exists.
                if (!this.mCurrentTrack.isRadio()) {
                    // The net id is kept in netSongId before trackId becomes the media store id;
                    // resetPlaylistOriginal matches queue entries against both.
                    this.mCurrentTrack.setNetSongId(this.mCurrentTrack.getTrackId());
                    this.mCurrentTrack.setNetResource(false);
                    this.mCurrentTrack.setRadioSource(false);
                    this.mCurrentTrack.setAlbumId(albumId);
                    this.mCurrentTrack.setArtistId(artistId);
                    this.mCurrentTrack.setTrackId(trackId);
                    this.mCurrentTrack.setPath(path);
                    // Runs after the path and ids are set, so the lookup uses the local file.
                    app.music.util.TrackRepository.getInstance().loadTrackInfo(this.mCurrentTrack);
                    this.mLocalResolved = true;
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public void releaseResources() {

    }

    public synchronized void updateCurrentTrack() {
        // mPlayPos must index the list; any other value makes List.get throw.
        this.mCurrentTrack = this.mPlayList.get(this.mPlayPos);
    }

    /**
     * The page starts after the current entry, or at it in history mode, plus offset; a negative
     * start is clamped to 0. Example: mPlayPos 4, offset 20, count 20, not history, length 60:
     * start 25 and 45 < 60, so playable entries from 25 are sliced from memory.
     */
    public synchronized List<Track> loadMoreTracks(int offset, int count, boolean loadFromDb, boolean isPlayingHistory) {
        int startPos = (isPlayingHistory ? this.mPlayPos : this.mPlayPos + 1) + offset;
        Logger.log(TAG, "loadMorePlaylist startPos ==" + startPos + ",isPlayingHistory ==" + isPlayingHistory + ",mPlayListLen ==" + this.mPlayListLen);
        if (startPos < 0) {
            startPos = 0;
        }
        if (this.mPlayListLen == 0) {
            return new ArrayList<>();
        }
        // A page reaching the end, or a memory slice with no playable entry, goes to
        // loadMorePlaylist, which may grow the queue from the table.
        if (startPos + count < this.mPlayListLen) {
            final List<Track> tracksRange = this.getTracksRange(startPos, count);
            if (tracksRange.size() == 0) {
                return this.loadMorePlaylist(startPos, count, loadFromDb);
            }
            return tracksRange;
        }
        return this.loadMorePlaylist(startPos, count, loadFromDb);
    }

    public synchronized List<Track> getTracksPage(boolean isPlayingHistory, boolean loadFromDb) {
        // First page of 20 entries from the current entry.
        return this.loadMoreTracks(0, 20, loadFromDb, isPlayingHistory);
    }

    public void recordPlayTime() {
        // Read now, so the count goes to the track that is current at call time even if it changes
        // before the executor runs.
        final long currentTrackId = this.getCurrentTrackId();
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                TrackQuery.incrementPlayCount(PlaylistController.getContext(PlaylistController.this), currentTrackId);
            }
        });
    }

    public void notifyPlayingState(final boolean playing) {
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Playing writes 1 and stopped writes -1.
                Settings.System.putInt(PlaylistController.getContext(PlaylistController.this).getContentResolver(), "is_playing", playing ? 1 : -1);
            }
        });
    }

    /**
     * Only the upper bound is checked, so callers must keep mPlayPos non-negative;
     * openCurrentTrack and switchToNextPlayer check that first.
     */
    public final boolean loadCurrentTrack() {
        boolean loaded;
        if (this.mPlayList != null && this.mPlayList.size() - 1 >= this.mPlayPos) {
            this.mCurrentTrack = this.mPlayList.get(this.mPlayPos);
            loaded = (this.mCurrentTrack != null);
        }
        else {
            loaded = false;
        }
        return loaded;
    }

    /**
     * Without loadFromDb, the whole tail from startPos is returned, unfiltered and not capped at n;
     * startPos must not exceed mPlayListLen. With loadFromDb, the queue must be non-empty.
     */
    public final List<Track> loadMorePlaylist(int startPos, int n, boolean loadFromDb) {
        final List<Track> list = new ArrayList<>();
        if (!loadFromDb) {
            list.addAll(this.mPlayList.subList(startPos, this.mPlayListLen));
            return list;
        }
        // Example: startPos 40, n 20 gives endPos 60; rows are appended while the queue is shorter
        // than 60.
        final int endPos = startPos + n;
        Logger.log(TAG, "loadMorePlaylist endPos ==" + endPos + ",mPlayListLen ==" + this.mPlayListLen);
        ContentValues[] valuesArray = null;
        Uri uri = null;
        boolean noMoreInDb = false;
        // append the queued original tracks again until the queue reaches endPos
        while (this.mPlayListLen < endPos) {
            // Appended orders continue from the last entry. Example: last order 40 and three
            // unflagged non-initial rows give 41, 42 and 43. The queue must not be empty here.
            final int order = this.mPlayList.get(this.mPlayListLen - 1).getOrder();
            PlaylistCursor cursor = null;
            try {
                final PlaylistQuery playlistQuery = new PlaylistQuery();
                // Each pass reads every unflagged non-initial row, so one pass appends that whole
                // set again.
                playlistQuery.where("is_initial_data =0  and COLUMN_2 =0");
                playlistQuery.sortByOrder();
                cursor = playlistQuery.query(this.mContext);
                if (cursor == null || !cursor.moveToFirst()) {
                    // An empty result ends the loop, as it can never reach endPos.
                    noMoreInDb = true;
                    break;
                }
                final int count = cursor.getCount();
                valuesArray = new ContentValues[count];
                for (int i = 0; i < count; ++i) {
                    cursor.moveToPosition(i);
                    final Track trackFromCursor = MusicUtils2.trackFromCursor(cursor);
                    final int newOrder = order + i + 1;
                    trackFromCursor.setOrder(newOrder);
                    final PlaylistValues trackValues = TrackRepository.getInstance().toTrackValues(trackFromCursor, newOrder);
                    valuesArray[i] = trackValues.getValues();
                    trackValues.setInitialData(false);
                    this.mPlayList.add(trackFromCursor);
                }
                // Updating the length here is what lets the while condition end after enough
                // passes.
                this.mPlayListLen = this.mPlayList.size();
                uri = BaseContentProvider.getContentUri(PlaylistColumns.CONTENT_URI, false);
            }
            catch (Exception ex) {
                Logger.log("loadValidSongsFromDb" + ex.getMessage());
            }
            finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        // When the table ran dry, a start past the end gives an empty page and a page reaching the
        // end is sliced from what is there.
        if (noMoreInDb) {
            if (startPos >= this.mPlayListLen) {
                return new ArrayList<>();
            }
            if (endPos >= this.mPlayListLen) {
                return this.sliceTracks(this.mPlayList, startPos, n);
            }
        }
        final List<Track> tracksRange = this.sliceTracks(this.mPlayList, startPos, n);
        if (tracksRange.size() > 0) {
            // valuesArray is rebuilt on each pass; the array of the latest pass is inserted, and
            // only when the page is not empty.
            if (uri != null && valuesArray != null) {
                SmartisanApplication.getApplication().getContentResolver().bulkInsert(uri, valuesArray);
            }
            return tracksRange;
        }
        return new ArrayList<>();
    }

    public final List<Track> getTracksRange(int startPos, int n) {
        // Same filter and limits as sliceTracks over the current queue.
        return sliceTracks(mPlayList, startPos, n);
    }

    /**
     * Returns up to n playable tracks of the list, starting at startPos.
     */
    public final List<Track> sliceTracks(List<Track> list, int startPos, int n) {
        final List<Track> tracks = new ArrayList<>();
        // A null list, an out-of-range start or a non-positive n gives an empty list. Example: six
        // entries with 1 and 3 unplayable, start 0, n 3 gives entries 0, 2 and 4.
        if (list != null && startPos >= 0 && startPos <= list.size() - 1 && n > 0) {
            final int size = list.size();
            int added = 0;
            for (int i = startPos; i < size; ++i) {
                final Track track = list.get(i);
                if (this.isTrackPlayable(track)) {
                    tracks.add(track);
                    if (++added == n) {
                        return tracks;
                    }
                }
            }
        }
        return tracks;
    }

    /**
     * Replaces every playlist row with array, then reloads history from the new rows; reached on
     * the executor from QueueUpdateRunnable after playAll.
     */
    public final synchronized void insertValuesSync(final ContentValues[] array) {
        this.mHistoryPlayList.clear();
        new PlaylistQuery().delete(SmartisanApplication.getApplication(), false);
        SmartisanApplication.getApplication().getContentResolver().bulkInsert(BaseContentProvider.getContentUri(PlaylistColumns.CONTENT_URI, false), array);
        this.reloadOriginalTracks();
    }

    /**
     * Keeps only added entries, appends a reshuffle of history after the last kept order, and
     * restarts at the head. Example: kept added orders 3 and 4 pass lastOrder 4 to shuffleTracks.
     * Unflagged non-initial rows are deleted and the new tracks inserted on the executor.
     */
    public final void resetPlaylistHistory(boolean shuffleNormal) {
        final List<Track> tracks = new ArrayList<>(mHistoryPlayList);
        // Removes in place and steps back so the entry that slid into slot i is checked too.
        for (int i = 0; i < mPlayListLen && i < mPlayList.size(); i++) {
            if (!mPlayList.get(i).isAddedSong()) {
                mPlayList.remove(i);
                --i;
                --mPlayListLen;
            }
        }
        int lastOrder;
        if (mPlayListLen == 0) {
            lastOrder = 0;
        } else {
            lastOrder = mPlayList.get(mPlayListLen - 1).getOrder();
        }
        final List<Track> newTracks = TrackRepository.getInstance().shuffleTracks(tracks,
                shuffleNormal, -1, lastOrder);
        mPlayList.addAll(newTracks);
        // Playback restarts at the head, which is an added entry when any was kept.
        mPlayPos = -1;
        if (mPlayList.size() > 0) {
            mCurrentTrack = mPlayList.get(0);
            mPlayPos = 0;
        }
        mPlayListLen = mPlayList.size();
        Logger.log(TAG, "resetPlaylist playingHistory mPlayListLen ==" + mPlayListLen
                + ",mPlayPos ==" + mPlayPos);

        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final String selection = "COLUMN_2 != 1 and is_initial_data != 1";
                final PlaylistQuery playlistQuery = new PlaylistQuery();
                playlistQuery.where(selection);
                playlistQuery.delete(PlaylistController.getContext(PlaylistController.this), false);
                TrackRepository.getInstance().insertTracks(newTracks, false, 0);
            }
        });
    }

    /**
     * Rebuilds the queue around the current original track. History is reshuffled, and the current
     * Track object replaces the shuffled entry with its id or net id, taking that entry's order.
     * Added rows from the table are renumbered to follow the current order and inserted after it.
     */
    public final void resetPlaylistOriginal(boolean shuffleNormal) {
        final List<Track> allTracks = getAllTracks();
        final int size = allTracks.size();
        // Cleared before the check below, so with added rows but no valid position the queue is
        // left empty.
        this.mPlayList.clear();
        int lastOrder = 0;
        if (size > 0) {
            Logger.log(TAG, "resetWhenPlayOriginal mPlayListLen ==" + this.mPlayListLen
                    + ", mPlayPos ==" + this.mPlayPos);
            if (this.mPlayListLen == 0 || this.mPlayPos >= this.mPlayListLen) {
                this.mPlayList.clear();
                return;
            }
        } else {
            // Without added rows, shuffled orders start right after the current order; with them
            // they start at 1 and the loop below renumbers what follows the current track.
            lastOrder = this.mCurrentTrack.getOrder();
        }
        final List<Track> shuffled = TrackRepository.getInstance().shuffleTracks(new ArrayList<>(mHistoryPlayList),
                shuffleNormal, -1, lastOrder + 1);

        final int j = shuffled.size();
        final long currentTrackId = this.getCurrentTrackId();
        final long netSongId = this.getNetSongId();
        for (int i = 0; i < j; ++i) {
            final Track track = shuffled.get(i);
            final long trackId = track.getTrackId();
            // The netSongId match covers a net track already switched to its local file by
            // resolveLocalTrack; if nothing matches, mPlayPos keeps its old value.
            if (trackId == netSongId || trackId == currentTrackId) {
                this.mPlayList.add(mCurrentTrack);
                this.mPlayPos = i;
                this.mCurrentTrack.setOrder(track.getOrder());
            } else {
                this.mPlayList.add(track);
            }
        }
        if (size > 0) {
            // Entries after the current one move up past the added block. Example: current order
            // 10, mPlayPos 1, two added rows: entries 2 to 4 get 15, 16 and 17, the added ones 11
            // and 12, inserted at index 2.
            if (this.mPlayPos < (j - 1)) {
                for (int i = this.mPlayPos + 1; i < j && i < this.mPlayList.size(); ++i) {
                    this.mPlayList.get(i).setOrder(
                            this.mCurrentTrack.getOrder() + i + size + 1);
                }
            }
            for (int i = 0; i < size; ++i) {
                allTracks.get(i).setOrder(this.mCurrentTrack.getOrder() + i + 1);
            }
            if (this.mPlayPos < size) {
                int insertPos = this.mPlayPos + 1;
                if (insertPos > mPlayList.size()) {
                    insertPos = mPlayList.size();
                }
                mPlayList.addAll(insertPos, allTracks);
            }
        }
        mPlayListLen = mPlayList.size();
        Logger.log(TAG, "resetPlaylist playingOriginal mPlayListLen ==" + mPlayListLen
                + ",mPlayPos ==" + mPlayPos);
        // Non-initial rows are deleted, then the shuffled queue and the added tracks are inserted
        // with the orders set above.
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final PlaylistQuery playlistQuery = new PlaylistQuery();
                playlistQuery.whereNotInitial();
                playlistQuery.delete(PlaylistController.getContext(PlaylistController.this), false);
                TrackRepository.getInstance().insertTracks(shuffled, false, 0);
                TrackRepository.getInstance().insertTracks(allTracks, false, 0);
            }
        });
    }

    /**
     * Drops unflagged entries, shifting mPlayPos back for each one at or before it, then appends
     * reshuffled history after the last kept order. Example: pos 3 with entries 0 and 2 unflagged
     * ends at pos 1, still on the same track.
     */
    public final void resetPlaylistAdded(boolean shuffleNormal) {
        int j = 0;
        while (j < this.mPlayListLen && j < this.mPlayList.size()) {
            if (!this.mPlayList.get(j).isAddedSong()) {
                this.mPlayList.remove(j);
                if (this.mPlayPos >= j) {
                    --this.mPlayPos;
                }
                --j;
                --this.mPlayListLen;
            }
            ++j;
        }
        // Nothing is appended or written when the queue became empty or the position fell outside
        // it.
        if (this.mPlayListLen != 0 && this.mPlayPos < this.mPlayListLen) {
            final int order = this.mPlayList.get(this.mPlayListLen - 1).getOrder();
            // Orders start one past the last kept entry so the new rows sort after it.
            final List<Track> shuffleTracks = TrackRepository.getInstance().shuffleTracks(new ArrayList<>(mHistoryPlayList),
                    shuffleNormal, -1, order + 1);
            this.mPlayList.addAll(shuffleTracks);
            this.mPlayListLen = this.mPlayList.size();
            Logger.log(TAG, "resetPlaylist playingAdded mPlayListLen ==" + this.mPlayListLen
                    + ",mPlayPos ==" + this.mPlayPos);
            sExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    final String selection = "COLUMN_2 != 1 and is_initial_data != 1";
                    final PlaylistQuery playlistQuery = new PlaylistQuery();
                    playlistQuery.where(selection);
                    playlistQuery.delete(PlaylistController.getContext(PlaylistController.this), false);
                    TrackRepository.getInstance().insertTracks(shuffleTracks, false, 0);
                }
            });
        }
    }

    /**
     * Removes all instances of the track with the given ID from the playlist.
     */
    public synchronized RemoveResult removeTrackById(long id) {
        Logger.log(TAG, "SERVICE ... remove track(id): " + id);
        RemoveResult result = new RemoveResult();
        int totalRemoved = 0;
        // Unlike deleteSongs it leaves the table alone; i-- revisits the slot after each removal
        // and the counts add up over every match.
        for (int i = 0; i < mPlayListLen; i++) {
            if (mPlayList.get(i).getTrackId() == id) {
                RemoveResult r = removeTracks(i, i);
                totalRemoved += r.removedCount;
                if (r.goToNext)
                    result.goToNext = true;
                i--;
            }
        }
        result.removedCount = totalRemoved;
        return result;
    }

    public final boolean isMimeSupported(final String mimeType) {
        return this.mSupportedMimeTypes.contains(mimeType);
    }

    /**
     * History mode or no current track rebuilds from history alone, an added current track keeps
     * the added entries, and an original current track keeps its slot. All three run under this
     * lock and queue their table writes on the executor.
     */
    public final synchronized void resetPlaylist(boolean isPlayingHistory, boolean shuffleNormal) {
        Logger.log(TAG, "resetPlaylist isPlayingHistory ==" + isPlayingHistory +
                ", mPlayPos ==" + mPlayPos + ",shuffleNormal ==" + shuffleNormal);

        if (isPlayingHistory || mCurrentTrack == null) {
            resetPlaylistHistory(shuffleNormal);
        } else {
            boolean isPlayingAddedSong = mCurrentTrack.isAddedSong();
            Logger.log(TAG, "resetPlaylist isPlayingAddedSong ==" + isPlayingAddedSong);

            if (isPlayingAddedSong) {
                resetPlaylistAdded(shuffleNormal);
            } else {
                resetPlaylistOriginal(shuffleNormal);
            }
        }
    }

    public void resetPlaylistAsync(final boolean isPlayingHistory, final boolean shuffleNormal) {
        // The rebuild runs on the caller's thread; only the history reload is deferred, queued
        // behind the rebuild's own writes.
        this.resetPlaylist(isPlayingHistory, shuffleNormal);
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                reloadOriginalTracks();
            }
        });
    }

    /**
     * With replace the list is replaced; otherwise the tracks are appended.
     */
    public synchronized void setOriginalTracks(final List<Track> list, final boolean replace) {
        if (replace) {
            this.mOriginalPlayList.clear();
        }
        this.mOriginalPlayList.addAll(list);
    }

    public synchronized void setDuration(long duration) {
        if (this.mCurrentTrack != null) {
            this.mCurrentTrack.setDuration(duration);
        }
    }

    public synchronized void handleEnqueueMode(boolean isPlayingHistory, List<Track> list, int enqueueMode) {
        // Mode 2 inserts after the current entry and mode 3 appends; any other value does nothing.
        switch (enqueueMode) {
            case 2:
                this.enqueueNext(isPlayingHistory, list);
                break;
            case 3:
                this.appendTracks(list);
                break;
        }
    }

    public synchronized void setPlayPositionSafe(int playPos) {
        // Stored as given; no range check happens here.
        this.mPlayPos = playPos;
    }

    public final boolean isPathPlayable(String path) {
        final boolean empty = TextUtils.isEmpty(path);
        boolean playable = false;
        if (empty) {
            return playable;
        }
        // The path must name an existing file or be a file-provider URI as FileUtils judges it.
        if (!new File(path).exists() && !FileUtils.isFileProviderUri(path)) {
            return playable;
        }
        playable = true;
        return playable;
    }

    /**
     * Returns -1 unless loadFromDb is set and skipLoad is not.
     */
    public final int findFallbackPosition(boolean loadFromDb, boolean skipLoad) {
        // Repeat all (loadFromDb) wraps to the first playable entry, so the queue does not grow
        // with every loop.
        if (loadFromDb && !skipLoad) {
            for (int position = 0; position < this.mPlayListLen; ++position) {
                if (this.isTrackPlayable(this.mPlayList.get(position))) {
                    return position;
                }
            }
        }
        return -1;
    }

    public boolean isPlayable(String path) {
        // A net current track passes without any path check.
        return this.isCurrentNetResource() || this.isPathPlayable(path);
    }

    /**
     * isPlayingHistory is history mode. In history mode the tracks go in at mPlayPos, before the current entry;
     * otherwise at mPlayPos + 1. Entries from there on shift their order up by size, in memory and
     * in the table. Example: mPlayPos 3, entry 4 order 20, two tracks: the new ones get 20 and 21,
     * and old entry 4 gets 22.
     */
    public final synchronized void enqueueNext(final boolean isPlayingHistory, final List<Track> list) {
        Logger.log(TAG, "enqueueNext isPlayingHistory ==" + isPlayingHistory + "mPlayPos ==" + this.mPlayPos + ",mPlayListLen ==" + this.mPlayListLen);
        if (list == null || list.size() == 0) {
            return;
        }
        // A position past the end stops the insert.
        if (mPlayPos >= mPlayListLen) {
            return;
        }
        // An empty queue, or a last current entry outside history mode, has no following entry
        // whose order could be taken, so the tracks go to the end.
        if (mPlayListLen == 0) {
            appendTracks(list);
            return;
        }
        if (!isPlayingHistory && mPlayPos == mPlayListLen - 1) {
            appendTracks(list);
            return;
        }
        final int size = list.size();
        int currentOrder;
        if (isPlayingHistory) {
            // History mode inserts at the current entry and takes its order.
            currentOrder = (int) getCurrentOrder();
        } else {
            currentOrder = this.mPlayList.get(this.mPlayPos + 1).getOrder();
        }
        final int insertPos = isPlayingHistory ? this.mPlayPos : (this.mPlayPos + 1);
        final ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        final Uri uri = BaseContentProvider.getContentUri(PlaylistColumns.CONTENT_URI, false);
        final ArrayList<Integer> oldOrders = new ArrayList<>();
        // Old orders are copied first because the loop below sets each entry's order in place and
        // still needs the old value to find its row.
        for (int i = insertPos; i < this.mPlayListLen; ++i) {
            oldOrders.add(this.mPlayList.get(i).getOrder());
        }
        for (int j = insertPos; j < this.mPlayListLen; ++j) {
            final Track track = this.mPlayList.get(j);
            final int oldOrder = (int)oldOrders.get(j - insertPos);
            track.setOrder(oldOrder + size);
            final PlaylistValues playlistValues = new PlaylistValues();
            playlistValues.setOrder(track.getOrder());
            final ContentValues values = playlistValues.getValues();
            // An entry without a known table id is looked up once by id and old order, and the id
            // is cached on the Track for later batches.
            if (track.getTableId() <= 0L) {
                final String selection = "is_initial_data =" + 0 + "  and " + "_id" + " =" + track.getTrackId() + " and " + "p_order" + " =" + oldOrder;
                final PlaylistQuery playlistQuery = new PlaylistQuery();
                playlistQuery.where(selection);
                final PlaylistCursor cursor = playlistQuery.query(this.mContext);
                if (cursor != null && cursor.moveToFirst()) {
                    track.setTableId(cursor.getTableId());
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
            final String tableSelection = "table_id = " + track.getTableId();
            // Rows are updated by table_id, so shifted orders cannot clash with another row's old
            // p_order.
            operations.add(ContentProviderOperation.newUpdate(uri).withSelection(tableSelection, null).withValues(values).build());
        }
        // The batch runs on the caller's thread; failures are only printed and the new rows are
        // inserted either way.
        if (operations.size() > 0) {
            try {
                SmartisanApplication.getApplication().getContentResolver().applyBatch("com.mitara.music.data.provider", operations);
            }
            catch (RemoteException ex) {
                ex.printStackTrace();
            }
            catch (OperationApplicationException ex) {
                ex.printStackTrace();
            }
        }
        final ContentValues[] array = new ContentValues[size];
        for (int k = 0; k < size; ++k) {
            final Track newTrack = list.get(k);
            final int newOrder = k + currentOrder;
            // Radio tracks are not flagged as added.
            if (!newTrack.isRadio()) {
                newTrack.setAddedSong(true);
            }
            final PlaylistValues trackValues = TrackRepository.getInstance().toTrackValues(newTrack, newOrder);
            trackValues.setInitialData(false);
            array[k] = trackValues.getValues();
            newTrack.setOrder(newOrder);
            this.mPlayList.add(insertPos + k, newTrack);
        }
        this.mPlayListLen = this.mPlayList.size();
        SmartisanApplication.getApplication().getContentResolver().bulkInsert(BaseContentProvider.getContentUri(PlaylistColumns.CONTENT_URI, false), array);
    }

    /**
     * Orders continue from the last entry; an empty queue starts at order 1 and selects position
     * 0. Example: last order 7 and two tracks give 8 and 9. Rows are inserted on the caller's
     * thread.
     */
    public final synchronized void appendTracks(final List<Track> list) {
        if (list != null && list.size() != 0) {
            final int size = list.size();
            int order;
            if (this.mPlayListLen > 0) {
                order = this.mPlayList.get(this.mPlayListLen - 1).getOrder();
            } else {
                this.mPlayPos = 0;
                order = 0;
            }
            final ContentValues[] array = new ContentValues[size];
            for (int i = 0; i < size; ++i) {
                final Track track = list.get(i);
                final int newOrder = order + i + 1;
                if (!track.isRadio()) {
                    track.setAddedSong(true);
                }
                final PlaylistValues trackValues = TrackRepository.getInstance().toTrackValues(track, newOrder);
                trackValues.setInitialData(false);
                array[i] = trackValues.getValues();
                track.setOrder(newOrder);
                this.mPlayList.add(track);
            }
            this.mPlayListLen = this.mPlayList.size();
            final Uri uri = BaseContentProvider.getContentUri(PlaylistColumns.CONTENT_URI, false);
            SmartisanApplication.getApplication().getContentResolver().bulkInsert(uri, array);
        }
    }

    public void notifyQueueChanged(final long[] array, final int n) {
    }

    public final void clearAdded(final boolean includeCurrent) {
        // Read before the loop; the background delete spares the row at this order.
        final long mCurrentOrder = this.getCurrentOrder();
        // Walks from the end so removals do not shift entries not yet visited. Without includeCurrent, the
        // entry at mPlayPos is kept.
        for (int i = this.mPlayListLen - 1; i >= 0; --i) {
            if (this.mPlayList.get(i).isAddedSong() && (includeCurrent || i != this.mPlayPos)) {
                this.mPlayList.remove(i);
                // A removal at or before the position shifts it back one, so it stays on the same
                // entry; removing the current one leaves it on the entry before.
                if (this.mPlayPos >= i) {
                    --this.mPlayPos;
                }
                --this.mPlayListLen;
            }
        }
        Logger.log(TAG, "clearAdded mPlayPos ==" + this.mPlayPos + ",mPlayListLen ==" + this.mPlayListLen);
        // With includeCurrent every flagged row is deleted, otherwise every flagged row except the
        // one at the current order.
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (includeCurrent) {
                    final PlaylistQuery playlistQuery = new PlaylistQuery();
                    playlistQuery.whereInAddedPlaylist();
                    playlistQuery.delete(PlaylistController.getContext(PlaylistController.this), false);
                } else {
                    final String selection = "COLUMN_2 = 1 and p_order != " + mCurrentOrder;
                    final PlaylistQuery playlistQuery = new PlaylistQuery();
                    playlistQuery.where(selection);
                    playlistQuery.delete(PlaylistController.getContext(PlaylistController.this), false);
                }
            }
        });
    }

    /**
     * Mirror of clearAdded for unflagged entries. History is emptied, and when the current entry
     * is kept it becomes the only history entry in memory.
     */
    public final void removeOriginalTracks(final boolean includeCurrent) {
        final long mCurrentOrder = this.getCurrentOrder();
        this.mHistoryPlayList.clear();
        for (int i = this.mPlayListLen - 1; i >= 0; --i) {
            if (!this.mPlayList.get(i).isAddedSong() && (includeCurrent || i != this.mPlayPos)) {
                this.mPlayList.remove(i);
                if (this.mPlayPos >= i) {
                    --this.mPlayPos;
                }
                --this.mPlayListLen;
            }
        }
        if (!includeCurrent) {
            this.mHistoryPlayList.add(this.mCurrentTrack);
        }
        Logger.log(TAG, "clearOriginalTracks mPlayPos ==" + this.mPlayPos + ",mPlayListLen ==" + this.mPlayListLen);
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (includeCurrent) {
                    final PlaylistQuery playlistQuery = new PlaylistQuery();
                    playlistQuery.whereNotInAddedPlaylist();
                    playlistQuery.delete(PlaylistController.getContext(PlaylistController.this), false);
                } else {
                    // Initial rows survive this branch; the includeCurrent branch uses
                    // whereNotInAddedPlaylist instead.
                    final String selection = "is_initial_data = 0 and COLUMN_2 = 0 and p_order != " + mCurrentOrder;
                    final PlaylistQuery playlistQuery = new PlaylistQuery();
                    playlistQuery.where(selection);
                    playlistQuery.delete(PlaylistController.getContext(PlaylistController.this), false);
                }
            }
        });
    }

    /**
     * Removes the inclusive range after clamping it to the list, without touching rows. A current
     * entry inside the range moves to first with goToNext set; one after it shifts back by the
     * count. Example: pos 5, remove 2..3 gives pos 3; remove 4..6 gives pos 4 and goToNext.
     */
    public final synchronized RemoveResult removeTracks(int first, int last) {
        final RemoveResult result = new RemoveResult();
        if (last < first) {
            return result;
        }
        if (first < 0) {
            first = 0;
        }
        // Resynced first so the clamp uses the real size.
        if (this.mPlayListLen != this.mPlayList.size()) {
            this.mPlayListLen = this.mPlayList.size();
        }
        if (last >= this.mPlayListLen) {
            last = this.mPlayListLen - 1;
        }
        boolean goToNext;
        if (first <= this.mPlayPos && this.mPlayPos <= last) {
            this.mPlayPos = first;
            goToNext = true;
        } else {
            if (this.mPlayPos > last) {
                this.mPlayPos -= last - first + 1;
            }
            goToNext = false;
        }
        Logger.log(TAG, "removeTracksInternal first ==" + first + ",last ==" + last + ",mPlayPos ==" + this.mPlayPos);
        final int count = last - first + 1;
        for (int i = 0; i < count; ++i) {
            this.mPlayList.remove(first);
        }
        result.removedCount = count;
        result.goToNext = goToNext;
        this.mPlayListLen = this.mPlayList.size();
        Logger.log(TAG, "removeTracksInternal mPlayListLen ==" + this.mPlayListLen + ",goToNext ==" + goToNext + ",mPlayPos ==" + this.mPlayPos);
        // After removal an empty queue clears the current track, and a position past the end wraps
        // to 0.
        if (goToNext) {
            if (this.mPlayListLen == 0) {
                this.mPlayPos = -1;
                this.mCurrentTrack = null;
            } else if (this.mPlayPos >= this.mPlayListLen) {
                this.mPlayPos = 0;
            }
        }
        return result;
    }

    /**
     * position is relative to the visible list as in moveTrack. The row is deleted on the caller's
     * thread before the list removal, since its order is read from the entry that removeTracks
     * then drops.
     */
    public synchronized RemoveResult removeTrackFromPlaylist(int position, boolean isPlayingHistory) {
        Logger.log(TAG, "removeTrackFromPlaylist position" + position + ",isPlayingHistory ==" + isPlayingHistory + ",position ==" + position);
        int index;
        if (!isPlayingHistory) {
            index = this.mPlayPos + position + 1;
        } else {
            index = this.mPlayPos + position;
        }
        final String s = "is_initial_data =0  and p_order =" + (long) this.mPlayList.get(index).getOrder();
        final PlaylistQuery playlistQuery = new PlaylistQuery();
        playlistQuery.where(s);
        playlistQuery.delete(this.mContext, false);
        return this.removeTracks(index, index);
    }

    /**
     * Flips the added flag of one visible entry and writes the same flip to the non-initial row at
     * its order; an index past the end does nothing.
     */
    public synchronized void reverseAddedAttribute(int position, boolean isPlayingHistory) {
        int index;
        if (isPlayingHistory) {
            index = position + this.mPlayPos;
        } else {
            index = position + this.mPlayPos + 1;
        }
        if (index < this.mPlayListLen) {
            final boolean addedSong = this.mPlayList.get(index).isAddedSong();
            this.mPlayList.get(index).setAddedSong(!addedSong);
            final int order = this.mPlayList.get(index).getOrder();
            String selection;
            ContentValues contentValues;
            if (!addedSong) {
                selection = "is_initial_data =0  and COLUMN_2 =0 and p_order =" + order;
                final PlaylistValues playlistValues = new PlaylistValues();
                playlistValues.setColumn2(Long.valueOf(1L));
                contentValues = playlistValues.getValues();
            } else {
                selection = "is_initial_data =0  and COLUMN_2 =1 and p_order =" + order;
                final PlaylistValues playlistValues = new PlaylistValues();
                playlistValues.setColumn2(Long.valueOf(0L));
                contentValues = playlistValues.getValues();
            }
            Logger.log(TAG, "reverseAddedAttribute updateAddedAttribute updateSelection==" + selection);
            final Uri uri = BaseContentProvider.getContentUri(PlaylistColumns.CONTENT_URI, false);
            SmartisanApplication.getApplication().getContentResolver().update(uri, contentValues, selection, null);
        }
    }

    /**
     * Writes the current orders of the tracks between from and to; oldOrders holds their previous orders.
     */
    public final synchronized void updateOrderRange(List<Integer> oldOrders, int from, int to) {
        final ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        final Uri uri = BaseContentProvider.getContentUri(PlaylistColumns.CONTENT_URI, false);
        // Entry k of oldOrders belongs to position startPos + k, as moveTrack builds it.
        final int startPos = from > to ? to : from;
        final int endPos = from > to ? from : to;
        Logger.log(TAG, "startPos ==" + startPos + "endPos ==" + endPos);
        for (int i = startPos; i <= endPos; ++i) {
            final Track track = this.mPlayList.get(i);
            final int order = track.getOrder();
            final long trackId = track.getTrackId();
            final int oldOrder = oldOrders.get(i - startPos);
            final PlaylistValues playlistValues = new PlaylistValues();
            playlistValues.setOrder(order);
            final ContentValues contentValues = playlistValues.getValues();
            // Used only to find the table id when it is not known yet; the found id is cached on
            // the Track.
            final String s = "is_initial_data =0  and _id =" + trackId + " and p_order =" + oldOrder;
            if (track.getTableId() <= 0L) {
                final PlaylistQuery playlistQuery = new PlaylistQuery();
                playlistQuery.where(s);
                final PlaylistCursor cursor = playlistQuery.query(this.mContext);
                if (cursor != null && cursor.moveToFirst()) {
                    track.setTableId(cursor.getTableId());
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
            operations.add(ContentProviderOperation.newUpdate(uri).withSelection("table_id = " + track.getTableId(), null)
                    .withValues(contentValues).build());
        }
        // The batch runs on the executor thread; failures are only printed.
        if (operations.size() > 0) {
            try {
                SmartisanApplication.getApplication().getContentResolver().applyBatch("com.mitara.music.data.provider", operations);
            }
            catch (RemoteException ex) {
                ex.printStackTrace();
            }
            catch (OperationApplicationException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Deletes the tracks with the given ids from the playlist table, 999 ids per query.
     */
    public final void deleteFromDatabase(Long... ids) {
        final int length = ids.length;
        if (length > 0) {
            // Example: 2100 ids give two chunks of 999 and one of 102.
            final int chunks = length / 999;
            final int rest = length % 999;
            for (int i = 0; i < chunks; ++i) {
                this.deleteChunk(ids, i * 999, 999);
            }
            if (rest != 0) {
                this.deleteChunk(ids, chunks * 999, rest);
            }
        }
    }

    public final void deleteChunk(Long[] ids, int offset, int count) {
        // Copies count ids from offset into a new array for one whereIdIn delete.
        final Long[] chunk = new Long[count];
        System.arraycopy(ids, offset, chunk, 0, count);
        new PlaylistQuery().whereIdIn(chunk).delete(this.mContext, false);
    }

    public void setQueueId(int queueId) {
        // Saved at once, so a later restoreQueue reads this id.
        this.mQueueId = queueId;
        this.saveQueueId();
    }

    /**
     * A different length counts as changed; otherwise ids are compared position by position.
     */
    public synchronized boolean isQueueChanged(final long[] list) {
        final int length = list.length;
        if (this.mPlayListLen == length) {
            for (int i = 0; i < length; ++i) {
                if (list[i] != this.mPlayList.get(i).getTrackId()) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    public synchronized void enqueueIds(int action, long[] list) {
        // Action 2 with a following entry reports an insert after the current one, others report
        // the end. notifyQueueChanged has an empty body, so the queue length stays as is; action 1
        // sets the position to length minus the id count, e.g. 10 and 3 give 7.
        if (action == 2 && this.mPlayPos + 1 < this.mPlayListLen) {
            this.notifyQueueChanged(list, this.mPlayPos + 1);
        } else {
            this.notifyQueueChanged(list, Integer.MAX_VALUE);
            if (action == 1) {
                this.mPlayPos = this.mPlayListLen - list.length;
            }
        }
    }

    /**
     * Moves the position by offset and drops the added tracks before it whose order is lower.
     */
    public synchronized void playPlaylist(int offset) {
        this.mPlayPos += offset;
        // An offset past the end clamps to the last entry.
        if (this.mPlayPos >= this.mPlayList.size()) {
            this.mPlayPos = this.mPlayList.size() - 1;
        }
        int end = this.mPlayPos;
        // The new current entry's order is the cut-off for both the in-memory drop and the row
        // delete.
        final int order = this.mPlayList.get(this.mPlayPos).getOrder();
        // end shrinks with each removal so the loop stops at the current entry.
        for (int i = 0; i < end; ++i) {
            if (this.mPlayList.get(i).isAddedSong() && this.mPlayList.get(i).getOrder() < order) {
                this.mPlayList.remove(i);
                if (this.mPlayPos > i) {
                    --this.mPlayPos;
                }
                --i;
                --this.mPlayListLen;
                --end;
            }
        }
        Logger.log(TAG, "playPlaylist mPlayPos ==" + this.mPlayPos + ",mPlayListLen == " + this.mPlayListLen);
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final String s = "COLUMN_2 =1 and p_order <" + order;
                final PlaylistQuery playlistQuery = new PlaylistQuery();
                playlistQuery.where(s);
                playlistQuery.delete(PlaylistController.getContext(PlaylistController.this), false);
            }
        });
    }

    /**
     * Stores its result for switchToNextPlayer as well as returning it.
     */
    public synchronized int getNextPlayPos(boolean loadFromDb, boolean skipLoad) {
        Logger.log(TAG, "getNextPlayPos mPlayListLen==" + this.mPlayListLen + ",mPlayPos ==" + this.mPlayPos);
        final int nextPosition = this.findNextPosition();
        // Stored for switchToNextPlayer. In repeat all the fallback wraps to the start.
        this.mNextPlayPos = nextPosition < 0 ? this.findFallbackPosition(loadFromDb, skipLoad) : nextPosition;
        Logger.log(TAG, "get next play pos result: " + this.mNextPlayPos);
        return this.mNextPlayPos;
    }

    /**
     * Returns the id of the track at the position if it directly follows or precedes the current
     * track on the same album, else -1.
     */
    public synchronized long getGaplessTrackId(int position) {
        if (position < 0 || position >= this.mPlayListLen || position == this.mPlayPos) {
            return -1L;
        }
        final long trackId = this.mPlayList.get(position).getTrackId();
        final Cursor cursor = this.queryAudio(trackId);
        if (cursor == null) {
            return -1L;
        }
        try {
            if (!cursor.moveToFirst()) {
                return -1L;
            }
            final String mimeType = cursor.getString(cursor.getColumnIndexOrThrow("mime_type"));
            final long trackNumber = CursorUtils.getTrackNumber(cursor);
            final long albumId = cursor.getLong(cursor.getColumnIndexOrThrow("album_id"));
            // With a restricted mime list only mpeg and mp4a-latm qualify.
            if (!MusicUtils.supportsAllMimeTypes() && !this.isMimeSupported(mimeType)) {
                return -1L;
            }
            // A track MusicUtils reports a record for is never gapless.
            if (this.isValidPath(String.valueOf(trackId))) {
                return -1L;
            }
            return this.isAdjacentTrack(trackNumber, albumId) ? trackId : -1L;
        } catch (Throwable ex) {
            ex.printStackTrace();
            return trackId;
        } finally {
            cursor.close();
        }
    }

    /**
     * Every flagged row in order, with no playability filter; resetPlaylistOriginal renumbers and
     * reinserts them.
     */
    public final List<Track> getAllTracks() {
        final List<Track> tracks = new ArrayList<>();
        final PlaylistQuery playlistQuery = new PlaylistQuery();
        playlistQuery.whereInAddedPlaylist();
        playlistQuery.sortByOrder();
        final PlaylistCursor cursor = playlistQuery.query(this.mContext);
        if (cursor != null && cursor.getCount() > 0) {
            for (int count = cursor.getCount(), i = 0; i < count; ++i) {
                cursor.moveToPosition(i);
                tracks.add(MusicUtils2.trackFromCursor(cursor));
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return tracks;
    }

    /**
     * Searches only the external volume and returns the open cursor, which the caller must close.
     */
    public final synchronized Cursor queryAudio(long trackId) {
        final String[] projection = {"_id", "artist", "album", "title", "_data", "mime_type", "album_id", "artist_id", "is_podcast",
                "bookmark", "duration", "track"};
        final String id = String.valueOf(trackId);
        return this.mContext.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, "_id=" + id, null, null);
    }

    /**
     * Same album as the current track and a track number one apart. Example: current track 5
     * accepts 4 or 6, not 7.
     */
    public final boolean isAdjacentTrack(long trackNumber, long albumId) {
        if (albumId != this.getAlbumId()) {
            return false;
        }
        return Math.abs(trackNumber - this.getTrackIndex()) == 1L;
    }

    /**
     * Reloads the track's metadata from the playlist table when its id matches.
     */
    public final boolean refreshTrack(long trackId, Track track) {
        boolean refreshed = false;
        if (track == null) {
            return false;
        }
        if (trackId == track.getTrackId()) {
            // The same row values overwrite the metadata of every matching queue entry.
            final PlaylistCursor cursor = new PlaylistQuery().whereIdIn(new long[]{trackId}).query(this.mContext);
            if (cursor != null && cursor.moveToFirst()) {
                track.setArtistName(cursor.getArtist());
                track.setAlbumName(cursor.getAlbum());
                track.setAlbumId(LongUtils.unboxOrZero(cursor.getAlbumId()));
                track.setArtistId(LongUtils.unboxOrZero(cursor.getArtistId()));
                track.setTrackName(cursor.getTitle());
                track.setAlbumArtist(cursor.getAlbumArtist());
                track.setPath(cursor.getData());
                refreshed = true;
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return refreshed;
    }

    public final void insertTracks(List<Track> list) {
        // Inserted as non-initial rows starting at order offset 0.
        TrackRepository.getInstance().insertTracks(list, false, 0);
    }

    /**
     * Static bridges used by the runnables to reach locked instance methods.
     */
    public static void insertValues(PlaylistController controller, ContentValues[] values) {
        controller.insertValuesSync(values);
    }

    public static void saveTracks(PlaylistController controller, List list) {
        controller.insertTracks(list);
    }

    public static void updateOrders(PlaylistController controller, List list, int from, int to) {
        controller.updateOrderRange(list, from, to);
    }

    public synchronized String getAlbumLogo() {
        if (this.mCurrentTrack == null) {
            return null;
        }
        return this.mCurrentTrack.getAlbumLogo();
    }

    public synchronized long getAlbumId() {
        if (this.mCurrentTrack == null) {
            return -1L;
        }
        return this.mCurrentTrack.getAlbumId();
    }

    /**
     * Returns the same album logo as getAlbumLogo.
     */
    public synchronized String getAlbumCoverUrl() {
        if (this.mCurrentTrack == null) {
            return null;
        }
        return this.mCurrentTrack.getAlbumLogo();
    }

    public synchronized String getAlbumName() {
        if (this.mCurrentTrack == null) {
            return null;
        }
        return this.mCurrentTrack.getAlbumName();
    }

    public synchronized long getArtistId() {
        if (this.mCurrentTrack == null) {
            return -1L;
        }
        return this.mCurrentTrack.getArtistId();
    }

    public synchronized String getArtistName() {
        if (this.mCurrentTrack == null) {
            return null;
        }
        return this.mCurrentTrack.getArtistName();
    }

    public synchronized long getCurrentTrackId() {
        if (this.mCurrentTrack != null) {
            return this.mCurrentTrack.getTrackId();
        }
        return -1L;
    }

    public synchronized int getPlayPosition() {
        return this.mPlayPos;
    }

    public synchronized long getDuration() {
        if (this.mCurrentTrack == null) {
            return -1L;
        }
        return this.mCurrentTrack.getDuration();
    }

    public final synchronized String getCachedPath() {
        // mPlayPos must index the list.
        final long trackId = this.mPlayList.get(this.mPlayPos).getTrackId();
        return MusicUtils2.findCloudFilePath(this.getAlbumName(), trackId, this.getTrackName());
    }

    /**
     * Same length as the queue; net entries show as 0 so indices stay aligned.
     */
    public synchronized long[] getLocalTrackIds() {
        final int length = this.mPlayListLen;
        final long[] ids = new long[length];
        for (int i = 0; i < length; ++i) {
            final Track track = this.mPlayList.get(i);
            if (!track.isNetResource()) {
                ids[i] = track.getTrackId();
            } else {
                ids[i] = 0L;
            }
        }
        return ids;
    }

    public synchronized long getNetSongId() {
        if (this.mCurrentTrack != null) {
            return this.mCurrentTrack.getNetSongId();
        }
        return -1L;
    }

    /**
     * Returns the first playable index after mPlayPos, or -1; with mPlayPos -1 the search starts
     * at 0. Example: pos 2 of 5, entry 3 unplayable and 4 playable, gives 4.
     */
    public final int findNextPosition() {
        int position = this.mPlayPos;
        if (position < this.mPlayListLen - 1) {
            do {
                ++position;
                if (position >= this.mPlayListLen) {
                    return -1;
                }
            } while (!this.isTrackPlayable(this.mPlayList.get(position)));
            return position;
        }
        return -1;
    }

    public synchronized long getCurrentOrder() {
        // -1 without a current track; clearAdded and removeOriginalTracks put this value into
        // their delete selections.
        if (this.mCurrentTrack == null) {
            return -1L;
        }
        return this.mCurrentTrack.getOrder();
    }

    public synchronized String getPath() {
        if (this.mCurrentTrack == null) {
            return null;
        }
        return this.mCurrentTrack.getPath();
    }

    public synchronized int getQueueLength() {
        return this.mPlayListLen;
    }

    public synchronized long[] getQueue() {
        // Resynced first so the array matches the list.
        if (this.mPlayListLen != this.mPlayList.size()) {
            this.mPlayListLen = this.mPlayList.size();
        }
        final int length = this.mPlayListLen;
        Logger.log(TAG, "mPlayListLen==" + this.mPlayListLen);
        final long[] ids = new long[length];
        for (int i = 0; i < length; ++i) {
            ids[i] = this.mPlayList.get(i).getTrackId();
        }
        return ids;
    }

    public int getQueueId() {
        return this.mQueueId;
    }

    public synchronized int getQueuePosition() {
        return this.mPlayPos;
    }

    public synchronized long getSeekPosition() {
        return this.mSeekPos;
    }

    public synchronized Track getCurrentTrack() {
        return this.mCurrentTrack;
    }

    public synchronized String getTrackName() {
        if (this.mCurrentTrack == null) {
            return null;
        }
        return this.mCurrentTrack.getTrackName();
    }

    public synchronized long getTrackIndex() {
        if (this.mCurrentTrack == null) {
            return -1L;
        }
        return this.mCurrentTrack.getTrackIndex();
    }

    /**
     * Result of removeTracks: how many entries went, and whether the current one was among them,
     * so the caller must load a new current track.
     */
    public class RemoveResult
    {
        public int removedCount;
        public boolean goToNext;
    }
}
