/*
 * Lets the user pick tracks and add them to the playlist whose id and name come from the launching
 * intent, on top of the inherited tab screens with add mode switched on. setupTitleBar builds the
 * title bar and registers a listener with the PlayListService singleton, so the count text follows
 * the size of the current selection, then queues the playlist load on MusicUtils2.executor. The
 * add button runs addAllTracks through RxUtils.applySchedulers and finishes when it emits. Each
 * tab change moves the back-stack listener to the new tab fragment's child FragmentManager, so the
 * back button follows that tab's nesting. onDestroy unregisters the service listener through
 * listenerRef.
 */
package com.mitara.music.activities;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.music.TabItem;
import app.music.util.DeviceChecks;
import app.music.util.Logger;
import app.music.util.MusicUtils2;
import app.music.util.RxUtils;
import app.music.util.TrackerReporter;
import app.music.util.ViewUtils;
import app.music.util.WindowUtils;

import com.mitara.music.R;
import com.mitara.music.entity.Track;
import com.mitara.music.service.PlayListService;
import com.mitara.ui_widget.TabHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;

import mitara.widget.TitleBar;

public class AddModeActivity extends MusicMain implements FragmentManager.OnBackStackChangedListener {

    /**
     * The Playlist id the tracks are added to.
     */
    public long playlistId;


    /**
     * The All count.
     * <p>
     * Display all tracks nums from the {@link PlayListService}
     * <p>
     * see the {@link #updateCount(int)}
     */
    public TextView countTextView;

    /**
     * The Current tab fragment manager.
     */
    public FragmentManager currentTabFragmentManager;

    /**
     * The Title bar.
     */
    public TitleBar titleBar;

    /**
     * The back button.
     */
    public ImageView backImageView;

    /**
     * The add-all button.
     */
    public ImageView addImageView;

    /**
     * Weak handle to the listener passed to PlayListService, read by onDestroy to unregister it;
     * if the reference has been cleared, no removal is attempted.
     */
    public WeakReference<ActivityTrackListener> listenerRef;

    @Override
    public long getInitialTabId() {
        return playlistId;
    }

    /**
     * Keeps the activity only through a weak reference, so being registered with PlayListService
     * does not by itself keep the activity reachable; after collection, onChanged does nothing.
     */
    public static class ActivityTrackListener implements PlayListService.TrackListlistener {
        public final WeakReference<AddModeActivity> activityRef;

        public ActivityTrackListener(AddModeActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onChanged(int size) {
            AddModeActivity activity = activityRef != null ? activityRef.get() : null;
            if (activity != null) {
                activity.updateCount(size);
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Applied after super.finish() so the exit slides this screen down while the screen below
        // holds still.
        overridePendingTransition(R.anim.hold, R.anim.music_slide_down_out);
    }

    /**
     * Set up title bar, the count view and the track listener.
     */
    public void setupTitleBar() {

        titleBar = (TitleBar) findViewById(R.id.act_titlebar);
        titleBar.setVisibility(View.VISIBLE);
        titleBar.setShadowVisible(false);

        backImageView = titleBar.addLeftImageView(33685668);
        backImageView.setVisibility(View.GONE);
        backImageView.setOnClickListener(view -> onBackPressed());

        addImageView = titleBar.addRightImageView(R.drawable.title_add_btn);
        // The Observable emits once, only after addAllTracks returns, and the subscriber closes
        // the screen on that emission, so the activity never finishes before the tracks have been
        // handed to the playlist.
        addImageView.setOnClickListener(v ->
                Observable.create((Observable.OnSubscribe<Boolean>) subscriber -> {
                    addAllTracks();
                    subscriber.onNext(true);
                }).compose(RxUtils.applySchedulers()).subscribe(aBoolean -> finish()));


        boolean isBigScreen = DeviceChecks.isDelta();
        Intent intent = getIntent();
        String name = intent.getStringExtra("playlist_name");
        // Names longer than the limit keep limit minus one characters plus "...": "Workout Mix"
        // becomes "Worko..." with the limit of 6, or "Wo..." with the big-screen limit of 3. A
        // null name skips truncation.
        int len = isBigScreen ? 3 : 6;
        if (name != null) {
            if (name.length() > len) {
                name = name.substring(0, len - 1) + "...";
            }
        }
        countTextView = (TextView) findViewById(R.id.all_tracks);
        countTextView.setVisibility(View.VISIBLE);
        TextView centerTextview = (TextView) findViewById(R.id.title_bar_text);

        final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) countTextView.getLayoutParams();

        // Only on these devices and outside the external display activity: the center title is
        // restyled, the count gets a raw 36 px text size, and its 12 dp top and 165 dp right
        // margins are converted to pixels before the layout params are set back.
        if (DeviceChecks.isTridentOrDelta() && !MusicUtils2.isExtDisplayActivity(this)) {
            ViewUtils.styleTextView(centerTextview, isBigScreen);
            countTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 36f);

            int topMargin = 12;
            int rightMargin = 165;

            params.topMargin = MusicUtils2.dpToPx(this, topMargin);
            params.rightMargin = MusicUtils2.dpToPx(this, rightMargin);
            countTextView.setLayoutParams(params);
        }

        ((RelativeLayout) centerTextview.getParent()).getLayoutParams().height = WindowUtils.getStatusBarHeight();

        centerTextview.setText(this.getString(R.string.add_tracks_text) + " \"" + name + "\"");
        // Falls back to -1 when the intent carries no playlist id; this value is read by the load
        // queued below and later by addTracksToPlaylist.
        playlistId = getIntent().getLongExtra("playlist_id", -1);

        final ActivityTrackListener listener = new ActivityTrackListener(this);
        listenerRef = new WeakReference<ActivityTrackListener>(listener);

        // The listener is registered before the load is queued, so it is already in place for any
        // count change the load raises.
        PlayListService.getInstance().addTrackListListener(listener);

        MusicUtils2.executor.execute(() -> PlayListService.getInstance().loadPlaylist(playlistId));

        if (titleBar != null) {
            titleBar.setCenterText(R.string.tab_all_tracks);
        }
    }

    /**
     * Add the tracks from the {@link PlayListService#getTracks()}.
     * <p>
     * And send the tracker event {@link TrackerReporter#logEventWithExtra(String, String)}
     */
    public final void addAllTracks() {
        // Hands every selected track to the playlist, then clears the selection and logs how many
        // tracks were added.
        PlayListService ps = PlayListService.getInstance();
        ArrayList<Track> tracks = ps.getTracks();
        addTracksToPlaylist(tracks);
        // The size is read before clear(), so the logged number does not depend on whether
        // clearing empties the list getTracks() returned.
        int nums = tracks.size();
        PlayListService.getInstance().clear();
        JSONObject jsonObject = new JSONObject();
        try {
            // Five tracks, for example, log {"num":5}; a JSONException is only printed, so the
            // tracks stay added even when logging fails.
            jsonObject.put("num", nums);
            TrackerReporter.getInstance().logEventWithExtra("A020012", jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Clears the service selection before closing, the same reset the add path performs in
        // addAllTracks.
        super.onBackPressed();
        PlayListService.getInstance().clear();
        finish();
    }

    @Override
    public void onBackStackChanged() {
        if (currentTabFragmentManager != null) {
            // The back button shows only while the current tab's child back stack has entries,
            // that is, while a nested screen is open inside the tab.
            boolean fromMostSubTab = currentTabFragmentManager.getBackStackEntryCount() > 0;
            backImageView.setVisibility(!fromMostSubTab ? View.GONE : View.VISIBLE);
        } else {
            Logger.warn("onBackStackChanged mCurrentTabFragmentManager is null ");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The window flags and requestWindowFeature must come before super.onCreate, which sets
        // the content view here (views are looked up right after it), because Android rejects
        // feature requests once content is added.
        mAddMode = true;
        mRingMode = false;

        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        ViewStub viewStub = (ViewStub) findViewById(R.id.viewStub);
        viewStub.inflate();
        setupTitleBar();
        // Pads the main container by the navigation height so its content starts below the title
        // bar area.
        int padding = (int) getResources().getDimension(R.dimen.table_navigation_height);
        findViewById(R.id.mainContainer).setPadding(0, padding, 0, 0);

        // A recreated instance is closed at once, with release animations both ways, instead of
        // resuming an add session.
        if (savedInstanceState != null) {
            finish();
            overridePendingTransition(R.anim.release, R.anim.release);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        ActivityTrackListener ref = listenerRef != null ? listenerRef.get() : null;
        if (ref != null) {
            PlayListService.getInstance().removeTrackListListener(ref);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        unsubscribe();
    }

    @Override
    public void onTabChanged(TabHelper.TabInfo tabInfo, int newPosition) {
        super.onTabChanged(tabInfo, newPosition);

        // executePendingTransactions makes fragment commits from super.onTabChanged take effect,
        // so findFragmentByTag can find the new tab's fragment.
        FragmentManager fm = getFragmentManager();
        fm.executePendingTransactions();
        Fragment fragment = fm.findFragmentByTag(tabInfo.getTag());
        // Detaches from the previous tab first; otherwise back-stack changes in a tab no longer
        // shown would still toggle the back button.
        if (currentTabFragmentManager != null) {
            currentTabFragmentManager.removeOnBackStackChangedListener(this);
            currentTabFragmentManager = null;
        }

        if (fragment != null) {
            currentTabFragmentManager = fragment.getChildFragmentManager();
            currentTabFragmentManager.addOnBackStackChangedListener(this);
        }

        // Positions count through the main tabs and then the more-tabs: with 4 tabs and 3
        // more-tabs, position 5 maps to moreTabs.get(1), while 7 or a negative value matches
        // neither, leaving the title unchanged.
        List<TabItem> tabs = getTableManager().getTabs();
        List<TabItem> moreTabs = getTableManager().getMoreTabs();
        int tabsSize = tabs.size();
        int moreTabsSize = moreTabs.size();
        TabItem tabItem = null;
        if (newPosition >= 0 && newPosition < tabsSize) {
            tabItem = tabs.get(newPosition);
        } else if (newPosition >= tabsSize && newPosition < tabsSize + moreTabsSize) {
            tabItem = moreTabs.get(newPosition - tabsSize);
        }

        if (tabItem != null) {
            if (titleBar != null) {
                titleBar.setCenterText(tabItem.getTextResId());
            }
        }
    }

    /**
     * 12 selected tracks show " (12)"; zero or a negative size clears the text.
     */
    public final void updateCount(int size) {
        StringBuilder sb = new StringBuilder();
        if (size > 0) {
            sb.append(" (").append(size).append(")");
        }
        countTextView.setText(sb.toString());
    }

    /**
     * Null or empty input returns without calling addToPlaylist; otherwise the track ids are
     * copied in list order into a long array for the playlist with id playlistId.
     */
    public final void addTracksToPlaylist(ArrayList<Track> tracks) {
        int size = tracks != null ? tracks.size() : 0;
        if (size == 0) {
            return;
        }
        long[] trackIds = new long[size];
        for (int i = 0; i < size; i++) {
            trackIds[i] = tracks.get(i).getTrackId();
        }
        MusicUtils2.addToPlaylist(trackIds, playlistId);
    }
}
