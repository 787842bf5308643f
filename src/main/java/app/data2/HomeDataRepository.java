/*
 * Loads the home screen data. Radio category ids are fetched first, then RadioSectionsFunc
 * requests four category details and RadioSectionsZipFunc turns them into sections with
 * buildSection. getHomeData then zips these sections with four banner lists. The other public
 * methods load single song lists. Each source wraps a blocking cloud call in Observable.create, so
 * the work runs on subscription, on whatever thread the subscriber arranges.
 */
package app.data2;

import android.util.SparseArray;

import com.mitara.music.cloudservice.Bean.BannerInterface;
import com.mitara.music.cloudservice.ICloudService;

import app.account.CloudServiceProvider;
import app.cloud.bean.Radio2;
import app.cloud.bean.SongInfo;
import app.cloud.radio.RadioCategory;
import app.presenter.RadioPresenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func2;

public class HomeDataRepository {
    private static HomeDataRepository instance;

    /**
     * Taken once at construction. The banner methods fetch the service from the provider again on
     * every subscription.
     */
    private ICloudService cloudService;

    public HomeDataRepository() {
        cloudService = CloudServiceProvider.getCloudService();
    }

    public static synchronized HomeDataRepository getInstance() {
        if (instance == null) {
            instance = new HomeDataRepository();
        }
        return instance;
    }

    /**
     * The map's keys are category ids, and each value maps a radio name to a background resource
     * id. buildSection uses it to split each category's radios.
     */
    public Observable<List<RadioPresenter.RadioSection>> getRadioSections(final SparseArray<HashMap<String, Integer>> map) {
        return getRadioCategoryIds().flatMap(new RadioSectionsFunc(this, map));
    }

    /**
     * Copies the radio's songs into a new list and emits an empty list when the detail is null. If
     * getSongs returns null, addAll throws and the error goes to onError.
     */
    public Observable<List<SongInfo>> getRadioDetailSongs(final long radioId) {
        return Observable.create(new Observable.OnSubscribe<List<SongInfo>>() {
            @Override
            public void call(Subscriber<? super List<SongInfo>> subscriber) {
                try {
                    List<SongInfo> songs = new ArrayList<>();
                    Radio2 radio2 = cloudService.getRadioDetail(radioId);
                    if (radio2 != null) {
                        songs.addAll(radio2.getSongs());
                    }
                    subscriber.onNext(songs);
                } catch (Throwable t) {
                    t.printStackTrace();
                    subscriber.onError(t);
                } finally {
                    subscriber.onCompleted();
                }
            }
        });
    }

    public Observable<List<SongInfo>> getRecommendedRadios() {
        return CollectionBackupManager.getInstance().observeSongsByTime();
    }

    /**
     * Each zipWith waits until both sides have emitted, so one RadioData appears only after the
     * sections and all four banner sources arrive. An error in any source fails the whole result.
     */
    public Observable<RadioPresenter.RadioData> getHomeData(final SparseArray<HashMap<String, Integer>> map) {
        return getRadioSections(map).zipWith(getBanners(), new Func2<List<RadioPresenter.RadioSection>, List<BannerInterface>, RadioPresenter.RadioData>() {
            @Override
            public RadioPresenter.RadioData call(List<RadioPresenter.RadioSection> sections,
                                                 List<BannerInterface> banners) {
                RadioPresenter.RadioData data = new RadioPresenter.RadioData();
                data.topBanners = banners;
                data.sections = sections;
                return data;
            }
        }).zipWith(getBottomAdBanners(),
                new Func2<RadioPresenter.RadioData, List<BannerInterface>, RadioPresenter.RadioData>() {
                    @Override
                    public RadioPresenter.RadioData call(RadioPresenter.RadioData radioData, List<BannerInterface> bottomBanners) {
                        radioData.bottomBanners = bottomBanners;
                        return radioData;
                    }
                }
        ).zipWith(getMidAdBanners(), new Func2<RadioPresenter.RadioData, List<BannerInterface>, RadioPresenter.RadioData>() {
            @Override
            public RadioPresenter.RadioData call(RadioPresenter.RadioData data, List<BannerInterface> midBanners) {
                data.middleBanners = midBanners;
                return data;
            }
        }).zipWith(getTopAdBanners(), new Func2<RadioPresenter.RadioData, List<BannerInterface>, RadioPresenter.RadioData>() {
            @Override
            public RadioPresenter.RadioData call(RadioPresenter.RadioData data, List<BannerInterface> topAdBanners) {
                // Top ad banners are appended to the middle list, not stored separately. This
                // relies on getMidAdBanners having emitted a non-null list.
                data.middleBanners.addAll(topAdBanners);
                return data;
            }
        });
    }

    /**
     * Package-private so RadioSectionsFunc can call it once per category id. It emits whatever the
     * service returns, null included.
     */
    Observable<List<Radio2>> getCategoryDetail2(final String id) {
        return Observable.create(new Observable.OnSubscribe<List<Radio2>>() {
            @Override
            public void call(Subscriber<? super List<Radio2>> subscriber) {
                try {
                    subscriber.onNext(cloudService.getCategoryDetail(id));
                } catch (Throwable t) {
                    t.printStackTrace();
                    subscriber.onError(t);
                } finally {
                    subscriber.onCompleted();
                }
            }
        });
    }

    private Observable<SparseArray<String>> getRadioCategoryIds() {
        return Observable.create(new Observable.OnSubscribe<SparseArray<String>>() {
            @Override
            public void call(Subscriber<? super SparseArray<String>> subscriber) {
                try {
                    subscriber.onNext(cloudService.getRadioCategoriesIds());
                } catch (Throwable t) {
                    t.printStackTrace();
                    subscriber.onError(t);
                } finally {
                    subscriber.onCompleted();
                }
            }
        });
    }

    /**
     * The subscriber is handed to getAdBanners, which must emit and complete on its own. Unlike
     * the other sources, this method calls neither onNext nor onCompleted.
     */
    private Observable<List<BannerInterface>> getTopAdBanners() {
        return Observable.create(new Observable.OnSubscribe<List<BannerInterface>>() {
            @Override public void call(Subscriber<? super List<BannerInterface>> subscriber) {
                try {
                    CloudServiceProvider.getCloudService().getAdBanners(subscriber, 11485);
                } catch (Throwable t) {
                    t.printStackTrace();
                    subscriber.onError(t);
                }
            }
        });
    }

    /**
     * Same as getTopAdBanners with a different fixed id.
     */
    private Observable<List<BannerInterface>> getMidAdBanners() {
        return Observable.create(new Observable.OnSubscribe<List<BannerInterface>>() {
            @Override public void call(Subscriber<? super List<BannerInterface>> subscriber) {
                try {
                    CloudServiceProvider.getCloudService().getAdBanners(subscriber, 11484);
                } catch (Throwable t) {
                    t.printStackTrace();
                    subscriber.onError(t);
                }
            }
        });
    }

    /**
     * Same as getTopAdBanners with a different fixed id.
     */
    private Observable<List<BannerInterface>> getBottomAdBanners() {
        return Observable.create(new Observable.OnSubscribe<List<BannerInterface>>() {
            @Override public void call(Subscriber<? super List<BannerInterface>> subscriber) {
                try {
                    CloudServiceProvider.getCloudService().getAdBanners(subscriber, 11487);
                } catch (Throwable t) {
                    t.printStackTrace();
                    subscriber.onError(t);
                }
            }
        });
    }

    private Observable<List<BannerInterface>> getBanners() {
        return Observable.create(new Observable.OnSubscribe<List<BannerInterface>>() {
            @Override
            public void call(Subscriber<? super List<BannerInterface>> subscriber) {
                try {
                    List<BannerInterface> banners = CloudServiceProvider.getCloudService().getBanners("375");
                    subscriber.onNext(banners);
                } catch (Throwable t) {
                    t.printStackTrace();
                    subscriber.onError(t);
                } finally {
                    subscriber.onCompleted();
                }
            }
        });
    }

    /**
     * Emits a list of two empty Radio2 objects. It is the fifth source of the zip in
     * RadioSectionsFunc.
     */
    Observable<List<Radio2>> createPlaceholderRadios() {
        return Observable.create(new Observable.OnSubscribe<List<Radio2>>() {
            @Override
            public void call(Subscriber<? super List<Radio2>> subscriber) {
                try {
                    List<Radio2> placeholders = new ArrayList<>(2);
                    placeholders.add(new Radio2());
                    placeholders.add(new Radio2());
                    subscriber.onNext(placeholders);
                } catch (Throwable t) {
                    t.printStackTrace();
                    subscriber.onError(t);
                } finally {
                    subscriber.onCompleted();
                }
            }
        });
    }

    /**
     * Emits the result of guessRadio unchanged.
     */
    public Observable<List<SongInfo>> getGuessRadios() {
        return Observable.create(new Observable.OnSubscribe<List<SongInfo>>() {
            @Override
            public void call(Subscriber<? super List<SongInfo>> subscriber) {
                try {
                    subscriber.onNext(cloudService.guessRadio());
                } catch (Throwable t) {
                    t.printStackTrace();
                    subscriber.onError(t);
                } finally {
                    subscriber.onCompleted();
                }
            }
        });
    }

    /**
     * Example: map.get(2) is {"A": 7} and the radios are named A and B. This gives songs = [A with
     * background 7] and songIds = [B]. Without a map entry for the id, every radio goes to
     * songIds. Order is kept, and a null radios list throws.
     */
    RadioPresenter.RadioSection buildSection(List<Radio2> radios, int id, SparseArray<HashMap<String, Integer>> map) {
        Iterator<Radio2> iterator;
        HashMap<String, Integer> bgHashMap = map.get(id);
        RadioPresenter.RadioSection section = new RadioPresenter.RadioSection();
        section.radioId = id;
        List<RadioCategory> s3List = new ArrayList<>();
        List<RadioCategory> s3Ids = new ArrayList<>();
        iterator = radios.iterator();

        while (iterator.hasNext()) {
            Radio2 radio = iterator.next();
            RadioCategory c = new RadioCategory(radio);
            String name = radio.getRadioName();
            if (bgHashMap == null || !bgHashMap.containsKey(name)) {
                s3Ids.add(c);
            } else {
                c.setBackgroudResId(bgHashMap.get(name));
                s3List.add(c);
            }
        }
        section.songs = s3List;
        section.songIds = s3Ids;
        return section;
    }
}
