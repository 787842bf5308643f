/*
 * Shows every track newest-added first (date_added descending) in a header-sectioned list that
 * lives inside a parent AllTracksFragment, and hands list gestures back to that parent. onLoadData
 * restarts loader 0. onLoadFinished swaps the cursor into the adapter, stores it here and in the
 * parent, pushes every row's Track to the parent and enables or disables play and shuffle from the
 * parent's edit and selection state. Clicks, slides and drag-checks read tracks from the shared
 * cursor by row index. Batch delete works out which rows and whole header sections vanish,
 * animates them out, then filters the cursor and runs the parent's batch action.
 */
package com.mitara.music.fragments;

import android.animation.Animator;
import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;

import app.util.NonNullChecks;
import app.music.util.ToastManager;
import app.music.util.Id3EditNavigator;
import app.music.util.FilterCursorLoader;
import app.music.util.DragHelper;
import app.music.util.MusicUtils;
import app.music.util.MusicUtils2;
import app.music.util.SimpleAnimatorListener;
import app.ui.adapter.AllTracksAdapter;
import app.dj.DeleteZoneListener;
import app.library.query.TrackQuery2;
import app.ui.touch.ListTouchListener;

import com.mitara.music.R;
import com.mitara.music.SmartisanApplication;
import com.mitara.music.base.SuperBaseFragment;
import com.mitara.music.entity.ShareFolder;
import com.mitara.music.entity.Track;
import com.mitara.music.service.PlayListService;
import com.mitara.music.ui.widgets.DragSortListView;
import com.mitara.music.utils.BucketHelper;
import com.mitara.music.utils.MultiDeleteAnimation;
import com.mitara.music.utils.PlaystateSwitcher;
import com.mitara.widget.smartList.HeadersListView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

public class SortedTrackByTimeFragment extends SuperBaseFragment implements LoaderManager.LoaderCallbacks<Cursor>,
        AdapterView.OnItemClickListener, DragSortListView.SlideActionListener, BucketHelper.BucketListener,
        DragSortListView.OnReadyToRemoveListener,
        AllTracksFragment.DeleteAnimatorListener,
        AdapterView.OnItemLongClickListener,
        AllTracksFragment.EndDeleteAnimationListener,
        PlayListService.TrackListlistener{

    /**
     * Last cursor from the loader, and the source of every position lookup in this class; it stays
     * null until the first non-null load result.
     */
    public Cursor cursor;
    public TrackQuery2 query;
    public AllTracksAdapter adapter;
    public AllTracksFragment allTracksFragment;
    public PlaystateSwitcher playstateSwitcher;
    public DeleteZoneListener deleteZoneListener;
    /**
     * Scroll state saved in onPause. The next onLoadFinished restores it once and then clears it,
     * so later reloads keep the current position.
     */
    public Parcelable listState;
    public HeadersListView listView;
    /**
     * Kept so that endDeleteAnimation can cancel a batch delete that is still running.
     */
    public MultiDeleteAnimation<HeadersListView> deleteAnimation;

    /**
     * Delegates to the query's entity mapping. Several callers treat a null result as meaning
     * there is no track at that row.
     */
    public Track getTrackAt(Cursor cursor, int position) {
        return query.getEntity(cursor, position);
    }

    @Override
    public boolean isCueFile(int pos) {
        // Reads the shared cursor, so pos is a row index into the current load rather than a list
        // position that counts headers.
        Cursor current = cursor;
        return MusicUtils.isCuaMimeAt(current, pos);
    }

    @Override
    public boolean canRemoved(int position) {
        // Every row may be slid out for removal.
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Descending date_added puts the most recently added tracks at the top of the list.
        query = new TrackQuery2(TrackQuery2.TrackQueryType.ALL, 0, "date_added" + " DESC");

        // The cast requires the parent to be an AllTracksFragment. Later lifecycle and click
        // methods use the result without a null check.
        allTracksFragment = (AllTracksFragment) getParentFragment();

    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        // id and bundle are ignored; the query builds the loader, which needs a live activity as
        // its context.
        Activity activity = getActivity();
        NonNullChecks.requireNonNull(activity);
        return query.getLoader((Context) activity);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        // Any open delete-zone dialog is dismissed on every load result, including a null one.
        if (deleteZoneListener != null) {
            deleteZoneListener.cancelDialog();
        }

        // A null cursor only zeroes the parent's count and returns. The adapter keeps its old
        // cursor and setUpdating(false) is not reached.
        if (cursor == null) {
            if (allTracksFragment != null) {
                allTracksFragment.setTrackCount(0);
            }
            return;
        }
        if (allTracksFragment != null) {
            allTracksFragment.setTrackCount(cursor.getCount());
            // Play and shuffle stay usable only when the parent has no selection state set and
            // edit mode is off.
            if (!allTracksFragment.isAnyStateSet() && !allTracksFragment.getEditModeChanger().isEditing()) {
                allTracksFragment.shuffleLayout.setEnabled(true);
                allTracksFragment.playLayout.setEnabled(true);
            } else {
                allTracksFragment.shuffleLayout.setEnabled(false);
                allTracksFragment.playLayout.setEnabled(false);
            }

            allTracksFragment.cursor = cursor;
        }

        adapter.swapCursor(cursor);

        // The scroll state is restored after the swap, once rows exist to scroll to.
        if (listState != null) {
            listView.onRestoreInstanceState(listState);
            listState = null;
        }

        // this.cursor is updated after the adapter swap, so position lookups here use the same
        // rows the list now shows.
        this.cursor = cursor;
        if (allTracksFragment != null) {
            syncTracks(this.cursor);
        }
        listView.setUpdating(false);
    }

    /**
     * Collects each row's Track in cursor order and hands the whole list to the parent. A 3-row
     * cursor sends tracks for rows 0, 1 and 2, and any null entity is added as it is.
     */
    public final void syncTracks(Cursor data) {

        int size = data.getCount();
        ArrayList<Track> tracks = new ArrayList<>();

        for (int i = 0; i < size; ++i) {
            Track t = getTrackAt(data, i);
            tracks.add(t);
        }
        allTracksFragment.onCheckedTracksUpdated(tracks);

    }

    @Override
    public void onLoaderReset(Loader<Cursor> Loader) {
        // Only the adapter drops its cursor here; the cursor field and the parent's copy are left
        // as they are.
        adapter.swapCursor(null);
    }

    @Override
    public void addToPlaylist(int position) {

        // The row is fetched through the list's adapter rather than the cursor. Positions whose
        // item is null or not a Track, such as header rows, do nothing.
        Adapter mAdapter = listView.getAdapter();
        Object item = mAdapter.getItem(position);
        if (item == null || (!(item instanceof Track))) {
            return;
        }
        Track track = (Track) item;
        Id3EditNavigator.addPlaylistPicker(this, track.getTrackId(), true);

    }

    @Override
    public void addToPlayqueue(int position) {
        // Uses the same adapter lookup as addToPlaylist, then appends the track to the play queue.
        Adapter mAdapter = listView.getAdapter();
        Object item = mAdapter.getItem(position);
        if (item == null || (!(item instanceof Track))) {
            return;
        }
        Track track = (Track) item;
        MusicUtils2.addTrack(track);

    }

    @Override
    public boolean remove(int position) {
        // A missing or closed cursor, or a position past the last row, returns false without
        // deleting. Otherwise the result is whatever deleteTrack reports.
        if (cursor == null || cursor.isClosed() || position >= cursor.getCount()) {
            return false;
        }

        Track track = getTrackAt(cursor, position);
        return MusicUtils.deleteTrack(getActivity(), track);
    }

    /**
     * True only when the row is the sole row of its header section; a missing neighbour counts as
     * another section. With headers A,B,B: position 0 gives true, 1 gives false (next shares B), 2
     * gives false (previous shares B).
     */
    @Override
    public boolean removeWithTitle(int position) {
        // Reads from the cursor field directly, so it assumes a load has already finished.
        Track current = query.getEntity(cursor, position);
        if (current == null) {
            return false;
        }
        int headerId = adapter.getTrackHeaderId(current);
        Track next = query.getEntity(cursor, position + 1);
        if (next != null && headerId == adapter.getTrackHeaderId(next)) {
           return false;
        }
        Track pre = query.getEntity(cursor, position - 1);
        if (pre == null) {
            return true;
        }

        if (headerId != adapter.getTrackHeaderId(pre)) {
            return true;
        }

        return false;
    }

    @Override
    public boolean onTouched() {
        // do nothing
        return false;
    }

    @Override
    public boolean onReady() {
        // do nothing
        return true;
    }

    @Override
    public void onFinish() {
        // do nothing
    }

    @Override
    public void edit(int position) {
        // The track is taken from the shared cursor. Tablet mode opens the tag editor from this
        // fragment; otherwise the activity navigates to it.
        Track track = getTrackAt(cursor, position);
        if (isTabletMode(getActivity())) {
            Id3EditNavigator.openTrackEditorTablet(this, track);
        } else {
            Id3EditNavigator.editTrackTags(getActivity(), track);
        }

    }

    @Override
    public boolean hasEditButton() {
        return true;
    }

    @Override
    public void endDeleteAnimation() {
        // The parent calls this to stop a batch delete. The animation is cancelled if one was
        // started, and the list's delete state is finished either way.
        if (deleteAnimation != null) {
            deleteAnimation.cancelAnimation();
        }

        listView.finishDelete();
    }

    @Override
    public boolean removeFromSameItemView() {
        return true;
    }


    @Override
    public void onLoadData() {
        // restartLoader drops any running load for id 0 and queries again, so every call ends in a
        // fresh onLoadFinished.
        getLoaderManager().restartLoader(0, null, this);
    }

    /**
     * Handed to the parent through setAnimatorListener. A reload starts when the parent's animation
     * ends.
     */
    public SimpleAnimatorListener animatorListener = new SimpleAnimatorListener() {
        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            onLoadData();
        }
    };

    /**
     * Splits the current rows into checked ones (position) and kept ones (darkPosition), and
     * removes checked tracks from darkGroupData so that only the survivors are left. A header
     * title is removed only if no survivor shares it. For rows A1, A2, B1 with A1 and B1 checked:
     * position is [0,2], darkPosition is [1] and the survivors are [A2]. Section B goes, and A
     * stays because A2 remains.
     */
    @Override
    public void doRemoveAction() {
        allTracksFragment.setRightButtonEnabled(false);
        final ArrayList<Track> darkGroupData = getAllTracks();
        HashSet<String> removeSections = new HashSet<>();
        final ArrayList<Integer> position = new ArrayList<>();
        final ArrayList<Integer> darkPosition = new ArrayList<>();

        Iterator<Track> iter = darkGroupData.iterator();
        int index = 0;
        // Works on a copy of the parent's checked set, so later changes to that set do not alter
        // this pass.
        HashSet<Track> cloneSet = new HashSet<>(allTracksFragment.getCheckedTrackSet());
        while (iter.hasNext()) {
            Track next = iter.next();
            String tag = adapter.getHeaderTitle(next);
            if (!cloneSet.contains(next)) {
                darkPosition.add(index);
            } else {
                position.add(index);
                if (!removeSections.contains(tag)) {
                    removeSections.add(tag);
                }

                iter.remove();
            }
            index++;
        }

        if (darkGroupData.isEmpty()) {
            darkGroupData.clear();
        }

        // Titles still used by a survivor are collected and then subtracted, leaving only sections
        // that lose every row.
        HashSet<String> darkSections = new HashSet<>();
        for (String tag : removeSections) {
            for (Track tt : darkGroupData) {
                String headtag = adapter.getHeaderTitle(tt);
                if (TextUtils.equals(headtag, tag)) {
                    darkSections.add(tag);
                }
            }
        }

        removeSections.removeAll(darkSections);
        // The list and the animation both receive the sections that end up empty.
        listView.setDeletedHeaderSections(removeSections);

        final ArrayList<Integer> deleteTags = position;
        deleteAnimation = new MultiDeleteAnimation<HeadersListView>(listView, true) {
            @Override
            public void onDeleteStarted() {
            }

            @Override
            public void onDeleteFinished() {
                // When the animation ends, a filtered cursor is narrowed to the surviving row
                // indexes. The parent then gets the survivor count for its footer and runs its
                // batch action, and an empty adapter resets edit mode.
                if (cursor instanceof FilterCursorLoader.FilteredCursor) {
                    ((FilterCursorLoader.FilteredCursor) cursor).applyFilter(darkPosition);
                }

                allTracksFragment.updateFooter(darkPosition.size());
                adapter.notifyDataSetChanged();
                allTracksFragment.performBatchAction();

                if (adapter.getCount() == 0) {
                    allTracksFragment.resetEditState();
                }
            }
        };

        MultiDeleteAnimation<HeadersListView> animation = deleteAnimation;
        // The survivor count is passed to the animation before it starts.
        animation.setDeleteMode(darkGroupData.size());
        animation.setHeaderTags(removeSections);
        // Checked row indexes animate out while the darkPosition rows stay.
        animation.startDelete(deleteTags, darkPosition);
    }

    /**
     * Snapshot of every row's Track from the shared cursor, in row order. It dereferences the
     * cursor directly, so a load must have finished.
     */
    public final ArrayList<Track> getAllTracks() {
        ArrayList<Track> darkGroupData = new ArrayList<>();
        final int cursorSize = cursor.getCount();
        for (int i = 0; i < cursorSize; ++i) {
            Track track = getTrackAt(cursor, i);
            darkGroupData.add(track);
        }

        return darkGroupData;
    }


    @Override
    public boolean isSheletered() {
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Edit mode, or any parent selection state, switches the list to multi-choice and blocks
        // slide-to-remove, play and shuffle; otherwise slide-to-remove is enabled.
        boolean nowInEditState = allTracksFragment.getEditModeChanger().isEditing();
        ShareFolder.newClickFolder(!nowInEditState).call();
        if (allTracksFragment.isAnyStateSet() || nowInEditState) {
            listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
            allTracksFragment.shuffleLayout.setEnabled(false);
            allTracksFragment.playLayout.setEnabled(false);
            listView.setRemoveEnabled(false);
        } else {
            listView.setRemoveEnabled(true);
        }
        adapter.setHeaderFlag(allTracksFragment.isAnyStateSet());

        listView.setAdapter(adapter);
        // Compact mode adds a touch helper that reacts to header touches and is handed to the
        // parent as its mouse listener.
        if (isCompactMode(getActivity())) {
            helper = new ListTouchListener(getActivity(), 1, listView);
            helper.setOnVoiceCommandListener(this);
            helper.setHeaderTouchEnabled(true);
            allTracksFragment.setMouseListener(helper);
        }

        // The first load starts after the adapter is set on the list, since onLoadFinished swaps
        // its cursor into that adapter.
        onLoadData();

        // Drag-over checking. In edit mode the adapter's check flags decide. Otherwise a row
        // counts as checked when its track is in the parent's playlist, and checkTo adds or
        // removes the track only when the requested state differs from the current one.
        listView.setMoveListener(new DragSortListView.MoveListener() {
            @Override
            public boolean isChecked(int position) {
                Track track = getTrackAt(cursor, position);
                boolean editorMode = allTracksFragment.getEditModeChanger().isEditing();
                return editorMode? adapter.isChecked(position)
                        : allTracksFragment.isTrackInPlaylist(track);
            }

            @Override
            public void checkTo(int position, boolean checked) {
                Track track = getTrackAt(cursor, position);
                if (track == null) {
                    return;
                }

                // Edit mode returns early and skips the notifyDataSetChanged below.
                if (allTracksFragment.getEditModeChanger().isEditing()) {
                    adapter.setChecked(position, checked);
                    return;
                } else {
                    if (allTracksFragment.isTrackInPlaylist(track)) {
                        if (!checked) {
                            listView.setItemChecked(position, false);
                            allTracksFragment.removeTrackFromPlaylist(track);
                        }
                    } else {
                        if (checked) {
                            listView.setItemChecked(position, checked);
                            allTracksFragment.addTrackToPlaylist(track);
                        }
                    }
                }

                adapter.notifyDataSetChanged();
            }
        });

        adapter.setOnCheckItemChangedListener(allTracksFragment.getCheckItemChangedListener());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Relies on allTracksFragment from onCreate; the adapter, the click and slide listeners
        // and the delete zone are all bound to the list built here.
        View content = inflater.inflate(R.layout.smartisan_all_tracks_fragment, container, false);

        listView = (HeadersListView) content.findViewById(R.id.track_list_view);

        adapter = new AllTracksAdapter(getActivity(), R.layout.smartisan_all_tracks_item,
                null, new String[] { }, new int[] { }, 0, allTracksFragment, query, listView);
        // Registers for playlist-service track events; onDestroyView removes this registration.
        PlayListService.getInstance().addTrackListener(this);
        adapter.setActivity(getActivity());

        allTracksFragment.setListView(listView);
        // set the listener for the loader
        allTracksFragment.setAnimatorListener(animatorListener);
        allTracksFragment.setEndDeleteListener(this);
        // Long-click dragging is not wired when the activity is an external-display one.
        if (!MusicUtils2.isExtDisplayActivity(getActivity())) {
            listView.setOnItemLongClickListener(this);
        }
        listView.setOnItemClickListener(this);
        listView.setSlideActionListener(this);
        listView.setReadyToRemoveListener(this);
        adapter.setSlideActionListener(this);
        deleteZoneListener = new DeleteZoneListener(getActivity(), 0,
                listView);
        listView.setRemoveItemListener(deleteZoneListener);
        bindInsetsFor(allTracksFragment.isInEditMode(), listView, null);
        bindList(listView, query);
        return content;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any load the query still has running.
        query.cancelLoad();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Clears the list view and animator listener that onCreateView gave the parent, and
        // unregisters from the playlist service.
        allTracksFragment.setListView(null);
        allTracksFragment.setAnimatorListener(null);
        PlayListService.getInstance().removeTrackListener(this);
        listView = null;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
        if (allTracksFragment.getEditModeChanger().isEditing()) {
            adapter.toggleChecked(index);
            return;
        }
        Track track = getTrackAt(cursor, index);
        if (track == null) {
            return;
        }

        if (allTracksFragment.hasSecondState()) {
            Activity activity = getActivity();
            NonNullChecks.requireNonNull(activity);
            MusicUtils2.playTrack(activity, track, allTracksFragment.getSortMode());
        } else if (allTracksFragment.hasFirstState()) {
            if (allTracksFragment.isTrackInPlaylist(track)) {
                allTracksFragment.removeTrackFromPlaylist(track);
                ListView listView = this.listView;
                listView.setItemChecked(index, false);
            } else {
                allTracksFragment.addTrackToPlaylist(track);
                ListView listView = this.listView;
                listView.setItemChecked(index, true);
            }
            adapter.notifyDataSetChanged();
        } else {
            Activity activity = getActivity();
            NonNullChecks.requireNonNull(activity);
            if (MusicUtils2.checkTrackAvailable((Context) activity, track)) {
                MusicUtils2.playCursorAt(SmartisanApplication.getApplication(), cursor, index);
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int index, long id) {
        // Returns false in any selection state or in edit mode, which leaves the event unconsumed.
        // Otherwise it consumes the event and starts a drag, showing a toast if the drag is
        // refused.
        if (allTracksFragment.isAnyStateSet() || allTracksFragment.getEditModeChanger().isEditing()) {
            return false;
        }

        Track track = getTrackAt(cursor, index);
        if (track == null) {
            return true;
        }
        if (!DragHelper.getInstance().dragTrack(view, track)) {
            ToastManager.getInstance().showMessage(view.getContext(), getString(33882112));
        }
        return true;
    }

    @Override
    public void onStartRemove() {
        // A slide removal disables play and shuffle; onLoadFinished turns them back on after the
        // next load if no selection state is set.
        allTracksFragment.shuffleLayout.setEnabled(false);
        allTracksFragment.playLayout.setEnabled(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (listView != null) {
            // Saves the scroll state for the next onLoadFinished and blocks drag moves while
            // paused; onResume allows them again.
            listState = listView.onSaveInstanceState();
            listView.setAllowToMove(false);
        }
        if (deleteZoneListener != null) {
            deleteZoneListener.cancelDialog();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (listView != null) {
            listView.setAllowToMove(true);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        BucketHelper.getInstance(getActivity()).addListener(this);
        // The switcher is rebuilt on each start because onStop unregisters it and sets it to null.
        if (playstateSwitcher == null) {
            playstateSwitcher = new PlaystateSwitcher(listView, adapter);
        }
        playstateSwitcher.register(getActivity());
        allTracksFragment.setDeleteListener(this);
    }


    @Override
    public void onStop() {
        // Undoes onStart: removes the bucket listener, unregisters and drops the switcher, then
        // releases the list state before the superclass stops.
        Activity activity = getActivity();
        NonNullChecks.requireNonNull(activity);
        BucketHelper.getInstance((Context) activity).removeListener(this);
        Activity current = getActivity();
        NonNullChecks.requireNonNull(current);
        playstateSwitcher.unregister((Context) current);
        playstateSwitcher = null;
        allTracksFragment.onNoOp();

        listView.releaseState();
        super.onStop();
    }

    @Override
    public void onChanged() {
        onLoadData();
    }

    @Override
    public void onChanged(int event) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
