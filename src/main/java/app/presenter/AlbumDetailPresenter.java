/*
 * Presenter for an album page. It loads the album bundle once through a cached AsyncSubject,
 * tracks whether the album is favorited, and routes song actions to ShareHelper2 and
 * DownloadObserver. album stays null until the load emits, and most actions return early until
 * then. Every Rx subscription is collected in subscriptions and cleared by release, which also
 * cancels any pending download observation.
 */
package app.presenter;

import android.view.View;

import android.widget.Toast;
import app.cloud.bean.AlbumInfo;
import app.cloud.bean.SongInfo;
import app.cloud.bean.StyleGroup;
import app.data2.AlbumRepository;
import app.data2.CollectionBackupManager;
import app.data2.ResponseErrorHandler;
import app.data2.ShareHelper2;
import app.data2.UserSession;
import app.download.DownloadObserver;
import app.music.util.DragHelper;
import app.music.util.RxUtils;
import app.music.util.ToastManager;

import com.mitara.music.R;
import com.mitara.music.SmartisanApplication;
import com.mitara.music.mvp.views.AlbumDetailView;

import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Subscriber;
import rx.Subscription;
import rx.functions.Action1;
import rx.subjects.AsyncSubject;
import rx.subscriptions.CompositeSubscription;

public class AlbumDetailPresenter extends BasePresenter<AlbumDetailView> {

    public AlbumRepository albumRepository = AlbumRepository.getInstance();
    /**
     * Set only by AlbumDetailSubscriber.onNext and cleared by clearAlbum. While it is null, the
     * play, queue, artist and favorite actions do nothing.
     */
    public AlbumInfo album;
    public CompositeSubscription subscriptions = new CompositeSubscription();
    public boolean favorited = false;
    public DownloadObserver downloadObserver;
    /**
     * Holds the in-flight or finished album load so a later load call replays the same result
     * instead of requesting again. It is recreated only when null or after an error.
     */
    public AsyncSubject<AlbumDetailData> albumSubject;

    /**
     * Starts the album load and, in parallel, the favorite-state lookup. Both update the view when
     * they arrive.
     */
    public void loadAlbum(long albumId, long artistId) {
        super.showLoadingState();
        loadAlbumInfo(albumId, artistId);
        addToFavoritesById(albumId);
    }

    @Override
    public void resetSubject() {
        synchronized (this) {
            // Clears both album and albumSubject under the same lock loadAlbumInfo uses, so the
            // next load makes a fresh request.
            clearAlbum();
        }
    }

    @Override
    public void release() {
        subscriptions.clear();
        cancelSongOperation();
    }

    /**
     * The result emitted by saveAlbums becomes the favorite state. An error leaves it unfavorited,
     * and completion re-enables the star.
     */
    public final void addToFavorites() {
        Subscription subscription = UserSession.getInstance().saveAlbums(false, album)
                .compose(RxUtils.<Boolean> applySchedulers())
                .subscribe(new Subscriber<Boolean>() {
                    public void onNext(Boolean result) {
                        AlbumDetailPresenter.this.favorited = result.booleanValue();
                        getView().onCollected(result.booleanValue());
                    }

                    public void onCompleted() {
                        getView().enableFavoriteBtn();
                    }

                    public void onError(Throwable throwable) {
                        ResponseErrorHandler.handleError(throwable);
                        AlbumDetailPresenter.this.favorited = false;
                        getView().onCollected(false);
                    }
                });

        subscriptions.add(subscription);
    }

    public final void clearAlbum() {
        album = null;
        albumSubject = null;
    }

    public void openArtist() {
        if(album == null) {
            return;
        }

        getView().startArtistDetailFragment(album.getArtistId());
    }

    /**
     * Hands the album's songs to ShareHelper2.addSongs.
     */
    public void enqueueAlbumSongs() {
        if(album == null) {
            return;
        }

        ShareHelper2.getInstance().addSongs(album.getSongs());
    }

    /**
     * Hands the album's songs to ShareHelper2.enqueueSongs starting at index 0.
     */
    public void playAlbumSongs() {
        if(album == null) {
            return;
        }
        ShareHelper2.getInstance().enqueueSongs(album.getSongs(), 0);
    }

    /**
     * Hands the album's songs to ShareHelper2.playSongsNow.
     */
    public void addAlbumSongsToPlaylist() {
        if(album == null) {
            return;
        }

        ShareHelper2.getInstance().playSongsNow(album.getSongs());
    }

    /**
     * Ignored until the album has loaded, so removeFromFavorites always has an album id; the star
     * that the view disabled for the tap is handed back.
     */
    public void toggleFavorite() {
        if(album == null) {
            getView().enableFavoriteBtn();
            return;
        }

        if(favorited) {
            removeFromFavorites();
        } else {
            addToFavorites();
        }
    }

    /**
     * Clears the current observer's subscriptions and drops it, so only one song operation is
     * watched at a time.
     */
    public final void cancelSongOperation() {
        if(downloadObserver != null) {
            downloadObserver.clearSubscriptions();
            downloadObserver = null;
        }
    }

    /**
     * Must run with album set, since its id is read here; toggleFavorite guarantees that. A true
     * result means the album was removed, so favorited becomes false. An error keeps it favorited.
     */
    public final void removeFromFavorites() {
        Subscription subscription
                = CollectionBackupManager.getInstance().observeRemoveAlbums(true, new long[]{album.getAlbumId()})
                .compose(RxUtils.<Boolean> applySchedulers())
                .subscribe(new Subscriber<Boolean>() {

                    public void onNext(Boolean result) {
                        AlbumDetailPresenter.this.favorited = !result.booleanValue();
                        getView().onCollected(favorited);
                    }

                    public void onCompleted() {
                        getView().enableFavoriteBtn();
                    }

                    public void onError(Throwable throwable) {
                        ResponseErrorHandler.handleError(throwable);
                        AlbumDetailPresenter.this.favorited = true;
                        getView().onCollected(favorited);
                    }
                });
        subscriptions.add(subscription);
    }

    /**
     * Any earlier observation is cancelled before the new one starts.
     */
    public void addSongs(List<SongInfo> songs, Action1<Boolean> actionNext, Action1<Throwable> actionFailed) {
        cancelSongOperation();
        downloadObserver = new DownloadObserver();
        downloadObserver.observeDownload(songs, actionNext, actionFailed);
    }

    public void showAlbumDetail(AlbumInfo album) {
        getView().startAlbumDetailFragment(album);
    }

    public boolean onAlbumLongClick(View view, AlbumInfo album) {
        if(album != null) {
            DragHelper.getInstance().dragAlbum(view, album);
        }

        return true;
    }

    /**
     * Positions at or past the end are ignored.
     */
    public void playSongAt(int position) {
        if(album == null) {
            return;
        }

        List<SongInfo> songs = album.getSongs();
        if(songs.size() <= position) {
            return;
        }

        ShareHelper2.getInstance().playSongs(songs, position);
    }

    /**
     * album must already be loaded, since it is dereferenced without a null check. A null or empty
     * song list returns false and can show a short toast.
     */
    public boolean hasSongs(boolean tipWhenNoSongs) {
        if(album.getSongs() == null || album.getSongs().size() == 0) {
            if(tipWhenNoSongs) {
                ToastManager.getInstance().createToastFromResource(SmartisanApplication.getApplication(),
                        R.string.no_song_in_album, Toast.LENGTH_SHORT).show();
            }
            return false;
        }

        return true;
    }

    /**
     * Returns false for a missing album, a negative position, an empty list or an out-of-range
     * position. Otherwise the drag helper's result is returned.
     */
    public boolean onSongLongClick(View view, int position) {
        if(album == null || position < 0) {
            return false;
        }

        List<SongInfo> songs = album.getSongs();
        if(songs == null || songs.size() == 0 || position >= songs.size()) {
            return false;
        }

        SongInfo songInfo = album.getSongs().get(position);
        return DragHelper.getInstance().dragSong(view, songInfo);
    }

    /**
     * Looks up whether the album is already in the collection and sets the star from that answer.
     * Errors count as not favorited.
     */
    public final void addToFavoritesById(long mAlbumId) {
        Subscription subscription
                = CollectionBackupManager.getInstance().observeHasAlbum(mAlbumId)
                .compose(RxUtils.<Boolean> applySchedulers())
                .subscribe(new Subscriber<Boolean>() {

                    public void onNext(Boolean result) {
                        AlbumDetailPresenter.this.favorited = result.booleanValue();
                        getView().onCollected(result.booleanValue());
                    }

                    public void onCompleted() {
                        getView().enableFavoriteBtn();
                    }

                    public void onError(Throwable throwable) {
                        ResponseErrorHandler.handleError(throwable);
                        AlbumDetailPresenter.this.favorited = false;
                        getView().onCollected(false);
                    }
                });
        subscriptions.add(subscription);
    }

    /**
     * The lock only guards choosing the subject. If a live or completed subject exists it is
     * reused and no request is made; otherwise the bundle is fetched after a 300 ms delay and fed
     * into the new subject. Either way a new subscriber is attached, and AsyncSubject delivers the
     * last value once the source completes.
     */
    public final void loadAlbumInfo(long albumId, long artistId) {
        boolean existent = false;
        AsyncSubject<AlbumDetailData> subjectRef;
        synchronized (this) {
            if(albumSubject == null || albumSubject.hasThrowable()) {
                albumSubject = AsyncSubject.create();
            } else {
                existent = true;
            }
            subjectRef = albumSubject;
        }

        if(!existent) {
            albumRepository.getAlbumBundle(albumId, artistId)
                    .delay(300L, TimeUnit.MILLISECONDS)
                    .compose(RxUtils.<AlbumDetailData> applySchedulers())
                    .subscribe(subjectRef);
        }

        subscriptions.add(subjectRef.subscribe(new AlbumDetailSubscriber()));
    }



    /**
     * Each callback checks isUnsubscribed, so nothing reaches the view after release clears
     * subscriptions.
     */
    public class AlbumDetailSubscriber extends Subscriber<AlbumDetailData> {

        public void onCompleted() {
            if (!isUnsubscribed()) {
                getView().hideLoading();
            }
        }

        public void onError(Throwable t) {
            if (!isUnsubscribed()) {
                ResponseErrorHandler.handleError(t);
                getView().showError();
            }
        }

        public void onNext(AlbumDetailData bd) {
            if (!isUnsubscribed()) {
                // album is set here before the view is updated, which enables the actions guarded
                // by album == null.
                album = bd.album;
                getView().showAlbumInfo(bd.album, bd.albumStyle, bd.songs);
            }
        }
    }

    /**
     * The loaded bundle for one album: the album itself, a list of AlbumInfo stored in the field
     * named songs, and its style group.
     */
    public static class AlbumDetailData {
        public AlbumInfo album;
        public List<AlbumInfo> songs;
        public StyleGroup albumStyle;
    }

}
