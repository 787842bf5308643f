/*
 * Bottom menu of actions for one local track: adding, playlist picking, favorites, tag editing and
 * removal. The fragment reads the track and its list position from arguments and builds a
 * SongActionDialog whose buttons dispatch through onClick. Favorite queries and updates run as Rx
 * subscriptions kept in a CompositeSubscription that onDestroy clears. It also registers with the
 * hosting Activity for playlist-picker results: onGot adds the track to the chosen playlist and
 * sets shouldDismiss, which onResume acts on once the fragment is back in front.
 */
package com.mitara.music.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;

import app.cloud.bean.SongInfo;
import app.data2.CollectionBackupManager;
import app.data2.ResponseErrorHandler;
import app.data2.ShareHelper2;
import app.music.util.Id3EditNavigator;
import app.music.util.MusicUtils2;
import app.music.util.RxUtils;
import app.music.util.TrackerReporter;
import app.music.util.ViewUtils;

import com.mitara.music.R;
import com.mitara.music.activities.PlayListActivity;
import com.mitara.music.base.MoreActionDialogListener;
import com.mitara.music.base.OnGotPickerResult;
import com.mitara.music.base.OnGotPickerResultListener;
import com.mitara.music.entity.Track;

import rx.Subscriber;
import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

@SuppressLint("ValidFragment")
public class LocalSongMoreActionDialog extends DialogFragment implements OnGotPickerResultListener{

    /**
     * List position of the track, passed unchanged to listener.onRemove on delete.
     */
    public int position;
    public Track track;
    /**
     * SongInfo form of track used for favorite lookups and changes; stays null when no "song"
     * argument is given.
     */
    public SongInfo trackInfo;
    public CompositeSubscription subscriptions = new CompositeSubscription();
    /**
     * Set by onGot and read in onResume, so a successful pick closes the menu the next time the
     * fragment resumes.
     */
    public boolean shouldDismiss;
    public SongActionDialog dialog;
    /**
     * targetFragment, fragmentController and listener are only assigned from outside this class,
     * apart from onDestroy clearing listener; each use checks for null first.
     */
    public Fragment targetFragment;
    public MoreActionDialogListener listener;
    /**
     * Must be set before onCreateDialog, since the SongActionDialog constructor picks its layout
     * and buttons from it.
     */
    public boolean showCacheOptions = true;
    public FragmentController fragmentController;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            position = args.getInt("position");
            track = args.getParcelable("song");
            if (track != null) {
                trackInfo = ShareHelper2.toSongInfo(track);
            }
        }

        Activity activity = getActivity();
        // Only an Activity implementing OnGotPickerResult delivers picker results; onDestroy
        // removes the registration.
        if (activity instanceof OnGotPickerResult) {
            ((OnGotPickerResult) activity).setOnGotPickerResultListener(this);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialog = new SongActionDialog(getActivity());
        return dialog;
    }

    @Override
    public int getTheme() {
        return R.style.MenuDialogTheme;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        subscriptions.clear();
        // Clearing listener means no removal callback reaches the caller after this point.
        listener = null;

        Activity activity = getActivity();
        if (activity instanceof OnGotPickerResult) {
            ((OnGotPickerResult) activity).setOnGotPickerResultListener(null);
        }
    }

    @Override
    public void onGot(long playlistId) {
        // Ids of 0 or below add nothing and leave the dialog open.
        if (playlistId > 0) {
            MusicUtils2.addIdToPlaylist(track.getTrackId(), playlistId);
            shouldDismiss = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (shouldDismiss) {
            dismiss();
        }
    }

    public class SongActionDialog extends Dialog implements android.view.View.OnClickListener {

        public Button addToPlaylistButton;
        public Button playButton;
        public CheckBox favoriteCheckBox;
        public Button downloadButton;
        public Button deleteButton;

        public SongActionDialog(Context context) {
            super(context, R.style.MenuDialogTheme);
            // Building the window in the constructor means track, trackInfo and showCacheOptions
            // must already be set when onCreateDialog runs.
            setupWindow();
        }

        public final void setupWindow() {
            // bindViews looks up the download and delete buttons only for the cache-options
            // layout.
            setContentView(showCacheOptions ? R.layout.local_song_action_more
                    : R.layout.local_song_action_playlist);
            getWindow().setGravity(Gravity.BOTTOM);
            getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

            getWindow().addFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            // Views are bound before the favorite query starts, because its callbacks write to
            // favoriteCheckBox.
            bindViews();
            bindFavoriteState();
        }

        public final void bindViews() {
            findViewById(R.id.close).setOnClickListener(this);
            playButton = (Button) findViewById(R.id.to_play_button);
            playButton.setOnClickListener(this);
            addToPlaylistButton = (Button) findViewById(R.id.add_to_play_list_button);
            addToPlaylistButton.setOnClickListener(this);
            favoriteCheckBox = (CheckBox) findViewById(R.id.favorite_check_box);
            favoriteCheckBox.setOnClickListener(this);
            if (showCacheOptions) {
                downloadButton = (Button) findViewById(R.id.download_button);
                downloadButton.setOnClickListener(this);
                deleteButton = (Button) findViewById(R.id.delete_button);
                deleteButton.setOnClickListener(this);
                // Download is disabled for a track flagged as a cache song; track must be non-null
                // here.
                ViewUtils.setButtonEnabled(downloadButton, !track.isCacheSong());
            }
        }

        public final void bindFavoriteState() {
            // On error the box shows unchecked and is not re-enabled, since only onCompleted
            // enables it.
            Subscription subscription = CollectionBackupManager.getInstance()
                    .isFavorite(trackInfo)
                    .compose(RxUtils.<Boolean>applySchedulers())
                    .subscribe(new Subscriber<Boolean>() {

                        @Override
                        public void onCompleted() {
                            favoriteCheckBox.setEnabled(true);
                        }

                        @Override
                        public void onError(Throwable e) {
                            favoriteCheckBox.setChecked(false);
                        }

                        @Override
                        public void onNext(Boolean isFavorite) {
                            favoriteCheckBox.setChecked(isFavorite);
                        }
                    });
            subscriptions.add( subscription );
        }

        /**
         * favorite is the box's state after the click, which is the requested state. onClick
         * disabled the box, and onCompleted enables it again.
         */
        public final void toggleFavorite(final boolean favorite) {
            Subscription subscription = CollectionBackupManager.getInstance().observeCollectSong(trackInfo, favorite)
                    .compose(RxUtils.<Boolean>applySchedulers())
                    .subscribe(new Subscriber<Boolean>() {

                        @Override
                        public void onCompleted() {
                            favoriteCheckBox.setEnabled(true);
                        }

                        @Override
                        public void onError(Throwable e) {
                            ResponseErrorHandler.handleError(e);
                            // An error restores the state the box had before the click.
                            favoriteCheckBox.setChecked(!favorite);
                        }

                        @Override
                        public void onNext(Boolean newState) {
                            // Trace: favorite true with newState true leaves it checked, and
                            // favorite false with newState true leaves it unchecked; a false
                            // newState flips the box back to its state before the click.
                            favoriteCheckBox.setChecked(favorite ? newState : !newState);
                        }
                    });

            subscriptions.add( subscription );
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.close:
                    dismissAllowingStateLoss();
                    break;
                case R.id.to_play_button:
                    // On tablets the menu closes and a playlist picker opens, aimed at
                    // targetFragment if set, else at fragmentController, else nothing. Elsewhere
                    // PlayListActivity is started and the action is reported.
                    if (MusicUtils2.isTabletActivity2(getActivity())) {
                        dismissAllowingStateLoss();
                        // first see if there is a target fragment to send the results to
                        if (targetFragment != null) {
                            Id3EditNavigator.addPlaylistPicker(targetFragment, track.getTrackId(), true);
                        } else {
                            if (fragmentController != null){
                                Id3EditNavigator.addPlaylistPicker(fragmentController, track.getTrackId(), true);
                            }
                        }
                    } else {
                        PlayListActivity.startPlayList(getActivity());
                        TrackerReporter.getInstance().reportFunc(
                                "A020003",
                                getString(R.string.action_add_to_playlist));
                    }

                    break;
                case R.id.add_to_play_list_button:
                    // This button passes the track to MusicUtils2.addTrack and closes the menu
                    // without opening a picker.
                    MusicUtils2.addTrack(track);
                    dismissAllowingStateLoss();
                    TrackerReporter.getInstance().reportFunc(
                            "A020003",
                            getString(R.string.action_to_playlist));
                    break;
                case R.id.favorite_check_box:
                    // The box stays disabled until the update subscription completes, and the
                    // request starts before the menu is dismissed.
                    favoriteCheckBox.setEnabled(false);
                    toggleFavorite(favoriteCheckBox.isChecked());
                    dismissAllowingStateLoss();
                    break;
                case R.id.download_button:
                    dismissAllowingStateLoss();
                    // first see if there is a target fragment to send the results to
                    if (targetFragment != null && MusicUtils2.isMusicTabletMain(getActivity())) {
                        Id3EditNavigator.openTrackEditorTablet(targetFragment, track);
                    } else {
                        Id3EditNavigator.editTrackTags(getActivity(), track);
                        TrackerReporter.getInstance().reportFunc(
                                "A020003",
                                getString(R.string.edit));
                    }
                    break;
                case R.id.delete_button:
                    dismissAllowingStateLoss();
                    // Removal itself is left to the listener, which gets the position read from
                    // the arguments.
                    if ( listener != null ) {
                    	listener.onRemove( position ) ;
                    }
                    TrackerReporter.getInstance().reportFunc(
                            "A020003",
                            getString(R.string.delete_dir));
                    break;
                default:
                    break;
            }
        }
    }
}
