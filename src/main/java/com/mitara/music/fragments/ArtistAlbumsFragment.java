/*
 * Shows the albums of one artist, passed in the arguments, as both a sectioned list and a grid
 * that share one loader cursor and can be swapped with a title-bar checkbox. onCreate builds the
 * album query from the artist, initContentView creates the views and both adapters,
 * onActivityCreated attaches the adapters and starts loader 0, and onLoadFinished swaps the cursor
 * into both adapters, restores saved scroll state and sets quick bar visibility and button
 * enablement. The cursor field is the shared source for item clicks, slide actions and the two
 * play buttons, which treat row 0 as a non-album entry. Reloads go through restartLoaderRunnable,
 * posted on the list view and cancelled by onUnbind and onStop; an empty or closed result posts
 * backPressRunnable to leave the screen after 500 ms.
 */
package com.mitara.music.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import app.music.util.ToastManager;
import app.music.util.Id3EditNavigator;
import app.music.util.ListGridAnimator;
import app.music.util.MusicUtils;
import app.music.util.MusicUtils2;
import app.music.util.PinyinUtils;
import app.ui.adapter.AlbumCursorAdapter2;
import app.ui.adapter.AlbumGridAdapter2;
import app.ui.quickbar.LetterGridListener;
import app.dj.DeleteZoneListener;
import app.library.query.ArtistAlbumQuery;
import app.util.NonNullChecks;

import com.mitara.music.ActivityState;
import com.mitara.music.R;
import com.mitara.music.base.AnimationFragment;
import com.mitara.music.converter.IConverter;
import com.mitara.music.entity.Album;
import com.mitara.music.entity.Artist;
import com.mitara.music.ui.widgets.DragSortListView;
import com.mitara.music.utils.BucketHelper;
import com.mitara.music.views.StateLinearLayout;
import com.mitara.widget.smartList.HeadersListView;

import java.util.Locale;

import mitara.widget.TitleBar;
import mitara.widget.letters.QuickBarEx;

/**
 * Fragment for reflecting all albums of the artist
 */
public class ArtistAlbumsFragment extends AnimationFragment implements LoaderManager.LoaderCallbacks<Cursor>,
        AdapterView.OnItemClickListener, AbsListView.OnScrollListener, DragSortListView.SlideActionListener,
        BucketHelper.BucketListener, AdapterView.OnItemLongClickListener {

    /**
     * Read from the "artist_entity" argument; onCreate requires it to be non-null because the
     * query, title and click arguments all depend on it.
     */
    public Artist artist;
    /**
     * Built from the artist in onCreate; it is the loader source and maps a cursor position to an
     * Album for clicks, editing and removal.
     */
    public IConverter<Album> albumConverter;
    public AlbumCursorAdapter2 listAdapter;

    public StateLinearLayout addLayout;
    public StateLinearLayout playLayout;
    public HeadersListView albumListView;
    public GridView gridView;
    /**
     * Captured in onPause and applied once in onLoadFinished, then cleared so later loads keep
     * their own scroll position.
     */
    public Parcelable listState;
    public Parcelable gridState;


    public AlbumGridAdapter2 gridAdapter = null;
    public ImageView leftImageView;
    public CheckBox toggleCheckBox;
    public QuickBarEx quickBar;

    public ListGridAnimator listGridSwitcher;

    /**
     * Last non-null cursor delivered by the loader; every position lookup reads it, so it is null
     * until the first load finishes.
     */
    public Cursor cursor;
    public DeleteZoneListener removeItemListener;

    /**
     * Replaced in onCreate by the "activity_state" argument; while not idle, the add and play
     * buttons, list removal and long press are disabled.
     */
    public ActivityState activityState = new ActivityState();

    /**
     * Posted with a delay by onLoadFinished when a load is empty, and removed by a later non-empty
     * load or by onStop; the null check skips the back press once the fragment has no activity.
     */
    public Runnable backPressRunnable = new Runnable() {
        @Override
        public void run() {
            if (attachedActivity != null) {
                attachedActivity.onBackPressed();
            }
        }
    };

    public LetterGridListener letterListener = new LetterGridListener() {

        @Override
        public void onLetterGridShow() {
        }

        @Override
        public boolean onLetterChanged(String letter, int actionType) {
            // A negative index means no album starts with this letter; setSelection is still
            // called, and returning false tells the quick bar that the letter was not found, with
            // a toast only for action type 1.
            int index = listAdapter.getPositionForLetter(letter.charAt(0));
            albumListView.setSelection(index);
            if (index < 0) {
                if (actionType == 1) {
                    showLetterToast(letter);
                }
                return false;
            }
            return true;
        }
    };

    public Runnable restartLoaderRunnable = new Runnable() {

        @Override
        public void run() {
            // Always uses loader id 0, like every other restart here, so it replaces the existing
            // loader rather than adding a second one.
            getLoaderManager().restartLoader(0, null, ArtistAlbumsFragment.this);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        artist = getArguments().getParcelable("artist_entity");
        NonNullChecks.requireNonNull(artist);
        albumConverter = new ArtistAlbumQuery(artist);

        // Overwrites the default instance created at the field.
        activityState = getArguments().getParcelable("activity_state");
    }

    @Override
    public void initContentView(LayoutInflater inflater, ViewGroup root) {
        View parent = inflater.inflate(R.layout.artist_albums_fragment, root, true);

        // Init buttons.
        initButtons(parent);

        // Init quickbar.
        quickBar = (QuickBarEx) parent.findViewById(R.id.quick_bar);
        quickBar.setLongPressEnabled(false);
        quickBar.setQBListener(letterListener);

        // Initialize the list.
        albumListView = (HeadersListView) parent.findViewById(R.id.list);
        // Both adapters start with no cursor and empty column mappings; they receive data only
        // through swapCursor in onLoadFinished and share albumConverter for row mapping.
        listAdapter = new AlbumCursorAdapter2(
                getActivity(), R.layout.track_browser_album_list_item2, null,
                new String[] {}, new int[] {}, 0, albumConverter);
        gridAdapter = new AlbumGridAdapter2(
                getActivity(), R.layout.track_browser_album_grid_item, null,
                new String[] {}, new int[] {}, 0, albumConverter);

        // Init other views.
        albumListView.setReadyToRemoveListener(new DragSortListView.OnReadyToRemoveListener() {

            @Override
            public boolean onReady() {

                // Removal may begin only while the letter grid is hidden; the quick bar is then
                // hidden for the gesture and shown again in onFinish.
                if (quickBar.isLetterGridHidden()) {
                    quickBar.setVisibility(View.GONE);
                    return true;
                }
                return false;
            }

            @Override
            public boolean isSheletered() {
                return quickBar.isLetterGridShown();
            }

            @Override
            public void onStartRemove() {
                disableLayouts();
            }

            @Override
            public boolean onTouched() {
                // A touch while the letter grid is visible only hides the grid and is consumed, so
                // it does not start a slide.
                if (!quickBar.isLetterGridHidden()) {
                    quickBar.hideLetterGrid();
                    return true;
                }
                return false;
            }

            @Override
            public void onFinish() {
                if (cursor != null) {
                    // Same 30-row threshold as onLoadFinished: 31 albums show the quick bar, 30
                    // hide it; with no cursor yet, visibility is left unchanged.
                    if (cursor.getCount() > 30) {
                        quickBar.setVisibility(View.VISIBLE);
                    } else {
                        quickBar.setVisibility(View.GONE);
                    }
                }
            }
        });
        albumListView.setSlideActionListener(this);

        // Add deleting zone callbacks.
        removeItemListener = new DeleteZoneListener(getActivity(), 1, albumListView);
        albumListView.setRemoveItemListener(removeItemListener);

        gridView = (GridView) parent.findViewById(R.id.grid_view);
        // Pairs the list and grid for animated switching using the list adapter; released in
        // onDestroyView.
        listGridSwitcher = new ListGridAnimator(albumListView, gridView, R.id.animator,
                R.id.gridview_image, R.id.tv_album_name,
                listAdapter);

        setContainers(activityState.isIdle(), albumListView, gridView, quickBar);
        bindList(albumListView, albumConverter);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Activity activity = getActivity();
        NonNullChecks.requireNonNull(activity);
        // Requires an attached activity because the query's loader is created against it.
        return albumConverter.getLoader(activity);
    }

    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Runs before the null check, so the delete zone is reset for every load result, including
        // a null one.
        if (removeItemListener != null) {
            removeItemListener.restoreDeleteZone();
        }

        // A null cursor leaves both adapters on their previous data, but removeItemListener has already
        // been reset.
        if (data == null) {
            return;
        }

        // getColumnIndex gives -1 when the new cursor has no "album" column; the index is set
        // before swapping so rows bind with the new cursor's layout.
        int albumIdx = data.getColumnIndex("album");
        listAdapter.setAlbumColumnIndex(albumIdx);
        listAdapter.swapCursor(data);
        gridAdapter.swapCursor(data);

        // Restored only after the swap so the saved positions refer to rows that now exist.
        if (listState != null) {
            albumListView.onRestoreInstanceState(listState);
            listState = null;
        }

        if (gridState != null) {
            gridView.onRestoreInstanceState(gridState);
            gridState = null;
        }
        cursor = data;

        if (data.getCount() > 30) {
            quickBar.setVisibility(View.VISIBLE);
        } else {
            quickBar.setVisibility(View.GONE);
        }

        if (!activityState.isIdle()) {
            disableLayouts();
        } else {
            enableLayouts();
        }

        albumListView.resetSlideMenu(false);

        // moveToFirst is false for zero rows, e.g. after the artist's last album is deleted the
        // reload comes back empty and the screen backs out after 500 ms unless a non-empty load
        // arrives first and cancels it.
        if (data.isClosed() || !data.moveToFirst()) {
            albumListView.postDelayed(backPressRunnable, 500);
        } else {
            if (!data.isClosed() && data.getCount() > 0) {
                albumListView.removeCallbacks(backPressRunnable);
            }
        }
    }

    public void onLoaderReset(Loader<Cursor> loader) {
        listAdapter.swapCursor(null);
        gridAdapter.swapCursor(null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Initialize the list adapter.
        if (!activityState.isIdle()) {
            disableLayouts();
            albumListView.setRemoveEnabled(false);
        } else {
            albumListView.setRemoveEnabled(true);
        }
        albumListView.setOnItemLongClickListener(this);
        albumListView.setAdapter(listAdapter);
        albumListView.setOnItemClickListener(this);
        albumListView.setOnScrollListener(this);


        gridView.setAdapter(gridAdapter);
        gridView.setOnItemClickListener(this);
        // The grid's scroll listener is its own adapter, while the list reports to this fragment,
        // whose scroll callbacks are empty.
        gridView.setOnScrollListener(gridAdapter);

        setActivityTitle(MusicUtils2.getDisplayArtist(artist.getArtistName()));
        // Checked means list view, matching the checkbox listener, which stores false when checked
        // and true when unchecked.
        toggleCheckBox.setChecked(!MusicUtils.getAlbumState(getActivity()));

        getLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches the editAlbumTags call in edit, so returning from the tag editor
        // reloads; onUnbind first cancels any pending delayed restart.
        if (requestCode == 1) {
            onUnbind();
            getLoaderManager().restartLoader(0, null, this);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (listGridSwitcher != null) {
            listGridSwitcher.release();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Copies the arguments into the saved state so a recreated fragment gets the artist and
        // state keys back.
        outState.putAll(getArguments() != null ? getArguments() : new Bundle());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with removeListener in onStop, so bucket changes restart the loader only while
        // the fragment is started.
        BucketHelper.getInstance(getActivity()).addListener(this);

    }

    @Override
    public void onPause() {
        super.onPause();
        // albumListView is null until the views are created; the grid state is taken together with
        // the list state.
        if (albumListView != null) {
            // backup state for later.
            listState = albumListView.onSaveInstanceState();
            gridState = gridView.onSaveInstanceState();
        }

        if (removeItemListener != null) {
            removeItemListener.restoreDeleteZone();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        albumListView.removeCallbacks(backPressRunnable);
        // Hides the letter grid with the false argument when leaving, but only if the quick bar is
        // visible and the grid is showing.
        if (quickBar.getVisibility() == View.VISIBLE && quickBar.isLetterGridShow()) {
            quickBar.hideLetterGrid(false);
        }

        // Close the slide menu immediately.
        albumListView.closeSlideMenu();

        // Release bucket helper.
        BucketHelper.getInstance(getActivity()).removeListener(this);

        // Clear restart runnable.
        albumListView.removeCallbacks(restartLoaderRunnable);
    }

    @Override
    public void configureTitleBar(TitleBar titleBar) {
        // The returned value is discarded.
        getArguments().getString("leftKey");
        // Falls back to the album artist when the artist name is empty, equals the literal
        // "binderdie", or matches MediaStore's unknown string.
        String centerString = getDisplayArtistName(artist);
        centerString = MusicUtils2.getDisplayArtist(centerString);
        leftImageView = titleBar.addLeftImageView(33685668);
        leftImageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                pressActivityBack();
            }
        });

        titleBar.setCenterText(centerString);
        setActivityTitle(centerString);
        toggleCheckBox = new CheckBox(getActivity(), null);
        toggleCheckBox.setButtonDrawable(R.drawable.switch_bg_list);
        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        toggleCheckBox.setLayoutParams(params);
        Activity currentActivity = getActivity();
        NonNullChecks.requireNonNull(currentActivity);
        toggleCheckBox.setChecked(MusicUtils.getAlbumState(currentActivity));
        toggleCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                Activity activity = getActivity();

                // The change callback can arrive after detach, when there is no activity to store
                // the preference in.
                if (activity == null) {
                    return;
                }

                // Before switching to the grid, the open slide menu and letter grid are closed
                // because they belong to the list.
                if (isChecked) {
                    listGridSwitcher.switchToList();
                    MusicUtils.setAlbumState(activity, false);
                } else {
                    if (albumListView != null) {
                        albumListView.closeSlideMenu();
                    }
                    hideLetterGridIfShown();
                    listGridSwitcher.switchToGrid(true);
                    MusicUtils.setAlbumState(activity, true);
                }
            }
        });
        titleBar.addRightView(toggleCheckBox);
    }

    /**
     * Click item menu of these fragments.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List and grid share the same cursor rows, so the same position lookup serves either; a
        // null album means no row could be mapped.
        Album album = albumConverter.getEntity(cursor, position);
        if (album == null) {
            return;
        }

        Fragment fragment = null;
        // Item id 0 opens ArtistTrackFragment; any other id opens AlbumTrackFragment.
        if (id == 0L) {
            fragment = new ArtistTrackFragment();
        } else {
            fragment = new AlbumTrackFragment();
        }

        Bundle bundle = new Bundle();
        bundle.putString("leftKey", album.getArtistName());
        bundle.putParcelable("album_entity", album);
        bundle.putInt("album_track_type", 1);
        bundle.putLong("artist_id", artist.getArtistId());
        bundle.putString("album_artist", artist.getAlbumArtist());
        fragment.setArguments(bundle);

        ((FragmentController) getParentFragment()).addFragmentToStack(fragment);
    }

    @Override
    public void edit(int position) {
        Album album = albumConverter.getEntity(cursor, position);
        // Compact mode uses the tablet editor; otherwise editAlbumTags passes request code 1,
        // which onActivityResult handles with a reload.
        if (isCompactMode(getActivity())) {
            Id3EditNavigator.openAlbumEditorTablet(this, album);
        } else {
            Id3EditNavigator.editAlbumTags(this, album, 1);
        }
    }

    @Override
    public boolean isCueFile(int position) {
        return false;
    }

    @Override
    public boolean removeWithTitle(int position) {
        // Returns true only when the album is alone in its sort-index section: with "Abbey",
        // "Blue", "Cats", position of "Blue" has neighbours A and C, so true; adding "Beta" after
        // it makes it false. A null neighbour counts as a different section.
        Album album = albumConverter.getEntity(cursor, position);
        boolean shouldRemove = false;
        if (album != null) {
            char type = PinyinUtils.getSortIndex(album.getAlbumName());
            Album nextAlbum = albumConverter.getEntity(cursor, position + 1);
            if (nextAlbum == null ||
                    type != PinyinUtils.getSortIndex(nextAlbum.getAlbumName())) {
                Album prevAlbum = albumConverter.getEntity(cursor, position - 1);
                if (prevAlbum == null ||
                        type != PinyinUtils.getSortIndex(prevAlbum.getAlbumName())) {
                    shouldRemove = true;
                }
            }
        }

        return shouldRemove;
    }

    @Override
    public boolean removeFromSameItemView() {
        return true;
    }

    @Override
    public boolean remove(int position) {
        // Unmapped positions report failure instead of calling deleteAlbum.
        Album album = albumConverter.getEntity(cursor, position);
        if (album == null) {
            return false;
        }

        /** Call for deleting album. */
        return MusicUtils.deleteAlbum(album);
    }

    @Override
    public boolean hasEditButton() {
        return true;
    }

    @Override
    public boolean canRemoved(int position) {
        // Row 0 can never be removed.
        return position != 0;
    }

    @Override
    public void onUnbind() {
        super.onUnbind();
        // Cancels a pending delayed restart posted by reload.
        albumListView.removeCallbacks(restartLoaderRunnable);
    }

    @Override
    public void onChanged() {
        // Bucket changes restart the loader immediately, unlike reload, which waits.
        getLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public void reload() {
        onUnbind();
        // Because onUnbind removes any earlier post, repeated calls collapse into a single restart
        // 1.5 s after the last one.
        albumListView.postDelayed(restartLoaderRunnable, 1500);
    }

    // ==================================================================================
    // ======================= Private Methods for inner usages. ========================
    // ==================================================================================

    public final long[] getCursorTrackIds() {
        // Column 7 is read from every row and the first element dropped: 4 rows give 3 ids, while
        // 1 row or an unreadable column gives null, and the buttons then do nothing.
        long[] ids = MusicUtils2.getLongColumn(cursor, 7);
        // Because the first item is for All albums, it doesn't represent album track.
        if (ids != null && ids.length > 1) {
            long[] realIds = new long[ids.length - 1];
            System.arraycopy(ids, 1, realIds, 0, ids.length - 1);
            return realIds;
        } else {
            return null;
        }
    }

    public final void disableLayouts() {
        addLayout.setEnabled(false);
        playLayout.setEnabled(false);
    }

    public final void enableLayouts() {
        addLayout.setEnabled(true);
        playLayout.setEnabled(true);
    }

    public final void initButtons(View parentView) {
        // Initialize layout buttons.
        addLayout = (StateLinearLayout) parentView.findViewById(R.id.left_button);
        addLayout.setContentDescription(getResources().getString(R.string.button_artist_browser));
        addLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The add button plays the ids through playTracksByIds, the play button through
                // playTracksByIdsInOrder; both use the current cursor.
                long[] ids = getCursorTrackIds();
                if (ids != null) {
                    MusicUtils2.playTracksByIds(ids);
                }
            }
        });
        playLayout = (StateLinearLayout) parentView.findViewById(R.id.right_button);
        playLayout.setContentDescription(getActivity().getResources().getString(
                R.string.button_artist_track));
        playLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long[] ids = getCursorTrackIds();
                if (ids != null) {
                    MusicUtils2.playTracksByIdsInOrder(ids);
                }
            }
        });
    }

    public final void showLetterToast(String letter) {
        // The toast text combines the upper-cased letter in the default locale with the albums
        // label.
        ToastManager.getInstance().createToast(getActivity(), getString(R.string.letter_toast,
                        letter.toUpperCase(Locale.getDefault()),
                        getString(R.string.albums)),
                Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
    }

    /**
     * Display artist name.
     */
    public final String getDisplayArtistName(Artist it) {
        // Callers must pass a non-null artist; the fallback is logged so empty or placeholder
        // names can be traced.
        String artistName = it.getArtistName();
        final boolean isEmpty = TextUtils.isEmpty(artistName);
        final boolean isDiedArtist = TextUtils.equals("binderdie", artistName);
        boolean isUnknownArtist = MediaStore.UNKNOWN_STRING.equalsIgnoreCase(artistName);
        if (isEmpty || isDiedArtist || isUnknownArtist) {
            Log.d("ArtistAlbumsFragment", "artistName empty or died:" + artistName);
            String albumArtistName = it.getAlbumArtist();
            artistName = albumArtistName;
            Log.d("ArtistAlbumsFragment", "albumArtistName:" + albumArtistName);
        }
        return artistName;
    }

    public final void hideLetterGridIfShown() {
        if (quickBar.isLetterGridShown()) {
            quickBar.hideLetterGrid();
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Long press is ignored on row 0 or while not idle; otherwise a message is shown and true
        // consumes the event.
        if (!activityState.isIdle() || position == 0) return false;
        ToastManager.getInstance().showMessage(view.getContext(), getString(33882112));
        return true;
    }
}
