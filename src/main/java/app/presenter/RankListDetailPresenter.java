/*
 * Presenter for the list of chart categories. It loads the list once through a cached AsyncSubject
 * and starts a chart's detail screen on request. Here showLoadingState also triggers the load, so
 * showing the loading view and fetching always happen together.
 */
package app.presenter;

import app.cloud.bean.RankCategory;
import app.cloud.bean.Chart;
import app.data2.RankListRepository;
import app.data2.ResponseErrorHandler;
import app.music.util.RxUtils;

import com.mitara.music.mvp.views.RankListDetailView;

import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Subscriber;
import rx.subjects.AsyncSubject;
import rx.subscriptions.CompositeSubscription;

public class RankListDetailPresenter extends BasePresenter<RankListDetailView> {

    public RankListRepository repository = RankListRepository.getInstance();
    public CompositeSubscription subscriptions = new CompositeSubscription();
    /**
     * Cached list load. It is replaced only when null or after it has failed.
     */
    public AsyncSubject<List<RankCategory>> rankListSubject;

    @Override
    public void release() {
        subscriptions.clear();
    }

    public void showRankDetail(Chart chart) {
        getView().startRankDetailFragment(chart);
    }

    @Override
    public void resetSubject() {
        synchronized (this) {
            clearSubject();
        }
    }

    public final void clearSubject() {
        rankListSubject = null;
    }

    /**
     * The base class's loading step runs first, then the view's loading indicator. After that the
     * list is loaded or replayed from the cache.
     */
    @Override
    public void showLoadingState() {
        super.showLoadingState();
        getView().showLoading();
        loadRankList();
    }

    /**
     * Reuses a cached subject that has not failed. Otherwise it creates one and feeds it the
     * repository result after a 300 ms delay. Each call attaches a new subscriber that receives
     * the list once the source completes.
     */
    public final void loadRankList() {
        boolean existent = false;
        AsyncSubject<List<RankCategory>> subjectRef;
        synchronized (this) {
            if(rankListSubject == null || rankListSubject.hasThrowable()) {
                rankListSubject = AsyncSubject.create();
            } else {
                existent = true;
            }
            subjectRef = rankListSubject;
        }

        if(!existent) {
            repository.getRankList()
                    .delay(300L, TimeUnit.MILLISECONDS)
                    .compose(RxUtils.<List<RankCategory>> applySchedulers())
                    .subscribe(subjectRef);
        }

        subscriptions.add(subjectRef.subscribe(new RankListSubscriber()));
    }

    /**
     * Skips view updates after unsubscription. Errors go to ResponseErrorHandler before the view
     * shows its error state.
     */
    public class RankListSubscriber extends Subscriber<List<RankCategory>> {

        @Override
        public void onCompleted() {
            if(!isUnsubscribed()) {
                getView().hideLoading();
            }
        }

        @Override
        public void onError(Throwable e) {
            if(!isUnsubscribed()) {
                ResponseErrorHandler.handleError(e);
                getView().showError();
            }
        }

        @Override
        public void onNext(List<RankCategory> rankCategories) {
            if(!isUnsubscribed()) {
                getView().showRankList(rankCategories);
            }
        }
    }
}
