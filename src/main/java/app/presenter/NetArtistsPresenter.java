/*
 * Shows the cached artist list for one action key. onBind shows loading and runs loadArtists,
 * which reads ArtistCache for that key through an Observable. A non-empty list goes to the
 * adapter; a null or empty one shows the empty view. If the cache reports the request for that key
 * as expired, a broadcast receiver for the same action is registered, and each broadcast tells the
 * view the group changed and reloads from the cache. onDestroy unregisters the receiver and
 * cancels the pending load.
 */
package app.presenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.cloud.bean.ArtistRecord;
import app.cloud.sync.ArtistCache;
import app.data2.ResponseErrorHandler;
import app.music.util.RxUtils;

import com.mitara.music.mvp.views.INetArtistsView;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;

public class NetArtistsPresenter extends BasePresenter<INetArtistsView<ArtistRecord>> {

    private ArtistsChangeReceiver receiver;
    private Context context;
    /**
     * Serves both as the cache query key and as the broadcast action the receiver listens for.
     */
    private String action;
    private Subscription subscription;

    public NetArtistsPresenter(Context context,String action) {
        this.context = context;
        this.action = action;
    }
    @Override
    public void onBind() {
        super.onBind();
        getView().showLoading();
        loadArtists();
        // The receiver is registered only when the cache reports this key's request as expired.
        // With a fresh cache, nothing listens for change broadcasts.
        if(ArtistCache.getInstance().isArtistRequestExpired(action)){
            registerChangeReceiver();
        }
    }

    @Override
    public void onDestroy() {
        // receiver is non-null only if onBind registered it. Setting it to null stops a second
        // onDestroy from unregistering it again.
        if(receiver != null){
            context.unregisterReceiver(receiver);
            receiver = null;
        }
        RxUtils.unsubscribeSafely(subscription);
        subscription = null;
    }

    public void loadArtists() {
        // Cancels any earlier load first, so an older load and a reload triggered by a broadcast
        // cannot both reach the view.
        RxUtils.unsubscribeSafely(subscription);
        subscription = Observable.create(new Observable.OnSubscribe<List<ArtistRecord>>() {
            @Override
            public void call(Subscriber<? super List<ArtistRecord>> subscriber) {
                // The cache is queried when the Observable is subscribed. Its single result is
                // emitted, and then the stream completes.
                List<ArtistRecord> artists = ArtistCache.getInstance().queryArtists(action);
                subscriber.onNext(artists);
                subscriber.onCompleted();

            }
        }).compose(RxUtils.<List<ArtistRecord>>applySchedulers()).subscribe(new Subscriber<List<ArtistRecord>>() {
            @Override
            public void onCompleted() {
                if (!isUnsubscribed()) {
                    getView().hideLoading();
                }
            }

            @Override
            public void onError(Throwable e) {
                // Loading is hidden here as well as in onCompleted.
                ResponseErrorHandler.handleError(e);
                if (!isUnsubscribed()) {
                    getView().hideLoading();
                    getView().showEmptyView();
                }
            }

            @Override
            public void onNext(List<ArtistRecord> artistList) {
                if (isUnsubscribed())
                    return;

                // A null list and an empty list are handled the same way: both show the empty
                // view.
                if (artistList != null && !artistList.isEmpty()) {
                    getView().setAdapterView(artistList);
                } else {
                    getView().showEmptyView();
                }

            }
        });
    }
    private void registerChangeReceiver() {
        receiver = new ArtistsChangeReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(action);
        context.registerReceiver(receiver, intentFilter);
    }

    class ArtistsChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The view is told the data changed first, and then the list is read again from the
            // cache.
            getView().notifyGroupOnDataChanged();
            loadArtists();
        }

    }
}
