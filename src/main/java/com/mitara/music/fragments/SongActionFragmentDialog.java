/*
 * Shows a bottom menu of actions for the SongInfo passed in the "song" argument: add or download,
 * favorite, listen, the ShareSongTask action, and opening the album or artist. onCreate reads the
 * song and dismisses the fragment when it is missing, registers for playlist picker results, and
 * creates a DownloadPresenter whose view is a LoadingDialog. onCreateDialog builds the inner
 * SongActionDialog, whose bindButtons fills the outer button fields; onStart then loads the
 * favorite state and, for songs with state 0, enables each button from the song's flags and
 * permission roles. Rx subscriptions collect in one CompositeSubscription that is cleared in
 * onDestroy, while the download observer is released in onStop and rebuilt on the next onStart.
 */
package com.mitara.music.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;

import app.cloud.bean.SongInfo;
import app.data2.CollectionBackupManager;
import app.data2.DownloadManager;
import app.data2.LoadingDialog;
import app.data2.Navigator;
import app.data2.ResponseErrorHandler;
import app.data2.ShareHelper2;
import app.data2.TrackLookup;
import app.data2.UserSession;
import app.download.DownloadObserver;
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

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

public class SongActionFragmentDialog extends android.app.DialogFragment implements OnGotPickerResultListener {
    /**
     * Album and artist navigation use hostActivity first and fall back to controller; both fields
     * are cleared when the fragment is dismissed without state loss or destroyed.
     */
    public Activity hostActivity;
    public SongInfo song;
    public CompositeSubscription subscriptions = new CompositeSubscription();
    public SongActionDialog actionDialog;
    public FragmentController controller;

    /**
     * Filled by SongActionDialog.bindButtons; the add-to-playlist, artist, rename and album
     * buttons are looked up only for songs with state 0, so they stay null for other songs.
     */
    public Button addToPlaylistButton;
    public Button artistButton;
    public Button listenButton;
    public Button downloadButton;
    public Button renameButton;
    public Button albumButton;
    public LoadingDialog loadingDialog;

    public DownloadPresenter downloadPresenter;

    /**
     * Created in onStart only when downloads are allowed and the song has no local path;
     * releaseDownloadChecker clears its subscriptions.
     */
    public DownloadObserver downloadChecker;

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void dismissAllowingStateLoss() {
        super.dismissAllowingStateLoss();
        // Drops the references so the fragment no longer holds the activity or controller once it
        // is dismissed.
        this.hostActivity = null;
        this.controller = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Activity activity = getActivity();
        Bundle args = getArguments();
        if (args != null) {
            song = ((SongInfo) args.getSerializable("song"));
        }

        // Nothing can be shown without a song, so the fragment dismisses itself before any
        // listener or presenter is set up.
        if (song == null) {
            dismissAllowingStateLoss();
            return;
        }

        // Registers so the activity hands a picked playlist id to onGot; onDestroy unregisters it.
        if ((activity instanceof OnGotPickerResult)) {
            ((OnGotPickerResult) activity).setOnGotPickerResultListener(this);
        }

        downloadPresenter = new DownloadPresenter();
        downloadPresenter.init();
        loadingDialog = new LoadingDialog(getActivity());
        // The LoadingDialog serves as the download presenter's view, so download progress and
        // errors show through it.
        downloadPresenter.attachView(loadingDialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        actionDialog = new SongActionDialog(getActivity());
        return actionDialog;
    }

    @Override
    public int getTheme() {
        return R.style.MenuDialogTheme;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        subscriptions.clear();
        Activity activity = getActivity();

        // Unregisters so the activity does not deliver picker results to a destroyed fragment.
        if ((activity instanceof OnGotPickerResult)) {
            ((OnGotPickerResult) activity).setOnGotPickerResultListener(null);
        }

        downloadPresenter.destroy();

        this.hostActivity = null;
        this.controller = null;
    }

    @Override
    public void onGot(long playlistId) {
        if (song == null) {
            return;
        }
        // Non-positive ids are ignored and the dialog stays open.
        if (playlistId > 0L) {
            // A network song with no local file is downloaded straight into the playlist;
            // otherwise the track id parsed from the song's path is added directly.
            if ((this.song.isNetSong()) && (!this.song.isFileExist())) {
                List<SongInfo> songList = new ArrayList<SongInfo>();
                songList.add(this.song);
                this.downloadPresenter.downloadSongs(songList, playlistId);
            } else {
                MusicUtils2.addIdToPlaylist(MusicUtils2.parseTrackIdFromPath(this.song.getPath()), playlistId);
            }
            dismiss();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (song != null) {
            loadFavoriteState(song);
            // Any observer left from an earlier start is released first, so at most one download
            // observer is active.
            releaseDownloadChecker();
            // Only songs with state 0, the layout that has the album, artist, rename and add
            // buttons, go through the rules below.
            boolean isListFriendSong = song.getSongState() == 0;
            if (isListFriendSong) {
                boolean isApproved;
                boolean isInvalid;

                int result = ShareHelper2.getDownloadUpgradeRole(song);
                int listenStatus = ShareHelper2.getListenUpgradeRole(song);
                boolean isVip = UserSession.getInstance().isUnsupported();

                isInvalid = ShareHelper2.isRestoreFailed(song);
                isApproved = song.hasFlag(4);
                // A song is available only when it did not fail to restore and has flag 4.
                boolean isAvailable1 = (!isInvalid) && (isApproved);
                boolean needVip = (ShareHelper2.isVipRole(result));
                // A download role of 1 blocks downloading even for an available song; any other
                // role allows it.
                boolean downloadEnable =
                        (isAvailable1) && (1 != result);
                // A listen status of 0 allows listening for everyone, while status 3 allows it
                // only when isUnsupported returns true. For example, status 3 with isUnsupported
                // false leaves the button disabled.
                boolean listenAvailable =
                        (isAvailable1) && ((listenStatus == 0) || ((listenStatus == 3) && isVip));

                Logger.log(song.getSongName() + " isAvailable:" + isAvailable1
                        + " isInvalid:" + isInvalid
                        + " isApproved:" + isApproved
                        + " needVip:" + needVip
                        + " isVip:" + isVip
                        + " downloadEnable:" + downloadEnable
                        + " listenAvailable:" + listenAvailable);

                int vipIcon;
                vipIcon = R.drawable.more_action_download;
                // The VIP variant of the icon is used only when the download role needs VIP and
                // the song did not fail to restore; the icon is skipped if the fragment has no
                // activity.
                if(!isInvalid && needVip){
                    vipIcon = R.drawable.more_action_download_vip;
                }

                Activity activity = getActivity();
                if(activity != null) {
                    Drawable icon = activity.getDrawable(vipIcon);
                    icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
                    addToPlaylistButton.setCompoundDrawables(null, icon, null, null);
                }

                // Refreshes the file-exists flag before the display path is resolved below.
                song.checkFileExist();
                List<SongInfo> songs = new ArrayList<>();

                songs.add(song);
                // The song state is always 0 here, so the song's own path is used when it is
                // non-empty, and otherwise the display path from MusicUtils2.
                String fullPath = song.getSongState() == 0 && !TextUtils.isEmpty(song.getPath()) ? song.getPath() : MusicUtils2.getSongDisplayPath(song);
                // An empty path means no local copy: the add button first follows downloadEnable,
                // then the observer sets it from the reported download state, or enables it on
                // error.
                if (TextUtils.isEmpty(fullPath)) {
                    ViewUtils.setButtonEnabled(addToPlaylistButton, downloadEnable);
                    if (downloadEnable) {
                        this.downloadChecker = new DownloadObserver();
                        this.downloadChecker.observeDownload(songs,
                                new Action1<Boolean>() {
                                    @Override
                                    public void call(Boolean downloaded) {
                                        ViewUtils.setButtonEnabled(addToPlaylistButton, downloaded.booleanValue());
                                    }
                                },
                                new Action1<Throwable>() {
                                    @Override
                                    public void call(Throwable throwable) {
                                        ViewUtils.setButtonEnabled(addToPlaylistButton, true);
                                    }
                                }
                        );
                    }
                    ViewUtils.setButtonEnabled(downloadButton, downloadEnable);
                    ViewUtils.setButtonEnabled(listenButton, listenAvailable);
                } else {
                    // A local copy was found, so the song is marked as existing with that path and
                    // the add button is disabled; the download and listen buttons keep the state
                    // set by bindButtons.
                    song.setFileExist(true);
                    song.setPath(fullPath);
                    ViewUtils.setButtonEnabled(addToPlaylistButton, false);
                }
                // These settings replace the id-based enabling done in bindButtons; album and
                // rename need full availability, while artist only needs the song not to have
                // failed restoring.
                ViewUtils.setButtonEnabled(albumButton, isAvailable1);
                ViewUtils.setButtonEnabled(artistButton, !isInvalid);
                ViewUtils.setButtonEnabled(renameButton, isAvailable1);
            }
        } else {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // The observer and presenter are stopped while the dialog is not visible; onStart creates
        // a new observer when one is needed.
        releaseDownloadChecker();
        downloadPresenter.stop();
    }

    public final void navigateToAlbum() {
        // Resolves the album id inside an Observable run through RxUtils.applySchedulers, looking
        // the id up from the local track only when the song carries none and its file exists.
        Subscription subscription = Observable.create(new Observable.OnSubscribe<Long>() {
            @Override
            public void call(Subscriber<? super Long> subscriber) {
                long albumId = song.getAlbumId();
                if (albumId <= 0 && song.isFileExist()) {
                    albumId = TrackLookup.getAlbumId(SmartisanApplication.getApplication(),
                            song.getSongId());
                }
                subscriber.onNext(albumId);
                subscriber.onCompleted();
            }
        }).compose(RxUtils.<Long>applySchedulers()).subscribe(
                new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        // With no usable album id, nothing is opened and the dialog stays open.
                        if (aLong <= 0) {
                            return;
                        }
                        // The dialog is dismissed after a positive id even when both hostActivity
                        // and controller are null and nothing was opened.
                        if (hostActivity != null) {
                            Navigator.openNetAlbum(hostActivity, aLong);
                        } else if (controller != null) {
                            Navigator.openAlbumDetail(controller, aLong, song.getArtistId());
                        }
                        actionDialog.dismiss();
                    }
                });
        subscriptions.add(subscription);
    }

    public final void navigateToArtist() {
        // Same flow as navigateToAlbum, with the artist id in place of the album id.
        Subscription subscription = Observable.create(new Observable.OnSubscribe<Long>() {
            @Override
            public void call(Subscriber<? super Long> subscriber) {
                Long artistId = song.getArtistId();
                if (artistId <= 0 && song.isFileExist()) {
                    artistId = TrackLookup.getArtistId(SmartisanApplication.getApplication(),
                            song.getSongId());
                }
                subscriber.onNext(artistId);
                subscriber.onCompleted();
            }
        }).compose(RxUtils.<Long>applySchedulers()).subscribe(
                new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        if (aLong <= 0) {
                            return;
                        }
                        if (hostActivity != null) {
                            Navigator.openNetArtist(hostActivity, aLong.longValue());
                        } else if (controller != null) {
                            Navigator.openArtistDetail(controller, aLong.longValue());
                        }
                        actionDialog.dismiss();
                    }
                });
        subscriptions.add(subscription);
    }

    /**
     * The Dialog the fragment shows: it picks the layout, binds the buttons into the outer fields
     * and handles every click.
     */
    public class SongActionDialog extends Dialog implements View.OnClickListener {
        public CheckBox favoriteCheckBox;

        public SongActionDialog(Context context) {
            super(context, R.style.MenuDialogTheme);
            this.setupWindow();
        }

        public final void setupWindow() {
            // Songs with state 0 get the full action layout; all other songs get the local layout.
            setContentView(song.getSongState() == 0 ? R.layout.more_action :
                    R.layout.more_local_action);
            // Anchored to the bottom at full screen width, with its height wrapping the content.
            getWindow().setGravity(Gravity.BOTTOM);
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

            bindButtons();
        }

        public final void bindButtons() {
            findViewById(R.id.cancelButton).setOnClickListener(this);
            listenButton = (Button) findViewById(R.id.listenButton);
            listenButton.setOnClickListener(this);
            favoriteCheckBox = (CheckBox) findViewById(R.id.favoriteCheckBox);
            favoriteCheckBox.setOnClickListener(this);
            downloadButton = (Button) findViewById(R.id.downloadButton);
            downloadButton.setOnClickListener(this);

            if (song.getSongState() == 0) {
                renameButton = (Button) findViewById(R.id.renameButton);
                renameButton.setOnClickListener(this);

                albumButton = (Button) findViewById(R.id.albumButton);
                albumButton.setOnClickListener(this);
                // Initial enabling from the ids the song carries; onStart later replaces it using
                // availability.
                albumButton.setEnabled(song.getAlbumId() > 0);

                artistButton = (Button) findViewById(R.id.artistButton);
                artistButton.setOnClickListener(this);
                artistButton.setEnabled(song.getArtistId() > 0 ? true : false);

                addToPlaylistButton = (Button) findViewById(R.id.addToPlaylistButton);
                addToPlaylistButton.setOnClickListener(this);
            } else {
                // A song of another state without a local file can neither be downloaded nor
                // listened to.
                if(!song.isFileExist()){
                    ViewUtils.setButtonEnabled(downloadButton,false);
                    ViewUtils.setButtonEnabled(listenButton,false);
                }
            }
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.addToPlaylistButton:
                    // Adding requires flag 4; the download presenter dismisses the fragment
                    // through the callback, while a song without the flag only shows the need_pay
                    // message.
                    if(song.hasFlag(4)){
                    List<SongInfo> songList = new ArrayList<>();
                    songList.add(song);
                    downloadPresenter.downloadSongs(songList, new Action0() {
                        @Override
                        public void call() {
                            SongActionFragmentDialog.this.dismiss();
                        }
                    });
                    }else{
                        ToastManager.getInstance().showMessageById(getActivity(), R.string.need_pay);
                    }
                    break;
                case R.id.renameButton:
                    // Starts a ShareSongTask with the song's id and metadata and dismisses
                    // immediately, without waiting for the task.
                    long id = song.getSongId();
                    new ShareSongTask(getActivity(), id, song.getSongName()
                            , song.getArtistName()
                            , song.getAlbumName(), song.getAlbumLogo()).execute("");
                    SongActionFragmentDialog.this.dismiss();
                    break;
                case R.id.downloadButton:
                    // For a song with state 0 and no file, flag 4 is required, and a non-zero
                    // download role blocks the picker unless isUnsupported is true. For example,
                    // role 2 with isUnsupported false shows the mapped download error and keeps
                    // the dialog open.
                    if ((song.getSongState() == 0) && (!song.isFileExist())) {
                        if(song.hasFlag(4)) {
                            int result = ShareHelper2.getDownloadUpgradeRole(song);
                            if ((result != 0)
                                    && (!UserSession.getInstance().isUnsupported())) {
                                int errorId = DownloadManager.mapErrorCode(result);
                                DownloadManager.showDownloadError(getActivity(), errorId);
                                break;
                            }
                            openPlaylistOrAdd();
                        }else{
                            ToastManager.getInstance().showMessageById(getActivity(), R.string.need_pay);
                        }
                        break;
                    }
                    // Any other song goes straight to the playlist step.
                    openPlaylistOrAdd();
                    break;
                case R.id.cancelButton:
                    SongActionFragmentDialog.this.dismiss();
                    break;
                case R.id.listenButton:
                    ShareHelper2.getInstance().addSong(song);
                    SongActionFragmentDialog.this.dismiss();
                    break;
                case R.id.favoriteCheckBox:
                    // The checkbox is disabled until the favorite request completes, so it cannot
                    // be toggled again while the request is pending.
                    favoriteCheckBox.setEnabled(false);
                    toggleFavorite(song, favoriteCheckBox.isChecked());
                    SongActionFragmentDialog.this.dismiss();
                    break;
                case R.id.albumButton:
                    navigateToAlbum();
                    break;
                case R.id.artistButton:
                    navigateToArtist();
                    break;
            }
        }

        public final void openPlaylistOrAdd() {
            // On a tablet the in-app picker opens through the controller and the dialog closes;
            // elsewhere PlayListActivity starts, the dialog stays, and onGot dismisses it once a
            // playlist is picked.
            if (MusicUtils2.isTabletActivity2(SongActionFragmentDialog.this.getActivity())) {
                if (controller != null) {
                    Id3EditNavigator.addPlaylistPicker(controller, song, -1L, true);
                    SongActionFragmentDialog.this.dismissAllowingStateLoss();
                }
            } else {
                PlayListActivity.startPlayList(SongActionFragmentDialog.this.getActivity());
            }
        }
    }

    /**
     * Release the download checker
     */
    public final void releaseDownloadChecker() {
        // Safe to call repeatedly; after the first call the field is null and later calls do
        // nothing.
        if (this.downloadChecker != null) {
            this.downloadChecker.clearSubscriptions();
            this.downloadChecker = null;
        }
    }

    /**
     * toggle favorite state
     */
    public final void toggleFavorite(SongInfo song, final boolean favorite) {
        Subscription subscription = CollectionBackupManager.getInstance().observeCollectSong(song, favorite).compose(RxUtils.<Boolean>applySchedulers()).subscribe(new Subscriber<Boolean>() {
            @Override
            public void onNext(Boolean aBoolean) {
                // The emitted Boolean is read against the requested state. For example, an
                // unfavorite request that emits true leaves the box unchecked with the plain icon.
                if (favorite) {
                    actionDialog.favoriteCheckBox.setChecked(aBoolean);
                    setDownloadIcon(aBoolean);
                } else {
                    actionDialog.favoriteCheckBox.setChecked(!aBoolean);
                    setDownloadIcon(!aBoolean);
                }
            }

            @Override
            public void onCompleted() {
                actionDialog.favoriteCheckBox.setEnabled(true);
            }

            @Override
            public void onError(Throwable e) {
                ResponseErrorHandler.handleError(e);
                // On failure the checkbox goes back to the state it had before the tap.
                actionDialog.favoriteCheckBox.setChecked(!favorite);
            }
        });
        subscriptions.add(subscription);
    }

    /**
     * check if the song is favorite, update check box directly
     */
    public final void loadFavoriteState(SongInfo song) {
        // Reads the current favorite state from observeRemoveSong; the emitted value sets both the
        // checkbox and its icon, and an error leaves the box unchecked.
        Subscription subscription = CollectionBackupManager.getInstance().observeRemoveSong(song).compose(RxUtils.<Boolean>applySchedulers()).subscribe(new Subscriber<Boolean>() {
            @Override
            public void onNext(Boolean aBoolean) {
                actionDialog.favoriteCheckBox.setChecked(aBoolean);
                setDownloadIcon(aBoolean);
            }

            @Override
            public void onCompleted() {
                actionDialog.favoriteCheckBox.setEnabled(true);
            }

            @Override
            public void onError(Throwable e) {
                actionDialog.favoriteCheckBox.setChecked(false);
            }
        });
        subscriptions.add(subscription);
    }

    public final void setDownloadIcon(boolean aBoolean) {
        Drawable top;
        // true selects the downloaded drawable; the chosen drawable is placed above the checkbox
        // text at its intrinsic size.
        if (aBoolean) {
            top = getResources().getDrawable(R.drawable.song_action_downloaded);
        } else {
            top = getResources().getDrawable(R.drawable.song_action_download);
        }
        actionDialog.favoriteCheckBox.setCompoundDrawablesRelativeWithIntrinsicBounds(null, top, null, null);
    }
}
