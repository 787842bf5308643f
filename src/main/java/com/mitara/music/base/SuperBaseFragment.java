/*
 * Keeps a bound list's loader and the screen's bottom insets in step with the fragment lifecycle,
 * and routes context-menu clicks to overridable hooks. onStart subscribes to HeightNotifier and
 * applies each height as bottom padding on the header/footer containers and bottom margin on the
 * content view; onStop drops that subscription. onResume wraps the bound list in a
 * DataLoaderController whose state callbacks call reload or stopLoading, and onPause detaches it.
 * Favorite checks, collect toggles and album/artist lookups run as Rx jobs held in one
 * CompositeSubscription that onDestroy clears. bindList must run before onResume, and
 * setContainers or bindInsets before onStart, or those parts stay inactive.
 */
package com.mitara.music.base;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import app.music.util.FilterCursorLoader;
import app.music.util.Id3EditNavigator;
import app.music.util.Logger;
import app.music.util.MusicUtils2;
import app.music.util.RxUtils;
import app.music.util.ToastManager;
import app.cloud.bean.SongInfo;
import app.data2.CollectionBackupManager;
import app.data2.HeightNotifier;
import app.data2.Navigator;
import app.data2.ResponseErrorHandler;
import app.data2.ShareHelper2;
import app.data2.SimpleObserver;
import app.data2.TrackLookup;
import app.ui.touch.ListTouchListener;

import com.mitara.music.R;
import com.mitara.music.SmartisanApplication;
import com.mitara.music.controller.DataLoaderController;
import com.mitara.music.converter.IConverter;
import com.mitara.music.entity.Album;
import com.mitara.music.entity.Playlist;
import com.mitara.music.entity.ShareFolder;
import com.mitara.music.entity.Track;
import com.mitara.music.fragments.FragmentController;
import com.mitara.music.tablet.base.OnMouseButtonClickListener;
import com.mitara.music.tablet.base.OnVoiceCommandListener;
import com.mitara.music.ui.widgets.DragSortListView;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

public class SuperBaseFragment extends Fragment implements DataLoaderController.OnStateChangedListener, OnVoiceCommandListener, OnMouseButtonClickListener {
    /**
     * Height subscription made in onStart and unsubscribed in onStop; each onStart that finds a
     * header container replaces it.
     */
    public Subscription loadSubscription;

    public ViewGroup headerContainer;
    public ViewGroup footerContainer;
    public View contentView;
    /**
     * Read by the height observers: while false, emitted heights are dropped, and nothing
     * reapplies them until a new height arrives.
     */
    public boolean active = true;
    /**
     * Collects every background job started here, so a single clear in onDestroy stops all pending
     * callbacks.
     */
    public CompositeSubscription subscriptions = new CompositeSubscription();
    public DragSortListView listView;
    public IConverter converter;
    /**
     * Non-null only between onResume and onPause, and only when a list has been bound.
     */
    public DataLoaderController dataLoader;
    public ListTouchListener helper;

    public static void applyPadding(SuperBaseFragment ctx, ViewGroup vg, int padding) {
        ctx.setGroupBottomPadding(vg, padding);
    }

    public static void applyMargin(SuperBaseFragment ctx, View v, int margin) {
        ctx.setBottomMargin(v, margin);
    }

    public static boolean isActive(SuperBaseFragment ctx) {
        return ctx.active;
    }

    /**
     * True only while attached, not being removed, and the host activity is neither destroyed nor
     * finishing; getActivity is null-checked before its state is read.
     */
    public boolean isAlive() {
        return !isDetached() && !isRemoving() && isAdded() && getActivity() != null && !getActivity().isDestroyed() && !getActivity().isFinishing();
    }

    public boolean isLayoutMode(Activity activity) {
        return MusicUtils2.isMusicTabletMain(activity);
    }

    public boolean isTabletMode(Activity activity) {
        return MusicUtils2.isExtDisplayActivity(activity);
    }

    public boolean isCompactMode(Activity activity) {
        return MusicUtils2.isTabletActivity(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ShareFolder.newClickFolder(true).call();
        Logger.log("fragment: " + getClass().getSimpleName());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unsubscribes pending favorite, collect and navigation jobs so their callbacks do not
        // reach a destroyed fragment.
        subscriptions.clear();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (dataLoader != null) {
            // Dropping the reference makes onResume build a fresh controller, so no controller
            // outlives a pause.
            dataLoader.detach();
            dataLoader = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (listView != null) {
            // Without a prior bindList no controller exists, and onStateChanged is never called
            // for this resume.
            dataLoader = new DataLoaderController(listView, this);
        }
    }

    public void bindList(DragSortListView listView, IConverter converter) {
        this.listView = listView;
        this.converter = converter;
    }

    /**
     * Only stores the views; the next onStart reads them, so a call made after onStart takes
     * effect on the following start.
     */
    public void setContainers(boolean active, ViewGroup header, ViewGroup footer, View contentView) {
        this.headerContainer = header;
        this.footerContainer = footer;
        this.contentView = contentView;
        this.active = active;
    }

    public void bindInsets(ViewGroup contentContainer, View contentView) {
        // Content container is treated as the header with no footer, so onStart takes the
        // padding-only path.
        bindInsetsFor(true, contentContainer, contentView);
    }

    public void bindInsetsFor(boolean active, ViewGroup contentContainer, View contentView) {
        setContainers(active, contentContainer, null, contentView);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Header and footer both set pick the three-view path, a header alone picks the padding
        // path, and no header leaves loadSubscription untouched.
        if (footerContainer != null && headerContainer != null) {
            loadSubscription = subscribeInsets(headerContainer, footerContainer, contentView);
        } else if (headerContainer != null) {
            loadSubscription = subscribePadding(headerContainer, contentView);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        RxUtils.unsubscribeSafely(loadSubscription);
    }

    public Subscription subscribePadding(final ViewGroup vg, final View v) {
        return HeightNotifier.getInstance().subscribe(new SimpleObserver<Integer>() {
            @Override
            public void onNext(Integer height) {
                if (isActive(SuperBaseFragment.this)) {
                    // A height of 120 gives the container a bottom padding of 120 and the content
                    // view a bottom margin of 120.
                    applyPadding(SuperBaseFragment.this, vg, height);
                    applyMargin(SuperBaseFragment.this, v, height);
                }
            }
        });
    }

    public Subscription subscribeInsets(final ViewGroup header, final ViewGroup footer, final View content) {
        return HeightNotifier.getInstance().subscribe(new SimpleObserver<Integer>() {
            @Override
            public void onNext(Integer height) {
                if (isActive(SuperBaseFragment.this)) {
                    applyPadding(SuperBaseFragment.this, header, height);
                    applyPadding(SuperBaseFragment.this, footer, height);
                    applyMargin(SuperBaseFragment.this, content, height);
                }
            }
        });
    }

    public final void setGroupBottomPadding(ViewGroup vg, int padding) {
        // Left, top and right padding are kept; only the bottom value is replaced.
        vg.setPadding(vg.getPaddingLeft(), vg.getPaddingTop(), vg.getPaddingRight(), padding);
        // 子视图可绘制到底部padding内
        vg.setClipChildren(false);
        vg.setClipToPadding(false);
    }

    public final void setBottomMargin(View v, int margin) {
        if (v != null) {
            // The cast needs the view's layout params to be MarginLayoutParams; a null view is
            // skipped. Only the bottom margin is changed in the existing params object.
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            lp.setMargins(lp.leftMargin, lp.topMargin, lp.rightMargin, margin);
        }
    }

    @Override
    public void onStateChanged(boolean active) {
        // Active state reloads data; inactive state disables the loader and unbinds.
        if (active) {
            reload();
        } else {
            stopLoading();
        }
    }

    /**
     * Default handlers for the click and voice listener interfaces only log the position;
     * subclasses override the ones they support.
     */
    @Override
    public void addToPlayqueue(int pos) {
        Logger.log("addToPlayqueue pos:" + pos);
    }

    @Override
    public void addToPlaylist(int pos) {
        Logger.log("addToPlaylist pos:" + pos);
    }

    @Override
    public void unCollect(int pos) {
        Logger.log("unCollect pos:" + pos);
    }

    @Override
    public void collect(int pos) {
        Logger.log("collect pos:" + pos);
    }

    @Override
    public void download(int pos) {
        Logger.log("download pos:" + pos);
    }

    @Override
    public void share(int pos) {
        Logger.log("share pos:" + pos);
    }

    @Override
    public void delete(int pos) {
        Logger.log("delete pos:" + pos);
    }

    /**
     * Returns the converter's loader only when it is a FilterCursorLoader, otherwise null,
     * including when no converter is bound.
     */
    public final FilterCursorLoader getLoader() {
        if (converter != null) {
            FilterCursorLoader loader = converter.getLoader();
            if (loader != null && loader instanceof FilterCursorLoader) {
                return converter.getLoader();
            }
        }
        return null;
    }

    /**
     * The loader is re-enabled in every state, but data is unbound and reloaded only while
     * resumed, so a paused fragment just gets an enabled loader.
     */
    public void reload() {
        FilterCursorLoader loader = getLoader();
        if (loader != null) {
            loader.setEnabled(true);
        }

        if (isResumed()) {
            onUnbind();
            onLoadData();
        }
    }

    /**
     * Unlike reload, unbinding here happens whether or not the fragment is resumed.
     */
    public void stopLoading() {
        FilterCursorLoader loader = getLoader();
        if (loader != null) {
            loader.setEnabled(false);
        }

        onUnbind();
    }

    /**
     * Empty hooks that reload and stopLoading call; subclasses fill them in.
     */
    public void onUnbind() {
    }

    public void onLoadData() {
    }

    /**
     * Empty menu hooks that showContextMenu and checkFavorite call; subclasses override them.
     */
    public void onGridContextMenu(final View targetView, final int navPosition,
            int x, int y) {

    }

    public void onTrackMenuResult(final ListView targetView, final SongInfo song,
            Track track, int position, int x, int y, boolean isFavorite) {
    }

    public void onPlaylistMenu(final ListView targetView, final Playlist playlist,
            int position, int x, int y) {
    }

    @Override
    public void showContextMenu(View v, float x, float y) {
        Logger.log(this + " showContextMenu ... ");
        // Pointer coordinates are truncated toward zero, so 45.8 becomes 45 before hit-testing.
        final int intX = (int) x;
        final int intY = (int) y;
        if (v instanceof ListView) {
            ListView targetView = (ListView) v;
            int navPosition = targetView.pointToPosition(intX, intY);
            // pointToPosition returns a negative position when no row lies under the point, and
            // then no menu is opened.
            if (navPosition >= 0) {
                Object content = targetView.getAdapter().getItem(navPosition);
                if (content != null) {
                    // A SongInfo row has no Track, so null is passed; a Track row is converted to
                    // SongInfo and both are passed. Rows of any other type are ignored.
                    if (content instanceof SongInfo) {
                        SongInfo song = (SongInfo) content;
                        checkFavorite(targetView, song, null, navPosition, intX, intY);
                    } else if (content instanceof Track) {
                        Track track = (Track) content;
                        SongInfo song = ShareHelper2.toSongInfo(track);
                        checkFavorite(targetView, song, track, navPosition, intX, intY);
                    } else if (content instanceof Album) {
                        onGridContextMenu(targetView, navPosition, intX, intY);
                    } else if (content instanceof Playlist) {
                        onPlaylistMenu(targetView, (Playlist) content, navPosition, intX, intY);
                    }
                }
            }
        } else if (v instanceof GridView) {
            GridView targetView = (GridView) v;
            int navPosition = targetView.pointToPosition(intX, intY);
            if (navPosition >= 0) {
                Object content = targetView.getAdapter().getItem(navPosition);
                if (content != null) {
                    if (content instanceof Album) {
                        onGridContextMenu(targetView, navPosition, intX, intY);
                    }
                }
            }
        }
    }

    /**
     * Resolves favorite state before opening the track menu: the boolean from observeRemoveSong
     * becomes isFavorite, and an error still opens the menu with isFavorite false.
     */
    public final void checkFavorite(final ListView targetView, final SongInfo song,
                               final Track track, final int position, final int x, final int y) {
        Subscription subscription = CollectionBackupManager.getInstance().observeRemoveSong(song)
                .compose(RxUtils.<Boolean>applySchedulers()).subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        onTrackMenuResult(targetView, song, track, position, x, y, false);
                    }

                    @Override
                    public void onNext(Boolean isFavorite) {
                        onTrackMenuResult(targetView, song, track, position, x, y, isFavorite);
                    }
                });
        subscriptions.add(subscription);
    }

    /**
     * Toasts collected or uncollected by the requested state when the result is true; a false
     * result or an error both show collection_error, and errors are also handed to
     * ResponseErrorHandler.
     */
    public void setCollected(SongInfo song, final boolean collected) {
        Subscription subscription = CollectionBackupManager.getInstance().observeCollectSong(song, collected)
                .compose(RxUtils.<Boolean>applySchedulers()).subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        ResponseErrorHandler.handleError(e);
                        ToastManager.getInstance().showMessageById(getActivity(),
                                R.string.collection_error);
                    }

                    @Override
                    public void onNext(Boolean result) {
                        if (result) {
                            int msgId = collected ? R.string.collected : R.string.uncollected;
                            ToastManager.getInstance().showMessageById(getActivity(), msgId);
                        } else {
                            ToastManager.getInstance().showMessageById(getActivity(),
                                    R.string.collection_error);
                        }
                    }
                });
        subscriptions.add(subscription);
    }

    public void openAlbum(final SongInfo song) {
        // The controller is looked up on the calling thread before the job starts, and the
        // navigation callback uses that value.
        final FragmentController controller = Id3EditNavigator.findController(this);
        Subscription subscription = Observable.create(new Observable.OnSubscribe<Long>() {
            @Override
            public void call(Subscriber<? super Long> subscriber) {
                long albumId = song.getAlbumId();
                // Falls back to a lookup by song id only when the stored id is not positive and
                // the file exists; with albumId 0 and a lookup returning 42, the album detail
                // opens for 42.
                if (albumId <= 0 && song.isFileExist()) {
                    albumId = TrackLookup.getAlbumId(SmartisanApplication.getApplication(),
                                                     song.getSongId());
                }
                subscriber.onNext(albumId);
                subscriber.onCompleted();
            }
        }).compose(RxUtils.<Long>applySchedulers()).subscribe(new Action1<Long>() {
            @Override
            public void call(Long albumId) {
                // A non-positive id after the fallback means no album is known, so nothing opens.
                if (albumId <= 0) {
                    return;
                }
                Navigator.openAlbumDetail(controller, albumId, song.getArtistId());
            }
        });
        subscriptions.add(subscription);
    }

    public void openArtist(final SongInfo song) {
        final FragmentController controller = Id3EditNavigator.findController(this);
        Subscription subscription = Observable.create(new Observable.OnSubscribe<Long>() {
            @Override
            public void call(Subscriber<? super Long> subscriber) {
                long artistId = song.getArtistId();
                // Same fallback as openAlbum, for the artist id; a non-positive result again skips
                // navigation.
                if (artistId <= 0 && song.isFileExist()) {
                    artistId = TrackLookup.getArtistId(SmartisanApplication.getApplication(),
                                                       song.getSongId());
                }
                subscriber.onNext(artistId);
                subscriber.onCompleted();
            }
        }).compose(RxUtils.<Long>applySchedulers()).subscribe(new Action1<Long>() {
            @Override
            public void call(Long artistId) {
                if (artistId <= 0) {
                    return;
                }
                Navigator.openArtistDetail(controller, artistId);
            }
        });
        subscriptions.add(subscription);
    }
}
