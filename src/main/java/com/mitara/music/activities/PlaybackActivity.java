/*
 * Runs the full-screen playback screen: a turntable with album art, a needle and a seek bar show
 * the current track and its position, with lyrics, transport buttons, a volume bar and an optional
 * device-router page beside it. The base activity calls back into it with metadata, play state,
 * progress, volume and service events, and each callback repaints the matching widgets. Touches on
 * the turntable and needle pause playback and drive a DJayManager scratch source; the final
 * position is then written back through seekPlayback or seekTo2. The `resumed` flag runs from
 * onPostResume to onPause, and UI switches asked for outside that window are parked in
 * `pendingUiUpdate` and replayed in onPostResume. onCreate builds the presenters and views,
 * onServiceReady registers the router callback, and onStop undoes most of that work.
 */
package com.mitara.music.activities;

import android.Manifest;
import android.animation.Animator;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.mitara.music.service.SmartisanMusicService;
import com.nostra13.universalimageloader.core.ImageLoader;
import app.music.anim.Interpolators;
import app.ui.adapter.ViewListPagerAdapter;
import app.download.DownloadObserver;
import app.cloud.bean.SongInfo;
import app.data2.LoadingDialog;
import app.data2.ShareHelper2;
import app.dj.DJayManager;
import app.music.drawable.AlbumArtDrawable;
import app.music.core.layout.ControlLayoutHelper;
import app.lyrics.LyricFile;
import app.presenter.DownloadPresenter;
import app.presenter.PlaybackPresenter;
import app.music.util.DimensionUtils;
import app.music.util.ExtrasUtils;
import app.music.util.Id3EditNavigator;
import app.music.util.Logger;
import app.music.util.MusicUtils2;
import app.music.util.PrefUtils;
import app.music.util.SettingsUtils;
import app.music.util.SimpleAnimatorListener;
import app.music.util.SleepTimerDialog;
import app.music.util.ToastManager;
import app.music.util.TrackUtils;
import app.music.util.TrackerReporter;
import app.music.util.ViewUtils;

import com.mitara.music.IMitaraMusicService;
import com.mitara.music.PlaybackBaseActivity;
import com.mitara.music.R;
import com.mitara.music.SmartisanApplication;
import com.mitara.music.base.OnGotPickerResult;
import com.mitara.music.base.OnGotPickerResultListener;
import com.mitara.music.entity.Track;
import com.mitara.music.fragments.NowPlayingFragment;
import com.mitara.music.fragments.PlaybackMoreFragmentPopupWindow;
import com.mitara.music.listeners.IPlaybackListener;
import com.mitara.music.listeners.LrcViewListener;
import com.mitara.music.mediaRouter.IMediaRouterCallBack;
import com.mitara.music.mvp.views.PlaybackView;
import com.mitara.music.ui.widgets.AlphaImageView;
import com.mitara.music.ui.widgets.LrcView;
import com.mitara.music.ui.widgets.NeedleView;
import com.mitara.music.ui.widgets.NoClickSeekBar;
import com.mitara.music.ui.widgets.PlaybackSeekBar;
import com.mitara.music.ui.widgets.ReadyPlayButton;
import com.mitara.music.ui.widgets.RepeatingImageButton;
import com.mitara.music.ui.widgets.RouterZoneLayout;
import com.mitara.music.ui.widgets.Turntables;
import com.mitara.music.utils.ImageGetter;
import com.mitara.music.views.PlaybackCenterTitle;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

import mitara.api.LayoutParamsSmt;
import mitara.view.ViewPager;
import mitara.widget.TitleBar;

/**
 * Acts as the listener for its own buttons, needle, turntable, lyric view, pager and presenter, so
 * every widget and presenter callback lands in a method of this class.
 */
public class PlaybackActivity extends PlaybackBaseActivity implements View.OnClickListener,
        NeedleView.onNeedleCallback,
        Turntables.TouchListener,
        LrcViewListener,
        ViewPager.OnPageChangeListener, PlaybackView, OnGotPickerResult, IPlaybackListener {

    /**
     * Static, so every instance shares it; onReleaseResources holds it while recycling the cover
     * bitmaps.
     */
    public static final Object stateLock = new Object();

    /**
     * Reset when the service becomes ready, its timer cancelled when the service is lost, and
     * dismissed when the right button finds no current track.
     */
    public SleepTimerDialog sleepTimerDialog;

    /**
     * Assigned only in onMetaDataChanged; null means no track is loaded, and most actions check
     * for that first.
     */
    public Track currentTrack;

    /**
     * Set when toggleNowPlaying or onPlaybackSwitched runs while the activity is not resumed;
     * onPostResume replays the now-playing toggle, and onPause clears the flag.
     */
    public boolean pendingUiUpdate;

    /**
     * True only after onDown gets a successful trySeek from the scratch helper; onFlingEnd clears
     * it, and while it is set updateProgress leaves the seek bar alone.
     */
    public boolean scratching;

    /**
     * Records whether onDown had to pause playback, so onUp restores the play button only when a
     * touch paused the track; onUp always clears it.
     */
    public boolean pausedByTouch;

    /**
     * Recycled and nulled by recycleBitmaps.
     */
    public Bitmap coverBitmap;

    public Bitmap blurBitmap;

    public Drawable coverDrawable;

    public InputMethodManager inputMethodManager;

    public LoadingDialog loadingDialog;

    public ImageView keepOnIcon;

    public ImageView backButton;

    public ImageView rightButton;

    public LrcView lrcView;

    // true between onPostResume and onPause
    public boolean resumed;


    /**
     * Decoded in initViews and recycled in onReleaseResources.
     */
    public Bitmap defaultBitmap;

    public NowPlayingFragment nowPlayingFragment;

    public ImageButton actionButton;

    public ImageButton downloadButton;

    public RepeatingImageButton collectButton;

    public PlaybackPresenter playbackPresenter;
    public DownloadPresenter downloadPresenter;
    public AlphaImageView radioIcon;

    public ViewPager viewPager;

    /**
     * Result of canScratchTrack for the current track; onDown uses it to decide whether a failed
     * seek should show the unavailable toast.
     */
    public boolean canScratch;

    /**
     * One-shot flag, raised in onCreate and onNewIntent and consumed by whichever of
     * setDefaultImage or setInitialBitmap runs first.
     */
    public boolean artPending;

    /**
     * Scratch audio source: initialised with the track path, or with null when the track cannot be
     * scratched, then paused, stopped and released across the lifecycle.
     */
    public DJayManager scratchHelper;

    public View controlPanel;

    public View slideView;

    public boolean playingRadio;

    public TitleBar titleBar;

    public RadioGroup tabGroup;

    /**
     * Holds the playback page. When more than one router exists, the router zone is inserted at
     * index 0, so the playback page is always the last entry.
     */
    public final ArrayList<View> pageViews = new ArrayList<View>();

    public ViewGroup pageContainer;

    /**
     * -1 until animateTurntable first measures the slide view, and cached from then on.
     */
    public int slideHeight = -1;

    public RadioButton tabButton;

    /**
     * True while the title bar shows track and artist. False while the now-playing list is shown
     * and the title reads the playing order.
     */
    public boolean titleVisible = true;

    /**
     * True while the user drags the volume bar, so onSoundVolumeChanged does not move the thumb
     * under the finger.
     */
    public boolean volumeSeeking = false;

    public long seekTarget = -1L; // values < 0 mean we're not locked in a seek
    /**
     * Service position captured on the first repeat of a held prev or next button; every later
     * step is measured from it.
     */
    public long seekStartPosition = 0L;

    /**
     * True while the user drags the progress bar or lifts the needle. Service progress updates and
     * updateProgress are ignored then.
     */
    public boolean userSeeking = false;

    /**
     * Track id of the current track, or 0 when there is none; the repeat listeners compare it with
     * the id tagged on the button.
     */
    public long currentTrackId;
    /**
     * Length of the current track, in the same unit as service positions. It is only changed by
     * updateDuration, and never to a negative value.
     */
    public long durationMs;
    /**
     * Scale at which the last real service seek was issued during a held seek, used to throttle
     * seeks to steps of more than 250.
     */
    public long lastSeekStep;

    public PlaybackMoreFragmentPopupWindow moreFragment;

    /**
     * Offline mode as it was in onCreate or the last onStop; needsAlbumArtReload compares the
     * current mode against it.
     */
    public boolean lastOfflineMode = false;

    /**
     * Scratch setting as it was in onCreate or the last onStop; isNeedReloadDefaultAlbum detects a
     * change against it.
     */
    public boolean lastScratchEnabled = false;

    /**
     * Non-null between a successful registerRouter and a successful unregisterRouter.
     */
    public RouterCallback routerCallback;

    public NeedleView needleView;

    public Turntables turntables;

    public PlaybackSeekBar progressBar;

    public RepeatingImageButton prevButton;

    public RepeatingImageButton nextButton;

    public ReadyPlayButton playButton;

    public ImageButton repeatModeButton;

    public ImageButton shuffleButton;

    public NoClickSeekBar volumeSeekBar;

    @Override
    public void onRequestLoginStateCompleted(final boolean login) {
        // The action button stays disabled until the login check reports true.
        actionButton.setEnabled(login);
    }

    @Override
    public boolean isNeedReloadDefaultAlbum() {
        // True only when no album art is shown and the scratch setting changed since it was last
        // recorded, so the default image must switch between vinyl and CD.
        return (getAlbumArt() == null && SettingsUtils.isScratchingRecordsEnabled(PlaybackActivity.this) != lastScratchEnabled);
    }

    @Override
    public boolean isVolumeKeyEnabled() {
        // Volume keys act only on the main turntable view (title visible) and only when mute is
        // off.
        return (titleVisible && !muteEnabled);

    }

    public OnGotPickerResultListener pickerResultListener;

    /**
     * Binder callback from the music service. It holds the activity only through a WeakReference,
     * so a registered stub cannot keep a finished activity in memory.
     */
    public static class RouterCallback extends IMediaRouterCallBack.Stub {

        public WeakReference<PlaybackActivity> activityRef = null;

        public RouterCallback(PlaybackActivity activity) {
            super();
            activityRef = new WeakReference<PlaybackActivity>(activity);
        }

        @Override
        public void refresh() throws RemoteException {
            // Does nothing once the activity has been collected. Otherwise it posts the page
            // rebuild to the UI thread and schedules a volume refresh 300 ms later.
            if (null != activityRef) {
                PlaybackActivity playActivity = activityRef.get();
                if (null != playActivity) {
                    playActivity.onRouterRefresh();
                    playActivity.scheduleVolumeUpdate(300L);
                }
            }
        }
    };

    @Override
    public void onReleaseResources() {
        // The default bitmap is recycled only once; the isRecycled check keeps repeated release
        // calls harmless.
        if (defaultBitmap != null && !defaultBitmap.isRecycled()) {
            defaultBitmap.recycle();
        }
        if (null != lrcView) {
            lrcView.clear();
        }
        if (null != playButton) {
            playButton.release();
        }
        if (null != needleView) {
            needleView.release();
        }
        // Cover bitmaps are recycled under the shared lock, so two instances never recycle at the
        // same time.
        synchronized (stateLock) {
            recycleBitmaps();
        }
    }

    public void onSettingChanged() {
        hideLyricsIfShown();
    }

    @Override
    public void updatePosition() {
        refreshProgress();
    }

    @Override
    public void refreshPosition() {
        refreshProgress();
    }

    /**
     * Does nothing on a null activity. The isFromAlbumView argument is stored under the
     * launch_radio_activity extra, which onCreate reads back into playingRadio; launch_from_music
     * is always true here.
     */
    public static void launch(Activity activity, boolean isFromNotification,
            boolean isFromAlbumView) {
        if (activity != null) {
            Intent intent = new Intent();
            intent.putExtra("launch_radio_activity", isFromAlbumView);
            intent.putExtra("launch_from_music", true);
            intent.setClass(activity, PlaybackActivity.class);
            MusicUtils2.setLaunchTypePhone(intent);
            activity.startActivity(intent);
            activity.overridePendingTransition(33751040, 33751047);
        }
    }

    /**
     * Each call disables the view and posts a separate re-enable, so overlapping calls re-enable
     * at the earliest scheduled time after the last one.
     */
    private void disableTemporarily(final View v, final long delay) {
        v.setEnabled(false);
        v.postDelayed(new EnableViewRunnable(v), delay);
    }

    private void dismissDialog() {
        dismissDialogSafely(sleepTimerDialog);
    }

    /**
     * Dismisses only a dialog that exists, is showing, and whose activity is not finishing.
     */
    private void dismissDialogSafely(final Dialog dialog) {
        if (dialog != null && !isFinishing() && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Null or empty names become the literal placeholder, which updateTitle later tests for to
     * blank out the subtitle.
     */
    private CharSequence nameOrUnknown(final String name) {
        return TextUtils.isEmpty(name) ? "<unknown>" : name;
    }

    /**
     * Radio mode always hides the button. Otherwise it is shown and enabled only when a track is
     * loaded; with no track it stays hidden and disabled, and the sleep timer dialog is closed.
     */
    private void updateRightButtonState() {
        if (isPlayingRadio()) {
            rightButton.setVisibility(View.INVISIBLE);
        } else {
            rightButton.setVisibility(View.INVISIBLE);
            if (currentTrack == null) {
                rightButton.setEnabled(false);
                dismissDialog();
            } else {
                rightButton.setVisibility(View.VISIBLE);
                rightButton.setEnabled(true);
            }
        }
    }

    /**
     * When the service reports it is playing, calls the base playPrevious() and pauses the needle,
     * then returns true. Touch handlers store that result to know whether they interrupted
     * playback.
     */
    public boolean pauseIfPlaying() {
        if (isServicePlayingNow()) {
            playPrevious();
            needleView.pause();
            return true;
        }
        return false;
    }

    /**
     * CLEAR_TOP brings back an existing MusicMain instead of stacking a new one, and this activity
     * finishes with the same transition pair used by the back paths.
     */
    private void returnToMain() {
        Intent intent = new Intent(this, MusicMain.class);
        MusicUtils2.setLaunchTypePhone(intent);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.music_main_enter_anim, 33751041);
    }

    /**
     * Reads the has-current-play flag from the private music preferences, defaulting to false when
     * it was never written.
     */
    private boolean hasCurrentPlay() {
        SharedPreferences settings = getActivity().getSharedPreferences("smartisan_music_preferences",
                MODE_PRIVATE);
        return PrefUtils.getBoolean(settings, "pref_key_has_current_play", false);
    }

    /**
     * The input method manager is fetched lazily once. Hiding is posted 200 ms later on the
     * turntable, so it runs after the window is attached and has a token.
     */
    private void hideKeyboard() {
        if (null == inputMethodManager) {
            inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        Runnable hide = new Runnable() {
            @Override
            public void run() {
                inputMethodManager.hideSoftInputFromWindow(turntables.getWindowToken(), 0);
            }
        };
        turntables.postDelayed(hide, 200);
    }

    private void initControls() {
        nextButton = (RepeatingImageButton) pageContainer.findViewById(R.id.op_music_next);
        // Holding the next button fires nextRepeatListener every 260, which turns the hold into a
        // fast seek instead of a skip.
        nextButton.setRepeatListener(nextRepeatListener, 260);
        nextButton.setOnClickListener(this);
        playButton = (ReadyPlayButton) pageContainer.findViewById(R.id.op_music_pause);
        playButton.setOnClickListener(this);
        prevButton = (RepeatingImageButton) pageContainer.findViewById(R.id.op_music_prev);
        prevButton.setRepeatListener(prevRepeatListener, 260);
        prevButton.setOnClickListener(this);
        repeatModeButton = (ImageButton) pageContainer.findViewById(R.id.op_music_repeat);
        repeatModeButton.setOnClickListener(this);
        shuffleButton = (ImageButton) pageContainer.findViewById(R.id.op_music_shuffle);
        shuffleButton.setOnClickListener(this);
        actionButton = (ImageButton) pageContainer.findViewById(R.id.op_custom_action);
        actionButton.setOnClickListener(this);
        downloadButton = (ImageButton) pageContainer.findViewById(R.id.op_download_button);
        downloadButton.setOnClickListener(this);

        // The volume bar gets no click listener here; initVolumeBar wires its change listener.
        volumeSeekBar = (NoClickSeekBar) pageContainer.findViewById(R.id.volumeSeekBar);
        collectButton = (RepeatingImageButton) pageContainer
                .findViewById(R.id.op_music_add_to_favorite);
        collectButton.setOnClickListener(this);

        initVolumeBar();
    }

    public DownloadObserver availabilityCheck;

    /**
     * Returns at once when no track is loaded. Otherwise it builds a single-song list and
     * subscribes a fresh DownloadObserver whose result enables or disables the download button.
     */
    private void checkCurrentSongAvailable() {
        if (currentTrack == null) {
            return;
        }
        cancelAvailabilityCheck();
        List<SongInfo> songInfos = new ArrayList<SongInfo>();
        songInfos.add(ShareHelper2.toSongInfo(currentTrack));
        cancelAvailabilityCheck();
        availabilityCheck = new DownloadObserver();
        availabilityCheck.observeDownload(songInfos, new Action1<Boolean>() {
            @Override
            public void call(Boolean available) {
                downloadButton.setEnabled(available);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                throwable.printStackTrace();
            }
        });
    }

    /**
     * Clears the observer's subscriptions and drops it, so a late result for an old track cannot
     * reach the button.
     */
    private void cancelAvailabilityCheck() {
        if (availabilityCheck != null) {
            availabilityCheck.clearSubscriptions();
            availabilityCheck = null;
        }
    }

    /**
     * Only on screens below 560 dpi is the radio icon's top margin replaced by the margin_25
     * dimension; denser screens keep the layout value.
     */
    private void adjustRadioIconMargin() {
        if (radioIcon != null
                && this.getResources().getDisplayMetrics().densityDpi < 560) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) radioIcon
                    .getLayoutParams();
            params.setMargins(0, (int) (this.getResources().getDimension(R.dimen.margin_25)), 0, 0);
        }
    }

    /**
     * The bar's max is the maximum volume level and it starts at the current stream volume, so
     * progress values map directly to volume levels.
     */
    private void initVolumeBar() {
        volumeSeekBar.setMax(getMaxVolumeLevel());
        int progress = updateStreamVolume();
        volumeSeekBar.setProgress(progress);
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(final SeekBar seekBar, final int progress,
                    final boolean fromUser) {
                // Only user drags change the volume; programmatic updates from
                // onSoundVolumeChanged must not feed back into setVolumeLevel.
                if (fromUser) {
                    setVolumeLevel(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(final SeekBar seekBar) {
                volumeSeeking = true;
            }

            @Override
            public void onStopTrackingTouch(final SeekBar seekBar) {
                volumeSeeking = false;
            }
        });
    }

    /**
     * Views must be found in this order: initPager fills pageContainer and the controls first,
     * because the small-screen adjustments and the final state updates read them.
     */
    private void initViews() {

        titleBar = (TitleBar) findViewById(R.id.title_bar);
        backButton = titleBar.addLeftImageView(R.drawable.music_switch_back_selector);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PlaybackActivity.this.finish();
                overridePendingTransition(R.anim.music_main_enter_anim, 33751041);
            }
        });
        rightButton = titleBar.addRightImageView(R.drawable.music_switch_btn_lycis_sl);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Lyric mode switches only while resumed and with a track loaded; otherwise the
                // tap is just logged.
                if (resumed && currentTrack != null) {
                    toggleLyricMode();
                } else {
                    Logger.debug("Can not perform this action after onSaveInstanceState");
                }
            }
        });
        backButton.setContentDescription(getString(R.string.music_back_desc));
        rightButton.setContentDescription(getString(R.string.music_lasso_desc));

        tabGroup = (RadioGroup) findViewById(R.id.viewgroup);
        tabButton = (RadioButton) findViewById(R.id.viewgroup_icon);
        radioIcon = (AlphaImageView) findViewById(R.id.radioicon);
        radioIcon.setOnClickListener(this);

        adjustRadioIconMargin();

        // view pager
        initPager();

        controlPanel = findViewById(R.id.op_playback_control_panel);

        slideView = findViewById(R.id.slide_layout);

        // find views
        defaultBitmap = BitmapFactory
                .decodeResource(this.getResources(), R.drawable.ic_album_art_default_cd);

        needleView = (NeedleView) findViewById(R.id.op_needle);
        ImageView needleShadow = (ImageView) findViewById(R.id.needle_shadow);

        needleView.setShadowView(needleShadow);
        needleView.setNeedleCallback(this);

        turntables = (Turntables) findViewById(R.id.op_turntables);
        turntables.setTouchListener(PlaybackActivity.this);

        keepOnIcon = (ImageView) findViewById(R.id.keep_on_icon);
        keepOnIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                setLyricsShown(MusicUtils2.isKeepScreenLight(PlaybackActivity.this), false);
            }
        });

        lrcView = (LrcView) findViewById(R.id.op_lyrics_all);
        lrcView.setVisibleChangeListener(PlaybackActivity.this);
        // Lyrics start fully transparent.
        lrcView.setAlpha(0.0f);

        progressBar = (PlaybackSeekBar) findViewById(android.R.id.progress);

        progressBar.setOnSeekBarChangeListener(seekBarListener);

        findViewById(R.id.op_music_more).setOnClickListener(this);
        final View outermostContainer = findViewById(R.id.op_playback_main);

        // A display shorter than 2000 pixels gets a compact layout: no turntable background, a
        // smaller outer container, several controls scaled to 80 percent, and reduced heights and
        // margins.
        if (isSmallScreen()) {
            turntables.hideBackgroundDrawing();
            shrinkLayout(outermostContainer);
            scaleDownView(pageContainer.findViewById(R.id.op_lyrics_scrolling_details));
            scaleDownView(pageContainer.findViewById(R.id.op_music_album_cover));
            scaleDownView(pageContainer.findViewById(R.id.op_music_pause));
            scaleDownView(pageContainer.findViewById(R.id.op_music_prev));
            scaleDownView(pageContainer.findViewById(R.id.op_music_shuffle));
            adjustLayoutHeight(controlPanel.findViewById(R.id.op_lyrics_info_area));
            adjustLayoutHeight(controlPanel.findViewById(R.id.needle_shadow));
            adjustLayoutHeight(controlPanel.findViewById(R.id.op_needle));
            adjustLayoutHeight(controlPanel.findViewById(R.id.op_lyrics_info_frame));
            setBottomPadding(pageContainer);
            adjustTopMargin(volumeSeekBar);
        }
        new ControlLayoutHelper(pageContainer, volumeSeekBar, outermostContainer);

        // Runs after all views exist so the right button, controls, title button and tab reflect
        // the initial empty track state.
        updateRightButtonEnabled();
        updateControlVisibility();
        updateRightButtonState();
        updateTabVisibility();
    }

    /**
     * The playback page is inflated detached and added as the only page; updatePages may then
     * prepend the router page.
     */
    private void initPager() {

        viewPager = (ViewPager) findViewById(R.id.view_pager);
        viewPager.setOnPageChangeListener(this);

        final View playbackPage = LayoutInflater.from(this)
                .inflate(R.layout.op_player_main_menu, null);

        pageContainer = (ViewGroup) playbackPage.findViewById(R.id.op_playback_container);
        initControls();
        pageViews.add(playbackPage);
        // updatePages already calls setupPager when it changes the page list, so the adapter is
        // set here only when it did not.
        boolean changed = updatePages();
        if (!changed) {
            setupPager(0);
        }
    }

    public RouterZoneLayout routerZone = null;

    /**
     * Returns true only when it rebuilt the adapter. From Android O on, the tab strip is hidden
     * and the router page is never added.
     */
    public boolean updatePages() {
        boolean changed = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            tabGroup.setVisibility(View.GONE);
            return changed;
        }

        int current = viewPager.getCurrentItem();
        int count = MusicUtils2.getRouterCount();
        // if the count of the route list is bigger than 1, there
        // should be two pages, or one page
        if (count > 1) {
            // Moving from one page to two shifts the playback page to index 1, so the current
            // index is incremented to keep it selected.
            if (pageViews.size() == 1) {
                current++;
                tabGroup.setVisibility(View.VISIBLE);
                // The router zone is inflated once and reused on later refreshes.
                if (null == routerZone) {
                    routerZone = (RouterZoneLayout) LayoutInflater.from(PlaybackActivity.this)
                            .inflate(R.layout.op_peripheral_device_list, null);
                }
                if (!pageViews.contains(routerZone)) {
                    pageViews.add(0, routerZone);
                    setupPager(current);
                    changed = true;
                }
            }
            // Refreshes the zone list on every call while several routers exist, even when the
            // page list did not change.
            routerZone.refreshZones();
        } else {
            // Dropping back to one page removes the router zone and moves the index down by one,
            // never below 0. For example, index 1 becomes 0.
            if (pageViews.size() > 1) {
                pageViews.remove(routerZone);
                setupPager(current = current == 0 ? current : current - 1);
                changed = true;
            }
            tabGroup.setVisibility(View.GONE);
        }
        return changed;
    }

    /**
     * From Android O on the tab button is hidden, matching updatePages, which hides the whole tab
     * group there.
     */
    private void updateTabVisibility() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            tabButton.setVisibility(View.GONE);
            return;
        }
        tabButton.setVisibility(View.VISIBLE);

    }

    /**
     * Acts only when lyrics are visible and keep-screen-light is on, then calls
     * setLyricsShown(false, true).
     */
    private void hideLyricsIfShown() {
        boolean isKeepOn = MusicUtils2.isKeepScreenLight(this);
        if (lrcView != null && lrcView.getVisibility() == View.VISIBLE && isKeepOn) {
            setLyricsShown(false, true);
        }
    }

    /**
     * An intent counts as empty only when both its action and its data are missing.
     */
    private boolean isEmptyIntent() {
        Intent intent = getIntent();
        String action = intent.getAction();
        Uri data = intent.getData();
        return TextUtils.isEmpty(action) && data == null;
    }

    /**
     * Compares raw pixel height: a 1080x1920 display counts as small, a 1440x2560 display does
     * not.
     */
    private boolean isSmallScreen() {
        Display defaultDisplay = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        defaultDisplay.getSize(size);
        return size.y < 2000;
    }

    /**
     * The window background is cleared, lyrics are hidden if needed, and the base init runs before
     * radio state and a full progress refresh (playingOnly false).
     */
    @Override
    public void onStart() {
        super.onStart();
        getWindow().setBackgroundDrawable(null);
        hideLyricsIfShown();
        init();
        updateRadioState();
        updateProgress(false);
    }

    /**
     * Only radio playback starts the presenter.
     */
    private void updateRadioState() {
        if (!isPlayingRadio()) {
            return;
        }
        playbackPresenter.onStart();
    }

    @Override
    public void changeLyricState() {
        lrcView.getVisibility();
    }

    /**
     * With a track loaded, the presenter's collected state decides the action: a collected track
     * goes to unfavoriteTrack, otherwise to collectTrackToCloud.
     */
    @Override
    public void updateCollectState() {
        if (currentTrack != null) {
            if (playbackPresenter.isCollectedState()) {
                playbackPresenter.unfavoriteTrack(currentTrack);
            } else {
                playbackPresenter.collectTrackToCloud(currentTrack);
            }
        }
    }

    /**
     * Does nothing while no service is bound; remote failures are only printed.
     */
    private void cycleRepeatMode() {
        IMitaraMusicService service = MusicUtils2.service;
        if (service != null) {
            try {
                service.cycleRepeat();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends the current track to the presenter's favoriteTrack, whose answer comes back through
     * onCollected.
     */
    @Override
    public void checkIsCollectedSong() {
        if (currentTrack != null) {
            playbackPresenter.favoriteTrack(currentTrack);
        }
    }

    /**
     * A new gesture that starts while the activity is not resumed is consumed and never
     * dispatched.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN && !resumed) {
            // ignore new touches while the activity is not resumed
            return true;
        }
        // An IllegalArgumentException thrown during dispatch is printed and the event reported as
        // not handled, instead of crashing the activity.
        try {
            return super.dispatchTouchEvent(ev);
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }
        return false;
    }


    /**
     * Adds the needle and turntable state, indented two spaces under the base activity's dump.
     */
    @Override
    public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        super.dump(prefix, fd, writer, args);
        final String innerPrefix = prefix + "  ";
        writer.print(innerPrefix);
        writer.println(needleView.toString());
        writer.print(innerPrefix);
        writer.println(turntables.toString());
    }

    /**
     * Wraps the current track in a one-item SongInfo list and passes it to downloadSongs; with no
     * track it does nothing.
     */
    private void addCurrentToPlaylist() {
        if (currentTrack != null) {
            SongInfo songInfo = ShareHelper2.toSongInfo(currentTrack);
            ArrayList<SongInfo> list = new ArrayList<SongInfo>();
            list.add(songInfo);
            downloadPresenter.downloadSongs(list);
        }
    }

    @Override
    public void enableFavoriteBtn() {
        if (moreFragment != null && moreFragment.isResumed()) {
            moreFragment.setCollectEnabled(true);
        }
    }

    @Override
    public boolean isPlayingRadio() {
        return playingRadio;
    }

    /**
     * Each bitmap is recycled once and nulled. The drawable's callback is detached so it no longer
     * refers to a view.
     */
    private void recycleBitmaps() {
        if (coverBitmap != null && !coverBitmap.isRecycled()) {
            coverBitmap.recycle();
            coverBitmap = null;
        }
        if (blurBitmap != null && !blurBitmap.isRecycled()) {
            blurBitmap.recycle();
            blurBitmap = null;
        }
        if (coverDrawable != null) {
            coverDrawable.setCallback(null);
            coverDrawable = null;
        }
    }

    /**
     * Router refreshes come through the binder callback, so the page rebuild is posted to the UI
     * thread.
     */
    public void onRouterRefresh() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updatePages();
            }
        });
    }

    private void refreshProgress() {
        updateProgress(true);
    }

    /**
     * Only in now-playing mode (title hidden) is the centre text replaced with the playing-order
     * label; the return value says whether it was.
     */
    private boolean showPlaylistTitle() {
        if (!titleVisible) {
            titleBar.setCenterText(R.string.music_playing_order);
            return true;
        }
        return false;
    }

    /**
     * Puts the turntable in speed mode and restores its state only for scratchable tracks. The
     * scratch source is given the track path, or null when the track cannot be scratched.
     */
    @Override
    public void initForScratch(final Track playbackTrack) {
        final boolean canScratch = canScratchTrack(playbackTrack);
        turntables.setSpeedMode(canScratch);

        if (canScratch) {
            turntables.restoreState();
        }

        final String path = canScratch ? playbackTrack.getPath() : null;

        scratchHelper.initDjSource(path);

        this.canScratch = canScratch;
    }

    /**
     * Turntable touches are refused while playback is paused by a scratch.
     */
    @Override
    public boolean isTouchable() {
        return !MusicUtils2.isPausedByScratch();
    }

    /**
     * The pending default-art timeout is cancelled first, so a late timeout cannot replace art
     * that arrived before it.
     */
    @Override
    public void onAlbumArtLoaded(final Bitmap albumArt) {
        uiHandler.removeCallbacks(defaultArtTimeout);
        Bitmap newImage = null;
        if (null == albumArt) {
            // Without art, a scratchable track gets the vinyl image and any other track the CD
            // mask. The first image after creation is set directly and later ones through
            // setDrawableResource.
            if (canScratchTrack(currentTrack)) {
                if (!setDefaultImage(R.drawable.music_default_vinyl_bk)) {
                    turntables.setDrawableResource(R.drawable.music_default_vinyl_bk);
                }
            } else {
                if (!setDefaultImage(R.drawable.op_cd_mask)) {
                    turntables.setDrawableResource(R.drawable.op_cd_mask);
                }
            }
        } else {
            // Real art has the album mask applied and fades in as an AlbumArtDrawable.
            newImage = ImageGetter.applyAlbumMask(1, albumArt);
            turntables.setDrawableWithFade(new AlbumArtDrawable(getResources(), newImage));
        }
    }

    @Override
    public void onBackPressed() {

        finish();
        overridePendingTransition(R.anim.music_main_enter_anim, 33751041);
    }

    /**
     * Transport buttons are disabled for 500 after a click so repeated taps cannot queue several
     * service commands.
     */
    @Override
    public void onClick(final View v) {
        final int id = v.getId();
        switch (id) {
            // Prev and next first reset the bar and needle to zero and end any turntable or needle
            // touch. Then prev calls stopPlayback() and next calls playAll().
            case R.id.op_music_prev:
                disableTemporarily(prevButton, 500);
                disableTemporarily(nextButton, 500);
                progressBar.setProgress(0);
                needleView.updateRotation(0);
                turntables.endTouch();
                needleView.cancelTouch();
                stopPlayback();
                break;
            case R.id.op_music_next:
                disableTemporarily(prevButton, 500);
                disableTemporarily(nextButton, 500);
                progressBar.setProgress(0);
                needleView.updateRotation(0);
                turntables.endTouch();
                needleView.cancelTouch();
                playAll();
                break;
            case R.id.op_music_pause:
                disableTemporarily(playButton, 500);
                // When togglePause reports true, tracks listed in the application's registered
                // names or streamed from the network get the playback error toast. Any other track
                // has playDelayedRunnable run once the needle is ready.
                if (togglePause()) {
                    if (currentTrack != null &&
                            (SmartisanApplication.getRegisteredNames()
                                    .contains(currentTrack.getPath())
                                    || currentTrack.isNetResource())) {
                        Toast.makeText(this, R.string.playback_error_msg, Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        needleView.runWhenReady(playDelayedRunnable);
                    }
                }
                break;
            case R.id.op_music_repeat:
                disableTemporarily(repeatModeButton, 500);
                cycleRepeatMode();
                break;
            case R.id.op_music_shuffle:
                disableTemporarily(shuffleButton, 500);
                toggleShuffle();
                break;
            // The more button uses no disable window; showMoreMenu opens the popup only when a
            // track is loaded.
            case R.id.op_music_more:
                showMoreMenu();
                break;
            // The action button locks prev, next and itself for 500 and ends any touch before
            // calling shareTrack.
            case R.id.op_custom_action:
                disableTemporarily(prevButton, 500);
                disableTemporarily(nextButton, 500);
                disableTemporarily(actionButton, 500);
                turntables.endTouch();
                needleView.cancelTouch();
                shareTrack();
                break;
            case R.id.op_music_add_to_favorite:
                disableTemporarily(collectButton, 500);
                updateCollectState();
                break;
            // The download button has no disable window; the button itself is disabled when a
            // cloud file already exists.
            case R.id.op_download_button:
                addCurrentToPlaylist();
                break;
        }
    }

    /**
     * Updates the favourite icon, and mirrors the state into the more popup only while that popup
     * is resumed.
     */
    @Override
    public void onCollected(final boolean collected) {
        updateFavoriteIcon(collected);
        if (moreFragment != null && moreFragment.isResumed()) {
            moreFragment.setCollectChecked(collected);
        }
    }

    /**
     * True when exactly one of the stored and current offline modes is on. For example, offline
     * now but not at the last stop gives true, and offline both times gives false.
     */
    @Override
    public boolean needsAlbumArtReload() {
        boolean isOfflineMode = TrackUtils.isOfflineMode(this);
        if (isOfflineMode && lastOfflineMode) {
            return false;
        }
        return isOfflineMode || lastOfflineMode;
    }

    /**
     * With no current play and an empty intent there is nothing to show: released is set and the
     * user returns to main before any view, presenter or receiver is created.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!hasCurrentPlay() && isEmptyIntent()) {
            super.released = true;
            returnToMain();
            return;
        }
        // Stops the universal image loader if it was initialised.
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().stop();
        }

        artPending = true;
        scratchHelper = new DJayManager();
        playbackPresenter = new PlaybackPresenter();
        downloadPresenter = new DownloadPresenter();
        downloadPresenter.init();
        setContentView(R.layout.op_activity_player);

        // Reads the launch flags into playingRadio and resumeEnabled, with false as the default
        // when an extra is absent.
        final Intent intent = getIntent();
        if (null != intent) {
            playingRadio = ExtrasUtils.getExtraOrDefault(intent, "launch_radio_activity",
                    false);
            resumeEnabled = ExtrasUtils.getExtraOrDefault(intent, "launch_from_music",
                    false);
        }
        initViews();
        playbackPresenter.attachView(this);

        loadingDialog = new LoadingDialog(PlaybackActivity.this);
        downloadPresenter.attachView(loadingDialog);
        // close the no-songs screen if it is still open
        sendBroadcast(new Intent("com.mitara.music.destroy_no_songs_activity"));
        // Captures offline mode and the scratch setting as baselines for needsAlbumArtReload and
        // isNeedReloadDefaultAlbum.
        lastOfflineMode = TrackUtils.isOfflineMode(this);
        lastScratchEnabled = SettingsUtils.isScratchingRecordsEnabled(this);
        // The sticky playlist-end broadcast is removed before the receiver registers, so a stale
        // one cannot finish the new screen at once.
        removeStickyBroadcast(new Intent("com.mitara.music.playlist_end"));
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.mitara.music.playlist_end");
        registerReceiver(playlistendreceiver, filter);
        TrackerReporter.getInstance().reportAppState();
    }

    /**
     * After the early return in onCreate nothing was set up, so released skips the whole teardown,
     * including unregistering a receiver that was never registered.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (released) {
            return;
        }
        if (moreFragment != null) {
            moreFragment.setPlaybackListener((IPlaybackListener) null);
        }

        downloadPresenter.detachView();
        resetPlayButton();

        unregisterReceiver(playlistendreceiver);
        MusicUtils2.restoreScratchAsync();

        scratchHelper.release();
    }

    /**
     * Clamps the playback position to the range from 0 to durationMs minus 3000. For example, with
     * durationMs 180000 and position 179000 the start is 177000; with durationMs 2000 the upper
     * bound is -1000, and the lower clamp then gives 0.
     */
    @Override
    public void onDown() {
        Logger.info("Scratching onDown");
        long pos = getPosition();
        final long maxPos = durationMs - 3000;
        if (pos > maxPos) {
            pos = maxPos;
        }
        if (pos < 0) {
            pos = 0;
        }

        // Playback is paused before scratching, and whether the touch did it is remembered for
        // onUp.
        pausedByTouch = pauseIfPlaying();

        // Scratch mode starts only when the scratch source can seek to that position. The needle
        // and progress bar are then disabled so they cannot compete with the turntable.
        if (scratchHelper.trySeek(pos)) {
            scratching = true;
            setControlsEnabled(false);
        } else if (!canScratch) {
            showUnavailableToast();
        }

    }

    /**
     * Pauses the scratch source only if scratching had started, and always re-enables the needle
     * and progress bar.
     */
    @Override
    public void onFlingEnd(final boolean fling) {
        Logger.info("Scratching end");
        if (scratching) {
            scratchHelper.pause();
        }
        setControlsEnabled(true);
        scratching = false;
    }

    /**
     * Any key press cancels an ongoing volume-bar gesture before normal key handling.
     */
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        volumeSeekBar.sendCancelEvent();
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onMetaDataChanged(final Track track) {
        // isSameTrack and isSameAlbum are true when track or album are the same as before. Only
        // when both differ is the default art scheduled after 1000 ms. Art arriving first cancels
        // it in onAlbumArtLoaded or showAlbumArt.
        final boolean isSameTrack = isSameTrack(track, currentTrack);
        final boolean isSameAlbum = isSameAlbum(track, currentTrack);
        // if neither the track nor the album is the same, show the default art after a delay
        if (!isSameTrack && !isSameAlbum) {
            uiHandler.postDelayed(defaultArtTimeout, 1000);
        }
        // A null track stores id 0, which the repeat listeners then compare against.
        if (null != track) {
            currentTrackId = track.getTrackId();
        } else {
            currentTrackId = 0;
        }
        currentTrack = track;

        // Radio mode is derived from the new track and is false whenever no track is loaded.
        playingRadio = (currentTrack != null) && currentTrack.isRadio();

        onTrackChangedRefresh();
        updateControlVisibility();
        updateTitle(currentTrack, !titleVisible);

        // Resets the needle only for a different track, then sets the new duration with position
        // 0.
        resetTrackProgress(currentTrack, isSameTrack);

        turntables.restoreState();
        scratchHelper.pause();
        initForScratch(currentTrack);
        // The turntable is locked for 1200 after a track change so a touch cannot scratch the
        // previous source.
        disableTemporarily(turntables, 1200);
        if (null != moreFragment) {
            moreFragment.dismiss();
        }
        onPlaybackSwitched(currentTrack == null);
    }

    /**
     * Converts a 0 to 100 needle percentage to a position. For example, 25.0 of durationMs 240000
     * gives 60000, which is sent to the service and the widgets before seekTarget returns to -1.
     */
    @Override
    public void onNeedleIsDown(final float needleProgress) {
        Logger.info("onNeedleIsDown  progress is :" + needleProgress);
        userSeeking = false;
        seekTarget = (long) (needleProgress / 100f * durationMs);
        seekPlayback(seekTarget, false);
        seekTo2(seekTarget);
        seekTarget = -1;
    }

    /**
     * Lifting the needle counts as user seeking, so service progress no longer moves the bar, and
     * playback is interrupted through pauseIfPlaying.
     */
    @Override
    public void onNeedleIsUp() {
        Logger.info("onNeedleIsUp");
        userSeeking = true;
        pauseIfPlaying();
    }

    /**
     * Dragging the needle off the record resets to position 0, restores from scratch, pauses the
     * turntable and then calls playNext().
     */
    @Override
    public void onNeedleMoveToOutside() {
        Logger.info("onMoveToOutside");
        userSeeking = false;
        seekTo(0L);
        MusicUtils2.restoreFromScratch();
        turntables.pause();
        playNext();
    }

    /**
     * Only previews the position on the progress bar in whole seconds (for example, 50.0 of 200000
     * shows 100); nothing is sent to the service.
     */
    @Override
    public void onNeedleSeekTo(final float needleProgress) {
        Logger.info("onNeedleSeekTo  progress is :" + needleProgress);
        final long seekTime = (long) (needleProgress / 100f * durationMs);
        progressBar.setProgress((int) (seekTime / 1000));
    }

    /**
     * The needle may not seek while playback is paused by a scratch.
     */
    @Override
    public boolean onNeedleSeekable() {
        return (!MusicUtils2.isPausedByScratch());
    }

    /**
     * A new intent re-arms artPending so the next image is set directly, without a fade.
     */
    @Override
    public void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        artPending = true;
    }

    @Override
    public void onPageScrolled(final int position, final float positionOffset,
            final int positionOffsetPixels) {
    }

    /**
     * With only the playback page, position 0 is shifted to 1, so the playback tab is checked
     * whether or not the router page exists.
     */
    @Override
    public void onPageSelected(final int position) {
        int realPosition = pageViews.size() == 1 ? position + 1 : position;
        switch (realPosition) {
            case 0:
                tabGroup.check(R.id.op_playingmode_list);
                break;
            case 1:
                tabGroup.check(R.id.viewgroup_icon);
                break;
            default:
                break;
        }
    }

    /**
     * Ends an active turntable scratch, since its touch sequence may not finish while paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
        pendingUiUpdate = false;
        if (scratching) {
            turntables.endTouch();
        }
    }

    /**
     * Treats the list as empty only when the id is not positive and the play state has no current
     * track.
     */
    @Override
    public void onPlayListChanged(final int id) {
        onPlaybackSwitched(id <= 0 && playState.currentTrack == null);
        showPlaylistTitle();
    }

    @Override
    public void onPlayListPlayBackEnd() {
        finish();
        overridePendingTransition(R.anim.music_main_enter_anim, 33751041);
    }

    @Override
    public void onPlayListSequenceChanged() {
        showPlaylistTitle();
    }

    /**
     * Ignored while any playback widget is being touched or a scratch pause is active, so the
     * service state does not fight the gesture.
     */
    @Override
    public void onPlayStateChanged(final int playState) {
        if (needleView.isTouching() || turntables.isTouching() || progressBar.isPressed()) {
            Logger.debug("ignore onPlayStateChanged : " + playState);
            return;
        }
        if (MusicUtils2.isPausedByScratch()) {
            Logger.debug("ignore onPlayStateChanged : isPauseByScratch " + playState);
            return;
        }
        // Without storage write permission, the widgets are always shown as paused, whatever the
        // service state.
        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager
                .PERMISSION_GRANTED) {
            resetPlayState(true);
            return;
        }
        switch (playState) {
            case SmartisanMusicService.PLAYING: {
                updatePlayButton();
                break;
            }
            case SmartisanMusicService.PAUSED: {
                resetPlayState(true);
                break;
            }
            // A preparing network track spins the play button and stops the turntable. A local
            // track is treated like playing.
            case SmartisanMusicService.PREPARING:
                if (currentTrack != null && currentTrack.isNetResource()) {
                    turntables.pause();
                    playButton.startSpinning();
                    refreshProgress();
                } else {
                    updatePlayButton();
                }
                break;
        }
    }

    @Override
    public void onPlayingModeChanged() {
        updateModeButtons();
        showPlaylistTitle();
    }

    /**
     * The resumed flag is set here, after resume completes, and the parked now-playing toggle is
     * replayed first.
     */
    @Override
    public void onPostResume() {
        super.onPostResume();
        resumed = true;
        if (pendingUiUpdate) {
            toggleNowPlaying(!titleVisible);
        }
        // Album art is re-requested only when offline mode flipped, and the default image is
        // reloaded only when the scratch setting flipped with no art shown.
        if (needsAlbumArtReload()) {
            sendAlbumArtRequest();
        }
        if (isNeedReloadDefaultAlbum()) {
            onAlbumArtLoaded(null);
        }
        hideKeyboard();
    }

    /**
     * When scratching, the scratch position divided by 1000 is sent to the service before the
     * touch ends.
     */
    @Override
    public void onReadyToEnd(final boolean leftTrack, final int i) {
        Logger.info("Scratching onReadyToEnd");
        long pos = scratchHelper.getPosition();
        if (pos >= 0 && scratching) {
            seekPlayback(pos / 1000, false);
        }
    }

    /**
     * The mute state and play button are refreshed on every resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateMuteState();
        updatePlayButton();

        // With no queue change, onPlayListChanged(0) is called while resumed is still false, so
        // onPlaybackSwitched only sets pendingUiUpdate, and the work runs in onPostResume.
        boolean isQueueChanged = MusicUtils2.isQueueChanged();
        Logger.verbose("has queue changed flag:  " + isQueueChanged);
        if (!isQueueChanged) {
            onPlayListChanged(0);
        }

        Logger.trace(PlaybackActivity.class.getSimpleName() + "onResume ");


        // Asks the window to keep drawing during animations through the platform's LayoutParamsSmt
        // extension.
        WindowManager.LayoutParams windowParams = getWindow().getAttributes();
        if (windowParams != null) {
            LayoutParamsSmt.getInstance().set_drawDuringAnimation(windowParams, true);
        }
    }

    /**
     * After a restart the scratch source was stopped in onStop, so it is set up again for the
     * current track.
     */
    @Override
    public void onRestart() {
        super.onRestart();
        initForScratch(currentTrack);
    }

    /**
     * A zero rotation pauses the scratch source; any other rotation moves it only when the source
     * is ready.
     */
    @Override
    public void onRotate(final float degree) {
        Logger.info("Scratching onRotate : " + degree);
        if (degree == 0) {
            scratchHelper.pause();
            return;
        }
        if (scratchHelper.isReady()) {
            final int interval = Turntables.toIntAbs(degree);
            // Positive degrees rewind and negative degrees fast-forward, each by the absolute
            // rotation. Moves stop within 200 of either end of the track, and the position is
            // always mirrored into the widgets through seekTo2.
            long pos = scratchHelper.getPosition() / 1000;

            if (degree > 0) {
                // backward
                if (pos > 200) {
                    scratchHelper.rewind(interval);
                }
            } else {
                if (pos < durationMs - 200) {
                    scratchHelper.fastForward(interval);
                }
            }
            seekTo2(pos);
        }
    }

    /**
     * Drags in progress win over service volume reports.
     */
    @Override
    public void onSoundVolumeChanged(int volume, boolean smooth) {
        if (volumeSeeking) {
            return;
        }
        // Updates only when the value moves into a different band of ten. For example, volume 47
        // against progress 43 is skipped (both in band 4), while 51 against 43 updates.
        int level = volume / 10;
        if (level != volumeSeekBar.getProgress() / 10) {
            Logger.verbose("set mSoundSeekBar:" + volume);
            if (smooth) {
                volumeSeekBar.setProgressWithAnimation(volume);
            } else {
                volumeSeekBar.setProgress(volume);
            }
        }
    }

    /**
     * Settings are recorded first as baselines for the next resume. All touches are cancelled and
     * the router callback removed before release and the presenter teardown.
     */
    @Override
    public void onStop() {
        lastOfflineMode = TrackUtils.isOfflineMode(this);
        lastScratchEnabled = SettingsUtils.isScratchingRecordsEnabled(this);
        userSeeking = false;
        scratchHelper.stop();
        clearKeepScreenOn(true);
        unregisterRouter();
        turntables.endTouch();
        needleView.cancelTouch();
        progressBar.cancelPress();
        release();
        playbackPresenter.onStop();
        downloadPresenter.onDestroy();

        playButton.cancelAnimator();
        super.onStop();
        cancelAvailabilityCheck();
    }

    /**
     * Only a successful unlike shows the toast and calls playAll().
     */
    @Override
    public void onUnlikedCompleted(final boolean unliked) {
        if (unliked) {
            ToastManager.getInstance()
                    .showMessage(PlaybackActivity.this, getResources().getString(R.string.unlike));
            playAll();
        }
    }

    /**
     * A valid scratch position is committed through seekTo2, and only if scratching had started.
     */
    @Override
    public void onUp(final boolean isFlinging, final long fingDuration) {
        Logger.info("Scratching touch up : " + isFlinging + " | isFlinging : " + isFlinging
                + " | fingDuration : " + fingDuration);
        final long position = scratchHelper.getPosition();
        if (position >= 0) {
            if (scratching) {
                seekTo2(position / 1000);
            }
        } else {
            // With no scratch position, playback is restored. If both the scratch and this touch
            // had paused it, the play button is locked for 1200 and shuffle is re-enabled.
            final boolean pausedByScratch = MusicUtils2.restoreFromScratch();
            if (pausedByScratch && pausedByTouch) {
                disableTemporarily(playButton, 1200);
                setShuffleEnabled(true);
            }
        }
        pausedByTouch = false;
    }

    /**
     * During radio play the radio icon hides while lyrics appear. The keep-screen-on flag is
     * cleared silently when lyrics hide, and set silently when they show with the
     * keep-screen-light setting on.
     */
    @Override
    public void onVisibleChangeListener(boolean isVisibleChanged) {
        if (isPlayingRadio()) {
            radioIcon.setVisibility(isVisibleChanged ? View.GONE : View.VISIBLE);
        }
        if (!isVisibleChanged) {
            clearKeepScreenOn(true);
        } else if (MusicUtils2.isKeepScreenLight(this)) {
            setKeepScreenOn(true);
            ViewUtils.setToggleImage(keepOnIcon, true);
        } else {
            ViewUtils.setToggleImage(keepOnIcon, false);
        }
    }

    @Override
    public void onWindowFocusChanged(final boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Logger.trace(PlaybackActivity.class.getSimpleName() + "onWindowFocusChanged " + hasFocus);
    }

    /**
     * The first repeat (count 0) only captures the start position and resets the throttle. Later
     * repeats move forward by a scale that grows with hold time.
     */
    private void seekForward(final int repcnt, final long delta) {
        IMitaraMusicService service = MusicUtils2.service;
        if (service == null) {
            return;
        }
        try {
            if (repcnt == 0) {
                seekStartPosition = service.position();
                lastSeekStep = 0;
            } else {
                long scale;
                if (delta < 5000) {
                    // seek at 10x speed for the first 5 seconds
                    scale = delta * 10;
                } else {
                    // seek at 40x after that
                    scale = 50000 + (delta - 5000) * 40;
                }
                // For example, a hold of 7000 gives scale 50000 + 2000 × 40 = 130000, so the
                // target is 130000 past the start position.
                long newPos = seekStartPosition + scale;
                final long duration = durationMs;
                // Reaching or passing the duration skips to the next track instead of seeking past
                // the end.
                if (newPos >= duration) {
                    // move to next track
                    MusicUtils2.service.next();

                    seekTarget = -1;
                    refreshProgress();

                } else {
                    // A real seek is sent only after more than 250 of new movement, or on a
                    // negative repeat count. For example, scales 200, 400 and 600 send seeks at
                    // 400 only, then at 600 once past 650.
                    if (scale - lastSeekStep > 250 || repcnt < 0) {
                        MusicUtils2.service.seek(newPos);
                        lastSeekStep = scale;
                    }
                    // While repeats continue, seekTarget pins the displayed position to the
                    // target. A negative count clears it so the service position shows again.
                    if (repcnt >= 0) {
                        seekTarget = newPos;
                    } else {
                        seekTarget = -1;
                    }

                    refreshProgress();
                }
            }
        } catch (final RemoteException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same scheme as seekForward, mirrored toward the start of the track.
     */
    private void seekBackward(final int repcnt, final long delta) {
        IMitaraMusicService service = MusicUtils2.service;
        if (service == null) {
            return;
        }
        try {
            if (repcnt == 0) {
                seekStartPosition = service.position();
                lastSeekStep = 0;
            } else {
                long scale;
                if (delta < 5000) {
                    // seek at 10x speed for the first 5 seconds
                    scale = delta * 10;
                } else {
                    // seek at 40x after that
                    scale = 50000 + (delta - 5000) * 40;
                }
                long newPos = seekStartPosition - scale;
                // A target before the start seeks to 0 and clears the displayed target.
                if (newPos < 0) {
                    // clamp to the start of the track
                    MusicUtils2.service.seek(0);

                    seekTarget = -1;
                    refreshProgress();

                } else {

                    if (scale - lastSeekStep > 250 || repcnt < 0) {
                        MusicUtils2.service.seek(newPos);
                        lastSeekStep = scale;
                    }
                    if (repcnt >= 0) {
                        seekTarget = newPos;
                    } else {
                        seekTarget = -1;
                    }

                    refreshProgress();
                }
            }
        } catch (final RemoteException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shows nothing when scratching is disabled. Otherwise the toast depends on the track kind:
     * network, local file, or cache song; a track of none of these kinds gets no toast.
     */
    public void showUnavailableToast() {
        if (!SettingsUtils.isScratchingRecordsEnabled(this)) {
            return;
        }
        if (currentTrack != null && currentTrack.isNetResource()) {
            ToastManager.getInstance()
                    .createToast(PlaybackActivity.this, getString(R.string.network_anomaly), Toast.LENGTH_SHORT)
                    .show();
        } else if (TrackUtils.hasLocalFile(currentTrack)) {
            ToastManager.getInstance()
                    .createToast(PlaybackActivity.this, getString(R.string.current_offline_mode), Toast.LENGTH_SHORT)
                    .show();
        } else if (currentTrack != null && currentTrack.isCacheSong()) {
            ToastManager.getInstance()
                    .createToast(PlaybackActivity.this, getString(R.string.local_file_error), Toast.LENGTH_SHORT)
                    .show();
        }
    }

    private void resetPlayButton() {
        resetPlayState(false);
    }

    // toggle lyric mode
    private void toggleLyricMode() {
        // Flips between the turntable and the now-playing list, setting or clearing the
        // keep-screen-on flag silently based on the setting and lyric visibility.
        titleVisible = !titleVisible;
        if (titleVisible) {
            if (MusicUtils2.isKeepScreenLight(this) && lrcView.getVisibility() == View.VISIBLE) {
                setKeepScreenOn(true);
            }
        } else {
            if (MusicUtils2.isKeepScreenLight(this)) {
                clearKeepScreenOn(true);
            }
        }
        animateTurntable(!titleVisible);
        updateTitle(currentTrack, !titleVisible);
    }

    /**
     * Switches to the playing look only when the position is valid and the service is playing;
     * otherwise the button is left as it is.
     */
    private void updatePlayButton() {
        long position = getPosition();
        if (position >= 0 && MusicUtils2.isServicePlaying()) {
            playButton.stopSpinning();
            turntables.play();
            needleView.play(getDuration(), position);
            playButton.setBackgroundResource(R.drawable.op_music_pause_selector);
            playButton.setContentDescription(getString(R.string.music_pause_desc));
        }
    }

    /**
     * Radio mode swaps next, repeat, shuffle and the control panel for collect, download, action
     * and the radio icon. It also starts the favourite and availability checks.
     */
    private void updateControlVisibility() {
        playbackPresenter.registerContentObserver(currentTrack);
        if (isPlayingRadio()) {
            collectButton.setVisibility(View.VISIBLE);
            downloadButton.setVisibility(View.VISIBLE);

            nextButton.setVisibility(View.GONE);
            actionButton.setVisibility(View.VISIBLE);
            radioIcon.setVisibility(View.VISIBLE);

            repeatModeButton.setVisibility(View.GONE);
            shuffleButton.setVisibility(View.GONE);
            controlPanel.setVisibility(View.GONE);
            lrcView.setBackgroundResource(R.drawable.op_lyric_top_opening_bg);

            checkIsCollectedSong();

            updateDownloadButton();
            checkCurrentSongAvailable();
        } else {
            collectButton.setVisibility(View.GONE);
            nextButton.setVisibility(View.VISIBLE);
            actionButton.setVisibility(View.GONE);
            radioIcon.setVisibility(View.GONE);

            repeatModeButton.setVisibility(View.VISIBLE);
            shuffleButton.setVisibility(View.VISIBLE);
            controlPanel.setVisibility(View.VISIBLE);
            downloadButton.setVisibility(View.GONE);
            lrcView.setBackgroundResource(R.drawable.op_lyric_top_bg);
        }
    }

    /**
     * The right button is usable only with a track loaded.
     */
    private void updateRightButtonEnabled() {
        rightButton.setEnabled((currentTrack != null));
    }

    /**
     * Each known mode value picks its drawable and description; any other value leaves the button
     * unchanged.
     */
    private void updateModeButtons() {
        // repeat mode
        final int repmode = MusicUtils2.getPlayingMode();
        switch (repmode) {
            case 1:
                repeatModeButton.setBackgroundResource(R.drawable.music_btn_retate_list_selector);
                repeatModeButton
                        .setContentDescription(getString(R.string.music_playing_mode_playall));
                break;
            case 2:
                repeatModeButton.setBackgroundResource(R.drawable.music_btn_retate_single_selector);
                repeatModeButton
                        .setContentDescription(getString(R.string.music_playing_mode_playone));
                break;
            case 0:
                repeatModeButton.setBackgroundResource(R.drawable.music_btn_retate_normal_selector);
                repeatModeButton.setContentDescription(getString(R.string.music_playing_mode_seq));
                break;
        }
        // shuffle mode
        final int shufmode = MusicUtils2.getShuffleMode();
        switch (shufmode) {
            case 3:
                shuffleButton.setBackgroundResource(R.drawable.music_btn_shuffle_selector);
                shuffleButton
                        .setContentDescription(getString(R.string.music_playing_shuffle_enable));
                break;
            case 4:
                shuffleButton.setBackgroundResource(R.drawable.music_btn_no_shuffle_selector);
                shuffleButton
                        .setContentDescription(getString(R.string.music_playing_shuffle_disable));
                break;
        }
    }

    /**
     * A new popup object replaces moreFragment even when no track is loaded; it is shown, with the
     * track as its song argument, only when one is.
     */
    private void showMoreMenu() {

        moreFragment = new PlaybackMoreFragmentPopupWindow();
        if (null == currentTrack) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putParcelable("song", currentTrack);
        moreFragment.setPlaybackListener(this);
        moreFragment.setArguments(bundle);
        moreFragment.show(this.getFragmentManager(), "PlaybackMoreActionDialog");
    }

    /**
     * Only online-search results carrying data are forwarded, with -1 when the playlist_id extra
     * is missing.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode,
            final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Id3EditNavigator.isOnlineSearchResult(requestCode) && null != data) {
            final long pickerId = data.getLongExtra("playlist_id", -1L);
            if (null != pickerResultListener) {
                pickerResultListener.onGot(pickerId);
            }
        }
    }

    /**
     * The router callback is registered before routers are refreshed, so the page rebuild sees
     * current routes.
     */
    @Override
    public void onServiceReady() {
        if (sleepTimerDialog != null && sleepTimerDialog.isShowing()) {
            sleepTimerDialog.resetTimer();
        }
        registerRouter();
        MusicUtils2.refreshRouters();
        updatePages();
        if (null != nowPlayingFragment) {
            nowPlayingFragment.releaseQueue();
        }
    }

    /**
     * The sleep timer is cancelled whenever the service connection is lost.
     */
    @Override
    public void onServiceLost() {
        if (sleepTimerDialog != null) {
            sleepTimerDialog.cancelTimer();
        }
    }

    /**
     * A new callback is created on every registration, replacing any stored one.
     */
    private void registerRouter() {
        if (MusicUtils2.service != null) {
            try {
                routerCallback = new RouterCallback(PlaybackActivity.this);
                MusicUtils2.service.registerMediaRouterCallback(routerCallback);
            } catch (final RemoteException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * The stored callback is cleared only when unregistration succeeds; without a bound service it
     * is kept.
     */
    private void unregisterRouter() {
        IMitaraMusicService service = MusicUtils2.service;
        if (service != null) {
            RouterCallback callback = routerCallback;
            if (callback != null) {
                try {
                    service.unregisterRouterCallback(callback);
                    routerCallback = null;
                } catch (final RemoteException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Old presenter subscriptions and a resumed popup are dropped. The right-button update is
     * debounced so rapid track changes refresh it once, 300 after the last.
     */
    private void onTrackChangedRefresh() {
        playbackPresenter.clearSubscriptions();
        if (moreFragment != null && moreFragment.isResumed()) {
            moreFragment.dismiss();
            moreFragment = null;
        }
        uiHandler.removeCallbacks(updateRightButtonRunnable);
        uiHandler.postDelayed(updateRightButtonRunnable, 300L);
    }

    public final Runnable updateRightButtonRunnable = new Runnable() {
        @Override
        public void run() {
            updateRightButtonState();
        }
    };

    /**
     * Finishes the screen when the service broadcasts the end of the playlist.
     */
    public final BroadcastReceiver playlistendreceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            onPlayListPlayBackEnd();
        }
    };

    /**
     * Held prev button. Repeats are ignored unless the service is playing.
     */
    public final RepeatingImageButton.RepeatListener prevRepeatListener = new RepeatingImageButton.RepeatListener() {
        @Override
        public void onRepeat(final View view, final long duration, final int repeatCount) {
            if (!MusicUtils2.isServicePlaying()) {
                return;
            }
            // The first repeat tags the button with the current track id. Later repeats seek only
            // while the id still matches, so a track change during the hold stops the seeking.
            if (repeatCount == 0) {
                view.setTag(Long.valueOf(currentTrackId));
            }
            try {
                if (view != null && currentTrackId == (Long) (view.getTag())) {
                    seekBackward(repeatCount, duration);
                }
            } catch (final Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Held next button, with the same track-id guard as the prev listener.
     */
    public final RepeatingImageButton.RepeatListener nextRepeatListener = new RepeatingImageButton.RepeatListener() {
        @Override
        public void onRepeat(final View view, final long duration, final int repeatCount) {
            if (!MusicUtils2.isServicePlaying()) {
                return;
            }
            if (repeatCount == 0) {
                view.setTag(Long.valueOf(currentTrackId));
            }
            try {
                if (view != null && currentTrackId == (Long) (view.getTag())) {
                    seekForward(repeatCount, duration);
                }
            } catch (final Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Progress bar, in whole seconds (its max is the duration divided by 1000).
     */
    public final SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(final SeekBar seekBar, final int progress,
                final boolean fromUser) {

            // while the user drags, ignore updates that do not come from the user
            if (userSeeking && !fromUser) {
                return;
            }

            // Converts seconds back to the position unit. For example, progress 75 gives 75000,
            // which drives lyric highlighting and, for user drags, the needle.
            final long position = (progress * 1000L);
            if (lrcView.getVisibility() == View.VISIBLE) {
                lrcView.highlightTime(position);
            }
            if (fromUser) {
                needleView.updateRotation(position);
            }
        }

        @Override
        public void onStartTrackingTouch(final SeekBar bar) {

            // Resets the throttle, marks user seeking, and interrupts playback for the drag.
            lastSeekStep = 0;
            userSeeking = true;
            pauseIfPlaying();
        }

        @Override
        public void onStopTrackingTouch(final SeekBar seekbar) {

            // Skips the commit if user seeking was already cleared, for example by a track change
            // during the drag.
            if (!userSeeking) {
                return;
            }
            userSeeking = false;
            seekTarget = seekbar.getProgress() * 1000L;
            seekPlayback(seekTarget, false);
            needleView.updateRotation(seekTarget);
            seekTarget = -1;
        }

    };

    /**
     * The flag passed on is whatever restoreFromScratch reports.
     */
    public void seekPlayback(final long position, boolean smooth) {
        super.playFrom(position, MusicUtils2.restoreFromScratch(), smooth, 0L);
    }

    /**
     * Posted one second after a change to a different track and album; shows the vinyl image only
     * if the track can still be scratched when it fires.
     */
    public final Runnable defaultArtTimeout = new Runnable() {
        @Override
        public void run() {
            if (canScratchTrack(currentTrack)) {
                turntables.setDrawableResource(R.drawable.music_default_vinyl_bk);
            }
        }
    };

    /**
     * Sends the current track's id to the presenter's unlikeTrack; the result arrives in
     * onUnlikedCompleted.
     */
    public void shareTrack() {
        playbackPresenter.unlikeTrack(this, currentTrack.getTrackId());
    }

    /**
     * Re-enables its view when run; disableTemporarily posts it with a delay.
     */
    public class EnableViewRunnable implements Runnable {
        public final View view;

        public EnableViewRunnable(final View view) {
            this.view = view;
        }

        @Override
        public void run() {
            view.setEnabled(true);
        }
    }

    /**
     * Runs once the needle is ready after a pause toggle and calls pauseService().
     */
    public Runnable playDelayedRunnable = new Runnable() {
        @Override
        public void run() {
            Logger.debug("play runnable is call");
            pauseService();
        }
    };

    public void onPageScrollStateChanged(final int state) {

    }

    /**
     * Skips reports with a position outside 0 to duration, and any report while the user drags.
     * The needle moves only during playback.
     */
    @Override
    public void onProgressChanged(long duration, long position) {
        if (duration >= position && position >= 0 && !userSeeking) {
            updateDuration(duration, position);
            if (getPlayState() == SmartisanMusicService.PLAYING) {
                needleView.moveToPosition(duration, position);
            }
        }
    }

    /**
     * Always stops spinning, the turntable and the needle; only with isPause does the button
     * switch to the play image.
     */
    private void resetPlayState(boolean isPause) {
        playButton.stopSpinning();
        turntables.pause();
        needleView.pause();
        if (isPause) {
            playButton.setBackgroundResource(R.drawable.op_music_play_selector);
            playButton.setContentDescription(getString(R.string.music_play_desc));
        }
    }

    /**
     * Lyrics are shown only while a track is loaded; otherwise the view is given null.
     */
    @Override
    public void onTrackLoaded(LyricFile lyric, int flags) {
        if (currentTrack != null) {
            lrcView.setLyric(lyric);
        } else {
            lrcView.setLyric((LyricFile) null);
        }
    }

    @Override
    public void cancelPendingLoad() {
        lrcView.reset();
    }

    @Override
    public void onTurntableSingleTap() {
    }

    @Override
    public void onLyricViewSingleTap() {

    }

    /**
     * Attaches the fragment, with its arguments when a bundle is given, to the now-playing
     * container.
     */
    private void addFragment(Fragment fragment, Bundle bundle) {
        FragmentManager fragmentManager = this.getFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (null != bundle) {
            fragment.setArguments(bundle);
        }
        ft.add(R.id.now_playing_list, fragment);
        ft.commit();
    }

    /**
     * A null fragment is ignored, so hiding before anything was shown does nothing.
     */
    private void detachFragment(Fragment fragment) {
        if (null != fragment) {
            FragmentManager fragmentManager = this.getFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.detach(fragment);
            ft.commit();
        }
    }

    /**
     * Inverts show: hiding keeps the screen on and stores keep-screen-light as true, showing
     * clears it. Force makes the change silent.
     */
    private void setLyricsShown(boolean show, boolean force) {
        if (!show) {
            setKeepScreenOn(force);
        } else {
            clearKeepScreenOn(force);
        }
        MusicUtils2.setKeepScreenLight(PlaybackActivity.this, !show);
        ViewUtils.setToggleImage(keepOnIcon, !show);
    }

    /**
     * The download icon depends on whether the track needs a VIP role. The button is enabled only
     * when the track has no cloud file yet.
     */
    private void updateDownloadButton() {
        if (currentTrack != null) {
            boolean needVip = ShareHelper2.isVipRole(
                    ShareHelper2.getDownloadUpgradeRole(ShareHelper2.toSongInfo(currentTrack)));
            Logger.verbose("updateDownloadBtnState " + currentTrack.getTrackName() + " needVip:" + needVip);
            int resId = needVip ? R.drawable.music_btn_download_vip : R.drawable.music_btn_download;
            Drawable drawable = getActivity().getDrawable(resId);
            downloadButton.setBackground(drawable);
        }
        if (currentTrack != null && !MusicUtils2.hasCloudFile(currentTrack.getAlbumName(),
                currentTrack.getTrackId(), currentTrack.getTrackName())) {
            downloadButton.setEnabled(true);
        } else {
            downloadButton.setEnabled(false);
        }
    }

    /**
     * Position comes from seekTarget while a held seek is pinned, otherwise from the service.
     * Nothing changes during a user drag or a scratch.
     */
    private void updateProgress(boolean playingOnly) {
        if (!userSeeking && !scratching) {
            long position = seekTarget;
            if (position < 0) {
                position = getPosition();
            }
            long buffered = getBufferProgress();
            // Buffer progress is a percentage. For example, durationMs 240000 at 50 buffered gives
            // 120000, shown as 120 seconds.
            progressBar.setSecondaryProgress((int) (durationMs * buffered / 100L) / 1000);
            if (position < 0) {
                position = 0;
            }
            if (durationMs > 0 && (getPlayState() == SmartisanMusicService.PLAYING || !playingOnly)) {
                // With playingOnly, progress moves only while playing. A position beyond the
                // duration shows the service's duration instead.
                long shown = position > durationMs ? MusicUtils2.getDuration() : position;
                progressBar.setProgress((int) shown / 1000);
            }
        }
    }

    /**
     * Fragment transactions before resume are unsafe, so the toggle is parked until onPostResume.
     */
    private void toggleNowPlaying(boolean show) {
        if (!resumed) {
            pendingUiUpdate = true;
            return;
        }
        pendingUiUpdate = false;
        if (show) {
            if (nowPlayingFragment == null) {
                nowPlayingFragment = new NowPlayingFragment();
                Bundle bundle = new Bundle();
                // The list is built once and told the current track's order;
                // executePendingTransactions makes it attach before titleVisible changes.
                bundle.putLong("order", currentTrack.getOrder());
                addFragment(nowPlayingFragment, bundle);
                getFragmentManager().executePendingTransactions();
                titleVisible = false;
            }
        } else {
            titleVisible = true;
            // Detaching clears the reference, so the next show builds a new list.
            detachFragment(nowPlayingFragment);
            getFragmentManager().executePendingTransactions();
            nowPlayingFragment = null;
        }
    }

    private void updateFavoriteIcon(boolean collected) {
        if (collected) {
            collectButton.setContentDescription(getString(R.string.music_collected_desc));
            collectButton.setBackgroundResource(R.drawable.music_btn_collected);
        } else {
            collectButton.setContentDescription(getString(R.string.music_collect_desc));
            collectButton.setBackgroundResource(R.drawable.music_btn_collect);
        }
    }

    private void setControlsEnabled(boolean enabled) {
        needleView.setEnabled(enabled);
        progressBar.setEnabled(enabled);
    }

    /**
     * Show slides the view down by its measured height and hide back to 0, over 300. The list
     * appears after the slide ends and disappears as the slide starts.
     */
    public void animateTurntable(final boolean show) {
        if (slideHeight < 0) {
            slideHeight = slideView.getHeight();
        }
        int y = show ? slideHeight : 0;
        // the now-playing list is shown after the slide ends and hidden when it starts
        SimpleAnimatorListener listener = show ? new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                toggleNowPlaying(show);
            }
        } : new SimpleAnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                super.onAnimationStart(animator);
                toggleNowPlaying(show);
            }
        };
        slideView.animate().y(y).setDuration(300L).setInterpolator(Interpolators.STANDARD)
                .setListener(listener).start();
    }

    /**
     * The view fills its parent, and its bottom margin is the control height minus the seek bar
     * height and the bottom offset.
     */
    private void adjustLayoutHeight(View view) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        params.height = FrameLayout.LayoutParams.MATCH_PARENT;
        params.bottomMargin = getResources().getDimensionPixelSize(R.dimen.playback_control_height)
                - getResources().getDimensionPixelSize(R.dimen.playback_seekbar_height)
                - getResources().getDimensionPixelSize(R.dimen.playback_bottom_offset);
        view.setLayoutParams(params);
    }

    /**
     * Only the bottom padding changes, to 5 dp.
     */
    private void setBottomPadding(View view) {
        if (view != null) {
            view.setPadding(view.getPaddingStart(), view.getPaddingTop(), view.getPaddingEnd(),
                    (int) DimensionUtils.dpToPx(getResources(), 5.0F));
        }
    }

    /**
     * Shrinks the given width and height to 80 percent, truncated. For example, 100 × 50 becomes
     * 80 × 40.
     */
    private void scaleDownView(View view) {
        if (view == null) {
            return;
        }
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.width = (int) (params.width * 0.8);
        params.height = (int) (params.height * 0.8);
        view.setLayoutParams(params);
    }

    /**
     * Pulls the view 20 dp closer on both the top and bottom margins.
     */
    private void adjustTopMargin(View view) {
        if (view != null) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            int offset = (int) DimensionUtils.dpToPx(getResources(), 20.0F);
            params.topMargin -= offset;
            params.bottomMargin -= offset;
            view.setLayoutParams(params);
        }
    }

    /**
     * Removes the top margin and trims 60 dp from both the width and the height.
     */
    private void shrinkLayout(View view) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.topMargin = 0;
        params.width = (int) (params.width - DimensionUtils.dpToPx(getResources(), 60.0F));
        params.height = (int) (params.height - DimensionUtils.dpToPx(getResources(), 60.0F));
        view.setLayoutParams(params);
    }

    /**
     * Silent mode skips the toast but still sets the window flag.
     */
    private void setKeepScreenOn(boolean silent) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (!silent) {
            MusicUtils2.showToast(this, getString(R.string.keep_screen_on));
        }
    }

    private void clearKeepScreenOn(boolean silent) {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (!silent) {
            MusicUtils2.showToast(this, getString(R.string.keep_screen_off));
        }
    }

    /**
     * Only a loaded track with scratching enabled qualifies, and not a cache song, a network
     * resource or a track TrackUtils reports as having a local file.
     */
    private boolean canScratchTrack(Track track) {
        return track != null && SettingsUtils.isScratchingRecordsEnabled(this) && !track.isCacheSong()
                && !track.isNetResource() && !TrackUtils.hasLocalFile(track);
    }

    /**
     * artPending is one-shot: the first image after onCreate or onNewIntent is set directly. After
     * that this returns false and the caller sets the image another way, such as the fade in
     * showAlbumArt.
     */
    private boolean setDefaultImage(int resId) {
        boolean pending = this.artPending;
        boolean applied = false;
        if (pending) {
            turntables.setImageResource(resId);
            this.artPending = false;
            applied = true;
        }
        return applied;
    }

    /**
     * Bitmap counterpart of setDefaultImage; it shares the same one-shot artPending flag.
     */
    private boolean setInitialBitmap(Bitmap bitmap) {
        boolean pending = this.artPending;
        boolean applied = false;
        if (pending) {
            turntables.setImageBitmap(bitmap);
            this.artPending = false;
            applied = true;
        }
        return applied;
    }

    /**
     * A new adapter is built from the current page list each time, and the tab selection is synced
     * by calling onPageSelected directly.
     */
    private void setupPager(int position) {
        ViewListPagerAdapter adapter = new ViewListPagerAdapter(pageViews);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(position);
        onPageSelected(position);
    }

    /**
     * Two null tracks never count as the same album.
     */
    private boolean isSameAlbum(Track track, Track other) {
        return track != null && other != null && track.getAlbumId() == other.getAlbumId();
    }

    /**
     * A pinned seekTarget overrides the given position. Progress and lyric highlighting follow
     * only while playing, while buffer and max are always updated in seconds.
     */
    private void updateSeekBar(long duration, long position) {
        long buffered = getBufferProgress();
        if (seekTarget >= 0) {
            position = seekTarget;
        }
        if (getPlayState() == SmartisanMusicService.PLAYING) {
            lrcView.highlightTime(position);
            progressBar.setProgress((int) position / 1000);
        }
        progressBar.setSecondaryProgress((int) (buffered * duration / 100L) / 1000);
        progressBar.setMax((int) duration / 1000);
    }

    /**
     * Ignored for negative positions or an unknown duration. Otherwise the position goes to the
     * base class, the needle and the bar (for example, 90000 shows 90).
     */
    private void seekTo2(long position) {
        if (position >= 0 && durationMs > 0) {
            setPosition(position);
            needleView.updateRotation(position);
            int progress = (int) (position / 1000L);
            progressBar.setProgress(progress);
        }
    }

    /**
     * In order mode the title shows the playing order; otherwise a fresh centre view shows the
     * track name and artist.
     */
    private void updateTitle(Track track, boolean showOrder) {
        if (showOrder) {
            showPlaylistTitle();
        } else {
            String title = track == null ? "" : nameOrUnknown(track.getTrackName()).toString();
            String artist;
            if (track == null) {
                artist = "";
            } else {
                artist = nameOrUnknown(track.getArtistName()).toString();
            }
            // An artist that resolved to the placeholder, in any case, is left out of the
            // subtitle.
            String subtitle = "<unknown>".equalsIgnoreCase(artist) ? "" : artist;
            PlaybackCenterTitle centerTitle = new PlaybackCenterTitle(this);
            centerTitle.setTitle(title);
            centerTitle.setSubTitle(subtitle);
            titleBar.setCenterView(centerTitle);
        }
        int descId = showOrder ? R.string.music_lasso_close_desc : R.string.music_lasso_desc;
        rightButton.setContentDescription(getString(descId));
    }

    /**
     * Clears user seeking so a drag from the previous track cannot commit, and a null track sets
     * duration 0.
     */
    private void resetTrackProgress(Track track, boolean sameTrack) {
        userSeeking = false;
        if (!sameTrack) {
            needleView.reset();
        }
        updateDuration(track != null ? track.getDuration() : 0L, 0L);
    }

    /**
     * Returns from the now-playing list to the turntable only if the list is showing.
     */
    @Override
    public void onBackToPlayback() {
        if (titleVisible) {
            return;
        }
        titleVisible = true;
        if (MusicUtils2.isKeepScreenLight(this)) {
            if (lrcView != null && lrcView.getVisibility() == View.VISIBLE) {
                setKeepScreenOn(true);
            }
        }
        animateTurntable(!titleVisible);
        updateTitle(currentTrack, !titleVisible);
    }

    /**
     * Deferred while not resumed. With no track, the slide and title are hidden and the user
     * returns to main.
     */
    @Override
    public void onPlaybackSwitched(boolean noTrack) {
        if (!resumed) {
            pendingUiUpdate = true;
            return;
        }
        slideView.setVisibility(noTrack ? View.GONE : View.VISIBLE);
        titleBar.setVisibility(!noTrack ? View.VISIBLE : View.GONE);
        pendingUiUpdate = false;
        if (noTrack) {
            returnToMain();
        }
    }

    /**
     * A negative duration keeps the stored durationMs and draws the bar with 0.
     */
    private void updateDuration(long duration, long position) {
        if (duration >= 0) {
            this.durationMs = duration;
        } else {
            duration = 0;
        }
        updateSeekBar(duration, position);
        if (moreFragment != null && moreFragment.isResumed()) {
            moreFragment.setTrackDuration(this.durationMs);
            moreFragment.setTrackDuration(getDuration());
        }
    }

    /**
     * Posts to the UI thread so the widget enabling runs there whatever thread calls it.
     */
    @Override
    public void onPrepareChanged(final boolean enabled) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                needleView.setEnabled(enabled);
                turntables.setEnabled(enabled);
                progressBar.setEnabled(enabled);
            }
        });
    }

    /**
     * Ignored for null bitmaps and during radio play. The first image is set directly, later ones
     * fade in.
     */
    @Override
    public void showAlbumArt(Bitmap bitmap) {
        if (bitmap != null && !isPlayingRadio()) {
            uiHandler.removeCallbacks(defaultArtTimeout);
            if (!setInitialBitmap(bitmap)) {
                turntables.setDrawableWithFade(new AlbumArtDrawable(getResources(), bitmap));
            }
        }
    }

    /**
     * Passes the headset state to the more popup only while it is resumed.
     */
    @Override
    public void onHeadsetChanged(boolean enabled) {
        if (moreFragment != null && moreFragment.isResumed()) {
            moreFragment.setHifiChecked(enabled);
        }
    }

    @Override
    public void setOnGotPickerResultListener(OnGotPickerResultListener listener) {
        this.pickerResultListener = listener;
    }

    /**
     * Returns this activity itself, for presenters and helpers that take an Activity.
     */
    @Override
    public Activity getActivity() {
        return this;
    }
}
