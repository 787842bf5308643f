/*
 * Lists the local library's artists in a SmartList with a letter quick bar and a footer showing
 * the count, using a cursor from a LoaderManager loader built by ArtistQuery. The loader restarts
 * on resume, on BucketHelper change notices while the fragment is started, and from
 * reloadIfNeeded. reloadIfNeeded retries every 500 ms while the list is empty, during the first 5
 * s after setup. onLoadFinished swaps the cursor into the adapter, inflates the empty view once,
 * restores the saved scroll state and shows the quick bar only above 30 artists. Tapping an artist
 * pushes either their album list or, when they have a single album, its tracks onto the parent
 * FragmentController.
 */
package com.mitara.music.fragments;

import android.app.LoaderManager;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import app.music.util.ToastManager;
import app.ui.adapter.ArtistCursorAdapter;
import app.data2.Navigator;
import app.library.query.ArtistQuery;

import com.mitara.music.ActivityState;
import com.mitara.music.R;
import com.mitara.music.base.AnimationFragment;
import com.mitara.music.entity.Album;
import com.mitara.music.entity.Artist;
import com.mitara.music.ui.widgets.ListViewFooter;
import com.mitara.music.utils.BucketHelper;
import com.mitara.widget.smartList.SmartList;

import mitara.widget.TitleBar;
import mitara.widget.letters.QuickBarEx;

public class ArtistFragment extends AnimationFragment
        implements LoaderManager.LoaderCallbacks<Cursor>,
        AdapterView.OnItemClickListener, BucketHelper.BucketListener,
        SmartList.OnQuickBarTouchListener {

    /**
     * Read from the "activity_state" argument. When it is non-null and idle, the title bar buttons
     * are enabled.
     */
    public ActivityState activityState;
    public ArtistCursorAdapter cursorAdapter;
    /**
     * Shared by the loader factory, the adapter and onItemClick to build and read the artist
     * cursor.
     */
    public ArtistQuery artistLoader;
    /**
     * The last cursor delivered to onLoadFinished. onItemClick reads it and onDestroy closes it.
     */
    public Cursor cursor;
    public QuickBarEx quickBar;

    public View emptyView;
    public ListViewFooter footerView;
    /**
     * Saved in onPause, applied once by the next onLoadFinished, then cleared.
     */
    public Parcelable listState;
    public SmartList smartList;
    public boolean fromMoreTab;

    public ImageView backButton;
    public ImageView actionButton;
    public long lastLoadTime; // use to eliminate the flash of empty view;

    /**
     * Posted with a delay on quickBar, so it checks isAdded before touching the fragment.
     */
    public Runnable reloadRunnable = new Runnable() {

        @Override
        public void run() {
            if (!isAdded()) {
                return;
            }

            reloadIfNeeded();
        }
    };

    /**
     * For example, with no rows at 1.2 s after setup, the loader restarts and this check runs
     * again 500 ms later. After 5 s, or as soon as rows exist, any pending retry is removed.
     */
    public final void reloadIfNeeded() {
        if (cursorAdapter.getDataCount() == 0 &&
                (System.currentTimeMillis() - lastLoadTime) <= 5000) {
            getLoaderManager().restartLoader(0, null, this);
            quickBar.postDelayed(reloadRunnable, 500);
        } else {
            quickBar.removeCallbacks(reloadRunnable);
        }
    }

    public void hideActionButton() {
        actionButton.setVisibility(View.GONE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The footer is created here and starts hidden. updateFooter shows it once 8 or more
        // artists load.
        footerView = new ListViewFooter(getActivity());
        if (footerView != null) {
            footerView.hide();
        }

        // Starts the 5-second window during which reloadIfNeeded keeps retrying an empty list.
        lastLoadTime = System.currentTimeMillis();
        smartList.addFooterView(footerView);
        smartList.setAdapter(cursorAdapter);
        smartList.setOnItemClickListener(this);
        smartList.setOnQuickBarTouchListener(this);
        reloadIfNeeded();
        setHasOptionsMenu(true);
    }

    /**
     * BucketHelper change notice, received between onStart and onStop, which reloads the artist
     * list.
     */
    @Override
    public void onChanged() {
        getLoaderManager().restartLoader(0, null, this);
    }

    /**
     * Extracts the arguments.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arg = getArguments();
        artistLoader = new ArtistQuery();
        if (arg != null) {
            activityState = arg.getParcelable("activity_state");
            fromMoreTab = arg.getBoolean("is_tab_from_more", false);
        }
    }

    /**
     * Loader Callback used to Load the Cursor
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The id and args are ignored. This fragment only uses loader id 0.
        return artistLoader.getLoader(getActivity());
    }

    @Override
    public void configureTitleBar(TitleBar titleBar) {
        titleBar.setCenterText(R.string.artist_tab_title);
        // Back icon from the system theme resources
        backButton = titleBar.addLeftImageView(33685668);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        actionButton = titleBar.addRightImageView(R.drawable.action_search);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigator.openSearch(getActivity());
            }
        });

        // INVISIBLE keeps the back button's layout space when it is not shown.
        if (fromMoreTab) {
            backButton.setVisibility(View.VISIBLE);
        } else {
            backButton.setVisibility(View.INVISIBLE);
        }
        // A null activity state leaves both title bar buttons disabled.
        boolean active = activityState != null && activityState.isIdle();
        backButton.setEnabled(active);
        actionButton.setEnabled(active);
    }

    /**
     * Closes the last loaded Cursor.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the last delivered cursor.
        if (cursor != null) {
            cursor.close();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // These views are dropped with the view hierarchy and rebuilt by initContentView.
        smartList = null;
        quickBar = null;
    }

    /**
     * Called when an item is clicked in the ListView
     */
    @Override
    public void onItemClick(AdapterView<?> l, View v, int position, long id) {
        // The click position is mapped to an artist by the same query that built the cursor. A
        // null result is ignored.
        Artist artist = artistLoader.getEntity(cursor, position);
        if (artist != null) {
            if (artist.isHasMoreAlbum()) {
                openArtistAlbums(artist);
            } else {
                openAlbumTracks(artist);
            }
        }
    }

    /**
     * Callback used to change the adapter Cursor when load is finished
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        updateFooter(data);

        // The stub can be found only until it is inflated, because inflating replaces it in the
        // hierarchy. That makes this a one-time step.
        ViewStub viewStub = (ViewStub) getView().findViewById(R.id.empty_stub);
        if (viewStub != null) {
            viewStub.inflate();
            emptyView = getView().findViewById(R.id.empty_view);
        }
        // With a null cursor, only the empty view is shown and the adapter keeps its previous
        // cursor.
        if (data == null) {
            emptyView.setVisibility(View.VISIBLE);
            return;
        }

        emptyView.setVisibility(data.getCount() <= 0 ? View.VISIBLE : View.GONE);
        cursorAdapter.setViewMode(2);
        cursorAdapter.swapCursor(data);

        if (listState != null) {
            smartList.getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        cursor = data;
        // Above 30 artists the letter bar appears, so 31 shows it and 30 hides it.
        if (cursor.getCount() > 30) {
            quickBar.setVisibility(View.VISIBLE);
        } else {
            quickBar.setVisibility(View.GONE);
        }
    }

    public final void updateFooter(Cursor data) {
        // A null or closed cursor counts as 0. From 8 artists the footer shows the count, so 12
        // turns "{count}" into "12".
        int count = (data != null && !data.isClosed()) ? data.getCount() : 0;
        if (count >= 8) {
            String moreSongs = getResources().getString(R.string.num_artists);
            moreSongs = moreSongs.replace("{count}", String.valueOf(count));
            footerView.setText(moreSongs);
            if (!footerView.isVisible()) {
                footerView.show();
            }
        } else {
            footerView.hide();
        }
    }


    /**
     * Called when the Loader is resetted
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Only the adapter lets go of the cursor. The cursor field still refers to it.
        cursorAdapter.swapCursor(null);
    }

    /**
     * Called when the Fragment is paused
     */
    @Override
    public void onPause() {
        super.onPause();
        if (smartList != null) {
            listState = smartList.getListView().onSaveInstanceState();
        }
    }

    /**
     * Called when the Fragment is resumed.
     */
    @Override
    public void onResume() {
        super.onResume();
        getLoaderManager().restartLoader(0, null, this);
    }

    /**
     * Called when the Fragment state needs to be saved. Saves the arguments.
     */
    @Override
    public void onSaveInstanceState(Bundle outcicle) {
        // Copies the arguments into the saved state, or an empty bundle if there are none.
        Bundle args = (getArguments() != null)
                ? getArguments() : new Bundle();
        outcicle.putAll(args);
        super.onSaveInstanceState(outcicle);
    }

    @Override
    public void onStart() {
        super.onStart();
        BucketHelper.getInstance(getActivity()).addListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // An open letter grid is collapsed before the listener is unregistered.
        if (quickBar.getVisibility() == View.VISIBLE
                && quickBar.isLetterGridShow()) {
            quickBar.hideLetterGrid(false);
        }
        BucketHelper.getInstance(getActivity()).removeListener(this);
    }

    @Override
    public void onTouchNoLetter(String letter) {
        // The touched letter is upper-cased and inserted into the hint together with the bucket
        // name.
        String message = getString(R.string.artist_one_more_letter,
                letter.toUpperCase(), getString(R.string.artist_bucket));
        ToastManager.getInstance().showMessage(getActivity(), message);
    }

    @Override
    public void initContentView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.music_artist_main_layout, container, true);
        smartList = new SmartList(getActivity(), view);
        quickBar = (QuickBarEx) view.findViewById(R.id.smart_quick_bar);

        final ListView artistListView = (ListView) view.findViewById(R.id.smart_list_view);

        // The adapter starts with no cursor and empty column mappings. Rows come from swapCursor
        // in onLoadFinished.
        cursorAdapter = new ArtistCursorAdapter(
                getActivity(), R.layout.artist_main_item_layout, null,
                new String[]{}, new int[]{}, 0, artistLoader);
        /*
         * Intercept touch event in order to hide letter grid of quick bar
         * instead of dismissing itself.
         */
        artistListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // While the letter grid is showing, the first touch on the list only hides the
                // grid and is consumed, so the list does not scroll or click.
                if (quickBar != null && !quickBar.isLetterGridHidden()) {
                    quickBar.hideLetterGrid();
                    return true;
                }
                return false;
            }
        });
        bindInsetsFor(activityState.isIdle(), artistListView, quickBar);
    }

    public final void openAlbumTracks(Artist artist) {
        String label = getString(R.string.action_back_main_tab);

        // Used for artists without more albums: their single album opens straight to its track
        // list, labelled to return to the main tab.
        Album album = artist.getOnlyAlbum();
        Bundle args = new Bundle();
        args.putString("leftKey", label);
        args.putInt("album_track_type", 1);
        args.putParcelable("album_entity", album);
        args.putLong("artist_id", artist.getArtistId());
        args.putString("album_artist", artist.getAlbumArtist());

        // The parent fragment must be a FragmentController, or this cast throws
        // ClassCastException.
        FragmentController controller =
                (FragmentController) getParentFragment();

        AlbumTrackFragment fragment = new AlbumTrackFragment();
        fragment.setArguments(args);
        controller.addFragmentToStack(fragment);
    }

    public final void openArtistAlbums(Artist artist) {
        Bundle args = new Bundle();
        // Passes the artist's name and the whole entity to the album list page.
        args.putString("artist", artist.getArtistName());
        args.putParcelable("artist_entity", artist);

        FragmentController controller =
                (FragmentController) getParentFragment();

        ArtistAlbumsFragment fragment = new ArtistAlbumsFragment();
        fragment.setArguments(args);
        controller.addFragmentToStack(fragment);
    }
}
