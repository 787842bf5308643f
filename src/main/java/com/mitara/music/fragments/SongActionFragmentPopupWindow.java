/*
 * Shows a bottom popup menu of actions for one song and carries out the chosen action. onCreate
 * reads the song from the arguments, builds the menu and keeps references to its items by id.
 * onStart refreshes which items are enabled from the song's state and shows the window the first
 * time. onItemClick dispatches on the item id, and a playlist chosen in the host activity's picker
 * comes back through onGot. Background work runs as Rx subscriptions that onDestroy clears, and
 * navigation goes through either the host activity or the fragment controller, whichever is still
 * set.
 */
package com.mitara.music.fragments;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import app.cloud.bean.SongInfo;
import app.data2.CollectionBackupManager;
import app.data2.LoadingDialog;
import app.data2.Navigator;
import app.data2.ResponseErrorHandler;
import app.data2.ShareHelper2;
import app.data2.DownloadManager;
import app.data2.TrackLookup;
import app.data2.UserSession;
import app.download.DownloadObserver;
import app.music.util.BottomMenuManager;
import app.music.util.Id3EditNavigator;
import app.music.util.Logger;
import app.music.util.MusicUtils2;
import app.music.util.RxUtils;
import app.music.util.ShareSongTask;
import app.music.util.ToastManager;
import app.music.util.ViewUtils;
import app.presenter.DownloadPresenter;

import com.mitara.music.R;
import com.mitara.music.SmartisanApplication;
import com.mitara.music.activities.PlayListActivity;
import com.mitara.music.base.OnGotPickerResult;
import com.mitara.music.base.OnGotPickerResultListener;
import com.mitara.music.base.PopupWindowFragment;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

import mitara.widget.BottomMenuPopupAdapter;
import mitara.widget.BottomMenuPopupWindow;

public class SongActionFragmentPopupWindow extends PopupWindowFragment implements OnGotPickerResultListener,
        AdapterView.OnItemClickListener {

    /**
     * Built once in onCreate; onItemClick indexes it by the clicked position, so its order must
     * match the adapter's.
     */
    private List<MenuItem> menuItems;
    private BottomMenuPopupAdapter menuAdapter;
    private SongInfo song;
    /**
     * Set through setFragmentController and dropped by clearReferences; addToPlaylist and the
     * album and artist navigation use it only when present.
     */
    private FragmentController fragmentController;
    private DownloadPresenter downloadPresenter;
    /**
     * Host set by setHostActivity; when non-null, album and artist navigation opens the network
     * pages instead of going through fragmentController.
     */
    private Activity activity;
    private LoadingDialog loadingDialog;
    /**
     * Holds the album, artist and favorite subscriptions so onDestroy can cancel them all at once.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();
    private DownloadObserver downloadObserver;
    private MenuItem favoriteItem;
    private MenuItem queueItem;
    private MenuItem downloadItem;
    private MenuItem deleteItem;
    private MenuItem ringtoneItem;
    private MenuItem shareItem;
    private MenuItem albumItem;
    private MenuItem artistItem;
    /**
     * Makes updateMenuItems show the window only on its first run; later onStart calls just
     * refresh item states.
     */
    private boolean firstShow = true;
    /**
     * Local favorite state, set by queryFavoriteState and flipped by the collect item before the
     * request is sent.
     */
    private boolean favorite = false;

    @Override
    public void onCreate(Bundle savedInstanceBundle) {
        super.onCreate(savedInstanceBundle);
        Activity activity = getActivity();
        Bundle bundle = getArguments();
        if (bundle != null) {
            song = (SongInfo) bundle.getSerializable("song");
        }
        // Without a song nothing below is set up, so menuItems, the presenter and the item fields
        // stay null.
        if (song == null) {
            clearReferences();
            return;
        }
        // Registers for picker results so a playlist chosen in the host activity reaches onGot.
        if (activity instanceof OnGotPickerResult) {
            OnGotPickerResult songPickerResult = (OnGotPickerResult) activity;
            songPickerResult.setOnGotPickerResultListener(this);
        }
        downloadPresenter = new DownloadPresenter();
        downloadPresenter.init();
        loadingDialog = new LoadingDialog(getActivity());
        // The loading dialog acts as the presenter's view while downloads are requested.
        downloadPresenter.attachView(loadingDialog);
        BottomMenuPopupWindow bottomMenuPopupWindow = new BottomMenuPopupWindow(getActivity());
        setPopupWindow(bottomMenuPopupWindow);
        menuItems = BottomMenuManager.buildSongStateMenu(getActivity(), song);
        // popupWindow is the field filled by setPopupWindow just above, so the cast holds.
        menuAdapter = BottomMenuManager.setupPopupAdapter(getActivity(), menuItems, (BottomMenuPopupWindow) popupWindow);
        ((BottomMenuPopupWindow) popupWindow).setOnItemClickListener(this);
        // Items are kept by id so later code can enable them or change their icons without knowing
        // their position.
        queueItem = BottomMenuManager.findItemById(R.id.menu_add_to_playlist, menuItems);
        downloadItem = BottomMenuManager.findItemById(R.id.menu_download, menuItems);
        deleteItem = BottomMenuManager.findItemById(R.id.menu_delete, menuItems);
        ringtoneItem = BottomMenuManager.findItemById(R.id.menu_ring_tone, menuItems);
        shareItem = BottomMenuManager.findItemById(R.id.menu_share, menuItems);
        albumItem = BottomMenuManager.findItemById(R.id.menu_go_to_album, menuItems);
        artistItem = BottomMenuManager.findItemById(R.id.menu_go_to_artist, menuItems);
        favoriteItem = BottomMenuManager.findItemById(R.id.menu_collect, menuItems);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels pending album, artist and favorite work so no callback touches the menu after
        // destruction.
        subscriptions.clear();
        Activity activity = getActivity();
        if (activity instanceof OnGotPickerResult) {
            OnGotPickerResult songPickerResult = (OnGotPickerResult) activity;
            // Unregisters from the host activity so it no longer calls back into a destroyed
            // fragment.
            songPickerResult.setOnGotPickerResultListener(null);
        }
        // Not created when onCreate returned early without a song
        if (downloadPresenter != null) {
            downloadPresenter.release();
        }
        this.activity = null;
        fragmentController = null;
    }

    @Override
    public void onGot(final long playlistId) {
        if (song == null) {
            return;
        }
        // Parses a track id from the song's path inside the observable, with scheduling set by
        // RxUtils.applySchedulers.
        Observable.create(new Observable.OnSubscribe<Long>() {
            @Override
            public void call(Subscriber<? super Long> subscriber) {
                long songId = MusicUtils2.parseTrackIdFromPath(song.getPath());
                subscriber.onNext(songId);
            }
        }).compose(RxUtils.<Long>applySchedulers())
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long id) {
                        // A positive id is added straight to the playlist, for example id 42 gives
                        // addIdToPlaylist(42, playlistId); zero or less instead sends the song to
                        // downloadSongs with that playlist.
                        if (id > 0L) {
                            MusicUtils2.addIdToPlaylist(id, playlistId);
                        } else {
                            ArrayList<SongInfo> songs = new ArrayList<SongInfo>();
                            songs.add(song);
                            downloadPresenter.downloadSongs(songs, playlistId);
                        }
                        closeWindow();
                    }
                });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position maps directly into menuItems, which backs the adapter.
        MenuItem menuItem = menuItems.get(position);
        long rowId = menuItem.getItemId();
        if (rowId == R.id.menu_download) {
            // Only a state-0 song with no local file needs the checks below; any other song goes
            // straight to addToPlaylist.
            if (song.getSongState() == 0 && !song.isFileExist()) {
                // Without flag 4 the not_approved_song message is shown; with it, download role 0
                // or isUnsupported() proceeds and any other role is mapped to a download error
                // message.
                if (song.hasFlag(4)) {
                    int downRole = ShareHelper2.getDownloadUpgradeRole(song);
                    if (downRole == 0 || UserSession.getInstance().isUnsupported()) {
                        addToPlaylist();
                    } else {
                        DownloadManager.showDownloadError(getActivity(), DownloadManager.mapErrorCode(downRole));
                    }
                } else {
                    ToastManager.getInstance().showMessageById(getActivity(), R.string.not_approved_song);
                }
            } else {
                addToPlaylist();
            }
        } else if (rowId == R.id.menu_delete) {
            // Songs whose path is already among the application's registered names are not passed
            // to addSong; the window is dismissed either way.
            if (!SmartisanApplication.getRegisteredNames().contains(song.getPath())) {
                ShareHelper2.getInstance().addSong(song);
            }
            popupWindow.dismiss();
        } else if (rowId == R.id.menu_collect) {
            // The item stays disabled until a toggleFavorite callback sets it again, which blocks
            // repeated taps while the request is pending.
            favoriteItem.setEnabled(false);
            favorite = !favorite;
            toggleFavorite(song, favorite);
            closeWindow();
        } else if (rowId == R.id.menu_ring_tone) {
            // Builds a ShareSongTask from the song's id, name, artist, album and album logo and
            // runs it with a single empty-string argument.
            ShareSongTask task = new ShareSongTask(getActivity(), song.getSongId(), song.getSongName(), song.getArtistName(),
                    song.getAlbumName(), song.getAlbumLogo());
            task.execute(new String[] {""});
            popupWindow.dismiss();

        } else if (rowId == R.id.menu_add_to_playlist) {
            // Same flag-4 requirement as the download branch; the window is dismissed only when
            // downloadSongs invokes the callback.
            if (song.hasFlag(4)) {
                ArrayList<SongInfo> tracks = new ArrayList<SongInfo>();
                tracks.add(song);
                downloadPresenter.downloadSongs(tracks, new Action0() {

                    @Override
                    public void call() {
                        popupWindow.dismiss();
                    }
                });
            } else {
                ToastManager.getInstance().showMessageById(getActivity(), R.string.not_approved_song);
            }
        } else if (rowId == R.id.menu_go_to_album) {
            goToAlbum();
        } else if (rowId == R.id.menu_go_to_artist) {
            goToArtist();
        } else if (rowId == R.id.menu_share) {
            // Same task and arguments as the ring tone branch.
            ShareSongTask task = new ShareSongTask(getActivity(), song.getSongId(), song.getSongName(), song.getArtistName(),
                    song.getAlbumName(), song.getAlbumLogo());
            task.execute(new String[] {""});
            popupWindow.dismiss();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so item states are recomputed each time the fragment becomes
        // visible again.
        updateMenuItems();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Releases the download observer, if one is held, while the fragment is stopped.
        cancelPendingLoad();
    }

    private void updateFavoriteIcon(boolean isFavorite) {
        // Pressed drawable marks a favorite song, the normal one a song that is not.
        Drawable favoriteDrawable = isFavorite ? getResources().getDrawable(R.drawable.favorite_hit_pressed)
                : getResources().getDrawable(R.drawable.favorite_hit_normal_new);
        favoriteItem.setIcon(favoriteDrawable);
    }

    // Switches these items off regardless of the song's state
    private void hideUnavailableItems() {
        ViewUtils.setMenuItemEnabled(queueItem, false);
        ViewUtils.setMenuItemEnabled(artistItem, false);
        ViewUtils.setMenuItemEnabled(albumItem, false);
        ViewUtils.setMenuItemEnabled(ringtoneItem, false);
        ViewUtils.setMenuItemEnabled(shareItem, false);
    }

    private void updateMenuItems() {
        // A missing song only drops the host references; the adapter refresh and first show below
        // still run.
        if (song != null) {
            final SongInfo _song = this.song;
            // Favorite state is loaded asynchronously and applied to the collect item when it
            // arrives.
            queryFavoriteState(_song);
            cancelPendingLoad();
            final String path;
            // A state-0 song keeps its own path when it has one; every other song uses the display
            // path from MusicUtils2.
            if (song.getSongState() == 0 && !TextUtils.isEmpty(song.getPath())) {
                path = song.getPath();
            } else {
                path = MusicUtils2.getSongDisplayPath(song);
            }
            final boolean isCloudSong = song.getSongState() == 0;
            if (isCloudSong) {
                int downloadRole = ShareHelper2.getDownloadUpgradeRole(song);
                int listenRole = ShareHelper2.getListenUpgradeRole(song);
                boolean vip = UserSession.getInstance().isUnsupported();
                boolean unknowRole = ShareHelper2.isRestoreFailed(song);
                boolean isApproved = song.hasFlag(4);
                // Available means the restore did not fail and flag 4 is set; ring tone, share and
                // album all depend on it.
                boolean isAvailable = !unknowRole && isApproved;
                boolean
                        needVip =
                        ShareHelper2.isVipRole(downloadRole);
                // Download is enabled only for an available song whose download role is not 1; for
                // example role 0 enables it and role 1 disables it.
                boolean downloadEnable = isAvailable && 1 != downloadRole;
                // Computed only for the debug log; listening counts as allowed for role 0, or for
                // role 3 when isUnsupported() is true.
                boolean
                        listenAvailable =
                        isAvailable && (listenRole == 0 ||
                                (listenRole == 3 && vip));
                Logger.debug(song.getSongName() + " isAvailable:" + isAvailable + " isInvalid:" + unknowRole + " isApproved:" + isApproved + " needVip:" + needVip
                        + " isVip:" + vip + " downloadEnable:" + downloadEnable + " listenAvailable:" + listenAvailable);
                int resId = R.drawable.menu_add_to_playlist;
                // The VIP variant of the add icon is used when the download role is a VIP role and
                // the restore did not fail.
                if (!unknowRole && needVip) {
                    resId = R.drawable.vip_add_to_playlist;
                }
                Activity activity = getActivity();
                if (activity != null) {
                    Drawable drawable = activity.getDrawable(resId);
                    // Bounds are set to the drawable's minimum size before it is used as the item
                    // icon.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    if (queueItem != null) {
                        queueItem.setIcon(drawable);
                    }
                }
                song.checkFileExist();
                List<SongInfo> songInfos = new ArrayList<SongInfo>();
                songInfos.add(song);
                // With no path, the queue item follows downloadEnable and download and delete are
                // turned off; with a path, the song is marked as existing locally, its path is
                // stored and the queue item is turned off.
                if (TextUtils.isEmpty(path)) {
                    ViewUtils.setMenuItemEnabled(queueItem, downloadEnable);
                    ViewUtils.setMenuItemEnabled(downloadItem, false);
                    ViewUtils.setMenuItemEnabled(deleteItem, false);
                } else {
                    song.setFileExist(true);
                    song.setPath(path);
                    ViewUtils.setMenuItemEnabled(queueItem, false);
                }
                ViewUtils.setMenuItemEnabled(ringtoneItem, isAvailable);
                ViewUtils.setMenuItemEnabled(shareItem, isAvailable);
                ViewUtils.setMenuItemEnabled(albumItem, isAvailable);
                // Artist navigation needs only a successful restore, not the approval flag.
                ViewUtils.setMenuItemEnabled(artistItem, !unknowRole);
            }
            // Applies to every song: an empty path or one already among the registered names
            // disables both download and delete.
            if (TextUtils.isEmpty(path)) {
                ViewUtils.setMenuItemEnabled(downloadItem, false);
                ViewUtils.setMenuItemEnabled(deleteItem, false);
            } else if (SmartisanApplication.getRegisteredNames().contains(path)) {
                ViewUtils.setMenuItemEnabled(downloadItem, false);
                ViewUtils.setMenuItemEnabled(deleteItem, false);
            }
        } else {
            clearReferences();
        }
        // Pushes the enabled-state and icon changes to the visible list.
        if (menuAdapter != null) {
            menuAdapter.notifyDataSetChanged();
        }
        if (firstShow) {
            BottomMenuManager.showMenuWindow(getActivity(), (BottomMenuPopupWindow) popupWindow);
            firstShow = false;
        }
    }

    private void addToPlaylist() {
        // On a tablet the playlist picker is opened through the fragment controller and the
        // references are dropped afterwards; if no controller is set nothing happens.
        if (MusicUtils2.isTabletActivity2(getActivity())) {
            if (fragmentController != null) {
                Id3EditNavigator.addPlaylistPicker(fragmentController, song, -1L, true);
                clearReferences();
            }
        } else {
            // On other devices a separate playlist activity is started; its choice returns through
            // onGot.
            PlayListActivity.startPlayList(getActivity());
        }
    }

    private void cancelPendingLoad() {
        if (downloadObserver != null) {
            downloadObserver.clearSubscriptions();
            downloadObserver = null;
        }
    }

    private void goToAlbum() {
        Subscription subscription = Observable.create(new Observable.OnSubscribe<Long>() {
            @Override
            public void call(Subscriber<? super Long> subscriber) {
                // Uses the song's own album id, and falls back to a lookup by song id only when
                // that id is not positive and the file exists locally.
                Long albumId = song.getAlbumId();
                if (albumId <= 0L && song.isFileExist()) {
                    albumId = TrackLookup.getAlbumId(SmartisanApplication.getApplication(), song.getSongId());
                }
                subscriber.onNext(albumId);
                subscriber.onCompleted();
            }
        }).compose(RxUtils.<Long>applySchedulers())
                .subscribe(new Action1<Long>() {

                    @Override
                    public void call(Long albumId) {
                        // A non-positive id leaves the window open and opens nothing.
                        if (albumId <= 0L) {
                            return;
                        }
                        // The host activity is preferred; if both references were cleared, the
                        // window is still dismissed without navigating.
                        if (activity != null) {
                            Navigator.openNetAlbum(activity, albumId);
                        } else if (fragmentController != null) {
                            Navigator.openAlbumDetail(fragmentController, albumId, song.getArtistId());
                        }
                        popupWindow.dismiss();
                    }
                });
        subscriptions.add(subscription);
    }

    private void goToArtist() {
        Subscription subscription = Observable.create(new Observable.OnSubscribe<Long>() {
            @Override
            public void call(Subscriber<? super Long> subscriber) {
                // Same fallback as goToAlbum: the lookup runs only when the stored artist id is
                // not positive and the file exists.
                long artistId = song.getArtistId();
                if (artistId <= 0L && song.isFileExist()) {
                    artistId = TrackLookup.getArtistId(SmartisanApplication.getApplication(), song.getSongId());
                }
                subscriber.onNext(artistId);
                subscriber.onCompleted();
            }
        }).compose(RxUtils.<Long>applySchedulers())
                .subscribe(new Action1<Long>() {

                    @Override
                    public void call(Long artistId) {
                        // Non-positive ids are ignored and the window stays open.
                        if (artistId <= 0L) {
                            return;
                        }
                        if (activity != null) {
                            Navigator.openNetArtist(activity, artistId);
                        } else if (fragmentController != null) {
                            Navigator.openArtistDetail(fragmentController, artistId);
                        }
                        popupWindow.dismiss();
                    }
                });
        subscriptions.add(subscription);
    }

    public void setHostActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void clearReferences() {
        // Dropping both references makes pending navigation callbacks skip navigation; they still
        // dismiss the window.
        super.clearReferences();
        activity = null;
        fragmentController = null;
    }

    /**
     * The controller must be non-null, since a listener is attached to it at once; any data change
     * it reports clears the references held here.
     */
    public void setFragmentController(FragmentController fragmentController) {
        this.fragmentController = fragmentController;
        this.fragmentController.setOnDataChangeListener(new FragmentController.OnDataChangeListenner() {
            @Override
            public void onDataChange() {
                clearReferences();
            }
        });
    }

    @Override
    public void closeWindow() {
        super.closeWindow();
    }

    private void toggleFavorite(final SongInfo info, final boolean favorite) {
        // Asks the collection manager to set the requested state; the parameter favorite shadows
        // the field, which is reached through the outer instance.
        Subscription subscription =
                CollectionBackupManager.getInstance().observeCollectSong(info, favorite)
                        .compose(RxUtils.<Boolean>applySchedulers())
                        .subscribe(new Subscriber<Boolean>() {

                            public void onCompleted() {
                                favoriteItem.setEnabled(true);
                            }

                            // On failure the field is reverted to the state before the tap, and
                            // the item is re-enabled only when the request was to remove the
                            // favorite.
                            public void onError(Throwable e) {
                                ResponseErrorHandler.handleError(e);
                                SongActionFragmentPopupWindow.this.favorite = !favorite;
                                favoriteItem.setEnabled(!favorite);
                            }

                            public void onNext(Boolean playOk) {
                                // The new state is true when the result equals the request:
                                // request true with result true gives true, request true with
                                // result false gives false, and request false with result false
                                // gives true.
                                final boolean isFavorite = favorite == playOk;
                                SongActionFragmentPopupWindow.this.favorite = isFavorite;
                                favoriteItem.setEnabled(isFavorite);
                                updateFavoriteIcon(isFavorite);
                            }
                        });
        subscriptions.add(subscription);
    }

    private void queryFavoriteState(SongInfo info) {
        // The emitted Boolean is taken as the current favorite state and drives the item's enabled
        // flag, the field and the icon.
        Subscription subscription =
                CollectionBackupManager.getInstance().observeRemoveSong(info)
                        .compose(RxUtils.<Boolean>applySchedulers())
                        .subscribe(new Subscriber<Boolean>() {

                            // Re-enables the item after the stream ends and refreshes the list so
                            // the new icon is shown.
                            public void onCompleted() {
                                favoriteItem.setEnabled(true);
                                if (menuAdapter != null) {
                                    menuAdapter.notifyDataSetChanged();
                                }
                            }

                            public void onError(Throwable e) {
                                // On error the collect item stays disabled, and the icon and state
                                // are left unchanged.
                                favoriteItem.setEnabled(false);
                            }

                            public void onNext(Boolean favorite) {
                                favoriteItem.setEnabled(favorite);
                                SongActionFragmentPopupWindow.this.favorite = favorite;
                                updateFavoriteIcon(favorite);
                            }
                        });
        subscriptions.add(subscription);
    }
}
