/*
 * Fetches the collection tag list from the cloud service each time the returned Observable is
 * subscribed, and emits it as one list. The request is sent with an empty parameter map.
 */
package app.data2;

import com.mitara.music.cloudservice.Bean.CollectTags;
import com.mitara.music.cloudservice.response.BaseCloudResponse;

import app.account.CloudServiceProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.Observable;
import rx.Subscriber;

public class CollectTagsRepository {
    public static CollectTagsRepository instance;
    public static synchronized CollectTagsRepository getInstance(){
        if(instance==null){
            instance = new CollectTagsRepository();
        }
        return instance;
    }
    public Observable<List<CollectTags>> loadCollectTags(){
        return Observable.create(new Observable.OnSubscribe<List<CollectTags>>() {
            @Override
            public void call(Subscriber<? super List<CollectTags>> subscriber) {
                BaseCloudResponse<List<CollectTags>> baseResponse;
                // Starts as an empty list so that a null response or null data still emits an
                // empty list rather than null.
                List<CollectTags> recentList = new ArrayList<CollectTags>();
                HashMap<String, String> params = new HashMap<String, String>();
                try {
                    // Runs on the subscribing thread; a throwable here skips onNext and goes to
                    // onError after being logged.
                    baseResponse = CloudServiceProvider.getCloudService().getCollectTags(params);
                    if (baseResponse != null && baseResponse.getData() != null) {
                        recentList = baseResponse.getData();
                    }
                    subscriber.onNext(recentList);
                }catch(Throwable e){
                    e.printStackTrace();
                    subscriber.onError(e);
                }finally {
                    subscriber.onCompleted();
                }
            }
        });
    }
}
