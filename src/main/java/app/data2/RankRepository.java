/*
 * Fetches one chart, either by id or the hot-song chart, and flags it before emitting. Each fetch
 * happens lazily when the Observable is subscribed. Before the chart reaches the subscriber, its
 * hasChange flag is set to whether any song has a nonzero change value. An exception from the
 * fetch or from the check goes to onError.
 */
package app.data2;

import java.util.List;

import app.account.CloudServiceProvider;
import app.cloud.bean.Chart;
import app.cloud.bean.SongInfo;

import rx.Observable;
import rx.Subscriber;

public class RankRepository {
    public static RankRepository instance = new RankRepository();

    public RankRepository() {

    }

    public static RankRepository getInstance() {
        return instance;
    }

    public Observable<Chart> getRankDetail(final String rankId) {
        return Observable.create(new Observable.OnSubscribe<Chart>() {
            @Override
            public void call(Subscriber<? super Chart> subscriber) {
                try {
                    Chart chart = CloudServiceProvider.getCloudService().getRankDetail(rankId);
                    // The flag is set before onNext, so subscribers always see it filled in. For
                    // example, songs with change values 0, 0 and 3 give true.
                    chart.setHasChange(checkRankChanged(RankRepository.this, chart));
                    subscriber.onNext(chart);
                } catch (Throwable e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                } finally {
                    subscriber.onCompleted();
                }
            }
        });
    }

    public Observable<Chart> getHotSongRankDetail() {
        return Observable.create(new Observable.OnSubscribe<Chart>() {
            @Override
            public void call(Subscriber<? super Chart> subscriber) {
                try {
                    Chart chart = CloudServiceProvider.getCloudService().getHotSongRankDetail();
                    chart.setHasChange(checkRankChanged(RankRepository.this, chart));
                    subscriber.onNext(chart);
                } catch (Throwable e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                } finally {
                    subscriber.onCompleted();
                }
            }
        });
    }

    /**
     * Returns on the first song whose change is nonzero. An empty list gives false. If getSongs
     * returns null, the loop throws, and the calling Observable reports that through onError.
     */
    public final boolean hasChangedSongs(Chart chart) {
        List<SongInfo> songs = chart.getSongs();
        for (SongInfo song : songs) {
            int change = song.getChange();
            if (change != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * This static helper only delegates to the given repository's hasChangedSongs.
     */
    public static boolean checkRankChanged(RankRepository rankRepository, Chart chart) {
        return rankRepository.hasChangedSongs(chart);
    }
}
