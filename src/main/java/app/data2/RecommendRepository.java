/*
 * Fetches the daily recommended songs from the cloud service when the returned Observable is
 * subscribed and emits the list once; errors are logged and sent to onError.
 */
package app.data2;

import java.util.List;

import rx.Observable;
import rx.Subscriber;

import app.cloud.bean.SongInfo;
import app.account.CloudServiceProvider;

public class RecommendRepository {
    /**
     * Built when the class loads; getInstance just returns it.
     */
    public static RecommendRepository instance = new RecommendRepository();

    public static RecommendRepository getInstance() {
        return instance;
    }

    public Observable<List<SongInfo>> loadDailySongs() {
        return Observable
                .create(new Observable.OnSubscribe<List<SongInfo>>() {
                    @Override public void call(Subscriber<? super List<SongInfo>> subscriber) {
                        try {
                            // The call blocks on the subscribing thread, so callers choose the
                            // thread with their own scheduling.
                            List<SongInfo> songs = CloudServiceProvider.getCloudService().getRecommendDailySongs(-1, -1);
                            subscriber.onNext(songs);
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
