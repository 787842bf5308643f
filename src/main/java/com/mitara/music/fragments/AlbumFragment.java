/*
 * Shows the album library as a sectioned list or a grid that share one cursor, and handles
 * opening, playing, multi-selecting and deleting albums. reloadAlbums restarts a loader whose
 * cursor arrives in onLoadFinished. That method swaps the cursor into both adapters, switches
 * between the empty view and the content, sizes the quick bar and footers, and prunes the
 * selection. Title bar icons carry integer tags set by updateIconTags and updateIconsForMode, and
 * the click handlers switch on those tags. Deletion comes either from a swipe on one row or from
 * selection mode plus a confirm dialog; in list mode, rows animate out before the albums are
 * marked deleted. onActivityCreated uses selectAllCheckBox, so configureTitleBar must run before
 * it.
 */
package com.mitara.music.fragments;

import android.animation.Animator;
import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import android.widget.Toast;
import app.util.NonNullChecks;
import app.ui.adapter.AlbumCursorAdapter;
import app.ui.adapter.AlbumGridAdapter2;
import app.ui.holders.PlayerViewHolder;
import app.data2.Navigator;
import app.presenter.CompleteAlbumArtsPresenter;
import app.library.query.AlbumQuery;
import app.ui.quickbar.LetterGridListener;
import app.dj.DeleteZoneListener;
import app.ui.touch.GridTouchListener;
import app.ui.touch.ListTouchListener;
import app.music.util.AlbumSelection;
import app.music.util.FilterCursorLoader;
import app.music.util.Id3EditNavigator;
import app.music.util.IdeaPillsUtils;
import app.music.util.LayoutAnimations;
import app.music.util.ListGridAnimator;
import app.music.util.Logger;
import app.music.util.MusicUtils;
import app.music.util.MusicUtils2;
import app.music.util.PinyinUtils;
import app.music.util.SimpleAnimatorListener;
import app.music.util.ToastManager;

import com.mitara.music.ActivityState;
import com.mitara.music.R;
import com.mitara.music.SmartisanApplication;
import com.mitara.music.activities.CompleteAlbumArtsActivity;
import com.mitara.music.base.AnimationFragment;
import com.mitara.music.converter.IConverter;
import com.mitara.music.entity.Album;
import com.mitara.music.mvp.views.CompleteAlbumArtsView;
import com.mitara.music.tablet.base.BaseTouchListener;
import com.mitara.music.tablet.fragments.CompleteAlbumArtsTabletFragment;
import com.mitara.music.ui.widgets.DragSortListView;
import com.mitara.music.ui.widgets.EditableGridView;
import com.mitara.music.ui.widgets.ListViewFooter;
import com.mitara.music.ui.widgets.ModeChanger;
import com.mitara.music.utils.BucketHelper;
import com.mitara.music.utils.MultiDeleteAnimation;
import com.mitara.music.utils.OnConfirmCallback;
import com.mitara.music.views.StateLinearLayout;
import com.mitara.widget.smartList.HeadersListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import mitara.app.MenuDialog;
import mitara.widget.TitleBar;
import mitara.widget.letters.QuickBarEx;

/**
 * Implements many callback interfaces, so the list, grid, loader, bucket helper and presenter all
 * call back into this one object; the presenter's view role is served by showAlbumList.
 */
public class AlbumFragment extends AnimationFragment implements LoaderManager.LoaderCallbacks<Cursor>,
        AbsListView.OnScrollListener, AdapterView.OnItemClickListener, DragSortListView.SlideActionListener, BucketHelper.BucketListener,
        DragSortListView.MoveListener, DragSortListView.RemoveAnimatorListener, AdapterView.OnItemLongClickListener,
        CompleteAlbumArtsView {

    /**
     * Turns cursor rows into Album entities and supplies the loader used by onCreateLoader and
     * reenabled in onStart and reloadRunnable.
     */
    private IConverter<Album> albumConverter;
    /**
     * Single holder of selection mode and the selected albums; both adapters get this same object
     * in their constructors, so a check in either view lands in one set.
     */
    private AlbumSelection selectionState;
    /**
     * Animates list rows into and out of editing. It is built with the id of the row parent view
     * it looks for.
     */
    private ModeChanger modeChanger;
    private MenuDialog menuDialog;
    private HeadersListView headersListView;
    private EditableGridView gridView;
    private QuickBarEx quickBar;
    private TitleBar titleBar;
    private CheckBox selectAllCheckBox;
    /**
     * Display-mode flag read from stored state in configureTitleBar and used to set the checkbox;
     * a checked box means list mode, unchecked means grid mode.
     */
    private boolean selectAllChecked;
    private ListViewFooter listFooter;
    private FrameLayout listFrame;
    /**
     * Last count passed to updateFooter. It is reused when the mode checkbox flips, so the newly
     * shown footer gets the same total without re-reading the cursor.
     */
    private int footerCount = 0;
    private View emptyView;
    /**
     * Hidden together with listFrame when the loaded cursor is empty, and shown again when rows
     * arrive.
     */
    private View contentView2;
    /**
     * The four title icons each hold an Integer action tag, -1 until updateIconTags assigns one.
     * Every click handler unboxes the tag, so it must be set before the icon is shown.
     */
    private ImageView leftIcon = null;
    private ImageView firstRightIcon = null;
    private ImageView secondRightIcon = null;
    private ImageView thirdRightIcon = null;
    private ListViewFooter gridFooter;
    private StateLinearLayout leftActionButton;
    private StateLinearLayout rightActionButton;
    private AlbumCursorAdapter albumListAdapter;
    private AlbumGridAdapter2 gridAdapter = null;
    /**
     * Read from the arguments; when set, the idle title bar shows a back icon and three right
     * icons instead of an edit icon.
     */
    private boolean isTabFromMore;
    /**
     * Starts as a fresh instance and is replaced by the one in the arguments when present; isIdle
     * gates swipe removal, touch listeners and icon updates.
     */
    private ActivityState activityState = new ActivityState();
    /**
     * True while the grid is shown. It decides which adapter receives selection toggles and
     * whether deletes animate list rows or mark albums directly.
     */
    private boolean gridMode;
    /**
     * Scroll states captured in onPause and applied once in onActivityCreated, then cleared so
     * they are not reapplied later.
     */
    private Parcelable savedListState;
    private Parcelable savedGridState;
    private DeleteZoneListener removeItemListener;
    /**
     * Kept so handleBackPressed can cancel a running multi-row delete; null until the first
     * animated delete.
     */
    private MultiDeleteAnimation<HeadersListView> deleteAnimation;
    private CompleteAlbumArtsPresenter completeAlbumArtsPresenter;
    /**
     * Last album list handed in by the presenter; passed as a serializable extra to the complete
     * album arts screens.
     */
    private List<Album> albumList = new ArrayList<Album>();
    /**
     * Last cursor delivered by the loader, the same one both adapters hold. Positions in click,
     * edit and remove callbacks index this cursor.
     */
    private Cursor cursor;
    private ListGridAnimator listGridSwitcher; // Helper to do most of the animation work for switching between list and grid mode
    /**
     * True until the first switch to grid, and reset in onActivityCreated; together with
     * selectAllChecked it decides whether the grid fades in.
     */
    private boolean animateOnLayout = true;
    /**
     * Both touch listeners are created only in compact mode and stay null otherwise; the set
     * methods below do nothing outside compact mode.
     */
    private GridTouchListener gridTouchListener;
    private ListTouchListener listTouchListener;

    /**
     * The adapters report the current checked set through this, so the tag-2 title icon can follow
     * whether anything is selected.
     */
    public interface OnCheckItemChangedListener {
        void onChanged(Set<Album> checkedItems);
    }

    /**
     * Builds the non-view helpers here so they outlive view recreation; the confirm dialog needs
     * the activity context as soon as the fragment is created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        albumConverter = new AlbumQuery();
        selectionState = new AlbumSelection();
        modeChanger = new ModeChanger(R.id.rl_list_item_parent);

        createMenuDialog();

        // Without arguments, activityState keeps its default instance and isTabFromMore stays
        // false.
        if (args != null) {
            activityState = args.getParcelable("activity_state");
            isTabFromMore = args.getBoolean("is_tab_from_more", false);
        }

        // The presenter later calls showAlbumList after each loadAlbums from onLoadFinished; it is
        // released in onStop.
        completeAlbumArtsPresenter = new CompleteAlbumArtsPresenter();
        completeAlbumArtsPresenter.init();
        completeAlbumArtsPresenter.attachView(this);
    }

    /**
     * Copies every argument key into the saved bundle, or nothing when there are no arguments,
     * before the base class adds its own state.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        Bundle args = null;
        if (getArguments() != null) {
            args = getArguments();
        } else {
            args = new Bundle();
        }
        outState.putAll(args);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onBackPressed() {
        return handleBackPressed();
    }

    /**
     * In selection mode this cancels every running animation before leaving edit mode and consumes
     * the back press; otherwise it returns false so the caller handles back.
     */
    public boolean handleBackPressed() {
        if (selectionState.isSelectionMode()) {
            // Null until animateDelete has run at least once.
            if (deleteAnimation != null) {
                deleteAnimation.cancelAnimation();
            }
            headersListView.cancelSlideRemove(); // 取消滑动删除
            modeChanger.cancelAnimation();
            hideLetterGrid();
            disableListMove();
            // exitEditMode must run before updateIconsForMode, because the icon update reads
            // isSelectionMode to choose the done/delete layout.
            exitEditMode();
            updateIconsForMode(); // 更新图标状态
            return true;
        }
        return false;
    }

    /**
     * Called by BucketHelper, registered in onStart and removed in onStop; every change triggers a
     * full loader restart.
     */
    @Override
    public void onChanged() {
        reloadAlbums();
    }

    /**
     * Releases the list/grid animator and drops view references. onPause and the touch-listener
     * setters check headersListView or gridView for null after this.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (listGridSwitcher != null) {
            listGridSwitcher.release();
        }

        listFooter = null;
        gridFooter = null;
        headersListView = null;
        gridView = null;
        quickBar = null;
    }

    /**
     * Builds views, footers, adapters and swipe callbacks; onActivityCreated later attaches
     * adapters and listeners in that order.
     */
    @Override
    public void initContentView(LayoutInflater inflater, ViewGroup container) {
        boolean isPortrait = isLayoutMode(getActivity());
        // isLayoutMode selects album_fragment2; the same check later picks the tablet album editor
        // and the tablet complete album arts screen.
        View view = inflater.inflate(isPortrait ? R.layout.album_fragment2 : R.layout.album_fragment, container, true);

        emptyView = view.findViewById(R.id.empty_view);
        listFrame = (FrameLayout) view.findViewById(R.id.list_frame);

        bindActionButtons(view);

        // A separate footer per view, because updateFooter shows at most one of them depending on
        // gridMode.
        listFooter = new ListViewFooter(getActivity());
        gridFooter = new ListViewFooter(getActivity());

        headersListView = (HeadersListView) view.findViewById(R.id.list_view);
        headersListView.setBackgroundResource(R.drawable.activity_bg_tablet_left);
        if (null != listFooter) {
            listFooter.hide();
        }
        // The footer is added before onActivityCreated sets the adapter, the order ListView has
        // long required, and is registered as not selectable.
        headersListView.addFooterView(listFooter, null, false);

        // Both adapters start without a cursor and receive the loader's cursor together in
        // onLoadFinished, so switching modes never needs a reload.
        albumListAdapter = new AlbumCursorAdapter(getActivity(), R.layout.track_list_item_view, null, // cursor
                new String[] {}, new int[] {}, 0, albumConverter, selectionState, headersListView);

        gridAdapter = new AlbumGridAdapter2(getActivity(), R.layout.track_grid_item, null, // cursor
                new String[] {}, new int[] {}, 0, albumConverter, selectionState);

        // 为左滑删除list动画设置回调
        headersListView.setReadyToRemoveListener(new DragSortListView.OnReadyToRemoveListener() {
            // Swipe-removal callbacks from the list. A touch while the letter grid is open closes
            // the grid and returns true; onReady hides the quick bar only once the grid is closed;
            // onFinish restores it with the same 30-row rule used in onLoadFinished.
            @Override
            public boolean onTouched() {
                if (!quickBar.isLetterGridHidden()) {
                    quickBar.hideLetterGrid();
                    return true;
                }
                return false;
            }

            @Override
            public void onStartRemove() {
                // Play buttons stay disabled during a swipe removal until the next onLoadFinished
                // sets them again.
                leftActionButton.setEnabled(false);
                rightActionButton.setEnabled(false);
            }

            @Override
            public boolean onReady() {
                if (quickBar.isLetterGridHidden()) {
                    quickBar.setVisibility(View.GONE);
                    return true;
                }
                return false;
            }

            @Override
            public void onFinish() {
                // Before the first load, cursor is null and the quick bar keeps its current
                // visibility.
                if (cursor != null) {
                    if (cursor.getCount() > 30) {
                        quickBar.setVisibility(View.VISIBLE);
                    } else {
                        quickBar.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public boolean isSheletered() {
                return quickBar.isLetterGridShown();
            }
        });
        // In compact mode the touch listener takes over list gestures, including long clicks;
        // otherwise a plain long-click listener is used.
        if (isCompactMode(getActivity())) {
            listTouchListener = new ListTouchListener(getActivity(), 2, headersListView);
            listTouchListener.setOnMouseButtonClickListener(this);
            listTouchListener.setOnVoiceCommandListener(this);
            listTouchListener.setHeaderTouchEnabled(true);
            setListTouchListener(listTouchListener);
        } else {
            headersListView.setOnItemLongClickListener(this);
        }
        // This fragment receives both the remove animation events and the slide actions (edit,
        // delete, checkTo) from the list.
        headersListView.setRemoveAnimatorListener(this);
        headersListView.setSlideActionListener(this);
        // Its dialog is cancelled in onPause and in every onLoadFinished, so a prompt never
        // outlives the rows it was opened for.
        removeItemListener = new DeleteZoneListener(getActivity(), 1, headersListView);
        headersListView.setRemoveItemListener(removeItemListener);

        gridView = (EditableGridView) view.findViewById(R.id.grid);
        if (null != gridFooter) {
            gridFooter.hide();
        }
        // Added before the grid adapter is set in onActivityCreated, as with the list footer.
        gridView.addFooterView(gridFooter, null, false);

        // Given both views, the image and title view ids it pairs between list rows and grid
        // cells, and the list adapter.
        listGridSwitcher = new ListGridAnimator(headersListView, gridView, R.id.listview_item_image, R.id.gridview_image,
                R.id.tv_album_name, albumListAdapter);

        quickBar = (QuickBarEx) view.findViewById(R.id.quick_bar);
        // Letter selection goes through quickBarListener, which jumps the list to the first album
        // of that letter.
        quickBar.setLongPressEnabled(false);
        quickBar.setQBListener(quickBarListener);

        // Passes the idle flag and the three views to the base class.
        setContainers(activityState.isIdle(), headersListView,
                gridView, quickBar);

        setupTouchListener(headersListView,
                albumListAdapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Swipe removal is allowed only when idle and not selecting; otherwise resetEditViews
        // disables it and switches to multiple choice.
        if (activityState.isIdle() && !selectionState.isSelectionMode()) {
            headersListView.setRemoveEnabled(true);
        } else {
            resetEditViews();
        }

        animateOnLayout = true;
        // This listener is replaced a few lines below by the fragment itself, whose onScroll and
        // onScrollStateChanged forward to the adapter, so the adapter still gets the events.
        headersListView.setOnScrollListener(albumListAdapter);
        headersListView.setAdapter(albumListAdapter);
        headersListView.setOnItemClickListener(this);
        albumListAdapter.setOnCheckItemChangedListener(checkItemChangedListener);

        // Also clears ListGridAnimator translate positions on each scroll state change (see
        // onScrollStateChanged).
        headersListView.setOnScrollListener(this);
        headersListView.setMoveListener(this);

        gridView.setAdapter(gridAdapter);
        gridView.setOnItemClickListener(this);
        gridView.setOnScrollListener(gridAdapter);
        gridAdapter.setOnCheckItemChangedListener(checkItemChangedListener);

        // load data async
        reloadAlbums();

        // 设置滑动删除的回调
        albumListAdapter.setSlideActionListener(this);
        // The adapter reports slide actions back to this fragment and needs the list to locate
        // rows.
        albumListAdapter.setListView(headersListView);
        // The grid draws its check boxes from this flag; the icon click handlers call it again
        // after each mode change.
        gridView.updateEditState(selectionState.isSelectionMode());
        // Drag-to-select support for the grid. Every call toggles, so dragging back over a cell
        // unchecks it again.
        gridView.setCheckChangeListener(new EditableGridView.CheckChangeListener() {

            @Override
            public void toggleSelect(int pos) {
                gridAdapter.toggleSelection(pos);
            }

            @Override
            public void releaseFirstDownView(int pos) {
                // Converts an adapter position to a child index; negative means the cell has
                // scrolled off above, and getChildAt returns null past the last child.
                int vpos = pos - gridView.getFirstVisiblePosition();
                if (vpos < 0) {
                    return;
                }
                View child = gridView.getChildAt(vpos);
                if (child != null) {
                    PlayerViewHolder holder = (PlayerViewHolder) child.getTag();
                    if (holder == null) {
                        return;
                    }
                    holder.cover.setPressed(false);
                }
            }

            // Toggles a range after a drag, excluding start. Example: checkState true, start 3,
            // end 6 toggles 4, 5 and 6; checkState false, start 5, end 2 toggles 4, 3 and 2.
            @Override
            public void onCheckChange(int start, int end, boolean checkState) {
                if (checkState) {
                    if (start >= end) {
                        return;
                    }
                    for (int i = start + 1; i <= end; i++) {
                        gridAdapter.toggleSelection(i);
                    }
                } else {
                    // With start 0 there is no cell before it to toggle.
                    if (start < 1) {
                        return;
                    }
                    for (int n = start - 1; n >= end; n--) {
                        gridAdapter.toggleSelection(n);
                    }
                }
            }
        });
        // In compact mode grid taps arrive as indexes from the touch listener and take the same
        // handleItemClick path as normal item clicks.
        if (isCompactMode(getActivity())) {
            gridTouchListener = new GridTouchListener(getActivity(), 2, gridView, albumListAdapter);
            gridTouchListener.setOnVoiceCommandListener(this);
            gridTouchListener.setOnMouseButtonClickListener(this);
            gridTouchListener.setOnItemClickListener(new BaseTouchListener.OnItemClickListener() {

                @Override
                public void onItemClick(int index) {
                    Logger.debug("AlbumFragment onItemClick position:" + index);
                    handleItemClick(index);
                }
            });
            setGridTouchListener(gridTouchListener);
        }
        // The checkbox listener runs only if this call changes the checked value; checked selects
        // list mode and unchecked selects grid mode.
        selectAllCheckBox.setChecked(!selectAllChecked);

        // cursor survives view recreation because onDestroyView does not clear it, so new adapters
        // get data immediately instead of waiting for the reload.
        if (cursor != null) {
            albumListAdapter.swapCursor(cursor);
            gridAdapter.swapCursor(cursor);
        }

        // Each saved state is applied once and then cleared.
        if (null != savedListState) {
            headersListView.onRestoreInstanceState(savedListState);
            savedListState = null;
        }

        if (null != savedGridState) {
            gridView.onRestoreInstanceState(savedGridState);
            savedGridState = null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered here and removed in onStop, so bucket changes reload only while started.
        BucketHelper.getInstance(getActivity()).addListener(this);
        // Lets the next load reach the callbacks again.
        albumConverter.getLoader().setEnabled(true);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Released on every stop, although the presenter is created only once in onCreate.
        completeAlbumArtsPresenter.release();
        // Hides the letter grid without animation; passing false appears to skip it.
        if (quickBar.getVisibility() == View.VISIBLE && quickBar.isLetterGridShow()) {
            quickBar.hideLetterGrid(false);
        }
        // Closes any row left slid open, then unregisters from bucket changes and removes a
        // pending delayed reload through onUnbind.
        headersListView.closeSlidItem();
        BucketHelper.getInstance(getActivity()).removeListener(this);
        onUnbind();
    }

    @Override
    public void onResume() {
        super.onResume();

        enableListMove();

        // Same gate as onActivityCreated: swipe removal only when idle and not selecting, with any
        // open row closed otherwise.
        if (selectionState.isSelectionMode() || !activityState.isIdle()) {
            headersListView.setRemoveEnabled(false);
            headersListView.closeSlidItem();
        } else {
            headersListView.setRemoveEnabled(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // headersListView is null after onDestroyView; both scroll states are saved together, and
        // list moving is turned off until onResume.
        if (null != headersListView) {
            savedListState = headersListView.onSaveInstanceState();
            savedGridState = gridView.onSaveInstanceState();
            disableListMove();
        }
        // Dismisses an open delete-zone prompt so it does not linger across the pause.
        if (removeItemListener != null) {
            removeItemListener.cancelDialog();
        }
    }

    /**
     * Slide-action callback; the row position indexes the loaded cursor.
     */
    @Override
    public void edit(int i) {
        Album album = albumConverter.getEntity(cursor, i);
        // Layout mode opens the tablet album editor; otherwise the tag editor is opened with a
        // trailing 0.
        boolean isPortrait = isLayoutMode(getActivity());
        if (isPortrait) {
            Id3EditNavigator.openAlbumEditorTablet(AlbumFragment.this, album);
        } else {
            Id3EditNavigator.editAlbumTags(AlbumFragment.this, album, 0);
        }
    }

    /**
     * Slide-action delete of one row. The grid path marks the album deleted at once and refreshes;
     * the list path animates the row out first.
     */
    @Override
    public void delete(int position) {
        AdapterView<?> listView;
        if (gridMode) {
            listView = gridView;
        } else {
            listView = headersListView;
        }
        // The adapter of the currently shown view is asked, so the position must come from that
        // view.
        ListAdapter adapter = (ListAdapter) listView.getAdapter();
        Object item = adapter.getItem(position);
        // Items that are not Album entities are ignored.
        if (item == null || !(item instanceof Album)) {
            return;
        }
        Album album = (Album) item;
        HashSet<Album> selAlbum = new HashSet<Album>();
        selAlbum.add(album);
        // In grid mode the single-album set also goes to checkItemChangedListener, which enables
        // the tag-2 icon.
        if (gridMode) {
            MusicUtils.markDeletedAsync(SmartisanApplication.getApplication(), selAlbum, 1);
            if (checkItemChangedListener != null) {
                checkItemChangedListener.onChanged(selAlbum);
            }
            gridAdapter.notifyDataSetChanged();
        } else {
            animateDelete(selAlbum, true);
        }
    }

    /**
     * Presenter callback after loadAlbums. The tag-5 icon is enabled only when this list and the
     * current cursor both have albums.
     */
    @Override
    public void showAlbumList(List<Album> albums) {
        albumList = albums;
        if (albumList.size() > 0 && hasCursorData()) {
            setOverflowIconEnabled(true);
        } else {
            setOverflowIconEnabled(false);
        }
    }

    /**
     * Builds one Album per cursor row through the list adapter, in cursor order; needs cursor to
     * be non-null.
     */
    private ArrayList<Album> getAllAlbums() {
        int len = cursor.getCount();
        ArrayList<Album> albumList = new ArrayList<Album>();
        for (int i = 0; i < len; i++) {
            albumList.add(albumListAdapter.getEntity(i));
        }
        return albumList;
    }

    /**
     * The positive button runs performDelete through deleteClickListener; cancelling restores the
     * tracks already marked in showDeleteConfirm.
     */
    private void createMenuDialog() {
        Activity activity = getActivity();
        NonNullChecks.requireNonNull(activity);
        Context context = activity;
        menuDialog = new MenuDialog(context);
        menuDialog.setTitle(R.string.delete_album_title_text);
        menuDialog.setPositiveButton(R.string.dialog_delete_conform, deleteClickListener);
        menuDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                Activity activity = getActivity();
                NonNullChecks.requireNonNull(activity);
                MusicUtils.restoreDeletedTracks(activity);
            }
        });
    }

    private void deleteAlbums(HashSet<Album> selAlbums) {
        if (selAlbums != null && !selAlbums.isEmpty()) {
            MusicUtils.markDeletedAsync(SmartisanApplication.getApplication(), selAlbums, 1);
        }
        // While deferDelete is set during the confirm flow, the selection is kept so the dialog's
        // later delete still finds it; otherwise both adapters clear their selection.
        if (!MusicUtils.deferDelete) {
            albumListAdapter.clearSelection();
            gridAdapter.clearSelection();
        }
    }

    /**
     * Splits cursor positions into rows to delete and rows to keep, then works out which section
     * headers lose all their rows. Example: A1, A2 in section A and B1 in section B with {A2, B1}
     * selected gives delete [1, 2], keep [0], and only header B removed.
     */
    private void animateDelete(final HashSet<Album> selAlbums, final boolean fromGesture) {
        ArrayList<Album> allAlbums = getAllAlbums();

        final HashSet<Album> deletedAlbums = new HashSet<Album>();
        final HashSet<String> deleteSections = new HashSet<String>();
        ArrayList<Integer> deletePositionList = new ArrayList<Integer>();
        final ArrayList<Integer> keepPositionList = new ArrayList<Integer>();

        // Deleted albums are removed from allAlbums, so the list left afterwards holds only
        // survivors for the section check below.
        Iterator<Album> it = allAlbums.iterator();
        int i = 0;
        for (; it.hasNext(); i++) {
            Album album = it.next();
            if (selAlbums.contains(album)) {
                deletePositionList.add(i);
                deletedAlbums.add(album);
                if (!deleteSections.contains(album.getSection())) {
                    deleteSections.add(album.getSection());
                }
                it.remove();
            } else {
                keepPositionList.add(i);
            }
        }
        // i ends at the row count. When there are more than 8 rows, the position just past the
        // last album is added to the keep list.
        int orgLen = i;
        if (orgLen > 8) {
            keepPositionList.add(orgLen);
        }
        if (allAlbums.isEmpty()) {
            allAlbums.clear();
        }
        // Collects each deleted section that still has a surviving album; removing those leaves
        // only the headers whose every row is being deleted.
        HashSet<String> sections = new HashSet<String>();
        Iterator<String> sectionIterator = deleteSections.iterator();
        while (sectionIterator.hasNext()) {
            String section = sectionIterator.next();
            Iterator<Album> albumIterator = allAlbums.iterator();
            while (albumIterator.hasNext()) {
                Album album = albumIterator.next();
                if (TextUtils.equals(album.getSection(), section)) {
                    sections.add(section);
                }
            }
        }
        deleteSections.removeAll(sections);
        // The list is told which headers vanish so it can animate them with the rows.
        headersListView.setDeletedHeaderSections(deleteSections);

        // Stored in the field so a back press can cancel it mid-animation.
        deleteAnimation = new MultiDeleteAnimation<HeadersListView>(headersListView, true) {
            @Override
            public void onDeleteFinished() {
                // Filters the cursor in place to the kept positions, so the list shows survivors
                // right away, before any reload.
                if (cursor instanceof FilterCursorLoader.FilteredCursor) {
                    ((FilterCursorLoader.FilteredCursor) cursor).applyFilter(keepPositionList);
                }
                // The footer count comes from the keep list size, which includes the extra
                // position added when there were more than 8 rows.
                updateFooter(keepPositionList.size());
                albumListAdapter.notifyDataSetChanged();
                // The selection path deletes from selectionState, which also clears the selection;
                // the swipe path deletes only the albums captured here.
                if (!fromGesture) {
                    deleteSelectedAlbums();
                } else {
                    deleteAlbums(deletedAlbums);
                }
            }

            @Override
            public void onDeleteStarted() {
            }
        };
        MultiDeleteAnimation<HeadersListView> multiDelete = deleteAnimation;
        // Passes the survivor count, then the vanishing headers, then both position lists.
        multiDelete.setDeleteMode(allAlbums.size());
        multiDelete.setHeaderTags(deleteSections);
        multiDelete.startDelete(deletePositionList, keepPositionList);
    }

    /**
     * Enters selection, then sets tags, so the tag-2 icon exists before it is disabled until
     * something is checked.
     */
    private void beginEdit() {
        selectionState.enterSelection();
        updateIconTags();
        setEditIconEnabled(false);
        boolean isOverScroll = false;
        // If a row was slid open, the list edit animation waits 250 ms for it to close; otherwise
        // it starts on the next loop. animatorListener reloads when the animation ends.
        isOverScroll = headersListView.isItemSlidOpen();
        headersListView.closeSlidItem();
        resetEditViews();
        if (!gridMode) {
            headersListView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    modeChanger.startEditing(headersListView, animatorListener);
                }
            }, isOverScroll ? 250 : 0);
        } else {
            // In grid mode no animation runs; redrawing picks up the check boxes for the new
            // selection state.
            gridView.invalidateViews();
        }
    }

    /**
     * restartLoader with id 0 drops any running query and starts a new one through onCreateLoader;
     * results arrive in onLoadFinished.
     */
    private void reloadAlbums() {
        getLoaderManager().restartLoader(0, null, this);
    }

    /**
     * Edit mode disables play buttons and swipe removal and lets the list hold several checked
     * rows.
     */
    private void resetEditViews() {
        leftActionButton.setEnabled(false);
        rightActionButton.setEnabled(false);
        headersListView.setRemoveEnabled(false);
        headersListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
    }

    private void enableListMove() {
        headersListView.setAllowToMove(true);
    }

    private void disableListMove() {
        headersListView.setAllowToMove(false);
    }

    @Override
    public boolean hasEditButton() {
        return true;
    }

    /**
     * Only list mode has a footer animation. Eight is the lowest count that shows the list footer,
     * so at exactly 8 a removal hides it, here over 200 ms.
     */
    @Override
    public Animator getFooterAnimator() {
        if (gridMode) {
            return null;
        }
        if (footerCount == 8
                && null != listFooter
                && listFooter.isVisible()) {
            return listFooter.getHideAnimatorWithDuration(200);
        }
        return null;
    }

    /**
     * Forwarded by hand because the fragment replaced the adapter as the list's scroll listener.
     */
    @Override
    public void onScrollStateChanged(AbsListView listview, int scrollState) {
        albumListAdapter.onScrollStateChanged(listview, scrollState);
        if (listGridSwitcher != null) {
            listGridSwitcher.clearTranslatePosition();
        }
    }

    /**
     * Only forwards to the adapter so it sees the same scroll events it would get as the listener.
     */
    @Override
    public void onScroll(AbsListView listview, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        albumListAdapter.onScroll(listview, firstVisibleItem, visibleItemCount, totalItemCount);

    }

    private void hideLetterGrid() {
        if (quickBar.isLetterGridShown()) {
            quickBar.hideLetterGrid();
        }
    }

    /**
     * Each new cursor may shift positions, so an open delete-zone prompt is cancelled first. The
     * footer is updated even for a null cursor, where it counts 0.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

        if (removeItemListener != null) {
            removeItemListener.cancelDialog();
        }
        updateFooterFromCursor(data);
        if (data == null) {
            return;
        }
        // An empty result hides the list frame and second content view behind the empty view and
        // disables both play buttons.
        if (data.getCount() <= 0) {
            leftActionButton.setEnabled(false);
            rightActionButton.setEnabled(false);
            listFrame.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            contentView2.setVisibility(View.GONE);
        } else {
            listFrame.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            contentView2.setVisibility(View.VISIBLE);
            // With data, play buttons are enabled only when idle and not selecting.
            if (!activityState.isIdle() || selectionState.isSelectionMode()) {
                leftActionButton.setEnabled(false);
                rightActionButton.setEnabled(false);
            } else {
                leftActionButton.setEnabled(true);
                rightActionButton.setEnabled(true);
            }
        }
        // Set on the list adapter before the new cursor is swapped in.
        albumListAdapter.setScrollState(4);
        albumListAdapter.swapCursor(data);
        gridAdapter.swapCursor(data);

        // Stored after both swaps; refreshAfterCursor and later callbacks read this field.
        cursor = data;

        // The quick bar appears only above 30 albums, the same rule the swipe callbacks use.
        if (data.getCount() > 30) {
            quickBar.setVisibility(View.VISIBLE);
        } else {
            quickBar.setVisibility(View.GONE);
        }
        refreshAfterCursor(data);
        // Asks the presenter for its album list, which comes back through showAlbumList.
        completeAlbumArtsPresenter.loadAlbums();
        headersListView.setLoading(false);
    }

    /**
     * Runs after cursor is set. In selection mode it drops selected albums no longer present and
     * sets the tag-2 icon from what remains; an empty cursor ends edit mode.
     */
    private void refreshAfterCursor(Cursor data) {
        updateIconTags();
        if (selectionState.isSelectionMode()) {
            syncSelectionWithCursor(data);
            if (selectionState.getSelectedAlbums().size() > 0) {
                setEditIconEnabled(true);
            } else {
                setEditIconEnabled(false);
            }
        }

        // With rows, the left icon and the tag-3 icon are enabled.
        if (cursor != null && !cursor.isClosed() && cursor.getCount() > 0) {
            leftIcon.setEnabled(true);
            setDeleteIconEnabled(true);
        } else {
            // With no rows, edit mode ends; then tab-from-more disables the tag-3 icon, and other
            // cases disable the left icon.
            if (selectionState.isSelectionMode()) {
                exitEditMode(); // 退出编辑模式
            }
            updateIconsForMode(); // 更新图标状态
            if (isTabFromMore) {
                setDeleteIconEnabled(false);
            } else {
                leftIcon.setEnabled(false);
            }
        }
    }

    /**
     * Keeps only selected albums still present in the new data, compared with Album.equals.
     * Requires the list adapter to already hold data.
     */
    private void syncSelectionWithCursor(Cursor data) {
        // Reads entities through the list adapter, which onLoadFinished has just given this
        // cursor; the count comes from data.
        int len = data.getCount();
        ArrayList<Album> current = new ArrayList<Album>();
        for (int j = 0; j < len; j++) {
            current.add(albumListAdapter.getEntity(j));
        }
        ArrayList<Album> retainList = new ArrayList<Album>();
        for (Album album : selectionState.getSelectedAlbums()) {
            if (current.contains(album)) {
                retainList.add(album);
            }
        }

        // Changed in place, so the set from selectionState stays the same object. Example: {X, Y}
        // selected and only X reloaded leaves {X}.
        selectionState.getSelectedAlbums().clear();
        selectionState.getSelectedAlbums().addAll(retainList);
    }

    /**
     * Shared by list clicks, grid clicks and compact-mode grid taps; the position is used both as
     * an adapter index and as a cursor index.
     */
    private void handleItemClick(int position) {
        if (selectionState.isSelectionMode()) { // 编辑模式
            if (gridMode) {
                gridAdapter.toggleSelection(position);
            } else {
                albumListAdapter.toggleItem(position);
            }
        } else { // 非编辑模式
            // Outside edit mode the album is read from the cursor; a null entity does nothing.
            Album album = albumConverter.getEntity(cursor, position);
            if (album == null) {
                return;
            }

            Bundle b = new Bundle();
            b.putString("leftKey", getString(R.string.album));
            b.putInt("album_track_type", 0);
            b.putParcelable("album_entity", album);

            openAlbumTrack(b);
        }
    }

    /**
     * The parent fragment must be a FragmentController; the track fragment is pushed onto its
     * stack.
     */
    private void openAlbumTrack(Bundle b) {
        FragmentController fragmentController = (FragmentController) getParentFragment();
        AlbumTrackFragment fragment = new AlbumTrackFragment();
        fragment.setArguments(b);
        fragmentController.addFragmentToStack(fragment);
    }

    /**
     * Creates the icons with placeholder images and tag -1; updateIconTags and updateIconsForMode
     * at the end assign the real images and tags.
     */
    @Override
    public void configureTitleBar(TitleBar titleBar) {
        this.titleBar = titleBar;
        if (MusicUtils2.isMusicTabletMain(getActivity())) {
            titleBar.setShadowVisible(false);
        }
        // 设置标题栏中间标题
        titleBar.setCenterText(R.string.album);
        // This left icon is also enabled and disabled by refreshAfterCursor from the cursor's row
        // count.
        leftIcon = titleBar.addLeftImageView(mitara.R.drawable.sym_action_edit_normal);
        leftIcon.setTag(-1);

        firstRightIcon = titleBar.addRightImageView(R.drawable.sym_action_search_normal, 0);
        firstRightIcon.setTag(-1);

        secondRightIcon = titleBar.addRightImageView(R.drawable.sym_action_search_normal, 1);
        secondRightIcon.setTag(-1);

        thirdRightIcon = titleBar.addRightImageView(R.drawable.sym_action_search_normal, 2);
        thirdRightIcon.setTag(-1);

        Activity checkBoxActivity = getActivity();
        NonNullChecks.requireNonNull(checkBoxActivity);
        Context context = checkBoxActivity;
        // The checkbox is the list/grid switch and is placed in the title bar with wrap-content
        // size.
        selectAllCheckBox = new CheckBox(context, null);
        selectAllCheckBox.setButtonDrawable(R.drawable.check_box_selector);
        RelativeLayout.LayoutParams checkBoxParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        selectAllCheckBox.setLayoutParams(checkBoxParams);
        Activity stateActivity = getActivity();
        NonNullChecks.requireNonNull(stateActivity);
        // Stored display state decides the initial checked value and, later, whether the grid
        // fades in.
        selectAllChecked = MusicUtils.getAlbumState(stateActivity);
        selectAllCheckBox.setChecked(selectAllChecked);
        selectAllCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton view, boolean isChecked) {
                // Each branch sets gridMode before updateFooter, so the footer of the target mode
                // is shown. Example: 10 albums show the list footer (8 or more) but no grid footer
                // (under 12).
                if (isChecked) {
                    gridMode = false;
                    // The stored state is written as the negation of the new checked value in both
                    // branches.
                    updateFooter(footerCount);
                    listGridSwitcher.switchToList();
                    Activity activity = getActivity();
                    NonNullChecks.requireNonNull(activity);
                    MusicUtils.setAlbumState(activity, !isChecked);
                } else {
                    // Before switching to grid, any open row and the letter grid are closed, since
                    // neither applies to the grid.
                    gridMode = true;
                    updateFooter(footerCount);
                    if (headersListView != null) {
                        headersListView.closeSlidItem();
                    }
                    hideLetterGrid();
                    // Fades the grid in when the stored state was unchecked or after the first
                    // grid switch; animateOnLayout stays false afterwards until onActivityCreated
                    // resets it.
                    final boolean shouldFadeOut = !selectAllChecked || !animateOnLayout;
                    if (shouldFadeOut) {
                        gridView.setLayoutAnimation(LayoutAnimations.createFadeLayoutController());
                    }
                    listGridSwitcher.switchToGrid(shouldFadeOut);
                    animateOnLayout = false;
                    Activity activity = getActivity();
                    NonNullChecks.requireNonNull(activity);
                    MusicUtils.setAlbumState(activity, !isChecked);
                }
            }
        });
        titleBar.addRightView(selectAllCheckBox);
        // Tag 0 leaves edit mode, 1 goes back, 3 enters edit mode. After any tag, grid edit state,
        // icons and touch listeners are refreshed, and the touch listeners detach while selecting.
        leftIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The tag must be an Integer here; every icon gets one in configureTitleBar.
                switch (((Integer) leftIcon.getTag()).intValue()) {
                    case 0:
                        hideLetterGrid();
                        exitEditMode();
                        break;

                    case 1:
                        Activity activity = getActivity();
                        if (null != activity) {
                            activity.onBackPressed();
                        }
                        break;

                    // List moving is enabled before beginEdit starts the edit animation.
                    case 3:
                        hideLetterGrid();
                        enableListMove();
                        beginEdit();
                        break;

                    default:
                        break;
                }
                gridView.updateEditState(selectionState.isSelectionMode());
                updateIconsForMode();
                setGridTouchListener(gridTouchListener);
                setListTouchListener(listTouchListener);
            }
        });
        // The three right icons run the same switch, so an action works in whichever slot
        // updateIconsForMode put it.
        firstRightIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (((Integer) firstRightIcon.getTag()).intValue()) {
                    // Tag 2 starts the delete confirmation for the current selection.
                    case 2:
                        showDeleteConfirm(v);
                        break;

                    // Tag 3 enters edit mode. The tag-2 delete icon is disabled again after the
                    // icon update, until a row is checked.
                    case 3:
                        hideLetterGrid();
                        enableListMove();
                        beginEdit();
                        gridView.updateEditState(selectionState.isSelectionMode());
                        updateIconsForMode();
                        setEditIconEnabled(false);
                        break;

                    case 4:
                        Activity activity = getActivity();
                        NonNullChecks.requireNonNull(activity);
                        Navigator.openSearch(activity);
                        break;
                    // Tag 5 opens complete album arts as a stacked fragment in layout mode,
                    // otherwise as a new activity.
                    case 5:
                        if (isLayoutMode(getActivity())) {
                            openCompleteAlbumArtsTablet();
                        } else {
                            openCompleteAlbumArtsActivity();
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        // Same switch as firstRightIcon, applied to the second slot.
        secondRightIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (((Integer) secondRightIcon.getTag()).intValue()) {
                    case 2:
                        showDeleteConfirm(v);
                        break;

                    case 3:
                        hideLetterGrid();
                        enableListMove();
                        beginEdit();
                        gridView.updateEditState(selectionState.isSelectionMode());
                        updateIconsForMode();
                        setEditIconEnabled(false);
                        break;

                    case 4:
                        Activity activity = getActivity();
                        NonNullChecks.requireNonNull(activity);
                        Navigator.openSearch(activity);
                        break;
                    case 5:
                        if (isLayoutMode(getActivity())) {
                            openCompleteAlbumArtsTablet();
                        } else {
                            openCompleteAlbumArtsActivity();
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        // Same switch as firstRightIcon, applied to the third slot.
        thirdRightIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (((Integer) thirdRightIcon.getTag()).intValue()) {
                    case 2:
                        showDeleteConfirm(v);
                        break;

                    case 3:
                        hideLetterGrid();
                        enableListMove();
                        beginEdit();
                        gridView.updateEditState(selectionState.isSelectionMode());
                        updateIconsForMode();
                        setEditIconEnabled(false);
                        break;

                    case 4:
                        Activity activity = getActivity();
                        NonNullChecks.requireNonNull(activity);
                        Navigator.openSearch(activity);
                        break;
                    case 5:
                        if (isLayoutMode(getActivity())) {
                            openCompleteAlbumArtsTablet();
                        } else {
                            openCompleteAlbumArtsActivity();
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        updateIconTags();
        updateIconsForMode();
        // The tag-5 icon stays disabled until showAlbumList reports albums.
        setOverflowIconEnabled(false);
    }

    /**
     * Does nothing when detached. The album list is passed as a serializable extra with a slide-in
     * transition.
     */
    private void openCompleteAlbumArtsActivity() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, CompleteAlbumArtsActivity.class);
        intent.putExtra("extra_album_list", (Serializable) albumList);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_in_right, mitara.R.anim.window_custom_exit_animation);
    }

    /**
     * Same list as the activity path, handed to a fragment on the parent's stack; the parent must
     * be a FragmentController.
     */
    private void openCompleteAlbumArtsTablet() {
        Bundle arg = new Bundle();
        arg.putSerializable("extra_album_list", (Serializable) albumList);
        FragmentController fragmentController = (FragmentController) getParentFragment();
        CompleteAlbumArtsTabletFragment fragment = new CompleteAlbumArtsTabletFragment();
        fragment.setArguments(arg);
        fragmentController.addFragmentToStack(fragment);
    }

    /**
     * Hides only the first slot found with tag 5. updateIconTags and updateIconsForMode call this
     * last, after they set visibility.
     */
    private void hideOverflowIcon() {
        if (((Integer) firstRightIcon.getTag()).intValue() == 5) {
            firstRightIcon.setVisibility(View.GONE);
        } else if (((Integer) secondRightIcon.getTag()).intValue() == 5) {
            secondRightIcon.setVisibility(View.GONE);
        } else if (((Integer) thirdRightIcon.getTag()).intValue() == 5) {
            thirdRightIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Two-step confirm. The selection is marked deleted now, with deferDelete keeping it selected,
     * and after 100 ms the pills confirm runs on the collected deleteUris.
     */
    private void showDeleteConfirm(View v) {
        MusicUtils.deferDelete = true;

        deleteSelectedAlbums();
        v.postDelayed(new Runnable() {

            @Override
            public void run() {
                // On confirm, deferDelete is cleared and the menu dialog asks again; its positive
                // button runs performDelete, which then clears the selection.
                IdeaPillsUtils.confirmPillsFiles(getActivity(), MusicUtils.deleteUris, new OnConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        MusicUtils.deferDelete = false;
                        menuDialog.show();
                        gridView.updateEditState(selectionState.isSelectionMode());
                        updateIconsForMode();
                    }

                    @Override
                    public void onCancel() {
                        // Reads attachedActivity once and skips the restore when the fragment is
                        // no longer attached.
                        final Activity activity = attachedActivity;
                        if (activity != null) {
                            MusicUtils.restoreDeletedTracks(attachedActivity);
                        }
                    }
                });
            }
        }, 100);
    }

    /**
     * Compact mode only. While selecting or not idle, the touch and generic-motion listeners are
     * removed; the icon click handlers call this again after each mode change.
     */
    private void setListTouchListener(ListTouchListener listener) {
        if (isCompactMode(getActivity()) && headersListView != null) {
            boolean enable = activityState.isIdle() && !selectionState.isSelectionMode();
            headersListView.setOnTouchListener(enable ? listener : null);
            headersListView.setOnGenericMotionListener(enable ? listener : null);
        }
    }

    /**
     * Same rule as setListTouchListener, applied to the grid.
     */
    private void setGridTouchListener(GridTouchListener listener) {
        if (isCompactMode(getActivity()) && gridView != null) {
            boolean enable = activityState.isIdle() && !selectionState.isSelectionMode();
            gridView.setOnTouchListener(enable ? listener : null);
            gridView.setOnGenericMotionListener(enable ? listener : null);
        }
    }

    /**
     * Leaves selection first, so later icon and touch updates see edit mode as off.
     */
    private void exitEditMode() {
        selectionState.exitSelection();
        // List mode clears the selection and animates rows back, and animatorListener reloads at
        // the end; swipe removal returns only when idle.
        if (!gridMode) {
            albumListAdapter.clearSelection();
            modeChanger.endEditing(headersListView, animatorListener);
            if (activityState.isIdle()) {
                headersListView.setRemoveEnabled(true);
            }
        } else {
            // Grid mode has no exit animation, so tags and play buttons are refreshed right away.
            gridAdapter.clearSelection();
            updateIconTags();
            updateActionButtons();
        }
        // Re-enables the first right icon, which beginEdit or an empty selection may have
        // disabled.
        firstRightIcon.setEnabled(true);
    }

    private void doRemoveAction() {
        // Copied so later changes to the selection do not alter the set the animation is working
        // from.
        HashSet<Album> selAlbums = new HashSet<Album>(selectionState.getSelectedAlbums());
        animateDelete(selAlbums, false);
    }

    private void deleteSelectedAlbums() {
        HashSet<Album> selAlbums = new HashSet<Album>(selectionState.getSelectedAlbums());
        deleteAlbums(selAlbums);
    }

    /**
     * Skipped once the fragment is detached. The list animates rows before deleting; the grid
     * deletes the selection directly.
     */
    private void performDelete() {
        if (!isDetached()) {
            if (!gridMode) {
                doRemoveAction();
            } else {
                deleteSelectedAlbums();
            }
        }
    }

    /**
     * Slide-action check requests are ignored outside selection mode.
     */
    @Override
    public void checkTo(int pos, boolean isChecked) {
        if (selectionState == null || !selectionState.isSelectionMode()) {
            return;
        }
        albumListAdapter.setItemChecked(pos, isChecked);
    }

    /**
     * Reads the checked flag from the list adapter.
     */
    @Override
    public boolean isChecked(int pos) {
        return albumListAdapter.isItemChecked(pos);
    }

    @Override
    public boolean isCueFile(int pos) {
        return false;
    }

    @Override
    public void onItemSlide(View itemView, int from, int to, int speed) {

    }

    /**
     * Always true: a removal is handled by the same row view that slid.
     */
    @Override
    public boolean removeFromSameItemView() {
        return true;
    }

    /**
     * Every album row may be swiped away.
     */
    @Override
    public boolean canRemoved(int pos) {
        return true;
    }

    @Override
    public boolean remove(int position) {
        // Bounds-checks the position against an open cursor; otherwise, or when no cursor has
        // loaded yet, nothing is removed and false is returned.
        if (cursor != null && !cursor.isClosed() && position < cursor.getCount()) {
            Album album = albumConverter.getEntity(cursor, position);
            return MusicUtils.deleteAlbum(album);
        }
        return false;
    }

    @Override
    public boolean removeWithTitle(int position) {
        // True only when neither neighbour shares the album's first letter, so the row is alone
        // under its header. Example: first letters A, B, C give true at positions 0 to 2, as a
        // missing neighbour counts as different.
        Album album = albumConverter.getEntity(cursor, position);
        if (album != null) {
            char thisChar = PinyinUtils.getFirstLetter(album.getAlbumName());
            Album next = albumConverter.getEntity(cursor, position + 1);
            if (next == null || thisChar != PinyinUtils.getFirstLetter(next.getAlbumName())) {
                Album pre = albumConverter.getEntity(cursor, position - 1);
                if (pre != null && thisChar == PinyinUtils.getFirstLetter(pre.getAlbumName())) {
                    return false;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Every loader id gets the converter's loader; attachedActivity supplies the context.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Activity activity = attachedActivity;
        NonNullChecks.requireNonNull(activity);
        return albumConverter.getLoader(activity);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // While a list/grid switch is animating, the adapters keep their cursor so the animated
        // rows still have data.
        if (listGridSwitcher.isAnimating()) {
            return;
        }
        albumListAdapter.swapCursor(null);
        gridAdapter.swapCursor(null);
    }

    /**
     * Used by both the list and the grid.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Logger.debug("AlbumFragment EditableGridView onItemClick position==" + position);
        handleItemClick(position);
    }

    /**
     * When idle and not selecting, a long click shows a message and is consumed; otherwise it
     * returns false and the click passes on.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (!activityState.isIdle() || selectionState.isSelectionMode()) {
            return false;
        }
        ToastManager.getInstance().showMessage(view.getContext(),
                getString(mitara.R.string.cant_edit_playlists));
        return true;
    }

    /**
     * Enables the first slot tagged 2; only firstRightIcon ever receives tag 2.
     */
    private void setEditIconEnabled(boolean isEnabled) {
        if (((Integer) firstRightIcon.getTag()).intValue() == 2) {
            firstRightIcon.setEnabled(isEnabled);
        } else if (((Integer) secondRightIcon.getTag()).intValue() == 2) {
            secondRightIcon.setEnabled(isEnabled);
        } else if (((Integer) thirdRightIcon.getTag()).intValue() == 2) {
            thirdRightIcon.setEnabled(isEnabled);
        }
    }

    /**
     * Enables the first slot tagged 3.
     */
    private void setDeleteIconEnabled(boolean isEnabled) {
        if (((Integer) firstRightIcon.getTag()).intValue() == 3) {
            firstRightIcon.setEnabled(isEnabled);
        } else if (((Integer) secondRightIcon.getTag()).intValue() == 3) {
            secondRightIcon.setEnabled(isEnabled);
        } else if (((Integer) thirdRightIcon.getTag()).intValue() == 3) {
            thirdRightIcon.setEnabled(isEnabled);
        }
    }

    /**
     * Enables the first slot tagged 5.
     */
    private void setOverflowIconEnabled(boolean isEnabled) {
        if (((Integer) firstRightIcon.getTag()).intValue() == 5) {
            firstRightIcon.setEnabled(isEnabled);
        } else if (((Integer) secondRightIcon.getTag()).intValue() == 5) {
            secondRightIcon.setEnabled(isEnabled);
        } else if (((Integer) thirdRightIcon.getTag()).intValue() == 5) {
            thirdRightIcon.setEnabled(isEnabled);
        }
    }

    // Icon tags: 0 done, 1 back, 2 multi delete, 3 edit, 4 search, 5 complete album arts
    private void updateIconTags() {
        // Only tags change here, and only when idle; in selection mode the second and third slots
        // keep their previous tags. updateIconsForMode sets the same tags along with images and
        // visibility.
        if (activityState.isIdle()) {
            if (selectionState != null && selectionState.isSelectionMode()) {
                // 编辑模式
                leftIcon.setTag(0);
                firstRightIcon.setTag(2);
            } else {
                // 非编辑模式
                if (isTabFromMore) {
                    leftIcon.setTag(1);
                    firstRightIcon.setTag(3);
                    secondRightIcon.setTag(4);
                    thirdRightIcon.setTag(5);
                } else {
                    leftIcon.setTag(3);
                    if (isLayoutMode(getActivity())) {
                        firstRightIcon.setTag(5);
                    } else {
                        firstRightIcon.setTag(4);
                        secondRightIcon.setTag(5);
                    }
                }
            }
            hideOverflowIcon();
        }
    }

    /**
     * Same tag layout as updateIconTags, plus images and visibility. Selection mode shows only
     * done and delete; the idle layout depends on isTabFromMore and layout mode.
     */
    private void updateIconsForMode() {
        if (activityState.isIdle()) {
            if (selectionState != null && selectionState.isSelectionMode()) {
                // 编辑模式
                leftIcon.setImageResource(mitara.R.drawable.sym_action_done_normal);
                leftIcon.setTag(0);
                firstRightIcon.setVisibility(View.VISIBLE);
                firstRightIcon.setImageResource(R.drawable.sym_action_delete_normal);
                firstRightIcon.setTag(2);
                secondRightIcon.setVisibility(View.GONE);
                thirdRightIcon.setVisibility(View.GONE);
            } else {
                // 非编辑模式
                if (isTabFromMore) {
                    leftIcon.setImageResource(mitara.R.drawable.sym_action_back);
                    leftIcon.setTag(1);
                    firstRightIcon.setVisibility(View.VISIBLE);
                    firstRightIcon.setImageResource(mitara.R.drawable.sym_action_edit_normal);
                    firstRightIcon.setTag(3);
                    secondRightIcon.setVisibility(View.VISIBLE);
                    secondRightIcon.setImageResource(R.drawable.sym_action_search_normal);
                    secondRightIcon.setTag(4);
                    thirdRightIcon.setVisibility(View.VISIBLE);
                    thirdRightIcon.setImageResource(R.drawable.sym_action_complete_album_arts);
                    thirdRightIcon.setTag(5);
                } else {
                    leftIcon.setImageResource(mitara.R.drawable.sym_action_edit_normal);
                    leftIcon.setTag(3);
                    if (isLayoutMode(getActivity())) {
                        firstRightIcon.setVisibility(View.VISIBLE);
                        firstRightIcon.setImageResource(R.drawable.sym_action_complete_album_arts);
                        firstRightIcon.setTag(5);
                        secondRightIcon.setVisibility(View.GONE);
                        thirdRightIcon.setVisibility(View.GONE);
                    } else {
                        firstRightIcon.setVisibility(View.VISIBLE);
                        firstRightIcon.setImageResource(R.drawable.sym_action_search_normal);
                        firstRightIcon.setTag(4);
                        secondRightIcon.setVisibility(View.VISIBLE);
                        secondRightIcon.setImageResource(R.drawable.sym_action_complete_album_arts);
                        secondRightIcon.setTag(5);
                        thirdRightIcon.setVisibility(View.GONE);
                    }
                }
            }
            hideOverflowIcon();
        }
    }

    /**
     * Upper-cases the letter with the default locale and puts it, with the album word, into the
     * formatted message shown as a short toast.
     */
    private void showLetterToast(String letter) {
        ToastManager.getInstance().createToast(getActivity(),
                getString(R.string.letter_dlg_info_msg,
                        letter.toUpperCase(Locale.getDefault()),
                        getString(R.string.path_string_album_lower)), Toast.LENGTH_SHORT)
                .show();
    }

    /**
     * Also drops a pending reloadRunnable so a stopped fragment does not reload.
     */
    @Override
    public void onUnbind() {
        super.onUnbind();
        headersListView.removeCallbacks(reloadRunnable);
    }

    /**
     * Only while resumed. Each call cancels the pending reload and schedules a new one 1.5 s
     * later, so calls 1 s apart lead to one reload 1.5 s after the last.
     */
    @Override
    public void reload() {
        if (isResumed()) {
            onUnbind();
            headersListView.postDelayed(reloadRunnable, 1500);
        }
    }

    /**
     * Both buttons read column 3 of the current cursor as track ids; the left one uses
     * playTracksByIds and the right one playTracksByIdsInOrder.
     */
    private void bindActionButtons(View view) {
        contentView2 = view.findViewById(R.id.content_view_2);
        leftActionButton = (StateLinearLayout) view.findViewById(R.id.action_left);
        leftActionButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MusicUtils2.playTracksByIds(MusicUtils2.getLongColumn(cursor, 3));
            }
        });
        leftActionButton.setContentDescription(getResources()
                .getString(R.string.play));

        rightActionButton = (StateLinearLayout) view.findViewById(R.id.action_right);
        rightActionButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MusicUtils2.playTracksByIdsInOrder(MusicUtils2.getLongColumn(cursor, 3));
            }
        });
        rightActionButton.setContentDescription(getResources()
                .getString(R.string.add_to_play_list));
    }

    /**
     * An empty or missing cursor disables both play buttons and the tag-3 icon; otherwise all
     * three are enabled.
     */
    private void updateActionButtons() {
        if (cursor == null || cursor.getCount() <= 0) {
            leftActionButton.setEnabled(false);
            rightActionButton.setEnabled(false);
            setDeleteIconEnabled(false);
        } else {
            setDeleteIconEnabled(true);
            leftActionButton.setEnabled(true);
            rightActionButton.setEnabled(true);
        }
    }

    /**
     * True only for a loaded cursor with at least one row.
     */
    private boolean hasCursorData() {
        return cursor != null && cursor.getCount() != 0;
    }

    /**
     * The text replaces {count} in the total-albums string. The list footer needs at least 8
     * albums and the grid footer at least 12; the other mode's footer is always hidden.
     */
    private void updateFooter(int count) {
        footerCount = count;
        String format = getResources().getString(R.string.total_albums);

        if (!gridMode) {
            gridFooter.hide();
            if (count >= 8) {
                listFooter.setText(format.replace("{count}", String.valueOf(count)));
                if (!listFooter.isVisible()) {
                    listFooter.show();
                }
            } else {
                listFooter.hide();
            }
        } else {
            listFooter.hide();
            if (count >= 12) {
                gridFooter.setText(format.replace("{count}", String.valueOf(count)));
                if (!gridFooter.isVisible()) {
                    gridFooter.show();
                }
            } else {
                gridFooter.hide();
            }
        }
    }

    /**
     * A null or closed cursor counts as 0, which hides both footers.
     */
    private void updateFooterFromCursor(Cursor cursor) {
        int count = 0;
        if (cursor != null && !cursor.isClosed()) {
            count = cursor.getCount();
        }
        updateFooter(count);
    }

    /**
     * Outside selection mode the tag-2 icon is always enabled; inside, it is enabled only while at
     * least one album is checked.
     */
    private final OnCheckItemChangedListener checkItemChangedListener = new OnCheckItemChangedListener() {

        @Override
        public void onChanged(Set<Album> checked) {
            if (!selectionState.isSelectionMode()) {
                setEditIconEnabled(true);
                return;
            }
            if (checked != null && checked.size() > 0) {
                setEditIconEnabled(true);
            } else {
                setEditIconEnabled(false);
            }
        }
    };

    /**
     * Positive button of menuDialog, reached only after the pills confirm in showDeleteConfirm.
     */
    private final View.OnClickListener deleteClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            performDelete();
        }
    };

    private final Runnable reloadRunnable = new Runnable() {

        @Override
        public void run() {
            // Reenables the loader before restarting it, matching onStart.
            albumConverter.getLoader().setEnabled(true);
            reloadAlbums();
        }
    };

    /**
     * Ends both list edit animations, entering and leaving, with a reload so the rows are redrawn
     * for the new mode.
     */
    private final SimpleAnimatorListener animatorListener = new SimpleAnimatorListener() {

        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            reloadAlbums();
        }
    };

    final LetterGridListener quickBarListener = new LetterGridListener() {

        @Override
        public boolean onLetterChanged(String letter, int type) {
            // Looks up the first album whose letter matches and moves the list there, even when no
            // match is found.
            int pos = albumListAdapter.getPositionForLetter(letter.charAt(0));
            headersListView.setSelection(pos);
            // With no match and type 1, a toast names the letter and false is returned; otherwise
            // the result tells whether a match was found.
            if (pos < 0 && type == 1) {
                showLetterToast(letter);
                return false;
            }
            return pos >= 0;
        }

        @Override
        public void onLetterGridShow() {
        }
    };

}
