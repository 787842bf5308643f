/*
 * Displays the play queue in a drag-sortable, swipe-to-remove list, while NowPlayingPresenter
 * (built from the "order" argument) holds the queue logic and calls back through the
 * NowPlayingView methods. List gestures (drop, remove, click, long click, load more) are forwarded
 * to the presenter along with the adapter's added boundary and extra-row count, which the
 * presenter needs to map list positions. Lifecycle order matters: onCreate builds the presenter,
 * onCreateView builds the list, onViewCreated attaches the view, onActivityCreated adds the child
 * FakePlayingSongFragment, onStart registers the broadcast receiver and URI subscription, and
 * onStop removes them. A floating "fake" row pins the playing track to the top or bottom of the
 * list as the presenter decides on each scroll.
 */
package com.mitara.music.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import app.data.collect.CollectSongsContract;
import app.data2.SimpleObserver;
import app.data2.UriObservables;
import app.dj.DeleteZoneListener;
import app.music.util.Logger;
import app.music.util.MusicUtils2;
import app.music.util.NavigationBarPadding;
import app.music.util.RxUtils;
import app.music.util.ToastManager;
import app.presenter.NowPlayingPresenter;
import app.util.NonNullChecks;

import com.mitara.music.R;
import com.mitara.music.SmartisanApplication;
import com.mitara.music.adapters.NowPlayingAdapter;
import com.mitara.music.entity.Track;
import com.mitara.music.mvp.views.NowPlayingView;
import com.mitara.music.ui.widgets.AutoLoadListView;
import com.mitara.music.ui.widgets.DragSortListView;
import com.mitara.music.ui.widgets.XListView;

import java.util.List;

import rx.Subscription;

public class NowPlayingFragment extends Fragment implements NowPlayingView, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
        DragSortListView.SlideActionListener, DragSortListView.DragDropListener, XListView.IXListViewListener,
        AbsListView.OnScrollListener, NowPlayingAdapter.OnClearListener {

    public NowPlayingPresenter nowPlayingPresenter;
    public AutoLoadListView listView;
    public LinearLayout footerView;
    public NowPlayingAdapter adapter;
    public DeleteZoneListener removeListener;
    /**
     * Stays true until the first showResult, which hides the list so that it only appears once
     * adjustFooter has sized the footer.
     */
    public boolean firstLoad;
    public View loadingView;
    public View fakeView;
    public FakePlayingSongFragment fakeFragment;
    /**
     * Pixel inset; the fake view is always placed at x = -fakeViewInset.
     */
    public int fakeViewInset;
    /**
     * Set in onStart by subscribeToUri and unsubscribed in onStop.
     */
    public Subscription subscription;

    public NowPlayingFragment() {
        firstLoad = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be set; Bundle.getLong yields 0 when the "order" key is absent.
        long queueId = getArguments().getLong("order");
        nowPlayingPresenter = new NowPlayingPresenter(queueId);
        nowPlayingPresenter.onCreate();
        // Sticky broadcasts are redelivered when a receiver registers, so stale queue-change and
        // remove-completed intents are dropped before onStart registers.
        getActivity().removeStickyBroadcast(new Intent("com.mitara.music.queuechanged"));
        getActivity().removeStickyBroadcast(new Intent("com.mitara.music.remove_completed"));
        fakeViewInset = getResources().getDimensionPixelSize(R.dimen.fake_playing_track_bar_inset);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_history_layout, container, false);
        fakeView = root.findViewById(R.id.fake_playing_song);

        Activity activity = getActivity();
        NonNullChecks.requireNonNull(activity);
        // The footer is inflated without a parent, so it may have no layout params until
        // adjustFooter creates them.
        footerView = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.recent_footer, null);

        loadingView = root.findViewById(R.id.loading_indicator);

        listView = (AutoLoadListView) root.findViewById(R.id.listRecents);
        adapter = new NowPlayingAdapter(activity, nowPlayingPresenter, this);
        // The footer is added before setAdapter and marked non-selectable, so taps on it never
        // reach onItemClick.
        listView.addFooterView(footerView, null, false);
        listView.setAdapter(adapter);
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        listView.setDrawLineEnable(false);
        listView.setVerticalScrollBarEnabled(false);
        listView.setSlideActionListener(this);
        listView.setRemoveEnabled(true);
        removeListener = new DeleteZoneListener(activity, 0, listView);
        listView.setRemoveItemListener(removeListener);
        listView.setDropListener(dropListener);
        listView.setDragEnabled(true);
        listView.setDragDropListener(this);
        listView.setOnScrollListener(this);
        listView.setOnItemLongClickListener(this);
        listView.setOnItemClickListener(this);
        NavigationBarPadding.applyNavigationBarPadding(listView);

        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The view is attached only after the layout exists, because presenter callbacks touch
        // listView, fakeView and loadingView.
        nowPlayingPresenter.attachView(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This runs after onCreateView, so the fake_playing_song container already exists when the
        // child fragment is placed in it.
        ensureFakeFragment();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            adapter.refreshData();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (listView != null) {
            // Ends any drag in progress and closes the delete dialog, so neither outlives the
            // visible screen.
            listView.stopDragging();
        }
        if (removeListener != null) {
            removeListener.cancelDialog();
        }
    }

    public final DragSortListView.DropListener dropListener = new DragSortListView.DropListener() {

        @Override
        public void drop(int from, int to) {
            // Drop indices are list positions; the adapter's boundary and extra rows let the
            // presenter translate them into queue positions.
            nowPlayingPresenter.moveItem(from, to, adapter.getAddedBoundary(), adapter.getExtraRows());
        }

    };

    public final BroadcastReceiver playbackReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            nowPlayingPresenter.onReceive(intent);
        }

    };

    @Override
    public void onStart() {
        super.onStart();
        nowPlayingPresenter.onResume();

        // clear leftover sticky broadcasts
        Activity activity = getActivity();
        NonNullChecks.requireNonNull(activity);
        activity.removeStickyBroadcast(new Intent("com.mitara.music.queuechanged"));
        activity.removeStickyBroadcast(new Intent("com.mitara.music.remove_completed"));
        activity.removeStickyBroadcast(new Intent("com.mitara.music.history_added"));
        activity.removeStickyBroadcast(new Intent("com.mitara.music.repeatmodechanged"));
        // All seven actions are routed through the same receiver into presenter.onReceive, which
        // is unregistered again in onStop.
        IntentFilter f = new IntentFilter();
        f.addAction("com.mitara.music.metachanged");
        f.addAction("com.mitara.music.remove_completed");
        f.addAction("com.mitara.music.history_added");
        f.addAction("com.mitara.music.queuechanged");
        f.addAction("com.mitara.music.repeatmodechanged");
        f.addAction("com.mitara.music.refresh_playlist");
        f.addAction("com.mitara.music.score_changed");
        activity.registerReceiver(playbackReceiver, f);
        // Each change to the collected-songs URI refreshes the list rows and redisplays the
        // playing track in the fake view.
        subscribeToUri(activity, CollectSongsContract.COLLECT_SONGS_URI);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Any pending footer task is replaced by one for position 1 after 300 ms; forceScroll
        // keeps whatever value it was last given.
        listView.removeCallbacks(scrollTask);
        scrollTask.setPosition(1);
        listView.postDelayed(scrollTask, 300L);
        listView.smoothScrollBy(0, 0);
        adapter.releaseHolders();
        Activity activity = getActivity();
        NonNullChecks.requireNonNull(activity);
        activity.unregisterReceiver(playbackReceiver);
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }

    /**
     * Carries a position and a force flag into adjustFooter. There is a single reused instance,
     * and callers remove it from the queue before reposting, so at most one is pending.
     */
    public class ScrollTask implements Runnable {

        public int position;
        public boolean forceScroll;

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void run() {
            adjustFooter(position, forceScroll);
        }

        public void setForceScroll(boolean forceScroll) {
            this.forceScroll = forceScroll;
        }
    }

    public ScrollTask scrollTask = new ScrollTask();

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Every scroll event lets the presenter choose between bindFakeViewToTop,
        // bindFakeViewToBottom and dismissFakeView.
        nowPlayingPresenter.updateFakeView(listView);
    }

    @Override
    public void enableLoadMore() {
        listView.setPullLoadEnable(true);
    }

    @Override
    public void disableLoadMore() {
        listView.setPullLoadEnable(false);
    }

    @Override
    public void showResult(boolean forceScroll, List<Track> results, List<Track> songs) {
        listView.finishLoading();
        // updateTracks reports whether the data changed. Only then, or when forced, does the list
        // jump to position getHistorySize(), so the rows before it scroll above the top.
        boolean changed = adapter.updateTracks(results, songs);
        Logger.log("getFooterHeightTAG", "changed:" + changed + " forceScroll:" + forceScroll);
        if (changed || forceScroll) {
            int boundary = nowPlayingPresenter.getHistorySize();
            listView.setSelection(boundary);
        }
        // A page of at least 20 songs enables pull-to-load: for example, 20 enables it and 19
        // disables it.
        if (songs.size() >= 20) {
            listView.setPullLoadEnable(true);
        } else {
            listView.setPullLoadEnable(false);
        }
        if (firstLoad) {
            listView.setVisibility(View.GONE);
        }
        listView.removeCallbacks(scrollTask);
        scrollTask.setPosition(0);
        scrollTask.setForceScroll(changed || forceScroll);
        // Posting defers adjustFooter until after the list has laid out the new rows, when its
        // height and child positions are valid.
        listView.post(scrollTask);
        firstLoad = false;
    }

    @Override
    public void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
    }

    @Override
    public void hideLoading() {
        listView.stopLoadMore();
        loadingView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
    }

    @Override
    public void bindFakeViewToTop() {
        // Display and positioning happen only when the fake view was hidden; the clear-row state
        // is updated on every call.
        boolean needRefresh = fakeView.getVisibility() != View.VISIBLE;

        // With no extra rows there is no clear row to show; otherwise the clear action depends on
        // whether the playing row is visible.
        if (adapter.getExtraRows() == 0) {
            fakeFragment.hideClearRow();
        } else {
            boolean visible = isPlayingItemVisible(listView.getFirstVisiblePosition(), listView.getLastVisiblePosition());
            fakeFragment.showClearAction(visible, adapter.getAddedBoundary());
        }

        if (needRefresh) {
            fakeFragment.display(MusicUtils2.getPlayingTrack());
            fakeView.setVisibility(View.VISIBLE);
            fakeView.setX(0 - fakeViewInset);
            fakeView.setY(0);
        }
    }

    @Override
    public void bindFakeViewToBottom() {
        boolean needRefresh = fakeView.getVisibility() != View.VISIBLE;

        if (needRefresh) {
            fakeFragment.display(MusicUtils2.getPlayingTrack());
            fakeView.setVisibility(View.VISIBLE);
        }

        // The y position is recomputed on every call, because the spacer height from the presenter
        // follows the scroll.
        int spacerHeight = nowPlayingPresenter.getSpacerHeight(listView, fakeView);
        fakeView.setX(0 - fakeViewInset);
        fakeView.setY(spacerHeight);
    }

    @Override
    public void dismissFakeView() {
        // The child fragment is reloaded before the view is hidden, so it is reset for the next
        // time it is shown.
        fakeFragment.reload();
        fakeView.setVisibility(View.GONE);
    }

    @Override
    public void scrollToPosition(int position) {
        listView.setSelection(position);
    }

    @Override
    public void refreshAdapter() {
        adapter.refreshData();
    }

    @Override
    public void showError() {
        ToastManager.getInstance().showMessage(getActivity(), "error");
    }

    @Override
    public void updateScoreBar() {
        adapter.refreshRating();
    }

    @Override
    public void onDragStateChanged(boolean start) {
        nowPlayingPresenter.updateLoadMore(start);
    }

    @Override
    public boolean isAnimateRunning() {
        return listView.isAnimating();
    }

    @Override
    public boolean isDragEnabled() {
        // Dragging is allowed only when the presenter reports more than one track.
        return nowPlayingPresenter.hasMultipleTracks();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The broadcast to return to playback is sent only when the presenter actually moved the
        // track.
        if (nowPlayingPresenter.moveTrack(position, adapter.getAddedBoundary(), adapter.getExtraRows())) {
            Activity activity = getActivity();
            NonNullChecks.requireNonNull(activity);
            activity.sendBroadcast(new Intent("com.mitara.music_back_to_playback"));
        }
    }

    @Override
    public boolean remove(int position) {
        nowPlayingPresenter.removeTrack(position, adapter.getAddedBoundary(), adapter.getExtraRows());
        return true;
    }

    @Override
    public void clear(int mode) {
        // Mode 3 removes the songs that were not added and mode 2 clears the added tracks; any
        // other mode does nothing.
        if (mode == 3) {
            nowPlayingPresenter.removeNonAddedSongs();
        } else if (mode == 2) {
            nowPlayingPresenter.clearAddedTracks();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The arguments, including "order", are copied into the saved state; null arguments
        // contribute nothing.
        outState.putAll(getArguments() != null ? getArguments() : new Bundle());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void edit(int id) {
    }

    @Override
    public boolean isCueFile(int currentPosition) {
        return false;
    }

    @Override
    public boolean canRemoved(int position) {
        return nowPlayingPresenter.canRemove(position, adapter.getAddedBoundary(), adapter.getExtraRows());
    }

    @Override
    public boolean allowToLoadMore(Context context) {
        return true;
    }

    @Override
    public boolean allowToLoadMoreAutomatical(Context context) {
        return true;
    }

    @Override
    public boolean hasEditButton() {
        return false;
    }

    @Override
    public boolean removeFromSameItemView() {
        return true;
    }

    @Override
    public void onLoadMore() {
        nowPlayingPresenter.loadMore();
    }

    @Override
    public boolean removeWithTitle(int itemPosition){
        return nowPlayingPresenter.isCurrent(itemPosition);
    }

    @Override
    public int getMinDragPosition(){
        return nowPlayingPresenter.getNextPosition();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (nowPlayingPresenter.isMovable(position, adapter.getAddedBoundary(), adapter.getExtraRows())) {
            // message text is a framework resource
            ToastManager.getInstance().showMessage(SmartisanApplication.getApplication(), getString(33882112));
        }
        return true;
    }

    public void releaseQueue() {
        // Asks the presenter to reload the playlist, passing false.
        nowPlayingPresenter.loadPlaylist(false);
    }

    public final void subscribeToUri(Activity activity, Uri uri) {
        subscription = UriObservables
                .observeUri(activity, uri)
                .compose(RxUtils.<Boolean>applySchedulers())
                .subscribe(new SimpleObserver<Boolean>() {
                    @Override
                    public void onNext(Boolean fromSelf) {
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        if (fakeFragment != null) {
                            fakeFragment.display(MusicUtils2.getPlayingTrack());
                        }
                    }
                });
    }


    public final void ensureFakeFragment() {
        // The child fragment is created only once per fragment instance and reports clear actions
        // back through clear(mode).
        if (fakeFragment == null) {
            fakeFragment = new FakePlayingSongFragment();
            fakeFragment.setOnClearListener(this);
            FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.fake_playing_song, fakeFragment);
            fragmentTransaction.commit();
        }
    }

    public final void adjustFooter(int position, boolean forceScroll) {
        // The selection target is the same history-size position that showResult uses.
        int boundary = nowPlayingPresenter.getHistorySize();

        int listViewHeight = listView.getHeight();
        // The presenter derives the footer height from the list height, the extra rows and the
        // position passed by ScrollTask (0 after results, 1 from onStop).
        int height = nowPlayingPresenter.getFooterHeight(listView, adapter.getExtraRows(), listViewHeight, position);

        AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) footerView.getLayoutParams();
        // Created with MATCH_PARENT width on the first run, because the footer was inflated
        // without a parent.
        if (layoutParams == null) {
            layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        } else {
            if (layoutParams.height != height) {
                layoutParams.height = height;
            }
        }
        footerView.setLayoutParams(layoutParams);
        // The list scrolls only if the footer has room and a change or force was requested, so a
        // zero-height footer leaves the scroll position unchanged.
        if (height > 0 && forceScroll) {
            listView.setSelection(boundary);
        }
        // Always shows the list, which ends the hiding applied on the first load.
        listView.setVisibility(View.VISIBLE);
    }

    /**
     * Returns false with no extra rows, or with any row count other than 1 or 2. With one extra
     * row it depends only on addedBoundary > 0. With two extra rows, the playing row index is
     * historySize + addedBoundary + 2. For example, history 5 and boundary 3 give row 10.
     */
    public final boolean isPlayingItemVisible(int firstVisibleItem, int lastVisibleItem) {
        int addedBoundary = adapter.getAddedBoundary();
        int historySize = nowPlayingPresenter.getHistorySize();
        switch (adapter.getExtraRows()) {
            case 0:
                return false;
            case 1:
                return addedBoundary > 0;
            case 2:
                if (firstVisibleItem < historySize) {
                    return true;
                }
                int itemNowPlaying = historySize + addedBoundary + 2;
                // With row 10, a last visible position of 10 or less counts as visible. If the
                // first visible position is above 10, it is not visible.
                if (lastVisibleItem <= itemNowPlaying) {
                    return true;
                }
                if (itemNowPlaying < firstVisibleItem) {
                    return false;
                }
                int actualTop = fakeView.getHeight();
                View view = listView.getChildAt(itemNowPlaying - firstVisibleItem);
                // The playing row counts as visible only if its bottom edge (y + height) reaches
                // below the fake view's height, meaning it is not fully covered by the fake row at
                // the top.
                return view != null && (view.getHeight() + view.getY() >= actualTop);
        }
        return false;
    }
}
