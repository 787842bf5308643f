/*
 * Fetches an album's detail and its style group from the cloud service and joins them into one
 * AlbumInfoData. Each fetch is a cold Observable: the blocking cloud call runs when it is
 * subscribed, on the subscribing thread unless the caller adds a scheduler. getAlbumInfo zips the
 * two fetches, so each subscription makes both requests and emits one combined value after both
 * answer; an error from either ends the zipped stream with that error.
 */
package app.data2;

import app.account.CloudServiceProvider;
import app.cloud.bean.AlbumInfo;
import app.cloud.bean.StyleGroup;
import app.presenter.AlbumInfoPresenter.AlbumInfoData;

import java.util.HashMap;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func2;

public class AlbumInfoRepository {

    /**
     * Created on the first getInstance call; the field is public, so it can also be set directly.
     */
    public static AlbumInfoRepository instance;

    public static AlbumInfoRepository getInstance() {
        if (instance == null) {
            instance = new AlbumInfoRepository();
        }
        return instance;
    }

    /**
     * Sends album_ids holding the one album id and keeps only the first group of the returned
     * list; a null or empty list is emitted as a null item rather than no item, so zip still gets
     * a value to pair.
     */
    public final Observable<StyleGroup> getAlbumStyles(final long albumId) {
        return Observable.create(new Observable.OnSubscribe<StyleGroup>() {
            @Override
            public void call(Subscriber<? super StyleGroup> subscriber) {
                HashMap<String, Object> params = new HashMap<>();
                params.put("album_ids", albumId);
                try {
                    List<StyleGroup> data = CloudServiceProvider.getCloudService().getAlbumStyleEntity(params);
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


    /**
     * Unlike AlbumRepository.getAlbumDetail, this passes true to the cloud service's
     * getAlbumDetail and does not fill the songs with album data.
     */
    public final Observable<AlbumInfo> getAlbumDetail(final long id) {
        return Observable.create(new Observable.OnSubscribe<AlbumInfo>() {
            @Override
            public void call(Subscriber<? super AlbumInfo> subscriber) {
                try {
                    AlbumInfo data = CloudServiceProvider.getCloudService().getAlbumDetail(id,true);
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

    public Observable<AlbumInfoData> getAlbumInfo(final long albumId) {
        Observable<AlbumInfo> albumFlow = getAlbumDetail(albumId);
        Observable<StyleGroup> albumStyles = getAlbumStyles(albumId);

        // Zip pairs the first item from each source, and each source emits at most one item, so
        // the result emits one AlbumInfoData, with albumStyle null when no style group came back.
        Observable<AlbumInfoData> result = Observable.zip(albumFlow, albumStyles,
                new Func2<AlbumInfo, StyleGroup, AlbumInfoData>() {
                    @Override
                    public AlbumInfoData call(AlbumInfo albumInfo, StyleGroup tagGroup) {
                        AlbumInfoData data = new AlbumInfoData();
                        data.album = albumInfo;
                        data.albumStyle = tagGroup;
                        return data;
                    }
                }
        );
        return result;
    }

}
