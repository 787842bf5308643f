/*
 * Drives a search screen. It runs searches for a keyword, flattens each result into sections, and
 * turns clicks and long-presses on those sections into playback, navigation or drag actions, while
 * recording search history. Searches go through runSearch, which keeps the latest request in an
 * AsyncSubject so a re-subscribing observer gets the cached result; clearPendingSearch forces the
 * next search to reach SearchRepository3. onStart creates the CompositeSubscription that every
 * search method and onUnbind use, so it must run before them. Source and content type come from
 * SearchPreferences, and resultGroups holds the sections last shown, which click and menu
 * positions index into.
 */
package app.presenter;

import android.text.TextUtils;
import android.view.View;

import app.cloud.bean.AlbumInfo;
import app.cloud.bean.Artist2;
import app.cloud.bean.MusicCollection;
import app.cloud.bean.SongInfo;
import app.data2.HeightNotifier;
import app.data2.IndexedValue;
import app.data2.SearchHistory;
import app.data2.SearchPreferences;
import app.data2.SearchRepository3;
import app.data2.SearchResult2;
import app.data2.SimpleObserver;
import app.data2.ValueHolder;
import app.music.util.DragHelper;
import app.music.util.RxUtils;

import com.mitara.music.R;
import com.mitara.music.SmartisanApplication;
import com.mitara.music.entity.Album;
import com.mitara.music.entity.Artist;
import com.mitara.music.entity.Track;
import com.mitara.music.mvp.views.SearchView;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.subjects.AsyncSubject;
import rx.subscriptions.CompositeSubscription;

public class SearchPresenter extends BasePresenter<SearchView> {
    /**
     * Sections in display order. They are emptied on every result, so stale positions fail the
     * bounds checks in onResultClick.
     */
    private List<SearchResult2.Section> resultGroups = new ArrayList<>();
    private Subscription paddingSubscription;
    /**
     * Null until onStart creates it; later starts keep the same instance.
     */
    private CompositeSubscription subscriptions = null;
    private String keyword;

    /**
     * Synchronized on the same lock as the block in runSearch, so clearing cannot interleave with
     * its check-and-set.
     */
    public synchronized void clearPendingSearch() {
        pendingSearch = null;
    }

    /**
     * runSearch reuses this whatever keyword it is given, so callers that change the query clear
     * it first.
     */
    private AsyncSubject<SearchResult2> pendingSearch;


    @Override
    public void onResume() {
        // Forces the first search after resuming to fetch again instead of replaying a cached
        // result.
        super.onResume();
        clearPendingSearch();
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onBind() {
        super.onBind();
        // The keyword field decides which page the view returns to.
        if(!TextUtils.isEmpty(keyword)) {
            getView().backToSearchPage();
        } else {
            getView().backToDefaultPage();
        }
        paddingSubscription = HeightNotifier.getInstance().subscribe(new SimpleObserver<Integer>() {
            @Override
            public void onNext(Integer integer) {
                // A positive height turns padding on; zero or a negative height turns it off.
                boolean state = integer > 0;
                getView().setPadding(state);
            }
        });
    }

    /**
     * The field read by onBind, the result observer and the search-more screens; the search
     * methods take their own keyword and do not write it.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }



    @Override
    public void onUnbind() {
        super.onUnbind();
        subscriptions.clear();
        RxUtils.unsubscribeSafely(paddingSubscription);
    }


    /**
     * 清除搜索历史
     */

    public void clearSearchHistory() {
        SearchHistory.getInstance().clearHistory();
        // An empty list redraws the history area at once without reading the store again.
        getView().displaySearchHistory(new ArrayList<>());
    }

    /**
     * 获得搜索类型
     */
    public int getSearchType() {
        int type = SearchPreferences.getInstance().getContentType();
        return type;
    }


    /**
     * 加载搜索历史
     */
    public void loadSearchHistory() {
        List<String> entries = SearchHistory.getInstance().getEntries();
        getView().displaySearchHistory(entries);
    }


    /**
     * Ignores positions outside resultGroups or the section. In typed sections the ValueHolder
     * flag picks the bean: true means an online SongInfo, AlbumInfo or Artist2, false a local
     * Track, Album or Artist; collections are cast without a flag check. The item's name is saved
     * to history afterwards, and an unknown section type leaves query null, which
     * saveSearchHistory ignores.
     */
    public void onResultClick(int groupPosition, int childPosition) {

        if (groupPosition < 0 || groupPosition >= resultGroups.size()) {
            return;
        }
        SearchResult2.Section section = resultGroups.get(groupPosition);
        ArrayList items = section.items;
        if (childPosition < 0 || childPosition >= items.size()) {
            return;
        }
        ValueHolder pair;
        String query = null;
        // section types: 0 mixed list, 1 tracks, 2 albums, 3 artists, 4 collections
        switch (section.type) {
            case 4:
                MusicCollection collection = (MusicCollection) ((ValueHolder) items.get(childPosition)).getValue();
                query = collection.getCollectionName();
                getView().enterCollectDetail(collection);

                break;
            case 1:
                pair = (ValueHolder) items.get(childPosition);
                if (pair.getFlag()) {
                    SongInfo song = (SongInfo) pair.getValue();
                    query = song.getSongName();
                } else {
                    Track track = (Track) pair.getValue();
                    query = track.getTrackName();
                }
                getView().playSong(pair);
                break;
            case 0:
                // Returns early because playListItem saves its own history entry; falling through
                // would save it twice.
                playListItem(childPosition, items);
                return;
            case 2:
                pair = (ValueHolder) items.get(childPosition);
                if (pair.getFlag()) {
                    AlbumInfo albumInfo = (AlbumInfo) pair.getValue();
                    query = albumInfo.getAlbumName();
                } else {
                    Album album = (Album) pair.getValue();
                    query = album.getAlbumName();
                }
                getView().enterAlbumDetail(pair);
                break;
            case 3:
                pair = (ValueHolder) items.get(childPosition);
                if (pair.getFlag()) {
                    Artist2 artist2 = (Artist2) pair.getValue();
                    query = artist2.getArtistName();
                } else {
                    Artist artist = (Artist) pair.getValue();
                    query = artist.getArtistName();
                }
                getView().enterArtistDetail(pair);
                break;

        }
        this.saveSearchHistory(query);
    }


    @Override
    public void onStart() {
        super.onStart();
        if (subscriptions == null) {
            subscriptions = new CompositeSubscription();
        }
    }


    /**
     * 切换搜索类型
     */
    public void switchSearchType(int type) {
        // The cached result belongs to the previous content type, so it is dropped; clearing
        // subscriptions also stops older observers from drawing. showLoading gets true for any
        // source other than local (0).
        clearPendingSearch();
        subscriptions.clear();
        SearchPreferences.getInstance().setContentType(type);
        int sourceType = SearchPreferences.getInstance().getSourceType();
        getView().showLoading(sourceType != 0);
        runSearch(keyword, SearchPreferences.getInstance().getSourceType(), type);
    }


    /**
     * 打开本地搜索更多
     */
    private void openLocalSearchMore(int type) {
        int searchType = getSearchTypeCode(type);
        String title = getMoreTitle(type);
        getView().enterLocalSearchMore(searchType, title, keyword);
    }

    /**
     * 从头搜索
     */
    public void searchFirstPage(String keyword, int contentType) {
        // Detaches earlier observers so a slower, older response cannot render. The source is
        // the saved preference.
        subscriptions.clear();
        runSearch(keyword, SearchPreferences.getInstance().getSourceType(), contentType);
    }

    /**
     * 获取搜索类型标记
     */
    private int getSearchTypeCode(int type) {
        // Maps 1, 2 and 3 to themselves and any other type to 0, so collections (4) open locally
        // with code 0.
        int searchType = 0;
        switch (type) {
            case 1:
                searchType = 1;
                break;
            case 2:
                searchType = 2;
                break;
            case 3:
                searchType = 3;
                break;
        }
        return searchType;
    }


    /**
     * 打开网络搜索更多
     */
    private void openNetSearchMore(int groupPosition) {
        // Unlike the local mapping, 4 is kept; any value outside 1 to 4 becomes 0, and
        // getMoreTitle then returns null.
        int searchType = 0;
        switch (groupPosition) {
            case 1:
                searchType = 1;
                break;
            case 2:
                searchType = 2;
                break;
            case 3:
                searchType = 3;
                break;
            case 4:
                searchType = 4;
                break;
        }
        String title = getMoreTitle(groupPosition);
        getView().enterNetSearchMore(searchType, title, keyword);
    }


    /**
     * 发起搜索
     */
    public void runSearch(final String keyword, int source, int contentType) {
        AsyncSubject<SearchResult2> subject;
        boolean willCancelled = false;
        // Under the lock, a missing or failed subject is replaced and a request starts. Otherwise
        // the existing subject is reused without a request, and the new observer receives its last
        // value once it completes.
        synchronized (this) {
            if (pendingSearch == null || pendingSearch.hasThrowable()) {
                subject = AsyncSubject.create();
                pendingSearch = subject;
            } else {
                willCancelled = true;
                subject = pendingSearch;
            }
        }
        if (!willCancelled) {
            Observable<SearchResult2> observable = requestSearch(keyword, source, contentType);
            observable
                    .compose(RxUtils.applySchedulers())
                    .subscribe(subject);
        }
        // The request feeding the subject is not in subscriptions, so clearing them detaches
        // observers while the request still completes into pendingSearch.
        subscriptions.add(subject.subscribe(new SearchResultObserver()));
    }


    /**
     * 开始搜索
     */
    public void startSearch(final String keyword) {
        // Detaches old observers first. Source and content type are read from SearchPreferences at
        // this moment.
        subscriptions.clear();
        int localSource = SearchPreferences.getInstance()
                .getSourceType();
        getView().showLoading(localSource != 0);
        runSearch(keyword, SearchPreferences.getInstance()
                .getSourceType(), SearchPreferences.getInstance().getContentType());
    }



    /**
     * 保存搜索记录
     */
    public void saveSearchHistory(String item) {
        // Null or empty names are not stored; addEntry returns the updated list, which is then
        // shown.
        if (TextUtils.isEmpty(item)) {
            return;
        }
        List<String> entries = SearchHistory.getInstance().addEntry(item);
        getView().displaySearchHistory(entries);
    }

    public class SearchResultObserver extends Subscriber<SearchResult2> {
        @Override
        public void onCompleted() {
            if (!isUnsubscribed()) {
                getView().hideLoading();
            }
        }

        @Override
        public void onError(Throwable e) {
            // The stack trace prints even after unsubscription; only the error message depends on
            // still being subscribed.
            e.printStackTrace();
            if (!isUnsubscribed()) {
                getView().showError("search error");
            }
        }

        @Override
        public void onNext(SearchResult2 result) {
            if (!isUnsubscribed()) {
                resultGroups.clear();
                // Checks the keyword field, not the query that produced this result; an empty
                // field returns the view to the default page and leaves resultGroups empty.
                if (TextUtils.isEmpty(keyword)) {
                    getView().backToDefaultPage();
                    return;
                }
                if (result == null || result.isEmpty()) {
                    getView().showNoResult();
                    return;
                }
                // Group positions index this concatenation: top matches, then albums, artists,
                // tracks and playlists.
                resultGroups.addAll(result.getTopMatches());
                resultGroups.addAll(result.getAlbums());
                resultGroups.addAll(result.getArtists());
                resultGroups.addAll(result.getTracks());
                resultGroups.addAll(result.getPlaylists());
                getView().showSearchResult(resultGroups);
            }

        }
    }

    /**
     * Returns the localized tab title for types 1 to 4 and null for any other.
     */
    private String getMoreTitle(int type) {
        switch (type) {
            case 1:
                return SmartisanApplication.getApplication().getString(R.string.tab_song);
            case 2:
                return SmartisanApplication.getApplication().getString(R.string.tab_album);
            case 3:
                return SmartisanApplication.getApplication().getString(R.string.tab_artist);
            case 4:
                return SmartisanApplication.getApplication().getString(R.string.collect);
        }
        return null;
    }


    /**
     * Items here are IndexedValue, and the index picks both the cast and the view action. An index
     * outside 0 to 6 saves nothing to history because text stays null.
     */
    private void playListItem(int position, ArrayList<?> items) {
        IndexedValue pair = (IndexedValue) items.get(position);
        String text = null;
        // item types: 0 online song, 1 online album, 2 online artist, 3 collection,
        // 4 local track, 5 local album, 6 local artist
        switch (pair.getIndex()) {
            case 4:
                Track track = (Track) pair.getValue();
                text = track.getTrackName();
                getView().playLocalSong(track);
                break;
            case 3:
                MusicCollection collection = (MusicCollection) pair.getValue();
                text = collection.getCollectionName();
                getView().enterCollectDetail(collection);
                break;
            case 5:
                Album album = (Album) pair.getValue();
                text = album.getAlbumName();
                getView().enterLocalAlbumDetail(album);

                break;
            case 6:
                Artist artist = (Artist) pair.getValue();
                text = artist.getArtistName();
                getView().enterLocalArtistDetail(artist);
                break;
            case 0:
                SongInfo songInfo = (SongInfo) pair.getValue();
                text = songInfo.getSongName();
                getView().playOnlineSong(songInfo);
                break;
            case 1:
                AlbumInfo albumInfo = (AlbumInfo) pair.getValue();
                text = albumInfo.getAlbumName();
                getView().enterOnlineAlbumDetail(albumInfo);
                break;
            case 2:
                Artist2 artist2 = (Artist2) pair.getValue();
                text = artist2.getArtistName();
                getView().enterOnlineArtistDetail(artist2);
                break;
        }
        this.saveSearchHistory(text);
    }


    /**
     * keyword must be non-null, since equals is called on it. A query that differs from the
     * keyword field drops the cached search so startSearch fetches anew; an empty query only
     * returns to the default page.
     */
    public void onQueryChanged(String keyword) {
        if (!keyword.equals(this.keyword)) {
            clearPendingSearch();
        }
        if(!TextUtils.isEmpty(keyword)) {
            startSearch(keyword);
        } else {
            getView().backToDefaultPage();
        }
    }
    /**
     * Same cache rule as onQueryChanged, but the content type comes from the caller.
     */
    public void onSearchSubmit(String keyword, int contentType) {
        if(!keyword.equals(this.keyword)) {
            clearPendingSearch();
        }
        if (!TextUtils.isEmpty(keyword)) {
            searchFirstPage(keyword, contentType);
        } else {
            getView().backToDefaultPage();
        }
    }
    /**
     * Always asks for page 1 with 20 items.
     */
    private Observable<SearchResult2> requestSearch(String query, int sourceType, int contentType) {
        return SearchRepository3.getInstance().search(sourceType, contentType, query, 1, 20);
    }

    /**
     * Local albums (5), local artists (6) and unknown indexes return false without a drag.
     */
    private boolean showListItemMenu(View anchor, int position, ArrayList<?> items) {
        IndexedValue pair = (IndexedValue) items.get(position);
        int type = pair.getIndex();
        switch (type) {
            case 4:
                Track track = (Track) pair.getValue();
                return DragHelper.getInstance().dragTrack(anchor, track);
            case 3:
                MusicCollection collection = (MusicCollection) pair.getValue();
                return DragHelper.getInstance().dragCollection(anchor, collection);
            case 0:
                SongInfo songInfo = (SongInfo) pair.getValue();
                return DragHelper.getInstance().dragSong(anchor, songInfo);
            case 1:
                AlbumInfo albumInfo = (AlbumInfo) pair.getValue();
                return DragHelper.getInstance().dragAlbum(anchor, albumInfo);
            case 2:
                Artist2 artist2 = (Artist2) pair.getValue();
                return DragHelper.getInstance().dragArtist(anchor, artist2);
        }
        return false;
    }

    /**
     * Mirrors the casts in onResultClick; album and artist sections start a drag only for online
     * items (flag true) and return false otherwise.
     */
    public boolean showResultMenu(View anchor, int groupPosition, int childPosition) {
        SearchResult2.Section section = resultGroups.get(groupPosition);
        ArrayList items = section.items;
        switch (section.type) {
            case 4:
                MusicCollection collection = (MusicCollection) ((ValueHolder) items.get(childPosition)).getValue();
                return DragHelper.getInstance().dragCollection(anchor, collection);
            case 1:
                ValueHolder pair = (ValueHolder) items.get(childPosition);
                if (pair.getFlag()) {
                    SongInfo song = (SongInfo) pair.getValue();
                    return DragHelper.getInstance().dragSong(anchor, song);
                } else {
                    Track track = (Track)pair.getValue();
                    return DragHelper.getInstance().dragTrack(anchor, track);
                }

            case 0:
                return showListItemMenu(anchor, childPosition, items);
            case 2:
                pair = (ValueHolder) items.get(childPosition);
                if (pair.getFlag()) {
                    AlbumInfo albumInfo = (AlbumInfo) pair.getValue();
                    return DragHelper.getInstance().dragAlbum(anchor, albumInfo);
                }
                break;
            case 3:
                pair = (ValueHolder) items.get(childPosition);
                if (pair.getFlag()) {
                    Artist2 artist2 = (Artist2) pair.getValue();
                    return DragHelper.getInstance().dragArtist(anchor, artist2);
                }
                break;
        }
        return false;
    }

    public void openSearchMore(int type, String name) {
        // The name is saved before the source is checked, so it is recorded even when a source
        // other than 0 or 1 opens nothing.
        saveSearchHistory(name);
        int sourceType = SearchPreferences.getInstance().getSourceType();
        // source types: 0 local, 1 net
        switch (sourceType) {
            case 0:
                openLocalSearchMore(type);
                break;
            case 1:
                openNetSearchMore(type);
                break;
        }
    }
}
