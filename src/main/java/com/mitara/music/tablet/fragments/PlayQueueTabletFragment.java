/*
 * Shows the play queue on tablets as a drag-sortable list and serves as the view for a
 * NowPlayingPresenter, which holds the queue logic. Clicks, drag drops, slide removals,
 * context-menu deletes and clear actions are passed to the presenter together with the adapter's
 * added boundary and extra row count. The presenter answers through the NowPlayingView callbacks,
 * such as showResult, the loading toggles and bindFakeViewToTop/Bottom. Those last two position a
 * floating copy of the playing track, held by a child FakePlayingSongFragment, over the list. The
 * lifecycle order matters. onCreate builds the presenter before onCreateView builds the adapter
 * that needs it, and the broadcast receiver is registered in onStart and unregistered in onStop.
 */
package com.mitara.music.tablet.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import app.util.NonNullChecks;
import app.music.adapter.DragSortController;
import app.dj.DeleteZoneListener;
import app.music.util.Id3EditNavigator;
import app.music.util.Logger;
import app.music.util.MusicUtils2;
import app.music.util.ToastManager;
import app.presenter.NowPlayingPresenter;
import app.ui.touch.TabletDragSortController;

import com.mitara.music.R;
import com.mitara.music.adapters.NowPlayingAdapter;
import com.mitara.music.entity.Track;
import com.mitara.music.fragments.FakePlayingSongFragment;
import com.mitara.music.mvp.views.NowPlayingView;
import com.mitara.music.tablet.activities.PlayQueueTabletActivity;
import com.mitara.music.tablet.base.OnMouseButtonClickListener;
import com.mitara.music.tablet.base.OnVoiceCommandListener;
import com.mitara.music.tablet.base.TabletContextMenuBuilder;
import com.mitara.music.ui.widgets.AutoLoadListView;
import com.mitara.music.ui.widgets.DragSortListView;
import com.mitara.music.ui.widgets.XListView;

import java.util.List;

import mitara.api.ViewSmt;
import mitara.widget.TitleBar;

public class PlayQueueTabletFragment extends Fragment implements NowPlayingView, AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener,
        DragSortListView.SlideActionListener,
        DragSortListView.DragDropListener,
        XListView.IXListViewListener, AbsListView.OnScrollListener,
        OnMouseButtonClickListener, NowPlayingAdapter.OnClearListener,OnVoiceCommandListener {
    /**
     * Created in onCreate, which runs before onCreateView, so the adapter built in initViews
     * always receives a non-null presenter.
     */
    public NowPlayingPresenter nowPlayingPresenter;
    public AutoLoadListView playQueueList;
    public LinearLayout footerView;
    public NowPlayingAdapter adapter;
    public View loadingView;
    public View fakeView;
    /**
     * Pixel width read from resources; both bind methods place the fake view at x =
     * -fakeViewWidth.
     */
    public int fakeViewWidth;
    public FakePlayingSongFragment fakePlayingFragment;
    public View.OnClickListener closeClickListener;
    public DeleteZoneListener removeItemListener;
    /**
     * Set only when an external display is valid and the list's controller is a
     * TabletDragSortController; otherwise it stays null, which onItemLongClick checks.
     */
    public TabletDragSortController touchController;
    /**
     * True until the first showResult, which makes the list transparent until adjustFooterLayout
     * restores full alpha.
     */
    public boolean firstLoad = true;
    /**
     * Forwards the drop's from/to list positions along with the adapter's added boundary and extra
     * row count, so the presenter can relate list rows to queue entries.
     */
    public final DragSortListView.DropListener dropListener = new DragSortListView.DropListener() {

        @Override
        public void drop(int from, int to) {
            nowPlayingPresenter.moveItem(from, to, adapter.getAddedBoundary(), adapter.getExtraRows());
        }
    };

    /**
     * Registered in onStart and unregistered in onStop; each matching broadcast is handed to the
     * presenter unchanged.
     */
    public final BroadcastReceiver queueReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            nowPlayingPresenter.onReceive(intent);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_playqueue_tablet, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires the fragment to be created with an arguments bundle; Bundle.getLong returns 0
        // when "order" is absent.
        long order = getArguments().getLong("order");
        nowPlayingPresenter = new NowPlayingPresenter(true,order);
        nowPlayingPresenter.onCreate();
        // Sticky intents are delivered as soon as a matching receiver registers, so stale queue
        // broadcasts are removed before the receiver is registered in onStart.
        this.getActivity().removeStickyBroadcast(new Intent("com.mitara.music.queuechanged"));
        this.getActivity().removeStickyBroadcast(new Intent("com.mitara.music.remove_completed"));
        fakeViewWidth = getResources().getDimensionPixelSize(R.dimen.fake_play_queue_panel_width);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Attached after the view exists, so presenter callbacks can use playQueueList, fakeView
        // and the adapter.
        nowPlayingPresenter.attachView(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        addFakePlayingFragment();
    }

    public final void addFakePlayingFragment() {
        // The null guard keeps the child fragment from being added a second time if this runs
        // again on the same instance.
        if (fakePlayingFragment == null) {
            fakePlayingFragment = new FakePlayingSongFragment();
            fakePlayingFragment.setOnClearListener(this);
            final FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
            // The container is the same view kept in fakeView, so showing or moving fakeView shows
            // or moves this child.
            fragmentTransaction.replace(R.id.play_queue_fake_view, fakePlayingFragment);
            fragmentTransaction.commit();
        }
    }

    public final void initViews(View view) {
        fakeView = view.findViewById(R.id.play_queue_fake_view);
        final LayoutInflater inflater = LayoutInflater.from(getActivity());
        // Inflated without a parent; its height is set later by adjustFooterLayout through
        // AbsListView.LayoutParams.
        footerView = (LinearLayout) inflater.inflate(R.layout.fake_play_queue_item, null);
        loadingView = view.findViewById(R.id.loadingProgress);

        playQueueList = (AutoLoadListView) view.findViewById(R.id.play_queue_list_view);
        adapter = new NowPlayingAdapter(getActivity(), nowPlayingPresenter, this);
        adapter.setFragmentController(Id3EditNavigator.findController(this));
        // Added as a non-selectable footer before setAdapter, which older ListView versions
        // require.
        playQueueList.addFooterView(footerView, null, false);
        playQueueList.setAdapter(adapter);
        // Pull-to-load starts off; showResult and the enable/disableLoadMore callbacks switch it
        // later.
        playQueueList.setPullLoadEnable(false);
        playQueueList.setXListViewListener(this);
        playQueueList.setDrawLineEnable(false);
        playQueueList.setVerticalScrollBarEnabled(false);
        playQueueList.setSlideActionListener(this);
        playQueueList.setRemoveEnabled(true);
        // Kept in a field so onPause can cancel any dialog this listener has open.
        removeItemListener = new DeleteZoneListener(getActivity(), 0, playQueueList);
        playQueueList.setRemoveItemListener(removeItemListener);
        playQueueList.setDropListener(dropListener);
        playQueueList.setDragEnabled(true);
        playQueueList.setDragDropListener(this);
        playQueueList.setOnScrollListener(this);
        playQueueList.setOnItemLongClickListener(this);
        playQueueList.setOnItemClickListener(this);
        // The tablet touch controller handles mouse buttons, voice commands, generic motion and
        // context menus, but it is wired only when an external display is valid.
        if (MusicUtils2.isValidExtDisplay(getActivity())) {
            DragSortController tmpController = playQueueList.getController();
            if (tmpController != null && tmpController instanceof TabletDragSortController) {
                touchController = (TabletDragSortController) tmpController;
                touchController.onDragStart(6);
                touchController.setOnMouseButtonClickListener(this);
                touchController.setOnVoiceCommandListener(this);
                playQueueList.setOnTouchListener(touchController);
                playQueueList.setOnGenericMotionListener(touchController);
                playQueueList.setLongClickable(true);
                ViewSmt.getInstance().setOnShowContextMenuListener(playQueueList, touchController);
            }
        }
        TitleBar titleBar = (TitleBar) view.findViewById(R.id.play_queue_title_bar);
        if (titleBar != null) {
            // On close, a listener given to setOnCloseClickListener wins. Otherwise a hosting
            // PlayQueueTabletActivity is finished, or else a grandparent
            // NowPlayingTracksDialogFragment is dismissed. If none applies, nothing happens.
            titleBar.addLeftImageView(33685670).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (closeClickListener != null) {
                        closeClickListener.onClick(v);
                    } else {
                        Activity activity = getActivity();
                        if (activity != null && activity instanceof PlayQueueTabletActivity) {
                            activity.finish();
                        } else {
                            Fragment parent = getParentFragment();
                            if (parent != null) {
                                Fragment grandParent = parent.getParentFragment();
                                if (grandParent != null && grandParent instanceof NowPlayingTracksDialogFragment) {
                                    ((NowPlayingTracksDialogFragment) grandParent).dismiss();
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Must be set before the close button is tapped; it replaces the default close behaviour.
     */
    public void setOnCloseClickListener(View.OnClickListener listener) {
        closeClickListener = listener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The back-to-playback broadcast is sent only when the presenter's moveTrack returns true.
        if (nowPlayingPresenter.moveTrack(position, adapter.getAddedBoundary(),
                adapter.getExtraRows())) {
            Activity activity = getActivity();
            NonNullChecks.requireNonNull(activity);
            activity.sendBroadcast(
                    new Intent("com.mitara.music_back_to_playback"));
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Ends the controller's drag and returns true to consume the long click, so no default
        // long-click handling follows.
        if (touchController != null && view != null) {
            touchController.onDragEnd();
        }
        return true;
    }

    @Override
    public void onDragStateChanged(boolean active) {
        // Tells the presenter when a drag becomes active or inactive, so it can update load-more
        // during the drag.
        nowPlayingPresenter.updateLoadMore(active);
    }

    @Override
    public void onStart() {
        super.onStart();
        nowPlayingPresenter.onResume();
        // These stale sticky intents are removed again just before registration, so the receiver
        // does not get them on registering.
        this.getActivity().removeStickyBroadcast(new Intent("com.mitara.music.queuechanged"));
        this.getActivity().removeStickyBroadcast(new Intent("com.mitara.music.remove_completed"));
        this.getActivity().removeStickyBroadcast(new Intent("com.mitara.music.history_added"));
        this.getActivity().removeStickyBroadcast(new Intent("com.mitara.music.repeatmodechanged"));
        final IntentFilter filter = new IntentFilter();
        filter.addAction("com.mitara.music.metachanged");
        filter.addAction("com.mitara.music.remove_completed");
        filter.addAction("com.mitara.music.history_added");
        filter.addAction("com.mitara.music.queuechanged");
        filter.addAction("com.mitara.music.repeatmodechanged");
        filter.addAction("com.mitara.music.refresh_playlist");
        filter.addAction("com.mitara.music.score_changed");
        this.getActivity().registerReceiver(queueReceiver, filter);
    }

    @Override
    public void onStop() {
        super.onStop();
        // A zero-distance smooth scroll halts any running fling before the adapter releases its
        // holders.
        playQueueList.smoothScrollBy(0, 0);
        adapter.releaseHolders();
        getActivity().unregisterReceiver(queueReceiver);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (playQueueList != null) {
            // Stops an active drag and closes the delete dialog so neither outlives the pause.
            playQueueList.stopDrag();
        }
        if (removeItemListener != null) {
            removeItemListener.cancelDialog();
        }
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        Bundle args = getArguments();
        // A null arguments bundle is replaced by an empty one, because putAll needs a non-null
        // bundle.
        outState.putAll(args != null ? args : new Bundle());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void showResult(boolean isFull, List<Track> result, List<Track> extraTracks) {
        adapter.updateTracks(result,extraTracks);
        playQueueList.stopRefresh();
        int historySize = nowPlayingPresenter.getHistorySize();
        // Scrolls so the row at index historySize, just after the history rows, is at the top.
        playQueueList.setSelection(historySize);
        // Example: 25 extra tracks turn pull-to-load on; 19 turn it off.
        if (extraTracks.size() >= 20) {
            playQueueList.setPullLoadEnable(true);
        } else {
            playQueueList.setPullLoadEnable(false);
        }
        if (firstLoad) {
            // On first load the list is hidden until adjustFooterLayout runs, so the selection and
            // footer resize are not seen as a jump.
            playQueueList.setAlpha(0.0F);
        }
        // Removing before posting means that when results arrive in quick succession, only the
        // last post runs after its 50 ms delay.
        playQueueList.removeCallbacks(scrollRunnable);
        playQueueList.postDelayed(scrollRunnable,50);
        firstLoad = false;
    }

    @Override
    public void updateScoreBar() {
        adapter.refreshRating();
    }


    @Override
    public boolean removeWithTitle(int position) {
        return nowPlayingPresenter.isCurrent(position);
    }

    @Override
    public boolean canRemoved(int from) {
        // The presenter decides whether the row can be removed, using the same added boundary and
        // extra row count as the other actions.
        return nowPlayingPresenter.canRemove(from, adapter.getAddedBoundary(), adapter.getExtraRows());
    }

    @Override
    public boolean isDragEnabled() {
        // Dragging is allowed only when the presenter reports more than one track.
        return nowPlayingPresenter.hasMultipleTracks();
    }

    @Override
    public int getMinDragPosition() {
        // The presenter's next position is the lowest row a drag may use.
        return nowPlayingPresenter.getNextPosition();
    }

    @Override
    public boolean remove(int which) {
        nowPlayingPresenter.removeTrack(which, adapter.getAddedBoundary(),
                adapter.getExtraRows());
        // Reports success regardless of what removeTrack does.
        return true;
    }

    @Override
    public boolean removeFromSameItemView() {
        return true;
    }

    @Override
    public void clear(int type) {
        // Type 2 clears the added tracks and type 3 removes the non-added songs; any other type is
        // ignored.
        switch (type) {
            case 2:
                nowPlayingPresenter.clearAddedTracks();
                break;
            case 3:
                nowPlayingPresenter.removeNonAddedSongs();
                break;
            default:
                break;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // NO-OP
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        // On every scroll callback the presenter decides where the fake view belongs and calls
        // back into the bind or dismiss methods.
        nowPlayingPresenter.updateFakeView(playQueueList);
    }

    @Override
    public void bindFakeViewToTop() {
        // needRefresh is true only while the fake view is hidden. In that case the view is filled
        // with the playing track and placed once, instead of on every scroll.
        final boolean needRefresh = fakeView.getVisibility() != View.VISIBLE;
        // With no extra rows there is no clear row to show; otherwise isFakeViewVisible decides
        // whether the clear action is visible.
        if (adapter.getExtraRows() == 0) {
            fakePlayingFragment.hideClearRow();
        } else {
            int firstViewPosition = playQueueList.getFirstVisiblePosition();
            int lastViewPosition = playQueueList.getLastVisiblePosition();
            boolean actionVisible = isFakeViewVisible(firstViewPosition, lastViewPosition);
            fakePlayingFragment.showClearAction(actionVisible, adapter.getAddedBoundary());
        }
        if (needRefresh) {
            fakePlayingFragment.display(MusicUtils2.getPlayingTrack());
            fakeView.setVisibility(View.VISIBLE);
            // Pins the fake view to the top, shifted left by its own width.
            fakeView.setX(0 - fakeViewWidth);
            fakeView.setY(0);
        }
    }

    @Override
    public void bindFakeViewToBottom() {
        final boolean needRefresh = fakeView.getVisibility() != View.VISIBLE;
        if(needRefresh) {
            fakePlayingFragment.display(MusicUtils2.getPlayingTrack());
            fakeView.setVisibility(View.VISIBLE);
        }
        // Unlike the top case, the position is recomputed on every call because the spacer height
        // from the presenter changes as the list scrolls.
        final int spacerHeight = nowPlayingPresenter.getSpacerHeight(playQueueList,fakeView);
        fakeView.setX(0 - fakeViewWidth);
        fakeView.setY(spacerHeight);
    }

    @Override
    public void dismissFakeView() {
        // The child fragment is reloaded before the container is hidden.
        fakePlayingFragment.reload();
        fakeView.setVisibility(View.GONE);
    }

    @Override
    public void refreshAdapter() {
        adapter.refreshData();
    }

    @Override
    public void enableLoadMore() {
        playQueueList.setPullLoadEnable(true);
    }

    @Override
    public void disableLoadMore() {
        playQueueList.setPullLoadEnable(false);
    }

    @Override
    public void showError() {
        ToastManager.getInstance().showMessage(getActivity(), "error");
    }

    @Override
    public void scrollToPosition(int position) {
        playQueueList.setSelection(position);
    }

    @Override
    public void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        playQueueList.setVisibility(View.GONE);
    }

    @Override
    public void hideLoading() {
        // Ends any pending load-more before the list is shown again.
        playQueueList.stopLoadMore();
        loadingView.setVisibility(View.GONE);
        playQueueList.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean isAnimateRunning() {
        return playQueueList.isAnimating();
    }

    @Override
    public void onLoadMore() {
        nowPlayingPresenter.loadMore();
    }

    public final void adjustFooterLayout() {
        int historySize = nowPlayingPresenter.getHistorySize();
        // Asks the presenter for the footer height, based on the extra rows and the list's
        // measured height. If the height is 0, the footer collapses and the selection is left as
        // it is.
        final int footerViewHeight = nowPlayingPresenter.getFooterHeight(playQueueList, adapter
                .getExtraRows(), playQueueList.getHeight(), 0);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, footerViewHeight);
        footerView.setLayoutParams(params);
        if (footerViewHeight > 0) {
            playQueueList.setSelection(historySize);
        }
        // Always restores full opacity, ending the transparent state set on first load.
        playQueueList.setAlpha(1.0F);
    }

    /**
     * Decides whether the fake view's clear action shows. With one extra row, it shows exactly
     * when added > 0. With two, take history 5 and added 3, so addedStartPosition is 10. from 4
     * (below 5) gives true; from 6 and to 9 (≤ 10) gives true; from 11 gives false. From 6 with to
     * 15, the child at offset 4 counts only if its y plus height reaches the fake view's height.
     * Any other extra row count gives false.
     */
    public final boolean isFakeViewVisible(int fromPosition, int toPosition) {
        final int added = adapter.getAddedBoundary();
        final int history = nowPlayingPresenter.getHistorySize();
        final int extraRows = adapter.getExtraRows();
        if (extraRows == 1) {
            return added > 0 ;
        } else if (extraRows == 2) {
            //current view before header or added songs
            if (fromPosition < history) {
                return true;
            }
            //header and added is bigger than end position
            final int addedStartPosition = history + added + 2;
            if (toPosition <= addedStartPosition) {
                return true;
            }
            //added start row lies above the first visible position
            if (addedStartPosition < fromPosition) {
                return false;
            }
            //compare the added start row's bottom with the fake view height
            int addedViewHeight = fakeView.getHeight();
            final int offset = addedStartPosition - fromPosition;
            View addedClearView = playQueueList.getChildAt(offset);
            if (addedClearView != null) {
                float viewEnd = addedClearView.getHeight() + addedClearView.getY();
                //need clear the fake clear row view when added start clear row view have shown
                if (viewEnd >= addedViewHeight) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void showContextMenu(View view, final float x, final float y) {
        Logger.log(this + " showContextMenu ... ");
        if (!(view instanceof ListView)) {
            return;
        }
        final ListView listview = (ListView) view;
        // The touch point is turned into an adapter position, and the menu is built only for rows
        // of view type 0, 2 or 3.
        final int position = listview.pointToPosition((int) x, (int) y);
        if (position > adapter.getCount()) {
            return;
        }
        if (adapter.getItem(position) == null) {
            return;
        }
        int itemType = adapter.getItemViewType(position);
        if (itemType == 0 || itemType == 2
                || itemType == 3) {
            TabletContextMenuBuilder.buildDeleteMenu(this.getActivity(), new TabletContextMenuBuilder.DeleteMenuCallBack() {
                @Override
                public void deleteItem(int position) {
                    // The chosen menu entry is passed to delete with the same position that the
                    // menu was built for.
                    delete(position);
                }
            }, position)
                    .showPopup(this.getActivity(), listview, (int) x, (int) y);
        }
    }

	@Override
	public void delete(int frompos){
        Logger.log("PlayQueue delete pos:" + frompos);
        // Takes the same removal path as a slide-to-remove, with the current added boundary and
        // extra rows.
        nowPlayingPresenter.removeTrack(frompos, adapter.getAddedBoundary(), adapter.getExtraRows());
    }

    @Override
    public void addToPlaylist(int fromPostion) {
    }

    @Override
    public void edit(int formPosition) {
    }

    @Override
    public void download(int fromPosition) {
    }

    @Override
    public boolean hasEditButton() {
        return false;
    }

    @Override
    public boolean isCueFile(int fromPosition) {
        return false;
    }

    @Override
    public void collect(int fromPostition) {
    }

    @Override
    public void unCollect(int fromPosition) {
    }

    @Override
    public void share(int fromPosition) {
    }

    @Override
    public void addToPlayqueue(int fromPosition) {
    }

    @Override
    public boolean allowToLoadMore(Context context) {
        // Load-more is always permitted, whether triggered manually or automatically.
        return true;
    }

    @Override
    public boolean allowToLoadMoreAutomatical(Context context) {
        return true;
    }
    /**
     * Posted from showResult with a 50 ms delay, so adjustFooterLayout reads the list height after
     * the updated rows are laid out.
     */
    public final Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            adjustFooterLayout();
        }
    };
}
