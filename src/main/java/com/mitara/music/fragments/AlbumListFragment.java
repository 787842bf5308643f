/*
 * Shows the device's albums as a sectioned list or a grid, with buttons to play or shuffle all
 * albums, swipe removal of an album, and a tap that opens one album. A CursorLoader queries
 * MediaStore albums, and onLoadFinished hands the same cursor to both the list adapter and the
 * grid adapter and keeps it in mCursor. Clicks, removals and the play buttons all read rows from
 * that shared cursor, so a list or grid position maps to the same cursor row. Whether the grid or
 * the list is shown is read from a saved setting in onCreateView and written back in onPause.
 */
package com.mitara.music.fragments;

import android.content.res.ColorStateList;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio;
import android.provider.MediaStore.Audio.AlbumColumns;
import android.app.Activity;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitara.music.AnimationFragment;
import com.mitara.music.Constants;
import com.mitara.music.R;
import com.mitara.music.activities.AudioPlayerHolder;
import com.mitara.music.activities.MusicMain;
import com.mitara.music.adapters.AlbumListAdapter;
import com.mitara.music.adapters.GridViewAdapter;
import com.mitara.music.menu.TitleMenu;
import com.mitara.music.menu.TitleMenuItem;
import com.mitara.music.ui.widgets.DragSortListView;
import com.mitara.music.utils.ChangeHelper;
import app.music.util.Logger;
import com.mitara.music.utils.MusicUtils;
import app.music.util.PinyinUtils;
import com.mitara.music.utils.SmartisanMusicUtils;
import com.mitara.widget.smartList.HeadersListView;
import com.mitara.widget.smartList.QuickBar;

public class AlbumListFragment extends AnimationFragment implements
        LoaderManager.LoaderCallbacks<Cursor>, AbsListView.OnScrollListener, AdapterView.OnItemClickListener,
        DragSortListView.RemoveListener {
//    column index of album id
    public static int mAlbumIdIndex = 0;
//    column index of artist id
    public static int mArtistIdIndex= 0;
//    column index of album name
    public static int mAlbumNameIndex = 0;
//    column index of artist name
    public static int mArtistNameIndex = 0;

    private HeadersListView mSmartList;
    private QuickBar mQuickBar;
    private AlbumListAdapter mAlbumAdapter;
    private ImageButton mRepeatBt;
    private ImageButton mPlayBt;
    private GridView mAlbumsGrid;
    private GridViewAdapter mGridViewAdapter = null;
    private boolean mIsAddMode = false;

    private Cursor mCursor;

    private LinearLayout mEmptyView;   //The empty view
    private ImageView mEmptyArtistImg;
    private RelativeLayout mListviewHeader;
    private TextView mListTv;
    private TextView mTileTv;
    private ImageView mListImg;
    private ImageView mTileImg;
    private FrameLayout mListViewGroup = null;
    private LinearLayout mListBt = null;
    private LinearLayout mGridBt = null;
    private ColorStateList mGrayAndWhiteSelector;
    private ChangeHelper mChangeHelper; 
    private float mShadowDy,mRadius;
    /**
     * True while the grid is shown instead of the list. It drives the visibility swap and the
     * header button styling, and is persisted in onPause.
     */
    private boolean mIsAblumGridBtnIsChecked;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs after onCreateView, so the views used below already exist. In add mode or ring-edit
        // mode the play and shuffle buttons are disabled and swipe removal is turned off.
        super.onActivityCreated(savedInstanceState);
        mShadowDy=getResources().getInteger(R.integer.shadow_dy);
        mRadius=getResources().getInteger(R.integer.shadow_radius);
        mIsAddMode = ((MusicMain) getActivity()).isAddModeState();
        if (!mIsAddMode && ! ((MusicMain)getActivity()).isEditRingMode()){
            mSmartList.setRemoveEnabled(true);
        } else {
            mRepeatBt.setEnabled(false);
            mPlayBt.setEnabled(false);
            mSmartList.setRemoveEnabled(false);
        }

        // Both adapters start with no cursor and are filled in onLoadFinished. initLoader is
        // called last, so load callbacks always find the adapters already built.
        mAlbumAdapter = new AlbumListAdapter(getActivity(),
                R.layout.artist_listview_items, null, new String[] {
                }, new int[] {
                }, 0, mSmartList);
        mSmartList.setAdapter(mAlbumAdapter);
        mSmartList.setOnItemClickListener(this);
        mSmartList.setOnScrollListener(this);
        mGridViewAdapter= new GridViewAdapter(getActivity(),R.layout.gridview_items ,null, new String[]{},new int[]{},0,false);
        mAlbumsGrid.setAdapter(mGridViewAdapter);
        mAlbumsGrid.setOnItemClickListener(this);
        // The grid reports scrolling to its own adapter, so onScrollStateChanged below only reacts
        // to the list.
        mAlbumsGrid.setOnScrollListener(mGridViewAdapter);
        getActivity().setTitle(
                MusicUtils.makeFragmentsLabel(getActivity(),
                        R.string.tab_albums));
        getLoaderManager().initLoader(0, null, this);
    }

    /**
     * Jumps the list to the section for a letter touched on the quick bar. Only the first
     * character of the letter is used, and the position comes from the album adapter's section
     * lookup. The grid is not moved.
     */
    private class LetterListViewListener implements
            QuickBar.OnTouchingLetterChangedListener {
        @Override
        public boolean onTouchingLetterChanged(String letter) {
            int position = mAlbumAdapter.getPositionForSection(letter.charAt(0));
            mSmartList.setSelection(position);
            return true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.listview_add_siderbar, container,
                false);
        mEmptyView = (LinearLayout) view.findViewById(R.id.fl_null_artist);
        mEmptyArtistImg = (ImageView) view.findViewById(R.id.null_image);
        mEmptyArtistImg.setBackgroundResource(R.drawable.blank_album);
        TextView nullTextView1 = (TextView) view.findViewById(R.id.null_view_text1);

        nullTextView1.setText(R.string.no_album);
        TextView nullTextView2 = (TextView) view.findViewById(R.id.null_view_text2);
        nullTextView2.setText(R.string.show_album);

        mListviewHeader = (RelativeLayout) view.findViewById(R.id.listview_header);
        mSmartList = (HeadersListView) view.findViewById(R.id.list);
        // While a swipe removal runs, the quick bar background is shown, then hidden when it ends.
        // Both steps apply only when the bar is in its starting state. onReady always returns
        // true, so removal is never blocked here.
        mSmartList.setReadyToRemoveListener(new DragSortListView.OnReadyToRemoveListener() {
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
        mSmartList.setTextFilterEnabled(true);
        mSmartList.setOnItemClickListener(this);
        mSmartList.setRemoveListener(this);
        mListViewGroup = (FrameLayout) view.findViewById(R.id.listview_list_group);
        mSmartList.setDividerHeight(0);
        mAlbumsGrid=(GridView)view.findViewById(R.id.listview_grid);
        mChangeHelper= new ChangeHelper(mSmartList,mAlbumsGrid,R.id.listview_item_image,R.id.gridview_image,R.id.tv_album_name);
        mQuickBar = (QuickBar) view.findViewById(R.id.main_quickbar);
        mQuickBar.setOnTouchingLetterChangedListener(new LetterListViewListener());

        initButtons(view);
        mGrayAndWhiteSelector = getActivity().getResources().getColorStateList(R.drawable.text_color_gray_and_white_selector);
        mIsAblumGridBtnIsChecked = SmartisanMusicUtils.getAlbumGridState(getActivity());
        // Restores the last chosen layout by hiding the list group and showing the grid. For the
        // list layout nothing changes here, and onResume applies the button styling either way.
        if(mIsAblumGridBtnIsChecked){
            mListViewGroup.setVisibility(View.GONE);
            mAlbumsGrid.setVisibility(View.VISIBLE);
            setPressView(mIsAblumGridBtnIsChecked);
        }
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stores the current layout choice so the next onCreateView can restore it.
        mQuickBar.animationingToStarting();
        SmartisanMusicUtils.setAlbumGridState(getActivity(), mIsAblumGridBtnIsChecked);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String[] cols = new String[] {
                BaseColumns._ID,  AlbumColumns.ALBUM,
                AlbumColumns.ARTIST, AlbumColumns.ALBUM_ART,
                "artist_id" 
        };
        Uri uri = MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;
        String sortOrder = MediaStore.Audio.Albums.DEFAULT_SORT_ORDER;
        // The selection keeps only albums whose _ID appears as album_id in audio_meta rows
        // matching Constants.AUDIO_CONDITION. Rows come in MediaStore's default album sort order.
        return new CursorLoader(getActivity(), uri, cols, BaseColumns._ID + " in( select album_id from audio_meta  where " + Constants.AUDIO_CONDITION + " )", null, sortOrder);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // A null result leaves the adapters, buttons and mCursor as they were.
        if (data != null) {
            // With no albums, the header holding the play and layout buttons is hidden and the
            // empty-state view is shown.
            if (data.getCount() <= 0) {
                mRepeatBt.setEnabled(false);
                mPlayBt.setEnabled(false);
                mListviewHeader.setVisibility(View.GONE);
                mEmptyView.setVisibility(View.VISIBLE);
            } else {
                mListviewHeader.setVisibility(View.VISIBLE);
                mEmptyView.setVisibility(View.GONE);
                // Buttons are re-enabled only outside add mode and ring-edit mode, the same rule
                // used in onActivityCreated.
                if (!mIsAddMode && ! ((MusicMain)getActivity()).isEditRingMode()){
                    mRepeatBt.setEnabled(true);
                    mPlayBt.setEnabled(true);
                } else {
                    mRepeatBt.setEnabled(false);
                    mPlayBt.setEnabled(false);
                }
            }
            // Indices are looked up by column name rather than assumed from the projection order.
            // getColumnIndexOrThrow throws if a column is missing.
            mAlbumIdIndex= data.getColumnIndexOrThrow(BaseColumns._ID);
            mAlbumNameIndex= data.getColumnIndexOrThrow(AlbumColumns.ALBUM);
            mArtistNameIndex= data.getColumnIndexOrThrow(AlbumColumns.ARTIST);
            mArtistIdIndex= data.getColumnIndexOrThrow("artist_id");
            // The album name column is set as the sort column before the cursor is handed over.
            mAlbumAdapter.setSortedColumIndex(mAlbumNameIndex);
            mAlbumAdapter.changeCursor(data);
            mGridViewAdapter.changeCursor(data);
            // Kept for item clicks, removal and collecting album ids for playback. It is the same
            // cursor object both adapters display.
            mCursor = data;
            // The letter bar is only worth showing past 30 albums, and is hidden again if a later
            // load has fewer.
            if (data.getCount() > 30){
                mQuickBar.setVisibility(View.VISIBLE);
            } else {
                mQuickBar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // The grid adapter is created together with the list adapter, so this one check covers
        // both.
        if (mAlbumAdapter != null){
            mAlbumAdapter.changeCursor(null);
            mGridViewAdapter.changeCursor(null);
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Copies the fragment's arguments into the saved state, or adds nothing when there are
        // none.
        outState.putAll(getArguments() != null ? getArguments() : new Bundle());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Any change of list scroll state sends the quick bar back to its starting state.
        mQuickBar.animationingToStarting();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position,
            long id) {
        // Positions the shared cursor on the clicked row before tracksBrowser reads that row's
        // album and artist names.
        mCursor.moveToPosition(position);
        tracksBrowser(id);
    }

    private void initButtons(View view) {
        mRepeatBt = (ImageButton) view.findViewById(R.id.listview_header_repeat_play);
        mRepeatBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This button passes true, so it shuffles. The other passes false for ordered
                // play.
                getTacksCursorAndPlay(true);
            }
        });
        mPlayBt = (ImageButton) view.findViewById(R.id.listview_header_sort_play);
        mPlayBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getTacksCursorAndPlay(false);
            }
        });
        mListImg = (ImageView) view.findViewById(R.id.listview_header_list_img);
        mTileImg = (ImageView) view.findViewById(R.id.listview_header_tile_img);
        mListTv = (TextView) view.findViewById( R.id.listview_header_list_tv);
        mTileTv = (TextView) view.findViewById(R.id.listview_header_tile_tv);
        mGridBt = (LinearLayout) view.findViewById( R.id.listview_header_tile);
        mGridBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a change of layout does anything, so tapping the active button again
                // neither swaps views nor restyles.
                if(!mIsAblumGridBtnIsChecked){
                    mIsAblumGridBtnIsChecked = true;
                    mChangeHelper.swapToGridView();
                    setPressView(mIsAblumGridBtnIsChecked);
                }
            }
        });

        mListBt = (LinearLayout) view.findViewById( R.id.listview_header_list);
        mListBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mIsAblumGridBtnIsChecked){
                    mIsAblumGridBtnIsChecked = false;
                    mChangeHelper.swapToListView();
                    setPressView(mIsAblumGridBtnIsChecked);
                }
            }
        });
    }

    /**
     * Reads from whatever row mCursor is on, so the caller must position it first. The album id
     * comes from the click callback, and the extras are passed to a new AlbumFragment.
     */
    private void tracksBrowser(long id) {
        String artistName = mCursor.getString(mArtistNameIndex);
        String albumName = mCursor.getString(mAlbumNameIndex);
        Bundle args = new Bundle();
        args.putString("mimetype", Audio.Albums.CONTENT_TYPE);
        args.putString("artist", artistName);
        args.putString("album", albumName);
        args.putLong("_id", id);
        args.putBoolean("upStartsAlbumActivity", true);
        addFragmentToStack(args);
    }

    private void addFragmentToStack(Bundle args) {
        // The parent fragment must be a ControllerFragment, or the cast throws ClassCastException.
        // That parent pushes the album screen.
        final ControllerFragment controller = (ControllerFragment) getParentFragment();
        final AlbumFragment albumFragment = new AlbumFragment();
        albumFragment.setArguments(args);
        controller.addFragmentToStack(albumFragment);
    }

    private void getTacksCursorAndPlay(boolean shufflePlay) {
        final boolean shuffle = shufflePlay;
        // Album ids are collected on the calling thread before the worker starts, so the worker
        // never touches mCursor.
        final long[] mAlbumIds = getAllAlbumIds();
        // The first album starts playback, the following ones are appended to the current playlist
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Tracks are queried per album, limited to files over 700000 bytes and ordered by
                // album key.
                Uri uri = Audio.Media.EXTERNAL_CONTENT_URI;
                String[] cols = new String[] {Audio.Media._ID, Audio.Media.ALBUM,
                                Audio.Media.ARTIST };
                String sortOrder = Audio.Media.ALBUM_KEY;
                if (mAlbumIds != null) {
                    for (int ids =0 ; ids < mAlbumIds.length; ids++) {
                        Activity fa = getActivity();
                        // If the fragment has been detached, that album is skipped rather than
                        // stopping the loop. Later albums are still tried and skipped the same
                        // way.
                        if (fa == null) {
                            continue;
                        }
                        Cursor c = fa.getContentResolver().query(uri, cols, "_size > 700000  AND album_id = " + mAlbumIds[ids], null, sortOrder);
                        // Only the first album decides between shuffle and ordered play from track
                        // 0. It also starts the player screen, which must run on the UI thread.
                        if (ids == 0) {
                            if (shuffle){
                                MusicUtils.shuffleAll(getActivity(), c);
                            } else {
                                MusicUtils.playAll(getActivity(), c, 0);
                            }
                            Activity ac = getActivity();
                            if (ac != null) {
                                getActivity().runOnUiThread(new Runnable(){
                                    @Override
                                    public void run() {
                                        AudioPlayerHolder.startActivity(getActivity());
                                    }
                                });
                            }
                        } else {
                            long[] listId = MusicUtils.getSongListForCursor(c);
                            MusicUtils.addToCurrentPlaylist(getActivity(), listId);
                        }
                        // Each per-album cursor is closed once its tracks are handed off, before
                        // the next album's query.
                        if (c != null && !c.isClosed()) {
                            c.close();
                        }
                    }
                }

            }
        }).start();
    }
    /**
     * Walks mCursor from the first row, reading the album id column into an array sized to the row
     * count. For three albums with ids 5, 9 and 12, the result is {5, 9, 12}. With no cursor
     * loaded, an empty array is returned, and the playback loop then does nothing.
     */
    private long[] getAllAlbumIds() {
        long [] mAlbumIds = null;
        if (mCursor != null) {
            mAlbumIds = new long[mCursor.getCount()];
            int index =0;
            mCursor.moveToFirst();
            mAlbumIds[index++] = mCursor.getLong(mAlbumIdIndex);
            while (mCursor.moveToNext()) {
                mAlbumIds[index++] = mCursor.getLong(mAlbumIdIndex);
            }
        } else {
            mAlbumIds = new long[0];
        }
        return mAlbumIds;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-applies the grid visibility when returning to the fragment, then styles the header
        // buttons for the current layout.
        if (mIsAblumGridBtnIsChecked){
            mListViewGroup.setVisibility(View.GONE);
            mAlbumsGrid.setVisibility(View.VISIBLE);
        }
        setPressView(mIsAblumGridBtnIsChecked);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(TitleMenu menu){
        // Adds a title entry and a right-hand button that opens the player screen. The click
        // handler returns false.
        menu.add(R.id.tv_title, 0, getString(R.string.tab_play_list));
        TitleMenuItem play = menu.add(R.id.bt_right, R.drawable.music_button_selector, "");
        play.setOnTitleMenuItemClickListener(new TitleMenuItem.OnTitleMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(TitleMenuItem item) {
                AudioPlayerHolder.startActivity(getActivity());
                return false;
            }
        });
    }    

    /**
     * true marks the grid button as pressed and the list button as selectable. The dark text
     * shadow moves to the pressed label and becomes transparent on the other. false does the
     * reverse.
     */
    private void setPressView(boolean gridBtIsPressed) {
        if(gridBtIsPressed){
            mListBt.setBackgroundResource(R.drawable.btn_list_back_selector);
            mListTv.setTextColor(mGrayAndWhiteSelector);
            mListImg.setBackgroundResource(R.drawable.btn_album_tile_selector);
            mGridBt.setBackgroundResource(R.drawable.btn_display_tile_down);
            mTileTv.setShadowLayer(mRadius, 0, mShadowDy, getResources().getColor(R.color.shaow_black));
            mListTv.setShadowLayer(mRadius, 0, mShadowDy, getResources().getColor(R.color.transparent));

            mTileImg.setBackgroundResource(R.drawable.btn_display_tile2_down);
            mTileTv.setTextColor(getResources().getColor(R.color.white));
        }else{
            mListBt.setBackgroundResource(R.drawable.btn_display_list_down);
            mListImg.setBackgroundResource(R.drawable.btn_display_list2_down);
            mListTv.setTextColor(getResources().getColor(R.color.white));
            mTileTv.setShadowLayer(mRadius, 0, mShadowDy, getResources().getColor(R.color.transparent));
            mListTv.setShadowLayer(mRadius, 0, mShadowDy, getResources().getColor(R.color.shaow_black));

            mTileImg.setBackgroundResource(R.drawable.btn_display_tile2_selector);
            mGridBt.setBackgroundResource(R.drawable.btn_tile_back_selector);
            mTileTv.setTextColor(mGrayAndWhiteSelector);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }
    @Override
    public boolean canRemoved(int which) {
        return true;
    }
    @Override
    public boolean remove(int which) {
        // Moves the shared cursor to the swiped row and deletes that album by its _ID. The result
        // from SmartisanMusicUtils.deleteAlbumFile is returned, and the elapsed deletion time is
        // logged.
        mCursor.moveToPosition(which);
        long albumId = mCursor.getLong(mCursor.getColumnIndexOrThrow(BaseColumns._ID));
        Logger.d("AlbumListFragment", albumId+"-----------1");
        long startTime = SystemClock.elapsedRealtime();
        boolean result = SmartisanMusicUtils.deleteAlbumFile(getActivity(), albumId);
        Logger.d("AlbumListFragment",SystemClock.elapsedRealtime()-startTime+"----all time is ");
        return result;
    }
    @Override
    public boolean removeWithTitle(int which) {
        // Returns true only when the row at which is the only one in its letter group. Neither the
        // next row nor the previous row may share its group character, and a missing neighbour
        // counts as different. For group letters A, B, B: which = 0 gives true, since B differs
        // and there is no row before. which = 1 gives false, since the next row is also B. A
        // position outside the cursor gives false. The cursor is left moved to a neighbouring row.
        if (mCursor.moveToPosition(which)) {
            String name = mCursor.getString(mAlbumNameIndex);
            char currentChar = PinyinUtils.getGroupChar(name);
            boolean nextDiffers = true;
            if (mCursor.moveToPosition(which + 1)) {
                name = mCursor.getString(mAlbumNameIndex);
                char nextChar = PinyinUtils.getGroupChar(name);
                nextDiffers = currentChar != nextChar;
            }
            boolean prevDiffers = true;
            if (mCursor.moveToPosition(which - 1)) {
                name = mCursor.getString(mAlbumNameIndex);
                char preItemChar = PinyinUtils.getGroupChar(name);
                prevDiffers = currentChar != preItemChar;
            }
            if (nextDiffers && prevDiffers) {
                Logger.e(which+ "  : true");
                return true;
            }
        }
        return false;
    }
    @Override
    public boolean removeFromSameItemView() {
        return true;
    }
}
