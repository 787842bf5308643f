/*
 * Lists the tracks of one directory and lets the user play, queue, check, drag, delete or edit
 * them. onCreate reads the directory and activity state from the arguments and builds the
 * TrackQuery2 that every position lookup uses. initContentView wires the buttons, quick bar and
 * list, and onActivityCreated attaches the adapter and starts loader 0. Each finished load
 * replaces mCursor, which later clicks, drags and removals index by list position. What a click or
 * drag does depends on mActivityState: it plays tracks, toggles membership in the PlayListService
 * playlist, or is ignored.
 */
package com.mitara.music.fragments;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import app.music.util.ToastManager;
import app.music.util.Id3EditNavigator;
import app.music.util.DragHelper;
import app.music.util.TrackUtils;
import app.music.util.MusicUtils2;
import app.music.util.PinyinUtils;
import app.ui.adapter.DirTrackAdapter;
import app.ui.quickbar.LetterGridListener;
import app.cloud.bean.SongInfo;
import app.dj.DeleteZoneListener;
import app.library.query.TrackQuery2;
import app.ui.touch.ListTouchListener;
import app.util.NonNullChecks;

import com.mitara.music.ActivityState;
import com.mitara.music.R;
import com.mitara.music.SmartisanApplication;
import com.mitara.music.base.AnimationFragment;
import com.mitara.music.entity.Directory;
import com.mitara.music.entity.Track;
import com.mitara.music.service.PlayListService;
import com.mitara.music.tablet.base.TabletContextMenuBuilder;
import com.mitara.music.ui.widgets.DragSortListView;
import com.mitara.music.utils.BucketHelper;
import com.mitara.music.utils.PlaystateSwitcher;
import com.mitara.music.views.StateLinearLayout;
import com.mitara.widget.smartList.HeadersListView;

import java.util.ArrayList;

import mitara.widget.TitleBar;
import mitara.widget.letters.QuickBarEx;

/**
 * Acts as the loader callback for the track cursor, the slide and remove handler for the drag-sort
 * list, and a BucketHelper listener that reloads when notified.
 */
public class DirTrackFragment extends AnimationFragment implements LoaderManager.LoaderCallbacks<Cursor>,
        DragSortListView.SlideActionListener, BucketHelper.BucketListener, AdapterView.OnItemLongClickListener {
    public QuickBarEx mQuickBar;
    /**
     * Saved in onPause and applied only once, by the next onLoadFinished, which then clears it so
     * later reloads keep the current scroll position.
     */
    public Parcelable mListState;
    /**
     * Latest cursor delivered to onLoadFinished; it stays null until the first load, and all
     * position-based track lookups read from it.
     */
    public Cursor mCursor;
    public DirTrackAdapter mAdapter;
    public StateLinearLayout mAddLayout;
    public StateLinearLayout mPlayLayout;
    public HeadersListView mListView;
    public Directory mDirectory;
    public PlaystateSwitcher mPlaystateSwitcher;
    /**
     * The default built here is replaced in onCreate by the "activity_state" argument.
     */
    public ActivityState mActivityState;
    public ImageView mBackButton;
    public DeleteZoneListener mRemoveListener;
    /**
     * Created in onCreate and handed to the adapter in initContentView, so onCreate has to run
     * before the view is built.
     */
    public TrackQuery2 mTrackLoader;

    public DirTrackFragment() {
        super();
        mActivityState = new ActivityState();
    }

    @Override
    public void initContentView(LayoutInflater inflater, ViewGroup viewGroup) {
        // With attachToRoot true, inflate returns viewGroup itself, so the findViewById calls
        // below search the whole container.
        View rootView = inflater.inflate(isTabletLayout() ? R.layout.main_list_layout_tablet :
                R.layout.main_list_layout, viewGroup, true);
        mAddLayout = (StateLinearLayout) rootView.findViewById(R.id.add_layout);
        mAddLayout.setContentDescription(getResources().getString(R.string.add_to_play_queue_accessibility));
        // Both buttons pass the whole current cursor to MusicUtils2: this one calls playCursor and
        // the play button calls playCursorTracks.
        mAddLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = getActivity();
                NonNullChecks.requireNonNull(activity);
                MusicUtils2.playCursor((Context) activity, mCursor);
            }
        });
        mPlayLayout = (StateLinearLayout) rootView.findViewById(R.id.play_layout);
        mPlayLayout.setContentDescription(getResources().getString(R.string.playall_accessibility));
        mPlayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = getActivity();
                NonNullChecks.requireNonNull(activity);
                MusicUtils2.playCursorTracks((Context) activity, mCursor);
            }
        });
        // In the not-playing state both buttons start disabled; onLoadFinished re-enables them
        // only when the state is idle.
        if (mActivityState.isNotPlayingState()) {
            mPlayLayout.setEnabled(false);
            mAddLayout.setEnabled(false);
        }
        mListView = (HeadersListView) rootView.findViewById(R.id.track_list);
        mAdapter = new DirTrackAdapter(getActivity(), R.layout.track_list_item, null, new String[]{},
                new int[]{}, 0, mActivityState, this, mTrackLoader, mListView);
        mAdapter.setActivity(getActivity());
        mListView.setSlideActionListener(this);
        mRemoveListener = new DeleteZoneListener(getActivity(), 0, mListView);
        mListView.setRemoveItemListener(mRemoveListener);
        // Coordinates drag-to-remove with the quick bar. onStartRemove disables both buttons,
        // onReady returns true only after hiding a bar whose letter grid is closed, and onTouched
        // closes an open grid and reports that it did. onFinish reapplies the same 30-row
        // visibility rule as onLoadFinished and does not re-enable the buttons.
        mListView.setReadyToRemoveListener(new DragSortListView.OnReadyToRemoveListener() {
            @Override
            public void onStartRemove() {
                mPlayLayout.setEnabled(false);
                mAddLayout.setEnabled(false);
            }

            @Override
            public boolean onReady() {
                if (mQuickBar.isLetterGridHidden()) {
                    mQuickBar.setVisibility(View.GONE);
                    return true;
                }
                return false;
            }

            @Override
            public boolean onTouched() {
                if (!mQuickBar.isLetterGridHidden()) {
                    mQuickBar.hideLetterGrid();
                    return true;
                }
                return false;
            }

            @Override
            public boolean isSheletered() {
                return mQuickBar.isLetterGridShown();
            }

            @Override
            public void onFinish() {
                if (null != mCursor) {
                    if (mCursor.getCount() > 30) {
                        mQuickBar.setVisibility(View.VISIBLE);
                    } else {
                        mQuickBar.setVisibility(View.GONE);
                    }
                }
            }
        });

        // Any change of scroll state closes the letter grid; scroll positions themselves are
        // ignored.
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                mQuickBar.hideLetterGrid();
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        mQuickBar = (QuickBarEx) rootView.findViewById(R.id.quickbar);
        // Letter taps go to mLetterListener, which scrolls the list to the first row with that
        // initial.
        mQuickBar.setLongPressEnabled(false);
        mQuickBar.setQBListener(mLetterListener);
        // The action depends on the mode. Not-playing plays the single tapped track, playing
        // toggles the track in the playlist, and any other state plays the cursor from the tapped
        // row.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                final Track track = getTrack(mCursor, position);
                if (track == null) {
                    return;
                }
                if (mActivityState.isNotPlayingState()) {
                    Activity activity = getActivity();
                    NonNullChecks.requireNonNull(activity);
                    MusicUtils2.playTrack(activity, track, mActivityState.getState());
                } else if (mActivityState.isPlaying()) {
                    if (isInPlaylist(track)) {
                        removeFromPlaylist(track);
                        mListView.setItemChecked(position, false);
                    } else {
                        addTrackToPlaylist(track);
                        mListView.setItemChecked(position, true);
                    }
                    mAdapter.notifyDataSetChanged();

                } else {
                    Activity activity = getActivity();
                    NonNullChecks.requireNonNull(activity);
                    // Stops here when the track is reported unplayable; otherwise playback starts
                    // at this position within the current cursor.
                    if (!MusicUtils2.checkTrackPlayable((Context) activity, track)) {
                        return;
                    }
                    MusicUtils2.playCursorAt(SmartisanApplication.getApplication(), mCursor, position);
                }
            }
        });
        boolean isIdle = mActivityState.isIdle();
        // Insets and list binding come from the base class; the idle flag decides which insets
        // apply.
        bindInsetsFor(isIdle, mListView, mQuickBar);
        bindList(mListView, mTrackLoader);
    }

    /**
     * Converts a list position into a Track from the given cursor through the query object.
     */
    public Track getTrack(Cursor cursor, int position) {
        return mTrackLoader.getEntity(cursor, position);
    }

    /**
     * Has no effect unless the state is playing; addTrackToPlaylist below follows the same rule.
     */
    public void removeFromPlaylist(Track track) {
        if (mActivityState.isPlaying()) {
            PlayListService.getInstance().removeTrack(track);
        }
    }

    /**
     * Fills a string resource with the upper-cased letter and the song-tab label, for example "b"
     * becomes "B".
     */
    public final void showToast(String letter) {
        ToastManager.getInstance().createToast(getActivity(),
                getString(R.string.music_list_quickbar_toast_name,
                        letter.toUpperCase(), getString(R.string.song_tab_button)),
                Toast.LENGTH_SHORT).show();
    }

    /**
     * A null playlist counts as not containing the track; otherwise membership is decided by Track
     * equality through ArrayList.contains.
     */
    public boolean isInPlaylist(Track track) {
        ArrayList<Track> playlist = PlayListService.getInstance().getPlaylist();
        return null != playlist && playlist.contains(track);
    }

    public void addTrackToPlaylist(Track track) {
        if (mActivityState.isPlaying()) {
            PlayListService.getInstance().addTrack(track);
        }
    }

    /**
     * The letter "1" jumps to the top row, and any other letter asks the adapter for the first row
     * matching its first character. A non-negative position means a match and returns true. With
     * no match, the toast is shown only when gotoEnd is 1.
     */
    public LetterGridListener mLetterListener = new LetterGridListener() {

        @Override
        public boolean onLetterChanged(String letter, int gotoEnd) {
            int position = 0;
            if (letter.equals("1")) {
                position = 0;
            } else {
                position = mAdapter.getPositionForLetter(letter.charAt(0));
            }
            mListView.setSelection(position);

            if (position >= 0) {
                return true;
            }
            if (gotoEnd == 1) {
                showToast(letter);
            }
            return false;
        }

        @Override
        public void onLetterGridShow() {
        }
    };

    /**
     * Any open remove dialog is cancelled first, even when the cursor turns out to be null or
     * closed. A null or closed cursor is then ignored and the previous one stays in use.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if (null != mRemoveListener) {
            mRemoveListener.cancelDialog();
        }
        if (null == cursor || cursor.isClosed()) {
            return;
        }
        mAdapter.setViewMode(1);
        mAdapter.swapCursor(cursor);
        // Restoring after swapCursor lets the saved scroll position apply to rows that already
        // exist.
        if (mListState != null) {
            mListView.onRestoreInstanceState(mListState);
            mListState = null;
        }
        mCursor = cursor;
        final int cursorCount = cursor.getCount();
        // More than 30 rows shows the quick bar and turns on edit mode, so 31 rows show it and 30
        // rows hide it.
        if (cursorCount > 30) {
            mQuickBar.setVisibility(View.VISIBLE);
            mAdapter.setEditMode(true);
        } else {
            mQuickBar.setVisibility(View.GONE);
            mAdapter.setEditMode(false);
        }
        mAdapter.notifyDataSetChanged();
        // An empty result disables both buttons. A non-empty result enables them only when idle;
        // in other states they keep their current setting.
        if (cursorCount == 0) {
            mPlayLayout.setEnabled(false);
            mAddLayout.setEnabled(false);
        } else if (mActivityState.isIdle()) {
            mPlayLayout.setEnabled(true);
            mAddLayout.setEnabled(true);
        }
        mListView.setLoading(false);
    }

    /**
     * Non-idle states switch the list to multiple choice so rows can show playlist membership as
     * checks, and hide the edit controls. Adapter and listeners are set before restartLoader, so
     * the first cursor finds the adapter in place.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!mActivityState.isIdle()) {
            mPlayLayout.setEnabled(false);
            mAddLayout.setEnabled(false);
            mListView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
            mAdapter.setEditVisibility(View.GONE);
        } else {
            mAdapter.setEditVisibility(View.VISIBLE);
        }
        mListView.setRemoveEnabled(false);
        // Outside compact mode, a long press starts a drag; compact mode uses the touch helper set
        // up below.
        if (!isCompactMode(getActivity())) {
            mListView.setOnItemLongClickListener(this);
        } else {
            // Touch listener is kept in the inherited field
            helper = new ListTouchListener(getActivity(), 5, mListView);
            helper.setOnMouseButtonClickListener(this);
            helper.setOnVoiceCommandListener(this);
            helper.setHeaderTouchEnabled(true);
            mListView.setOnTouchListener(helper);
            mListView.setOnGenericMotionListener(helper);
        }
        mListView.setAdapter(mAdapter);
        // Dragging across rows calls checkTo. It acts only when the requested check differs from
        // playlist membership: checking adds the track and unchecking removes it. The add and
        // remove calls do nothing unless playing, but the row's check still changes.
        mListView.setMoveListener(new DragSortListView.MoveListener() {
            @Override
            public void checkTo(int position, boolean isCheck) {
                final Track track = getTrack(mCursor, position);
                if (track == null) {
                    return;
                }
                if (isInPlaylist(track)) {
                    if (!isCheck) {
                        mListView.setItemChecked(position, false);
                        removeFromPlaylist(track);
                    }
                } else {
                    if (isCheck) {
                        mListView.setItemChecked(position, isCheck);
                        addTrackToPlaylist(track);
                    }
                }
            }

            @Override
            public boolean isChecked(int position) {
                final Track track = getTrack(mCursor, position);
                return isInPlaylist(track);
            }

        });
        getLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Long press is handled only when idle; otherwise false leaves the event unconsumed. When
        // idle it returns true even if no track was found.
        if (!mActivityState.isIdle()) {
            return false;
        }
        Track track = getTrack(mCursor, position);
        if (track != null) {
            DragHelper.getInstance().dragTrack(view, track);
        }
        return true;
    }

    @Override
    public boolean remove(int position) {
        if (null != mCursor && !mCursor.isClosed()
                && position < mCursor.getCount()) {
            Track track = getTrack(mCursor, position);
            return TrackUtils.deleteTrack(getActivity(), track);
        }
        return false;
    }

    @Override
    public boolean canRemoved(int mPosition) {
        return true;
    }

    @Override
    public boolean removeFromSameItemView() {
        return true;
    }

    /**
     * Returns true only when this row is the sole entry under its initial letter. The next row
     * must be missing or have a different initial, and the previous row must be missing or also
     * differ. For rows "Apple", "Banana", "Cherry", removing any of them gives true.
     */
    @Override
    public boolean removeWithTitle(int position) {
        final Track entity = mTrackLoader.getEntity(mCursor, position);
        if (null != entity) {
            final char initial = PinyinUtils.getInitial(entity
                    .getTrackName());
            final Track nextEntity = mTrackLoader.getEntity(
                    mCursor, position + 1);
            if (null == nextEntity || initial != PinyinUtils.getInitial(nextEntity
                    .getTrackName())) {
                final Track prevEntity = mTrackLoader.getEntity(mCursor, position - 1);
                if (null == prevEntity || initial != PinyinUtils.getInitial(prevEntity.getTrackName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Tests the cursor row at this position with TrackUtils.isCuaMimeAt.
     */
    @Override
    public boolean isCueFile(int i) {
        return TrackUtils.isCuaMimeAt(mCursor, i);
    }

    /**
     * The track comes from the adapter here rather than from mCursor, and only its id is passed to
     * the playlist picker.
     */
    @Override
    public void addToPlaylist(int position) {
        final Track track = mAdapter.getItem(position);
        if (null != track) {
            Id3EditNavigator.addPlaylistPicker(this, track.getTrackId(), true);
        }
    }

    @Override
    public void addToPlayqueue(int position) {
        final Track track = mAdapter.getItem(position);
        if (null != track) {
            MusicUtils2.addTrack(track);
        }
    }

    /**
     * Routes through the list view's own removal handling instead of deleting directly.
     */
    @Override
    public void delete(int position) {
        if (null != mListView) {
            mListView.onRemove(position);
        }
    }

    /**
     * The layout-mode check chooses the tablet tag editor or the regular one for the tapped track.
     */
    @Override
    public void edit(int position) {
        final Track track = getTrack(mCursor, position);
		if (isLayoutMode(getActivity())) {
			Id3EditNavigator.openTrackEditorTablet(this, track);
		} else {
			Id3EditNavigator.editTrackTags(getActivity(), track);
		}
    }

    /**
     * The switcher is rebuilt here because onStop sets it to null after unregistering it.
     */
    @Override
    public void onStart() {
        super.onStart();
        Activity activity = getActivity();
        NonNullChecks.requireNonNull(activity);
        BucketHelper.getInstance((Context) activity).addListener(this);
        if (null == mPlaystateSwitcher) {
            mPlaystateSwitcher = new PlaystateSwitcher(mListView, mAdapter);
        }
        Activity switcherActivity = getActivity();
        NonNullChecks.requireNonNull(switcherActivity);
        mPlaystateSwitcher.register((Context) switcherActivity);
    }

    /**
     * Undoes onStart in the same order: the bucket listener, then the switcher. An open letter
     * grid is closed and touch state is reset before super.onStop.
     */
    @Override
    public void onStop() {
        Activity activity = getActivity();
        NonNullChecks.requireNonNull(activity);
        BucketHelper.getInstance((Context) activity).removeListener(this);
        Activity switcherActivity = getActivity();
        NonNullChecks.requireNonNull(switcherActivity);
        mPlaystateSwitcher.unregister((Context) switcherActivity);
        mPlaystateSwitcher = null;

        if (mQuickBar.getVisibility() == View.VISIBLE
                && mQuickBar.isLetterGridShow()) {
            mQuickBar.hideLetterGrid(false);
        }
        mListView.resetTouchState();

        super.onStop();
    }

    /**
     * Stops any load still running on the query object once the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mTrackLoader.cancelLoad();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (null != mListView) {
            mListView.setAllowToMove(true);
        }
    }

    /**
     * Saves the scroll position for the next onLoadFinished and blocks row moves until onResume.
     * It also cancels any remove dialog.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (null != mListView) {
            mListState = mListView.onSaveInstanceState();
            mListView.setAllowToMove(false);
        }
        if (null != mRemoveListener) {
            mRemoveListener.cancelDialog();
        }
    }

    /**
     * The back button does nothing unless the activity state is idle.
     */
    @Override
    public void configureTitleBar(TitleBar titleBar) {
        mBackButton = titleBar.addLeftImageView(33685668);
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mActivityState == null || !mActivityState.isIdle()) {
                    return;
                }
                pressActivityBack();
            }
        });
        // The title bar and the activity title both show the directory name.
        titleBar.setCenterText(mDirectory.getDirName());
        setActivityTitle((CharSequence) mDirectory.getDirName());
    }

    /**
     * Builds the tablet all-tracks popup at the given coordinates. Liking forwards to
     * setCollected, and deleting goes through the list view's removal like delete above.
     */
    @Override
    public void onTrackMenuResult(ListView listView, final SongInfo song, final Track track,
                                  final int position, int x, int y, final boolean isactivated) {
        TabletContextMenuBuilder.buildAllTracksMenu(getActivity(), this,
                new TabletContextMenuBuilder.AllTracksMenuCallBack() {
                    @Override
                    public void like(SongInfo songInfo, boolean iscollect) {
                        setCollected(songInfo, iscollect);
                    }

                    @Override
                    public void delete(final int position) {
                        if (mListView != null) {
                            mListView.onRemove(position);
                        }
                    }
                }, isactivated, track, position
        ).showPopup(getActivity(), listView, x, y);
    }

    @Override
    public boolean hasEditButton() {
        return true;
    }

    /**
     * BucketHelper notifications reload loader 0, which ends in onLoadFinished with a fresh
     * cursor; onLoadData does the same.
     */
    @Override
    public void onChanged() {
        getLoaderManager().restartLoader(0, null, this);
    }

    /**
     * The "dir_entity_key" argument is required, because the directory id scopes the track query.
     * The "activity_state" argument replaces the default state set in the constructor.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDirectory = getArguments().getParcelable("dir_entity_key");
        NonNullChecks.requireNonNull(mDirectory);
        mTrackLoader = new TrackQuery2(TrackQuery2.TrackQueryType.DIR_TRACK, mDirectory.getDirId());
        if (getArguments() != null) {
            mActivityState = getArguments().getParcelable("activity_state");
        }
    }

    /**
     * The id and args are ignored; the query object builds the loader with the activity as
     * context.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Activity activity = getActivity();
        NonNullChecks.requireNonNull(activity);
        return mTrackLoader.getLoader((Context) activity);
    }

    @Override
    public void onLoadData() {
        getLoaderManager().restartLoader(0, null, this);
    }

    /**
     * Detaching the cursor from the adapter leaves the list with no rows until the next load
     * finishes.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        mAdapter.swapCursor(null);
    }
}
