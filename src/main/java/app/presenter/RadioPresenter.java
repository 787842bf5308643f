/*
 * Runs the radio home screen: loading sections and banners, starting radio playback and
 * auto-scrolling the banner pager. loadBanners fetches home data once through a shared
 * AsyncSubject, and RadioSubscriber shows the sections, merges top and middle banners and starts
 * the scroll ticker. The radio methods fetch a song list that SongsSubscriber plays from its first
 * song while storing the radio id and size flag in preferences. Work lives in one composite
 * created in onCreate and cleared in onStop, and any String posted on RxBus reruns onStart so
 * banners reload. Auto-scroll follows a poll ticker, is stopped by pauseBanner and resumes five
 * seconds after startBannerTimer.
 */
package app.presenter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import app.cloud.radio.RadioCategory;
import app.cloud.bean.CachedBanner;
import app.cloud.bean.SongInfo;
import app.data2.CoverTransition;
import app.data2.HomeDataRepository;
import app.data2.HomePageManager;
import app.data2.ShareHelper2;
import app.data2.SimpleObserver;
import app.data2.UserSession;
import app.music.util.AdReporter;
import app.music.util.BannerMerger;
import app.music.util.Logger;
import app.music.util.MusicUtils2;
import app.music.util.PrefUtils;
import app.music.util.RxBus;
import app.music.util.RxUtils;

import com.mitara.music.R;
import com.mitara.music.SmartisanApplication;
import com.mitara.music.cloudservice.Bean.BannerInterface;
import com.mitara.music.mvp.views.RadioView;

import java.util.ArrayList;
import java.util.HashMap;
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

public class RadioPresenter extends BasePresenter<RadioView> {

    /**
     * Top and middle banners are merged for the pager; bottom banners reach showResult only when
     * the user is not unsupported.
     */
    public static class RadioData {
        public List<RadioSection> sections;

        public List<BannerInterface> topBanners;
        public List<BannerInterface> middleBanners;
        public List<BannerInterface> bottomBanners;
    }

    public static class RadioSection {
        public int radioId;
        public List<RadioCategory> songs;
        public List<RadioCategory> songIds;

        /**
         * Both lists start empty rather than null.
         */
        public RadioSection() {
            songs = new ArrayList<RadioCategory>();
            songIds = new ArrayList<RadioCategory>();
        }
    }

    /**
     * Null until onCreate; every load method adds to it, so none may run before onCreate.
     */
    protected CompositeSubscription subscriptions = null;

    /**
     * The same map goes to every getHomeData call and lives as long as the presenter.
     */
    private SparseArray<HashMap<String,Integer>> indexCache =  new SparseArray<>();

    /**
     * Main-looper handler, so refreshRunnable starts on the UI thread and onStop can drop it while
     * pending.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            // Recommended radios are tagged -2, and that value is stored as radio_id once they
            // play.
            Subscription subscription = HomeDataRepository.getInstance().getRecommendedRadios().
                    compose(RxUtils.<List<SongInfo>>applySchedulers()).
                    subscribe(new SongsSubscriber(-2L, false));
            subscriptions.add(subscription);
        }
    };

    /**
     * Guess radios are tagged -1. As in delayedLoad and playRadio, the progress dialog shows only
     * while the cover transition is disabled.
     */
    public void loadRadioSongs() {
        if (!CoverTransition.getInstance().isEnabled()) {
            getView().showProgressDialog();
        }
        Subscription subscription = HomeDataRepository.getInstance().getGuessRadios().
                compose(RxUtils.<List<SongInfo>>applySchedulers()).
                subscribe(new SongsSubscriber(-1L, false));
        subscriptions.add(subscription);
    }

    public void delayedLoad() {
        if (!CoverTransition.getInstance().isEnabled()) {
            getView().showProgressDialog();
        }

        // Removing first restarts the delay: calls at 0 ms and 500 ms give a single request at
        // 1300 ms.
        handler.removeCallbacks(refreshRunnable);
        handler.postDelayed(refreshRunnable,
                800L);
    }

    /**
     * Carries the radio id and size flag to store once playback starts; the isUnsubscribed checks
     * keep results arriving after onStop's clear away from the view.
     */
    private class SongsSubscriber extends Subscriber<List<SongInfo>> {

        private long radioId = 0;
        private boolean isBig = false;

        public SongsSubscriber(long radioId, boolean isBig) {
            this.radioId = radioId;
            this.isBig = isBig;
        }

        @Override
        public void onCompleted() {
            if (!isUnsubscribed()) {
                getView().dismissProgressDialog();
            }
        }

        @Override
        public void onError(Throwable e) {
            if (!isUnsubscribed()) {
                CoverTransition.getInstance().expandOpenView();
                getView().hideLoading();
            }
        }

        @Override
        public void onNext(List<SongInfo> songs) {
            if (!isUnsubscribed()) {
                CoverTransition.getInstance().expandOpenView();
                if (songs != null && songs.size() > 0) {

                    // prefs is set in onCreate. The ids are saved only when there are songs, so an
                    // empty result leaves the previously stored radio in place.
                    PrefUtils.putLong(prefs, "radio_id", radioId);
                    PrefUtils.putBoolean(prefs, "is_big_radio", isBig);
                    getView().hideLoading();
                    MusicUtils2.playSongList(SmartisanApplication.getApplication(), songs, 0);
                } else {
                    // A null or empty list ends in a toast instead of playback.
                    getView().hideLoading();
                    Context context = SmartisanApplication.getApplication();
                    MusicUtils2.showToast(context, context.getResources().getString(R.string.no_song_to_play));
                    Logger.logWarn(" no songs to playing in current radio");
                }
            }
        }
    }

    private SharedPreferences prefs;

    public void playRadio(final Context context, final long radioId, final boolean isBig) {
        if (!CoverTransition.getInstance().isEnabled()) {
            getView().showProgressDialog();
        }
        Subscription subscription = HomeDataRepository.getInstance().getRadioDetailSongs(radioId).
                map(new Func1<List<SongInfo>, List<SongInfo>>() {
                    @Override
                    public List<SongInfo> call(List<SongInfo> songInfos) {
                        List<SongInfo> songs = new ArrayList<>();
                        for (SongInfo song : songInfos) {
                            if (ShareHelper2.isPlayable(song)) {
                                if(ShareHelper2.getInstance().isUnlikedSong(context, song.getSongId())) {
                                    continue;
                                }
                                songs.add(song);
                            }
                        }
                        return songs;
                    }
                }).
                compose(RxUtils.<List<SongInfo>>applySchedulers()).
                subscribe(new SongsSubscriber(radioId, isBig));
        subscriptions.add(subscription);
    }

    private class RadioSubscriber extends Subscriber<RadioData> {
        @Override
        public void onCompleted() {
            if (!isUnsubscribed()) {
                // NOP
            }
        }

        @Override
        public void onError(Throwable e) {
            if (!isUnsubscribed()) {
                getView().showNoResult();
            }
        }

        @Override
        public void onNext(RadioData data) {
            if (!isUnsubscribed()) {
                if (data != null) {
                    // banners is what the pager and cacheVisibleBanner index into.
                    banners = BannerMerger.mergeBanners(data.topBanners, data.middleBanners);

                    if (!UserSession.getInstance().isUnsupported()) {
                        getView().showResult(data.sections, data.bottomBanners);
                    } else {
                        getView().showResult(data.sections, null);
                    }

                    // visibleBanners becomes a new empty list, so each load reports banner
                    // exposures again.
                    bannerCount = banners.size();
                    visibleBanners = new ArrayList<CachedBanner>();

                    // Clamps a stale index: a stored index 4 with 3 banners restarts at 0.
                    if (bannerIndex >= bannerCount) {
                        bannerIndex = 0;
                    }

                    getView().showBanner(banners, bannerIndex);

                    // Restarts the ticker so it uses the new bannerCount.
                    scheduleBannerScroll();
                } else {
                    getView().showNoResult();
                }
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (null == subscriptions) {
            subscriptions = new CompositeSubscription();
        }

        prefs = SmartisanApplication.getApplication().getSharedPreferences(
                "com.smartisan.music_radio_id", Context.MODE_PRIVATE);
        // The bus subscription sits outside the composite, so onStop's clear does not stop it;
        // onDestroy removes it.
        subscribeRadioChanges();
    }

    @Override
    public void onDestroy() {
        RxBus.getInstance().unsubscribe(this);

        synchronized (this) {
            // Dropping the subject under the lock loadBanners uses means the next loadBanners
            // starts a fresh request.
            resetBannerSubject();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        loadBanners();
    }

    @Override
    public void onStop() {
        super.onStop();
        // A null token removes every pending callback, including a delayed refresh.
        handler.removeCallbacksAndMessages(null);
        subscriptions.clear();
        getView().hideLoading();
    }

    /**
     * Any String posted on the bus reruns onStart, which reloads banners; errors are swallowed.
     */
    private void subscribeRadioChanges() {
        Subscription subscription = RxBus.getInstance().
                toObservable(String.class).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Action1<String>() {
                    @Override
                    public void call(String s) {
                        onStart();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                    }
                });
        RxBus.getInstance().addSubscription(this, subscription);
    }

    // Banner stuff
    private List<CachedBanner> visibleBanners;
    private ViewPager bannerPager;
    private Subscription bannerTimer;
    private Subscription bannerScroll;
    private boolean bannerForward;
    private boolean bannerPaused;
    /**
     * Adapter index of the page the view reports as current, read by cacheVisibleBanner.
     */
    private int bannerPosition;

    public void setBannerPosition(int bannerPosition) {
        this.bannerPosition = bannerPosition;
    }

    private int bannerCount;
    /**
     * Page shown after a load, set by the view and clamped in RadioSubscriber.
     */
    private int bannerIndex;

    public void setBannerIndexValue(int index) {
        bannerIndex = index;
    }

    private List<BannerInterface> banners;

    public void setBannerPager(ViewPager pager) {
        bannerPager = pager;
    }

    /**
     * Reports an ad exposure for the current page only when the top banner is visible and the page
     * holds a CachedBanner with a cache entry. Banners already in visibleBanners are skipped, so
     * each is reported once per load. Before the first load visibleBanners is null, so the banner
     * is reported on each call without being recorded.
     */
    public void cacheVisibleBanner() {
        if (getView().getTopBannerLocalVisibleRect()) {
            BannerInterface banner = getView().getBannerAdapter().getBanners().get(bannerPosition);
            if (banner instanceof CachedBanner) {
                CachedBanner cachedBanner = (CachedBanner)banner;
                if (visibleBanners != null && visibleBanners.size() > 0) {
                    if (!visibleBanners.contains(cachedBanner) && cachedBanner != null && cachedBanner.getCacheEntry() != null) {
                        AdReporter.reportAdExposure(cachedBanner.getCacheEntry());
                        visibleBanners.add(cachedBanner);
                    }
                } else {
                    if (cachedBanner != null && cachedBanner.getCacheEntry() != null) {
                        AdReporter.reportAdExposure(cachedBanner.getCacheEntry());
                        if (visibleBanners != null) {
                            visibleBanners.add(cachedBanner);
                        }
                    }
                }
            }
        }
    }

    /**
     * Cancelling the pending resume keeps scrolling paused until startBannerTimer is called again.
     */
    public void pauseBanner() {
        RxUtils.unsubscribeSafely(bannerTimer);
        bannerPaused = true;
    }

    private void scheduleBannerScroll() {
        if (bannerScroll != null) {
            // In RxJava 1, removing from a composite also unsubscribes, so only one ticker runs.
            subscriptions.remove(bannerScroll);
        }
        Subscription subscription = HomePageManager.getInstance().createPollTicks().
                subscribe(new SimpleObserver<Long>() {
                    @Override
                    public void onError(Throwable e) {
                        // After an error the flag stays set until startBannerTimer clears it.
                        bannerPaused = true;
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(Long aLong) {
                        if (!bannerPaused) {
                            if (bannerPager != null) {
                                int position = bannerPager.getCurrentItem();
                                // Ping-pong: with 3 pages it moves 0 to 1 to 2, flips at 2, goes 2
                                // to 1 to 0, and flips again at 0. bannerForward starts false, so
                                // a pager starting mid-list first moves back.
                                if (position == 0) {
                                    // PRESENTER 滚到第一个
                                    bannerForward = true;
                                } else if (position == bannerCount - 1) {
                                    // PRESENTER 滚到最后一个
                                    bannerForward = false;
                                }

                                if (bannerForward) {
                                    getView().refreshBannerForward();
                                } else {
                                    getView().refreshBannerBackWord();
                                }
                            } else {
                                // Without a pager the ends cannot be detected, so it always
                                // scrolls forward.
                                getView().refreshBannerForward();
                            }
                        }
                    }
                });
        bannerScroll = subscription;
        subscriptions.add(subscription);
    }

    public void startBannerTimer() {
        // After 5 seconds the pause flag clears and the next tick scrolls again.
        bannerTimer = Observable.timer(5L, TimeUnit.SECONDS).subscribe(new SimpleObserver<Long>() {
            @Override
            public void onNext(Long seconds) {
                bannerPaused = false;
            }
        });
        subscriptions.add(bannerTimer);
    }

    /**
     * An AsyncSubject emits only its final value on completion and replays it to later
     * subscribers, so one request serves every loadBanners call.
     */
    private AsyncSubject<RadioData> bannerSubject;

    private void resetBannerSubject() {
        bannerSubject = null;
    }

    public void loadBanners() {
        getView().showLoadingView();

        boolean hasRequested;
        AsyncSubject<RadioData> subject;
        synchronized (this) {
            // Reuses the subject unless it is null or failed: a failed load retries on the next
            // call, while a completed one returns cached data until onDestroy.
            if (bannerSubject != null && !bannerSubject.hasThrowable()) {
                hasRequested = true;
            } else {
                bannerSubject = AsyncSubject.create();
                hasRequested = false;
            }
            subject = bannerSubject;
        }

        // only start a new request when no usable result is cached
        if (!hasRequested) {
            // The result reaches the subject 300 ms after the repository emits it.
            HomeDataRepository.getInstance().getHomeData(indexCache).
                    delay(300L, TimeUnit.MILLISECONDS).
                    compose(RxUtils.<RadioData>applySchedulers()).
                    subscribe(subject);
        }

        // Each call adds a new RadioSubscriber; onStop clears it but the cached subject stays.
        subscriptions.add(subject.subscribe(new RadioSubscriber()));
    }
}
