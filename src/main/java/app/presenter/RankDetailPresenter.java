/*
 * Presenter for one chart's detail. It loads the chart once through a cached AsyncSubject that
 * repeated loads reuse, and watches at most one song download through DownloadObserver. release
 * clears all load subscriptions and cancels the download observation.
 */
package app.presenter;

import app.cloud.bean.Chart;
import app.cloud.bean.SongInfo;
import app.data2.RankRepository;
import app.data2.ResponseErrorHandler;
import app.download.DownloadObserver;
import app.music.util.RxUtils;

import com.mitara.music.mvp.views.RankDetailView;

import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Subscriber;
import rx.functions.Action1;
import rx.subjects.AsyncSubject;
import rx.subscriptions.CompositeSubscription;

public class RankDetailPresenter extends BasePresenter<RankDetailView> {

    public DownloadObserver downloadObserver;
    public CompositeSubscription subscriptions = new CompositeSubscription();
    public RankRepository rankRepository = RankRepository.getInstance();
    /**
     * Cached load result. A new request is made only when this is null or has ended with an error.
     */
    public AsyncSubject<Chart> rankDetailSubject;

    @Override
    public void release() {
        subscriptions.clear();
        cancelSongOperation();
    }

    /**
     * Shows loading, then loads. If the cached subject already completed, the chart is replayed
     * immediately.
     */
    public void reloadRankDetail(String rankId) {
        showLoadingState();
        loadRankDetail(rankId);
    }

    /**
     * The subject is chosen under the lock, so concurrent calls share one request. A new request
     * waits 300 ms, runs on the schedulers applied by RxUtils, and feeds the subject. Every call
     * adds its own subscriber to subscriptions.
     */
    public final void loadRankDetail(String rankId) {
        boolean existent = false;
        AsyncSubject<Chart> subjectRef;
        synchronized (this) {
            if(rankDetailSubject == null || rankDetailSubject.hasThrowable()) {
                rankDetailSubject = AsyncSubject.create();
            } else {
                existent = true;
            }
            subjectRef = rankDetailSubject;
        }


        if(!existent) {
            rankRepository.getRankDetail(rankId)
                    .delay(300L, TimeUnit.MILLISECONDS)
                    .compose(RxUtils.<Chart> applySchedulers())
                    .subscribe(subjectRef);
        }

        subscriptions.add(subjectRef.subscribe(new RankDetailSubscriber()));
    }

    @Override
    public void resetSubject() {
        // Drops the cache under the same lock loadRankDetail uses, so the next load makes a new
        // request.
        synchronized (this) {
            clearSubject();
        }
    }

    public final void clearSubject() {
        rankDetailSubject = null;
    }

    @Override
    public void showLoadingState() {
        getView().showLoading();
    }

    /**
     * Clearing the observer's subscriptions stops callbacks from a previous download.
     */
    public final void cancelSongOperation() {
        if(downloadObserver != null) {
            downloadObserver.clearSubscriptions();
            downloadObserver = null;
        }
    }

    /**
     * Replaces any earlier observation before starting the new one, so only the latest actionNext
     * and actionFailed are called.
     */
    public void downloadSongs(List<SongInfo> songs, Action1 actionNext, Action1<Throwable> actionFailed) {
        cancelSongOperation();
        downloadObserver = new DownloadObserver();
        downloadObserver.observeDownload(songs, actionNext, actionFailed);
    }

    /**
     * Each callback checks isUnsubscribed, so nothing reaches the view after release clears
     * subscriptions.
     */
    public class RankDetailSubscriber extends Subscriber<Chart> {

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
        public void onNext(Chart chart) {
            if(!isUnsubscribed()) {
                getView().showRankDetail(chart);
            }
        }
    }

}
