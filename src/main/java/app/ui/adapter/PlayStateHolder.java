/*
 * Extends a track row holder with a live play-state indicator and a more-options click.
 * bindPlayState subscribes to play-state broadcasts. On each one it records the playing id and
 * flag in this holder and updates the title for the track it was bound with. unbind releases that
 * subscription after the superclass's own cleanup. bindTrackClick attaches a more-button handler
 * that hides the soft keyboard and opens either a dialog or a popup for the track.
 */
package app.ui.adapter;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import app.data2.BroadcastObservables;
import app.music.tablet.popup.TrackMoreMenu;
import app.music.util.MusicUtils2;
import app.music.util.RxUtils;

import com.mitara.music.R;
import com.mitara.music.entity.Track;
import com.mitara.music.fragments.FragmentController;
import com.mitara.music.fragments.LocalSongMoreFragmentPopupWindow;
import com.mitara.music.ui.widgets.MusicDownloadView;
import com.mitara.music.ui.widgets.StretchTextView;

import rx.Subscription;
import rx.functions.Action1;

public class PlayStateHolder extends TrackItemHolder {
    /**
     * Shared by all holders; it matches only the play-state-changed action.
     */
    public static final IntentFilter PLAY_STATE_FILTER2;
    /**
     * Together with playing2, this is updated from each broadcast rather than by an adapter.
     */
    public long playingTrackId;
    public boolean playing2;
    public View moreView;
    public View playView;
    public ImageView artView;
    /**
     * Set by bindPlayState and released by unbind.
     */
    public Subscription playStateSubscription;
    public TrackMoreMenu trackMoreMenu;
    public LocalSongMoreFragmentPopupWindow popupMenu;

    static {
        PLAY_STATE_FILTER2 = new IntentFilter("com.mitara.music.playstatechanged");
    }

    public static Fragment getFragment(PlayStateHolder holder) {
        return holder.fragment;
    }

    public static long getPlayingTrackId(PlayStateHolder holder) {
        return holder.playingTrackId;
    }

    public static boolean isPlaying(PlayStateHolder holder) {
        return holder.playing2;
    }

    /**
     * Both setters return the value they store.
     */
    public static boolean setPlaying(PlayStateHolder holder, boolean playing) {
        holder.playing2 = playing;
        return playing;
    }

    public static long setPlayingTrackId(PlayStateHolder holder, long trackId) {
        holder.playingTrackId = trackId;
        return trackId;
    }

    /**
     * The third parameter goes to the superclass, while artView2 is stored in this class's artView
     * field. playView and moreView are looked up by id in rootView.
     */
    public PlayStateHolder(FragmentController controller, View rootView, ImageView artView, ImageView nowPlayingIcon, StretchTextView titleView, TextView artistView, ImageButton moreButton, MusicDownloadView downloadView, ImageView artView2, ImageView qualityView) {
        super(controller, rootView, artView, nowPlayingIcon, titleView, artistView, moreButton, downloadView, qualityView);
        this.playView = rootView.findViewById(R.id.local_list_play_group);
        this.moreView = rootView.findViewById(R.id.local_list_more_group);
        this.artView = artView2;
    }

    public void bindTrackClick(final Track track) {
        this.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the soft keyboard before either menu is shown.
                hideKeyboardOf(PlayStateHolder.this, PlayStateHolder.this.moreButton);
                Bundle bundle = new Bundle();
                bundle.putParcelable("song", track);
                // The position is always 0 here, whereas DirTrackAdapter passes the row index.
                bundle.putInt("position", 0);
                // The null check comes first because the later calls dereference the fragment to
                // reach its activity. Without a fragment, the popup path runs.
                if (getFragment(PlayStateHolder.this) != null && MusicUtils2.isExtDisplayActivity(getFragmentForPlay(PlayStateHolder.this).getActivity()) && !MusicUtils2.isNotTabletMain(getFragmentForMenu(PlayStateHolder.this).getActivity())) {
                    MusicUtils2.showMoreDialog(getTrackMoreMenu(PlayStateHolder.this), getFragmentForDetails(PlayStateHolder.this).getActivity(), getFragmentForSelection(PlayStateHolder.this), bundle, v, null, false);
                    return;
                }
                // The popup gets no drag list view, and it is shown with the track name.
                MusicUtils2.showMorePopup(getPopupMenu(PlayStateHolder.this), getFragmentForShare(PlayStateHolder.this), bundle, null, track.getTrackName(), false);
            }
        });
    }

    /**
     * Like getFragment, each of these getters returns the same fragment field.
     */
    public static Fragment getFragmentForDetails(PlayStateHolder holder) {
        return holder.fragment;
    }

    public static Fragment getFragmentForMenu(PlayStateHolder holder) {
        return holder.fragment;
    }

    public static Fragment getFragmentForPlay(PlayStateHolder holder) {
        return holder.fragment;
    }

    public static Fragment getFragmentForSelection(PlayStateHolder holder) {
        return holder.fragment;
    }

    public static Fragment getFragmentForShare(PlayStateHolder holder) {
        return holder.fragment;
    }

    public static TrackMoreMenu getTrackMoreMenu(PlayStateHolder holder) {
        return holder.trackMoreMenu;
    }

    public static LocalSongMoreFragmentPopupWindow getPopupMenu(PlayStateHolder holder) {
        return holder.popupMenu;
    }

    public static void hideKeyboardOf(PlayStateHolder holder, View view) {
        holder.hideKeyboard(view);
    }

    @Override
    public void unbind() {
        super.unbind();
        // Superclass cleanup runs first. The broadcast subscription is then released so a recycled
        // holder stops reacting to play-state changes.
        RxUtils.unsubscribeSafely(playStateSubscription);
    }

    public final void hideKeyboard(View v) {
        // If the service is missing, the keyboard is left as it is. Flags 0 sets no restriction on
        // the hide.
        InputMethodManager inputMethodManager = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    public void bindPlayState(final Track track) {
        // Broadcasts are observed with this holder's handler and passed through applySchedulers
        // before the callback runs.
        this.playStateSubscription = BroadcastObservables.observeBroadcasts(this.titleView.getContext(), PLAY_STATE_FILTER2, this.handler).compose(RxUtils.applySchedulers()).subscribe(new Action1<Intent>() {
            @Override
            public void call(Intent intent) {
                if (intent != null) {
                    // Missing extras fall back to id -1 and not playing.
                    PlayStateHolder.setPlayingTrackId(PlayStateHolder.this, intent.getLongExtra("id", -1));
                    PlayStateHolder.setPlaying(PlayStateHolder.this, intent.getBooleanExtra("playing", false));
                    long trackId = track.getTrackId();
                    // Compares against the track captured at bind time. For example, a broadcast
                    // with id 42 and playing true checks the title only if that track's id is 42;
                    // otherwise the play image is hidden.
                    if (getPlayingTrackId(PlayStateHolder.this) == trackId) {
                        PlayStateHolder.this.titleView.setChecked(PlayStateHolder.isPlaying(PlayStateHolder.this));
                    } else {
                        PlayStateHolder.this.titleView.setShowingPlayImage(false);
                    }
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // Errors are only printed. Under RxJava an error ends the stream, so no further
                // broadcasts are handled for this bind.
                throwable.printStackTrace();
            }
        });
    }
}
