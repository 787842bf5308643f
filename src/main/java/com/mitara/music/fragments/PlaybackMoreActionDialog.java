/*
 * Shows a bottom sheet with a grid of actions for one track, read from the "song" argument, and
 * runs whichever action is tapped. The actions cover playlists and the play queue, downloading,
 * sharing, artist and album pages, ringtone, sleep timer, hi-fi, scratch mode, deleting and
 * loving. onCreate reads the track, registers the fragment as the host activity's picker-result
 * listener so a chosen playlist id arrives through onGot, and sets up a DownloadPresenter. The
 * inner ActionMenuDialog builds its item list from the track's source, the radio state reported by
 * playbackListener and device support. Binding those items stores some buttons in outer fields
 * that later state updates write to. onStop cancels the download-state observation and tells the
 * presenter onDestroy; onDestroy releases the presenter and unregisters the listener.
 */
package com.mitara.music.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ContentUris;
import android.content.Context;
import android.database.CursorWrapper;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.Toast;

import app.util.NonNullChecks;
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
import app.music.util.DeviceChecks;
import app.music.util.Logger;
import app.music.util.MusicUtils2;
import app.music.util.SettingsUtils;
import app.music.util.ShareSongTask;
import app.music.util.SleepTimerDialog;
import app.music.util.ToastManager;
import app.music.util.TrackUtils;
import app.music.util.ViewUtils;

import com.mitara.music.R;
import com.mitara.music.SmartisanApplication;
import com.mitara.music.activities.PlayListActivity;
import com.mitara.music.base.OnGotPickerResult;
import com.mitara.music.base.OnGotPickerResultListener;
import com.mitara.music.entity.Track;
import com.mitara.music.listeners.IPlaybackListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import rx.functions.Action0;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

import mitara.app.MenuDialog;

public class PlaybackMoreActionDialog extends DialogFragment implements OnGotPickerResultListener {
    /**
     * Read from the "song" argument in onCreate; it stays null when no arguments were given, which
     * onClick handles by dismissing before any action.
     */
    public Track track;
    public MenuDialog confirmDialog;
    public SleepTimerDialog sleepTimerDialog;
    public Activity hostActivity;
    public IPlaybackListener playbackListener;
    public CompositeSubscription subscriptions = new CompositeSubscription();
    public DownloadPresenter downloadPresenter;
    public LoadingDialog loadingHelper;
    /**
     * Holds the button bound to the set-ringtone item (assigned in styleMenuButton);
     * loadCollectState's callbacks enable it or dim it to 0.3 alpha depending on whether the song
     * is available offline.
     */
    public Button downloadButton;
    /**
     * Holds the button bound to the download item (assigned in styleMenuButton); loadCollectState
     * returns early while it is null and otherwise sets it from the observer's result.
     */
    public Button collectButton;
    /**
     * The live download-state observation started by loadCollectState; cancelCollectRequest clears
     * its subscriptions and nulls it, so starting a new one first drops the previous one.
     */
    public DownloadObserver downloadObserver;
    /**
     * Bound to the scratch item; applyScratchSettings reads its checked state and refreshHifiState
     * re-syncs it from the saved scratching setting.
     */
    public CheckBox hifiCheckBox;
    /**
     * Bound to the love item; refreshCollectState disables it after it is tapped.
     */
    public CheckBox collectCheckBox;
    /**
     * Bound to the hi-fi item; styleMenuButton and setDurationCheckBoxChecked set its checked
     * state from duration, headset and hi-fi state.
     */
    public CheckBox durationCheckBox;
    public ActionMenuDialog actionMenu;
    /**
     * 10 * 1000 = 10000, compared with Track.getDuration(); a track whose duration is below it
     * shows the hi-fi box unchecked whatever the hi-fi setting is.
     */
    private static final int FULL_DURATION = 10 * 1000;

    /**
     * Sets a media item as the default ringtone off the UI thread, holding the activity only
     * weakly so a pending task does not keep a finished activity alive; all UI work is skipped
     * once the activity is gone.
     */
    public static class SetRingtoneTask extends AsyncTask<Void, Void, Integer> {
        public WeakReference<Activity> activityRef =  null;
        public long trackId = 0;

        public SetRingtoneTask(Activity activity, long trackId) {
            activityRef = new WeakReference<Activity>(activity);
            this.trackId = trackId;
        }

        @Override
        public Integer doInBackground(Void... arg0) {
            // Returns -1 without touching any media data when the activity has already been
            // collected.
            if (activityRef == null || activityRef.get() == null) {
                return -1;
            }

            // onPostExecute treats a result of 1 as success; any other value, including the -1
            // above, shows the failure toast.
            int rets = MusicUtils2.setAsRingtone(SmartisanApplication.getApplication(), trackId);
            return rets;
        }

        @Override
        public void onPostExecute(Integer results) {
            super.onPostExecute(results);
            if (activityRef == null) {
                return;
            }
            Activity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            if (results.intValue() == 1) {
                Uri ringUri = ContentUris.withAppendedId(
                        MediaStore.Files.getContentUri("external"),
                        trackId);
                RingtoneManager
                        .setActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE, ringUri);
                // On multi-SIM setups the same URI is also written to the "ringtone_2" system
                // setting so the second slot rings the same track.
                if (SettingsUtils.isMultiSimEnabled()) {
                    Settings.System.putString(activity.getContentResolver(), "ringtone_2", ringUri.toString());
                }
                Toast toast = ToastManager.getInstance().createToastFromResource(activity, R.string.ring_success, Toast.LENGTH_SHORT);
                toast.show();
            } else {
                Toast toast = ToastManager.getInstance().createToastFromResource(activity, R.string.ring_fault, Toast.LENGTH_SHORT);
                toast.show();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // The argument is cast straight to Track; a value of another type under "song" would
            // throw here.
            track = (Track) args.get("song");
        }
        Activity activity = getActivity();
        // Registering here lets the host activity hand a chosen playlist id back to onGot;
        // onDestroy clears the registration with null.
        if (activity instanceof OnGotPickerResult) {
            ((OnGotPickerResult)activity).setOnGotPickerResultListener(this);
        }
        // The presenter must be initialized and given its view before downloadSongs is called from
        // onGot or addToPlaylist; the LoadingDialog serves as that view.
        downloadPresenter = new DownloadPresenter();
        downloadPresenter.initialize();
        loadingHelper = new LoadingDialog(getActivity());
        downloadPresenter.attachView(loadingHelper);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // DialogFragment calls this after onCreate, so track is already set when the dialog
        // constructor builds the menu from it.
        actionMenu = new ActionMenuDialog(getActivity());
        return actionMenu;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleanup mirrors onCreate: subscriptions are cleared, the presenter released, and the
        // picker listener removed so the activity stops calling into a destroyed fragment.
        subscriptions.clear();
        downloadPresenter.release();
        Activity activity = getActivity();
        if (activity instanceof OnGotPickerResult) {
            ((OnGotPickerResult)activity).setOnGotPickerResultListener(null);
        }
    }

    @Override
    public int getTheme() {
        return R.style.MenuDialogTheme;
    }

    @Override
    public void onGot(final long playlistId) {
        // An id of 0 or below returns before any work and leaves the dialog open.
        if (playlistId <= 0) {
            return;
        }

        // Net tracks take one of two paths: a song already available offline is added to the
        // playlist on MusicUtils2's executor, any other is handed to the presenter to download
        // together with the playlist id.
        if (track.isNetResource()) {
            final SongInfo songInfo = ShareHelper2.toSongInfo(track);
            if (MusicUtils2.isSongAvailableOffline(songInfo)) {
                MusicUtils2.executor.execute(new Runnable() {

                    @Override
                    public void run() {
                        MusicUtils2.addSongToPlaylist(songInfo, playlistId);
                        // Runs after dismiss, so the toast uses the application context rather
                        // than the fragment's activity.
                        ToastManager.getInstance().showMessageById(SmartisanApplication.getApplication().getApplicationContext(), R.string.add_to_playlist);
                    }
                });
            } else {
                ArrayList<SongInfo> list = new ArrayList<SongInfo>();
                list.add(songInfo);
                downloadPresenter.downloadSongs(list, playlistId);
            }
        } else {
            // Local tracks are added by their media id with no offline check.
            MusicUtils2.addIdToPlaylist(track.getTrackId(), playlistId);
        }

        // The dialog closes right away on every path, even while the background add or the
        // download is still running.
        dismiss();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stopping drops the download-state observation and calls the presenter's onDestroy; the
        // presenter itself is released later in onDestroy.
        cancelCollectRequest();
        downloadPresenter.onDestroy();
    }

    /**
     * Immutable description of one grid entry: itemId becomes the button's view id that onClick
     * switches on, iconRes is drawn above the label, titleRes is the label, and redStyle selects
     * the checkbox layout.
     */
    public static class MenuItem {
        public final boolean redStyle;
        public final int itemId;
        public final int iconRes;
        public final int titleRes;

        public MenuItem(boolean redStyle, int itemId, int iconRes, int titleRes) {
            this.redStyle = redStyle;
            this.itemId = itemId;
            this.iconRes = iconRes;
            this.titleRes = titleRes;
        }

        /**
         * Plain items default to redStyle false, which gives the non-checkbox button layout.
         */
        public MenuItem(int itemId, int iconRes, int titleRes) {
            this(false, itemId, iconRes, titleRes);
        }
    }

    /**
     * The dialog actually shown; as a non-static inner class it reads track, playbackListener and
     * the outer helpers, and it acts as the click listener for every grid button and the cancel
     * button.
     */
    public class ActionMenuDialog extends Dialog implements View.OnClickListener {

        public ActionMenuDialog(Context context) {
            super(context, R.style.MenuDialogTheme);
            setupWindow();
        }

        public final void setupWindow() {
            // The content view must be set before setupGrid, which looks up the grid inside this
            // layout.
            setContentView(R.layout.radio_more_action);
            // Pinned to the bottom at full width and content height, so the menu appears as a
            // bottom sheet.
            getWindow().setGravity(Gravity.BOTTOM);
            getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            setupGrid();
        }

        /**
         * Item order follows the add calls. A local track while no radio plays gives add to
         * playlist, queue, love, ringtone, timer, hi-fi if supported, scratch if allowed, delete,
         * and share if it has a share id. A net track while radio plays gives add to playlist,
         * artist, album, timer, hi-fi if supported and share if it has a share id.
         */
        public ArrayList<MenuItem> buildMenuItems() {
            ArrayList<MenuItem> items = new ArrayList<MenuItem>();

            items.add(new MenuItem(R.id.btn_add_to_playlist, R.drawable.more_action_add_to_playlist, R.string.action_add_to_playlist));
            boolean isNetTrack = isNetTrack();
            boolean isPlayingRadio = isPlayingRadio();
            // The upgrade role only chooses between the VIP and plain download icons below.
            int role = ShareHelper2.getDownloadUpgradeRole(ShareHelper2.toSongInfo(track));
            if (isNetTrack) {
                if (!isPlayingRadio) {
                    items.add(new MenuItem(R.id.btn_to_playinglist, R.drawable.more_action_add_to_queue, R.string.action_to_playlist));
                    items.add(new MenuItem(true, R.id.cb_action_collect, R.drawable.more_action_like, R.string.love));
                }
                items.add(new MenuItem(R.id.btn_artist_detail, R.drawable.more_action_artist, R.string.action_artist_detail));
                items.add(new MenuItem(R.id.btn_album_detail, R.drawable.more_action_album, R.string.action_album_detail));
                if (!isPlayingRadio) {
                    // the download icon depends on the download role
                    int iconRes = ShareHelper2.isVipRole(role) ? R.drawable.more_action_download_vip : R.drawable.more_action_download;
                    items.add(new MenuItem(R.id.btn_action_download, iconRes, R.string.action_download));
                }
            } else {
                items.add(new MenuItem(R.id.btn_to_playinglist, R.drawable.more_action_add_to_queue, R.string.action_to_playlist));
                items.add(new MenuItem(true, R.id.cb_action_collect, R.drawable.more_action_like, R.string.love));
            }
            // Playing radio hides the ringtone item for both local and net tracks.
            if (!isPlayingRadio) {
                items.add(new MenuItem(R.id.btn_set_ringtone, R.drawable.more_action_ringtone, R.string.set_ringtone));
            }
            items.add(new MenuItem(R.id.btn_set_timer_local_resource, R.drawable.more_action_sleep_timer, R.string.set_timer_stop));

            if (!DeviceChecks.isHifiUnsupported()) {
                items.add(new MenuItem(true, R.id.cb_action_hifi, R.drawable.more_action_hifi, R.string.hi_fi));
            }
            // Scratch appears only for a track that is not a net track, has no local file
            // according to TrackUtils and is not a cache song.
            if (!TrackUtils.hasLocalFile(track) && !isNetTrack
                    && !track.isCacheSong()) {
                items.add(new MenuItem(true, R.id.cb_action_scratch, R.drawable.more_action_scratch, R.string.scratch));
            }

            if (!isNetTrack) {
                items.add(new MenuItem(R.id.btn_action_delete, R.drawable.more_action_delete, R.string.delete_dir));
            }

            // A share id of -1 means the track has nothing to share, so the item is left out.
            if (track != null && (track.getShareSongId() != -1)){
                items.add(new MenuItem(R.id.btn_action_share, R.drawable.more_action_share, R.string.action_share));
            }

            return items;
        }

        /**
         * No view is reused: every getView call inflates a new button, runs styleMenuButton again,
         * re-assigns the outer button fields and, for the download item, restarts
         * loadCollectState.
         */
        public final void setupGrid() {
            GridView grid = (GridView) findViewById(R.id.gv_action_view);
            final ArrayList<MenuItem> items = buildMenuItems();
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            grid.setAdapter(new BaseAdapter() {
                @Override
                public int getCount() {
                    return items.size();
                }

                @Override
                public Object getItem(int position) {
                    return items.get(position);
                }

                @Override
                public long getItemId(int position) {
                    // The resource id doubles as the adapter's stable item id.
                    return items.get(position).itemId;
                }

                @SuppressLint("ViewHolder")
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    MenuItem item = items.get(position);
                    Button v;
                    // styleMenuButton casts the red-style items to CheckBox, so
                    // item_action_checkbox must inflate a CheckBox.
                    if (item.redStyle) {
                        v = (Button) inflater.inflate(R.layout.item_action_checkbox, parent, false);
                    } else {
                        v = (Button) inflater.inflate(R.layout.item_action_view, parent, false);
                    }
                    v.setText(item.titleRes);
                    // Giving the button the item's id is what lets onClick dispatch on v.getId().
                    v.setId(item.itemId);
                    v.setOnClickListener(ActionMenuDialog.this);
                    // Only the top drawable slot is used, placing the icon above the label.
                    v.setCompoundDrawablesWithIntrinsicBounds(0, item.iconRes, 0, 0);
                    styleMenuButton(item, v);
                    if (item.itemId == R.id.btn_add_to_playlist && track.isNetResource()) {
                        ShareHelper2.isDownloadable(ShareHelper2.toSongInfo(track));
                    }
                    // Cache songs keep the ringtone item visible but disabled.
                    if (item.itemId == R.id.btn_set_ringtone) {
                        if (track.isCacheSong()) {
                            ViewUtils.setButtonEnabled(v, false);
                        }
                    }
                    return v;
                }

            });
            // The cancel button outside the grid uses the same click handler and just dismisses.
            findViewById(R.id.bt_right).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // A null track ends every click here, before any case can dereference it.
            if (track == null) {
                PlaybackMoreActionDialog.this.dismiss();
                Logger.error("PlaybackMoreActionDialog onClick error : mSong is null!");
                return;
            }
            switch (v.getId()) {
                // cancel
                case R.id.bt_right:
                    PlaybackMoreActionDialog.this.dismiss();
                    break;
                // delete
                case R.id.btn_action_delete:
                    removeTrack();
                    PlaybackMoreActionDialog.this.dismiss();
                    break;
                // download
                case R.id.btn_action_download:
                    // Runs addToPlaylist, which queues a download of this one song and dismisses
                    // only when the presenter calls back, so the menu stays up meanwhile.
                    addToPlaylist();
                    break;
                // share
                case R.id.btn_action_share: {
                    Logger.debug("PlaybackMoreActionDialog ShareSongId:" + track.getShareSongId());
                    ShareSongTask task = new ShareSongTask(getActivity(), track.getShareSongId(), track.getTrackName(), track.getArtistName(),
                    		track.getAlbumName(), track.getAlbumLogo());
                    task.execute("");
                    PlaybackMoreActionDialog.this.dismiss();
                    break;
                }
                // add to playlist
                case R.id.btn_add_to_playlist: {
                    if (track.isNetResource()) {
                        // For net tracks a non-zero upgrade role shows the download error mapped
                        // from that role, unless UserSession reports unsupported; otherwise the
                        // playlist screen opens. The menu is not dismissed here; onGot closes it
                        // once a playlist id comes back.
                        int role = ShareHelper2.getDownloadUpgradeRole(ShareHelper2.toSongInfo(track));
                        if (role != 0 && !UserSession.getInstance().isUnsupported()) {
                            Activity activity = getActivity();
                            NonNullChecks.requireNonNull(activity);
                            DownloadManager.showDownloadError(activity, DownloadManager.mapErrorCode(role));
                            break;
                        }
                        Activity activity = getActivity();
                        NonNullChecks.requireNonNull(activity);
                        PlayListActivity.startPlayList(activity);
                        break;
                    }
                    Activity activity = getActivity();
                    NonNullChecks.requireNonNull(activity);
                    PlayListActivity.startPlayList(activity);
                    break;
                }
                // go to album
                case R.id.btn_album_detail: {
                    // A page opens only for a positive album id, but the host activity's
                    // onBackPressed runs either way.
                    if (track.getAlbumId() > 0) {
                        if (track.isNetResource()) {
                            Activity activity = getActivity();
                            NonNullChecks.requireNonNull(activity);
                            Navigator.openNetAlbum(activity, track.getAlbumId());
                        } else {
                            Activity activity = getActivity();
                            NonNullChecks.requireNonNull(activity);
                            Navigator.openLocalAlbum(activity, track.getAlbumId(), track.getAlbumName(), track.getArtistName());
                        }
                    }
                    Activity activity = getActivity();
                    NonNullChecks.requireNonNull(activity);
                    activity.onBackPressed();
                    break;
                }
                // go to artist
                case R.id.btn_artist_detail: {
                    // Same pattern as the album case: a positive artist id opens the net or local
                    // artist page, then onBackPressed runs regardless.
                    if (track.getArtistId() > 0) {
                        if (track.isNetResource()) {
                            Activity activity = getActivity();
                            NonNullChecks.requireNonNull(activity);
                            Navigator.openNetArtist(activity, track.getArtistId());
                        } else {
                            Activity activity = getActivity();
                            NonNullChecks.requireNonNull(activity);
                            Navigator.openLocalArtistAlbums(activity, track.getArtistId(), track.getArtistName(), track.getAlbumArtist());
                        }
                    }
                    Activity activity = getActivity();
                    NonNullChecks.requireNonNull(activity);
                    activity.onBackPressed();
                    break;
                }
                // set as ringtone
                case R.id.btn_set_ringtone:
                    setAsRingtone();
                    PlaybackMoreActionDialog.this.dismiss();
                    break;
                // sleep timer
                case R.id.btn_set_timer_local_resource:
                // Both timer ids share this handling; buildMenuItems only adds the local-resource
                // one.
                case R.id.btn_set_timer_net_resource: {
                    Activity activity = getActivity();
                    NonNullChecks.requireNonNull(activity);
                    sleepTimerDialog = new SleepTimerDialog(activity);
                    sleepTimerDialog.show();
                    PlaybackMoreActionDialog.this.dismiss();
                    break;
                }
                // add to play queue
                case R.id.btn_to_playinglist:
                    // Net songs go to the queue via ShareHelper2 as SongInfo, local ones via
                    // MusicUtils2 as Track.
                    if (track.isNetResource()) {
                        SongInfo songInfo = ShareHelper2.toSongInfo(track);
                        ShareHelper2.getInstance().addSong(songInfo);
                    } else {
                        MusicUtils2.addTrack(track);
                    }
                    PlaybackMoreActionDialog.this.dismiss();
                    break;
                // collect
                case R.id.cb_action_collect:
                    // Asks the listener to update the loved state and disables the love box before
                    // the menu closes.
                    refreshCollectState();
                    PlaybackMoreActionDialog.this.dismiss();
                    break;
                // hifi
                case R.id.cb_action_hifi:
                    toggleHifi();
                    PlaybackMoreActionDialog.this.dismiss();
                    break;
                // lyrics
                case R.id.cb_action_lyrics_third_line:
                    if(playbackListener != null) {
                        playbackListener.changeLyricState();
                    }
                    PlaybackMoreActionDialog.this.dismiss();
                    break;
                // scratch
                case R.id.cb_action_scratch:
                    // The checkbox has already toggled by the time the click listener runs, so
                    // applyScratchSettings saves the new state.
                    applyScratchSettings();
                    PlaybackMoreActionDialog.this.dismiss();
                    break;
                default:
                    break;
            }
        }

        /**
         * Sets each new button's enabled, alpha and checked state, and stores some buttons and
         * check boxes in the outer fields that later updates write to.
         */
        public void styleMenuButton(MenuItem item, Button v) {
            switch (item.itemId) {
                case R.id.btn_action_delete:
                    // Delete stays enabled only while the track id is still found in the media
                    // store; otherwise it is disabled and dimmed to 0.3 alpha.
                    if (isTrackInMediaStore()) {
                        v.setEnabled(true);
                        v.setAlpha(1.0f);
                    } else {
                        v.setEnabled(false);
                        v.setAlpha(0.3f);
                    }
                    break;
                case R.id.btn_action_download:
                    // The download button goes into collectButton, and loadCollectState then
                    // starts observing this song to set it.
                    collectButton = v;
                    loadCollectState();
                    break;
                case R.id.btn_add_to_playlist:
                    // Local tracks enable this item only when they are in the audio table; net
                    // tracks keep the layout's default state.
                    if (!isNetTrack()) {
                        v.setEnabled(isTrackInLibrary());
                    }
                    break;
                case R.id.btn_album_detail:
                    if (track == null || track.getAlbumId() <= 0) {
                        v.setEnabled(false);
                    } else {
                        v.setEnabled(true);
                    }
                    break;
                case R.id.btn_artist_detail:
                    if (track == null || track.getArtistId() <= 0) {
                        v.setEnabled(false);
                    } else {
                        v.setEnabled(true);
                    }
                    break;
                // The ringtone button goes into downloadButton, whose state loadCollectState's
                // callbacks set from offline availability.
                case R.id.btn_set_ringtone:
                    downloadButton = v;
                    break;
                case R.id.cb_action_collect:
                    collectCheckBox = (CheckBox) v;
                    collectCheckBox.setEnabled(true);
                    // Asks the listener to check whether the song is already loved.
                    if (playbackListener != null) {
                        playbackListener.checkIsCollectedSong();
                    }
                    break;
                case R.id.cb_action_hifi:
                    durationCheckBox = (CheckBox)v;
                    // A duration of 8000 is below 10000 and stays unchecked; a duration of 200000
                    // is checked only with a wired headset on and MusicUtils2.isHifi() true.
                    if (track == null || track.getDuration() < FULL_DURATION) {
                        durationCheckBox.setChecked(false);
                    } else {
                        durationCheckBox.setChecked(isWiredHeadsetConnected() && MusicUtils2.isHifi());
                    }
                    break;
                case R.id.cb_action_scratch:
                    hifiCheckBox = (CheckBox)v;
                    // The scratch box starts from the saved scratching setting for the host
                    // activity.
                    hifiCheckBox.setChecked(SettingsUtils.isScratchingRecordsEnabled(hostActivity));
                    break;
                default:
                    break;
            }
        }
    }

    public final boolean isNetTrack() {
        return track != null && track.isNetResource();
    }

    /**
     * Without a listener the track is treated as not playing radio, which shows the queue, love,
     * download and ringtone items.
     */
    public final boolean isPlayingRadio() {
        return playbackListener != null ? playbackListener.isPlayingRadio() : false;
    }

    /**
     * Returns false for a null track, a net track or an id of 0 or below without any query; for
     * example, a local id of 0 gives false. Otherwise it returns whether the id is in the audio
     * table.
     */
    public final boolean isTrackInLibrary() {
        return track == null || isNetTrack() || track.getTrackId() <= 0
                ? false
                : MusicUtils2.isSongInAudioTable(hostActivity, track.getTrackId());
    }

    /**
     * Queries the audio collection for this track id, asking only for _ID; any returned row makes
     * it true, and the cursor is closed on both outcomes.
     */
    public final boolean isTrackInMediaStore() {
        if (track == null) {
            return false;
        }
        AudioQuery query = new AudioQuery();
        query.whereIdIn(new long[]{
                track.getTrackId()
        });
        CursorWrapper cursor = query.query(hostActivity, new String[]{
                MediaStore.Audio.Media._ID
        });
        boolean queryable = cursor != null && cursor.getCount() > 0;
        if (cursor != null) {
            cursor.close();
        }
        return queryable;
    }

    /**
     * Uses AudioManager.isWiredHeadsetOn on the host activity's audio service.
     */
    public final boolean isWiredHeadsetConnected() {
        AudioManager audioManager = (AudioManager) hostActivity.getSystemService(Context.AUDIO_SERVICE);
        return audioManager.isWiredHeadsetOn();
    }

    public final void removeTrack() {
        // A null track or an empty path returns without a toast.
        if (track == null || TextUtils.isEmpty(track.getPath())) {
            return;
        }
        // Tracks that TrackUtils reports as having a local file get the can_not_delete_cue_file
        // toast instead of being deleted.
        if (TrackUtils.hasLocalFile(track)) {
            MusicUtils2.showToast(hostActivity, hostActivity.getString(R.string.can_not_delete_cue_file));
        } else {
            TrackUtils.deleteTrack(SmartisanApplication.getApplication(), track);
        }
    }

    public final void addToPlaylist() {
        // Wraps the track as a single-song list; the Action0 callback closes this fragment when
        // the presenter invokes it.
        final SongInfo songInfo = ShareHelper2.toSongInfo(track);

        ArrayList<SongInfo> list = new ArrayList<SongInfo>();
        list.add(songInfo);
        downloadPresenter.downloadSongs(list, new Action0() {
            @Override
            public void call() {
                dismiss();
            }
        });
    }

    /**
     * Re-reads the saved scratching setting into the scratch box; does nothing when that item was
     * never shown.
     */
    public final void refreshHifiState() {
        if (hifiCheckBox == null) {
            return;
        }
        hifiCheckBox.setChecked(SettingsUtils.isScratchingRecordsEnabled(hostActivity));
    }

    public final void refreshCollectState() {
        if (playbackListener != null) {
            playbackListener.updateCollectState();
        }
        collectCheckBox.setEnabled(false);
    }

    /**
     * Hi-fi toggles only with a wired headset plugged in; without one a toast explains why, and
     * the box is updated from the current headset state either way.
     */
    public final void toggleHifi() {
    	Logger.info("PlaybackActivity ... Tonggle Hifi state ");
        if (isWiredHeadsetConnected()) {
        	MusicUtils2.toggleHifi();
        } else {
        	MusicUtils2.showToast(hostActivity, getString(R.string.no_hadeset));
        }
        setDurationCheckBoxChecked(isWiredHeadsetConnected());
    }

    public final void applyScratchSettings() {
    	// Saves the box's new checked state first so that initForScratch and refreshHifiState see
    	// the updated setting.
    	SettingsUtils.setScratchingRecordsEnabled(hostActivity, hifiCheckBox.isChecked());
        if (playbackListener != null) {
            playbackListener.initForScratch(track);
        }
        refreshHifiState();
        // When the listener asks for it, onAlbumArtLoaded(null) reloads the default album art.
        if (playbackListener != null && playbackListener.isNeedReloadDefaultAlbum()) {
            playbackListener.onAlbumArtLoaded(null);
        }
    }

    /**
     * Chooses a media id for the ringtone. When MusicUtils2 reports local playback or local
     * backup, it uses the track id, and TrackUtils having a record for it shows the
     * can_not_set_ringtone toast. Otherwise TrackLookup maps the id to a local one: a positive
     * result opens the confirm dialog, 0 or below asks the user to download first.
     */
    public final void setAsRingtone() {
        if (track == null) {
            return;
        }
        long currentSongId = track.getTrackId();
        if (!MusicUtils2.isNetResource() || MusicUtils2.isUseLocalBackUp()) {
            if (isTrackFileExists(currentSongId)) {
                MusicUtils2.showToast(hostActivity, hostActivity.getString(R.string.can_not_set_ringtone));
            } else {
                showSetRingtoneConfirm(hostActivity, currentSongId);
            }
        } else {
            if (track != null) {
                long id = TrackLookup.getTrackId(hostActivity, currentSongId);
                if (id > 0) {
                    showSetRingtoneConfirm(hostActivity, id);
                } else {
                    MusicUtils2.showToast(hostActivity, hostActivity.getString(R.string.need_dl_to_ringtone));
                }
            }
        }
    }

    /**
     * Enables collectButton, then replaces any running observation with a new one for this song.
     * On a result, collectButton's enabled state and alpha follow isInLibrary, and downloadButton
     * follows offline availability. On an error, downloadButton is dimmed while collectButton is
     * fully enabled.
     */
    public final void loadCollectState() {
        if (collectButton == null) {
            return;
        }
        collectButton.setEnabled(true);
        final List<SongInfo> list = new ArrayList<SongInfo>();
        final SongInfo songInfo = ShareHelper2.toSongInfo(track);
        list.add(songInfo);

        cancelCollectRequest();
        downloadObserver = new DownloadObserver();
        downloadObserver.observeDownload(list, new Action1<Boolean>() {
            @Override
            public void call(Boolean isInLibrary) {
                collectButton.setEnabled(isInLibrary);
                if (MusicUtils2.isSongAvailableOffline(songInfo)) {
                    downloadButton.setEnabled(true);
                    downloadButton.setAlpha(1.0f);
                } else {
                    downloadButton.setEnabled(false);
                    downloadButton.setAlpha(0.3f);
                }
                if (isInLibrary) {
                    collectButton.setAlpha(1.0f);
                } else {
                    collectButton.setAlpha(0.3f);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                downloadButton.setEnabled(false);
                downloadButton.setAlpha(0.3f);
                collectButton.setEnabled(true);
                collectButton.setAlpha(1.0f);
            }
        });
    }

    public final boolean isTrackFileExists(long currentSongId) {
        // The id is checked as a decimal string, so id 42 is looked up as "42".
        return TrackUtils.hasTrackRecord(hostActivity, String.valueOf(currentSongId));
    }

    public final void dismissSafely(Dialog dialog) {
        // Dismisses only a dialog that is showing while the host activity is not finishing; a null
        // dialog is a no-op.
        if (dialog != null && !hostActivity.isFinishing() && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public final void showSetRingtoneConfirm(Context context, final long trackId) {
        // Any earlier confirm dialog is closed first, so at most one is showing.
        dismissSafely(confirmDialog);
        confirmDialog = new MenuDialog(context);
        confirmDialog.setTitle(R.string.choise_seting_name);
        confirmDialog.setPositiveButton(R.string.sure, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming with an id of 0 or below shows the error_audio_file toast instead of
                // starting the task; either way the confirm dialog closes.
                if (trackId > 0) {
                    new SetRingtoneTask(hostActivity, trackId).execute();
                } else {
                    MusicUtils2.showToast(hostActivity,
                            getString(R.string.error_audio_file));
                }
                confirmDialog.dismiss();
            }
        });
        confirmDialog.setPositiveRedBg(false);
        confirmDialog.setCanceledOnTouchOutside(true);
        // Showing is skipped once the host activity is finishing.
        if (!hostActivity.isFinishing()) {
            confirmDialog.show();
        }
    }

    public final void cancelCollectRequest() {
        if (downloadObserver != null) {
            downloadObserver.clearSubscriptions();
            downloadObserver = null;
        }
    }

    /**
     * Same rule as the hi-fi case in styleMenuButton, with the headset state passed in; tracks
     * under FULL_DURATION stay unchecked.
     */
    public void setDurationCheckBoxChecked(boolean isWiredHeadsetConnected) {
        if (durationCheckBox == null) {
            return;
        }
        if (track == null || track.getDuration() < FULL_DURATION) {
            durationCheckBox.setChecked(false);
        } else {
            durationCheckBox.setChecked(isWiredHeadsetConnected && MusicUtils2.isHifi());
        }
    }
}
