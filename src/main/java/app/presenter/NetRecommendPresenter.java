/*
 * Drives the recommendation home page. loadRecommend fetches one RecommendData into an
 * AsyncSubject, and every click handler reads it back with take(1), so clicks act on the data that
 * was shown. RecommendSubscriber sends each result to the view, rebuilds the banner carousel state
 * and restarts a tick-driven auto scroll that moves back and forth between the first and last
 * banner unless paused. Ad exposure is reported at most once per banner per result. onRefresh, or
 * a String posted on RxBus, reloads the page. onUnbind cancels local subscriptions, and onDestroy
 * drops the cached subject and the bus subscription.
 */
package app.presenter;

import android.content.Context;
import android.view.View;

import app.cloud.bean.AlbumInfo;
import app.cloud.bean.CachedBanner;
import app.cloud.bean.MusicCollection;
import app.cloud.bean.SongInfo;
import app.data2.HomeDataRepository;
import app.data2.HomePageManager;
import app.data2.ResponseErrorHandler;
import app.data2.ShareHelper2;
import app.data2.SimpleObserver;
import app.data2.UserSession;
import app.music.util.AdReporter;
import app.music.util.BannerMerger;
import app.music.util.DragHelper;
import app.music.util.Logger;
import app.music.util.MusicUtils2;
import app.music.util.RxBus;
import app.music.util.RxUtils;

import com.mitara.music.R;
import com.mitara.music.SmartisanApplication;
import com.mitara.music.cloudservice.Bean.BannerInterface;
import com.mitara.music.mvp.views.NetRecommendView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subjects.AsyncSubject;
import rx.subscriptions.CompositeSubscription;

import mitara.view.ViewPager;

/**
 * This Presenter is Only responsible for Network Recommend related ops.
 */
public class NetRecommendPresenter extends BasePresenter<NetRecommendView> {

    /**
     * The merged top and extra banners as last shown. bannerCount mirrors the size of this list.
     */
    private List<BannerInterface> banners; // carousel loop
    /**
     * Set to null when the user session is unsupported, which also stops middle exposure reports.
     */
    private List<BannerInterface> middleAdBanners; // AD

    // top banners already reported as exposed
    private List<CachedBanner> exposedBanners;

    // record current status of carousel loop
    private int bannerCount;
    /**
     * The page the pager last reported. It is the start page when the next result is shown, and it
     * falls back to 0 if the new list is too short.
     */
    private int currentBanner;

    /**
     * Holds the load that is running or finished. It is null before the first load and after
     * onDestroy or a bus refresh.
     */
    private AsyncSubject<RecommendData> recommendSubject;
    private HomePageManager dataManager;
    private CompositeSubscription subscriptions;
    /**
     * The pending resume timer started by resumeBannerAfterDelay. pauseBannerAutoScroll cancels
     * it.
     */
    private Subscription bannerTimer;
    /**
     * The current poll subscription. Only one is kept; the previous one is removed before a new
     * one starts.
     */
    private Subscription bannerScroller;
    private ViewPager bannerPager;
    /**
     * While true, auto scroll skips ticks. It is set by a pause or by a failed tick stream, and
     * cleared by the resume timer.
     */
    private boolean paused;
    /**
     * Auto scroll direction: true moves forward, false moves backward.
     */
    private boolean autoScroll;
    /**
     * Stays true until the first middle ad of the current result has been reported.
     */
    private boolean middleBannerPending;

    public NetRecommendPresenter(){
        dataManager = HomePageManager.getInstance();
        subscriptions = new CompositeSubscription();
        paused = false;
        autoScroll = true;
        middleBannerPending = true;
    }

    private void clearRecommendSubject() {
      recommendSubject = null;
    }

    private class RecommendSubscriber extends Subscriber<RecommendData> {

        @Override
        public void onNext(RecommendData recommendData) {
            if (isUnsubscribed()) {
                return;
            }
            // Top and extra banners are merged into the carousel list. When the session is
            // unsupported, the middle ad row gets null.
            banners = BannerMerger.mergeBanners(recommendData.topBanners, recommendData.extraBanners);
            if (!UserSession.getInstance().isUnsupported()) {
                getView().showMiddleAdBanner(recommendData.middleAdBanners);
                middleAdBanners = recommendData.middleAdBanners;
            } else {
                getView().showMiddleAdBanner(null);
                middleAdBanners = null;
            }
            bannerCount = banners.size();
            middleBannerPending = true;
            // Each new result starts fresh exposure tracking, so every banner in it can be
            // reported once again.
            exposedBanners = new ArrayList<>();
            // For example, currentBanner 4 with 3 new banners restarts at 0; with 5 banners it
            // stays at 4.
            if (currentBanner >= bannerCount) {
                currentBanner = 0;
            }
            getView().showDailyRecommendSong(recommendData.dailySongs);
            getView().showRecommendCollection(recommendData.collections);
            getView().showHotSongs(recommendData.hotSongs);
            getView().showPromotionAlbum(recommendData.promotionAlbums);
            getView().showBanner(banners, currentBanner);
            // Each delivered result replaces the poll subscription. It ends on
            // subscriptions.clear().
            NetRecommendPresenter.this.startBannerAutoScroll();
        }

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

    }

    /**
     * A plain holder for one home-page result as emitted by dataManager.loadAfterLogin. The
     * subscriber and the click handlers read its fields directly.
     */
    public static class RecommendData {
        public List<BannerInterface> topBanners;
        public List<BannerInterface> middleAdBanners;
        public List<BannerInterface> extraBanners;
        public List<SongInfo> dailySongs;
        public List<SongInfo> hotSongs;
        public List<MusicCollection> collections;
        public List<AlbumInfo> promotionAlbums;
    }

    public boolean isLoggedIn() {
        return UserSession.getInstance().isBind();
    }

    public void loadRecommend() {
        boolean requesting;
        AsyncSubject<RecommendData> subject;
        synchronized (this) {
            // A subject that exists and has not failed is reused, whether it is still loading or
            // done, so a repeat call only adds a subscriber. For example, a second call made
            // during the first fetch does not fetch again. After a failure, a new subject and a
            // new fetch replace the old ones.
            requesting = recommendSubject != null && !recommendSubject.hasThrowable();
            if (!requesting) {
                recommendSubject = AsyncSubject.create();
            }
            subject = recommendSubject;
        }
        if (!requesting) {
            // The fetch's own subscription is not added to subscriptions. onUnbind therefore stops
            // delivery to the subscriber, but the subject can still receive the result and keep it
            // for the next loadRecommend.
            dataManager.loadAfterLogin()
                    .compose(RxUtils.<RecommendData>applySchedulers())
                    .subscribe(subject);
        }
        // Subscribes outside the lock. AsyncSubject emits its last value only on completion, so a
        // subscriber added after completion still receives it.
        subscriptions.add(subject.subscribe(new RecommendSubscriber()));
    }

    /**
     * Every click handler reads the data through take(1) on the subject. It acts only after a load
     * has completed and needs loadRecommend to have set recommendSubject.
     */
    public void onDailySongClick(final int position) {
        recommendSubject.take(1)
                .map(new Func1<RecommendData, List<SongInfo>>() {
                    @Override
                    public List<SongInfo> call(RecommendData recommendData) {
                        return recommendData.dailySongs;
                    }
                })
                .subscribe(new SimpleObserver<List<SongInfo>>() {
                    @Override
                    public void onNext(List<SongInfo> songInfos) {
                        // Plays the whole daily list, starting at the tapped song.
                        ShareHelper2.getInstance().playSongs(songInfos, position);
                    }
                });
    }

    public boolean onDailySongLongClick(View targetView, final int position) {
        // Without the sidebar, the long press is not consumed and false is returned. With it, true
        // is returned at once, and the drag starts when the data arrives.
        if (!DragHelper.getInstance().isSidebarShowing()) {
            return false;
        }
        final View view = targetView;
        recommendSubject.take(1)
                .map(new Func1<RecommendData, List<SongInfo>>() {
                    @Override
                    public List<SongInfo> call(RecommendData recommendData) {
                        return recommendData.dailySongs;
                    }
                })
                .subscribe(new SimpleObserver<List<SongInfo>>() {
                    @Override
                    public void onNext(List<SongInfo> songInfos) {
                        SongInfo song = songInfos.get(position);
                        DragHelper.getInstance().dragSong(view, song);
                    }
                });
        return true;
    }

    public void onRankClick(final int position) {
        recommendSubject.take(1)
                .map(new Func1<RecommendData, List<SongInfo>>() {
                    @Override
                    public List<SongInfo> call(RecommendData recommendData) {
                        // Positions 0 to 4 play the hot songs starting at the tapped one. Position
                        // 5 or higher maps to null, which the observer turns into opening the rank
                        // list page.
                        if (position >= 5) {
                            return null;
                        }
                        return recommendData.hotSongs;
                    }
                })
                .subscribe(new SimpleObserver<List<SongInfo>>() {
                    @Override
                    public void onNext(List<SongInfo> songInfos) {
                        if (songInfos == null) {
                            getView().startRankListDetailFragment();
                        } else {
                            ShareHelper2.getInstance().playSongs(songInfos, position);
                        }
                    }
                });
    }

    public boolean onHotSongLongClick(View targetView, final int position) {
        if (!DragHelper.getInstance().isSidebarShowing()) {
            return false;
        }
        final View view = targetView;
        recommendSubject.take(1)
                .map(new Func1<RecommendData, List<SongInfo>>() {
                    @Override
                    public List<SongInfo> call(RecommendData recommendData) {
                        // Uses the same position limit as onRankClick, but here a position of 5 or
                        // higher does nothing, and true is still returned.
                        if (position >= 5) {
                            return null;
                        }
                        return recommendData.hotSongs;
                    }
                })
                .subscribe(new SimpleObserver<List<SongInfo>>() {
                    @Override
                    public void onNext(List<SongInfo> songInfos) {
                        if (songInfos == null) {
                            return;
                        }
                        SongInfo song = songInfos.get(position);
                        DragHelper.getInstance().dragSong(view, song);
                    }
                });
        return true;
    }

    /**
     * The collection and album handlers call get(position) on the lists as shown, so position must
     * be within the list the view received.
     */
    public void onCollectionClick(final int position) {
        recommendSubject.take(1)
                .map(new Func1<RecommendData, MusicCollection>() {
                    @Override
                    public MusicCollection call(RecommendData recommendData) {
                        return recommendData.collections.get(position);
                    }
                })
                .subscribe(new SimpleObserver<MusicCollection>() {
                    @Override
                    public void onNext(MusicCollection musicCollection) {
                        getView().startCollectDetailFragment(musicCollection.getCollectionId(), musicCollection.getUserId());
                    }
                });
    }

    public boolean onCollectionLongClick(View targetView, final int position) {
        if (!DragHelper.getInstance().isSidebarShowing()) {
            return false;
        }
        final View view = targetView;
        recommendSubject.take(1)
                .map(new Func1<RecommendData, MusicCollection>() {
                    @Override
                    public MusicCollection call(RecommendData recommendData) {
                        return recommendData.collections.get(position);
                    }
                })
                .subscribe(new SimpleObserver<MusicCollection>() {
                    @Override
                    public void onNext(MusicCollection musicCollection) {
                        DragHelper.getInstance().dragCollection(view, musicCollection);
                    }
                });
        return true;
    }

    public void onAlbumClick(final int position) {
        recommendSubject.take(1)
                .map(new Func1<RecommendData, AlbumInfo>() {
                    @Override
                    public AlbumInfo call(RecommendData recommendData) {
                        return recommendData.promotionAlbums.get(position);
                    }
                })
                .subscribe(new SimpleObserver<AlbumInfo>() {
                    @Override
                    public void onNext(AlbumInfo albumInfo) {
                        getView().startAlbumDetailFragment(albumInfo.getAlbumId(), albumInfo.getArtistId());
                    }
                });
    }

    public boolean onAlbumLongClick(View targetView, final int position) {
        if (!DragHelper.getInstance().isSidebarShowing()) {
            return false;
        }
        final View view = targetView;
        recommendSubject.take(1)
                .map(new Func1<RecommendData, AlbumInfo>() {
                    @Override
                    public AlbumInfo call(RecommendData recommendData) {
                        return recommendData.promotionAlbums.get(position);
                    }
                }).subscribe(new SimpleObserver<AlbumInfo>() {
            @Override
            public void onNext(AlbumInfo albumInfo) {
                DragHelper.getInstance().dragAlbum(view, albumInfo);
            }
        });
        return true;
    }

    private void startBannerAutoScroll() {
        // CompositeSubscription.remove also unsubscribes, so the previous poll stops and only one
        // tick stream drives the pager.
        if (bannerScroller != null) {
            subscriptions.remove(bannerScroller);
        }
        bannerScroller =
            dataManager.createPollTicks()
                .subscribe(new SimpleObserver<Long>() {
                    @Override
                    public void onNext(Long aLong) {
                        // Paused by user action, do nothing.
                        if (paused) {
                            return;
                        }
                        if (bannerPager != null) {
                            int currentItem = bannerPager.getCurrentItem();
                            // The direction changes only at the ends. With 3 banners, item 0 sets
                            // forward and item 2 sets backward, and item 1 keeps whichever
                            // direction was last set.
                            if (currentItem == 0) {
                                autoScroll = true;
                            } else if (currentItem == bannerCount - 1) {
                                autoScroll = false;
                            }

                            if (autoScroll) {
                                getView().refreshBannerForward();
                            } else {
                                getView().refreshBannerBackWord();
                            }
                        } else {
                            // With no pager set, the current item is unknown, so every tick moves
                            // forward.
                            getView().refreshBannerForward();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        paused = true;
                        e.printStackTrace();
                        // shall NOT auto play when exception.
                    }
                });
        subscriptions.add(bannerScroller);
    }

    public void reportTopBannerExposure(CachedBanner cachedBanner) {
        // A banner is reported only if it has a cache entry, the view says the top banner is
        // visible and it is not already in exposedBanners. The list is created here when it is
        // null or empty.
        if (exposedBanners != null && exposedBanners.size() > 0) {
            if (!exposedBanners.contains(cachedBanner) && cachedBanner != null &&
                    cachedBanner.getCacheEntry() != null && getView().getTopBannerLocalVisibleRect()) {
                AdReporter.reportAdExposure(cachedBanner.getCacheEntry());
                exposedBanners.add(cachedBanner);
            }
        } else {
            if (cachedBanner != null && cachedBanner.getCacheEntry() != null && getView().getTopBannerLocalVisibleRect()) {
                AdReporter.reportAdExposure(cachedBanner.getCacheEntry());
                exposedBanners = new ArrayList<>();
                exposedBanners.add(cachedBanner);
            }
        }
    }

    /**
     * Only the first middle banner is reported, and only once per result, because
     * RecommendSubscriber.onNext sets the flag again. The cast requires that entry to be a
     * CachedBanner.
     */
    public void reportMiddleBannerExposure() {
        if (middleBannerPending) {
            if (middleAdBanners != null && middleAdBanners.size() > 0) {
                CachedBanner cachedBanner = (CachedBanner) middleAdBanners.get(0);
                if (cachedBanner != null && cachedBanner.getCacheEntry() != null && getView().getMiddleBannerLocalVisibleRect()) {
                    AdReporter.reportAdExposure(cachedBanner.getCacheEntry());
                    middleBannerPending = false;
                }
            }
        }
    }

    /**
     * Cancelling the timer stops an earlier pending resume from clearing this new pause.
     */
    public void pauseBannerAutoScroll() {
        RxUtils.unsubscribeSafely(bannerTimer);
        paused = true;
    }

    /**
     * Works with pauseBannerAutoScroll: five seconds after this call, paused is cleared, unless a
     * pause cancels the timer first or onUnbind clears it.
     */
    public void resumeBannerAfterDelay() {
        // delay 5sec for resume
        bannerTimer = Observable.timer(5, TimeUnit.SECONDS)
                .subscribe(new SimpleObserver<Long>() {
                    @Override
                    public void onNext(Long aLong) {
                        paused = false;
                    }
                });
        subscriptions.add(bannerTimer);
    }

    /**
     * Only the page position is kept; the next result shows the carousel starting from it.
     */
    public void onBannerPageChanged(float positionOffset, int position) {
        currentBanner = position;
    }

    /**
     * Until a pager is set, auto scroll always moves forward.
     */
    public void setBannerPager(ViewPager bannerPager) {
        this.bannerPager = bannerPager;
    }

    @Override
    public void onBind() {
        super.onBind();
        // The bus subscription is stored under this presenter, and onDestroy removes it.
        subscribeRefreshEvent();
    }

    @Override
    public void onDestroy() {
        // The bus subscription is removed first. The cached data is then dropped under the same
        // lock that loadRecommend uses, so the next load fetches again.
        RxBus.getInstance().unsubscribe(this);
        synchronized (this) {
          clearRecommendSubject();
        }
    }

    @Override
    public void onUnbind() {
      super.onUnbind();
      // Stops result delivery, banner ticks, the resume timer and any radio request. The subject
      // and its fetch are left running.
      subscriptions.clear();
    }

    @Override
    public void onRefresh() {
        // If a result is already held by the subject, the subscriber gets it without a new fetch,
        // and onCompleted hides the loading view.
        getView().showLoading();
        loadRecommend();
    }

    private void subscribeRefreshEvent() {
        // Any String posted on the bus triggers a refresh, which drops the cached result so the
        // page is requested again. Errors on the bus stream are ignored.
        Subscription subscription = RxBus.getInstance().toObservable(String.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                               @Override
                               public void call(String str) {
                                   synchronized (NetRecommendPresenter.this) {
                                       clearRecommendSubject();
                                   }
                                   onRefresh();
                               }
                           }, new Action1<Throwable>() {
                               @Override
                               public void call(Throwable throwable) {
                               }
                           }
                );
        // Keyed by this presenter so that onDestroy can remove it.
        RxBus.getInstance().addSubscription(this, subscription);
    }

    public void startMeRadio(final Context context){
        Subscription guessSongSubscription = HomeDataRepository.getInstance().getGuessRadios()
                .map(new Func1<List<SongInfo>, List<SongInfo>>() {
                    @Override
                    public List<SongInfo> call(List<SongInfo> songInfos) {
                        // Keeps only songs that are playable and not marked as unliked for the
                        // given context.
                        List<SongInfo> unlikeSongInfos = new ArrayList<SongInfo>();
                        for (SongInfo songInfo : songInfos) {
                            if (ShareHelper2.isPlayable(songInfo) && !ShareHelper2.getInstance().isUnlikedSong(context, songInfo.getSongId())) {
                                unlikeSongInfos.add(songInfo);
                            }
                        }
                        return unlikeSongInfos;
                    }
                })
                .compose(RxUtils.<List<SongInfo>>applySchedulers())
                .subscribe(new Subscriber<List<SongInfo>>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        getView().showProgressDialog();
                    }

                    @Override
                    public void onCompleted() {
                        getView().dismissProgressDialog();
                        // meRadioPlay is called after onNext has finished, even when no songs were
                        // queued.
                        getView().meRadioPlay();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.error("getGuessSongs onError ...");
                        getView().dismissProgressDialog();
                        Logger.error("get radio error:  " + e.getMessage());
                    }

                    @Override
                    public void onNext(List<SongInfo> songInfos) {
                        // A null or empty list queues nothing and shows a toast instead.
                        if (songInfos != null && songInfos.size() > 0) {
                            getView().hideLoading();
                            Logger.info("init me radio songs with size:  " + songInfos.size());
                            MusicUtils2.playSongQueue(SmartisanApplication.getApplication(), songInfos);
                        } else {
                            getView().hideLoading();
                            Context appContext = SmartisanApplication.getApplication();
                            MusicUtils2.showToast(appContext, appContext.getResources().getString(R.string.no_songs_to_play));
                            Logger.error(" no songs to playing in current radio");
                        }
                    }
                });

        // Added to subscriptions so that onUnbind cancels a radio request that is still pending.
        subscriptions.add(guessSongSubscription);

    }
}
