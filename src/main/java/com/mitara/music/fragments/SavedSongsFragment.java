/*
 * Runs the saved-songs screen. The presenter loads the songs in the chosen sort order and hands
 * them to showTrackList, which copies them into tracks, the adapter and the footer count. A
 * ModeChanger switches an edit mode in which rows are checked into checkedTracks. Confirming the
 * delete dialog runs doRemoveAction, which animates the removed rows away and only afterwards
 * swaps the list and asks the presenter to delete them. Presenters are built in onCreate, attached
 * in onViewCreated, loaded in onStart, cleared in onStop and released in onDestroy; the scroll
 * state saved in onPause is restored by the next load.
 */
package com.mitara.music.fragments;

import android.animation.Animator;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.music.util.DimensionUtils;
import app.music.util.ListEmptyView;
import app.music.util.Logger;
import app.music.util.SimpleAnimatorListener;
import app.music.util.MusicUtils2;
import app.ui.adapter.SavedSongsAdapter;
import app.cloud.bean.SongInfo;
import app.presenter.SavedSongsPresenter;
import app.presenter.DownloadPresenter;
import app.music.tablet.popup.BasePopupWindow;

import com.mitara.music.R;
import com.mitara.music.base.DownloadFragment;
import com.mitara.music.base.ISetShowingPopupListener;
import com.mitara.music.base.SavedSongDialogClickListener;
import com.mitara.music.entity.SongsSortMenuItem;
import com.mitara.music.entity.Track;
import com.mitara.music.mvp.views.SavedSongsView;
import com.mitara.music.ui.widgets.ListViewFooter;
import com.mitara.music.ui.widgets.ModeChanger;
import com.mitara.music.ui.widgets.SlideListView;
import com.mitara.music.utils.MultiDeleteAnimation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import mitara.app.MenuDialog;
import mitara.app.MenuDialogListAdapter;
import mitara.widget.TitleBar;
import mitara.widget.support.ListPopMenuStandardAdapter;
import mitara.widget.support.SmartisanListPopupMenu;
import mitara.widget.support.SmartisanMenuItem;

public class SavedSongsFragment extends DownloadFragment implements SlideListView.Listener, AdapterView.OnItemClickListener, SavedSongsView,
        AdapterView.OnItemLongClickListener, SavedSongDialogClickListener, ISetShowingPopupListener {
    /**
     * Sort order 0 means sort by saved time; the only other value this class sets is 1, meaning
     * sort by name, and both are passed straight to the presenter.
     */
    private static final int SORT_ORDER_DEFAULT = 0;
    /**
     * Songs checked in edit mode, filled through checkTrack and uncheckTrack; it is cleared when
     * edit mode ends or a delete finishes, and pruned against tracks on every load.
     */
    public HashSet<SongInfo> checkedTracks = new HashSet<>();
    public View deselectAllButton;
    public MenuDialog deleteDialog;
    public SlideListView listView;
    public ListViewFooter footer;
    /**
     * Scroll state captured in onPause and applied once by the next showTrackList, then set back
     * to null so later reloads keep the current position.
     */
    public Parcelable listState;

    public ModeChanger modeChanger;
    public ImageView moreButton;
    public MenuDialog moreDialog;
    public View selectAllButton;
    /**
     * Doubles as the index of the selected row in the sort popup, because item 0 is saved time and
     * item 1 is name.
     */
    public int sortOrder = SORT_ORDER_DEFAULT;

    /**
     * Set between onStop and onStart so row clicks arriving while stopped are ignored.
     */
    public boolean stopped;
    public final List<SongInfo> tracks = new ArrayList<>();

    public SavedSongsAdapter trackAdapter;
    public ImageView leftImageView;
    public ImageView rightImageView;
    public ListEmptyView statusView;
    public View emptyView;
    public SavedSongsPresenter presenter;
    public DownloadPresenter downloadPresenter;
    public MultiDeleteAnimation<SlideListView> multiDeleteAnimation;
    public BasePopupWindow popupWindow;
    /**
     * List position that lay under the popup's offset when it was shown, or -1 when there is no
     * popup or no list.
     */
    public int popupPosition = -1;

    /**
     * Positive button of the delete dialog; the detach check keeps a late click from running the
     * delete on a fragment no longer attached.
     */
    public View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (!isDetached()) {
                doRemoveAction();
            }
        }
    };

    public OnCheckItemChangedListener checkChangedListener = new OnCheckItemChangedListener() {
        @Override
        public void onChanged() {
            updateButtons();
        }
    };

    public interface OnCheckItemChangedListener {
        void onChanged();
    }

    /**
     * Splits the current list into the positions to remove and the positions to keep, then lets
     * MultiDeleteAnimation animate them. The real list is changed only when the animation
     * finishes. Example: tracks A, B, C with B checked give selectIndex [1], remainIndex [0, 2]
     * and newList [A, C].
     */
    public final void doRemoveAction() {
        final List<SongInfo> newList = new ArrayList<>(tracks);
        ArrayList<Integer> selectIndex = new ArrayList<>();
        ArrayList<Integer> remainIndex = new ArrayList<>();
        int index = 0;
        Iterator<SongInfo> it = newList.iterator();
        while (it.hasNext()) {
            SongInfo s = it.next();
            if (checkedTracks.contains(s)) {
                selectIndex.add(Integer.valueOf(index));
                it.remove();
            } else {
                remainIndex.add(Integer.valueOf(index));
            }
            index++;
        }
        // With more than eight tracks, the position just past the last track is also kept; that is
        // where the footer view was added, so its row is treated as a surviving row. With ten
        // tracks and row 3 checked, remainIndex is 0 to 9 without 3, plus 10.
        if (index > 8) {
            remainIndex.add(Integer.valueOf(index));
        }
        multiDeleteAnimation = new MultiDeleteAnimation<SlideListView>(listView) {
            @Override
            public void onDeleteStarted() {
            }

            @Override
            public void onDeleteFinished() {
                // Runs after the rows have animated out. The adapter and presenter get the
                // shortened list first, then deleteSongs receives the checked set, which is
                // cleared only after that call so the presenter is not handed an empty set.
                tracks.clear();
                tracks.addAll(newList);
                trackAdapter.setSongs(tracks);
                presenter.setSongs(tracks);
                presenter.deleteSongs(checkedTracks);
                checkedTracks.clear();
                rightImageView.setEnabled(false);
                updateFooter(tracks.size());
            }
        };
        multiDeleteAnimation.setDeleteMode(remainIndex.size());
        multiDeleteAnimation.startDelete(selectIndex, remainIndex);
    }

    public final boolean isFooterShowing() {
        return footer != null && footer.isVisible();
    }

    @Override
    public void configureTitleBar(TitleBar titleBar) {
        // On the tablet main screen the title bar shadow is turned off.
        if (MusicUtils2.isMusicTabletMain(getActivity())) {
            titleBar.setShadowVisible(false);
        }
        titleBar.setCenterText(R.string.collect_music);
        leftImageView = titleBar.addLeftImageView(33685668);
        leftImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The left button has two roles: outside edit mode it acts as back, and inside
                // edit mode it leaves edit mode.
                if (modeChanger == null || !modeChanger.isEditing()) {
                    pressActivityBack();
                } else {
                    exitEditMode();
                }
            }
        });
        rightImageView = titleBar.addRightImageView(33685676);
        rightImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The right button has two roles: outside edit mode it starts editing, and inside
                // it opens the delete confirmation, whose positive button leads to doRemoveAction.
                if (modeChanger == null || !modeChanger.isEditing()) {
                    beginEdit();
                } else {
                    deleteDialog.show();
                }
            }
        });
        moreButton = new ImageView(getActivity());
        moreButton.setImageResource(R.drawable.saved_songs_more);
        RelativeLayout.LayoutParams moreButtonLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        moreButton.setLayoutParams(moreButtonLp);
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSortMenu(view);
            }
        });
        titleBar.addRightView(moreButton);
        updateTitleBarIcons();
    }

    /**
     * Wires the two action buttons: R.id.bt_shuffle calls presenter.addAllSongs and R.id.bt_play
     * calls presenter.playAllSongs. It then sets their enabled state from the current mode.
     */
    public final void bindActionButtons(View rootView) {
        selectAllButton = rootView.findViewById(R.id.bt_shuffle);
        selectAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.addAllSongs();
            }
        });
        selectAllButton.setContentDescription(getActivity().getResources().getString(R.string.play_shuffle));
        deselectAllButton = rootView.findViewById(R.id.bt_play);
        deselectAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.playAllSongs();
            }
        });
        deselectAllButton.setContentDescription(getActivity().getResources().getString(R.string.play_all));
        // Matches the buttons to the mode the fragment is already in, so a view rebuilt during
        // edit mode keeps them disabled, as enterEditMode left them.
        if (modeChanger != null && modeChanger.isEditing()) {
            selectAllButton.setEnabled(false);
            deselectAllButton.setEnabled(false);
        } else {
            selectAllButton.setEnabled(true);
            deselectAllButton.setEnabled(true);
        }
    }

    @Override
    public void initContentView(LayoutInflater inflater, ViewGroup container) {
        // The tablet and phone layouts differ, but both must provide the ids looked up below.
        View rootView = inflater.inflate(isTabletLayout() ? R.layout.tablet_f_saved_songs : R.layout.f_saved_songs, container, true);
        bindActionButtons(rootView);
        emptyView = rootView.findViewById(R.id.layout_play_container);
        listView = (SlideListView) rootView.findViewById(android.R.id.list);
        statusView = new ListEmptyView(listView, null, rootView.findViewById(R.id.fl_null_artist), getActivity());

        listView.setSlideListener(this);

        listView.setOnItemClickListener(this);

        listView.setOnItemLongClickListener(this);
        // Keeps a row popup tied to its row. When scrolling moves a different position under the
        // popup's offset point than the one recorded in setShowingPopup, the popup is dismissed.
        listView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                if (popupWindow != null && popupWindow.isShowing() && listView != null) {
                    Point offset = popupWindow.getOffset();
                    int pp = listView.pointToPosition(offset.x, offset.y);
                    if (popupPosition != pp) {
                        Logger.log("SavedSongsFragment dismiss popup window." + popupPosition + "," + pp);
                        popupWindow.dismissPopup();
                    }
                }
            }
        });
        trackAdapter = new SavedSongsAdapter(getFragmentController(), this);
        trackAdapter.setShowingPopupListener(this);
        trackAdapter.setOnCheckItemChangedListener(checkChangedListener);
        listView.setAdapter(trackAdapter);
        footer = new ListViewFooter(getActivity());
        // The footer is added as a non-selectable footer view and starts hidden; updateFooter
        // shows it once the list is long enough.
        listView.addFooterView(footer, null, false);
        footer.hide();
        bindInsets((ViewGroup) listView, null);
    }

    /**
     * Builds the "more" dialog. The labels and listeners are kept in two parallel lists whose
     * order must match, so item 0 downloads every loaded track and item 1 enters edit mode.
     */
    public final void initMoreDialog() {
        moreDialog = new MenuDialog(getActivity());
        moreDialog.setTitle(R.string.select_action);
        List items = new ArrayList<>();
        items.add(getString(R.string.download_all));
        items.add(getString(R.string.batch_management));
        List listeners = new ArrayList<>();
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                downloadPresenter.downloadSongs(tracks);
            }
        };
        View.OnClickListener editClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                enterEditMode();
            }
        };
        listeners.add(clickListener);
        listeners.add(editClickListener);
        moreDialog.setAdapter(new MenuDialogListAdapter(getActivity(), items, listeners));
    }

    public final void applySortOrder(boolean ascending) {
        footer.hide();
        // An ascending value of true selects order 0 (saved time), and false selects order 1
        // (name).
        sortOrder = ascending ? SORT_ORDER_DEFAULT : 1;
        presenter.reload(sortOrder);
        // A zero-distance smoothScrollBy stops any fling still in progress before the holders are
        // recycled for the reload.
        listView.smoothScrollBy(0, 0);
        trackAdapter.recycleHolders();
    }

    public final void showSortMenu(View anchorView) {
        final SmartisanListPopupMenu popupMenu = new SmartisanListPopupMenu(getActivity());
        popupMenu.setAnchorView(anchorView);
        popupMenu.setClipToScreenEnabled(false);
        String listTitle = getString(R.string.sort_title);
        popupMenu.setMenuListTitleVisible(true);
        popupMenu.setMenuListTitle(listTitle);
        final List<SmartisanMenuItem> menuItemList = createSortMenuItems();
        popupMenu.setAdapter(new ListPopMenuStandardAdapter(getActivity(), 0, menuItemList));

        popupMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                // Picking the row that is already active only closes the menu. Otherwise position
                // 0 calls applySortOrder(true), which sets sortOrder to 0, and position 1 calls
                // applySortOrder(false), which sets it to 1. The selected marks are then moved to
                // match.
                if (position != sortOrder) {
                    boolean desc = position == 0;
                    applySortOrder(desc);
                    ((SongsSortMenuItem) menuItemList.get(0)).setSelected(desc);
                    ((SongsSortMenuItem) menuItemList.get(1)).setSelected(!desc);
                }
                popupMenu.dismiss();
            }
        });
        // The menu offsets are given in dp and converted to pixels for the current screen density.
        popupMenu.show(0, (int) DimensionUtils.dpToPx(getResources(), -166.0f), 0, (int) DimensionUtils.dpToPx(getResources(), 137.0f), 0);
    }

    public final List<SmartisanMenuItem> createSortMenuItems() {
        List<SmartisanMenuItem> itemList = new ArrayList<>();
        String add = getString(R.string.sort_by_saved_time);
        String reduce = getString(R.string.sort_by_name);
        // Exactly one of the two items starts selected: saved time when sortOrder is 0, name
        // otherwise. The list order must stay in step with the positions handled in showSortMenu.
        boolean desce = sortOrder == SORT_ORDER_DEFAULT;
        SongsSortMenuItem menuItemAdd = new SongsSortMenuItem(add, R.drawable.sort_by_time_icon, desce);
        SongsSortMenuItem menuItemReduce = new SongsSortMenuItem(reduce, R.drawable.sort_by_name_icon, !desce);
        itemList.add(menuItemAdd);
        itemList.add(menuItemReduce);
        return itemList;
    }

    public final void initDeleteDialog() {
        deleteDialog = new MenuDialog(getActivity());
        deleteDialog.setTitle(R.string.uncollect_song_dialog_title);
        // Only a positive button is set; it runs deleteClickListener.
        deleteDialog.setPositiveButton(R.string.uncollect_song_confirm, deleteClickListener);
    }

    public final void updateFooter(int size) {
        // The track count is shown only from eight songs up. Example: for 12 songs the template's
        // {count} placeholder becomes "12". Below eight the footer is hidden.
        if (size >= 8) {
            String templateText = getResources().getString(R.string.track_count);
            footer.setText(templateText.replace("{count}", String.valueOf(size)));
            if (!isFooterShowing()) {
                footer.show();
            }
        } else {
            footer.hide();
        }
        // An empty list also ends edit mode, since nothing is left to check. It shows the empty
        // status and hides the layout_play_container view.
        if (size <= 0) {
            if (modeChanger != null && modeChanger.isEditing()) {
                exitEditMode();
            }
            statusView.showEmptyView();
            emptyView.setVisibility(View.GONE);
            return;
        }
        statusView.hideEmptyView();
        emptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public void beginEdit() {
        enterEditMode();
    }

    public final void exitEditMode() {
        selectAllButton.setEnabled(true);
        deselectAllButton.setEnabled(true);
        checkedTracks.clear();
        // The adapter is refreshed only when the end animation completes, so rows redraw in their
        // normal state after the edit controls have animated away.
        modeChanger.endEditing(listView, new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                trackAdapter.notifyDataSetChanged();
            }
        });
        updateTitleBarIcons();
        updateButtons();
    }

    public final void updateTitleBarIcons() {
        boolean isTablet = MusicUtils2.isMusicTabletMain(getActivity());
        // In edit mode the left button is shown on every device. Outside edit mode it is hidden on
        // the tablet main screen, and only the phone resets its icon.
        if (modeChanger != null && modeChanger.isEditing()) {
            leftImageView.setVisibility(View.VISIBLE);
            leftImageView.setImageResource(33685670);
            rightImageView.setImageResource(R.drawable.saved_songs_title_done);
            return;
        }
        leftImageView.setVisibility(isTablet ? View.GONE : View.VISIBLE);
        if (!isTablet) {
            leftImageView.setImageResource(33685668);
        }
        rightImageView.setImageResource(33685676);
    }

    @Override
    public boolean onBackPressed() {
        // Returning false outside edit mode leaves the back press to the caller. Inside edit mode
        // it stops any running delete and slide animations before leaving edit mode, and consumes
        // the press.
        if (modeChanger == null || !modeChanger.isEditing()) {
            return false;
        }
        if (multiDeleteAnimation != null) {
            multiDeleteAnimation.cancelAnimation();
        }
        listView.resetSlide();
        modeChanger.cancelAnimation();
        exitEditMode();
        return true;
    }

    public final void updateButtons() {
        // There are three states. With no tracks, both the right button and the more button are
        // off. In edit mode with nothing checked, only the right (delete) button is off. Otherwise
        // both are on.
        if (tracks.isEmpty()) {
            rightImageView.setEnabled(false);
            moreButton.setEnabled(false);
        } else if (modeChanger == null || !modeChanger.isEditing() || !checkedTracks.isEmpty()) {
            rightImageView.setEnabled(true);
            moreButton.setEnabled(true);
        } else {
            rightImageView.setEnabled(false);
            moreButton.setEnabled(true);
        }
    }

    @Override
    public void clearSongList() {
        tracks.clear();
        trackAdapter.setSongs(tracks);
    }

    @Override
    public void downloadAll() {
        downloadPresenter.downloadSongs(tracks);
    }

    @Override
    public boolean isChecked(int position) {
        return trackAdapter.isItemChecked(position);
    }

    public boolean isTrackChecked(SongInfo pt) {
        return checkedTracks.contains(pt);
    }

    @Override
    public void setChecked(int position, boolean value) {
        if (modeChanger != null && modeChanger.isEditing()) {
            trackAdapter.setItemChecked(position, value);
        }
    }

    public void checkTrack(SongInfo pt) {
        checkedTracks.add(pt);
    }

    public void uncheckTrack(SongInfo pt) {
        checkedTracks.remove(pt);
    }

    /**
     * Drops checked songs that are no longer in the freshly loaded list. Removal goes through a
     * second list because changing a HashSet while iterating over it throws
     * ConcurrentModificationException.
     */
    public final void pruneCheckedTracks() {
        if (!checkedTracks.isEmpty()) {
            List<SongInfo> sawAway = new ArrayList<>();
            for (SongInfo t : checkedTracks) {
                if (!tracks.contains(t)) {
                    sawAway.add(t);
                }
            }
            checkedTracks.removeAll(sawAway);
        }
    }

    /**
     * Disables the action buttons and the delete button at once, but starts the ModeChanger
     * animation 250 ms later. Only then are the title bar icons switched, so they change once
     * editing has begun. Nothing is started when there is no listView.
     */
    public final void enterEditMode() {
        selectAllButton.setEnabled(false);
        deselectAllButton.setEnabled(false);
        rightImageView.setEnabled(false);
        if (listView != null) {
            listView.setSlideEnable(true);
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    modeChanger.startEditing(listView, new SimpleAnimatorListener() {
                        @Override
                        public void onAnimationEnd(Animator animator) {
                            super.onAnimationEnd(animator);
                            trackAdapter.notifyDataSetChanged();
                        }
                    });
                    updateTitleBarIcons();
                }
            }, 250L);
        }
    }

    @Override
    public void hideLoading() {
    }

    public ModeChanger getModeChanger() {
        return modeChanger;
    }

    @Override
    public void showLoading() {
    }

    @Override
    public void showError() {
        // The retry action reloads with the current sortOrder, so a retry keeps the sort the user
        // picked.
        statusView.showError(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.reload(sortOrder);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstaceState) {
        super.onCreate(savedInstaceState);
        modeChanger = new ModeChanger(R.id.rl_list_item_parent);
        presenter = new SavedSongsPresenter();
        initMoreDialog();
        initDeleteDialog();
        presenter.init();
        downloadPresenter = new DownloadPresenter();
        downloadPresenter.init();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The presenters are created in onCreate but receive this view only here, after the view
        // exists.
        presenter.attachView(this);
        downloadPresenter.attachView(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        stopped = false;
        // The load is passed the application context rather than the activity. Slide is enabled
        // only when the fragment returns while still in edit mode.
        presenter.load(getActivity().getApplicationContext(), sortOrder);
        if (modeChanger == null || !modeChanger.isEditing()) {
            listView.setSlideEnable(false);
        } else {
            listView.setSlideEnable(true);
        }
    }

    @Override
    public void showTrackList(List<SongInfo> ts) {
        tracks.clear();
        tracks.addAll(ts);
        trackAdapter.setSongs(tracks);
        getFragmentController().notifyDataChange();
        // Pruning runs after tracks is replaced so it compares against the new list. Buttons are
        // updated after pruning, because the delete button depends on checkedTracks.
        pruneCheckedTracks();
        updateButtons();
        updateFooter(ts.size());
        if (listState != null) {
            listView.onRestoreInstanceState(listState);
            listState = null;
        }
    }

    @Override
    public void refreshTrackList(HashMap<String, Track> obj) {
        // Refreshes are skipped while the fragment is not added or is being removed.
        if (isAdded() && !isRemoving()) {
            trackAdapter.refreshTracks(obj);
        }
    }

    @Override
    public void refreshList() {
        // Reloads only while an activity is attached, because the load needs its application
        // context.
        if (attachedActivity != null) {
            presenter.load(attachedActivity.getApplicationContext(), sortOrder);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (listView != null) {
            // Saved here and restored in showTrackList after the reload that onStart triggers.
            listState = listView.onSaveInstanceState();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops scrolling and recycles the holders before the presenters clear their data; onStart
        // loads again.
        stopped = true;
        listView.smoothScrollBy(0, 0);
        trackAdapter.recycleHolders();
        presenter.clearData();
        downloadPresenter.clearData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.release();
        downloadPresenter.release();
        if (popupWindow != null) {
            popupWindow = null;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
        // A click plays the song at that index outside edit mode, and toggles its check inside
        // edit mode.
        if (!stopped) {
            if (modeChanger == null || !modeChanger.isEditing()) {
                presenter.playSong(index);
                return;
            }
            trackAdapter.toggleItem(index);
        }
    }

    @Override
    public void setShowingPopup(BasePopupWindow popup) {
        Logger.log("SavedSongsFragment setShowingPopup popupWindow:" + popup);
        popupWindow = popup;
        // Records which list position lies under the popup's offset, for the scroll listener to
        // compare against.
        if (popupWindow == null || listView == null) {
            popupPosition = -1;
        } else {
            Point offset = popupWindow.getOffset();
            popupPosition = listView.pointToPosition(offset.x, offset.y);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int index, long id) {
        // In edit mode a long press is not consumed and shows no song menu; otherwise the
        // presenter's menu result is returned.
        if (modeChanger == null || !modeChanger.isEditing()) {
            return presenter.showSongMenu(view, index);
        } else {
            return false;
        }
    }
}
