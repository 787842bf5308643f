/*
 * Runs song downloads off the calling thread and reports them to a DownloadView. Each download
 * call first signals the start to the view. It then wraps one blocking ShareHelper2 call in an
 * Observable that emits a single value, schedules it through RxUtils.applySchedulers, and hands
 * the view the returned integer, an end signal, or -3 on error. The shorter overloads chain into
 * the album variant, which defaults to albumId -1 and a null callback. The long-id overload routes
 * to the playlist download instead. Every subscription goes into one CompositeSubscription, which
 * onDestroy clears.
 */
package app.presenter;

import app.cloud.bean.SongInfo;
import app.data2.ShareHelper2;
import app.data2.SimpleObserver;
import app.music.util.RxUtils;

import com.mitara.music.mvp.views.DownloadView;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Action0;
import rx.subscriptions.CompositeSubscription;

public class DownloadPresenter extends BasePresenter<DownloadView> {

    /**
     * Collects every download subscription so onDestroy can cancel any that are still running;
     * clear leaves the composite usable, so downloads can start again afterwards.
     */
    public CompositeSubscription subscriptions;

    public DownloadPresenter() {
        subscriptions = new CompositeSubscription();
    }

    public void downloadSongs(List<SongInfo> waitingDownList) {
        downloadSongs(waitingDownList, null);
    }

    public void downloadSongs(final List<SongInfo> songs, Action0 actionOk) {
        downloadSongs(songs, actionOk, -1);
    }

    /**
     * The helper's integer result is emitted once, then the stream completes. actionOk runs only
     * on completion, after onInitDownloadEnd. On an error the view gets onInitResult(-3), with no
     * end signal and no callback.
     */
    public void downloadSongs(final List<SongInfo> songs, final Action0 actionOk, final int albumId) {
        getView().onInitDownload();
        Subscription sub = Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                subscriber.onNext(ShareHelper2.getInstance().downloadSongs(songs, albumId));
                subscriber.onCompleted();
            }
        }).compose(RxUtils.<Integer>applySchedulers()).subscribe(new SimpleObserver<Integer>() {
            @Override
            public void onNext(Integer result) {
                super.onNext(result);
                getView().onInitResult(result);
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
                getView().onInitDownloadEnd();
                if (null != actionOk) {
                    actionOk.call();
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                getView().onInitResult(-3);
            }
        });

        subscriptions.add(sub);
    }

    /**
     * This overload is chosen for any two-argument call whose second argument is a number,
     * including an int, since int widens to long. Album downloads therefore need the
     * three-argument form. It calls downloadSongsToPlaylist and takes no completion callback.
     */
    public void downloadSongs(final List<SongInfo> songs, final long alblumId) {
        getView().onInitDownload();
        Subscription sub = Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                subscriber.onNext(ShareHelper2.getInstance().downloadSongsToPlaylist(songs, alblumId));
                subscriber.onCompleted();
            }
        }).compose(RxUtils.<Integer>applySchedulers()).subscribe(new SimpleObserver<Integer>() {
            @Override
            public void onNext(Integer result) {
                super.onNext(result);
                getView().onInitResult(result);
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
                getView().onInitDownloadEnd();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                getView().onInitResult(-3);
            }
        });

        subscriptions.add(sub);
    }

    @Override
    public void onDestroy() {
        // Clearing comes first so that no callback from a cancelled download reaches the view
        // afterwards; the end signal is sent even when nothing was running.
        subscriptions.clear();
        getView().onInitDownloadEnd();
    }
}
