/*
 * Shows a playback bar with the current track's title, artist and cover, plus play/pause, next,
 * previous and favorite buttons. The presenter is created in onCreate, attached to this view in
 * onViewCreated, registered with the activity in onStart and given each new track's content URI in
 * updateCurrentTrack. Showing and hiding animate the height of the parent container rather than
 * this fragment's view, and every height change goes through setHeight, which also reports it to
 * HeightNotifier. Favorite state and cover loading run as Rx subscriptions held in
 * collectSubscription and artworkSubscription, and onDestroyView unsubscribes both. Buttons are
 * briefly disabled after a tap so repeated taps are ignored.
 */
package com.mitara.music.fragments;

import androidx.databinding.DataBindingUtil;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.mitara.music.R;
import com.mitara.music.service.SmartisanMusicService;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import app.music.util.FileUtils;
import app.music.util.RxUtils;
import app.music.util.Logger;
import app.music.util.SimpleAnimatorListener;
import app.music.util.MusicUtils2;
import app.ui.databinding.ControlItemBindingBase;
import app.data2.HeightNotifier;
import app.data2.CoverTransition;
import app.data2.ResponseErrorHandler;
import app.data2.ShareHelper2;
import app.data2.CollectionBackupManager;
import app.data2.UserSession;
import app.cloud.bean.SongInfo;
import app.presenter.PlaybackBarPresenter;
import app.database.audio.AudioColumns;
import app.music.anim.Interpolators;

import com.nostra13.universalimageloader.core.process.BitmapProcessor;
import com.mitara.music.IMitaraMusicService;
import com.mitara.music.SmartisanApplication;
import com.mitara.music.activities.MusicMain;
import com.mitara.music.activities.PlaybackActivity;
import com.mitara.music.entity.Track;
import com.mitara.music.mvp.views.PlayBackBarView;
import com.mitara.music.utils.ImageGetter;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;

import mitara.util.NavigationBarHelper;

public class PlayBackFragment extends Fragment implements PlayBackBarView, View.OnClickListener {
    private static final String TAG = "PlayBackFragment";
    /**
     * Used as the duration in milliseconds of the height animation in show().
     */
    private static final int ICON_ANIM_DURATION = 300;
    public ControlItemBindingBase binding;
    /**
     * Bar height read in onCreateView with getDimension, so the fraction is truncated;
     * getTargetHeight picks this or fullHeight.
     */
    public int normalHeight;
    public int fullHeight;
    /**
     * Last state requested through show(); updateNavBarPadding does no layout work while this is
     * false.
     */
    public boolean shown;
    /**
     * Last value passed to updateNavBarPadding; it selects fullHeight only when no system
     * navigation bar is shown.
     */
    public boolean navBarVisible;

    /**
     * Created in onCreate, so show and dismiss must not run before it exists.
     */
    public Handler handler;
    /**
     * Posted by dismiss and removed at the start of every show call, so a pending hide can never
     * undo a later show.
     */
    public Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            show(false);
        }
    };

    /**
     * The running height animation; it is cancelled before a new one starts and in onDestroyView.
     */
    public ValueAnimator animator;
    public Subscription collectSubscription;
    /**
     * Parent passed to onCreateView; its height, not the fragment view's, is what show() animates.
     */
    public ViewGroup container;
    /**
     * Layout params object of the container, captured lazily; setHeight changes its height field
     * and sets it back on the container.
     */
    public ViewGroup.LayoutParams originalLayoutParams;
    public PlaybackBarPresenter presenter;
    /**
     * Last known favorite state of the current track; onClick uses it to choose between collecting
     * and uncollecting.
     */
    public boolean collected = false;
    /**
     * Cleared by the first show() call that changes state; the animation that call starts gets a
     * 500 ms start delay.
     */
    public boolean firstShow = true;
    public Track currentTrack;
    public Subscription artworkSubscription;
    /**
     * Used for covers that exist only online; albumOptions is used for local album art.
     */
    public DisplayImageOptions loadingOptions;
    public DisplayImageOptions albumOptions;

    public PlayBackFragment() {
    }

    /**
     * Replaces any pending hide with a new one that runs on the next message loop pass when
     * immediately is true, otherwise after one second; a show call made before then cancels it.
     */
    @Override
    public void dismiss(boolean immediately) {
        handler.removeCallbacks(hideRunnable);
        long duration = immediately ? 0L : 1000L;
        handler.postDelayed(hideRunnable, duration);
    }

    /**
     * Loads the collect state of the current track.
     */
    public final void loadCollectState() {
        // Without a track there is nothing to look up. Otherwise each emitted value sets the icon,
        // completion re-enables the favorite button, and an error resets the icon to not
        // collected.
        if (currentTrack == null) {
            return;
        }
        collectSubscription = CollectionBackupManager.getInstance().observeRemoveTrack(currentTrack)
                .compose(RxUtils.applySchedulers())
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {
                        if (isViewAlive()) {
                            binding.favoriteButton.setEnabled(true);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ResponseErrorHandler.handleError(e);
                        updateCollectIcon(false);
                    }

                    @Override
                    public void onNext(Boolean collected) {
                        updateCollectIcon(collected);
                    }
                });
    }

    /**
     * Async callbacks can arrive after the fragment or its activity is gone; UI updates check this
     * first so they don't touch a dead view.
     */
    public final boolean isViewAlive() {
        return !isDetached() && !isRemoving() && isAdded()
                && getActivity() != null && !getActivity().isDestroyed() && !getActivity().isFinishing();
    }

    @Override
    public void updateCollectState() {
        if (currentTrack != null) {
            loadCollectState();
        }
    }

    @Override
    public void removeDefaultImage() {
        // Do nothing here.
    }

    @Override
    public void setDefaultImage(boolean isAnim) {
        updateAlbumArt();
    }

    @Override
    public void refreshAlbumArt() {
        updateAlbumArt();
    }

    /**
     * Radio tracks use bundled artwork set at once; other tracks load their cover asynchronously.
     * Nothing happens while the view is not alive.
     */
    public final void updateAlbumArt() {
        if (!isViewAlive()) {
            return;
        }
        if (currentTrack != null && currentTrack.isRadio()) {
            showRadioArt();
        } else {
            loadAlbumArt();
        }
    }

    /**
     * The sharp image goes to the bar's icon, and the blurred one is handed to CoverTransition.
     */
    public final void showRadioArt() {
        Bitmap src = BitmapFactory.decodeResource(getResources(), R.drawable.radio_cover_art);
        Bitmap blurSrc = BitmapFactory.decodeResource(getResources(), R.drawable.radio_cover_art_blur);
        binding.iconView.setImageBitmap(src);
        CoverTransition.getInstance().setBitmap(blurSrc);
    }

    public final void loadAlbumArt() {
        // Cancelling the previous load keeps a slow result for an older track from overwriting the
        // new track's cover.
        RxUtils.unsubscribeSafely(artworkSubscription);
        artworkSubscription = Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                // true when the track is only available online
                subscriber.onNext(currentTrack != null && currentTrack.isNetResource()
                        && !FileUtils.isExistingFile(currentTrack.getPath()));
                subscriber.onCompleted();
            }
        }).compose(RxUtils.applySchedulers())
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(Boolean netOnly) {
                        // Drops a value delivered after this load was cancelled.
                        if (isUnsubscribed()) {
                            return;
                        }
                        // Example: a network track whose file exists locally gives netOnly false,
                        // so it loads ImageGetter's album key with albumOptions; without a track
                        // an empty URL is passed, which albumOptions maps to the loading
                        // placeholder.
                        String url = currentTrack == null ? "" :
                                netOnly ? currentTrack.getAlbumLogo()
                                        : ImageGetter.getTrackAlbumKey(currentTrack);
                        DisplayImageOptions displayOptions = (currentTrack != null && netOnly) ? loadingOptions : albumOptions;
                        ImageLoader.getInstance().displayImage(url,
                                new ImageViewAware(binding.iconView, true),
                                displayOptions);
                    }
                });
    }

    /**
     * Does nothing while the view is dead, and then the collected field is not updated either;
     * otherwise the field, icon and content description are kept in step.
     */
    public final void updateCollectIcon(boolean collected) {
        if (!isViewAlive()) {
            return;
        }
        this.collected = collected;
        if (collected) {
            binding.favoriteButton.setContentDescription(getString(R.string.saved_cancle));
            binding.favoriteButton.setImageResource(R.drawable.playback_liked_button);
        } else {
            binding.favoriteButton.setContentDescription(getString(R.string.action_collect_song));
            binding.favoriteButton.setImageResource(R.drawable.playback_like_button);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping the bar opens the full player, but tracks that are network resources or
            // whose path is among the registered names only get a toast, and taps are ignored
            // while a cover transition is running.
            case R.id.playback_bar: {
                if (currentTrack != null && (SmartisanApplication.getRegisteredNames().contains(currentTrack.getPath())
                        || currentTrack.isNetResource())) {
                    Toast.makeText(getContext(), R.string.song_no_available_for_paycache,
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                if (CoverTransition.getInstance().isRunning()) {
                    return;
                }
                Activity activity = getActivity();
                // MusicMain's firstResume is cleared before the player activity starts.
                if (activity instanceof MusicMain) {
                    ((MusicMain) activity).firstResume = false;
                }
                if (currentTrack != null) {
                    // The radio flag tells the player activity whether the track is radio.
                    PlaybackActivity.launch(activity, true, currentTrack.isRadio());
                } else {
                    PlaybackActivity.launch(activity, true, false);
                }
                break;
            }
            case R.id.next_btn: {
                // Without a track nothing happens. Example: a network track disables favorite and
                // next for 1000 ms and previous for 500 ms; a local track disables all three for
                // 500 ms.
                if (currentTrack != null) {
                    // online tracks keep the buttons disabled longer
                    long delay = currentTrack.isNetResource() ? 1000L : 500L;
                    disableTemporarily(binding.favoriteButton, delay);
                    disableTemporarily(binding.nextButton, delay);
                    disableTemporarily(binding.prevButton, 500L);
                    skipNext();
                }
                break;
            }
            case R.id.play_btn: {
                // The short disable keeps rapid taps from toggling playback several times.
                disableTemporarily(binding.playButton, 500L);
                togglePlayPause();
                break;
            }
            case R.id.prev_btn: {
                disableTemporarily(binding.favoriteButton, 500L);
                disableTemporarily(binding.prevButton, 500L);
                disableTemporarily(binding.nextButton, 500L);
                // openQueue plays the previous track through MusicUtils2.playPrevious.
                openQueue();
                break;
            }
            case R.id.left_btn: {
                if (currentTrack != null) {
                    // The favorite button stays disabled until the collect or uncollect request
                    // completes or fails, since those callbacks re-enable it; the other two return
                    // after a fixed 500 ms.
                    binding.favoriteButton.setEnabled(false);
                    disableTemporarily(binding.prevButton, 500L);
                    disableTemporarily(binding.nextButton, 500L);
                    if (collected) {
                        uncollectTrack();
                    } else {
                        collectTrack();
                    }
                }
                break;
            }
        }
    }

    public void updateNavBarPadding(boolean visible) {
        // The flag is always stored, so a later show() picks it up even while the bar is hidden
        // and nothing is resized here.
        this.navBarVisible = visible;
        if (!shown) {
            return;
        }
        Context context = getContext();
        boolean hasNavBar = context != null && NavigationBarHelper.isNavigationBarShown(context);
        setHeight(getTargetHeight());
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) binding.rightPanel.getLayoutParams();
        // These locals shadow the fields and hold the right panel's content heights, not the bar's
        // heights.
        int fullHeight = getResources().getDimensionPixelSize(R.dimen.play_back_content_with_extra_space_height);
        int normalHeight = getResources().getDimensionPixelSize(R.dimen.play_back_content_height);
        // Example: visible true with no system navigation bar gives the taller panel and extra
        // bottom padding; with a system navigation bar shown the panel keeps its normal height and
        // zero padding.
        lp.height = visible && !hasNavBar ? fullHeight : normalHeight;
        binding.rightPanel.setLayoutParams(lp);
        int padding = getResources().getDimensionPixelSize(R.dimen.extra_bottom_padding);
        binding.rightPanel.setPadding(0, 0, 0, visible && !hasNavBar ? padding : 0);
    }

    public void openQueue() {
        MusicUtils2.playPrevious();
    }

    /**
     * Needs a current track, which onClick checks. The emitted result sets the icon, an error
     * resets it to not collected, and both completion and error re-enable the favorite button.
     */
    public final void collectTrack() {
        SongInfo songInfo = ShareHelper2.toSongInfo(currentTrack);
        collectSubscription = UserSession.getInstance().saveSongs(new SongInfo[]{songInfo})
                .compose(RxUtils.applySchedulers())
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {
                        Logger.d(TAG, "Collection success:  " + currentTrack.getTrackName());
                        if (isViewAlive()) {
                            binding.favoriteButton.setEnabled(true);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ResponseErrorHandler.handleError(e);
                        updateCollectIcon(false);
                        if (isViewAlive()) {
                            binding.favoriteButton.setEnabled(true);
                        }
                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        updateCollectIcon(aBoolean);
                    }
                });
    }

    /**
     * Any emitted value marks the track as not collected; an error restores the collected icon.
     * Both completion and error re-enable the favorite button.
     */
    public final void uncollectTrack() {
        collectSubscription = CollectionBackupManager.getInstance()
                .observeRemoveTracks(true, new Track[]{currentTrack})
                .compose(RxUtils.applySchedulers())
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {
                        Logger.d(TAG, "unCollection success:  " + currentTrack.getTrackName());
                        if (isViewAlive()) {
                            binding.favoriteButton.setEnabled(true);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ResponseErrorHandler.handleError(e);
                        updateCollectIcon(true);
                        if (isViewAlive()) {
                            binding.favoriteButton.setEnabled(true);
                        }
                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        updateCollectIcon(false);
                    }
                });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler must exist before show or dismiss runs, and the image options need
        // resources, so both are set up here.
        handler = new Handler();
        presenter = new PlaybackBarPresenter();
        presenter.onCreate();
        initImageOptions();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // The layout is inflated without attaching it to the parent; the fragment manager adds the
        // returned view.
        binding = (ControlItemBindingBase) DataBindingUtil.inflate(inflater, R.layout.playback_bar, parent, false);
        normalHeight = (int) getResources().getDimension(R.dimen.play_back_bar_height);
        // Unlike normalHeight, this is read with getDimensionPixelSize, which rounds to whole
        // pixels.
        fullHeight = getResources().getDimensionPixelSize(R.dimen.play_back_bar_with_extra_space_height);
        container = parent;
        // The listener ignores the reported state and reapplies the last navBarVisible, so the
        // system navigation bar check in updateNavBarPadding runs again.
        NavigationBarHelper.setAutoAdapterNavigationBarEnabled(binding.rightPanel,
                new NavigationBarHelper.NavigationBarStatusListener() {
                    @Override
                    public void onApplyNavigationBarStatusChange(boolean show) {
                        updateNavBarPadding(navBarVisible);
                    }
                }, true);
        // Captured early so setHeight works on the same params object from the first call.
        if (parent != null) {
            originalLayoutParams = parent.getLayoutParams();
        }
        setClickListeners();
        return binding.d();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling runs the current listener's onAnimationCancel, which snaps the container to
        // its pre-animation state.
        if (animator != null) {
            animator.cancel();
        }
        // Pending requests would otherwise call back into a binding whose view is gone.
        RxUtils.unsubscribeSafely(collectSubscription);
        RxUtils.unsubscribeSafely(artworkSubscription);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The presenter is registered while the fragment is started; onStop gives it the matching
        // stop call.
        presenter.register(getActivity());
    }

    @Override
    public void onStop() {
        super.onStop();
        presenter.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        attachPresenter();
    }

    @Override
    public void show(final boolean show) {
        // A show call always cancels a scheduled hide first.
        handler.removeCallbacks(hideRunnable);
        // If the requested state is unchanged, the height is snapped again, for example after the
        // target height changed with the navigation bar.
        if (this.shown == show) {
            setHeight(show ? getTargetHeight() : 0);
            return;
        }
        this.shown = show;
        if (container == null) {
            return;
        }
        if (originalLayoutParams == null) {
            originalLayoutParams = container.getLayoutParams();
        }
        // The field is cleared before the visibility check, so the 500 ms delay applies only when
        // the first state change is animated.
        final boolean firstShow = this.firstShow;
        this.firstShow = false;
        // Example: hiding while a show animation runs makes the cancel handler set the container
        // to GONE with height 0, so the visibility check below finishes the hide without
        // animating.
        if (animator != null) {
            animator.cancel();
        }
        // Example: show(true) with the container already VISIBLE just sets the target height and
        // starts no animation.
        if (show == (container.getVisibility() == View.VISIBLE)) {
            setHeight(show ? getTargetHeight() : 0);
            return;
        }
        // When showing, the container becomes visible as the animation starts; when hiding, it
        // turns GONE only at the end. A cancel puts the container back to the state from before
        // that animation.
        SimpleAnimatorListener listener = show ? new SimpleAnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                container.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                container.setVisibility(View.GONE);
                setHeight(0);
            }
        } : new SimpleAnimatorListener() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                container.setVisibility(View.VISIBLE);
                setHeight(getTargetHeight());
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                container.setVisibility(View.GONE);
            }
        };
        ValueAnimator.AnimatorUpdateListener updateListener = new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // ValueAnimator.ofInt supplies boxed Integer values.
                Integer value = (Integer) animation.getAnimatedValue();
                if (value != null) {
                    setHeight(value);
                }
            }
        };

        // Example: with a target of 150 px, showing animates 0 to 150 and hiding 150 to 0, each
        // over 300 ms.
        animator = ValueAnimator.ofInt(show ? 0 : getTargetHeight(), show ? getTargetHeight() : 0);

        animator.addUpdateListener(updateListener);
        animator.setDuration(ICON_ANIM_DURATION);
        animator.setStartDelay(firstShow ? 500L : 0L);
        animator.setInterpolator(Interpolators.DEFAULT);
        animator.addListener(listener);
        animator.start();
    }


    /**
     * Re-enables the given view; disableTemporarily posts one of these on that view.
     */
    public class HideEnableRunnable implements Runnable {
        public final View view;

        public HideEnableRunnable(View iconView) {
            this.view = iconView;
        }

        @Override
        public void run() {
            view.setEnabled(true);
        }
    }

    @Override
    public void updateCurrentTrack(Track track) {
        // Track changes are ignored while the view is not alive.
        if (!isViewAlive()) {
            return;
        }
        currentTrack = track;
        collected = false;

        // The old track's favorite lookup and URI query are cancelled before the new track is
        // bound, so their results can't land on it.
        RxUtils.unsubscribeSafely(collectSubscription);
        presenter.cancelUriQuery();
        if (currentTrack == null) {
            // A null track clears currentTrack and collected but leaves the text and artwork on
            // screen.
            return;
        }
        presenter.bindUri(ContentUris.withAppendedId(AudioColumns.CONTENT_URI, currentTrack.getTrackId()));
        binding.infoText.setText(currentTrack.getTrackName());
        binding.infoText.setSelected(true);
        binding.titleText.setText(MusicUtils2.getDisplayArtist(currentTrack.getArtistName()));
        loadCollectState();
        updateAlbumArt();
    }

    @Override
    public void updatePlayState(int playState) {
        // PLAYING and PREPARING both show the pause button, and PAUSED shows play; any other state
        // leaves the button as it is.
        switch (playState) {
            case SmartisanMusicService.PLAYING:
            case SmartisanMusicService.PREPARING:
                binding.playButton.setContentDescription(getString(R.string.pause));
                binding.playButton.setImageResource(R.drawable.playback_pause_button);
                break;
            case SmartisanMusicService.PAUSED:
                binding.playButton.setContentDescription(getString(R.string.play));
                binding.playButton.setImageResource(R.drawable.playback_play_button);
                break;
        }
    }

    public final void setHeight(int height) {
        // Before onCreateView has stored a container, height changes are dropped.
        if (container == null) {
            return;
        }
        if (originalLayoutParams == null) {
            originalLayoutParams = container.getLayoutParams();
        }
        // The same params object is changed and set again so the container is laid out with the
        // new height; listeners hear every animation frame through HeightNotifier.
        originalLayoutParams.height = height;
        container.setLayoutParams(originalLayoutParams);
        HeightNotifier.getInstance().notifyHeight(originalLayoutParams.height);
    }

    public final void attachPresenter() {
        presenter.attachView(this);
    }

    public final int getTargetHeight() {
        Context context = getContext();
        boolean hasNavBar = context != null && NavigationBarHelper.isNavigationBarShown(context);
        // Example: navBarVisible true with no system navigation bar gives fullHeight; if a system
        // navigation bar is shown, or navBarVisible is false, it gives normalHeight.
        return navBarVisible && !hasNavBar ? fullHeight : normalHeight;
    }

    public final void setClickListeners() {
        binding.d().setOnClickListener(this);
        binding.favoriteButton.setOnClickListener(this);
        binding.prevButton.setOnClickListener(this);
        binding.playButton.setOnClickListener(this);
        binding.nextButton.setOnClickListener(this);
    }

    /**
     * if is playing,it will pause,otherwise play
     */
    public void togglePlayPause() {
        IMitaraMusicService service = MusicUtils2.service;
        // Without a connected service the tap does nothing.
        if (service == null) {
            return;
        }
        try {
            boolean check = service.isPlaying();
            if (check) {
                binding.playButton.setImageResource(R.drawable.playback_pause_button);
                MusicUtils2.service.pause();
            } else {
                Activity activity = getActivity();
                // The toast needs an activity, so without an activity or a track the availability
                // check is skipped and playback starts.
                boolean hasTrack = activity != null && currentTrack != null;
                if (hasTrack && (SmartisanApplication.getRegisteredNames().contains(currentTrack.getPath())
                        || currentTrack.isNetResource())) {
                    Toast.makeText(activity, R.string.song_no_available_for_paycache,
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                binding.playButton.setImageResource(R.drawable.playback_play_button);
                MusicUtils2.service.play();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public final void disableTemporarily(View view, long delay) {
        // The re-enable is posted to the view itself; a direct setEnabled(true) before then, as
        // the collect callbacks do, ends the disabled period early.
        view.setEnabled(false);
        view.postDelayed(new HideEnableRunnable(view), delay);
    }

    public final void skipNext() {
        MusicUtils2.playNext();
    }

    public final void initImageOptions() {
        // Both option sets use this size: loadingOptions through ImageGetter's square builder, and
        // albumOptions through a center crop to a targetSize square.
        int targetSize = getResources().getDimensionPixelSize(R.dimen.daily_recommend_cover_width);
        loadingOptions = ImageGetter.buildSquareOptions(
                R.drawable.playback_cover_loading,
                R.drawable.playback_cover_loading,
                targetSize);
        // Local album art is cached only in memory, decoded as RGB_565, and replaced by the
        // loading placeholder on failure or an empty URI.
        albumOptions = new DisplayImageOptions.Builder()
                .cacheOnDisk(false)
                .resetViewBeforeLoading(true)
                .cacheInMemory(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .considerExifParams(false)
                .showImageOnFail(R.drawable.playback_cover_loading)
                .showImageForEmptyUri(R.drawable.playback_cover_loading)
                .extraForDownloader(ImageGetter.uriProcessor)
                .postProcessor(new BitmapProcessor() {
                    @Override
                    public Bitmap process(Bitmap bitmap) {
                        return ImageGetter.centerCropBitmap(bitmap, targetSize, targetSize);
                    }
                })
                .build();

    }
}
