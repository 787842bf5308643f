/*
 * Loads one cloud collection by id when the returned Observable is subscribed and emits it,
 * forwarding any throwable to onError.
 */
package app.data2;

import rx.Observable;
import rx.Subscriber;

import app.cloud.bean.MusicCollection;
import app.account.CloudServiceProvider;

public class CollectionRepository2 {
  public static CollectionRepository2 instance = new CollectionRepository2();

  public static CollectionRepository2 getInstance() {
    return instance;
  }

  public Observable<MusicCollection> loadCollectDetail(final long id) {
    return Observable
        .create(new Observable.OnSubscribe<MusicCollection>() {
          @Override public void call(Subscriber<? super MusicCollection> subscriber) {
            try {
              // The second argument is always true here; whatever object comes back, null
              // included, goes straight to onNext.
              MusicCollection col = CloudServiceProvider.getCloudService().getCollectDetail(id, true);
              subscriber.onNext(col);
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
