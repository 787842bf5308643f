/*
 * Shows a track context menu with a like toggle next to an anchor view. measureContent reads the
 * track from the arguments bundle, converts it to a SongInfo and calls checkLiked, whose observed
 * like state drives showMenu. The menu callback then calls updateLike, which syncs the new state
 * and closes the popup on completion. All Rx work shares one CompositeSubscription that
 * dismissPopup clears. showOnBottom only re-runs measureContent, so each show rebuilds the menu
 * from the current arguments.
 */
package app.music.tablet.popup;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import app.cloud.bean.SongInfo;
import app.data2.CollectionBackupManager;
import app.data2.ResponseErrorHandler;
import app.data2.ShareHelper2;
import app.music.util.RxUtils;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.android.internal.view.menu.MenuPopupHelper;
import com.mitara.music.base.MoreActionDialogListener;
import com.mitara.music.entity.Track;
import com.mitara.music.tablet.base.TabletContextMenuBuilder;

import rx.Subscriber;
import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public class MoreActionPopup extends MenuPopupWindow {
    public Track track;
    public SongInfo song;
    public Fragment hostFragment;
    /**
     * Holds every subscription this popup starts; dismissPopup clears it rather than unsubscribing
     * it, so it still accepts new subscriptions if the popup is measured again.
     */
    public CompositeSubscription subscriptions = new CompositeSubscription();

    public MoreActionPopup(Context context, Fragment fragment, boolean tabletMode) {
        super(context, tabletMode);
        this.hostFragment = fragment;
    }

    @Override
    public void inflateContent(ViewGroup parent) {

    }

    @Override
    public void measureContent() {
        super.measureContent();

        Bundle args = getArguments();
        if (args != null) {
            args.getInt("position");
            track = args.getParcelable("song");
            // When the bundle has no track, song keeps its previous value (null on first use) and
            // checkLiked still runs with it.
            if (track != null) {
                song = ShareHelper2.toSongInfo(track);
            }

        }
        checkLiked();

    }

    @Override
    public void showOnBottom() {
        measureContent();
    }

    public final void checkLiked() {
        // Errors are swallowed, so when the like state cannot be read no menu appears; each
        // emitted value opens the menu once.
        Subscription subscription = CollectionBackupManager.getInstance().observeRemoveSong(song)
                .compose(RxUtils.<Boolean>applySchedulers())
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(Boolean isLike) {
                        showMenu(isLike);
                    }
                });
        subscriptions.add(subscription);
    }

    @Override
    public void dismissPopup() {
        super.dismissPopup();
        subscriptions.clear();
    }

    /**
     * Always builds in tablet mode; nothing is shown until showOnBottom or measureContent runs.
     */
    public static MoreActionPopup create(Context context, Fragment fragment, Bundle args, View anchorView, MoreActionDialogListener listener) {
        MoreActionPopup moreActionPopup = new MoreActionPopup(context, fragment, true);
        moreActionPopup.setArguments(args);
        moreActionPopup.attachToView(anchorView);
        moreActionPopup.setListener(listener);
        moreActionPopup.setFragment(fragment);
        return moreActionPopup;
    }

    public final void showMenu(Boolean isLike) {
        // Reads the track again from the arguments instead of using the track field, and returns
        // silently without a bundle or a track.
        Bundle args = getArguments();
        if (args == null) return;
        args.getInt("position");
        Track track = args.getParcelable("song");
        if (track == null) return;
        ContextMenuBuilder menu = TabletContextMenuBuilder.buildPlaylistTrackMenu(context,
                hostFragment,
                new TabletContextMenuBuilder.PlaylistMenuCallBack() {
                    @Override
                    public void like(SongInfo song, boolean isLike) {
                        // The callback's own song argument is ignored; updateLike works on the
                        // song field set in measureContent.
                        updateLike(isLike);
                    }
                }, isLike, track);
        // The offset is half the screen width plus half the anchor width: a 1600 px wide screen
        // and a 200 px anchor give 800 + 100 = 900.
        float ratio = 0.5f;
        int y = (int) (context.getResources().getDisplayMetrics().widthPixels * ratio) +
                anchorView.getWidth() / 2;

        // The menu is shown once so its list view exists and can be measured with UNSPECIFIED
        // specs, then dismissed and shown again at the corrected offset: 900 - 300 - 50 = 550 for
        // a 300 px wide menu.
        MenuPopupHelper helper = menu.showPopup(context, anchorView, y, 50);
        if (helper != null) {
            ViewGroup root = helper.getPopup().getListView();

            root.measure(
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

            int menuWidth = root.getMeasuredWidth();
            helper.dismiss();
            // Re-show the menu so that its right edge ends left of the anchor
            helper.show(y - menuWidth - 50, 50);
        }

    }

    public void setFragment(Fragment fragment) {
        this.hostFragment = fragment;
    }

    public final void updateLike(boolean like) {
        // syncSong receives the inverse of the requested state; the popup closes only on
        // completion, and after an error it stays open once the error is handled.
        Subscription subscription = ShareHelper2.getInstance().syncSong(song, !like)
                .compose(RxUtils.<Boolean>applySchedulers())
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {
                        dismissPopup();
                    }

                    @Override
                    public void onError(Throwable e) {
                        ResponseErrorHandler.handleError(e);
                    }

                    @Override
                    public void onNext(Boolean isLike) {

                    }
                });
        subscriptions.add(subscription);
    }

    public void setListener(MoreActionDialogListener listener) {
    }
}
