/*
 * Pages an artist's hot songs from ArtistSongsLoader into a shared songs list. The view renders
 * that list, and the play, queue and drag actions index into it. loadSongList shows loading and
 * starts from page 1. When songs is not empty, fetchSongs replays the loaded songs as a built
 * response instead of requesting them again. loadMore appends further 20-song pages, and onDestroy
 * cancels all subscriptions together.
 */
package app.presenter;

import android.view.View;

import app.cloud.bean.SongInfo;
import app.data2.ArtistSongsLoader;
import app.data2.ResponseErrorHandler;
import app.data2.ShareHelper2;
import app.music.util.DragHelper;
import app.music.util.RxUtils;

import com.mitara.music.cloudservice.response.SongsResponse;
import com.mitara.music.mvp.views.HotSongView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.subscriptions.CompositeSubscription;

public class HotSongPresenter extends BasePresenter<HotSongView> {
    /**
     * The artist list id used by loadMore; only loadSongList sets it.
     */
    public long songListId;
    public ArtistSongsLoader songService;
    public CompositeSubscription subscriptions;
    public List<SongInfo> songs;
    public SongPageSubscriber loadMoreSubscriber;
    /**
     * The last server "more" flag. It is also written into the replayed response, so the
     * pull-to-load state survives a replay.
     */
    public boolean hasMore;

    public HotSongPresenter() {
        songService = ArtistSongsLoader.getInstance();
        subscriptions = new CompositeSubscription();
        songs = new ArrayList<SongInfo>();
    }


    /**
     * Shows the loading state rather than pausing any work; loadSongList calls it to show loading
     * before fetching.
     */
    @Override
    public void onPause() {
        getView().showLoading();
    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {
        subscriptions.clear();
    }

    public void loadMore() {
        if ((loadMoreSubscriber == null || loadMoreSubscriber.isUnsubscribed())) {
            loadMoreSubscriber = new SongPageSubscriber();
            // The page number follows the loaded count: 40 songs give page 3. onNext appends the
            // page without removing anything first.
            int page = (songs.size() / 20) + 1;
            songService.loadArtistHotSongs(songListId, page, 20)
                    .compose(RxUtils.<SongsResponse>applySchedulers())
                    .subscribe(loadMoreSubscriber);
            subscriptions.add(loadMoreSubscriber);
        }
    }

    public void playAll() {
        ShareHelper2.getInstance().enqueueSongs(songs, 0);
    }

    public void addAllToQueue() {
        ShareHelper2.getInstance().playSongsNow(songs);
    }


    public class SongPageSubscriber extends Subscriber<SongsResponse> {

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
        public void onNext(SongsResponse response) {
            if (!isUnsubscribed()) {
                // Appends, so the replay in fetchSongs must have emptied songs before this runs;
                // it does so while building the response.
                songs.addAll(response.getData().songs);
                hasMore = response.hasMore();
                getView().showTrackList(songs);
                getView().setPullEnabled(hasMore);
            }
        }
    }

    /**
     * The id is stored before fetching so that later loadMore calls target the same list.
     */
    public void loadSongList(long listid) {
        onPause();
        songListId = listid;
        fetchSongs(listid, 1);
    }


    public boolean showSongMenu(View v, int position) {
        // Returns false instead of throwing when the list is empty or the position is out of
        // range.
        if (songs != null && songs.size() != 0 && position >= 0 && position < songs.size()) {
            final SongInfo track = songs.get(position);
            return DragHelper.getInstance().dragSong(v, track);
        }
        return false;
    }

    public void playSong(int position) {
        ShareHelper2.getInstance().playSongs(songs, position);
    }

    /**
     * listid and page are used only when songs is empty; otherwise the loaded songs are replayed
     * whatever they say.
     */
    public final void fetchSongs(long listid, int page) {
        SongPageSubscriber subscriber = new SongPageSubscriber();
        Observable<SongsResponse> ob = null;
        if (!songs.isEmpty()) {
            // Re-emit the songs already loaded instead of requesting them again
            SongsResponse response = new SongsResponse();
            SongsResponse.Songs data = new SongsResponse.Songs();
            data.songs = new ArrayList<SongInfo>(songs);
            // The copy in data.songs is taken before clearing, so onNext can append the same songs
            // back into the emptied list without duplicating them.
            songs.clear();
            data.more = hasMore;
            response.setData(data);
            ob = Observable.just(response);
        } else {
            // Network path; its result reaches the subscriber no sooner than 300 ms after the
            // request returns.
            ob = songService.loadArtistHotSongs(listid, page, 20).
                    delay(300, TimeUnit.MILLISECONDS);
        }
        ob.compose(RxUtils.<SongsResponse>applySchedulers()).subscribe(subscriber);
        subscriptions.add(subscriber);
    }
}
