/*
 * Shows the device's artists from MediaStore, limited to artists that have at least one track
 * matching the shared audio condition, and opens an artist's albums when a row is tapped.
 * onCreateView builds the SmartList and quick bar. onActivityCreated then attaches the adapter to
 * that list and starts the loader. onLoadFinished hands the cursor to the adapter, keeps the same
 * cursor in mCursor and records column indexes in static fields. A click reads the artist name
 * from that shared cursor and pushes an ArtistAlbumsFragment onto the parent ControllerFragment's
 * stack, so this fragment must be hosted as that controller's child.
 */
package com.mitara.music.fragments;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Loader;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.mitara.music.AnimationFragment;
import com.mitara.music.Constants;
import com.mitara.music.R;
import com.mitara.music.activities.AudioPlayerHolder;
import com.mitara.music.adapters.ArtistAdapter;
import com.mitara.music.menu.TitleMenu;
import com.mitara.music.menu.TitleMenuItem;
import com.mitara.music.utils.MusicUtils;
import com.mitara.music.utils.SmartisanMusicUtils;
import com.mitara.widget.smartList.QuickBar;
import com.mitara.widget.smartList.SmartList;

/**
 * Lint's ValidFragment check is silenced because of the extra Bundle constructor below; the system
 * recreates fragments through the empty constructor, and arguments survive recreation because
 * setArguments stores them.
 */
@SuppressLint("ValidFragment")
public class ArtistsFragment extends AnimationFragment implements LoaderManager.LoaderCallbacks<Cursor>,
        AdapterView.OnItemClickListener {
    private ArtistAdapter mArtistAdapter;

    private SmartList mSmartList;
    private QuickBar mQuickBar;
    /**
     * The cursor used to retrieve artist information
     */

    private Cursor mCursor;

    /**
     * Static, so they are shared by every instance and hold the indexes from whichever cursor
     * finished loading last.
     */
    public static int mArtistNameIndex = 0;
    public static int mArtistIdIndex;
    /**
     * Empty-state view, shown when the query returns no rows.
     */
    private LinearLayout null_list;
    public ArtistsFragment() {
        // Empty constructor, needed for the system.
    }

    public ArtistsFragment(Bundle args) {
        setArguments(args);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // This runs after onCreateView, so mSmartList already exists; the adapter starts with a
        // null cursor that onLoadFinished later replaces.
        super.onActivityCreated(savedInstanceState);
        // set up an adapter for displaying the cursor results
        mArtistAdapter = new ArtistAdapter(getActivity(), R.layout.artist_listview_items, null,
                new String[] {}, new int[] {}, 0, mSmartList.getListView());
        getActivity().setTitle(
                MusicUtils.makeFragmentsLabel(getActivity(), R.string.tab_artists));
        // set up the list attributes
        mSmartList.setAdapter(mArtistAdapter);
        mSmartList.setOnItemClickListener(this);
        // Loader id 0 is reused if it already exists, for example across a configuration change;
        // otherwise onCreateLoader is called.
        getLoaderManager().initLoader(0, null, this);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.listview_add_siderbar, container, false);
        rootView.findViewById(R.id.listview_header).setVisibility(View.GONE);
        null_list = (LinearLayout) rootView.findViewById(R.id.fl_null_artist);
        mSmartList = new SmartList(getActivity(), rootView);
        ListView mListView = (ListView) rootView.findViewById(R.id.list);
        mListView.setDividerHeight(0);
        // The listener returns false so the list still scrolls and handles clicks; on finger lift
        // it only resets the quick bar animation.
        mListView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP && mQuickBar != null) {
                    mQuickBar.animationingToStarting();
                }
                return false;
            }
        });
        mQuickBar = (QuickBar) rootView.findViewById(R.id.main_quickbar);
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // This assumes onCreateView has already assigned mQuickBar.
        mQuickBar.animationingToStarting();
    }
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Only artists that have at least one matching track are listed.
        String[] projection = new String[] {
                MediaStore.Audio.Artists._ID,
                MediaStore.Audio.Artists.ARTIST,
                MediaStore.Audio.ArtistColumns.ARTIST_KEY,
                MediaStore.Audio.ArtistColumns.NUMBER_OF_ALBUMS
        };
        // Builds "_id in( select artist_id from audio_meta where <AUDIO_CONDITION> )", so only
        // artist ids found on matching audio rows are kept.
        String select = " " + MediaStore.Audio.Artists._ID + " in( select " + MediaStore.Audio.Media.ARTIST_ID + " from audio_meta "
                + " where " + Constants.AUDIO_CONDITION + " )";
        String sortOrder = MediaStore.Audio.Artists.ARTIST_KEY;
        return new CursorLoader(getActivity(),
                MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI,
                projection, select, null,
                sortOrder);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cl, Cursor data) {
        // This is called when the Loader has finished loading its
        // data.
        if (data != null ) {
            // A count of zero shows the empty-state view; any positive count hides it.
            if(data.getCount() <= 0){
                null_list.setVisibility(View.VISIBLE);
            }else{
                null_list.setVisibility(View.GONE);
            }
            // getColumnIndexOrThrow throws IllegalArgumentException if a column is missing.
            // Media.ARTIST has the same column name as Artists.ARTIST in the projection, so it
            // resolves to the projected artist column.
            mArtistIdIndex = data.getColumnIndexOrThrow(MediaStore.Audio.Artists._ID);
            mArtistNameIndex = data.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST);
            mArtistAdapter.setSortedColumIndex(mArtistNameIndex);
            // The adapter and mCursor refer to the same cursor, which is why moving the adapter's
            // cursor on click also positions mCursor.
            mArtistAdapter.changeCursor(data); // Pass the new cursor to
            // the adapter
            mCursor = data;
            // Show the quick bar only for long lists
            if (data.getCount() > 30) {
                // For example, 31 artists show the quick bar and 30 hide it.
                mQuickBar.setVisibility(View.VISIBLE);
            } else {
                mQuickBar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cl) {
        // This is called when the last Cursor provided to
        // onLoadFinished()
        // above is about to be closed. We need to make sure we are no
        // longer using it.
        if (mArtistAdapter != null) {
            // The adapter is left without a cursor, so nothing reads the cursor the loader is
            // closing.
            mArtistAdapter.changeCursor(null);
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The fragment's arguments are copied into the saved state; an empty Bundle stands in when
        // there are none, so putAll is never given null.
        outState.putAll((getArguments() != null) ? getArguments() : new Bundle());
        super.onSaveInstanceState(outState);
    }
    public void onItemClick(AdapterView<?> gridview, View view, int position, long id) {
        // When an item is selected, show the albums of that artist.
        // getItemAtPosition moves the adapter's cursor onto the clicked row.
        gridview.getItemAtPosition(position);
        // The list's row id, which is the artist _ID, is passed on as the artist id.
        tracksBrowser(id);
    }

    /**
     * Reads the name from mCursor's current row, so it depends on onItemClick having moved the
     * cursor to the clicked position first.
     */
    private void tracksBrowser(long id) {
        String name = mCursor.getString(mArtistNameIndex);
        // The bundle carries the mimetype, the artist name and the artist id under the _id key;
        // these are the arguments of the albums fragment.
        Bundle bundle = new Bundle();
        bundle.putString("mimetype", MediaStore.Audio.Artists.CONTENT_TYPE);
        bundle.putString("artist", name);
        bundle.putLong(MediaStore.MediaColumns._ID, id);
        // Stores the name and id with the "artistid" key through the utility before navigating.
        SmartisanMusicUtils.setArtistId(name, id, "artistid", getActivity());
        addFragmentToStack(bundle);
    }

    private void addFragmentToStack(Bundle b) {
        // This will lead to an album of the artist
        final ControllerFragment fragment = (ControllerFragment) getParentFragment();
        ArtistAlbumsFragment f = new ArtistAlbumsFragment();
        f.setArguments(b);
        fragment.addFragmentToStack(f);
    }

    @Override
    public void onCreateOptionsMenu(TitleMenu menu) {
    	// Title text comes from the play-list string; the right button opens the player screen,
    	// and its click handler returns false.
    	menu.add(R.id.tv_title, 0, this.getString(R.string.tab_play_list));
        menu.add(R.id.bt_right, R.drawable.music_button_selector, "").setOnTitleMenuItemClickListener(
                new TitleMenuItem.OnTitleMenuItemClickListener() {
					
					@Override
					public boolean onMenuItemClick(TitleMenuItem item) {
						AudioPlayerHolder.startActivity(getActivity());
						return false;
					}
				});
    }
}
