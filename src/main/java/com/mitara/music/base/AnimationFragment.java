/*
 * Abstract fragment base that gives network-music screens a shared layout, horizontal slide
 * transitions and song actions. onCreateView releases any pending view transition, then builds the
 * layout through inflateLayout, which calls the configureTitleBar, initTitleBar and
 * initContentView hooks in that order. Adding to a playlist, collecting, downloading and sharing
 * each run checks before acting. The tablet-mode download presenter is created in onCreate and
 * released in onDestroy, which also cancels collect subscriptions. The host activity is cached
 * between onAttach and onDetach, and a search-window receiver is registered in onResume and
 * unregistered in onStop.
 */
package com.mitara.music.base;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;

import app.util.NonNullChecks;
import app.cloud.bean.SongInfo;
import app.data2.CollectionBackupManager;
import app.data2.DownloadManager;
import app.data2.LoadingDialog;
import app.data2.ResponseErrorHandler;
import app.data2.ShareHelper2;
import app.data2.UserSession;
import app.presenter.DownloadPresenter;
import app.ui.touch.ListTouchListener;
import app.music.util.Id3EditNavigator;
import app.music.util.Logger;
import app.music.util.MusicUtils2;
import app.music.util.RxUtils;
import app.music.util.ShareSongTask;
import app.music.util.ToastManager;

import com.mitara.music.R;
import com.mitara.music.activities.MusicMain;
import com.mitara.music.entity.Track;
import com.mitara.music.tablet.activities.TabSearchActivity;
import com.mitara.music.tablet.base.BaseTouchListener;
import com.mitara.music.tablet.base.IdeaPillsSearchReceiver;
import com.mitara.music.tablet.base.OnNetMusicVoiceCommandListener;
import com.mitara.music.tablet.base.OnSearchWindowReceiveListener;
import com.mitara.music.tablet.base.TabletContextMenuBuilder;

import java.util.ArrayList;

import rx.Subscriber;
import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

import mitara.widget.TitleBar;

public abstract class AnimationFragment extends BaseFragment
        implements OnNetMusicVoiceCommandListener.CallBack, OnSearchWindowReceiveListener {

    /**
     * Builds the 300 ms exit animator used by ChildFragment; no property is set here, so it only
     * supplies one int value and a duration.
     */
    public static Animator createDefaultAnimator() {
        final ObjectAnimator result = new ObjectAnimator();
        result.setIntValues(1);
        result.setDuration(300);
        return result;
    }

    /**
     * Cached host activity, set in onAttach and nulled in onDetach; methods that read it do
     * nothing or return false while it is null.
     */
    public Activity attachedActivity;
    /**
     * Suppresses only the entering slide of an open transition; exit and close animations still
     * run.
     */
    public boolean animationDisabled;
    /**
     * Holds every collectImpl subscription so onDestroy can cancel pending collect requests with
     * one clear call.
     */
    public CompositeSubscription collectSubscriptions = new CompositeSubscription();
    /**
     * Created in onCreate only in tablet mode, so it stays null elsewhere and downloadSongImpl
     * then does nothing.
     */
    public DownloadPresenter downloadController;
    public LoadingDialog loadingDialog;
    /**
     * Created on the first registration and nulled after unregistration, so a later registration
     * builds a fresh receiver.
     */
    public IdeaPillsSearchReceiver ideaPillsReceiver;
    /**
     * Root view from the latest onCreateView, kept so clearViewTransition can release it from its
     * parent on the next inflation.
     */
    public View fragmentView;

    public void setAnimationDisabled(boolean animationDisabled) {
        this.animationDisabled = animationDisabled;
    }

    @Override
    public void addToPlaylistImpl(SongInfo songInfo) {
        // A song with a non-zero state or an existing file skips all checks and goes straight to
        // the picker.
        if (songInfo.getSongState() != 0 || songInfo.isFileExist()) {
            openPlaylistPicker(songInfo);
            return;
        }
        // Otherwise flag 4 is required; without it a failure toast is shown and no role check
        // runs.
        if (!songInfo.hasFlag(4)) {
            ToastManager.getInstance().showMessageById(getActivity(), R.string.add_to_local_fail);
            return;
        }
        // Role 0 opens the picker, and role 3 opens it only when the session reports
        // isUnsupported; for example, role 3 with isUnsupported false shows the mapped download
        // error instead. Any other role shows the error.
        int validRole = ShareHelper2.getDownloadUpgradeRole(songInfo);
        if (validRole != 0 &&
                (validRole != 3 || !UserSession.getInstance().isUnsupported())) {
            int code = DownloadManager.mapErrorCode(validRole);
            DownloadManager.showDownloadError(getActivity(), code);
        } else {
            openPlaylistPicker(songInfo);
        }
    }

    /** Inflates the fragment layout and sets up its title bar and content. */
    public View inflateLayout(final LayoutInflater inflater, final ViewGroup container) {
        // Modes reported by isLayoutMode use the layout variant without a title; either layout is
        // inflated unattached so the framework adds the root itself.
        int layoutId = isLayoutMode(getActivity()) ? R.layout.base_frag_layout_without_title : R.layout.base_frag_layout;
        View root = inflater.inflate(layoutId, container, false);

        ViewGroup content = (ViewGroup) root.findViewById(R.id.base_frag_content);
        TitleBar titleBar = (TitleBar) root.findViewById(R.id.base_frag_title_bar);
        // On the tablet main activity the title bar shadow is hidden before subclass configuration
        // runs.
        if (MusicUtils2.isMusicTabletMain(getActivity())) {
            titleBar.setShadowVisible(false);
        }
        // configureTitleBar runs before initTitleBar, so in MusicMain the visibility set by
        // initTitleBar overrides any visibility a subclass sets here.
        configureTitleBar(titleBar);
        initTitleBar(titleBar);
        // Subclasses fill the content container here; the default implementation adds nothing.
        initContentView(inflater, content);

        return root;
    }

    public void openPlaylistPicker(SongInfo song) {
        // Opens the picker through the controller found for this fragment, always passing -1L and
        // true.
        Id3EditNavigator.addPlaylistPicker(Id3EditNavigator.findController(this), song, -1L, true);
    }

    @Override
    public void collectImpl(SongInfo songInfo, final boolean collect) {
        // The collect or uncollect request runs on the schedulers from RxUtils. A true result
        // shows a success toast, while a false result or an error shows the failure toast.
        Subscription subscription = CollectionBackupManager.getInstance().observeCollectSong(songInfo, collect)
                .compose(RxUtils.applySchedulers())
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {
                        Logger.log("collectImpl onCompleted ... ");
                    }

                    @Override
                    public void onError(Throwable e) {
                        ResponseErrorHandler.handleError(e);
                        ToastManager.getInstance().showMessageById(getActivity(), R.string.collect_operator_fail);
                    }

                    @Override
                    public void onNext(Boolean success) {
                        Logger.log("collectImpl success:" + success);
                        if (success) {
                            // The success text depends on the collect direction captured from the
                            // call, not on the emitted value.
                            final int messageId = collect ? R.string.collect_song_success : R.string.uncollect_song_success;
                            ToastManager.getInstance().showMessageById(getActivity(), messageId);
                        } else {
                            ToastManager.getInstance().showMessageById(getActivity(), R.string.collect_operator_fail);
                        }
                    }
                });
        // Tracked so onDestroy can cancel the request if the fragment is destroyed before the
        // request completes.
        collectSubscriptions.add(subscription);
    }

    public void hideSoftInput(Activity activity) {
        // Returns silently without an activity or a focused view, because the window token comes
        // from the focused view.
        if (activity == null) {
            return;
        }
        final View currentFocus = activity.getCurrentFocus();
        if (currentFocus == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Hides the keyboard only when the input method manager exists and reports itself active.
        if (imm != null && imm.isActive()) {
            imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        }
    }

    /**
     * Does nothing in this class; subclasses may override it.
     */
    @Override
    public void startMusicTabletMain(Intent intent) {

    }

    @Override
    public void downloadSongImpl(SongInfo songInfo) {
        // Flag 4 is required, as in addToPlaylistImpl; the single song is wrapped in a list
        // because the presenter takes a list.
        if (songInfo.hasFlag(4)) {
            // Outside tablet mode no presenter exists, so the request is dropped without feedback.
            if (downloadController == null) {
                return;
            }
            ArrayList<SongInfo> songInfos = new ArrayList<SongInfo>();
            songInfos.add(songInfo);
            downloadController.downloadSongs(songInfos);
        } else {
            ToastManager.getInstance().showMessageById(getActivity(), R.string.add_to_local_fail);
        }
    }
    /**
     * Ends any removal transition the parent still holds for the previous root view, so the old
     * view is released; onCreateView calls this before inflating a new root.
     */
    public final void clearViewTransition() {
        if (fragmentView != null) {
            final ViewParent parent = fragmentView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).endViewTransition(fragmentView);
            }
        }
    }
    /**
     * @return true if this fragment is on a tablet sized layout.
     */
    public boolean isTabletLayout() {
        // Returns false while detached.
        return attachedActivity != null ? MusicUtils2.isMusicTabletMain(attachedActivity) : false;
    }

    public void pressActivityBack() {
        if (attachedActivity != null) {
            attachedActivity.onBackPressed();
        }
    }

    /**
     * 监听idea pills search框点击
     */
    public void registerIdeaPillsReceiver() {
        // Registers only on a valid external display inside TabSearchActivity;
        // unregisterIdeaPillsReceiver checks the same condition so the two calls pair up.
        if (MusicUtils2.isValidExtDisplay(getActivity()) && (getActivity() instanceof TabSearchActivity)) {
            Logger.log(getActivity() + " registerIdeaPillsSearchReceiver...");
            if (ideaPillsReceiver == null) {
                ideaPillsReceiver = new IdeaPillsSearchReceiver(this);
            }
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.intent.action.SEARCH_WINDOW_SELECTED");
            getActivity().registerReceiver(ideaPillsReceiver, intentFilter);
        }
    }
    public final void unregisterIdeaPillsReceiver() {
        if (MusicUtils2.isValidExtDisplay(getActivity()) && (getActivity() instanceof TabSearchActivity)) {
            Logger.log(getActivity() + " unregisterIdeaPillsSearchReceiver...");
            // The null check stops a repeated call from unregistering a receiver that was already
            // removed.
            if (ideaPillsReceiver != null) {
                getActivity().unregisterReceiver(ideaPillsReceiver);
                ideaPillsReceiver = null;
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.attachedActivity = activity;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The download presenter and loading dialog exist only in tablet mode, and the dialog is
        // attached as the presenter's view.
        if (isTabletMode(getActivity())) {
            downloadController = new DownloadPresenter();
            downloadController.init();
            loadingDialog = new LoadingDialog(getActivity());
            downloadController.attachView(loadingDialog);
        }
    }

    @Override
    public Animator onCreateAnimator(final int transit, final boolean enter, final int nextAnim) {
        ObjectAnimator result = null;
        Activity activity = getActivity();
        NonNullChecks.requireNonNull(activity);
        // Slide distances use the full default display width in pixels.
        int width = activity.getWindowManager().getDefaultDisplay().getWidth();
        // On open, the entering view slides in from the right (width to 0) and the leaving view
        // slides out to the left (0 to -width). Close reverses both; with a width of 1080 the
        // entering close view moves from -1080 to 0. Any other transit returns null, so no
        // animation runs.
        switch (transit) {
        case FragmentTransaction.TRANSIT_FRAGMENT_OPEN:
            int from;
            int to;
            if (enter) {
                // A disabled fragment skips only this entering open slide, by returning null.
                if (animationDisabled) {
                    return null;
                }
                from = width;
                to = 0;
            } else {
                from = 0;
                to = -width;
            }

            result = new ObjectAnimator();
            result.setFloatValues(from, to);
            result.setProperty(View.TRANSLATION_X);
            result.setDuration(300L);

            break;
        case FragmentTransaction.TRANSIT_FRAGMENT_CLOSE:
            if (enter) {
                from = -width;
                to = 0;
            } else {
                from = 0;
                to = width;
            }
            result = new ObjectAnimator();
            result.setFloatValues(from, to);
            result.setProperty(View.TRANSLATION_X);
            result.setDuration(300L);

            break;
        default:
        }
        return result;
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        // Must run before fragmentView is replaced, because it works on the previous root.
        clearViewTransition();
        fragmentView = inflateLayout(inflater, container);
        return fragmentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Uses the same tablet check as onCreate, so teardown mirrors creation; the presenter is
        // destroyed before its view is detached.
        if (isTabletMode(getActivity())) {
            if (downloadController != null) {
                downloadController.onDestroy();
                downloadController.detachView();
            }
        }
        // clear unsubscribes every pending collect request while leaving the composite usable.
        collectSubscriptions.clear();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        attachedActivity = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unregister call in onStop; both depend on the same display and activity
        // checks.
        registerIdeaPillsReceiver();
    }

    @Override
    public void onStop() {
        super.onStop();
        unregisterIdeaPillsReceiver();
    }

    @Override
    public void shareImpl(SongInfo songInfo) {
        long songId = songInfo.getSongId();
        ShareSongTask shareSongTask = new ShareSongTask(getActivity(), songId, songInfo.getSongName(),
                songInfo.getArtistName(), songInfo.getAlbumName(), songInfo.getAlbumLogo());
        shareSongTask.execute("");
    }

    /**
     * Override to configure the content view.
     */
    public void initContentView(final LayoutInflater inflater, final ViewGroup container) {

    }

    /**
     * Override to configure the title bar.
     */
    public void configureTitleBar(final TitleBar titleBar) {
    }

    public void setActivityTitle(final CharSequence title) {
        if (attachedActivity != null) {
            // A null title becomes an empty string; nothing happens while detached.
            attachedActivity.setTitle(title != null ? title : "");
        }
    }

    public void setTitleBarVisible(TitleBar titleBar, boolean visible) {
        if (titleBar != null) {
            Logger.log(getClass().getSimpleName() + " setFragmentTitleBarVisible " + visible);
            // Hiding uses GONE, so the title bar takes no layout space.
            titleBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
    public void setupTouchListener(ListView listView, BaseAdapter adapter) {
        // Touch handling is installed only in compact mode, and only when both a list and an
        // adapter are given.
        if (!isCompactMode(getActivity())) {
            return;
        }

        if (listView == null || adapter == null) {
            return;
        }
        // One listener serves both touch and generic motion events; voice commands and mouse
        // button clicks are reported back to this fragment.
        final BaseTouchListener touchListener = new ListTouchListener(getActivity(), 0, listView, adapter);
        touchListener.setOnVoiceCommandListener(new OnNetMusicVoiceCommandListener(getActivity(), adapter, this));
        touchListener.setOnMouseButtonClickListener(this);
        listView.setOnTouchListener(touchListener);
        listView.setOnGenericMotionListener(touchListener);
    }

    public void initTitleBar(TitleBar titleBar) {
        // Only MusicMain hosts change visibility: normal mode shows the bar and other modes hide
        // it. Other activities leave the bar as configured.
        if (getActivity() instanceof MusicMain) {
            boolean visible = ((MusicMain) getActivity()).isNormalMode();
            setTitleBarVisible(titleBar, visible);
        }
    }
    /**
     * Checks the supplied intent against the current activity.
     *
     * @param intent The intent to check.
     */
    public boolean canHandleIntent(Intent intent) {
        return MusicUtils2.isSameTask(getActivity(), intent);
    }


    @Override
    public void onTrackMenuResult(ListView listView, SongInfo trackInfo, final Track track, final int mode, int xOffset, int yOffset, boolean isListMode) {
        // Each menu action is routed to the matching method on this fragment, so download and
        // add-to-playlist pass through the checks in downloadSongImpl and addToPlaylistImpl.
        TabletContextMenuBuilder.NetMusicMenuCallBack callBack = new TabletContextMenuBuilder.NetMusicMenuCallBack() {
            @Override
            public void addToPlaylist(SongInfo info) {
                addToPlaylistImpl(info);
            }

            @Override
            public void download(SongInfo info) {
                downloadSongImpl(info);
            }

            @Override
            public void share(SongInfo info) {
                shareImpl(info);
            }

            @Override
            public void like(SongInfo info, boolean isCollect) {
                setCollected(info, isCollect);
            }

            @Override
            public void showArtistDetail(SongInfo info) {
                openArtist(info);
            }

            @Override
            public void showAlbumDetail(SongInfo info) {
                openAlbum(info);
            }

        };
        // The popup is shown against the list view at the given offsets; the menu content depends
        // on isListMode and the song.
        TabletContextMenuBuilder.buildNetMusicMenu(getActivity(), callBack, isListMode, trackInfo)
                .showPopup(getActivity(), listView, xOffset, yOffset);
    }
    public String readEditText(EditText editText) {
        // Never returns null: a missing view or missing text yields an empty string.
        String result = "";
        if (editText != null) {
            final Editable text = editText.getText();
            if (text != null) {
                result = text.toString();
            }
        }
        return result;
    }
}
