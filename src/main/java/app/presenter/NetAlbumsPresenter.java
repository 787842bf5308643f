/*
 * Presents an artist's albums as a paged list. loadAlbumsByArtist shows loading and asks for page
 * 1, and loadNextPage asks for the page after those already held. AlbumsSubscriber adds every page
 * it receives to the shared albums list and passes the whole list to the view. When that list is
 * not empty, requestAlbums replays it instead of fetching. Clicks index into the same list, and
 * onUnbind clears every request subscription so that late results are dropped.
 */
package app.presenter;

import android.view.View;

import app.cloud.bean.AlbumInfo;
import app.data2.ArtistAlbumRepository2;
import app.data2.ResponseErrorHandler;
import app.music.util.DragHelper;
import app.music.util.RxUtils;

import com.mitara.music.cloudservice.response.AlbumsResponse;
import com.mitara.music.cloudservice.response.BaseCloudResponse;
import com.mitara.music.mvp.views.NetAlbumsView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.subscriptions.CompositeSubscription;

public class NetAlbumsPresenter extends BasePresenter<NetAlbumsView> {

    /**
     * Holds every album received so far, in arrival order. Click positions and the next page
     * number are both taken from this list.
     */
    private List<AlbumInfo> albums;
    private long artistId;

    /**
     * Subscriber of the current next-page request. While it is still subscribed, loadNextPage
     * starts no other request.
     */
    private AlbumsSubscriber albumsSubscriber;
    private ArtistAlbumRepository2 albumsRepository;
    private CompositeSubscription subscriptions;
    /**
     * Set from the last response. A replayed list carries the same flag, so the view's load-more
     * state is kept.
     */
    private boolean hasMore;

    public NetAlbumsPresenter() {
        albums = new ArrayList<>();
        albumsRepository = ArtistAlbumRepository2.getInstance();
        subscriptions = new CompositeSubscription();
    }

    /**
     * Stores artistId so that loadNextPage asks for later pages of the same artist.
     */
    public void loadAlbumsByArtist(long artistId) {
        onRefresh();
        this.artistId = artistId;
        requestAlbums(this.artistId, 1);
    }

    @Override
    public void onRefresh(){
        getView().showLoading();
    }
    public void requestAlbums(long artistId, int pageIndex) {
        AlbumsSubscriber temp = new AlbumsSubscriber();
        Observable albumsObservable;
        // When albums are already held, the list is wrapped in a new response and replayed without
        // the network. The field is cleared first because onNext adds to it; without the clear,
        // every album would show twice.
        if (!albums.isEmpty()) {
            BaseCloudResponse<AlbumsResponse.Albums> response = new AlbumsResponse();
            AlbumsResponse.Albums albums = new AlbumsResponse.Albums();
            List<AlbumInfo> albumList = new ArrayList<>(this.albums);
            this.albums.clear();
            albums.albums = albumList;
            albums.more = hasMore;
            response.setData(albums);
            albumsObservable = Observable.just(response);
        }else {
            // With nothing held, the repository fetches the given page, and the result arrives 300
            // ms later.
            albumsObservable = albumsRepository.getArtistAlbums(artistId, pageIndex)
                .delay(300, TimeUnit.MILLISECONDS);
        }
        albumsObservable.compose(RxUtils.<AlbumsResponse>applySchedulers()).subscribe(temp);
        subscriptions.add(temp);
    }

  public void loadNextPage() {
    if (albumsSubscriber == null || albumsSubscriber.isUnsubscribed()) {
      albumsSubscriber = new AlbumsSubscriber();
      // Assumes 20 albums per page. For example, 40 albums give ceil(2.0)+1 = 3, 41 give
      // ceil(2.05)+1 = 4, and an empty list gives 1.
      int nextPageIndex = ((int) Math.ceil(albums.size() / 20.0f)) + 1;
      albumsSubscriber = new AlbumsSubscriber();
      Observable<AlbumsResponse> pageObservable =
          albumsRepository.getArtistAlbums(artistId, nextPageIndex);
      pageObservable.compose(RxUtils.<AlbumsResponse>applySchedulers())
          .subscribe(albumsSubscriber);
      subscriptions.add(albumsSubscriber);
    }
  }

    public final void onAttach() {
    }

    @Override
    public void onDestroy() {
      synchronized (this) {
        onAttach();
      }
    }

    /**
     * position must match the albums list as last passed to showAlbumList.
     */
    public void onAlbumClick(int position) {
        AlbumInfo album = albums.get(position);
        getView().startAlbumDetailFragment(album.getAlbumId(), album.getArtistId());
    }

    public boolean onAlbumLongClick(View view, int position) {
        AlbumInfo album = albums.get(position);
        return DragHelper.getInstance().dragAlbum(view, album);
    }

    @Override
    public void onUnbind() {
      subscriptions.clear();
    }

    private class AlbumsSubscriber extends Subscriber<AlbumsResponse> {
      @Override
      public void onNext(AlbumsResponse albumsResponse) {
        // Results that arrive after onUnbind has cleared the subscriptions, or null responses, are
        // ignored.
        if (isUnsubscribed() || albumsResponse == null) {
          return;
        }
        // Adds to the list instead of replacing it, so pages build up. The view always gets the
        // full list, and loading more is enabled only while the response says there is more.
        albums.addAll(albumsResponse.getData().albums);
        getView().showAlbumList(albums);
        hasMore = albumsResponse.hasMore();
        getView().setPullLoadEnable(hasMore);
      }

      @Override
        public void onCompleted() {
          if (!isUnsubscribed()) {
            getView().hideLoading();
          }
        }

        @Override
        public void onError(Throwable e) {
            if (!isUnsubscribed()) {
                ResponseErrorHandler.handleError(e);
                getView().showError();
            }
        }

  }
}
