/*
 * Shows one row per album and finds cover art for each through a cloud album search, keeping
 * per-album state in maps keyed by album id: the bound row holder, the search results, the chosen
 * AlbumInfo and whether more results exist. getView binds each row with an AlbumLoadSubscriber,
 * which stores the first page of results and preselects its first hit. LoadMoreSubscriber appends
 * later pages to that stored page. loadArts walks the albums on io threads and uses either the
 * chosen AlbumInfo or a fresh search. It saves the first result's cover through AlbumCoverHelper,
 * from the disk cache or by a blocking download, and then tells the UpdateListener. releaseHolders
 * cancels that work and clears the rows.
 */
package com.mitara.music.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import app.music.util.Logger;
import app.music.util.MusicUtils;
import app.cloud.bean.AlbumInfo;
import app.account.CloudServiceProvider;
import app.data2.ResponseErrorHandler;

import com.mitara.music.R;
import com.mitara.music.cloudservice.response.AlbumsResponse;
import com.mitara.music.cloudservice.response.BaseCloudResponse;
import com.mitara.music.entity.Album;
import com.mitara.music.utils.AlbumCoverHelper;
import com.mitara.music.utils.ImageGetter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class CompleteAlbumArtsAdapter extends BaseAdapter implements SearchAlbumArtsAdapter.CheckPositionListener,
        AlbumArtsHolder.LoadMoreListener {

    /**
     * Receives the outcome of loadArts: onSuccess when the whole stream completes, onFaild if it
     * errors; a failed search for one album never reaches onFaild because loadArts swaps it for an
     * empty stream.
     */
    public static interface UpdateListener {
        void onSuccess();
        void onFaild();
    }

    // Marks an album whose chosen art has been cleared
    public static final AlbumInfo EMPTY_ALBUM = new AlbumInfo();
    /**
     * Filled only by replaceAlbums, so the reference stays fixed for getCount, getView and
     * findAlbum.
     */
    public final List<Album> albums = new ArrayList<Album>();
    /**
     * Row holder last bound to each album id; clearCheckAlbum and getSubscriber use it to reach
     * the row showing that album.
     */
    public LongSparseArray<AlbumArtsHolder> holders = new LongSparseArray<AlbumArtsHolder>();
    /**
     * First page of search results per album, stored by AlbumLoadSubscriber; LoadMoreSubscriber
     * appends later pages to this same list.
     */
    public LongSparseArray<List<AlbumInfo>> albumResults = new LongSparseArray<List<AlbumInfo>>();
    /**
     * Cover chosen per album: no entry means none chosen, EMPTY_ALBUM means cleared; loadArts uses
     * any entry here instead of searching again.
     */
    public LongSparseArray<AlbumInfo> checkedAlbums = new LongSparseArray<AlbumInfo>();
    public final Activity activity;
    /**
     * Whether each album's search reported more pages; written once on first load, afterwards
     * changed only by load-more.
     */
    public LongSparseArray<Boolean> hasMoreMap = new LongSparseArray<Boolean>();
    public UpdateListener updateListener;
    public DisplayImageOptions imageCache = null;
    /**
     * Holds the loadArts subscriptions so releaseHolders can cancel them together.
     */
    public CompositeSubscription subscriptions = new CompositeSubscription();

    public CompleteAlbumArtsAdapter(Activity activity) {
        super();
        this.activity = activity;
        imageCache = ImageGetter.buildDefaultOptions();
    }

    @Override
    public int getCount() {
        if (albums == null) {
            return 0;
        }
        return albums.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * The holder kept in the view tag is re-pointed, with its inner search adapter, at this album.
     * A recycled row therefore shows this album's stored results from albumResults (null if not
     * yet searched), and a fresh AlbumLoadSubscriber receives this album's search.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Album album = albums.get(position);
        AlbumArtsHolder currentHolder;
        long albumId = album.getAlbumId();
        if (null == convertView) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.album_art_view, null);
            currentHolder = new AlbumArtsHolder(activity, convertView, this);
            convertView.setTag(currentHolder);
        } else {
            currentHolder = (AlbumArtsHolder) convertView.getTag();
        }
        // Registering under the album id lets later callbacks for this album find the row now
        // showing it.
        holders.put(albumId, currentHolder);
        currentHolder.adapter.setCurrentId(albumId);
        currentHolder.bindAlbum(album, albumResults.get(albumId), new AlbumLoadSubscriber(currentHolder));
        currentHolder.setLoadMoreListener(this);
        return convertView;
    }
    /**
     * Stores EMPTY_ALBUM rather than removing the entry, so loadArts still treats the album as
     * chosen and does not search it again; the visible row, if any, falls back to the default art.
     */
    @Override
    public void clearCheckAlbum(long albumId) {
        setCheckAlbum(albumId, EMPTY_ALBUM);
        AlbumArtsHolder holder = holders.get(albumId);
        if (holder != null && holder.albumArtView != null) {
            holder.albumArtView.setImageResource(R.drawable.album_default_art);
        }
    }

    @Override
    public AlbumInfo getCheckAlbum(long albumId) {
        // Null when nothing is stored; a cleared album yields EMPTY_ALBUM.
        if (checkedAlbums.get(albumId) == null) {
            return null;
        }
        return checkedAlbums.get(albumId);
    }

    @Override
    public boolean hasMore(long albumId) {
        // An album with no recorded search reports false.
        if (hasMoreMap.get(albumId) == null) {
            return false;
        }
        return hasMoreMap.get(albumId);
    }

    @Override
    public void setCheckAlbum(long albumId, AlbumInfo album) {
        // Any earlier choice for the album is replaced.
        if (checkedAlbums.get(albumId) != null) {
            checkedAlbums.remove(albumId);
        }
        checkedAlbums.put(albumId, album);
    }

    @Override
    public LoadMoreSubscriber getSubscriber(long albumId) {
        // Null when no row has been bound for this album.
        AlbumArtsHolder holder = holders.get(albumId);
        if (holder != null) {
            return new LoadMoreSubscriber(holder);
        }
        return null;
    }

    public void replaceAlbums(List<Album> _albums) {
        // The caller's list is copied, so later changes to it do not reach the adapter.
        albums.clear();
        albums.addAll(_albums);
        notifyDataSetChanged();
    }

    public void releaseHolders() {
        // clear unsubscribes every running loadArts stream but leaves the composite usable, so
        // loadArts can run again afterwards.
        subscriptions.clear();
        for (int i = 0; i < holders.size(); i++) {
            AlbumArtsHolder holder = holders.valueAt(i);
            holder.clearArts();
        }
        holders.clear();
    }

    public void reloadArts() {
        loadArts(albums);
    }

    public final void loadArts(List<Album> albums) {
        // Each album maps to at most one SearchResult2, and a failed search becomes an empty
        // stream so one album's error does not end the others.
        Subscription s = Observable.from(albums).flatMap(new Func1<Album, Observable<SearchResult2>>() {
            @Override
            public Observable<SearchResult2> call(Album album) {
                long albumId = album.getAlbumId();
                AlbumInfo checked = checkedAlbums.get(albumId);
                // A chosen cover, EMPTY_ALBUM included, is wrapped in a one-item AlbumsResponse so
                // the next step treats it like a search hit: a chosen info X yields data.albums =
                // [X].
                if (checked != null) {
                    SearchResult2 sr = new SearchResult2();
                    sr.albumId = albumId;
                    AlbumsResponse res = new AlbumsResponse();
                    AlbumsResponse.Albums data = new AlbumsResponse.Albums();
                    data.albums = new ArrayList<AlbumInfo>();
                    data.albums.add(checked);
                    res.setData(data);
                    sr.response = res;
                    return Observable.just(sr);
                } else {
                    return searchAlbum(album).onErrorResumeNext(Observable.<SearchResult2>empty());
                }
            }
        }).concatMap(new Func1<SearchResult2, Observable<Boolean>>() {
            // concatMap handles results one at a time in arrival order, and loadAlbumCover may
            // block on a download, so covers are saved one after another; each result emits true
            // only once its first AlbumInfo went through loadAlbumCover.
            @Override
            public Observable<Boolean> call(SearchResult2 searchResult2) {
                if (searchResult2 == null) {
                    return Observable.just(false);
                }
                final long albumId = searchResult2.albumId;
                BaseCloudResponse searchResponse = searchResult2.response;
                if (searchResponse == null) {
                    return Observable.just(false);
                }
                // The cast requires the response data to be an AlbumsResponse.Albums.
                AlbumsResponse.Albums data = (AlbumsResponse.Albums) searchResponse.getData();
                if (data == null) {
                    return Observable.just(false);
                }
                List<AlbumInfo> albumInfos = data.albums;
                if (albumInfos != null && albumInfos.size() > 0) {
                    try {
                        // Only the first entry is used: the top hit for a searched album, the
                        // chosen info otherwise.
                        loadAlbumCover(findAlbum(albumId), albumInfos.get(0));
                        return Observable.just(true);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    Logger.log("CompleteAlbumArtsAdapter", "no result id = " + albumId);
                }
                return Observable.just(false);
            }
        }).subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
                .subscribe(new Subscriber<Boolean>() {
            @Override
            public void onNext(Boolean res) {
                if (!isUnsubscribed()) {
                    Logger.log("CompleteAlbumArtsAdapter", "onNext " + res);
                }
            }

            @Override
            public void onCompleted() {
                // Fires once every album has been handled, even if some yielded no cover.
                if (!isUnsubscribed() && updateListener != null) {
                    Logger.log("CompleteAlbumArtsAdapter", "onCompleted");
                    updateListener.onSuccess();
                }
            }

            @Override
            public void onError(Throwable e) {
                if (!isUnsubscribed() && updateListener != null) {
                    updateListener.onFaild();
                }
            }
        });
        subscriptions.add(s);
    }

    /**
     * Linear scan; null when no album has the id, for example after replaceAlbums dropped it.
     */
    public final Album findAlbum(long albumId) {
        for (Album album: albums) {
            if (album.getAlbumId() == albumId) {
                return album;
            }
        }
        return null;
    }

    /**
     * AlbumCoverHelper is told the current album first because saveCoverFromUri takes only the
     * path.
     */
    public final void setCoverFromPath(Album album, String coverPath) {
        AlbumCoverHelper.getInstance().setCurrentAlbum(album);
        AlbumCoverHelper.getInstance().saveCoverFromUri(coverPath);
    }

    /**
     * Derives a 400-size thumbnail URL from the info's logo and saves nothing when there is none.
     * A copy already in the image loader's disk cache is saved from its file path. Otherwise the
     * image is loaded while this thread waits on SyncImageListener until the load succeeds, fails
     * or is cancelled, and the bitmap is saved only on success. It blocks the calling thread;
     * loadArts calls it on an io thread.
     */
    public void loadAlbumCover(final Album album, AlbumInfo info) throws InterruptedException {
        String albumLogoUrl = info.getAlbumLogo();
        String thumbUrl400 = MusicUtils.getThumbUrl400(albumLogoUrl);
        if (thumbUrl400 != null && !TextUtils.isEmpty(thumbUrl400)) {
            final String path;
            if ((path = cachedFilePath(thumbUrl400)) != null) {
                setCoverFromPath(album, path);
            } else {
                SyncImageListener listener = new SyncImageListener();
                ImageLoader.getInstance().loadImage(thumbUrl400, imageCache, listener);
                Bitmap bitmap = listener.awaitBitmap();
                if (bitmap != null) {
                    AlbumCoverHelper.getInstance().setCurrentAlbum(album);
                    AlbumCoverHelper.getInstance().updateLocalAlbumCover(album.getAlbumId(), bitmap, "0");
                } else {
                    Logger.log("CompleteAlbumArtsAdapter", "download faild url = " + thumbUrl400);
                }
            }
        }
    }

    /**
     * Returns the absolute path only when the disk cache has an entry for the URL and that file
     * still exists; otherwise null.
     */
    public final String cachedFilePath(String url) {
        File file;
        if ((file = ImageLoader.getInstance().getDiskCache().get(url)) != null && file.exists()) {
            return file.getAbsolutePath();
        }
        return null;
    }

    /**
     * Lazy: the search runs on the subscribing thread at each subscription, emitting one
     * SearchResult2 tagged with the album id, or onError on any throwable.
     */
    public Observable<SearchResult2> searchAlbum(final Album album) {
        return Observable.create(new Observable.OnSubscribe<SearchResult2>() {
            @Override
            public void call(Subscriber<? super SearchResult2> subscriber) {
                try {
                    SearchResult2 result = new SearchResult2();
                    // The catalogue needs an artist: one with no album artist is searched by its artist.
                    AlbumsResponse response = CloudServiceProvider.getCloudService().searchAlbumByArtist(album.getAlbumName(),
                            TextUtils.isEmpty(album.getAlbumArtist()) ? album.getArtistName() : album.getAlbumArtist(), 1, 1);
                    result.albumId = album.getAlbumId();
                    result.response = response;
                    subscriber.onNext(result);
                    // onCompleted follows the single onNext; it is not signalled after onError.
                    subscriber.onCompleted();
                } catch (Throwable e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                }
            }
        });
    }

    /**
     * Carries the album id alongside its response so results can be matched back to albums after
     * flatMap.
     */
    public static class SearchResult2 {
        public long albumId;
        public AlbumsResponse response;
    }

    // Lets a background thread block until the image loader has finished
    public static class SyncImageListener extends SimpleImageLoadingListener {

        /**
         * Counted down by any of the three load outcomes, so awaitBitmap returns once the load
         * ends however it ends.
         */
        public CountDownLatch latch = new CountDownLatch(1);
        /**
         * Set only on successful completion; stays null after failure or cancellation.
         */
        public Bitmap bitmap;

        public Bitmap awaitBitmap() throws InterruptedException {
            Logger.log("CompleteAlbumArtsAdapter", "getLoadedBitmap");
            latch.await();
            return bitmap;
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
            Logger.log("CompleteAlbumArtsAdapter", "Sync image load cancelled");
            latch.countDown();
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            Logger.log("CompleteAlbumArtsAdapter", "Sync image load complete");
            bitmap = loadedImage;
            latch.countDown();
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            Logger.log("CompleteAlbumArtsAdapter", "Sync image load failed");
            latch.countDown();
        }

    }

    /**
     * Receives a later page of results for one row; getSubscriber creates it for the holder bound
     * to that album.
     */
    public class LoadMoreSubscriber extends Subscriber<SearchResult2> {

        public SearchAlbumArtsAdapter searchAdapter;
        public AlbumArtsHolder holder;

        public LoadMoreSubscriber(AlbumArtsHolder holder) {
            this.searchAdapter = holder.adapter;
            this.holder = holder;
        }

        @Override
        public void onCompleted() {}

        @Override
        public void onError(Throwable e) {
            if (!isUnsubscribed()) {
                ResponseErrorHandler.handleError(e);
                holder.showLoadingMore();
            }
        }

        @Override
        public void onNext(SearchResult2 searchResult) {
            if (!isUnsubscribed()) {
                // Runs before the null checks, so the row gets this call even when the result or
                // response is missing.
                holder.showLoadingMore();
                if (searchResult == null) {
                    return;
                }
                long albumId = searchResult.albumId;
                AlbumsResponse response = searchResult.response;
                if (response == null) {
                    return;
                }
                AlbumsResponse.Albums data = response.getData();
                boolean hasMore = response.hasMore();
                // Only an album already recorded by AlbumLoadSubscriber is updated; an album
                // without an entry keeps reporting false from hasMore.
                if (hasMoreMap.indexOfKey(albumId) > -1) {
                    hasMoreMap.remove(albumId);
                    hasMoreMap.put(albumId, hasMore);
                }
                if (data == null) {
                    return;
                }
                List<AlbumInfo> infos = data.albums;
                // New items go into the stored list, so holder and inner adapter both receive that
                // same grown list; with no stored first page they receive null.
                List<AlbumInfo> albums = albumResults.get(albumId);
                if (albums != null) {
                    albums.addAll(infos);
                }
                holder.setAlbums(albums);
                searchAdapter.setAlbums(albums);
            }
        }
    }
    /**
     * Receives the first page of results for the row bound in getView and fills the per-album
     * maps.
     */
    public class AlbumLoadSubscriber extends Subscriber<SearchResult2> {

        public SearchAlbumArtsAdapter searchAdapter;
        public AlbumArtsHolder holder;

        public AlbumLoadSubscriber(AlbumArtsHolder holder) {
            this.holder = holder;
            this.searchAdapter = holder.adapter;
        }

        @Override
        public void onNext(SearchResult2 searchResult) {
            if (!isUnsubscribed() && searchResult != null) {
                final long albumId = searchResult.albumId;
                AlbumsResponse res = searchResult.response;
                if (res == null) {
                    holder.showEmptyState();
                    return;
                }
                AlbumsResponse.Albums data = res.getData();
                boolean hasMore = res.hasMore();
                // Recorded only the first time, so rebinding a row does not overwrite a value
                // already changed by load-more.
                if (hasMoreMap.indexOfKey(albumId) < 0) {
                    hasMoreMap.put(albumId, hasMore);
                }
                if (data == null) {
                    holder.showEmptyState();
                    return;
                }
                List<AlbumInfo> infos = data.albums;
                if (infos != null) {
                    // Stored even when empty, so a later bind still passes this list to bindAlbum.
                    albumResults.put(albumId, infos);
                    if (infos.size() <= 0) {
                        holder.showEmptyState();
                        return;
                    }
                    // Preselects the top hit as the album's cover, replacing any earlier choice
                    // including EMPTY_ALBUM.
                    checkedAlbums.put(albumId, infos.get(0));
                }
                holder.showAlbumList();
                holder.setAlbums(infos);
                searchAdapter.setAlbums(infos);
                holder.showCheckedAlbum();
            }
        }

        @Override
        public void onCompleted() {
            // Completion hides the loading view; onError shows the empty state instead.
            if (!isUnsubscribed()) {
                holder.hideLoadingView();
            }
        }

        @Override
        public void onError(Throwable e) {
            if (!isUnsubscribed()) {
                holder.showEmptyState();
                ResponseErrorHandler.handleError(e);
            }
        }
    }

    public void setUpdateListener(UpdateListener updateListener) {
        this.updateListener = updateListener;
    }
}
