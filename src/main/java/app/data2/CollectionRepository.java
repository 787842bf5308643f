/*
 * Wraps two blocking cloud-service calls, recommended collections and collection search, as lazy
 * RxJava Observables that share one singleton. Nothing runs until a subscriber subscribes, and the
 * network call then runs on the subscribing thread. Each subscription emits a single response.
 * Failures are printed and passed to onError.
 */
package app.data2;

import app.account.CloudServiceProvider;

import com.mitara.music.cloudservice.response.CollectionsResponse;
import com.mitara.music.cloudservice.response.SearchCollectionResponse;

import rx.Observable;
import rx.Subscriber;

public class CollectionRepository {
    public static CollectionRepository instance;

    /**
     * The method is synchronized, so two threads making the first call cannot each create an
     * instance.
     */
    public static synchronized CollectionRepository getInstance() {
        if (instance == null) {
            instance = new CollectionRepository();
        }
        return instance;
    }

    /**
     * offset and size go straight to the service. Each subscription issues a fresh request, and no
     * result is cached.
     */
    public Observable<CollectionsResponse> getRecommendCollections(final int offset, final int size) {
        return Observable.create(new Observable.OnSubscribe<CollectionsResponse>() {
            @Override
            public void call(Subscriber<? super CollectionsResponse> subscriber) {
                try {
                    CollectionsResponse collectionsResponse = CloudServiceProvider.getCloudService().getRecommendCollections(offset, size);
                    subscriber.onNext(collectionsResponse);
                } catch (Throwable e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                } finally {
                    subscriber.onCompleted();
                }
            }
        });
    }

    public Observable<SearchCollectionResponse> searchCollections(final String key, final int page, final String tagCode) {
        return Observable.create(new Observable.OnSubscribe<SearchCollectionResponse>() {
            @Override
            public void call(Subscriber<? super SearchCollectionResponse> subscriber) {
                try {
                    // The page size is fixed at 20 here whatever the caller wants. Only key, page
                    // and tagCode vary between requests.
                    SearchCollectionResponse searchCollectionResponse = CloudServiceProvider.getCloudService().searchCollection(key, page, 20, tagCode);
                    subscriber.onNext(searchCollectionResponse);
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
