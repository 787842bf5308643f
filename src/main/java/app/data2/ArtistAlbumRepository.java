/*
 * Wraps the cloud service's album-by-artist search in an Observable that makes the call when
 * subscribed, passing searchKey, artistName, page and size through unchanged and emitting the
 * single response.
 */
package app.data2;

import com.mitara.music.cloudservice.response.AlbumsResponse;

import app.account.CloudServiceProvider;

import rx.Observable;
import rx.Subscriber;

public class ArtistAlbumRepository {
  /**
   * Created when the class loads, so getInstance needs no locking.
   */
  public static ArtistAlbumRepository instance = new ArtistAlbumRepository();

  public static ArtistAlbumRepository getInstance() {
    return instance;
  }

  public Observable<AlbumsResponse> searchAlbumsByArtist(
      final String searchKey, final String artistName, final int page, final int size) {
    return Observable
        .create(new Observable.OnSubscribe<AlbumsResponse>() {
          @Override public void call(Subscriber<? super AlbumsResponse> subscriber) {
            AlbumsResponse response;
            try {
              // The call blocks on the subscribing thread; any throwable from it is logged and
              // passed to onError.
              response = CloudServiceProvider.getCloudService().searchAlbumByArtist(searchKey, artistName, page,
                  size);
              subscriber.onNext(response);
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
