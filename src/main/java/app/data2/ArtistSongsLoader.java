/*
 * Wraps a cloud-service request for an artist's hot songs in an RxJava Observable, behind a lazily
 * created shared instance. Each subscription runs the request on the subscribing thread, passes
 * the response to onNext, and reports any thrown error through onError.
 */
package app.data2;

import app.account.CloudServiceProvider;

import com.mitara.music.cloudservice.response.SongsResponse;

import rx.Observable;
import rx.Subscriber;

public class ArtistSongsLoader {
    public static ArtistSongsLoader instance;

    /**
     * synchronized so two threads calling this for the first time at once cannot each create their
     * own instance.
     */
    public static synchronized ArtistSongsLoader getInstance() {
        if (instance == null) {
            instance = new ArtistSongsLoader();
        }
        return instance;
    }


    public Observable<SongsResponse> loadArtistHotSongs(final long artistId, final int offset, final int limit) {
        return Observable.create(new Observable.OnSubscribe<SongsResponse>() {
            @Override
            public void call(Subscriber<? super SongsResponse> subscriber) {
                try {
                    // offset and limit pass straight through to the service, and the request runs
                    // only when the Observable is subscribed, not when loadArtistHotSongs is
                    // called.
                    SongsResponse resp = CloudServiceProvider.getCloudService().getArtistHotSongs(artistId, offset, limit);
                    subscriber.onNext(resp);
                } catch (Throwable e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                } finally {
                    subscriber.onCompleted();
                }
            }
        });
    }

}
