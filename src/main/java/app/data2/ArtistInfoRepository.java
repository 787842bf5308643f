/*
 * Builds the data for an artist page from two blocking cloud-service calls, one for the artist's
 * detail and one for the artist's style, and zips their results into one ArtistInfo. Each call is
 * wrapped in Observable.create, so nothing reaches the network until getArtistPage's result is
 * subscribed. No scheduler is set here, so the calls run on whichever thread the subscriber
 * arranges. One lazily created instance is shared through getInstance.
 */
package app.data2;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.account.CloudServiceProvider;
import app.cloud.bean.Artist2;
import app.cloud.bean.StyleGroup;
import app.presenter.ArtistInfoPresenter;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func2;

public class ArtistInfoRepository {

    private static ArtistInfoRepository instance;

    public static synchronized ArtistInfoRepository getInstance() {
        if (instance == null) {
            instance = new ArtistInfoRepository();
        }
        return instance;
    }

    /**
     * Sends the id under the "artist_ids" key and emits only the first StyleGroup returned. It
     * emits null when the service returns null or an empty list.
     */
    private Observable<StyleGroup> getArtistStyle(final long artistId) {
        return Observable.create(new Observable.OnSubscribe<StyleGroup>() {
            @Override
            public void call(Subscriber<? super StyleGroup> subscriber) {
                List<StyleGroup> styles;
                HashMap<String, Object> params = new HashMap<>();
                params.put("artist_ids", artistId);
                try {
                    styles = CloudServiceProvider.getCloudService().getArtistStyleEntity(params);
                    // A null style still counts as an emission, so the zip in getArtistPage still
                    // produces an ArtistInfo when the artist has no style.
                    subscriber.onNext(styles == null || styles.isEmpty() ? null : styles.get(0));
                } catch (Throwable t) {
                    t.printStackTrace();
                    subscriber.onError(t);
                } finally {
                    subscriber.onCompleted();
                }
            }
        });
    }

    /**
     * Emits whatever the cloud service's getArtistDetail returns, null included.
     */
    private Observable<Artist2> getArtistDetail(final long artistId) {
        return Observable.create(new Observable.OnSubscribe<Artist2>() {
            @Override
            public void call(Subscriber<? super Artist2> subscriber) {
                try {
                    subscriber.onNext(CloudServiceProvider.getCloudService().getArtistDetail(artistId, true));
                } catch (Throwable t) {
                    t.printStackTrace();
                    subscriber.onError(t);
                } finally {
                    subscriber.onCompleted();
                }
            }
        });
    }

    public Observable<ArtistInfoPresenter.ArtistInfo> getArtistPage(final long artistId) {
        // Each source emits once, so the zip yields one ArtistInfo pairing the detail with the
        // style, with either field possibly null. If either call fails, the zip reports the error
        // and emits no ArtistInfo.
        return Observable.zip(getArtistDetail(artistId), getArtistStyle(artistId), new Func2<Artist2, StyleGroup, ArtistInfoPresenter.ArtistInfo>() {
            @Override
            public ArtistInfoPresenter.ArtistInfo call(Artist2 artistDetail,
                                   StyleGroup styleGroup) {
                ArtistInfoPresenter.ArtistInfo artistInfo = new ArtistInfoPresenter.ArtistInfo();
                artistInfo.artist = artistDetail;
                artistInfo.artistStyle = styleGroup;
                return artistInfo;
            }
        });
    }
}
