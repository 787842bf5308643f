/*
 * Shows the audio tracks of one media-store folder and lets the user play, shuffle or delete them,
 * set one as a ringtone, or mark them for a playlist. The folder's bucket_id comes from the
 * fragment arguments and is used when the loader starts. onCreateView builds the views and their
 * listeners. onActivityCreated sets up the adapter and starts the loader 240 ms later.
 * onLoadFinished stores the cursor in mCursor and the column indices in static fields, and the
 * tap, drag, move and remove handlers read from these. Add-mode marks go straight to the shared
 * PlayListService list, and the list's checked state is kept in step with that list.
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
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.mitara.music.AnimationFragment;
import com.mitara.music.R;
import com.mitara.music.activities.AudioPlayerHolder;
import com.mitara.music.activities.MusicMain;
import com.mitara.music.adapters.DirectoryTrackAdapter;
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

@SuppressLint({ "ValidFragment", "NewApi" })
public class DirectoryTrackListFragment extends AnimationFragment implements
        LoaderManager.LoaderCallbacks<Cursor>, DragSortListView.RemoveListener {

    private HeadersListView mTrackListView;
    private QuickBar mQuickBar;
    private DirectoryTrackAdapter mTrackAdapter;
    public int mMediaIdIndex;
    // Static, so every instance reads the value set by the most recent onLoadFinished;
    // getEntityFromCursor and removeWithTitle use it.
    public static int mTitleIndex;
    public static int mAlbumIndex;
    // Holds the column index of the DATA column, not a path.
    public static int mAbsolutePath;
    // The cursor delivered by the loader. The tap, move and remove handlers each move it to the
    // row they act on, so its position changes with every such call.
    private Cursor mCursor;
    private LinearLayout mShuffleBn;
    private boolean mAddMode;
    // The arguments should carry "bucket_id" for onCreateLoader and may carry
    // "bucket_display_name" for the title bar.
    public DirectoryTrackListFragment(Bundle bundle) {
        super();
        setArguments(bundle);
    }

    public DirectoryTrackListFragment() {
    }
    // A null list from the service counts as "not added". Matching uses the list's contains, so it
    // follows TrackEntity equality.
    public boolean isContainCheckedPosition(TrackEntity track) {
        ArrayList<TrackEntity>  id = PlayListService.getInstance().getAllAddedTrack();
        if (id == null) {
            return false;
        }
        return id.contains(track);
    }

    // Does nothing unless the activity is in add mode.
    public void addCheckedPosition(TrackEntity track){
        if(((MusicMain)getActivity()).isAddModeState()) {
            PlayListService.getInstance().addTrack(track);
        }
    }

    public void deleteCheckedPosition(TrackEntity track){
        if(((MusicMain)getActivity()).isAddModeState()) {
            PlayListService.getInstance().deleteTrack(track);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dir_smartlist, container, false);
        mShuffleBn = (LinearLayout) view.findViewById(R.id.bt_shuffle);
        // Shuffle is turned off in ringtone-edit mode.
        if (((MusicMain)getActivity()).isEditRingMode()) {
            mShuffleBn.setEnabled(false);
        }
        mShuffleBn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shuffles the _ID of every row in the current cursor; a null or closed cursor
                // gives an empty array.
                long[] list = getSongListForCursor(mCursor);
                MusicUtils.shuffleAll(getActivity(), list);
                AudioPlayerHolder.startActivity(getActivity());
            }
        });
        mTrackListView = (HeadersListView) view.findViewById(R.id.list);
        mTrackListView.setTextFilterEnabled(true);
        mTrackListView.setDividerHeight(0);
        mTrackListView.setRemoveListener(this);
        // While a drag-remove is in progress, the quick bar background is shown, but only if the
        // bar is in its starting state; onReady returns true so the removal goes ahead.
        mTrackListView.setReadyToRemoveListener(new DragSortListView.OnReadyToRemoveListener() {
            @Override
            public boolean onReady() {
                if(mQuickBar.isStateStarting()) {
                    mQuickBar.showQuickBarBg(true);
                }
                return true;
            }

            @Override
            public void onFinish() {
                if(mQuickBar.isStateStarting()) {
                    mQuickBar.showQuickBarBg(false);
                }
            }
        });
        mTrackListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any change in scroll state sends the quick bar back to its starting state.
                mQuickBar.animationingToStarting();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });
        // mQuickBar is assigned after the listeners that use it, which is fine because those
        // listeners only run after onCreateView returns.
        mQuickBar = (QuickBar) view.findViewById(R.id.main_quickbar);
        mQuickBar.setOnTouchingLetterChangedListener(new LetterListViewListener());
        mTrackListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                if (mQuickBar != null) {
                    mQuickBar.animationingToStarting();
                }
                boolean addMode = ((MusicMain)getActivity()).isAddModeState();
                boolean editMode = ((MusicMain)getActivity()).isEditRingMode();
                // The tapped position indexes the cursor directly, so the shared cursor is moved
                // there before the entity is built.
                mCursor.moveToPosition(position);
                TrackEntity track = getEntityFromCursor(mCursor);
                // Ringtone-edit mode comes before add mode, and add mode comes before playback.
                if(editMode) {
                    int type = ((MusicMain) getActivity()).savedState;
                    MusicUtils2.setRingtoneResult(getActivity(), track.colidx, track.absolutePath, type);
                } else if(addMode) {
                    // Toggles membership: a track already in the added list is removed and its row
                    // unchecked; otherwise it is added and the row checked.
                    if(isContainCheckedPosition(track)) {
                        deleteCheckedPosition(track);
                        mTrackListView.setItemChecked(position, false);
                    } else {
                        addCheckedPosition(track);
                        mTrackListView.setItemChecked(position, true);
                    }
                } else {
                    // If the quick bar is already in its starting state, playback starts at once;
                    // otherwise it waits 200 ms after the quick-bar animation started above.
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

                        }, 200L);
                    }
                }
            }
        });
        return view;
    }
    // Redraws the list rows on the "metachanged" broadcast. It is registered in onStart and
    // unregistered in onStop, so it only listens while the fragment is started.
    private final BroadcastReceiver mMediaStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            if(mTrackAdapter != null) {
                mTrackAdapter.notifyDataSetChanged();
            }
        }
    };
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Add mode is read only once here: it switches the list to multiple choice and turns off
        // drag-removal and shuffle.
        mAddMode = ((MusicMain)getActivity()).isAddModeState();
        if(mAddMode) {
            mShuffleBn.setEnabled(false);
            mTrackListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            mTrackListView.setRemoveEnabled(false);
        } else {
            mTrackListView.setRemoveEnabled(true);
        }
        // The adapter gets mCursor, which is still null on first creation until the loader
        // delivers data.
        mTrackAdapter = new DirectoryTrackAdapter(getActivity(),
                R.layout.item_select_track_list, mCursor, new String[] {},
                new int[] {}, 0, mAddMode, this, mTrackListView);
        mTrackListView.setAdapter(mTrackAdapter);
        if (mTrackListView != null) {
            // Start the loader slightly after the list is set up
            mTrackListView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The runnable can fire after the fragment has been detached, so the loader
                    // only starts if the fragment is still added.
                    if(DirectoryTrackListFragment.this.isAdded()) {
                        getLoaderManager().initLoader(0, null, DirectoryTrackListFragment.this);
                    }
                }
            }, 240L);
        }
        // Used while dragging across rows to check or uncheck them; a row counts as checked when
        // its track is in the playlist service's added list.
        mTrackListView.setMoveListener(new DragSortListView.MoveListener() {
            @Override
            public boolean isChecked(int pos) {
                mCursor.moveToPosition(pos);
                TrackEntity track = getEntityFromCursor(mCursor);
                return isContainCheckedPosition(track);
            }

            @Override
            public void checkTo(int pos, boolean isChecked) {
                mCursor.moveToPosition(pos);
                TrackEntity track = getEntityFromCursor(mCursor);
                if (isContainCheckedPosition(track)) {
                    if(!isChecked) {
                       mTrackListView.setItemChecked(pos, false);
                       deleteCheckedPosition(track);
                    }
                } else {
                    if(isChecked) {
                        mTrackListView.setItemChecked(pos, isChecked);
                        addCheckedPosition(track);
                    }
                }
            }});
    }

    @Override
    public void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.mitara.music.metachanged");
        getActivity().registerReceiver(mMediaStatusReceiver, filter);
    }

    @Override
    public void onStop() {
        super.onStop();
        // The quick bar is reset before the receiver is unregistered.
        mQuickBar.animationingToStarting();
        getActivity().unregisterReceiver(mMediaStatusReceiver);
    }

    // Starts at the first row and reads _ID from each row in cursor order; three rows give three
    // ids. The cursor is left past the last row.
    public static long[] getSongListForCursor(Cursor cursor) {
        if (cursor == null || cursor.isClosed()) {
            return new long[0];
        }
        int len = cursor.getCount();
        long[] list = new long[len];
        cursor.moveToFirst();
        int colidx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
        for (int i = 0; i < len; i++) {
            list[i] = cursor.getLong(colidx);
            cursor.moveToNext();
        }
        return list;
    }

    // The cursor must be on a valid row, and mTitleIndex and mAbsolutePath must already be set by
    // onLoadFinished; the _ID column is looked up on each call.
    public TrackEntity getEntityFromCursor(Cursor cursor) {
        TrackEntity track = new TrackEntity();
        track.trackName = cursor.getString(mTitleIndex);
        track.colidx = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
        track.absolutePath = cursor.getString(mAbsolutePath);
        return track;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // If "bucket_id" is missing, Bundle.getLong returns 0.
        long bucketId = getArguments().getLong("bucket_id");
        String[] projection = new String[] { MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.ARTIST_ID,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.DATA
        };
        // Keeps rows of the given media type, drops titles that start with '.', and limits rows to
        // this folder's bucket id, which is added to the SQL as a number.
        StringBuilder where = new StringBuilder();
        where.append(MediaStore.Files.FileColumns.MEDIA_TYPE + " = " + "2 ")
             .append(" AND " + MediaStore.Audio.Media.TITLE + " NOT LIKE '.%' ")
             .append(" AND " + "bucket_id" + " = " + bucketId);
        // Rows are sorted by title key; the adapter's sections and the quick bar depend on this
        // order.
        String sortOrder = MediaStore.Audio.Media.TITLE_KEY;
        Uri uri = MediaStore.Files.getContentUri("external");
        return new CursorLoader(getActivity(), uri, projection,
                                where.toString(), null, sortOrder);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (data != null) {
            // Column indices are looked up again on every load, and the title index is passed to
            // the adapter for its section lookup.
            mMediaIdIndex = data.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
            mTitleIndex = data.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE);
            mAlbumIndex = data.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM);
            mAbsolutePath = data.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
            mTrackAdapter.setSortedColumIndex(mTitleIndex);
            mTrackAdapter.changeCursor(data);
            mCursor = data;
            // The quick bar is shown only for more than 30 tracks, and is hidden again if a later
            // load has fewer.
            if (data.getCount() > 30) {
                mQuickBar.setVisibility(View.VISIBLE);
            } else {
                mQuickBar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Only the adapter is detached here; mCursor keeps its reference.
        if (mTrackAdapter != null) {
            mTrackAdapter.changeCursor(null);
        }
    }

    // Turns a quick-bar letter into a list position: "1" jumps to the top, and any other letter
    // uses its first character as the adapter section, so "B" goes to the first row of the B
    // group.
    private class LetterListViewListener implements
            QuickBar.OnTouchingLetterChangedListener {

        @Override
        public boolean onTouchingLetterChanged(String letter) {
            int position = 0;
            if (letter.equals("1")){
                position = 0;
            } else {
                position = mTrackAdapter.getPositionForSection(letter.charAt(0));
            }
            mTrackListView.setSelection(position);
            return true;
        }

    }

    @Override
    public void onCreateOptionsMenu(TitleMenu titleMenu) {
        // The title comes from "bucket_display_name" when arguments are present; the left button
        // goes back and the right button opens the player.
        if (getArguments() != null) {
            String leftString = getArguments().getString("bucket_display_name");
            titleMenu.add(R.id.tv_title, Menu.NONE, leftString);
        }
        titleMenu.add(R.id.bt_left, Menu.NONE, getString(R.string.tab_directory))
                 .setOnTitleMenuItemClickListener(new TitleMenuItem.OnTitleMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(TitleMenuItem item) {
                getActivity().onBackPressed();
                return false;
            }
        });
        titleMenu.add(R.id.bt_right, R.drawable.music_button_selector, "")
                 .setOnTitleMenuItemClickListener(new TitleMenuItem.OnTitleMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(TitleMenuItem item) {
                AudioPlayerHolder.startActivity(getActivity());
                return false;
            }
        });
    }

    @Override
    public boolean remove(int which) {
        mCursor.moveToPosition(which);
        TrackEntity track = getEntityFromCursor(mCursor);
        return SmartisanMusicUtils.deleteAudioFile(getActivity(), track.colidx, track.absolutePath);
    }

    @Override
    public boolean canRemoved(int which) {
        return true;
    }

    @Override
    public boolean removeFromSameItemView() {
        return true;
    }

    // True when the item's first letter differs from both the next and the previous item
    @Override
    public boolean removeWithTitle(int which) {
        // Rows with group letters A, B, B: row 0 has no previous row and the next is B, so it
        // returns true; row 1 has B next, so it returns false. A position out of range returns
        // false.
        if(mCursor.moveToPosition(which)){
            String whichString = mCursor.getString( mTitleIndex );
            char first = PinyinUtils.getGroupChar( whichString );
            // A missing neighbour counts as a different letter.
            if(!mCursor.moveToPosition(which + 1)
                    || first != PinyinUtils.getGroupChar(mCursor.getString( mTitleIndex))){
                if (!mCursor.moveToPosition(which - 1)
                        || first != PinyinUtils.getGroupChar(mCursor.getString( mTitleIndex))) {
                    Logger.e(which + "  : true");
                    return true;
                }
            }
        }
        return false;
    }
}
