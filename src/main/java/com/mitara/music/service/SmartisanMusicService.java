/*
 * Plays the queue for the whole app. Binder calls, start commands, player callbacks and
 * PlaybackHandler messages all end in synchronized methods on this instance, which keeps the
 * intended state isSupposedToBePlaying apart from the wrapper's player state. Opening a track
 * resets the current player and prepares it asynchronously, and onPrepared starts it only if play
 * is still intended. While a track plays, a second player is prepared for the next queue position
 * so the hand-over has no gap. Each change is followed by sticky broadcasts and a rebuilt
 * foreground notification.
 */
package com.mitara.music.service;

import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.SystemClock;

import app.cloud.bean.SongInfo;
import app.data.collect.CollectSongsContract;
import app.data2.CollectionBackupManager;
import app.data2.ShareHelper2;
import app.data2.UriObservables;
import app.data2.UserSession;
import app.music.util.Logger;
import app.music.util.TrackUtils;
import app.playback.MultiPlayerWrapper;
import app.playback.PlayerFactory;
import app.playback.SmartisanMediaPlayer;
import app.service.ConfirmDialog;
import app.service.PlaybackNotificationHelper;
import app.service.SleepTimer;

import com.mitara.music.IMitaraMusicService;
import com.mitara.music.IPlaybackCallback;
import com.mitara.music.PlaylistParcelable;
import com.mitara.music.entity.AccountInfo;
import com.mitara.music.entity.Track;
import com.mitara.music.entity.TrackQueue;
import com.mitara.music.mediaRouter.IMediaRouterCallBack;
import com.mitara.music.mediaRouter.MediaRouterHelper;
import com.mitara.music.player.DataController;
import com.mitara.music.utils.AlbumCoverHelper;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * The playback service. The queue and history live in DataController, the players in
 * MultiPlayerWrapper; PlaybackHandler's messages come back here through the static accessors.
 * Screens follow it through the broadcasts sent by broadcastAction.
 */
public class SmartisanMusicService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnSeekCompleteListener,
        MediaPlayer.OnBufferingUpdateListener, AudioManager.OnAudioFocusChangeListener,
        DataController.ModeChangeListener, DataController.RemoveTrackListener,
        MediaRouterHelper.OnRouterChangeListener {

    /**
     * The values of the playstate extra: getPlayState gives PAUSED, PREPARING or PLAYING, and
     * sendProgress uses PROGRESS for updates that carry only position and duration.
     */
    public static final int PLAYING = 1000;
    public static final int PAUSED = 1001;
    public static final int PREPARING = 1002;
    public static final int PROGRESS = 1003;

    /**
     * Static, so it is shared by every instance in the process; its one thread runs submitted
     * tasks one at a time, in order.
     */
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Records the intent to play before the player can do so: onPrepared and onSeekComplete start
     * the player when it is true, and the gapless hand-over pauses the new player when it is
     * false.
     */
    public boolean isSupposedToBePlaying;
    public PlaybackHandler playbackHandler;
    public MultiPlayerWrapper multiPlayerWrapper;
    public DataController data;
    public PowerManager.WakeLock wakeLock;
    public AudioManager audioManager;
    public ValueAnimator fadeDownAnimator;
    public ValueAnimator fadeUpAnimator;
    public SleepTimer sleepTimer;
    public PlaybackNotificationHelper notificationHelper;
    public Notification notification;
    public final List<IPlaybackCallback> playbackCallbacks = new ArrayList<IPlaybackCallback>();
    public final List<IMediaRouterCallBack> routerCallbacks = new ArrayList<IMediaRouterCallBack>();
    public boolean routerRegistered;
    /**
     * Set by pauseByScratch only when playback was running; restoreScratch returns it and clears
     * it.
     */
    public boolean pausedByScratch;
    /**
     * Set only by a transient focus loss while playing, so that a later focus gain calls play; a
     * permanent loss clears it.
     */
    public boolean pausedByFocusLoss;
    public boolean hifi;
    /**
     * A percentage from 0 to 100, taken from onBufferingUpdate; openTrack starts it at 100 for
     * local files and at 0 for streams.
     */
    public long bufferPercent;
    public AlertDialog pendingDialog;
    public Subscription favoriteSubscription;
    /**
     * Lets the favorite callbacks, which run on io threads, and the dialog helpers post their work
     * to the main thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public final IMitaraMusicService.Stub binder = new ServiceStub();

    public static ExecutorService getExecutor() {
        return executor;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        playbackHandler = new PlaybackHandler(this);
        multiPlayerWrapper = new MultiPlayerWrapper();
        data = DataController.getInstance(getApplicationContext());
        data.setModeChangeListener(this);
        data.setRemoveTrackListener(this);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE))
                .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "music:playback");
        // With reference counting off, one release frees the lock no matter how many times
        // startPlayer acquired it.
        wakeLock.setReferenceCounted(false);
        sleepTimer = new SleepTimer(this, getSharedPreferences("smartisan_music_preferences", Context.MODE_PRIVATE));
        notificationHelper = new PlaybackNotificationHelper(this);
        // The saved queue is read back at once; its track is opened on the executor, paused.
        data.reloadQueue();
        playbackHandler.dispatchMessage(0, 9);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system passes a null intent when it recreates this sticky service; that intent
        // matches no action, so only START_STICKY is returned.
        String action = intent == null ? null : intent.getAction();
        if ("com.mitara.music.stop_play".equals(action)) {
            sleepTimer.stop();
            pause();
        } else if ("com.mitara.music.slow_down_play".equals(action)) {
            // Removing any pending message 8 first leaves exactly one in the queue.
            playbackHandler.removeMessages(8);
            playbackHandler.sendEmptyMessage(8);
        } else if ("com.mitara.music.musicservicecommand".equals(action)) {
            String command = intent.getStringExtra("command");
            if ("play_by_dialog".equals(command)) {
                play();
            } else if ("next_by_dialog".equals(command)) {
                nextTrack(true, true);
            } else if ("prev_by_dialog".equals(command)) {
                prev();
            }
            // Read after the string command, so one intent can carry both; the PendingIntents from
            // createPendingIntent carry only command_id. Ids 11 and 12 both go to setFavorite,
            // with 12 collecting the current track and 11 removing it.
            switch (intent.getIntExtra("command_id", 0)) {
                case 1:
                    if (isSupposedToBePlaying) {
                        pause();
                    } else {
                        play();
                    }
                    break;
                case 2:
                    nextTrack(true, false);
                    break;
                case 3:
                    prev();
                    break;
                case 11:
                case 12:
                    setFavorite(intent.getIntExtra("command_id", 0) == 12);
                    break;
            }
        }
        // START_STICKY asks the system to recreate the service after it has been killed.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Saved before the players are released, because position() reads the loaded player.
        saveState();
        // Dropping every queued and delayed message first means none of them runs against the
        // released player.
        playbackHandler.removeCallbacksAndMessages(null);
        multiPlayerWrapper.release();
        releaseSubscription();
        audioManager.abandonAudioFocus(this);
        releaseRouter(this);
        wakeLock.release();
        super.onDestroy();
    }

    // ---- queue ----

    public synchronized void openTrackQueue(TrackQueue queue) {
        // The tracks, play position and shuffle flag come from the queue. The track is not opened
        // here; queueChanged rechains the next player and broadcasts queuechanged.
        data.playTrackList(queue.getTracks(), queue.getPlayPosition(), queue.getShuffle());
        data.setQueuePosition(queue.getQueueId());
        queueChanged();
    }

    public synchronized void queueChanged() {
        rechainNextPlayer();
        broadcastAction("com.mitara.music.queuechanged");
    }

    /**
     * Opens the track at the queue position and prepares it; it starts once prepared when play
     * was asked for. With nothing to open, playback ends.
     */
    public synchronized boolean openCurrent(boolean play) {
        return openCurrent(play, true);
    }

    /** record: the opened track goes into the play history. */
    public synchronized boolean openCurrent(boolean play, boolean record) {
        // With no usable queue, stopAtEnd sends playlist_end and the method returns false.
        if (!data.isQueueAvailable()) {
            stopAtEnd();
            return false;
        }
        // When record is false, getValidCurrentTrack is skipped, so no history_added goes out. The
        // plain current track is used then, and also when no valid track is found.
        Track track = record ? data.getValidCurrentTrack() : null;
        if (track == null) {
            track = data.getCurrentTrack();
        } else {
            broadcastAction("com.mitara.music.history_added");
        }
        if (track == null) {
            stopAtEnd();
            return false;
        }
        // A streamed track on a metered network, with the prompt setting on, sends message 14 and
        // is opened with play forced to false.
        if (play && track.isNetResource() && isMobileNetwork() && TrackUtils.shouldShowNetPrompt(this)) {
            playbackHandler.sendEmptyMessage(14);
            play = false;
        }
        // Set before openTrack so that onPrepared, which locks on the same instance, reads the
        // intended state when preparing finishes.
        isSupposedToBePlaying = play;
        openTrack(track);
        broadcastAction("com.mitara.music.metachanged");
        broadcastAction("com.mitara.music.playstatechanged");
        sendAlbumArt(track);
        return true;
    }

    public final void openTrack(Track track) {
        // Local files report full buffering at once; streams start at 0 and rise through
        // onBufferingUpdate.
        bufferPercent = track.isNetResource() ? 0 : 100;
        // The chained next player belongs to the previous track's sequence, so it is released
        // before the current player is reset.
        multiPlayerWrapper.releaseNextPlayer();
        multiPlayerWrapper.resetPlayer(track.getTrackId(), track.isNetResource());
        MediaPlayer player = multiPlayerWrapper.getPlayer();
        // Every callback of the new player comes back to this service; onPrepared and
        // onSeekComplete ignore callbacks from a player that is not the current one.
        attachListeners(player);
        try {
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setDataSource(multiPlayerWrapper.resolvePath(String.valueOf(track.getTrackId()), track.getPath()));
            // Stepping through INITIALIZED to PREPARING makes isPreparing true until onPrepared or
            // an error changes the state.
            multiPlayerWrapper.setState(MultiPlayerWrapper.PlayerState.INITIALIZED);
            multiPlayerWrapper.setState(MultiPlayerWrapper.PlayerState.PREPARING);
            multiPlayerWrapper.prepareAsync();
        } catch (Exception e) {
            // A failure while setting the source or starting the prepare takes the same path as
            // onError: the state becomes ERROR and message 201 is sent.
            Logger.error("open track failed: " + e);
            multiPlayerWrapper.setState(MultiPlayerWrapper.PlayerState.ERROR);
            playbackHandler.sendEmptyMessage(201);
        }
    }

    public final void attachListeners(MediaPlayer player) {
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        player.setOnSeekCompleteListener(this);
        player.setOnBufferingUpdateListener(this);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        synchronized (this) {
            // Callbacks from any player other than the wrapper's current one are dropped.
            if (mp != multiPlayerWrapper.getPlayer()) {
                return;
            }
            multiPlayerWrapper.setState(MultiPlayerWrapper.PlayerState.PREPARED);
            // The prepared duration goes to data, and message 10 is sent before the player is
            // started or the paused state is broadcast.
            data.playTrackById(multiPlayerWrapper.getDuration());
            playbackHandler.sendEmptyMessage(10);
            if (isSupposedToBePlaying) {
                startPlayer();
            } else {
                broadcastAction("com.mitara.music.playstatechanged");
            }
        }
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        synchronized (this) {
            if (mp != multiPlayerWrapper.getPlayer()) {
                return;
            }
            // A cue's first prepare ends in a seek to the cue start instead of onPrepared.
            if (multiPlayerWrapper.isPreparing()) {
                onPrepared(mp);
                return;
            }
            // If a seek finishes while play is intended but the player is idle, the player is
            // started; a running player just keeps going. Both cases then send progress.
            if (isSupposedToBePlaying && !mp.isPlaying()) {
                startPlayer();
            }
            sendProgress();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // When hasNextFor reports a chained player for mp, message 13 takes over. Otherwise only a
        // completion from the current player marks the wrapper PLAYBACKCOMPLETED and sends message
        // 1.
        if (multiPlayerWrapper.hasNextFor(mp)) {
            playbackHandler.sendEmptyMessage(13);
        } else if (mp == multiPlayerWrapper.getPlayer()) {
            multiPlayerWrapper.setState(MultiPlayerWrapper.PlayerState.PLAYBACKCOMPLETED);
            playbackHandler.sendEmptyMessage(1);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Logger.error("MediaPlayer error " + what + "," + extra);
        multiPlayerWrapper.setState(MultiPlayerWrapper.PlayerState.ERROR);
        playbackHandler.sendEmptyMessage(201);
        // Returning true tells MediaPlayer the error was handled, so it does not also call
        // onCompletion.
        return true;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        bufferPercent = percent;
    }

    public final synchronized void startPlayer() {
        // Without audio focus nothing starts: the intent flips to paused and the new state is
        // broadcast.
        if (!requestFocus()) {
            isSupposedToBePlaying = false;
            broadcastAction("com.mitara.music.playstatechanged");
            return;
        }
        // Held while playing; because reference counting is off, repeated starts do not stack
        // holds.
        wakeLock.acquire();
        // Cancels the message 2 that pause and stopAtEnd queue 60000 ms ahead, so resuming within
        // that minute keeps it from running.
        playbackHandler.removeMessages(2);
        Track track = data.getCurrentTrack();
        multiPlayerWrapper.startPlayback(track != null && track.isNetResource(), track == null ? -1 : track.getTrackId());
        applyVolumeLimit();
        isSupposedToBePlaying = true;
        data.setPlayOnLoad(true);
        // The next track is chained only once playback has started; rechainNextPlayer renews the
        // chain after queue or mode changes while in playback.
        prepareNextPlayer();
        broadcastAction("com.mitara.music.playstatechanged");
        updateNotification();
    }

    /**
     * A track that starts plays at the stored limit; in the sleep timer's last minute the fade-out goes on.
     */
    private void applyVolumeLimit() {
        long sleepLeft = sleepTimer.getRemainingTime();
        // A negative value or 90000 ms left resets the volume to the stored limit and drops any
        // pending message 8; with 30000 ms left the volume stays wherever the fade has brought it.
        if (sleepLeft < 0 || sleepLeft > 60000) {
            playbackHandler.removeMessages(8);
            playbackHandler.volume = getMaxVolume(this);
        }
        multiPlayerWrapper.setVolume(playbackHandler.volume);
    }

    /**
     * Chains the following track for gapless playback when the queue allows one.
     */
    public final void prepareNextPlayer() {
        // When checkTrackPlayable rejects the next position, the chain is cleared, so that
        // completion takes the normal end path in onCompletion.
        int position = data.getNextPlayPosition(true);
        if (data.checkTrackPlayable(position) < 0) {
            multiPlayerWrapper.setNextPlayer(null);
            return;
        }
        Track next = data.queueController.mPlayList.get(position);
        SmartisanMediaPlayer player = null;
        try {
            player = PlayerFactory.createGapless();
            attachListeners(player);
            player.setDataSource(next.getPath());
            // prepare is synchronous, so it blocks the calling thread while holding the service
            // lock when it is reached from a synchronized method.
            player.prepare();
            multiPlayerWrapper.setNextPlayer(player);
        } catch (Exception e) {
            // A player that failed partway is released so it is not left open, and the chain is
            // cleared.
            if (player != null) {
                player.release();
            }
            multiPlayerWrapper.setNextPlayer(null);
        }
    }

    /**
     * The gapless hand-over: the chained player becomes current and the queue follows it. It is
     * paused if playback was stopped in between.
     */
    public synchronized void pauseIfPlaying() {
        // The wrapper swaps players first, so that data.playNext and getPlayer below refer to the
        // track now sounding.
        multiPlayerWrapper.onTrackWentToNext();
        data.playNext();
        MediaPlayer player = multiPlayerWrapper.getPlayer();
        applyVolumeLimit();
        // A new player that is not yet running while play is intended is started in the else
        // branch.
        if (!isSupposedToBePlaying) {
            multiPlayerWrapper.pause();
        } else if (!player.isPlaying()) {
            player.start();
        }
        // Only a valid current track triggers history_added and the album art broadcast.
        Track track = data.getValidCurrentTrack();
        if (track != null) {
            broadcastAction("com.mitara.music.history_added");
            sendAlbumArt(track);
        }
        // Chains the track after the new one, so the gapless sequence carries on.
        prepareNextPlayer();
        updateNotification();
    }

    public synchronized void play() {
        pausedByFocusLoss = false;
        // Three cases: a prepared or playing player starts at once, a preparing one only records
        // the intent for onPrepared, and any other state reopens the current track with play.
        if (multiPlayerWrapper.isPrepared() || multiPlayerWrapper.isInPlayback()) {
            startPlayer();
        } else if (multiPlayerWrapper.isPreparing()) {
            isSupposedToBePlaying = true;
            broadcastAction("com.mitara.music.playstatechanged");
        } else {
            openCurrent(true);
        }
    }

    public synchronized void pause() {
        // Only a player in playback is paused. The flag, the queue pause and the save happen in
        // every case, so pausing during preparation keeps onPrepared from starting the track.
        if (multiPlayerWrapper.isInPlayback()) {
            multiPlayerWrapper.pause();
        }
        isSupposedToBePlaying = false;
        data.setPlayOnLoad(false);
        data.pauseQueue();
        saveState();
        // Message 11 is sent at once and message 2 is queued 60000 ms later; startPlayer removes
        // the delayed one.
        playbackHandler.sendEmptyMessage(11);
        playbackHandler.sendEmptyMessageDelayed(2, 60000);
        broadcastAction("com.mitara.music.playstatechanged");
        updateNotification();
    }

    /**
     * Moves on to the following track. A user's skip leaves a repeated single track; at the end
     * of the queue playback stops and playlist_end goes out.
     */
    public synchronized void nextTrack(boolean byUser, boolean confirmed) {
        data.setAutoNext(true);
        // In normal mode a user's skip asks the queue controller directly; otherwise
        // getNextPlayPosition(false) picks the position, both for skips and for automatic moves.
        int position = byUser && data.isNormalMode()
                ? data.queueController.getNextPlayPos(false, false) : data.getNextPlayPosition(false);
        if (position < 0) {
            stopAtEnd();
            return;
        }
        data.setPlayPosition(position);
        // An automatic advance always plays. A user's skip plays only if playback was intended or
        // the skip was confirmed: next from a paused screen opens the track paused, while
        // next_by_dialog passes confirmed and plays.
        openCurrent(byUser ? isSupposedToBePlaying || confirmed : true);
    }

    public synchronized void prev() {
        // With an empty queue the current track is reopened with play; otherwise prev only seeks
        // to 0 and stays on the same track.
        if (data.isQueueEmpty()) {
            openCurrent(true);
        } else {
            seek(0);
        }
    }

    public final synchronized void stopAtEnd() {
        if (multiPlayerWrapper.isInPlayback()) {
            multiPlayerWrapper.pause();
        }
        multiPlayerWrapper.stop();
        isSupposedToBePlaying = false;
        data.setPlayOnLoad(false);
        Intent intent = new Intent("com.mitara.music.playlist_end");
        intent.putExtra("queue_id", data.getQueueIndex());
        // Sticky, so a receiver registered later still gets the end along with its queue_id.
        sendStickyBroadcast(intent);
        playbackHandler.removeMessages(2);
        playbackHandler.sendEmptyMessageDelayed(2, 60000);
        broadcastAction("com.mitara.music.playstatechanged");
        // Passing true also removes the foreground notification.
        stopForeground(true);
    }

    public synchronized long seek(long position) {
        if (!multiPlayerWrapper.isLoaded()) {
            return -1;
        }
        long duration = multiPlayerWrapper.getDuration();
        // Clamped to the track: seek(-500) goes to 0, and seek(999999) on a 200000 ms track goes
        // to 200000. Without a loaded player the result is -1.
        long target = Math.max(0, Math.min(position, duration));
        return multiPlayerWrapper.seekPosition(target);
    }

    public synchronized long position() {
        if (multiPlayerWrapper.isLoaded()) {
            return multiPlayerWrapper.getPlayerPosition();
        }
        // Without a loaded player the position comes from data, so it can be reported before the
        // track is opened.
        return data.getQueuePosition();
    }

    public synchronized long duration() {
        if (multiPlayerWrapper.isLoaded()) {
            return multiPlayerWrapper.getDuration();
        }
        Track track = data.getCurrentTrack();
        // -1 when there is neither a loaded player nor a current track.
        return track == null ? -1 : track.getDuration();
    }

    public final void saveState() {
        data.saveState(isSupposedToBePlaying, position(), false, true);
    }

    // ---- broadcasts ----

    public int getPlayState() {
        // Paused takes priority: a preparing track counts as PREPARING only while play is
        // intended.
        if (!isSupposedToBePlaying) {
            return PAUSED;
        }
        return multiPlayerWrapper.isPreparing() ? PREPARING : PLAYING;
    }

    /**
     * Sends action with the current track and play state. Screens read "track_entity", "id",
     * "playing", "queue_id", and for play state "playstate", "position", "duration" and
     * "timestamp", for the queue "queue_size".
     */
    public void broadcastAction(String action) {
        Intent intent = new Intent(action);
        Track track = data.getCurrentTrack();
        // -1 marks that there is no current track.
        intent.putExtra("id", track == null ? -1L : track.getTrackId());
        intent.putExtra("playing", isSupposedToBePlaying);
        intent.putExtra("queue_id", data.getQueueIndex());
        if (track != null) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("track_entity", track);
            intent.putExtra("track_entity", bundle);
        }
        if ("com.mitara.music.playstatechanged".equals(action)) {
            intent.putExtra("playstate", getPlayState());
            intent.putExtra("position", position());
            intent.putExtra("duration", duration());
            // The timestamp is elapsedRealtime at sending time, a clock that keeps counting
            // through deep sleep.
            intent.putExtra("timestamp", SystemClock.elapsedRealtime());
        } else if ("com.mitara.music.queuechanged".equals(action)) {
            intent.putExtra("queue_size", data.getQueueSize());
        }
        // Sticky, so a screen that registers later receives the last state at once.
        sendStickyBroadcast(intent);
    }

    public final void sendProgress() {
        Intent intent = new Intent("com.mitara.music.playstatechanged");
        intent.putExtra("playstate", PROGRESS);
        intent.putExtra("position", position());
        intent.putExtra("duration", duration());
        // A plain broadcast, unlike broadcastAction's, so a receiver that registers later gets no
        // old progress value.
        sendBroadcast(intent);
    }

    public final void sendAlbumArt(Track track) {
        Intent intent = new Intent("com.mitara.music.album_art_loaded");
        intent.putExtra("id", track.getAlbumId());
        Bundle bundle = new Bundle();
        // Streams and tracks whose album id is 0 or less get an empty bundle, so receivers find no
        // key_album_art_uri in it.
        if (!track.isNetResource() && track.getAlbumId() > 0) {
            bundle.putString("key_album_art_uri", "content://media/external/audio/albumart/" + track.getAlbumId());
        }
        intent.putExtra("album_art_bundle", bundle);
        sendStickyBroadcast(intent);
    }

    /** The chained next track follows a change of the queue or of the mode. */
    public final synchronized void rechainNextPlayer() {
        // Only while in playback; otherwise startPlayer does the chaining when playback starts.
        if (multiPlayerWrapper.isInPlayback()) {
            prepareNextPlayer();
        }
    }

    @Override
    public void onRepeatModeChanged() {
        rechainNextPlayer();
        broadcastAction("com.mitara.music.repeatmodechanged");
    }

    @Override
    public void onRemoveCompleted(boolean goToNext, boolean hasPlayableQueue, boolean onlyUpdateList) {
        // When goToNext is set, the new current track is opened with the intended state kept, or
        // playback stops if nothing playable remains; queueChanged runs in both cases.
        if (goToNext) {
            if (hasPlayableQueue) {
                openCurrent(isSupposedToBePlaying);
            } else {
                stopAtEnd();
            }
        }
        sendStickyBroadcast(new Intent("com.mitara.music.remove_completed"));
        queueChanged();
    }

    // ---- notification, focus, router, dialogs ----

    public final void updateNotification() {
        // No current track means no notification. Otherwise the notification is rebuilt from the
        // previous one and the service goes to the foreground with id 1.
        if (data.getCurrentTrack() == null) {
            return;
        }
        Track track = data.getCurrentTrack();
        notification = notificationHelper.buildFullNotification(notification, track.isFavorite());
        startForeground(1, notification);
    }

    public PendingIntent createPendingIntent(int command, int requestCode, int keyCode) {
        Intent intent = new Intent(this, SmartisanMusicService.class);
        intent.setAction("com.mitara.music.musicservicecommand");
        intent.putExtra("command_id", command);
        intent.putExtra("keycode", keyCode);
        // Extras do not count when PendingIntents are compared, so each button needs its own
        // requestCode; FLAG_UPDATE_CURRENT then writes the latest extras into the matching intent.
        return PendingIntent.getService(this, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Follows the collected state of the current track, so the notification's first action stays
     * right when it is collected or removed elsewhere.
     */
    public void subscribeFavoriteChanges() {
        final Track track = data.getCurrentTrack();
        if (track == null) {
            return;
        }
        Uri uri = ContentUris.withAppendedId(CollectSongsContract.COLLECT_SONGS_URI, track.getTrackId());
        // Each change to the track's row in the collect table triggers a fresh check from an io
        // thread, and the result goes to onFavoriteChanged, which moves to the main thread.
        favoriteSubscription = UriObservables.observeUri(this, uri)
                .observeOn(Schedulers.io())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean changed) {
                        CollectionBackupManager.getInstance().observeRemoveTrack(track)
                                .subscribe(new Action1<Boolean>() {
                                    @Override
                                    public void call(Boolean collected) {
                                        onFavoriteChanged(track, collected);
                                    }
                                }, new Action1<Throwable>() {
                                    // The empty error action drops a failed check and leaves the
                                    // favorite state as it was.
                                    @Override
                                    public void call(Throwable throwable) {
                                    }
                                });
                    }
                });
    }

    public void releaseSubscription() {
        if (favoriteSubscription != null) {
            favoriteSubscription.unsubscribe();
            favoriteSubscription = null;
        }
    }

    public final void setFavorite(final boolean collect) {
        final Track track = data.getCurrentTrack();
        if (track == null) {
            return;
        }
        rx.Observable<Boolean> observable = collect
                ? UserSession.getInstance().saveSongs(new SongInfo[]{ShareHelper2.toSongInfo(track)})
                : CollectionBackupManager.getInstance().observeRemoveTracks(true, new Track[]{track});
        // Computed as collect == success: a successful collect gives true and a successful removal
        // false, while a failure keeps the state opposite to the request, so a failed removal
        // reports true.
        observable.subscribeOn(Schedulers.io()).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean success) {
                onFavoriteChanged(track, collect == success);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
            }
        });
    }

    public final void onFavoriteChanged(final Track track, final boolean favorite) {
        // Posted so that the track flag, the broadcast and the notification change only on the
        // main thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                track.setIsFavorite(favorite);
                if (!favorite) {
                    sendBroadcast(new Intent("com.mitara.music.uncollect_song"));
                }
                // The notification is updated only if it exists, has actions and the track is
                // still current; a reply for a track that has already been left changes only that
                // track's flag.
                if (notification != null && notification.actions != null && track == data.getCurrentTrack()) {
                    notification = notificationHelper.updateFirstAction(notification, favorite);
                    startForeground(1, notification);
                }
            }
        });
    }

    public Bitmap getAlbumArt() {
        Track track = data.getCurrentTrack();
        if (track == null || track.isNetResource()) {
            return null;
        }
        String path = AlbumCoverHelper.getInstance().getAlbumArtPath(track.getAlbumId());
        // A cached cover file is tried first; otherwise the media store's album art for the album
        // id is read, and any failure there returns null.
        if (path != null && new File(path).exists()) {
            return BitmapFactory.decodeFile(path);
        }
        try {
            InputStream in = getContentResolver().openInputStream(
                    Uri.parse("content://media/external/audio/albumart/" + track.getAlbumId()));
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return null;
        }
    }

    public String getTrackName() {
        Track track = data.getCurrentTrack();
        return track == null ? null : track.getTrackName();
    }

    public String getArtistName() {
        Track track = data.getCurrentTrack();
        return track == null ? null : track.getArtistName();
    }

    public String getAlbumName() {
        Track track = data.getCurrentTrack();
        return track == null ? null : track.getAlbumName();
    }

    public final boolean requestFocus() {
        // Every result except AUDIOFOCUS_REQUEST_FAILED counts as granted.
        return audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN) != AudioManager.AUDIOFOCUS_REQUEST_FAILED;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Sent as message 4 with the change code in arg1, so the work is done through
        // PlaybackHandler rather than in this callback.
        playbackHandler.obtainMessage(4, focusChange, 0).sendToTarget();
    }

    public final synchronized void onFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_LOSS:
                // A permanent loss pauses and clears the resume flag, so a later gain does not
                // restart playback.
                pausedByFocusLoss = false;
                pause();
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                // A transient loss marks the pause for resuming only when playback was running.
                if (isSupposedToBePlaying) {
                    pausedByFocusLoss = true;
                    pause();
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                // Ducking leaves playback running and sends message 100; a gain sends message 99
                // whether or not it resumes.
                playbackHandler.sendEmptyMessage(100);
                break;
            case AudioManager.AUDIOFOCUS_GAIN:
                // play clears pausedByFocusLoss itself, so one gain resumes only once.
                if (pausedByFocusLoss) {
                    play();
                }
                playbackHandler.sendEmptyMessage(99);
                break;
        }
    }

    @Override
    public void onRouterChanged() {
        // Iterates over a copy so that a dead callback can be removed during the loop; a
        // RemoteException drops that callback.
        for (IMediaRouterCallBack callback : new ArrayList<IMediaRouterCallBack>(routerCallbacks)) {
            try {
                callback.refresh();
            } catch (RemoteException e) {
                routerCallbacks.remove(callback);
            }
        }
    }

    public final boolean isMobileNetwork() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Checks for a metered network, not for mobile as such, so metered Wi-Fi counts too; with
        // no ConnectivityManager the answer is false.
        return cm != null && cm.isActiveNetworkMetered();
    }

    // ---- accessors used by PlaybackHandler and its tasks ----

    public static MultiPlayerWrapper getMultiPlayerWrapper(SmartisanMusicService service) {
        return service.multiPlayerWrapper;
    }

    public static SmartisanMusicService getPlaybackEngine(SmartisanMusicService service) {
        return service;
    }

    public static PowerManager.WakeLock getWakeLock(SmartisanMusicService service) {
        return service.wakeLock;
    }

    public static float getMaxVolume(SmartisanMusicService service) {
        return app.music.util.SettingsUtils.getVolumeRatio(service); // the limit set on MaxVolumeActivity
    }

    public static ValueAnimator getFadeDownAnimator(SmartisanMusicService service) {
        // Each animator is created on first use and reused after that; both come from createFader
        // and run for 800 ms.
        if (service.fadeDownAnimator == null) {
            service.fadeDownAnimator = service.createFader();
        }
        return service.fadeDownAnimator;
    }

    public static ValueAnimator getFadeUpAnimator(SmartisanMusicService service) {
        if (service.fadeUpAnimator == null) {
            service.fadeUpAnimator = service.createFader();
        }
        return service.fadeUpAnimator;
    }

    public final ValueAnimator createFader() {
        ValueAnimator animator = new ValueAnimator();
        animator.setDuration(800);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame writes the animated float straight to the wrapper's volume.
                multiPlayerWrapper.setVolume((Float) animation.getAnimatedValue());
            }
        });
        return animator;
    }

    public static void applyFadeDownVolume(SmartisanMusicService service, float from) {
        // Sets only the range, from the given volume down to 0; starting the animator is left to
        // the caller.
        getFadeDownAnimator(service).setFloatValues(from, 0f);
    }

    public static void applyFadeUpVolume(SmartisanMusicService service, float from) {
        // The range ends at the stored volume limit, not at full volume.
        getFadeUpAnimator(service).setFloatValues(from, getMaxVolume(service));
    }

    public static void handleAudioFocusChange(SmartisanMusicService service, int focusChange) {
        service.onFocusChange(focusChange);
    }

    public static void notifyOnPrepared(SmartisanMusicService service, boolean prepared) {
        List<IPlaybackCallback> callbacks;
        // The list is copied under its lock so that callbacks run without holding it; a callback
        // whose process has died throws RemoteException and is removed.
        synchronized (service.playbackCallbacks) {
            callbacks = new ArrayList<IPlaybackCallback>(service.playbackCallbacks);
        }
        for (IPlaybackCallback callback : callbacks) {
            try {
                callback.onPrepare(prepared);
            } catch (RemoteException e) {
                synchronized (service.playbackCallbacks) {
                    service.playbackCallbacks.remove(callback);
                }
            }
        }
    }

    public static void fadeOutAndStop(SmartisanMusicService service) {
        synchronized (service) {
            service.isSupposedToBePlaying = false;
            // The player is reset rather than paused, and message 2 is rescheduled 60000 ms ahead,
            // as pause does.
            service.multiPlayerWrapper.reset();
            service.playbackHandler.removeMessages(2);
            service.playbackHandler.sendEmptyMessageDelayed(2, 60000);
            service.sendBroadcast(new Intent("com.mitara.music.unsupportfileplayed"));
            service.broadcastAction("com.mitara.music.playstatechanged");
        }
    }

    /** Opens the restored queue's track unless one was opened meanwhile; arg 1 also plays it. */
    public static void openQueueForSource(SmartisanMusicService service, int play) {
        synchronized (service) {
            // Opens the track only if the wrapper is still IDLE, so a track opened through a
            // binder call in the meantime is kept. With play 0 it opens without playing and
            // without recording history, and only if the queue has a playable track.
            if (service.multiPlayerWrapper.getState() == MultiPlayerWrapper.PlayerState.IDLE
                    && (service.data.hasPlayableQueue() || play != 0)) {
                service.openCurrent(play != 0, play != 0);
            }
            // Runs whether or not a track was opened, so queuechanged always goes out.
            service.queueChanged();
        }
    }

    public static void releaseRouter(SmartisanMusicService service) {
        // The route helper is unregistered only when no router callback is left.
        if (service.routerRegistered && service.routerCallbacks.isEmpty()) {
            service.routerRegistered = false;
            MediaRouterHelper.getInstance().unregister();
        }
    }

    public static void startPlayIfReady(SmartisanMusicService service, boolean play) {
        if (play) {
            service.play();
        } else {
            service.isSupposedToBePlaying = false;
            service.broadcastAction("com.mitara.music.playstatechanged");
        }
    }

    public static void showNetPromptDialog(final SmartisanMusicService service, final String command) {
        service.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // A dialog that is already showing is dismissed first, so pendingDialog holds one
                // prompt at a time.
                dismissPendingDialog(service);
                service.pendingDialog = new ConfirmDialog(service, command);
                service.pendingDialog.show();
            }
        });
    }

    public static void dismissPendingDialog(SmartisanMusicService service) {
        final AlertDialog dialog = service.pendingDialog;
        // The field is cleared at once and the dismiss is posted, so this may be called from any
        // thread.
        service.pendingDialog = null;
        if (dialog != null) {
            service.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * The binder handed to MusicUtils2 and the screens; each call runs on the caller's thread.
     */
    public class ServiceStub extends IMitaraMusicService.Stub {
        /**
         * Names the outer service for the calls whose names clash with the stub's own methods,
         * such as play, pause, prev and position.
         */
        public final SmartisanMusicService s = SmartisanMusicService.this;

        @Override
        public void openTrackQueue(TrackQueue queue) {
            s.openTrackQueue(queue);
        }

        @Override
        public void batchAddTracks(List<Track> tracks, boolean first) {
            // Works together with endAddTracks: batches fill the queue with first passed through,
            // then endAddTracks sets the play index and sends a single queuechanged.
            data.updateTracks(tracks, first);
        }

        @Override
        public void endAddTracks(boolean shuffle, int position) {
            data.resetHistoryState(); // as playTrackList does for a shorter list
            data.setPlayIndex(shuffle, position);
            queueChanged();
        }

        @Override
        public void enqueueTracks(List<Track> tracks, int action) {
            synchronized (s) {
                // With no current track, the requested action is replaced by 3 before the tracks
                // are inserted.
                boolean empty = data.getCurrentTrack() == null;
                data.insertTracks(tracks, empty ? 3 : action);
                queueChanged();
            }
        }

        @Override
        public void replaceTracks(List<Track> tracks) {
            data.appendTracks(tracks);
            queueChanged();
        }

        @Override
        public void clearAddedTracks() {
            data.removeCurrent();
            queueChanged();
        }

        @Override
        public void clearOriginalTracks() {
            data.refreshQueue();
            queueChanged();
        }

        @Override
        public void drop(int from, int to, boolean removeTrack) {
            data.moveTrackTo(from, to, removeTrack);
            // Moving tracks changes what follows the current one, so the gapless chain is rebuilt
            // before playlist_sequence_changed goes out.
            rechainNextPlayer();
            broadcastAction("com.mitara.music.playlist_sequence_changed");
        }

        @Override
        public boolean removeTrackFromPlaylist(int index) {
            return data.removeCurrentAndNotify(index);
        }

        @Override
        public boolean removeHistory(int index) {
            return data.isHistoryItemAvailable(index);
        }

        @Override
        public void reverseAddedAttribute(int index) {
            data.seekQueue(index);
        }

        @Override
        public PlaylistParcelable loadHistoryAndPlaylist() {
            return new PlaylistParcelable(data.getHistoryTracks(), data.getQueueSnapshot());
        }

        @Override
        public PlaylistParcelable loadMorePlaylist(int offset, int count) {
            return new PlaylistParcelable(null, data.getTracksRange(offset, count));
        }

        @Override
        public PlaylistParcelable loadMoreHistory(int offset, int count) {
            return new PlaylistParcelable(data.getQueueTracksPage(offset, count), null);
        }

        @Override
        public void playPlaylist(int position) {
            synchronized (s) {
                // The queue change and the paused open happen under the service lock, so no other
                // call can run between them.
                data.removeQueueAt(position);
                openCurrent(false);
            }
        }

        @Override
        public void playHistory(int position) {
            synchronized (s) {
                data.playHistoryAt(position, false);
                openCurrent(false);
            }
        }

        @Override
        public void playNow() {
            openCurrent(true);
        }

        @Override
        public void play() {
            s.play();
        }

        @Override
        public void pause() {
            s.pause();
        }

        @Override
        public void next() {
            nextTrack(true, false);
        }

        @Override
        public void prev() {
            s.prev();
        }

        @Override
        public void forcePlay(boolean startNow) {
            if (startNow) {
                s.play();
            } else {
                s.pause();
            }
        }

        @Override
        public boolean isPlaying() {
            // Reports the intended state, so a track still preparing with play intended counts as
            // playing.
            return isSupposedToBePlaying;
        }

        @Override
        public long position() {
            return s.position();
        }

        @Override
        public long duration() {
            return s.duration();
        }

        @Override
        public long seek(long position) {
            return s.seek(position);
        }

        @Override
        public void seekAndPlay(long position, boolean avoidSong, boolean avoidAlbum, long songId) {
            synchronized (s) {
                // Seeks before playing: a loaded player resumes at the new spot, while an unloaded
                // one returns -1 from seek and play reopens the track.
                s.seek(position);
                s.play();
            }
        }

        @Override
        public long getBufferProgress() {
            return bufferPercent;
        }

        @Override
        public long getAudioId() {
            Track track = data.getCurrentTrack();
            return track == null ? -1 : track.getTrackId();
        }

        @Override
        public Track getPlayingTrack() {
            return data.getCurrentTrack();
        }

        @Override
        public Bitmap getAlbumBitmap() {
            return getAlbumArt();
        }

        @Override
        public boolean isNetResource() {
            Track track = data.getCurrentTrack();
            return track != null && track.isNetResource();
        }

        @Override
        public boolean isUseLocalBackUp() {
            return data.isCurrentLocalInvalid();
        }

        @Override
        public int getPlayingMode() {
            return data.getPlayMode();
        }

        @Override
        public int getQueueId() {
            return data.queueController.getQueueId();
        }

        @Override
        public void setPlayingMode(int mode) {
            data.setPlayMode(mode, true, true);
        }

        @Override
        public void cycleRepeat() {
            data.switchPlayMode();
        }

        @Override
        public int getShuffleMode() {
            return data.getShuffleMode();
        }

        @Override
        public void setShuffleMode(int mode) {
            // Both broadcasts go out because a shuffle change also changes the play sequence that
            // screens list.
            data.setRepeatMode(mode, true);
            broadcastAction("com.mitara.music.shufflemodechanged");
            broadcastAction("com.mitara.music.playlist_sequence_changed");
        }

        @Override
        public void toggleShuffle() {
            data.switchRepeatMode();
            broadcastAction("com.mitara.music.shufflemodechanged");
            broadcastAction("com.mitara.music.playlist_sequence_changed");
        }

        @Override
        public boolean isHifi() {
            return hifi;
        }

        @Override
        public void tonggleHifi() {
            // The new value is handed to the wrapper; the flag itself lives only in this instance.
            hifi = !hifi;
            multiPlayerWrapper.setHifi(hifi);
        }

        @Override
        public void toSleepMode(long time) {
            sleepTimer.schedule(time);
            playbackHandler.removeMessages(8); // a fade under way ends and the volume comes back
            playbackHandler.sendEmptyMessage(99);
        }

        @Override
        public void cancelSleepMode() {
            sleepTimer.stop();
            playbackHandler.removeMessages(8); // a fade under way ends and the volume comes back
            playbackHandler.sendEmptyMessage(99);
        }

        @Override
        public long getRemainingTime() {
            return sleepTimer.getRemainingTime();
        }

        @Override
        public void pauseByScratch() {
            synchronized (s) {
                // pausedByScratch is set only when playback was running at the moment of the
                // scratch.
                if (isSupposedToBePlaying) {
                    pausedByScratch = true;
                    s.pause();
                }
            }
        }

        @Override
        public boolean isPauseByScratch() {
            return pausedByScratch;
        }

        @Override
        public boolean restoreScratch() {
            // Returns the flag and clears it in the same call, so a second call right after
            // returns false.
            boolean paused = pausedByScratch;
            pausedByScratch = false;
            return paused;
        }

        @Override
        public void setAccountInfo(AccountInfo accountInfo) {
            ServiceAccount.getInstance().updateAccount(s, accountInfo);
        }

        @Override
        public void registerPlaybackCallback(IPlaybackCallback callback) {
            synchronized (playbackCallbacks) {
                // A callback that is already in the list is not added a second time.
                if (!playbackCallbacks.contains(callback)) {
                    playbackCallbacks.add(callback);
                }
            }
        }

        @Override
        public void unregisterPlaybackCallback(IPlaybackCallback callback) {
            synchronized (playbackCallbacks) {
                playbackCallbacks.remove(callback);
            }
        }

        @Override
        public void registerMediaRouterCallback(IMediaRouterCallBack callback) {
            if (!routerCallbacks.contains(callback)) {
                routerCallbacks.add(callback);
            }
            // Registers with the route helper on every call; releaseRouter is what later
            // unregisters it.
            MediaRouterHelper.getInstance().register(s);
            routerRegistered = true;
        }

        @Override
        public void unregisterRouterCallback(IMediaRouterCallBack callback) {
            routerCallbacks.remove(callback);
        }

        @Override
        public void refreshRouterList() {
            MediaRouterHelper.getInstance().refreshRoutes();
        }

        @Override
        public int getRouterCount() {
            return MediaRouterHelper.getInstance().getRouteCount();
        }

        @Override
        public String getRouterName(int index) {
            return MediaRouterHelper.getInstance().getRouteName(index);
        }

        @Override
        public int getRouterType(int index) {
            return MediaRouterHelper.getInstance().getRouteTypeAt(index);
        }

        @Override
        public boolean isRouterSelected(int index) {
            return MediaRouterHelper.getInstance().isRouteSelected(index);
        }

        @Override
        public void selectRouter(int index) {
            MediaRouterHelper.getInstance().selectRoute(index);
        }
    }
}
