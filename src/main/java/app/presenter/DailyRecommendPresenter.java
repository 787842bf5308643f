/*
 * Fetches the daily recommended songs into a cached AsyncSubject and serves both the list view and
 * the playback actions from it. fetchSongs creates the subject under the presenter lock only when
 * none exists or the last one failed, and feeds it from the repository; SongListSubscriber maps
 * its outcome to the view. playAll, addAllToQueue, playSong and onSongLongClick each take one
 * value from that same subject. They therefore act on the list the view shows, and wait if the
 * fetch is still running. onDetach drops the cache, while release cancels the view subscriptions.
 */
package app.presenter;

import android.view.View;

import app.music.util.DragHelper;
import app.music.util.RxUtils;

import app.data2.RecommendRepository;
import app.data2.ResponseErrorHandler;
import app.data2.SimpleObserver;
import app.data2.ShareHelper2;

import app.cloud.bean.SongInfo;

import com.mitara.music.mvp.views.DailyRecommendView;

import java.util.List;

import rx.Subscriber;
import rx.subjects.AsyncSubject;
import rx.subscriptions.CompositeSubscription;

public class DailyRecommendPresenter extends BasePresenter<DailyRecommendView> {

    public RecommendRepository dailyModel = RecommendRepository.getInstance();
    public CompositeSubscription subscriptions = new CompositeSubscription();
    /**
     * Null until fetchSongs runs and again after onDetach; the action methods dereference it
     * directly, so they must only be called after a fetch has started.
     */
    public AsyncSubject<List<SongInfo>> dailyRecommendResult;

    public class SongListSubscriber extends Subscriber<List<SongInfo>> {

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
        public void onNext(List<SongInfo> songs) {
            if (!isUnsubscribed()) {
                getView().showSongList(songs);
            }
        }
    }

    public boolean onSongLongClick(final View view, final int position) {
        if (!DragHelper.getInstance().isSidebarShowing()) {
            // Returning false leaves the long press unhandled while the sidebar is hidden, and no
            // drag starts.
            return false;
        }
        // take(1) on the subject emits its single final value at once if the fetch is done,
        // otherwise when it completes; an errored subject never reaches onNext.
        dailyRecommendResult.take(1).subscribe(new SimpleObserver<List<SongInfo>>() {
            @Override
            public void onNext(List<SongInfo> currentSongs) {
                // position indexes the cached list, so it must lie within that list's range.
                SongInfo song = currentSongs.get(position);
                DragHelper.getInstance().dragSong(view, song);
            }
        });
        return true;
    }

    @Override
    public void onDetach() {
        synchronized (this) {
            resetCache();
        }
    }

    public final void resetCache() {
        dailyRecommendResult = null;
    }

    @Override
    public void startLoading() {
        getView().showLoading();
        fetchSongs();
    }

    public final void fetchSongs() {
        boolean fetched = true;
        AsyncSubject<List<SongInfo>> result;
        // Reuse the cached result unless it is missing or failed.
        synchronized (this) {
            if (dailyRecommendResult == null || dailyRecommendResult.hasThrowable()) {
                dailyRecommendResult = AsyncSubject.create();
                fetched = false;
            }
            result = dailyRecommendResult;
        }
        if (!fetched) {
            dailyModel.loadDailySongs().compose(RxUtils.<List<SongInfo>>applySchedulers())
                    .subscribe(result);
        }
        subscriptions.add(result.subscribe(new SongListSubscriber()));
    }

    public void playAll() {
        dailyRecommendResult.take(1).subscribe(new SimpleObserver<List<SongInfo>>() {

            @Override
            public void onNext(List<SongInfo> songInfos) {
                ShareHelper2.getInstance().enqueueSongs(songInfos, 0);
            }
        });
    }

    public void addAllToQueue() {
        dailyRecommendResult.take(1).subscribe(new SimpleObserver<List<SongInfo>>() {
            @Override
            public void onNext(List<SongInfo> songInfos) {
                ShareHelper2.getInstance().playSongsNow(songInfos);
            }
        });
    }

    public void playSong(final int position) {
        dailyRecommendResult.take(1).subscribe(new SimpleObserver<List<SongInfo>>() {
            @Override
            public void onNext(List<SongInfo> songInfos) {
                ShareHelper2.getInstance().playSongs(songInfos, position);
            }
        });
    }

    @Override
    public void release() {
        subscriptions.clear();
    }

}
