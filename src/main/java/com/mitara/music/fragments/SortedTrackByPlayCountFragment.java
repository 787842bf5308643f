/*
 * Shows a list of tracks fetched by MusicUtils2.getRecentTracks inside a parent AllTracksFragment,
 * which is looked up in onCreate and then handed the list view, animator, delete and data-changed
 * listeners. The tracks list is one shared object: the adapter wraps it, the parent gets it as
 * playCountTracks, and applyTracks refills it in place on the UI thread after loadTracks fetches
 * on a worker thread. Reloads come from resume, debounced parent data changes, state changes,
 * playlist-service callbacks and the end of delete animations, and the acceptingResults gate drops
 * results outside onStart..onStop. Taps, long-press drags, swipe actions and multi-delete behave
 * differently in edit mode, the parent's first state, its second state, or none.
 */
package com.mitara.music.fragments;

import android.animation.Animator;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import app.ui.adapter.TrackAdapter;
import app.dj.DeleteZoneListener;
import app.ui.touch.ListTouchListener;
import app.music.util.DragHelper;
import app.music.util.MusicUtils;
import app.music.util.MusicUtils2;
import app.music.util.Id3EditNavigator;
import app.music.util.SimpleAnimatorListener;
import app.music.util.ToastManager;

import com.mitara.music.R;
import com.mitara.music.SmartisanApplication;
import com.mitara.music.base.SuperBaseFragment;
import com.mitara.music.converter.IConverter;
import com.mitara.music.entity.ShareFolder;
import com.mitara.music.entity.Track;
import com.mitara.music.service.PlayListService;
import com.mitara.music.ui.widgets.DragSortListView;
import com.mitara.music.utils.BucketHelper;
import com.mitara.music.utils.MultiDeleteAnimation;
import com.mitara.music.utils.PlaystateSwitcher;

import java.util.ArrayList;
import java.util.Iterator;

public class SortedTrackByPlayCountFragment extends SuperBaseFragment implements AdapterView.OnItemClickListener, DragSortListView.SlideActionListener, DragSortListView.MoveListener, BucketHelper.BucketListener,
        DragSortListView.OnReadyToRemoveListener, AllTracksFragment.DeleteAnimatorListener, AdapterView.OnItemLongClickListener,
        AllTracksFragment.EndDeleteAnimationListener, PlayListService.TrackListlistener {

    public DragSortListView dragListView;
    /**
     * Never reassigned: applyTracks only clears and refills it, so the adapter and the parent's
     * playCountTracks keep seeing current contents.
     */
    public final ArrayList<Track> tracks = new ArrayList<>();
    public TrackAdapter adapter;
    public PlaystateSwitcher playstateSwitcher;
    public AllTracksFragment allTracksFragment;
    public DeleteZoneListener removeItemListener;
    /**
     * Kept so endDeleteAnimation can cancel a multi-delete that is still running.
     */
    public MultiDeleteAnimation<DragSortListView> multiDeleteAnimation;

    /**
     * Debounces bursts of parent change notifications: each call drops any pending message 0 and
     * reposts it 300 ms later, so five calls 100 ms apart lead to one loadTracks. The handler is
     * created in onCreate and read only when this fires.
     */
    public AllTracksFragment.DataChanggedLisener dataChangedListener = new AllTracksFragment.DataChanggedLisener() {
        @Override
        public void chagged() {
            handler.removeMessages(0);
            handler.sendEmptyMessageDelayed(0, 300);
        }
    };

    public Handler handler = null;
    public SimpleAnimatorListener animatorListener = new SimpleAnimatorListener() {
        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            // dragListView is nulled in onDestroyView, so this skips the redraw once the view is
            // gone but still reloads the data.
            if (dragListView != null) {
                adapter.notifyDataSetChanged();
            }
            loadTracks();
        }
    };

    public Handler.Callback handlerCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Returning false lets the Handler fall through to its own handleMessage, which does
            // nothing for a plain Handler.
            loadTracks();
            return false;
        }
    };

    /**
     * Checked in applyTracks on the UI thread; a load that finishes while this is false is thrown
     * away.
     */
    public boolean acceptingResults = true;
    @Override
    public void onStateChanged(boolean state) {
        acceptingResults = state;
        // Only reload when the gate reopens while visible; onResume reloads anyway if the fragment
        // is resumed later.
        if (state && isResumed()) {
            loadTracks();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        dragListView = (DragSortListView) view.findViewById(R.id.list);
        // allTracksFragment must already be set here, which onCreate guarantees because it runs
        // before onCreateView.
        allTracksFragment.setListView(dragListView);
        allTracksFragment.setAnimatorListener(animatorListener);
        allTracksFragment.setEndDeleteListener((AllTracksFragment.EndDeleteAnimationListener) this);
        dragListView.setSlideActionListener(this);
        dragListView.setReadyToRemoveListener(this);
        removeItemListener = new DeleteZoneListener(getActivity(), 0, dragListView);
        dragListView.setRemoveItemListener(removeItemListener);
        bindInsetsFor(allTracksFragment.isInEditMode(), dragListView, null);
        bindList(dragListView, (IConverter) null);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Built here rather than in onCreateView because it needs both the activity and the list
        // view created there.
        adapter = new TrackAdapter(getActivity(), tracks, allTracksFragment, dragListView);
        adapter.setActivity(getActivity());
        PlayListService.getInstance().addTrackListListener(this);
        // Hands the parent the same list instance, not a copy, so later in-place updates reach it.
        allTracksFragment.playCountTracks = tracks;
        if (!MusicUtils2.isExtDisplayActivity(getActivity())) {
            dragListView.setOnItemLongClickListener(this);
        }
        dragListView.setOnItemClickListener(this);
        dragListView.setMoveListener(this);
        boolean editMode = allTracksFragment.getEditModeChanger().isEditing();
        ShareFolder.newClickFolder(!editMode).call();
        // Swipe-to-remove is allowed only in plain browsing; in edit mode or any parent state the
        // list switches to multiple choice instead.
        if (!allTracksFragment.isAnyStateSet() && !editMode) {
            dragListView.setRemoveEnabled(true);
        } else {
            dragListView.setChoiceMode(DragSortListView.CHOICE_MODE_MULTIPLE);
            dragListView.setRemoveEnabled(false);
        }
        dragListView.setAdapter(adapter);
        adapter.setOnCheckItemChangedListener(allTracksFragment.getCheckItemChangedListener());
        // In compact mode a ListTouchListener is attached and registered with the parent as its
        // mouse listener.
        if (isCompactMode(this.getActivity())) {
            helper = new ListTouchListener(getActivity(), 1, dragListView);
            helper.setOnVoiceCommandListener(this);
            allTracksFragment.setMouseListener(helper);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler(handlerCallback);
        // Assumes this fragment is always nested in an AllTracksFragment; every later callback
        // dereferences it.
        allTracksFragment = (AllTracksFragment) getParentFragment();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only while resumed, so a paused fragment does not reload on parent data
        // changes.
        allTracksFragment.setDataChangedListener(dataChangedListener);
        loadTracks();
        if (dragListView != null) {
            dragListView.setAllowToMove(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (dragListView != null) {
            dragListView.setAllowToMove(false);
        }
        // Dismisses any delete-confirmation dialog so it does not outlive the paused screen.
        if (removeItemListener != null) {
            removeItemListener.cancelDialog();
        }
        allTracksFragment.setDataChangedListener(null);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reopens the acceptingResults gate that onStop closes, so applyTracks takes results again.
        acceptingResults = true;
        BucketHelper.getInstance(getActivity()).addListener(this);
        // Created lazily from the list and adapter, which exist by onStart; onStop nulls it so
        // each start builds and registers a fresh one.
        if (playstateSwitcher == null) {
            playstateSwitcher = new PlaystateSwitcher(dragListView, adapter);
        }
        playstateSwitcher.register(getActivity());
        allTracksFragment.setDeleteListener((AllTracksFragment.DeleteAnimatorListener) this);
    }

    @Override
    public void onStop() {
        // Closed first so a background load that completes during or after stopping is ignored by
        // applyTracks.
        acceptingResults = false;
        BucketHelper.getInstance(getActivity()).removeListener(this);
        playstateSwitcher.unregister(getActivity());
        playstateSwitcher = null;
        allTracksFragment.onNoOp();
        dragListView.cancelDrag();
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the parent's references to this view before dropping dragListView, which guards
        // in animatorListener and elsewhere rely on.
        allTracksFragment.setListView(null);
        allTracksFragment.setAnimatorListener(null);
        PlayListService.getInstance().removeTrackListListener(this);
        dragListView = null;
    }

    @Override
    public boolean isChecked(int position) {
        // In edit mode the check mark reflects the adapter's selection; otherwise it means the
        // track is in the parent's playlist.
        Track track = tracks.get(position);
        if (allTracksFragment.getEditModeChanger().isEditing()) {
            return adapter.isItemChecked(position);
        } else {
            return allTracksFragment.isTrackInPlaylist(track);
        }
    }

    @Override
    public boolean isCueFile(int position) {
        String trackId = String.valueOf(tracks.get(position).getTrackId());
        Activity activity = getActivity();
        if (activity != null) {
            return MusicUtils.hasTrackRecord(activity, trackId);
        }
        return false;
    }

    @Override
    public void checkTo(int position, boolean checked) {
        // Positions past the end are ignored, e.g. position 5 with 5 tracks returns at once.
        if (position > tracks.size()-1) return;
        Track track = tracks.get(position);
        if (track == null) return;
        if (allTracksFragment.getEditModeChanger().isEditing()) {
            adapter.setItemChecked(position, checked);
        } else {
            if (allTracksFragment.isTrackInPlaylist(track)) {
                if (!checked) {
                    dragListView.setItemChecked(position, false);
                    allTracksFragment.removeTrackFromPlaylist(track);
                }
            } else {
                if (checked) {
                    dragListView.setItemChecked(position, checked);
                    allTracksFragment.addTrackToPlaylist(track);
                }
            }
        }
    }

    public final void loadTracks() {
        // Fetching happens off the UI thread; overlapping calls are not ordered, so whichever
        // result is posted last becomes the list.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    final ArrayList<Track> tmpTracks = MusicUtils2.getRecentTracks(SmartisanApplication.getApplication());
                    applyTracks(tmpTracks);
                }
            }
        }).start();
    }

    @Override
    public void onChanged() {
        loadTracks();
    }

    @Override
    public void onChanged(int state) {
        if (adapter != null) adapter.notifyDataSetChanged();
    }
    public final void applyTracks(final ArrayList<Track> tracksIn) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Re-checked because the fragment may detach between posting and running.
                    if (getActivity() == null) return;
                    if (!acceptingResults) {
                        return;
                    }
                    // Refilled in place rather than replaced so every holder of the list sees the
                    // new tracks.
                    tracks.clear();
                    tracks.addAll(tracksIn);
                    adapter.notifyDataSetChanged();
                    allTracksFragment.setTrackCount(tracks.size());
                    if (removeItemListener != null) {
                        removeItemListener.cancelDialog();
                    }
                    // Play and shuffle are enabled only with a non-empty list, no parent state set
                    // and not editing; e.g. 0 tracks, or 10 tracks while editing, both disable
                    // them.
                    if (tracksIn == null || tracksIn.size() <= 0) {
                        allTracksFragment.shuffleLayout.setEnabled(false);
                        allTracksFragment.playLayout.setEnabled(false);
                    } else {
                        if (allTracksFragment.isAnyStateSet() || allTracksFragment.getEditModeChanger().isEditing()) {
                            allTracksFragment.shuffleLayout.setEnabled(false);
                            allTracksFragment.playLayout.setEnabled(false);
                        } else {
                            allTracksFragment.shuffleLayout.setEnabled(true);
                            allTracksFragment.playLayout.setEnabled(true);
                        }
                    }
                    // Lets the parent recompute its checked tracks against the freshly loaded
                    // list.
                    allTracksFragment.onCheckedTracksUpdated(tracks);
                }
            });
        }
    }

    @Override
    public boolean isSheletered() {
        return false;
    }

    @Override
    public void edit(int position) {
        Track track = tracks.get(position);
        // Compact mode opens the tag editor through the fragment; otherwise it opens from the
        // activity.
        if (isCompactMode(getActivity())) {
            Id3EditNavigator.openTrackEditorTablet(this, track);
        } else {
            Id3EditNavigator.editTrackTags(getActivity(), track);
        }
    }

    @Override
    public void addToPlaylist(int pos) {
        // Reads the item from the list's adapter, not from tracks, and acts only if it is a Track.
        Object object = dragListView.getAdapter().getItem(pos);
        if (null != object && object instanceof Track) {
            Id3EditNavigator.addPlaylistPicker(this, ((Track) object).getTrackId(), true);
        }
    }

    @Override
    public void addToPlayqueue(int pos) {
        Object object = dragListView.getAdapter().getItem(pos);
        if (null != object && object instanceof Track) {
            MusicUtils2.addTrack((Track) object);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Edit mode only toggles selection and never plays.
        if (allTracksFragment.getEditModeChanger().isEditing()) {
            adapter.toggleItemChecked(position);
        } else {
            Track track = tracks.get(position);
            // First state toggles playlist membership and mirrors it in the list's checked state;
            // second state plays the single track using the parent's sort mode.
            if (allTracksFragment.hasFirstState()) {
                if (allTracksFragment.isTrackInPlaylist(track)) {
                    allTracksFragment.removeTrackFromPlaylist(track);
                    dragListView.setItemChecked(position, false);
                } else {
                    allTracksFragment.addTrackToPlaylist(track);
                    dragListView.setItemChecked(position, true);
                }
                adapter.notifyDataSetChanged();
            } else if (allTracksFragment.hasSecondState()) {
                MusicUtils2.playTrack(getActivity(), track, allTracksFragment.getSortMode());
            } else {
                // Default mode plays the whole list starting at the tapped row, e.g. tapping
                // position 2 starts playback at tracks.get(2), after confirming that track is
                // available.
                if (MusicUtils2.checkTrackAvailable(getActivity(), track)) {
                    MusicUtils2.playTracksFrom(SmartisanApplication.getApplication(), tracks, position);
                }
            }
        }
    }

    @Override
    public void onStartRemove() {
        // Play and shuffle stay off while a swipe removal is in progress; the next applyTracks
        // re-evaluates them.
        allTracksFragment.shuffleLayout.setEnabled(false);
        allTracksFragment.playLayout.setEnabled(false);
    }

    @Override
    public boolean onReady() {
        return true;
    }

    @Override
    public boolean canRemoved(int position) {
        return true;
    }

    @Override
    public boolean hasEditButton() {
        return true;
    }

    @Override
    public boolean onTouched() {
        return false;
    }

    @Override
    public void onFinish() {
    }

    @Override
    public boolean removeWithTitle(int position) {
        return false;
    }

    @Override
    public boolean remove(int position) {
        // Deletes the track at that position; the result of MusicUtils.deleteTrack is passed back
        // to the list.
        final Track track = tracks.get(position);
        return MusicUtils.deleteTrack(getActivity(), track);
    }

    @Override
    public boolean removeFromSameItemView() {
        return false;
    }

    @Override
    public void doRemoveAction() {
        final AllTracksFragment allTracksFragment = this.allTracksFragment;
        // Disabled for the duration of the batch delete.
        allTracksFragment.setRightButtonEnabled(false);
        // Works on a copy so the shown list stays intact while the animation runs. Example: 4
        // tracks with positions 1 and 3 checked gives removedPositions [1, 3], keptPositions [0,
        // 2], and copy holding tracks 0 and 2.
        final ArrayList<? extends Track> copy = (ArrayList<Track>) tracks.clone();
        final ArrayList<Integer> removedPositions = new ArrayList<>();
        final ArrayList<Integer> keptPositions = new ArrayList<>();
        int pos = 0;
        final Iterator<? extends Track> cloneIterator = copy.iterator();
        while (cloneIterator.hasNext()) {
            final Track track = cloneIterator.next();
            if (allTracksFragment.isTrackChecked(track)) {
                removedPositions.add(pos);
                cloneIterator.remove();
            } else {
                keptPositions.add(pos);
            }
            pos++;
        }
        multiDeleteAnimation = new MultiDeleteAnimation<DragSortListView>(dragListView) {

            @Override
            public void onDeleteStarted() {
            }

            @Override
            public void onDeleteFinished() {
                // Only after the animation does the adapter get the pruned copy and the footer get
                // the kept count, 2 in the example.
                adapter.replaceTracks((ArrayList<Track>) copy);
                allTracksFragment.updateFooter(keptPositions.size());
                adapter.notifyDataSetChanged();
                allTracksFragment.performBatchAction();
                // When nothing is left, the parent shows its empty state.
                if (adapter.getCount() == 0) {
                    allTracksFragment.updateEmptyState(0);
                }
            }
        };
        // Mode is set from the kept count before the animation starts.
        multiDeleteAnimation.setDeleteMode(keptPositions.size());
        multiDeleteAnimation.startDelete(removedPositions, keptPositions);
    }

    @Override
    public void endDeleteAnimation() {
        // Cancels a running multi-delete before the list resets its delete state.
        if (multiDeleteAnimation != null) {
            multiDeleteAnimation.cancelAnimation();
        }
        dragListView.resetAfterDelete();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returning false in edit mode or any parent state leaves the long press unconsumed, so no
        // drag starts.
        if (allTracksFragment.isAnyStateSet() || allTracksFragment.getEditModeChanger().isEditing()) {
            return false;
        } else {
            Track track = tracks.get(position);
            // Starts dragging the pressed track; a toast is shown if the drag cannot begin, and
            // the press is consumed either way.
            if(!DragHelper.getInstance().dragTrack(view, track)){
                ToastManager.getInstance().showMessage(view.getContext(), getString(33882112));
            }
            return true;
        }
    }
}
