/*
 * Exposes the cloud service's rank category list as a lazy Observable that emits one list per
 * subscription. Errors are printed and sent to onError.
 */
package app.data2;

import java.util.List;

import app.cloud.bean.RankCategory;
import app.account.CloudServiceProvider;

import rx.Observable;
import rx.Subscriber;

public class RankListRepository {

    /**
     * The instance is created eagerly when the class loads. The public constructor still allows
     * separate instances.
     */
    public static RankListRepository instance = new RankListRepository();

    public RankListRepository() {

    }

    public static RankListRepository getInstance() {
        return instance;
    }

    public Observable<List<RankCategory>> getRankList() {
        return Observable.create(new Observable.OnSubscribe<List<RankCategory>>() {
            @Override
            public void call(Subscriber<? super List<RankCategory>> subscriber) {
                try {
                    // This is a blocking call on the subscribing thread, so callers choose the
                    // thread through subscribeOn.
                    List<RankCategory> rankCategories = CloudServiceProvider.getCloudService().getRankList();
                    subscriber.onNext(rankCategories);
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
