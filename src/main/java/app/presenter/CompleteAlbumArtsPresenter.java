/*
 * Loads all albums through the album repository and passes each emitted list to the view; release
 * clears the subscription set, which cancels any load still pending.
 */
package app.presenter;

import app.music.util.RxUtils;

import app.data2.AlbumRepository2;

import com.mitara.music.entity.Album;
import com.mitara.music.mvp.views.CompleteAlbumArtsView;

import java.util.List;

import rx.Subscriber;
import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public class CompleteAlbumArtsPresenter extends BasePresenter<CompleteAlbumArtsView> {

    public AlbumRepository2 albumModel = AlbumRepository2.getInstance();
    public CompositeSubscription subscriptions = new CompositeSubscription();

    @Override
    public void release() {
        super.release();
        subscriptions.clear();
    }

    public void loadAlbums() {
        // Each call starts an independent load and adds it to the set; earlier loads are not
        // cancelled first.
        Subscription subscription = albumModel.loadAlbums().compose(RxUtils.<List<Album>>applySchedulers())
                .subscribe(new AlbumListSubscriber());
        subscriptions.add(subscription);
    }

    public class AlbumListSubscriber extends Subscriber<List<Album>> {

        @Override
        public void onCompleted() {

        }

        /**
         * Errors and completion are both ignored, so a failed load leaves the view unchanged and
         * nothing resets a loading state here.
         */
        @Override
        public void onError(Throwable e) {

        }

        @Override
        public void onNext(List<Album> albums) {
            getView().showAlbumList(albums);
        }
    }

}
