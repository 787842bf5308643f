/*
 * Lists the device's playlists from the media store and adds one track, given by audio_id in the
 * arguments, to the playlist the user taps. Arguments are read in onCreate, and without a
 * non-negative audio_id the host activity is closed. A loader queries playlists through
 * SortCursorLoader and hands the cursor to PlaylistAdapter, storing the column indexes in static
 * fields. A tap adds the track, shows a toast and closes the activity.
 */
package com.mitara.music.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mitara.music.R;
import com.mitara.music.adapters.PlaylistAdapter;
import com.mitara.music.utils.MusicUtils;
import app.music.util.MusicUtils2;
import com.mitara.music.utils.SortCursorLoader;

public class PlayListFragment extends Fragment implements
        LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener {

    private ListView mListView;
    private LinearLayout null_list;
    /**
     * Static so other classes can read the column positions; set again on each load.
     */
    public static int mPlaylistIdIndex;
    public static int mPlaylistNameIndex;
    private PlaylistAdapter mPlaylistAdapter;
    private Cursor mCursor;
    /**
     * -1 means no track was supplied.
     */
    private long audio_id = -1;

    private boolean add_audio;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            audio_id = args.getLong("audio_id");
            add_audio = args.getBoolean("add_audio");
        }
        // getLong returns 0 for a missing key, so the activity closes only for absent arguments or
        // an explicit negative id.
        if (audio_id < 0) {
            getActivity().finish();
        }
    }

    private void initTitle(View parent) {
        TextView headView = (TextView) parent.findViewById(R.id.head);
        int statusBarHeight = getStatusBarHeight();
        String title = add_audio ? getString(R.string.chose_add_to_playlist) :
            getString(R.string.selected_track_count_desc);
        headView.setText(title);
        // The header's height is set to the status bar height, which is 0 when the platform
        // dimension is not found.
        headView.getLayoutParams().height = statusBarHeight;
        headView.setVisibility(View.VISIBLE);
    }

    public int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform dimension by name; an id of 0 means not found and the height stays
        // 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.f_play_list, null);
        initTitle(v);

        v.findViewById(R.id.bt_right).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        mListView = (ListView) v.findViewById(R.id.listview);
        null_list = (LinearLayout) v.findViewById(R.id.fl_null_playlist);
        if(add_audio){
            mListView.setDividerHeight(0);
        }
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mPlaylistAdapter = new PlaylistAdapter(getActivity(),
                R.layout.item_listview, null, new String[] {}, new int[] {}, 0, add_audio, null);
        mListView.setAdapter(mPlaylistAdapter);
        mListView.setOnItemClickListener(this);
        // The cursor for loader 0 arrives in onLoadFinished.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String[] cols = new String[] {
                MediaStore.Audio.Playlists._ID, MediaStore.Audio.Playlists.NAME
        };
        // Queries the id and name of each external playlist in the media store's default playlist
        // order, with the name column also passed to SortCursorLoader.
        return new SortCursorLoader(getActivity(), MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                cols, null, null, MediaStore.Audio.Playlists.DEFAULT_SORT_ORDER,
                MediaStore.Audio.Playlists.NAME);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // A null cursor leaves the previous data and empty view as they are.
        if (data != null) {
            mPlaylistIdIndex = data.getColumnIndexOrThrow(MediaStore.Audio.Playlists._ID);
            mPlaylistNameIndex = data.getColumnIndexOrThrow(MediaStore.Audio.Playlists.NAME);
            mPlaylistAdapter.changeCursor(data);
            mCursor = data;
            // The empty view is attached only after a load, so it does not show before any data
            // arrives.
            mListView.setEmptyView(null_list);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (mPlaylistAdapter != null) {
            // Detaches the cursor from the adapter when the loader resets.
            mPlaylistAdapter.changeCursor(null);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long playlist_id) {
        long[] list = new long[] {
                audio_id
        };
        MusicUtils2.addToPlaylist(list, playlist_id);
        MusicUtils2.showToast(getActivity(), getString(R.string.add_to_playlist));
        getActivity().finish();
    }

}
