/*
 * Shows a bottom popup menu of actions for one track, read from the fragment arguments under
 * "song", and carries out the action the user picks. The actions are adding to a playlist or the
 * play queue, collecting, sharing, opening the album or artist, toggling scratch and hi-fi, a
 * sleep timer, setting a ringtone, a lyric toggle and deleting. onCreate builds the menu once and
 * keeps references to its items. onStart calls refreshMenu, which sets each item's enabled,
 * checked and icon state and shows the window on the first start. onItemClick then dispatches by
 * menu item id, and a picked playlist id comes back from the host activity through onGot. Most
 * actions use the activity taken from the playback listener, so setPlaybackListener must be called
 * before the menu is shown.
 */
package com.mitara.music.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Context;
import android.database.CursorWrapper;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import app.music.ProgressDialogManager;
import app.cloud.bean.SongInfo;
import app.data2.DownloadManager;
import app.data2.LoadingDialog;
import app.data2.Navigator;
import app.data2.ShareHelper2;
import app.data2.TrackLookup;
import app.data2.UserSession;
import app.database.audio.AudioQuery;
import app.download.DownloadObserver;
import app.presenter.DownloadPresenter;
import app.music.util.BottomMenuManager;
import app.music.util.IdeaPillsUtils;
import app.music.util.Logger;
import app.music.util.MusicUtils;
import app.music.util.MusicUtils2;
import app.music.util.SettingsUtils;
import app.music.util.ShareSongTask;
import app.music.util.SleepTimerDialog;
import app.music.util.ToastManager;
import app.music.util.ViewUtils;

import com.mitara.music.R;
import com.mitara.music.SmartisanApplication;
import com.mitara.music.activities.PlayListActivity;
import com.mitara.music.base.OnGotPickerResult;
import com.mitara.music.base.OnGotPickerResultListener;
import com.mitara.music.base.PopupWindowFragment;
import com.mitara.music.entity.Track;
import com.mitara.music.listeners.IPlaybackListener;
import com.mitara.music.utils.OnConfirmCallback;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import rx.functions.Action0;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

import mitara.app.MenuDialog;
import mitara.widget.BottomMenuPopupAdapter;
import mitara.widget.BottomMenuPopupWindow;
import mitara.widget.ShadowButton;

/**
 * The class is both the host activity's picker-result listener and the click listener of its
 * BottomMenuPopupWindow. The window itself is kept by the PopupWindowFragment base in popupWindow
 * after setPopupWindow.
 */
public class PlaybackMoreFragmentPopupWindow extends PopupWindowFragment
        implements OnGotPickerResultListener, AdapterView.OnItemClickListener {
    public BottomMenuPopupAdapter adapter;
    public Activity activity;
    /**
     * Set by refreshMenu from isTrackInMediaStore and handed to deleteTrackKeepFile when a delete
     * is confirmed. It stays false until refreshMenu has run.
     */
    public boolean existsInLibrary;
    /**
     * Holds the items left after removal, in menu order, plus whatever padMenuItems adds.
     * onItemClick indexes this list by adapter position, so it must stay in step with the adapter
     * built from it.
     */
    public List<MenuItem> menuItems;
    public SleepTimerDialog sleepTimerDialog;
    public IPlaybackListener playbackListener;
    /**
     * Flipped by the scratch click before toggleScratch writes it to settings. refreshMenu
     * overwrites it from the stored setting on every start.
     */
    public boolean scratchEnabled = true;
    public Track track;

    /**
     * Replaced on each initDownloadView call and set to null by releaseDownloadState, so at most
     * one observer is kept at a time.
     */
    public DownloadObserver downloadStateLoader;
    public DownloadPresenter presenter;
    public CompositeSubscription subscriptions = new CompositeSubscription();

    public LoadingDialog loadingDialog;

    public MenuItem scratchItem;
    public MenuItem albumItem;
    public MenuItem artistItem;

    public MenuItem hifiItem;
    public MenuItem qualityItem;
    public MenuItem downloadItem;
    public MenuItem collectItem;
    public MenuItem deleteItem;
    public MenuItem playlistItem;
    public MenuDialog menuDialog;

    /**
     * Makes refreshMenu call showMenuWindow only on the first onStart. Later starts only refresh
     * item state.
     */
    public boolean firstStart = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            track = (Track) bundle.get("song");
        }
        Activity parent = getActivity();
        if (parent instanceof OnGotPickerResult) {
            ((OnGotPickerResult) parent).setOnGotPickerResultListener(this);
        }

        // The presenter is initialised and given the LoadingDialog as its view before any download
        // is started through downloadSongs.
        presenter = new DownloadPresenter();
        presenter.init();
        loadingDialog = new LoadingDialog(getActivity());
        presenter.attachView(loadingDialog);
        // The popup window must be set here, because setupPopupAdapter and setOnItemClickListener
        // below cast popupWindow to BottomMenuPopupWindow.
        setPopupWindow(new BottomMenuPopupWindow(getActivity()));

        // The menu is built once from the track and the radio flag. isPlayingRadio reads false if
        // the listener is set after onCreate. Net tracks drop scratch and delete, local tracks the
        // artist, album and quality items; radio drops ringtone and quality, and for net tracks
        // queue and collect too.
        Menu menu = BottomMenuManager.inflateMenu(getActivity(), R.menu.playback_more_popupwindow_menu);
        int[] dropped = isNetTrack()
                ? new int[]{R.id.play_list_menu_scratch, R.id.play_list_menu_delete}
                : new int[]{R.id.play_list_menu_artsit, R.id.play_list_menu_album, R.id.play_list_menu_quality};
        for (int id : dropped) {
            menu.removeItem(id);
        }
        if (isPlayingRadio()) {
            menu.removeItem(R.id.play_list_menu_download);
            menu.removeItem(R.id.play_list_menu_quality);
            if (isNetTrack()) {
                menu.removeItem(R.id.play_list_menu_queue);
                menu.removeItem(R.id.play_list_menu_collect);
            }
        }
        // The surviving items are copied in index order so that adapter positions match list
        // indexes.
        menuItems = new ArrayList<MenuItem>();
        for (int i = 0; i < menu.size(); i++) {
            menuItems.add(menu.getItem(i));
        }
        // Padding runs on the filled list before the adapter is built, so the positions
        // onItemClick receives refer to this padded list.
        BottomMenuManager.padMenuItems(getActivity(), menuItems);
        adapter = BottomMenuManager.setupPopupAdapter(getActivity(), menuItems, (BottomMenuPopupWindow) popupWindow);
        ((BottomMenuPopupWindow) popupWindow).setOnItemClickListener(this);

        // Each lookup searches the final list. A removed item, such as quality for a local track,
        // is not found there, which is why refreshMenu and the setters check these fields for
        // null.
        qualityItem = BottomMenuManager.findItemById(R.id.play_list_menu_quality, menuItems);
        playlistItem = BottomMenuManager.findItemById(R.id.play_list_menu_playlist, menuItems);
        BottomMenuManager.findItemById(R.id.play_list_menu_queue, menuItems);
        BottomMenuManager.findItemById(R.id.play_list_menu_share, menuItems);

        albumItem = BottomMenuManager.findItemById(R.id.play_list_menu_album, menuItems);
        artistItem = BottomMenuManager.findItemById(R.id.play_list_menu_artsit, menuItems);
        collectItem = BottomMenuManager.findItemById(R.id.play_list_menu_collect, menuItems);
        scratchItem = BottomMenuManager.findItemById(R.id.play_list_menu_scratch, menuItems);
        hifiItem = BottomMenuManager.findItemById(R.id.play_list_menu_hifi, menuItems);
        BottomMenuManager.findItemById(R.id.play_list_menu_menu, menuItems);
        downloadItem = BottomMenuManager.findItemById(R.id.play_list_menu_download, menuItems);
        BottomMenuManager.findItemById(R.id.play_list_menu_static_play, menuItems);
        deleteItem = BottomMenuManager.findItemById(R.id.play_list_menu_delete, menuItems);
    }

    @Override
    public void onDestroy() {
        // Undoes what onCreate registered: the subscriptions are cleared, the presenter's view is
        // detached and the picker listener is removed, so the activity no longer calls back into
        // this fragment.
        super.onDestroy();
        subscriptions.clear();
        presenter.detach();
        Activity parent = getActivity();
        if (parent instanceof OnGotPickerResult) {
            ((OnGotPickerResult) parent).setOnGotPickerResultListener(null);
        }
    }

    @Override
    public void onGot(final long id) {
        if (id > 0) {
            // Net tracks go through SongInfo. If the song is available offline, it is added on the
            // MusicUtils2 executor and a toast follows. Otherwise the presenter downloads it with
            // the playlist id. Local tracks are added by their track id directly.
            if (track.isNetResource()) {
                final SongInfo songInfo = ShareHelper2.toSongInfo(track);
                if (MusicUtils2.isSongAvailableOffline(songInfo)) {
                    MusicUtils2.executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            MusicUtils2.addSongToPlaylist(songInfo, id);
                            ToastManager.getInstance().showMessageById(
                                    SmartisanApplication.getApplication().getApplicationContext(),
                                    R.string.song_added_playlist);
                        }
                    });
                } else {
                    List<SongInfo> songs = new ArrayList<SongInfo>();
                    songs.add(songInfo);
                    presenter.downloadSongs(songs, id);
                }
            } else {
                MusicUtils2.addIdToPlaylist(track.getTrackId(), id);
            }
            dismissPopupWindow();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (track == null) {
            dismissPopupWindow();
            Logger.error("PlaybackMoreActionDialog onClick error : mSong is null!");
            return;
        }
        long menuId = menuItems.get(position).getItemId();
        if (menuId == R.id.play_list_menu_playlist) {
            if (track.isNetResource()) {
                // For a net track, any non-zero upgrade role shows the mapped download error
                // unless the session reports isUnsupported. For example, role 0 opens the playlist
                // picker, and a non-zero role with a supported session shows the error instead.
                int role = ShareHelper2.getDownloadUpgradeRole(ShareHelper2.toSongInfo(track));
                if (role != 0 && !UserSession.getInstance().isUnsupported()) {
                    DownloadManager.showDownloadError(getActivity(), (DownloadManager.mapErrorCode(role)));
                } else {
                    PlayListActivity.startPlayList(getActivity());
                }
            } else {
                PlayListActivity.startPlayList(getActivity());
            }
        } else if (menuId == R.id.play_list_menu_queue) {
            if (track.isNetResource()) {
                SongInfo songInfo = ShareHelper2.toSongInfo(track);
                ShareHelper2.getInstance().addSong(songInfo);
            } else {
                MusicUtils2.addTrack(track);
            }
            dismissPopupWindow();
        } else if (menuId == R.id.play_list_menu_collect) {
            collectTrack();
            dismissPopupWindow();
        } else if (menuId == R.id.play_list_menu_share) {
            Logger.info("PlaybackMoreActionDialog ShareSongId:" + track.getShareSongId());
            // Share and check_wechat build the same ShareSongTask from the track's share id, names
            // and album logo. check_wechat adds a trailing argument of 1.
            new ShareSongTask(
                    getActivity(),
                    track.getShareSongId(),
                    track.getTrackName(),
                    track.getArtistName(),
                    track.getAlbumName(),
                    track.getAlbumLogo()
            ).execute("");
            dismissPopupWindow();
        } else if (menuId == R.id.play_list_menu_quality) {
            // The quality item downloads the song through addToPlaylist. The window is dismissed
            // in the presenter's completion callback, not here.
            addToPlaylist();
        } else if (menuId == R.id.play_list_menu_album) {
            // An album id of zero or less opens nothing, but onBackPressed still runs.
            if (track.getAlbumId() > 0) {
                if (track.isNetResource()) {
                    Navigator.openNetAlbum(getActivity(), track.getAlbumId());
                } else {
                    Navigator.openLocalAlbum(
                            getActivity(),
                            track.getAlbumId(),
                            track.getAlbumName(),
                            track.getArtistName()
                    );
                }
            }
            getActivity().onBackPressed();
        } else if (menuId == R.id.play_list_menu_artsit) {
            if (track.getArtistId() > 0) {
                if (track.isNetResource()) {
                    Navigator.openNetArtist(getActivity(), track.getArtistId());
                } else {
                    Navigator.openLocalArtistAlbums(
                            getActivity(),
                            track.getArtistId(),
                            track.getArtistName(),
                            track.getAlbumArtist()
                    );
                }
            }
            getActivity().onBackPressed();
        } else if (menuId == R.id.play_list_menu_scratch) {
            // The flag is flipped before toggleScratch because toggleScratch persists
            // scratchEnabled as the new setting.
            scratchEnabled = !scratchEnabled;
            toggleScratch();
            dismissPopupWindow();
        } else if (menuId == R.id.play_list_menu_hifi) {
            toggleHifi();
            dismissPopupWindow();
        } else if (menuId == R.id.play_list_menu_menu) {
            sleepTimerDialog = new SleepTimerDialog(getActivity());
            sleepTimerDialog.show();
            dismissPopupWindow();
        } else if (menuId == R.id.play_list_menu_download) {
            downloadTrack();
            dismissPopupWindow();
        } else if (menuId == R.id.play_list_menu_static_play) {
            // The lyric state is changed only when a listener is set. The window is dismissed
            // either way.
            if (playbackListener != null) {
                playbackListener.changeLyricState();
            }
            dismissPopupWindow();
        } else if (menuId == R.id.play_list_menu_delete) {
            deleteTrack();
            dismissPopupWindow();
        } else if (menuId == R.id.play_list_menu_check_wechat) {
            new ShareSongTask(
                    getActivity(),
                    track.getShareSongId(),
                    track.getTrackName(),
                    track.getArtistName(),
                    track.getAlbumName(),
                    track.getAlbumLogo(),
                    1).execute("");
            dismissPopupWindow();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // refreshMenu runs on every start, so item states reflect settings, headset and collect
        // state each time the fragment becomes visible.
        refreshMenu();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The download observer is released and the presenter is shut down on every stop.
        // onDestroy later detaches the presenter's view.
        releaseDownloadState();
        presenter.onDestroy();
    }

    /**
     * Can be called repeatedly: once the field is null, later calls do nothing.
     */
    public final void releaseDownloadState() {
        if (downloadStateLoader != null) {
            downloadStateLoader.clearSubscriptions();
            downloadStateLoader = null;
        }
    }

    // Offers to set the track as ringtone; net tracks are first matched to a local track id.
    public final void downloadTrack() {
        if (track == null) {
            return;
        }

        // The branch is chosen by the global MusicUtils2.isNetResource and isUseLocalBackUp, not
        // by the track. In local mode, a track already recorded as a ringtone only gets a toast.
        // In net mode, the id is first mapped through TrackLookup, and a match of zero or less
        // shows the searching tip instead of the dialog.
        final long trackId = track.getTrackId();
        if (!MusicUtils2.isNetResource() || MusicUtils2.isUseLocalBackUp()) {
            if (isTrackInRingtone(trackId)) {
                MusicUtils2.showToast(activity, activity.getString(R.string.set_as_ringtone_exists));
            } else {
                showRingtoneDialog(activity, trackId);
            }
        } else {
            if (track != null) {
                final long matchId = TrackLookup.getTrackId(activity, trackId);
                if (matchId > 0) {
                    showRingtoneDialog(activity, matchId);
                } else {
                    MusicUtils2.showToast(activity, activity.getString(R.string.match_searching_tip));
                }
            }
        }
    }

    /**
     * Queries the audio table for a row whose _ID is the track id and returns true when at least
     * one row comes back. A null cursor or a null track gives false. The cursor is closed in
     * finally even if the query throws.
     */
    public final boolean isTrackInMediaStore() {
        if (track == null) {
            return false;
        }
        final AudioQuery query = new AudioQuery();
        boolean exists = false;
        query.whereIdIn(new long[]{track.getTrackId()});
        CursorWrapper cursor = null;
        try {
            cursor = query.query(activity, new String[]{MediaStore.Audio.Media._ID});
            exists = cursor != null && cursor.getCount() > 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return exists;
    }

    public void setPlaybackListener(IPlaybackListener listener) {
        playbackListener = listener;
        // activity is taken from the listener. downloadTrack, isWiredHeadsetOn, dismissDialog and
        // the toasts dereference it, so a non-null listener must be set before the menu is used.
        activity = playbackListener != null ? playbackListener.getActivity() : null;
    }

    /**
     * Needs a non-null track. The stored duration feeds the hi-fi check against 10000 in
     * setHifiChecked and refreshMenu.
     */
    public void setTrackDuration(long duration) {
        track.setDuration(duration);
    }

    /**
     * collectItem must be non-null here. setCollectChecked checks this before calling.
     */
    public final void setCollectIcon(boolean check) {
        Drawable drawable = check ?
                getResources().getDrawable(R.drawable.collected) :
                getResources().getDrawable(R.drawable.to_collect);
        collectItem.setIcon(drawable);
    }

    public final void setScratchIcon(boolean check) {
        Drawable drawable = check ?
                getResources().getDrawable(R.drawable.playback_more_menu_scratch_open) :
                getResources().getDrawable(R.drawable.playback_more_menu_scratch_close);
        scratchItem.setIcon(drawable);
    }

    /**
     * Does nothing when the collect item was removed from the menu. Otherwise it updates the
     * checked flag and icon, then notifies the adapter so the open list redraws.
     */
    public void setCollectChecked(boolean checked) {
        if (collectItem == null) {
            return;
        }
        collectItem.setChecked(checked);
        setCollectIcon(checked);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Only changes the enabled flag. The adapter is not notified here.
     */
    public void setCollectEnabled(boolean enable) {
        if (collectItem == null) {
            return;
        }
        collectItem.setEnabled(enable);
    }

    /**
     * Quality starts enabled. Only for upgrade role 6 is it enabled instead when the song has no
     * display path, i.e. an empty path. The observer callback then overrides that state once
     * download state arrives.
     */
    public final void initDownloadView() {
        SongInfo songInfo = ShareHelper2.toSongInfo(track);

        boolean qualityEnable = true;
        if (6 == ShareHelper2.getDownloadUpgradeRole(songInfo)) {
            String filePath = MusicUtils2.getSongDisplayPath(songInfo);
            qualityEnable = TextUtils.isEmpty(filePath);
            Logger.info("initDownloadView " + qualityEnable + ", " + filePath);
        }

        qualityItem.setEnabled(qualityEnable);

        List<SongInfo> songInfos = new ArrayList<SongInfo>();
        final SongInfo trackSongInfo = ShareHelper2.toSongInfo(track);
        songInfos.add(trackSongInfo);

        // The previous observer is released first, so repeated refreshMenu calls do not stack
        // subscriptions.
        releaseDownloadState();
        downloadStateLoader = new DownloadObserver();
        downloadStateLoader.observeDownload(songInfos,
                new Action1<Boolean>() {
                    @Override
                    public void call(Boolean downloaded) {
                        // Quality follows the downloaded flag, and the download item follows
                        // offline availability. On error, download is disabled and quality is
                        // enabled. Either way the adapter is only notified while the window is
                        // showing.
                        qualityItem.setEnabled(downloaded);
                        if (MusicUtils2.isSongAvailableOffline(trackSongInfo)) {
                            ViewUtils.setMenuItemEnabled(downloadItem, true);
                        } else {
                            ViewUtils.setMenuItemEnabled(downloadItem, false);
                        }
                        if (downloaded) {
                            ViewUtils.setMenuItemEnabled(qualityItem, true);
                        } else {
                            ViewUtils.setMenuItemEnabled(qualityItem, false);
                        }
                        if (popupWindow != null && popupWindow.isShowing() && adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        ViewUtils.setMenuItemEnabled(downloadItem, false);
                        ViewUtils.setMenuItemEnabled(qualityItem, true);
                        if (popupWindow != null && popupWindow.isShowing() && adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    /**
     * A missing track counts as local, which is the case onCreate uses to choose which items to
     * drop.
     */
    public final boolean isNetTrack() {
        if (track != null) {
            return track.isNetResource();
        }
        return false;
    }

    public final boolean isPlayingRadio() {
        if (playbackListener != null) {
            return playbackListener.isPlayingRadio();
        }
        return false;
    }

    /**
     * True only for a local track with a positive id that MusicUtils2 finds in the audio table.
     * Net tracks always give false.
     */
    public final boolean isPlaylistEnabled() {
        if (track != null && !isNetTrack()) {
            if (track.getTrackId() > 0) {
                return MusicUtils2.isSongInAudioTable(activity, track.getTrackId());
            }
        }
        return false;
    }

    public void setHifiChecked(boolean checked) {
        if (hifiItem == null) {
            return;
        }

        // Hi-fi can show as checked only when the track's duration is at least 10000 and global
        // hi-fi is on. For example, a duration of 9000 forces the item off whatever checked is
        // passed in.
        if ((track != null) && (track.getDuration() >= 10000)) {
            checked = checked && MusicUtils2.isHifi();
            hifiItem.setChecked(checked);
            hifiItem.setIcon(checked ? R.drawable.playback_more_menu_hifi_open :
                    R.drawable.playback_more_menu_hifi_close);
        } else {
            hifiItem.setChecked(false);
            hifiItem.setIcon(R.drawable.playback_more_menu_hifi_close);
        }
    }

    public final void deleteTrack() {
        // A missing track or an empty path ends here, so nothing is deleted.
        if (track == null || TextUtils.isEmpty(track.getPath())) {
            return;
        }

        // When MusicUtils.hasLocalFile reports true, only the invalid_delect toast is shown.
        if (MusicUtils.hasLocalFile(track)) {
            MusicUtils2.showToast(activity, activity.getString(R.string.invalid_delect));
        } else {
            // deleteUris is static shared state. It is cleared first so that it holds only this
            // track's file URI while deferDelete is set.
            MusicUtils.deferDelete = true;
            MusicUtils.deleteUris.clear();
            MusicUtils.deleteUris.add(Uri.fromFile(new File(track.getPath())));

            // The confirmation is posted 10 ms later on the handler of the calling thread. It is
            // shown on whichever activity ProgressDialogManager reports as current, not on the
            // activity field.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Activity currentActivity = ProgressDialogManager.getInstance(
                            SmartisanApplication.getApplication()).getCurrentActivity();
                    IdeaPillsUtils.confirmPillsFiles(currentActivity, MusicUtils.deleteUris, new OnConfirmCallback() {
                        @Override
                        public void onConfirm() {
                            // On confirm, deferDelete is cleared and the track is removed with the
                            // library flag from the last refreshMenu. On cancel,
                            // restoreDeletedTracks is called instead.
                            MusicUtils.deferDelete = false;
                            MusicUtils.deleteTrackKeepFile(SmartisanApplication.getApplication(), track, existsInLibrary);
                        }

                        @Override
                        public void onCancel() {
                            MusicUtils.restoreDeletedTracks(SmartisanApplication.getApplication());
                        }
                    });
                }
            }, 10);
        }
    }

    /**
     * The collect item is disabled after asking the listener to update. It stays disabled until
     * setCollectEnabled turns it back on.
     */
    public final void collectTrack() {
        if (playbackListener != null) {
            playbackListener.updateCollectState();
        }
        collectItem.setEnabled(false);
    }

    /**
     * Hi-fi is toggled only while a wired headset is plugged in; otherwise the hifi_tip toast is
     * shown. The item's checked state is then recomputed from headset presence and global hi-fi
     * through setHifiChecked.
     */
    public final void toggleHifi() {
        Logger.debug("PlaybackActivity ... Tonggle Hifi state ");
        if (isWiredHeadsetOn()) {
            MusicUtils2.toggleHifi();
        } else {
            MusicUtils2.showToast(activity, getString(R.string.hifi_tip));
        }
        setHifiChecked(isWiredHeadsetOn());
    }

    /**
     * Reads headset state through the activity field, so it needs setPlaybackListener to have
     * supplied a non-null activity.
     */
    public final boolean isWiredHeadsetOn() {
        AudioManager am = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        return am.isWiredHeadsetOn();
    }

    /**
     * Downloads the single song through the presenter. The popup is dismissed from the presenter's
     * Action0 callback.
     */
    public final void addToPlaylist() {
        SongInfo songInfo = ShareHelper2.toSongInfo(track);
        ArrayList<SongInfo> songs = new ArrayList<SongInfo>();
        songs.add(songInfo);
        presenter.downloadSongs(songs, new Action0() {
            @Override
            public void call() {
                dismissPopupWindow();
            }
        });
    }

    /**
     * Runs on every start. The quality icon switches to the VIP variant when the upgrade role
     * counts as VIP, and a cached song disables the download item.
     */
    public final void refreshMenu() {
        if (qualityItem != null) {
            if (!isPlayingRadio()) {
                int iconId = R.drawable.playback_more_menu_quality_normal;
                SongInfo info = ShareHelper2.toSongInfo(track);
                boolean specialRole = ShareHelper2.isVipRole(ShareHelper2.getDownloadUpgradeRole(info));
                if (specialRole) {
                    iconId = R.drawable.playback_more_menu_quality_ft;
                }
                qualityItem.setIcon(iconId);
            }
        }

        if (downloadItem != null && track != null && track.isCacheSong()) {
            ViewUtils.setMenuItemEnabled(downloadItem, false);
        }

        // The playlist item's enabled state is recomputed only for local tracks, from
        // isPlaylistEnabled. For net tracks it keeps its current state.
        if (playlistItem != null && !isNetTrack()) {
            playlistItem.setEnabled(isPlaylistEnabled());
        }

        // Recomputing existsInLibrary here means a later delete uses library membership as of the
        // last start.
        if (deleteItem != null) {
            existsInLibrary = isTrackInMediaStore();
            ViewUtils.setMenuItemEnabled(deleteItem, true);
        }

        if (albumItem != null) {
            if (track != null && track.getAlbumId() > 0) {
                albumItem.setEnabled(true);
            } else {
                albumItem.setEnabled(false);
            }
        }

        if (artistItem != null) {
            if (track != null && track.getArtistId() > 0) {
                artistItem.setEnabled(true);
            } else {
                artistItem.setEnabled(false);
            }
        }

        if (hifiItem != null) {
            if (track != null && track.getDuration() >= 10000) {
                boolean checked = isWiredHeadsetOn() && MusicUtils2.isHifi();
                hifiItem.setChecked(checked);
                hifiItem.setIcon(checked ? R.drawable.playback_more_menu_hifi_open :
                        R.drawable.playback_more_menu_hifi_close);
            } else {
                hifiItem.setChecked(false);
                hifiItem.setIcon(R.drawable.playback_more_menu_hifi_close);
            }
        }

        if (scratchItem != null) {
            // Both the flag and the icon are read back from the stored setting, so a toggle that
            // did not persist shows the stored value.
            scratchEnabled = SettingsUtils.isScratchingRecordsEnabled(activity);
            setScratchIcon(SettingsUtils.isScratchingRecordsEnabled(activity));
        }

        // Collect state is not set here. The listener is asked to check it; setCollectChecked and
        // setCollectEnabled are the entry points for setting it.
        if (collectItem != null && playbackListener != null) {
            playbackListener.checkIsCollectedSong();
        }

        // initDownloadView runs after the other items are set, and the adapter is notified once
        // all changes are in.
        if (qualityItem != null) {
            initDownloadView();
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        if (firstStart) {
            BottomMenuManager.showMenuWindow(getActivity(), (BottomMenuPopupWindow) popupWindow);
            firstStart = false;
        }
    }

    /**
     * Any previous ringtone dialog is dismissed before a new one is built. The task is started
     * only for an id greater than zero; otherwise the fail toast appears. The dialog is not shown
     * if the activity is finishing.
     */
    public final void showRingtoneDialog(Context context, final long id) {
        dismissDialog(menuDialog);
        menuDialog = new MenuDialog(context);
        menuDialog.setTitle(R.string.set_as_ringtone_title);
        menuDialog.setPositiveButton(R.string.set_default, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (id > 0) {
                    new SetRingtoneTask(activity, id).execute();
                } else {
                    MusicUtils2.showToast(activity, getString(R.string.set_as_ringtone_fail));
                }
                menuDialog.dismiss();
            }
        });
        menuDialog.setPositiveBgStyle(ShadowButton.LongButtonStyle.HIGH_LIGHT);
        menuDialog.setCanceledOnTouchOutside(true);
        if (!activity.isFinishing()) {
            menuDialog.show();
        }
    }

    /**
     * Holds the activity only through a WeakReference, so the task does not keep it alive. When
     * the activity is gone, both steps return early.
     */
    public static class SetRingtoneTask extends AsyncTask<Void, Void, Integer> {

        public WeakReference<Activity> activityRef = null;
        public long trackId = 0;

        public SetRingtoneTask(Activity activity, long id) {
            activityRef = new WeakReference<Activity>(activity);
            trackId = id;
        }

        @Override
        public Integer doInBackground(Void... none) {
            Activity activity = null;
            if (activityRef == null || (activity = activityRef.get()) == null) {
                return -1;
            }
            return MusicUtils2.setAsRingtone(SmartisanApplication.getApplication(), trackId);
        }

        @Override
        public void onPostExecute(Integer result) {
            super.onPostExecute(result);
            if (activityRef == null) {
                return;
            }

            Activity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            if (result == 1) {
                Uri newRingtoneUri = ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"),
                        trackId);
                RingtoneManager.setActualDefaultRingtoneUri(activity,
                        RingtoneManager.TYPE_RINGTONE,
                        newRingtoneUri);

                if (SettingsUtils.isMultiSimEnabled()) {
                    Settings.System.putString(activity.getContentResolver(),
                            "ringtone_2", newRingtoneUri.toString());
                }

                ToastManager.getInstance().createToastFromResource(activity,
                        R.string.ringtone_set_default_success, Toast.LENGTH_SHORT).show();

            } else {
                ToastManager.getInstance().createToastFromResource(activity,
                        R.string.ringtone_set_default_fail, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Persists scratchEnabled, lets the listener reinitialise for the track, and redraws the icon
     * from the stored setting. If the listener asks for it, the default album art is reloaded by
     * passing null.
     */
    public final void toggleScratch() {
        SettingsUtils.setScratchingRecordsEnabled(activity, scratchEnabled);
        if (playbackListener != null) {
            playbackListener.initForScratch(track);
        }
        refreshScratchItem();
        if (playbackListener != null && playbackListener.isNeedReloadDefaultAlbum()) {
            playbackListener.onAlbumArtLoaded(null);
        }
    }

    public final void refreshScratchItem() {
        if (scratchItem == null) {
            return;
        }
        setScratchIcon(SettingsUtils.isScratchingRecordsEnabled(activity));
    }

    /**
     * Dismisses only a non-null dialog that is showing, and only while the activity is not
     * finishing. The activity field must be non-null.
     */
    public final void dismissDialog(Dialog dialog) {
        if (dialog != null && !activity.isFinishing() && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * The id is passed as its decimal string, e.g. 42 becomes "42", to MusicUtils.hasTrackRecord.
     */
    public final boolean isTrackInRingtone(long id) {
        String where = String.valueOf(id);

        return MusicUtils.hasTrackRecord(activity, where);
    }

}
