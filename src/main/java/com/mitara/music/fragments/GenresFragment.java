/*
 * Lists media-store genres that have a non-blank name and at least one track, and opens a genre's
 * track list when its row is tapped. onCreateView inflates the list and the empty-state view, and
 * onActivityCreated creates the adapter and starts the loader. onLoadFinished stores the column
 * indices in static fields and keeps the cursor in mCursor. A tap reads the genre name from that
 * cursor and pushes a GenresTrackFragment onto the parent ControllerFragment's stack.
 */
package com.mitara.music.fragments;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.app.LoaderManager;
import android.content.Loader;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mitara.music.AnimationFragment;
import com.mitara.music.Constants;
import com.mitara.music.R;
import com.mitara.music.activities.AudioPlayerHolder;
import app.library.query.GenreQuery;
import app.ui.adapter.GenreAdapter;
import com.mitara.music.menu.TitleMenu;
import com.mitara.music.menu.TitleMenuItem;
import com.mitara.music.utils.SortCursorLoader;

@SuppressLint("ValidFragment")
public class GenresFragment extends AnimationFragment implements
        LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener {
    private ListView mListView;
    private GenreAdapter mGenreAdapter;
    /**
     * Static, so all instances share the indices from the latest load; tracksBrowser reads
     * mGenreNameIndex.
     */
    public static int mGenreIdIndex;
    public static int mGenreNameIndex;
    public static int mGenreCountIndex;
    private Cursor mCursor;
    /**
     * Attached to the list only after a load result arrives, so the empty placeholder is not used
     * before then.
     */
    private View emptyView;

    public GenresFragment() {
    }

    public GenresFragment(Bundle bundle) {
        setArguments(bundle);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter starts with no cursor until the loader delivers data.
        mGenreAdapter = new GenreAdapter(getActivity(), R.layout.item_listview, null,
                new String[] {}, new int[] {}, 0, new GenreQuery());
        mListView.setOnItemClickListener(this);
        mListView.setAdapter(mGenreAdapter);
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.listview, container, false);
        mListView = (ListView) rootView.findViewById(android.R.id.list);
        ImageView null_img = (ImageView)rootView.findViewById(R.id.null_image);
        null_img.setBackgroundResource(R.drawable.blank_style);
        TextView null_tv1 = (TextView)rootView.findViewById(R.id.null_view_text1);
        TextView null_tv2 = (TextView)rootView.findViewById(R.id.null_view_text2);
        null_tv1.setText(R.string.no_style);
        null_tv2.setText(R.string.show_style);
        emptyView = rootView.findViewById(R.id.fl_null_playlist);
        mListView.setDividerHeight(0);
        return rootView;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Number of audio tracks in each genre
        String count = "(select count(*) from audio_genres_map_noid,audio where "
                + Constants.AUDIO_CONDITION
                + " and audio._id = audio_id and genre_id= audio_genres._id)";
        // The count subquery is added to the projection as the "_count" column, so the selection
        // below can filter on it.
        String[] projection = new String[] { MediaStore.Audio.Genres._ID,
                MediaStore.Audio.Genres.NAME,
                count + " AS " + "_count" };
        Uri uri = MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI;
        String sortOder = MediaStore.Audio.Genres.DEFAULT_SORT_ORDER;
        // Drops genres whose trimmed name is empty, such as "  ", and genres with a zero count.
        String selection = " length(trim(name))!=0 AND " + "_count" + " != 0";
        return new SortCursorLoader(getActivity(), uri, projection,
                selection, null, sortOder, MediaStore.Audio.Genres.NAME);

    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The empty view is set in both cases, including when no cursor arrives.
        if(data == null) {
            mListView.setEmptyView(emptyView);
        }else{
            mGenreIdIndex = data.getColumnIndexOrThrow(MediaStore.Audio.Genres._ID);
            mGenreNameIndex = data.getColumnIndexOrThrow(MediaStore.Audio.Genres.NAME);
            mGenreCountIndex = data.getColumnIndexOrThrow("_count");
            mGenreAdapter.changeCursor(data);
            mCursor = data;
            mListView.setEmptyView(emptyView);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (mGenreAdapter != null) {
            mGenreAdapter.changeCursor(null);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Copies the arguments into the saved state; with no arguments nothing is added.
        Bundle b = getArguments() != null ? getArguments() : new Bundle();
        outState.putAll(b);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
        tracksBrowser(pos, id);
    }

    /**
     * Moves the shared cursor to the tapped row to read the genre name. The adapter's row id is
     * passed as the genre id, and the parent fragment must be a ControllerFragment for the cast to
     * work.
     */
    private void tracksBrowser(int position, long id) {
        mCursor.moveToPosition(position);
        String key = mCursor.getString(mGenreNameIndex);
        Bundle bundle = new Bundle();
        bundle.putString("mimetype", MediaStore.Audio.Genres.CONTENT_TYPE);
        bundle.putString("genres", key);
        bundle.putLong(MediaStore.Audio.Genres.Members._ID, id);
        ControllerFragment fragment = (ControllerFragment) getParentFragment();
        fragment.addFragmentToStack(new GenresTrackFragment(bundle));
    }

    @Override
    public void onCreateOptionsMenu(TitleMenu titleMenu) {
        // Sets the style title and a right button that opens the player; the click handler returns
        // false.
        titleMenu.add(R.id.tv_title, Menu.NONE, getString(R.string.tab_style));
        titleMenu.add(R.id.bt_right, R.drawable.music_button_selector, "")
                 .setOnTitleMenuItemClickListener(new TitleMenuItem.OnTitleMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(TitleMenuItem item) {
                AudioPlayerHolder.startActivity(getActivity());
                return false;
            }
        });
    }
}
