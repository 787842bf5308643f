/*
 * Fronts two playback sources, a queue held by PlaylistController and a recently played list held
 * by PlaylistHistoryManager, behind one singleton, and the playingHistory flag picks which of the
 * two answers each query about the current track. Play and repeat modes live in the shared
 * PlayerState; saveState writes them with the history flag to SharedPreferences and reloadQueue
 * reads them back before both controllers restore their own data. Building the instance registers
 * a MediaStore observer and a delete-song broadcast receiver, both of which lead into
 * onTrackDeleted. release undoes both registrations and clears the singleton. Removal outcomes and
 * mode changes reach the UI through two listener interfaces.
 */
package com.mitara.music.player;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import app.music.util.FileUtils;
import app.music.util.Logger;
import app.music.util.MusicUtils2;
import app.music.util.PlayerState;
import app.music.util.PrefUtils;
import app.music.util.PrefsCompat;
import app.music.util.SettingsUtils;
import app.playback.PlaylistController;
import app.playback.PlaylistHistoryManager;

import com.mitara.music.entity.Track;

import java.util.ArrayList;
import java.util.List;

public class DataController {

    /**
     * Volatile so the double-checked lock in getInstance publishes a fully built object; release
     * sets it back to null so the next getInstance builds a fresh controller.
     */
    public static volatile DataController instance;
    public PlaylistHistoryManager historyController;
    public PlaylistController queueController;
    public PlayerState playModeController;
    public ModeChangeListener modeChangeListener;
    public RemoveTrackListener removeTrackListener;
    public Context context = null;
    /**
     * True while the history list is the active source; most getters branch on it, and
     * resetHistoryState, stopPlayingHistory, reloadQueue and getNextPlayPosition can clear it.
     */
    public boolean playingHistory;
    /**
     * Bound to the main looper, so delayed media-change handling runs on the main thread even
     * though the observer is built with a null handler.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public SharedPreferences preferences;
    /**
     * Compared with getQueueIndex in canSkipPrevious to stop stepping back to the same queue
     * entry.
     */
    public int lastPosition = -1;
    /**
     * Lets release unregister the observer and receiver exactly once; the constructor sets it when
     * it registers them.
     */
    public boolean observerRegistered;

    @SuppressLint("NewApi")
    public final ContentObserver mediaObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange, final Uri uri) {
            super.onChange(selfChange, uri);
            // The 500 ms delay moves the work off the observer callback onto the main-thread
            // handler; each change posts its own runnable, so a burst of changes runs
            // handleMediaChange once per change.
            getHandler(DataController.this).postDelayed(new Runnable() {
                @Override
                public void run() {
                    handleMediaChange(uri);
                }
            }, 500);
        }

    };

    public final BroadcastReceiver deleteReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A null intent is ignored; only the delete-song action triggers the queue and history
            // cleanup.
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            if ("com.mitara.music.delete_song".equals(action)) {
                onTrackDeleted();
            }
        }
    };

    public static DataController getInstance(Context context) {
        if (instance == null) {
            synchronized (DataController.class) {
                if (instance == null) {
                    instance = new DataController(context);
                }
            }
        }
        return instance;
    }

    /**
     * Leaves context, preferences and all three controllers unset; only the Context constructor
     * wires them and registers the listeners.
     */
    public DataController() {
    }

    public DataController(Context context) {
        this.context = context;
        playModeController = PlayerState.getInstance();
        historyController = PlaylistHistoryManager.getInstance(context);
        queueController = PlaylistController.getInstance(context);
        // Same preferences file that saveState writes and reloadQueue reads.
        preferences = context.getSharedPreferences("smartisan_music_preferences", Context.MODE_PRIVATE);
        if (!observerRegistered) {
            observerRegistered = true;
            // Watches the external audio table including descendant URIs (the true argument), so a
            // change to any single track's URI also fires mediaObserver.
            context.getContentResolver().registerContentObserver(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, true, mediaObserver);
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.mitara.music.delete_song");
            context.registerReceiver(deleteReceiver, filter);
        }
    }

    public void release() {
        if (observerRegistered) {
            context.getContentResolver().unregisterContentObserver(mediaObserver);
            context.unregisterReceiver(deleteReceiver);
            observerRegistered = false;
        }
        historyController.release();
        queueController.releaseResources();
        modeChangeListener = null;
        removeTrackListener = null;
        instance = null;
    }

    public void setPlayOnLoad(boolean playOnLoad) {
        queueController.notifyPlayingState(playOnLoad);
    }

    /**
     * The history source always reports index 0; otherwise the queue's own id is returned.
     */
    public int getQueueIndex() {
        if (playingHistory) {
            return 0;
        }
        return queueController.getQueueId();
    }

    public int getQueueCount() {
        return queueController.getQueueLength();
    }

    public void playIds(long[] ids, int position, boolean sourceChanged) {
        // Starting a new id list always leaves history playback first, so later getters read from
        // the queue.
        resetHistoryState();
        queueController.replaceQueue(ids, position, sourceChanged);
    }

    public void switchPlayMode() {
        // Cycles the play mode 0 → 1 → 2 → 0, each step saved and reported as user-triggered; a
        // state matching none of the three checks leaves the mode unchanged.
        if (playModeController.isStateZero()) {
            setPlayMode(1, true, true);
        } else if (playModeController.isStateOne()) {
            setPlayMode(2, true, true);
        } else if (playModeController.isStateTwo()) {
            setPlayMode(0, true, true);
        }
    }

    public void switchRepeatMode() {
        // Toggles the level between 4 and 3: when isLevelThree reports true it becomes 4, in every
        // other case 3.
        if (playModeController.isLevelThree()) {
            setRepeatMode(4, true);
        } else {
            setRepeatMode(3, true);
        }
    }

    public void setLastPosition(int position) {
        lastPosition = position;
    }

    public long[] getQueueIds() {
        return playingHistory ?
                historyController.getTrackIds() : queueController.getQueue();
    }

    public void setQueuePosition(int position) {
        queueController.setQueueId(position);
    }

    public void selectQueueItem(int position) {
        queueController.setPosition(position);
    }

    public void playTrackById(long position) {
        if (playingHistory) {
            historyController.updateDuration(position);
        } else {
            queueController.setDuration(position);
        }
    }

    public String getCurrentPath() {
        return playingHistory ? historyController.getTrackName() : queueController.getTrackName();
    }

    public long getCurrentTrackId() {
        return playingHistory ? historyController.getTrackIndex() : queueController.getTrackIndex();
    }

    public boolean isQueueEmpty() {
        // Side effect: history playback is dropped before delegating to
        // queueController.playPrevious, whose result is returned.
        resetHistoryState();
        return queueController.playPrevious();
    }

    public boolean isQueueAvailable() {
        return playingHistory || queueController.openCurrentTrack();
    }

    public void clearQueue() {
        queueController.resetState();
    }

    /**
     * Returns null for a missing track, a radio track or a path that FileUtils treats as a
     * file-provider URI; any other track is also added to history before it is returned.
     */
    public Track getValidCurrentTrack() {
        Track track = getCurrentTrack();
        if (track != null && !track.isRadio()) {
            if (FileUtils.isFileProviderUri(track.getPath()))
                return null;
            historyController.addToHistory(track);
            return track;
        }
        return null;
    }

    /**
     * Static forwarders used by the anonymous observer and receiver to reach this instance.
     */
    public static Handler getHandler(DataController dataController) {
        return dataController.handler;
    }

    public static void onMediaChanged(DataController dataController, Uri uri) {
        dataController.handleMediaChange(uri);
    }

    public static void onDeleteSongReceived(DataController dataController) {
        dataController.onTrackDeleted();
    }

    public void setAutoNext(boolean autoNext) {
        // Acts only on the queue source and only when the play mode is not state two.
        if (!playingHistory && !isNormalMode()) {
            queueController.removeCurrentSongIfNeeded(autoNext);
        }
    }

    public int findPosition(int position, int size) {
        return queueController.removeTracksAndCount(position, size);
    }

    public long checkTrackPlayable(int position) {
        // -1 means no gapless follow-up: returned when gapless is disabled in settings or the play
        // mode is state two; otherwise the queue picks the next id for the position.
        if (SettingsUtils.isGaplessDisabled()) {
            return -1;
        }
        return playModeController.isStateTwo() ? -1 :
                queueController.getGaplessTrackId(position);
    }

    public void refreshQueue() {
        queueController.clearOriginalTracks(playingHistory);
    }

    public boolean hasPlayableQueue() {
        return playingHistory || queueController.isPositionValid();
    }

    public void playNext() {
        if (playingHistory) {
            return;
        }
        queueController.switchToNextPlayer();
    }

    public boolean isPlaying() {
        return playingHistory ? historyController.isIdle() : queueController.isQueueEmpty();
    }

    public boolean canSkipNext() {
        // In state two skipping forward is always allowed; otherwise the answer comes from
        // queueController.isCurrentFirst.
        if (isNormalMode()) {
            return true;
        }
        return queueController.isCurrentFirst();
    }

    public void saveState(boolean isPlaying, long pos, boolean isStopped, boolean forceSave) {
        // Without forceSave nothing is written at all. The keys below are read back by
        // reloadQueue.
        if (!forceSave) {
            return;
        }
        SharedPreferences.Editor editor = preferences.edit();
        // These three keys are read back in reloadQueue with defaults 0, 4 and false.
        editor.putInt("playing_mode", playModeController.getState());
        editor.putInt("shuffle_mode", playModeController.getLevel());
        editor.putBoolean("is_playing_history", playingHistory);
        PrefsCompat.applyEditor(editor);
        // History state is saved only while history is the source, but the queue is saved in
        // either case.
        if (playingHistory) {
            historyController.savePreferences(pos, isStopped, forceSave);
        }
        queueController.saveQueue(isPlaying, pos, isStopped, forceSave, true);
        Logger.log("DataController ... saveQueue end");
    }

    public void removeCurrent() {
        queueController.clearAddedTracks(playingHistory);
    }

    public List<Track> getHistoryTracks() {
        return historyController.getRecentTracks();
    }

    public boolean isHistoryItemAvailable(int position) {
        return historyController.removeHistoryAt(position);
    }

    public boolean isCurrentTrackFavorite() {
        return playingHistory ?
                historyController.isPlayingNetResource() : queueController.isCurrentNetResource();
    }

    public boolean canSkipPrevious() {
        // The checks run in order: history never allows it, then a state-one single added track,
        // then a repeated index with a level other than 3 (for example lastPosition 5, index 5,
        // level 4 gives false); in state two the result follows hasPlayableQueue, otherwise true.
        if (playingHistory) {
            return false;
        }
        if (playModeController.isStateOne() && queueController.isSingleAddedTrack()) {
            return false;
        }
        if (lastPosition == getQueueIndex() && playModeController.getLevel() != 3) {
            return false;
        }
        return playModeController.isStateTwo() ? hasPlayableQueue() : true;
    }

    public void setPlayIndex(boolean playing, int position) {
        queueController.playFromOriginal(position, playing);
        // After both calls the queue id is reset to 0 through restartQueue.
        restartQueue();
    }

    public void removeQueueAt(int position) {
        // From history, playback switches back to the queue at the given position; from the queue,
        // position + 1 is passed, so position 3 plays entry 4.
        if (playingHistory) {
            resetHistoryState();
            queueController.playPlaylist(position);
        } else {
            queueController.playPlaylist(position + 1);
        }
    }

    public void appendTracks(List<Track> tracks) {
        queueController.setQueue(tracks, playModeController.isLevelThree());
        restartQueue();
    }

    public void updateTracks(List<Track> tracks, boolean refresh) {
        queueController.setOriginalTracks(tracks, refresh);
    }

    public boolean isPlayingHistory() {
        return playingHistory;
    }

    public final void restartQueue() {
        setQueuePosition(0);
    }

    public boolean isCurrentLocal() {
        return playingHistory ? historyController.isRadio() : queueController.isCurrentRadio();
    }

    public int removeTrackById(long id) {
        PlaylistController.RemoveResult removeResult = queueController.removeTrackById(id);
        if (removeTrackListener != null) {
            // Listener gets (false, false, true) when nothing advances or history is the source;
            // otherwise (true, queue validity, true). The count is returned whether or not a
            // listener is set.
            if (!removeResult.goToNext || playingHistory) {
                removeTrackListener.onRemoveCompleted(false, false, true);
            } else {
                removeTrackListener.onRemoveCompleted(true,
                        queueController.isPositionValid(), true);
            }
        }
        return removeResult.removedCount;
    }

    public void setPlayPosition(int position) {
        if (playingHistory) {
            return;
        }
        queueController.setPlayPositionSafe(position);
    }

    public void setModeChangeListener(ModeChangeListener listener) {
        modeChangeListener = listener;
    }

    public void setRemoveTrackListener(RemoveTrackListener listener) {
        removeTrackListener = listener;
    }

    public void moveTrackTo(int from, int to, boolean selfChange) {
        queueController.moveTrack(from, to, selfChange, playingHistory);
    }

    public int getNextPlayPosition(boolean nextPlaying) {
        // In state two the current source's position is returned and the history flag is kept.
        // Otherwise the flag is cleared, except when history is active and nextPlaying is true, so
        // preparing a gapless successor does not end history playback.
        if (isNormalMode()) {
            return playingHistory ? historyController.getRepeatMode() : queueController.getPlayPosition();
        }
        Logger.log("getNextPlayPos ==" + playingHistory + ",forNextPlayer ==" + nextPlaying);
        if (playingHistory) {
            if (!nextPlaying) {
                playingHistory = false;
            }
            return queueController.getPlayPosition();
        } else {
            playingHistory = false;
            return queueController.getNextPlayPos(playModeController.isStateOne(),
                    nextPlaying);
        }
    }

    public boolean removeCurrentAndNotify(int position) {
        PlaylistController.RemoveResult removeResult = queueController.removeTrackFromPlaylist(position, playingHistory);
        // Validity is read after the removal so the listener sees the queue as it now stands.
        boolean hasPlayableQueue = queueController.isPositionValid();
        if (removeTrackListener != null) {
            if (!playingHistory) {
                // From history goToNext is always passed as false; the method still returns the
                // controller's own goToNext.
                removeTrackListener.onRemoveCompleted(removeResult.goToNext,
                        hasPlayableQueue, false);
            } else {
                removeTrackListener.onRemoveCompleted(false, hasPlayableQueue, false);
            }
        }
        return removeResult.goToNext;
    }

    public List<Track> getQueueSnapshot() {
        if (isNormalMode()) {
            // Fill the list with the current track only
            Track mCurrent = getCurrentTrack();
            List<Track> tracks = new ArrayList<Track>();
            // Twenty identical entries, possibly null when there is no current track.
            for (int i = 0; i < 20; i++) {
                tracks.add(mCurrent);
            }
            return tracks;
        } else {
            // Pages show the queue as it is: in repeat all its end wraps to the start, unlengthened.
            return queueController.getTracksPage(playingHistory, false);
        }
    }

    public void playTrackList(List<Track> tracks, int startPosition, boolean force) {
        resetHistoryState();
        queueController.playAll(tracks, startPosition, force);
    }

    public List<Track> getTracksRange(int from, int to) {
        return queueController.loadMoreTracks(from, to, false,
                playingHistory);
    }

    public String getQueueDescription() {
        return playingHistory ? historyController.getPath() : queueController.getPath();
    }

    public void pauseQueue() {
        queueController.recordPlayTime();
    }

    public boolean deleteTracks(long... ids) {
        // Both controllers are refreshed every time; only the active source's result is returned.
        boolean queueDeleted = queueController.refreshTracks(ids);
        boolean historyDeleted = historyController.refreshTracks(ids);
        return playingHistory ? historyDeleted : queueDeleted;
    }

    public boolean playFile(String path) {
        return playingHistory ? historyController.canPlayPath(path) :
                queueController.isPlayable(path);
    }

    public int getQueueState() {
        // History always reports 1; the queue reports its own position.
        return isPlayingHistory() ? 1 : queueController
                .getQueuePosition();
    }

    public List<Track> getQueueTracksPage(int index, int count) {
        // Reads the history list regardless of which source is active.
        return historyController.getHistoryPage(index, count);
    }

    public int getPlayMode() {
        return playModeController.getState();
    }

    public void seekQueue(int position) {
        queueController.reverseAddedAttribute(position, playingHistory);
    }

    public void insertTracks(List<Track> tracks, int position) {
        queueController.handleEnqueueMode(playingHistory, tracks, position);
    }

    public void playHistoryAt(int position, boolean playing) {
        // setAutoNext runs while the flag is still false, so its history check passes and only the
        // mode decides whether the queue drops its current song.
        if (!playingHistory) {
            setAutoNext(true);
        }
        playingHistory = true;
        historyController.selectHistoryItem(position, playing);
    }

    public int getQueueSize() {
        return playingHistory ? historyController.getOrder() : queueController
                .getQueueLength();
    }

    public Track getCurrentTrack() {
        return playingHistory ? historyController.getCurrentTrack() : queueController
                .getCurrentTrack();
    }

    public void stopPlayingHistory() {
        playingHistory = false;
        // Leaves history playback and resets both controllers.
        historyController.clearCurrentTrack();
        queueController.stopAndReset();
    }

    public boolean removeIds(long[] ids) {
        return queueController.updateQueueIfChanged(ids);
    }

    public boolean isNormalMode() {
        return playModeController.isStateTwo();
    }

    public boolean isCurrentLocalInvalid() {
        return playingHistory ? historyController.isLocalResolved()
                : queueController.isLocalResolved();
    }

    public void reloadQueue() {
        Logger.log("DataModelController", "reloadQueue()");
        int state = PrefUtils
                .getInt(preferences, "playing_mode",
                        0);
        int level = PrefUtils
                .getInt(preferences, "shuffle_mode", 4);
        // Defaults: mode 0, level 4, queue source when nothing was saved.
        playingHistory = PrefUtils.getBoolean(preferences, "is_playing_history",
                false);
        playModeController.setState(state);
        playModeController.setLevel(level);
        if (playingHistory) {
            // History playback resumes only when the history controller manages to restore its
            // current track; otherwise the queue becomes the source.
            playingHistory = historyController.restoreCurrentTrack();
        }
        queueController.restoreQueue();
    }

    public void insertIds(int position, long[] ids) {
        queueController.enqueueIds(position, ids);
    }

    public String getCurrentDisplayName() {
        return playingHistory ?
                historyController.getArtistName() : queueController.getArtistName();
    }

    public long getCurrentSize() {
        return playingHistory ?
                historyController.getTrackId() : queueController.getCurrentTrackId();
    }

    public long getCurrentDuration() {
        return playingHistory ? historyController.getAddedTime() : queueController.getAddedTime();
    }

    public long getCurrentArtistId() {
        return playingHistory ? historyController.getArtistId() : queueController.getArtistId();
    }

    public String getCurrentAlbum() {
        return playingHistory ? historyController.getAlbumLogo() : queueController
                .getAlbumCoverUrl();
    }

    public String getCurrentData() {
        return playingHistory ? historyController.getAlbumName() : queueController.getAlbumName();
    }

    public long getCurrentAlbumId() {
        return playingHistory ? historyController.getAlbumId() : queueController.getAlbumId();
    }

    public long getCurrentGenreId() {
        return playingHistory ? historyController.getDuration() : queueController.getDuration();
    }

    public String getCurrentArtist() {
        return playingHistory ? historyController.getAlbumLogo() : queueController.getAlbumLogo();
    }

    public long getQueuePosition() {
        return playingHistory ? historyController.getSeekPosition() : queueController
                .getSeekPosition();
    }

    public int getShuffleMode() {
        return playModeController.getLevel();
    }

    public void prepareNext() {
        if (playingHistory) {
            return;
        }
        queueController.updateCurrentTrack();
    }

    public void setPlayMode(int playMode, boolean needSave, boolean isUserTriggered) {
        // A repeated or invalid mode is logged and ignored, so the listener is not called either.
        if (playMode == playModeController.getState()
                || !playModeController.isValidState(playMode)) {
            Logger.log("play mode is already exist or invalid:  " + playMode);
            return;
        }
        playModeController.setState(playMode);
        // The async playlist reset happens only when saving is requested and the new mode is not
        // state two.
        if (needSave && !isNormalMode()) {
            queueController.resetPlaylistAsync(playingHistory, playModeController.isLevelThree());
        }
        if (isUserTriggered) {
            // modeChangeListener must be set before any user-triggered change, as it is called
            // without a null check.
            modeChangeListener.onRepeatModeChanged();
        }
    }

    public void setRepeatMode(int repeatMode, boolean isUserTriggered) {
        // Returns early when the level already matches the requested value.
        if (repeatMode == playModeController.getLevel()) {
            return;
        }
        playModeController.setLevel(repeatMode);
        // A non-user change only stores the level; the playlist reset and listener call need
        // isUserTriggered.
        if (isUserTriggered) {
            queueController.resetPlaylistAsync(playingHistory, playModeController.isLevelThree());
            modeChangeListener.onRepeatModeChanged();
        }
    }

    public final void handleMediaChange(Uri uri) {
        // The bare media root URI is skipped; any more specific URI is handled as a possible
        // deletion.
        if ("content://media/".equals(uri.toString())) {
            return;
        }
        onTrackDeleted();
    }

    public final void onTrackDeleted() {
        // Returns whether the history cleanup removed the track being played; it runs even when
        // the queue holds no local ids.
        boolean deletedPlayingSong = historyController
                .clearHistory(playingHistory);
        long[] trackIds = queueController.getLocalTrackIds();
        // With no local ids in the queue, no listener is called at all.
        if (trackIds != null && trackIds.length != 0) {
            List<Long> validIds = MusicUtils2.filterExistingIds(trackIds);
            // Only a non-empty list returned by filterExistingIds triggers deleteSongs, which
            // receives the state-one and state-two flags.
            boolean needBeRemoved = validIds.size() > 0;
            boolean removedSuccess = false;
            if (needBeRemoved) {
                removedSuccess = queueController.deleteSongs(validIds,
                        playModeController.isStateOne(), playModeController.isStateTwo());
            }
            boolean hasPlayableQueue = queueController.isPositionValid();
            Logger.log("after delete history mIsPlayingHistory ==" + playingHistory
                    + ",deletedPlayingSong ==" + deletedPlayingSong);
            // While playing history, only a deleted playing track resets history and notifies;
            // while playing the queue, the listener hears only when ids were passed to
            // deleteSongs.
            if (playingHistory && deletedPlayingSong) {
                resetHistoryState();
                if (null != removeTrackListener) {
                    removeTrackListener.onRemoveCompleted(true, hasPlayableQueue, true);
                }
            } else if (!playingHistory) {
                if (needBeRemoved && null != removeTrackListener) {
                    removeTrackListener.onRemoveCompleted(removedSuccess,
                            hasPlayableQueue, true);
                }
            }
        }
    }

    /**
     * Clears the flag and the history controller's current entry together.
     */
    public final void resetHistoryState() {
        playingHistory = false;
        historyController.resetCurrent();
    }

    public void setPlayingHistory(boolean playingHistory) {
        this.playingHistory = playingHistory;
    }

    /**
     * Arguments: whether playback should advance, whether the queue position is still valid, and
     * whether only the list display needs updating.
     */
    public interface RemoveTrackListener {
        public void onRemoveCompleted(boolean goToNext, boolean hasPlayableQueue,
                boolean onlyUpdateList);
    }

    public interface ModeChangeListener {
        public void onRepeatModeChanged();
    }
}
