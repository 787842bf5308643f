/*
 * Presents an artist's detail page: refreshArtist starts one shared page load held in an
 * AsyncSubject, plus a lookup of whether the artist is followed, and pushes both results to the
 * ArtistDetailView. Later song, album and menu actions read that same subject with take(1), so
 * they act on the loaded page once it completes, or wait for it if it hasn't. The collected flag
 * is set by the lookup and by each toggle, and it decides whether toggleCollect follows or
 * unfollows. View-bound subscriptions go into one CompositeSubscription that release clears.
 */
package app.presenter;

import android.view.View;

import app.cloud.bean.AlbumInfo;
import app.cloud.bean.Artist2;
import app.cloud.bean.SongInfo;
import app.cloud.bean.StyleGroup;
import app.data2.ArtistRepository;
import app.data2.CollectionBackupManager;
import app.data2.ResponseErrorHandler;
import app.data2.ShareHelper2;
import app.data2.SimpleObserver;
import app.data2.UserSession;
import app.music.util.DragHelper;
import app.music.util.RxUtils;

import com.mitara.music.cloudservice.response.SongsResponse;
import com.mitara.music.mvp.views.ArtistDetailView;

import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Subscriber;
import rx.Subscription;
import rx.functions.Func1;
import rx.subjects.AsyncSubject;
import rx.subscriptions.CompositeSubscription;

public class ArtistPresenter extends BasePresenter<ArtistDetailView> {

    private ArtistRepository repository;
    /**
     * Set from each loaded page; toggleCollect does nothing while it is still null.
     */
    private Artist2 artist;
    /**
     * An AsyncSubject emits only its final value, on completion, and replays it to anyone who
     * subscribes later, so one request serves the page and every later action. It is null until
     * loadArtist runs and again after clearData.
     */
    private AsyncSubject<ArtistData> detailSubject;
    /**
     * Last follow state reported by the lookup or a toggle. It starts false, so a toggle made
     * before the lookup answers will follow.
     */
    private boolean collected;
    private CompositeSubscription subscriptions;

    public ArtistPresenter() {
        this.repository = ArtistRepository.getInstance();
        this.subscriptions = new CompositeSubscription();
    }

    private void clearDetail() {
        detailSubject = null;
    }

    @Override
    public void clearData() {
        // Locked on this, like the reuse check in loadArtist, so a load can't read the subject
        // while it is being dropped; the next loadArtist then builds a new one.
        synchronized (this) {
            clearDetail();
        }
    }

    @Override
    public void release() {
        // Clearing the composite unsubscribes its members but lets new ones be added later. The
        // request feeding detailSubject is not in the composite, so it keeps filling the subject.
        subscriptions.clear();
    }

    public void openAlbums() {
        // Needs detailSubject set by an earlier refreshArtist. take(1) waits for the subject's
        // single value, then passes the artist id and logo to the albums screen.
        detailSubject.take(1).map(new Func1<ArtistData, Artist2>() {
            @Override
            public Artist2 call(ArtistData artistData) {
                return artistData.artistInfo;
            }
        }).subscribe(new SimpleObserver<Artist2>() {
            @Override
            public void onNext(Artist2 artist) {
                long id = artist.getArtistId();
                String logo = artist.getArtistLogo();
                getView().startNetAlbumsFragment(id, logo);
            }
        });
    }

    public void playSong(final int songIndex) {
        detailSubject.take(1).map(new Func1<ArtistData, SongsResponse.Songs>() {
            @Override
            public SongsResponse.Songs call(ArtistData artistData) {
                return artistData.songs;
            }
        }).subscribe(new SimpleObserver<SongsResponse.Songs>() {
            @Override
            public void onNext(SongsResponse.Songs songs) {
                ShareHelper2.getInstance().playSongs(songs.songs, songIndex);
            }
        });
    }

    public boolean showSongMenu(final View v, final int songIndex) {
        // Returns false and does nothing when the sidebar is not showing. Otherwise it returns
        // true at once, before the song is dragged, because the drag waits on the subject.
        if (!DragHelper.getInstance().isSidebarShowing()) {
            return false;
        }
        detailSubject.take(1).map(new Func1<ArtistData, SongsResponse.Songs>() {
            @Override
            public SongsResponse.Songs call(ArtistData artistData) {
                return artistData.songs;
            }
        }).subscribe(new SimpleObserver<SongsResponse.Songs>() {
            @Override
            public void onNext(SongsResponse.Songs songs) {
                List<SongInfo> songInfos = songs.songs;
                // Drops missing or empty lists and indexes past the end; for example, index 5 on a
                // list of 5 songs is ignored.
                if (songInfos == null || songInfos.size() == 0 || songIndex >= songInfos.size()) {
                    return;
                }
                SongInfo song = songs.songs.get(songIndex);
                DragHelper.getInstance().dragSong(v, song);
            }
        });

        return true;
    }

    public void openAlbumDetail(AlbumInfo album) {
        getView().startAlbumDetailFragment(album);
    }

    public void refreshArtist(long artistId) {
        // Shows loading first, then starts the page load and the follow lookup side by side; the
        // page subscriber hides loading when the page completes.
        this.showLoading();
        loadArtist(artistId);
        collectArtistById(artistId);
    }

    public boolean showAlbumMenu(final View v, AlbumInfo info) {
        // A null album is ignored, but true is still returned.
        if (info != null) {
            DragHelper.getInstance().dragAlbum(v, info);
        }
        return true;
    }

    /**
     * Asks the backup store whether the artist is followed. Each value updates collected and the
     * button, completion enables the button, and an error counts as not followed.
     */
    private void collectArtistById(long artistId) {
        Subscription subscription = CollectionBackupManager
                .getInstance()
                .observeHasArtist(artistId)
                .compose(RxUtils.<Boolean>applySchedulers())
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onNext(Boolean s) {
                        collected = s;
                        getView().onCollected(s);
                    }

                    @Override
                    public void onCompleted() {
                        getView().enableFavoriteBtn();
                    }

                    @Override
                    public void onError(Throwable e) {
                        ResponseErrorHandler.handleError(e);
                        collected = false;
                        getView().onCollected(false);
                    }
                });
        subscriptions.add(subscription);
    }

    public void toggleCollect() {
        if (artist == null) {
            return;
        }
        // Branches on the cached flag rather than a fresh lookup, so the action depends on the
        // last reported state.
        if (collected) {
            uncollectArtist();
        } else {
            collectArtist();
        }
    }

    /**
     * Saves the loaded artist through the user session. The emitted Boolean becomes the new follow
     * state, and on error the state falls back to not followed.
     */
    private void collectArtist() {
        Subscription subscription = UserSession
                .getInstance()
                .saveArtists(false, artist)
                .compose(RxUtils.applySchedulers())
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onNext(Boolean s) {
                        collected = s;
                        getView().onCollected(s);
                    }

                    @Override
                    public void onCompleted() {
                        getView().enableFavoriteBtn();
                    }

                    @Override
                    public void onError(Throwable e) {
                        ResponseErrorHandler.handleError(e);
                        collected = false;
                        getView().onCollected(false);
                    }
                });
        subscriptions.add(subscription);
    }

    /**
     * Here the Boolean reports whether the unfollow worked, so collected is its negation: true
     * means the artist was unfollowed and collected becomes false. On error the artist is taken as
     * still followed.
     */
    private void uncollectArtist() {
        Subscription subscription = CollectionBackupManager
                .getInstance()
                .observeUnfollowArtists(artist.getArtistId())
                .compose(RxUtils.<Boolean>applySchedulers())
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onNext(Boolean s) {
                        collected = !s;
                        getView().onCollected(collected);
                    }

                    @Override
                    public void onCompleted() {
                        getView().enableFavoriteBtn();
                    }

                    @Override
                    public void onError(Throwable e) {
                        ResponseErrorHandler.handleError(e);
                        collected = true;
                        getView().onCollected(true);
                    }
                });
        subscriptions.add(subscription);
    }

    @Override
    public void showLoading() {
        getView().showLoading();
    }

    private void loadArtist(long artistId) {
        // Under the lock, a subject that is still running or has succeeded is reused, so repeated
        // refreshes share one request. A null or failed one is replaced; after an error,
        // hasThrowable is true and a retry gets a fresh subject. The check ignores artistId, so
        // only clearData lets a different artist load.
        boolean fetching = false;
        AsyncSubject<ArtistData> subject;
        // Reuse the current request unless it has failed
        synchronized (this) {
            if (detailSubject != null && !detailSubject.hasThrowable()) {
                fetching = true;
            } else {
                detailSubject = AsyncSubject.create();
            }
            subject = detailSubject;
        }
        if (!fetching) {
            // Only the caller that created the subject starts the request. The subject is the
            // subscriber, so the result reaches every ArtistSubscriber, and each emission is held
            // back 300 ms by delay.
            repository
                    .loadArtistPage(artistId)
                    .delay(300L, TimeUnit.MILLISECONDS)
                    .compose(RxUtils.applySchedulers())
                    .subscribe(subject);
        }
        // Each call adds a new ArtistSubscriber. On a reused subject that has already completed,
        // it receives the cached page at once.
        subscriptions.add(subject.subscribe(new ArtistSubscriber()));
    }

    /**
     * Renders one page into the view and keeps its artist for toggleCollect. Each callback returns
     * early once unsubscribed, so a released presenter leaves the view alone.
     */
    private class ArtistSubscriber extends Subscriber<ArtistData> {
        @Override
        public void onNext(ArtistData artistData) {
            if (isUnsubscribed()) {
                return;
            }
            artist = artistData.artistInfo;
            getView().showArtistInfo(artist);
            getView().showArtistStyle(artistData.style);
            getView().showSongList(artistData.songs);
            getView().showAlbumList(artistData.albums);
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

    /**
     * One artist page as emitted by the repository: info, style group, songs and albums.
     */
    public static class ArtistData {
        public Artist2 artistInfo;
        public StyleGroup style;
        public SongsResponse.Songs songs;
        public List<AlbumInfo> albums;
    }
}
