/*
 * Shows the local music library as a pinned-header list grouped into sections by track score, as a
 * child page of the parent AllTracksFragment, which drives edit mode, playlist-picking states and
 * the shuffle and play buttons. Track loading runs on a worker thread and publishes on the UI
 * thread into the tracks and sections lists, which are cleared and refilled in place so the
 * adapter and parent keep seeing the same objects. List positions count section headers, so every
 * row action maps a position to a section, to an offset within it and then through toFlatIndex to
 * an index in tracks. Listeners are paired across lifecycle callbacks: registered in onCreateView,
 * onStart and onResume, removed in onDestroyView, onStop and onPause.
 */
package com.mitara.music.fragments;

import android.animation.Animator;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import app.util.NonNullChecks;
import app.ui.adapter.TrackSectionAdapter;
import app.ui.adapter.TrackSectionAdapter.Section;
import app.dj.DeleteZoneListener;
import app.ui.touch.ListTouchListener;
import app.music.util.DragHelper;
import app.music.util.Id3EditNavigator;
import app.music.util.MusicUtils;
import app.music.util.MusicUtils2;
import app.music.util.RxUtils;
import app.music.util.SimpleAnimatorListener;
import app.music.util.ToastManager;

import com.mitara.music.R;
import com.mitara.music.SmartisanApplication;
import com.mitara.music.base.SuperBaseFragment;
import com.mitara.music.entity.ShareFolder;
import com.mitara.music.entity.Track;
import com.mitara.music.service.PlayListService;
import com.mitara.music.ui.widgets.DragSortListView;
import com.mitara.music.ui.widgets.PinnedHeaderListView;
import com.mitara.music.utils.BucketHelper;
import com.mitara.music.utils.MultiDeleteAnimation;
import com.mitara.music.utils.PlaystateSwitcher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;

public class SortedTrackByScoreFragment extends SuperBaseFragment implements
        DragSortListView.SlideActionListener, DragSortListView.MoveListener, BucketHelper.BucketListener,
        DragSortListView.OnReadyToRemoveListener, AllTracksFragment.DeleteAnimatorListener,
        AdapterView.OnItemLongClickListener, AllTracksFragment.EndDeleteAnimationListener,
        PlayListService.TrackListlistener {

    /**
     * Gates updateTracks: results that arrive while this is false are dropped. It is set true in
     * onStart, false in onStop, and follows onStateChanged.
     */
    public boolean userVisible = true;

    public PinnedHeaderListView pinnedListView;
    public TrackSectionAdapter sectionAdapter;
    /**
     * Flat track list in load order, indexed by toFlatIndex; final and only mutated in place,
     * because the parent holds this same list as scoreTracks.
     */
    public final ArrayList<Track> tracks = new ArrayList<Track>();
    public DeleteZoneListener deleteZoneListener;
    public PlaystateSwitcher playstateSwitcher;
    public AllTracksFragment allTracksFragment;
    /**
     * Grouped view of the same tracks, built by groupTracksByScore; it is handed to the adapter at
     * construction and refilled in place on reload.
     */
    public final ArrayList<Section> sections = new ArrayList<Section>();
    /**
     * Created for each doRemoveAction run and cancelled from endDeleteAnimation.
     */
    public MultiDeleteAnimation<PinnedHeaderListView> deleteAnimation;
    /**
     * Created in onCreate with handlerCallback, so it runs on that thread's Looper; message 0 is
     * the debounced reload request.
     */
    public Handler refreshHandler = null;

    @Override
    public boolean isSheletered() {
        return false;
    }

    /**
     * Accepts indexes from 0 to tracks.size() - 1; for example, with 4 tracks, 4 is rejected and 3
     * is accepted.
     */
    public final boolean isValidIndex(int position) {
        return position >= 0 && position < tracks.size();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // handlerCallback is a field initializer, so it is already assigned when onCreate runs.
        refreshHandler = new Handler(handlerCallback);
        // The parent must be an AllTracksFragment; any other parent makes this cast throw.
        allTracksFragment = (AllTracksFragment) getParentFragment();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        pinnedListView = (PinnedHeaderListView) inflater.inflate(
                R.layout.pinned_lv, container, false);
        sectionAdapter = new TrackSectionAdapter(getActivity(), sections, allTracksFragment, pinnedListView);
        sectionAdapter.attachActivity(getActivity());
        // Unregistered in onDestroyView; this pairing keeps the service from calling into a
        // destroyed view.
        PlayListService.getInstance().addTrackListListener(this);
        allTracksFragment.setListView(pinnedListView);
        allTracksFragment.setAnimatorListener(animatorListener);
        allTracksFragment.setEndDeleteListener(this);
        pinnedListView.setOnItemClickListener(sectionItemClickListener);

        bindInsetsFor(allTracksFragment.isInEditMode(), pinnedListView, null);
        bindList(pinnedListView, null);

        return pinnedListView;
    }

    @Override
    public boolean onReady() {
        return true;
    }

    @Override
    public void onFinish() {
    }

    @Override
    public void onStartRemove() {
        allTracksFragment.shuffleLayout.setEnabled(false);
        allTracksFragment.playLayout.setEnabled(false);
    }

    @Override
    public boolean onTouched() {
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Gives the parent a reference to the live list, not a copy, so later clear and addAll
        // calls in updateTracks are visible to it.
        allTracksFragment.scoreTracks = tracks;

        pinnedListView.setAdapter(sectionAdapter);
        if (isCompactMode(getActivity())) {
            helper = new ListTouchListener(getActivity(), 1, pinnedListView);
            helper.setOnVoiceCommandListener(this);
            allTracksFragment.setMouseListener(helper);
        }
        final boolean editMode = allTracksFragment.getEditModeChanger().isEditing();
        ShareFolder.newClickFolder(!editMode).call();
        // While the parent is picking tracks or editing, rows become multi-checkable and swipe
        // removal is turned off, so a swipe cannot delete during selection.
        if (allTracksFragment.isAnyStateSet() || editMode) {
            pinnedListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            pinnedListView.setRemoveEnabled(false);
        } else {
            pinnedListView.setRemoveEnabled(true);
        }

        // Long-press dragging is not installed on an external-display activity.
        if (!MusicUtils2.isExtDisplayActivity(getActivity())) {
            pinnedListView.setOnItemLongClickListener(this);
        }

        pinnedListView.setMoveListener(this);
        pinnedListView.setSlideActionListener(this);
        pinnedListView.setReadyToRemoveListener(this);
        sectionAdapter.setOnCheckItemChangedListener(allTracksFragment.getCheckItemChangedListener());
        // The delete-zone listener is kept in a field so onPause and updateTracks can dismiss its
        // dialog.
        deleteZoneListener = new DeleteZoneListener(getActivity(), 0, pinnedListView);
        pinnedListView.setRemoveItemListener(deleteZoneListener);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the parent from this list so it does not act on a destroyed view.
        allTracksFragment.setListView((DragSortListView) null);
        allTracksFragment.setAnimatorListener(null);
        PlayListService.getInstance().removeTrackListListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Parent data changes are watched only while resumed; onPause clears the listener again.
        allTracksFragment.setDataChangedListener(dataChangedListener);
        // Reloads on every resume, so changes made while paused appear.
        loadTracks();
        if (pinnedListView != null) {
            pinnedListView.setAllowToMove(true);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        userVisible = true;
        Activity activity = getActivity();
        NonNullChecks.requireNonNull(activity);
        BucketHelper.getInstance(activity).addListener(this);
        // onStop sets the switcher to null, so a new one is built on each start.
        if (playstateSwitcher == null) {
            playstateSwitcher = new PlaystateSwitcher(pinnedListView, sectionAdapter);
        }
        Activity switcherActivity = getActivity();
        NonNullChecks.requireNonNull(switcherActivity);
        playstateSwitcher.register(switcherActivity);
        allTracksFragment.setDeleteListener(this);
    }

    @Override
    public void onStateChanged(final boolean userVisible) {
        this.userVisible = userVisible;
        // Reloads only when visible and resumed; a hidden page skips the work and reloads on its
        // next resume.
        if (userVisible && isResumed()) {
            loadTracks();
        }
    }

    @Override
    public void onStop() {
        userVisible = false;
        Activity activity = getActivity();
        NonNullChecks.requireNonNull(activity);
        BucketHelper.getInstance(activity).removeListener(this);
        Activity switcherActivity = getActivity();
        NonNullChecks.requireNonNull(switcherActivity);
        // Unregistered here and then dropped, matching the register call in onStart.
        playstateSwitcher.unregister(switcherActivity);
        playstateSwitcher = null;
        allTracksFragment.onNoOp();
        // Releases list resources before the base stop runs.
        pinnedListView.release();
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (pinnedListView != null) {
            pinnedListView.setAllowToMove(false);
        }

        if (deleteZoneListener != null) {
            // A pending delete-zone dialog is dismissed so it is not left open on a paused page.
            deleteZoneListener.cancelDialog();
        }
        allTracksFragment.setDataChangedListener(null);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, final View view,
            int position, long id) {
        // Dragging is only offered in plain browse mode; in edit or picking states the long press
        // is not consumed and false is returned.
        if (!allTracksFragment.isAnyStateSet() && !allTracksFragment.getEditModeChanger().isEditing()) {
            int sectionIndex = sectionAdapter.getSectionForPosition(position);
            int positionInSection = sectionAdapter.getPositionInSection(position);
            // Converts the raw list position, which counts headers, into an index in tracks; a
            // header row or a bad mapping fails the range check.
            int trackPosition = toFlatIndex(sectionIndex, positionInSection);
            if (trackPosition >= 0 && trackPosition < tracks.size()) {
                Track track = tracks.get(trackPosition);
                if (!DragHelper.getInstance().dragTrack(view, track)) {
                    ToastManager.getInstance().showMessage(view.getContext(), getString(33882112));
                }
                // The press is consumed even when the drag is refused and only the toast is shown.
                return true;
            }
        }
        return false;
    }

    public PinnedHeaderListView.SectionItemClickListener sectionItemClickListener = new PinnedHeaderListView.SectionItemClickListener() {
        @Override
        public void onSectionItemClick(AdapterView<?> l, View v, int section, int position, long id) {
            // In edit mode a tap only toggles the row's checkbox in the adapter and never plays
            // anything.
            if (allTracksFragment.getEditModeChanger().isEditing()) {
                sectionAdapter.toggleChecked(section, position);
            } else {
                int positionInAdapter = toFlatIndex(section, position);
                Track track = tracks.get(positionInAdapter);
                // In the first picking state a tap toggles playlist membership and mirrors it on
                // the list's checked state at the same flat index.
                if (allTracksFragment.hasFirstState()) {
                    if (allTracksFragment.isTrackInPlaylist(track)) {
                        allTracksFragment.removeTrackFromPlaylist(track);
                        pinnedListView.setItemChecked(positionInAdapter, false);
                    } else {
                        allTracksFragment.addTrackToPlaylist(track);
                        pinnedListView.setItemChecked(positionInAdapter, true);
                    }
                    sectionAdapter.notifyDataSetChanged();
                } else if (allTracksFragment.hasSecondState()) {
                    Activity activity = getActivity();
                    NonNullChecks.requireNonNull(activity);
                    // In the second state only the tapped track is played, using the parent's
                    // current sort mode.
                    MusicUtils2.playTrack(activity, track, allTracksFragment.getSortMode());
                } else {
                    Activity activity = getActivity();
                    NonNullChecks.requireNonNull(activity);
                    if (MusicUtils2.checkTrackAvailable(activity, track)) {
                        // Browse mode plays the whole loaded list starting at the tapped track,
                        // after checking that the track is available.
                        MusicUtils2.playTracksFrom(SmartisanApplication.getApplication(), tracks, positionInAdapter);
                    }
                }
            }
        }

        @Override
        public void onHeaderItemClick(AdapterView<?> l, View v, int section, long id) {
        }
    };

    @Override
    public void checkTo(int position, boolean checked) {
        int adapterSection = sectionAdapter.getSectionForPosition(position);
        int positionInSection = sectionAdapter.getPositionInSection(position);
        int positionInAdapter = toFlatIndex(adapterSection, positionInSection);
        if (!isValidIndex(positionInAdapter)) {
            return;
        }

        if (allTracksFragment.getEditModeChanger().isEditing()) {
            sectionAdapter.setTrackChecked(adapterSection, positionInSection, checked);
        } else {
            Track track = tracks.get(positionInAdapter);
            if (track == null) {
                return;
            }
            // Only a real change is applied: unchecking a track in the playlist removes it,
            // checking one not in it adds it, and a repeated check or uncheck does nothing.
            if (allTracksFragment.isTrackInPlaylist(track)) {
                if (!checked) {
                    pinnedListView.setItemChecked(positionInAdapter, checked);
                    allTracksFragment.removeTrackFromPlaylist(track);
                }
            } else {
                if (checked) {
                    pinnedListView.setItemChecked(positionInAdapter, checked);
                    allTracksFragment.addTrackToPlaylist(track);
                }
            }
        }
    }

    @Override
    public boolean removeFromSameItemView() {
        return false;
    }

    @Override
    public boolean isCueFile(int position) {
        // Builds the string form of the track id at this row and returns whether a track record
        // exists for it; it returns false when detached.
        int adapterSection = sectionAdapter.getSectionForPosition(position);
        int positionInSection = sectionAdapter.getPositionInSection(position);
        int positionInAdapter = toFlatIndex(adapterSection, positionInSection);
        String trackId = String.valueOf(tracks.get(positionInAdapter).getTrackId());
        Activity activity = getActivity();
        if (activity != null) {
            return MusicUtils.hasTrackRecord(activity, trackId);
        }
        return false;
    }

    @Override
    public boolean isChecked(int position) {
        int adapterSection = sectionAdapter.getSectionForPosition(position);
        int positionInSection = sectionAdapter.getPositionInSection(position);
        int positionInAdapter = toFlatIndex(adapterSection, positionInSection);
        if (!isValidIndex(positionInAdapter)) {
            return false;
        }
        if (allTracksFragment.getEditModeChanger().isEditing()) {
            return sectionAdapter.isTrackChecked(adapterSection, positionInSection);
        }
        Track track = tracks.get(positionInAdapter);
        return allTracksFragment.isTrackInPlaylist(track);
    }

    @Override
    public void addToPlaylist(int position) {
        // Reads the adapter's item at the raw position; header rows or any non-Track item fail the
        // instanceof test and are skipped.
        Object obj = pinnedListView.getAdapter().getItem(position);
        if (obj != null && obj instanceof Track) {
            Id3EditNavigator.addPlaylistPicker(this, ((Track) obj).getTrackId(), true);
        }
    }

    @Override
    public void addToPlayqueue(int position) {
        Object obj = pinnedListView.getAdapter().getItem(position);
        if (obj != null && obj instanceof Track) {
            MusicUtils2.addTrack((Track) obj);
        }
    }

    public AllTracksFragment.DataChanggedLisener dataChangedListener = new AllTracksFragment.DataChanggedLisener() {
        @Override
        public void chagged() {
            // Debounces reloads: each change drops any pending message and re-arms a 300 ms timer,
            // so a burst of changes within that window causes a single loadTracks.
            refreshHandler.removeMessages(0);
            refreshHandler.sendEmptyMessageDelayed(0, 300);
        }
    };

    public SimpleAnimatorListener animatorListener = new SimpleAnimatorListener() {
        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            if (pinnedListView != null) {
                // Redraws rows right after the animation, then reloads the data from storage.
                sectionAdapter.notifyDataSetChanged();
            }
            loadTracks();
        }
    };

    public final void loadTracks() {
        // Library reads run on a new worker thread, one per call; results go through updateTracks
        // to reach the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Reading stops when the fragment is no longer attached to an activity.
                if (getActivity() != null) {
                    ArrayList<Track> tracks = MusicUtils2.getLocalTracks(getActivity().getApplicationContext());
                    updateTracks(tracks);
                }
            }
        }).start();
    }

    public final void updateTracks(final ArrayList<Track> tracks) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Attachment and visibility are checked again on the UI thread, because either
                    // can change while the worker is reading.
                    if (getActivity() != null && userVisible) {
                        // The parameter shadows the field, so the field is named through the outer
                        // class; both lists are cleared even when the result is null, leaving an
                        // empty page.
                        SortedTrackByScoreFragment.this.tracks.clear();
                        sections.clear();
                        if (tracks != null) {
                            SortedTrackByScoreFragment.this.tracks.addAll(tracks);
                            sections.addAll(groupTracksByScore(tracks));
                        }
                        // The count comes from the field after the refill, so a null result
                        // reports 0.
                        allTracksFragment.setTrackCount(SortedTrackByScoreFragment.this.tracks.size());
                        sectionAdapter.notifyDataSetChanged();
                        if (deleteZoneListener != null) {
                            deleteZoneListener.cancelDialog();
                        }
                        // Shuffle and play are enabled only with at least one track and with no
                        // picking state or edit mode; they are disabled in every other case.
                        if (tracks != null && tracks.size() > 0) {
                            if (allTracksFragment.isAnyStateSet() || allTracksFragment.getEditModeChanger().isEditing()) {
                                allTracksFragment.shuffleLayout.setEnabled(false);
                                allTracksFragment.playLayout.setEnabled(false);
                            } else {
                                allTracksFragment.shuffleLayout.setEnabled(true);
                                allTracksFragment.playLayout.setEnabled(true);
                            }
                        } else {
                            allTracksFragment.shuffleLayout.setEnabled(false);
                            allTracksFragment.playLayout.setEnabled(false);
                        }
                        allTracksFragment.onCheckedTracksUpdated(tracks);
                    }
                }
            });
        }
    }

    @Override
    public boolean canRemoved(int position) {
        // Section headers can never be swiped away; with no adapter yet, every position is
        // allowed.
        return sectionAdapter == null || !sectionAdapter.isSectionHeader(position);
    }

    @Override
    public boolean hasEditButton() {
        return true;
    }

    @Override
    public void edit(int position) {
        int sectionIndex = sectionAdapter.getSectionForPosition(position);
        int positionInSection = sectionAdapter.getPositionInSection(position);
        int trackIndex = toFlatIndex(sectionIndex, positionInSection);
        Track track = tracks.get(trackIndex);

        // Layout mode opens the tablet tag editor inside this fragment; otherwise the tag editor
        // is opened from the activity.
        if (isLayoutMode(getActivity())) {
            Id3EditNavigator.openTrackEditorTablet(this, track);
        } else {
            Id3EditNavigator.editTrackTags(getActivity(), track);
        }
    }

    @Override
    public boolean remove(int position) {
        int sectionIndex = sectionAdapter.getSectionForPosition(position);
        int positionInSection = sectionAdapter.getPositionInSection(position);
        int trackIndex = toFlatIndex(sectionIndex, positionInSection);
        Track track = tracks.get(trackIndex);
        // Returns whatever MusicUtils.deleteTrack reports for the track at this row.
        return MusicUtils.deleteTrack(getActivity(), track);
    }

    @Override
    public boolean removeWithTitle(int position) {
        int sectionIndex = sectionAdapter.getSectionForPosition(position);
        // True when the row's section holds exactly one track, so removing that track also removes
        // its header.
        return sections.get(sectionIndex).tracks.size() == 1;
    }

    @Override
    public void doRemoveAction() {
        // The parent's right button stays disabled while the batch delete is prepared.
        allTracksFragment.setRightButtonEnabled(false);
        final ArrayList<Section> sectionList = new ArrayList<>();
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        // The fresh library read is emitted once, on the schedulers chosen by
        // RxUtils.applySchedulers, and the subscriber builds the animation from it.
        Observable.create(new Observable.OnSubscribe<ArrayList<Track>>() {
            @Override
            public void call(Subscriber<? super ArrayList<Track>> subscriber) {
                final ArrayList<Track> musicList = MusicUtils2.getLocalTracks(activity.getApplicationContext());
                subscriber.onNext(musicList);
            }
        }).compose(RxUtils.<ArrayList<Track>>applySchedulers()).subscribe(new Action1<ArrayList<Track>>() {
            @Override
            public void call(ArrayList<Track> musicList) {
                if (musicList != null) {
                    // sectionList is a working copy regrouped from the fresh read, so pruning it
                    // here does not touch the adapter's sections.
                    sectionList.addAll(groupTracksByScore(musicList));
                }
                final ArrayList<Integer> deletingPosition = new ArrayList<Integer>();
                final ArrayList<Integer> keepingPosition = new ArrayList<Integer>();
                // Scans every raw row except the last; headers are skipped, and each track row is
                // classed as deleted or kept by the parent's check state.
                for (int i = 0, count = pinnedListView.getCount() - 1; i < count; i++) {
                    if (!sectionAdapter.isSectionHeader(i)) {
                        int adapterSection = sectionAdapter.getSectionForPosition(i);
                        int positionInSection = sectionAdapter.getPositionInSection(i);
                        int positionInAdapter = toFlatIndex(adapterSection, positionInSection);
                        // A row's header sits just above the first track of its section; for
                        // example, row 5 at offset 2 has its header at row 5 - 2 - 1 = 2.
                        int headerPosition = i - positionInSection - 1;
                        final Track track = tracks.get(positionInAdapter);
                        boolean trackchecked = allTracksFragment.isTrackChecked(track);

                        if (trackchecked) {
                            deletingPosition.add(i);
                            if (musicList != null) {
                                // Checked tracks are pruned from the fresh list, which becomes the
                                // data shown after the animation.
                                musicList.remove(track);
                            }
                            Section section = sectionList.get(adapterSection);
                            section.tracks.remove(track);
                            // When the last track of a section is deleted, its header row is
                            // queued for deletion too.
                            if (section.tracks.size() == 0) {
                                deletingPosition.add(headerPosition);
                            }
                        } else {
                            keepingPosition.add(i);
                            // A kept track keeps its header; the contains check adds each header
                            // only once.
                            if (!keepingPosition.contains(headerPosition)) {
                                keepingPosition.add(headerPosition);
                            }
                        }
                    }
                }

                deleteAnimation = new MultiDeleteAnimation<PinnedHeaderListView>(pinnedListView) {

                    @Override
                    public void onDeleteStarted() {
                    }

                    @Override
                    public void onDeleteFinished() {
                        final ArrayList<Section> sections = new ArrayList<Section>();
                        // Regroups the pruned fresh list and hands the adapter a new sections
                        // list, replacing the one it was built with.
                        sections.addAll(groupTracksByScore(musicList));

                        sectionAdapter.setSections(sections);
                        // The footer count is the number of kept rows, and that count includes
                        // section headers.
                        allTracksFragment.updateFooter(keepingPosition.size());
                        sectionAdapter.notifyDataSetChanged();
                        allTracksFragment.resetEditState();
                        // An empty adapter after deletion switches the parent to its empty state.
                        if (sectionAdapter.getCount() == 0) {
                            allTracksFragment.updateEmptyState(0);
                        }
                    }
                };
                // The animation is told how many rows remain before it starts on the two position
                // lists.
                deleteAnimation.setDeleteMode(keepingPosition.size());
                deleteAnimation.startDelete(deletingPosition, keepingPosition);

            }
        });
    }

    // Maps a section and a position within it to an index in the flat track list.
    public final int toFlatIndex(int section, int positionInSection) {
        // Adds up the track counts of the sections before the first one whose trackCount equals
        // that of the target section, then adds the offset; for sections of 3 and 2 tracks,
        // section 1 offset 1 gives 3 + 1 = 4.
        int sectionCount = sections.size();
        int flatIndex = 0;

        for (int i = 0; i < sectionCount || i == section; i++) {
            Section eachSection = sections.get(i);
            if (eachSection.trackCount == sections.get(section).trackCount) {
                return flatIndex + positionInSection;
            } else {
                flatIndex += eachSection.tracks.size();
            }
        }
        // Returned only when no section matches in the loop.
        return 0;
    }

    @Override
    public void endDeleteAnimation() {
        if (deleteAnimation != null) {
            // Cancels the batch delete animation if one was started, then restores the list's
            // normal state.
            deleteAnimation.cancelAnimation();
        }
        pinnedListView.resetAfterDelete();
    }

    public Handler.Callback handlerCallback = new Handler.Callback() {

        @Override
        public boolean handleMessage(Message arg0) {
            loadTracks();
            // Returning false lets the Handler's own handleMessage run as well.
            return false;
        }
    };

    @Override
    public void onChanged() {
        // Any track list change in the playback service triggers a full reload.
        loadTracks();
    }

    @Override
    public void onChanged(int flags) {
        // Here the data is unchanged and flags are ignored; the rows are only redrawn.
        if (sectionAdapter != null) {
            sectionAdapter.notifyDataSetChanged();
        }
    }

    // Groups tracks into sections by score, highest score first.
    public final List<? extends Section> groupTracksByScore(ArrayList<Track> tracks) {
        // The sparse array maps each score to its section, so every track with a given score joins
        // one list in encounter order; for example, scores 3, 5, 3 give one section with the first
        // and third tracks and one with the second.
        LongSparseArray<Section> trackMap = new LongSparseArray<Section>();
        ArrayList<Section> sections = new ArrayList<Section>();
        for (Track track: tracks) {
            // Null entries are skipped; an empty input returns an empty list.
            if (null == track) {
                continue;
            }
            ArrayList<Track> sectionTracks = new ArrayList<Track>();
            if (trackMap.indexOfKey(track.getScore()) > -1) {
                Section section = trackMap.get(track.getScore());
                if (null != section) {
                    sectionTracks = section.tracks;
                }
            } else {
                sectionTracks = new ArrayList<Track>();
                // A Section is created with the track's score and a new list, and stored under
                // that score.
                Section section = new Section(track.getScore(), sectionTracks);
                trackMap.put(track.getScore(), section);
            }
            sectionTracks.add(track);
        }
        for (int i = 0; i < trackMap.size(); i++) {
            // LongSparseArray iterates in ascending key order, which sets the order before
            // sorting.
            sections.add(trackMap.valueAt(i));
        }
        // Sorts by the trackCount field, larger first; Collections.sort is stable, so sections
        // with equal values keep their ascending key order.
        Collections.sort(sections, new Comparator<Section>() {
            @Override
            public int compare(Section lhs, Section rhs) {
                long trackCount1 = lhs.trackCount;
                long trackCount2 = rhs.trackCount;
                return trackCount1 > trackCount2 ? -1 : trackCount1 < trackCount2 ? 1 : 0;
            }

        });
        return sections;
    }
}
