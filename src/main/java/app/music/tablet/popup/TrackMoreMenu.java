/*
 * Popup of actions for one track: add to playlist, add to play queue, edit tags, delete and a
 * favourite toggle. inflateContent picks the layout from titleEnabled, and only the titled layout
 * has the edit and delete buttons. measureContent reads "position" and "song" from the arguments,
 * disables some actions for cached songs and subscribes to the favourite state, and onClick
 * dispatches by view id. Favourite requests are RxJava subscriptions kept in one
 * CompositeSubscription that dismissPopup clears.
 */
package app.music.tablet.popup;

import android.app.Fragment;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;

import app.music.ProgressDialogManager;
import app.music.util.DimensionUtils;
import app.music.util.Id3EditNavigator;
import app.music.util.IdeaPillsUtils;
import app.music.util.Logger;
import app.music.util.MusicUtils;
import app.music.util.MusicUtils2;
import app.music.util.RxUtils;
import app.music.util.ViewUtils;

import app.cloud.bean.SongInfo;

import app.data2.CollectionBackupManager;
import app.data2.ResponseErrorHandler;
import app.data2.ShareHelper2;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.mitara.music.R;
import com.mitara.music.SmartisanApplication;
import com.mitara.music.base.MoreActionDialogListener;
import com.mitara.music.entity.Track;
import com.mitara.music.tablet.base.TabletContextMenuBuilder;
import com.mitara.music.utils.OnConfirmCallback;

import java.io.File;

import rx.Subscriber;
import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public class TrackMoreMenu extends MenuPopupWindow implements View.OnClickListener {
    public Button addToPlaylistButton;
    public MoreActionDialogListener actionListener;
    public Button addToQueueButton;
    public Button detailButton;
    public Fragment hostFragment;
    public CheckBox likeCheckBox;
    public int position;
    public Button removeButton;
    /**
     * clear() on dismiss unsubscribes every pending request but leaves the composite usable for
     * later adds.
     */
    public CompositeSubscription subscriptions = new CompositeSubscription();
    public Track track;
    public SongInfo songInfo;

    public TrackMoreMenu(Context context, Fragment fragment, boolean isLandMode) {
        super(context, isLandMode);
        this.hostFragment = fragment;
    }

    /**
     * Arguments are set before attaching; measureContent reads them later to find the track and
     * position.
     */
    public static TrackMoreMenu create(Context context, Fragment fragment, Bundle params, View anchorView, MoreActionDialogListener listener, boolean isLandMode) {
        TrackMoreMenu menu = new TrackMoreMenu(context, fragment, isLandMode);

        menu.setArguments(params);

        menu.attachToView(anchorView);

        menu.setActionListener(listener);
        menu.setFragment(fragment);

        return menu;
    }

    @Override
    public void inflateContent(ViewGroup parent) {
        // Without a title, detailButton and removeButton stay null, which is why measureContent
        // checks them before use.
        int layoutRes = titleEnabled ? R.layout.popup_trackmore_class : R.layout.popup_trackmore_class_online;

        View contentView = LayoutInflater.from(context).inflate(layoutRes, parent, true);

        if (titleEnabled) {
            detailButton = (Button) contentView.findViewById(R.id.action_tag_edit);
            removeButton = (Button) contentView.findViewById(R.id.action_delete);
            detailButton.setOnClickListener(this);
            removeButton.setOnClickListener(this);
        }

        addToPlaylistButton = (Button) contentView.findViewById(R.id.action_add_to_list);
        // addToQueueButton holds the action_add_album button, whose click calls
        // MusicUtils2.addTrack (adds the track to the play queue).
        addToQueueButton = (Button) contentView.findViewById(R.id.action_add_album);
        likeCheckBox = (CheckBox) contentView.findViewById(R.id.action_favorite);

        addToPlaylistButton.setOnClickListener(this);
        addToQueueButton.setOnClickListener(this);
        likeCheckBox.setOnClickListener(this);
    }

    @Override
    public void measureContent() {
        super.measureContent();
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Bundle.getInt returns 0 when "position" is missing.
            position = arguments.getInt("position");
            track = arguments.getParcelable("song");
            if (track != null) {
                songInfo = ShareHelper2.toSongInfo(track);
                if (detailButton != null) {
                    // Cached songs disable edit, add to playlist and add to queue; delete and
                    // favourite stay available.
                    ViewUtils.setButtonEnabled(detailButton, !track.isCacheSong());
                }
                if (addToPlaylistButton != null) {
                    ViewUtils.setButtonEnabled(addToPlaylistButton, !track.isCacheSong());
                }
                if (addToQueueButton != null) {
                    ViewUtils.setButtonEnabled(addToQueueButton, !track.isCacheSong());
                }
            }
        }
        // Runs even with no arguments or track, in which case songInfo is still null.
        subscribeLikeState();
    }

    /**
     * Each call adds another favourite-state subscription to the same composite; all of them are
     * released together on dismiss.
     */
    public void refresh() {
        measureContent();
    }

    /**
     * Every emission syncs the checkbox.
     */
    public final void subscribeLikeState() {
        // songInfo is passed as it stands, null when no track was found. onCompleted re-enables
        // the checkbox that onClick disabled; onError unchecks it without re-enabling.
        subscriptions.add(CollectionBackupManager.getInstance().observeRemoveSong(this.songInfo).compose(RxUtils.applySchedulers()).subscribe(new Subscriber<Boolean>() {
            public void onNext(Boolean subscribed) {
                likeCheckBox.setChecked(subscribed);
            }

            public void onCompleted() {
                likeCheckBox.setEnabled(true);
            }

            public void onError(Throwable e) {
                likeCheckBox.setChecked(false);
            }
        }));
    }

    /**
     * Builds the all-tracks context menu for the argument track and shows it at the anchor; it
     * returns silently when there are no arguments or no track.
     */
    public final void showTrackMenu(Boolean subscribed) {
        Bundle params = getArguments();
        if (params == null) {
            return;
        }
        final int position = params.getInt("position");

        final Track track = (Track) params.getParcelable("song");

        if (track == null) {
            return;
        }

        ContextMenuBuilder builder = TabletContextMenuBuilder.buildAllTracksMenu(context, hostFragment,
                new TabletContextMenuBuilder.AllTracksMenuCallBack() {
                    @Override
                    public void delete(int pos) {
                        if (actionListener != null) {
                            // Reports the position read from the arguments, not the pos argument
                            // of the callback.
                            actionListener.onRemove(position);
                        } else {
                            Logger.log("mListener is null ...");
                        }
                    }

                    @Override
                    public void like(SongInfo song, boolean like) {
                        setLiked(like);
                    }
                }, subscribed, track, position);


        // The y offset is the anchor's full height, for example 80 for an anchor 80 px high; the x
        // offset is -132 dp converted to pixels.
        int heightOffset = (int) (1.0 * anchorView.getHeight());
        float offset = DimensionUtils.dpToPx(context.getResources(), -132);

        int xOffset = (int) offset;

        builder.showPopup(context, anchorView, xOffset, heightOffset);
    }

    /**
     * Add to playlist, edit and add to queue use the track read in measureContent and dismiss
     * right away. Favourite keeps the popup open until setLiked completes.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_add_to_list:
                if (this.hostFragment != null) {
                    Id3EditNavigator.addPlaylistPicker(this.hostFragment, this.track.getTrackId(), true);
                } else {
                    Logger.log("mFragment is null ...");
                }
                dismissPopup();
                return;
            case R.id.action_tag_edit:
                if (this.hostFragment != null) {
                    Id3EditNavigator.openTrackEditorTablet(this.hostFragment, this.track);
                } else {
                    Logger.log("mFragment is null ...");
                }
                dismissPopup();
                return;
            case R.id.action_add_album:
                MusicUtils2.addTrack(this.track);
                dismissPopup();
                return;
            // Dismisses first, then marks the delete as deferred and replaces the shared
            // deleteUris list with this track's file URI before asking the current activity for
            // confirmation.
            case R.id.action_delete:
                dismissPopup();
                MusicUtils.deferDelete = true;
                MusicUtils.deleteUris.clear();

                MusicUtils.deleteUris.add(Uri.fromFile(new File(this.track.getPath())));

                // Handler() posts to the calling thread's looper; cancel restores the deleted
                // tracks, and confirm clears deferDelete and reports the removal.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        IdeaPillsUtils.confirmPillsFiles(ProgressDialogManager.getInstance(SmartisanApplication.getApplication()).getCurrentActivity(), MusicUtils.deleteUris, new OnConfirmCallback() {
                            public void onCancel() {
                                MusicUtils.restoreDeletedTracks(SmartisanApplication.getApplication());
                            }

                            public void onConfirm() {
                                MusicUtils.deferDelete = false;
                                if (actionListener != null) {
                                    actionListener.onRemove(position);
                                } else {
                                    Logger.log("mListener is null ...");
                                }
                            }
                        });
                    }
                }, 10);
                return;
            case R.id.action_favorite:
                // Disabled to block repeat taps while the request runs; onCompleted or onError re-enables it.
                likeCheckBox.setEnabled(false);
                setLiked(likeCheckBox.isChecked());
                return;
            default:
                return;
        }
    }

    public void setActionListener(MoreActionDialogListener actionListener) {
        this.actionListener = actionListener;
    }

    @Override
    public void dismissPopup() {
        // Clearing after dismiss stops pending favourite callbacks from touching the checkbox or
        // dismissing again.
        super.dismissPopup();
        subscriptions.clear();
    }

    public void setFragment(Fragment fragment) {
        this.hostFragment = fragment;
    }

    /**
     * Asks syncSong with the inverse of liked. onCompleted re-enables the checkbox and dismisses;
     * onError reports the error, sets the checkbox back to !liked and re-enables it.
     */
    public final void setLiked(final boolean liked) {
        subscriptions.add(ShareHelper2.getInstance().syncSong(this.songInfo, !liked).compose(RxUtils.applySchedulers()).subscribe(new Subscriber<Boolean>() {
            public void onNext(Boolean newValue) {
                // When liked, the checkbox follows newValue. When unliked, newValue true leaves it
                // unchecked and false leaves it checked: liked=false with newValue=false keeps
                // checked=true.
                boolean checked = true;
                CheckBox checkBox = likeCheckBox;
                if (liked) {
                    checked = newValue.booleanValue();
                } else if (newValue.booleanValue()) {
                    checked = false;
                }
                checkBox.setChecked(checked);
            }

            public void onCompleted() {
                likeCheckBox.setEnabled(true);
                dismissPopup();
            }

            public void onError(Throwable e) {
                ResponseErrorHandler.handleError(e);
                likeCheckBox.setChecked(!liked);
                likeCheckBox.setEnabled(true);
            }
        }));
    }
}
