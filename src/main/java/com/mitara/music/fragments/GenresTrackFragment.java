/*
 * Shows the tracks of one media-store genre in a sectioned, drag-enabled list, loaded by a
 * CursorLoader whose cursor is then shared by the adapter and by the click, drag-select, remove
 * and shuffle handlers. The genre id and title come from the "_id" and "genres" arguments. The
 * activity's mode decides what a row click does: add mode toggles the track in the PlayListService
 * selection, ring-edit mode hands the track back as a ringtone result, and otherwise the cursor is
 * played from that row. Column indexes are stored when a load finishes and read by
 * getEntityFromCursor, and a receiver registered in onStart and unregistered in onStop redraws
 * rows on each metachanged broadcast.
 */
package com.mitara.music.fragments;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.mitara.music.AnimationFragment;
import com.mitara.music.Constants;
import com.mitara.music.R;
import com.mitara.music.activities.AudioPlayerHolder;
import com.mitara.music.activities.MusicMain;
import com.mitara.music.adapters.GenresTrackAdapter;
import com.mitara.music.menu.TitleMenu;
import com.mitara.music.menu.TitleMenuItem;
import com.mitara.music.netease.TrackEntity;
import com.mitara.music.service.PlayListService;
import com.mitara.music.ui.widgets.DragSortListView;
import app.music.util.Logger;
import com.mitara.music.utils.MusicUtils;
import app.music.util.MusicUtils2;
import app.music.util.PinyinUtils;
import com.mitara.music.utils.SmartisanMusicUtils;
import com.mitara.widget.smartList.HeadersListView;
import com.mitara.widget.smartList.QuickBar;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class GenresTrackFragment extends AnimationFragment implements LoaderManager.LoaderCallbacks<Cursor>,
        AdapterView.OnItemClickListener, DragSortListView.RemoveListener {
    private GenresTrackAdapter mTrackAdapter;
    private HeadersListView mTrackListView;
    private Cursor mCursor;
    private LinearLayout mShuffleBn;
    private QuickBar mQuickBar;
    /**
     * These static column indexes are set in onLoadFinished and shared by every instance;
     * mAbsolutePath holds the index of the DATA column, not a path.
     */
    public static int mMediaIdIndex;
    public static int mTitleIndex;
    public static int mAlbumIndex;
    public static int mArtistIndex;
    public static int mAbsolutePath;

    /**
     * The bundle must carry "_id" for onCreateLoader and "genres" for onCreateOptionsMenu; with
     * the no-argument constructor the caller has to set arguments before those run.
     */
    public GenresTrackFragment(Bundle arg) {
        this.setArguments(arg);
    }

    public GenresTrackFragment() {

    }
    /**
     * Membership rests on TrackEntity equality through contains; a null selection list counts as
     * not containing the track.
     */
    public boolean isContainCheckedPosition(TrackEntity track) {
        ArrayList<TrackEntity> mAddedTrackList = PlayListService.getInstance().getAllAddedTrack();
        return null != mAddedTrackList && mAddedTrackList.contains(track);
    }

    /**
     * Changes the shared selection only in add mode; in any other mode this is a no-op.
     */
    public void addCheckedPosition(TrackEntity track) {
        if (((MusicMain) getActivity()).isAddModeState()) {
            PlayListService.getInstance().addTrack(track);
        }
    }

    public void deleteCheckedPosition(TrackEntity track) {
        if (((MusicMain) getActivity()).isAddModeState()) {
            PlayListService.getInstance().deleteTrack(track);
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.dir_smartlist, container, false);

        view.findViewById(R.id.linerlayout).setVisibility(View.VISIBLE);

        mShuffleBn = (LinearLayout) view.findViewById(R.id.bt_shuffle);
        // Ring-edit mode disables shuffle, because a click in that mode picks a ringtone rather
        // than playing.
        if (((MusicMain) getActivity()).isEditRingMode()) {
            mShuffleBn.setEnabled(false);
        }
        mShuffleBn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Shuffles whatever mCursor holds, which stays null until the first load finishes.
                MusicUtils.shuffleAll(getActivity(),
                        mCursor);
                AudioPlayerHolder.startActivity(getActivity());
            }
        });

        mTrackListView = (HeadersListView) view.findViewById(R.id.list);
        mTrackListView.setDividerHeight(0);
        mTrackListView.setTextFilterEnabled(true);
        // While a row is ready to be dragged away, the quick bar background is shown, but only
        // when the bar is in its starting state; onFinish hides it again.
        mTrackListView.setReadyToRemoveListener(new DragSortListView.OnReadyToRemoveListener() {
            @Override
            public boolean onReady() {
                if (mQuickBar.isStateStarting()) {
                    mQuickBar.showQuickBarBg(true);
                }
                return true;
            }

            @Override
            public void onFinish() {
                if (mQuickBar.isStateStarting()) {
                    mQuickBar.showQuickBarBg(false);
                }
            }

        });
        mTrackListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView listView, int scrollState) {
                // Every scroll state change, including idle, sends the quick bar back to its
                // starting state.
                mQuickBar.animationingToStarting();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {

            }

        });
        // The listeners above read mQuickBar only when they fire, which comes after this
        // assignment.
        mQuickBar = (QuickBar) view.findViewById(R.id.main_quickbar);
        mQuickBar.setOnTouchingLetterChangedListener(new LetterListViewListener());
        mTrackListView.setRemoveListener(this);
        mTrackListView.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onStop() {
        super.onStop();
        mQuickBar.animationingToStarting();
        // Pairs with the registration in onStart, so the receiver is registered only while the
        // fragment is started.
        getActivity().unregisterReceiver(mMediaStatusReceiver);
    }

    /**
     * The cursor must already sit on the wanted row; title, artist and path use the stored
     * indexes, while the id column is looked up by name on each call and album is not copied.
     */
    public TrackEntity getEntityFromCursor(Cursor cursor) {
        TrackEntity track = new TrackEntity();
        track.trackName = cursor.getString(mTitleIndex);
        track.artistName = cursor.getString(mArtistIndex);
        track.colidx = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
        track.absolutePath = cursor.getString(mAbsolutePath);

        return track;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        boolean isAddMode = ((MusicMain) getActivity()).isAddModeState();
        // The adapter starts with mCursor, which is null on first creation; the loaded cursor
        // arrives later through changeCursor in onLoadFinished.
        mTrackAdapter = new GenresTrackAdapter(getActivity(), R.layout.item_select_track_list, mCursor, new String[] {},
                new int[] {}, 0, isAddMode, this, mTrackListView);

        // Add mode allows multiple checked rows and turns off shuffle and drag-to-remove; the
        // other modes keep removal on.
        if (isAddMode) {
            mShuffleBn.setEnabled(false);
            mTrackListView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
            mTrackListView.setRemoveEnabled(false);
        } else {
            mTrackListView.setRemoveEnabled(true);
        }

        // Loader id 0 is the only loader here; on recreation initLoader reconnects to the existing
        // loader instead of querying again.
        getLoaderManager().initLoader(0, null, this);
        mTrackListView.setAdapter(mTrackAdapter);
        mTrackListView.setRemoveListener(this);
        // Drag-select reads and sets the checked state per row through the same cursor and shared
        // selection.
        mTrackListView.setMoveListener(new DragSortListView.MoveListener() {
            @Override
            public boolean isChecked(int position) {
                mCursor.moveToPosition(position);
                TrackEntity entity = getEntityFromCursor(mCursor);
                return isContainCheckedPosition(entity);
            }

            @Override
            public void checkTo(int position, boolean checked) {
                mCursor.moveToPosition(position);
                TrackEntity entity = getEntityFromCursor(mCursor);
                // State changes only when it differs from the request: if row 5 is already
                // selected and checked is true, nothing happens; if it is selected and checked is
                // false, it is unchecked and removed.
                if (isContainCheckedPosition(entity)) {
                    if (!checked) {
                        mTrackListView.setItemChecked(position, false);
                        deleteCheckedPosition(entity);
                    }
                } else {
                    if (checked) {
                        mTrackListView.setItemChecked(position, checked);
                        addCheckedPosition(entity);
                    }
                }
            }
        });

    }

    @Override
    public boolean remove(int which) {
        mCursor.moveToPosition(which);
        TrackEntity entity = getEntityFromCursor(mCursor);

        return SmartisanMusicUtils.deleteAudioFile(getActivity(), entity.colidx, entity.absolutePath);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Listens for the metachanged action so the rows can be redrawn when that broadcast
        // arrives.
        IntentFilter statusFilter = new IntentFilter();
        statusFilter.addAction("com.mitara.music.metachanged");
        getActivity().registerReceiver(mMediaStatusReceiver, statusFilter);
    }

    @Override
    public void onCreateOptionsMenu(TitleMenu menu) {
        // The left button goes back, the title shows the "genres" argument, and the right button
        // opens the player; both click handlers return false.
        menu.add(R.id.bt_left, 0, getString(R.string.tab_style))
                .setOnTitleMenuItemClickListener(
                        new TitleMenuItem.OnTitleMenuItemClickListener() {

                            @Override
                            public boolean onMenuItemClick(TitleMenuItem item) {
                                getActivity().onBackPressed();
                                return false;
                            }
                        });
        menu.add(R.id.tv_title,
                0,
                getArguments().getString(
                        "genres"));
        menu.add(R.id.bt_right, R.drawable.music_button_selector, "")
                .setOnTitleMenuItemClickListener(
                        new TitleMenuItem.OnTitleMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(
                                    TitleMenuItem item) {
                                AudioPlayerHolder
                                        .startActivity(getActivity());
                                return false;
                            }
                        });
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The genre id from "_id" selects that genre's members on the external volume.
        long mGenresId = getArguments().getLong(
                "_id");

        Uri uri = MediaStore.Audio.Genres.Members.getContentUri("external",
                mGenresId);
        String[] columns = {
                    MediaStore.Audio.Media._ID,
                    MediaStore.Audio.Media.TITLE,
                    MediaStore.Audio.Media.ALBUM,
                    MediaStore.Audio.Media.ARTIST,
                    MediaStore.Audio.Genres.Members.DATA
                };

        // Rows must meet Constants.AUDIO_CONDITION and have a non-empty title; sorting by
        // title_key keeps titles in the order the quick bar sections expect.
        StringBuilder where = new StringBuilder();
        where.append(Constants.AUDIO_CONDITION);
        where.append(" AND title != ''");
        String orderBy = "title_key";

        return new CursorLoader(getActivity(), uri, columns, where.toString(), null, orderBy);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

        // A null cursor is ignored; each column index is resolved by name and throws if the column
        // is missing.
        if (cursor != null) {
            mMediaIdIndex = cursor.getColumnIndexOrThrow(
                    MediaStore.Audio.Media._ID);
            mTitleIndex = cursor.getColumnIndexOrThrow(
                    MediaStore.Audio.Media.TITLE);
            mAlbumIndex = cursor.getColumnIndexOrThrow(
                    MediaStore.Audio.Media.ALBUM);
            mArtistIndex = cursor.getColumnIndexOrThrow(
                    MediaStore.Audio.Media.ARTIST);
            mAbsolutePath = cursor.getColumnIndexOrThrow(
                    MediaStore.Audio.Media.DATA);


            // The sort column is given to the adapter before the cursor swap, so sections are
            // built from titles.
            mTrackAdapter.setSortedColumIndex(mTitleIndex);
            mTrackAdapter.changeCursor(cursor);
            mCursor = cursor;

            // The quick bar appears only above 30 rows: 31 rows show it, 30 hide it.
            if (cursor.getCount() > 30) {
                mQuickBar.setVisibility(View.VISIBLE);
            } else {
                mQuickBar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // The adapter drops its cursor when the loader's data is reset.
        if (mTrackAdapter != null) {
            mTrackAdapter.changeCursor(null);
        }
    }

    /**
     * Maps the letter touched on the quick bar to the first list row of that section.
     */
    private class LetterListViewListener implements
            QuickBar.OnTouchingLetterChangedListener {
        @Override
        public boolean onTouchingLetterChanged(String content) {
            int position = 0;
            // The "1" entry jumps to the top; any other entry uses its first character as the
            // section key.
            if (content.equals("1")) {
                position = 0;
            } else {
                position = mTrackAdapter.getPositionForSection(content
                        .charAt(0));
            }
            mTrackListView.setSelection(position);
            return true;
        }
    }

    // True when both the next and the previous title start with a different letter.
    @Override
    public boolean removeWithTitle(int which) {
        // A missing neighbour at the first or last row counts as a different letter. This call
        // leaves the cursor on a neighbouring row.
        if (mCursor.moveToPosition(which)) {
            String nameText = mCursor.getString(mTitleIndex);
            char key = PinyinUtils.getGroupChar(nameText);
            // With titles A1, B1, B2 at rows 0 to 2: row 0 has a different next letter and no
            // previous row, so it is true; row 1 matches its next row B2, so it is false.
            if (!mCursor.moveToPosition(which + 1)
                    || key != PinyinUtils.getGroupChar(mCursor.getString(mTitleIndex))) {
                if (!mCursor.moveToPosition(which - 1)
                        || key != PinyinUtils.getGroupChar(mCursor.getString(mTitleIndex))) {
                    Logger.e(which + "  : true");
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Both remove checks return true, so any row may be removed from its own item view.
     */
    @Override
    public boolean removeFromSameItemView() {
        return true;
    }

    @Override
    public boolean canRemoved(int which) {
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // A click first sends the quick bar back to its starting state.
        if (mQuickBar != null) {
            mQuickBar.animationingToStarting();
        }
        boolean isAddMode = ((MusicMain) getActivity()).isAddModeState();
        boolean isEditing = ((MusicMain) getActivity()).isEditRingMode();
        // The cursor is moved to the clicked row before reading it; mCursor is null until the
        // first load finishes.
        mCursor.moveToPosition(position);
        final TrackEntity track = getEntityFromCursor(mCursor);
        if (isAddMode) {

            // A click toggles selection: a selected track is removed and unchecked, otherwise it
            // is added and checked.
            if (isContainCheckedPosition(track)) {
                deleteCheckedPosition(track);
                mTrackListView.setItemChecked(position, false);
                return;
            }
            addCheckedPosition(track);
            mTrackListView.setItemChecked(position, true);
        } else if (isEditing) {
            // The activity's savedState value is passed on as the ringtone edit type.
            int editType = ((MusicMain) getActivity()).savedState;
            MusicUtils2.setRingtoneResult(getActivity(), track.colidx, track.absolutePath, editType);
        } else {
            // Playback starts at once when the bar is already in its starting state; otherwise it
            // waits 200 ms, and the delayed task reads mCursor only when it runs.
            if (mQuickBar.isStateStarting()) {
                MusicUtils.playAll(getActivity(), mCursor, position);
                AudioPlayerHolder.startActivity(getActivity());
            } else {
                mQuickBar.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MusicUtils.playAll(getActivity(), mCursor, position);
                        AudioPlayerHolder.startActivity(getActivity());
                    }
                }, 200);
            }
        }
    }

    /**
     * Each received broadcast redraws the visible rows and ignores the intent's contents.
     */
    private final BroadcastReceiver mMediaStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mTrackAdapter != null) {
                mTrackAdapter.notifyDataSetChanged();
            }
        }
    };
}
