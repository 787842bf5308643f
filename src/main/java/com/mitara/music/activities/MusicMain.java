/*
 * Runs the main screen: a bottom tab bar (TabSwitcher) whose selections TableManager maps onto
 * fragment tabs held by TabHelper, plus a playback fragment and one reusable extra tab for
 * playlist or directory pages. Startup waits for storage read permission; initTabs then builds the
 * helper, the manager and the registered tabs, and initTabSwitcher picks the first tab from saved
 * state, the persisted tab index or the launching intent. handleIntent routes actions by writing a
 * "to" code and extras into a tab's argument bundle before switching to that tab. mResumed gates
 * touches, tab clicks and back handling, and onStart and onStop pair the service binding, cover
 * transition and height subscription.
 */
package com.mitara.music.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import app.music.util.TrackerReporter;
import app.music.util.PrefUtils;
import app.music.util.WindowUtils;
import app.music.util.BooleanFlag;
import app.music.util.SettingsUtils;
import app.music.util.RxUtils;
import app.music.util.Id3EditNavigator;
import app.music.util.ExtrasUtils;
import app.music.util.Logger;
import app.music.util.MusicUtils;
import app.music.util.MusicUtils2;
import app.music.util.DialogUtils;
import app.music.TabItem;
import app.data2.CoverTransition;
import app.data2.HeightNotifier;
import app.data2.Navigator;
import app.data2.SimpleObserver;
import app.service.ContextHolder;

import com.mitara.music.ActivityState;
import com.mitara.music.R;
import com.mitara.music.SmartisanApplication;
import com.mitara.music.base.OnGotPickerResult;
import com.mitara.music.base.OnGotPickerResultListener;
import com.mitara.music.base.PopupWindowFragment;
import com.mitara.music.base.TitleActivity;
import com.mitara.music.data.SyncService;
import com.mitara.music.entity.Directory;
import com.mitara.music.entity.Playlist;
import com.mitara.music.fragments.DirTrackFragment;
import com.mitara.music.fragments.FragmentController;
import com.mitara.music.fragments.PlayBackFragment;
import com.mitara.music.fragments.TracksFragment;
import com.mitara.music.model.TableManager;
import com.mitara.music.service.PlayListService;
import com.mitara.music.utils.AlbumCoverHelper;
import com.mitara.ui_widget.TabHelper;
import com.mitara.ui_widget.TabHelper.TabInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import rx.Subscription;

import mitara.app.appstore.AutoUpdateUtils;
import mitara.widget.BottomBar;
import mitara.widget.tabswitcher.TabSwitcher;

/**
 * Acts as its own listener for bottom-bar checks, picker results, tab changes, TableManager
 * rebuilds and tab view clicks.
 */
public class MusicMain extends TitleActivity implements BottomBar.OnCheckedChangeListener,
    OnGotPickerResult, TabHelper.TabChangedListener, TableManager.ITabManagerListener,
    View.OnClickListener {
    /**
     * Tab position (not location) to restore after TableManager rebuilds; -1 means none is
     * pending. replace sets it and update consumes it.
     */
    public int mPendingTab = -1;
    public boolean firstResume = true;
    public FrameLayout mContentLayout;
    /**
     * Height subscription made in onStart, and only in normal mode; released in onStop or
     * unsubscribe.
     */
    public Subscription subscription;

    /**
     * The -1 returned here is what createActivityState stores as the position of every tab's
     * ActivityState.
     */
    public long getInitialTabId() {
        return -1;
    }

    @Override
    public boolean onSearchRequested() {
        return false;
    }

    public interface HideEditableBarListener {
        void hide();
    }

    /**
     * Receives the playlist id from the online search result path of onActivityResult; while null,
     * such results are dropped.
     */
    public OnGotPickerResultListener mPickerListener;
    public List<TabItem> mTabs = new ArrayList<TabItem>();
    /**
     * True only from onPostResume until the next onPause or onSaveInstanceState; while false,
     * touch downs, bottom-bar checks, tab clicks and back handling are ignored or left to the
     * default behaviour.
     */
    public boolean mResumed = false;
    public TabSwitcher mTabSwitcher;
    public TabHelper mTabHelper;
    /**
     * Set when a tab change starts in onClick or popToRootFragment and cleared in onTabChanged;
     * onClick pops to the root page when a switch is already under way.
     */
    public boolean mTabSwitching = false;
    public TableManager mTableManager;
    public int savedState;

    /**
     * With both mAddMode and mRingMode false the screen is in normal mode, which turns on the
     * playback fragment, the height subscription, tab index persistence and bottom-bar editing.
     */
    public boolean mAddMode;
    public boolean mRingMode;
    /**
     * Binding made in onStart; null means not bound.
     */
    public ContextHolder contextHolder;

    /**
     * Static entry point used by the height observer in onStart.
     */
    public static void applyBottomMargin(MusicMain mainActivity, boolean mode) {
        mainActivity.updateBottomMargin(mode);
    }

    /**
     * The bottom margin is realtabcontent_margin_bottom, plus minus_playback_bar_shadow_height
     * when mode is true; the observer passes true when the reported height is above 0. Left, top
     * and right margins are always 0, and the layout params are edited in place.
     */
    public final void updateBottomMargin(boolean mode) {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mContentLayout.getLayoutParams();
        int value = (int) getResources().getDimension(R.dimen.realtabcontent_margin_bottom);

        if (mode) {
            value += (int) getResources().getDimension(R.dimen.minus_playback_bar_shadow_height);
            lp.setMargins(0, 0, 0, value);
        } else {
            lp.setMargins(0, 0, 0, value);
        }
    }

    /**
     * Returns true when the action was recognised and a tab switch or search was started. It
     * returns false for unknown actions, a missing "param" bundle, ids of 0 or less, and the
     * extra-page cases that bail out. When containsTabId rejects the target type's location, the
     * MORE tab gets the same code and extras instead.
     */
    public final boolean handleIntent(Intent intent) {
        boolean flag = false;
        String action = intent.getAction();

        if ("com.smartisan.music.BROWSER_ARTIST_ALBUM".equals(action)) {
            Bundle bundle = intent.getBundleExtra("param");
            if (bundle != null) {
                Long artistId = ExtrasUtils.getExtra(bundle, "artist_id");
                String artist = ExtrasUtils.getExtra(bundle, "artist");
                String albumArtist = ExtrasUtils.getExtra(bundle, "album_artist");
                int index = mTableManager.getLocationOfType(TableManager.TabType.ARTIST);
                TabInfo tabInfo;
                if (mTableManager.containsTabId(index)) {
                    tabInfo = mTabHelper.getTab(getTabClass(TableManager.TabType.ARTIST).getSimpleName());
                } else {
                    index = mTableManager.getLocationOfType(TableManager.TabType.MORE);
                    tabInfo = mTabHelper.getTab(getTabClass(TableManager.TabType.MORE).getSimpleName());
                }
                // Each action writes its own "to" code: 1 album, 2 artist, 3 net album, 4 net
                // artist, 5 collect, 6 song, 7 love, 8 albums.
                tabInfo.getArguments().putInt("to", 2);
                // A missing artist id is stored as 0 rather than left out.
                tabInfo.getArguments().putLong("artist_id", artistId != null ? artistId.longValue() : 0);
                tabInfo.getArguments().putString("artist", artist);
                tabInfo.getArguments().putString("album_artist", albumArtist);
                mTabHelper.setCurrentTab(index, true);
                flag = true;
            }
        } else if ("com.smartisan.music.BROWSER_ALBUM".equals(action)) {
            // Mirrors the artist branch with code 1 and the album extras; a missing album id is
            // also stored as 0.
            Bundle bundle = intent.getBundleExtra("param");
            if (bundle != null) {
                Long albumId = ExtrasUtils.getExtra(bundle, "album_id");
                String albumName = ExtrasUtils.getExtra(bundle, "album_name");
                String artist = ExtrasUtils.getExtra(bundle, "artist");
                int index = mTableManager.getLocationOfType(TableManager.TabType.ALBUM);
                TabInfo tabInfo;

                if (mTableManager.containsTabId(index)) {
                    tabInfo = mTabHelper.getTab(getTabClass(TableManager.TabType.ALBUM).getSimpleName());
                } else {
                    index = mTableManager.getLocationOfType(TableManager.TabType.MORE);
                    tabInfo = mTabHelper.getTab(getTabClass(TableManager.TabType.MORE).getSimpleName());
                }
                tabInfo.getArguments().putInt("to", 1);
                tabInfo.getArguments().putLong("album_id", albumId != null ? albumId.longValue() : 0);
                tabInfo.getArguments().putString("album_name", albumName);
                tabInfo.getArguments().putString("artist", artist);
                mTabHelper.setCurrentTab(index, true);
                flag = true;
            }
        } else if ("com.smartisan.music.BROWSER_NET_ALBUM".equals(action)) {
            // The 0 default means a missing or non-positive album id leaves the tab unchanged and
            // the method returns false.
            long id = ExtrasUtils.getExtraOrDefault(intent, "album_id", 0L);
            if (id > 0) {
                // The target is the tab the user last had. A position below 0 becomes 0, and one
                // above 4 becomes CLOUD's position in normal mode or SONG's otherwise; for
                // example, a persisted index mapping to position 6 becomes CLOUD's position. The
                // position is then turned into a location and that location's tag.
                int currentTab = mTableManager.getTabPosition(MusicUtils.getTabIndex(this));
                if (currentTab < 0) {
                    currentTab = 0;
                } else if (currentTab > 4) {
                    currentTab = mTableManager.getTabPositionOfType(isNormalMode() ? TableManager.TabType.CLOUD : TableManager.TabType.SONG);
                }
                final int tag_location = mTableManager.getLocationForPosition(currentTab);
                TabInfo tabInfo = mTabHelper.getTab(mTabHelper.getTagAt(tag_location));
                tabInfo.getArguments().putInt("to", 3);
                tabInfo.getArguments().putLong("album_id", id);
                mTabHelper.setCurrentTab(tag_location, true);
                flag = true;
            }
        } else if ("com.smartisan.music.BROWSER_NET_ARTIST".equals(action)) {
            long id = ExtrasUtils.getExtraOrDefault(intent, "artist_id", 0L);
            if (id > 0) {
                // Same clamping and lookup as the net album branch, but with code 4 and the artist
                // id.
                int currentTab = mTableManager.getTabPosition(MusicUtils.getTabIndex(this));
                if (currentTab < 0) {
                    currentTab = 0;
                } else if (currentTab > 4) {
                    currentTab = mTableManager.getTabPositionOfType(isNormalMode() ? TableManager.TabType.CLOUD : TableManager.TabType.SONG);
                }
                final int tag_location = mTableManager.getLocationForPosition(currentTab);
                String tag = mTabHelper.getTagAt(tag_location);
                TabInfo tabInfo = mTabHelper.getTab(tag);
                tabInfo.getArguments().putInt("to", 4);
                tabInfo.getArguments().putLong("artist_id", id);
                mTabHelper.setCurrentTab(tag_location, true);
                flag = true;
            }
        } else if ("com.smartisan.music.BROWSER_EXTRA_FRAGMENT".equals(action)) {
            // The single extra tab is reused, so its previous target_fragment and entity are
            // compared to refuse reopening the page already shown.
            TabInfo mTabInfo = mTabHelper.getTab("extratab");
            String tabName = ExtrasUtils.getExtra(intent, "target_fragment");
            String targetFragment = mTabInfo.getArguments().getString("target_fragment");
            boolean sameName = !TextUtils.isEmpty(targetFragment) && targetFragment.equals(tabName);
            int location;
            if (TracksFragment.class.getName().equals(tabName)) {
                Playlist playlist = ExtrasUtils.getExtra(intent, "playlist_entity_key");
                Playlist targetPlaylist = mTabInfo.getArguments().getParcelable("playlist_entity_key");
                // Playlists match only by id; a null on either side counts as different, and the
                // tab is refilled.
                if (sameName && (targetPlaylist != null && playlist != null && targetPlaylist.getPlaylistId() == playlist.getPlaylistId())) {
                    Logger.debug("receive BROWSER_EXTRA_FRAGMENT_ACTION and current page is same with target page, not go into: " + tabName);
                    return false;
                }
                mTabInfo.getArguments().putParcelable("playlist_entity_key", playlist);
                // The PLAYLISTS location is what the extra page is shown against.
                location = mTableManager.getLocationOfType(TableManager.TabType.PLAYLISTS);
            } else if (DirTrackFragment.class.getName().equals(tabName)) {
                Directory directory = ExtrasUtils.getExtra(intent, "dir_entity_key");
                Directory targetDir = mTabInfo.getArguments().getParcelable("dir_entity_key");
                // Directories match by path through TextUtils.equals, which also treats two null
                // paths as equal.
                if (sameName && (directory != null && targetDir != null && TextUtils.equals(directory.getDirPath(), targetDir.getDirPath()))) {
                    Logger.debug("receive BROWSER_EXTRA_FRAGMENT_ACTION and current page is same with target page , not go into: " + tabName);
                    return false;
                }
                mTabInfo.getArguments().putParcelable("dir_entity_key", directory);
                location = mTableManager.getLocationOfType(TableManager.TabType.DIRECTORY);
            } else {
                Logger.debug("receive BROWSER_EXTRA_FRAGMENT_ACTION and target class can not support: " + tabName);
                return false;
            }
            // Arguments are rewritten on every accepted request; the target_fragment written below
            // is what the duplicate check reads next time.
            mTabInfo.getArguments().putParcelable("activity_state", createActivityState());
            mTabInfo.getArguments().putString("mimetype", "vnd.android.cursor.dir/playlist");
            mTabInfo.getArguments().putString("tab_name", tabName);
            mTabInfo.getArguments().putInt("back", R.string.choise_back);
            mTabInfo.getArguments().putString("target_fragment", tabName);
            mTabHelper.setCurrentTabWithTab(location, true, mTabInfo);
            flag = true;
        } else if ("com.smartisan.music.MINE_COLLECT".equals(action)) {
            // The collect action needs no extras: the CLOUD tab, or MORE when CLOUD is absent,
            // gets code 5.
            int index = mTableManager.getLocationOfType(TableManager.TabType.CLOUD);
            TabInfo tabinfo;
            if (mTableManager.containsTabId(index)) {
                tabinfo = mTabHelper.getTab(getTabClass(TableManager.TabType.CLOUD).getSimpleName());
            } else {
                index = mTableManager.getLocationOfType(TableManager.TabType.MORE);
                tabinfo = mTabHelper.getTab(getTabClass(TableManager.TabType.MORE).getSimpleName());
            }
            tabinfo.getArguments().putInt("to", 5);
            mTabHelper.setCurrentTab(index, true);
            flag = true;
        } else if ("com.mitara.music.search".equals(action)) {
            Navigator.openSearch(this);
            flag = true;
        } else if ("com.mitara.music.albums".equals(action)) {
            int index = mTableManager.getLocationOfType(TableManager.TabType.ALBUM);
            // When the ALBUM tab exists its location is used as it is; otherwise MORE gets code 8.
            // syncTabSelection then checks the matching bottom-bar item.
            if (mTableManager.containsTabId(index)) {
            } else {
                index = mTableManager.getLocationOfType(TableManager.TabType.MORE);
                mTabHelper.getTab(getTabClass(TableManager.TabType.MORE).getSimpleName()).getArguments().putInt("to", 8);
            }
            mTabHelper.setCurrentTab(index, true);
            syncTabSelection();
            flag = true;
        } else if ("com.mitara.music.song".equals(action)) {
            // Same pattern as the albums action, with SONG and code 6.
            int index = mTableManager.getLocationOfType(TableManager.TabType.SONG);
            if (mTableManager.containsTabId(index)) {
            } else {
                index = mTableManager.getLocationOfType(TableManager.TabType.MORE);
                mTabHelper.getTab(getTabClass(TableManager.TabType.MORE).getSimpleName()).getArguments().putInt("to", 6);
            }
            mTabHelper.setCurrentTab(index, true);
            syncTabSelection();
            flag = true;
        } else if ("com.mitara.music.love".equals(action)) {
            // Same CLOUD-or-MORE choice as the collect action, but with code 7 and a bottom-bar
            // sync.
            int index = mTableManager.getLocationOfType(TableManager.TabType.CLOUD);
            TabInfo mTabInfo;
            if (mTableManager.containsTabId(index)) {
                mTabInfo = mTabHelper.getTab(getTabClass(TableManager.TabType.CLOUD).getSimpleName());
            } else {
                index = mTableManager.getLocationOfType(TableManager.TabType.MORE);
                mTabInfo = mTabHelper.getTab(getTabClass(TableManager.TabType.MORE).getSimpleName());
            }
            mTabInfo.getArguments().putInt("to", 7);
            mTabHelper.setCurrentTab(index, true);
            syncTabSelection();
            flag = true;
        }
        return flag;
    }

    /**
     * Builds the state parceled into each tab's arguments: mAddMode and mRingMode go into the
     * playing and buffering slots, getInitialTabId into position and savedState into state.
     */
    public final ActivityState createActivityState() {
        ActivityState mActivityState = new ActivityState();
        mActivityState.setPlaying(mAddMode);
        mActivityState.setBuffering(mRingMode);
        mActivityState.setPosition(getInitialTabId());
        mActivityState.setState(savedState);
        return mActivityState;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN is swallowed while not resumed; returning true consumes it, so no view
        // receives the start of that gesture.
        if (!mResumed && event.getAction() == MotionEvent.ACTION_DOWN) {
            Logger.info("Ignore touch event");
            return true;
        }
        return super.dispatchTouchEvent(event);
    }

    public TableManager getTableManager() {
        // Before initTabs this returns a new TableManager with the same config initTabs uses,
        // without storing it, so each such call builds another one.
        return mTableManager == null ? TableManager.create(new TableManager.TabConfig(isNormalMode(), !SettingsUtils.isFeatureUs(this))) : mTableManager;
    }

     @Override
    public void finish() {
        // In ring mode the exit uses a slide-down animation; calling overridePendingTransition
        // right after finish applies it to this exit.
        super.finish();
        if (mRingMode) {
            overridePendingTransition(R.anim.push_down_in, R.anim.out_to_bottom);
        }
    }

    public final void showPlayBackFragment() {
        // Replaces whatever sits in playback_container with a new PlayBackFragment;
        // initTabSwitcher calls this only in normal mode.
        PlayBackFragment mFragment = new PlayBackFragment();
        FragmentTransaction mTransaction = getFragmentManager().beginTransaction();
        mTransaction.replace(R.id.playback_container, mFragment);
        mTransaction.commit();
    }

    public final void bindTabClickListeners() {
        // Each tab view found by item id inside the switcher gets this activity as its click
        // listener; ids with no view are skipped. update calls this again after a rebuild.
        for (TabItem item : mTableManager.getTabs()) {
            View at = mTabSwitcher.findViewById(item.getId());
            if (at != null) {
                at.setOnClickListener(this);
            }
        }
    }

    public boolean isNormalMode() {
        return !mAddMode && !mRingMode;
    }

    @Override
    public boolean isAddModeState() {
        return mAddMode;
    }

    @Override
    public boolean isEditRingMode() {
        return mRingMode;
    }

    public void popToRootFragment() {
        // Does nothing unless resumed. With the extra tab showing, reselecting the current index
        // brings back the main tab; otherwise the current tab's child back stack is emptied.
        // IllegalStateException from these fragment operations is swallowed.
        try {
            if (!mResumed) {
                return;
            }
            if (mTabHelper.hasExtraTab()) {
                mTabHelper.setCurrentTab(mTabHelper.getCurrentTabIndex(), true);
                mTabSwitching = true;
                return;
            }
            Fragment fragment = getFragmentManager().findFragmentByTag(mTabHelper.getCurrentTag());
            if (fragment != null) {
                FragmentManager childFragmentManager = fragment.getChildFragmentManager();
                if (childFragmentManager.getBackStackEntryCount() > 0) {
                    // Flag 1 is FragmentManager.POP_BACK_STACK_INCLUSIVE, so the entry with id 0
                    // and everything above it are popped.
                    childFragmentManager.popBackStackImmediate(0, 1);
                }
            }
        } catch (IllegalStateException e) {
        }
    }

    public final void clearTabListeners() {
        // mTabHelper is null when permission was never granted, so only the tab list is cleared.
        if (mTabHelper != null) {
            mTabHelper.setTabChangedListener(null);
        }
        mTabs.clear();
    }

    public final void syncTabSelection() {
        // Maps the helper's current index to a position, then to a main tab id, and checks that id
        // so the bottom bar matches a switch made in code.
        int location = mTableManager.getTabPosition(mTabHelper.getCurrentTabIndex());
        int tabId = mTableManager.getMainTabIdAt(location);
        mTabSwitcher.check(tabId);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Three request paths: local cover picks go to Id3EditNavigator; online search results
        // pass playlist_id (-1 if missing) to the picker listener; code 101 rechecks the
        // permission after the app details page.
        if (Id3EditNavigator.isLocalPickRequest(requestCode)) {
            Id3EditNavigator.handleCoverResult(this, requestCode, resultCode, intent);
        } else if (Id3EditNavigator.isOnlineSearchResult(requestCode)) {
            if (intent != null) {
                long long_result = intent.getLongExtra("playlist_id",
                        -1);
                if (mPickerListener != null) {
                    mPickerListener.onGot(long_result);
                }
            }
        } else if (requestCode == 101) {
            //权限申请结束，检测申请结果
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                //权限为允许，启动部分
                initTabs(null);
            } else {
                //权限被拒绝
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (mTabHelper == null) {
            super.onBackPressed();
        } else {
            if (!handleBackPressed(getFragmentManager()
                    .findFragmentByTag(mTabHelper.getCurrentTag()))) {
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onCheckedChanged(ViewGroup viewgroup, int checkId) {
        // Checks arriving while not resumed are dropped. The checked view id is mapped to a
        // location and shown with false as the second argument; exceptions are printed, not
        // rethrown.
        if (!mResumed) {
            return;
        }
        try {
            final int tag_location = mTableManager.getMainLocationOfId(checkId);
            mTabHelper.setCurrentTab(tag_location, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        TabItem item = null;
        // Both branches set mTabSwitching. When a switch is already under way or the extra tab
        // shows, the current tab is first popped to its root, and a click while not resumed
        // returns without being reported.
        if (!mTabSwitching && !mTabHelper.hasExtraTab()) {
            mTabSwitching = true;
        } else {
            mTabSwitching = true;
            if (!mResumed) {
                return;
            }
            popToRootFragment();
        }
        // The click is reported with the tab's label string; ids with no TabItem are only logged.
        item = TableManager.getTabByResId(v.getId());

        if (item != null) {
           String func_name = getString(item.textResId);
           TrackerReporter.getInstance().reportFunc("A020005", func_name);
        } else {
            Logger.debug("item is null and cannot record track");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // SOFT_INPUT_ADJUST_NOTHING keeps the window from resizing or panning when the keyboard
        // opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        setContentView(R.layout.a_music_main);
        WindowUtils.setStatusBarColor(getWindow(), getResources().getColor(R.color.status_bar_color_music_main));
        WindowUtils.setLightStatusBar(this);
        // The content frame is kept for updateBottomMargin before any tab exists.
        mContentLayout = (FrameLayout) findViewById(R.id.real_tabcontent);
        // Tabs are built only with storage read permission; otherwise onRequestPermissionsResult
        // or onActivityResult builds them later, or the activity finishes.
        if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            initTabs(savedInstanceState);
        } else {
            // Request code 101 is shared with the settings dialog below, so both
            // onRequestPermissionsResult and onActivityResult finish the grant flow. The system
            // prompt is shown on the first start and while a rationale is due.
            SharedPreferences prefs = getSharedPreferences("smartisan_music_preferences", MODE_PRIVATE);
            if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)
                    || !PrefUtils.getBoolean(prefs, "pref_key_storage_permission_asked", false)) {
                PrefUtils.putBoolean(prefs, "pref_key_storage_permission_asked", true);
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 101);
            } else {
                // Once asked, no rationale means the user chose not to be asked again, so the user
                // is sent to the app details page; the result comes back through onActivityResult
                // with code 101.
                AlertDialog dialog = DialogUtils.showPackageDetailDialog(this,
                        getString(R.string.storage_permission_desc),
                        101, true);
                // The dialog is shown here only if the helper has not already shown it.
                if (!dialog.isShowing())
                    dialog.show();
            }
        }
    }

     @Override
    public void onDestroy() {
         // One fixed cached image is evicted: from the disk cache on MusicUtils2.executor, off the
         // main thread, and from the memory cache right here.
         MusicUtils2.executor.execute(new Runnable() {
             @Override
             public void run() {
                 DiskCacheUtils.removeFromCache("https://image.97ting.com/station/000/7851-JPG-600X600-STATION.jpg", com.nostra13.universalimageloader.core.ImageLoader.getInstance().getDiskCache());
             }
         });
         com.nostra13.universalimageloader.utils.MemoryCacheUtils.removeFromCache("https://image.97ting.com/station/000/7851-JPG-600X600-STATION.jpg", com.nostra13.universalimageloader.core.ImageLoader.getInstance().getMemoryCache());
         // Releasing the playlist service, clearing cover messages and removing the pending sync
         // happen only when isNetFlowAllowed returns true.
         if (PrefUtils.isNetFlowAllowed(this)) {
             BooleanFlag.getInstance().setEnabled(false);
             PlayListService.getInstance().release();
             AlbumCoverHelper.getInstance().clearPendingMessages();
             if (mTabSwitcher != null) {
                 mTabSwitcher.removeCallbacks(syncRunnable);
             }
         }
        // The tab listener is removed and the tab list cleared before super.onDestroy runs.
        clearTabListeners();
        super.onDestroy();
        System.gc();
        Logger.info(this.getClass().getSimpleName() + " is onDestroy");

    }

    @Override
    public void onNewIntent(Intent intent) {
        // Commits are turned back on and any open popup is closed before the new intent switches
        // tabs.
        setTabHelperPaused(true);
        PopupWindowFragment popWindow = ((PopupWindowFragment) getFragmentManager().findFragmentByTag("PopupWindowFragment"));
        if (popWindow != null) {
            popWindow.close();
        }
        handleIntent(intent);
    }

    @Override
    public void onPause() {
        // Gates close and helper commits stop before super.onPause; onPostResume reopens both.
        mResumed = false;
        setTabHelperPaused(false);
        super.onPause();
    }

    @Override
    public void onPostResume() {
        super.onPostResume();
        // onPostResume runs after the activity's fragments have resumed, so the gates open only
        // then.
        mResumed = true;
        setTabHelperPaused(true);
    }

     @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults, as from an interrupted request, counts as a denial; a grant
        // builds the tabs without saved state.
        if (requestCode == 101) {
            if (grantResults.length == 0
                    || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                //用户拒绝给于程序存储权限
                finish();
            } else {
                initTabs(null);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.trace(this.getClass().getSimpleName() + "onResume ");
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        // Gates close before state is saved, since fragment transactions committed after
        // onSaveInstanceState throw IllegalStateException.
        mResumed = false;
        setTabHelperPaused(false);
        super.onSaveInstanceState(bundle);
        if (mTabHelper != null) {
            Logger.debug("onSaveInstanceState currentTab ==" + mTabHelper.getCurrentTabIndex());
            // clear() drops everything super stored; only currentTab, add_mode and rintone_mode
            // remain, and initTabSwitcher reads currentTab back.
            bundle.clear();
            bundle.putInt("currentTab", mTabHelper.getCurrentTabIndex());
            bundle.putBoolean("add_mode", mAddMode);
            bundle.putBoolean("rintone_mode", mRingMode);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
        CoverTransition coverTransition = CoverTransition.getInstance();
        // Fails fast with a NullPointerException if the decor view is missing.
        Objects.requireNonNull(decorView);
        coverTransition.attach(decorView);
        // Binds only when not already bound; onStop unbinds.
        if (contextHolder == null)
            contextHolder = MusicUtils2.bindToService(this);
        if (firstResume) {
            TrackerReporter trackerReporter = TrackerReporter.getInstance();
            trackerReporter.launch();
        }
        firstResume = true;
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        if (isNormalMode()) {
            // Only normal mode listens for height. A height above 0 enables the cover transition
            // and adds the shadow margin; 0 or below restores the base margin.
            subscription = HeightNotifier.getInstance().subscribe(new SimpleObserver<Integer>() {
                @Override
                public void onNext(Integer height) {
                    CoverTransition.getInstance()
                            .setEnabled(height > 0);
                    applyBottomMargin(MusicMain.this, height > 0);
                }
            });
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Undoes onStart: drops the height subscription, releases the cover transition, unbinds
        // the service, then flushes the tracker.
        RxUtils.unsubscribeSafely(subscription);
        CoverTransition.getInstance().release();
        // contextHolder is cleared so the next onStart binds again.
        if (contextHolder != null) {
            MusicUtils2.unbindFromService(contextHolder);
            contextHolder = null;
        }
        TrackerReporter trackerReporter = TrackerReporter.getInstance();
        trackerReporter.flush();
    }

    @Override
    public void onTabChanged(TabHelper.TabInfo tabInfo, int location) {
       Logger.verbose("onTabChanged : " + tabInfo.getTag() +",index:"+location);
       // While the extra tab shows, the bottom bar checks the main tab for the helper's current
       // index. If that tab is MORE, location becomes MORE's location and the helper's current
       // index is set to it, so the value persisted below points at MORE.
       if (mTabHelper.hasExtraTab()) {
           int currentTabIndex = mTabHelper.getCurrentTabIndex();
           int loc = mTableManager.getTabPosition(currentTabIndex);
           int tabId = mTableManager.getMainTabIdAt(loc);
           mTabSwitcher.check(tabId);
           if (tabId == TableManager.getTabByType(TableManager.TabType.MORE).getId()){
               location = mTableManager.getLocationOfTab(TableManager.getTabByType(TableManager.TabType.MORE));
               mTabHelper.setCurrentTabIndex(location);
           }
       }

       // Only normal mode persists the location; initTabSwitcher and the net album and artist
       // actions read it back.
       if (isNormalMode()) {
           MusicUtils.setTabIndex(this, location);
       }
       // Ends the switch started in onClick or popToRootFragment.
       mTabSwitching = false;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Logger.trace(this.getClass().getSimpleName() + "onWindowFocusChanged " + hasFocus);
    }

    @Override
    public void replace(int tabID, int location) {
        // Records the current position once; later replace calls before update keep the first
        // value.
        if (mPendingTab < 0) {
            mPendingTab = mTableManager.getTabPosition(mTabHelper.getCurrentTabIndex());
        }
    }

    @Override
    public void setOnGotPickerResultListener(OnGotPickerResultListener onGotPickerResultListener) {
        mPickerListener = onGotPickerResultListener;
    }

    @Override
    public void update() {
        // After a TableManager rebuild, the pending position is mapped to its new location and
        // reselected, then reset to -1. Click listeners are rebound for the tab views present now.
        if (mPendingTab >= 0) {
            int loc = mTableManager.getLocationForPosition(mPendingTab);
            mTabHelper.setCurrentTab(loc, false);
            mPendingTab = -1;
        }
        bindTabClickListeners();
    }
    /**
     * initTabSwitcher posts this 1000 ms after setup; onDestroy removes it from the switcher's
     * queue when net flow is allowed.
     */
    public Runnable syncRunnable = new Runnable() {
        @Override
        public void run() {
           // Passes the application object, not this activity, when starting the sync.
           SyncService.startWithAction(SmartisanApplication.getApplication(), "com.mitara.music.SYNC_MEDIA");
        }
    };

    public final void initTabs(Bundle savedInstanceState) {
        // Order matters: the helper needs the fragment manager and container first, TableManager
        // needs the mode flags, registerTabs uses both, and initTabSwitcher needs the mTabSwitcher
        // found here.
        mTabHelper = new TabHelper();
        mTabHelper.init(this, getFragmentManager(), R.id.real_tabcontent);
        mTableManager = TableManager.create(new TableManager.TabConfig(isNormalMode(), !SettingsUtils.isFeatureUs(this)));
        mTableManager.addListener(this);
        mTabSwitcher = (TabSwitcher) findViewById(R.id.bottombar);
        // 隐藏底栏中间位置的子视图
        View view = mTabSwitcher.getChildAt(2);
        if (view != null) {
            view.setVisibility(View.GONE);
        }
        registerTabs(false);
        initTabSwitcher(savedInstanceState);
    }

    public final void initTabSwitcher(Bundle savedInstanceState) {
        // The update check and app state report run each time the tabs are built.
        AutoUpdateUtils.getInstance().checkUpdate(this, getPackageName());
        TrackerReporter.getInstance().reportAppState();
        int location = -1;
        // The saved "currentTab" is a helper index, mapped here to a position; a missing key gives
        // -1 and falls through to the other sources.
        if (savedInstanceState != null) {
            location = mTableManager.getTabPosition(savedInstanceState.getInt("currentTab", -1));
        }
        int defaultLocation = mTableManager.getTabPositionOfType(isNormalMode() ? TableManager.TabType.CLOUD : TableManager.TabType.SONG);
        // In normal mode with no saved tab, a persisted index mapping to position 3 keeps 3, one
        // mapping to -1 gives 0, and one mapping to 5 gives CLOUD's position. Outside normal mode
        // the start is always SONG's position.
        if (isNormalMode()) {
            if (location < 0) {
                location = mTableManager.getTabPosition(MusicUtils.getTabIndex(this));
            }
            showPlayBackFragment();
        } else {
            location = defaultLocation;
        }
        if (location < 0) {
            location = 0;
        } else if (location > 4) {
            location = defaultLocation;
        }

        // The position is turned into a helper location, and the switcher is set up with
        // TableManager's initial selection for that position.
        final int tag_location = mTableManager.getLocationForPosition(location);
        mTabSwitcher.setup(mTableManager, mTableManager.getInitialSelection(location));
        mTabSwitcher.setEditable(isNormalMode() && !SettingsUtils.isFeatureUs(this));
        bindTabClickListeners();
        mTabSwitcher.setOnBottomCheckedChangeListener(this);

        //延时一秒启动本地媒体同步
        mTabSwitcher.postDelayed(syncRunnable, 1000);
        // A launching intent is handled only when it is not null and not ACTION_MAIN. If
        // handleIntent switched tabs itself, the computed location is not selected.
        if (getIntent() == null
                || Intent.ACTION_MAIN.equals(getIntent().getAction())
                || !handleIntent(getIntent())) {
            mTabHelper.setCurrentTab(tag_location, false);
        }
    }

    /**
     * Returns the content class of the tab type; its simple name is the tag addTab registered.
     */
    public final Class getTabClass(TableManager.TabType tabType) {
        return TableManager.getTabByType(tabType).getContentClass();
    }

    public final void registerTabs(boolean year_tab_enable) {
        // Walks keys 0 to size-1 of the location array in order and skips null entries; the extra
        // tab is added after every main tab, then this activity becomes the tab change listener.
        SparseArray<TabItem> tabs = mTableManager.getTabsByLocation();
        for (int i = 0; i < tabs.size(); i++) {
            TabItem item = tabs.get(i);
            if (item != null) {
                addTab(item);
            }
        }
        mTabHelper.addExtraTab();
        mTabHelper.setTabChangedListener(this);
    }

    public final void addTab(TabItem tab) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("activity_state", createActivityState());
        Class clazz;
        // Closable tabs are wrapped in FragmentController, which receives the real class name
        // through "tab_name"; the others use their content class directly. The tag is always the
        // content class's simple name, which handleIntent's lookups rely on.
        if (tab.closable) {
            bundle.putString("tab_name", tab.contentClass.getName());
            clazz = FragmentController.class;
        } else {
            clazz = tab.contentClass;
        }
        mTabHelper.addTab(tab.contentClass.getSimpleName(), clazz, bundle);
    }

    /**
     * Returns true when back was consumed. It returns false while not resumed, so onBackPressed
     * runs the default behaviour. The child back stack is popped first, and an
     * IllegalStateException yields false. Otherwise the extra tab goes back to the previous index,
     * and a previous index of -1 returns false.
     */
    public final boolean handleBackPressed(Fragment fragment) {
        boolean flag = false;
        int tag_location;
        if (!mResumed) {
            return false;
        }
        if (fragment != null) {
            FragmentManager childManager = fragment.getChildFragmentManager();
            if (childManager.getBackStackEntryCount() > 0) {
                try {
                    flag = childManager.popBackStackImmediate();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    return flag;
                }
                return flag;
            } else if (mTabHelper.hasExtraTab()) {
                int previousIndex = mTabHelper.getPreviousTabIndex();
                tag_location = mTableManager.getTabPosition(previousIndex);
                int tabId = mTableManager.getMainTabIdAt(tag_location);
                if (previousIndex == -1) {
                    return false;
                }
                mTabHelper.setCurrentTab(previousIndex, true);
                mTabSwitcher.check(tabId);
                return true;
            }
        }
        return flag;
    }

    /**
     * True allows commits (onPostResume, onNewIntent) and false stops them (onPause,
     * onSaveInstanceState); does nothing before initTabs.
     */
    public final void setTabHelperPaused(boolean commitEnabled) {
        if (mTabHelper != null) {
            mTabHelper.setCommitEnabled(commitEnabled);
        }
    }

    /**
     * The same release as in onStop, for callers outside the lifecycle.
     */
    public void unsubscribe() {
        RxUtils.unsubscribeSafely(subscription);
    }
}
