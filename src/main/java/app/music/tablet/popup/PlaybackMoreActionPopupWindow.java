/*
 * Builds and runs the more-actions menu for the song on the playback screen. It reads the song
 * from the arguments Bundle and fills a grid of buttons whose view ids are also the menu ids.
 * onClick then routes each press to a playlist, queue, download, ringtone, delete, sleep-timer,
 * HiFi, scratch or collect action. measureContent fills the grid and then subscribes to the song's
 * collect state; each value that subscription emits opens a tablet context menu below the anchor
 * view. Dismissing that menu releases the download observer, the subscriptions and the presenter,
 * and nulls activity and fragment. Button state lives in fields set while binding, so the setters
 * that update them do nothing until the grid has been bound.
 */
package app.music.tablet.popup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.database.CursorWrapper;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.PopupWindow;

import app.music.ProgressDialogManager;
import app.music.util.DeviceChecks;
import app.music.util.Id3EditNavigator;
import app.music.util.IdeaPillsUtils;
import app.music.util.Logger;
import app.music.util.MusicUtils;
import app.music.util.MusicUtils2;
import app.music.util.RxUtils;
import app.music.util.SettingsUtils;
import app.music.util.ShareSongTask;
import app.music.util.SleepTimerDialog;
import app.music.util.ViewUtils;
import app.data2.CollectionBackupManager;
import app.data2.DownloadManager;
import app.data2.LoadingDialog;
import app.data2.Navigator;
import app.data2.ShareHelper2;
import app.data2.TrackLookup;
import app.data2.UserSession;
import app.database.audio.AudioQuery;
import app.cloud.bean.SongInfo;
import app.download.DownloadObserver;
import app.presenter.DownloadPresenter;
import app.ui.ringtone.RingtoneSetTask;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.android.internal.view.menu.MenuPopupHelper;
import com.mitara.music.R;
import com.mitara.music.SmartisanApplication;
import com.mitara.music.entity.Track;
import com.mitara.music.fragments.FragmentController;
import com.mitara.music.listeners.IPlaybackListener;
import com.mitara.music.tablet.base.TabletContextMenuBuilder;
import com.mitara.music.utils.OnConfirmCallback;

import java.io.File;
import java.util.Collections;
import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.Subscription;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

import mitara.app.MenuDialog;
import mitara.widget.ShadowButton;
import mitara.widget.ShadowTextView;

/**
 * context, fragment, arguments and anchorView are not declared here, so they come from the
 * superclass; setPlaybackListener replaces context, and every query, toast and settings read below
 * uses whatever it holds at that moment.
 */
public class PlaybackMoreActionPopupWindow extends MenuPopupWindow implements View.OnClickListener{

    public Activity activity;
    public View rootView ;
    public CheckBox hifiCheckBox ;
    public CheckBox scratchCheckBox ;
    public SleepTimerDialog sleepTimerDialog ;
    public MenuDialog menuDialog ;
    /**
     * The song every action works on: read from the "song" key of the arguments, and null when no
     * arguments were given, which most methods check before use.
     */
    public Track song;
    public Button ringtoneButton;
    public Button downloadButton;
    /**
     * At most one observer is kept: refreshCollectState releases the previous one before creating
     * a new one, and the context menu's dismiss listener releases it too.
     */
    public DownloadObserver downloadObserver;
    public IPlaybackListener playbackListener;
    public LoadingDialog loadingDialog;
    public DownloadPresenter downloadPresenter;
    public CheckBox collectCheckBox;
    /**
     * SongInfo form of song. It is built in the constructor and rebuilt by addToPlaylistById, and
     * it is the value subscribeCollectState observes.
     */
    public SongInfo currentCloudSong;
    /**
     * Holds the collect-state subscriptions; the dismiss listener calls clear rather than
     * unsubscribe, so the composite can still accept new subscriptions afterwards.
     */
    public CompositeSubscription subscriptions = new CompositeSubscription();

    /**
     * Chains to the Context constructor first so the superclass is set up before the fields here
     * are assigned; the presenter is initialised and gets the loading dialog as its view before
     * addToPlaylist can start a download.
     */
    public PlaybackMoreActionPopupWindow(Activity activity , Fragment fragment , Bundle args) {
        this(activity);
        this.activity = activity;
        this.fragment = fragment;
        this.arguments = args;
        if(arguments != null) {
            song = (Track) args.get("song");
        }
        downloadPresenter = new DownloadPresenter();
        downloadPresenter.init();

        loadingDialog = new LoadingDialog(this.activity);
        downloadPresenter.attachView(loadingDialog);
        if (song != null) {
            // Stays null when there is no song, and subscribeCollectState passes it on as is.
            currentCloudSong = ShareHelper2.toSongInfo(song);
        }
    }

    public PlaybackMoreActionPopupWindow(Context context) {
        super(context);
    }

    /**
     * The anchor set here also places the context menu in showPopupMenu, which is offset down by
     * the anchor's height.
     */
    public static PlaybackMoreActionPopupWindow create(Activity activity , Bundle args ,
                                                       View anchorView, Fragment fragment) {
        PlaybackMoreActionPopupWindow wrapper = new PlaybackMoreActionPopupWindow(activity, fragment, args);
        wrapper.setAnchorView(anchorView);
        return wrapper;
    }

    @Override
    public void inflateContent(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // With attachToRoot true, LayoutInflater returns parent itself, so rootView is the
        // container the layout was added to, not the layout's own root.
        rootView = inflater.inflate(R.layout.playback_more_action_popup_window_layout,parent, true);
        rootView.findViewById(R.id.playback_more_action_dialog_top_layout);
        ShadowTextView dialogTitle =
                (ShadowTextView)rootView.findViewById(R.id.playback_more_action_dialog_title);
    }

    /**
     * Needs a non-null song. The duration matters because setHifiChecked and bindMenuButton both
     * treat songs shorter than 10000 ms as never HiFi.
     */
    public void setSongDuration(long duration){
        song.setDuration(duration);
    }

    public void setHifiChecked(boolean checked){
        if(this.hifiCheckBox == null) return;
        // Example: a 9500 ms clip stays unchecked even with HiFi on, while a 10000 ms track shows
        // checked only when checked is true and MusicUtils2.isHifi() is true.
        if(song == null || song.getDuration() < 10000L){
            hifiCheckBox.setChecked(false);
        }else{
            hifiCheckBox.setChecked(checked && MusicUtils2.isHifi());
        }
    }

    public void setPlaybackListener(IPlaybackListener playingActivity ) {
        this.playbackListener = playingActivity;
        if(playingActivity != null){
            // The listener's activity becomes the context, so binding the grid (isInLocalLibrary,
            // the scratch setting, the headset check) sees whichever context was set last.
            this.context = playbackListener.getActivity();
        }else {
            this.context = null;
        }
    }

    /**
     * Does nothing until bindMenuButton has stored the collect checkbox.
     */
    public void setCollectChecked(boolean collectChecked) {
        if (null == collectCheckBox) {
            return;
        }
        collectCheckBox.setChecked(collectChecked);
    }

    public void setCollectEnabled(boolean enabled) {
        if (null == collectCheckBox) {
            return;
        }
        collectCheckBox.setEnabled(enabled);
    }

    /**
     * The grid is filled before the collect subscription starts, so the buttons exist when a value
     * arrives; each call adds one more subscription to subscriptions.
     */
    @Override
    public void measureContent() {
        super.measureContent();
        populateMenuGrid(rootView);
        subscribeCollectState();
    }

    /**
     * Returns without change when there is no content view or no grid with this id, for example
     * before inflateContent has run.
     */
    public final void populateMenuGrid(View contentView) {
        if(contentView == null) return;
        GridView gridView = (GridView)contentView.findViewById(R.id.dialog_grid_layout);
        if(gridView == null) return;

        // The list is built once per call and captured by the adapter, so a later change to song
        // or radio state only shows after another populateMenuGrid call.
        final ArrayList<DisplayOptions> items = buildMenuItems();
        final LayoutInflater inflater = LayoutInflater.from(activity);
        gridView.setAdapter(new BaseAdapter() {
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
                // itemId is the menu id: it is also the button id and the
                // bindMenuButton switch key.
                return items.get(position).itemId;
            }

            // convertView is ignored and a new button is inflated every time and then bound. Each
            // redraw therefore stores fresh buttons in the fields that bindMenuButton sets.
            @SuppressLint("ViewHolder")
            @Override
            public View getView(int position, View convertView, final ViewGroup parent) {
                final DisplayOptions item = items.get(position);

                Button button ;
                // bindMenuButton casts the HiFi, scratch and collect buttons to CheckBox, so
                // whichever layout those items use must inflate a CheckBox.
                if(item.compact){
                    button = (Button)inflater.inflate(R.layout.action_dialog_compact_button_layout,parent,false);
                } else{
                    button = (Button)inflater.inflate(R.layout.action_dialog_button_layout,parent,false);
                }
                button.setText(item.titleRes);
                // The view id is the item id, which is the value onClick switches on.
                button.setId(item.itemId);
                button.setOnClickListener(PlaybackMoreActionPopupWindow.this);
                // The icon goes in the top slot; the zeros leave the other three sides without a
                // drawable.
                button.setCompoundDrawablesWithIntrinsicBounds(0,item.iconRes,0,0);

                bindMenuButton(item , button);

                // Applies the ringtone rule again after binding, so net and cached songs end with
                // the ringtone button disabled.
                if(item.itemId == R.id.menu_preset_ringtone && (isNetSong() || song.isCacheSong())){
                    ViewUtils.setViewEnabled(button, false);
                }

                return button;
            }
        });
    }

    /**
     * List order is grid order. Example: for a local song with a local file, not on radio, on a
     * HiFi-capable device, the items are add to playlist, queue, collect, ringtone, sleep timer,
     * HiFi and delete; scratch appears only for a non-cached song with no local file.
     */
    public ArrayList<DisplayOptions> buildMenuItems() {
        ArrayList<DisplayOptions> items = new ArrayList<>();
        items.add(new DisplayOptions(R.id.menu_preset_add_to_playlist, R.drawable.song_icon_add_playlist, R.string.menu_add_to_playlist));

        boolean isRadio = isPlayingRadio();
        if (song != null) {
            ShareHelper2.getDownloadUpgradeRole(ShareHelper2.toSongInfo(song));
        }

        items.add(new DisplayOptions(R.id.menu_preset_add_to_playing_queue, R.drawable.song_icon_queue, R.string.menu_queue));
        items.add(new DisplayOptions(true, R.id.menu_preset_collect, R.drawable.song_icon_collect, R.string.menu_collect));

        // Radio playback drops the ringtone entry; the sleep timer and delete entries are always
        // added.
        if (!isRadio)
            items.add(new DisplayOptions(R.id.menu_preset_ringtone, R.drawable.song_icon_rings, R.string.menu_preset_ringtone));
        items.add(new DisplayOptions(R.id.menu_preset_sleep_timer, R.drawable.song_icon_stoptime, R.string.sleep_timer));
        if(!DeviceChecks.isHifiUnsupported()){
            items.add(new DisplayOptions(true, R.id.menu_preset_hifi, R.drawable.song_icon_hifi, R.string.music_output));
        }
        if(song != null && !song.isCacheSong()&& !MusicUtils.hasLocalFile(song)){
            items.add(new DisplayOptions(true, R.id.menu_preset_scratch, R.drawable.song_offline_off_selector, R.string.menu_scratch));
        }
        items.add(new DisplayOptions(R.id.menu_preset_delete, R.drawable.song_icon_delete, R.string.menu_del));
        return items;
    }

    /**
     * Runs for every button the adapter creates. Besides setting enabled state, it stores buttons
     * in the fields that refreshCollectState, setHifiChecked and setCollectChecked update later.
     */
    public void bindMenuButton(DisplayOptions item, Button button){
        switch (item.itemId){
            case R.id.menu_preset_download: //download
                downloadButton = button;
                // The download button must be stored before this call, because refreshCollectState
                // returns early without it.
                refreshCollectState();
                break;
            case R.id.menu_preset_ringtone: //set-ringtone
                ringtoneButton = button;
                ViewUtils.setViewEnabled(button, !isNetSong()&&!song.isCacheSong());
                break;
            case R.id.menu_preset_delete: //delete
                // Runs an audio-table query on each bind; delete stays disabled and faded to 0.3
                // alpha unless the track id is found there.
                if (isInLocalLibrary()) {
                    button.setEnabled(true);
                    button.setAlpha(1.0f);
                } else {
                    button.setEnabled(false);
                    button.setAlpha(0.3f);
                }
                break;
            case R.id.menu_preset_show_lrc://show-lrc
            case R.id.menu_preset_sleep_timer://sleep-timer
            case R.id.menu_preset_add_to_playing_queue://add-queue
                ViewUtils.setViewEnabled(button, !isNetSong());
                break;
            case R.id.menu_preset_hifi://hifi
                hifiCheckBox = (CheckBox)button;
                if(song == null || song.getDuration() < 10000L) {
                    hifiCheckBox.setChecked(false);
                } else{
                    // Checked only with a wired headset in, HiFi on and a song of at least 10 s;
                    // unlike setHifiChecked, this reads the headset state itself.
                    hifiCheckBox.setChecked(isHeadsetPlugged() && MusicUtils2.isHifi());
                }
                break;
            case R.id.menu_preset_view_artist://artist
                if(song != null && song.getArtistId() > 0) {
                    button.setEnabled(true);
                } else{
                    button.setEnabled(false);
                }
                break;
            case R.id.menu_preset_view_album://album
                if(song != null && song.getAlbumId() > 0) {
                    button.setEnabled(true);
                } else{
                    button.setEnabled(false);
                }
                break;
            case R.id.menu_preset_scratch:
                scratchCheckBox = (CheckBox)button;
                // Shows the stored scratch setting; the checkbox is disabled for net songs.
                scratchCheckBox.setChecked(SettingsUtils.isScratchingRecordsEnabled(context));
                ViewUtils.setViewEnabled(scratchCheckBox, !isNetSong());
                break;
            default:
                break;
            case R.id.menu_preset_add_to_playlist://add-playlist
                // Net songs are always disabled here; local songs are enabled only when their
                // track id is in the audio table.
                if (!isNetSong()) {
                    button.setEnabled(isSongAvailableLocally());
                } else {
                    ViewUtils.setViewEnabled(button, false);
                }
                break;
            case R.id.menu_preset_collect://collect
                collectCheckBox = (CheckBox)button;
                // Enabled on each bind, which undoes any disabling by updateCollectState; the
                // listener is then asked to check whether the song is collected.
                collectCheckBox.setEnabled(true);
                if (playbackListener != null) {
                    playbackListener.checkIsCollectedSong();
                }
                break;
        }
    }

    @Override
    public void dismissPopup() {
        super.dismissPopup();
    }

    @Override
    public void showOnBottom() {
        measureContent();
    }

    /**
     * Dispatches on the button id. After the dismiss listener has nulled activity, or when there
     * is no song, a click only closes the popup and logs.
     */
    @Override
    public void onClick(View v) {
        if(song == null || activity == null) {
            dismissPopup();
            Logger.error("PlaybackMoreActionPopupWindow onClick error : mSong is null!");
            return;
        }
        switch (v.getId()) {
            case R.id.menu_preset_view_album://album
                if(song.getAlbumId() > 0) {
                    addSongToArtistOrAlbum(song.getAlbumId(), song.getArtistId());
                }
                break;
            case R.id.menu_preset_view_artist://artist
                if(song.getArtistId() > 0) {
                    openArtist(song.getArtistId());
                }
                break;
            case R.id.menu_preset_add_to_playing_queue://add-queue
                if (!song.isNetResource()) {
                    MusicUtils2.addTrack(song);
                } else {
                    SongInfo cloudSong = ShareHelper2.toSongInfo(song);
                    ShareHelper2.getInstance().addSongs(Collections.singletonList(cloudSong));
                }
                break;
            case R.id.menu_preset_add_to_playlist: //add-playlist
                if (song.isNetResource()) {
                    SongInfo cloudSong = ShareHelper2.toSongInfo(song);
                    int role = ShareHelper2.getDownloadUpgradeRole(cloudSong);
                    // Role 0, or role 3 with an unsupported session, lets a net song open the
                    // playlist picker with track id -1; any other role shows the download error
                    // mapped from that role.
                    if (role == 0 || (role == 3 && UserSession.getInstance().isUnsupported())) {
                        addToPlaylistById(-1);
                    } else {
                        DownloadManager.showDownloadError(activity ,
                                DownloadManager.mapErrorCode(role));
                    }
                } else {
                    // Local songs pass their own track id to the playlist picker.
                    addToPlaylistById(song.getTrackId());
                }
                break;
            case R.id.menu_preset_download: //download
                // addToPlaylist starts a download of this song, and the popup is closed from its
                // completion callback rather than below.
                addToPlaylist();
                break;
            case R.id.menu_preset_ringtone: //set-ringtone
                // addSongToLocalPlaylist ends in the ringtone dialog or a toast.
                addSongToLocalPlaylist();
                break;
            case R.id.menu_preset_delete://delete
                confirmDelete();
                break;
            case R.id.menu_preset_share: //share
                logInfo("PlaybackMoreActionPopupWindow ShareSongId:" + song.getShareSongId());
                new ShareSongTask(activity, song.getShareSongId(),
                        song.getTrackName(), song.getArtistName(), song.getAlbumName(), song.getAlbumLogo()).execute("");
                break;
            case R.id.menu_preset_share_extra://share with extra mode
                new ShareSongTask(activity, song.getShareSongId(),
                        song.getTrackName(), song.getArtistName(), song.getAlbumName(), song.getAlbumLogo(), 1).execute("");
                break;
            case R.id.menu_preset_hifi://hifi
                toggleHifiState();
                break;
            case R.id.menu_preset_sleep_timer:
            // Both timer ids open a new SleepTimerDialog on each click.
            case R.id.menu_preset_stop_timer://stop-timer
                sleepTimerDialog = new SleepTimerDialog(activity);
                sleepTimerDialog.show();
                break;
            case R.id.menu_preset_scratch: //scratch
                toggleScratchState();
                break;
            case R.id.menu_preset_show_lrc://show-lrc
                if (playbackListener != null) {
                    playbackListener.changeLyricState();
                }
                break;
            case R.id.menu_preset_collect://collect
                updateCollectState();
                break;
            default:
                break;
        }

        // Those two ids close the popup themselves: the download callback does it, and every path
        // of addSongToLocalPlaylist dismisses either directly or through showAddToPlaylistDialog.
        if ((v.getId() != R.id.menu_preset_download) && (v.getId() != R.id.menu_preset_ringtone)) {// download and set-ringtone keep the menu open
            dismissPopup();
        }
    }

    /**
     * Returns null, after logging, when there is no fragment or it is not a FragmentController;
     * the navigation helpers below then do nothing.
     */
    public final FragmentController getFragmentController() {
    	if (fragment == null) {
            Logger.error("pickPlaylist mFragment is null ...");
    		return null;
    	}
        if (!(fragment instanceof FragmentController)) {
            Logger.error("pickPlaylist mFragment is not instanceof FragmentController ... ");
            return null;
        }
        final FragmentController fragmentController = (FragmentController) fragment;
        return fragmentController;
    }

    /**
     * Only navigates: opens the album detail for the given album and artist ids.
     */
    public final void addSongToArtistOrAlbum(long albumId, long ArtistId) {
        FragmentController fragmentController = getFragmentController();
        if (fragmentController != null) {
            Navigator.openAlbumDetail(fragmentController, albumId, ArtistId);
        }
    }

    public final void openArtist(long artistId) {
        FragmentController fragmentController = getFragmentController();
        if (fragmentController != null) {
            Navigator.openArtistDetail(fragmentController, artistId);
        }
    }

    /**
     * onClick passes -1 for net songs; currentCloudSong is rebuilt from song first so the picker
     * receives the current song.
     */
    public final void addToPlaylistById(long trackId){
    	FragmentController fragmentController = getFragmentController();
        if (fragmentController != null) {
        	currentCloudSong = ShareHelper2.toSongInfo(song);
            Id3EditNavigator.addPlaylistPicker(fragmentController, currentCloudSong, trackId, true);
        }
    }

    /**
     * False when there is no song.
     */
    public final boolean isNetSong(){
        return song != null && song.isNetResource();
    }

    /**
     * False without a listener.
     */
    public final boolean isPlayingRadio(){
        return playbackListener != null && playbackListener.isPlayingRadio();
    }

    /**
     * The id is passed to MusicUtils as a decimal string, for example 42 becomes "42".
     */
    public final boolean isSongInPlaylist(long id) {
        return MusicUtils.hasTrackRecord(context, String.valueOf(id));
    }

    /**
     * Net songs and ids of 0 or below return false without a database check.
     */
    public final boolean isSongAvailableLocally() {
        if (song == null) {
            return false;
        }
        if (isNetSong() || song.getTrackId() <= 0) {
            return false;
        }
        return MusicUtils2.isSongInAudioTable(context, song.getTrackId());
    }

    public final boolean isInLocalLibrary() {
        if (song == null) {
            return false;
        }
        AudioQuery query = new AudioQuery();
        query.whereIdIn(new long[]{song.getTrackId()});
        // Only the _id column is requested because only the row count is used; a null cursor
        // counts as not found, and the cursor is closed before returning.
        CursorWrapper cursor = query.query(context , new String[]{"_id"});
        boolean inLibrary = cursor != null && cursor.getCount() > 0;
        if (cursor != null) {
            cursor.close();
        }
        return inLibrary;
    }

    /**
     * Only a wired headset counts, as reported by AudioManager.isWiredHeadsetOn.
     */
    public final boolean isHeadsetPlugged() {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audioManager != null && audioManager.isWiredHeadsetOn();
    }

    /**
     * Once song is set, every path ends in the ringtone dialog or a toast, and the popup is closed
     * on each.
     */
    public final void addSongToLocalPlaylist() {
        if (song == null) {
            return;
        }
        long audioId = song.getTrackId();

        // In global net-resource mode without local backup, the track id is first mapped to a
        // local id; a result of 0 or below means no local copy, so a toast shows and no dialog
        // opens.
        if (MusicUtils2.isNetResource() && !MusicUtils2.isUseLocalBackUp()) {
            if (song != null) {
            	long lId = TrackLookup.getTrackId(context, audioId);
            	if(lId > 0){
            		showAddToPlaylistDialog(lId);
            	} else{
            		showToast(context, R.string.remove_ringtone_cloud);
                    dismissPopup();
            	}
            }
        } else if (isSongInPlaylist(audioId)) {
            // A track that already has a record shows found_in_playlist instead of the dialog.
            showToast(context, R.string.found_in_playlist);
            dismissPopup();
        } else {
            showAddToPlaylistDialog(audioId);
        }
    }

    /**
     * Flips the stored scratch setting, then lets the listener rebuild its scratch state for the
     * song and reload the default album art when it reports that it needs to.
     */
    public final void toggleScratchState() {
        SettingsUtils.setScratchingRecordsEnabled(context, !SettingsUtils.isScratchingRecordsEnabled(context));
        if (playbackListener != null) {
            playbackListener.initForScratch(song);
        }
        if (playbackListener != null && playbackListener.isNeedReloadDefaultAlbum()) {
            playbackListener.onAlbumArtLoaded(null);
        }
    }

    /**
     * The checkbox stays disabled until it is rebound or setCollectEnabled(true) is called, so it
     * cannot be tapped again while the listener updates.
     */
    public final void updateCollectState() {
        if (playbackListener != null) {
            playbackListener.updateCollectState();
        }
        if (collectCheckBox != null) {
            collectCheckBox.setEnabled(false);
        }
    }

    /**
     * Does nothing when there is no observer; otherwise it clears the observer's subscriptions and
     * drops the reference.
     */
    public final void releaseCollectLoader() {
        if (downloadObserver != null) {
            downloadObserver.clearSubscriptions();
            downloadObserver = null;
        }
    }

    /**
     * Works only once the download button is bound. Both callbacks also dereference ringtoneButton,
     * which only the ringtone bind sets. The button is enabled first; the observer then decides.
     */
    public final void refreshCollectState() {
        if (downloadButton == null) {
            return;
        }
        downloadButton.setEnabled(true);
        final List<SongInfo> songs = new ArrayList<>();
        final SongInfo songInfo = ShareHelper2.toSongInfo(song);
        songs.add(songInfo);
        // The previous observer is released first, so only the newest one is kept.
        releaseCollectLoader();
        downloadObserver = new DownloadObserver();
        downloadObserver.observeDownload(songs, new Action1<Boolean>() {
            @Override
            public void call(Boolean enabled) {
                downloadButton.setEnabled(enabled);
                // The ringtone button follows offline availability of the song, separately from
                // the download flag; disabled buttons are faded to 0.3 alpha.
                if (MusicUtils2.isSongAvailableOffline(songInfo)) {
                    ringtoneButton.setEnabled(true);
                    ringtoneButton.setAlpha(1.0f);
                } else {
                    ringtoneButton.setEnabled(false);
                    ringtoneButton.setAlpha(0.3f);
                }

                if (enabled) {
                    downloadButton.setAlpha(1.0f);
                } else {
                    downloadButton.setAlpha(0.3f);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // On error the ringtone button is disabled and the download button is left enabled
                // at full alpha.
                ringtoneButton.setEnabled(false);
                ringtoneButton.setAlpha(0.3f);
                downloadButton.setEnabled(true);
                downloadButton.setAlpha(1.0f);
            }
        });
    }

    /**
     * The popup is dismissed before the dialog is built. id is the track to set as ringtone, and a
     * value of 0 or below only toasts ringtone_fail when confirmed.
     */
    public final void showAddToPlaylistDialog(final long id) {
    	
		dismissPopup();
		menuDialog = new MenuDialog(activity);
        menuDialog.setTitle(R.string.ring_alert);
        menuDialog.setPositiveBgStyle(ShadowButton.LongButtonStyle.HIGH_LIGHT);
        menuDialog.setPositiveButton(R.string.ui_ringtone, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (id > 0) {
                    new RingtoneSetTask(activity, id).execute();
                } else {
                    showToast(context, R.string.ringtone_fail);
                }
            }
        });
        menuDialog.show();
	}

    /**
     * Each value emitted for currentCloudSong opens the context menu with that collected flag, and
     * an error opens it as not collected; completion does nothing, and the subscription is cleared
     * when that menu is dismissed.
     */
    public final void subscribeCollectState() {
        Subscription collectSubscription = CollectionBackupManager.getInstance().observeRemoveSong(currentCloudSong)
                .compose(RxUtils.<Boolean>applySchedulers())
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        showPopupMenu(false);
                    }

                    @Override
                    public void onNext(Boolean collected) {
                        showPopupMenu(collected);
                    }
                });
        subscriptions.add(collectSubscription);
    }

    /**
     * Reads position and the song from the arguments again rather than from the song field. A
     * missing position reads as 0, Bundle.getInt's default, and with no arguments or no song
     * nothing is shown.
     */
    public final void showPopupMenu(Boolean isCollected) {
        Bundle b = getArguments();
        if (b == null) {
            return;
        }
        int position = b.getInt("position");
        final Track track = b.getParcelable("song");
        if(track == null){
            return ;
        }
        // The menu callbacks reuse this popup's actions; delete here removes the track directly,
        // without the confirmation flow of confirmDelete.
        TabletContextMenuBuilder.PlayBackCallBack callBack = new TabletContextMenuBuilder.PlayBackCallBack() {
            @Override
            public void scratch(int position) {
                toggleScratchState();
            }

            @Override
            public void ring(int position) {
                addSongToLocalPlaylist();
            }

            @Override
            public void delete(final int position) {
                MusicUtils.deleteTrackKeepFile(SmartisanApplication.getApplication(), track, isInLocalLibrary());
            }

            @Override
            public void sleep(int position) {
                sleepTimerDialog = new SleepTimerDialog(activity);
                sleepTimerDialog.show();
            }

            @Override
            public void like(SongInfo songInfo, boolean isLikeSong) {
                updateCollectState();
            }

        };
        ContextMenuBuilder tabletContextMenuBuilder = TabletContextMenuBuilder.buildPlayBackMenu(context, fragment, callBack, isCollected ,track, position, SettingsUtils.isScratchingRecordsEnabled(context));
        final double scale = 1.0;
        // With scale 1.0 the menu is offset down by the anchor's full height; for example, a 96 px
        // anchor gives offsetY 96.
        int offsetY = (int) (anchorView.getHeight() * scale);
        MenuPopupHelper popupHelper = tabletContextMenuBuilder.showPopup(context, anchorView, 0,  offsetY * 1.0f);
        if (popupHelper != null) {
            // Only when a popup was shown, its dismissal tears down the observer, subscriptions,
            // presenter, and the activity and fragment references; after that onClick only
            // dismisses.
            popupHelper.getPopup().setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    releaseCollectLoader();
                    subscriptions.clear();
                    if (downloadPresenter != null) {
                        downloadPresenter.onDestroy();
                        downloadPresenter.release();
                    }
                    activity = null;
                    fragment = null;
                }
            });
        }
    }

    /**
     * Songs without a path return silently, and songs with a local file are refused with the
     * cannot_delete_kg_cache toast.
     */
    public final void confirmDelete() {
        if (song == null || TextUtils.isEmpty(song.getPath())) {
            return;
        }
        if (MusicUtils.hasLocalFile(song)) {
            showToast(context, R.string.cannot_delete_kg_cache);
            return;
        }

        // Marks the delete as deferred and leaves only this song's file URI in the shared
        // MusicUtils list that the confirmation reads.
        MusicUtils.deferDelete = true;
        MusicUtils.deleteUris.clear();
        MusicUtils.deleteUris.add(Uri.fromFile(new File(song.getPath())));
        // The no-argument Handler binds to the calling thread's Looper, so this needs a thread
        // that has one. The 10 ms delay runs the confirmation after onClick has finished
        // dismissing the popup.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Confirming clears the deferred flag and deletes the track, passing whether it is
                // in the library; cancelling asks MusicUtils to restore the deleted tracks.
                IdeaPillsUtils.confirmPillsFiles(ProgressDialogManager.getInstance(SmartisanApplication.getApplication()).getCurrentActivity(), MusicUtils.deleteUris, new OnConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        MusicUtils.deferDelete = false;
                        MusicUtils.deleteTrackKeepFile(SmartisanApplication.getApplication(), song, isInLocalLibrary());
                    }

                    @Override
                    public void onCancel() {
                        MusicUtils.restoreDeletedTracks(SmartisanApplication.getApplication());
                    }
                });
            }
        }, 10);
    }

    /**
     * Wraps the song in a one-element list for the presenter; the callback closes the popup that
     * onClick left open for this id.
     */
    public final void addToPlaylist() {
        SongInfo cloudSong = ShareHelper2.toSongInfo(song);
        ArrayList<SongInfo> cloudSongList = new ArrayList<>();
        cloudSongList.add(cloudSong);
        downloadPresenter.downloadSongs(cloudSongList, new Action0() {
            @Override
            public void call() {
                dismissPopup();
            }
        });
    }

    /**
     * HiFi is toggled only with a wired headset; either way the checkbox is then re-synced, so
     * with the headset unplugged it shows unchecked whatever the HiFi setting is.
     */
    public final void toggleHifiState() {
        Logger.log("changeHiFiState ... Tonggle Hifi state ");
        if(isHeadsetPlugged()){
            MusicUtils2.toggleHifi();
        } else {
            showToast(context, R.string.pref_headphonesc_toggle);
        }
        setHifiChecked(isHeadsetPlugged());
    }
}
