/*
 * Lists the tracks of one album, read from the device media store through a cursor loader, and
 * starts playback from whichever row is tapped. Setup runs in order: onCreateView builds the list,
 * onActivityCreated attaches an empty adapter and starts loader 0, and onLoadFinished stores
 * column indexes and hands the cursor to the adapter. Between onStart and onStop a receiver
 * listens for the metadata-changed broadcast and restarts the loader. The album id comes from
 * MusicUtils, not from the fragment arguments.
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
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mitara.music.Constants;
import com.mitara.music.R;
import com.mitara.music.adapters.AlbumTracksAdapter;
import com.mitara.music.utils.MusicUtils;
import app.music.util.MusicUtils2;
import com.mitara.music.utils.SortIntCursorLoader;

/**
 * The lint check is suppressed for the Bundle constructor; the framework recreates fragments
 * through the empty constructor, and arguments set with setArguments come back with them.
 */
@SuppressLint("ValidFragment")
public class AlbumTracksFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>
        , AdapterView.OnItemClickListener {

    /**
     * These indexes are public static so other code can read them without a fragment reference.
     * Every finished load overwrites them, so with two instances the last load wins.
     */
    public static int mMediaIdIndex = 0;
    public static int mArtistCountIndex = 0;
    public static int mAlbumNameIndex = 0;
    public static int mArtistNameIndex = 0;
    public static int mTitleIndex = 0;
    public static int mDurationIndex = 0;
    public static int mTrackIndex = 0;
    public static int mId3YearIndex = 0;
    private AlbumTracksAdapter mAlbumAdapter;
    private Cursor mCursor;
    private ListView mTrackList;

    public AlbumTracksFragment() {
    }

    public AlbumTracksFragment(Bundle bundle) {
        setArguments(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.f_album_tracks_layout, container, false);
        mTrackList = (ListView) root.findViewById(android.R.id.list);
        // tonggleView reads this duration. Before this runs, mTrackList is null, so tonggleView
        // does nothing.
        animation_duration =
                getResources().getInteger(R.integer.card_flip_time_half);
        mTrackList.setVerticalScrollBarEnabled(false);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mAlbumAdapter = new AlbumTracksAdapter(
                getActivity(), R.layout.item_black_album_tracks, null,
                new String[] {}, new int[] {}, 0);
        mTrackList.setAdapter(mAlbumAdapter);
        Bundle arg = getArguments();
        if (arg.getString("album") == null) {
            arg.putString("album", MusicUtils.getAlbumName());
        }
        // This is checked again because getAlbumName may also return null. In that case no loader
        // starts and the list stays empty.
        if (arg.getString("album") != null) {
            getLoaderManager().initLoader(0, null, this);
        }
        mTrackList.setOnItemClickListener(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The arguments are copied into the saved state so the album name survives recreation.
        outState.putAll(getArguments()!= null?getArguments():new Bundle());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position maps straight to a cursor row because the adapter shows this same cursor.
        MusicUtils.playAll(getActivity(), mCursor, position);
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
        getActivity().unregisterReceiver(mMediaStatusReceiver);
        super.onStop();
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (data != null) {
            mMediaIdIndex = data.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
            mAlbumNameIndex = data.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM);
            mArtistNameIndex = data.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST);
            mTitleIndex = data.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE);
            mDurationIndex = data.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION);
            mTrackIndex = data.getColumnIndexOrThrow(MediaStore.Audio.Media.TRACK);
            mId3YearIndex = data.getColumnIndexOrThrow(MediaStore.Audio.Media.YEAR);
            // artist_count is the alias of the subquery built in onCreateLoader.
            // getColumnIndexOrThrow throws IllegalArgumentException if the projection ever drops
            // it.
            mArtistCountIndex = data.getColumnIndexOrThrow("artist_count");

            mAlbumAdapter.changeCursor(data);
            // The cursor is kept so onItemClick can pass the full track list to playAll.
            mCursor = data;
        }

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (mAlbumAdapter != null) {
            mAlbumAdapter.changeCursor(null);
        }

    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        long albumid = MusicUtils.getAlbumid();
        // The numeric id is joined into the SQL. For album 42 this gives "(select count(DISTINCT
        // artist_id) from artists_albums_map where album_id = 42) AS artist_count", the same value
        // on every row.
        String artistCount = "(select count(DISTINCT artist_id) from artists_albums_map where album_id = "
                + albumid + ") AS artist_count";
        String[] projection =
                new String[] {
                        MediaStore.Audio.Media._ID, MediaStore.Audio.Media.ALBUM,
                        MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.TITLE,
                        MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.TRACK,
                        MediaStore.Audio.Media.YEAR, artistCount
                };

        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String sortColumn = MediaStore.Audio.Media.TITLE_KEY;
        // The "?" is bound to albumid from selectionVal, and AUDIO_CONDITION narrows the rows
        // further.
        String selection = MediaStore.Audio.Media.ALBUM_ID + " = ? and " + Constants.AUDIO_CONDITION;
        String[] selectionVal = {
                String.valueOf(albumid)
        };
        return new SortIntCursorLoader(getActivity(), uri, projection, selection, selectionVal,
                sortColumn, MediaStore.Audio.Media.TRACK);
    }
    private final BroadcastReceiver mMediaStatusReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // The action must match the one registered in onStart.
            if ("com.mitara.music.metachanged".equals(intent.getAction())) {
                // restartLoader drops the old loader, so onCreateLoader runs again and reads the
                // current album id. This is skipped for network resources.
                if (!MusicUtils2.isNetResource()) {
                    getLoaderManager().restartLoader(0, null, AlbumTracksFragment.this);
                }
            }
        }

    };

    private ViewPropertyAnimator animator;
    private int animation_duration;

    /**
     * When flag is false, the list fades in from alpha 0 to 1 over the half card-flip time. When
     * it is true, the list is hidden at once. Any running animation is cancelled first so an
     * unfinished fade-in cannot bring the list back after it is hidden.
     */
    public void tonggleView(boolean flag) {
        if (!flag) {
            if (animator != null) {
                animator.cancel();
            }
            if (mTrackList != null) {
                mTrackList.setVisibility(View.VISIBLE);
                mTrackList.setAlpha(0f);
                animator = mTrackList.animate().alpha(1f)
                        .setDuration(animation_duration);
                animator.start();
            }
        } else {
            if (animator != null) {
                animator.cancel();
            }
            if (mTrackList != null) {
                mTrackList.setAlpha(0f);
                mTrackList.setVisibility(View.GONE);
            }
        }
    }

}
