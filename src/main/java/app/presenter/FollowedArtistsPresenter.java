/*
 * Shows the user's followed artists from two sources: a local collection stream from
 * CollectionBackupManager, and paged server requests through UserSession that are enriched with
 * each artist's first style name. Both write into the shared artists list, which backs the
 * position lookups for opening and dragging artists. Every subscription lands in one
 * CompositeSubscription. attach must run before anything that uses context; it resubscribes the
 * collection stream and a content URI observer that asks the view to refresh. Paging derives the
 * next page number from the list size, using pages of 20.
 */
package app.presenter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import app.cloud.bean.Artist2;
import app.cloud.bean.Style;
import app.cloud.bean.StyleGroup;
import app.data.collect.CollectArtistsContract;
import app.data2.CollectionBackupManager;
import app.data2.ResponseErrorHandler;
import app.data2.UriObservables;
import app.data2.SimpleObserver;
import app.data2.UserSession;
import app.music.util.DragHelper;
import app.music.util.RxUtils;

import com.mitara.music.cloudservice.response.ArtistsResponse;
import com.mitara.music.mvp.views.FollowedArtistsView;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.subscriptions.CompositeSubscription;

public class FollowedArtistsPresenter extends BasePresenter<FollowedArtistsView> {
    public Context context;
    public UserSession userSession;
    public CollectionBackupManager collectionBackupManager;
    public CompositeSubscription subscriptions;
    /**
     * Mirrors what the view was last given; positions passed to openArtist and showArtistMenu
     * index into it. onStop clears it, so the collection filter lets the next non-empty emission
     * through.
     */
    public List<Artist2> artists;
    public int total;
    public boolean hasMore;
    /**
     * Kept so loadMore can tell whether an earlier page request is still subscribed.
     */
    public LoadMoreArtistsSubscriber loadMoreSubscriber;
    /**
     * The most recent URI observer; attach removes it from subscriptions before creating another.
     */
    public Subscription uriSubscription;
    private ArtistListSubscriber artistListSubscriber;

    public FollowedArtistsPresenter() {
        userSession = UserSession.getInstance();
        collectionBackupManager = CollectionBackupManager.getInstance();
        subscriptions = new CompositeSubscription();
        artists = new ArrayList<Artist2>();
    }

    @Override
    public void onStop() {
        artists.clear();
    }

    @Override
    public void onDestroy() {
        artists.clear();
        subscriptions.clear();
    }

    /**
     * A request starts only when no earlier load-more subscriber is still subscribed. The page is
     * the number of full 20-item pages plus one. For example, 45 loaded artists give page 3, and
     * the partial page of 5 is fetched again and replaced in ArtistPageSubscriber.
     */
    public void loadMore() {
        if ((loadMoreSubscriber == null || loadMoreSubscriber.isUnsubscribed())) {
            loadMoreSubscriber = new LoadMoreArtistsSubscriber();
            int page = (artists.size() / 20) + 1;
            fetchArtistPage(page)
                    .compose(RxUtils.<ArtistsResponse>applySchedulers())
                    .subscribe(loadMoreSubscriber);
            subscriptions.add(loadMoreSubscriber);
        }
    }

    /**
     * The filter passes empty lists and any list that differs from the current artists, so an
     * unchanged emission neither redraws the view nor rewrites artists. The subscriber is
     * remembered so attach can remove it later.
     */
    public final void subscribeArtistList() {
        ArtistListSubscriber subscriber = new ArtistListSubscriber();
        artistListSubscriber = subscriber;
        collectionBackupManager
                .observeArtists()
                .filter(new Func1<List<Artist2>, Boolean>() {
                    @Override
                    public Boolean call(List<Artist2> artists) {
                        if (artists.size() <= 0) {
                            return true;
                        }
                        return !FollowedArtistsPresenter.this.artists.equals(artists);
                    }
                })
                .compose(RxUtils.<List<Artist2>>applySchedulers())
                .subscribe(subscriber);
        subscriptions.add(subscriber);
    }

    /**
     * Expects position to be inside artists; an out-of-range index throws from List.get.
     */
    public void openArtist(int position) {
        Artist2 artist = artists.get(position);
        getView().startArtistDetailFragment(artist.getArtistId());
    }

    public void attach(Context context) {
        this.context = context;
        // Drops the previous URI and artist list observers before adding new ones, so repeated
        // attach calls do not stack listeners.
        if (uriSubscription != null) {
            subscriptions.remove(uriSubscription);
        }
        if (artistListSubscriber != null) {
            subscriptions.remove(artistListSubscriber);
        }
        subscribeArtistList();
        onUriChanged(CollectArtistsContract.COLLECT_ARTISTS_URI);
    }


    /**
     * Receives collection emissions. Each one is shown first, then replaces the whole contents of
     * artists.
     */
    public class ArtistListSubscriber extends Subscriber<List<Artist2>> {

        @Override
        public void onCompleted() {

        }

        @Override
        public void onError(Throwable e) {
            if (!isUnsubscribed()) {
                ResponseErrorHandler.handleError(e);
                getView().showError();

            }
        }

        @Override
        public void onNext(List<Artist2> artists) {
            if (!isUnsubscribed()) {
                getView().showArtistList(artists);
                FollowedArtistsPresenter.this.artists.clear();
                FollowedArtistsPresenter.this.artists.addAll(artists);
            }
        }
    }

    /**
     * onError does nothing at this level; LoadMoreArtistsSubscriber overrides it to report
     * failures to the view.
     */
    public class ArtistPageSubscriber extends Subscriber<ArtistsResponse> {

        @Override
        public void onCompleted() {

        }

        @Override
        public void onError(Throwable e) {
        }

        @Override
        public void onNext(ArtistsResponse artistsResponse) {
            if (!isUnsubscribed()) {
                // The page replaces any partial last page and the view always receives the whole
                // accumulated list. Pull-to-load stays enabled only while the server reports more.
                artists.subList(artists.size() - artists.size() % 20, artists.size()).clear();
                artists.addAll(artistsResponse.getData().artists);
                getView().showArtistList(artists);
                total = artistsResponse.getTotal();
                hasMore = artistsResponse.hasMore();
                getView().setPullEnabled(hasMore);
            }
        }
    }

    /**
     * Used by loadMore so that a failed page reaches ResponseErrorHandler and the view's
     * loadMoreError.
     */
    public class LoadMoreArtistsSubscriber extends ArtistPageSubscriber {
        @Override
        public void onError(Throwable e) {
            if (!isUnsubscribed()) {
                ResponseErrorHandler.handleError(e);
                getView().loadMoreError();
            }
        }
    }

    /**
     * Fetches one page of 20 followed artists, then requests styles for all of them in a single
     * call keyed by the comma-joined artist ids; ids 7 and 9 become "7,9". Styles are applied only
     * when the style list has exactly as many entries as there are artists. Otherwise the response
     * passes through unchanged.
     */
    public final Observable<ArtistsResponse> fetchArtistPage(int page) {
        return userSession.getFollowedArtists(page, 20)
                .flatMap(new Func1<ArtistsResponse, Observable<ArtistsResponse>>() {
                    @Override
                    public Observable<ArtistsResponse> call(final ArtistsResponse response) {
                        List<Artist2> list = response.getData().artists;

                        List<Long> artistids = new ArrayList<>();
                        for (Artist2 artist2 : list) {
                            artistids.add(artist2.getArtistId());
                        }
                        final String artistsStr = TextUtils.join(",", artistids);

                        // Pair each artist with its style group, matched by position
                        return Observable.zip(Observable.just(response), userSession.getArtistStyles(artistsStr), new Func2<ArtistsResponse, List<StyleGroup>, ArtistsResponse>() {
                            @Override
                            public ArtistsResponse call(ArtistsResponse artistsResponse, List<StyleGroup> styleGroups) {
                                List<Artist2> list = artistsResponse.getData().artists;
                                if (list != null && styleGroups != null && styleGroups.size() == list.size()) {
                                    for (int i = 0; i < list.size(); i++) {
                                        list.get(i).setStyle(getStyleName(styleGroups.get(i)));
                                    }
                                }
                                return artistsResponse;
                            }
                        });
                    }
                });
    }

    /**
     * Returns the name of the group's first style, or an empty string when the group or its style
     * list is null or empty.
     */
    public final String getStyleName(StyleGroup group) {
        if (group == null) {
            return "";
        }
        List<Style> styles = group.getStyleList();
        if (styles == null || styles.isEmpty()) {
            return "";
        }
        return styles.get(0).getStyleName();
    }

    /**
     * Needs context from attach. Each emission from the URI observer only asks the view to
     * refresh; the new subscription is also stored so the next attach can remove it.
     */
    public void onUriChanged(Uri uri) {
        uriSubscription = UriObservables.observeUri(context, uri)
                .compose(RxUtils.<Boolean>applySchedulers())
                .subscribe(new SimpleObserver<Boolean>() {
                    @Override
                    public void onNext(Boolean aBoolean) {
                        getView().refreshList();
                    }
                });
        subscriptions.add(uriSubscription);
    }


    /**
     * Same position precondition as openArtist; the return value is whatever DragHelper.dragArtist
     * reports.
     */
    public boolean showArtistMenu(View v, int position) {
        final Artist2 artist = artists.get(position);
        return DragHelper.getInstance().dragArtist(v, artist);
    }
}
