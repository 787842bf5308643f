/*
 * Shows the user's saved collections by combining a paged server listing, a locally observed
 * collection list and a content-URI watcher. init stores the context, removes the previous
 * watchers, then starts watchCollections and importCollection; loadNextPage appends server pages.
 * Both subscribers write into the shared collections list. That list also backs openCollection and
 * showCollectionMenu by position. release empties the list and cancels every tracked subscription.
 */
package app.presenter;

import android.content.Context;
import android.net.Uri;
import android.view.View;

import app.music.util.DragHelper;
import app.music.util.RxUtils;

import app.data2.CollectionBackupManager;
import app.data2.ResponseErrorHandler;
import app.data2.SimpleObserver;
import app.data2.UriObservables;
import app.data2.UserSession;

import app.data.collect.CollectContract;

import app.cloud.bean.MusicCollection;

import com.mitara.music.cloudservice.response.SubscriptionCollectionsResponse;
import com.mitara.music.mvp.views.SubscriptionCollectionsView;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.Subscription;
import rx.functions.Func1;
import rx.subscriptions.CompositeSubscription;

public class SubscriptionCollectionsPresenter extends BasePresenter<SubscriptionCollectionsView> {

    public UserSession userSession = UserSession.getInstance();
    public CollectionBackupManager collectionBackupManager = CollectionBackupManager.getInstance();
    public CompositeSubscription subscriptions = new CompositeSubscription();
    /**
     * Working copy of what the view shows: page loads append to it and local updates replace it
     * wholesale, and the view's positions index into it.
     */
    public List<MusicCollection> collections = new ArrayList<>();
    public Context context;
    public Subscription uriSubscription;
    /**
     * Kept separately so init can remove the previous watcher; it holds the subscriber object
     * itself, which is also what was added to the set.
     */
    private Subscription collectionsSubscription;

    public boolean hasMore;
    public int total;
    /**
     * Non-null and still subscribed while a page request is in flight; loadNextPage uses this to
     * ignore overlapping requests.
     */
    public CollectionPageSubscriber pageSubscriber;

    public class CollectionPageSubscriber extends Subscriber<SubscriptionCollectionsResponse> {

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
        public void onNext(SubscriptionCollectionsResponse response) {
            if (!isUnsubscribed()) {
                SubscriptionCollectionsResponse.Collections data = response.getData();
                // Appends rather than replaces, so each page extends the list, and the view
                // receives that same list instance.
                collections.addAll(data.collects);
                total = response.getTotal();
                hasMore = response.hasMore();
                // Pull-to-load is switched off once the server reports no more pages.
                getView().setPullEnabled(hasMore);
                getView().showCollectionList(collections);
            }
        }
    }

    public class CollectionListSubscriber extends Subscriber<List<MusicCollection>> {

        @Override
        public void onCompleted() {

        }

        @Override
        public void onError(Throwable e) {
            if (!isUnsubscribed()) {
                ResponseErrorHandler.handleError(e);
                getView().showError();
            }
        }

        @Override
        public void onNext(List<MusicCollection> collectionList) {
            if (!isUnsubscribed()) {
                getView().showCollectionList(collectionList);
                // Replaces the working copy after showing the incoming list; its new size also
                // sets the next page number that loadNextPage requests.
                collections.clear();
                collections.addAll(collectionList);
            }
        }
    }

    public void init(Context context) {
        this.context = context;
        // CompositeSubscription.remove also unsubscribes. This stops the previous URI and
        // collections watchers before new ones are registered.
        if (uriSubscription != null) {
            subscriptions.remove(uriSubscription);
        }
        if (collectionsSubscription != null) {
            subscriptions.remove(collectionsSubscription);
        }

        watchCollections();
        importCollection(CollectContract.COLLECT_URI);
    }

    public void importCollection(Uri uri) {
        uriSubscription = UriObservables.observeUri(context, uri)
                .compose(RxUtils.<Boolean>applySchedulers())
                .subscribe(new SimpleObserver<Boolean>() {
                    @Override
                    public void onNext(Boolean aBoolean) {
                        // Each change signal on the URI only asks the view to refresh; no data
                        // travels with it.
                        getView().refreshList();
                    }
                });
        subscriptions.add(uriSubscription);
    }

    public final void watchCollections() {
        CollectionListSubscriber subscriber = new CollectionListSubscriber();
        collectionBackupManager.observeCollections()
                .filter(new Func1<List<MusicCollection>, Boolean>() {
                    @Override
                    public Boolean call(List<MusicCollection> collectionList) {
                        // An empty list always passes, so clearing the collections reaches the
                        // view even when the working copy is already empty. A non-empty list
                        // passes only when it differs from the working copy by equals.
                        if (collectionList.size() <= 0) {
                            return true;
                        }
                        return !collections.equals(collectionList);
                    }
                })
                .compose(RxUtils.<List<MusicCollection>>applySchedulers())
                .subscribe(subscriber);
        // Stores the subscriber rather than the value returned by subscribe, so remove in init
        // targets the same object that was added to the set.
        collectionsSubscription = subscriber;
        subscriptions.add(subscriber);
    }

    public void loadNextPage() {
        if (pageSubscriber == null || pageSubscriber.isUnsubscribed()) {
            pageSubscriber = new CollectionPageSubscriber();
            // The page number comes from the loaded count with a page size of 20. For example, 0
            // items gives page 1 and 40 gives page 3, and 45 also gives page 3 because integer
            // division drops the remainder.
            int page = collections.size() / 20 + 1;
            userSession.getSavedCompilations(page, 20)
                    .compose(RxUtils.<SubscriptionCollectionsResponse>applySchedulers())
                    .subscribe(pageSubscriber);
            subscriptions.add(pageSubscriber);
        }
    }

    public void openCollection(int position) {
        MusicCollection collection = collections.get(position);
        getView().startCollectDetailFragment(collection.getCollectionId());
    }

    public boolean showCollectionMenu(View collectionView, int position) {
        MusicCollection collection = collections.get(position);
        return DragHelper.getInstance().dragCollection(collectionView, collection);
    }

    @Override
    public void onDetach() {
    }

    @Override
    public void release() {
        collections.clear();
        subscriptions.clear();
    }
}
