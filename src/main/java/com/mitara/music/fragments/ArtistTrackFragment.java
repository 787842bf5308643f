/*
 * Lists the tracks of one artist, chosen either by name or by an album's artist id, through a
 * cursor loader. A header above the list shows a title, the artist subtitle and a button that
 * plays every loaded track. The cursor from onLoadFinished is kept in a field and read by every
 * position-based handler. The header takes list position 0, so track lookups subtract one. A tap
 * plays the track, picks it, or toggles its playlist membership, depending on the mode in
 * activityState; long presses drag, and slide actions delete or edit. When a load comes back
 * empty, restartRunnable leaves the screen after one second, deferring until resume when needed.
 */
package com.mitara.music.fragments;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.ui.adapter.LocalSongAdapter;
import app.dj.DeleteZoneListener;
import app.library.query.TrackQuery2;
import app.music.util.DragHelper;
import app.music.util.Id3EditNavigator;
import app.music.util.MusicUtils2;
import app.music.util.TrackUtils;

import com.mitara.music.ActivityState;
import com.mitara.music.R;
import com.mitara.music.SmartisanApplication;
import com.mitara.music.base.AnimationFragment;
import com.mitara.music.entity.Album;
import com.mitara.music.entity.Track;
import com.mitara.music.service.PlayListService;
import com.mitara.music.ui.widgets.DragSortListView;
import com.mitara.music.utils.BucketHelper;
import com.mitara.music.utils.PlaystateSwitcher;

import java.util.ArrayList;

import mitara.widget.TitleBar;

/**
 * Registers as loader, list, drag-sort and bucket callback so that data reloads, taps, slides and
 * removals all come back into this fragment.
 */
public class ArtistTrackFragment extends AnimationFragment implements LoaderManager.LoaderCallbacks<Cursor>,
        AdapterView.OnItemClickListener, DragSortListView.SlideActionListener, BucketHelper.BucketListener,
        DragSortListView.OnReadyToRemoveListener, AdapterView.OnItemLongClickListener {

    public LocalSongAdapter adapter;
    public DeleteZoneListener removeListener;
    public TrackQuery2 trackLoader;
    public Album album;
    public Cursor cursor;
    public DragSortListView listView;
    public TextView subtitleView;
    public ImageButton editButton;
    public String artistName;
    public PlaystateSwitcher playstateSwitcher;
    public Parcelable listState;
    /**
     * The default instance is replaced in onCreate by the caller's "activity_state" parcel; every
     * mode and editability check reads this object.
     */
    public ActivityState activityState = new ActivityState();

    public ImageView backButton;

    /**
     * Set when restartRunnable fires while the fragment is not resumed; onResume then clears it
     * and posts the runnable again.
     */
    public boolean restartPending = false;
    // Leaves the screen once the list has stayed empty after a reload
    public Runnable restartRunnable = new Runnable() {
        @Override
        public void run() {
            // It leaves only when resumed with nothing pending. For example, if it fires while
            // paused it sets the flag, and onResume clears the flag and reposts it, so the second
            // run goes back.
            if(isResumed()  && !restartPending) {
                restartPending = false;
                if(attachedActivity != null) {
                    attachedActivity.onBackPressed();
                }
            } else {
                restartPending = true;
            }
        }
    };


    @Override
    public void initContentView(LayoutInflater inflater, ViewGroup content){
        View root = inflater.inflate(R.layout.artist_track_fragment_layout, content, true);
        // Inflated without a parent because addHeaderView attaches it later; as the header it
        // occupies list position 0.
        View headerLayout = inflater.inflate(R.layout.artist_track_header, null, false);
        setupHeader(headerLayout);

        listView = root.findViewById(android.R.id.list);
        // The adapter starts with no cursor; swapCursor in onLoadFinished supplies rows.
        // trackLoader already exists because onCreate runs before this.
        adapter = new LocalSongAdapter(getActivity(),
                R.layout.album_fragment_list_items, null, new String[] {},
                new int[] {}, 0, this, trackLoader, activityState, listView);
        adapter.setActivity(getActivity());
        listView.addHeaderView(headerLayout);
        listView.setVerticalScrollBarEnabled(false);
        // The insets depend on whether the list is editable in the current mode.
        bindInsetsFor(activityState.isEditable(), listView, null);
        bindList(listView, trackLoader);
    }

    @Override
    public void configureTitleBar(TitleBar titleBar) {
        titleBar.setShadowVisible(!isTabletLayout());
        backButton = titleBar.addLeftImageView(33685668);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        // The title falls back to the artist name when no album was passed.
        titleBar.setCenterText(album != null ? album.getAlbumName() : artistName);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        album = args.getParcelable("album_entity");
        artistName = args.getString("album_artist");
        // A non-empty artist name queries by name; otherwise it queries artist tracks by the
        // album's artist id, or 0 when there is no album.
        if(!TextUtils.isEmpty(artistName)) {
            trackLoader = new TrackQuery2(new String[] {artistName});
        } else {
            trackLoader = new TrackQuery2(TrackQuery2.TrackQueryType.ARTIST_TRACK, album == null ? 0L : album.getArtistId());
        }
        activityState = args.getParcelable("activity_state");
    }

    public final void updateSubtitle() {
        // Uses the name argument when given, else column 3 of the first cursor row. onLoadFinished
        // only calls this when the cursor has rows, so moveToFirst lands on a row.
        if (!TextUtils.isEmpty(artistName)) {
            String text = MusicUtils2.getDisplayArtist(artistName);
            subtitleView.setText(text);
        } else {
            cursor.moveToFirst();
            String artist = cursor.getString(3);
            subtitleView.setText(MusicUtils2.getDisplayArtist(artist));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Disabled up front for read-only modes; onLoadFinished sets it again on every load.
        if (!activityState.isEditable()) {
            editButton.setEnabled(false);
        }
        listView.setRemoveEnabled(false);
        listView.setOnItemLongClickListener(this);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setReadyToRemoveListener(this);
        listView.setSlideActionListener(this);
        removeListener = new DeleteZoneListener(getActivity(), 0, listView);
        listView.setRemoveItemListener(removeListener);
        listView.setMoveListener(new DragSortListView.MoveListener() {
            @Override
            public void checkTo(int position, boolean checked) {
                // Drag-selection only acts when the requested check differs from playlist
                // membership. Checking a track that is not yet in the playlist adds it, unchecking
                // one that is in it removes it, and the other two cases do nothing.
                Track track = getTrack(cursor, position);
                if (track == null) {
                    return;
                }
                if (!isInPlaylist(position, track)) {
                    // need to add it to playlist.
                    if (checked) {
                        listView.setItemChecked(position, checked);
                        addToPlaylist(position, track);
                    }
                }
                else {
                    // need to remove it from playlist.
                    if (!checked) {
                        listView.setItemChecked(position, checked);
                        removeFromPlaylist(position, track);
                    }
                }
            }

            @Override
            public boolean isChecked(int position) {
                Track track = getTrack(cursor, position);
                return isInPlaylist(position, track);
            }
        });

        setActivityTitle(album != null ? album.getAlbumName() : artistName);
        // Using restartLoader with id 0 discards any earlier result, so each call produces a fresh
        // query.
        getLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public void onChanged() {
        // A bucket change re-runs the same loader so the list reflects it.
        getLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle arg1) {
        return trackLoader.getLoader(getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        trackLoader.cancelLoad();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        final Track track = getTrack(cursor, position);

        if(track == null) {
            return;
        }

        // Add-to-playlist mode toggles membership and redraws; pick mode hands the track over with
        // the current state; otherwise the whole cursor plays from the tapped row.
        if(activityState.isAddToPlaylistMode()) {
            if(isInPlaylist(position, track)) {
                removeFromPlaylist(position, track);
                listView.setItemChecked(position, false);
            } else {
                addToPlaylist(position, track);
                listView.setItemChecked(position, true);
            }
            adapter.notifyDataSetChanged();
        } else if(activityState.isPickTrackMode()) {
            MusicUtils2.playTrack(getActivity(), track, activityState.getState());
        } else {
            if(MusicUtils2.checkTrackPlayable(getActivity(), track)) {
                // position - 1 skips the header: tapping the first track (position 1) starts at
                // cursor row 0.
                MusicUtils2.playCursorAt(SmartisanApplication.getApplication(), cursor, position - 1);
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Returning false leaves a long press unconsumed in read-only modes; otherwise it is
        // consumed even if no track is found.
        if (!activityState.isEditable()) {
            return false;
        }

        final Track track = getTrack(cursor, position);
        if (track != null) {
            DragHelper.getInstance().dragTrack(view, track);
        }
        return true;
    }

    @Override
    public void onLoaderReset(Loader<Cursor> arg0) {
        // Drops the adapter's reference so the old cursor is no longer read after a reset.
        adapter.swapCursor(null);
    }

    @Override
    public void onPause() {
        super.onPause();
        if(listView != null) {
            // A pending exit must not fire while paused; the scroll state is saved so the next
            // load can restore it.
            listView.removeCallbacks(restartRunnable);
            listState = listView.onSaveInstanceState();
            listView.setAllowToMove(false);
        }
        if(removeListener != null) {
            removeListener.cancelDialog();
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        if (listView != null) {
            listView.setAllowToMove(true);
            // An exit deferred while paused is rescheduled one second after resuming.
            if (restartPending) {
                restartPending = false;
                listView.removeCallbacks(restartRunnable);
                listView.postDelayed(restartRunnable, 1000l);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Copies the arguments into the saved state before the superclass writes its own entries.
        Bundle outBundle = getArguments() != null ? getArguments() : new Bundle();
        outState.putAll(outBundle);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        BucketHelper.getInstance(getActivity()).addListener(this);
        // Recreated on each start because onStop sets it to null after unregistering.
        if (playstateSwitcher == null) {
            playstateSwitcher = new PlaystateSwitcher(listView, adapter);
        }
        playstateSwitcher.register(getActivity());
    }

    @Override
    public void onStartRemove() {
        editButton.setEnabled(false);
    }

    @Override
    public void onStop() {
        BucketHelper.getInstance(getActivity()).removeListener(this);
        playstateSwitcher.unregister(getActivity());
        playstateSwitcher = null;
        listView.release();
        super.onStop();

    }

    @Override
    public boolean remove(int position) {
        // Deletes the track at the slid position. A count of 1 is read before any reload, so it
        // means the last track was removed and the screen is left.
        Track track = getTrack(cursor, position);
        Activity activity = getActivity();
        if(activity != null && track != null) {
            TrackUtils.deleteTrack(activity, track);
            if(cursor!=null){
                if(cursor.getCount()==1){
                    activity.onBackPressed();
                }
            }
        }
        // Reports true even when no activity or track was available and nothing was deleted.
        return true;
    }

    @Override
    public boolean removeWithTitle(int position) {
        return false;
    }

    @Override
    public void edit(int index) {
        Track track = getTrack(cursor, index);
        // Compact mode opens the tablet tag editor from this fragment; otherwise the editor is
        // opened from the activity.
        if (isCompactMode(getActivity())) {
            Id3EditNavigator.openTrackEditorTablet(this, track);
        } else {
            Id3EditNavigator.editTrackTags(getActivity(), track);
        }
    }

    @Override
    public boolean onTouched() {
        return false;
    }

    @Override
    public boolean isCueFile(int index) {
        // Subtracts one for the header, matching getTrack.
        return TrackUtils.isCuaMimeAt(cursor, index - 1);
    }

    @Override
    public boolean hasEditButton() {
        return true;
    }

    @Override
    public boolean removeFromSameItemView() {
        return false;
    }

    @Override
    public boolean canRemoved(int position) {
        return true;
    }

    @Override
    public boolean onReady() {
        return true;
    }

    @Override
    public boolean isSheletered() {
        return false;
    }

    @Override
    public void onLoadData() {
        getLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public void onFinish() {
    }
    public void removeFromPlaylist(int position, Track track) {
        // Playlist changes only happen in add-to-playlist mode; in other modes the call has no
        // effect.
        if (activityState.isAddToPlaylistMode()) {
            PlayListService.getInstance().removeTrack(track);
        }
    }

    public boolean isInPlaylist(int position, Track track) {
        ArrayList<Track> playing = PlayListService.getInstance().getTracks();
        // Membership depends on ArrayList.contains, and so on how Track implements equals.
        if (playing != null && playing.contains(track)) {
            return true;
        }
        return false;
    }

    public void addToPlaylist(int position, final Track track) {
        if(activityState.isAddToPlaylistMode()) {
            PlayListService.getInstance().addTrack(track);
        }
    }


    @Override
    public void onLoadFinished(Loader<Cursor> arg0, Cursor cursor) {
        // A result is arriving, so any scheduled exit and open delete dialog from the previous
        // data are cancelled first.
        listView.removeCallbacks(restartRunnable);
        if(removeListener != null) {
            removeListener.cancelDialog();
        }
        if (cursor == null) {
            return;
        }
        adapter.swapCursor(cursor);
        // The scroll position saved in onPause is applied once and then dropped.
        if(listState != null) {
            listView.onRestoreInstanceState(listState);
            listState = null;
        }
        this.cursor = cursor;
        // An empty result disables editing and leaves the subtitle as it was, since there is no
        // row to read an artist from.
        if (this.cursor.getCount() == 0) {
            editButton.setEnabled(false);
        } else {
            if(!activityState.isEditable()) {
                editButton.setEnabled(false);
            } else {
                editButton.setEnabled(true);
            }
            updateSubtitle();
        }
        // A closed or empty cursor schedules the exit one second later; any row present clears a
        // deferred exit.
        if(cursor.isClosed() || !cursor.moveToFirst()) {
            listView.postDelayed(restartRunnable, 1000);
        } else {
            restartPending = false;
        }
    }
    public Track getTrack(Cursor cursor, int position) {
        // Converts a list position to a cursor row by subtracting the header; position 1 maps to
        // row 0 and the header itself maps to -1.
        return trackLoader.getEntity(cursor, position - 1);
    }

    public final void setupHeader(View headerLayout) {
        String titleString = album != null ? album.getAlbumName() : artistName;
        ImageView albumView = headerLayout.findViewById(R.id.cover);
        albumView.setImageResource(R.drawable.artist_track_album_default);
        headerLayout.findViewById(R.id.play_all_view_panel).setVisibility(View.GONE);
        albumView.setBackgroundResource(0);
        TextView title = headerLayout.findViewById(R.id.subject_title);
        title.setText(titleString);
        subtitleView = headerLayout.findViewById(R.id.artist_name);
        headerLayout.findViewById(R.id.album_name).setVisibility(View.INVISIBLE);
        // The button kept in editButton plays all loaded tracks; its enabled state follows the
        // load result and the editable mode.
        editButton = headerLayout.findViewById(R.id.global_search);
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = getActivity().getApplicationContext();
                // Plays through the application context with whatever cursor the latest load
                // stored.
                MusicUtils2.playCursorTracks(context, cursor);
            }
        });
    }

}
