/*
 * Loads the music home page as RxJava 1 Observables built on the service returned by
 * CloudServiceProvider.getCloudService(). Most section getters wrap one blocking service call in
 * Observable.create, so the call runs only when something subscribes, on that subscriber's thread,
 * and emits its list or an error. zipHomeSections subscribes to all eight sections and merges
 * their first items into one NetRecommendPresenter.RecommendData. loadAfterLogin runs autoLogin
 * first and starts that fetch only when it finishes, so session changes made during login are in
 * place before any section request goes out.
 */
package app.data2;

import android.text.TextUtils;

import app.music.util.RxUtils;

import app.cloud.bean.AlbumInfo;
import app.cloud.bean.Chart;
import app.cloud.bean.CloudEntry;
import app.cloud.bean.MusicCollection;
import app.cloud.bean.SongInfo;
import app.cloud.bean.UserProfile;
import app.account.CloudServiceProvider;
import app.presenter.NetRecommendPresenter;
import app.music.util.Logger;

import com.mitara.music.SmartisanApplication;
import com.mitara.music.cloudservice.Bean.BannerInterface;

import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;
import rx.functions.Func8;

public class HomePageManager {

    /**
     * Created eagerly when the class loads and returned by getInstance; the field is public and
     * non-final, so getInstance returns whatever it holds at call time.
     */
    public static HomePageManager instance = new HomePageManager();

    public static HomePageManager getInstance() {
        return instance;
    }

    public Observable<NetRecommendPresenter.RecommendData> loadAfterLogin() {
        // autoLogin emits true from its finally block whatever happened during login, so flatMap
        // starts the home page fetch exactly once per subscription, even when login was skipped or
        // failed.
        return autoLogin().flatMap(new Func1<Boolean, Observable<NetRecommendPresenter.RecommendData>>() {
            @Override
            public Observable<NetRecommendPresenter.RecommendData> call(Boolean s) {
                // The Boolean is ignored; fetchHomePage returns a raw Observable, which is the
                // zipHomeSections stream of RecommendData.
                return HomePageManager.fetchHomePage(HomePageManager.this);
            }
        });
    }

    /**
     * Calls getBanners with a null argument; zipHomeSections stores the emitted list as
     * RecommendData.topBanners.
     */
    public final Observable<List<BannerInterface>> getBanners() {
        // No scheduler is applied here, so the blocking service call runs on whichever thread
        // subscribes unless the caller adds subscribeOn.
        Observable<List<BannerInterface>> observable = Observable.create(new Observable.OnSubscribe<List<BannerInterface>>() {
            @Override
            public void call(Subscriber<? super List<BannerInterface>> subscriber) {
                try {
                    subscriber.onNext(CloudServiceProvider.getCloudService().getBanners(null));
                } catch (Throwable pe) {
                    pe.printStackTrace();
                    subscriber.onError(pe);
                } finally {
                    subscriber.onCompleted();
                }
            }
        });
        return observable;
    }

    public final Observable<List<BannerInterface>> getTopAdBanners() {
        return Observable.create(new Observable.OnSubscribe<List<BannerInterface>>() {
            @Override
            public void call(Subscriber<? super List<BannerInterface>> subscriber) {
                try {
                    // Unlike getBanners, this hands the subscriber itself to getAdBanners, which
                    // then does the emitting; this block only reports exceptions that the call
                    // throws synchronously. The integer argument is the only difference between
                    // the three ad getters.
                    CloudServiceProvider.getCloudService().getAdBanners(subscriber, 11482);
                } catch (Throwable pe) {
                    pe.printStackTrace();
                    subscriber.onError(pe);
                }
            }
        });
    }

    public final Observable<List<BannerInterface>> getMiddleAdBanners() {
        return Observable.create(new Observable.OnSubscribe<List<BannerInterface>>() {
            @Override
            public void call(Subscriber<? super List<BannerInterface>> subscriber) {
                try {
                    // Same pattern as getTopAdBanners with another slot argument; zipHomeSections
                    // keeps this list apart as RecommendData.middleAdBanners.
                    CloudServiceProvider.getCloudService().getAdBanners(subscriber, 11486);
                } catch (Throwable pe) {
                    pe.printStackTrace();
                    subscriber.onError(pe);
                }
            }
        });
    }

    public final Observable<List<BannerInterface>> getBottomAdBanners() {
        return Observable.create(new Observable.OnSubscribe<List<BannerInterface>>() {
            @Override
            public void call(Subscriber<? super List<BannerInterface>> subscriber) {
                try {
                    // Same pattern again; in zipHomeSections this list is appended to the end of
                    // the top ad list.
                    CloudServiceProvider.getCloudService().getAdBanners(subscriber, 11483);
                } catch (Throwable pe) {
                    pe.printStackTrace();
                    subscriber.onError(pe);
                }
            }
        });
    }

    /**
     * Emits the collects field of the response's data, which zipHomeSections stores as
     * RecommendData.collections.
     */
    public final Observable<List<MusicCollection>> getRecommendCollections() {
        Observable<List<MusicCollection>> observable = Observable.create(new Observable.OnSubscribe<List<MusicCollection>>() {
            @Override
            public void call(Subscriber<? super List<MusicCollection>> subscriber) {
                try {
                    // If the response or its data is null, the chained access throws
                    // NullPointerException, and the catch turns that into onError instead of a
                    // crash.
                    subscriber.onNext(CloudServiceProvider.getCloudService().getRecommendCollections(1, 6).getData().collects);
                } catch (Throwable pe) {
                    pe.printStackTrace();
                    subscriber.onError(pe);
                } finally {
                    subscriber.onCompleted();
                }
            }
        });
        return observable;
    }

    public final Observable<List<AlbumInfo>> getRecommendAlbums() {
        Observable<List<AlbumInfo>> observable = Observable.create(new Observable.OnSubscribe<List<AlbumInfo>>() {
            @Override
            public void call(Subscriber<? super List<AlbumInfo>> subscriber) {
                try {
                    // The service result is emitted unchanged and becomes
                    // RecommendData.promotionAlbums.
                    subscriber.onNext(CloudServiceProvider.getCloudService().getRecommendAlbums());
                } catch (Throwable pe) {
                    pe.printStackTrace();
                    subscriber.onError(pe);
                } finally {
                    subscriber.onCompleted();
                }
            }
        });
        return observable;
    }

    public final Observable<List<SongInfo>> getRecommendSongs(){
        // Reuses RankRepository's hot-song chart rather than a separate service call; map keeps
        // only the chart's songs, and any chart error passes straight through to the zip.
        return RankRepository.getInstance().getHotSongRankDetail().map(new Func1<Chart, List<SongInfo>>() {
            public List<SongInfo> call(Chart chart) {
                return chart.getSongs();
            }
        });
    }

    public final Observable<List<SongInfo>> getDailySongs() {
        return Observable.create(new Observable.OnSubscribe<List<SongInfo>>() {
            public void call(Subscriber<? super List<SongInfo>> subscriber) {
                try {
                    // The service may return more songs than the home page shows, so the list is
                    // trimmed below; a null list throws on size() and reaches the subscriber
                    // through onError.
                    List<SongInfo> songs = CloudServiceProvider.getCloudService().getRecommendDailySongs(1, 3);
                    // 最多保留三首
                    if (songs.size() > 3) {
                        // subList gives a view of indices 0 to 2 backed by the original list; a
                        // response of 5 songs emits the first 3, and a response of 2 passes
                        // through untouched.
                        songs = songs.subList(0, 3);
                    }
                    subscriber.onNext(songs);
                } catch (Throwable pe) {
                    pe.printStackTrace();
                    subscriber.onError(pe);
                } finally {
                    subscriber.onCompleted();
                }
            }
        });
    }

    /**
     * Errors are only printed and never sent to onError, so chains such as loadAfterLogin always
     * continue with the single true emitted in finally.
     */
    public final Observable<Boolean> autoLogin() {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                try {
                    // Runs before the logged-in check, so while the local-login flag stays set the
                    // backup-and-clear step repeats on every subscription, even for a user who is
                    // already logged in.
                    if (UserSession.getInstance().isLocalLoggedIn()) {
                        Logger.info("NetMainPageManager", "Delete the data of xiami");
                        //删除虾米所有的数据
                        boolean backupSongSuccess = CollectionBackupManager.getInstance().backupXiamiSongs();
                        // The tables below are cleared only when both backups succeeded; otherwise
                        // the flag stays set and the cleanup is tried again later.
                        boolean backupAlbumSuccess = CollectionBackupManager.getInstance().backupXiamiAlbums();
                        Logger.debug("prepare backupSongSuccess:" + backupSongSuccess + " backupAlbumSuccess:" + backupAlbumSuccess);
                        if (backupSongSuccess && backupAlbumSuccess) {
                            CollectionBackupManager.getInstance().clearAllTables();
                            // Clearing the flag stops this cleanup from running again until the
                            // flag is set.
                            UserSession.getInstance().setLocalLogin(false);
                        }
                    }


                    // The early returns still pass through finally, so the subscriber receives
                    // true and completes on these paths as well.
                    if (UserSession.getInstance().isLogined()) {
                        Logger.info("NetMainPageManager", "Login already");
                        return;
                    }

                    if (!UserSession.getInstance().isAutoLogin()) {
                        Logger.info("NetMainPageManager", "No automatic login required");
                        return;
                    }

                    // The token comes from the separate cloud app, read through the application
                    // instance; a null or empty token means no cloud session, and the code only
                    // logs that case.
                    String accessToken = CloudServiceProvider.getCloudService().getAccessTokenFromCloudApp(SmartisanApplication.getApplication());
                    if (!TextUtils.isEmpty(accessToken)) {
                        CloudEntry userInfo = CloudServiceProvider.getCloudService().getUserInfo(accessToken);
                        if (userInfo != null) {
                            // The token is stored before the member lookup, so it stays saved even
                            // when the flow below ends on the binding path.
                            UserSession.getInstance().saveUserAccessToken(accessToken);
                            UserProfile memberInfo = CloudServiceProvider.getCloudService().getMemberInfo(userInfo.getOpenid());
                            //获取不到登录信息，则需要进行绑定操作
                            if (memberInfo == null) {
                                Logger.info("NetMainPageManager", "Require binding");
                                // Only the user info is kept on this path; member info is not set,
                                // which leaves the account waiting for binding.
                                UserSession.getInstance().setUserInfo(userInfo);
                                return;
                            }
                            UserSession.getInstance().saveUserAccessToken(accessToken);
                            UserSession.getInstance().setUserInfo(userInfo);
                            UserSession.getInstance().setMemberInfo(memberInfo);
                            Logger.info("NetMainPageManager", "Automatic login success");
                        } else {
                            Logger.info("NetMainPageManager", "cannot get UserInfo");
                        }
                    } else {
                        Logger.info("NetMainPageManager", "Cloud may not login");
                    }
                } catch (Throwable pe) {
                    pe.printStackTrace();
                } finally {
                    subscriber.onNext(true);
                    subscriber.onCompleted();
                }
            }
        });
    }

    public Observable<Long> createPollTicks() {
        // Emits 0, 1, 2 and so on every 5 seconds, starting 5 seconds after subscription, and
        // never completes, so the subscriber must unsubscribe to stop the ticks.
        return Observable.interval(5L, 5L, TimeUnit.SECONDS)
                         .compose(RxUtils.<Long>applySchedulers());
    }

    /**
     * Static helper that takes the manager as an argument; its raw Observable type means callers
     * get no generic type checking on the result.
     */
    public static Observable fetchHomePage(HomePageManager netMainPageManager) {
        return netMainPageManager.zipHomeSections();
    }

    public final Observable<NetRecommendPresenter.RecommendData> zipHomeSections() {
        // zip subscribes to all eight sections and calls the combiner once, when each has emitted
        // its first item; an error from any one section fails the whole home page, because no
        // section has its own fallback.
        return Observable.zip(getBanners(), getRecommendCollections(), getDailySongs(), getRecommendSongs(), getRecommendAlbums(),
                getMiddleAdBanners(), getTopAdBanners(), getBottomAdBanners(), new Func8<List<BannerInterface>, List<MusicCollection>,
                        List<SongInfo>, List<SongInfo>, List<AlbumInfo>, List<BannerInterface>, List<BannerInterface>, List<BannerInterface>, NetRecommendPresenter.RecommendData>() {
                    @Override
                    public NetRecommendPresenter.RecommendData call(List<BannerInterface> banners, List<MusicCollection> collections,
                                                                    List<SongInfo> dailyMusicInfoList,
                                                                    List<SongInfo> recommendMusicInfoList,
                                                                    List<AlbumInfo> promotionalPlaybills,
                                                                    List<BannerInterface> middleAdBanners,
                                                                    List<BannerInterface> topAdBanners, List<BannerInterface> bottomAdBanners) {
                        NetRecommendPresenter.RecommendData recommendData = new NetRecommendPresenter.RecommendData();
                        recommendData.topBanners = banners;
                        recommendData.collections = collections;
                        recommendData.dailySongs = dailyMusicInfoList;
                        recommendData.hotSongs = recommendMusicInfoList;
                        recommendData.promotionAlbums = promotionalPlaybills;
                        // Mutates the top ad list in place so that bottom ads follow top ads: top
                        // [A, B] and bottom [C] give extraBanners [A, B, C]. A null list here
                        // throws inside zip and reaches the subscriber as onError.
                        topAdBanners.addAll(bottomAdBanners);
                        recommendData.extraBanners = topAdBanners;
                        recommendData.middleAdBanners = middleAdBanners;
                        return recommendData;
                    }
                });
    }
}
