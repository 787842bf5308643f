/*
 * Shows search results inside a FragmentController child fragment, plus a playback bar that
 * appears only while a detail fragment is open. The controller reports detail entry through a
 * listener that toggles the bar, and the bar fragment is created lazily the first time it is shown
 * after a fresh start. Back presses first pop the controller's child back stack, but only while
 * the activity is resumed. Between onStart and onStop the activity holds a playback service
 * binding and a count subscription that toggles appSettings.
 */
package com.mitara.music.activities;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;

import app.data2.HeightNotifier;
import app.data2.SimpleObserver;
import app.service.ContextHolder;
import app.music.util.AppSettings;
import app.music.util.Id3EditNavigator;
import app.music.util.MusicUtils2;
import app.music.util.RxUtils;
import app.music.util.TrackerReporter;

import com.mitara.music.ActivityState;
import com.mitara.music.R;
import com.mitara.music.base.OnGotPickerResult;
import com.mitara.music.base.OnGotPickerResultListener;
import com.mitara.music.base.TitleActivity;
import com.mitara.music.fragments.FragmentController;
import com.mitara.music.fragments.PlayBackFragment;
import com.mitara.music.fragments.SearchFragment;
import com.mitara.music.tablet.activities.TabSearchActivity;
import com.mitara.music.tablet.fragments.TabSearchFragment;

import rx.Subscription;

public class SearchActivity extends TitleActivity implements ServiceConnection, OnGotPickerResult {
    public ContextHolder contextHolder;
    public Subscription countSubscription;
    /**
     * Set from the HeightNotifier count in onStart; it is true only when the count is above zero.
     */
    public boolean hasItems = false;
    public String mSearchKey;
    public AppSettings appSettings;
    public OnGotPickerResultListener sOnGotPickerResultListener;
    public View sPlayBarContainer;
    /**
     * True while the playback bar fragment still has to be added. updateSearchFragment sets it,
     * and addPlayBarFragment clears it once the fragment is added.
     */
    public boolean sPlayBarPending;
    /**
     * True only between onPostResume and the next onPause or onSaveInstanceState;
     * popChildBackStack does nothing while it is false.
     */
    public boolean sResumed;

    public final void addSearchFragment(boolean refreshView) {
        if (refreshView) {
            FragmentTransaction fragmentTransaction;
            // The tablet search fragment is chosen only in an external-display TabSearchActivity.
            // The instance is used only for its class name, which is passed to the controller as
            // tab_name.
            Fragment searchFragment = MusicUtils2.isExtDisplayActivity(this) && (this instanceof TabSearchActivity) ? new TabSearchFragment() : new SearchFragment();
            fragmentTransaction = getFragmentManager().beginTransaction();
            Bundle args = new Bundle();
            // The search_key argument is left out when the key is null or empty.
            if (!TextUtils.isEmpty(this.mSearchKey)) {
                args.putString("search_key", this.mSearchKey);
            }
            args.putParcelable("activity_state", new ActivityState());
            args.putString("tab_name", searchFragment.getClass().getName());
            Object fragmentController = Fragment.instantiate(this, FragmentController.class.getName(), args);
            ((FragmentController) fragmentController).setOnEnterDetailFragmentListener(new FragmentController.OnEnterDetailFragmentListenner() {
                @Override
                public void onEnterDetailFragment(boolean isDetail) {
                    SearchActivity.this.setPlayBarVisible(isDetail);
                }
            });
            fragmentTransaction.add(R.id.search_content, (Fragment) fragmentController);
            fragmentTransaction.commit();
        }
    }

    /**
     * Adds the search UI and marks the bar as pending only when refreshView is true, so after a
     * restore neither is added again.
     */
    public final void updateSearchFragment(boolean refreshView) {
        addSearchFragment(refreshView);
        this.sPlayBarPending = refreshView;
    }

    public final void addPlayBarFragment(boolean refreshView) {
        // Skipped on an external display. Clearing sPlayBarPending makes later
        // setPlayBarVisible(true) calls reuse the fragment that replace put into the container.
        if (refreshView && !MusicUtils2.isExtDisplayActivity(this)) {
            this.sPlayBarPending = false;
            Fragment fragment = new PlayBackFragment();
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.play_bar_container, fragment, "playBar");
            fragmentTransaction.commit();
        }
    }

    public final boolean popChildBackStack(Fragment fragment) {
        if (!this.sResumed) {
            return false;
        }
        boolean result = false;
        if (fragment != null) {
            FragmentManager fragmentManager = fragment.getChildFragmentManager();
            // With a single entry left, the pop returns the controller to its root, so the bar is
            // hidden first.
            if (fragmentManager.getBackStackEntryCount() > 0) {
                if (fragmentManager.getBackStackEntryCount() == 1) {
                    setPlayBarVisible(false);
                }
                // A thrown IllegalStateException is logged and false is returned, letting
                // onBackPressed fall through to the default back action.
                try {
                    result = fragmentManager.popBackStackImmediate();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Showing the bar adds its fragment only while sPlayBarPending is set. Hiding uses GONE, so
     * the container takes no space.
     */
    public void setPlayBarVisible(boolean visible) {
        if (visible) {
            addPlayBarFragment(this.sPlayBarPending);
            this.sPlayBarContainer.setVisibility(View.VISIBLE);
            return;
        }
        this.sPlayBarContainer.setVisibility(View.GONE);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.sliding_in_from_left, 33751041);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Id3EditNavigator.isLocalPickRequest(requestCode)) {
            Id3EditNavigator.handleCoverResult(this, requestCode, resultCode, data);
        } else if (Id3EditNavigator.isOnlineSearchResult(requestCode) && data != null) {
            long playlistId = data.getLongExtra("playlist_id", -1);
            if (this.sOnGotPickerResultListener != null) {
                this.sOnGotPickerResultListener.onGot(playlistId);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Default back handling runs only when popChildBackStack returns false: the activity is
        // not resumed, there is no controller fragment, the child back stack is empty, or the pop
        // failed.
        if (!popChildBackStack(getFragmentManager().findFragmentById(R.id.search_content))) {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);
        this.sPlayBarContainer = findViewById(R.id.play_bar_container);
        // Fragments are added only on a fresh start, because after a restore the FragmentManager
        // brings back added fragments itself.
        updateSearchFragment(savedInstanceState == null);
        // appSettings is read by the count observer subscribed in onStart, which runs after
        // onCreate.
        this.appSettings = AppSettings.getInstance();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        TrackerReporter.getInstance().flush();
    }

    @Override
    public void onPause() {
        super.onPause();
        this.sResumed = false;
    }

    @Override
    public void onPostResume() {
        super.onPostResume();
        this.sResumed = true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        this.sResumed = false;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        MusicUtils2.onServiceBound(service);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        MusicUtils2.unregisterService();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The null check prevents a second bind. contextHolder is unbound and cleared in onStop.
        if (this.contextHolder == null) {
            this.contextHolder = MusicUtils2.bindToService(this, this);
        }
        // A new subscription is made on each start and released in onStop. appSettings is
        // enabled only while the count is above zero.
        this.countSubscription = HeightNotifier.getInstance().subscribe(new SimpleObserver<Integer>() {
            @Override
            public void onNext(Integer num) {
                SearchActivity.this.hasItems = num.intValue() > 0;
                SearchActivity.this.appSettings.setEnabled(SearchActivity.this.hasItems);
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with onStart: the binding is released and the field cleared, so the next onStart
        // binds again.
        if (this.contextHolder != null) {
            MusicUtils2.unbindFromService(this.contextHolder);
            this.contextHolder = null;
        }
        RxUtils.unsubscribeSafely(this.countSubscription);
    }

    @Override
    public void setOnGotPickerResultListener(OnGotPickerResultListener onGotPickerResultListener) {
        this.sOnGotPickerResultListener = onGotPickerResultListener;
    }
}
