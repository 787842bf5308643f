/*
 * Shows a grid of albums in one of two tabs, and lets the user open them, pass their songs on
 * through two action buttons, or select and delete them. A SavedAlbumsPresenter loads albums for
 * the current mode and reports back through showAlbumList, showError and updateFooter, while a
 * DownloadPresenter receives song lists through download. One ItemSelection is shared with the
 * AlbumGridAdapter; entering edit mode disables the bottom buttons and the long-click handler, and
 * exitEditMode restores both. The presenters are created in onCreate and attached in
 * onViewCreated, loading runs in each onStart and is released in onStop, and static accessors let
 * the anonymous listeners reach the fragment's fields.
 */
package com.mitara.music.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.music.util.ItemSelection;
import app.ui.adapter.AlbumGridAdapter;
import app.cloud.bean.SongInfo;
import app.cloud.bean.AlbumInfo;
import app.data2.Navigator;
import app.presenter.SavedAlbumsPresenter;
import app.presenter.DownloadPresenter;
import app.ui.holders.PlayerViewHolder;

import com.mitara.music.R;
import com.mitara.music.base.DownloadFragment;
import com.mitara.music.mvp.views.SavedAlbumsView;
import com.mitara.music.ui.widgets.EditableGridView;
import com.mitara.music.ui.widgets.ListViewFooter;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import mitara.app.MenuDialog;
import mitara.widget.ActionButtonGroup;
import mitara.widget.TitleBar;

public class SavedAlbumsFragment extends DownloadFragment implements SavedAlbumsView, AdapterView.OnItemClickListener, DialogInterface.OnCancelListener, AdapterView.OnItemLongClickListener {
    public SavedAlbumsPresenter presenter;
    public AlbumGridAdapter adapter;
    public DownloadPresenter downloadPresenter;
    public EditableGridView gridView;
    public TextView errorText;
    public View progressView;
    public LinearLayout retryLayout;
    public ListViewFooter footer;
    public ItemSelection selectionState;
    public MenuDialog menuDialog;
    public ImageView leftImage;
    public ImageView rightImage;
    public ImageButton leftButton;
    public ImageButton rightButton;
    public TitleBar titleBar;
    public ProgressDialog progressDialog;
    public ActionButtonGroup buttonGroup;
    public View emptyView;
    /**
     * Holds the last list shown; outside edit mode, whether it is empty decides if the right
     * title-bar image is enabled.
     */
    public List<AlbumInfo> albums = new ArrayList<>();
    /**
     * Tab index used for loading and reloading: 0 after the first tab button is chosen, 1 after
     * the second.
     */
    public int mode = 0;
    /**
     * Set in onStop and cleared in onStart, so item clicks that arrive while stopped are ignored.
     */
    public boolean isStopped;

    /**
     * Positive-button handler of the delete dialog built in createMenuDialog.
     */
    public View.OnClickListener removeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            doRemoveAction();
        }
    };

    /**
     * Called by the adapter on every selection change, so the right title-bar image is enabled
     * only while at least one album is checked; null counts as empty.
     */
    public OnCheckItemChangedListener checkItemChangedListener = new OnCheckItemChangedListener() {
        @Override
        public void onChanged(Set<AlbumInfo> newSelected) {
            if (newSelected != null && newSelected.size() > 0) {
                rightImage.setEnabled(true);
            } else {
                rightImage.setEnabled(false);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The menu dialog and selection state must exist before initContentView and
        // configureTitleBar use them, so they are built here rather than with the view.
        presenter = new SavedAlbumsPresenter();
        createMenuDialog();
        selectionState = new ItemSelection();
        presenter.init();
        downloadPresenter = new DownloadPresenter();
        downloadPresenter.init();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both presenters are attached only once the view exists, because their callbacks touch
        // the grid, footer and action buttons.
        presenter.attachView(this);
        downloadPresenter.attachView(this);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both presenters drop their data here; the download presenter also gets its own onDestroy
        // call.
        presenter.clearData();
        downloadPresenter.clearData();
        downloadPresenter.onDestroy();
    }

    @Override
    public void configureTitleBar(TitleBar titleBar) {
        this.titleBar = titleBar;
        titleBar.setCenterText(R.string.my_upload);
        // The left image acts as back while browsing and as leave-edit while selecting; its icon
        // is swapped later by updateIconsForMode.
        leftImage = titleBar.addLeftImageView(33685668);
        leftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectionState != null && selectionState.isSelecting()) {
                    exitEditMode();
                } else if (getHostActivity(SavedAlbumsFragment.this) != null) {
                    getHostActivityForBack(SavedAlbumsFragment.this).onBackPressed();
                }
            }
        });
        // The right image starts edit mode while browsing; while selecting it opens the delete
        // dialog instead.
        rightImage = titleBar.addRightImageView(33685673);
        rightImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectionState != null && selectionState.isSelecting()) {
                    getMenuDialog(SavedAlbumsFragment.this).show();
                } else {
                    beginEdit();
                }
            }
        });
        // Sets the icons to match the current selection state, which may already be selecting when
        // the title bar is rebuilt.
        updateIconsForMode();
    }


    @Override
    public void initContentView(LayoutInflater inflater, ViewGroup rootView) {
        View view = inflater.inflate(R.layout.saved_album_fragment, rootView, true);
        setupActionButtons(view);
        emptyView = view.findViewById(R.id.empty_tips);
        retryLayout = (LinearLayout) view.findViewById(R.id.retry_layout);
        progressView = view.findViewById(R.id.progress_layout);
        errorText = (TextView) view.findViewById(R.id.error_tip_text);
        gridView = (EditableGridView) view.findViewById(R.id.album_grid);
        // The adapter shares selectionState with this fragment, so toggles made through it are
        // seen by updateRightButtonEnabled and doRemoveAction.
        adapter = new AlbumGridAdapter(getActivity(), selectionState);
        adapter.setOnCheckItemChangedListener(checkItemChangedListener);

        footer = new ListViewFooter(getActivity());
        // The footer is added before setAdapter and is not selectable; it starts hidden until
        // updateFooter decides to show it.
        gridView.addFooterView(footer, null, false);
        footer.hide();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
        gridView.setOnItemLongClickListener(this);
        // The grid is told whether selection is active, so drag-to-check works only in edit mode.
        gridView.updateEditState(selectionState.isSelecting());
        gridView.setCheckChangeListener(new EditableGridView.CheckChangeListener() {
            @Override
            public void onCheckChange(int firstChecked, int touchedIndex, boolean select) {
                if (select) {
                    if (firstChecked >= touchedIndex) {
                        return;
                    }
                    for (int i = firstChecked + 1; i <= touchedIndex; i++) {
                        getAlbumAdapter(SavedAlbumsFragment.this).toggleItem(i);
                    }
                } else {
                    if (firstChecked < 1) {
                        return;
                    }
                    for (int i = firstChecked - 1; i >= touchedIndex; i--) {
                        getAlbumAdapter(SavedAlbumsFragment.this).toggleItem(i);
                    }
                }
            }

            @Override
            public void releaseFirstDownView(int position) {
                // Grid children are indexed from the first visible item, so position 10 with first
                // visible 8 gives child 2. A negative offset means the item has scrolled off
                // above, and getChildAt returns null for an index past the visible children.
                int offset = position - getGridView(SavedAlbumsFragment.this).getFirstVisiblePosition();
                if (offset < 0) {
                    return;
                }
                View view = getGridView(SavedAlbumsFragment.this).getChildAt(offset);
                if (view != null) {
                    PlayerViewHolder holder = (PlayerViewHolder) view.getTag();
                    if (holder == null) {
                        return;
                    }
                    // Clears the pressed look left on the cover by the touch that started the
                    // drag.
                    holder.cover.setPressed(false);
                }
            }

            @Override
            public void toggleSelect(int position) {
                getAlbumAdapter(SavedAlbumsFragment.this).toggleItem(position);
            }
        });
        // No second argument is passed to the base class touch setup for this grid.
        setupTouchListener(gridView, null);
    }

    public final void setupActionButtons(View rootView) {
        buttonGroup = (ActionButtonGroup) rootView.findViewById(R.id.actionbutton);
        leftButton = buttonGroup.getLeftActionButton();
        leftButton.setImageResource(R.drawable.add_to_playlist_button);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The two action buttons differ only in the flag they pass to addAlbumSongs.
                getPresenter(SavedAlbumsFragment.this).addAlbumSongs(true);
            }
        });
        leftButton.setContentDescription(getResources().getString(R.string.add_to_list));

        rightButton = buttonGroup.getRightActionButton();
        rightButton.setImageResource(R.drawable.play_button);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPresenter(SavedAlbumsFragment.this).addAlbumSongs(false);
            }
        });
        rightButton.setContentDescription(getActivity().getResources().getString(R.string.action_play_all));

        buttonGroup.setButtonText(0, R.string.saved_album_new);
        buttonGroup.getButton(0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTab(SavedAlbumsFragment.this, true);
            }
        });
        buttonGroup.getButton(0).setGravity(Gravity.CENTER);
        buttonGroup.setButtonText(1, R.string.saved_album_buyed);
        buttonGroup.getButton(1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTab(SavedAlbumsFragment.this, false);
            }
        });
        buttonGroup.getButton(1).setGravity(Gravity.CENTER);

        // When the view is rebuilt during edit mode, the action buttons start disabled to match
        // enterEditMode.
        if (selectionState != null && selectionState.isSelecting()) {
            leftButton.setEnabled(false);
            rightButton.setEnabled(false);
        } else {
            leftButton.setEnabled(true);
            rightButton.setEnabled(true);
        }
        // Restores the highlighted tab from mode after the view is recreated.
        buttonGroup.setButtonActivated(mode != 0 ? 1 : 0);
    }

    public final void setSelectedTab(boolean selectMyUpload) {
        footer.hide();
        // Choosing the first tab gives mode 0, the second gives mode 1. The chosen tab's button is
        // disabled so it cannot be pressed again, the other is re-enabled, and the list is
        // reloaded for the new mode.
        mode = selectMyUpload ? 0 : 1;
        buttonGroup.getButton(selectMyUpload ? 1 : 0).setEnabled(true);
        buttonGroup.getButton(selectMyUpload ? 0 : 1).setEnabled(false);
        buttonGroup.setButtonActivated(selectMyUpload ? 0 : 1);
        presenter.reload(mode);
    }

    @Override
    public void showAlbumList(List<AlbumInfo> albumList) {
        // Keeps a local copy so updateRightButtonEnabled can check emptiness outside edit mode.
        albums.clear();
        albums.addAll(albumList);
        adapter.setData(albumList);
        // Footer and empty view depend on the count, and the right image on the albums list, so
        // both are refreshed after each load.
        updateFooter(albumList.size());
        updateRightButtonEnabled();
    }

    @Override
    public void clearAlbumList() {
        albums.clear();
        // The adapter is handed the now-empty local list, so the grid shows no items.
        adapter.setData(albums);
    }

    @Override
    public void hideLoading() {
    }

    @Override
    public void showLoading() {
    }

    @Override
    public void showError() {
        progressView.setVisibility(View.GONE);
        // The message is built from two strings joined with a comma and a space.
        errorText.setText(getString(R.string.content_retry) + ", " + getString(R.string.content_no_network));
        retryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getPresenter(SavedAlbumsFragment.this).reload(getMode(SavedAlbumsFragment.this));
                // The retry listener removes itself after one tap, so a second tap does nothing
                // until showError runs again.
                getRetryLayout(SavedAlbumsFragment.this).setOnClickListener(null);
            }
        });
    }

    @Override
    public void download(List<SongInfo> songs) {
        downloadPresenter.downloadSongs(songs);
    }

    @Override
    public void refreshList() {
        // Loads only while the fragment has an activity, since loading needs the application
        // context.
        if (attachedActivity != null) {
            presenter.loadAlbums(attachedActivity.getApplicationContext(), mode);
        }
    }

    public final void createMenuDialog() {
        menuDialog = new MenuDialog(getActivity());
        menuDialog.setTitle(R.string.delete_title);

        menuDialog.setPositiveButton(R.string.remove_btn, removeClickListener);
    }

    @Override
    public boolean onBackPressed() {
        // Back while selecting only leaves edit mode and reports the press as handled; otherwise
        // it returns false and leaves back to the caller.
        if (null != selectionState && selectionState.isSelecting()) {
            exitEditMode();
            return true;
        }
        return false;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        // Cancelling a dialog stops the presenter's running subscription.
        presenter.unsubscribe();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        if (isStopped) {
            return;
        }
        // In edit mode a tap toggles the album's check state instead of opening it.
        if (null != selectionState && selectionState.isSelecting()) {
            adapter.toggleItem(position);
        } else {
            presenter.openAlbum(position);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // While selecting, a long press toggles the item and returns false; otherwise the
        // presenter decides whether a menu was shown.
        if (null != selectionState && selectionState.isSelecting()) {
            adapter.toggleItem(position);
            return false;
        }
        return presenter.showAlbumMenu(view, position);
    }

    @Override
    public void onStart() {
        super.onStart();
        isStopped = false;
        if (attachedActivity != null) {
            // Albums are loaded again on every start, since onStop empties the adapter and
            // releases the presenter.
            presenter.loadAlbums(attachedActivity.getApplicationContext(), mode);
        }
    }

    @Override
    public void onStop() {
        isStopped = true;
        // The adapter is emptied before the presenter is released, and the next onStart reloads
        // the list.
        adapter.clear();
        presenter.release();
        super.onStop();
    }

    @Override
    public void showLoadProgressDialog() {
        // A new dialog is created on each call, and only the latest one is kept for
        // hideLoadProgressDialog.
        progressDialog = new ProgressDialog();
        progressDialog.show(getFragmentManager(), "progress Dialog");
    }


    public final void doRemoveAction() {
        // delete album
        presenter.deleteAlbums(selectionState.getSelected());
        // After the presenter is given the selected albums, the selection is cleared and the right
        // image disabled; edit mode stays on.
        selectionState.clearSelected();
        rightImage.setEnabled(false);
    }

    public final void exitEditMode() {
        // Puts back the long-click listener that enterEditMode removed.
        gridView.setOnItemLongClickListener(this);
        leftButton.setEnabled(true);
        rightButton.setEnabled(true);
        selectionState.stopSelecting();
        // The grid, adapter, icons and right image are each refreshed after stopSelecting, because
        // all of them read the selection state.
        gridView.updateEditState(selectionState.isSelecting());
        adapter.onSelectionChanged();
        updateIconsForMode();
        updateRightButtonEnabled();
    }


    public void beginEdit() {
        // enterEditMode leaves the grid's edit state alone, so beginEdit turns it on afterwards to
        // enable drag-checking.
        enterEditMode();
        gridView.updateEditState(selectionState.isSelecting());
    }

    public final void enterEditMode() {
        leftButton.setEnabled(false);
        rightButton.setEnabled(false);
        selectionState.startSelecting();
        // Nothing is selected on entry, so the delete action stays disabled until the change
        // listener enables it.
        rightImage.setEnabled(false);
        // Redraws the visible items so they show their checkable look at once.
        gridView.invalidateViews();
        gridView.setOnItemLongClickListener(null);
        updateIconsForMode();
    }

    public final void updateIconsForMode() {
        // Swaps both title-bar images between a selecting pair and a browsing pair of resources;
        // the browsing pair matches the one used in configureTitleBar.
        if (selectionState != null && selectionState.isSelecting()) {
            leftImage.setImageResource(33685678);
            rightImage.setImageResource(33685679);
        } else {
            leftImage.setImageResource(33685668);
            rightImage.setImageResource(33685673);
        }
    }

    public final void updateRightButtonEnabled() {
        // While selecting, the right image needs at least one checked album; while browsing, it
        // needs at least one loaded album.
        if (selectionState.isSelecting()) {
            if (selectionState.getSelected().size() > 0) {
                rightImage.setEnabled(true);
            } else {
                rightImage.setEnabled(false);
            }
        } else {
            if (albums.size() > 0) {
                rightImage.setEnabled(true);
            } else {
                rightImage.setEnabled(false);
            }
        }
    }


    @Override
    public void updateFooter(int songsCount) {
        String format = getResources().getString(R.string.footer_songs_count);
        // The footer with the count appears only for 12 or more items; with 15 items the "{count}"
        // token in the resource string becomes "15", while 11 hides it.
        if (songsCount >= 12) {
            footer.setText(format.replace("{count}", String.valueOf(songsCount)));
            if (!footer.isVisible()) {
                footer.show();
            }
        } else {
            footer.hide();
        }

        // An empty list ends any edit mode in progress, shows the empty tips and hides the action
        // buttons.
        if (songsCount <= 0) {
            if (selectionState != null && selectionState.isSelecting()) {
                exitEditMode();
            }
            emptyView.setVisibility(View.VISIBLE);
            buttonGroup.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            buttonGroup.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void startAlbumDetailFragment(long albumId, long mode) {
        // Opens the detail screen through the fragment controller, passing the album id and mode
        // from the presenter.
        Navigator.openAlbumDetail(getFragmentController(), albumId, mode);
    }

    @Override
    public void hideLoadProgressDialog() {
        // Does nothing if no progress dialog has been shown.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

    }

    /**
     * Callback the adapter uses to report the full set of checked albums after each change.
     */
    public interface OnCheckItemChangedListener {
        void onChanged(Set<AlbumInfo> newSelected);
    }

    /**
     * Both this and getHostActivityForBack return the same attachedActivity field.
     */
    public static Activity getHostActivity(SavedAlbumsFragment refrent) {
        return refrent.attachedActivity;
    }

    public static Activity getHostActivityForBack(SavedAlbumsFragment refrent) {
        return refrent.attachedActivity;
    }

    public static ItemSelection getSelectionState(SavedAlbumsFragment referent) {
        return referent.selectionState;
    }

    public static void exitEditModeFor(SavedAlbumsFragment referent) {
        referent.exitEditMode();
    }

    public static int getMode(SavedAlbumsFragment referent) {
        return referent.mode;
    }

    public static void onRemoveClick(SavedAlbumsFragment referent) {
        referent.doRemoveAction();
    }

    public static MenuDialog getMenuDialog(SavedAlbumsFragment referent) {
        return referent.menuDialog;
    }

    /**
     * true selects the first tab (mode 0), false the second (mode 1).
     */
    public static void selectTab(SavedAlbumsFragment referent, boolean isUploadTab) {
        referent.setSelectedTab(isUploadTab);
    }

    public static LinearLayout getRetryLayout(SavedAlbumsFragment referent) {
        return referent.retryLayout;
    }

    public static SavedAlbumsPresenter getPresenter(SavedAlbumsFragment referent) {
        return referent.presenter;
    }

    public static AlbumGridAdapter getAlbumAdapter(SavedAlbumsFragment referent) {
        return referent.adapter;
    }

    public static EditableGridView getGridView(SavedAlbumsFragment referent) {
        return referent.gridView;
    }

    public static ImageView getRightImage(SavedAlbumsFragment referent) {
        return referent.rightImage;
    }

}
