/*
 * Builds an artist page from four cloud-service calls, each wrapped in its own lazy Observable
 * that does its blocking request only when subscribed, on the subscribing thread, since no
 * scheduler is applied here. loadArtistPage zips the detail, style, hot-song and album streams and
 * packs the first value of each into one ArtistPresenter.ArtistData. Each fetch emits at most one
 * value, so the zipped stream yields at most one page. If any request throws, its stream reports
 * the error through the subscriber, and zip passes that error on.
 */
package app.data2;

import com.mitara.music.cloudservice.response.AlbumsResponse;
import com.mitara.music.cloudservice.response.SongsResponse;

import app.account.CloudServiceProvider;
import app.cloud.bean.AlbumInfo;
import app.cloud.bean.Artist2;
import app.cloud.bean.StyleGroup;
import app.presenter.ArtistPresenter;

import java.util.HashMap;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func4;

public class ArtistRepository {
    /**
     * Eagerly created shared instance returned by getInstance; the class keeps no other state, so
     * every caller shares the same stateless helper.
     */
    public static ArtistRepository instance = new ArtistRepository();

    public static ArtistRepository getInstance() {
        return instance;
    }

    public final Observable<StyleGroup> fetchArtistStyle(final long artistId) {
        return Observable.create(new Observable.OnSubscribe<StyleGroup>() {
            @Override
            public void call(Subscriber<? super StyleGroup> subscriber) {
                // The service takes its filters as a key/value map; only the artist id filter is
                // sent.
                HashMap<String, Object> options = new HashMap<>();
                options.put("artist_ids", artistId);
                try {
                    List<StyleGroup> list = CloudServiceProvider.getCloudService().getArtistStyleEntity(options);
                    StyleGroup styleGroup = null;
                    // The service returns a list, but only its first group is used; a null or
                    // empty list makes this stream emit null rather than skip, so zip still
                    // receives a value for the style slot.
                    if (list != null && !list.isEmpty()) {
                        styleGroup = list.get(0);
                    }
                    subscriber.onNext(styleGroup);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                    subscriber.onError(throwable);
                } finally {
                    subscriber.onCompleted();
                }
            }
        });
    }

    public final Observable<SongsResponse.Songs> fetchArtistHotSongs(final long artistId) {
        return Observable.create(new Observable.OnSubscribe<SongsResponse.Songs>() {
            @Override
            public void call(Subscriber<? super SongsResponse.Songs> subscriber) {
                try {
                    // Requests page 1 with 5 entries, so the page shows at most the first five hot
                    // songs the service returns, and getData unwraps the payload from the response
                    // envelope.
                    subscriber.onNext(CloudServiceProvider.getCloudService().getArtistHotSongs(artistId, 1, 5).getData());

                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                    subscriber.onError(throwable);
                } finally {
                    subscriber.onCompleted();
                }
            }
        });
    }

    public final Observable<List<AlbumInfo>> fetchArtistAlbums(final long artistId) {
        return Observable.create(new Observable.OnSubscribe<List<AlbumInfo>>() {
            @Override
            public void call(Subscriber<? super List<AlbumInfo>> subscriber) {
                try {
                    // Page 1 with 20 entries; the payload is cast to AlbumsResponse.Albums and
                    // only its albums list is emitted, so at most twenty albums reach the page.
                    subscriber.onNext(((AlbumsResponse.Albums) CloudServiceProvider.getCloudService()
                            .getArtistAlbums(artistId, 1, 20).getData()).albums);

                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                    subscriber.onError(throwable);
                } finally {
                    subscriber.onCompleted();
                }
            }
        });
    }

    public final Observable<Artist2> fetchArtistDetail(final long artistId) {
        return Observable.create(new Observable.OnSubscribe<Artist2>() {
            @Override
            public void call(Subscriber<? super Artist2> subscriber) {
                try {
                    // The detail object is emitted as returned, including null, and becomes the
                    // artistInfo of the page.
                    Artist2 info = CloudServiceProvider.getCloudService().getArtistDetail(artistId, false);
                    subscriber.onNext(info);

                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                    subscriber.onError(throwable);
                } finally {
                    subscriber.onCompleted();
                }

            }
        });
    }

    public Observable<ArtistPresenter.ArtistData> loadArtistPage(long artistId) {
        // zip subscribes to all four streams and calls the combiner once each has produced a
        // value, so the page waits for the slowest request; order of arguments here must match the
        // Func4 parameter order.
        Observable<ArtistPresenter.ArtistData> observable =
                Observable.zip(fetchArtistDetail(artistId), fetchArtistStyle(artistId), fetchArtistHotSongs(artistId),
                        fetchArtistAlbums(artistId), new Func4<Artist2, StyleGroup, SongsResponse.Songs, List<AlbumInfo>,
                                ArtistPresenter.ArtistData>() {
                            @Override
                            public ArtistPresenter.ArtistData call(Artist2 artistInfo, StyleGroup styleGroup,
                                                                   SongsResponse.Songs songs, List<AlbumInfo> albums) {
                                ArtistPresenter.ArtistData data = new ArtistPresenter.ArtistData();
                                data.artistInfo = artistInfo;
                                data.style = styleGroup;
                                data.songs = songs;
                                data.albums = albums;
                                return data;
                            }
                        });
        return observable;
    }
}
