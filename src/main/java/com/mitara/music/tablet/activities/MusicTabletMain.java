package com.mitara.music.tablet.activities;

import android.animation.Animator;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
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
import android.os.Message;
import android.os.Parcelable;
import android.os.RemoteException;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.DragEvent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import app.music.core.StartupHelper;
import app.cloud.bean.SongInfo;
import app.music.core.layout.ControlLayoutHelper;
import app.download.DownloadObserver;
import app.music.drawable.AlbumArtDrawable;
import app.data2.LoadingDialog;
import app.data2.LyricLoader;
import app.data2.Navigator;
import app.data2.ShareHelper2;
import app.lyrics.LyricFile;
import app.presenter.DownloadPresenter;
import app.presenter.LoginActivityPresenter;
import app.presenter.PlaybackPresenter;
import app.dj.DJayManager;
import app.service.ContextHolder;
import app.music.tablet.popup.PlaybackMoreActionPopupWindow;
import app.music.util.ExtrasUtils;
import app.music.util.FileUtils;
import app.music.util.Id3EditNavigator;
import app.music.util.Logger;
import app.music.util.MediaMessageHandler;
import app.music.util.MusicUtils;
import app.music.util.MusicUtils2;
import app.music.util.RxUtils;
import app.music.util.SettingsUtils;
import app.music.util.SleepTimerDialog;
import app.music.util.SmartisanCompat;
import app.music.util.TrackerReporter;
import app.music.util.ViewUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.mitara.music.R;
import com.mitara.music.service.SmartisanMusicService;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;
import com.mitara.music.ActivityState;
import com.mitara.music.INfcConnectionListener;
import com.mitara.music.IPlayback;
import com.mitara.music.IPlaybackCallback;
import com.mitara.music.IReceivedActionViewListener;
import com.mitara.music.IMitaraMusicService;
import com.mitara.music.SmartisanApplication;
import com.mitara.music.base.IPlaylistController;
import com.mitara.music.base.OnGotPickerResult;
import com.mitara.music.base.OnGotPickerResultListener;
import com.mitara.music.data.SyncService;
import com.mitara.music.entity.Track;
import com.mitara.music.fragments.FragmentController;
import com.mitara.music.listeners.IPlaybackListener;
import com.mitara.music.listeners.LrcViewListener;
import com.mitara.music.mediaRouter.IMediaRouterCallBack;
import com.mitara.music.mvp.views.PlaybackView;
import com.mitara.music.service.Callback;
import com.mitara.music.tablet.base.OnActivityResultListener;
import com.mitara.music.tablet.base.SearchTextChangeListener;
import com.mitara.music.tablet.fragments.NowPlayingTracksDialogFragment;
import com.mitara.music.tablet.fragments.SearchTabletFragment;
import com.mitara.music.tablet.fragments.SettingTabletDialogFragment;
import com.mitara.music.ui.widgets.AlphaImageView;
import com.mitara.music.ui.widgets.LrcView;
import com.mitara.music.ui.widgets.NeedleView;
import com.mitara.music.ui.widgets.NoClickSeekBar;
import com.mitara.music.ui.widgets.NoSongTurntables;
import com.mitara.music.ui.widgets.PlaybackSeekBar;
import com.mitara.music.ui.widgets.ReadyPlayButton;
import com.mitara.music.ui.widgets.RepeatingImageButton;
import com.mitara.music.ui.widgets.Turntables;
import com.mitara.music.utils.ImageGetter;
import com.mitara.music.utils.SingleMediaScanner;

import java.io.File;
import java.lang.ref.WeakReference;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.Subscription;
import rx.functions.Action1;

import mitara.api.LayoutParamsSmt;
import mitara.widget.SmartisanSpinnerView;
import mitara.widget.TitleBar;

/**
 * Implements the playback, needle, turntable, lyric and presenter interfaces itself, so those
 * widgets, the presenters and the service callbacks all call straight back into this activity and
 * share its public fields. The binder callback classes near the end reach it only through weak
 * references and move their work onto the main thread with runOnUiThread or uiHandler.
 */
public class MusicTabletMain extends BaseColumnActivity implements IPlayback,
        ServiceConnection, INfcConnectionListener, IReceivedActionViewListener,
        SingleMediaScanner.OnMyScanCompletedListener, View.OnClickListener, NeedleView.onNeedleCallback,
        Turntables.TouchListener, LrcViewListener, PlaybackView, OnGotPickerResult,
        IPlaybackListener, IPlaylistController {
    /**
     * Held while releaseBitmaps recycles albumBitmap and backgroundBitmap and drops albumDrawable,
     * so those three steps run as one block for any other code that takes this static lock.
     */
    public static final Object albumArtLock = new Object();
    public int fragmentContainerId;
    public boolean firstArtPending;
    public View noSongContainer;
    public NoSongTurntables noSongTurntables;
    /**
     * Set by showPlaybackContainer when it is called before the activity is resumed; onPostResume
     * repeats the call and onPause clears the flag.
     */
    public boolean pendingShowOnResume;
    public boolean isResumed;
    /**
     * Id of the track held in currentTrack, or 0 when there is none; the seek repeat listeners
     * compare it with the id tagged on the held button.
     */
    public long currentTrackId;
    public IntentFilter operatingModeFilter;
    /**
     * Offset in milliseconds at which the last real seek was sent during a held seek; seekForward
     * and seekBackward send a new seek only once the offset has grown more than 250 past it.
     */
    public long seekStartOffset;
    public SettingTabletDialogFragment settingsDialog;
    /**
     * Result of isScratchable for the current track, set by initForScratch; onDown shows its
     * explanatory toasts only when this is false.
     */
    public boolean canScratch;
    /**
     * True when the last turntable touch paused a playing track; onUp uses it to decide whether to
     * restart playback and then clears it.
     */
    public boolean resumedOnTouch;
    public AudioManager audioManager;
    public LoadingDialog loadingDialog;
    public NfcAdapter nfcAdapter;
    public DisplayImageOptions imageOptions;
    public DJayManager scratchController;
    public MediaMessageHandler workHandler;
    public ScreenOnReceiver screenOnReceiver;
    public HandlerThread workThread;
    public QueueChangeReceiver queueChangeReceiver;
    public Track currentTrack;
    public MetaDataChangedReceiver metaDataReceiver;
    public SleepTimerDialog sleepTimerDialog;
    public PlayStateReceiver playStateReceiver;
    public CountDownTimer positionTimer;
    public SoundVolumeObserver soundVolumeObserver;
    public PlaybackMoreActionPopupWindow moreActionDialog;
    public VolumeChangeReceiver volumeReceiver;
    public PhoneStateReceiver phoneStateReceiver;
    public AlbumChangeObserver albumObserver;
    public OnGotPickerResultListener pickerListener;
    public ScratchingRecordsObserver scratchObserver;
    /**
     * Decoded in initPlaybackViews and recycled in releaseBitmaps.
     */
    public Bitmap defaultArtBitmap;
    public StreamDevicesReceiver streamDevicesReceiver;
    public Bitmap albumBitmap;
    public LrcView lrcView;
    public Bitmap backgroundBitmap;
    public Turntables turntables;
    public Drawable albumDrawable;
    public View audioContainer;
    public PlaybackCallback playbackCallback;
    public NeedleView needleView;
    public RouterCallback routerCallback;
    public PlaybackSeekBar playbackSeekBar;
    public PlaybackPresenter playbackPresenter;
    public AlphaImageView albumArtView;
    public DownloadPresenter downloadPresenter;
    public View bottomBar;
    public DownloadObserver downloadObserver;
    public ViewGroup playbackContainer;
    public Subscription trackSubscription;
    public ImageButton loginButton;
    public ImageButton downloadButton;
    public RepeatingImageButton collectButton;
    public RepeatingImageButton nextButton;
    public TitleBar titleBar;
    public RepeatingImageButton prevButton;
    public ImageView rightImageView;
    public ReadyPlayButton playPauseButton;
    public ImageButton repeatButton;
    public ImageButton shuffleButton;
    public NoClickSeekBar volumeSeekBar;
    public ImageView lyricsToggleView;
    /**
     * Key of the album art last requested or loaded; loadAlbumCover skips a new load when the key
     * is unchanged, unless the offline mode changed.
     */
    public String currentAlbumArtUri;
    public LoginActivityPresenter loginPresent;
    /**
     * Duration in milliseconds as last set by updateDurationAndProgress; the needle, scratch and
     * seek arithmetic use this copy, not playbackState.duration.
     */
    public long duration;
    public boolean isAddMode;
    public boolean isEditRingMode;
    public int stateValue;
    public boolean isScratching;
    public int maxVolume;
    public ContextHolder serviceToken;
    /**
     * Bumped on every progress broadcast, every asynchronous seek and every playbackState reset;
     * its current value travels as arg1 of message 0 to the work handler.
     */
    public int seekCounter;
    public String currentTag;
    /**
     * Track id whose lyric was last applied, or -1 after an empty or failed load; loadLyric does
     * nothing for a track with this id.
     */
    public long lastLyricTrackId;
    public boolean isPlayingRadio;
    /**
     * Page type shown in the left column; -1 until the first showPage, so that first call is never
     * skipped as a repeat.
     */
    public int currentPage = -1;
    public SearchTextChangeListener searchListener = null;
    public String lastAlbumUri = null;
    /**
     * Set from the tab index by updateSearchContentType and sent with every search.
     */
    public int searchContentType = 0;
    public OnActivityResultListener activityResultListener = null;
    /**
     * Run on MusicUtils.executor at every onResume, so both sync actions start off the main thread
     * each time the screen comes back.
     */
    public Runnable syncRunnable = new Runnable() {
        @Override
        public void run() {
            SyncService.startWithAction(SmartisanApplication.getApplication(), "com.mitara.music.SYNC_MEDIA");
            SyncService.startWithAction(SmartisanApplication.getApplication(), "com.mitara.music.SYNC_USER_DATA");
        }
    };
    /**
     * Last music stream volume in device steps, not the times-ten bar scale; -1 marks it stale,
     * which makes setVolume and the volume receiver treat any new reading as a change.
     */
    public int currentVolume = -1;
    /**
     * Offline-mode snapshot taken in initPlayer, onStopState and AlbumChangeObserver;
     * needsAlbumReload compares the live value with it.
     */
    public boolean lastOfflineMode = false;
    /**
     * Target position in milliseconds while a seek is under way, or -1 when none; updateProgress
     * and updateDurationAndProgress show it instead of the reported position so the bar does not
     * jump back.
     */
    public long pendingSeekPosition = -1L;
    /**
     * True while the user holds the seek bar or lifts the needle; updateProgress leaves the bar
     * alone while it is set.
     */
    public boolean isNeedleDown = false;
    /**
     * True once updateAlbumArt has handed a bitmap to the work handler; message 106 results reach
     * the turntable only while it is set, so a late result after the art was cleared is dropped.
     */
    public boolean albumArtPosted = false;
    /**
     * Snapshot of the scratching setting from initPlayer and onStopState; isNeedReloadDefaultAlbum
     * compares the live setting with it.
     */
    public boolean scratchEnabled = false;
    /**
     * True while the user drags the volume bar; onSoundVolumeChanged does not move the thumb
     * meanwhile.
     */
    public boolean isVolumeTracking = false;
    /**
     * Service position captured on the first repeat of a held seek; later offsets are measured
     * from it, not from the moving position.
     */
    public long savedPosition = 0L;
    /**
     * Starts with the ringer-mode action; registerReceivers adds the volume and headset actions
     * before volumeReceiver is registered with it.
     */
    public final IntentFilter ringerFilter = new IntentFilter(AudioManager.RINGER_MODE_CHANGED_ACTION);
    /**
     * One listener reused for every album-art load; it remembers only the latest requested URI.
     */
    public AlbumArtLoadingListener imageLoadingListener = new AlbumArtLoadingListener();
    // Handles results posted back from the work handler.
    public final Handler.Callback handlerCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // Results carry their values in the message bundle, except message 106, whose bitmap
            // comes in obj.
            Bundle data = message.getData();
            switch (message.what) {
                // Buffer progress in percent. Below 100, message 2184 is scheduled 800 ms later,
                // which queries the work handler again, so buffering is polled until it reports
                // 100.
                case 100:
                    playbackState.bufferProgress = data.getLong("key_buffer_progress");
                    if (playbackState.bufferProgress != 100L) {
                        uiHandler.sendEmptyMessageDelayed(2184, 800L);
                    }
                    break;
                case 101:
                    // Album art from the work handler is stored, offered to onAlbumArtLoaded, and
                    // sent straight back to the work handler as message 6 carrying the bitmap.
                    playbackState.albumArt = (Bitmap) data.getParcelable("key_album_art");
                    onAlbumArtLoaded(playbackState.albumArt);
                    if (workHandler != null && playbackState.albumArt != null) {
                        Message colorMessage = Message.obtain();
                        colorMessage.what = 6;
                        colorMessage.obj = playbackState.albumArt;
                        workHandler.sendMessage(colorMessage);
                    }
                    break;
                case 105:
                    // The work handler supplies a path under key_convert_uri, which is played like
                    // any local path.
                    String path = data.getString("key_convert_uri");
                    playAudioPath(path);
                    break;
                case 106:
                    // The bitmap is applied only while albumArtPosted is true, so a result that
                    // arrives after the art was cleared does not reappear.
                    if (albumArtPosted) {
                        Bitmap bitmap = (Bitmap) message.obj;
                        setAlbumBitmap(bitmap);
                    }
                    break;
                case 2184:
                    // Sends message 0 with the current seekCounter; skipped once
                    // releaseWorkHandler has dropped the handler, which also ends the polling
                    // loop.
                    if (workHandler != null) {
                        Message seekMessage = Message.obtain();
                        seekMessage.what = 0;
                        seekMessage.arg1 = seekCounter;
                        workHandler.sendMessage(seekMessage);
                    }
                    break;
                default:
                    break;
            }
            // Returning false lets the Handler's own handleMessage run too; uiHandler is a plain
            // Handler, so that adds nothing.
            return false;
        }
    };
    /**
     * Created with the constructing thread's looper, which for an activity is the main thread; all
     * delayed runnables and work-handler results in this class run through it.
     */
    public final Handler uiHandler = new Handler(handlerCallback);
    /**
     * The single record of what the service last reported; broadcasts and the position timer write
     * it, and the view updates read it.
     */
    public final PlaybackState playbackState = new PlaybackState();
    public boolean isCenterTextShown = false;
    public final SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            // Seek bar progress is whole seconds, so 95 becomes 95000 ms for the lyric highlight
            // and the needle.
            long position = progress * 1000L;
            if (lrcView.getVisibility() == View.VISIBLE) {
                lrcView.highlightTime(position);
            }
            // Only user drags rotate the needle here; updates set in code leave it to the callers.
            if (fromUser) {
                needleView.updateRotation(position);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            // Holding the bar restarts the seek throttle, sets isNeedleDown so updateProgress
            // stops moving the bar, and pauses playback if it was playing.
            seekStartOffset = 0L;
            isNeedleDown = true;
            pauseIfPlaying();
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            // Skipped when something else, such as a needle drop, a track change or onStop, has
            // already cleared isNeedleDown.
            if (!isNeedleDown) {
                return;
            }
            isNeedleDown = false;
            // The target sits in pendingSeekPosition only while seekTo and the needle update run,
            // then is cleared so reported positions take over again.
            pendingSeekPosition = bar.getProgress() * 1000L;
            seekTo(pendingSeekPosition, false);
            needleView.updateRotation(pendingSeekPosition);
            pendingSeekPosition = -1L;
        }
    };
    /**
     * Works only while the service plays. The first call (repeatCount 0) tags the button with the
     * current track id; later calls seek backward only while that id still matches, so seeking
     * stops once the track changes.
     */
    public final RepeatingImageButton.RepeatListener prevRepeatListener = new RepeatingImageButton.RepeatListener() {
        @Override
        public void onRepeat(View view, long howLong, int repeatCount) {
            if (!MusicUtils2.isServicePlaying()) {
                return;
            }
            if (repeatCount == 0) {
                view.setTag(Long.valueOf(currentTrackId));
            }
            try {
                // Any exception from reading or casting the tag is printed and the repeat is
                // skipped.
                if (view != null && currentTrackId == ((Long) view.getTag()).longValue()) {
                    seekBackward(repeatCount, howLong);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Same scheme as prevRepeatListener, seeking forward; seekForward moves to the next track when
     * the target passes the duration, which changes currentTrackId and ends the hold's seeking.
     */
    public final RepeatingImageButton.RepeatListener nextRepeatListener = new RepeatingImageButton.RepeatListener() {
        @Override
        public void onRepeat(View view, long howLong, int repeatCount) {
            if (!MusicUtils2.isServicePlaying()) {
                return;
            }
            if (repeatCount == 0) {
                view.setTag(Long.valueOf(currentTrackId));
            }
            try {
                if (view != null && currentTrackId == ((Long) view.getTag()).longValue()) {
                    seekForward(repeatCount, howLong);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Registered in initPlayer and unregistered in releasePlayer, so it lives from onCreate to
     * onDestroy; its handler only logs.
     */
    public final BroadcastReceiver playListEndReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onPlayListPlayBackEnd();
        }
    };
    /**
     * Posted by ScreenOnReceiver one second after the device is unlocked.
     */
    public Runnable resumeUpdateRunnable = new Runnable() {
        @Override
        public void run() {
            restoreKeepScreenOn();
        }
    };
    /**
     * Handed to needleView.runWhenReady by playPauseSong, so the service is asked to play only
     * when the needle is ready.
     */
    public Runnable playRunnable = new Runnable() {
        @Override
        public void run() {
            Logger.warn("play runnable is call");
            MusicUtils2.playService();
        }
    };
    /**
     * Posted by onMetaDataChanged one second after a change to a different track and album.
     * onAlbumArtLoaded and setAlbumBitmap remove it; if it still runs, the turntable shows the
     * local default when the track is scratchable and the online default otherwise.
     */
    public final Runnable albumArtTimeout = new Runnable() {
        @Override
        public void run() {
            if (isScratchable(currentTrack)) {
                turntables.setDrawableResource(R.drawable.turntable_default_art_local);
            } else {
                turntables.setDrawableResource(R.drawable.turntable_default_art_online);
            }
        }
    };
    /**
     * Debounced by scheduleVolumeUpdate; refreshes the volume bar with animation.
     */
    public final Runnable volumeRunnable = new Runnable() {
        @Override
        public void run() {
            onSoundVolumeChanged(getCurrentVolume(), true);
        }
    };
    public View.OnDragListener dragListener;
    public BroadcastReceiver operatingModeReceiver;

    public MusicTabletMain() {
        new Runnable() {
            @Override
            public void run() {
                updateRightImageView();
            }
        };
        dragListener = new View.OnDragListener() {
            @Override
            public boolean onDrag(View view, DragEvent event) {
                int action = event.getAction();
                if (action == DragEvent.ACTION_DRAG_STARTED) {
                    ClipDescription clipDescription = event.getClipDescription();
                    if (clipDescription == null) {
                        return false;
                    }
                    try {
                        clipDescription.validate();
                    } catch (Exception e) {
                        logWarning("DragEvent clipDescription error:" + e.toString());
                        e.printStackTrace();
                        return false;
                    }
                    return clipDescription.hasMimeType("audio/*") || clipDescription.hasMimeType("text/*");
                }
                if (event.getAction() == DragEvent.ACTION_DROP) {
                    ClipData clipData = event.getClipData();
                    // A drop with at least one item is reported as handled even when none of its
                    // URIs used the file scheme.
                    if (clipData != null && clipData.getItemCount() != 0) {
                        final ArrayList<Uri> uris = new ArrayList<>();
                        int itemCount = clipData.getItemCount();
                        for (int i = 0; i < itemCount; i++) {
                            Uri uri = clipData.getItemAt(i).getUri();
                            logInfo("DragEvent data get item uri:" + uri);
                            if (uri != null && "file".equalsIgnoreCase(uri.getScheme())) {
                                uris.add(uri);
                            } else {
                                logWarning("DragEvent drag data uri not support " + uri);
                            }
                        }
                        if (uris.size() > 0) {
                            logInfo("DragEvent uris:" + uris);
                            MusicUtils.executor.execute(new Runnable() {
                                @Override
                                public void run() {
                                    addFilesToPlayqueue(uris);
                                }
                            });
                        }
                        return true;
                    }
                    logWarning("DragEvent drag data empty or size 0 " + clipData + " " + event);
                }
                return false;
            }
        };
        // Registered in onCreate and removed in onDestroy. An intent without the mode extra reads
        // -1 and is ignored; the layout change runs on the UI thread and is skipped once the
        // activity is finishing.
        operatingModeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, Intent intent) {
                final int mode = intent.getIntExtra("revone.extra.OPERATING_MODE", -1);
                if (mode == -1) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing() && noSongTurntables != null) {
                            Resources resources = getResources();
                            float topMargin = resources.getDimension(R.dimen.tab_tray_margin_top);
                            new DisplayMetrics();
                            // A display density of exactly 1.5 takes the alternative top-margin
                            // dimension.
                            if (getResources().getDisplayMetrics().density == 1.5F) {
                                topMargin = resources.getDimension(R.dimen.tab_tray_margin_top_4K);
                            }
                            RelativeLayout.LayoutParams layoutParams =
                                    (RelativeLayout.LayoutParams) noSongTurntables.getLayoutParams();
                            // Mode 0 adds the tab margin, passed through dpToPx, on top of the
                            // base margin; every other mode uses the base margin alone.
                            layoutParams.topMargin = (int) (mode == 0
                                    ? topMargin + MusicUtils2.dpToPx(context, resources.getDimension(R.dimen.music_tablet_song_tray_tab_margin))
                                    : topMargin);
                            noSongTurntables.setLayoutParams(layoutParams);
                        }
                    }
                });
            }
        };
    }

    /**
     * True for NFC, VIEW and SEARCH launches; onPlayListChanged folds it into the flag it passes
     * to showPlaybackContainer.
     */
    public boolean isExternalIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            return false;
        }
        String action = intent.getAction();
        return "android.nfc.action.NDEF_DISCOVERED".equals(action)
                || Intent.ACTION_VIEW.equals(action)
                || Intent.ACTION_SEARCH.equals(action);
    }

    public boolean isHeadsetPlugged() {
        return audioManager.isWiredHeadsetOn();
    }

    /**
     * Called once from onCreate before initPlaybackViews. Sets up audio and NFC (the adapter is
     * null on devices without NFC), album-art image options, the presenters and the playlist-end
     * receiver; releasePlayer undoes the receivers and presenters in onDestroy.
     */
    public final void initPlayer() {
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        registerScreenOnReceiver();
        // Album art is loaded at its exact scale, not cached in memory, as ARGB_8888, and
        // centre-cropped to 720 by 720 by the post-processor; ImageGetter.uriProcessor goes to the
        // downloader as its extra.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.imageScaleType(ImageScaleType.EXACTLY);
        builder.resetViewBeforeLoading(false);
        builder.cacheInMemory(false);
        builder.bitmapConfig(Bitmap.Config.ARGB_8888);
        builder.extraForDownloader(ImageGetter.uriProcessor);
        builder.postProcessor(new BitmapProcessor() {
            @Override
            public Bitmap process(Bitmap bitmap) {
                return ImageGetter.centerCropBitmap(bitmap, 720, 720);
            }
        });
        imageOptions = builder.build();
        // Runs before onResume registers the queue receiver, so a launch that brings its own
        // request does not first see the old sticky queue state.
        removeQueueChangedIfNeed();
        // Stops whatever the shared loader is still running before this screen starts its own
        // loads.
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().stop();
        }
        // The first art after creation goes straight into the turntable through applyArtBitmap or
        // applyDefaultResource; later art is faded in.
        firstArtPending = true;
        scratchController = new DJayManager();
        playbackPresenter = new PlaybackPresenter();
        downloadPresenter = new DownloadPresenter();
        downloadPresenter.init();
        Intent intent = getIntent();
        if (intent != null) {
            // Initial radio flag from the launch extra; onMetaDataChanged later replaces it with
            // the current track's own radio flag.
            isPlayingRadio = ExtrasUtils.getExtraOrDefault(intent, "launch_radio_activity",
                    Boolean.valueOf(false)).booleanValue();
            ExtrasUtils.getExtraOrDefault(intent, "launch_from_music", Boolean.valueOf(false)).booleanValue();
        }
        playbackPresenter.attachView(this);
        loadingDialog = new LoadingDialog(this);
        downloadPresenter.attachView(loadingDialog);
        sendBroadcast(new Intent("com.mitara.music.destroy_no_songs_activity"));
        // Snapshots the offline mode and scratching setting so later checks can see whether they
        // changed.
        lastOfflineMode = MusicUtils.isOfflineMode(this);
        scratchEnabled = SettingsUtils.isScratchingRecordsEnabled(this);
        // Removing the sticky playlist_end first keeps the receiver registered next from firing at
        // once for a playlist that ended earlier.
        removeStickyBroadcast(new Intent("com.mitara.music.playlist_end"));
        IntentFilter playListEndFilter = new IntentFilter();
        playListEndFilter.addAction("com.mitara.music.playlist_end");
        registerReceiver(playListEndReceiver, playListEndFilter);
    }

    /**
     * Counterpart of initPlayer, called from onDestroy: recycles bitmaps, drops pending UI
     * messages and the work thread, and unregisters the playlist-end receiver.
     * showPausedState(false) stops needle and turntable without touching the play button.
     */
    public final void releasePlayer() {
        releaseBitmaps();
        unregisterScreenOnReceiver();
        uiHandler.removeCallbacksAndMessages(null);
        releaseWorkHandler();
        if (moreActionDialog != null) {
            moreActionDialog.setPlaybackListener((IPlaybackListener) null);
        }
        downloadPresenter.detachView();
        showPausedState(false);
        unregisterReceiver(playListEndReceiver);
        scratchController.release();
    }

    /**
     * When the service has no queue-change flag set, onPlayListChanged(0) sets the containers
     * directly; with the flag set, the sticky queuechanged broadcast delivered when
     * registerReceivers runs handles it instead. Also asks the window to draw during animations.
     */
    public final void onResumeState() {
        boolean queueChanged = MusicUtils2.isQueueChanged();
        logInfo("has queue changed flag:  " + queueChanged);
        if (!queueChanged) {
            onPlayListChanged(0);
        }
        WindowManager.LayoutParams params = getWindow().getAttributes();
        if (params != null) {
            LayoutParamsSmt.getInstance().set_drawDuringAnimation(params, true);
        }
    }

    public final void onStopState() {
        // Hardware volume keys go back to the ring stream while the screen is not visible; onStart
        // switches them to music again.
        setVolumeControlStream(AudioManager.STREAM_RING);
        IMitaraMusicService service = MusicUtils2.service;
        if (service != null && playbackCallback != null) {
            // The callback is cleared only when unregistering succeeds; a failure is logged and
            // the callback kept.
            try {
                service.unregisterPlaybackCallback(playbackCallback);
                playbackCallback = null;
            } catch (RemoteException e) {
                logError("unregisterPlaybackCallback error.", e);
            }
        }
        if (serviceToken != null) {
            MusicUtils2.unbindFromService(serviceToken);
            serviceToken = null;
        }
        // Fresh snapshots let onPostResume and the observers notice setting changes made while the
        // screen was stopped.
        lastOfflineMode = MusicUtils.isOfflineMode(this);
        scratchEnabled = SettingsUtils.isScratchingRecordsEnabled(this);
        isNeedleDown = false;
        scratchController.stop();
        // Silent: no toast when the screen-on flag is dropped on stop.
        clearKeepScreenOnFlag(true);
        unregisterRouterCallback();
        if (turntables != null) {
            turntables.endTouch();
        }
        if (needleView != null) {
            needleView.cancelTouch();
        }
        if (playbackSeekBar != null) {
            playbackSeekBar.cancelPress();
        }
        releaseWorkHandler();
        unregisterReceivers();
        playbackPresenter.onStop();
        downloadPresenter.onDestroy();
        if (playPauseButton != null) {
            playPauseButton.cancelAnimator();
        }
        releaseDownloadObserver();
    }

    /**
     * Restarts the timer of an open sleepTimerDialog and registers the router callback.
     */
    public void onServiceBound() {
        if (sleepTimerDialog != null && sleepTimerDialog.isShowing()) {
            sleepTimerDialog.resetTimer();
        }
        registerRouterCallback();
        MusicUtils2.refreshRouters();
    }

    /**
     * Called when the service disconnects; cancels a running sleep timer in the dialog.
     */
    public void dismissPickerDialog() {
        if (sleepTimerDialog != null) {
            sleepTimerDialog.cancelTimer();
        }
    }

    /**
     * A plain pause, unlike pausePlayback, which makes the service record a scratch pause.
     */
    public void stopPlayback() {
        playbackState.playState = SmartisanMusicService.PAUSED;
        MusicUtils2.pausePlayback();
    }

    /**
     * Local state is set before the service call so getPlayState reflects it at once. This is the
     * touch's pause (as the phone's): the service keeps it as a scratch pause, which seekTo and onUp
     * take back with restoreFromScratch to play on.
     */
    public void pausePlayback() {
        playbackState.playState = SmartisanMusicService.PAUSED;
        MusicUtils2.scratchPause();
    }

    /**
     * Used by the next button and Ctrl or Meta plus Right; any turntable or needle touch is ended
     * before the service moves to the next track.
     */
    public final void playNextKey() {
        turntables.endTouch();
        needleView.cancelTouch();
        MusicUtils2.playNext();
    }

    public final void playPrevKey() {
        turntables.endTouch();
        needleView.cancelTouch();
        MusicUtils2.playPrevious();
    }

    /**
     * Recycles the default art and any album or background bitmap not yet recycled, and releases
     * the lyric view, play button and needle; the album fields are nulled so nothing draws a
     * recycled bitmap.
     */
    public void releaseBitmaps() {
        if (defaultArtBitmap != null && !defaultArtBitmap.isRecycled()) {
            defaultArtBitmap.recycle();
        }
        if (lrcView != null) {
            lrcView.clear();
        }
        if (playPauseButton != null) {
            playPauseButton.release();
        }
        if (needleView != null) {
            needleView.release();
        }
        synchronized (albumArtLock) {
            if (albumBitmap != null && !albumBitmap.isRecycled()) {
                albumBitmap.recycle();
                albumBitmap = null;
            }
            if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
                backgroundBitmap.recycle();
                backgroundBitmap = null;
            }
            if (albumDrawable != null) {
                albumDrawable.setCallback(null);
                albumDrawable = null;
            }
        }
    }

    /**
     * Skipped while the user holds the seek bar or needle or is scratching. Shows
     * pendingSeekPosition when set, else the stored position; a position beyond the duration is
     * shown as 0. The secondary bar is duration times buffer percent over 100, in seconds: 240000
     * ms at 50 percent gives 120.
     */
    public final void updateProgress() {
        if (!isNeedleDown && !isScratching && playbackSeekBar != null) {
            long position = pendingSeekPosition;
            if (position < 0L) {
                position = getPosition();
            }
            long bufferProgress = getBufferProgress();
            playbackSeekBar.setSecondaryProgress((int) (duration * bufferProgress / 100L) / 1000);
            if (position < 0L) {
                position = 0L;
            }
            if (position >= 0L && duration > 0L) {
                long progress = position > duration ? 0L : position;
                playbackSeekBar.setProgress((int) progress / 1000);
            }
        }
    }

    /**
     * Puts the playlist title in the centre only when isCenterTextShown is set, and returns
     * whether it did.
     */
    public final boolean updateCenterText() {
        if (isCenterTextShown) {
            titleBar.setCenterText(R.string.playlist_title);
            return true;
        }
        return false;
    }

    /**
     * Restores the keep-screen-on flag, without a toast, when lyrics are on screen and the setting
     * is on. toggleKeepScreenOn(false, true) adds the flag and writes the setting back as true, so
     * the stored setting stays the same.
     */
    public final void restoreKeepScreenOn() {
        boolean keepScreenOn = MusicUtils2.isKeepScreenLight(this);
        if (lrcView != null && lrcView.getVisibility() == View.VISIBLE && keepScreenOn) {
            toggleKeepScreenOn(false, true);
        }
    }

    /**
     * Called from onResume. Each receiver and observer is created only when its field is null, so
     * a second resume without onStop registers nothing twice; unregisterReceivers, run from
     * onStopState, nulls the fields again.
     */
    public final void registerReceivers() {
        if (queueChangeReceiver == null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.mitara.music.album_art_loaded");
            filter.addAction("com.mitara.music.shufflemodechanged");
            filter.addAction("com.mitara.music.repeatmodechanged");
            filter.addAction("com.mitara.music.queuechanged");
            filter.addAction("com.mitara.music.playlist_sequence_changed");
            filter.addAction("com.mitara.music_back_to_playback");
            queueChangeReceiver = new QueueChangeReceiver();
            // Album-art, shuffle, repeat, queue, sequence and back-to-playback actions share one
            // receiver that sorts them by action.
            registerReceiver(queueChangeReceiver, new IntentFilter(filter));
        }
        if (metaDataReceiver == null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.mitara.music.metachanged");
            metaDataReceiver = new MetaDataChangedReceiver();
            // registerReceiver returns the current sticky metachanged intent, or null, and passing
            // it on applies the last known track at once instead of waiting for the next
            // broadcast.
            handleMetaChanged(registerReceiver(metaDataReceiver, new IntentFilter(filter)));
        }
        if (playStateReceiver == null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.mitara.music.playstatechanged");
            playStateReceiver = new PlayStateReceiver();
            // Same for play state: the last sticky state is applied immediately, and
            // handlePlayStateIntent returns at once for null.
            handlePlayStateIntent(registerReceiver(playStateReceiver, new IntentFilter(filter)));
        }
        if (soundVolumeObserver == null) {
            // This observer is given uiHandler, so its onChange runs on the main thread; the next
            // two observers get no handler.
            soundVolumeObserver = new SoundVolumeObserver(uiHandler);
            getContentResolver().registerContentObserver(
                    Settings.System.getUriFor("vibrate_when_ringing"), false, soundVolumeObserver);
        }
        if (albumObserver == null) {
            albumObserver = new AlbumChangeObserver(null);
            getContentResolver().registerContentObserver(
                    Settings.System.getUriFor(SmartisanCompat.KEY_FACE_RECOGNITION_ENABLED), false, albumObserver);
        }
        if (scratchObserver == null) {
            scratchObserver = new ScratchingRecordsObserver(null);
            getContentResolver().registerContentObserver(
                    Settings.System.getUriFor(SmartisanCompat.KEY_SCRATCHING_RECORDS), false, scratchObserver);
        }
        if (streamDevicesReceiver == null) {
            streamDevicesReceiver = new StreamDevicesReceiver();
            registerReceiver(streamDevicesReceiver, new IntentFilter("android.media.STREAM_DEVICES_CHANGED_ACTION"));
        }
        if (volumeReceiver == null) {
            // The music-volume and headset-plug actions join the ringer-mode action already in
            // ringerFilter, so one receiver covers all three.
            ringerFilter.addAction("android.media.VOLUME_CHANGED_ACTION");
            ringerFilter.addAction(Intent.ACTION_HEADSET_PLUG);
            volumeReceiver = new VolumeChangeReceiver();
            registerReceiver(volumeReceiver, ringerFilter);
        }
        if (phoneStateReceiver == null) {
            phoneStateReceiver = new PhoneStateReceiver();
            IntentFilter filter = new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
            registerReceiver(phoneStateReceiver, filter);
        }
    }

    /**
     * Called from onServiceBound; the callback holds the activity only weakly and is removed in
     * onStopState through unregisterRouterCallback.
     */
    public final void registerRouterCallback() {
        if (MusicUtils2.service != null) {
            try {
                routerCallback = new RouterCallback(this);
                MusicUtils2.service.registerMediaRouterCallback(routerCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Clears the observer's subscriptions before dropping it, so no late result touches the
     * download button.
     */
    public final void releaseDownloadObserver() {
        if (downloadObserver != null) {
            downloadObserver.clearSubscriptions();
            downloadObserver = null;
        }
    }

    /**
     * For a fresh NFC launch, or a VIEW or SEARCH launch carrying data, removes the sticky
     * queuechanged broadcast so the old queue is not reported when receivers register. Launches
     * from history keep it, since onServiceConnected does not replay their intent.
     */
    public final void removeQueueChangedIfNeed() {
        Intent intent = getIntent();
        if (intent != null) {
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) {
                logInfo("removeQueueChangedIfNeed no need remove queue changed");
                return;
            }
            String action = intent.getAction();
            if ("android.nfc.action.NDEF_DISCOVERED".equals(action)) {
                removeStickyBroadcast(new Intent("com.mitara.music.queuechanged"));
            } else if ((Intent.ACTION_VIEW.equals(action) || Intent.ACTION_SEARCH.equals(action))
                    && intent.getData() != null) {
                removeStickyBroadcast(new Intent("com.mitara.music.queuechanged"));
            }
        }
    }

    /**
     * Returns early until initPlaybackViews has run. Playing modes 0, 1 and 2 give repeat off, all
     * and one; shuffle modes 3 and 4 give shuffle off and on; other values leave the buttons as
     * they are.
     */
    public final void updatePlayingModeImage() {
        if (audioContainer == null) {
            logWarning("setPlayingModeImage mAudioContainer is null.");
            return;
        }
        switch (MusicUtils2.getPlayingMode()) {
            case 0:
                repeatButton.setBackgroundResource(R.drawable.tablet_repeat_off);
                repeatButton.setContentDescription(getString(R.string.repeat_none));
                break;
            case 1:
                repeatButton.setBackgroundResource(R.drawable.tablet_repeat_all);
                repeatButton.setContentDescription(getString(R.string.repeat_all));
                break;
            case 2:
                repeatButton.setBackgroundResource(R.drawable.tablet_repeat_one);
                repeatButton.setContentDescription(getString(R.string.repeat_single));
                break;
            default:
                break;
        }
        switch (MusicUtils2.getShuffleMode()) {
            case 3:
                shuffleButton.setBackgroundResource(R.drawable.tablet_shuffle_off);
                shuffleButton.setContentDescription(getString(R.string.shuffle_on));
                break;
            case 4:
                shuffleButton.setBackgroundResource(R.drawable.tablet_shuffle_on);
                shuffleButton.setContentDescription(getString(R.string.shuffle_off));
                break;
            default:
                break;
        }
    }

    /**
     * Registered from initPlayer and removed in releasePlayer; ACTION_USER_PRESENT arrives when
     * the user unlocks the device.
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
     * Needs a non-null currentTrack, which the title bar click handler checks before calling; the
     * dialog receives the track's order.
     */
    public final void showNowPlayingDialog() {
        Bundle bundle = new Bundle();
        bundle.putLong("order", currentTrack.getOrder());
        NowPlayingTracksDialogFragment fragment = new NowPlayingTracksDialogFragment();
        fragment.setArguments(bundle);
        fragment.show(getFragmentManager(), "1");
    }

    /**
     * Creates the background thread only once; its results come back through uiHandler.
     */
    public void initWorkHandler() {
        if (workHandler == null) {
            if (workThread == null) {
                workThread = new HandlerThread("work_thread_1");
                workThread.start();
            }
            workHandler = new MediaMessageHandler(uiHandler, workThread.getLooper());
        }
    }

    /**
     * The dialog instance is kept and reused, and shown only when it is not already added.
     */
    public final void showSettingDialog() {
        if (settingsDialog == null) {
            settingsDialog = new SettingTabletDialogFragment();
        }
        if (!settingsDialog.isAdded()) {
            settingsDialog.show(getFragmentManager(), "1");
        }
    }

    public final void unregisterScreenOnReceiver() {
        if (screenOnReceiver != null) {
            unregisterReceiver(screenOnReceiver);
            screenOnReceiver = null;
        }
    }

    public final void stopPositionTimer() {
        logInfo("CountDownTimer stopPostionTimer()");
        if (positionTimer != null) {
            positionTimer.cancel();
            positionTimer = null;
        }
    }

    @Override
    public void addToPlaylist(long playlistId, SongInfo song) {
        // A null song means a picker result for the registered listener. With a song and a
        // playlist id of zero or more, a net song without a local file is downloaded into the
        // playlist, and any other song is added by its database id found from its path.
        logInfo("addToPlaylist playlistId:" + playlistId + " mOnGotPickerResultListener:" + pickerListener
                + " song:" + song);
        OnGotPickerResultListener listener = pickerListener;
        if (listener != null && song == null) {
            listener.onGot(playlistId);
        } else if (song != null && playlistId >= 0L) {
            if (song.isNetSong() && !song.isFileExist()) {
                ArrayList<SongInfo> songs = new ArrayList<>();
                songs.add(song);
                downloadPresenter.downloadSongs(songs, playlistId);
            } else {
                MusicUtils2.addIdToPlaylist(MusicUtils2.getTrackIdFromDb(song.getPath()), playlistId);
            }
        }
    }

    /**
     * Called from onStopState and releasePlayer.
     */
    public void releaseWorkHandler() {
        if (workHandler != null) {
            workHandler.removeCallbacksAndMessages(null);
            workHandler = null;
            // The thread is quit only together with an existing handler; a thread left without a
            // handler is reused by initWorkHandler.
            if (workThread != null && workThread.isAlive()) {
                workThread.quit();
                workThread = null;
            }
        }
        // Also cancels the lyric load and the position timer, and drops every pending UI message,
        // which ends the buffer polling and cancels the art timeout and the volume refresh.
        RxUtils.unsubscribeSafely(trackSubscription);
        stopPositionTimer();
        uiHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Shows playing only when a position is known; after a reset the stored position is -1 and the
     * views are left as they are.
     */
    public final void showPlayingState() {
        long position = getPosition();
        if (position >= 0L) {
            playPauseButton.stopSpinning();
            turntables.play();
            needleView.play(getDuration(), position);
            playPauseButton.setBackgroundResource(R.drawable.tablet_pause_button);
            playPauseButton.setContentDescription(getString(R.string.pause));
        }
    }

    @Override
    public void changeLyricState() {
        if (lrcView != null && lrcView.getVisibility() == View.VISIBLE) {
            animateLyricsVisible(false);
        }
    }

    @Override
    public void checkIsCollectedSong() {
        if (currentTrack != null) {
            playbackPresenter.favoriteTrack(currentTrack);
        }
    }

    /**
     * Serialises the whole Track to JSON with Gson and wraps it in one MIME record of type
     * application/com.mitara.music.beam, which processNfcIntent reads back; a null track yields no
     * message.
     */
    @Override
    public NdefMessage createNfcMessage(Track track) {
        if (track != null) {
            String jsonString = new Gson().toJson(track);
            if (jsonString != null) {
                return new NdefMessage(new NdefRecord[]{
                        createNdefRecord("application/com.mitara.music.beam", jsonString.getBytes())});
            }
            logWarning("NdefMessage song is NUll");
        }
        return null;
    }

    /**
     * Undoes registerReceivers and nulls each field so the next onResume registers afresh.
     */
    public final void unregisterReceivers() {
        if (queueChangeReceiver != null) {
            unregisterReceiver(queueChangeReceiver);
            queueChangeReceiver = null;
        }
        if (metaDataReceiver != null) {
            unregisterReceiver(metaDataReceiver);
            metaDataReceiver = null;
        }
        if (playStateReceiver != null) {
            unregisterReceiver(playStateReceiver);
            playStateReceiver = null;
        }
        if (soundVolumeObserver != null) {
            getContentResolver().unregisterContentObserver(soundVolumeObserver);
            soundVolumeObserver = null;
        }
        if (albumObserver != null) {
            getContentResolver().unregisterContentObserver(albumObserver);
            albumObserver = null;
        }
        if (scratchObserver != null) {
            getContentResolver().unregisterContentObserver(scratchObserver);
            scratchObserver = null;
        }
        if (volumeReceiver != null) {
            unregisterReceiver(volumeReceiver);
            volumeReceiver = null;
        }
        if (streamDevicesReceiver != null) {
            unregisterReceiver(streamDevicesReceiver);
            streamDevicesReceiver = null;
        }
        if (phoneStateReceiver != null) {
            unregisterReceiver(phoneStateReceiver);
            phoneStateReceiver = null;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A down touch reaching a non-resumed activity is only logged; the event is still
        // dispatched.
        if (ev.getAction() == MotionEvent.ACTION_DOWN && !isResumed) {
            logWarning("Activity lifecycle error! Maybe not callback onResume. mIsResumed:" + isResumed);
        }
        try {
            // An IllegalArgumentException from view dispatch is printed and the event reported as
            // not handled instead of crashing.
            return super.dispatchTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        }
    }

    public final void unregisterRouterCallback() {
        IMitaraMusicService service = MusicUtils2.service;
        // The callback field is cleared only when unregistering succeeds.
        if (service != null && routerCallback != null) {
            try {
                service.unregisterRouterCallback(routerCallback);
                routerCallback = null;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void enableFavoriteBtn() {
        if (moreActionDialog != null && moreActionDialog.isShowing()) {
            moreActionDialog.setCollectEnabled(true);
        }
    }

    /**
     * Drops the presenter's subscriptions for the previous track and closes an open more-action
     * popup before the views are refilled.
     */
    public final void resetPlaybackView() {
        playbackPresenter.clearSubscriptions();
        if (moreActionDialog != null && moreActionDialog.isShowing()) {
            moreActionDialog.dismissPopup();
            moreActionDialog = null;
        }
        updateRightImageView();
    }

    /**
     * The background shows whether downloading this track needs the VIP role. The button is
     * enabled only when there is a current track and no cloud file exists for its album, id and
     * name.
     */
    public final void updateDownloadButton() {
        if (currentTrack != null) {
            boolean needVip = ShareHelper2.isVipRole(ShareHelper2.getDownloadUpgradeRole(ShareHelper2.toSongInfo(currentTrack)));
            logInfo("updateDownloadBtnState " + currentTrack.getTrackName() + " needVip:" + needVip);
            int resId = needVip ? R.drawable.tablet_download_vip_button : R.drawable.tablet_download_button;
            Drawable drawable = getResources().getDrawable(resId);
            downloadButton.setBackground(drawable);
        }
        if (currentTrack != null && !MusicUtils2.hasCloudFile(currentTrack.getAlbumName(),
                currentTrack.getTrackId(), currentTrack.getTrackName())) {
            downloadButton.setEnabled(true);
        } else {
            downloadButton.setEnabled(false);
        }
    }

    @Override
    public LoginActivityPresenter getLoginPresent() {
        return loginPresent;
    }

    /**
     * The presenter observes the new track even before the playback views exist. Radio shows the
     * collect, download, unlike and cover views and hides previous, repeat, shuffle and the bottom
     * bar, then refreshes the collect and download state; local playback does the reverse.
     */
    public final void updateForRadio() {
        playbackPresenter.registerContentObserver(currentTrack);
        if (audioContainer == null) {
            logWarning("updateForRadio mAudioContainer is null.");
            return;
        }
        if (isPlayingRadio()) {
            collectButton.setVisibility(View.VISIBLE);
            downloadButton.setVisibility(View.VISIBLE);
            prevButton.setVisibility(View.GONE);
            loginButton.setVisibility(View.VISIBLE);
            albumArtView.setVisibility(View.VISIBLE);
            repeatButton.setVisibility(View.GONE);
            shuffleButton.setVisibility(View.GONE);
            bottomBar.setVisibility(View.GONE);
            lrcView.setBackgroundResource(R.drawable.tablet_lyric_bg_online);
            checkIsCollectedSong();
            updateDownloadButton();
            checkDownloadState();
        } else {
            collectButton.setVisibility(View.GONE);
            prevButton.setVisibility(View.VISIBLE);
            loginButton.setVisibility(View.GONE);
            albumArtView.setVisibility(View.GONE);
            repeatButton.setVisibility(View.VISIBLE);
            shuffleButton.setVisibility(View.VISIBLE);
            bottomBar.setVisibility(View.VISIBLE);
            downloadButton.setVisibility(View.GONE);
            lrcView.setBackgroundResource(R.drawable.tablet_lyric_bg_local);
        }
    }

    /**
     * Debounces router refreshes: each call drops a pending refresh and schedules a new one 300 ms
     * later, so a burst of callbacks updates the volume bar once. Posting to uiHandler also moves
     * the work off the binder thread.
     */
    public void scheduleVolumeUpdate() {
        uiHandler.removeCallbacks(volumeRunnable);
        uiHandler.postDelayed(volumeRunnable, 300L);
    }

    @Override
    public void initForScratch(Track entity) {
        // Speed mode follows scratchability; a scratchable track gets its path as the DJ source,
        // any other gets null.
        boolean scratchable = isScratchable(entity);
        if (turntables != null) {
            turntables.setSpeedMode(scratchable);
            if (scratchable) {
                turntables.restoreState();
            }
        }
        scratchController.initDjSource(scratchable ? entity.getPath() : null);
        canScratch = scratchable;
    }

    @Override
    public boolean isAddModeState() {
        logInfo("isAddModeState mIsAddMode:" + isAddMode);
        return isAddMode;
    }

    @Override
    public boolean isEditRingMode() {
        logInfo("isEditRingMode mIsEditRingMode:" + isEditRingMode);
        return isEditRingMode;
    }

    @Override
    public boolean isNeedReloadDefaultAlbum() {
        // True when no album art is loaded and the scratching setting differs from the
        // scratchEnabled snapshot, since the default art differs between scratchable and other
        // tracks.
        return getAlbumArt() == null && SettingsUtils.isScratchingRecordsEnabled(this) != scratchEnabled;
    }

    @Override
    public boolean isPlayingRadio() {
        return isPlayingRadio;
    }

    @Override
    public boolean isTouchable() {
        // The turntable accepts touches except while the service holds a scratch pause.
        return !MusicUtils2.isPausedByScratch();
    }

    public final void updateRightImageView() {
        // Radio hides the title-bar button; local playback shows and enables it only with a track,
        // and with none also hides lyrics and closes an open sleep timer dialog.
        if (isPlayingRadio()) {
            rightImageView.setVisibility(View.INVISIBLE);
        } else {
            rightImageView.setVisibility(View.INVISIBLE);
            if (currentTrack == null) {
                rightImageView.setEnabled(false);
                animateLyricsVisible(false);
                if (sleepTimerDialog != null && !isFinishing() && sleepTimerDialog.isShowing()) {
                    sleepTimerDialog.dismiss();
                }
            } else {
                rightImageView.setVisibility(View.VISIBLE);
                rightImageView.setEnabled(true);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cover picks go to Id3EditNavigator and login requests to the login presenter; the
        // registered listener sees every result either way.
        if (Id3EditNavigator.isLocalPickRequest(requestCode)) {
            Id3EditNavigator.handleCoverResult(this, requestCode, resultCode, data);
        } else if (loginPresent.isLoginRequest(requestCode)) {
            loginPresent.onActivityResult(resultCode, data);
        }
        if (activityResultListener != null) {
            activityResultListener.onActivityForResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onAlbumArtLoaded(Bitmap albumArt) {
        uiHandler.removeCallbacks(albumArtTimeout);
        if (albumArt == null) {
            if (isScratchable(currentTrack)) {
                if (!applyDefaultResource(R.drawable.turntable_default_art_local)) {
                    turntables.setDrawableResource(R.drawable.turntable_default_art_local);
                }
            } else if (!applyDefaultResource(R.drawable.turntable_default_art_online)) {
                turntables.setDrawableResource(R.drawable.turntable_default_art_online);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Pops the current page's child back stack first; only when nothing was popped does the
        // activity handle back itself.
        if (!returnBackStackImmediate(getFragmentManager().findFragmentByTag(getCurrentTag()))) {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // Buttons are disabled for 500 ms by setEnabledDelayed so fast taps cannot send several
        // commands; next and previous lock each other since both change the track.
        switch (v.getId()) {
            case R.id.audio_player_next:
                setEnabledDelayed(nextButton, 500L);
                setEnabledDelayed(prevButton, 500L);
                playNextKey();
                break;
            case R.id.audio_player_play:
                setEnabledDelayed(playPauseButton, 500L);
                playPauseSong();
                break;
            case R.id.audio_player_prev:
                setEnabledDelayed(nextButton, 500L);
                setEnabledDelayed(prevButton, 500L);
                playPrevKey();
                break;
            // Repeat and shuffle go straight to the service; the icons change later through the
            // shuffle and repeat mode broadcasts.
            case R.id.audio_player_repeat: {
                setEnabledDelayed(repeatButton, 500L);
                IMitaraMusicService service = MusicUtils2.service;
                if (service != null) {
                    try {
                        service.cycleRepeat();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
            case R.id.audio_player_shuffle: {
                setEnabledDelayed(shuffleButton, 500L);
                IMitaraMusicService service = MusicUtils2.service;
                if (service != null) {
                    try {
                        service.toggleShuffle();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
            case R.id.btn_action_more:
                showMoreActionDialog(v);
                break;
            case R.id.collect_btn:
                setEnabledDelayed(collectButton, 500L);
                updateCollectState();
                break;
            case R.id.download_btn:
                // Downloads the current track as a single-item list; nothing happens without a
                // track.
                if (currentTrack != null) {
                    SongInfo songInfo = ShareHelper2.toSongInfo(currentTrack);
                    ArrayList<SongInfo> songInfos = new ArrayList<>();
                    songInfos.add(songInfo);
                    downloadPresenter.downloadSongs(songInfos);
                }
                break;
            case R.id.unlike_btn:
                setEnabledDelayed(nextButton, 500L);
                setEnabledDelayed(prevButton, 500L);
                setEnabledDelayed(loginButton, 500L);
                // Ends touches before asking the presenter to unlike; onUnlikedCompleted then
                // skips to the next track when it succeeds.
                turntables.endTouch();
                needleView.cancelTouch();
                playbackPresenter.unlikeTrack(this, currentTrack.getTrackId());
                break;
            default:
                break;
        }
    }

    @Override
    public void onCollected(boolean collected) {
        if (collected) {
            collectButton.setContentDescription(getString(R.string.saved_cancle));
            collectButton.setBackgroundResource(R.drawable.tablet_liked_button);
        } else {
            collectButton.setContentDescription(getString(R.string.action_collect_song));
            collectButton.setBackgroundResource(R.drawable.tablet_like_button);
        }
        if (moreActionDialog != null && moreActionDialog.isShowing()) {
            moreActionDialog.setCollectChecked(collected);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logInfo("onCreate");
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ViewGroup secondColumnLayout = getSecondColumnLayout();
        View contentView = LayoutInflater.from(this).inflate(R.layout.second_table_layout, null);
        secondColumnLayout.addView(contentView, params);
        fragmentContainerId = R.id.table_left;
        ((ViewGroup) contentView.findViewById(R.id.table_right))
                .addView(LayoutInflater.from(this).inflate(R.layout.playback_tablet, null), params);
        initTitleBar();
        initNoSongViews();
        StartupHelper.getInstance().init();
        // Drops on the whole column layout go through dragListener.
        super.columnLayout.setOnDragListener(dragListener);
        loginPresent = LoginActivityPresenter.create(this);
        showPage(BaseColumnActivity.fragmentClassNames[0], BaseColumnActivity.columnIndexes[0], null);
        initPlayer();
        initPlaybackViews();
        operatingModeFilter = new IntentFilter();
        operatingModeFilter.addAction("revone.action.OPERATING_MODE_CHANGED");
        registerReceiver(operatingModeReceiver, operatingModeFilter);
        // The setting bar's default content is replaced with a custom view whose button opens the
        // settings dialog.
        super.columnLayout.requestSettingBarFeature();
        View settingView = LayoutInflater.from(this).inflate(R.layout.custom_settingbar, null);
        View settingBar = getSettingBar();
        if (settingBar != null && settingBar instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) settingBar;
            group.removeAllViews();
            group.addView(settingView);
            settingView.findViewById(R.id.setting_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showSettingDialog();
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        // releasePlayer runs before super.onDestroy while the receivers are still registered; the
        // operating-mode receiver is removed last.
        releasePlayer();
        super.onDestroy();
        unregisterReceiver(operatingModeReceiver);
    }

    @Override
    public void onDown() {
        logInfo("Scratching onDown");
        long position = getPosition();
        long limit = duration - 3000L;
        if (position > limit) {
            position = limit;
        }
        long startPosition = position < 0L ? 0L : position;
        if (scratchController.trySeek(startPosition)) {
            isScratching = true;
            setNeedleEnabled(false);
        } else if (!canScratch) {
            if (!SettingsUtils.isScratchingRecordsEnabled(this)) {
                return;
            }
            if (currentTrack != null && currentTrack.isNetResource()) {
                showToast(R.string.net_not_scratch);
            } else if (MusicUtils.isEncrypted(currentTrack)) {
                showToast(R.string.cue_can_not_scratch);
            } else if (currentTrack != null && currentTrack.isCacheSong()) {
                showToast(R.string.str_cache_song_can_not_scratch);
            }
        }
        resumedOnTouch = pauseIfPlaying();
    }

    @Override
    public void onFlingEnd(boolean timeout) {
        logInfo("Scratching end");
        if (isScratching) {
            scratchController.pause();
        }
        setNeedleEnabled(true);
        isScratching = false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Bit 0x800 of the event flags selects isMacMode, in which Meta takes the place of Ctrl
        // for these shortcuts.
        boolean isMacMode = (event.getFlags() & 0x800) != 0;
        boolean isCtrlPressed = event.isCtrlPressed();
        boolean isMetaPressed = event.isMetaPressed();
        logInfo("onKeyDown isMacMode:" + isMacMode + ",isCtrlPressed:" + isCtrlPressed
                + ",isMetaPressed:" + isMetaPressed + ",keyCode:" + keyCode);
        // Ctrl or Meta with Up and Down changes volume by one step, Left and Right change track,
        // and F focuses the search field.
        if ((!isMacMode && isCtrlPressed) || (isMacMode && isMetaPressed)) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    adjustVolume(true);
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    adjustVolume(false);
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    playPrevKey();
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    playNextKey();
                    break;
                case KeyEvent.KEYCODE_F:
                    if (super.searchEditor != null) {
                        setSearchEditorFocusable(true);
                        super.searchEditor.requestFocus();
                    }
                    break;
                default:
                    break;
            }
        }
        // Ctrl plus K, or Meta plus comma, opens settings when a setting bar exists.
        if (((!isMacMode && isCtrlPressed && keyCode == KeyEvent.KEYCODE_K)
                || (isMacMode && isMetaPressed && keyCode == KeyEvent.KEYCODE_COMMA))
                && getSettingBar() != null) {
            logInfo("onKeyDown start settings");
            showSettingDialog();
        }
        // Volume keys adjust the music stream directly only when isVolumeKeyHandled allows;
        // otherwise they fall through to the default handling.
        if (isVolumeKeyHandled()) {
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, 0);
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, 0);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        logInfo("onKeyUp keyCode:" + keyCode);
        // Space toggles play and pause on key release and is consumed.
        if (keyCode == KeyEvent.KEYCODE_SPACE) {
            playPauseSong();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onLyricViewSingleTap() {
        animateLyricsVisible(false);
    }

    @Override
    public void onMetaDataChanged(Track entity) {
        logInfo("onMetaDataChanged entity:" + entity);
        if (entity != null && audioContainer == null) {
            initPlaybackViews();
        }
        // Both checks are false when either track is null, so any change to or from no track also
        // posts the art timeout.
        boolean isSameTrack = isSameTrack(entity, currentTrack);
        boolean isSameAlbum = isSameAlbum(entity, currentTrack);
        if (!isSameTrack && !isSameAlbum) {
            uiHandler.postDelayed(albumArtTimeout, 1000L);
        }
        if (entity != null) {
            currentTrackId = entity.getTrackId();
        } else {
            currentTrackId = 0L;
        }
        currentTrack = entity;
        isPlayingRadio = currentTrack != null && currentTrack.isRadio();
        resetPlaybackView();
        updateForRadio();
        updateTrackInfo(currentTrack, isCenterTextShown);
        resetProgress(currentTrack, isSameTrack);
        loadAlbumCover(currentTrack);
        turntables.restoreState();
        scratchController.pause();
        initForScratch(currentTrack);
        setEnabledDelayed(turntables, 1200L);
        if (moreActionDialog != null) {
            moreActionDialog.dismissPopup();
        }
    }

    @Override
    public void onNeedleIsDown(float progress) {
        logInfo("onNeedleIsDown  progress is :" + progress);
        isNeedleDown = false;
        pendingSeekPosition = (long) (progress / 100.0F * duration);
        seekTo(pendingSeekPosition, false);
        updateSeekPosition(pendingSeekPosition);
        pendingSeekPosition = -1L;
    }

    @Override
    public void onNeedleIsUp() {
        logInfo("onNeedleIsUp");
        isNeedleDown = true;
        pauseIfPlaying();
    }

    @Override
    public void onNeedleMoveToOutside() {
        logInfo("onMoveToOutside");
        isNeedleDown = false;
        seekAndSync(0L);
        MusicUtils2.restoreFromScratch();
        turntables.pause();
        stopPlayback();
    }

    @Override
    public void onNeedleSeekTo(float progress) {
        logInfo("onNeedleSeekTo  progress is :" + progress);
        long position = (long) (progress / 100.0F * duration);
        playbackSeekBar.setProgress((int) (position / 1000L));
    }

    @Override
    public boolean onNeedleSeekable() {
        return !MusicUtils2.isPausedByScratch();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        processFromSearchIntent(intent);
        removeQueueChangedIfNeed();
        if (MusicUtils2.service == null) {
            setIntent(intent);
        } else {
            processOutsideRequest(intent);
            setIntent(null);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isResumed = false;
        pendingShowOnResume = false;
        if (isScratching) {
            turntables.endTouch();
        }
        logInfo("onPause ...");
    }

    @Override
    public void onPlayListChanged(int trackSize) {
        logInfo("onPlayListChanged len==" + trackSize + ",isProcessOutsideRequest ==" + isExternalIntent());
        showPlaybackContainer(trackSize <= 0 && !isExternalIntent());
        updateCenterText();
    }

    @Override
    public void onPlayListPlayBackEnd() {
        logInfo("onPlayListPlayBackEnd");
    }

    @Override
    public void onPlayListSequenceChanged() {
        updateCenterText();
    }

    @Override
    public void onPlayStateChanged(int state) {
        if (audioContainer == null) {
            logWarning("onPlayStateChanged mAudioContainer is null.");
            return;
        }
        if (!needleView.isTouching() && !turntables.isTouching() && !playbackSeekBar.isPressed()) {
            if (MusicUtils2.isPausedByScratch()) {
                logWarning("ignore onPlayStateChanged : isPauseByScratch " + state);
                return;
            }
            switch (state) {
                case SmartisanMusicService.PLAYING:
                    showPlayingState();
                    break;
                case SmartisanMusicService.PAUSED:
                    showPausedState(true);
                    break;
                case SmartisanMusicService.PREPARING:
                    if (currentTrack != null && currentTrack.isNetResource()) {
                        turntables.pause();
                        playPauseButton.startSpinning();
                        updateProgress();
                        break;
                    }
                    showPlayingState();
                    break;
                default:
                    break;
            }
            return;
        }
        logWarning("ignore onPlayStateChanged : " + state);
    }

    @Override
    public void onPlayingModeChanged() {
        updatePlayingModeImage();
        updateCenterText();
    }

    @Override
    public void onPostResume() {
        super.onPostResume();
        isResumed = true;
        if (pendingShowOnResume) {
            showPlaybackContainer(true);
        }
        if (needsAlbumReload()) {
            updateAlbumArt();
        }
        if (isNeedReloadDefaultAlbum()) {
            onAlbumArtLoaded(null);
        }
        logInfo("onPostResume...");
    }

    @Override
    public void onReadyToEnd(boolean lastFlingPeak, int dir) {
        logInfo("Scratching onReadyToEnd");
        long position = scratchController.getPosition();
        if (position >= 0L && isScratching) {
            seekTo(position / 1000L, false);
        }
    }

    @Override
    public void onReceiveNfcMessage(Intent intent) {
        processNfcIntent(intent);
    }

    @Override
    public void onReceivedActionView(Intent intent) {
        handleViewIntent(intent);
    }

    @Override
    public void onRequestLoginStateCompleted(boolean netIsAvailable) {
        loginButton.setEnabled(netIsAvailable);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        initForScratch(currentTrack);
    }

    @Override
    public void onResume() {
        super.onResume();
        logInfo("onResume...");
        processFromSearchIntent(getIntent());
        onResumeState();
        registerReceivers();
        onSoundVolumeChanged(getCurrentVolume(), false);
        loadLyric(playbackState.track);
        super.focusView.requestFocus();
        MusicUtils.executor.execute(syncRunnable);
    }

    @Override
    public void onRotate(float angle) {
        logInfo("Scratching onRotate : " + angle);
        if (scratchController.isReady()) {
            if (angle == 0.0F) {
                scratchController.pause();
            } else {
                int msec = Turntables.toIntAbs(angle);
                long position = scratchController.getPosition() / 1000L;
                logInfo(position + " : position < mDuration : " + duration);
                if (angle > 0.0F) {
                    if (position > 200L) {
                        scratchController.rewind(msec);
                    }
                } else if (position < duration - 200L) {
                    scratchController.fastForward(msec);
                }
                updateSeekPosition(position);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Clearing after super drops everything saved, fragment state included, so a recreated
        // activity restores nothing from the bundle.
        outState.clear();
    }

    @Override
    public void onScanCompleted(Uri uri) {
        playMediaStoreUri(uri);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        MusicUtils2.onServiceBound(service);
        if (MusicUtils2.service != null) {
            try {
                playbackCallback = new PlaybackCallback(this);
                MusicUtils2.service.registerPlaybackCallback(playbackCallback);
            } catch (RemoteException e) {
                logError("onServiceConnected error.", e);
            }
        }
        setHeadsetPlugged(isHeadsetPlugged());
        onPlayingModeChanged();
        onServiceBound();
        Intent intent = getIntent();
        if (intent != null && (intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 0) {
            processOutsideRequest(intent);
        }
        setIntent(null);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        dismissPickerDialog();
        MusicUtils2.unregisterService();
    }

    @Override
    public void onSettingBtnClicked(View view) {
        super.onSettingBtnClicked(view);
        showSettingDialog();
    }

    @Override
    public void onSoundVolumeChanged(int volume, boolean animate) {
        if (volumeSeekBar == null) {
            return;
        }
        if (!isVolumeTracking) {
            int current = volumeSeekBar.getProgress() / 10;
            if (volume / 10 != current) {
                if (animate) {
                    volumeSeekBar.setProgressWithAnimation(volume);
                } else {
                    volumeSeekBar.setProgress(volume);
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        TrackerReporter.getInstance().reportAppState();
        if (serviceToken == null) {
            serviceToken = MusicUtils2.bindToService(this, this);
        }
        restoreKeepScreenOn();
        initWorkHandler();
        if (!isPlayingRadio()) {
            return;
        }
        playbackPresenter.onStart();
    }

    @Override
    public void onStop() {
        // onStopState runs before super.onStop, while the views and service references are still
        // valid.
        onStopState();
        if (noSongTurntables != null) {
            noSongTurntables.endTouch();
        }
        super.onStop();
    }

    @Override
    public void onUnlikedCompleted(boolean isSuccess) {
        if (isSuccess) {
            showToast(R.string.unlike_success_message);
            MusicUtils2.playNext();
        }
    }

    @Override
    public void onUp(boolean isFlinging, long flingDuration) {
        logInfo("Scratching touch up : " + isFlinging + " | isFlinging : " + isFlinging
                + " | fingDuration : " + flingDuration);
        long position = scratchController.getPosition();
        if (position >= 0L) {
            if (isScratching) {
                updateSeekPosition(position / 1000L);
            }
        } else if (MusicUtils2.restoreFromScratch() && resumedOnTouch) {
            setEnabledDelayed(playPauseButton, 1200L);
            MusicUtils2.forcePlay(true);
        }
        resumedOnTouch = false;
    }

    @Override
    public void onVisibleChangeListener(boolean isShowed) {
        albumArtView.setVisibility(isShowed ? View.GONE : View.VISIBLE);
        if (!isShowed) {
            clearKeepScreenOnFlag(true);
        } else if (MusicUtils2.isKeepScreenLight(getActivity())) {
            addKeepScreenOnFlag(true);
            ViewUtils.setToggleImage(lyricsToggleView, true);
        } else {
            ViewUtils.setToggleImage(lyricsToggleView, false);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Logger.verbose(MusicTabletMain.class.getSimpleName() + " onWindowFocusChanged " + hasFocus);
    }

    @Override
    public void setOnGotPickerResultListener(OnGotPickerResultListener listener) {
        logInfo("setOnGotPickerResultListener listener:" + listener);
        pickerListener = listener;
    }

    public void setResultListener(OnActivityResultListener listener) {
        activityResultListener = listener;
    }

    @Override
    public void updateCollectState() {
        if (playbackPresenter.isCollectedState()) {
            playbackPresenter.unfavoriteTrack(currentTrack);
        } else {
            playbackPresenter.collectTrackToCloud(currentTrack);
        }
    }

    public final void logInfo(String msg) {
        Logger.info("MusicTabletMain " + msg);
    }

    public final void logWarning(String msg) {
        Logger.warn("MusicTabletMain " + msg);
    }

    public void setAddMode(boolean mode) {
        isAddMode = mode;
    }

    public void setCurrentTag(String tag) {
        currentTag = tag;
    }

    /**
     * A fresh state for new pages: add and ring-edit modes, track id -1 and stateValue as the
     * current item.
     */
    public ActivityState getActivityState() {
        logInfo("getActivityState");
        ActivityState state = new ActivityState();
        state.setAddMode(isAddMode);
        state.setEditRingMode(isEditRingMode);
        state.setTrackId(-1L);
        state.setCurrentItem(stateValue);
        return state;
    }

    public void animateLyricsVisible(final boolean visible) {
        // Any running fade is cancelled first. The 300 ms fade makes the lyric view visible at the
        // start when showing and gone at the end when hiding, so the fade can be seen both ways;
        // the toggle icon appears only after a full show and goes at the start of a hide.
        ViewPropertyAnimator animator = lrcView.animate();
        animator.cancel();
        animator.alpha(visible ? 1.0F : 0.0F).setDuration(300L);
        animator.setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (!visible) {
                    lrcView.setVisibility(View.GONE);
                    lrcView.setAlpha(0.0F);
                } else {
                    lrcView.setAlpha(1.0F);
                    lyricsToggleView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                if (visible) {
                    lrcView.setVisibility(View.VISIBLE);
                } else {
                    lyricsToggleView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.start();
    }

    public long getBufferProgress() {
        return playbackState.bufferProgress;
    }

    public void updateAlbumArt() {
        // Needs the work handler and a live, unrecycled bitmap. Pending art messages 6 and 106 are
        // removed so only the newest art is processed, and arg1 is 0 for radio, 1 otherwise.
        // Without art, albumArtPosted is cleared so late results are dropped.
        if (workHandler != null) {
            Bitmap albumArt = playbackState.albumArt;
            if (albumArt != null && !albumArt.isRecycled()) {
                workHandler.removeMessages(6);
                workHandler.removeMessages(106);
                albumArtPosted = true;
                Message message = Message.obtain();
                message.what = 6;
                message.obj = playbackState.albumArt;
                if (isPlayingRadio()) {
                    message.arg1 = 0;
                } else {
                    message.arg1 = 1;
                }
                workHandler.sendMessage(message);
                return;
            }
        }
        albumArtPosted = false;
    }

    public long getPosition() {
        return playbackState.position;
    }

    public final String getCurrentTag() {
        return currentTag;
    }

    public long getDuration() {
        // A missing duration is fetched from the service and a negative answer stored as 0, so a
        // later call asks again.
        if (playbackState.duration <= 0L) {
            long serviceDuration = MusicUtils2.getDuration();
            playbackState.duration = serviceDuration < 0L ? 0L : serviceDuration;
        }
        return playbackState.duration;
    }

    public final FragmentController getFragmentController() {
        Fragment fragment = getFragmentManager().findFragmentByTag(getCurrentTag());
        if (fragment instanceof FragmentController) {
            return (FragmentController) fragment;
        }
        return null;
    }

    public int getPlayState() {
        return playbackState.playState;
    }

    public int getCurrentVolume() {
        // Reads the stream volume, caches the raw step in currentVolume and returns it times ten,
        // the volume bar's scale: step 7 gives 70.
        currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        return currentVolume * 10;
    }

    public final void bindControls() {
        // Binds the control buttons inside playbackContainer; previous and next also get repeat
        // listeners for holding, with 260 ms passed to setRepeatListener.
        prevButton = (RepeatingImageButton) playbackContainer.findViewById(R.id.audio_player_prev);
        prevButton.setRepeatListener(prevRepeatListener, 260L);
        prevButton.setOnClickListener(this);
        playPauseButton = (ReadyPlayButton) playbackContainer.findViewById(R.id.audio_player_play);
        playPauseButton.setOnClickListener(this);
        nextButton = (RepeatingImageButton) playbackContainer.findViewById(R.id.audio_player_next);
        nextButton.setRepeatListener(nextRepeatListener, 260L);
        nextButton.setOnClickListener(this);
        repeatButton = (ImageButton) playbackContainer.findViewById(R.id.audio_player_repeat);
        repeatButton.setOnClickListener(this);
        shuffleButton = (ImageButton) playbackContainer.findViewById(R.id.audio_player_shuffle);
        shuffleButton.setOnClickListener(this);
        loginButton = (ImageButton) playbackContainer.findViewById(R.id.unlike_btn);
        loginButton.setOnClickListener(this);
        downloadButton = (ImageButton) playbackContainer.findViewById(R.id.download_btn);
        downloadButton.setOnClickListener(this);
        volumeSeekBar = (NoClickSeekBar) playbackContainer.findViewById(R.id.sound_bar);
        collectButton = (RepeatingImageButton) playbackContainer.findViewById(R.id.collect_btn);
        collectButton.setOnClickListener(this);
        initVolumeBar();
    }

    public final void checkDownloadState() {
        // Observes the download state of the current track and enables the download button from
        // it; any earlier observer is released first.
        if (currentTrack == null) {
            return;
        }
        releaseDownloadObserver();
        List<SongInfo> songInfos = new ArrayList<>();
        songInfos.add(ShareHelper2.toSongInfo(currentTrack));
        releaseDownloadObserver();
        downloadObserver = new DownloadObserver();
        downloadObserver.observeDownload(songInfos, new Action1<Boolean>() {
            @Override
            public void call(Boolean enabled) {
                downloadButton.setEnabled(enabled);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                throwable.printStackTrace();
            }
        });
    }

    public final void initNoSongViews() {
        // Sets up the turntable, needle and shadow shown when there are no songs; their needle
        // callbacks do nothing and always allow seeking.
        noSongContainer = findViewById(R.id.nosong_layout);
        noSongTurntables = (NoSongTurntables) findViewById(R.id.nosong_tray);
        noSongTurntables.setImageDrawable(null);
        NeedleView noSongNeedle = (NeedleView) findViewById(R.id.nosong_needle);
        setPivot(noSongNeedle);
        ImageView shadowView = (ImageView) findViewById(R.id.nosong_needle_shadow);
        noSongNeedle.setShadowView(shadowView);
        setPivot(shadowView);
        noSongNeedle.setNeedleCallback(new NeedleView.onNeedleCallback() {
            @Override
            public void onNeedleIsDown(float progress) {
            }

            @Override
            public void onNeedleIsUp() {
            }

            @Override
            public void onNeedleMoveToOutside() {
            }

            @Override
            public void onNeedleSeekTo(float progress) {
            }

            @Override
            public boolean onNeedleSeekable() {
                return true;
            }
        });
    }

    public final void initPlaybackViews() {
        // Must run at most once per activity: a ViewStub is removed from the layout when inflated,
        // which is why onMetaDataChanged checks audioContainer first.
        logInfo("initPlaybackContentViews...");
        ((ViewStub) findViewById(R.id.audio_player_container)).inflate();
        albumArtView = (AlphaImageView) findViewById(R.id.radio_cover);
        albumArtView.setOnClickListener(this);
        playbackContainer = (ViewGroup) findViewById(R.id.ll_controller);
        bindControls();
        bottomBar = findViewById(R.id.turntable_view);
        audioContainer = findViewById(R.id.audio_player_view);
        defaultArtBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.tablet_default_album_art);
        needleView = (NeedleView) findViewById(R.id.needle);
        setPivot(needleView);
        ImageView shadowView = (ImageView) findViewById(R.id.needle_shadow);
        needleView.setShadowView(shadowView);
        setPivot(shadowView);
        needleView.setNeedleCallback(this);
        turntables = (Turntables) findViewById(R.id.audio_player_album_art);
        turntables.setTouchListener(this);
        lyricsToggleView = (ImageView) findViewById(R.id.screen_switch_btn);
        // Toggles keep-screen-on from the current setting, with a toast.
        lyricsToggleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleKeepScreenOn(MusicUtils2.isKeepScreenLight(MusicTabletMain.this), false);
            }
        });
        lrcView = (LrcView) findViewById(R.id.audio_lrc);
        lrcView.setVisibleChangeListener(this);
        // Lyrics start fully transparent; animateLyricsVisible fades them in.
        lrcView.setAlpha(0.0F);
        playbackSeekBar = (PlaybackSeekBar) findViewById(android.R.id.progress);
        playbackSeekBar.setOnSeekBarChangeListener(seekBarListener);
        findViewById(R.id.btn_action_more).setOnClickListener(this);
        View lineMore = findViewById(R.id.top_slid);
        new ControlLayoutHelper(playbackContainer, volumeSeekBar, lineMore);
        // Uses rightImageView, so initTitleBar must have run before.
        rightImageView.setEnabled(currentTrack != null);
        updateForRadio();
        updateRightImageView();
    }

    public final void initTitleBar() {
        // The search icon added to the right of the title bar opens the now-playing dialog.
        titleBar = findViewById(R.id.titlebar);
        titleBar.setShadowVisible(false);
        rightImageView = titleBar.addRightImageView(R.drawable.tablet_title_search);
        rightImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rightImageView == null) {
                    logWarning("onRightClickListener view is null!!!");
                    return;
                }
                // The dialog is shown only while resumed and with a track, so no fragment commit
                // happens after the state has been saved.
                if (isResumed && currentTrack != null) {
                    showNowPlayingDialog();
                } else {
                    Logger.warn("Can not perform this action after onSaveInstanceState");
                }
            }
        });
    }

    public final void initVolumeBar() {
        // The maximum is maxVolume times ten: a 15-step stream gives 150, and dragging to 87 sets
        // step 8 through setVolume. The tracking flag keeps outside volume updates from moving the
        // thumb during a drag.
        volumeSeekBar.setMax(maxVolume * 10);
        int volume = getCurrentVolume();
        volumeSeekBar.setProgress(volume);
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    setVolume(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isVolumeTracking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                isVolumeTracking = false;
            }
        });
    }

    public boolean isVolumeKeyHandled() {
        // Volume keys are taken over only while the centre text is shown and the mute setting for
        // the volume panel is off.
        return isCenterTextShown && !SettingsUtils.isVolumePanelMuteEnabled(this);
    }

    /**
     * True when the album cover setting no longer matches the value kept in lastOfflineMode,
     * which initPlayer and onStopState set from the same setting. Differing values (true/false or
     * false/true) give true; equal values give false.
     */
    public boolean needsAlbumReload() {
        boolean isOfflineMode = MusicUtils.isOfflineMode(this);
        if (isOfflineMode && lastOfflineMode) {
            return false;
        }
        return isOfflineMode || lastOfflineMode;
    }

    /**
     * extra_page_type selects the action: 0 search, 1 artist detail, 2 album detail, 3 playlist;
     * -1 and other values do nothing. Ids are read as the long extras that the senders put. This
     * runs on every onResume with the current intent.
     */
    public final void processFromSearchIntent(Intent intent) {
        if (intent != null) {
            int type = ExtrasUtils.getExtraOrDefault(intent, "extra_page_type", Integer.valueOf(-1)).intValue();
            logInfo("processFromSearchIntent type:" + type);
            switch (type) {
                case 0: {
                    String key = (String) ExtrasUtils.getExtra(intent, "extra_search_key");
                    setSearchText(key);
                    search(key, true);
                    break;
                }
                case 1:
                    startArtistDetail(ExtrasUtils.getExtraOrDefault(intent, "extra_artist_id",
                            Long.valueOf(-1)).longValue());
                    break;
                case 2:
                    startAlbumDetail(
                            ExtrasUtils.getExtraOrDefault(intent, "extra_artist_id", Long.valueOf(-1)).longValue(),
                            ExtrasUtils.getExtraOrDefault(intent, "extra_album_id", Long.valueOf(-1)).longValue());
                    break;
                case 3: {
                    long audioId = ExtrasUtils.getExtraOrDefault(intent, "audio_id", Long.valueOf(-1)).longValue();
                    boolean showBtn = ExtrasUtils.getExtraOrDefault(intent, "show_btn",
                            Boolean.valueOf(false)).booleanValue();
                    startPlaylist((SongInfo) intent.getSerializableExtra("song"), audioId, showBtn);
                    break;
                }
                default:
                    break;
            }
        }
    }

    public final void showToast(int resId) {
        MusicUtils2.showToast(this, getString(resId));
    }

    public final void addKeepScreenOnFlag(boolean silent) {
        // silent suppresses the toast, used when the flag is restored automatically.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (!silent) {
            showToast(R.string.screen_light_on);
        }
    }

    public final void playAudioPath(String filePath) {
        // Logs the caller's stack with the path.
        Log.d("MusicTabletMain", "playAudioPath, filePath:" + filePath + " trace:"
                + Log.getStackTraceString(new Throwable()));
        // A missing path, or one that is neither an existing file nor a file-provider URI, gives a
        // toast, and with no track playing the playback container is shown. Provider URIs are
        // loaded through loadTrackFromPath, plain paths looked up in the database; a file not yet
        // in the database is scanned, and onScanCompleted plays it.
        if (filePath != null) {
            File file = new File(filePath);
            if (!file.exists() && !FileUtils.isFileProviderUri(filePath)) {
                showToast(R.string.error_audio_file);
                if (playbackState.track == null) {
                    showPlaybackContainer(true);
                }
            } else {
                Track entity;
                if (FileUtils.isFileProviderUri(filePath)) {
                    entity = MusicUtils2.loadTrackFromPath(this, filePath);
                } else {
                    entity = MusicUtils2.getTrackByPath(this, filePath);
                }
                if (entity != null) {
                    playTrack(entity);
                } else {
                    new SingleMediaScanner(this, file, this);
                }
            }
        } else {
            showToast(R.string.error_audio_file);
        }
    }

    /**
     * Uses the scratch pause, and returns whether it paused so touch handlers know whether to
     * resume afterwards.
     */
    public boolean pauseIfPlaying() {
        if (MusicUtils2.isServicePlaying()) {
            pausePlayback();
            needleView.pause();
            return true;
        }
        return false;
    }

    /**
     * Safe before the views exist, since each view is checked. The needle is moved to the current
     * position; updateButton false keeps the play button's look.
     */
    public final void showPausedState(boolean updateButton) {
        if (playPauseButton != null) {
            playPauseButton.stopSpinning();
        }
        if (turntables != null) {
            turntables.pause();
        }
        if (needleView != null) {
            needleView.pause();
            needleView.moveToPosition(getDuration(), getPosition());
        }
        if (updateButton && playPauseButton != null) {
            playPauseButton.setBackgroundResource(R.drawable.tablet_play_button);
            playPauseButton.setContentDescription(getString(R.string.play));
        }
    }

    /**
     * Opens album detail in the current page's controller; nothing happens when that page is not a
     * FragmentController.
     */
    public final void startAlbumDetail(long artistId, long albumId) {
        logInfo("startAlbumDetail... ");
        FragmentController controller = getFragmentController();
        if (controller != null) {
            Navigator.openAlbumDetail(controller, albumId, artistId);
        }
    }

    /**
     * Called from the service's prepare callback on a binder thread, so the change is run on the
     * UI thread.
     */
    public void setControlsEnabled(final boolean enabled) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                needleView.setEnabled(enabled);
                turntables.setEnabled(enabled);
                playbackSeekBar.setEnabled(enabled);
            }
        });
    }

    public final void processOutsideRequest(Intent intent) {
        // NFC intents go to the NFC handler, VIEW and SEARCH to the view handler; other actions
        // are ignored.
        String action = intent.getAction();
        if ("android.nfc.action.NDEF_DISCOVERED".equals(action)) {
            onReceiveNfcMessage(intent);
        } else if (Intent.ACTION_VIEW.equals(action) || Intent.ACTION_SEARCH.equals(action)) {
            onReceivedActionView(intent);
        }
    }

    public final void processNfcIntent(Intent intent) {
        // Reads the first record of the first NDEF message as a JSON Track, using the platform
        // default charset as createNfcMessage does. Malformed JSON or a track id of 0 or less
        // gives an error toast; a valid track plays as a one-item list.
        Parcelable[] messages = (Parcelable[]) ExtrasUtils.getExtra(intent, "android.nfc.extra.NDEF_MESSAGES");
        if (messages != null && messages.length != 0) {
            NdefMessage message = (NdefMessage) messages[0];
            String jsonString = new String(message.getRecords()[0].getPayload());
            logInfo("processNFCIntent intentString : " + jsonString);
            Track track;
            try {
                track = new Gson().fromJson(jsonString, Track.class);
            } catch (JsonParseException e) {
                track = null;
            }
            if (track != null && track.getTrackId() > 0L) {
                ArrayList<SongInfo> songInfos = new ArrayList<>(1);
                songInfos.add(ShareHelper2.toSongInfo(track));
                MusicUtils2.playSongFrom(this, songInfos, 0);
            } else {
                showToast(R.string.error);
            }
        }
    }

    public final void setNeedleEnabled(boolean enabled) {
        // Disables needle and seek bar together during scratching.
        needleView.setEnabled(enabled);
        playbackSeekBar.setEnabled(enabled);
    }

    public final void startArtistDetail(long artistId) {
        logInfo("startArtistDetail... ");
        FragmentController controller = getFragmentController();
        if (controller != null) {
            Navigator.openArtistDetail(controller, artistId);
        }
    }

    public final void updateSearchContentType(int tabIndex) {
        // Tab 1 gives content type 3, tab 2 gives 2, tab 3 gives 1, and any other tab gives 0.
        if (tabIndex == 1) {
            searchContentType = 3;
        } else if (tabIndex == 2) {
            searchContentType = 2;
        } else if (tabIndex == 3) {
            searchContentType = 1;
        } else {
            searchContentType = 0;
        }
    }

    public Bitmap getAlbumArt() {
        if (playbackState != null) {
            return playbackState.albumArt;
        }
        return null;
    }

    public final void showPlaybackContainer(boolean exit) {
        // The right title-bar button is shown even when the switch itself is deferred.
        rightImageView.setVisibility(View.VISIBLE);
        // Before onPostResume the switch is deferred; afterwards the playback view is shown and
        // the no-song view hidden.
        if (!isResumed) {
            pendingShowOnResume = true;
            return;
        }
        if (audioContainer != null) {
            audioContainer.setVisibility(View.VISIBLE);
        }
        noSongContainer.setVisibility(View.GONE);
        pendingShowOnResume = false;
    }

    public final void resetProgress(Track track, boolean isSameTrack) {
        // The needle is reset only for a different track; the bar always restarts at 0 with the
        // track's duration, or 0 without a track.
        isNeedleDown = false;
        if (!isSameTrack) {
            needleView.reset();
        }
        updateDurationAndProgress(track != null ? track.getDuration() : 0L, 0L);
    }

    public final void startPlaylist(SongInfo song, long audioId, boolean showBtn) {
        logInfo("startPlaylist... ");
        FragmentController controller = getFragmentController();
        if (controller != null) {
            Id3EditNavigator.addPlaylistPicker(controller, song, audioId, showBtn);
        }
    }

    public final CharSequence displayName(String name) {
        // Empty or null names show as <unknown>.
        return TextUtils.isEmpty(name) ? "<unknown>" : name;
    }

    public final void loadLyric(final Track track) {
        // A null track clears the lyric. A track whose id was already loaded is skipped; otherwise
        // the previous load is cancelled, the view cleared and a new load started. An error stores
        // -1 so the next call tries again.
        if (track == null) {
            updateLyric(null, -1L);
            return;
        }
        if (track.getTrackId() == lastLyricTrackId) {
            return;
        }
        RxUtils.unsubscribeSafely(trackSubscription);
        if (lrcView != null) {
            lrcView.clear();
        }
        trackSubscription = LyricLoader.loadLyricObservable(getApplicationContext(), track).compose(RxUtils.applySchedulers())
                .subscribe(new Subscriber<LyricFile>() {
                    @Override
                    public void onNext(LyricFile lyricFile) {
                        updateLyric(lyricFile, track.getTrackId());
                    }

                    @Override
                    public void onError(Throwable e) {
                        updateLyric(null, -1L);
                    }

                    @Override
                    public void onCompleted() {
                    }
                });
    }

    @Override
    public void selectTab(int index) {
        // Indexes outside 0 to 7 fall back to 0. Index 7 is the search page, so only other tabs
        // reset the search view.
        if (index < 0 || index > 7) {
            index = 0;
        }
        String tabName = BaseColumnActivity.fragmentClassNames[index];
        if (tabName != null) {
            if (index != 7) {
                resetSearchView();
            }
            showPage(tabName, index, null);
            updateSearchContentType(index);
        }
    }

    public final void seekForward(int repeatCount, long howLong) {
        // The first repeat stores the service position. Later repeats jump farther the longer the
        // hold: 3000 ms held gives 30000 ms, 7000 ms gives (2000 x 40) + 50000 = 130000 ms. A
        // target at or past the duration moves to the next track instead.
        IMitaraMusicService service = MusicUtils2.service;
        if (service == null) {
            return;
        }
        try {
            if (repeatCount == 0) {
                savedPosition = service.position();
                seekStartOffset = 0L;
            } else {
                long offset;
                if (howLong < 5000L) {
                    offset = howLong * 10L;
                } else {
                    offset = (howLong - 5000L) * 40L + 50000L;
                }
                long newPosition = savedPosition + offset;
                if (newPosition >= duration) {
                    MusicUtils2.service.next();
                    pendingSeekPosition = -1L;
                    updateProgress();
                    return;
                }
                // Real seeks are sent only when the offset has grown more than 250 ms since the
                // last one; a negative repeatCount always seeks.
                if (offset - seekStartOffset > 250L || repeatCount < 0) {
                    MusicUtils2.service.seek(newPosition);
                    seekStartOffset = offset;
                }
                // A non-negative repeatCount keeps the target pending so the bar shows it between
                // seeks; a negative one clears it.
                if (repeatCount >= 0) {
                    pendingSeekPosition = newPosition;
                } else {
                    pendingSeekPosition = -1L;
                }
                updateProgress();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    // Pauses when playing; returns true when playback should be started instead.
    public boolean pauseOrRequestPlay() {
        // Without a bound service it returns false and does nothing.
        boolean needPlay = false;
        try {
            if (MusicUtils2.service != null) {
                if (MusicUtils2.isServicePlaying()) {
                    MusicUtils2.service.pause();
                } else {
                    needPlay = true;
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return needPlay;
    }

    public final void updateSeekPosition(long position) {
        // Ignored until the duration is known. The stored position, the needle and the seek bar,
        // in seconds, all move to the new position.
        if (position >= 0L && duration > 0L) {
            playbackState.position = position;
            needleView.updateRotation(position);
            int progress = (int) (position / 1000L);
            playbackSeekBar.setProgress(progress);
        }
    }

    public final void showPage(String tabName, int pageType, Bundle bundle) {
        // Skipped without a container, and when the page type is already shown, except type 7,
        // search, which is always rebuilt so each search gets its key. Every page is a
        // FragmentController tagged by its tab name, which getCurrentTag later uses to find it.
        if (fragmentContainerId < 0) {
            return;
        }
        if (pageType != 7 && pageType == currentPage) {
            return;
        }
        setAddMode(false);
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putString("tab_name", tabName);
        bundle.putParcelable("activity_state", getActivityState());
        Fragment fragment = Fragment.instantiate(this, FragmentController.class.getName(), bundle);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(fragmentContainerId, fragment, tabName);
        setCurrentTag(tabName);
        transaction.commit();
        currentPage = pageType;
    }

    public final void handleMetaChanged(Intent intent) {
        // A broadcast without a track is ignored. A different track loads its lyric and resets
        // playbackState before the new track and its duration are stored; the position timer is
        // stopped in every case.
        Track track = MusicUtils2.getTrackFromIntent(intent);
        if (track == null) {
            return;
        }
        logInfo("entity : " + track);
        if (!isSameTrack(track, playbackState.track)) {
            loadLyric(track);
            playbackState.reset();
        }
        stopPositionTimer();
        playbackState.track = track;
        if (track != null) {
            playbackState.duration = track.getDuration();
        }
        onMetaDataChanged(track);
        // The NFC push message is set only for net tracks and only when NFC is on.
        if (track != null && track.isNetResource()) {
            if (nfcAdapter != null && nfcAdapter.isEnabled()) {
                NdefMessage message = createNfcMessage(track);
                nfcAdapter.setNdefPushMessage(message, this);
            }
        }
    }

    public final void playTrack(Track entity) {
        // Unsupported MIME types get a toast; otherwise the track plays as a one-item list.
        if (!isSupportedType(entity.getMimeType())) {
            showToast(R.string.unsupported_file);
            return;
        }
        ArrayList<Track> tracks = new ArrayList<>();
        tracks.add(entity);
        MusicUtils2.playTracksFrom(SmartisanApplication.getApplication(), tracks, 0);
    }

    public final boolean isSupportedType(String type) {
        return MusicUtils2.isSupportedMimeType(type);
    }

    public void setVolume(int progress) {
        // progress is on the times-ten scale: 87 becomes step 8, written only when it differs from
        // the cached step.
        int volume = progress / 10;
        if (currentVolume != volume) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        }
    }

    public final void handlePlayStateIntent(Intent intent) {
        // Progress broadcasts only refresh duration and position and bump seekCounter. Others set
        // the play state unless flagged ignore. For PLAYING, the broadcast delay is added:
        // position 30000 sent 150 ms ago becomes 30150, and the timer counts down the rest.
        // PREPARING keeps the old position unless 0 is reported; other states take the reported
        // position.
        if (intent == null) {
            return;
        }
        logInfo("PLAYSTATE_CHANGED  : intent : " + intent);
        if ("com.mitara.music.playstatechanged".equals(intent.getAction())) {
            int playState = intent.getIntExtra("playstate", SmartisanMusicService.PAUSED);
            if (playState == SmartisanMusicService.PROGRESS) {
                seekCounter++;
                playbackState.duration = intent.getLongExtra("duration", 0L);
                playbackState.position = intent.getLongExtra("position", 0L);
                updateTimeline(playbackState.duration, playbackState.position);
            } else {
                if (ExtrasUtils.getExtraOrDefault(intent, "ignore", Boolean.valueOf(false)).booleanValue()) {
                    logInfo("IGNORE PLAYSTATE_CHANGED Broadcast");
                    stopPositionTimer();
                    return;
                }
                playbackState.playState = playState;
                long position = intent.getLongExtra("position", 0L);
                playbackState.duration = intent.getLongExtra("duration", 0L);
                if (playState == SmartisanMusicService.PLAYING) {
                    long timestamp = intent.getLongExtra("timestamp", 0L);
                    playbackState.position = position + (SystemClock.elapsedRealtime() - timestamp);
                    updateTimeline(playbackState.duration, playbackState.position);
                    startPositionTimer(playbackState.duration - playbackState.position);
                } else {
                    if (playState != SmartisanMusicService.PREPARING) {
                        playbackState.position = position;
                    } else if (position == 0L) {
                        playbackState.position = 0L;
                    }
                    updateTimeline(playbackState.duration, playbackState.position);
                    stopPositionTimer();
                }
                logInfo("mCurrentTrack.mPosition : " + playbackState.position);
                onPlayStateChanged(playState);
                updateProgress();
                onSoundVolumeChanged(getCurrentVolume(), false);
                logInfo("entity : Current" + playbackState);
            }
        }
    }

    public final boolean returnBackStackImmediate(Fragment fragment) {
        // Pops the page's child back stack; an IllegalStateException, such as after state was
        // saved, is printed and counts as not popped, so back falls through to the activity.
        logInfo("returnBackStackImmediate fragment:" + fragment);
        boolean result = false;
        if (fragment != null) {
            FragmentManager fm = fragment.getChildFragmentManager();
            if (fm.getBackStackEntryCount() > 0) {
                try {
                    result = fm.popBackStackImmediate();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    public final void playUri(Uri uri) {
        // Sends the URI as message 5; dropped while no work handler exists.
        if (workHandler != null) {
            Message message = Message.obtain();
            Bundle bundle = new Bundle();
            bundle.putParcelable(MediaMessageHandler.uriKey, uri);
            message.what = 5;
            message.setData(bundle);
            workHandler.sendMessage(message);
        }
    }

    public final void startPositionTimer(long remaining) {
        // Counts down the rest of the track in 1 s ticks, each setting position to duration minus
        // the time left. At the end, a position still 2 or more whole seconds short is set to 1 s
        // before the end: duration 240000 and position 237500 give 240 - 237 = 3, so position
        // becomes 239000. For net tracks buffer polling starts too.
        logInfo("CountDownTimer startPostionTimer()");
        if (positionTimer != null) {
            positionTimer.cancel();
        }
        positionTimer = new CountDownTimer(remaining, 1000L) {
            @Override
            public void onFinish() {
                logInfo("onFinish mDuration ==" + playbackState.duration
                        + ",mCurrentTrack.mPosition ==" + playbackState.position);
                if (playbackState.duration / 1000L - playbackState.position / 1000L >= 2L) {
                    playbackState.position = playbackState.duration - 1000L;
                    updateProgress();
                }
            }

            @Override
            public void onTick(long millisUntilFinished) {
                playbackState.position = playbackState.duration - millisUntilFinished;
                updateProgress();
            }
        }.start();
        if (playbackState.track != null && playbackState.track.isNetResource()) {
            uiHandler.sendEmptyMessage(2184);
        }
    }

    @Override
    public void onSearch(String key) {
        search(key, false);
    }

    public final void search(String key, boolean isTextChanged) {
        // Opens or rebuilds the search page with the key and current content type, then tells the
        // registered listener.
        logInfo("search text:" + key + " , " + isTextChanged + " , " + searchContentType);
        Bundle bundle = new Bundle();
        bundle.putString("search_key_extra", key);
        bundle.putInt("search_content_type_extra", searchContentType);
        showPage(SearchTabletFragment.class.getName(), 7, bundle);
        if (searchListener != null) {
            searchListener.onTextChange(key, searchContentType);
        }
    }

    public void setHeadsetPlugged(boolean plugged) {
        // Reflects the headset state in the popup's hifi item only while it is showing.
        if (moreActionDialog != null && moreActionDialog.isShowing()) {
            moreActionDialog.setHifiChecked(plugged);
        }
    }

    public final boolean playFromMediaStore(Uri uri) {
        // Plays a media-store URI by its id. An id of 0 or less, no matching track or an
        // unsupported type gives a toast; a missing file returns false without one.
        long sourceId = ContentUris.parseId(uri);
        if (sourceId <= 0L) {
            showToast(R.string.unsupported_file);
            return false;
        }
        ArrayList<Track> entities = MusicUtils2.getTrackById(sourceId);
        if (entities.isEmpty()) {
            showToast(R.string.unsupported_file);
            return false;
        }
        if (!isSupportedType(entities.get(0).getMimeType())) {
            showToast(R.string.unsupported_file);
            return false;
        }
        if (!new File(entities.get(0).getPath()).exists()) {
            return false;
        }
        MusicUtils2.playTracksFrom(SmartisanApplication.getApplication(), entities, 0);
        return true;
    }

    public void setSearchListener(SearchTextChangeListener listener) {
        searchListener = listener;
    }

    public final void logError(String msg, Exception e) {
        Logger.warn("MusicTabletMain " + msg + " ,e:" + e.getMessage());
        e.printStackTrace();
    }

    public final void setPivot(View view) {
        // Both views pivot around the same point from resources, so needle and shadow rotate
        // together.
        view.setPivotX(getActivity().getResources().getInteger(R.integer.lp_table_width));
        view.setPivotY(getActivity().getResources().getInteger(R.integer.lp_table_height));
    }

    public final void clearKeepScreenOnFlag(boolean silent) {
        // silent suppresses the toast.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (!silent) {
            showToast(R.string.screen_light_off);
        }
    }

    public final void updateTrackInfo(Track entity, boolean showCenterText) {
        // With the centre text on, only the header text is refreshed; otherwise a new spinner view
        // with song and artist is placed in the title bar on each call.
        if (isPlayingRadio()) {
            rightImageView.setVisibility(View.INVISIBLE);
        } else {
            rightImageView.setVisibility(View.VISIBLE);
            rightImageView.setEnabled(currentTrack != null);
        }
        if (showCenterText) {
            updateCenterText();
        } else {
            String songName = entity == null ? "" : displayName(entity.getTrackName()).toString();
            String artistName = entity != null ? displayName(entity.getArtistName()).toString() : "";
            SmartisanSpinnerView spinnerView = new SmartisanSpinnerView(this);
            spinnerView.setSpinnerStyle(0);
            spinnerView.setSpinnerPickText(null, songName);
            spinnerView.setSubContentText(artistName);
            titleBar.setCenterView(spinnerView);
        }
    }

    @Override
    public void playPauseSong() {
        logInfo("playPauseSong");
        // Pauses when playing; otherwise play starts only once the needle is ready.
        if (pauseOrRequestPlay()) {
            needleView.runWhenReady(playRunnable);
        }
    }

    public void updateTimeline(long trackDuration, long position) {
        // Applied only when 0 <= position <= duration, so a stale position past the end is not
        // shown.
        if (trackDuration >= position && position >= 0L) {
            updateDurationAndProgress(trackDuration, position);
            needleView.moveToPosition(trackDuration, position);
        }
    }

    public void setAlbumBitmap(Bitmap bitmap) {
        // Radio tracks keep the radio cover, so bitmaps are ignored for them. The first art is set
        // directly, later art fades in.
        if (bitmap != null && !isPlayingRadio()) {
            uiHandler.removeCallbacks(albumArtTimeout);
            if (!applyArtBitmap(bitmap)) {
                turntables.setDrawableWithFade(new AlbumArtDrawable(getResources(), bitmap));
            }
        }
    }

    public void seekTo(long position, boolean fromUser) {
        // Leaving a scratch pause first tells seek whether playback was paused by scratching; the
        // timer stops and the stored position changes at once so the display does not wait for the
        // broadcast.
        boolean paused = MusicUtils2.restoreFromScratch();
        stopPositionTimer();
        playbackState.position = position;
        MusicUtils2.seek(position, paused, fromUser, 0L);
    }

    public final boolean applyDefaultResource(int resId) {
        // Only the first art after creation is set this way; later calls return false and the
        // caller sets the drawable itself.
        boolean changed = false;
        if (firstArtPending) {
            turntables.setImageResource(resId);
            firstArtPending = false;
            changed = true;
        }
        return changed;
    }

    public final void setEnabledDelayed(View view, long delay) {
        // Disables the view now and re-enables it after the delay through a posted
        // ViewEnableRunnable.
        view.setEnabled(false);
        view.postDelayed(new ViewEnableRunnable(view), delay);
    }

    public final void playMediaStoreUri(Uri uri) {
        // Needs the bound service. A null URI gives a toast; a failed play with no track playing
        // shows the playback container.
        if (MusicUtils2.service != null) {
            if (uri == null) {
                showToast(R.string.error_audio_file);
                return;
            }
            if (!playFromMediaStore(uri) && playbackState.track == null) {
                showPlaybackContainer(true);
            }
        } else {
            logWarning("OnMyScanCompletedListener MusicUtils.mService == null");
        }
    }

    public final void seekBackward(int repeatCount, long howLong) {
        // Mirror of seekForward with the same offset growth; a target below 0 seeks to the start
        // and ends the pending seek.
        IMitaraMusicService service = MusicUtils2.service;
        if (service == null) {
            return;
        }
        try {
            if (repeatCount == 0) {
                savedPosition = service.position();
                seekStartOffset = 0L;
            } else {
                long offset;
                if (howLong < 5000L) {
                    offset = howLong * 10L;
                } else {
                    offset = (howLong - 5000L) * 40L + 50000L;
                }
                long newPosition = savedPosition - offset;
                if (newPosition < 0L) {
                    MusicUtils2.service.seek(0L);
                    pendingSeekPosition = -1L;
                    updateProgress();
                    return;
                }
                if (offset - seekStartOffset > 250L || repeatCount < 0) {
                    MusicUtils2.service.seek(newPosition);
                    seekStartOffset = offset;
                }
                if (repeatCount >= 0) {
                    pendingSeekPosition = newPosition;
                } else {
                    pendingSeekPosition = -1L;
                }
                updateProgress();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public final void showMoreActionDialog(View view) {
        // The popup is built for the current page even without a track, but listener and display
        // follow only with one.
        Fragment fragment = getFragmentManager().findFragmentByTag(getCurrentTag());
        if (fragment != null) {
            logInfo("showMoreActionDialog fragment:" + fragment);
        }
        Bundle bundle = new Bundle();
        bundle.putParcelable("song", currentTrack);
        moreActionDialog = PlaybackMoreActionPopupWindow.create(this, bundle, view, fragment);
        if (currentTrack == null) {
            return;
        }
        moreActionDialog.setPlaybackListener(this);
        moreActionDialog.showOnBottom();
    }

    public final void adjustVolume(boolean isUp) {
        // Moves the cached step by one and clamps it to 0 to maxVolume.
        int newVolume = currentVolume;
        if (isUp) {
            newVolume++;
        } else {
            newVolume--;
        }
        if (newVolume < 0) {
            newVolume = 0;
        }
        if (newVolume > maxVolume) {
            newVolume = maxVolume;
        }
        logInfo("adjustVolume " + isUp + "," + currentVolume + "," + newVolume);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVolume, 0);
    }

    public boolean isSameTrack(Track a, Track b) {
        // False whenever either track is null.
        return a != null && b != null && a.getTrackId() == b.getTrackId();
    }

    public void updateLyric(LyricFile file, long trackId) {
        // Stores the id even when there is no current track, in which case the lyric is cleared.
        if (lrcView == null) {
            return;
        }
        lastLyricTrackId = trackId;
        if (currentTrack != null) {
            lrcView.setLyric(file);
        } else {
            lrcView.setLyric(null);
        }
    }

    public final boolean isScratchable(Track track) {
        // Scratchable means scratching is enabled and the track is local, not cached and not
        // encrypted; null is never scratchable.
        return track != null && SettingsUtils.isScratchingRecordsEnabled(this) && !track.isCacheSong()
                && !track.isNetResource() && !MusicUtils.isEncrypted(track);
    }

    public final boolean isSameAlbum(Track a, Track b) {
        return a != null && b != null && a.getAlbumId() == b.getAlbumId();
    }

    public void seekAndSync(long position) {
        // The async seek's reported position replaces the stored one only when it is 0 or more.
        seekCounter++;
        MusicUtils2.seekAsync(position, new Callback<Long>() {
            @Override
            public void call(Long result) {
                if (result != null && result >= 0L) {
                    playbackState.position = result;
                }
            }
        });
    }

    public final void updateDurationAndProgress(long newDuration, long position) {
        // A negative duration keeps the old duration field but uses 0 for the bar's maximum. A
        // pending seek overrides position, and lyrics are highlighted only while playing. Values
        // are in milliseconds and the bar in seconds: 240000 ms gives a maximum of 240.
        if (newDuration >= 0L) {
            duration = newDuration;
        } else {
            newDuration = 0L;
        }
        long bufferProgress = getBufferProgress();
        if (pendingSeekPosition >= 0L) {
            position = pendingSeekPosition;
        }
        if (getPlayState() == SmartisanMusicService.PLAYING && lrcView != null) {
            lrcView.highlightTime(position);
        }
        if (playbackSeekBar != null) {
            playbackSeekBar.setSecondaryProgress((int) (bufferProgress * newDuration / 100L) / 1000);
            playbackSeekBar.setProgress((int) position / 1000);
            playbackSeekBar.setMax((int) newDuration / 1000);
        }
        if (moreActionDialog != null && moreActionDialog.isShowing()) {
            moreActionDialog.setSongDuration(duration);
            moreActionDialog.setHifiChecked(isHeadsetPlugged());
        }
    }

    public final void loadAlbumCover(Track track) {
        // Loads when the art key changed or the offline mode changed. The earlier URI's display
        // task is cancelled first; an empty key clears the art and shows the default.
        if (track != null) {
            String uri = ImageGetter.getTrackAlbumKey(track);
            lastAlbumUri = uri;
            logInfo("getAlbumCover uri==" + uri);
            if (currentAlbumArtUri == null || !currentAlbumArtUri.equals(uri) || needsAlbumReload()) {
                if (!TextUtils.isEmpty(currentAlbumArtUri)) {
                    ImageLoader.getInstance().cancelDisplayTask(new com.nostra13.universalimageloader.core.imageaware.NonViewAware(currentAlbumArtUri, new com.nostra13.universalimageloader.core.assist.ImageSize(0, 0), com.nostra13.universalimageloader.core.assist.ViewScaleType.CROP));
                }
                if (!TextUtils.isEmpty(uri)) {
                    currentAlbumArtUri = lastAlbumUri;
                    imageLoadingListener.setLoadingUri(uri);
                    ImageLoader.getInstance().loadImage(uri, imageOptions, imageLoadingListener);
                } else {
                    playbackState.albumArt = null;
                    onAlbumArtLoaded(null);
                    updateAlbumArt();
                    currentAlbumArtUri = null;
                }
            }
        }
    }

    public final boolean applyArtBitmap(Bitmap albumArt) {
        // Only the first art after creation goes in this way; later calls return false so
        // setAlbumBitmap fades it in.
        boolean changed = false;
        if (firstArtPending) {
            turntables.setImageBitmap(albumArt);
            firstArtPending = false;
            changed = true;
        }
        return changed;
    }

    public final void toggleKeepScreenOn(boolean keepScreenOn, boolean silent) {
        // keepScreenOn is the current setting, and the call inverts it: false adds the flag and
        // stores true, true clears it and stores false; the toggle icon follows.
        if (!keepScreenOn) {
            addKeepScreenOnFlag(silent);
        } else {
            clearKeepScreenOnFlag(silent);
        }
        MusicUtils2.setKeepScreenLight(getActivity(), !keepScreenOn);
        ViewUtils.setToggleImage(lyricsToggleView, !keepScreenOn);
    }

    public final void handleViewIntent(Intent intent) {
        // An unsupported type is refused, showing the playback container if nothing plays. A
        // Bluetooth launch plays its filePath extra instead of the data URI. External media-store
        // content URIs play directly; anything else goes to the work handler.
        if (intent != null) {
            Uri uri = intent.getData();
            logInfo("Intent action is : " + intent.toString() + " uri:" + uri);
            String type = intent.getType();
            if (type != null && !isSupportedType(type)) {
                showToast(R.string.unsupported_file);
                if (playbackState.track == null) {
                    showPlaybackContainer(true);
                }
                return;
            }
            if (ExtrasUtils.getExtraOrDefault(intent, "launchedByBluetooth", Boolean.valueOf(false)).booleanValue()) {
                String filePath = (String) ExtrasUtils.getExtra(intent, "filePath");
                if (!TextUtils.isEmpty(filePath)) {
                    uri = Uri.fromFile(new File(filePath));
                }
            }
            if (uri != null && uri.toString().startsWith("content://media")
                    && !uri.toString().startsWith("content://media/internal")) {
                playMediaStoreUri(uri);
            } else {
                playUri(uri);
            }
        }
    }

    public NdefRecord createNdefRecord(String mimeType, byte[] payload) {
        // A MIME record with an ASCII type, an empty id and the given payload.
        byte[] mimeBytes = mimeType.getBytes(Charset.forName("US-ASCII"));
        return new NdefRecord(NdefRecord.TNF_MIME_MEDIA, mimeBytes, new byte[0], payload);
    }

    public final String getFilePathFromUri(Uri uri) {
        // Only file URIs have a path here; other schemes give null.
        if (uri != null && "file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        return null;
    }

    public final void addFilesToPlayqueue(ArrayList<Uri> uris) {
        // Runs on MusicUtils.executor. Only existing files with a database track count. At most
        // 100 are kept: the first plays at once, the rest are added on the UI thread. With 150
        // tracks, the first plays, 99 are added and overLimit is true, so addSongs gets the limit
        // message.
        List<Track> tracks = new ArrayList<>();
        int count = 0;
        for (Uri uri : uris) {
            String path = getFilePathFromUri(uri);
            logInfo("addFileToPlayqueue path:" + path);
            if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                count++;
                Track track = MusicUtils2.getTrackByPath(this, path);
                if (track != null) {
                    tracks.add(track);
                }
            }
        }
        int size = tracks.size();
        logInfo("addFileToPlayqueue tracks size:" + size + " count:" + count);
        if (size > 0) {
            if (size > 100) {
                tracks = tracks.subList(0, 100);
            }
            Track firstTrack = tracks.remove(0);
            if (firstTrack != null) {
                logInfo("addFileToPlayqueue play firstTrack:" + firstTrack);
                playTrack(firstTrack);
            }
            final ArrayList<SongInfo> songs = new ArrayList<>();
            for (Track track : tracks) {
                songs.add(ShareHelper2.toSongInfo(track));
            }
            if (songs.size() > 0) {
                logInfo("addFileToPlayqueue songs size:" + songs.size());
                final boolean overLimit = size > 100;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String message = getString(R.string.toast_msg_drag_max_size, new Object[]{Integer.valueOf(100)});
                        MusicUtils2.addSongs(songs, overLimit, message);
                    }
                });
            }
        }
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void onTurntableSingleTap() {
    }

    /**
     * Registered without a handler; re-applies the scratch setup and default art whenever the
     * scratching setting changes.
     */
    public final class ScratchingRecordsObserver extends ContentObserver {
        public ScratchingRecordsObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            initForScratch(currentTrack);
            if (isNeedReloadDefaultAlbum()) {
                onAlbumArtLoaded(null);
            }
            logInfo("ScratchingRecordsContentObserver onChange mIsScratchEnabled:" + scratchEnabled);
        }
    }

    /**
     * Registered without a handler on the setting named by
     * SmartisanCompat.KEY_FACE_RECOGNITION_ENABLED; when the offline mode differs from the
     * snapshot, the snapshot is updated and the album art processed again.
     */
    public final class AlbumChangeObserver extends ContentObserver {
        public AlbumChangeObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            if (needsAlbumReload()) {
                lastOfflineMode = MusicUtils.isOfflineMode(MusicTabletMain.this);
                logInfo("ScratchingRecordsContentObserver onChange, isNeedReloadAlbum");
                updateAlbumArt();
            }
        }
    }

    /**
     * Binder stub kept by the service; the weak reference keeps it from holding a finished
     * activity, and calls become debounced volume refreshes.
     */
    public static class RouterCallback extends IMediaRouterCallBack.Stub {
        public WeakReference<MusicTabletMain> activityRef = null;

        public RouterCallback(MusicTabletMain activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void refresh() throws RemoteException {
            if (activityRef != null) {
                MusicTabletMain activity = activityRef.get();
                if (activity != null) {
                    activity.scheduleVolumeUpdate();
                }
            }
        }
    }

    /**
     * Binder stub whose prepare callback enables or disables the needle, turntable and seek bar
     * through the weakly held activity.
     */
    public static class PlaybackCallback extends IPlaybackCallback.Stub {
        public WeakReference<MusicTabletMain> activityRef = null;

        public PlaybackCallback(MusicTabletMain activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onPrepare(boolean prepared) throws RemoteException {
            Logger.debug("PlaybackCallback onPrepare(boolean prepared) : " + prepared);
            if (activityRef != null) {
                MusicTabletMain activity = activityRef.get();
                if (activity != null) {
                    activity.setControlsEnabled(prepared);
                }
            }
        }
    }

    /**
     * Posted by setEnabledDelayed to re-enable one view.
     */
    public class ViewEnableRunnable implements Runnable {
        public final View view;

        public ViewEnableRunnable(View view) {
            this.view = view;
        }

        @Override
        public void run() {
            view.setEnabled(true);
        }
    }

    /**
     * Only the completion for the latest requested URI is accepted; a stale completion, failure or
     * cancellation clears the art so the default is shown.
     */
    public class AlbumArtLoadingListener extends SimpleImageLoadingListener {
        public String loadingUri = null;

        public void setLoadingUri(String loadingUri) {
            this.loadingUri = loadingUri;
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
            logInfo("SimpleImageLoadingListener onLoadingCancelled imageUri==" + imageUri);
            clearAlbumArt();
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            logInfo("SimpleImageLoadingListener onLoadingComplete loadedUri==" + imageUri
                    + ",mLoadingUri==" + loadingUri);
            if (!TextUtils.isEmpty(loadingUri) && loadingUri.equals(imageUri)) {
                playbackState.albumArt = loadedImage;
                currentAlbumArtUri = imageUri;
                onAlbumArtLoaded(playbackState.albumArt);
                updateAlbumArt();
                return;
            }
            clearAlbumArt();
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            logInfo("SimpleImageLoadingListener onLoadingFailed imageUri==" + imageUri
                    + ",failReason==" + failReason.toString());
            clearAlbumArt();
        }

        public final void clearAlbumArt() {
            playbackState.albumArt = null;
            onAlbumArtLoaded(playbackState.albumArt);
            updateAlbumArt();
        }
    }

    /**
     * Constructed with uiHandler, so the volume bar refresh runs on the main thread.
     */
    public final class SoundVolumeObserver extends ContentObserver {
        public SoundVolumeObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            logInfo("SoundObserver onChange");
            onSoundVolumeChanged(getCurrentVolume(), false);
        }
    }

    /**
     * When a call ends while music plays, the cached step is marked stale and the bar refreshed
     * with animation 700 ms later.
     */
    public final class PhoneStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String state = intent.getStringExtra("state");
            if (TelephonyManager.EXTRA_STATE_IDLE.equals(state) && MusicUtils2.isServicePlaying()) {
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        currentVolume = -1;
                        onSoundVolumeChanged(getCurrentVolume(), true);
                    }
                }, 700L);
            }
        }
    }

    /**
     * For ringer or volume broadcasts, only a music stream change to a new value updates the cache
     * and bar. A headset plug sets the hifi check from the state extra, 0 unplugged or 1 plugged,
     * and refreshes the bar with animation.
     */
    public final class VolumeChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            logInfo("BroadcastReceiver onChange action is : " + intent.getAction());
            String action = intent.getAction();
            if (!AudioManager.RINGER_MODE_CHANGED_ACTION.equals(action)
                    && !"android.media.VOLUME_CHANGED_ACTION".equals(action)) {
                if (Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
                    if (intent.hasExtra("state")) {
                        if (intent.getIntExtra("state", 0) == 0) {
                            setHeadsetPlugged(false);
                        } else if (intent.getIntExtra("state", 0) == 1) {
                            setHeadsetPlugged(true);
                        }
                    }
                    currentVolume = -1;
                    onSoundVolumeChanged(getCurrentVolume(), true);
                }
            } else {
                int streamType = intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_TYPE",
                        AudioManager.STREAM_RING);
                int streamValue = intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_VALUE", -1);
                if (streamType == AudioManager.STREAM_MUSIC && currentVolume != streamValue) {
                    currentVolume = streamValue;
                    onSoundVolumeChanged(getCurrentVolume(), false);
                }
            }
        }
    }

    /**
     * Any change in the stream's output devices refreshes the volume bar without animation.
     */
    public final class StreamDevicesReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            logInfo("onReceive action:" + intent.getAction());
            onSoundVolumeChanged(getCurrentVolume(), false);
        }
    }

    public class PlayStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            handlePlayStateIntent(intent);
        }
    }

    public class MetaDataChangedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            handleMetaChanged(intent);
        }
    }

    /**
     * Album-art and playlist-end actions are ignored. Shuffle and repeat changes refresh the icons
     * while the service is bound; a queue change passes its size only while the service flags a
     * change, otherwise 0; a sequence change refreshes the header.
     */
    public final class QueueChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            logInfo("BroadcastReceiver onChange action is : " + action);
            if (!"com.mitara.music.album_art_loaded".equals(action)
                    && !"com.mitara.music.playlist_end".equals(action)) {
                if (!"com.mitara.music.shufflemodechanged".equals(action)
                        && !"com.mitara.music.repeatmodechanged".equals(action)) {
                    if ("com.mitara.music.queuechanged".equals(action)) {
                        int playlistSize = MusicUtils2.isQueueChanged() ? intent.getIntExtra("queue_size", 0) : 0;
                        onPlayListChanged(playlistSize);
                    } else if ("com.mitara.music.playlist_sequence_changed".equals(action)) {
                        onPlayListSequenceChanged();
                    } else {
                        "com.mitara.music_back_to_playback".equals(action);
                    }
                } else if (MusicUtils2.service != null) {
                    onPlayingModeChanged();
                }
            }
        }
    }

    /**
     * On unlock, a keep-screen-on restore is scheduled one second later; a pending one is
     * replaced, not added.
     */
    public class ScreenOnReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
                logInfo("SCREEN ... ACTION_USER_PRESENT");
                uiHandler.removeCallbacks(resumeUpdateRunnable);
                uiHandler.postDelayed(resumeUpdateRunnable, 1000L);
            }
        }
    }

    /**
     * What the service last reported. Position -1 means unknown, so showPlayingState waits;
     * playState starts as PAUSED.
     */
    public class PlaybackState {
        public Track track;
        public long bufferProgress;
        public long duration;
        public Bitmap albumArt;
        public long position = -1L;
        public int playState = SmartisanMusicService.PAUSED;

        /**
         * Clears everything but the play state and bumps seekCounter so the new track starts
         * fresh.
         */
        public void reset() {
            track = null;
            albumArt = null;
            position = -1L;
            seekCounter++;
            bufferProgress = 0L;
            duration = 0L;
        }

        @Override
        public String toString() {
            return "TrackWrap{" +
                    "mCurrentEntity=" + (track == null ? " null " : track.toString()) +
                    "\n, mPosition=" + position +
                    ", mBufferProgress=" + bufferProgress +
                    ", mDuration=" + duration +
                    ", mAlbumArt=" + albumArt +
                    ", mPlayState=" + playState +
                    '}';
        }
    }
}
