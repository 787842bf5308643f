/*
 * Shows a song's action popup with album, artist, ringtone, download, add-to-playlist and remove
 * buttons plus a like checkbox; the tablet layout adds five buttons the phone layout lacks. The
 * four-argument constructor reads the song from the arguments, sets up a DownloadPresenter and
 * registers itself as dismiss listener. measureContent then calls bindSong, which enables or dims
 * each button from the song's state and subscribes to its like state. onClick dispatches on view
 * id, and many actions close the popup. dismissPopup clears the shared CompositeSubscription, the
 * presenter, the activity and the controller.
 */
package app.music.tablet.popup;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.PopupWindow;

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
import app.music.util.DimensionUtils;
import app.music.util.Id3EditNavigator;
import app.music.util.Logger;
import app.music.util.MusicUtils2;
import app.music.util.RxUtils;
import app.music.util.ShareSongTask;
import app.presenter.DownloadPresenter;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.mitara.music.R;
import com.mitara.music.SmartisanApplication;
import com.mitara.music.base.ISetShowingPopupListener;
import com.mitara.music.fragments.FragmentController;
import com.mitara.music.tablet.base.TabletContextMenuBuilder;

import java.util.Collections;
import java.util.ArrayList;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

public class SongActionPopup extends MenuPopupWindow implements View.OnClickListener, PopupWindow.OnDismissListener {

    public SongInfo song;

    public Button ringtoneButton;
    public Button albumButton;
    public Button downloadButton;
    public Button artistButton;
    public Button deleteButton;
    public Button removeFromLibraryButton;
    public CheckBox likeCheckBox;
    public Button addToPlaylistButton;

    public FragmentController fragmentController;

    public DownloadObserver downloadObserver;
    public DownloadPresenter downloadPresenter;
    public LoadingDialog loadingDialog;
    /**
     * Owns every subscription the popup starts; dismissPopup clears it, which unsubscribes pending
     * like lookups, syncs and id lookups.
     */
    public CompositeSubscription subscriptions = new CompositeSubscription();
    /**
     * Set only by the four-argument constructor and nulled by dismissPopup; bindSong and the
     * ringtone, download, add and delete actions read it.
     */
    public Activity activity;

    public SongActionPopup(Context context, boolean tabletMode) {
        super(context, tabletMode);
    }

    public void setFragmentController(FragmentController fragmentController) {
        this.fragmentController = fragmentController;
    }

    @Override
    public void inflateContent(ViewGroup parent) {
        // titleEnabled picks the tablet layout, the only one whose five extra buttons are looked
        // up; with the phone layout those fields stay null, which setButtonEnabled tolerates.
        View root = null;
        if (titleEnabled) {
            root = LayoutInflater.from(context).inflate(R.layout.tablet_action_popup_song2, parent, true);
            ringtoneButton = (Button) root.findViewById(R.id.tablet_action_popup_song2_ringtone);
            albumButton = (Button) root.findViewById(R.id.tablet_action_popup_song2_album);
            artistButton = (Button) root.findViewById(R.id.tablet_action_popup_song2_artist);
            deleteButton = (Button) root.findViewById(R.id.tablet_action_popup_song2_delete);
            downloadButton = (Button) root.findViewById(R.id.tablet_action_popup_song2_download);

            downloadButton.setOnClickListener(this);
            ringtoneButton.setOnClickListener(this);
            albumButton.setOnClickListener(this);
            artistButton.setOnClickListener(this);
            deleteButton.setOnClickListener(this);
        } else {
            root = LayoutInflater.from(context).inflate(R.layout.phone_action_popup_song, parent, true);
        }
        // Both layouts must contain these three ids, because their listeners are set without a
        // null check.
        removeFromLibraryButton = (Button) root.findViewById(R.id.tablet_action_popup_song2_remove_from_library);
        likeCheckBox = (CheckBox) root.findViewById(R.id.tablet_action_popup_song2_like);
        addToPlaylistButton = (Button) root.findViewById(R.id.tablet_action_popup_song2_add_to_playlist);

        removeFromLibraryButton.setOnClickListener(this);
        likeCheckBox.setOnClickListener(this);
        addToPlaylistButton.setOnClickListener(this);
    }

    @Override
    public void measureContent() {
        // bindSong sets the five tablet-only buttons from the song's state.
        super.measureContent();
        bindSong();
    }

    @Override
    public void showOnBottom() {
        measureContent();
    }

    public final void disableActions() {
        // Touches only the five tablet buttons; with the phone layout each is null and
        // setButtonEnabled skips it.
        setButtonEnabled(deleteButton, false);
        setButtonEnabled(artistButton, false);
        setButtonEnabled(albumButton, false);
        setButtonEnabled(ringtoneButton, false);
        setButtonEnabled(downloadButton, false);
    }

    public final void bindSong() {
        // A popup built without a song closes at once instead of binding.
        if (song == null) {
            dismissPopup();
            return;
        }
        bindLikeState(song);
        // Drops any earlier download observer before rebinding.
        releaseCurrentTask();
        String path = null;
        // A song with state 0 uses its own path when it has one; every other song takes the
        // display path from MusicUtils2.
        if (song.getSongState() == 0
                && !TextUtils.isEmpty(song.getPath())) {
            path = song.getPath();
        } else {
            path = MusicUtils2.getSongDisplayPath(song);
        }
        if (titleEnabled) {
            // These plain setEnabled calls leave alpha unchanged, and for state 0 they are
            // overridden below by setButtonEnabled.
            artistButton.setEnabled(song.getArtistId() > 0);
            albumButton.setEnabled(song.getAlbumId() > 0);

            Logger.logInfo("initItemViews " + song.toString());
            if (song.getSongState() == 0) {
                int download = ShareHelper2.getDownloadUpgradeRole(song);
                int listen = ShareHelper2.getListenUpgradeRole(song);
                boolean isVip = UserSession.getInstance().isUnsupported();

                // A song is available only when its restore has not failed and it carries flag 4;
                // needVip holds for download roles 3 and 6, while downloadEnable and
                // listenAvailable are only logged.
                boolean invalid = ShareHelper2.isRestoreFailed(song);
                boolean approved = song.hasFlag(4);
                boolean isAvailable = !invalid && approved;
                boolean needVip = (3 == download
                        || 6 == download);

                boolean downloadEnable = isAvailable && 1 != download;
                boolean listenAvailable = isAvailable &&
                        (0 == listen
                                || (3 == listen && isVip));
                logInfo(song.getSongName() + " isAvailable:" + isAvailable
                        + " isInvalid:" + invalid + " isApproved:" + approved
                        + " needVip:" + needVip + " isVip:" + isVip + " downloadEnable:" + downloadEnable
                        + " listenAvailable:" + listenAvailable);

                int iconId = R.drawable.phone_action_popup_control_download_selector;
                // Example: a song whose restore did not fail, with download role 6, gets the VIP
                // icon; a failed restore keeps the download selector whatever the role.
                if (!invalid && needVip) iconId = R.drawable.phone_action_filter_vip;
                Drawable drawable = activity.getDrawable(iconId);
                // setCompoundDrawables draws with the drawable's current bounds, so they are first
                // set to its minimum size; the icon goes on the delete-id button, whose click
                // starts a download in onClick.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                deleteButton.setCompoundDrawables(null, drawable, null, null);

                song.checkFileExist();
                ArrayList<SongInfo> songList = new ArrayList<>();
                songList.add(song);

                // With no path, add and remove are dimmed. With a path, the song is marked as
                // existing and given that path, so the final isFileExist check passes; the
                // delete-id button is dimmed instead.
                if (TextUtils.isEmpty(path)) {
                    setButtonEnabled(addToPlaylistButton, false);
                    setButtonEnabled(removeFromLibraryButton, false);
                } else {
                    song.setFileExist(true);
                    song.setPath(path);
                    setButtonEnabled(deleteButton, false);
                }
                // These calls override the id-based enabling above: album, ringtone and download
                // follow availability, and artist follows only a restore that did not fail.
                setButtonEnabled(albumButton, isAvailable);
                setButtonEnabled(artistButton, !invalid);
                setButtonEnabled(ringtoneButton, isAvailable);
                setButtonEnabled(downloadButton, isAvailable);
            } else if (!song.isFileExist() || TextUtils.isEmpty(path)
                    || SmartisanApplication.getRegisteredNames().contains(path)) {
                // For songs of other states, the same test as the block below dims add and remove.
                setButtonEnabled(addToPlaylistButton, false);
                setButtonEnabled(removeFromLibraryButton, false);
            }
        }

        // Applies in both modes: a missing file, an empty path or a path already contained in
        // SmartisanApplication.getRegisteredNames() disables add-to-playlist and remove.
        if (!song.isFileExist() || TextUtils.isEmpty(path) || SmartisanApplication.getRegisteredNames().contains(path)) {
            setButtonEnabled(addToPlaylistButton, false);
            setButtonEnabled(removeFromLibraryButton, false);
        }
    }

    public final void addAlbumToPlaylist() {
        // Opens the album detail rather than changing a playlist. The album id comes from the
        // song, or from TrackLookup when the song has none and its file exists; with an id of 0 or
        // less nothing opens and the popup stays up.
        Subscription subscription = Observable.create(new Observable.OnSubscribe<Long>() {
            @Override
            public void call(Subscriber<? super Long> subscriber) {
                long albumId = song.getAlbumId();
                if (albumId <= 0 && song.isFileExist()) {
                    albumId = TrackLookup.getAlbumId(SmartisanApplication.getApplication(), song.getSongId());
                }
                subscriber.onNext(albumId);
                subscriber.onCompleted();
            }
        }).compose(RxUtils.<Long>applySchedulers())
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long albumId) {
                        if (albumId <= 0) return;
                        Navigator.openAlbumDetail(fragmentController, albumId, song.getArtistId());
                        dismissPopup();
                    }
                });
        subscriptions.add(subscription);
    }

    public final void addArtistToPlaylist() {
        // Same flow as the album lookup, resolving an artist id and opening the artist detail.
        Subscription subscription = Observable.create(new Observable.OnSubscribe<Long>() {
            @Override
            public void call(Subscriber<? super Long> subscriber) {
                long artistId = song.getArtistId();
                if (artistId <= 0 && song.isFileExist()) {
                    artistId = TrackLookup.getArtistId(SmartisanApplication.getApplication(), song.getSongId());
                }
                subscriber.onNext(artistId);
                subscriber.onCompleted();
            }
        }).compose(RxUtils.<Long>applySchedulers())
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long artistId) {
                        if (artistId <= 0) return;
                        Navigator.openArtistDetail(fragmentController, artistId);
                        dismissPopup();
                    }
                });
        subscriptions.add(subscription);
    }

    @Override
    public void onClick(View v) {
        // A popup without a song closes on any click.
        if (song == null) {
            dismissPopup();
            logDebug("onClick. mSong is null ...");
            return;
        }
        switch (v.getId()) {
            case R.id.tablet_action_popup_song2_album:
                addAlbumToPlaylist();
                break;
            case R.id.tablet_action_popup_song2_artist:
                addArtistToPlaylist();
                break;
            case R.id.tablet_action_popup_song2_ringtone:
                // Ringtone and download both start a ShareSongTask with the song's metadata;
                // download passes an extra argument of 1, and each closes the popup at once.
                long ringtoneId = song.getSongId();
                new ShareSongTask(activity, ringtoneId,
                        song.getSongName(), song.getArtistName(), song.getAlbumName(), song.getAlbumLogo()).execute("");
                dismissPopup();
                break;
            case R.id.tablet_action_popup_song2_download:
                new ShareSongTask(activity, song.getSongId(),
                        song.getSongName(), song.getArtistName(), song.getAlbumName(), song.getAlbumLogo(),
                        1).execute("");
                dismissPopup();
                break;
            case R.id.tablet_action_popup_song2_remove_from_library:
                // Hands the song as a one-element list to ShareHelper2.addSongs, then closes.
                ShareHelper2.getInstance().addSongs(Collections.singletonList(song));
                dismissPopup();
                break;
            case R.id.tablet_action_popup_song2_like:
                // By the time the click fires, the checkbox has already toggled, so isChecked() is
                // the requested like state. It is disabled to block repeat taps until updateLike
                // completes. The popup closes first: dismissPopup clears the subscriptions, and
                // would cancel the like request if it came after it.
                likeCheckBox.setEnabled(false);
                dismissPopup();
                updateLike(song, likeCheckBox.isChecked());
                break;
            case R.id.tablet_action_popup_song2_add_to_playlist:
                // Every path past the fragment check ends in dismissPopup below, including the
                // error and toast branches.
                if (fragment == null) {
                    logDebug("Add to playlist. mFragment is null ...");
                    dismissPopup();
                    return;
                }

                // A state-0 song without a local file is added only if it carries flag 4 and its
                // download role is 0 or isUnsupported holds, else the mapped download error shows;
                // without flag 4 a toast shows. Songs of other states, or with a file, are added
                // directly.
                if (song.getSongState() == 0 && song.isFileExist() == false) {
                    if (song.hasFlag(4)) {
                        int downloadRole = ShareHelper2.getDownloadUpgradeRole(song);
                        if (downloadRole == 0 || UserSession.getInstance().isUnsupported()) {
                            addToPlaylist();
                        } else {
                            DownloadManager.showDownloadError(activity,
                                    DownloadManager.mapErrorCode(downloadRole));
                        }
                    } else {
                        showToast(activity, R.string.sharing_song_disabled);
                    }
                } else {
                    addToPlaylist();
                }
                dismissPopup();
                break;

            case R.id.tablet_action_popup_song2_delete:
                // The delete-id button downloads the song through the presenter, which closes the
                // popup through the callback; without flag 4 only a toast shows and the popup
                // stays open.
                if (song.hasFlag(4)) {
                    ArrayList<SongInfo> songList = new ArrayList<>();
                    songList.add(song);
                    downloadPresenter.downloadSongs(songList, new Action0() {
                        @Override
                        public void call() {
                            dismissPopup();
                        }
                    });
                } else {
                    showToast(activity, R.string.sharing_song_disabled);
                }
                break;
        }
    }

    public final void addToPlaylist() {
        // Returns quietly without a host fragment; the onClick caller has already checked it.
        if (fragment == null) {
            logDebug("pickPlaylist mFragment is null ...");
            return;
        }
        Id3EditNavigator.addPlaylistPicker(Id3EditNavigator.findController(fragment), song, -1, true);
    }

    public final void releaseCurrentTask() {
        // Idempotent: after the first call the observer is null and later calls do nothing.
        if (downloadObserver != null) {
            downloadObserver.clearSubscriptions();
            downloadObserver = null;
        }
    }

    @Override
    public void dismissPopup() {
        // The window closes first, then the download observer and presenter are released and all
        // subscriptions unsubscribed; activity and fragmentController are nulled, so any later
        // work on this instance finds them null.
        super.dismissPopup();
        releaseCurrentTask();
        if (downloadPresenter != null) {
            downloadPresenter.onDestroy();
            downloadPresenter.onDetach();
        }
        subscriptions.clear();
        activity = null;
        fragmentController = null;
        if (fragment instanceof ISetShowingPopupListener) {
            ((ISetShowingPopupListener) fragment).setShowingPopup(null);
        }
    }

    @Override
    public void onDismiss() {
        // Registered in the constructor, this covers dismissals that do not go through
        // dismissPopup, so the host fragment's showing-popup reference is cleared either way.
        if (fragment instanceof ISetShowingPopupListener) {
            ((ISetShowingPopupListener) fragment).setShowingPopup(null);
        }
    }

    public static SongActionPopup create(Activity activity, Fragment fragment, Bundle args, View anchorView,
                                         boolean tabletMode, FragmentController fragmentController) {
        // The four-argument constructor does the setup; create only adds the anchor and the
        // fragment controller.
        SongActionPopup popup = new SongActionPopup(activity, tabletMode, fragment, args);
        popup.attachToView(anchorView);
        popup.setFragmentController(fragmentController);
        return popup;
    }

    public SongActionPopup(Activity activity, boolean tabletMode, Fragment fragment, Bundle args) {
        this(activity, tabletMode);
        this.fragment = fragment;
        this.arguments = args;
        this.activity = activity;
        if (arguments != null) {
            // The song must be stored as a Serializable under "song"; without arguments song stays
            // null and bindSong closes the popup.
            song = (SongInfo) arguments.getSerializable("song");
        }
        // The presenter takes a LoadingDialog on the same activity as its view and is torn down in
        // dismissPopup.
        downloadPresenter = new DownloadPresenter();
        downloadPresenter.onCreate();
        loadingDialog = new LoadingDialog(this.activity);
        downloadPresenter.attachView(loadingDialog);
        setOnDismissListener(this);
    }

    public final void setButtonEnabled(Button button, boolean isEnabled) {
        if (button == null) return;
        button.setEnabled(isEnabled);
        // Disabled buttons are dimmed to 30% opacity; enabled ones return to full opacity.
        button.setAlpha(isEnabled ? 1.0f : 0.3f);
    }

    public final void bindLikeState(SongInfo song) {
        // Each emitted like state sets the checkbox and opens the playlist menu; completion
        // re-enables the checkbox, while an error unchecks it without re-enabling.
        Subscription subscription = CollectionBackupManager.getInstance().observeRemoveSong(song)
                .compose(RxUtils.<Boolean>applySchedulers())
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {
                        likeCheckBox.setEnabled(true);
                    }

                    @Override
                    public void onError(Throwable e) {
                        likeCheckBox.setChecked(false);
                    }

                    @Override
                    public void onNext(Boolean isLike) {
                        likeCheckBox.setChecked(isLike);
                        showPlaylistMenu(isLike);
                    }
                });
        subscriptions.add(subscription);
    }


    public final void showPlaylistMenu(Boolean isLike) {
        ContextMenuBuilder menu = TabletContextMenuBuilder.buildPlaylistSongMenu(
                context,
                fragment,
                new TabletContextMenuBuilder.PlaylistMenuCallBack() {
                    @Override
                    public void like(SongInfo song, boolean isLike) {
                        updateLike(song, isLike);
                    }
                },
                isLike,
                song
        );
        // The menu sits at the anchor's bottom edge (height × 1.0) and is shifted by -134 dp
        // horizontally; for a 120 px tall anchor y is 120.
        float ratio = 1.0f;
        int y = (int) (anchorView.getHeight() * ratio);
        int x = (int) DimensionUtils.dpToPx(context.getResources(), -134);
        menu.showPopup(context, anchorView, x, y);
    }

    public final void updateLike(SongInfo song, final boolean like) {
        // syncSong receives the inverse of the requested state. onNext maps the result back: with
        // like true the box shows the result, with like false its inverse, so a true result after
        // an unlike leaves it unchecked. An error restores the opposite of the requested state,
        // and completion re-enables the checkbox.
        Subscription subscription = ShareHelper2.getInstance().syncSong(song, !like)
                .compose(RxUtils.<Boolean>applySchedulers())
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {
                        likeCheckBox.setEnabled(true);
                    }

                    @Override
                    public void onError(Throwable e) {
                        ResponseErrorHandler.handleError(e);
                        likeCheckBox.setChecked(!like);
                    }

                    @Override
                    public void onNext(Boolean isLike) {
                        likeCheckBox.setChecked(like ? isLike : !isLike);
                    }
                });
        subscriptions.add(subscription);
    }

}
