/*
 * Searches an artist's albums by keyword and filter in pages of 20 and gathers them in one list,
 * which the view shows in full after each page. search starts over from page 1. If albums are
 * still held in memory, it replays them as a single response instead of calling the repository.
 * loadNextPage works out the next page number from how many albums are held. onStop empties the
 * list, so the next search fetches again.
 */
package app.presenter;

import app.cloud.bean.AlbumInfo;
import app.data2.ArtistAlbumRepository;
import app.data2.ResponseErrorHandler;
import app.music.util.RxUtils;

import com.mitara.music.cloudservice.response.AlbumsResponse;
import com.mitara.music.mvp.views.SearchAlbumCoverView;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.subscriptions.CompositeSubscription;

public class SearchAlbumCoverPresenter extends BasePresenter<SearchAlbumCoverView> {
    private  CompositeSubscription subscriptions;
    private  ArtistAlbumRepository repository;

    private String filter;
    private String keyword;

    /**
     * Holds every album received; each onNext appends to it, and the view is handed this same
     * list.
     */
    private List<AlbumInfo> albums;
    private boolean hasMore;
    private int page =1;

    /**
     * Tracks the paging request so that loadNextPage runs at most one at a time; the subscriber
     * becomes unsubscribed once its request completes or fails.
     */
    private AlbumsSubscriber albumsSubscriber;


    public SearchAlbumCoverPresenter() {
        repository = ArtistAlbumRepository.getInstance();
        subscriptions = new CompositeSubscription();
        albums = new ArrayList<>();
    }


    @Override
    public void onStop() {
        albums.clear();
    }

    @Override
    public void onDestroy() {
        subscriptions.clear();
    }

    public void clearAlbums() {
        albums.clear();
    }

    public void loadNextPage() {
        if (albumsSubscriber == null || albumsSubscriber.isUnsubscribed()) {
            albumsSubscriber = new AlbumsSubscriber();
            // This uses integer division: 40 held albums give 40 / 20 + 1 = 3, and 45 held albums
            // also give 3.
            page = (int) Math.ceil(albums.size() / 20 + 1);
            repository
                    .searchAlbumsByArtist(keyword, filter, page, 20)
                    .compose(RxUtils.applySchedulers())
                    .subscribe(albumsSubscriber);
            subscriptions.add(albumsSubscriber);
        }
    }

    public void search(String keyword, String filter) {
        getView().showLoading();
        this.keyword = keyword;
        this.filter = filter;
        // A new search starts again from the first page.
        this.page = 1;
        loadAlbums(this.keyword, this.filter, this.page);
    }

    private void loadAlbums(String keyword, String filter, int page) {
        AlbumsSubscriber subscriber = new AlbumsSubscriber();
        Observable<AlbumsResponse> observable;
        // Already loaded albums are served from memory instead of being requested again
        if (!this.albums.isEmpty()) {
            AlbumsResponse response = new AlbumsResponse();
            AlbumsResponse.Albums albums = new AlbumsResponse.Albums();

            albums.albums = new ArrayList<AlbumInfo>(this.albums);
            // The list is emptied before the replay because the subscriber's onNext appends the
            // replayed albums back into it; without this they would appear twice.
            this.albums.clear();

            albums.more = this.hasMore;
            response.setData(albums);
            observable = Observable.just(response);
        } else {
            observable = repository.searchAlbumsByArtist(keyword, filter, page, 20);
        }
        observable.compose(RxUtils.applySchedulers()).subscribe(subscriber);
        subscriptions.add(subscriber);
    }

    private class AlbumsSubscriber extends Subscriber<AlbumsResponse> {
        @Override
        public void onCompleted() {
            if (isUnsubscribed()) {
                return;
            }
            getView().hideLoading();
        }

        @Override
        public void onError(Throwable e) {
            if (isUnsubscribed()) {
                return;
            }
            ResponseErrorHandler.handleError(e);
            getView().showError();
        }

        @Override
        public void onNext(AlbumsResponse resp) {
            if (isUnsubscribed() || resp == null) {
                return;
            }
            // Appends rather than replaces, so both fetched pages and replayed albums add up in
            // the shown list.
            albums.addAll(resp.getData().albums);
            hasMore = resp.hasMore();
            getView().showAlbumList(albums);
            getView().setHasMore(hasMore);
        }
    }
}
