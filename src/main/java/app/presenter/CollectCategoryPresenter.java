/*
 * Loads pages of music collections for one category screen and keeps them in one growing list that
 * the view redraws. refresh or startLoad go through setFilter, which stores category and order and
 * loads the first page from the recommend endpoint when the category is "all" and from search
 * otherwise. loadCategory then fetches later pages along the same route. Both observer classes
 * append each response to the shared collections list and copy its total and hasMore into fields,
 * and hasMore enables pull loading. All subscriptions sit in one CompositeSubscription, so
 * resetList and onUnbind can detach every pending response at once.
 */
package app.presenter;

import android.view.View;

import app.cloud.bean.MusicCollection;
import app.data2.CollectionRepository;
import app.data2.ResponseErrorHandler;
import app.music.util.DragHelper;
import app.music.util.RxUtils;

import com.mitara.music.cloudservice.response.BaseCloudResponse;
import com.mitara.music.cloudservice.response.Collections;
import com.mitara.music.cloudservice.response.CollectionsResponse;
import com.mitara.music.cloudservice.response.SearchCollectionResponse;
import com.mitara.music.mvp.views.CollectCategoryView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.subscriptions.CompositeSubscription;

public class CollectCategoryPresenter extends BasePresenter<CollectCategoryView> {
    private CollectionRepository collectionRepository = CollectionRepository.getInstance();
    /**
     * Shared by both observers: each onNext appends to it, and its size decides the next page
     * number.
     */
    private List<MusicCollection> collections = new ArrayList<>();
    private CompositeSubscription subscriptions = new CompositeSubscription();
    private int total;
    private boolean hasMore;
    private String category;
    private String order;
    /**
     * One observer per paging route. A route starts a request only when its observer is null or
     * unsubscribed, which RxJava does after a terminal event and subscriptions.clear() does on
     * reset, so repeated calls during a load are ignored.
     */
    private CollectionsObserver collectionsObserver;
    private SearchCollectionsObserver hotObserver;
    private SearchCollectionsObserver newObserver;

    /**
     * Emptying the list first makes setFilter request page 1 from the network instead of replaying
     * cached items.
     */
    public void refresh(String category, String order) {
        resetList();
        startLoad(category, order);
    }


    /**
     * Without resetList, a non-empty list is replayed by setFilter as a local response rather than
     * fetched again.
     */
    public void startLoad(String category, String order) {
        getView().showLoading();
        setFilter(category, order);
    }

    /**
     * Detaches every observer so late responses never reach the view; the loaded list itself is
     * kept.
     */
    @Override
    public void onUnbind() {
        subscriptions.clear();
    }

    public void loadHotPage() {
        if (hotObserver == null || hotObserver.isUnsubscribed()) {
            hotObserver = new SearchCollectionsObserver();
            // Integer division by the page size of 20 gives the next 1-based page: 40 loaded items
            // request page 3, and 45 items also request page 3.
            int page = collections.size() / 20 + 1;

            Observable<SearchCollectionResponse> observable = collectionRepository
                    .searchCollections(category, page, order);

            observable.compose(RxUtils.applySchedulers())
                    .subscribe(hotObserver);
            subscriptions.add(hotObserver);
        }
    }

    /**
     * Follows the route setFilter used for the first page; with a specific category, an order
     * other than "hot" or "new" loads nothing. category and order are set only by setFilter, so
     * startLoad or refresh must run first.
     */
    public void loadCategory() {
        if (category.equals("all")) {
            loadAllNextPage();
        } else if (order.equals("hot")) {
            loadHotPage();
        } else if (order.equals("new")) {
            loadNewPage();
        }
    }

    private void loadAllFirstPage() {
        CollectionsObserver allPageObserver = new CollectionsObserver();
        Observable reqObservable;
        // An empty list means a fresh load: page 1 of 20 recommended items, emitted 300 ms late.
        if (collections.isEmpty()) {
            reqObservable = collectionRepository.getRecommendCollections(1, 20)
                    .delay(300, TimeUnit.MILLISECONDS);
        } else {
            BaseCloudResponse<Collections> recoverResponse = new CollectionsResponse();
            // The items are copied before clear() because onNext adds them back into this same
            // list; without the copy the replayed response would be empty, and without clear()
            // each item would appear twice.
            Collections data = new Collections(new ArrayList<>(collections), hasMore, total);
            collections.clear();
            recoverResponse.setData(data);
            reqObservable = Observable.just(recoverResponse);
        }
        reqObservable.compose(RxUtils.applySchedulers()).subscribe(allPageObserver);
        subscriptions.add(allPageObserver);
    }

    private void searchCollections(String category, String order) {
        SearchCollectionsObserver observer = new SearchCollectionsObserver();
        Observable reqObservable;
        // Same replay-or-fetch choice as loadAllFirstPage, but through search and wrapped in a
        // SearchCollectionResponse.
        if (collections.isEmpty()) {
            reqObservable = collectionRepository.searchCollections(category, 1, order)
                    .delay(300, TimeUnit.MILLISECONDS);
        } else {
            BaseCloudResponse<Collections> recoverResponse = new SearchCollectionResponse();
            Collections data = new Collections(new ArrayList<>(collections), hasMore, total);
            collections.clear();
            recoverResponse.setData(data);
            reqObservable = Observable.just(recoverResponse);
        }
        reqObservable.
                compose(RxUtils.applySchedulers())
                .subscribe(observer);

        subscriptions.add(observer);
    }

    public void loadNewPage() {
        if (newObserver == null || newObserver.isUnsubscribed()) {
            newObserver = new SearchCollectionsObserver();
            int page = collections.size() / 20 + 1;

            Observable<SearchCollectionResponse> observable = collectionRepository
                    .searchCollections(category, page, order);

            observable.compose(RxUtils.applySchedulers())
                    .subscribe(newObserver);
            subscriptions.add(newObserver);
        }
    }

    public void loadAllNextPage() {
        if (collectionsObserver == null || collectionsObserver.isUnsubscribed()) {
            collectionsObserver = new CollectionsObserver();
            // The 20 requested per page must match this divisor, or pages would be skipped or
            // loaded twice.
            int page = collections.size() / 20 + 1;

            Observable<CollectionsResponse> observable =
                    collectionRepository.getRecommendCollections(page, 20);

            observable.compose(RxUtils.applySchedulers())
                    .subscribe(collectionsObserver);
            subscriptions.add(collectionsObserver);
        }
    }


    /**
     * Clearing subscriptions also unsubscribes the stored paging observers, so the next load call
     * may create new ones; pull loading stays off until a response reports more items.
     */
    public void resetList() {
        collections.clear();
        subscriptions.clear();
        getView().setPullEnabled(false);
        getView().showCollectionList(collections);
    }

    /**
     * Applies a recommend response: appends its items, stores total and hasMore, and redraws the
     * whole list. Every callback is skipped once unsubscribed, so cleared requests leave the view
     * untouched.
     */
    public class CollectionsObserver extends Subscriber<CollectionsResponse> {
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

        @Override
        public void onNext(CollectionsResponse collectionsResponse) {
            if (!isUnsubscribed()) {
                List<MusicCollection> collects = collectionsResponse.getData().collects;
                collections.addAll(collects);
                total = collectionsResponse.getTotal();
                hasMore = collectionsResponse.hasMore();
                getView().setPullEnabled(hasMore);
                getView().showCollectionList(collections);
            }
        }
    }

      /**
       * Same handling as CollectionsObserver for search responses, including the replayed ones
       * built in searchCollections.
       */
      public class SearchCollectionsObserver extends Subscriber<SearchCollectionResponse> {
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

          @Override
          public void onNext(SearchCollectionResponse collectionsResponse) {
              if (!isUnsubscribed()) {
                  List<MusicCollection> collects = collectionsResponse.getData().collects;
                  collections.addAll(collects);
                  total = collectionsResponse.getTotal();
                  hasMore = collectionsResponse.hasMore();
                  getView().setPullEnabled(hasMore);
                  getView().showCollectionList(collections);
              }
          }
      }

    /**
     * With the list emptied, the next setFilter fetches page 1 again instead of replaying cached
     * items.
     */
    @Override
    public void onResume() {
        super.onResume();
        collections.clear();
    }

    public void setFilter(String category, String order) {
        this.category  = category;
        this.order = order;
        if (category.equals("all")) {
            loadAllFirstPage();
        } else {
            searchCollections(category, order);
        }

    }

    public void openCollection(int position) {
        // List.get throws for an index out of range; the null check only covers a null element.
        MusicCollection collection = collections.get(position);
        if (collection == null) {
            return;
        }
        getView().startCollectDetailFragment(collection.getCollectionId());
    }

    public boolean showCollectionMenu(View anchor, int position) {
        MusicCollection collection = collections.get(position);
        return DragHelper.getInstance().dragCollection(anchor, collection);
    }
}
