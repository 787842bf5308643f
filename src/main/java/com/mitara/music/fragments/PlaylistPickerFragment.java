/*
 * Shows the user's playlists from a cursor loader and lets them pick one: the pick either adds a
 * given audio id to that playlist or hands the playlist id back to the calling activity. The
 * arguments read in onCreate (audio id, add flag, button flag and song) decide whether the
 * create-playlist row and the title bar appear and what a pick does. onCreate builds the
 * converter, onCreateView builds the adapter from it, and onActivityCreated attaches the adapter
 * and restarts loader 0, whose cursor arrives in onLoadFinished. A row click and a successful
 * create both lead to selectPlaylist, which then closes the screen. On an external-display search
 * activity, a broadcast receiver is registered in onResume and removed in onStop.
 */
package com.mitara.music.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.LoaderManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import app.util.NonNullChecks;
import app.music.util.Logger;
import app.music.util.MusicUtils2;
import app.ui.adapter.PlaylistCursorAdapter;
import app.cloud.bean.SongInfo;
import app.library.query.PlaylistQuery;
import app.ui.playlist.CreatePlaylistDialog;

import com.mitara.music.R;
import com.mitara.music.base.ICreatePlaylistListener;
import com.mitara.music.base.IPlaylistController;
import com.mitara.music.base.IPlaylistDialog;
import com.mitara.music.converter.IConverter;
import com.mitara.music.entity.Playlist;
import com.mitara.music.tablet.activities.PlayQueueTabletActivity;
import com.mitara.music.tablet.activities.TabSearchActivity;
import com.mitara.music.tablet.base.IdeaPillsSearchReceiver;
import com.mitara.music.tablet.base.OnSearchWindowReceiveListener;

import mitara.widget.SmartisanBlankView;
import mitara.widget.TitleBar;

public class PlaylistPickerFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>,
        AdapterView.OnItemClickListener, OnSearchWindowReceiveListener {
    /**
     * -1 means no song is being added; selectPlaylist adds directly only when this is above zero,
     * and the tablet controller path only when it is below zero.
     */
    public long audioId = -1;
    /**
     * Passed to the adapter; when set, the list dividers are also removed.
     */
    public boolean addAudio ;
    /**
     * Shows the title bar and the create row, and allows empty playlists to be picked.
     */
    public boolean showButton ;
    public SongInfo song;
    public ListView listView;
    public SmartisanBlankView emptyView;
    public PlaylistCursorAdapter cursorAdapter;
    /**
     * Captured in onPause and applied once by the next onLoadFinished, then cleared.
     */
    public Parcelable savedListState;

    /**
     * The most recent create dialog; onPause finishes it and onStart reopens its soft input while
     * it is still showing.
     */
    public IPlaylistDialog playlistDialog;
    public IdeaPillsSearchReceiver searchReceiver;
    public IConverter<Playlist> converter;

    public TitleBar titleBar;
    public ImageView rightButton;
    public View createPlaylistView;

    /**
     * A newly created playlist is selected right away, as if the user had tapped it, so it
     * receives the song or is returned as the result.
     */
    public ICreatePlaylistListener createListener = new ICreatePlaylistListener() {
        @Override
        public void onSuccess(String previousName, long playlistId) {
            selectPlaylist(playlistId);
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        listView.setAdapter(cursorAdapter);
        listView.setOnItemClickListener(this);
        // restartLoader discards any earlier loader with id 0, so every new activity gets a fresh
        // query.
        getLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            // A missing key yields -1, which is the same as having no song.
            audioId = args.getLong("audio_id", -1);
            addAudio = args.getBoolean("add_audio");
            showButton = args.getBoolean("show_btn");
            song = (SongInfo) args.getSerializable("song");
        }

        // Must be set here, before onCreateView and onCreateLoader, because both read the
        // converter.
        this.converter = new PlaylistQuery();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Activity activity = getActivity();
        NonNullChecks.requireNonNull(activity);
        return converter.getLoader(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with no parent, so its root layout params are not resolved
        // against the container.
        View contentView = inflater.inflate(R.layout.layout_playlist, null);
        initTitleBar(contentView);
        listView = (ListView) contentView.findViewById(R.id.list_view);
        // The adapter starts with a null cursor and empty column mappings; rows appear only after
        // onLoadFinished swaps a cursor in.
        cursorAdapter = new PlaylistCursorAdapter(getActivity(), R.layout.item_playlist,
                null, new String[] {}, new int[] {}, 0, addAudio, converter);
        emptyView = (SmartisanBlankView) contentView.findViewById(R.id.empty);
        createPlaylistView = contentView.findViewById(R.id.create_playlist_view);
        // The create row is offered only when a specific song is being added or the button flag is
        // set; otherwise it is hidden and disabled, and the blank view's secondary hint is hidden
        // too.
        if (audioId > 0 || showButton) {
            createPlaylistView.setEnabled(true);
            createPlaylistView.setVisibility(View.VISIBLE);
        } else {
            createPlaylistView.setEnabled(false);
            createPlaylistView.setVisibility(View.GONE);
            emptyView.getSecondaryHintView().setVisibility(View.GONE);
        }

        createPlaylistView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Ignores taps that arrive after the fragment lost its activity or while that
                // activity is closing.
                if( getActivity() == null || getActivity().isFinishing()){
                    return;
                }

                // The row stays disabled for 500 ms after a tap, so a burst of taps opens only one
                // dialog.
                createPlaylistView.setEnabled(false);
                // The tablet main screen uses its own dialog class; both variants report back
                // through createListener.
                if (MusicUtils2.isMusicTabletMain(getActivity())) {
                    playlistDialog = new app.music.tablet.popup.CreatePlaylistDialog(getActivity(),
                            createListener, true);
                } else {
                    playlistDialog = new CreatePlaylistDialog(getActivity(), createListener, true);
                }
                playlistDialog.show();
                createPlaylistView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        createPlaylistView.setEnabled(true);
                    }
                }, 500);
            }
        });
        if(addAudio){
            listView.setDividerHeight(0);
        }
        return contentView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int numSongs = MusicUtils2.getPlaylistMemberCount(getActivity(), id);
        // In pure pick mode an empty playlist is refused. For example, audioId -1, showButton
        // false and 0 songs show a toast and return. With audioId 5, the same empty playlist is
        // accepted because the song is about to be added to it.
        if (audioId < 0 && !showButton && (numSongs == 0)) {
            MusicUtils2.showToast(getActivity(), getString(R.string.empty_playlist));
            return;
        }

        selectPlaylist(id);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's reference to the cursor once the loader resets it.
        cursorAdapter.swapCursor(null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // A null cursor leaves the previously shown rows in place.
        if (data == null) {
            return;
        }

        cursorAdapter.swapCursor(data);

        // The scroll position is restored only after the new cursor is in the adapter, then
        // cleared so later reloads keep the current position.
        if (savedListState != null) {
            listView.onRestoreInstanceState(savedListState);
            savedListState = null;
        }
        // The list starts switching to the blank view only after the first non-null cursor has
        // arrived.
        listView.setEmptyView(emptyView);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (listView != null) {
            // Saved here so the next load can restore the scroll position.
            savedListState = listView.onSaveInstanceState();
        }

        // An open create dialog is finished when the fragment pauses, but not while the activity
        // itself is finishing.
        if (getActivity() != null
                && !getActivity().isFinishing()
                && playlistDialog != null) {
            playlistDialog.finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        registerSearchReceiver();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (playlistDialog != null && playlistDialog.isShowing()) {
            playlistDialog.showSoftInput();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        unregisterSearchReceiver();
    }

    /**
     * Applies the pick in one of two ways. A positive audio id is written straight into the
     * playlist; otherwise the id is set as an activity result with code 100 and extra
     * "playlist_id". Tablet screens then pass the song to an IPlaylistController when the audio id
     * is negative, and close by popping the back stack, or by pressing back when the stack is
     * empty. Other screens finish the activity. An audio id of 0 sets the result but skips the
     * controller call.
     */
    public final void selectPlaylist(long playlistId) {
        if (audioId > 0) {
            MusicUtils2.addIdToPlaylist(audioId, playlistId);
        } else {
            Intent intent = new Intent();
            intent.putExtra("playlist_id", playlistId);
            getActivity().setResult(100, intent);
        }
        if (MusicUtils2.isMusicTabletMain(getActivity()) || getActivity() instanceof PlayQueueTabletActivity) {
            if (audioId < 0 && getActivity() instanceof IPlaylistController) {
                ((IPlaylistController)getActivity()).addToPlaylist(playlistId, song);
            }
            if(getFragmentManager().getBackStackEntryCount() > 0){
                // The pop runs immediately, so the fragment is removed before this method returns.
                getFragmentManager().popBackStackImmediate();
            }else{
                getActivity().onBackPressed();
            }
        } else {
            getActivity().finish();
        }
    }

    @Override
    public void startMusicTabletMain(Intent intent) {
        // Runs only when the intent belongs to this activity's task. It relaunches the tablet main
        // activity with the same audio id, button flag and song plus page type 3, then removes the
        // old task.
        if(MusicUtils2.isSameTask(getActivity(), intent)){
            Logger.log("PlaylistPicker startMusicTabletMain...");
            // The task id is read before starting the new activity, so the old task is the one
            // removed.
            int taskId = getActivity().getTaskId();
            Intent tabletIntent = MusicUtils2.createMusicTabletIntent(getActivity());
            tabletIntent.putExtra("extra_page_type", 3);
            tabletIntent.putExtra("audio_id", audioId);
            tabletIntent.putExtra("show_btn", showButton);
            tabletIntent.putExtra("song", song);
            getActivity().startActivity(tabletIntent);
            MusicUtils2.removeTask(getActivity(), taskId);
        }
    }

    public void registerSearchReceiver() {
        // The receiver is used only by the search activity on an external display.
        if(MusicUtils2.isExtDisplayActivity(getActivity()) && getActivity() instanceof TabSearchActivity){
            Logger.log(getActivity() + " registerIdeaPillsSearchReceiver...");
            // The existing receiver instance is reused across resumes.
            if(searchReceiver == null){
                searchReceiver = new IdeaPillsSearchReceiver(this);
            }
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.intent.action.SEARCH_WINDOW_SELECTED");
            getActivity().registerReceiver(searchReceiver, intentFilter);
        }
    }

    public final void unregisterSearchReceiver() {
        if(MusicUtils2.isExtDisplayActivity(getActivity()) && getActivity() instanceof TabSearchActivity){
            Logger.log(getActivity() + " unregisterIdeaPillsSearchReceiver...");
            // The null check stops a second unregister, which would make unregisterReceiver throw
            // IllegalArgumentException; clearing the field afterwards keeps the two methods
            // paired.
            if(searchReceiver != null){
                getActivity().unregisterReceiver(searchReceiver);
                searchReceiver = null;
            }
        }
    }

    public final void initTitleBar(View contentView) {
        titleBar = (TitleBar) contentView.findViewById(R.id.title_bar);
        // Without the button flag the whole title bar is hidden, so no close button exists.
        if (!showButton) {
            titleBar.setVisibility(View.GONE);
        }else{
            titleBar.setCenterText(getString(R.string.update_to_device_list));
            rightButton = titleBar.addRightImageView(33685670);
            rightButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    FragmentManager fm = PlaylistPickerFragment.this.getFragmentManager();
                    boolean hasPopStack = false;
                    // popBackStackImmediate can throw IllegalStateException, for example after
                    // state has been saved; the exception is logged and the code falls back to
                    // closing the activity.
                    if(fm.getBackStackEntryCount() > 0){
                        try{
                            hasPopStack = fm.popBackStackImmediate();
                        }catch(IllegalStateException e){
                            e.printStackTrace();
                        }
                    }
                    // Reached when there was nothing to pop or the pop failed. The tablet main
                    // screen goes back; any other activity is finished.
                    if(!hasPopStack){
                        Activity activity = getActivity();
                        if(activity != null){
                            if(MusicUtils2.isMusicTabletMain(PlaylistPickerFragment.this.getActivity())){
                                activity.onBackPressed();
                            }else{
                                activity.finish();
                            }
                        }
                    }

                }
            });
        }
    }
}
