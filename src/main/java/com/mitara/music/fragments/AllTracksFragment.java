/*
 * Shows the all-tracks screen: a four-tab sort bar, title-bar action buttons, play and shuffle
 * buttons at the bottom, a track-count footer and an edit mode for picking tracks to delete. Each
 * tab swaps in a cached child fragment, and the child reports back through public setters such as
 * setListView, setTrackCount, setAnimatorListener, setDeleteListener and onCheckedTracksUpdated.
 * Shared state includes checkedTracks, currentTab, the per-tab track sources (cursor, scoreTracks,
 * playCountTracks) and actionMode, which decides what the right title button does. Deletion goes
 * from the title button through MusicUtils and a confirm step to deleteDialog, whose positive
 * button hands the removal to the child's DeleteAnimatorListener. A ContentObserver registered
 * between onStart and onStop forwards changes on the audio URI to dataChangedListener.
 */
package com.mitara.music.fragments;

import android.animation.Animator;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import app.util.NonNullChecks;
import app.cloud.bean.SongInfo;
import app.database.audio.AudioColumns;
import app.data2.Navigator;
import app.ui.touch.ListTouchListener;
import app.music.util.IdeaPillsUtils;
import app.music.util.Logger;
import app.music.util.MusicUtils;
import app.music.util.MusicUtils2;
import app.music.util.SimpleAnimatorListener;
import app.music.util.SmartisanCompat;

import com.mitara.music.ActivityState;
import com.mitara.music.R;
import com.mitara.music.base.AnimationFragment;
import com.mitara.music.base.IBaseActivity;
import com.mitara.music.entity.Track;
import com.mitara.music.netease.TrackEntity;
import com.mitara.music.service.PlayListService;
import com.mitara.music.tablet.base.TabletContextMenuBuilder;
import com.mitara.music.ui.widgets.DragSortListView;
import com.mitara.music.ui.widgets.ListViewFooter;
import com.mitara.music.ui.widgets.ModeChanger;
import com.mitara.music.utils.OnConfirmCallback;
import com.mitara.music.views.StateLinearLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import mitara.app.MenuDialog;
import mitara.widget.ActionButtonGroup;
import mitara.widget.ShadowButton;
import mitara.widget.TitleBar;

/**
 * Implements RemoveAnimatorListener so setListView can register this fragment on each
 * DragSortListView it receives.
 */
public class AllTracksFragment extends AnimationFragment implements View.OnClickListener, DragSortListView.RemoveAnimatorListener {

    /**
     * URI that onStart watches for changes; only exact matches are reported, because registration
     * passes false for descendants.
     */
    public final Uri contentUri = AudioColumns.CONTENT_URI;

    public StateLinearLayout shuffleLayout;
    public StateLinearLayout playLayout;
    public WeakReference<FragmentContentObserver> observerRef;
    /**
     * Not assigned in this class; the play and shuffle buttons read it for tabs 0 and 3 and do
     * nothing when it is null, closed or empty.
     */
    public Cursor cursor;
    public View emptyView;
    public LinearLayout emptyLayout;
    /**
     * Source for tab 1 play and shuffle; onClick sets it to null on every tab switch, so a list
     * from an earlier tab is never played.
     */
    public ArrayList<Track> scoreTracks;
    /**
     * Child fragments keyed by class name; switchChildFragment detaches and re-attaches them
     * instead of rebuilding them on each switch.
     */
    public HashMap<String, Fragment> fragmentCache = new HashMap<String, Fragment>();
    public String currentFragmentTag;
    /**
     * Index of the active sort tab, taken from the button tag: 0 name, 1 score, 2 play count, 3
     * time.
     */
    public int currentTab = 0;
    public TitleBar titleBar;
    public ImageView leftImageView;
    public ImageView rightImageView;
    public ImageView secondRightImageView;
    public DeleteAnimatorListener deleteListener;
    public DragSortListView trackListView;
    /**
     * Source for tab 2 play and shuffle; also set to null on every tab switch.
     */
    public ArrayList<Track> playCountTracks;
    public DataChanggedLisener dataChangedListener = null;
    public OnDismissQuickBarListener quickBarDismissListener;
    public boolean isTabFromMore = false;
    /**
     * Tracks picked in edit mode; membership relies on Track's equals and hashCode.
     * retainCheckedTracks trims it whenever the child's list changes.
     */
    public HashSet<Track> checkedTracks = new HashSet<Track>();
    public ListViewFooter footerView;
    public SimpleAnimatorListener animatorListener;
    /**
     * Last count passed to setTrackCount; getFooterAnimator compares it with the footer threshold.
     */
    public int trackCount = 0;
    // 0: search, 1: enter edit mode, 2: delete checked tracks
    public int actionMode;
    /**
     * Uses the same codes as actionMode but for secondRightImageView; in this class it is only
     * ever set to 0, in the from-more layout.
     */
    public int secondActionMode;
    public MenuDialog deleteDialog;
    /**
     * Positive button of deleteDialog; it delegates the actual removal to the child's listener and
     * skips it once the fragment is detached.
     */
    public View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (!isDetached() && deleteListener != null) {
                deleteListener.doRemoveAction();
            }
        }
    };
    /**
     * While activityState is not idle the right button stays enabled. While editing, it is enabled
     * only when at least one track is checked.
     */
    public OnCheckItemChangedListener checkItemChangedListener = new OnCheckItemChangedListener() {
        @Override
        public void onChanged() {
            if (!activityState.isIdle()) {
                setRightButtonEnabled(true);
                return;
            }
            if (modeChanger.isEditing()) {
                if (checkedTracks != null && checkedTracks.size() > 0) {
                    setRightButtonEnabled(true);
                } else {
                    setRightButtonEnabled(false);
                }
            }
        }
    };
    public ActivityState activityState = new ActivityState();
    public ModeChanger modeChanger;
    public EndDeleteAnimationListener endDeleteListener;
    public ActionButtonGroup buttonGroup;


    /**
     * Holds the fragment only weakly, so a registered observer does not keep a destroyed fragment
     * in memory.
     */
    public static class FragmentContentObserver extends ContentObserver {
        public WeakReference<AllTracksFragment> fragmentRef = null;

        public FragmentContentObserver(Handler handler, AllTracksFragment fragment) {
            super(handler);
            fragmentRef = new WeakReference<AllTracksFragment>(fragment);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            AllTracksFragment fragment = fragmentRef != null ? fragmentRef.get() : null;
            if (fragment == null) {
                return;
            }
            if (fragment.dataChangedListener != null) {
                fragment.dataChangedListener.chagged();
            }
        }
    }

    /**
     * Reports activityState.isIdle() directly; it does not consult modeChanger.
     */
    public boolean isInEditMode() {
        return this.activityState.isIdle();
    }

    /**
     * Acts on the mode that updateActionButtons last stored for the right title button.
     */
    public void onActionButtonClicked() {
        switch (actionMode) {
            case 0:
                Activity activity = getActivity();
                NonNullChecks.requireNonNull(activity);
                Navigator.openSearch(activity);
                break;
            case 1:
                exitEditMode();
                break;
            case 2:
                // Case 2 marks the checked tracks deleted with deferDelete set. After 100 ms it
                // asks IdeaPillsUtils to confirm the collected deleteUris. On confirm it clears
                // the flag and shows deleteDialog; on cancel it restores the tracks.
                MusicUtils.deferDelete = true;
                activity = getActivity();
                if (activity != null) {
                    MusicUtils.deleteTracks(activity, getCheckedTrackSet());
                }
                // Created on the click's thread, so the delayed confirmation runs on that thread's
                // looper.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        IdeaPillsUtils.confirmPillsFiles(getActivity(), MusicUtils.deleteUris, new OnConfirmCallback() {
                            @Override
                            public void onConfirm() {
                                MusicUtils.deferDelete = false;
                                deleteDialog.show();
                            }

                            @Override
                            public void onCancel() {
                                Activity activity;
                                activity = getActivity();
                                if (activity != null) {
                                    MusicUtils.restoreDeletedTracks(activity);
                                }
                            }
                        });
                    }
                }, 100L);
                break;
        }
    }

    @Override
    public boolean onBackPressed() {
        return handleBackInEditMode();
    }

    /**
     * The order is: stop the delete animation, then cancel editing (see cancelEditing). This
     * returns true only while editing, so back is consumed just then.
     */
    public boolean handleBackInEditMode() {
        boolean handled = false;
        if (this.modeChanger.isEditing()) {
            this.endDeleteListener.endDeleteAnimation();
            cancelEditing();
            handled = true;
        }
        return handled;
    }

    /**
     * Cancels the mode animation, locks reordering, resets the edit state and re-enables the
     * shuffle and play buttons, in that order.
     */
    private void cancelEditing() {
        this.modeChanger.cancelAnimation();
        if (null != this.trackListView) {
            this.trackListView.setAllowToMove(false);
        }
        this.resetEditState();
        this.shuffleLayout.setEnabled(true);
        this.playLayout.setEnabled(true);
    }

    public interface EndDeleteAnimationListener {
        public void endDeleteAnimation();
    }

    public interface DataChanggedLisener {
        public void chagged();
    }

    public interface DeleteAnimatorListener {
        public void doRemoveAction();
    }

    /**
     * The quick bar is dismissed first. Then modeChanger animates out of editing, the list gets
     * its touch helper back and removal is allowed again. The selection is cleared before the
     * buttons are rebuilt, so a stale selection is never shown.
     */
    public void resetEditState() {
        if (quickBarDismissListener != null) {
            quickBarDismissListener.onQuickBarDismissed();
        }
        modeChanger.endEditing(this.trackListView, this.animatorListener);
        if (trackListView != null) {
            // Passing false re-installs the touch helper on tablets (see setTouchListenerEnabled).
            setTouchListenerEnabled(false);
            trackListView.setRemoveEnabled(true);
        }

        this.checkedTracks.clear();
        updateActionButtons();
    }

    /**
     * Rebuilds the title buttons for one of three layouts and records the matching action codes.
     * The call does nothing while activityState is not idle. For example, opened from "more" and
     * not editing, the right button enters edit mode (actionMode 1) and the second right button
     * opens search (secondActionMode 0).
     */
    public void updateActionButtons() {
        if (!activityState.isIdle()) {
            return;
        }
        rightImageView.setVisibility(View.VISIBLE);
        secondRightImageView.setVisibility(View.GONE);
        if (this.modeChanger != null && this.modeChanger.isEditing()) {
            leftImageView.setImageResource(33685670);
            rightImageView.setImageResource(R.drawable.delete_btn_selector);
            // Delete starts disabled; checkItemChangedListener and retainCheckedTracks enable it
            // once a track is checked.
            rightImageView.setEnabled(false);
            actionMode = 2;
        } else if (isTabFromMore) {
            leftImageView.setImageResource(33685668);
            rightImageView.setVisibility(View.VISIBLE);
            rightImageView.setImageResource(33685676);
            rightImageView.setEnabled(true);
            actionMode = 1;
            secondRightImageView.setVisibility(View.VISIBLE);
            secondRightImageView.setImageResource(R.drawable.search);
            secondRightImageView.setEnabled(true);
            secondActionMode = 0;
        } else {
            leftImageView.setImageResource(33685676);
            // In layout mode neither right button is shown, so actionMode keeps whatever value it
            // had before.
            if (!isLayoutMode(getActivity())) {
                rightImageView.setVisibility(View.VISIBLE);
                rightImageView.setImageResource(R.drawable.search);
                rightImageView.setEnabled(true);
                actionMode = 0;
                secondRightImageView.setVisibility(View.GONE);
            } else {
                rightImageView.setVisibility(View.GONE);
                secondRightImageView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public Animator getFooterAnimator() {
        // updateFooter shows the footer only from 8 tracks. At exactly 8, removing one leaves 7,
        // so the footer is hidden with a 200 ms animation. Otherwise no footer animation is
        // supplied.
        if (this.trackCount == 8 && isFooterVisible()) {
            return footerView.getHideAnimatorWithDuration(200);
        }
        return null;
    }

    /**
     * Works on a copy because checkedTracks is cleared right after the asynchronous call is
     * started; an empty selection starts no call but still clears.
     */
    public void performBatchAction() {
        HashSet<Track> checkedTrackSet = new HashSet<Track>(getCheckedTrackSet());
        if (!checkedTrackSet.isEmpty()) {
            MusicUtils.markDeletedAsync(attachedActivity, checkedTrackSet, 0);
        }
        checkedTracks.clear();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Simulates a tap on the saved tab so its child fragment is attached; buttonGroup must
        // already exist from initContentView.
        buttonGroup.getButton(currentTab).callOnClick();
    }

    @Override
    public void onClick(View v) {
        scoreTracks = null;
        playCountTracks = null;

        currentTab = ((Integer) v.getTag()).intValue();
        buttonGroup.setButtonActivated(currentTab);
        // Tab indices follow the label order in initActionButtons: 0 name, 1 score, 2 play count,
        // 3 time.
        if (currentTab == 0) {
            switchChildFragment(SortedTrackByNameFragment.class.getName());
        } else if (currentTab == 2) {
            switchChildFragment(SortedTrackByPlayCountFragment.class.getName());
        } else if (currentTab == 1) {
            switchChildFragment(SortedTrackByScoreFragment.class.getName());
        } else if (currentTab == 3) {
            switchChildFragment(SortedTrackByTimeFragment.class.getName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isTabFromMore = getArguments().getBoolean("is_tab_from_more", false);
        attachedActivity = getActivity();
        // The id names the row parent view that ModeChanger looks for in list rows.
        this.modeChanger = new ModeChanger(R.id.rl_list_item_parent);

        // Both need attachedActivity, which is assigned just above.
        initDialog();
        initFooter();
        Bundle arguments = getArguments();
        if (arguments != null) {
            activityState = arguments.getParcelable("activity_state");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // A new observer is made on each start and only a weak reference is kept here; the content
        // resolver's registration keeps it alive until onStop unregisters it.
        FragmentContentObserver observer = new FragmentContentObserver(null, this);
        this.observerRef = new WeakReference<FragmentContentObserver>(observer);
        if (attachedActivity != null) {
            attachedActivity.getContentResolver().registerContentObserver(this.contentUri, false,
                    observer);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // If the weak reference has already been cleared, no unregister call is made.
        WeakReference<FragmentContentObserver> contentObserverRef = this.observerRef;
        if (contentObserverRef != null) {
            FragmentContentObserver observer = contentObserverRef.get();
            if (observer != null && attachedActivity != null) {
                attachedActivity.getContentResolver().unregisterContentObserver(observer);
            }
        }
    }

    public OnCheckItemChangedListener getCheckItemChangedListener() {
        return checkItemChangedListener;
    }

    public int getSortMode() {
        return activityState.getState();
    }

    public ModeChanger getEditModeChanger() {
        return this.modeChanger;
    }

    public long getStateId() {
        return activityState.getPosition();
    }

    public void setEditModeListener(OnDismissQuickBarListener listener) {
        quickBarDismissListener = listener;
    }

    public HashSet<Track> getCheckedTrackSet() {
        return this.checkedTracks;
    }

    /**
     * Cancelling the dialog restores the tracks that the title button marked for deletion; the
     * positive button runs deleteClickListener.
     */
    public final void initDialog() {
        deleteDialog = new MenuDialog(attachedActivity);
        deleteDialog.setTitle(R.string.delete_cospt);
        deleteDialog.setPositiveButton(R.string.delete_menu_delete, deleteClickListener);
        deleteDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                MusicUtils.restoreDeletedTracks(attachedActivity);
            }
        });
    }

    /**
     * From 8 tracks upward the footer shows the count by replacing the {count} placeholder, so for
     * 12 tracks the placeholder becomes "12". Below 8 the footer is hidden.
     */
    public void updateFooter(int count) {
        if (count >= 8) {
            String fmt = getResources().getString(R.string.footer_track_count);
            footerView.setText(fmt.replace("{count}", String.valueOf(count)));
            if (!isFooterVisible()) {
                footerView.show();
            }
        } else {
            footerView.hide();
        }
    }

    public final void initFooter() {
        this.footerView = new ListViewFooter(attachedActivity);
    }

    public boolean isAnyStateSet() {
        return hasFirstState() || hasSecondState();
    }

    public boolean hasFirstState() {
        return activityState.isPlaying();
    }

    public boolean hasSecondState() {
        return activityState.isBuffering();
    }

    public final boolean isFooterVisible() {
        return footerView != null && footerView.isVisible();
    }

    /**
     * Adds only while the host activity is in add mode; otherwise the call does nothing. The
     * activity must implement IBaseActivity.
     */
    public void addTrackToPlaylist(Track info) {
        Activity activity = getActivity();
        NonNullChecks.requireNonNull(activity);
        if (((IBaseActivity) activity).isAddModeState()) {
            PlayListService.getInstance().addTrack(info);
        }
    }

    /**
     * Both buttons choose their source from currentTab: a cursor for tabs 0 and 3, the cached
     * lists for tabs 1 and 2. Play and shuffle call different MusicUtils2 methods for each source.
     */
    public final void initBottomBar(ViewGroup view) {
        playLayout = (StateLinearLayout) view.findViewById(R.id.rl_playbtn);
        playLayout.setContentDescription(getResources().getString(R.string.music_play));
        playLayout.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                if (currentTab == 0) {
                    if (cursor != null && !cursor.isClosed() && cursor.getCount() > 0) {
                        MusicUtils2.playCursor(getActivity(), cursor);

                    }
                } else if (currentTab == 2) {
                    if (playCountTracks != null && playCountTracks.size() > 0) {
                        MusicUtils2.playTracksNow(getActivity(), playCountTracks);
                    }
                } else if (currentTab == 1) {
                    if (scoreTracks != null && scoreTracks.size() > 0) {
                        MusicUtils2.playTracksNow(getActivity(), scoreTracks);
                    }
                } else if (currentTab == 3) {
                    if (cursor != null && !cursor.isClosed() && cursor.getCount() > 0) {
                        MusicUtils2.playCursor(getActivity(), cursor);
                    }
                }
            }
        });
        shuffleLayout = (StateLinearLayout) view.findViewById(R.id.rl_shuffle_play);
        shuffleLayout.setContentDescription(getActivity().getResources().getString(R.string.shuffle_play));
        shuffleLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentTab == 0) {
                    if (cursor != null && !cursor.isClosed() && cursor.getCount() > 0) {
                        MusicUtils2.playCursorTracks(getActivity(), cursor);

                    }
                } else if (currentTab == 2) {
                    if (playCountTracks != null && playCountTracks.size() > 0) {
                        MusicUtils2.playShuffled(getActivity(), playCountTracks, 0L);
                    }
                } else if (currentTab == 1) {
                    if (scoreTracks != null && scoreTracks.size() > 0) {
                        MusicUtils2.playShuffled(getActivity(), scoreTracks, 0L);
                    }
                } else if (currentTab == 3) {
                    if (cursor != null && !cursor.isClosed() && cursor.getCount() > 0) {
                        MusicUtils2.playCursorTracks(getActivity(), cursor);
                    }
                }
            }
        });
        IBaseActivity activity = ((IBaseActivity) getActivity());
        // While the host is picking tracks for a playlist or editing a ringtone, play and shuffle
        // are disabled.
        if (activity.isAddModeState() || activity.isEditRingMode()) {
            shuffleLayout.setEnabled(false);
            playLayout.setEnabled(false);
        } else {
            shuffleLayout.setEnabled(true);
            playLayout.setEnabled(true);
        }
    }

    /**
     * Like addTrackToPlaylist, this removes only in add mode.
     */
    public void removeTrackFromPlaylist(final Track info) {
        Activity activity = getActivity();
        NonNullChecks.requireNonNull(activity);
        if (((IBaseActivity) activity).isAddModeState()) {
            PlayListService.getInstance().removeTrack(info);
        }
    }

    public boolean isTrackInPlaylist(final Track info) {
        // Returns false when the service has no track list yet.
        final ArrayList<Track> list = PlayListService.getInstance().getTracks();
        if (list != null) {
            return list.contains(info);
        }
        return false;
    }

    /** Whether add mode has picked this entity (the older sort adapters' rows). */
    public boolean isContainCheckedPosition(final TrackEntity entity) {
        return PlayListService.getInstance().getAllAddedTrack().contains(entity);
    }

    public boolean isTrackChecked(final Track info) {
        return checkedTracks.contains(info);

    }

    public void checkTrack(final Track info) {
        checkedTracks.add(info);
    }

    public void uncheckTrack(final Track info) {
        checkedTracks.remove(info);
    }

    /**
     * Enters edit mode: it disables play and shuffle, removes the tablet touch helper, cancels any
     * pending swipe removal and unlocks reordering. The editing animation and button update are
     * then posted.
     */
    public final void exitEditMode() {
        if(quickBarDismissListener != null) {
            quickBarDismissListener.onQuickBarDismissed();
        }
        shuffleLayout.setEnabled(false);
        playLayout.setEnabled(false);

        if (trackListView != null) {

            setTouchListenerEnabled(true);

            // Read before cancelRemove so that an interrupted removal gets 250 ms to settle before
            // the editing animation starts; otherwise the animation is posted with no delay.
            final boolean hasPendingDelete = trackListView.isRemoving();
            trackListView.setRemoveEnabled(false);
            trackListView.cancelRemove();
            trackListView.setAllowToMove(true);
            trackListView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    modeChanger.startEditing(trackListView, animatorListener);
                    setRightButtonEnabled(false);
                    updateActionButtons();
                }
            }, hasPendingDelete ? 250L : 0L);
        }
    }

    /**
     * Picks the tablet or phone layout and inflates it into body_panel. The sort bar and bottom
     * bar are then wired from the inflated views.
     */
    @Override
    public void initContentView(LayoutInflater inflater, ViewGroup container) {
        ViewGroup bodyPanel = (ViewGroup) container.findViewById(R.id.body_panel);
        int layoutId = isTabletLayout() ? R.layout.all_tracks_fragment_tablet : R.layout.all_tracks_fragment;
        ViewGroup topView = (ViewGroup) inflater.inflate(layoutId, bodyPanel, true);

        emptyLayout = (LinearLayout) topView.findViewById(R.id.empty_text_list);
        emptyView = topView.findViewById(R.id.empty_list_padding);

        initActionButtons(topView);
        initBottomBar(topView);
    }

    /**
     * The flag means "free the list from the helper": true removes the touch and generic-motion
     * listeners, false installs helper. On non-tablet devices nothing changes.
     */
    public final void setTouchListenerEnabled(boolean b) {
        if (isTabletMode(getActivity())) {
            if (trackListView != null) {
                trackListView.setOnTouchListener(b ? null : helper);
                trackListView.setOnGenericMotionListener(b ? null : helper);
            }
        }
    }

    /**
     * Labels each button of the bar from labelResIds in tab order. The button index is stored as
     * its tag, which onClick reads back as currentTab.
     */
    public final void initActionButtons(ViewGroup parent) {
        buttonGroup = (ActionButtonGroup) parent.findViewById(R.id.actionbar);
        buttonGroup.setActionButtonGroupBackgroundColor(Color.WHITE);
        View leftActionButton = buttonGroup.getLeftActionButton();
        leftActionButton.setVisibility(View.GONE);
        if (isTabletLayout()) {
            buttonGroup.setShadowDrawable(0);
        }
        // Starts the group with the end padding of the hidden left button's parent, so the tabs
        // line up with the title bar.
        int padding = ((View) leftActionButton.getParent()).getPaddingEnd();
        buttonGroup.setPadding(padding, 0, 0, 0);
        ArrayList<Integer> labelResIds = new ArrayList<Integer>();
        labelResIds.add(R.string.sort_by_name);
        labelResIds.add(R.string.score);
        labelResIds.add(R.string.play_count);
        labelResIds.add(R.string.time);
        for (int i = 0; i < buttonGroup.getButtonCount(); i++) {
            int k = labelResIds.get(i);
            buttonGroup.setButtonText(i, getString(k));
            ShadowButton button = buttonGroup.getButton(i);
            button.setGravity(Gravity.CENTER);
            button.setTag(i);
            SmartisanCompat.setMaxTextSize(button, getResources().getDimension(R.dimen.card_normal_text_size));
            button.setOnClickListener(this);
        }
    }

    /**
     * Only changes the enabled state; the logged line records the current actionMode and editing
     * flag.
     */
    public void setRightButtonEnabled(boolean enable) {
        rightImageView.setEnabled(enable);
        Logger.log("Current btn model [" + actionMode + " - " + modeChanger.isEditing() + "]");
    }

    /**
     * Also drives the empty view and the footer, and getFooterAnimator later reads the stored
     * count.
     */
    public void setTrackCount(int trackCount) {
        this.trackCount = trackCount;
        updateEmptyState(trackCount);
        updateFooter(trackCount);
    }

    /**
     * Zero or fewer tracks show the empty message and hide the sort bar and the list padding view.
     */
    public final void updateEmptyState(int trackCount) {
        if (trackCount <= 0) {
            emptyLayout.setVisibility(View.VISIBLE);
            buttonGroup.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.GONE);
            buttonGroup.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A null argument keeps the previously set list and only re-attaches the footer to it. The
     * footer is removed before it is added back, so repeated calls never leave two copies; it
     * starts hidden until updateFooter shows it.
     */
    public void setListView(DragSortListView view) {
        if (view != null) {
            trackListView = view;
        }
        if (trackListView != null) {
            trackListView.setRemoveAnimatorListener(this);
            trackListView.removeFooterView(footerView);
            if (footerView != null) {
                footerView.hide();
            }
            trackListView.addFooterView(footerView, null, false);
        }
    }

    /**
     * A null listener is ignored, so the previous listener stays.
     */
    public void setAnimatorListener(SimpleAnimatorListener listener) {
        if (listener != null) {
            this.animatorListener = listener;
        }
    }

    public void setDeleteListener(DeleteAnimatorListener lisener) {
        this.deleteListener = lisener;
    }

    public static interface OnCheckItemChangedListener {
        public void onChanged();
    }

    /**
     * The selection is trimmed to the new list first. If the list became empty, edit mode is
     * stopped and the left button (or, from "more", the right button) is disabled, since there is
     * nothing to edit.
     */
    public void onCheckedTracksUpdated(final List<Track> currentValues) {
        retainCheckedTracks(currentValues);
        if (currentValues == null || currentValues.isEmpty()) {
            if (modeChanger.isEditing()) {
                modeChanger.stopEditing();
                resetEditState();
            }
            updateActionButtons();
            if (isTabFromMore) {
                setRightButtonEnabled(false);
            } else {
                leftImageView.setEnabled(false);
            }
        } else {
            leftImageView.setEnabled(true);
        }
    }

    /**
     * Outside edit mode it only enables the right button. In edit mode it keeps just the checked
     * tracks that are still present: with checked {A, B} and current [A, C], the selection becomes
     * {A} and the button stays enabled. currentValues must not be null while editing.
     */
    public final void retainCheckedTracks(final List<Track> currentValues) {
        if (!modeChanger.isEditing()) {
            setRightButtonEnabled(true);
            return;
        }
        List<Track> validValues = new ArrayList<Track>();
        for (Track value : checkedTracks) {
            if (currentValues.contains(value)) {
                validValues.add(value);
            }
        }
        checkedTracks.clear();
        checkedTracks.addAll(validValues);
        if (checkedTracks.size() > 0) {
            setRightButtonEnabled(true);
        } else {
            setRightButtonEnabled(false);
        }
    }

    public void setEndDeleteListener(EndDeleteAnimationListener lisener) {
        this.endDeleteListener = lisener;
    }

    /**
     * Adds one left and two right image buttons and wires them. updateActionButtons is called last
     * so their icons and action codes match the current mode.
     */
    @Override
    public void configureTitleBar(TitleBar titleBar) {
        this.titleBar = titleBar;
        titleBar.setShadowVisible(false);
        titleBar.setCenterText(R.string.all_tracks);
        this.leftImageView = titleBar.addLeftImageView(33685676);
        this.leftImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // While editing, the left button cancels editing. Otherwise it goes back when the
                // screen was opened from "more", and enters edit mode when it was not.
                if (modeChanger.isEditing()) {
                    cancelEditing();
                } else {
                    if (isTabFromMore) {
                        getActivity().onBackPressed();
                    } else {
                        exitEditMode();
                    }
                }
            }
        });
        this.rightImageView = titleBar.addRightImageView(R.drawable.search, 0);
        this.secondRightImageView = titleBar.addRightImageView(R.drawable.search, 1);
        this.rightImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onActionButtonClicked();
            }
        });
        secondRightImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Follows the same codes as onActionButtonClicked, but reads secondActionMode,
                // uses attachedActivity and posts the confirmation on the clicked view.
                switch (secondActionMode) {
                    case 0:
                        Navigator.openSearch(attachedActivity);
                        break;
                    case 1:
                        exitEditMode();
                        break;
                    case 2:
                        MusicUtils.deferDelete = true;
                        MusicUtils.deleteTracks(attachedActivity, getCheckedTrackSet());
                        view.postDelayed(new Runnable() {
                            public void run() {
                                IdeaPillsUtils.confirmPillsFiles(getActivity(), MusicUtils.deleteUris, new OnConfirmCallback() {
                                    @Override
                                    public void onConfirm() {
                                        MusicUtils.deferDelete = false;
                                        deleteDialog.show();
                                    }

                                    @Override
                                    public void onCancel() {
                                        MusicUtils.restoreDeletedTracks(attachedActivity);
                                    }
                                });
                            }
                        }, 100L);
                        break;
                }
            }
        });
        updateActionButtons();
    }

    /**
     * Re-selecting the current tab or passing an empty name does nothing. Otherwise the current
     * child is detached and the target is re-attached from the cache, or created with this
     * fragment's arguments and added under its class name. For example, switching from the name
     * tab to the score tab detaches the name fragment and attaches the score fragment.
     */
    public final void switchChildFragment(String className) {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();

        if (TextUtils.isEmpty(className) || className.equals(this.currentFragmentTag))
            return;

        if (!TextUtils.isEmpty(this.currentFragmentTag)) {
            ft.detach(fragmentCache.get(currentFragmentTag));
        }
        currentFragmentTag = className;
        Fragment fragment = fragmentCache.get(className);
        if (fragment == null) {
            fragment = Fragment.instantiate(getActivity(), className);
            fragment.setArguments(getArguments());
            ft.add(R.id.tracks_panel, fragment, className);
            fragmentCache.put(className, fragment);
        }
        ft.attach(fragment);
        // Allows state loss so a switch after state is saved does not throw; the change can be
        // lost in that case.
        ft.commitAllowingStateLoss();
    }

    public interface OnDismissQuickBarListener {
        void onQuickBarDismissed();
    }

    /**
     * The helper is removed from the list while editing or while playing or buffering is set, and
     * installed otherwise (tablet only).
     */
    public void setMouseListener(final ListTouchListener helper) {
        this.helper = helper;
        this.helper.setOnMouseButtonClickListener(this);
        final boolean inEditMode = getEditModeChanger().isEditing();
        final boolean isAnyStateSet = isAnyStateSet();
        setTouchListenerEnabled(inEditMode || isAnyStateSet);
    }

    public void onNoOp() {
    }

    public void setDataChangedListener(DataChanggedLisener lisener) {
        this.dataChangedListener = lisener;
    }

    @Override
    public void onTrackMenuResult(final ListView view, final SongInfo cloudSongInfo, final Track track,
            final int id, final int padLeft, final int padRight, final boolean shouldAdd) {
        TabletContextMenuBuilder.buildAllTracksMenu(getActivity(), this, new TabletContextMenuBuilder.AllTracksMenuCallBack() {
            @Override
            public void like(SongInfo info, boolean liked) {
                setCollected(info, liked);
            }

            @Override
            public void delete(final int id) {
                if (trackListView != null) {
                    trackListView.onRemove(id);
                }
            }
        }, shouldAdd, track, id).showPopup(getActivity(), view, padLeft, padRight);
    }
}
