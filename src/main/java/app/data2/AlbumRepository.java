/*
 * Loads album data from the cloud service as cold Observables and assembles an album bundle: the
 * album detail with its songs stamped with album fields, the album's style group, and the artist's
 * albums. getAlbumBundle zips these three fetches; when the artist id is unknown it waits for the
 * album detail, reads the artist id from it, and only then starts the other two requests.
 * fillSongsAlbumInfo runs on the detail before it is emitted, so every subscriber of
 * getAlbumDetail sees songs carrying the album's name, id, artist and logo.
 */
package app.data2;

import app.account.CloudServiceProvider;
import app.cloud.bean.AlbumInfo;
import app.cloud.bean.SongInfo;
import app.cloud.bean.StyleGroup;
import app.presenter.AlbumDetailPresenter.AlbumDetailData;
import app.music.util.MusicUtils;

import com.mitara.music.cloudservice.response.AlbumsResponse;

import java.util.HashMap;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;
import rx.functions.Func3;

public class AlbumRepository {
    /**
     * Created eagerly when the class loads; getInstance returns this object unless the public
     * field is reassigned.
     */
    public static AlbumRepository sAlbumreAlbumRepository = new AlbumRepository();

    public static AlbumRepository getInstance() {
        return sAlbumreAlbumRepository;
    }

    public Observable<AlbumInfo> getAlbumDetail(final long albumId) {
        return Observable.create(new Observable.OnSubscribe<AlbumInfo>() {

            @Override
            public void call(Subscriber<? super AlbumInfo> subscriber) {
                try {
                    AlbumInfo data = CloudServiceProvider.getCloudService().getAlbumDetail(albumId,false);
                    // Runs before onNext so subscribers never see songs without album fields; a
                    // null detail passes through unchanged and is emitted as null.
                    fillSongsAlbumInfo(data);
                    subscriber.onNext(data);
                } catch (Throwable th) {
                    th.printStackTrace();
                    subscriber.onError(th);
                } finally {
                    subscriber.onCompleted();
                }
            }
        });
    }

    public final Observable<StyleGroup> getAlbumStyles(final long albumId) {
        return Observable.create(new Observable.OnSubscribe<StyleGroup>() {
            @Override
            public void call(Subscriber<? super StyleGroup> subscriber) {
                HashMap<String, Object> params = new HashMap<>();
                params.put("album_ids", albumId);
                try {
                    List<StyleGroup> data = CloudServiceProvider.getCloudService().getAlbumStyleEntity(params);
                    // A null or empty list becomes a null item, so the zip in getAlbumBundle still
                    // receives a value.
                    subscriber.onNext(data != null && !data.isEmpty() ? data.get(0) : null);
                } catch (Throwable th) {
                    th.printStackTrace();
                    subscriber.onError(th);
                } finally {
                    subscriber.onCompleted();
                }
            }
        });
    }

    // Copies the album's data into each of its songs.
    public final void fillSongsAlbumInfo(AlbumInfo albumData) {
        if (albumData != null) {
            List<SongInfo> songs = albumData.getSongs();
            if (songs != null) {
                for (SongInfo song : songs) {
                    song.setAlbumName(albumData.getAlbumName());
                    song.setAlbumId(albumData.getAlbumId());
                    song.setArtistId(albumData.getArtistId());
                    song.setArtistName(albumData.getArtistName());
                    song.setAlbumLogo(albumData.getAlbumLogo());
                    // The album artist is filled from the album's artist name, the same value as
                    // the artist name above.
                    song.setAlbumArtist(albumData.getArtistName());
                    // The publish time is multiplied by 1000 before MusicUtils.getYear; if
                    // getPublishTime returns an int, the 1000L literal keeps the product in long
                    // arithmetic, so a value such as 1,500,000,000 does not overflow.
                    song.setYear(MusicUtils.getYear(albumData.getPublishTime() * 1000L));
                }
            }
        }
    }

    public final Observable<List<AlbumInfo>> getArtistAlbums(final long artist) {
        return Observable.create(new Observable.OnSubscribe<List<AlbumInfo>>() {
            @Override
            public void call(Subscriber<? super List<AlbumInfo>> subscriber) {

                try {
                    // Always requests with the fixed arguments 1 and 10; a null response or null
                    // data throws inside the try and reaches subscribers through onError.
                    AlbumsResponse albumsResponse = CloudServiceProvider.getCloudService().getArtistAlbums(artist, 1, 10);
                    List<AlbumInfo> albums = albumsResponse.getData().albums;
                    subscriber.onNext(albums);
                } catch (Throwable th) {
                    th.printStackTrace();
                    subscriber.onError(th);
                } finally {
                    subscriber.onCompleted();
                }
            }
        });
    }

    public Observable<AlbumDetailData> getAlbumBundle(final long albumId, final long artistId) {
        final Func3<AlbumInfo, StyleGroup, List<AlbumInfo>, AlbumDetailData> combiner =
                new Func3<AlbumInfo, StyleGroup, List<AlbumInfo>, AlbumDetailData>() {

                    @Override
                    public AlbumDetailData call(AlbumInfo albumInfo, StyleGroup albumStyleInfos,
                            List<AlbumInfo> artistAlbumInfos) {
                        AlbumDetailData data = new AlbumDetailData();
                        data.album = albumInfo;
                        data.albumStyle = albumStyleInfos;
                        // The artist's album list is stored in the songs field.
                        data.songs = artistAlbumInfos;
                        return data;
                    }
                };
        Observable<AlbumInfo> albumFlow = getAlbumDetail(albumId);
        final Observable<StyleGroup> albumStyles = getAlbumStyles(albumId);

        Observable<AlbumDetailData> result = null;
        // A negative artistId means the id must be looked up; zero and positive ids are used as
        // given.
        if (artistId < 0) {
            // The artist id is unknown, so get it from the album detail first.
            result = albumFlow.flatMap(new Func1<AlbumInfo, Observable<AlbumDetailData>>() {

                @Override
                public Observable<AlbumDetailData> call(AlbumInfo albumInfo) {
                    long realArtistId = albumInfo.getArtistId();
                    // Observable.just reuses the detail already received instead of subscribing to
                    // albumFlow again, which would repeat the request; a null detail makes
                    // getArtistId throw, and flatMap turns that into an error on the result.
                    return Observable.zip(Observable.just(albumInfo), albumStyles,
                            getArtistAlbums(realArtistId), combiner);
                }
            });
        } else {
            // Zip subscribes to all three sources and each emits one item, so the bundle is
            // emitted once; an error from any source fails the whole bundle.
            result = Observable.zip(albumFlow, albumStyles,
                    getArtistAlbums(artistId), combiner);
        }
        return result;
    }

}
