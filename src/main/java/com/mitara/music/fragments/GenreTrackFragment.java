/*
 * Shows the tracks of one genre: a loader built by the track query feeds a cursor into a sectioned
 * list with a letter quick bar. initContentView creates the views and listeners, and
 * onActivityCreated sets the choice mode and touch handling and starts the loader. onLoadFinished
 * swaps in the cursor, shows or hides the quick bar and the bulk buttons, and goes back when the
 * result is empty. The activityState passed in the arguments decides whether a tap plays tracks or
 * toggles their membership in the shared PlayListService list. Callbacks from the playlist service
 * and from data reloads restart the same loader.
 */
package com.mitara.music.fragments;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import app.music.util.ToastManager;
import app.music.util.Id3EditNavigator;
import app.music.util.DragHelper;
import app.music.util.MusicUtils;
import app.music.util.MusicUtils2;
import app.music.util.PinyinUtils;
import app.ui.adapter.GenreTracksAdapter;
import app.ui.quickbar.LetterGridListener;
import app.cloud.bean.SongInfo;
import app.dj.DeleteZoneListener;
import app.library.query.TrackQuery2;
import app.ui.touch.ListTouchListener;

import com.mitara.music.ActivityState;
import com.mitara.music.R;
import com.mitara.music.SmartisanApplication;
import com.mitara.music.base.AnimationFragment;
import com.mitara.music.entity.Genre;
import com.mitara.music.entity.Track;
import com.mitara.music.service.PlayListService;
import com.mitara.music.tablet.base.TabletContextMenuBuilder;
import com.mitara.music.ui.widgets.DragSortListView;
import com.mitara.music.utils.BucketHelper;
import com.mitara.music.utils.PlaystateSwitcher;
import com.mitara.music.views.StateLinearLayout;
import com.mitara.widget.smartList.HeadersListView;

import java.util.ArrayList;

import mitara.widget.TitleBar;
import mitara.widget.letters.QuickBarEx;

/**
 * GenreTrack tracks fragment class.
 */
public class GenreTrackFragment extends AnimationFragment implements LoaderManager.LoaderCallbacks<Cursor>,
        AdapterView.OnItemClickListener, DragSortListView.SlideActionListener, BucketHelper.BucketListener,
        AdapterView.OnItemLongClickListener, View.OnClickListener, PlayListService.TrackListlistener {

    /**
     * Every restartLoader call uses this id, so a reload replaces the single existing loader
     * instead of adding a second one.
     */
    private static final int TRACK_LOADER_ID = 0;
    private StateLinearLayout addAllButton;
    private HeadersListView listView;
    private StateLinearLayout playAllButton;
    private PlaystateSwitcher playstateSwitcher;
    private QuickBarEx quickBar;
    private GenreTracksAdapter trackAdapter;
    private TrackQuery2 trackProvider;
    private DeleteZoneListener removeItemListener;
    /**
     * Latest cursor from onLoadFinished; list positions index rows of it, and it stays null until
     * the first load completes.
     */
    private Cursor cursor;
    private Genre genre;
    private LetterGridListener letterChangeListener;

    private String genreName;
    /**
     * Replaced in onCreate by the instance from the arguments; its idle, playing or buffering
     * state picks how taps, long presses and the bulk buttons behave.
     */
    private ActivityState activityState = new ActivityState();
    /**
     * List state saved in onPause and restored by the next successful load, then cleared so it is
     * applied only once.
     */
    private Parcelable listState;
    private ImageView titleLeftButton;

    public QuickBarEx getQuickBar() {
        return quickBar;
    }

    public Cursor getCursor() {
        return cursor;
    }

    public StateLinearLayout getPlayAllButton() {
        return playAllButton;
    }

    public StateLinearLayout getAddAllButton() {
        return addAllButton;
    }

    public GenreTracksAdapter getTrackAdapter() {
        return trackAdapter;
    }

    public HeadersListView getListView() {
        return listView;
    }

    /**
     * Resolves the row through the adapter and opens the playlist picker for that track id; a
     * position with no track does nothing.
     */
    @Override
    public void addToPlaylist(int position) {
        Track track = trackAdapter.getItem(position);
        if (track != null) {
            Id3EditNavigator.addPlaylistPicker(this, track.getTrackId(), true);
        }
    }

    @Override
    public void addToPlayqueue(int position) {
        Track track = trackAdapter.getItem(position);
        if (track != null) {
            MusicUtils2.addTrack(track);
        }
    }

    /**
     * Every row may be slid for removal, whatever its position.
     */
    @Override
    public boolean canRemoved(int postion) {
        return true;
    }

    /**
     * Hands the row to the list's own removal handling instead of deleting the track directly.
     */
    @Override
    public void delete(int position) {
        if (null != listView) {
            listView.onRemove(position);
        }
    }

    /**
     * In tablet layout the tag editor opens inside this fragment; otherwise it opens from the
     * activity.
     */
    @Override
    public void edit(int position) {
        Track track = getTrack(cursor, position);
        if (isLayoutMode(getActivity())) {
            Id3EditNavigator.openTrackEditorTablet(this, track);
        } else {
            Id3EditNavigator.editTrackTags(getActivity(), track);
        }
    }

    @Override
    public boolean hasEditButton() {
        return true;
    }

    @Override
    public boolean isCueFile(int position) {
        return MusicUtils.isCuaMimeAt(cursor, position);
    }

    /**
     * Expects the views and adapter from initContentView to exist already.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Any state other than idle is a selection mode, so the bulk buttons are disabled, rows
        // become multi-checkable and the adapter's trailing views are hidden.
        if (!activityState.isIdle()) {
            playAllButton.setEnabled(false);
            addAllButton.setEnabled(false);
            listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
            trackAdapter.setTrailingMode(View.GONE);
        } else {
            trackAdapter.setTrailingMode(View.VISIBLE);
        }
        listView.setRemoveEnabled(false);

        // In compact mode one touch listener handles mouse clicks, voice commands and header
        // touches; otherwise a long press starts a drag.
        if (isCompactMode(getActivity())) {
            helper = new ListTouchListener(getActivity(), 5, listView);
            helper.setOnMouseButtonClickListener(this);
            helper.setOnVoiceCommandListener(this);
            helper.setHeaderTouchEnabled(true);
            listView.setOnTouchListener(helper);
            listView.setOnGenericMotionListener(helper);
        } else {
            listView.setOnItemLongClickListener(this);
        }
        // restartLoader drops any earlier loader with this id and builds a new one through
        // onCreateLoader, so each activity creation queries afresh.
        getLoaderManager().restartLoader(TRACK_LOADER_ID, null, this);
        listView.setAdapter(trackAdapter);
        listView.setSlideActionListener(this);
        // When a drag sweeps over rows, check state and PlayListService membership change only on
        // a real transition. For example, an already selected row reported as checked is left
        // alone, but reported as unchecked it is unchecked and removed.
        listView.setMoveListener(new DragSortListView.MoveListener() {
            @Override
            public void checkTo(int position, boolean checked) {
                Track track = getTrack(cursor, position);
                if (track == null) {
                    return;
                }
                if (isTrackSelected(track)) {
                    if (!checked) {
                        listView.setItemChecked(position, false);
                        deselectTrack(track);
                    }
                } else {
                    if (checked) {
                        listView.setItemChecked(position, checked);
                        selectTrack(track);
                    }
                }
            }

            @Override
            public boolean isChecked(int position) {
                Track track = getTrack(cursor, position);
                return isTrackSelected(track);
            }
        });
    }

    @Override
    public void onChanged() {
        getLoaderManager().restartLoader(TRACK_LOADER_ID, null, this);
    }

    /**
     * Both bulk buttons pass the whole cursor but call different MusicUtils2 methods; the title
     * back button acts only in idle state, so it is ignored in selection modes.
     */
    @Override
    public void onClick(View view) {
        if (view == playAllButton) {
            MusicUtils2.playCursorTracks(getActivity(), cursor);
        } else if (view == addAllButton) {
            MusicUtils2.playCursor(getActivity(), cursor);
        } else if (view == titleLeftButton) {
            if (activityState != null && activityState.isIdle()) {
                pressActivityBack();
            }
        }
    }

    /**
     * Requires the "genre_entity_key" argument, since its genre id builds the genre-track query;
     * the activityState default is overwritten by the "activity_state" argument.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.genre = (Genre) getArguments().getParcelable("genre_entity_key");
        TrackQuery2.TrackQueryType queryType = TrackQuery2.TrackQueryType.GENRE_TRACK;
        long genreId = genre.getGenreId();
        this.trackProvider = new TrackQuery2(queryType, genreId);
        this.activityState = (ActivityState) getArguments().getParcelable("activity_state");
    }

    /**
     * The id and args are ignored; the query object built in onCreate supplies the loader.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {
        return trackProvider.getLoader(getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        trackProvider.cancelLoad();
    }

    /**
     * Unregisters the track-list listener that initContentView registered, tying the registration
     * to the view's lifetime.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        PlayListService.getInstance().removeTrackListListener(this);
    }

    /**
     * Playing state toggles the track's selection and its check mark and then redraws; buffering
     * state plays just this track with the current state; idle state plays the whole cursor from
     * this position, but only if the track is playable.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Track track = getTrack(cursor, position);
        if (track == null) {
            return;
        }
        if (activityState.isPlaying()) {
            if (isTrackSelected(track)) {
                deselectTrack(track);
                listView.setItemChecked(position, false);
            } else {
                selectTrack(track);
                listView.setItemChecked(position, true);
            }
            trackAdapter.notifyDataSetChanged();
        } else if (activityState.isBuffering()) {
            MusicUtils2.playTrack(getActivity(), track, activityState.getState());
        } else {
            if (MusicUtils2.checkTrackPlayable(getActivity(), track)) {
                MusicUtils2.playCursorAt(SmartisanApplication.getApplication(), cursor, position);
            }
        }
    }

    /**
     * Outside idle state the event is not consumed; in idle state it is consumed even when the row
     * has no track.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (!activityState.isIdle()) {
            return false;
        }
        Track track = getTrack(cursor, position);
        if (track != null) {
            DragHelper.getInstance().dragTrack(view, track);
        }
        return true;
    }

    /**
     * Detaches the adapter from the cursor the loader is releasing.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        trackAdapter.swapCursor(null);
    }

    /**
     * Saves the scroll position for the next load, stops drag moves while paused and closes any
     * pending delete dialog.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (listView != null) {
            listState = listView.onSaveInstanceState();
            listView.setAllowToMove(false);
        }
        if (removeItemListener != null) {
            removeItemListener.cancelDialog();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (listView != null) {
            listView.setAllowToMove(true);
        }
        setActivityTitle(genreName);
    }

    /**
     * The switcher is created here because onStop discards it, so each start registers a fresh one
     * for the current list and adapter.
     */
    @Override
    public void onStart() {
        super.onStart();
        BucketHelper.getInstance(getActivity()).addListener(this);
        if (playstateSwitcher == null) {
            playstateSwitcher = new PlaystateSwitcher(listView, trackAdapter);
        }
        playstateSwitcher.register(getActivity());
    }

    /**
     * Undoes onStart's registrations, closes an open letter grid and resets the list before the
     * base stop runs.
     */
    @Override
    public void onStop() {
        BucketHelper.getInstance(getActivity()).removeListener(this);
        playstateSwitcher.unregister(getActivity());
        playstateSwitcher = null;
        if (quickBar.getVisibility() == View.VISIBLE && quickBar.isLetterGridShow()) {
            quickBar.hideLetterGrid(false);
        }
        listView.reset();
        super.onStop();
    }

    /**
     * Only positions below the cursor's row count of an open cursor are passed on; the result is
     * whatever MusicUtils.deleteTrack returns.
     */
    @Override
    public boolean remove(int position) {
        if (cursor != null && !cursor.isClosed() && position < cursor.getCount()) {
            Track track = getTrack(cursor, position);
            return MusicUtils.deleteTrack(getActivity(), track);
        }
        return false;
    }

    @Override
    public boolean removeFromSameItemView() {
        return true;
    }

    /**
     * Returns true when the track is alone in its sort-letter section, so its header row should go
     * too. A missing neighbour counts as a different letter: a track that is first in the list and
     * followed by a track under another letter returns true.
     */
    @Override
    public boolean removeWithTitle(int position) {
        Track track = trackProvider.getEntity(cursor, position);
        if (track != null) {
            char index = PinyinUtils.getSortIndex(track.getTrackName());
            Track nextTrack = trackProvider.getEntity(cursor, position + 1);
            if (nextTrack == null || index != PinyinUtils.getSortIndex(nextTrack.getTrackName())) {
                Track previousTrack = trackProvider.getEntity(cursor, position - 1);
                if (previousTrack == null || index != PinyinUtils.getSortIndex(previousTrack.getTrackName())) {
                    return true;
                }
            }
        }
        return false;
    }

    private void showLetterToast(String letter) {
        Toast toast = ToastManager.getInstance().createToast(getActivity(),
                getString(R.string.library_artist_nofound_toast, letter.toUpperCase(), getString(R.string.online_local_music)),
                Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Has an effect only in playing state, the only state where onItemClick and the move listener
     * toggle selection.
     */
    public void deselectTrack(Track track) {
        if (activityState.isPlaying()) {
            PlayListService.getInstance().removeTrack(track);
        }
    }

    /**
     * Membership uses ArrayList.contains, so it follows Track.equals; a null list means not
     * selected.
     */
    public boolean isTrackSelected(Track track) {
        ArrayList<Track> tracks = PlayListService.getInstance().getTracks();
        if (tracks != null && tracks.contains(track)) {
            return true;
        }
        return false;
    }

    @Override
    public void onLoadData() {
        getLoaderManager().restartLoader(TRACK_LOADER_ID, null, this);
    }

    /**
     * The status value is not used; any change just redraws the rows.
     */
    @Override
    public void onChanged(int status) {
        if (trackAdapter != null) {
            trackAdapter.notifyDataSetChanged();
        }
    }

    public void selectTrack(Track track) {
        if (activityState.isPlaying()) {
            PlayListService.getInstance().addTrack(track);
        }
    }

    @Override
    public void initContentView(LayoutInflater inflater, ViewGroup viewGroup) {
        View view = inflater.inflate(R.layout.genres_track_content, viewGroup, true);
        playAllButton = (StateLinearLayout) view.findViewById(R.id.play_all);
        addAllButton = (StateLinearLayout) view.findViewById(R.id.add_all);
        // In buffering state the bulk buttons start disabled.
        if (activityState.isBuffering()) {
            playAllButton.setEnabled(false);
            addAllButton.setEnabled(false);
        }
        playAllButton.setOnClickListener(this);
        addAllButton.setOnClickListener(this);
        listView = (HeadersListView) view.findViewById(R.id.list);
        // The adapter starts without a cursor and gets one in onLoadFinished.
        trackAdapter = new GenreTracksAdapter(getActivity(), R.layout.track_list_item_view,
                null, new String[0], new int[0], 0, activityState, this, trackProvider, listView);
        // Removed again in onDestroyView.
        PlayListService.getInstance().addTrackListListener(this);
        trackAdapter.setActivity(getActivity());
        // The letter "1" jumps to the top; any other letter asks the adapter for its first char's
        // position. A negative position means no section exists for that letter, and the toast is
        // shown only when status is 1.
        letterChangeListener = new LetterGridListener() {

            @Override
            public boolean onLetterChanged(String letter, int status) {
                int position;
                if (letter.equals("1")) {
                    position = 0;
                } else {
                    position = trackAdapter.getPositionForLetter(letter.charAt(0));
                }
                listView.setSelection(position);
                if (position >= 0) {
                    return true;
                }
                if (status == 1) {
                    showLetterToast(letter);
                }
                return false;
            }

            @Override
            public void onLetterGridShow() {
            }
        };
        // Couples the quick bar to removal: removal starts only while the letter grid is hidden,
        // the bar is hidden meanwhile and onFinish restores it with the same more-than-30-rows
        // rule as onLoadFinished.
        listView.setReadyToRemoveListener(new DragSortListView.OnReadyToRemoveListener() {
            @Override
            public boolean isSheletered() {
                return getQuickBar().isLetterGridShown();
            }

            @Override
            public void onFinish() {
                int showLetterBar = View.GONE;
                if (getCursor() == null) {
                    return;
                }
                int count = getCursor().getCount();
                if (count > 30) {
                    showLetterBar = View.VISIBLE;
                }
                getQuickBar().setVisibility(showLetterBar);
            }

            @Override
            public boolean onReady() {
                if (getQuickBar().isLetterGridHidden()) {
                    getQuickBar().setVisibility(View.GONE);
                    return true;
                } else {
                    return false;
                }
            }

            // The bulk buttons are disabled once a removal starts.
            @Override
            public void onStartRemove() {
                getPlayAllButton().setEnabled(false);
                getAddAllButton().setEnabled(false);
            }

            // A touch while the letter grid is open only closes the grid and reports the touch as
            // consumed.
            @Override
            public boolean onTouched() {
                if (!getQuickBar().isLetterGridHidden()) {
                    getQuickBar().hideLetterGrid();
                    return true;
                } else {
                    return false;
                }
            }
        });
        // Any scroll state change closes the letter grid.
        AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                getQuickBar().hideLetterGrid();
            }
        };
        listView.setOnScrollListener(scrollListener);
        quickBar = (QuickBarEx) view.findViewById(R.id.quick_bar);
        quickBar.setLongPressEnabled(false);
        quickBar.setQBListener(letterChangeListener);
        listView.setSlideActionListener(this);
        listView.setOnItemClickListener(this);
        removeItemListener = new DeleteZoneListener(getActivity(), 0, listView);
        listView.setRemoveItemListener(removeItemListener);
        bindInsetsFor(activityState.isIdle(), listView, quickBar);
        bindList(listView, trackProvider);
    }

    /**
     * The "genres" argument fills both this title and the activity title set in onResume.
     */
    @Override
    public void configureTitleBar(TitleBar titleBar) {
        genreName = getArguments().getString("genres");
        titleBar.setCenterText(genreName);
        titleLeftButton = titleBar.addLeftImageView(33685668);
        titleLeftButton.setOnClickListener(this);
    }

    public Track getTrack(Cursor cursor, int position) {
        return trackProvider.getEntity(cursor, position);
    }

    /**
     * Closes any pending delete dialog first, since the rows it refers to may have changed.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (removeItemListener != null) {
            removeItemListener.cancelDialog();
        }
        // A null or closed cursor is ignored, leaving the earlier cursor and the loading state as
        // they were.
        if (data != null && !data.isClosed()) {
            trackAdapter.setViewMode(1);
            trackAdapter.swapCursor(data);
            if (listState != null) {
                listView.onRestoreInstanceState(listState);
                listState = null;
            }
            cursor = data;
            int count = data.getCount();
            // More than 30 rows shows the quick bar and turns on check mode: 31 rows shows it, 30
            // hides it.
            if (count > 30) {
                quickBar.setVisibility(View.VISIBLE);
                trackAdapter.setCheckMode(true);
            } else {
                quickBar.setVisibility(View.GONE);
                trackAdapter.setCheckMode(false);
            }
            trackAdapter.notifyDataSetChanged();
            // An empty result disables the bulk buttons; otherwise they are enabled only in idle
            // state, so selection modes keep them disabled.
            if (count == 0) {
                playAllButton.setEnabled(false);
                addAllButton.setEnabled(false);
            } else if (activityState.isIdle()) {
                playAllButton.setEnabled(true);
                addAllButton.setEnabled(true);
            }
            // moveToFirst fails on an empty cursor, so a genre with no tracks leaves the screen
            // through the attached activity's back action.
            if (data.isClosed() || !data.moveToFirst()) {
                Activity activity = attachedActivity;
                if (activity != null) {
                    activity.onBackPressed();
                }
            }
            listView.setLoading(false);
        }
    }

    /**
     * Builds the tablet context menu for this track, with delete sent to the list's removal
     * handling and like to setCollected, and shows it at the touch point.
     */
    @Override
    public void onTrackMenuResult(ListView listView, SongInfo songInfo, Track track, int position, int rawX, int rawY, boolean showArrow) {
        TabletContextMenuBuilder.buildAllTracksMenu(getActivity(), this, new TabletContextMenuBuilder.AllTracksMenuCallBack() {
            @Override
            public void delete(int position) {
                if (getListView() != null) {
                    getListView().onRemove(position);
                }
            }

            @Override
            public void like(SongInfo songInfo, boolean isAdd) {
                setCollected(songInfo, isAdd);
            }
        }, showArrow, track, position).showPopup(getActivity(), listView, rawX, rawY);
    }
}
