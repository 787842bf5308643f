/*
 * Wraps the cloud service's artist-album request in an RxJava Observable, shared through one
 * eagerly created instance. The request is made only when something subscribes, on whatever thread
 * that subscription runs.
 */
package app.data2;

import app.account.CloudServiceProvider;

import com.mitara.music.cloudservice.response.AlbumsResponse;

import rx.Observable;
import rx.Subscriber;

public class ArtistAlbumRepository2 {

    public static ArtistAlbumRepository2 instance = new ArtistAlbumRepository2();

    public static ArtistAlbumRepository2 getInstance() {
        return instance;
    }

    /**
     * Each subscription makes a new request for that page with a fixed page size of 20. The result
     * is emitted through onNext; on failure the throwable is printed and passed to onError.
     */
    public Observable<AlbumsResponse> getArtistAlbums(final long artistId, final int page) {
        return Observable.create(new Observable.OnSubscribe<AlbumsResponse>() {
            public void call(Subscriber<? super AlbumsResponse> subscriber) {
                try {
                    AlbumsResponse response = CloudServiceProvider.getCloudService().getArtistAlbums(artistId, page, 20);
                    subscriber.onNext(response);
                }
                catch (Throwable t) {
                    t.printStackTrace();
                    subscriber.onError(t);
                }
                finally {
                    // Because this sits in finally, onCompleted is called after the onNext path
                    // and after the onError path.
                    subscriber.onCompleted();
                }
            }
        });
    }

}
