/*
 * Shows the tracks of one album (or of one artist within an album) in a list with a header holding
 * the cover, title, year and action buttons. onCreate builds a TrackQuery from the arguments,
 * initContentView creates the header binding and adapter, and onActivityCreated wires the list and
 * starts loader 0. onLoadFinished stores the cursor that most other methods read, refreshes the
 * header and hands the cursor to the adapter. An empty result schedules restoreScrollTask, which
 * leaves the page. Row clicks either toggle playlist membership or start playback, depending on
 * activityState.
 */
package com.mitara.music.fragments;

import static java.util.Objects.requireNonNull;

import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.databinding.DataBindingUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;
import com.mitara.music.ActivityState;
import com.mitara.music.R;
import com.mitara.music.SmartisanApplication;
import com.mitara.music.activities.PlayListActivity;
import com.mitara.music.activities.SearchActivity;
import com.mitara.music.base.AlbumCoverClickListener;
import com.mitara.music.base.AnimationFragment;
import com.mitara.music.base.OnGotPickerResult;
import com.mitara.music.base.OnGotPickerResultListener;
import com.mitara.music.entity.Album;
import com.mitara.music.entity.Track;
import com.mitara.music.service.PlayListService;
import com.mitara.music.tablet.fragments.OnlineSearchAlbumCoverTabletFragment;
import com.mitara.music.ui.widgets.DragSortListView;
import com.mitara.music.utils.AlbumCoverHelper;
import com.mitara.music.utils.BucketHelper;
import com.mitara.music.utils.ImageGetter;
import com.mitara.music.utils.PlaystateSwitcher;
import com.mitara.widget.smartList.HeadersListView;

import app.album.AlbumTrackBackRunnable;
import app.data2.ImageLoaderConfig;
import app.dj.DeleteZoneListener;
import app.library.query.TrackQuery;
import app.music.tablet.popup.AlbumCoverMenu;
import app.music.util.DragHelper;
import app.music.util.Id3EditNavigator;
import app.music.util.MusicUtils2;
import app.music.util.ToastManager;
import app.music.util.TrackUtils;
import app.music.util.CursorUtils;
import app.music.util.SmartisanCompat;
import app.ui.adapter.AlbumTrackAdapter;
import app.ui.databinding.TrackItemBindingBase;

import java.util.ArrayList;
import java.util.List;

import mitara.widget.TitleBar;

public class AlbumTrackFragment extends AnimationFragment
        implements LoaderManager.LoaderCallbacks<Cursor>,
        AdapterView.OnItemClickListener, DragSortListView.SlideActionListener, BucketHelper.BucketListener,
        AlbumCoverHelper.AlbumCoverChangeListener, AlbumCoverHelper.AlbumArtPicChangeListener,
        DragSortListView.OnReadyToRemoveListener,
        AdapterView.OnItemLongClickListener,
        View.OnClickListener,
        OnGotPickerResultListener,
        AlbumCoverClickListener {

    public AlbumTrackAdapter adapter;
    public Cursor cursor;

    /**
     * Returns the fragment's current cursor, which is null before the first load and after
     * onDestroy.
     */
    public static Cursor getCursor(AlbumTrackFragment fragment) {
        return fragment.cursor;
    }
    public HeadersListView trackListView;
    public Album album;
    public TrackItemBindingBase binding;
    public TitleBar titleBar;
    public ImageView leftImageView;
    public TrackQuery trackProvider;

    /**
     * Replaced in onCreate by the "activity_state" argument; that value is what the adapter, click
     * handlers and button states read afterwards.
     */
    public ActivityState activityState = new ActivityState();
    /**
     * Set when restoreScrollTask fires while the fragment is not resumed, so that onResume can
     * post it again; cleared once a load returns rows.
     */
    public boolean isReloadPending = false;
    // Leaves the page once the album has turned out to be empty.
    public Runnable restoreScrollTask = new Runnable() {
        @Override
        public void run() {
            // Leaving is deferred while paused. The flag makes onResume repost the task instead of
            // dropping it.
            if (!isResumed() || isReloadPending) {
                isReloadPending = true;
            } else {
                isReloadPending = false;
                // Drops cached images for this album before going back, so a stale cover is not
                // reused.
                ImageGetter.removeCachedImages(ImageGetter.getAlbumKey(album));
                pressActivityBack();
            }
        }
    };
    public boolean isArtistTrackMode;
    public Parcelable listState;
    public DeleteZoneListener removeItemListener;
    public AlbumCoverMenuDialog menuDialog;
    public PlaystateSwitcher playstateSwitcher;

    @Override
    public View inflateLayout(LayoutInflater inflater, ViewGroup container) {
        View mainView = inflater.inflate(R.layout.base_list_fragment_layout3, container, false);
        ViewGroup contentView = mainView.findViewById(R.id.content_view);
        initContentView(inflater, contentView);
        return mainView;
    }

    @Override
    public void initContentView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_album_track, container, true);

        // The header is inflated without a parent and added as the list's first header view, so
        // every list position is one more than its cursor row.
        binding = DataBindingUtil.inflate(inflater, R.layout.album_track_header, null, false);
        initHeaderViews();

        trackListView = view.findViewById(android.R.id.list);
        // Starts with no cursor and empty column mappings; rows arrive later through swapCursor in
        // onLoadFinished. trackProvider and activityState must already be set by onCreate.
        adapter = new AlbumTrackAdapter(getActivity(), R.layout.track_list_item,
                null,
                new String[]{},
                new int[]{},
                0, this, trackProvider, isArtistTrackMode, activityState, trackListView);
        adapter.setActivity(getActivity());
        trackListView.addHeaderView(binding.getRoot());
        trackListView.setVerticalScrollBarEnabled(false);
        trackListView.setHeaderBackground(getResources().getDrawable(R.drawable.trans));
        // These registrations are undone in onDestroyView, so every created view is registered
        // exactly once.
        AlbumCoverHelper.getInstance().addCoverChangeListener(this);
        AlbumCoverHelper.getInstance().addAlbumArtPicChangeListener(this);

        setupTitleBar(view);
        bindInsetsFor(activityState.isIdle(), trackListView, null);
        setupTouchListener(trackListView, adapter);
    }

    @Override
    public boolean hasEditButton() {
        return true;
    }

    @Override
    public boolean onReady() {
        return true;
    }

    /**
     * Deletes the track in the background. The callback may arrive off the UI thread, so it posts
     * AlbumTrackBackRunnable to the UI thread, and only while the fragment still has an activity.
     * It returns false only when no track exists at the position.
     */
    @Override
    public boolean remove(int position) {
        final Track track = getTrackAt(cursor, position);
        if (track == null) {
            return false;
        }
        TrackUtils.deleteTrackWithCallback(SmartisanApplication.getApplication(), track, () -> {
            Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(new AlbumTrackBackRunnable(AlbumTrackFragment.this, track));
            }
        });
        return true;
    }

    @Override
    public boolean removeWithTitle(int position) {
        Track track = getTrackAt(cursor, position);
        if (track != null) {
            long patchId = adapter.getSectionKey(track);
            Track nextTrack = getTrackAt(cursor, position + 1);
            if (nextTrack == null || patchId != adapter.getSectionKey(nextTrack)) {
                Track preTrack = getTrackAt(cursor, position - 1);
                if (preTrack == null || patchId != adapter.getSectionKey(preTrack)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean removeFromSameItemView() {
        return true;
    }

    @Override
    public boolean canRemoved(int position) {
        return true;
    }

    @Override
    public boolean isSheletered() {
        return false;
    }

    @Override
    public void onStartRemove() {
        setButtonsEnabled(false);
    }

    @Override
    public boolean onTouched() {
        return false;
    }

    @Override
    public void onFinish() {

    }

    @Override
    public boolean isCueFile(int position) {
        // Shifts back by one because the position counts the header row.
        return TrackUtils.isCuaMimeAt(cursor, position - 1);
    }

    public final void dismissMenuDialog() {
        if (menuDialog != null) {
            menuDialog.dismissMenu();
        }
    }

    public void removeFromPlayList(int position, Track track) {
        if (activityState.isPlaying()) {
            PlayListService.getInstance().removeTrack(track);
        }
    }

    public void addToPlayList(int position, Track track) {
        if (activityState.isPlaying()) {
            PlayListService.getInstance().addTrack(track);
        }
    }

    /**
     * Membership is decided by list.contains, so it relies on Track equality. A null list counts
     * as not present.
     */
    public boolean isInPlayList(int position, Track track) {
        ArrayList<Track> list = PlayListService.getInstance().getCheckedTracks();
        if (list != null && list.contains(track)) {
            return true;
        }
        return false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AlbumCoverHelper.getInstance().removeCoverChangeListener(this);
        AlbumCoverHelper.getInstance().removeAlbumArtPicChangeListener(this);
        // Dismisses only a menu that is currently showing, since the view it belongs to is going
        // away.
        if (menuDialog != null && menuDialog.isMenuShowing()) {
            menuDialog.dismissMenu();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops any running query and closes the cursor here, because the adapter is dropped and
        // nothing else reads the cursor afterwards.
        trackProvider.cancelLoad();
        if (adapter != null) {
            adapter.setActivity(null);
            adapter = null;
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
            cursor = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceSate) {
        super.onCreate(savedInstanceSate);
        Bundle data = getArguments();
        // requireNonNull below throws if "album_entity" is missing, so every caller must supply
        // it.
        album = data.getParcelable("album_entity");
        String albumArtist = data.getString("album_artist");
        data.getLong("artist_id", -1L);
        int trackType = data.getInt("album_track_type", 0);
        // Type 1 selects artist mode: the query is filtered by album id and album artist, and the
        // header title later shows the first track artist. Any other value queries by album id
        // only.
        if (trackType == 1) {
            isArtistTrackMode = true;
            trackProvider = new TrackQuery(requireNonNull(album).getAlbumId(), albumArtist);
        } else {
            trackProvider = new TrackQuery(requireNonNull(album).getAlbumId());
        }
        activityState = getArguments().getParcelable("activity_state");
        // Registers for playlist-picker results so that onGot receives the chosen playlist id.
        if (getActivity() instanceof OnGotPickerResult) {
            ((OnGotPickerResult) getActivity()).setOnGotPickerResultListener(this);
        }
    }

    /**
     * Needs album and binding to be set. The header controls all route their clicks to this
     * fragment's onClick.
     */
    public final void initHeaderViews() {
        String name = album.getAlbumName();
        binding.coverImage.setOnClickListener(this);
        loadCover(album);
        // The album name goes into durationText, while titleText and artistText are filled later
        // by updateTitle and setYear.
        binding.durationText.setText(name);
        binding.durationText.setSelected(true);
        binding.countText.setOnClickListener(this);
        binding.subtitleText.setOnClickListener(this);
        binding.playButton.setOnClickListener(this);
        binding.moreButton.setOnClickListener(this);
        SmartisanCompat.setMaxTextSize(binding.titleText, getResources().getDimension(R.dimen.album_track_title_text_size));
        SmartisanCompat.setMaxTextSize(binding.artistText, getResources().getDimension(R.dimen.album_track_sub_text_size));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Outside the idle state the header buttons start disabled; onLoadFinished applies the
        // same rule again after each load.
        if (activityState.isIdle()) {
            adapter.setEmptyVisibility(View.VISIBLE);
        } else {
            adapter.setEmptyVisibility(View.GONE);
            setButtonsEnabled(false);
        }

        trackListView.setRemoveEnabled(false);
        trackListView.setOnItemLongClickListener(this);
        // Multiple choice lets the list keep a checked state per row, which mirrors playlist
        // membership.
        trackListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        trackListView.setAdapter(adapter);
        trackListView.setOnItemClickListener(this);
        trackListView.setSlideActionListener(this);
        removeItemListener = new DeleteZoneListener(getActivity(),
                0, trackListView);
        trackListView.setRemoveItemListener(removeItemListener);
        trackListView.setReadyToRemoveListener(this);
        trackListView.setMoveListener(new DragSortListView.MoveListener() {
            @Override
            public void checkTo(int index, boolean isChecked) {
                Cursor cursor = AlbumTrackFragment.this.cursor;
                Track track = getTrackAt(cursor, index);
                if (track == null) {
                    return;
                }
                if (isInPlayList(index, track)) {
                    if (!isChecked) {
                        trackListView.setItemChecked(index, false);
                        removeFromPlayList(index, track);
                    }
                } else {
                    if (isChecked) {
                        trackListView.setItemChecked(index, isChecked);
                        addToPlayList(index, track);
                    }
                }
            }

            @Override
            public boolean isChecked(int index) {
                Cursor cursor = AlbumTrackFragment.this.cursor;
                Track track = getTrackAt(cursor, index);
                return isInPlayList(index, track);
            }
        });

        setActivityTitle(album.getAlbumName());
        // Loader id 0 is the only one used. onLoadData and onChanged restart the same id, so a
        // reload replaces the current query instead of adding another.
        getLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public void onLoadData() {
        getLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (trackListView != null) {
            trackListView.setAllowToMove(true);
            // The earlier copy of the task is removed first so that only one pending exit runs,
            // one second after the page becomes visible again.
            if (isReloadPending) {
                isReloadPending = false;
                trackListView.removeCallbacks(restoreScrollTask);
                trackListView.postDelayed(restoreScrollTask, 1000L);
            }
        }
        if (getActivity() instanceof SearchActivity) {
            // In SearchActivity the play bar fragment tagged "playBar" adjusts its navigation bar
            // padding while this page is shown, and onPause reverses it.
            PlayBackFragment fragment = (PlayBackFragment) getActivity().getFragmentManager().findFragmentByTag("playBar");
            if (fragment != null) {
                fragment.updateNavBarPadding(true);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (trackListView != null) {
            // Stops a pending exit from firing while paused, and saves the scroll position so the
            // next onLoadFinished can restore it.
            trackListView.removeCallbacks(restoreScrollTask);
            listState = trackListView.onSaveInstanceState();
            trackListView.setAllowToMove(false);
        }
        if (removeItemListener != null) {
            removeItemListener.cancelDialog();
        }
        if (getActivity() instanceof SearchActivity) {
            PlayBackFragment fragment = (PlayBackFragment) getActivity().getFragmentManager().findFragmentByTag("playBar");
            if (fragment != null) {
                fragment.updateNavBarPadding(false);
            }
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle config) {
        return trackProvider.getLoader(requireNonNull(getActivity()));
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // A fresh result supersedes any scheduled exit and any open delete dialog.
        trackListView.removeCallbacks(restoreScrollTask);
        if (removeItemListener != null) {
            removeItemListener.cancelDialog();
        }
        // A null result returns early and keeps the previous cursor and list contents.
        if (cursor == null) {
            return;
        }
        // Restores the scroll position saved in onPause once, then clears it so later reloads do
        // not jump back.
        if (listState != null) {
            trackListView.onRestoreInstanceState(listState);
            listState = null;
        }

        this.cursor = cursor;
        // Buttons are enabled only when there are rows and the state is idle. The album info is
        // computed before the swap so the header matches the new rows.
        if (this.cursor.getCount() == 0) {
            setButtonsEnabled(false);
        } else {
            if (!activityState.isIdle()) {
                setButtonsEnabled(false);
            } else {
                setButtonsEnabled(true);
            }
            if (hasCueFile()) {
                // Only made visible here, never hidden again by a later load.
                binding.thumbnail.setVisibility(View.VISIBLE);
            }
            updateAlbumInfo();
        }
        adapter.swapCursor(this.cursor);

        // An empty or closed cursor closes the cover menu and schedules restoreScrollTask one
        // second later, which leaves the page.
        if (!cursor.isClosed() && cursor.moveToFirst()) {
            isReloadPending = false;
        } else {
            dismissMenuDialog();
            trackListView.postDelayed(restoreScrollTask, 1000L);
        }
        trackListView.setLoading(false);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> arg0) {
        adapter.swapCursor(null);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Copies the arguments, including the album and activity state, into the saved state so
        // the same keys are available when the fragment is recreated.
        Bundle data = getArguments() != null ? getArguments() : new Bundle();
        outState.putAll(data);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

        final Track track = getTrackAt(cursor, pos);
        if (track == null) {
            return;
        }
        // In the playing state a click toggles playlist membership and the row's check mark. In
        // buffering, the track plays with the current state. Otherwise playback starts from this
        // row.
        if (activityState.isPlaying()) {
            if (isInPlayList(pos, track)) {
                removeFromPlayList(pos, track);
                trackListView.setItemChecked(pos, false);
            } else {
                addToPlayList(pos, track);
                trackListView.setItemChecked(pos, true);
            }

            adapter.notifyDataSetChanged();
        } else if (activityState.isBuffering()) {
            MusicUtils2.playTrack(getActivity(), track, activityState.getState());
        } else {
            if (MusicUtils2.checkTrackPlayable(getActivity(), track)) {
                // Converts the list position to the cursor row by removing the header offset, e.g.
                // list position 3 plays row 2.
                int position = pos - 1;
                MusicUtils2.playCursorAt(SmartisanApplication.getApplication(), cursor, position);
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Long press starts a drag only in the idle state. A missing track still consumes the
        // press.
        if (!activityState.isIdle()) {
            return false;
        }
        Track track = getTrackAt(cursor, position);
        if (track == null) {
            return true;
        }
        DragHelper.getInstance().dragTrack(view, track);

        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        BucketHelper.getInstance(requireNonNull(getActivity())).addListener(this);
        // A new switcher is created on each start because onStop clears it after unregistering, so
        // registration stays paired with start and stop.
        if (playstateSwitcher == null) {
            playstateSwitcher = new PlaystateSwitcher(trackListView, adapter);
        }
        playstateSwitcher.register(requireNonNull(getActivity()));
    }

    @Override
    public void onStop() {
        BucketHelper.getInstance(requireNonNull(getActivity())).removeListener(this);
        playstateSwitcher.unregister(requireNonNull(getActivity()));
        playstateSwitcher = null;
        // Ends any drag in progress so it does not outlive the visible page.
        trackListView.stopDragging();
        super.onStop();
    }

    public final void setupTitleBar(View view) {
        titleBar = view.findViewById(R.id.title_bar_view);
        // The title bar shadow is hidden in tablet layout. The left image acts as the back button.
        titleBar.setShadowVisible(!isTabletLayout());
        leftImageView = titleBar.addLeftImageView(33685668);
        titleBar.setCenterText(album.getAlbumName());
        leftImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pressActivityBack();
            }
        });
        initTitleBar(titleBar);
        setActivityTitle(album.getAlbumName());
    }


    public final void setButtonsEnabled(final boolean state) {
        binding.countText.setEnabled(state);
        binding.subtitleText.setEnabled(state);
        binding.playButton.setEnabled(state);
        binding.moreButton.setEnabled(state);
    }

    public final boolean hasCueFile() {
        // Checks cursor rows 0 to count-1; isCueFile takes list positions, hence i + 1. The cursor
        // must be non-null.
        int count = cursor.getCount();
        for (int i = 0; i < count; i++) {
            if (isCueFile(i + 1)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Called only when the cursor has rows, since it reads column 12 of the first row as the album
     * artist. It collects the distinct non-empty artists from column 3 in first-seen order and
     * counts rows whose column 14 equals 1. allCue is true only when that count equals the row
     * count.
     */
    public final void updateAlbumInfo() {
        cursor.moveToFirst();
        int count = cursor.getCount();
        ArrayList<String> artists = new ArrayList<>();
        String albumArtist = cursor.getString(12);
        int year = 0;
        int cueCount = 0;
        for (int i = 0; i < count; i++) {
            cursor.moveToPosition(i);
            // Keeps the largest value over all rows. For example, 0, 5 and 3 give 5, so a row
            // reading 0 never hides a real value. setYear then shows it only when it is
            // between 1 and 9999.
            year = Math.max((int) (long) CursorUtils.getYear(cursor), year);
            String artist = cursor.getString(3);
            if (!TextUtils.isEmpty(artist) && !artists.contains(artist)) {
                artists.add(artist);
            }
            if (cursor.getInt(14) == 1) {
                cueCount++;
            }
        }
        setYear(year);
        updateTitle(albumArtist, artists, cueCount == count);
        adapter.setArtistCount(artists.size());
    }

    public final void setYear(long year) {
        // Out-of-range years leave the existing text unchanged.
        if (year > 0 && year < 10000) {
            binding.artistText.setText(String.valueOf(year));
        }
    }

    /**
     * In artist mode the title is the first collected artist, or the unknown string, and the title
     * argument is ignored. Otherwise a non-empty album artist wins. With no album artist, two or
     * more artists give the various-artists string, one gives that artist and none gives the
     * unknown string. For example, an empty album artist with artists X and Y shows various
     * artists.
     */
    public final void updateTitle(String title, ArrayList<String> artists, boolean allCue) {
        String artist;
        if (isArtistTrackMode) {
            int size = artists.size();
            if (size > 0) {
                artist = artists.get(0);
            } else {
                artist = getResources().getString(R.string.unknow);
            }
            title = artist;
        } else {
            int size = artists.size();
            if (size > 1) {
                if (!TextUtils.isEmpty(title)) {
                    artist = title;
                } else if (allCue || size > 1) {
                    artist = getResources().getString(R.string.album_various_artist);
                } else {
                    artist = "";
                }
            } else {
                if (!TextUtils.isEmpty(title)) {
                    artist = title;
                } else if (size > 0) {
                    artist = artists.get(0);
                } else {
                    artist = getResources().getString(R.string.unknow);
                }
            }
            title = artist;
        }
        binding.titleText.setText(MusicUtils2.getDisplayArtist(title));
    }

    public final void loadCover(Album album) {
        // The album key serves as the image URI. Loading and post-processing follow
        // createDisplayOptions.
        ImageLoader.getInstance().displayImage(ImageGetter.getAlbumKey(album),
                binding.coverImage, createDisplayOptions());
    }

    @Override
    public void onAlbumCoverChanged() {
        // A cover change signal without a bitmap reloads through the image loader, while the
        // bitmap variant below sets the image directly.
        loadCover(album);
    }

    @Override
    public void onAlbumCoverChanged(Bitmap bitmap) {
        binding.coverImage.setImageBitmap(bitmap);
    }

    @Override
    public void onChanged() {
        // A bucket change reruns the query on loader 0.
        getLoaderManager().restartLoader(0, null, this);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Play and shuffle do nothing before the first load has set a cursor.
            case R.id.play_button: {
                if (cursor == null) {
                    return;
                }
                Activity activity = getActivity();
                if (activity != null) {
                    MusicUtils2.playCursorTracks(activity.getApplicationContext(), cursor);
                }
                break;
            }
            case R.id.more_button:
                // Sets the album as current before the menu opens, so cover actions apply to it.
                // Tablet main screens use a popup anchored to the button, and other screens use
                // the dialog.
                AlbumCoverHelper.getInstance().setCurrentAlbum(album);
                if (isTabletMode(getActivity()) && !MusicUtils2.isNotTabletMain(getActivity())) {
                    Bundle data = new Bundle();
                    data.putLong("album_id", album.getAlbumId());
                    AlbumCoverMenu.create(getContext(), data, view, this).showOnBottom();
                } else {
                    showCoverMenu();
                }
                break;
            case R.id.shuffle_button:
                if (cursor == null) {
                    return;
                }
                MusicUtils2.playCursor(requireNonNull(getActivity()).getApplication(), cursor);
                break;
            case R.id.add_to_playlist:
                // The chosen playlist comes back through onGot. The listener is registered again
                // so the result reaches this fragment.
                if (MusicUtils2.isTabletActivity2(getActivity())) {
                    Id3EditNavigator.addPlaylistPicker(this, -1L, true);
                } else {
                    PlayListActivity.startPlayList(getActivity());
                }

                if (getActivity() instanceof OnGotPickerResult) {
                    ((OnGotPickerResult) getActivity()).setOnGotPickerResultListener(this);
                }
                break;
            case R.id.add_to_play_que:
                MusicUtils2.enqueueTracksWithToast(getTrackList());
                break;
            default:
                break;

        }
    }

    public final void showCoverMenu() {
        // The dialog is created once and reused. The click listener is set again on every call,
        // and show is skipped while it is added or showing, so it is never shown twice.
        if (menuDialog == null) {
            menuDialog = new AlbumCoverMenuDialog();
            Bundle data = new Bundle();
            data.putLong("album_id", album.getAlbumId());
            menuDialog.setArguments(data);
        }
        menuDialog.setClickListener(this);
        if (!menuDialog.isAdded() && !menuDialog.isMenuShowing()) {
            menuDialog.show(getFragmentManager(), "AlbumCoverMenuDialog");
        }
    }

    @Override
    public void getLocalCover() {
        Id3EditNavigator.pickAlbumCover(getActivity(), false , album);

    }

    @Override
    public void getNetCover() {
        // In layout mode the online search opens inside the parent fragment's stack; otherwise the
        // network picker is launched with the flag set to true.
        if (isLayoutMode(getActivity())) {
            startOnlineCoverSearch();
        } else {
            Id3EditNavigator.pickAlbumCover(getActivity(), true , album);
        }
    }

    @Override
    public void clearCover() {
        // Deletes the stored cover and its record, shows the default image and then inserts a new
        // record for the album.
        AlbumCoverHelper.getInstance().setCurrentAlbum(album);
        AlbumCoverHelper.getInstance().deleteLocalAlbumCover(album.getAlbumId());
        AlbumCoverHelper.getInstance().deleteAlbumArtRecord(album.getAlbumId());
        binding.coverImage.setImageResource(R.drawable.album_cover_default);
        AlbumCoverHelper.getInstance().insertAlbumArtRecord(album.getAlbumId());
    }

    @Override
    public void edit(int position) {
        Track track = getTrackAt(cursor, position);
        Activity activity = getActivity();
        if (activity == null || track == null) {
            return;
        }
        // Layout mode opens the tag editor from this fragment, while other modes start it from the
        // activity.
        if (isLayoutMode(activity)) {
            Id3EditNavigator.openTrackEditorTablet(this, track);
        } else {
            Id3EditNavigator.editTrackTags(activity, track);
        }
    }

    // List positions include the header view, hence the shift by one.
    public Track getTrackAt(Cursor cursor, int position) {
        return trackProvider.getEntity(cursor, position - 1);
    }

    /**
     * Reads adapter positions 0 to count-1, which have no header offset, in list order.
     */
    public final List<Track> getTrackList() {
        List<Track> trackList = new ArrayList<>();
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            trackList.add(adapter.getEntityAt(i));
        }
        return trackList;
    }

    @Override
    public void onGot(long playlistId) {
        // Only positive ids are handled. The track ids are gathered on the calling thread before
        // the background insert runs. The toast appears right away, without waiting for the
        // insert.
        if (playlistId > 0) {
            final long[] trackIds = getTrackIds();
            MusicUtils2.executor.execute(new Runnable() {
                @Override
                public void run() {
                    MusicUtils2.addToPlaylist(trackIds, playlistId);
                }
            });
            if (getActivity() != null) {
                ToastManager.getInstance().createToastFromResource(getActivity(), R.string.added_title, Toast.LENGTH_SHORT).show();
            }
        }
    }

    public final long[] getTrackIds() {
        List<Track> trackList = getTrackList();
        int size = trackList.size();
        long[] ids = new long[size];
        for (int i = 0; i < size; i++) {
            ids[i] = trackList.get(i).getTrackId();
        }
        return ids;
    }

    public final void startOnlineCoverSearch() {
        AlbumCoverHelper.getInstance().setCurrentAlbum(album);
        Bundle args = new Bundle();
        args.putString("album_name", album.getAlbumName());
        args.putString("album_artist", album.getAlbumArtist());
        // Requires the parent fragment to be a FragmentController, because the search fragment is
        // pushed onto its stack.
        FragmentController controller = (FragmentController) getParentFragment();
        Fragment fragment = new OnlineSearchAlbumCoverTabletFragment();
        fragment.setArguments(args);
        controller.addFragmentToStack(fragment);
    }

    public static DisplayImageOptions createDisplayOptions() {
        // Builds new options on every call. Images are cached in memory only, decoded as RGB_565
        // (two bytes per pixel, no alpha) and scaled exactly. album_bg shows while loading, on
        // failure and for an empty URI. Each bitmap is then center-cropped using the loader's base
        // and cell sizes, with EXIF orientation taken into account.
        int cellSize = ImageLoaderConfig.getInstance().getBaseSize();
        int cellLogSize = ImageLoaderConfig.getInstance().getCellSize();
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheOnDisk(false);
        builder.imageScaleType(ImageScaleType.EXACTLY);
        builder.resetViewBeforeLoading(true);
        builder.cacheInMemory(true);
        builder.showImageOnLoading(R.drawable.album_bg);
        builder.showImageOnFail(R.drawable.album_bg);
        builder.showImageForEmptyUri(R.drawable.album_bg);
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        builder.extraForDownloader(ImageGetter.uriProcessor);
        builder.postProcessor(new BitmapProcessor() {
            @Override
            public Bitmap process(Bitmap bitmap) {
                return ImageGetter.centerCropBitmap(bitmap, cellSize, cellLogSize);
            }
        });
        builder.considerExifParams(true);
        return builder.build();
    }

}
