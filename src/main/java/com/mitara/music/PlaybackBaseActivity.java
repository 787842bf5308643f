/*
 * Abstract activity base that binds to the music playback service and turns its broadcasts and the
 * system's broadcasts into callbacks for subclasses. Service broadcasts cover track metadata, play
 * state, queue, shuffle and repeat. System broadcasts cover volume, headset, phone state and mute.
 * The playState object holds the current track, position, duration, buffer progress and album art.
 * While playing, a CountDownTimer moves the position forward each second. A background
 * HandlerThread running a MediaMessageHandler swaps numbered messages with uiHandler for buffer
 * progress, album art and turning viewed URIs into paths. VIEW, SEARCH and NFC intents wait until
 * the service connects, then play by media store id, by file path or from a beamed track in JSON
 * form. Subclasses must call init to start the work thread and receivers; release undoes both.
 */
package com.mitara.music;

import android.Manifest;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.os.RemoteException;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.mitara.music.service.SmartisanMusicService;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import app.util.NonNullChecks;
import app.music.util.SettingsUtils;
import app.music.util.FileUtils;
import app.music.util.RxUtils;
import app.music.util.ToastManager;
import app.music.util.ExtrasUtils;
import app.music.util.MediaMessageHandler;
import app.music.util.Logger;
import app.music.util.TrackRepository;
import app.music.util.SmartisanCompat;
import app.music.util.MusicUtils2;
import app.music.util.DialogUtils;
import app.music.util.PrefUtils;
import app.lyrics.LyricFile;
import app.data2.ShareHelper2;
import app.data2.LyricLoader;
import app.service.ContextHolder;
import app.cloud.bean.SongInfo;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;
import com.mitara.music.activities.BaseActivity;
import com.mitara.music.entity.Track;
import com.mitara.music.service.Callback;
import com.mitara.music.utils.AlbumCoverHelper;
import com.mitara.music.utils.ImageGetter;
import com.mitara.music.utils.SingleMediaScanner;

import java.io.File;
import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.lang.ref.WeakReference;
import java.nio.charset.Charset;
import java.util.ArrayList;

import rx.Subscriber;
import rx.Subscription;

/**
 * Subclasses supply the abstract hooks at the end. Every field is public, and the inner receivers,
 * observers and listeners read and write it directly.
 */
public abstract class PlaybackBaseActivity extends BaseActivity implements
        ServiceConnection, IPlayback, INfcConnectionListener, IReceivedActionViewListener,
        SingleMediaScanner.OnMyScanCompletedListener {

    private static final int FILEDIR_REQUEST_CODE = 102;
    /**
     * Posted on uiHandler to poll buffer progress. The callback forwards it to the work handler as
     * what 0, carrying the current requestCount in arg1.
     */
    private static final int REQUEST_BUFFER_PROGRESS = 2184;
    private static final String TAG = "PlaybackBaseActivity";
    /**
     * ScreenOnReceiver posts this one second after the user unlocks, so the subclass can redraw
     * the position.
     */
    public Runnable positionRunnable = new Runnable() {
        @Override
        public void run() {
            updatePosition();
        }
    };
    /**
     * Set by sendAlbumArtRequest when a bitmap has been queued to the work handler. A message 106
     * is shown only while this is true, so a late reply is dropped once the flag is cleared.
     */
    public boolean albumArtPending = false;
    /**
     * Uri of the last cover that loaded for the uri being requested. loadAlbumCover compares
     * against it to skip reloading the same cover, and uses it to cancel the previous load.
     */
    public String albumArtUri;
    public AudioManager audioManager;
    public VolumeReceiver volumeReceiver;
    public PhoneStateReceiver phoneStateReceiver;
    public PlaybackActionReceiver albumArtReceiver;
    public MetaDataChangedReceiver metaDataReceiver;
    public PlayStateReceiver playStateReceiver;
    public SoundVolumeObserver soundObserver;
    public ScreenOnReceiver screenOnReceiver;
    public MuteObserver muteObserver;
    /**
     * Read once in onCreate. Volume levels passed to and from the subclass are this stream scale
     * multiplied by 10.
     */
    public int maxStreamVolume;

    /**
     * Refreshed from the volume panel mute setting by MuteObserver through updateMuteState.
     */
    public boolean muteEnabled = false;
    /**
     * If this is false when the storage permission arrives, pendingPlay is set, so the next
     * playAudioPath seeks to zero before playing.
     */
    public boolean resumeEnabled = true;
    /**
     * onDestroy runs its teardown only while this is false.
     */
    public boolean released = false;
    /**
     * Handles the replies the work handler sends back to uiHandler. Returning false lets
     * Handler.handleMessage run too, and for a plain Handler that does nothing.
     */
    public final Handler.Callback handlerCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Bundle data = msg.getData();
            Message messageReq;

            switch (msg.what) {
                // Ignored before init or after release, when workHandler is null.
                case REQUEST_BUFFER_PROGRESS:
                    if (workHandler != null) {
                        messageReq = Message.obtain();
                        messageReq.what = 0;
                        messageReq.arg1 = requestCount;
                        workHandler.sendMessage(messageReq);
                    }
                    break;
                // A bitmap reply is shown only if a request from sendAlbumArtRequest is still
                // pending.
                case 106:
                    if (albumArtPending) {
                        Bitmap albumArt = (Bitmap) msg.obj;
                        showAlbumArt(albumArt);
                    }
                    break;
                // The bitmap under key_album_art replaces the current art and the subclass is
                // told. Non-null art goes back to the work handler as message 6 without setting
                // albumArtPending, so a 106 that follows is shown only if a request from
                // sendAlbumArtRequest is already pending.
                case 101:
                    playState.albumArt = (Bitmap) data.getParcelable("key_album_art");
                    onAlbumArtLoaded(playState.albumArt);
                    if (workHandler != null && playState.albumArt != null) {
                        messageReq = Message.obtain();
                        messageReq.what = 6;
                        messageReq.obj = playState.albumArt;
                        workHandler.sendMessage(messageReq);
                    }
                    break;
                // Polling loop started by startPositionTimer for network tracks. A reply of 42
                // schedules another request 800 ms later. Only exactly 100 stops the loop; release
                // also stops it by clearing uiHandler.
                case 100:
                    playState.bufferProgress = data.getLong("key_buffer_progress");
                    if (playState.bufferProgress != 100L) {
                        uiHandler.sendEmptyMessageDelayed(REQUEST_BUFFER_PROGRESS, 800L);
                    }
                    break;
                // The path under key_convert_uri goes to playAudioPath, which shows a toast if it
                // is null.
                case 105:
                    String uriPath = data.getString("key_convert_uri");
                    Logger.d("playback handler " + "filePath:" + uriPath);
                    playAudioPath(uriPath);
                    break;
            }
            return false;
        }
    };
    /**
     * The single playback snapshot. Broadcasts, the position timer, seeks, playFrom and the album
     * art listener all update it in place, and it is never replaced.
     */
    public final PlaybackState playState = new PlaybackState();

    /**
     * Created in a field initializer, so it uses the looper of the thread that builds the
     * activity. It also carries the content observers' callbacks and the delayed runnables.
     */
    public final Handler uiHandler = new Handler(handlerCallback);


    /**
     * Starts with the ringer mode action only. registerReceivers adds the volume and headset
     * actions just before registering volumeReceiver on it.
     */
    public final IntentFilter ringerFilter = new IntentFilter(AudioManager.RINGER_MODE_CHANGED_ACTION);
    /**
     * Counter raised by progress broadcasts, by PlaybackState.reset and by seekTo. Each
     * buffer-progress request carries its current value in arg1.
     */
    public int requestCount;
    /**
     * Set when the permission arrives while resumeEnabled is false. playAudioPath consumes it
     * once, seeking to zero before playing.
     */
    public boolean pendingPlay = false;
    public PlaybackCallback playbackCallback;
    /**
     * Lyric load in flight. It is unsubscribed before a new load starts and in release.
     */
    public Subscription trackSubscription;
    public HandlerThread workThread;
    public MediaMessageHandler workHandler;
    public ContextHolder contextHolder;
    public NfcAdapter nfcAdapter;
    /**
     * Id of the track whose lyric load last delivered a result, or -1 after a null track or an
     * error. loadTrackCover returns early for this id.
     */
    public long lastTrackId;

    @Override
    public NdefMessage createNfcMessage(Track track) {
        NdefMessage msg = null;
        if (track != null) {
            Gson gson = new Gson();
            String jsonString = gson.toJson(track);
            if (jsonString != null) {
                NdefRecord record = createNdefRecord(
                        "application/com.mitara.music.beam", jsonString.getBytes());
                msg = new NdefMessage(new NdefRecord[]{
                        record
                });
            } else {
                Logger.e("NdefMessage song is NUll");
            }
        }
        return msg;
    }

    /**
     * The MIME type is encoded as US-ASCII and the record id is left empty. The payload is stored
     * unchanged and is read back by processNfcIntent with the platform default charset, the same
     * one that getBytes uses in createNfcMessage.
     */
    public NdefRecord createNdefRecord(String mimeType, byte[] payload) {
        byte[] mimeBytes = mimeType.getBytes(Charset.forName("US-ASCII"));
        return new NdefRecord(NdefRecord.TNF_MIME_MEDIA, mimeBytes, new byte[0], payload);
    }


    @Override
    public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        super.dump(prefix, fd, writer, args);

        // Adds the playback snapshot to the activity dump, indented two spaces past the given
        // prefix.
        writer.print(prefix + "  ");
        writer.println(playState.toString());

    }

    /**
     * Only NFC discovery and VIEW or SEARCH are acted on, and any other action is ignored. After
     * handling, onBackToPlayback runs 500 ms later through refreshLater.
     */
    public final void dispatchIntent(Intent intent) {
        String action = intent.getAction();
        if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)) {
            onReceiveNfcMessage(intent);
            refreshLater();

        } else if (Intent.ACTION_VIEW.equals(action) || Intent.ACTION_SEARCH.equals(action)) {
            onReceivedActionView(intent);
            refreshLater();

        }
    }

    public long getBufferProgress() {
        return playState.bufferProgress;
    }

    public final void handleActionView(Intent intent) {
        if (intent == null) {
            return;
        }
        Logger.d("Intent action is : " + intent.toString());
        Uri data = intent.getData();
        String mimeType = intent.getType();
        // A missing MIME type passes this check; only a declared, unsupported type is rejected.
        // The argument to onPlaybackSwitched is true when nothing was playing.
        if (mimeType != null && !MusicUtils2.isSupportedMimeType(mimeType)) {
            MusicUtils2.showToast(this, getString(R.string.unsupported_file));
            onPlaybackSwitched(playState.currentTrack == null);
            return;
        }
        // An intent marked launchedByBluetooth with a non-empty filePath extra has its data
        // replaced by a file URI for that path.
        if (ExtrasUtils.getExtraOrDefault(intent, "launchedByBluetooth", Boolean.valueOf(false)).booleanValue()) {
            String filePath = (String) ExtrasUtils.getExtra(intent, "filePath");
            if (!TextUtils.isEmpty(filePath)) {
                data = Uri.fromFile(new File(filePath));
            }
        }
        if (data != null && data.toString().startsWith("content://media")
                && !(data.toString().startsWith("content://media/internal"))) {
            playMediaProviderUri(data);
        } else {
            sendRequestForPath(data);
        }
    }

    /**
     * Handles a metadata broadcast. For a new track it starts the lyric load and clears the old
     * snapshot. Then it stores the track and its duration before telling the subclass and offering
     * the track over NFC.
     */
    public final void handleMetaDataChanged(Intent intent) {
        Track track = MusicUtils2.getTrackFromIntent(intent);
        if (track == null) {
            return;
        }
        Logger.d("entity : " + track);
        // isSameTrack is false when no track is current, so the first metadata after start or
        // reset always triggers a load and a reset. The reset clears currentTrack, which is set
        // again just below.
        if (!isSameTrack(track, playState.currentTrack)) {
            loadTrackCover(track);
            playState.reset();
        }

        // The running timer is based on the old duration. The next PLAYING broadcast starts a new
        // one.
        stopPositionTimer();

        playState.currentTrack = track;

        if (track != null) {
            playState.duration = track.getDuration();
        }

        onMetaDataChanged(track);

        pushNfcMessage(track);
    }

    /**
     * Applies a play state broadcast. The position is corrected for delivery delay while playing,
     * and the timer is started or stopped to match the state.
     */
    public final void handlePlayStateChanged(Intent intent) {
        if (intent == null) {
            return;
        }
        Logger.d("PLAYSTATE_CHANGED  : intent : " + intent);
        if ("com.mitara.music.playstatechanged".equals(intent.getAction())) {
            // A broadcast with no playstate extra is treated as PAUSED.
            int state = intent.getIntExtra("playstate", SmartisanMusicService.PAUSED);
            // 1003 only reports the current position and duration
            if (state == SmartisanMusicService.PROGRESS) {
                requestCount++;
                playState.duration = intent.getLongExtra("duration", 0);
                playState.position = intent.getLongExtra("position", 0);
                onProgressChanged(playState.duration, playState.position);
            } else {
                // An ignored broadcast only stops the timer and leaves state, position and
                // duration as they were.
                boolean ignore = intent.getBooleanExtra("ignore", false);
                if (ignore) {
                    Logger.d("IGNORE PLAYSTATE_CHANGED Broadcast");
                    this.stopPositionTimer();
                } else {
                    playState.playState = state;
                    long currentPos = intent.getLongExtra("position", 0);
                    playState.duration = intent.getLongExtra("duration", 0);
                    // If the service reported position 30000 at elapsed time 5000 and this runs at
                    // 5200, the stored position is 30200.
                    if (state == SmartisanMusicService.PLAYING) {
                        long timestamp = intent.getLongExtra("timestamp", 0);
                        playState.position = currentPos + (SystemClock.elapsedRealtime() - timestamp);
                        onProgressChanged(playState.duration, playState.position);
                        // The timer runs for the rest of the track: with a duration of 200000 and
                        // a position of 30200, that is 169800 ms.
                        this.startPositionTimer(playState.duration - playState.position);
                    } else {
                        // While preparing, the position is reset only when the service reports
                        // zero; otherwise the last known position stays. Every other state takes
                        // the reported position.
                        if (state == SmartisanMusicService.PREPARING) {
                            if (currentPos == 0) {
                                playState.position = 0;
                            }
                        } else {
                            playState.position = currentPos;
                        }
                        onProgressChanged(playState.duration, playState.position);
                        this.stopPositionTimer();
                    }
                    Logger.d("mCurrentTrack.mPosition : " + playState.position);
                    onPlayStateChanged(state);
                    refreshPosition();
                    Logger.d("entity : Current" + playState);
                }
            }
        }
    }

    public final boolean isVolumeDown(int keyCode) {
        return keyCode == KeyEvent.KEYCODE_VOLUME_DOWN;
    }

    public final boolean isVolumeUp(int keyCode) {
        return keyCode == KeyEvent.KEYCODE_VOLUME_UP;
    }

    /**
     * Loads the cover named by album_art_bundle through the image loader, preferring a cached file
     * path for the album id. A missing bundle does nothing.
     */
    public final void loadAlbumCover(Intent intent) {
        Bundle bundle = intent.getBundleExtra("album_art_bundle");
        if (bundle != null) {
            String uri = bundle.getString("key_album_art_uri");

            if (uri != null) {
                // The last path segment must be a number. For .../albumart/42 the id is 42; a
                // non-numeric segment makes parseLong throw.
                String[] splits = uri.split("/");
                long id = Long.parseLong(splits[splits.length - 1]);
                String artPath = AlbumCoverHelper.getInstance().getAlbumArtPath(id);
                uri = artPath != null ? artPath : uri;
            }
            Logger.d("getAlbumCover" + " uri==" + uri);
            // optimize the case of same album cover
            if (albumArtUri == null || !albumArtUri.equals(uri) || this.needsAlbumArtReload()) {
                // The previous uri's load is cancelled before a new load starts.
                if (!TextUtils.isEmpty(albumArtUri)) {
                    com.nostra13.universalimageloader.core.ImageLoader.getInstance().cancelDisplayTask(new com.nostra13.universalimageloader.core.imageaware.NonViewAware(albumArtUri, new com.nostra13.universalimageloader.core.assist.ImageSize(0, 0), com.nostra13.universalimageloader.core.assist.ViewScaleType.CROP));
                }
                if (!TextUtils.isEmpty(uri)) {
                    // The listener keeps this uri, so a result that arrives later for an older uri
                    // is not accepted as the cover.
                    albumArtListener.setLoadingUri(uri);
                    com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImage(uri,
                            imageOptions,
                            albumArtListener);
                } else {
                    // An empty or null uri clears the art immediately and forgets the previous
                    // uri.
                    playState.albumArt = null;
                    onAlbumArtLoaded(null);
                    albumArtUri = null;
                }
            }
        }
    }

    /**
     * One listener shared by every cover load, so only the most recently requested uri counts.
     */
    public AlbumArtListener albumArtListener = new AlbumArtListener();

    public void pauseService() {
        MusicUtils2.playService();
    }

    public void playAll() {
        MusicUtils2.playNext();
    }

    /**
     * Without a bound service this only logs. A null uri shows a toast, and a failed play calls
     * onPlaybackSwitched.
     */
    public final void playMediaProviderUri(Uri uri) {
        if (MusicUtils2.service != null) {
            if (uri == null) {
                Logger.d("playAudioPath uri is null");
                MusicUtils2.showToast(this, getString(R.string.error_audio_file));
                return;
            }
            Logger.d("playMediaProviderUri: " + uri.toString());

            if (!playMediaUri(uri)) {
                onPlaybackSwitched(this.playState.currentTrack == null);
            }
        } else {
            Logger.e("OnMyScanCompletedListener MusicUtils.mService == null");
        }
    }

    /**
     * Queues just this track and starts it at index 0. An unsupported MIME type shows a toast
     * instead.
     */
    public final void playTrack(Track track) {
        if (!MusicUtils2.isSupportedMimeType(track.getMimeType())) {
            MusicUtils2.showToast(this, getString(R.string.unsupported_file));
            return;
        }
        ArrayList<Track> tracks = new ArrayList<>();
        tracks.add(track);
        MusicUtils2.playTracksFrom(SmartisanApplication.getApplication(), tracks, 0);
    }

    /**
     * Stops the timer and stores the target position before the seek, so the UI shows the new spot
     * at once. The next PLAYING broadcast restarts the timer.
     */
    public void playFrom(long startPosition, boolean avoidSong, boolean avoidAlbum, long songId) {
        stopPositionTimer();
        playState.position = startPosition;
        MusicUtils2.seekAndPlay(startPosition, avoidSong, avoidAlbum, songId);
    }

    /**
     * Runs five checks in order and returns false at the first one that fails. A bad id, an empty
     * lookup and an unsupported type show a toast here. A missing file and an unplayable track
     * show none from this method.
     */
    public final boolean playMediaUri(Uri uri) {
        // parseId returns -1 for a URI with no path segment, which is rejected below.
        long id = ContentUris.parseId(uri);
        if (id <= 0) {
            MusicUtils2.showToast(this, getString(R.string.unsupported_file));
            return false;
        }
        ArrayList<Track> tracks = MusicUtils2.getTrackById(id);
        if (tracks.isEmpty()) {
            Logger.i("== Unsupported Format ==");
            MusicUtils2.showToast(this, getString(R.string.unsupported_file));
            return false;
        }
        if (!MusicUtils2.isSupportedMimeType(tracks.get(0).getMimeType())) {
            MusicUtils2.showToast(this, getString(R.string.unsupported_file));
            return false;
        }
        File file = new File(tracks.get(0).getPath());
        if (!file.exists()) {
            return false;
        }
        if (!MusicUtils2.checkTrackPlayable(this, tracks.get(0))) {
            return false;
        }
        MusicUtils2.playTracksFrom(SmartisanApplication.getApplication(), tracks, 0);
        return true;
    }

    public void playNext() {
        // State is marked PAUSED locally before the call, so getPlayState reports paused until the
        // next play state broadcast.
        this.playState.playState = SmartisanMusicService.PAUSED;
        MusicUtils2.pausePlayback();
    }

    public void playPrevious() {
        // Also marks PAUSED locally before the call, as above.
        this.playState.playState = SmartisanMusicService.PAUSED;
        MusicUtils2.scratchPause();
    }

    public void stopPlayback() {
        MusicUtils2.playPrevious();
    }


    /**
     * Reads only the first record of the first NDEF message and parses its payload as a track.
     */
    public final void processNfcIntent(Intent intent) {
        Parcelable[] msgs = (Parcelable[]) ExtrasUtils.getExtra(intent, NfcAdapter.EXTRA_NDEF_MESSAGES);
        if (msgs == null || msgs.length == 0) {
            return;
        }
        NdefMessage msg = (NdefMessage) msgs[0];
        NdefRecord[] records = msg.getRecords();
        String intentString = new String(records[0].getPayload());
        Logger.d("processNFCIntent intentString : " + intentString);
        Gson gson = new Gson();
        Track track;
        try {
            track = gson.fromJson(intentString, Track.class);
        } catch (JsonParseException e) {
            track = null;
        }
        // A payload that does not parse, or a missing or non-positive track id, shows a toast and
        // plays nothing.
        if (track == null || track.getTrackId() <= 0) {
            MusicUtils2.showToast(getApplicationContext(), getString(R.string.error));
            return;
        }

        // The beamed track is turned into a SongInfo and played as a one-item list from index 0.
        ArrayList<SongInfo> list = new ArrayList<>(1);
        list.add(ShareHelper2.toSongInfo(track));
        MusicUtils2.playSongFrom(this, list, 0);
    }


    /**
     * Gives the service time to act on the dispatched intent before onBackToPlayback runs.
     */
    public final void refreshLater() {
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onBackToPlayback();
            }
        }, 500L);
    }

    /**
     * Every registration is guarded by a null check, so calling this again does not register
     * twice. Service actions go through registerAppReceiver; system actions go through
     * registerReceiver.
     */
    public final void registerReceivers() {
        if (albumArtReceiver == null) {
            IntentFilter actionFilter = new IntentFilter();
            actionFilter.addAction("com.mitara.music.album_art_loaded");
            actionFilter.addAction("com.mitara.music.shufflemodechanged");
            actionFilter.addAction("com.mitara.music.repeatmodechanged");
            actionFilter.addAction("com.mitara.music.queuechanged");
            actionFilter.addAction("com.mitara.music.playlist_sequence_changed");
            actionFilter.addAction("com.mitara.music_back_to_playback");
            albumArtReceiver = new PlaybackActionReceiver();
            registerAppReceiver(this, albumArtReceiver, new IntentFilter(actionFilter));
        }

        if (metaDataReceiver == null) {
            IntentFilter trackFilter = new IntentFilter();
            trackFilter.addAction("com.mitara.music.metachanged");
            metaDataReceiver = new MetaDataChangedReceiver();
            registerAppReceiver(this, metaDataReceiver, new IntentFilter(trackFilter));
        }

        if (playStateReceiver == null) {
            IntentFilter stateFilter = new IntentFilter();
            stateFilter.addAction("com.mitara.music.playstatechanged");
            playStateReceiver = new PlayStateReceiver();
            // The returned intent holds the last play state broadcast. The service's current
            // position is put into it, and it is applied at once so the UI starts in sync. A null
            // result is ignored by handlePlayStateChanged.
            Intent intent = registerAppReceiver(this, playStateReceiver, new IntentFilter(stateFilter));
            if (intent != null) {
                intent.putExtra("position", getServicePosition());
            }
            handlePlayStateChanged(intent);
        }

        if (soundObserver == null) {
            // A change to the vibrate-when-ringing setting triggers a volume refresh, delivered on
            // uiHandler.
            soundObserver = new SoundVolumeObserver(uiHandler);
            getContentResolver().registerContentObserver(Settings.System.getUriFor(
                    Settings.System.VIBRATE_WHEN_RINGING), false, soundObserver);
        }

        if (volumeReceiver == null) {
            ringerFilter.addAction("android.media.VOLUME_CHANGED_ACTION");
            ringerFilter.addAction(AudioManager.ACTION_HEADSET_PLUG);
            volumeReceiver = new VolumeReceiver();
            registerReceiver(volumeReceiver, ringerFilter);
        }

        if (phoneStateReceiver == null) {
            phoneStateReceiver = new PhoneStateReceiver();
            IntentFilter phoneFilter = new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
            registerReceiver(phoneStateReceiver, phoneFilter);
        }

        if (muteObserver == null) {
            // Watches the volume panel mute setting and refreshes muteEnabled when it changes.
            muteObserver = new MuteObserver(uiHandler);
            getContentResolver().registerContentObserver(
                    Settings.System.getUriFor(SmartisanCompat.KEY_VOLUME_PANEL_MUTE_ENABLE),
                    false, muteObserver);
        }
    }

    /**
     * For launches that bring a new track (NFC, or VIEW or SEARCH with data), removes the sticky
     * queuechanged broadcast so the old queue state is not delivered again.
     */
    public final void removeStickyQueueChanged() {
        Intent intent = getIntent();
        if (intent == null) return;

        // A launch from history replays an old intent, so the sticky broadcast is kept.
        boolean isLaunchedFromHistory = (intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY)
                != 0;
        if (isLaunchedFromHistory) {
            Logger.d("removeQueueChangedIfNeed no need remove queue changed");
            return;
        }

        String action = intent.getAction();
        if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)) {
            this.removeStickyBroadcast(new Intent("com.mitara.music.queuechanged"));
        } else if (Intent.ACTION_VIEW.equals(action) || Intent.ACTION_SEARCH.equals(action)) {
            Uri data = intent.getData();
            if (data != null) {
                this.removeStickyBroadcast(new Intent("com.mitara.music.queuechanged"));
            }
        }
    }

    /**
     * Registered in onCreate and removed in onDestroy, so it stays active across onStop and
     * onStart, unlike the receivers in registerReceivers.
     */
    public final void registerScreenOnReceiver() {
        if (screenOnReceiver == null) {
            screenOnReceiver = new ScreenOnReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_USER_PRESENT);
            registerReceiver(screenOnReceiver, filter);
        }
    }

    /**
     * Sends the current art to the work handler as message 6, after dropping any queued 6 and 106.
     * It marks the request pending so the reply, message 106, is shown.
     */
    public void sendAlbumArtRequest() {
        if (workHandler != null && playState.albumArt != null && !playState.albumArt.isRecycled()) {
            workHandler.removeMessages(6);
            workHandler.removeMessages(106);

            albumArtPending = true;
            Message msg = Message.obtain();
            msg.what = 6;
            msg.obj = playState.albumArt;
            // arg1 is 0 while playing radio and 1 otherwise.
            if (this.isPlayingRadio()) {
                msg.arg1 = 0;
            } else {
                msg.arg1 = 1;
            }
            workHandler.sendMessage(msg);
        } else {
            // With no work handler, or no usable art, the flag is cleared so a late 106 is not
            // shown.
            albumArtPending = false;
        }
    }

    public void updateMuteState() {
        this.muteEnabled = SettingsUtils.isVolumePanelMuteEnabled(this);
        Logger.d("getMuteEnableState " + muteEnabled);
    }

    /**
     * Asks the service only while the cached duration is zero or less; a negative answer is stored
     * as 0. Until a positive value arrives, each call asks again.
     */
    public long getDuration() {
        if (playState.duration <= 0) {
            long duration = MusicUtils2.getDuration();
            playState.duration = duration < 0 ? 0 : duration;
        }
        return playState.duration;
    }

    /**
     * With a maximum of 15 the subclass sees 150.
     */
    public int getMaxVolumeLevel() {
        return maxStreamVolume * 10;
    }


    public int getPlayState() {
        return playState.playState;
    }

    public long getPosition() {
        return playState.position;
    }

    /**
     * The work handler is created first, so the play state applied during registerReceivers can
     * reach it. The first volume push runs 300 ms later.
     */
    public void init() {
        initWorkHandler();
        this.registerReceivers();
        this.scheduleVolumeUpdate(300L);
    }

    /**
     * The thread is created once. A fresh handler is built on it only when none exists.
     */
    public final void initWorkHandler() {
        if (workHandler == null) {
            if (workThread == null) {
                workThread = new HandlerThread("work_thread_1");
                workThread.start();
            }
            // getLooper waits until the thread has started its looper.
            Looper looper = workThread.getLooper();
            NonNullChecks.requireNonNull(looper);
            workHandler = new MediaMessageHandler(uiHandler, looper);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case FILEDIR_REQUEST_CODE:
                if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    if (!this.resumeEnabled) {
                        pendingPlay = true;
                    }
                    contextHolder = MusicUtils2.bindToService(this, this);
                } else {
                    finish();
                }
                return;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.i(getClass().getSimpleName() + " ... onCreate()");
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        maxStreamVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        registerScreenOnReceiver();
        // Covers skip the memory cache, decode at the exact size in ARGB_8888, then are
        // center-cropped to 720 by 720.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY);
        builder.resetViewBeforeLoading(false);
        builder.cacheInMemory(false);
        builder.bitmapConfig(Bitmap.Config.ARGB_8888);
        builder.postProcessor(new BitmapProcessor() {
            @Override
            public Bitmap process(Bitmap bitmap) {
                return ImageGetter.centerCropBitmap(bitmap, 720, 720);
            }
        });
        imageOptions = builder.build();
        removeStickyQueueChanged();
    }

    @Override
    public void onDestroy() {
        if (!released) {
            onReleaseResources();
            unregisterScreenOnReceiver();
            uiHandler.removeCallbacksAndMessages(null);
            release();
        }

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (isVolumeKeyEnabled()) {
            if (isVolumeUp(keyCode)) {
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, 0);
                return true;
            } else if (isVolumeDown(keyCode)) {
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, 0);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        removeStickyQueueChanged();
        if (MusicUtils2.service == null) {
            setIntent(intent);
        } else {
            dispatchIntent(intent);
            setIntent(null);
        }
    }

    @Override
    public void onReceiveNfcMessage(Intent intent) {
        this.processNfcIntent(intent);
    }

    @Override
    public void onReceivedActionView(Intent intent) {
        this.handleActionView(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case FILEDIR_REQUEST_CODE:
                if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (!this.resumeEnabled) {
                        pendingPlay = true;
                    }
                    contextHolder = MusicUtils2.bindToService(this, this);
                } else {
                    finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.clear();
    }

    @Override
    public void onScanCompleted(Uri uri) {
        Logger.d("onScanCompleted");
        playMediaProviderUri(uri);
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder obj) {
        MusicUtils2.onServiceBound(obj);
        // With no current track this reports a lyric id of -1 to the subclass.
        loadTrackCover(playState.currentTrack);
        if (MusicUtils2.service != null) {
            try {
                playbackCallback = new PlaybackCallback(this);
                MusicUtils2.service.registerPlaybackCallback(playbackCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }

        }

        onHeadsetChanged(isHeadsetPlugged());
        onPlayingModeChanged();
        onServiceReady();

        Intent intent = getIntent();
        // An intent relaunched from history is not replayed.
        if (intent != null && !((Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY & intent.getFlags()) != 0)) {
            dispatchIntent(intent);
        }
        // Cleared either way, because each onStart binds again and would otherwise dispatch the
        // same intent once more.
        setIntent(null);
    }

    @Override
    public void onServiceDisconnected(ComponentName arg0) {
        // The subclass is told before MusicUtils2 drops its service reference.
        onServiceLost();
        MusicUtils2.unregisterService();
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.i(getClass().getSimpleName() + " ... onStart()");
        // Set the volume control stream
        setVolumeControlStream(AudioManager.STREAM_MUSIC);


        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // The request is delayed by 350 ms; it is made on the first start and while a
            // rationale is due. Once asked, without a rationale the settings dialog is shown
            // instead, and only if it is not already showing.
            SharedPreferences prefs = getSharedPreferences("smartisan_music_preferences", MODE_PRIVATE);
            if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    || !PrefUtils.getBoolean(prefs, "pref_key_write_permission_asked", false)) {
                PrefUtils.putBoolean(prefs, "pref_key_write_permission_asked", true);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                FILEDIR_REQUEST_CODE);
                    }
                }, 350L);
            } else {
                AlertDialog permissionDialog = DialogUtils.showPackageDetailDialog(this,
                        getString(R.string.storage_permission_desc), FILEDIR_REQUEST_CODE, true);
                if (!permissionDialog.isShowing()) {
                    permissionDialog.show();
                }
            }
        } else {
            contextHolder = MusicUtils2.bindToService(this, this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.i(getClass().getSimpleName() + " ... onStop()");
        setVolumeControlStream(AudioManager.STREAM_SYSTEM);
        if (MusicUtils2.service != null && playbackCallback != null) {
            try {
                MusicUtils2.service.unregisterPlaybackCallback(playbackCallback);
                playbackCallback = null;
            } catch (RemoteException e) {
                e.printStackTrace();
            }

        }
        if (contextHolder != null) {
            MusicUtils2.unbindFromService(contextHolder);
            contextHolder = null;
        }
    }

    /**
     * Falls back to MusicUtils2.getSongProgress when unbound. A RemoteException yields 0.
     */
    public long getServicePosition() {
        if (MusicUtils2.service == null) {
            Log.d(TAG, "getPosition, service is null");
            return MusicUtils2.getSongProgress();
        }
        try {
            return MusicUtils2.service.position();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Last known music stream volume, with -1 meaning unknown. setVolumeLevel and VolumeReceiver
     * compare against it to skip redundant work.
     */
    public int streamVolume = -1;

    /**
     * Reads the stream volume and returns it on the scale of 10 that the subclass uses: a volume
     * of 7 gives 70.
     */
    public int updateStreamVolume() {
        streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        return streamVolume * 10;
    }

    public boolean isServicePlayingNow() {
        return MusicUtils2.isServicePlaying();
    }

    public boolean isServiceConnected() {
        return MusicUtils2.service != null;
    }

    public boolean isHeadsetPlugged() {
        return audioManager.isWiredHeadsetOn();
    }

    /**
     * The work thread is quit only when a work handler existed. After that the lyric load,
     * receivers, timer and pending UI messages are dropped too.
     */
    public void release() {
        if (workHandler != null) {
            workHandler.removeCallbacksAndMessages(null);
            workHandler = null;

            if (workThread != null && workThread.isAlive()) {
                workThread.quit();
                workThread = null;
            }

        }

        RxUtils.unsubscribeSafely(trackSubscription);
        unregisterReceivers();
        stopPositionTimer();
        uiHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Removing first means several quick calls produce only one update, after the last delay.
     */
    public void scheduleVolumeUpdate(long delay) {
        uiHandler.removeCallbacks(volumeRunnable);
        uiHandler.postDelayed(volumeRunnable, delay);
    }

    public void setPosition(long position) {
        playState.position = position;
    }

    /**
     * The true flag sent here differs from the false sent by SoundVolumeObserver and by the volume
     * branch of VolumeReceiver.
     */
    public final Runnable volumeRunnable = new Runnable() {
        @Override
        public void run() {
            onSoundVolumeChanged(updateStreamVolume(), true);
        }
    };

    /**
     * Only pauses; it never resumes. Returns true when the service is bound but not playing, and
     * false when a pause was sent, when unbound or on a RemoteException.
     */
    public boolean togglePause() {
        boolean fakePaused = false;
        try {
            if (MusicUtils2.service != null) {
                if (MusicUtils2.isServicePlaying()) {
                    MusicUtils2.service.pause();
                } else {
                    fakePaused = true;
                }
            }
        } catch (RemoteException ex) {
            ex.printStackTrace();
        }
        return fakePaused;
    }

    /**
     * Each reference is nulled after unregistering, so a second call does nothing and
     * registerReceivers can register again. The screen-on receiver is handled separately.
     */
    public final void unregisterReceivers() {
        if (albumArtReceiver != null) {
            unregisterReceiver(albumArtReceiver);
            albumArtReceiver = null;
        }

        if (metaDataReceiver != null) {
            unregisterReceiver(metaDataReceiver);
            metaDataReceiver = null;
        }
        if (playStateReceiver != null) {
            unregisterReceiver(playStateReceiver);
            playStateReceiver = null;
        }
        if (soundObserver != null) {
            getContentResolver().unregisterContentObserver(soundObserver);
            soundObserver = null;
        }

        if (volumeReceiver != null) {
            unregisterReceiver(volumeReceiver);
            volumeReceiver = null;
        }
        if (phoneStateReceiver != null) {
            unregisterReceiver(phoneStateReceiver);
            phoneStateReceiver = null;
        }
        if (muteObserver != null) {
            getContentResolver().unregisterContentObserver(muteObserver);
            muteObserver = null;
        }
    }

    public final void unregisterScreenOnReceiver() {
        if (screenOnReceiver != null) {
            unregisterReceiver(screenOnReceiver);
            screenOnReceiver = null;
        }
    }

    /**
     * Replaces any running timer. Each second it sets the position from the time left, and it
     * starts buffer polling for network tracks.
     */
    public final void startPositionTimer(long remaining) {
        Logger.i("CountDownTimer startPostionTimer()");
        if (positionTimer != null) {
            positionTimer.cancel();//cancel previous timer
        }
        positionTimer = new CountDownTimer(remaining, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // With a duration of 200000 and 168800 ms left, the position becomes 31200.
                playState.position = playState.duration - millisUntilFinished;//sync with song progress
                refreshPosition();
            }

            @Override
            public void onFinish() {
                Logger.d("onFinish mDuration ==" + playState.duration + ",mCurrentTrack.mPosition =="
                        + playState.position);
                // Whole seconds are compared: duration 200000 and position 197500 give 200 - 197 =
                // 3, so the position moves to 199000. A gap under 2 seconds is left as it is.
                if ((playState.duration / 1000) - (playState.position / 1000) >= 2) {
                    playState.position = playState.duration - 1000;
                    refreshPosition();
                }
            }
        };
        positionTimer.start();

        if (playState.currentTrack != null && playState.currentTrack.isNetResource()) {
            uiHandler.sendEmptyMessage(REQUEST_BUFFER_PROGRESS);
        }
    }

    public final void stopPositionTimer() {
        Logger.i("CountDownTimer stopPostionTimer()");
        if (positionTimer != null) {
            positionTimer.cancel();
            positionTimer = null;
        }
    }

    public CountDownTimer positionTimer;

    public DisplayImageOptions imageOptions;

    public void toggleShuffle() {
        if (MusicUtils2.service != null) {
            try {
                MusicUtils2.service.toggleShuffle();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void cycleRepeat() {
        if (MusicUtils2.service != null) {
            try {
                MusicUtils2.service.cycleRepeat();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * playState is final and set at construction, so this returns the current art, which may be
     * null.
     */
    public Bitmap getAlbumArt() {
        if (playState != null) {
            return playState.albumArt;
        }
        return null;
    }

    /**
     * The level is divided by 10, so 87 sets volume 8. The call is skipped when that equals the
     * cached streamVolume.
     */
    public void setVolumeLevel(int level) {
        int volume = level / 10;
        if (streamVolume != volume) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        }
    }

    public boolean isSameTrack(Track track, Track other) {
        // Tracks match by id only; a null on either side never matches.
        return track != null && other != null && track.getTrackId() == other.getTrackId();
    }

    /**
     * Beams only network tracks, and only while the adapter exists and is enabled.
     */
    public final void pushNfcMessage(final Track track) {
        if (track == null || !track.isNetResource() || nfcAdapter == null || !nfcAdapter.isEnabled()) {
            return;
        }

        final NdefMessage ndefMessage = createNfcMessage(track);
        nfcAdapter.setNdefPushMessage(ndefMessage, this);
    }

    /**
     * Plays a filesystem path or a FileProvider URI string. When no track record exists, it falls
     * back to a media scan that ends in onScanCompleted.
     */
    public final void playAudioPath(String filePath) {
        Logger.d("playAudioPath filePath : " + filePath);
        if (filePath != null) {
            File file = new File(filePath);
            boolean exists = file.exists();
            // FileProvider URI strings skip the existence check and are loaded through
            // loadTrackFromPath.
            if (!exists && !FileUtils.isFileProviderUri(filePath)) {
                Logger.d("playAudioPath file not exists");
                MusicUtils2.showToast(this, getString(R.string.error_audio_file));
                onPlaybackSwitched(playState.currentTrack == null);
            } else {
                Track track;
                if (FileUtils.isFileProviderUri(filePath)) {
                    track = MusicUtils2.loadTrackFromPath(this, filePath);
                } else {
                    track = MusicUtils2.getTrackByPath(this, filePath);
                }
                if (track != null) {
                    Logger.d("playAudioPath track : " + track.toString());
                    boolean notInRepository = TrackRepository.getInstance().findTrack(track.getPath()) == null;
                    // The track is played only if it is playable and not already in the
                    // TrackRepository under its path. Otherwise a toast shows and
                    // onPlaybackSwitched is called.
                    if (MusicUtils2.checkTrackPlayable(this, track) && notInRepository) {
                        if (pendingPlay) {
                            pendingPlay = false;
                            final Track pendingTrack = track;
                            // For a pending play the seek to zero finishes first. The stored
                            // position is reset only when the seek returns 0; the track is played
                            // either way.
                            MusicUtils2.seekAsync(0L, new Callback<Long>() {
                                @Override
                                public void call(Long result) {
                                    Logger.d("playAudioPath seek : " + result);
                                    if (result.longValue() == 0L) {
                                        playState.position = 0L;
                                    }
                                    playTrack(pendingTrack);
                                }
                            });
                        } else {
                            playTrack(track);
                        }
                    } else {
                        ToastManager.getInstance().showMessageById(this, R.string.song_no_available_for_paycache);
                        onPlaybackSwitched(playState.currentTrack == null);
                    }
                } else {
                    Logger.d("playAudioPath track is null: ");
                    // The scanner reports back to this activity through onScanCompleted, which
                    // plays the resulting media store URI.
                    new SingleMediaScanner(this, file, this);
                }
            }
        } else {
            MusicUtils2.showToast(this, getString(R.string.error_audio_file));
        }
    }

    /**
     * Inner class, so reset reaches the activity's requestCount. A position of -1 means no
     * position yet.
     */
    public class PlaybackState {
        public Bitmap albumArt;
        public Track currentTrack;
        //in ms
        public long position;
        // buffer progress of time
        public long bufferProgress;
        public long duration;
        public int playState;

        public PlaybackState() {
            position = -1L;
            playState = SmartisanMusicService.PAUSED;
        }

        /**
         * Raising requestCount here makes later buffer-progress requests carry a new value after a
         * track change.
         */
        public void reset() {
            currentTrack = null;
            albumArt = null;
            position = -1L;
            requestCount++;
            bufferProgress = 0L;
            duration = 0;
        }

        @Override
        public String toString() {
            return "TrackWrap{" +
                    "mCurrentEntity=" + (currentTrack == null ? " null " : currentTrack.toString()) +
                    "\n" +
                    ", mPosition=" + position +
                    ", mBufferProgress=" + bufferProgress +
                    ", mDuration=" + duration +
                    ", mAlbumArt=" + albumArt +
                    ", mPlayState=" + playState +
                    '}';
        }
    }

    /**
     * Called through positionRunnable one second after the user unlocks.
     */
    public abstract void updatePosition();

    /**
     * Called first in onDestroy, before the work thread and receivers are torn down.
     */
    public abstract void onReleaseResources();

    /**
     * Called after the service connects with the wired headset state, and by VolumeReceiver on
     * plug changes.
     */
    public abstract void onHeadsetChanged(boolean isPlugged);

    /**
     * Called from PlaybackCallback when the service reports preparation.
     */
    public abstract void onPrepareChanged(boolean isPrepared);

    public abstract void onServiceReady();

    public abstract void onServiceLost();

    public abstract void onProgressChanged(long duration, long position);

    /**
     * The argument is true when no track is current at the time of the failure.
     */
    public abstract void onPlaybackSwitched(boolean newPlayback);

    /**
     * Returning true makes loadAlbumCover reload even when the uri is unchanged.
     */
    public abstract boolean needsAlbumArtReload();

    public abstract void showAlbumArt(Bitmap artwork);

    public abstract void onBackToPlayback();

    public abstract void refreshPosition();//refresh Postion on Seek or Timer

    /**
     * Called by loadTrackCover before a new lyric load starts.
     */
    public abstract void cancelPendingLoad();

    /**
     * When true, onKeyDown takes over the volume keys.
     */
    public abstract boolean isVolumeKeyEnabled();

    /**
     * Sets arg1 of the album art request sent to the work handler.
     */
    public abstract boolean isPlayingRadio();

    /**
     * Receives the lyric file and track id, or null and -1 when there is no track or the load
     * failed.
     */
    public abstract void onTrackLoaded(LyricFile file, int trackId);

    /**
     * Starts an RxJava lyric load for the track, cancelling the previous one. The result arrives
     * through setCurrentTrackId.
     */
    public final void loadTrackCover(final Track track) {
        if (track == null) {
            setCurrentTrackId(null, -1);
        } else {
            // The same id is skipped only after a successful load. An error sets -1, so the next
            // call for that track tries again.
            if (track.getTrackId() == lastTrackId) {
                return;
            }
            RxUtils.unsubscribeSafely(trackSubscription);//cancel previous loading
            cancelPendingLoad();
            trackSubscription = LyricLoader.loadLyricObservable(
                    getApplicationContext(), track)
                    .compose(RxUtils.<LyricFile>applySchedulers())
                    .subscribe(new Subscriber<LyricFile>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            PlaybackBaseActivity.this.setCurrentTrackId(null, -1);
                        }

                        @Override
                        public void onNext(LyricFile lyricFile) {
                            // The track id is cast to int, and that value becomes lastTrackId.
                            PlaybackBaseActivity.this.setCurrentTrackId(lyricFile, (int) track.getTrackId());
                        }
                    });
        }
    }

    /**
     * Records the id before notifying the subclass, so a loadTrackCover call made from
     * onTrackLoaded sees it.
     */
    public final void setCurrentTrackId(LyricFile lyricFile, int trackId) {
        this.lastTrackId = trackId;
        onTrackLoaded(lyricFile, trackId);
    }

    /**
     * Registered in registerReceivers on the vibrate-when-ringing setting. It pushes the current
     * volume with the flag false.
     */
    public final class SoundVolumeObserver extends ContentObserver {

        public SoundVolumeObserver(Handler handler) {
            super(handler);

        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);

            Logger.d("SoundObserver onChange");
            onSoundVolumeChanged(updateStreamVolume(), false);
        }

    }

    /**
     * Repeated unlocks keep only one pending position refresh, because the earlier post is removed
     * first.
     */
    public class ScreenOnReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
                Logger.d("SCREEN ... ACTION_USER_PRESENT");
                uiHandler.removeCallbacks(positionRunnable);
                uiHandler.postDelayed(positionRunnable, 1000);
            }

        }

    }

    public class PlayStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            handlePlayStateChanged(intent);
        }
    }

    public class MetaDataChangedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            handleMetaDataChanged(intent);
        }
    }

    @Override
    public boolean onSearchRequested() {
        return false;//disable lowest priority search dialog
    }

    /**
     * When a call ends and music is playing, the volume is refreshed 700 ms later.
     */
    public final class PhoneStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String phoneState = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
            if (TelephonyManager.EXTRA_STATE_IDLE.equals(phoneState)) {
                if (MusicUtils2.isServicePlaying()) {
                    PlaybackBaseActivity.this.scheduleVolumeUpdate(700L);
                }
            }

        }
    }

    /**
     * Handles ringer and volume change broadcasts for the music stream, and headset plug events.
     */
    public final class VolumeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.d("BroadcastReceiver onChange action is : " + intent.getAction());
            String action = intent.getAction();
            if (AudioManager.RINGER_MODE_CHANGED_ACTION.equals(action) || "android.media.VOLUME_CHANGED_ACTION".equals(action)) {
                int streamType = intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", AudioManager.STREAM_SYSTEM);
                int streamValue = intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_VALUE", -1);
                // A broadcast value equal to the cached volume is ignored. Otherwise the cache
                // takes the broadcast value, and updateStreamVolume then reads the real volume
                // from AudioManager.
                if (streamType == AudioManager.STREAM_MUSIC && streamVolume != streamValue) {
                    streamVolume = streamValue;
                    onSoundVolumeChanged(updateStreamVolume(), false);
                }
            } else if (AudioManager.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
                if (intent.hasExtra("state")) {
                    // A state of 0 means unplugged and 1 plugged. Other values, or a missing
                    // extra, do not notify the subclass but still refresh the volume below.
                    if (intent.getIntExtra("state", 0) == 0) {
                        PlaybackBaseActivity.this.onHeadsetChanged(false);
                    } else if (intent.getIntExtra("state", 0) == 1) {
                        PlaybackBaseActivity.this.onHeadsetChanged(true);
                    }
                }
                // The cache is reset so the refresh is not skipped by a later comparison, and the
                // volume is pushed with the flag true.
                streamVolume = -1;
                onSoundVolumeChanged(updateStreamVolume(), true);
            }
        }
    }

    public final class MuteObserver extends ContentObserver {
        public MuteObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            updateMuteState();
        }

    }

    /**
     * Receives cover load results from the image loader. Only a completed load for the last
     * requested uri sets the art; every other outcome clears it.
     */
    public class AlbumArtListener extends com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener {
        public String loadingUri = null;

        public void setLoadingUri(String uri) {
            loadingUri = uri;
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
            Logger.d("SimpleImageLoadingListener onLoadingCancelled imageUri==" + imageUri);
            resetAlbumArt();
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            Logger.d("SimpleImageLoadingListener onLoadingComplete loadedUri==" + imageUri + ",mLoadingUri==" + loadingUri);
            // If uri A is loading when B is requested, loadingUri becomes B. When A then
            // completes, the names do not match and the art is cleared instead of set.
            if (!TextUtils.isEmpty(loadingUri) && loadingUri.equals(imageUri)) {
                playState.albumArt = loadedImage;
                albumArtUri = imageUri;
                PlaybackBaseActivity.this.onAlbumArtLoaded(playState.albumArt);
                PlaybackBaseActivity.this.sendAlbumArtRequest();
                return;
            }
            // A mismatch still notifies the subclass with null and sends an album art request,
            // which clears albumArtPending since there is no art.
            resetAlbumArt();
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
            Logger.d("SimpleImageLoadingListener onLoadingFailed imageUri==" + imageUri + ",failReason==" + failReason.toString());
            resetAlbumArt();
        }

        public final void resetAlbumArt() {
            playState.albumArt = null;
            PlaybackBaseActivity.this.onAlbumArtLoaded(playState.albumArt);
            PlaybackBaseActivity.this.sendAlbumArtRequest();
        }
    }

    /**
     * Static, holding the activity only through a WeakReference, so the binder stub registered
     * with the service does not keep the activity reachable. Calls are dropped once the activity
     * is collected.
     */
    public static class PlaybackCallback extends IPlaybackCallback.Stub {
        public WeakReference<PlaybackBaseActivity> activityRef = null;

        public PlaybackCallback(PlaybackBaseActivity instance) {
            activityRef = new WeakReference<>(instance);
        }

        @Override
        public void onPrepare(boolean prepare) throws RemoteException {
            Logger.i("PlaybackCallback onPrepare(boolean prepared) : " + prepare);
            if (activityRef != null) {
                PlaybackBaseActivity instance = activityRef.get();
                if (instance != null) {
                    instance.onPrepareChanged(prepare);
                }
            }
        }
    }

    /**
     * Dispatches the service's action broadcasts registered in registerReceivers to the matching
     * subclass hooks.
     */
    public final class PlaybackActionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            Logger.d("BroadcastReceiver onChange action is : " + action);
            final boolean queueChanged =
                    "com.mitara.music.queuechanged".equals(action);
            if ("com.mitara.music.album_art_loaded".equals(action)) {
                loadAlbumCover(intent);
            } else if ("com.mitara.music.playlist_end".equals(action)) {
            } else if ("com.mitara.music.shufflemodechanged".equals(action)
                    || "com.mitara.music.repeatmodechanged".equals(action)) {
                // Mode changes are passed on only while the service is bound.
                if (PlaybackBaseActivity.this.isServiceConnected()) {
                    PlaybackBaseActivity.this.onPlayingModeChanged();
                }
            } else if (queueChanged) {
                // The queue size from the broadcast is used only when MusicUtils2.isQueueChanged
                // is true; otherwise the subclass gets 0.
                int nowPlayingLength = MusicUtils2.isQueueChanged() ? intent.getIntExtra("queue_size", 0) : 0;
                PlaybackBaseActivity.this.onPlayListChanged(nowPlayingLength);

            } else if ("com.mitara.music.playlist_sequence_changed".equals(action)) {
                onPlayListSequenceChanged();
            } else if ("com.mitara.music_back_to_playback".equals(action)) {
                onBackToPlayback();
            }
        }
    }

    public void setShuffleEnabled(boolean isEnabled) {
        MusicUtils2.forcePlay(isEnabled);
    }

    /**
     * Raises requestCount before the seek. The stored position is updated only for a non-null
     * result of zero or more; a failed seek leaves it unchanged.
     */
    public void seekTo(long position) {
        requestCount++;
        MusicUtils2.seekAsync(position, new Callback<Long>() {
            @Override
            public void call(Long result) {
                if (result != null && result >= 0) {
                    playState.position = result;
                }
            }
        });
    }

    /**
     * Sends the URI, which may be null, to the work handler as message 5 under its uriKey. Before
     * init or after release the request is dropped without notice.
     */
    public final void sendRequestForPath(Uri uri) {
        if (workHandler != null) {
            Logger.d("sendRequestForPath data : " + uri);
            Message message = Message.obtain();
            Bundle bundle = new Bundle();
            bundle.putParcelable(MediaMessageHandler.uriKey, uri);
            message.what = 5;
            message.setData(bundle);
            workHandler.sendMessage(message);
        }
    }
}
