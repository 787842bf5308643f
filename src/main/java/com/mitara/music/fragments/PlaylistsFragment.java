/*
 * Shows the device's playlists in a drag-sort list and lets the user open, create, rename and
 * delete them. onCreate reads the fragment arguments and builds the mode changer and query
 * converter. initContentView inflates the layout and builds the adapter. onActivityCreated wires
 * the list listeners and starts loader 0, and onLoadFinished swaps each new cursor into the
 * adapter and refreshes the footer and title bar buttons. Edit mode lives in modeChanger, together
 * with the checkedIds set shared with the adapter, and the Integer tags on the title bar images
 * select what a tap does. Deletes first animate the rows away, then filter the cursor and remove
 * the playlists from storage.
 */
package com.mitara.music.fragments;

import android.animation.Animator;
import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.Loader;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;

import app.music.util.RxUtils;
import app.music.util.ToastManager;
import app.music.util.Id3EditNavigator;
import app.music.util.FilterCursorLoader;
import app.music.util.Logger;
import app.music.util.SimpleAnimatorListener;
import app.music.util.MusicUtils2;
import app.ui.adapter.PlaylistsAdapter;
import app.dj.DeleteZoneListener;
import app.library.query.PlaylistQuery;
import app.database.audio.AudioQuery;
import app.data2.Navigator;
import app.music.tablet.popup.CreatePlaylistDialog;
import app.ui.touch.ListTouchListener;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.mitara.music.ActivityState;
import com.mitara.music.R;
import com.mitara.music.SmartisanApplication;
import com.mitara.music.adapters.DirectoryAdapter;
import com.mitara.music.base.AnimationFragment;
import com.mitara.music.base.ICreatePlaylistListener;
import com.mitara.music.base.IPlaylistDialog;
import com.mitara.music.converter.IConverter;
import com.mitara.music.entity.Playlist;
import com.mitara.music.entity.ShareFolder;
import com.mitara.music.tablet.base.TabletContextMenuBuilder;
import com.mitara.music.ui.widgets.DragSortListView;
import com.mitara.music.ui.widgets.ListViewFooter;
import com.mitara.music.ui.widgets.ModeChanger;
import com.mitara.music.utils.AsyncLoadResDrawable;
import com.mitara.music.utils.BucketHelper;
import com.mitara.music.utils.MultiDeleteAnimation;
import com.mitara.music.views.StateLinearLayout;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;

import mitara.app.MenuDialog;
import mitara.widget.SmartisanBlankView;
import mitara.widget.TitleBar;

/**
 * Serves as loader callback and as click, slide, move, check-change, long-click and
 * remove-animator listener for its own list and adapter, so most public methods here are entered
 * through those callbacks.
 */
public class PlaylistsFragment extends AnimationFragment implements LoaderManager.LoaderCallbacks<Cursor>, OnItemClickListener, OnClickListener,
        DragSortListView.SlideActionListener, BucketHelper.BucketListener, DragSortListView.MoveListener
        , DirectoryAdapter.OnCheckItemChangedListener, AdapterView.OnItemLongClickListener, DragSortListView.RemoveAnimatorListener{
    /**
     * Latest cursor delivered by the loader, stored in onLoadFinished after it is swapped into the
     * adapter; getAllPlaylists, remove and onItemClick read rows from it, and animateDelete
     * filters it in place when it is a FilteredCursor.
     */
    public Cursor cursor;
    public PlaylistsAdapter adapter;
    public IConverter<Playlist> converter;

    public DragSortListView listView;

    public StateLinearLayout createButton;
    public SmartisanBlankView emptyView;
    public ViewStub emptyStub;
    public ListViewFooter footer;
    public MenuDialog menuDialog;
    public ImageView leftImage;
    public ImageView rightImage;
    public ImageView secondRightImage;
    public TitleBar titleBar;
    public ModeChanger modeChanger;
    public MultiDeleteAnimation<DragSortListView> deleteAnimation;
    public Parcelable listState;
    public CreatePlaylistDialog renameDialog;
    public DeleteZoneListener deleteZoneListener;
    /**
     * The same instance is passed to the adapter constructor; doRemoveAction deletes the ids in
     * it, and updateButtons enables the more button in edit mode only while it is non-empty.
     */
    public HashSet<Long> checkedIds = new HashSet<Long>();
    /**
     * Count from the last open cursor; updateCount leaves it unchanged when the cursor is null or
     * closed, and getFooterAnimator compares it with the footer threshold of 8.
     */
    public int itemCount = 0;
    public ActivityState activityState = new ActivityState();
    public IPlaylistDialog playlistDialog;
    /**
     * Together with lastMenuClickTime, gives a 200 ms window in which an item click and a
     * context-menu click cancel out the later one.
     */
    public long lastItemClickTime;
    public long lastMenuClickTime;
    /**
     * When set, the title bar shows back, edit and search instead of edit and search, and
     * updateButtons disables the right image rather than the left one for an empty list.
     */
    public boolean tabFromMore;

    /** {@inheritDoc} */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Needs a non-null arguments bundle; the same bundle also has to carry the ActivityState,
        // because the default instance built on the field is replaced below and every isIdle()
        // call dereferences it.
        tabFromMore = getArguments().getBoolean("is_tab_from_more", false);
        modeChanger = new ModeChanger(R.anim.music_multi_delete_button_appear);
        converter = new PlaylistQuery();
        activityState = (ActivityState) getArguments().getParcelable("activity_state");
    }

    /** {@inheritDoc} */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Swipe-to-remove is allowed only in the idle state outside edit mode; any other state
        // puts the list into multi-choice mode with removal switched off.
        if (activityState.isIdle() && (modeChanger == null || !modeChanger.isEditing())) {
            listView.setRemoveEnabled(true);
        } else {
            listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            listView.setRemoveEnabled(false);
        }

        // listView and adapter are assigned in initContentView, so that method must already have
        // run when this one starts.
        setupTouchListener();
        listView.setMoveListener(this);
        adapter.setOnCheckItemChangedListener(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setSlideActionListener(this);
        // Both callbacks build the DeleteZoneListener lazily on first use, from the activity
        // attached at that moment, and then share that one instance; onPause and onLoadFinished
        // cancel its dialog only if it exists.
        listView.setRemoveItemListener(new DragSortListView.RemoveItemListener() {
            @Override
            public void onDeleteBtnClicked(int position, DragSortListView.DragItem dragItem) {
                if (deleteZoneListener == null) {
                    deleteZoneListener = new DeleteZoneListener(getActivity(), 2, listView);
                }
                deleteZoneListener.onDeleteBtnClicked(position, dragItem);
            }

            @Override
            public void restoreDeleteZone() {
                if (deleteZoneListener == null) {
                    deleteZoneListener = new DeleteZoneListener(getActivity(), 2, listView);
                }
                deleteZoneListener.restoreDeleteZone();
            }
        });
        listView.setRemoveAnimatorListener(this);
        // Loader id 0 is used by every restart in this class, so each call replaces the running
        // query and ends in onLoadFinished with a fresh cursor.
        getLoaderManager().restartLoader(0, null, this);
    }

    /** {@inheritDoc} */
    @Override
    public void onStart() {
        super.onStart();
        // The bucket listener is registered only between onStart and onStop, so change
        // notifications stop while the fragment is not started.
        BucketHelper.getInstance(getActivity()).addListener(this);
    }

    /** {@inheritDoc} */
    @Override
    public void onStop() {
        super.onStop();
        BucketHelper.getInstance(getActivity()).removeListener(this);
    }

    /** {@inheritDoc} */
    @Override
    public void onPause() {
        super.onPause();

        if (listView != null) {
            // The scroll state is saved before the swiped row is closed; onLoadFinished restores
            // it once after the next load and then clears it.
            listState = listView.onSaveInstanceState();
            listView.closeSlideItem();
        }
        // The create dialog is closed on pause only while the activity is staying alive.
        if (null != getActivity() && !getActivity().isFinishing()) {
            if (null != playlistDialog) {
                playlistDialog.finish();
            }
        }
        if (deleteZoneListener != null) {
            deleteZoneListener.cancelDialog();
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onResume() {
        super.onResume();
        // A dialog still showing after resume gets its soft keyboard back.
        if (null != playlistDialog && playlistDialog.isShowing()) {
            playlistDialog.showSoftInput();
        }
        if (null != adapter && adapter.isStale()) {
            adapter.refreshData();
        }

        // Evaluates as (modeChanger != null && editing) || !idle; for example, a non-idle state
        // with modeChanger null still disables removal and closes any open slide.
        if (null != modeChanger && modeChanger.isEditing() || !activityState.isIdle()) {
            listView.setRemoveEnabled(false);
            listView.closeSlideItem();
        } else {
            listView.setRemoveEnabled(true);
        }
        // Every resume reloads the list, so changes made while the fragment was paused appear.
        getLoaderManager().restartLoader(0, null, this);
    }

    /** {@inheritDoc} */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        lastItemClickTime = System.currentTimeMillis();
        // Ignore a click that comes right after a context menu click.
        if (Math.abs(lastMenuClickTime - lastItemClickTime) < 200L) {
            return;
        }

        // In edit mode a click only toggles the row's check; otherwise the row's playlist is
        // pushed as a TracksFragment.
        if (modeChanger.isEditing()) {
            adapter.toggleItem(position);
        } else {
            Playlist playlist = converter.getEntity(cursor, position);
            Bundle args = new Bundle();
            args.putString("mimetype", "vnd.android.cursor.dir/playlist");
            args.putParcelable("playlist_entity_key", playlist);

            // The parent fragment must be a FragmentController; any other parent makes this cast
            // throw.
            FragmentController parentController = (FragmentController) getParentFragment();
            parentController.addFragmentToStack((TracksFragment) Fragment.instantiate(getActivity(), TracksFragment.class.getName(), args));
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, final View view, int position, long id) {
        // A long press is refused in edit mode or a non-idle state; otherwise it is consumed, and
        // outside the tablet main screen a toast with the drag hint is shown.
        if ((modeChanger != null && modeChanger.isEditing()) ||
            !activityState.isIdle()) {
            return false;
        }
        if (!MusicUtils2.isMusicTabletMain(getActivity())) {
            ToastManager.getInstance().showMessage(view.getContext(), getString(R.string.drag_item_tips));
        }
        return true;
    }

    /** {@inheritDoc} */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // onPause checks listView for null because of this reset.
        listView = null;
    }

    /** {@inheritDoc} */
    @Override
    public Loader<Cursor> onCreateLoader(int arg0, Bundle arg1) {
        // The loader id and arguments are ignored; the converter supplies the query for every
        // restart.
        return converter.getLoader(getActivity());
    }

    /** {@inheritDoc} */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, final Cursor newCursor) {
        // Any delete-zone confirmation still open is cancelled whenever a new cursor arrives.
        if (deleteZoneListener != null) {
            deleteZoneListener.cancelDialog();
        }

        // A ViewStub leaves the view tree once it is inflated, so this lookup returns null on
        // later loads and the empty view is set up once per view.
        emptyStub = (ViewStub) getView().findViewById(R.id.empty_stub);
        if (emptyStub != null) {
            emptyStub.inflate();
            emptyView = (SmartisanBlankView) getView().findViewById(R.id.empty);
            AsyncLoadResDrawable.load(emptyView, R.color.dddddd);
            AsyncLoadResDrawable.load(emptyView.getImageView(), R.drawable.music_no_content);
            // In a non-idle state the empty view shows no secondary hint.
            if(!activityState.isIdle()) {
                emptyView.getSecondaryHintView().setVisibility(View.GONE);
            }
        }

        // The footer count is updated before the null check, so a null cursor hides the footer
        // while the adapter keeps its previous cursor.
        updateCount(newCursor);

        if (newCursor == null) {
            listView.setEmptyView(emptyView);
            return;
        }

        // hide create playlist button
        if (newCursor.getCount() > 0 && !activityState.isIdle()) {
            createButton.setVisibility(View.GONE);
        }

        Logger.debug(this + "onLoadFinished mListView : " + listView);
        adapter.swapCursor(newCursor);

        // The saved scroll position is applied once, then dropped, so later reloads keep the
        // current scroll.
        if (listState != null) {
            listView.onRestoreInstanceState(listState);
            listState = null;
        }

        // The field is updated after the swap, and before updateButtons, which reads it.
        cursor = newCursor;
        listView.setEmptyView(emptyView);
        updateButtons();

        ShareFolder.newRefreshFolder().call();
    }

    /**
     * Uses 0 for a null or closed cursor and still refreshes the footer; e.g. a closed cursor
     * after a load of 12 hides the footer but leaves itemCount at 12.
     */
    public final void updateCount(Cursor cursor) {
        final int count;
        if (cursor != null && !cursor.isClosed()) {
            count = cursor.getCount();
            itemCount = count;
        } else {
            count = 0;
        }

        updateFooter(count);
    }

    public final boolean isFooterVisible() {
        return footer != null && footer.isVisible();
    }

    /**
     * Returns a 200 ms hide animator only when the list holds exactly 8 items with the footer
     * showing, the one count where removing a row drops below updateFooter's threshold of 8;
     * otherwise returns null.
     */
    @Override
    public Animator getFooterAnimator() {
        if (itemCount == 8 && isFooterVisible()) {
            return footer.getHideAnimatorWithDuration(200);
        }

        return null;
    }

    /**
     * At 8 or more rows, the footer is created and attached once as a non-selectable footer, and
     * "{count}" in the template is replaced, e.g. with "12" for 12 rows; below 8 it is hidden but
     * stays attached.
     */
    public final void updateFooter(final int count) {
        if (count >= 8) {
            final String stringTemplate = getResources().getString(R.string.search_result);

            if (footer == null) {
                footer = new ListViewFooter(getActivity());
                listView.addFooterView(footer, null, false);
            }

            footer.setText(stringTemplate.replace("{count}", String.valueOf(count)));

            if (!footer.isVisible()) {
                footer.show();
            }
        } else {
            if (footer != null) {
                footer.hide();
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        adapter.swapCursor(null);
    }

    /**
     * Long click is always routed here; only in compact mode is a new ListTouchListener built on
     * each call, attached for touch and generic motion outside edit mode and detached inside it.
     */
    public final void setupTouchListener() {
        listView.setOnItemLongClickListener(this);
        if (isCompactMode(getActivity())) {
            helper = new ListTouchListener(getActivity()
                    , 3, listView);
            helper.setOnMouseButtonClickListener(this);
            helper.setOnVoiceCommandListener(this);
            if (modeChanger != null && modeChanger.isEditing()) {
                listView.setOnTouchListener(null);
                listView.setOnGenericMotionListener(null);
            } else {
                listView.setOnTouchListener(helper);
                listView.setOnGenericMotionListener(helper);
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    public boolean onBackPressed() {
        return handleBack();
    }

    /**
     * Consumes back only in edit mode; the pending delete animation is cancelled and the list edit
     * state reset before the mode-change animation is cancelled and edit mode is left.
     */
    public boolean handleBack() {
        if (modeChanger.isEditing()) {
            if (deleteAnimation != null) {
                deleteAnimation.cancelAnimation();
            }
            listView.resetEditState();
            modeChanger.cancelAnimation();
            exitEditMode();
            return true;
        }
        return false;
    }

    /**
     * After a playlist is created, counts the songs in the audio library and, if there are any,
     * opens the add-songs screen for the new playlist id and name; the list reload at the end runs
     * at once, without waiting for the count.
     */
    public ICreatePlaylistListener createPlaylistListener = new ICreatePlaylistListener() {

        @Override
        public void onSuccess(final String name, final long id) {
            Observable.create(new Observable.OnSubscribe<Integer>() {
                @Override
                public void call(Subscriber<? super Integer> subscriber) {
                    // A failed query or a detached fragment leaves the count at 0; the cursor is
                    // closed in finally, and the count is emitted in every case.
                    CursorWrapper cursor = null;
                    int count = 0;

                    try {
                        Activity activity = getActivity();
                        if (activity != null) {
                            cursor = new AudioQuery().query(activity.getApplicationContext());
                            count = cursor.getCount();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }

                    subscriber.onNext(count);
                }
            }).compose(RxUtils.applySchedulers()).subscribe(new Action1<Integer>() {

                @Override
                public void call(Integer count) {
                    // Navigates only when at least one song exists and the fragment is still
                    // attached when the result arrives; tablet activities use the fragment-based
                    // entry.
                    if (count > 0) {
                        Activity activity = getActivity();
                        if (activity != null) {
                            if (MusicUtils2.isTabletActivity2(activity)) {
                                Id3EditNavigator.openAddModeTablet(PlaylistsFragment.this, id, name);
                            } else {
                                Id3EditNavigator.openAddMode(activity, id, name);
                            }
                        }
                    }
                }
            });
            onLoadData();
        }
    };

    @Override
    public void onClick(View v) {
        // Only the create button is handled; clicks from any other view are ignored.
        if (v.getId() == R.id.create_play_list_button) {
            if (null != getActivity() && !getActivity().isFinishing()) {
                // The button stays disabled for 500 ms after opening the dialog, so repeated taps
                // in that window cannot open a second one.
                createButton.setEnabledWithoutAlpha(false);
                listView.closeSlideItem();
                // The tablet main screen uses the tablet popup dialog; every other screen uses the
                // app.ui.playlist dialog, and both are kept as playlistDialog.
                if (MusicUtils2.isMusicTabletMain(getActivity())) {
                    playlistDialog = new CreatePlaylistDialog(getActivity(), createPlaylistListener, false);
                } else {
                    playlistDialog = new app.ui.playlist.CreatePlaylistDialog(getActivity(), createPlaylistListener, false);
                }
                playlistDialog.show();
                createButton.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        createButton.setEnabledWithoutAlpha(true);
                    }
                }, 500L);
            }
        }
    }

    /**
     * Tags select each image's action: 0 finish editing, 1 back, 2 search, 3 start editing, 4
     * delete menu. The left image handles 0, 1 and 3, the right images 2, 3 and 4. The initial -1
     * matches no case, and in a non-idle state updateTopBarImages never replaces it, so those taps
     * do nothing.
     */
    @Override
    public void configureTitleBar(TitleBar titleBar) {
        this.titleBar = titleBar;
        this.titleBar.setCenterText(R.string.menu_playlists);
        leftImage = titleBar.addLeftImageView(R.drawable.ic_titlebar_edit);
        leftImage.setTag(-1);
        leftImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int tag = (Integer) leftImage.getTag();
                switch (tag) {
                    case 0:
                        exitEditMode();
                        break;
                    case 1:
                        getActivity().onBackPressed();
                        break;
                    case 3:
                        startEditMode();
                        break;
                }
                // Runs after every left tap, so the compact-mode touch helper follows the edit
                // state that tap may have changed.
                setupTouchListener();
            }
        });

        rightImage = titleBar.addRightImageView(R.drawable.ic_titlebar_search, 0);
        rightImage.setTag(-1);

        // The second right image gets its real icon, tag and visibility from updateTopBarImages.
        secondRightImage = titleBar.addRightImageView(R.drawable.ic_titlebar_search, 1);
        secondRightImage.setTag(-1);

        rightImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int tag = (Integer) rightImage.getTag();
                switch (tag) {
                    case 2:
                        Navigator.openSearch(getActivity());
                        break;
                    case 3:
                        startEditMode();
                        break;
                    case 4:
                        // The delete menu is built on first use and reused afterwards.
                        if (menuDialog == null) {
                            createMenuDialog();
                        }
                        menuDialog.show();
                        break;
                }
            }
        });

        secondRightImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int tag = (Integer) secondRightImage.getTag();
                switch (tag) {
                    case 2:
                        Navigator.openSearch(getActivity());
                        break;
                    case 3:
                        startEditMode();
                        break;
                    case 4:
                        if (menuDialog == null) {
                            createMenuDialog();
                        }
                        menuDialog.show();
                        break;
                }
            }
        });

        updateTopBarImages();
    }

    /**
     * The more button starts disabled until onChanged sees a selection, creating is blocked, swipe
     * removal is turned off and any open slide closed; when the animation ends, animatorListener
     * reloads the list.
     */
    public final void startEditMode() {
        rightImage.setEnabled(false);
        createButton.setEnabledWithChildAlpha(false);
        modeChanger.startEditing(listView, animatorListener);
        listView.setRemoveEnabled(false);
        listView.closeSlideItem();
        updateTopBarImages();
    }

    /**
     * Checks are cleared before edit mode ends; swipe removal comes back only in the idle state.
     */
    public final void exitEditMode() {
        adapter.clearChecked();
        modeChanger.endEditing(listView, animatorListener);
        createButton.setEnabledWithChildAlpha(true);
        if (activityState.isIdle()) {
            listView.setRemoveEnabled(true);
        }
        updateTopBarImages();
    }

    /**
     * Does nothing in a non-idle state. Otherwise, for example, with tabFromMore false, edit mode
     * off and needsRefresh false, left becomes edit (tag 3), right becomes search (tag 2) and the
     * second right image is hidden.
     */
    public final void updateTopBarImages() {
        if (!activityState.isIdle()) {
            return;
        }

        if (modeChanger != null && modeChanger.isEditing()) {
            leftImage.setImageResource(R.drawable.ic_titlebar_finish_edit);
            leftImage.setTag(0);

            rightImage.setVisibility(View.VISIBLE);
            rightImage.setImageResource(R.drawable.ic_titlebar_more);
            rightImage.setTag(4);

            secondRightImage.setVisibility(View.GONE);

        } else {
            if (tabFromMore) {
                leftImage.setImageResource(R.drawable.ic_titlebar_back);
                leftImage.setTag(1);

                rightImage.setVisibility(View.VISIBLE);
                rightImage.setImageResource(R.drawable.ic_titlebar_edit);
                rightImage.setTag(3);
                secondRightImage.setVisibility(View.VISIBLE);
                secondRightImage.setImageResource(R.drawable.ic_titlebar_search);
                secondRightImage.setTag(2);
            } else {
                leftImage.setImageResource(R.drawable.ic_titlebar_edit);
                leftImage.setTag(3);
                // With needsRefresh set, both right images are hidden and only the edit button
                // remains.
                if (!needsRefresh) {
                    rightImage.setVisibility(View.VISIBLE);
                    rightImage.setImageResource(R.drawable.ic_titlebar_search);
                    rightImage.setTag(2);
                    secondRightImage.setVisibility(View.GONE);
                } else {
                    rightImage.setVisibility(View.GONE);
                    secondRightImage.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Restarts the loader when an edit-mode transition animation ends, so the list is queried
     * again once the transition is over.
     */
    public SimpleAnimatorListener animatorListener = new SimpleAnimatorListener() {
        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            getLoaderManager().restartLoader(0, null, PlaylistsFragment.this);
        }
    };
    /**
     * Positive button of the delete menu; it does nothing once the fragment is detached.
     */
    public OnClickListener removeClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!isDetached()) {
                doRemoveAction();
            }
        }
    };

    /**
     * The dialog gets only a title and a positive remove button wired to removeClickListener.
     */
    public final void createMenuDialog() {
        menuDialog = new MenuDialog(getActivity());
        menuDialog.setTitle(R.string.play_list_remove_dialog_title);
        menuDialog.setPositiveButton(R.string.play_list_remove_dialog_remove, removeClickListener);
    }

    @Override
    public boolean isChecked(int position) {
        return adapter.isItemChecked(position);
    }

    /**
     * In idle edit mode the more button is enabled only for a non-empty selection, with null
     * counting as empty; in every other case it is enabled.
     */
    @Override
    public void onChanged(Set<Long> selectedIds) {
        if (activityState.isIdle() && null != modeChanger && modeChanger.isEditing()) {
            if (selectedIds != null && selectedIds.size() > 0) {
                rightImage.setEnabled(true);
            } else {
                rightImage.setEnabled(false);
            }
        } else {
            rightImage.setEnabled(true);
        }
    }

    /**
     * Creating is allowed only outside edit mode. A null, closed or empty cursor forces edit mode
     * off and disables the edit entry point: the right image when tabFromMore is set, the left one
     * otherwise. With rows, the more button needs at least one checked id in edit mode.
     */
    public final void updateButtons() {
        if (modeChanger.isEditing()) {
            createButton.setEnabledWithChildAlpha(false);
        } else {
            createButton.setEnabledWithChildAlpha(true);
        }
        if (cursor == null || cursor.isClosed() || cursor.getCount() <= 0) {
            if (modeChanger.isEditing()) {
                modeChanger.stopEditing();
                exitEditMode();
            }
            updateTopBarImages();
            if (tabFromMore) {
                rightImage.setEnabled(false);
            } else {
                leftImage.setEnabled(false);
            }
        } else {
            leftImage.setEnabled(true);
            if (modeChanger.isEditing()) {
                if (adapter != null && checkedIds.size() > 0) {
                    rightImage.setEnabled(true);
                } else {
                    rightImage.setEnabled(false);
                }
            } else {
                rightImage.setEnabled(true);
            }
        }
    }

    /**
     * Runs with deleteFromDb false, so at the end of the animation the adapter's checked ids are
     * deleted and edit mode is left if no rows remain.
     */
    public final void doRemoveAction() {
        animateDelete(checkedIds, false);
    }

    /**
     * Storage is touched only for a non-empty set, but adapter checks are cleared in every case.
     */
    public final void deletePlaylists(HashSet<Long> playlistID) {
        if (!playlistID.isEmpty()) {
            MusicUtils2.deletePlaylists(SmartisanApplication.getApplication(), playlistID);
        }
        adapter.clearChecked();
    }

    /**
     * Passes a fresh copy of the adapter's checked ids, so the set handed to deletion is a
     * separate object from the one clearChecked resets.
     */
    public final void deleteChecked() {
        deletePlaylists(new HashSet<Long>(adapter.getCheckedIds()));
    }

    /**
     * Splits rows by id: for playlists [10, 20, 30] and ids {20, 99}, deletedPositions is [1],
     * remainingPositions is [0, 2] and finalDeletedIds is {20}, and 99 is ignored because no row
     * has it. The rows are animated out, and onDeleteFinished then updates the cursor, footer and
     * adapter before deleting from storage.
     */
    public final void animateDelete(final HashSet<Long> deletedIds, final boolean deleteFromDb) {
        final HashSet<Long> finalDeletedIds = new HashSet<Long>();
        final ArrayList<Playlist> playlists = getAllPlaylists();
        final ArrayList<Integer> deletedPositions = new ArrayList<Integer>();
        final ArrayList<Integer> remainingPositions = new ArrayList<Integer>();

        int index = 0;
        for (Iterator<Playlist> i = playlists.iterator(); i.hasNext(); ) {
            Playlist p = i.next();
            if (deletedIds.contains(p.getPlaylistId())) {
                deletedPositions.add(index);
                finalDeletedIds.add(p.getPlaylistId());

                i.remove();
            } else {
                remainingPositions.add(index);
            }
            index++;
        }

        deleteAnimation = new MultiDeleteAnimation<DragSortListView>(listView) {
            @Override
            public void onDeleteStarted() {
            }

            @Override
            public void onDeleteFinished() {
                // Positions are indexes into the current cursor, so the deleted rows disappear
                // without a reload when the cursor supports filtering.
                if (cursor instanceof FilterCursorLoader.FilteredCursor) {
                    ((FilterCursorLoader.FilteredCursor) cursor).applyFilter(remainingPositions);
                }

                updateFooter(remainingPositions.size());
                adapter.notifyDataSetChanged();

                if (deleteFromDb) {
                    deletePlaylists(finalDeletedIds);
                } else {
                    deleteChecked();
                    // Leaves edit mode when the delete emptied the list.
                    if (remainingPositions.isEmpty()) {
                        handleBack();
                    }
                }
            }
        };
        deleteAnimation.setDeleteMode(remainingPositions.size());
        deleteAnimation.startDelete(deletedPositions, remainingPositions);
    }

    /** {@inheritDoc} */
    @Override
    public void onChanged() {
        // Restarts the same loader, so every change notification delivered here triggers a fresh
        // query.
        getLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public void delete(final int position) {
        // Reads through the list's adapter, where footer rows return the null data given to
        // addFooterView and are skipped; only a Playlist row is deleted, via the animated path
        // with deleteFromDb true.
        Object object = listView.getAdapter().getItem(position);
        if (object != null && object instanceof Playlist) {
            HashSet<Long> idSet = new HashSet<Long>();
            idSet.add(((Playlist)object).getPlaylistId());
            animateDelete(idSet, true);
        }
    }

    @Override
    public boolean removeFromSameItemView() {
        return false;
    }

    /** {@inheritDoc} */
    @Override
    public boolean remove(final int position) {
        // Deletes the row's playlist from storage at once, with no animation, when the fragment is
        // attached and the row maps to a playlist.
        Playlist playlist = converter.getEntity(cursor, position);
        Activity context = getActivity();
        if (context != null && playlist != null) {
            MusicUtils2.deletePlaylist(context, playlist.getPlaylistId());
        }
        return false;
    }
    /** {@inheritDoc} */
    @Override
    public boolean removeWithTitle(int position) {
        return false;
    }

    @Override
    public boolean canRemoved(int position) {
        // Every row is reported as removable.
        return true;
    }

    /** {@inheritDoc} */
    @Override
    public void edit(final int position) {

    }

    /** {@inheritDoc} */
    @Override
    public boolean hasEditButton() {
        return false;
    }

    /** {@inheritDoc} */
    @Override
    public boolean isCueFile(final int position) {
        return false;
    }

    /** {@inheritDoc} */
    @Override
    public void checkTo(final int position, final boolean isChecked) {
        // Check state changes from the list are applied only in edit mode.
        if (null != modeChanger && modeChanger.isEditing()) {
            adapter.setItemChecked(position, isChecked);
        }
    }

    /**
     * Needs a cursor from a finished load; the count comes from the cursor, while the entities
     * come from the adapter position by position.
     */
    public final ArrayList<Playlist> getAllPlaylists() {
        final int count = cursor.getCount();
        final ArrayList<Playlist> list = new ArrayList<Playlist>();
        Playlist playlist = null;
        for (int position = 0; position < count; position++) {
            playlist = adapter.getPlaylist(position);
            list.add(playlist);
        }
        return list;
    }

    @Override
    public void initContentView(final LayoutInflater inflater, final ViewGroup container) {
        // Inflated with attachToRoot true, so the returned view is the container and the lookups
        // below search inside it.
        final View contentView = inflater.inflate(R.layout.music_drag_sort_create_playlist_activity,
                container, true);
        createButton = (StateLinearLayout) contentView.findViewById(R.id.create_play_list_button);
        // The create button is shown and clickable only in the idle state.
        if (activityState.isIdle()) {
            createButton.setVisibility(View.VISIBLE);
            createButton.setOnClickListener(this);
        } else {
            createButton.setVisibility(View.GONE);
        }

        listView = (DragSortListView) contentView.findViewById(android.R.id.list);
        AsyncLoadResDrawable.load(listView, R.color.dddddd);

        // The adapter starts with no cursor and shares the converter, modeChanger, listView and
        // checkedIds; all of these, including the ones built in onCreate, must exist before this
        // call.
        adapter = new PlaylistsAdapter(getActivity(), R.layout.playlist_list_item,
                null, new String[] {}, new int[] {}, 0, false, converter, modeChanger, listView, checkedIds);

        bindInsetsFor(activityState.isIdle(), listView, null);
        bindList(listView, converter);
    }

    @Override
    public void onPlaylistMenu(ListView targetView, final Playlist playlist, final int position, int x, int y) {
        // The existing debounce compares this time with the item click that may be on its way from
        // the same tap.
        lastMenuClickTime = System.currentTimeMillis();
        // Ignore a menu click that comes right after an item click.
        if (Math.abs(lastMenuClickTime - lastItemClickTime) < 200L) {
            return;
        }

        ContextMenuBuilder menuBuilder = TabletContextMenuBuilder.buildPlaylistItemMenu(getActivity(), new TabletContextMenuBuilder.PlaylistCallBack() {
            @Override
            public void deleteItem(final int position) {
                delete(position);
            }

            // Closes any rename dialog still showing, then renames the playlist captured from this
            // menu call, not the callback's position; the new dialog is shown only while the
            // activity is not finishing.
            @Override
            public void renameItem(final int position) {
                if (renameDialog != null && renameDialog.isShowing()) {
                    renameDialog.finish();
                    renameDialog.dismiss();
                }
                renameDialog = new CreatePlaylistDialog(getActivity(), playlist);
                if (!getActivity().isFinishing()) {
                    renameDialog.show();
                }
            }
        }, position);

        menuBuilder.showPopup(getActivity(), targetView, x, y);
    }

    /**
     * Called after a playlist is created; it reloads the list through loader 0.
     */
    @Override
    public void onLoadData() {
        getLoaderManager().restartLoader(0, null, this);
    }
}
