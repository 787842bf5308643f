/*
 * Presents the user's saved albums. loadAlbums subscribes to the backup store's album list in one
 * of two orders and watches the saved-albums content URI, so the view can refresh when it changes.
 * Each new list is shown and copied into albums, which openAlbum, showAlbumMenu and the song
 * gathering read by position. addAlbumSongs fetches each restored album's detail from the cloud
 * service, stamps album fields onto its songs, and queues or plays them. All subscriptions share
 * one CompositeSubscription, and subscription and albumsSubscriber remember the current ones so a
 * new load can remove them first.
 */
package app.presenter;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import app.account.CloudServiceProvider;
import app.data.collect.CollectAlbumContract;
import app.data2.CollectionBackupManager;
import app.data2.ResponseErrorHandler;
import app.data2.SimpleObserver;
import app.data2.UriObservables;
import app.data2.UserSession;
import app.cloud.bean.AlbumInfo;
import app.cloud.bean.SongInfo;
import app.music.util.DragHelper;
import app.music.util.MusicUtils;
import app.music.util.RxUtils;
import app.music.util.ToastManager;
import app.data2.ShareHelper2;

import com.mitara.music.R;
import com.mitara.music.mvp.views.SavedAlbumsView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Func1;
import rx.subscriptions.CompositeSubscription;

public class SavedAlbumsPresenter extends BasePresenter<SavedAlbumsView> {

    /**
     * Static, so removeCallbacksAndMessages(null) in release drops everything queued on this
     * handler, whichever instance queued it.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private Context context;
    private CollectionBackupManager repository;
    private CompositeSubscription subscriptions;
    private List<AlbumInfo> albums;
    /**
     * When it is not empty, getAlbumSongs returns it directly instead of fetching.
     */
    private List<SongInfo> albumSongs;
    private Subscription subscription;
    private AlbumsSubscriber albumsSubscriber;
    private Thread loadThread;

    public SavedAlbumsPresenter() {
        UserSession.getInstance();
        this.repository = CollectionBackupManager.getInstance();
        this.subscriptions = new CompositeSubscription();
        this.albums = new ArrayList<>();
        this.albumSongs = new ArrayList<>();
    }

    public void openAlbum(int cloudAlbum) {
        // Guards the index, so with 3 albums only positions 0 to 2 open. A restore flag of 0 shows
        // the not-available toast instead, using the context saved by loadAlbums.
        if (albums != null && cloudAlbum >= 0 && albums.size() > cloudAlbum) {
            int resotreSuccess = albums.get(cloudAlbum).getRestoreSuccess();
            if (resotreSuccess == 0) {
                ToastManager.getInstance().createToastFromResource(context, R.string.restoring_collects_album_no_available, Toast.LENGTH_SHORT).show();
                return;
            }
            AlbumInfo album = albums.get(cloudAlbum);
            getView().startAlbumDetailFragment(album.getAlbumId(), album.getArtistId());
        }
    }

    @Override
    public void clearData() {
        // Keeps the subscriptions. Because albums is now empty, the next non-empty store list is
        // treated as different and passes the filter.
        albums.clear();
        albumSongs.clear();
    }

    @Override
    public void release() {
        albums.clear();
        albumSongs.clear();
        subscriptions.clear();
        if (loadThread != null) {
            loadThread.interrupt();
        }
        mainHandler.removeCallbacksAndMessages(null);
    }

    public void unsubscribe() {
        subscriptions.clear();
    }

    // Loads the song lists of all restored albums from the cloud service
    private Observable<List<SongInfo>> getAlbumSongs() {
        // The cached list is returned as it is; it is not refetched.
        if (!albumSongs.isEmpty()) {
            return Observable.just(albumSongs);
        }
        // The copy fixes which albums are fetched at call time, so later emissions into albums
        // don't change a fetch in progress.
        final List<AlbumInfo> albumList = new ArrayList<>(albums);
        return Observable.create(new Observable.OnSubscribe<List<SongInfo>>() {
            @Override
            public void call(Subscriber<? super List<SongInfo>> subscriber) {
                List<SongInfo> songs = new ArrayList<>();
                try {
                    // Only albums with restore flag 1 are fetched, one synchronous getAlbumDetail
                    // call each, in order. Any throw aborts the whole result with onError and
                    // drops the songs gathered so far.
                    for (AlbumInfo albumInfo : albumList) {
                        if (albumInfo.getRestoreSuccess() == 1) {
                            AlbumInfo detail = CloudServiceProvider
                                    .getCloudService()
                                    .getAlbumDetail(albumInfo.getAlbumId(), false);

                            // fillSongInfo accepts null, so the check below only guards the add.
                            fillSongInfo(detail);
                            if (detail != null && detail.getSongs() != null) {
                                songs.addAll(detail.getSongs());
                            }
                        }
                    }
                    // With no restored albums this emits an empty list, which still completes
                    // normally.
                    subscriber.onNext(songs);
                    subscriber.onCompleted();
                } catch (Throwable t) {
                    t.printStackTrace();
                    subscriber.onError(t);
                }
            }
        });
    }

    private void observeAlbums() {
        AlbumsSubscriber subscriber = new AlbumsSubscriber();
        // Remembered so the next loadAlbums can remove it before subscribing again.
        albumsSubscriber = subscriber;
        repository.observeAlbums()
                .filter(new Func1<List<AlbumInfo>, Boolean>() {
                    @Override
                    public Boolean call(List<AlbumInfo> songInfos) {
                        // Lets through an empty list, so an emptied collection still reaches the
                        // view, and any list not equal to the current copy by List.equals. An
                        // equal non-empty list is dropped and the view is not redrawn.
                        return songInfos.size() <= 0 || !albums.equals(songInfos);
                    }
                })
                .compose(RxUtils.applySchedulers())
                .subscribe(subscriber);
        subscriptions.add(subscriber);
    }

    private void observeAlbumSongs() {
        // Same as observeAlbums, but over the store's by-name stream.
        AlbumsSubscriber subscriber = new AlbumsSubscriber();
        albumsSubscriber = subscriber;
        repository.observeAlbumsByName()
                .filter(new Func1<List<AlbumInfo>, Boolean>() {
                    @Override
                    public Boolean call(List<AlbumInfo> songInfos) {
                        return songInfos.size() <= 0 || !albums.equals(songInfos);
                    }
                })
                .compose(RxUtils.applySchedulers())
                .subscribe(subscriber);
        subscriptions.add(subscriber);

    }

    /**
     * Stops every subscription, including the URI watcher, and empties the view. albumSongs is
     * left as it is.
     */
    public void reset() {
        albums.clear();
        subscriptions.clear();
        getView().clearAlbumList();
    }

    public void loadAlbums(Context context, int order) {
        this.context = context;
        getView().showLoading();
        // Removing a member from a CompositeSubscription also unsubscribes it, so the old URI
        // watcher and album subscriber stop before their replacements start.
        if (subscription != null) {
            subscriptions.remove(subscription);
        }
        if (albumsSubscriber != null) {
            subscriptions.remove(albumsSubscriber);
        }
        // Order 0 uses observeAlbums; any other value uses the by-name stream.
        if (order == 0) {
            observeAlbums();
        } else {
            observeAlbumSongs();
        }
        importAlbums(CollectAlbumContract.COLLECT_ALBUM_URI);
    }

    /**
     * Reuses the context saved by the last loadAlbums, so loadAlbums must have run first.
     */
    public void reload(int order) {
        reset();
        loadAlbums(context, order);
    }

    public void importAlbums(Uri uri) {

        // Each change notification only asks the view to refresh; the list itself arrives through
        // the album subscriber. It is stored in subscription so loadAlbums can remove it.
        subscription = UriObservables
                .observeUri(context, uri)
                .compose(RxUtils.applySchedulers())
                .subscribe(new SimpleObserver<Boolean>() {
                    @Override
                    public void onNext(Boolean aBoolean) {
                        getView().refreshList();
                    }
                });
        subscriptions.add(subscription);
    }

    public void deleteAlbums(HashSet<AlbumInfo> selects) {
        if (selects == null || selects.isEmpty()) {
            return;
        }
        // One slot per selected album, filled in set order; 3 selections give a 3-long id array.
        // The store's result is ignored.
        long[] ids = new long[selects.size()];
        int index = 0;
        for (AlbumInfo select : selects) {
            ids[index++] = select.getAlbumId();
        }
        Subscription subscription = repository
                .observeRemoveAlbums(true, ids)
                .compose(RxUtils.applySchedulers())
                .subscribe(new SimpleObserver<Boolean>() {
                    @Override
                    public void onNext(Boolean aBoolean) {
                    }
                });

        subscriptions.add(subscription);
    }

    /**
     * Copies the album's name, ids, artist, logo and year onto each of its songs, so the queued
     * songs carry album data on their own.
     */
    private void fillSongInfo(AlbumInfo albumInfo) {
        if (albumInfo != null) {
            List<SongInfo> songs = albumInfo.getSongs();
            if (songs != null) {
                for (SongInfo song : songs) {
                    song.setAlbumName(albumInfo.getAlbumName());
                    song.setAlbumId(albumInfo.getAlbumId());
                    song.setArtistId(albumInfo.getArtistId());
                    song.setArtistName(albumInfo.getArtistName());
                    song.setAlbumLogo(albumInfo.getAlbumLogo());
                    song.setAlbumArtist(albumInfo.getArtistName());
                    // The publish time is multiplied by 1000 before MusicUtils.getYear.
                    song.setYear(MusicUtils.getYear(albumInfo.getPublishTime() * 1000));
                }
            }
        }
    }

    /**
     * When playNow is true the songs play at once; otherwise they go to enqueueSongs with 0.
     */
    private void saveSongs(List<SongInfo> songs, boolean playNow) {
        if (playNow) {
            ShareHelper2.getInstance().playSongsNow(songs);
        } else {
            ShareHelper2.getInstance().enqueueSongs(songs, 0);
        }
    }

    public void addAlbumSongs(final boolean playNow) {
        // The dialog is shown before fetching, and both completion and error hide it. The error
        // itself is not reported further here.
        getView().showLoadProgressDialog();
        Subscription subscription = getAlbumSongs()
                .compose(RxUtils.applySchedulers())
                .subscribe(new Subscriber<List<SongInfo>>() {
                               @Override
                               public void onNext(List<SongInfo> songInfos) {
                                   if (isUnsubscribed()) {
                                       return;
                                   }
                                   saveSongs(songInfos, playNow);
                               }

                               @Override
                               public void onCompleted() {
                                   if (isUnsubscribed()) {
                                       return;
                                   }
                                   getView().hideLoadProgressDialog();
                               }

                               @Override
                               public void onError(Throwable e) {
                                   if (isUnsubscribed()) {
                                       return;
                                   }
                                   getView().hideLoadProgressDialog();
                               }
                           }
                );
        subscriptions.add(subscription);
    }

    public boolean showAlbumMenu(View v, int pos) {
        if (albums != null && pos >= 0 && pos < albums.size()) {
            AlbumInfo info = albums.get(pos);
            return DragHelper.getInstance().dragAlbum(v, info);
        }
        return false;
    }

    /**
     * Shows each list before copying it into albums; the filter then compares the next emission
     * against this copy.
     */
    private class AlbumsSubscriber extends Subscriber<List<AlbumInfo>> {
        @Override
        public void onNext(List<AlbumInfo> songInfos) {
            if (isUnsubscribed()) {
                return;
            }
            getView().showAlbumList(songInfos);
            albums.clear();
            albums.addAll(songInfos);
        }

        @Override
        public void onCompleted() {
            if (isUnsubscribed()) {
                return;
            }
            getView().hideLoading();
        }

        @Override
        public void onError(Throwable e) {
            if (isUnsubscribed()) {
                return;
            }
            ResponseErrorHandler.handleError(e);
            getView().showError();
        }
    }

}
