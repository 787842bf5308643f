/*
 * Shows every track in a list with section headers, sorted by name, and keeps it in step with the
 * parent AllTracksFragment. Data comes in through loader 0, which is built by TrackQuery2. It is
 * restarted on resume, on bucket changes, and when the parent's animator ends. onLoadFinished
 * swaps the cursor into the adapter, stores it both here and on the parent, shows or hides the
 * letter quick bar, and pushes the row tracks up to the parent. Clicks, drag-checks, slide actions
 * and batch deletes all branch on the parent's mode: editing, its first or second state, or normal
 * playback. onCreate must run before onCreateView, because the parent reference it takes is used
 * throughout view setup.
 */
package com.mitara.music.fragments;

import android.animation.Animator;
import android.app.LoaderManager;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Toast;

import app.ui.adapter.TrackListAdapter;
import app.dj.DeleteZoneListener;
import app.library.query.TrackQuery2;
import app.ui.quickbar.LetterGridListener;
import app.ui.touch.ListTouchListener;
import app.music.util.DragHelper;
import app.music.util.FilterCursorLoader;
import app.music.util.Id3EditNavigator;
import app.music.util.MusicUtils;
import app.music.util.MusicUtils2;
import app.music.util.PinyinUtils;
import app.music.util.SimpleAnimatorListener;
import app.music.util.ToastManager;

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

import mitara.widget.letters.QuickBarEx;

public class SortedTrackByNameFragment extends SuperBaseFragment implements LoaderManager.LoaderCallbacks<Cursor>,
        AdapterView.OnItemClickListener, DragSortListView.SlideActionListener, BucketHelper.BucketListener,
        AllTracksFragment.DeleteAnimatorListener, AllTracksFragment.OnDismissQuickBarListener,
        AdapterView.OnItemLongClickListener, AllTracksFragment.EndDeleteAnimationListener,
        PlayListService.TrackListlistener {

    /**
     * Set in onCreateView and cleared in onDestroyView and onDetach; onPause and onResume check it
     * for null before use.
     */
    public HeadersListView headersListView;
    /**
     * Scroll state saved in onPause and restored once in onLoadFinished after the new cursor is
     * swapped in, then cleared so later reloads keep the current position.
     */
    public Parcelable listState;
    public TrackListAdapter adapter;
    public AllTracksFragment allTracksFragment;
    public QuickBarEx quickBar;
    /**
     * Latest cursor from onLoadFinished, also copied to the parent's cursor field; every position
     * lookup here reads it, and it stays null until the first load with a cursor finishes.
     */
    public Cursor cursor;
    public DeleteZoneListener deleteZoneListener;
    public PlaystateSwitcher playstateSwitcher;
    /**
     * Supplies both the loader and the mapping from a cursor position to a Track; its pending load
     * is cancelled in onDestroy.
     */
    public TrackQuery2 trackQuery;
    /**
     * Animation from the most recent doRemoveAction, kept so endDeleteAnimation can cancel it.
     */
    public MultiDeleteAnimation<HeadersListView> deleteAnimation;
    public LetterGridListener letterGridListener = new LetterGridListener() {
        @Override
        public void onLetterGridShow() {
        }

        @Override
        public boolean onLetterChanged(String letter, int sectionIndex) {
            // The list is moved before the result is checked. A negative position means no section
            // starts with that letter, so the listener reports failure and shows a hint toast only
            // when sectionIndex is 1.
            int section = adapter.getPositionForLetter(letter.charAt(0));
            headersListView.setSelection(section);
            if (section >= 0) {
                return true;
            } else {
                if (sectionIndex == 1) {
                    showLetterHint(letter);
                }
                return false;
            }
        }
    };

    /**
     * Handed to the parent in onCreateView; when the parent's animation ends, loader 0 is
     * restarted so the list reloads from the provider.
     */
    public SimpleAnimatorListener animatorListener = new SimpleAnimatorListener() {
        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            getLoaderManager().restartLoader(0, null, SortedTrackByNameFragment.this);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        trackQuery = new TrackQuery2();
        allTracksFragment = (AllTracksFragment) getParentFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // The adapter starts with no cursor and empty column mappings; rows arrive later through
        // swapCursor in onLoadFinished.
        View view = inflater.inflate(R.layout.all_tracks_mixed, container, false);
        headersListView = (HeadersListView) view.findViewById(R.id.list);
        adapter = new TrackListAdapter(getActivity(), R.layout.all_playlists_item, null,
                new String[]{}, new int[]{}, 0, allTracksFragment, trackQuery, headersListView);
        // Registration is undone in onDestroyView, so each created view adds exactly one listener.
        PlayListService.getInstance().addTrackListListener(this);
        adapter.setActivity(getActivity());
        // Gives the parent this list and this fragment's listeners; onDestroyView clears the list,
        // animator and edit-mode listener again.
        allTracksFragment.setListView(headersListView);
        allTracksFragment.setAnimatorListener(animatorListener);
        allTracksFragment.setEditModeListener(this);
        allTracksFragment.setEndDeleteListener(this);
        // Callbacks for swipe removal on the list. While a removal runs, play and shuffle are
        // disabled and the quick bar may be hidden; onFinish restores the bar.
        headersListView.setReadyToRemoveListener(new DragSortListView.OnReadyToRemoveListener() {

            @Override
            public void onStartRemove() {
                allTracksFragment.shuffleLayout.setEnabled(false);
                allTracksFragment.playLayout.setEnabled(false);
            }

            @Override
            public void onFinish() {
                // Uses the same rule as onLoadFinished: 31 rows show the bar and letter index,
                // while 30 rows hide them.
                if (cursor != null) {
                    if (cursor.getCount() > 30) {
                        quickBar.setVisibility(View.VISIBLE);
                        adapter.setLetterIndexShown(true);
                    } else {
                        quickBar.setVisibility(View.GONE);
                        adapter.setLetterIndexShown(false);
                    }
                }
            }

            @Override
            public boolean onTouched() {
                // A touch while the letter grid is open only closes the grid and is consumed, so
                // it does not start a removal.
                if (!quickBar.isLetterGridHidden()) {
                    quickBar.hideLetterGrid();
                    return true;
                }
                return false;
            }

            @Override
            public boolean onReady() {
                // Removal may proceed only when the letter grid is hidden, and the whole quick bar
                // is hidden for its duration.
                if (quickBar.isLetterGridHidden()) {
                    quickBar.setVisibility(View.GONE);
                    return true;
                }
                return false;
            }

            @Override
            public boolean isSheletered() {
                return quickBar.isLetterGridShown();
            }
        });
        // Assigned after the removal callbacks are registered; those callbacks read the field when
        // they run, not when they are created.
        quickBar = (QuickBarEx) view.findViewById(R.id.letter_grid);
        quickBar.setLongPressEnabled(false);
        quickBar.setQBListener(letterGridListener);
        headersListView.setOnItemClickListener(this);
        headersListView.setSlideActionListener(this);
        adapter.setSlideActionListener(this);
        // Its dialog is cancelled on pause and on every finished load.
        deleteZoneListener = new DeleteZoneListener(getActivity(), 0, headersListView);
        headersListView.setRemoveItemListener(deleteZoneListener);
        bindInsetsFor(allTracksFragment.isInEditMode(), headersListView, quickBar);
        bindList(headersListView, trackQuery);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops a query still running for this fragment once it is destroyed.
        trackQuery.cancelLoad();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        allTracksFragment.setListView((DragSortListView) null);
        allTracksFragment.setAnimatorListener(null);
        allTracksFragment.setEditModeListener(null);
        adapter.setListView(null);
        PlayListService.getInstance().removeTrackListListener(this);
        headersListView = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Destroying loader 0 here means no further onLoadFinished calls reach this fragment after
        // detach.
        getLoaderManager().destroyLoader(0);
        adapter = null;
        headersListView = null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // In compact mode, a touch helper is attached to the list and shared with the parent.
        if (isCompactMode(getActivity())) {
            helper = new ListTouchListener(getActivity(), 1, headersListView);
            helper.setOnVoiceCommandListener(this);
            helper.setHeaderTouchEnabled(true);
            allTracksFragment.setMouseListener(helper);
        }
        boolean isEditMode = allTracksFragment.getEditModeChanger().isEditing();
        ShareFolder.newClickFolder(!isEditMode).call();
        // When editing or in any parent state, the list takes multiple checks, play and shuffle
        // are off, and swipe removal is disabled; otherwise swipe removal is enabled.
        if (allTracksFragment.isAnyStateSet() || isEditMode) {
            headersListView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
            allTracksFragment.shuffleLayout.setEnabled(false);
            allTracksFragment.playLayout.setEnabled(false);
            headersListView.setRemoveEnabled(false);
        } else {
            headersListView.setRemoveEnabled(true);
        }
        adapter.setHideMoreButton(allTracksFragment.isAnyStateSet());
        // The load is started before the adapter is attached; the cursor arrives asynchronously
        // through onLoadFinished.
        onLoadData();
        headersListView.setAdapter(adapter);

        if (!MusicUtils2.isTabletActivity(getActivity())) {
            headersListView.setOnItemLongClickListener(this);
        }
        // Lets a drag across rows check or uncheck each row it passes.
        headersListView.setMoveListener(new DragSortListView.MoveListener() {

            @Override
            public void checkTo(int position, boolean checked) {
                Track track = getTrackAt(cursor, position);
                if (track == null) {
                    return;
                }
                // In edit mode the adapter holds the checks. Otherwise checks mirror playlist
                // membership, and a row changes only when the requested state differs: checked and
                // absent adds the track, unchecked and present removes it. Passing the same row
                // again therefore adds no duplicates.
                if (allTracksFragment.getEditModeChanger().isEditing()) { // Edit mode.
                    adapter.setTrackChecked(position, checked);
                } else {
                    if (allTracksFragment.isTrackInPlaylist(track)) {
                        if (!checked) {
                            headersListView.setItemChecked(position, false);
                            allTracksFragment.removeTrackFromPlaylist(track);
                        }
                    } else if (checked) {
                        headersListView.setItemChecked(position, checked);
                        allTracksFragment.addTrackToPlaylist(track);
                    }
                }

            }

            @Override
            public boolean isChecked(int position) {
                Track track = getTrackAt(cursor, position);
                if (allTracksFragment.getEditModeChanger().isEditing()) { // Edit mode.
                    return adapter.isTrackChecked(position);
                } else {
                    return allTracksFragment.isTrackInPlaylist(track);
                }
            }
        });
        adapter.setOnCheckItemChangedListener(allTracksFragment.getCheckItemChangedListener());
    }

    @Override
    public Loader<Cursor> onCreateLoader(int arg0, Bundle arg1) {
        // Each restart builds a new loader from trackQuery.
        return trackQuery.getLoader(getActivity());
    }

    @Override
    public void onLoaderReset(Loader<Cursor> arg0) {
        // Drops the cursor from the adapter when the loader's data becomes invalid.
        adapter.swapCursor(null);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (headersListView != null) {
            // Keeps the scroll position for the next load and blocks drag moves while paused.
            listState = headersListView.onSaveInstanceState();
            headersListView.setAllowToMove(false);
        }
        if (deleteZoneListener != null) {
            deleteZoneListener.cancelDialog();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (headersListView != null) {
            headersListView.setAllowToMove(true);
        }
        // Every resume reloads, so changes made elsewhere while paused are picked up.
        onLoadData();
    }

    @Override
    public void onStart() {
        super.onStart();
        BucketHelper.getInstance(getActivity()).addListener(this);
        // A switcher is created on each start, because onStop registers it out and sets it to
        // null.
        if (playstateSwitcher == null) {
            playstateSwitcher = new PlaystateSwitcher(headersListView, adapter);
        }
        playstateSwitcher.register(getActivity());
        allTracksFragment.setDeleteListener(this);
    }

    @Override
    public void onStop() {
        BucketHelper.getInstance(getActivity()).removeListener(this);
        playstateSwitcher.unregister(getActivity());
        playstateSwitcher = null;
        allTracksFragment.onNoOp();
        headersListView.resetState();
        super.onStop();
    }

    @Override
    public void onLoadFinished(Loader<Cursor> arg0, Cursor cursor) {
        if (deleteZoneListener != null) {
            deleteZoneListener.cancelDialog();
        }
        // A null cursor only resets the parent's count to 0; the adapter and the stored cursor
        // keep their old values.
        if (cursor == null) {
            if (allTracksFragment != null) {
                allTracksFragment.setTrackCount(0);
            }
            return;
        } else {
            if (allTracksFragment != null) {
                allTracksFragment.setTrackCount(cursor.getCount());
                // Play and shuffle are enabled only when no parent state is set and editing is
                // off.
                if (allTracksFragment.isAnyStateSet() || allTracksFragment.getEditModeChanger().isEditing()) {
                    allTracksFragment.shuffleLayout.setEnabled(false);
                    allTracksFragment.playLayout.setEnabled(false);
                } else {
                    allTracksFragment.shuffleLayout.setEnabled(true);
                    allTracksFragment.playLayout.setEnabled(true);
                }
            }
        }
        this.adapter.setSortMode(1);
        adapter.swapCursor(cursor);
        // Restored after the swap so that the saved positions exist in the new data.
        if (listState != null) {
            headersListView.onRestoreInstanceState(listState);
            listState = null;
        }
        this.cursor = cursor;
        if (allTracksFragment != null) {
            allTracksFragment.cursor = cursor;
        }
        // More than 30 rows shows the letter quick bar and the letter index, so 31 rows show them
        // and 30 do not.
        if (cursor.getCount() > 30) {
            quickBar.setVisibility(View.VISIBLE);
            adapter.setLetterIndexShown(true);
        } else {
            quickBar.setVisibility(View.GONE);
            adapter.setLetterIndexShown(false);
        }
        this.adapter.notifyDataSetChanged();
        // Sends the parent one Track for every row of the new cursor.
        updateTrackList(cursor);
        headersListView.setRefreshing(false);
    }

    /**
     * Builds one Track for each position from 0 to count minus 1 through the adapter and hands the
     * list to the parent; an empty cursor gives an empty list.
     */
    public final void updateTrackList(Cursor cursor) {
        int size = cursor.getCount();
        ArrayList<Track> trackListInfos = new ArrayList<Track>();
        for (int i = 0; i < size; i++) {
            Track trackInfo = adapter.getEntity(i);
            trackListInfos.add(trackInfo);
        }
        allTracksFragment.onCheckedTracksUpdated(trackListInfos);
    }

    /**
     * Several callers treat a null result as "no track at this position" and stop.
     */
    public Track getTrackAt(Cursor cursor, int position) {
        return trackQuery.getEntity(cursor, position);
    }

    /**
     * The toast text comes from the slide_to_char resource, filled with the upper-cased letter and
     * the app name.
     */
    public final void showLetterHint(String letter) {
        Toast toast = ToastManager.getInstance().createToast(getActivity(), getString(R.string.slide_to_char, letter.toUpperCase(), getString(R.string.app_name)),
                Toast.LENGTH_SHORT);
        toast.show();
    }

    @Override
    public boolean hasEditButton() {
        return true;
    }

    @Override
    public boolean removeFromSameItemView() {
        return true;
    }

    @Override
    public boolean canRemoved(int position) {
        return true;
    }

    @Override
    public boolean removeWithTitle(int position) {
        // Returns true only when this row is alone in its sort-index section, so removing it also
        // removes the header. The next row must be missing or have a different index, and the
        // previous row must be missing or differ. For indexes A, B, C at rows 0 to 2, all three
        // rows give true.
        Track track = trackQuery.getEntity(cursor, position);
        if (track != null) {
            char c = PinyinUtils.getSortIndex(track.getTrackName());
            Track next = trackQuery.getEntity(cursor, position + 1);
            if (next == null || c != PinyinUtils.getSortIndex(next.getTrackName())) {
                Track pre = trackQuery.getEntity(cursor, position - 1);
                if (pre == null || c != PinyinUtils.getSortIndex(pre.getTrackName())) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean isCueFile(int position) {
        // Delegates the check to MusicUtils for the cursor row at this position.
        return MusicUtils.isCuaMimeAt(cursor, position);
    }

    @Override
    public boolean remove(int position) {
        // A missing or closed cursor, or a position at or past the end, returns false with nothing
        // deleted; otherwise the result is whatever deleteTrack returns.
        if (cursor == null || cursor.isClosed() || position >= cursor.getCount()) {
            return false;
        }
        Track track = getTrackAt(cursor, position);
        return MusicUtils.deleteTrack(getActivity(), track);
    }

    @Override
    public void addToPlaylist(int position) {
        // Reads the item from the adapter the list currently reports; only Track items are acted
        // on, which also rules out null.
        Object track = headersListView.getAdapter().getItem(position);
        if (track != null && track instanceof Track) {
            Id3EditNavigator.addPlaylistPicker(this, ((Track) track).getTrackId(), true);
        }
    }

    @Override
    public void addToPlayqueue(int position) {
        // Same lookup as addToPlaylist, then appends the track to the play queue.
        Object track = headersListView.getAdapter().getItem(position);
        if (track != null && track instanceof Track) {
            MusicUtils2.addTrack(((Track) track));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
        Track track = getTrackAt(cursor, position);
        if (track == null) {
            return;
        }
        Log.d("SortByNameFragment", "onItemClick start, track:" + track);
        if (allTracksFragment.getEditModeChanger().isEditing()) {
            Log.d("SortByNameFragment", "onItemClick, in editMode");
            adapter.toggleChecked(position);
            return;
        } else if (allTracksFragment.hasSecondState()) {
            Log.d("SortByNameFragment", "onItemClick, in editRingtoneMode");
            MusicUtils2.playTrack(getActivity(), track, allTracksFragment.getSortMode());
        } else if (allTracksFragment.hasFirstState()) {
            Log.d("SortByNameFragment", "onItemClick, in addToPlayListMode");
            if (allTracksFragment.isTrackInPlaylist(track)) {
                allTracksFragment.removeTrackFromPlaylist(track);
                headersListView.setItemChecked(position, false);
            } else {
                allTracksFragment.addTrackToPlaylist(track);
                headersListView.setItemChecked(position, true);
            }
            adapter.notifyDataSetChanged();
        } else {
            if (MusicUtils2.checkTrackAvailable(getActivity(), track)) {
                Log.d("SortByNameFragment", "onItemClick, normal mode, playTrack");
                // Plays from the whole cursor at this position, so the rest of this list follows
                // it.
                MusicUtils2.playCursorAt(SmartisanApplication.getApplication(), cursor, position);
            }
        }

        Log.d("SortByNameFragment", "onItemClick end");
    }

    @Override
    public void onChanged(int what) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onChanged() {
        onLoadData();
    }

    /**
     * One Track per cursor row, taken through trackQuery rather than the adapter.
     */
    public final ArrayList<Track> getTrackList() {
        int size = cursor.getCount();
        ArrayList<Track> trackList = new ArrayList<Track>();
        for (int i = 0; i < size; i++) {
            Track track = getTrackAt(cursor, i);
            trackList.add(track);
        }
        return trackList;
    }

    @Override
    public void onLoadData() {
        getLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public void doRemoveAction() {
        allTracksFragment.setRightButtonEnabled(false);
        ArrayList<Track> trackList = getTrackList();
        HashSet<String> removedHeaderTags = new HashSet<String>();
        final ArrayList<Integer> deleteIndexList = new ArrayList<Integer>();
        final ArrayList<Integer> rightIndexList = new ArrayList<Integer>();
        int i = 0;
        // i counts original positions even as checked tracks are removed from trackList, so both
        // index lists refer to the cursor as loaded.
        for (Iterator<Track> iterator = trackList.iterator(); iterator.hasNext(); i++) {
            Track track = iterator.next();
            // Membership depends on how Track defines equality and hashing.
            if (new HashSet<Track>(allTracksFragment.getCheckedTrackSet()).contains(track)) {
                deleteIndexList.add(i);
                if (!removedHeaderTags.contains(track.getSection())) {
                    removedHeaderTags.add(track.getSection());
                }
                iterator.remove();
            } else {
                rightIndexList.add(i);
            }
        }
        // Any section that still has a surviving track keeps its header.
        HashSet<String> reservestags = new HashSet<String>();
        for (String tag : removedHeaderTags) {
            for (Iterator<Track> iterator = trackList.iterator(); iterator.hasNext(); ) {
                Track track = iterator.next();
                if (TextUtils.equals(track.getSection(), tag)) {
                    reservestags.add(tag);
                }
            }
        }
        removedHeaderTags.removeAll(reservestags);
        headersListView.setDeletedHeaderSections(removedHeaderTags);
        deleteAnimation = new MultiDeleteAnimation<HeadersListView>(headersListView, true) {

            @Override
            public void onDeleteStarted() {

            }

            @Override
            public void onDeleteFinished() {
                // When the cursor is a filtered one, it is narrowed to the kept indexes, so the
                // adapter shows only the survivors without a reload.
                if (cursor instanceof FilterCursorLoader.FilteredCursor) {
                    ((FilterCursorLoader.FilteredCursor) cursor).applyFilter(rightIndexList);
                }
                allTracksFragment.updateFooter(rightIndexList.size());
                adapter.notifyDataSetChanged();
                allTracksFragment.performBatchAction();
                // When no rows remain, the parent leaves its edit state.
                if (adapter.getCount() == 0) {
                    allTracksFragment.resetEditState();
                }
            }
        };
        // trackList now holds only the survivors, so this passes the kept count.
        deleteAnimation.setDeleteMode(trackList.size());
        deleteAnimation.setHeaderTags(removedHeaderTags);
        deleteAnimation.startDelete(deleteIndexList, rightIndexList);
    }

    @Override
    public void edit(int position) {
        Track track = getTrackAt(cursor, position);
        if (isTabletMode(getActivity())) {
            Id3EditNavigator.openTrackEditorTablet(this, track);
        } else {
            Id3EditNavigator.editTrackTags(getActivity(), track);
        }
    }

    @Override
    public void endDeleteAnimation() {
        if (deleteAnimation != null) {
            deleteAnimation.cancelAnimation();
        }
        headersListView.finishDeleteAnimation();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> arg0, View view, int position, long arg3) {
        // When editing or in any parent state, the long click is not consumed. Otherwise it is
        // always consumed, and a failed drag shows a message.
        if (allTracksFragment.isAnyStateSet() || allTracksFragment.getEditModeChanger().isEditing()) {
            return false;
        }
        Track track = getTrackAt(cursor, position);
        if (track != null && !DragHelper.getInstance().dragTrack(view, track)) {
            ToastManager.getInstance().showMessage(view.getContext(), getString(33882112));
        }
        return true;
    }

    @Override
    public void onQuickBarDismissed() {
        if (quickBar != null && quickBar.isLetterGridShown()) {
            quickBar.hideLetterGrid();
        }
    }
}
