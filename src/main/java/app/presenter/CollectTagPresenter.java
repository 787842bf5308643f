/*
 * Loads the collected-tag list once into an AsyncSubject cache and replays it to the attached
 * view, so repeated startLoading calls reuse a finished result instead of fetching again.
 * fetchCollectTags decides under the presenter lock whether a new request is needed. It then
 * subscribes a CollectTagSubscriber that turns the subject's value, completion or error into view
 * calls. onDetach drops the cache and clears the tracked subscriptions, so the next load fetches
 * again.
 */
package app.presenter;

import app.music.util.RxUtils;

import app.data2.CollectTagsRepository;
import app.data2.ResponseErrorHandler;

import com.mitara.music.cloudservice.Bean.CollectTags;
import com.mitara.music.mvp.views.CollectTagView;

import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Subscriber;
import rx.subjects.AsyncSubject;
import rx.subscriptions.CompositeSubscription;

public class CollectTagPresenter extends BasePresenter<CollectTagView> {

    /**
     * Null means nothing is cached, and a subject holding an error is replaced on the next fetch.
     * Read and write it only under the presenter lock, as fetchCollectTags and onDetach do.
     */
    public AsyncSubject<List<CollectTags>> collectTags;
    public CollectTagsRepository collectTagModel = CollectTagsRepository.getInstance();
    public CompositeSubscription subscriptions = new CompositeSubscription();

    public class CollectTagSubscriber extends Subscriber<List<CollectTags>> {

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
        public void onNext(List<CollectTags> tagsList) {
            if (!isUnsubscribed()) {
                getView().showCollectTagsList(tagsList);
            }
        }
    }

    @Override
    public void onDetach() {
        synchronized (this) {
            resetCache();
        }
        subscriptions.clear();
    }

    public final void resetCache() {
        collectTags = null;
    }

    @Override
    public void startLoading() {
        getView().showLoading();
        fetchCollectTags();
    }

    public final void fetchCollectTags() {
        boolean fetched = true;
        AsyncSubject<List<CollectTags>> result;
        // Reuse the cached result unless it is missing or failed.
        synchronized (this) {
            if (collectTags == null || collectTags.hasThrowable()) {
                collectTags = AsyncSubject.create();
                fetched = false;
            }
            result = collectTags;
        }
        if (!fetched) {
            // The request only feeds the subject; the view is reached through the subscription
            // added below. A cached subject therefore skips the request but still delivers its
            // last value to the new subscriber.
            collectTagModel.loadCollectTags().delay(300L,
                    TimeUnit.MILLISECONDS).compose(RxUtils.<List<CollectTags>>applySchedulers())
                    .subscribe(result);
        }
        subscriptions.add(result.subscribe(new CollectTagSubscriber()));
    }

}
