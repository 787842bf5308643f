/*
 * Binds one local album to a large cover view and a horizontal strip of matching cloud albums.
 * bindAlbum is the entry point: it cancels earlier requests, fills the name and artist, and either
 * shows a cached list, shows the empty state or requests page 1. Pages of 12 come from
 * searchAlbums through loadAlbumPage, and each subscriber is kept in subscriptions so clearArts
 * can cancel it. Later pages start from the scroll listener or the footer click, and only when the
 * position listener reports more and the device is on Wi-Fi. setLoadMoreListener must be called
 * before any later page is requested, because loadAlbumArts dereferences loadMoreListener.
 */
package com.mitara.music.adapters;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import app.music.adapter.LoadMoreScrollListener;
import app.music.util.RxUtils;
import app.music.util.MusicUtils;
import com.player.music.util.CommonUtils;
import app.cloud.bean.AlbumInfo;
import app.account.CloudServiceProvider;

import com.android.internal.widget.LinearLayoutManager;
import com.android.internal.widget.RecyclerView;
import com.mitara.music.R;
import com.mitara.music.cloudservice.response.AlbumsResponse;
import com.mitara.music.entity.Album;
import com.mitara.music.utils.ImageGetter;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.subscriptions.CompositeSubscription;

/**
 * Registers itself with its own SearchAlbumArtsAdapter in the constructor, so checking a cover in
 * the strip calls onCheck and fills the large cover view.
 */
public class AlbumArtsHolder implements SearchAlbumArtsAdapter.OnCheckChangeListener {
    public Activity activity;
    public Album album;
    /**
     * Copy of album.getAlbumId() set in bindAlbum; the scroll listener and showCheckedAlbum key
     * the position listener by it, so it stays zero until the first bind.
     */
    public long albumId;
    public ImageLoader imageLoader;
    public DisplayImageOptions displayOptions;

    public View loadMoreContainer;
    public ImageView albumArtView;
    public TextView albumNameView;
    public TextView artistView;
    public TextView emptyView;
    public RecyclerView recyclerView;
    public ProgressBar progressBar;

    public SearchAlbumArtsAdapter adapter;
    public SearchAlbumArtsAdapter.CheckPositionListener positionListener;
    public LoadMoreScrollListener loadMoreScrollListener;
    public LoadMoreListener loadMoreListener;
    public String unknownArtistText;
    /**
     * Holds every page subscriber added by loadAlbumPage; clearArts unsubscribes them all, so a
     * rebound holder does not deliver results for its previous album.
     */
    public CompositeSubscription subscriptions = new CompositeSubscription();

    /**
     * Albums already shown for the current album; loadAlbumArts derives the next page number from
     * its size, and only setAlbums fills it.
     */
    public List<AlbumInfo> checkAlbums = new ArrayList<AlbumInfo>();

    /**
     * Supplies the subscriber for pages after the first; page 1, when requested here, uses the
     * subscriber passed to bindAlbum instead.
     */
    public interface LoadMoreListener {
        CompleteAlbumArtsAdapter.LoadMoreSubscriber getSubscriber(long albumId);
    }

    public AlbumArtsHolder(Activity activity, View view, SearchAlbumArtsAdapter.CheckPositionListener positionListener) {
        this.activity = activity;
        this.positionListener = positionListener;
        albumArtView = (ImageView) view.findViewById(R.id.album_art);
        albumNameView = (TextView) view.findViewById(R.id.album_name);
        artistView = (TextView) view.findViewById(R.id.album_artist);
        recyclerView = (RecyclerView) view.findViewById(R.id.complete_album_arts);
        loadMoreContainer = view.findViewById(R.id.load_more_container);
        progressBar = (ProgressBar) view.findViewById(R.id.page_progress_indicator);
        emptyView = (TextView) view.findViewById(R.id.empty_view);
        unknownArtistText = this.activity.getResources().getString(R.string.music_unknown_artist);
        LinearLayoutManager layoutManager =
                new LinearLayoutManager(this.activity, LinearLayoutManager.HORIZONTAL, false);

        adapter = new SearchAlbumArtsAdapter(this.activity, positionListener);
        adapter.setOnCheckChangeListener(this);

        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);

        loadMoreScrollListener = new LoadMoreScrollListener() {
            @Override
            public void onLoadNextPage(View view) {
                // restartLoading sets footer state 0 before each request, so a scroll in that
                // state starts no second request.
                if (adapter.getLoadState() == 0) {
                    return;
                }
                if (positionListener.hasMore(albumId)) {
                    // The && short-circuits: Wi-Fi is checked only when a network is available,
                    // and checkNetwork shows its toast only when none is; with a network but no
                    // Wi-Fi the footer is set to state 1 instead of loading.
                    if (checkNetwork() && isNetworkAllowed()) {
                        restartLoading();
                    } else {
                        showLoadingMore();
                    }
                }
            }
        };
        loadMoreScrollListener.attachToRecyclerView(recyclerView);
        recyclerView.setOnScrollListener(loadMoreScrollListener);

        initImageLoader();
    }

    /**
     * Page is ceil(size / 12 + 1) with size taken from checkAlbums: 24 albums shown gives page 3,
     * 12 gives page 2 and 0 gives page 1. Needs both album and loadMoreListener to be set.
     */
    public final void loadAlbumArts() {
        loadAlbumPage(loadMoreListener.getSubscriber(album.getAlbumId()),
                (int) Math.ceil(checkAlbums.size() / 12.0F + 1.0F),
                12);
    }

    /**
     * The footer goes to state 0 before the request, which also makes the scroll listener ignore
     * further scrolls until the state changes.
     */
    public final void restartLoading() {
        adapter.setFooterState(0);
        loadAlbumArts();
    }

    /**
     * Unsubscribes and drops every pending page request and stops any cover still loading into the
     * large view; bindAlbum calls it before anything else.
     */
    public void clearArts() {
        subscriptions.clear();
        imageLoader.cancelDisplayTask(albumArtView);
    }

    /**
     * State 1 is also what the scroll listener sets when it declines to load without Wi-Fi.
     */
    public void showLoadingMore() {
        adapter.setFooterState(1);
    }

    public void showLoadingIndicator() {
        loadMoreContainer.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Used by bindAlbum when the cached list is empty: resets the large cover and hides both the
     * strip and the loading row.
     */
    public void showEmptyState() {
        albumArtView.setImageResource(R.drawable.album_no_cover);
        recyclerView.setVisibility(View.GONE);
        loadMoreContainer.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        emptyView.setText(activity.getResources().getString(R.string.music_no_complete_art));
    }

    public void setLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    /**
     * Called by the adapter when a cover is checked and by showCheckedAlbum; loads the 400
     * thumbnail of the album logo into the large view, or shows the no-cover drawable when the URL
     * is null or empty.
     */
    @Override
    public void onCheck(AlbumInfo albumInfo) {
        String imgUrl = MusicUtils.getThumbUrl400(albumInfo.getAlbumLogo());

        if (imgUrl != null && !TextUtils.isEmpty(imgUrl)) {
            imageLoader.displayImage(imgUrl,
                    new ImageViewAware(albumArtView, true), displayOptions);
        } else {
            albumArtView.setImageResource(R.drawable.album_no_cover);
        }
    }

    /**
     * Shows a toast as a side effect whenever no network is available, so each failing call shows
     * the message again.
     */
    public final boolean checkNetwork() {
        if (!MusicUtils.isNetworkAvailable(activity)) {
            CommonUtils.showToast(activity,
                    activity.getString(R.string.music_affirm_modify_without_internet));
            return false;
        }
        return true;
    }

    /**
     * Later pages are loaded only when this returns true, that is on Wi-Fi.
     */
    public final boolean isNetworkAllowed() {
        return MusicUtils.isOnWifi(activity);
    }

    /**
     * Restores the cover checked earlier for this albumId; when none is recorded the large view
     * keeps its image, which after bindAlbum is the no-cover drawable.
     */
    public void showCheckedAlbum() {
        AlbumInfo albumInfo = positionListener.getCheckAlbum(albumId);

        if (albumInfo != null) {
            onCheck(albumInfo);
        }
    }

    public void hideLoadingView() {
        loadMoreContainer.setVisibility(View.GONE);
    }

    public void showAlbumList() {
        recyclerView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
    }

    /**
     * Called from the constructor; the corner radius comes from a dimension resource and is
     * truncated to an int.
     */
    public final void initImageLoader() {
        imageLoader = ImageLoader.getInstance();
        int corner = (int) activity.getResources().getDimension(R.dimen.complete_album_cover_corner);
        displayOptions = ImageGetter.buildSquareOptions(R.drawable.search_album_default_large,
                R.drawable.album_no_cover, corner);
    }

    /**
     * albums null means nothing is cached for this album: the strip is cleared and page 1 of 12 is
     * requested through albumLoadSubscriber. A non-empty list is shown directly and copied into
     * checkAlbums; an empty list shows the empty state.
     */
    public void bindAlbum(Album album, List<AlbumInfo> albums,
                          CompleteAlbumArtsAdapter.AlbumLoadSubscriber albumLoadSubscriber) {
        // Cancels the previous album's requests first, so their results never reach the rebound
        // views.
        clearArts();
        // The scroll position is reset only for a different album, so rebinding the same album
        // keeps where the user scrolled.
        if (!album.equals(this.album)) {
            recyclerView.scrollToPosition(0);
        }
        this.album = album;
        this.albumId = this.album.getAlbumId();
        albumArtView.setImageResource(R.drawable.album_no_cover);
        albumNameView.setText(album.getAlbumName());

        String artist = album.getAlbumArtist();

        // Fallback for a missing album artist: an album with more than one song and
        // getCompilation() of 1 shows the unknown-artist text, any other album uses its artist
        // name.
        if (TextUtils.isEmpty(artist)) {
            if (album.getSongCountForAlbum() > 1 && album.getCompilation() == 1) {
                artist = unknownArtistText;
            } else {
                artist = album.getArtistName();
            }
        }
        artistView.setText(CommonUtils.getDisplayArtist(artist));

        if (albums == null) {
            adapter.clearAlbums();
            showLoadingIndicator();
            loadAlbumPage(albumLoadSubscriber, 1, 12);
        } else if (albums.size() > 0) {
            showAlbumList();
            hideLoadingView();
            setAlbums(albums);
            adapter.setAlbums(albums);
            showCheckedAlbum();
        } else {
            showEmptyState();
        }
        // The footer click listener is replaced on each bind and restarts loading from the page
        // that follows checkAlbums.
        adapter.setLoadMoreListener(new SearchAlbumArtsAdapter.LoadMoreClickListener() {
            @Override
            public void loadMore() {
                restartLoading();
            }
        });
    }

    public void setAlbums(List<AlbumInfo> albums) {
        checkAlbums.clear();
        checkAlbums.addAll(albums);
    }

    public void loadAlbumPage(Subscriber<CompleteAlbumArtsAdapter.SearchResult2> subscriber,
                                 int page, int size) {
        // The album name is normalized before the search; an album with no album artist is searched by its artist.
        searchAlbums(CommonUtils.normalizeNumeral(album.getAlbumName()),
                TextUtils.isEmpty(album.getAlbumArtist()) ? album.getArtistName() : album.getAlbumArtist(), page, size)
                .compose(RxUtils.<CompleteAlbumArtsAdapter.SearchResult2>applySchedulers())
                .subscribe(subscriber);
        // Added after subscribing so clearArts can cancel this request along with the others.
        subscriptions.add(subscriber);
    }

    public Observable<CompleteAlbumArtsAdapter.SearchResult2> searchAlbums(final String albumName,
                                   final String albumArtist, final int page, final int pageSize) {
        // Nothing runs until subscription; each subscription makes one blocking
        // searchAlbumByArtist call on the schedulers applied by the compose step in loadAlbumPage.
        return Observable.create(new Observable.OnSubscribe<CompleteAlbumArtsAdapter.SearchResult2>() {
            @Override
            public void call(Subscriber<? super CompleteAlbumArtsAdapter.SearchResult2> subscriber) {
                try {
                    CompleteAlbumArtsAdapter.SearchResult2 result = new CompleteAlbumArtsAdapter.SearchResult2();

                    AlbumsResponse response = ((CloudServiceProvider) null).getCloudService()
                            .searchAlbumByArtist(albumName, albumArtist, page, pageSize);

                    // album is read when the response arrives, so the result carries the id of the
                    // holder's album at that moment, letting the receiver match results to albums.
                    result.albumId = album.getAlbumId();
                    result.response = response;
                    subscriber.onNext(result);
                    subscriber.onCompleted();
                } catch (Throwable t) {
                    t.printStackTrace();
                    subscriber.onError(t);
                }
            }
        });
    }

}
