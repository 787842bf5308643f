/*
 * Builds and runs a bottom popup menu of actions for one local track passed in the arguments
 * bundle. onCreate reads the track and its list position, turns the track into a SongInfo for
 * favorite lookups, builds the menu items and keeps four of them by id. onStart then enables or
 * disables items, loads the favorite state asynchronously and shows the window on the first start
 * only. Item clicks branch on the menu item id to open a playlist screen or picker, call
 * MusicUtils2.addTrack, toggle the favorite, open a tag editor, or run a confirm-then-delete flow.
 * The Rx subscriptions for loading and toggling the favorite go into one CompositeSubscription
 * that onDestroy clears, and the fragment is the activity's picker-result listener from onCreate
 * until onDestroy.
 */
package com.mitara.music.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import app.music.ProgressDialogManager;
import app.music.util.BottomMenuManager;
import app.music.util.Id3EditNavigator;
import app.music.util.IdeaPillsUtils;
import app.music.util.MusicUtils;
import app.music.util.MusicUtils2;
import app.music.util.RxUtils;
import app.music.util.TrackerReporter;
import app.music.util.ViewUtils;
import app.cloud.bean.SongInfo;
import app.data2.CollectionBackupManager;
import app.data2.ResponseErrorHandler;
import app.data2.ShareHelper2;

import com.mitara.music.R;
import com.mitara.music.SmartisanApplication;
import com.mitara.music.activities.PlayListActivity;
import com.mitara.music.base.MoreActionDialogListener;
import com.mitara.music.base.OnGotPickerResult;
import com.mitara.music.base.OnGotPickerResultListener;
import com.mitara.music.base.PopupWindowFragment;
import com.mitara.music.entity.Track;
import com.mitara.music.utils.OnConfirmCallback;

import java.io.File;
import java.util.List;

import rx.Subscriber;
import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

import mitara.widget.BottomMenuPopupAdapter;
import mitara.widget.BottomMenuPopupWindow;

public class LocalSongMoreFragmentPopupWindow extends PopupWindowFragment
        implements OnGotPickerResultListener, AdapterView.OnItemClickListener {

    /**
     * Fallback route for the playlist picker on tablets when no targetFragment was set; if both
     * are null that click only dismisses the menu.
     */
    public FragmentController controller;

    public Track track;
    /**
     * Built from track in onCreate, so it stays null when the bundle or its "song" entry is
     * missing; both favorite requests pass it as is.
     */
    public SongInfo cacheSong;
    /**
     * Row index from the arguments, handed back through actionListener.onRemove after a confirmed
     * delete.
     */
    public int position;
    public Fragment targetFragment;

    /**
     * Read by BottomMenuManager.buildListMenu in onCreate, so setShowFirstItem must be called
     * before onCreate runs; refreshMenu also only touches addItem while this is true.
     */
    public boolean showFirstItem = true;

    public List<MenuItem> menuItems;
    public BottomMenuPopupAdapter menuAdapter;
    public MoreActionDialogListener actionListener;
    public MenuItem addItem;
    public MenuItem favoriteItem;
    public MenuItem addToPlaylistItem;
    public MenuItem deleteItem;
    /**
     * Set by onGot when a playlist id arrives, and makes the next onResume call refreshAfterAdd.
     */
    public boolean songAdded;

    /**
     * Makes refreshMenu show the popup window only on the first onStart; later starts only refresh
     * the items.
     */
    public boolean firstBind = true;
    /**
     * Local copy of the favorite state: loadFavoriteState's onNext sets it, a click flips it, and
     * updateCacheFlag's onError rolls it back.
     */
    public boolean favorited = false;
    public CompositeSubscription subscriptions = new CompositeSubscription();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read under the keys "position" and "song".
        Bundle bundle = getArguments();
        if (bundle != null) {
            position = bundle.getInt("position");
            track = bundle.getParcelable("song");
            if (track != null) {
                cacheSong = ShareHelper2.toSongInfo(track);
            }
        }
        Activity a = getActivity();
        // Registration is paired with the unregistration in onDestroy, so picker results reach
        // onGot only while this fragment exists.
        if (a instanceof OnGotPickerResult) {
            ((OnGotPickerResult) a).setOnGotPickerResultListener(this);
        }
        setPopupWindow(new BottomMenuPopupWindow(getActivity()));

        // The menu list must exist before the adapter is built and before the findItemById
        // lookups, which search this same list.
        menuItems = BottomMenuManager.buildListMenu(getActivity(), showFirstItem);
        menuAdapter = BottomMenuManager.setupPopupAdapter(getActivity(), menuItems, (BottomMenuPopupWindow) popupWindow);
        ((BottomMenuPopupWindow) popupWindow).setOnItemClickListener(this);

        addItem = BottomMenuManager.findItemById(R.id.add2collect, menuItems);
        favoriteItem = BottomMenuManager.findItemById(R.id.favorite, menuItems);
        addToPlaylistItem = BottomMenuManager.findItemById(R.id.add2playlist, menuItems);
        deleteItem = BottomMenuManager.findItemById(R.id.mediaDialogbtnDelete, menuItems);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unsubscribes any pending favorite request so its callbacks do not touch the menu items
        // after destroy; the composite stays usable.
        subscriptions.clear();
        Activity activity = getActivity();
        if (activity instanceof OnGotPickerResult) {
            ((OnGotPickerResult) activity).setOnGotPickerResultListener(null);
        }
    }

    @Override
    public void onGot(long id) {
        // Ids of zero or below are ignored, so nothing is added and songAdded stays as it was.
        if (id > 0) {
            MusicUtils2.addIdToPlaylist(track.getTrackId(), id);
            songAdded = true;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position parameter hides the field of the same name; here it is the clicked row,
        // which indexes menuItems because the adapter was built from that list.
        long itemId = menuItems.get(position).getItemId();

        if (itemId == R.id.add2playlist) {
            // Tablet layouts dismiss and open a picker, by track id through the target fragment or
            // by SongInfo with -1 through the controller; other layouts start PlayListActivity and
            // leave the menu open.
            if (MusicUtils2.isTabletActivity2(getActivity())) {
                dismissMenu();
                if (targetFragment != null) {
                    Id3EditNavigator.addPlaylistPicker(targetFragment, track.getTrackId(), true);
                } else if (controller != null) {
                    SongInfo songInfo = ShareHelper2.toSongInfo(track);
                    Id3EditNavigator.addPlaylistPicker(controller, songInfo, -1, true);
                }
            } else {
                PlayListActivity.startPlayList(getActivity());
                TrackerReporter.getInstance().reportFunc("A020003", getString(R.string.local_song_list));
            }
        } else if (itemId == R.id.mediaDialogbtnDelete) {
            // The item with id mediaDialogbtnDelete passes the track to MusicUtils2.addTrack and
            // then closes the menu.
            MusicUtils2.addTrack(track);
            dismissMenu();
            TrackerReporter.getInstance().reportFunc("A020003", getString(R.string.action_to_playlist));
        } else if (itemId == R.id.favorite) {
            // The item stays disabled until updateCacheFlag's onCompleted or onError enables it
            // again, which blocks a second toggle while a request is pending; favorited is flipped
            // first, so false becomes true and true is sent.
            favoriteItem.setEnabled(false);
            updateCacheFlag(favorited = !favorited);
            dismissMenu();
        } else if (itemId == R.id.add2collect) {
            dismissMenu();
            // The tablet editor is used only when a target fragment exists and the activity is the
            // tablet main screen; every other case opens the editor from the activity.
            if (targetFragment != null && MusicUtils2.isMusicTabletMain(getActivity())) {
                Id3EditNavigator.openTrackEditorTablet(targetFragment, track);
            } else {
                Id3EditNavigator.editTrackTags(getActivity(), track);
                TrackerReporter.getInstance().reportFunc("A020003", getString(R.string.tag_editor));
            }
        } else if (itemId == R.id.menu_delete) {
            dismissMenu();
            // deferDelete and deleteUris are static shared state; the list is cleared so only this
            // track's file Uri is queued for confirmation.
            MusicUtils.deferDelete = true;
            MusicUtils.deleteUris.clear();
            MusicUtils.deleteUris.add(Uri.fromFile(new File(track.getPath())));
            // The Handler uses the main looper of the UI thread that delivers item clicks, so the
            // confirmation runs at least 10 ms later, after the menu has been dismissed.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The activity is looked up through ProgressDialogManager when the runnable
                    // runs instead of using this fragment's getActivity().
                    IdeaPillsUtils.confirmPillsFiles(
                        ProgressDialogManager.getInstance(SmartisanApplication.getApplication()).getCurrentActivity(), MusicUtils.deleteUris, new OnConfirmCallback() {
                            @Override
                            public void onConfirm() {
                                // The qualified this.position is the stored row index, not the
                                // clicked menu row; the tracker string comes from application
                                // resources, so it does not need the fragment to be attached.
                                MusicUtils.deferDelete = false;
                                if (actionListener != null) {
                                    actionListener.onRemove(LocalSongMoreFragmentPopupWindow.this.position);
                                }
                                TrackerReporter.getInstance().reportFunc("A020003", SmartisanApplication.getApplication().getResources().getString(R.string.delete));
                            }

                            @Override
                            public void onCancel() {
                            	MusicUtils.restoreDeletedTracks(SmartisanApplication.getApplication());
                            }
                        }
                    );
                }
            }, 10);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // This covers the return from the playlist picker, which set songAdded through onGot.
        if (songAdded) {
            refreshAfterAdd();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, which also starts a new favorite load each time.
        refreshMenu();
    }

    public void setShowFirstItem(boolean showFirstItem) {
        this.showFirstItem = showFirstItem;
    }

    public void setPopupTarget(Fragment target) {
        this.targetFragment = target;
    }

    /**
     * enabled is the new favorite state to send. The result is delivered through
     * RxUtils.applySchedulers, and the subscription is kept so that onDestroy can cancel it.
     */
    public final void updateCacheFlag(final boolean enabled) {
        Subscription s = CollectionBackupManager.getInstance().observeCollectSong(cacheSong, enabled)
            .compose(RxUtils.<Boolean>applySchedulers())
            .subscribe(new Subscriber<Boolean>() {
                @Override
                public void onCompleted() {
                    favoriteItem.setEnabled(true);
                }

                @Override
                public void onError(Throwable e) {
                    ResponseErrorHandler.handleError(e);

                    // On failure the check mark and favorited go back to the state before the
                    // click, and the item is enabled again so the user can retry.
                    favoriteItem.setChecked(!enabled);
                    favorited = !enabled;
                    favoriteItem.setEnabled(true);
                }

                @Override
                public void onNext(Boolean result) {
                    // When favoriting, checked follows result; when unfavoriting, it is inverted.
                    // For example, enabled=false with result=true leaves it unchecked. The icon
                    // follows the check state.
                    boolean checked = enabled ? result : !result;
                    favoriteItem.setChecked(checked);
                    setFavoriteIcon(checked);
                }
            });
        subscriptions.add(s);
    }

    public final void setFavoriteIcon(boolean enabled) {
        Drawable icon;
        // The icon shows a filled or an empty favorite drawable to match the given check state.
        if (enabled) {
            icon = getResources().getDrawable(R.drawable.menu_favorite);
        } else {
            icon = getResources().getDrawable(R.drawable.menu_no_favorite);
        }
        favoriteItem.setIcon(icon);
    }

    /**
     * Needs onCreate to have set a non-null track and built the items, because track is used
     * directly and addItem is used whenever showFirstItem is true.
     */
    public final void refreshMenu() {
        if (showFirstItem) {
            // Cache songs get the add, playlist and delete items disabled; other songs get them
            // enabled.
            ViewUtils.setMenuItemEnabled(addItem, !track.isCacheSong());
        }

        if (addToPlaylistItem != null) {
            ViewUtils.setMenuItemEnabled(addToPlaylistItem, !track.isCacheSong());
        }

        if (deleteItem != null) {
            ViewUtils.setMenuItemEnabled(deleteItem, !track.isCacheSong());
        }

        // The favorite state loads asynchronously, so the adapter is notified now and once more
        // when that load completes.
        loadFavoriteState();

        BottomMenuPopupAdapter popupAdapter = menuAdapter;
        if (popupAdapter != null) {
            popupAdapter.notifyDataSetChanged();
        }
        if (firstBind) {
            BottomMenuManager.showMenuWindow(getActivity(), (BottomMenuPopupWindow) popupWindow);
            firstBind = false;
        }
    }

    public void setController(FragmentController controller) {
        this.controller = controller;
    }

    public void setActionListener(MoreActionDialogListener actionListener) {
        this.actionListener = actionListener;
    }

    public final void loadFavoriteState() {

        // The Boolean from observeRemoveSong becomes the check mark, the icon and favorited.
        // onError only unchecks the item and leaves favorited and the icon as they were, and
        // onCompleted enables the item and redraws the list.
        Subscription s = CollectionBackupManager.getInstance().observeRemoveSong(cacheSong)
                .compose(RxUtils.<Boolean>applySchedulers())
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {
                        favoriteItem.setEnabled(true);
                        if (menuAdapter != null) {
                            menuAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                    	favoriteItem.setChecked(false);
                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        favoriteItem.setChecked(aBoolean);
                        setFavoriteIcon(favorited = aBoolean);
                    }
                });
        subscriptions.add(s);
    }
}
