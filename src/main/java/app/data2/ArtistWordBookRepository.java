/*
 * Wraps the cloud service's artist word-book request in an RxJava Observable, shared through one
 * eagerly created instance. Nothing is fetched until subscription, and each subscriber triggers
 * its own request.
 */
package app.data2;

import app.account.CloudServiceProvider;

import com.mitara.music.cloudservice.response.ArtistWordBookResponse;

import rx.Observable;
import rx.Subscriber;

public class ArtistWordBookRepository {

    public static ArtistWordBookRepository instance = new ArtistWordBookRepository();

    public static ArtistWordBookRepository getInstance() {
        return instance;
    }

    /**
     * offset, size and artistName go to the cloud service unchanged. The single returned book is
     * emitted through onNext.
     */
    public Observable<ArtistWordBookResponse.ArtistWordBook> getArtistWordBook(final int offset, final int size, final String artistName) {
        return Observable.create(new Observable.OnSubscribe<ArtistWordBookResponse.ArtistWordBook>() {
            public void call(Subscriber<? super ArtistWordBookResponse.ArtistWordBook> subscriber) {
                try {
                    ArtistWordBookResponse.ArtistWordBook book = CloudServiceProvider.getCloudService().getArtistWordBook(offset, size, artistName);
                    subscriber.onNext(book);
                }
                catch (Throwable t) {
                    // The failure is printed and handed to the subscriber's onError.
                    t.printStackTrace();
                    subscriber.onError(t);
                }
                finally {
                    // The finally block calls onCompleted after either the onNext path or the
                    // onError path.
                    subscriber.onCompleted();
                }
            }
        });
    }

}
