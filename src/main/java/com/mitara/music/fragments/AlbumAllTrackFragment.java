/*
 * Lists the audio tracks of one artist, whose id comes from the "artistid" argument, under a
 * header showing album art, album name, artist name and the first row's year. A CursorLoader fills
 * the static column indexes and the shared mCursor in onLoadFinished. getEntityFromCursor reads
 * them, so every click, drag-check and remove must come after the first load. A row tap toggles
 * the track in PlayListService in add mode, sets a ringtone in ring-edit mode, and otherwise plays
 * the list from that row. Swipe-remove deletes the audio file itself.
 */
package com.mitara.music.fragments;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore.Audio;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.mitara.music.AnimationFragment;
import com.mitara.music.Constants;
import com.mitara.music.R;
import com.mitara.music.activities.AudioPlayerHolder;
import com.mitara.music.activities.MusicMain;
import com.mitara.music.adapters.AlbumAllTrackAdapter;
import com.mitara.music.menu.TitleMenu;
import com.mitara.music.menu.TitleMenuItem;
import com.mitara.music.netease.TrackEntity;
import com.mitara.music.service.PlayListService;
import com.mitara.music.ui.widgets.DragSortListView;
import com.mitara.music.utils.ImageGetter;
import com.mitara.music.utils.MusicUtils;
import app.music.util.MusicUtils2;
import com.mitara.music.utils.SmartisanMusicUtils;

import java.util.ArrayList;

/**
 * The lint suppression covers the public constructor that takes a Bundle, which a fragment would
 * normally not have.
 */
@SuppressLint("ValidFragment")
public class AlbumAllTrackFragment extends AnimationFragment implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener, DragSortListView.RemoveListener {

    /**
     * Column positions in the current cursor, set on each load. They are static, so every instance
     * shares them, and they stay 0 until a cursor arrives.
     */
    public static int mMediaIdIndex = 0;
    public static int mAlbumNameIndex = 0;
    public static int mArtistNameIndex = 0;
    public static int mAbsolutePathIndex = 0;
    public static int mTitleIndex = 0;
    /**
     * Nothing in this class assigns this index, so it keeps the value 0.
     */
    public static int mArtistCountIndex = 0;
    public static int mDurationIndex = 0;
    public static int mTrackIndex = 0;
    public static int mId3YearIndex = 0;
    private DragSortListView mTrackList;
    private AlbumAllTrackAdapter mAlbumAdapter;
    private Cursor mCursor;
    private TextView mId3Tag = null;
    private long artistId = 0;
    private ImageButton mRepeatBt;
    /**
     * Taken once in onActivityCreated; onItemClick reads the activity's mode again on each tap
     * instead.
     */
    private boolean addMode = false;

    /**
     * The position is ignored: membership is decided by ArrayList.contains, so it depends on
     * TrackEntity's equals. A null list counts as not checked.
     */
    public boolean isContainCheckedPosition(int position, TrackEntity entity) {
        ArrayList<TrackEntity> listTracks = PlayListService.getInstance().getAllAddedTrack();
        return (listTracks != null && listTracks.contains(entity) ? true : false);
    }

    /**
     * Does nothing unless the activity is in add mode, so callers can check the list row without
     * touching PlayListService.
     */
    public void addCheckedPosition(int position, TrackEntity entity) {
        if (((MusicMain) getActivity()).isAddModeState()) {
            PlayListService.getInstance().addTrack(entity);
        }
    }

    public void deleteCheckedPosition(int position, TrackEntity entity) {
        if (((MusicMain) getActivity()).isAddModeState()) {
            PlayListService.getInstance().deleteTrack(entity);
        }
    }
    public AlbumAllTrackFragment() {
    }
    public AlbumAllTrackFragment(Bundle bundle) {
        this.setArguments(bundle);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle bundle) {
        View view = inflater.inflate(R.layout.album_fragment_layout, container, false);
        this.mTrackList = (DragSortListView) view.findViewById(android.R.id.list);
        mTrackList.setDividerHeight(0);
        this.mTrackList.setVerticalScrollBarEnabled(false);
        initAllView(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);

        // In add or ring-edit mode, shuffling and swipe-deleting files are turned off, so a tap
        // can only pick tracks.
        addMode = ((MusicMain) getActivity()).isAddModeState();
        boolean isEditRingMode = ((MusicMain) getActivity()).isEditRingMode();
        if (addMode || isEditRingMode) {
            mRepeatBt.setEnabled(false);
            mTrackList.setRemoveEnabled(false);
        } else {
            mTrackList.setRemoveEnabled(true);
        }

        // The adapter starts with no cursor and no column mapping; onLoadFinished supplies the
        // cursor later through changeCursor.
        mAlbumAdapter = new AlbumAllTrackAdapter(getActivity(),
                R.layout.album_fragment_list_items, null,
                new String[] {},
                new int[] {},
                0, this, mTrackList);
        // Multiple choice lets several rows show a check mark at once to mirror the tracks added
        // to PlayListService.
        this.mTrackList.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        this.mTrackList.setAdapter(mAlbumAdapter);
        this.mTrackList.setOnItemClickListener(this);
        this.mTrackList.setRemoveListener(this);


        this.mTrackList.setMoveListener(new DragSortListView.MoveListener() {
            @Override
            public boolean isChecked(int position) {
                TrackEntity entity = getEntityFromCursor(mCursor, position);
                boolean checked = isContainCheckedPosition(position, entity);
                return checked;
            }

            @Override
            public void checkTo(int position, boolean checked) {
                // Acts only when the wanted state differs from the current one. The list's check
                // mark changes in every mode, but PlayListService changes only in add mode.
                TrackEntity entity = getEntityFromCursor(mCursor, position);
                if (isContainCheckedPosition(position, entity)) {
                    if (!checked) {
                        mTrackList.setItemChecked(position, false);
                        deleteCheckedPosition(position, entity);
                    }
                } else {
                    if (checked) {
                        mTrackList.setItemChecked(position, checked);
                        addCheckedPosition(position, entity);
                    }
                }
            }
        });

        getActivity().setTitle(getArguments().getString(Audio.AudioColumns.ALBUM));
        // Loader id 0 is the only loader; the callbacks below serve it.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        artistId = getArguments().getLong("artistid");
        String[] projection = new String[] {
                Audio.Media._ID,
                Audio.Media.ALBUM,
                Audio.Media.ARTIST,
                Audio.Media.ARTIST_KEY,
                Audio.Media.TITLE,
                Audio.Media.TITLE_KEY,
                Audio.Media.DURATION,
                Audio.Media.TRACK,
                Audio.Media.YEAR,
                Audio.Media.DATA};
        String sortOrder = Audio.Media.TITLE_KEY;
        // Only the artist id is bound as an argument; the sort uses TITLE_KEY, so rows come in
        // title order rather than track-number order.
        String selection = Audio.Media.ARTIST_ID +
                " = ? and " + Constants.AUDIO_CONDITION;
        String[] selectionArgs = new String[] {
                String.valueOf(artistId) };
        return new CursorLoader(getActivity(), Audio.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, sortOrder);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if (cursor != null) {
            // getColumnIndexOrThrow fails if a column is missing from the projection, which lists
            // all eight read here.
            mMediaIdIndex = cursor.getColumnIndexOrThrow(Audio.Media._ID);
            mAlbumNameIndex = cursor.getColumnIndexOrThrow(Audio.Media.ALBUM);
            mArtistNameIndex = cursor.getColumnIndexOrThrow(Audio.Media.ARTIST);
            mAbsolutePathIndex = cursor.getColumnIndexOrThrow(Audio.Media.DATA);
            mTitleIndex = cursor.getColumnIndexOrThrow(Audio.Media.TITLE);
            mDurationIndex = cursor.getColumnIndexOrThrow(Audio.Media.DURATION);
            mTrackIndex = cursor.getColumnIndexOrThrow(Audio.Media.TRACK);
            mId3YearIndex = cursor.getColumnIndexOrThrow(Audio.Media.YEAR);

            mAlbumAdapter.changeCursor(cursor);
            mCursor = cursor;
            // The year shown comes only from the first row. A value from 1 to 9999 is printed; 0,
            // negatives or 10000 and up show the unknown-year text.
            if (mCursor.moveToFirst()) {
                int year = mCursor.getInt(mId3YearIndex);
                if(year > 0 && year < 10000) {
                    mId3Tag.setText(getString(R.string.cd_year) + " : " + year);
                } else {
                    mId3Tag.setText(getString(R.string.cd_year) + " : " +getString(R.string.cd_year_unknow));
                }
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Detaching the cursor keeps the adapter from reading a cursor the loader is about to
        // release.
        if (mAlbumAdapter != null) {
            mAlbumAdapter.changeCursor(null);
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Copies the arguments, including album, artist and artist id, into the saved state. A
        // missing argument bundle adds nothing.
        outState.putAll(getArguments() != null ? getArguments() : new Bundle());
        super.onSaveInstanceState(outState);
    }

    /**
     * Moves the shared cursor to the given row and leaves it there. colidx takes the media _ID
     * through mMediaIdIndex.
     */
    public TrackEntity getEntityFromCursor(Cursor cursor, int position) {
        // The position must be inside the cursor; otherwise the reads below fail. The cursor is
        // left on that row.
        cursor.moveToPosition(position);
        TrackEntity entity = new TrackEntity();
        entity.trackName = cursor.getString(mTitleIndex);
        entity.duration = cursor.getLong(mDurationIndex);
        entity.colidx = cursor.getLong(mMediaIdIndex);
        entity.artistName = cursor.getString(mArtistNameIndex);
        entity.absolutePath = cursor.getString(mAbsolutePathIndex);
        // albumArtistCount is read with an index that is never set from a column name here.
        entity.albumArtistCount = cursor.getInt(mArtistCountIndex);
        return entity;
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        TrackEntity trackEntity = getEntityFromCursor(mCursor, position);
        // Add mode wins over ring-edit mode. A tap reads both flags fresh, so a mode change in the
        // activity shows up at once.
        boolean addMode = ((MusicMain) getActivity()).isAddModeState();
        boolean isEditRingMode = ((MusicMain) getActivity()).isEditRingMode();
        if (addMode) {
            if (isContainCheckedPosition(position, trackEntity)) {
                deleteCheckedPosition(position, trackEntity);
                mTrackList.setItemChecked(position, false);
            } else {
                addCheckedPosition(position, trackEntity);
                mTrackList.setItemChecked(position, true);
            }
        } else if (isEditRingMode) {
            int type = ((MusicMain) getActivity()).savedState;
            // savedState from the activity is passed on as the ringtone type, together with the
            // media id and file path.
            MusicUtils2.setRingtoneResult(getActivity(), trackEntity.colidx, trackEntity.absolutePath, type);
        } else {
            // playAll gets the whole cursor and the tapped row, so playback starts there and
            // continues through the list.
            MusicUtils.playAll(getActivity(), mCursor, position);
            AudioPlayerHolder.startActivity(getActivity());
        }
    }
    private void initAllView(View view) {
        String albumName = getArguments().getString(Audio.AudioColumns.ALBUM);
        String artistName = getArguments().getString(Audio.AudioColumns.ARTIST);

        ImageView albumArt = (ImageView) view.findViewById(R.id.album_image);
        // The placeholder shows until ImageLoader finishes loading the art for the key built from
        // album and artist names, with both ids 0.
        albumArt.setImageResource(R.drawable.noalbumcover_220);

        ImageLoader.getInstance().displayImage(ImageGetter.buildAlbumArtKey(albumName, artistName, 0L, 0L),
                albumArt, ImageGetter.getAlbumOption());

        TextView songName = (TextView) view.findViewById(R.id.album_name);
        songName.setText(albumName);

        TextView artistView = (TextView) view.findViewById(R.id.album_artist_name);
        artistView.setText(artistName);

        mId3Tag = (TextView) view.findViewById(R.id.album_id_tag);

        // Despite its name, this button shuffles the whole loaded cursor and opens the player.
        // Before the first load mCursor is still null.
        mRepeatBt = (ImageButton) view.findViewById(R.id.album_play);
        mRepeatBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MusicUtils.shuffleAll(getActivity().getApplicationContext(), mCursor);
                AudioPlayerHolder.startActivity(getActivity());
            }
        });
    }

    /**
     * Redraws the rows on track or play-state changes, so row content can follow what is playing.
     */
    private final BroadcastReceiver mMediaStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mTrackList != null) {
                mAlbumAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        IntentFilter actions = new IntentFilter();
        actions.addAction("com.mitara.music.metachanged");
        actions.addAction("com.mitara.music.playstatechanged");
        // Registered here and removed in onStop, so updates arrive only while the fragment is
        // started.
        getActivity().registerReceiver(mMediaStatusReceiver, actions);
    }

    @Override
    public void onStop() {
        super.onStop();
        getActivity().unregisterReceiver(mMediaStatusReceiver);
    }

    @Override
    public void onCreateOptionsMenu(TitleMenu menu) {
        // The back label depends on the parent's tab. From the artists tab it shows the artist
        // name. From the search tab it shows the artist if isFromSearch is set, otherwise the
        // search tab's name. Any other tab shows the album tab's name.
        String tabName = ((ControllerFragment)getParentFragment()).getTabName();
        String tittleName = getString(R.string.tab_album);
        if (ArtistsFragment.class.getName().equals(tabName)) {
            tittleName = getArguments().getString(Audio.AudioColumns.ARTIST);
        } else if (LocalSearchFragment.class.getName().equals(tabName)) {
            if (getArguments().getBoolean("isFromSearch")) {
                tittleName = getArguments().getString(Audio.AudioColumns.ARTIST);
            } else {
                tittleName = getString(R.string.tab_local_search);
            }
        }

        menu.add(R.id.bt_left, 0, tittleName).setOnTitleMenuItemClickListener(
                new TitleMenuItem.OnTitleMenuItemClickListener() {

                    @Override
                    public boolean onMenuItemClick(TitleMenuItem item) {
                        // The left item acts as back; returning false leaves the click unconsumed.
                        getActivity().onBackPressed();
                        return false;
                    }
                });

        menu.add(R.id.tv_title, 0, getString(R.string.tab_play_list));

        menu.add(R.id.bt_right, R.drawable.music_button_selector, "")
                .setOnTitleMenuItemClickListener(
                new TitleMenuItem.OnTitleMenuItemClickListener() {

                    @Override
                    public boolean onMenuItemClick(TitleMenuItem item) {
                        AudioPlayerHolder.startActivity(getActivity());
                        return false;
                    }
                });
    }

    @Override
    public boolean remove(int which) {
        // Deletes the actual audio file for that row, by media id and path, and returns whether
        // the delete succeeded.
        TrackEntity entity = getEntityFromCursor(mCursor, which);
        boolean ret = SmartisanMusicUtils.deleteAudioFile(getActivity(), entity.colidx, entity.absolutePath);
        return ret;
    }

    /**
     * Removal is never done from the same item view, never tied to a title row, and allowed for
     * every position.
     */
    @Override
    public boolean removeFromSameItemView() {
        return false;
    }

    @Override
    public boolean removeWithTitle(int position) {
        return false;
    }

    @Override
    public boolean canRemoved(int position) {
        return true;
    }
}
