/*
 * Shows the tracks of one MediaStore playlist and lets the user play them, check them, reorder
 * them by dragging, remove them and delete the whole playlist. Loading runs on a plain thread:
 * TrackLoadTask reads rows through trackConverter, then onTracksLoaded posts the UI update to the
 * list view, replaces tracks and restores check state. Every edit changes the local tracks list
 * first and then writes to the provider through PlaylistUpdateHandler, whose callbacks undo the
 * move or reload on failure. While such a write is in flight, needRefresh stays false so
 * TracksContentObserver does not reload over the local change. onStart and onStop register and
 * remove the members-URI observer, and onResume triggers a load.
 */
package com.mitara.music.fragments;

import android.animation.AnimatorSet;
import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.ServiceConnection;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util.NonNullChecks;
import app.ui.adapter.TrackListAdapter2;
import app.cloud.bean.SongInfo;
import app.ui.touch.ListTouchListener;
import app.music.adapter.AnimateDismissAdapter;
import app.library.query.PlaylistTrackQuery;
import app.cloud.sync.SyncStateManager;
import app.music.util.DragHelper;
import app.music.util.FileUtils;
import app.music.util.Id3EditNavigator;
import app.music.util.Logger;
import app.music.util.AsyncQueryHandler;
import app.music.util.MusicUtils;
import app.music.util.MusicUtils2;
import app.music.util.PrefUtils;
import app.music.util.RxUtils;
import app.music.util.ToastManager;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.mitara.music.ActivityState;
import com.mitara.music.R;
import com.mitara.music.base.AnimationFragment;
import com.mitara.music.converter.IConverter;
import com.mitara.music.entity.Playlist;
import com.mitara.music.entity.ShareFolder;
import com.mitara.music.entity.Track;
import com.mitara.music.service.PlayListService;
import com.mitara.music.tablet.base.TabletContextMenuBuilder;
import com.mitara.music.ui.widgets.DragSortListView;
import com.mitara.music.ui.widgets.EditableListViewItem;
import com.mitara.music.ui.widgets.OnDismissCallback;
import com.mitara.music.utils.BucketHelper;
import com.mitara.music.utils.PlaystateSwitcher;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Observer;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;

import mitara.app.MenuDialog;
import mitara.widget.TitleBar;

/**
 * Acts as its own listener for item clicks and long clicks, view clicks, the select-all checkbox,
 * the service binding, bucket changes and DragSortListView slide actions; the slide-action
 * callbacks such as remove and canRemoved are implemented further down.
 */
public class TracksFragment extends AnimationFragment implements
        AdapterView.OnItemClickListener, View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, ServiceConnection, BucketHelper.BucketListener,
        AdapterView.OnItemLongClickListener, DragSortListView.SlideActionListener {

    /**
     * Placeholders searched for in summaryTemplate; buildSelectionSummary replaces every FENZI
     * with the checked-row count and every FENMU with the list size.
     */
    private static final String FENZI = "fenzi";
    private static final String FENMU = "fenmu";

    /**
     * Backing list handed to TrackListAdapter2 in initListView, so every change to it must be
     * followed by adapter.notifyDataSetChanged to keep the list view consistent. onTracksLoaded
     * replaces its contents wholesale.
     */
    public final ArrayList<Track> tracks = new ArrayList<>();

    public DragSortListView trackListView;
    public LinearLayout selectAllLayout;
    public CheckBox selectAllCheckBox;
    public TextView selectText;
    public TextView countText;
    public ImageView selectIcon;
    public LinearLayout playLayout;
    public LinearLayout emptyView;
    public ViewGroup rootView;
    public Playlist playlist;
    /**
     * Stays -1 until initContentView reads the playlist from the arguments; it is used both for
     * provider URIs and for the checks against the currently playing playlist.
     */
    public long playlistId = -1L;
    public MenuDialog removeDialog;
    public MenuDialog removeItemsDialog;
    public EditableListViewItem editableItem;
    /**
     * editMode switches rows to multiple choice; addMode keeps edit mode and the selection across
     * reloads and unlocks selection in isSelectionLocked.
     */
    public boolean editMode = false;
    public boolean addMode = false;
    public TrackListAdapter2 trackAdapter;
    public AnimateDismissAdapter<String> adapter;

    public PlayListService playListService = null;

    /**
     * Selection used when the activity state is not playing; in the playing state, selectTrack and
     * deselectTrack record the selection in PlayListService instead.
     */
    public final ArrayList<Track> selectedTracks = new ArrayList<>();
    public RelativeLayout bottomBar;
    public View normalModeView;
    public String summaryTemplate;
    public TitleBar titleBar;
    public ImageView leftImage;
    public ImageView rightImage;

    /**
     * Runs the asynchronous provider writes; it holds this fragment only weakly.
     */
    public PlaylistUpdateHandler updateHandler;
    public PlaystateSwitcher playstateSwitcher;
    public boolean firstLoad = true;
    public Uri membersUri;
    public WeakReference<TracksContentObserver> observerRef;
    /**
     * Gate read by TracksContentObserver. It is false while a drag move or a dismiss is being
     * written, so the provider change notification caused by that write does not reload over the
     * list; the PlaylistUpdateHandler callbacks set it back to true.
     */
    public boolean needRefresh = true;
    /**
     * Set once the playlist has been deleted, so any load that finishes afterwards is dropped in
     * onTracksLoaded.
     */
    public boolean skipRefresh = false;
    /**
     * Tracks from the first non-empty load; updateModifyTimeIfChanged compares the current list
     * against them when the user leaves.
     */
    public final ArrayList<Track> initialTracks = new ArrayList<>();
    public AnimatorSet animatorSet;
    public Observer observer;
    public IConverter<Track> trackConverter;
    public ActivityState activityState = new ActivityState();
    /**
     * Cleared in handleBackPressed so later loadTracks calls, such as those from the observer or
     * the bucket listener, do nothing.
     */
    public boolean autoRefresh = true;

    /**
     * Lazily fetches the shared PlayListService instance on first use.
     */
    public PlayListService getPlayListService() {
        if (playListService == null) {
            playListService = PlayListService.getInstance();
        }
        return playListService;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires fragment arguments: without a bundle this throws a NullPointerException, and
        // without the "activity_state" key activityState becomes null, which later calls such as
        // isPlaying dereference.
        activityState = (ActivityState) getArguments().getParcelable("activity_state");
    }

    /**
     * Receives the callbacks of the AnimateDismissAdapter around the dismiss animation that
     * onClick starts for the checked rows.
     */
    public class TrackDismissCallback implements OnDismissCallback {

        @Override
        public void onStartDismiss() {
            // Stops observer-driven reloads during the animation; onBatchComplete sets needRefresh
            // back to true once the delete has run.
            needRefresh = false;
        }

        /**
         * Removes the dismissed rows and deletes their member rows. Positions are removed from
         * highest to lowest so earlier removals don't shift later indices: for {1,3}, index 3 goes
         * first, then 1, whereas removing 1 first would make the old index 4 sit at 3.
         * Arrays.asList is a view over the array, so the sort also reorders the caller's array.
         * The whole call is skipped when either argument is null or there are more positions than
         * items.
         */
        public final void removeDismissedTracks(final ArrayList<Track> items,
                final Integer[] positions) {
            if (positions != null && items != null
                    && items.size() >= positions.length) {
                final List<Integer> posList = Arrays.asList(positions);
                Collections.sort(posList, Collections.reverseOrder());
                final ArrayList<Long> list = new ArrayList<>(
                        positions.length);
                for (final Integer pos : posList) {
                    final Track itemPos = items.remove(pos.intValue());
                    list.add(itemPos.getIdInPlaylist());
                }
                // The play queue is synced from the already-pruned list before the provider delete
                // is started.
                TracksFragment.this.syncPlayQueue();
                TracksFragment.this.deleteFromPlaylist(list);
            }
        }

        @Override
        public void onDismiss(AbsListView listView, Integer[] reverseSortedPositions) {
            // Choices are cleared first because the removals shift every later position.
            trackListView.clearChoices();
            final ArrayList<Track> tmp = TracksFragment.this.tracks;
            removeDismissedTracks(tmp, reverseSortedPositions);
            adapter.notifyDataSetChanged();
            // Drag was disabled in onClick before the animation started; it is turned back on one
            // second after the dismiss finishes.
            trackListView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    trackListView.setDragEnabled(true);
                }
            }, 1000L);
        }
    }

    /**
     * Completion callbacks for the drag-move update and the batch delete. The fragment is held
     * weakly, so a callback that arrives after the fragment has been collected does nothing.
     */
    public static class PlaylistUpdateHandler extends AsyncQueryHandler {
        public WeakReference<TracksFragment> fragmentRef;

        public PlaylistUpdateHandler(final ContentResolver cr, final TracksFragment fragment) {
            super(cr);
            fragmentRef = new WeakReference<>(fragment);
        }

        /**
         * Renumbers the order field of every entry from the lower to the higher of the two
         * positions, inclusive, because a move shifts each item in between by one; entries outside
         * that range keep their order. Example: old 4 and new 1 give min 1 and max 4, so entries 1
         * to 4 get orders 1, 2, 3 and 4.
         */
        public final void swapOrder(ArrayList<Track> listData, int oldPosition, int newPosition) {
            int max = 0, min = 0;
            if (oldPosition < newPosition) {
                min = oldPosition;
                max = newPosition;
            } else {
                min = newPosition;
                max = oldPosition;
            }
            for (int i = min; i <= max; i++) {
                listData.get(i).setOrder(i);
            }
        }

        /**
         * The cookie is the int array {oldPos, newPos} that the drop listener passed to
         * startUpdate. A result of zero or less means no row moved, so the optimistic local move
         * is reversed; otherwise orders are renumbered and the queue is synced. Either way the
         * list is refreshed and observer reloads are allowed again.
         */
        @Override
        public void onUpdateComplete(final int token, final Object cookie,
                final int result) {
            super.onUpdateComplete(token, cookie, result);
            final int[] posArray = (int[]) cookie;
            final int oldPos = posArray[0];
            final int newPos = posArray[1];

            TracksFragment fragment = fragmentRef.get();
            Logger.i("TracksFragment onUpdateComplete");
            if (fragment != null) {
                if (result <= 0) {
                    Logger.e("move item error");
                    // undo the move in the list
                    fragment.trackListView.moveCheckState(newPos, oldPos,
                            fragment.trackListView.getCheckedItemPositions());
                    // Reverses the drop listener: the check state moves from newPos back to
                    // oldPos, and the track is taken out at newPos and reinserted at oldPos.
                    final Track t = fragment.tracks.remove(newPos);
                    fragment.tracks.add(oldPos, t);
                } else {
                    swapOrder(fragment.tracks, oldPos, newPos);
                    fragment.syncPlayQueue();
                    Logger.i("move item sucess");
                }
                Logger.i(Arrays.toString(fragment.selectedTracks.toArray()));
                fragment.adapter.notifyDataSetChanged();
                fragment.needRefresh = true;
            }
        }

        @Override
        public void onBatchComplete(int token, Object cookie, Integer result) {
            super.onBatchComplete(token, cookie, result);
            Logger.i("TracksFragment onApplyBatchComplete");
            TracksFragment fragment = fragmentRef.get();
            if (fragment != null) {
                // If the batch failed, the local list has already lost the dismissed rows, so it
                // is reloaded from the provider to match what is stored.
                if (result.intValue() <= 0) {
                    Logger.e("apply batch fail");
                    fragment.loadTracks();
                } else {
                    Logger.i("apply batch sucess");
                    fragment.exitEditMode();
                    // An emptied playlist disables the play button and the select-all box, the
                    // same rule onTracksLoaded applies after a load.
                    if (fragment.tracks.size() == 0) {
                        fragment.selectAllCheckBox.setClickable(false);
                        fragment.playLayout.setEnabled(false);
                    } else {
                        fragment.playLayout.setEnabled(true);
                        fragment.selectAllCheckBox.setClickable(true);
                    }
                }
                fragment.needRefresh = true;
            }
        }
    }

    /**
     * Runs on a new Thread started by loadTracks or by the sync-state observer. It does no view
     * work itself and hands the parsed list to onTracksLoaded.
     */
    public class TrackLoadTask implements Runnable {

        /**
         * Returns null rather than an empty list when the cursor is null or has no rows, and
         * onTracksLoaded treats null as empty. Each entity's order is its cursor position, so rows
         * that convert to null are skipped but leave a gap in the numbering.
         */
        public final ArrayList<Track> parseCursor(Cursor c) {
            ArrayList<Track> result = null;
            if (c != null && c.getCount() > 0) {
                result = new ArrayList<>();
                while (c.moveToNext()) {
                    final int pos = c.getPosition();
                    final Track item = trackConverter.getEntity(c, pos);
                    if (item != null) {
                        item.setOrder(pos);
                        result.add(item);
                    }
                }
            }
            return result;
        }

        @Override
        public void run() {
            Cursor c = null;
            try {
                final Activity activity = getActivity();
                if (activity != null) {
                    long cost = System.currentTimeMillis();
                    c = trackConverter.getCursor(activity);

                    final ArrayList<Track> list = parseCursor(c);
                    final long elapsed = System.currentTimeMillis() - cost;
                    // Pads the load to at least 300 ms from the start of the query before the UI
                    // update runs: a query that took 120 ms waits 180 ms, and one that took 450 ms
                    // waits 0.
                    long waitTime = elapsed > 300L ? 0L : 300L - elapsed;
                    TracksFragment.this.onTracksLoaded(list, waitTime);
                }
            } catch (Exception e) {
                // A failed load is only printed; nothing is posted, so the list keeps its previous
                // contents.
                e.printStackTrace();
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
    }

    /**
     * Called on the loader thread, so all view work is posted to the list view's handler after the
     * given delay. attachedActivity is checked both before posting and inside the runnable because
     * the fragment can detach during the wait.
     */
    public final void onTracksLoaded(final ArrayList<Track> list, final long time) {
        if (!skipRefresh && attachedActivity != null) {
            trackListView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (attachedActivity == null) {
                        return;
                    }
                    // Only the first load is remembered; rememberInitialTracks also clears
                    // firstLoad, which initContentView reads.
                    TracksFragment.this.rememberInitialTracks(list);

                    int oldsize = tracks.size();
                    // Sizes are compared so the play queue is re-synced only when the number of
                    // tracks changes, not on every reload.
                    int newsize = list == null ? 0 : list.size();

                    tracks.clear();
                    if (list != null) {
                        tracks.addAll(list);
                        // Drops selected entries that are no longer in the new list; matching uses
                        // Track.equals through contains.
                        TracksFragment.this.pruneSelectedTracks();
                    } else if (list == null || list.size() == 0) {
                        selectedTracks.clear();
                    }

                    if (newsize != oldsize) {
                        TracksFragment.this.syncPlayQueue();
                    }
                    Logger.d("mRemoveEntity size ==" + selectedTracks.size());
                    adapter.notifyDataSetChanged();
                    if (list != null && list.size() > 0) {
                        playLayout.setEnabled(true);
                        selectAllCheckBox.setClickable(true);
                    } else {
                        playLayout.setEnabled(false);
                        selectAllCheckBox.setClickable(false);
                    }
                    // In add mode, edit mode stays on and the rows in selectedTracks are checked
                    // again. In the playing state, edit mode is on, select-all is hidden and the
                    // checks come from the service. Otherwise the list returns to normal mode.
                    if (addMode) {
                        editMode = true;
                        TracksFragment.this.restoreCheckedTracks(selectedTracks);
                        Logger.i("workInAddMode : " + Arrays.toString(selectedTracks.toArray()));
                    } else {
                        if (activityState.isPlaying()) {
                            editMode = true;
                            selectAllLayout.setVisibility(View.GONE);
                            // take the checked tracks from the service
                            final ArrayList<Track> plist = getPlayListService().getSelected();
                            TracksFragment.this.restoreCheckedTracks(plist);
                        } else {
                            editMode = false;
                            selectAllLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    // Applied without animation, because this re-applies the mode after a reload
                    // rather than a user toggle.
                    setEditModeWithRefresh(editMode, false);
                    TracksFragment.this.countText
                            .setText(TracksFragment.this.buildSelectionSummary(tracks));
                    trackListView.setEmptyView(emptyView);
                }
            }, time);
        }
    }

    /**
     * Runs its body only once per fragment. Clearing firstLoad here also makes later
     * initContentView calls reuse the existing rootView instead of inflating again.
     */
    public final void rememberInitialTracks(final ArrayList<Track> list) {
        if (firstLoad) {
            firstLoad = false;
            if (list != null && list.size() > 0) {
                initialTracks.addAll(list);
            }
        }
    }

    /**
     * Each call starts its own thread; calls are neither coalesced nor cancelled.
     */
    public final void loadTracks() {
        if (!autoRefresh) {
            return;
        }
        final Thread t = new Thread(new TrackLoadTask());
        t.start();
    }

    @Override
    public boolean onBackPressed() {
        return handleBackPressed();
    }

    /**
     * Returns false so the host still performs the back navigation. Disabling autoRefresh first
     * stops reloads after leaving, and the playlist's modify time is touched only if the content
     * or order differs from the first load.
     */
    public boolean handleBackPressed() {
        if (removeDialog != null && removeDialog.isShowing()) {
            removeDialog.dismiss();
        }
        autoRefresh = false;
        TracksFragment.this.updateModifyTimeIfChanged(initialTracks);
        ShareFolder.newClickFolder(true).call();
        return false;
    }

    /**
     * Registered on membersUri in onStart. Each change schedules a reload two seconds later, but
     * only while the fragment's needRefresh flag is set at the moment the notification arrives.
     */
    public static class TracksContentObserver extends ContentObserver {

        public WeakReference<TracksFragment> fragmentRef = null;
        public WeakReference<Handler> handlerRef;

        public TracksContentObserver(Handler handler, final TracksFragment fragment) {
            super(handler);
            fragmentRef = new WeakReference<>(fragment);
            handlerRef = new WeakReference<>(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            if (fragmentRef != null) {
                TracksFragment trackFragment = fragmentRef.get();
                if (trackFragment != null && trackFragment.needRefresh) {
                    if (trackFragment != null && trackFragment.needRefresh && handlerRef.get() != null) {
                        handlerRef.get().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The weak reference is read again at run time because the
                                // fragment may have been collected during the two-second delay.
                                if (fragmentRef != null && fragmentRef.get() != null) {
                                    fragmentRef.get().loadTracks();
                                }
                            }
                        }, 2000L);
                    }
                }
            }
        }
    }

    /**
     * On the first call, inflates the layout, resolves the playlist, builds the members URI and
     * the query, and wires the views. Later calls reuse rootView: it is detached from its old
     * parent and added to the new container with a zero top margin.
     */
    @Override
    public void initContentView(LayoutInflater inflater,
            ViewGroup container) {
        if (firstLoad) {

            summaryTemplate = getString(R.string.selected_item_format);

            rootView = (ViewGroup) inflater.inflate(R.layout.lv_tracks,
                    container, true);

            final Bundle bundle = getArguments();
            if (bundle != null) {
                playlist = (Playlist) bundle.getParcelable("playlist_entity_key");
            }
            // Without a playlist argument an empty Playlist is used, and playlistId comes from it.
            if (playlist == null) {
                playlist = new Playlist();
            }
            playlistId = playlist.getPlaylistId();
            // This is the URI that onStart registers the content observer on.
            membersUri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
            trackConverter = new PlaylistTrackQuery(playlistId, "play_order");
            selectAllLayout = (LinearLayout) rootView
                    .findViewById(R.id.all_checkbox_layout);
            selectText = (TextView) rootView.findViewById(R.id.select_all_text);
            selectIcon = (ImageView) rootView.findViewById(R.id.select_all_icon);
            selectAllLayout.setOnClickListener(this);

            countText = (TextView) rootView.findViewById(R.id.text_count);

            selectAllCheckBox = (CheckBox) rootView.findViewById(R.id.check_all);
            selectAllCheckBox.setOnCheckedChangeListener(this);
            playLayout = (LinearLayout) rootView
                    .findViewById(R.id.bottom_bar_play);
            playLayout.setOnClickListener(this);
            View addView = rootView.findViewById(R.id.bottom_bar_add);
            addView.setOnClickListener(this);
            View deleteView = rootView.findViewById(R.id.bottom_bar_delete);
            deleteView.setOnClickListener(this);

            editableItem = (EditableListViewItem) rootView
                    .findViewById(R.id.normalListView);
            bottomBar = (RelativeLayout) rootView
                    .findViewById(R.id.select_all_layout);
            normalModeView = rootView.findViewById(R.id.normal_mode_layout);
            editableItem.initViews();
            editableItem.setModeProvider(new EditableListViewItem.ModeProvider() {
                @Override
                public boolean isEditMode() {
                    return TracksFragment.this.isEditMode();
                }
            });
            trackListView = (DragSortListView) rootView
                    .findViewById(android.R.id.list);

            emptyView = (LinearLayout) rootView
                    .findViewById(R.id.empty_tip_layout);

            // Padding is cleared on the play, add and delete buttons of the bottom bar.
            playLayout.setPadding(0, 0, 0, 0);
            addView.setPadding(0, 0, 0, 0);
            deleteView.setPadding(0, 0, 0, 0);

            initListView();

        } else {
            // remove its parent
            ViewParent parent = rootView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(rootView);
            }
            // set top margin 0
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)rootView.getLayoutParams();
            params.topMargin = 0;
            container.addView(rootView, params);
        }
        // The bottom bar is shown only when the activity state is idle.
        if (!activityState.isIdle()) {
            bottomBar.setVisibility(View.GONE);
        }
        // reset title
        final FragmentController controller = (FragmentController) this.getParentFragment();
        refreshTitleBar();

        bindInsetsFor(activityState.isIdle(), trackListView, null);

        // reload the tracks whenever the sync state changes
        if (!PrefUtils.isDataInit(getContext())) {
            // Registered only while data is not yet initialised. onStop removes it.
            observer = new Observer() {
                @Override
                public void update(java.util.Observable observable, Object o) {
                    final Thread t = new Thread(new TrackLoadTask());
                    t.start();
                }
            };
            SyncStateManager.getInstance().addObserver(observer);
        }
    }

    /**
     * True in normal use: taps can check rows only while playing or in add mode, and selectTrack
     * returns early otherwise.
     */
    public final boolean isSelectionLocked() {
        return !activityState.isPlaying() && !addMode;
    }

    public boolean isEditMode() {
        return editMode;
    }

    @Override
    public boolean isCueFile(int index) {
        return false;
    }

    @Override
    public boolean removeFromSameItemView() {
        return false;
    }

    /**
     * Removes the row locally right away. If it is the track now playing and this playlist is the
     * one playing, only the dialog is shown with no positions and no provider delete is started;
     * otherwise the member row is deleted by its id in the playlist.
     */
    @Override
    public boolean remove(final int index) {
        final Track track = tracks.remove(index);
        adapter.notifyDataSetChanged();
        if (track != null) {
            selectedTracks.remove(track);
            final Activity activity = getActivity();
            if (activity != null) {
                final long audioId = MusicUtils2.getAudioId();
                // 如果删除的是正在播放的歌曲要提示
                if (track.getTrackId() == audioId && playlistId == MusicUtils.getPlaylistId(activity)) {
                    showRemoveItemsDialog(activity, audioId, null);
                } else {
                    ArrayList<Long> list = new ArrayList<>();
                    list.add(track.getIdInPlaylist());
                    deleteFromPlaylist(list);
                }
            }
        }
        return true;
    }

    @Override
    public boolean removeWithTitle(int index) {
        return false;
    }

    @Override
    public boolean hasEditButton() {
        return false;
    }

    /**
     * Vetoes the removal of the playing track while this playlist is the one playing, and shows
     * the dialog in that case; in every other case, including a null entry, it returns true. An
     * index out of range throws from tracks.get.
     */
    @Override
    public boolean canRemoved(final int index) {
        final Track t = tracks.get(index);
        if (t != null) {
            final long audioId = MusicUtils2.getAudioId();
            final Activity activity = getActivity();
            if (activity != null && t.getTrackId() == audioId
                    && playlistId == MusicUtils.getPlaylistId(activity)) {

                showRemoveItemsDialog(activity, audioId, null);
                return false;
            }
        }
        return true;
    }

    /**
     * 删除 歌单 是否确认删除？的对话框 点击确定后删除播放列表
     */
    public final void showDeletePlaylistDialog() {
        if (removeDialog == null) {
            removeDialog = new MenuDialog(getActivity());
        }
        removeDialog.setTitle(R.string.dialog_title_text_delete_one);
        removeDialog.setPositiveButton(
                R.string.dialog_delete_conform,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Activity activity = getActivity();
                        if (activity != null) {
                            MusicUtils2.deletePlaylist(activity, playlistId);
                        }
                        skipRefresh = true;
                        removeDialog.dismiss();
                        pressActivityBack();
                    }
                });
        if (getActivity() != null && !getActivity().isFinishing()) {
            removeDialog.show();
        }
    }

    /**
     * Dialog shown when the playing track is to be removed; confirming unchecks the given positions.
     */
    public final void showRemoveItemsDialog(final Context activity,
            final long audioId, final ArrayList<Integer> positions) {
        removeItemsDialog = new MenuDialog(activity);
        if (removeItemsDialog == null) {
            removeItemsDialog = new MenuDialog(getActivity());
        }
        removeItemsDialog.setTitle(R.string.dialog_remove_song);
        removeItemsDialog.setPositiveButton(R.string.dialog_delete_sure, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (positions != null) {
                    for (final int pos : positions) {
                        deselectTrack(pos);
                    }
                }
                removeItemsDialog.dismiss();
            }
        });
        removeItemsDialog.setCanceledOnTouchOutside(true);
        if (getActivity() != null && !getActivity().isFinishing()) {
            removeItemsDialog.show();
        }
    }

    /**
     * The all_checkbox_layout button has two roles: with any row checked it deletes the checked
     * rows, and with none checked it opens the add-tracks screen, matching the labels set by
     * updateSelectAllButton.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.bottom_bar_play) {
            Activity activity = getActivity();
            if (activity != null) {
                MusicUtils2.playShuffled(activity, tracks, playlistId);
            }
        } else if (id == R.id.bottom_bar_add) {
            TracksFragment.this.setEditMode(true);
            addMode = true;
        } else if (id == R.id.bottom_bar_delete) {
            showDeletePlaylistDialog();
        } else if (id == R.id.all_checkbox_layout) {
            if (trackListView.getCheckedItemCount() != 0) {
                final long audioId = MusicUtils2.getAudioId();
                final SparseBooleanArray positionCheckList = trackListView.getCheckedItemPositions();
                final ArrayList<Integer> mTmpPositions = new ArrayList<>();
                final ArrayList<Long> mTmpCheckedAudioIds = new ArrayList<>();
                final ArrayList<Integer> mTmpCheckedAudioPostions = new ArrayList<>();
                final int len = tracks.size();
                if (positionCheckList != null) {
                    // Walks the indices from high to low, so the positions are collected in
                    // descending order.
                    for (int i = len - 1; i >= 0; i--) {
                        if (positionCheckList.get(i)) {
                            long trackId = tracks.get(i).getTrackId();
                            mTmpPositions.add(i);
                            mTmpCheckedAudioIds.add(trackId);
                            // Every checked row holding the playing track is collected, so a track
                            // listed twice yields two positions.
                            if (audioId == trackId) {
                                mTmpCheckedAudioPostions.add(i);
                            }
                        }
                    }
                }
                if (getActivity() != null) {
                    // 判断所选项是否包含正在播放的歌曲
                    if (mTmpCheckedAudioIds.contains(audioId) && playlistId == MusicUtils.getPlaylistId(getActivity())) {
                        showRemoveItemsDialog(getActivity(), audioId, mTmpCheckedAudioPostions);
                    } else {
                        selectAllLayout.setEnabled(false);
                        // 在删除之前禁止拖拽
                        trackListView.setDragEnabled(false);
                        // Starts the dismiss animation; TrackDismissCallback then removes the rows
                        // and deletes them from the provider. Leaving edit mode afterwards clears
                        // the choices.
                        animatorSet = adapter.animateDismiss(mTmpPositions);
                        TracksFragment.this.setEditMode(false);
                    }
                }
            } else {
                // 添加歌曲到播放列表
                final Activity activity = getActivity();
                NonNullChecks.requireNonNull(activity);
                // Tablets open add mode through the fragment and leave edit mode off; other
                // devices open it from the activity.
                if (MusicUtils2.isTabletActivity2(activity)) {
                    Id3EditNavigator.openAddModeTablet(this, playlistId, playlist.getPlaylistName());
                    editMode = false;
                } else {
                    final Activity activity1 = getActivity();
                    NonNullChecks.requireNonNull(activity1);
                    Id3EditNavigator.openAddMode(activity1, playlistId, playlist.getPlaylistName());
                }
                addMode = false;
            }
        }
    }

    /**
     * The result depends only on the list view's check state; the track argument is not used.
     */
    public boolean isTrackChecked(int pos, final Track t) {
        return trackListView.isItemChecked(pos);
    }

    /**
     * With at least one row checked, the button shows the delete_track label and the "on"
     * drawables; otherwise it shows add_track and the "off" drawables.
     */
    public final void updateSelectAllButton() {
        if (trackListView.getCheckedItemCount() > 0) {
            selectText.setText(MusicUtils2.ellipsize(
                    getString(R.string.delete_track),
                    selectText,
                    getResources().getDimension(R.dimen.button_width)));
            selectText.setTextColor(getResources().getColorStateList(
                    R.drawable.select_all_text_color_checked));
            selectIcon.setBackgroundResource(R.drawable.select_all_icon_on);
            selectAllLayout
                    .setBackgroundResource(R.drawable.select_all_bar_bg_on);
        } else {
            selectText.setText(MusicUtils2.ellipsize(
                    getString(R.string.add_track),
                    selectText,
                    getResources().getDimension(R.dimen.button_width)));
            selectText
                    .setTextColor(getResources().getColorStateList(R.drawable.select_all_text_color));
            selectIcon.setBackgroundResource(R.drawable.select_all_icon_off);
            selectAllLayout
                    .setBackgroundResource(R.drawable.select_all_bar_bg_off);
        }
    }

    /**
     * Collects the stale entries first and removes them afterwards, since removing from
     * selectedTracks while iterating over it would throw ConcurrentModificationException.
     */
    public final void pruneSelectedTracks() {
        final ArrayList<Track> mTmpRemoveList = new ArrayList<>();
        for (final Track entity : selectedTracks) {
            if (!tracks.contains(entity)) {
                mTmpRemoveList.add(entity);
            }
        }
        for (final Track pos : mTmpRemoveList) {
            selectedTracks.remove(pos);
        }
    }

    public void exitEditMode() {
        selectAllLayout.setEnabled(true);
        switchEditMode(false, true);
    }

    /**
     * The animated, user-driven toggle: it also updates the title-bar images and the compact-mode
     * touch handlers; helper is only used by updateMouseListeners in compact mode.
     */
    public final void setEditMode(final boolean edit) {
        switchEditMode(edit, true);
        updateMouseListeners(helper);
        rightImage.setVisibility(edit ? View.VISIBLE : View.INVISIBLE);
        rightImage.setImageResource(33685678);
        leftImage.setImageResource(edit ? 33685670 : 33685668);
        ShareFolder.newClickFolder(!edit).toast(R.string.quite_edit_model).call();
    }

    /**
     * @param edit 是否进入编辑模式
     * @param anim 同setEditModeWithRefresh关于anim的含义
     */
    public final void switchEditMode(final boolean edit, final boolean anim) {
        if (this.editMode == edit) {
            return;
        }
        if (!edit) {
            this.addMode = false;
        }
        selectedTracks.clear();
        final int firstVisible = trackListView.getFirstVisiblePosition();
        final int lastVisible = trackListView.getLastVisiblePosition();
        final int count = lastVisible - firstVisible + 1;
        final ArrayList<Integer> list = new ArrayList<>(count);
        for (int i = firstVisible; i <= lastVisible; i++) {
            list.add(i);
        }
        this.editMode = edit;
        trackListView.setDragEnabled(this.editMode);
        setEditModeWithRefresh(this.editMode, anim);
        trackListView.clearChoices();
        adapter.animateVisibleItems(list);

    }

    /**
     * setEditModeWithRefresh
     *
     * @param anim 是否以动画切换列表项
     */
    public final void setEditModeWithRefresh(final boolean isEdit, final boolean anim) {
        this.editMode = isEdit;
        refreshTitleBar(); // 设置头部的返回，完成
        trackListView.setChoiceMode(isEdit ? DragSortListView.CHOICE_MODE_MULTIPLE : DragSortListView.CHOICE_MODE_NONE);
        if (!isEdit) {
            editableItem.setVisibility(View.GONE);
            normalModeView.setVisibility(View.VISIBLE);
        } else {
            editableItem.setVisibility(View.VISIBLE);
            normalModeView.setVisibility(View.GONE);
            TracksFragment.this.countText
                    .setText(TracksFragment.this.buildSelectionSummary(tracks));
        }
        updateSelectAllButton();
        if (anim) {
            editableItem.getCustomAnimator().start();
        } else {
            editableItem.syncEditMode();
        }
    }

    /**
     * Builds one delete operation per id and applies them as a single batch under the media
     * authority; the result arrives in onBatchComplete.
     */
    public final void deleteFromPlaylist(final ArrayList<Long> ids) {
        final Uri contentUri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
        final ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        for (final Long idInPlaylist : ids) {
            final ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(contentUri);
            // Rows of the members table are matched by _id, using the value from getIdInPlaylist.
            builder.withSelection("_id = ?", new String[]{String.valueOf(idInPlaylist)});
            operations.add(builder.build());
        }
        updateHandler.startBatch(0, null, "media", operations);
    }

    /**
     * The playlist counts as changed if the sizes differ, or if any index has a different track id
     * or order. Example: first load [A order 0, B order 1] and now [B, A] differ at index 0. A
     * null list counts as changed only when tracks is non-empty, and two empty lists count as
     * unchanged.
     */
    public final void updateModifyTimeIfChanged(final ArrayList<Track> list) {
        boolean playlistChanged = true;
        if (list != null) {
            if (tracks.size() == list.size()) {
                playlistChanged = false;
                for (int i = 0, len = tracks.size(); i < len; ++i) {
                    final Track it1 = tracks.get(i);
                    final Track it2 = list.get(i);
                    if (it1.getTrackId() != it2.getTrackId() || it1.getOrder() != it2.getOrder()) {
                        playlistChanged = true;
                        break;
                    }
                }
            }
        } else {
            playlistChanged = tracks.size() > 0;
        }
        Logger.d("updateModifyTimeIfChanged playlistChanged ==" + playlistChanged);
        if (playlistChanged) {
            // 更改modify时间
            MusicUtils2.touchPlaylist(playlistId);
        }
    }

    /**
     * Checks exactly the rows whose track is in the given list. Each match is moved to the end of
     * the passed list, leaving its size unchanged. Calling setChecked on the select-all box fires
     * onCheckedChanged, and so checkAll, only when the box's state actually changes.
     */
    public final void restoreCheckedTracks(final ArrayList<Track> list) {
        trackListView.clearChoices();
        if (list == null || list.size() == 0) {
            selectAllCheckBox.setChecked(false);
            countText.setText(TracksFragment.this.buildSelectionSummary(tracks));
            return;
        }

        // 遍历所有的item 如果在列表中就选中。
        final int size = tracks.size();
        for (int pos = 0; pos < size; pos++) {
            final Track entity = tracks.get(pos);
            if (list.contains(entity)) {
                trackListView.setItemChecked(pos, true);
                list.remove(entity);
                list.add(entity);
            } else {
                trackListView.setItemChecked(pos, false);
            }
        }
        countText.setText(TracksFragment.this.buildSelectionSummary(tracks));

        // Select-all is ticked only in add mode and when the list has as many entries as tracks,
        // for example 5 of 5.
        if (addMode && list.size() == size) {
            selectAllCheckBox.setChecked(true);
        } else {
            selectAllCheckBox.setChecked(false);
        }
    }

    /**
     * The snapshot is copied on the calling thread, so the executor task never reads the live list
     * while it changes.
     */
    public final void syncPlayQueue() {
        if (attachedActivity != null) {
            final ArrayList<Track> snapshot = new ArrayList<>(tracks);
            MusicUtils2.executor.execute(new Runnable() {
                @Override
                public void run() {
                    MusicUtils2.replaceQueueIfCurrent(attachedActivity, snapshot, playlistId);
                }
            });
        }
    }

    @Override
    public void edit(int position) {

    }

    /**
     * Ticks select-all once every row is checked: with 6 tracks, the sixth check makes the counts
     * equal. The track is then recorded in the service in the playing state, and in selectedTracks
     * otherwise.
     */
    public void selectTrack(int position) {
        if (isSelectionLocked()) {
            return;
        }
        trackListView.setItemChecked(position, true);
        if (trackListView.getCheckedItemCount() == tracks.size()) {
            selectAllCheckBox.setChecked(true);
        }
        updateSelectAllButton();
        countText.setText(buildSelectionSummary(tracks));
        if (activityState.isPlaying()) {
            getPlayListService().addSelected(tracks.get(position));
        } else {
            selectedTracks.add(tracks.get(position));
        }
    }

    /**
     * Unlike selectTrack, this is not gated by isSelectionLocked.
     */
    public void deselectTrack(int position) {
        trackListView.setItemChecked(position, false);
        if (trackListView.getCheckedItemCount() != tracks.size() || trackListView.getCheckedItemCount() == 0) {
            selectAllCheckBox.setChecked(false);
        }
        updateSelectAllButton();
        countText.setText(buildSelectionSummary(tracks));
        if (activityState.isPlaying()) {
            getPlayListService().removeSelected(tracks.get(position));
        } else {
            selectedTracks.remove(tracks.get(position));
        }
    }

    /**
     * Returns early when checking with every row already checked, and when unchecking with not
     * every row checked. The second case matters because deselectTrack unticks the select-all box:
     * with 5 rows checked, unchecking one leaves 4, onCheckedChanged calls checkAll(false), 5
     * differs from 4, and the other checks survive.
     */
    public final void checkAll(boolean isChecked) {
        final int size = tracks.size();
        final int checkedSize = trackListView.getCheckedItemCount();
        if (size == checkedSize && isChecked) {
            return;
        } else if (size != checkedSize && !isChecked) {
            return;
        }

        for (int i = 0; i < size; ++i) {
            if (!trackListView.isItemChecked(i) && isChecked) {
                selectTrack(i);
            } else if (trackListView.isItemChecked(i) && !isChecked) {
                deselectTrack(i);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * The left image goes back only in the idle state, touching the modify time first if the
     * playlist changed; the right image leaves edit mode and is hidden until edit mode shows it.
     */
    @Override
    public void configureTitleBar(TitleBar titleBar) {
        this.titleBar = titleBar;
        this.titleBar.setShadowVisible(false);
        this.titleBar.setImageScaleEnable(false);
        leftImage = this.titleBar.addLeftImageView(33685668);
        leftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activityState != null && activityState.isIdle()) {
                    TracksFragment.this.updateModifyTimeIfChanged(initialTracks);
                    ShareFolder.newClickFolder(true).toast(R.string.quite_edit_model).call();
                    if (getActivity() != null) {
                        getActivity().onBackPressed();
                    }
                }
            }
        });

        rightImage = this.titleBar.addRightImageView(33685673);
        rightImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activityState != null && activityState.isIdle()) {
                    TracksFragment.this.setEditMode(false);
                }
            }
        });
        rightImage.setVisibility(View.INVISIBLE);
    }

    /**
     * Needs configureTitleBar to have run first so leftImage and rightImage exist, and needs
     * playlist to be set.
     */
    public final void refreshTitleBar() {
        titleBar.setCenterText(playlist.getPlaylistName());
        leftImage.setImageResource(33685668);
        rightImage.setVisibility(editMode ? View.VISIBLE : View.INVISIBLE);
        rightImage.setImageResource(33685678);
    }

    /**
     * Looks the track up through trackAdapter rather than tracks; a null item is ignored.
     */
    @Override
    public void addToPlayqueue(final int index) {
        final Track track = trackAdapter.getItem(index);
        if (track != null) {
            MusicUtils2.addTrack(track);
        }
    }

    @Override
    public void addToPlaylist(final int index) {
        final Track track = trackAdapter.getItem(index);
        if (track != null) {
            Id3EditNavigator.addPlaylistPicker(this, track.getTrackId(), true);
        }
    }

    /**
     * Substitutes into the template with String.replace, which replaces every occurrence: with 2
     * rows checked and 7 entries, each FENZI becomes "2" and each FENMU "7". A null list counts as
     * 0.
     */
    public final CharSequence buildSelectionSummary(ArrayList<?> trackList) {
        final StringBuilder sb = new StringBuilder(this.summaryTemplate);
        final String fenzi = String.copyValueOf(sb.toString().toCharArray())
                .replace(FENZI, String.valueOf(trackListView.getCheckedItemCount()));
        return fenzi.replace(FENMU, String.valueOf(trackList == null ? 0 : trackList.size()));
    }

    /**
     * Registers the bucket listener, whose onChanged reloads, and starts a load. Drag is enabled
     * only in add mode or while playing. Compact mode builds a new ListTouchListener on every
     * resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        final BucketHelper bucketHelper = BucketHelper.getInstance(getActivity());
        bucketHelper.addListener(this);
        loadTracks();
        if (trackListView != null) {
            trackListView.setAllowToMove(true);
            trackListView.setDragEnabled(addMode || activityState.isPlaying());
        }
        if (isCompactMode(getActivity())) {
            helper = new ListTouchListener(getActivity(), 4, trackListView);
            helper.setOnMouseButtonClickListener(this);
            helper.setOnVoiceCommandListener(this);
            this.updateMouseListeners(helper);
        }
    }

    /**
     * Mirrors onResume. A running dismiss animation is ended rather than cancelled, so it jumps to
     * its final values before the reference is dropped.
     */
    @Override
    public void onPause() {
        super.onPause();
        final BucketHelper bucketHelper = BucketHelper.getInstance(getActivity());
        bucketHelper.removeListener(this);
        if (trackListView != null) {
            trackListView.setAllowToMove(false);
        }
        if (animatorSet != null && animatorSet.isRunning()) {
            animatorSet.end();
            animatorSet = null;
        }
    }

    /**
     * With an empty list the box cannot stay checked; setting it back to false re-enters this
     * method with false, which then does nothing.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (selectAllCheckBox == buttonView) {
            // 如果List为空，判断CheckBox
            if (tracks.size() == 0) {
                if (isChecked) {
                    selectAllCheckBox.setChecked(false);
                }
            } else {
                checkAll(isChecked);
            }
        }
    }

    /**
     * In edit mode, a tap toggles the row through the holder of the first child view. In normal
     * mode, a buffering state plays the track directly, a local track is played only if its file
     * exists (otherwise an error toast is shown), and a network track only if checkTrackPlayable
     * allows it.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, final View view, final int position,
            long id) {
        final Track track = tracks.get(position);
        if (editMode) {
            final ViewGroup layout = (ViewGroup) view;
            final View trackView = layout.getChildAt(0);
            if (trackView != null) {
                final TrackListAdapter2.TrackViewHolder tag = (TrackListAdapter2.TrackViewHolder) trackView
                        .getTag();
                if (tag != null) {
                    final EditableListViewItem c = tag.listItem;
                    if (!c.isChecked()) {
                        selectTrack(position);
                    } else {
                        deselectTrack(position);
                    }
                    // The row's own checkbox is flipped after the selection has been recorded.
                    c.setChecked(!c.isChecked());
                }
            }
        } else {
            if (activityState.isBuffering()) {
                Activity activity = getActivity();
                NonNullChecks.requireNonNull(activity);
                MusicUtils2.playTrack(activity, track, activityState.getState());
                return;
            }
            if (!track.isNetResource()) {
                Observable.create(new Observable.OnSubscribe<Boolean>() {
                    @Override
                    public void call(Subscriber<? super Boolean> subscriber) {
                        subscriber.onNext(FileUtils.isExistingFile(track.getPath()));
                    }
                }).compose(RxUtils.applySchedulers()).subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean isExistingFile) {
                        if (!isExistingFile) {
                            ToastManager.getInstance().showMessageById(view.getContext(), R.string.error_audio_file);
                        } else {
                            Activity activity = getActivity();
                            NonNullChecks.requireNonNull(activity);
                            MusicUtils2.playTracksFromId(activity, tracks, position, playlistId);
                        }
                    }
                });
            } else {
                Activity activity = getActivity();
                NonNullChecks.requireNonNull(activity);
                if (MusicUtils2.checkTrackPlayable(activity, track)) {
                    Activity activity1 = getActivity();
                    NonNullChecks.requireNonNull(activity1);
                    MusicUtils2.playTracksFromId(activity1, tracks, position, playlistId);
                }
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        final boolean dragging;
        // Long press starts a drag through DragHelper only in normal mode and not while buffering;
        // the return value tells the list view whether the press was consumed.
        if (!editMode && !activityState.isBuffering()) {
            final Track track = tracks.get(position);
            dragging = DragHelper.getInstance().dragTrack(view, track, false);
        } else {
            dragging = false;
        }
        return dragging;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        MusicUtils2.onServiceBound(service);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        MusicUtils2.unregisterService();
    }

    /**
     * BucketListener callback, registered in onResume and removed in onPause.
     */
    @Override
    public void onChanged() {
        loadTracks();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Copies the arguments, including activity_state and the playlist entry, into the saved
        // state; without arguments nothing is added.
        outState.putAll(getArguments() != null ? getArguments() : new Bundle());
        super.onSaveInstanceState(outState);
    }

    /**
     * Creates updateHandler before the drop listener can fire. AnimateDismissAdapter wraps
     * trackAdapter and becomes the list's adapter, which is why the rest of the class notifies
     * through adapter.
     */
    public final void initListView() {
        trackAdapter = new TrackListAdapter2(getActivity(), tracks, this, activityState);
        trackAdapter.setActivity(getActivity());
        trackAdapter.bindListView(trackListView);
        updateHandler = new PlaylistUpdateHandler(getActivity().getContentResolver(), this);
        trackListView.setOnItemClickListener(this);
        trackListView.setSlideActionListener(this);
        // In compact mode, updateMouseListeners decides about the long-click listener instead.
        if (!isCompactMode(getActivity())) {
            trackListView.setOnItemLongClickListener(this);
        }
        trackListView.setDropListener(new DragSortListView.DropListener() {
            @Override
            public void drop(int oldPos, int newPos) {
                // Optimistic move: the check state and the list change first, and the provider
                // update follows. needRefresh stays false until onUpdateComplete.
                trackListView.moveCheckState(oldPos, newPos, trackListView.getCheckedItemPositions());
                final Track t = tracks.remove(oldPos);
                tracks.add(newPos, t);
                adapter.notifyDataSetChanged();
                needRefresh = false;
                // Same URI form that MediaStore.Audio.Playlists.Members.moveItem builds: the old
                // position as a path segment, move=true as a parameter, and the new position as
                // PLAY_ORDER.
                final Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external",
                        playlistId).buildUpon()
                        .appendEncodedPath(String.valueOf(oldPos))
                        .appendQueryParameter("move", "true").build();
                final ContentValues values = new ContentValues();
                values.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, newPos);
                final int[] posArray = new int[2];
                posArray[0] = oldPos;
                posArray[1] = newPos;
                // posArray comes back as the cookie in onUpdateComplete, which uses it to undo or
                // renumber.
                updateHandler.startUpdate(0, posArray, uri, values, null, null);
            }
        });

        // Lets the list view check or uncheck rows during a move; each call changes the state only
        // when it differs from needChecked.
        trackListView.setMoveListener(new DragSortListView.MoveListener() {
            @Override
            public void checkTo(int position, boolean needChecked) {
                if (trackListView.isItemChecked(position)) {
                    if (!needChecked) {
                        deselectTrack(position);
                    }
                } else if (needChecked) {
                    selectTrack(position);
                }
            }

            @Override
            public boolean isChecked(int position) {
                return trackListView.isItemChecked(position);
            }
        });
        adapter = new AnimateDismissAdapter<>(trackAdapter, new TrackDismissCallback());
        adapter.attachListView(trackListView);
        trackListView.setAdapter(adapter);
    }

    @Override
    public void onStart() {
        super.onStart();
        // A new PlaystateSwitcher is created on every start and dropped in onStop.
        playstateSwitcher = new PlaystateSwitcher(trackListView, trackAdapter);
        final Activity activity = getActivity();
        NonNullChecks.requireNonNull(activity);
        playstateSwitcher.register(activity);
        TracksContentObserver observer = new TracksContentObserver(new Handler(), this);
        observerRef = new WeakReference<>(observer);
        final Activity activity1 = getActivity();
        NonNullChecks.requireNonNull(activity1);
        // With notifyForDescendants false, only changes reported for membersUri itself reach the
        // observer; its Handler is created on the thread that calls onStart.
        activity1.getContentResolver().registerContentObserver(membersUri, false, observer);

    }

    @Override
    public void onStop() {
        super.onStop();
        final Activity activity = getActivity();
        NonNullChecks.requireNonNull(activity);
        // Undoes everything onStart registered, and also removes the sync-state observer added in
        // initContentView.
        playstateSwitcher.unregister(activity);
        playstateSwitcher = null;
        if (observerRef != null) {
            TracksContentObserver observer = observerRef.get();
            if (observer != null) {
                final Activity activity1 = getActivity();
                NonNullChecks.requireNonNull(activity1);
                activity1.getContentResolver().unregisterContentObserver(observer);
            }
        }
        if (observer != null) {
            SyncStateManager.getInstance().deleteObserver(observer);
            observer = null;
        }
    }

    public final void updateMouseListeners(ListTouchListener touchListener) {
        // touch handling is only active in normal mode outside edit mode
        final boolean isEdit = !(activityState.isIdle() && !isEditMode());
        Logger.d("TracksFragment isEditMode:" + isEditMode() + " isNormalMode:" + activityState.isIdle());
        if (isCompactMode(getActivity())) {
            ListView listView = this.trackListView;
            if (listView != null) {
                listView.setOnTouchListener(isEdit ? null : touchListener);
                this.trackListView.setOnGenericMotionListener(isEdit ? null : touchListener);
                this.trackListView.setOnItemLongClickListener(isEdit ? this : null);
            }
        }
        // Any drag in progress is stopped once editing or a non-idle state applies.
        if (isEdit && trackListView != null) {
            trackListView.stopDrag();
        }
    }

    /**
     * Shows the context menu for a track.
     *
     * @param x       popup x position
     * @param y       popup y position
     * @param allowed reorderable value
     */
    @Override
    public void onTrackMenuResult(final ListView parent,
            final SongInfo song,
            final Track track,
            final int position,
            final int x,
            final int y, boolean allowed) {
        // The like action from the menu is forwarded to setCollected; allowed and the track pass
        // straight to the menu builder.
        final ContextMenuBuilder builder = TabletContextMenuBuilder.buildPlaylistTrackMenu(getActivity(),
                TracksFragment.this,
                new TabletContextMenuBuilder.PlaylistMenuCallBack() {
                    @Override
                    public void like(SongInfo song, boolean like) {
                        TracksFragment.this.setCollected(song, like);
                    }
                }, allowed, track);
        builder.showPopup(getActivity(), parent, x, y);
    }
}
