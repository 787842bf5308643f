/*
 * Loads one collection's detail for a detail screen, tracks whether the user has collected it, and
 * passes its songs to playback and playlist helpers. showCollection starts two separate requests:
 * the detail, shared through a cached AsyncSubject, and the remote collected state, which fills
 * the collected flag. playSongsFromFirst, playAllSongs, addToQueue and toggleFavorite do nothing
 * until the detail observer has stored collection. The Rx subscriptions go into one
 * CompositeSubscription that is cleared on unbind.
 */
package app.presenter;

import app.cloud.bean.MusicCollection;
import app.cloud.bean.SongInfo;
import app.data2.CollectionBackupManager;
import app.data2.CollectionRepository2;
import app.data2.ResponseErrorHandler;
import app.data2.ShareHelper2;
import app.data2.UserSession;
import app.download.DownloadObserver;
import app.music.util.RxUtils;

import com.mitara.music.mvp.views.CollectDetailView;

import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Subscriber;
import rx.Subscription;
import rx.functions.Action1;
import rx.subjects.AsyncSubject;
import rx.subscriptions.CompositeSubscription;

public class CollectDetailPresenter extends BasePresenter<CollectDetailView> {
    private CollectionRepository2 repository = CollectionRepository2.getInstance();
    private MusicCollection collection;
    private DownloadObserver downloadObserver;
    private CompositeSubscription subscriptions = new CompositeSubscription();
    private boolean collected;
    /**
     * Latest detail request. An AsyncSubject replays its final value and completion to observers
     * that subscribe later, so a re-bound view can reuse a finished or running request.
     */
    private AsyncSubject<MusicCollection> pendingDetail;


    private void clearPendingDetail() {
        this.pendingDetail = null;
    }



    private void loadCollection(long collectionId) {
        AsyncSubject<MusicCollection> subject;
        boolean willCancelled = false;
        // The check and the assignment run under the presenter's lock so that two calls cannot
        // both start a request. A failed subject is replaced; any other existing subject is reused
        // and no new request is made.
        synchronized (this) {
            if (pendingDetail == null || pendingDetail.hasThrowable()) {
                pendingDetail = AsyncSubject.create();
            } else {
                willCancelled = true;
            }
            subject = pendingDetail;

        }
        if (!willCancelled) {
            repository.loadCollectDetail(collectionId)
                    .delay(300, TimeUnit.MILLISECONDS)
                    .compose(RxUtils.applySchedulers())
                    .subscribe(subject);
        }
        // Only the view observer is added to subscriptions. The request feeding the subject is
        // not, so clearing subscriptions detaches the view while the result still reaches the
        // subject for a later call.
        subscriptions.add(subject.subscribe(new CollectionDetailObserver()));
    }

    public void showCollection(long collectionId) {
        onBind();
        loadCollection(collectionId);
        toggleFavoriteRemote(collectionId);
    }

    @Override
    public void onBind() {
        getView().showLoading();
    }

    /**
     * Also drops the playlist adder, so its download subscriptions end together with the view.
     */
    @Override
    public void onUnbind() {
        super.onUnbind();
        releasePlaylistAdder();
        subscriptions.clear();
    }

    /**
     * Used by toggleFavorite when the collection is not collected: passes false and the collection
     * to saveCollections and copies the emitted value into collected; on error, collected falls
     * back to false.
     */
    private void fetchCollectState() {
        boolean reservedCollectState = false;
        Subscription subscription = UserSession.getInstance().saveCollections(reservedCollectState, collection)
                .compose(RxUtils.applySchedulers())
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {
                        // enableFavoriteBtn runs only on completion, here and in the two other
                        // favorite callbacks.
                        getView().enableFavoriteBtn();
                    }

                    @Override
                    public void onError(Throwable e) {
                        ResponseErrorHandler.handleError(e);
                        collected = false;
                        getView().onCollected(collected);
                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        collected = aBoolean;
                        getView().onCollected(collected);
                    }
                });
        subscriptions.add(subscription);
    }

    public void playSongsFromFirst() {
        if (collection == null) {
            return;
        }
        ShareHelper2.getInstance().enqueueSongs(collection.getSongs(), 0);


    }

    /**
     * collected decides the direction: true removes the collection online, false goes through
     * fetchCollectState.
     */
    public void toggleFavorite() {
        if (collection == null) {
            return;
        }
        if (collected) {
            toggleCollectOnline();
        } else {
            fetchCollectState();
        }
    }

    public void playAllSongs() {
        if (collection == null) {
            return;
        }
        ShareHelper2.getInstance().addSongs(collection.getSongs());
    }

    public void addToQueue() {
        if(collection == null) {
            return;
        }
        ShareHelper2.getInstance().playSongsNow(collection.getSongs());
    }

    private void releasePlaylistAdder() {
        if (downloadObserver != null) {
            downloadObserver.clearSubscriptions();
            downloadObserver = null;
        }
    }

    /**
     * collected becomes the negation of the emitted value, so true leaves it uncollected; on error
     * it is set back to true.
     */
    private void toggleCollectOnline() {
        long id = collection.getCollectionId();
        Subscription subscription = CollectionBackupManager.getInstance().observeRemoveCompilations(new long[]{id})
                .compose(RxUtils.applySchedulers())
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {
                        getView().enableFavoriteBtn();
                    }

                    @Override
                    public void onError(Throwable e) {
                        ResponseErrorHandler.handleError(e);
                        collected = true;
                        getView().onCollected(collected);
                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        collected = !aBoolean;
                        getView().onCollected(collected);
                    }
                });
        subscriptions.add(subscription);
    }

    /**
     * Only one DownloadObserver is kept; the previous one is cleared before the new one starts
     * observing.
     */
    public void addToPlaylist(List<SongInfo> songs, Action1<Boolean> onNext, Action1<Throwable> onError) {
        releasePlaylistAdder();
        downloadObserver = new DownloadObserver();
        downloadObserver.observeDownload(songs, onNext, onError);
    }

    /**
     * Forgets the cached detail under the same lock loadCollection uses, so the next
     * showCollection fetches fresh data.
     */
    @Override
    public void onResume() {
        synchronized (this) {
            clearPendingDetail();
        }
    }
    /**
     * Reads whether the collection is already collected and mirrors the answer into collected and
     * the view; an error counts as not collected.
     */
    private void toggleFavoriteRemote(long id) {
        Subscription subscription = CollectionBackupManager.getInstance()
                .observeHasCollection(id)
                .compose(RxUtils.applySchedulers())
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {
                        getView().enableFavoriteBtn();
                    }

                    @Override
                    public void onError(Throwable e) {
                        ResponseErrorHandler.handleError(e);
                        collected = false;
                        getView().onCollected(collected);
                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        collected = aBoolean;
                        getView().onCollected(collected);
                    }
                });
        subscriptions.add(subscription);
    }

      /**
       * Stores the loaded detail in collection, which unlocks the song and favorite actions, and
       * shows it; callbacks after unsubscription are ignored.
       */
      public class CollectionDetailObserver extends Subscriber<MusicCollection> {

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
          public void onNext(MusicCollection musicCollection) {
              if (!isUnsubscribed()) {
                  collection = musicCollection;
                  getView().showCollectInfo(collection);
              }

          }
      };
}
