/*
 * Runs a search for one content type and shows its first result section, then appends further
 * pages on pull-to-load. searchType 1 to 4 selects songs, albums, artists or collections. The
 * first page goes through a cached AsyncSubject, so a repeated loadFirstPage with unchanged state
 * replays it. resetState drops that cache and the current section whenever the keyword or the type
 * changes. currentResult is the section the view shows: load-more results are merged into it, and
 * item menus and item opening read positions from its items.
 */
package app.presenter;

import android.text.TextUtils;
import android.view.View;

import app.cloud.bean.AlbumInfo;
import app.cloud.bean.Artist2;
import app.cloud.bean.MusicCollection;
import app.cloud.bean.SongInfo;
import app.data2.SearchHistory;
import app.data2.SearchPreferences;
import app.data2.SearchRepository3;
import app.data2.SearchResult2;
import app.data2.ShareHelper2;
import app.data2.ValueHolder;
import app.music.util.DragHelper;
import app.music.util.MusicUtils2;
import app.music.util.RxUtils;

import com.mitara.music.R;
import com.mitara.music.SmartisanApplication;
import com.mitara.music.entity.Album;
import com.mitara.music.entity.Artist;
import com.mitara.music.entity.Track;
import com.mitara.music.mvp.views.SearchMoreView;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.subjects.AsyncSubject;
import rx.subscriptions.CompositeSubscription;

public class SearchMorePresenter extends BasePresenter<SearchMoreView> {
    /**
     * searchMode 1 is single mode, the only mode in which load-more requests move on to later
     * pages.
     */
    private int searchMode;
    private int searchType;
    private String keyword;
    /**
     * Number of items held in currentResult; divided by 20, it gives the next page in single mode.
     */
    private int loadedCount;

    private SearchResult2.Section currentResult = null;

    /**
     * Guarded by this. It is the cached first-page request, or null when there is none, and a
     * failed subject is replaced on the next loadFirstPage.
     */
    private AsyncSubject<SearchResult2> resultSubject;
    /**
     * Stays subscribed while a load-more request runs, so that only one runs at a time.
     */
    private Subscription loadMoreSubscription;
    private boolean hasMore;

    /**
     * Created in onStart rather than in the constructor, so loadFirstPage, loadMore and onDestroy
     * depend on onStart having run.
     */
    private CompositeSubscription subscriptions = null;

    public SearchMorePresenter() {
        this(null, -1, -1);
    }

    public SearchMorePresenter(String keyword, int searchMode, int searchType) {
        this.searchType = searchType;
        this.searchMode = searchMode;
        this.keyword = keyword;
    }

    /**
     * Picks the "no more" message for the current content type; any other searchType gives an
     * empty hint.
     */
    private String buildEmptyHint() {
        String hint = "";
        switch(searchType) {
            case 1:
                hint = SmartisanApplication.getApplication().getString(R.string.no_more_songs);
                break;
            case 2:
                hint = SmartisanApplication.getApplication().getString(R.string.no_more_albums);
                break;
            case 3:
                hint = SmartisanApplication.getApplication().getString(R.string.no_more_artists);
                break;
            case 4:
                hint = SmartisanApplication.getApplication().getString(R.string.no_more_collects);
                break;
        }

        return hint;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reused across restarts: onDestroy only clears it, so a later onStart keeps the same
        // instance.
        if (subscriptions == null) {
            subscriptions = new CompositeSubscription();
        }
    }

    public SearchResult2.Section getCurrentResult() {
        return currentResult;
    }

    /**
     * Synchronized on the same lock as the check-and-create step in loadFirstPage, so a reset
     * cannot interleave with it.
     */
    private synchronized void resetState() {
        resultSubject = null;
        currentResult = null;
    }

    private boolean isSingleMode() {
        return searchMode == 1;
    }

    private class SearchResultSubscriber extends Subscriber<SearchResult2> {
        @Override
        public void onNext(SearchResult2 result) {
            if (isUnsubscribed()) {
                return;
            }
            // Takes the section for the current type. hasMore comes from the section's pinned
            // flag, which turns pull-to-load on or off.
            currentResult = firstItemOf(result);
            if (currentResult == null) {
                getView().showNoResult();
            } else {
                // Sets loadedCount; for example, 20 items here make the first load-more request
                // ask for page 2.
                loadedCount = currentResult.items.size();
                getView().showResult(currentResult);
                hasMore = currentResult.pinned;

                getView().setPullLoadEnable(hasMore);
            }
        }

        @Override
        public void onCompleted() {
            if (isUnsubscribed()) {
                return;
            }

            getView().hideLoading();
        }

        @Override
        public void onError(Throwable e) {
            e.printStackTrace();
            if (isUnsubscribed()) {
                return;
            }
            getView().showError("search error");
        }
    }

    private class LoadMoreSubscriber extends Subscriber<SearchResult2> {
        @Override
        public void onCompleted() {
            if (isUnsubscribed()) {
                return;
            }
        }

        @Override
        public void onError(Throwable e) {
            e.printStackTrace();
            if (isUnsubscribed()) {
                return;
            }
            getView().loadMoreError();
        }

        @Override
        public void onNext(SearchResult2 result) {
            if (isUnsubscribed()) {
                return;
            }

            SearchResult2.Section newItem = firstItemOf(result);
            // A load-more result that arrives after resetState has no section to merge into and is
            // dropped.
            if (currentResult == null) {
                return;
            }
            // add more
            if (newItem != null) {
                // The type and pinned flag are taken from the new page and its items are appended,
                // so the view receives the same section, now larger.
                currentResult.type = newItem.type;
                currentResult.pinned = newItem.pinned;
                currentResult.items.addAll(new ArrayList<Object>(newItem.items));
                loadedCount += newItem.items.size();
                getView().showMoreResult(currentResult);

                hasMore = currentResult.pinned;

                if (!hasMore) {
                    String hint = buildEmptyHint();
                    getView().showNoMoreResult(hint);
                }
                getView().setPullLoadEnable(hasMore);
            } else {
                // An empty page shows the no-more hint, while pull-to-load keeps its previous
                // setting.
                String hint = buildEmptyHint();
                getView().showNoMoreResult(hint);
            }
        }
    }

    /**
     * Returns the first section of the list that matches searchType, or null when the result is
     * null or empty, when that list is empty, or when the type is not 1 to 4.
     */
    private SearchResult2.Section firstItemOf(SearchResult2 result) {
        SearchResult2.Section item = null;
        if (result == null || result.isEmpty()) {
            return null;
        }
        switch (searchType) {
            case 2:
                if (!result.getAlbums().isEmpty()) {
                    item = result.getAlbums().get(0);
                }
                break;
            case 3:
                if (!result.getArtists().isEmpty()) {
                    item = result.getArtists().get(0);
                }
                break;
            case 1:
                if (!result.getTracks().isEmpty()) {
                    item = result.getTracks().get(0);
                }
                break;
            case 4:
                if (!result.getPlaylists().isEmpty()) {
                    item = result.getPlaylists().get(0);
                }
                break;

        }
        return item;
    }

    /**
     * Page 1 unless loading more in single mode, where 45 loaded items give 1 + 45 / 20 = 3. In
     * other modes every request, load-more included, asks for page 1.
     */
    private Observable<SearchResult2> requestResults(boolean loadMore) {
        int page = 1;
        if (isSingleMode() && loadMore) {
            page += this.loadedCount / 20;
        }
        return SearchRepository3.getInstance()
                .search(searchMode, searchType, keyword, page, 20);
    }

    public void search(String key) {
        // A different keyword invalidates the cached result, while the same keyword keeps it so
        // the first page is replayed. key must not be null here.
        if (!key.equals(keyword)) {
            // reset
            resetState();
        }
        if (!TextUtils.isEmpty(key)) {
            searchKeyword(key);
        } else {
            // An empty key returns to the default page without searching; the state was already
            // reset above if the keyword changed.
            getView().backToDefaultPage();
        }
    }

    public void setSearchType(int type) {
        resetState();
        // The chosen type is stored in preferences, and the mode is read back from them before
        // page 1 is reloaded.
        SearchPreferences.getInstance().setContentType(type);
        searchMode = SearchPreferences.getInstance().getSourceType();
        searchType = type;
        loadFirstPage();
    }

    public void setKeyword(String key) {
        keyword = key;
    }

    public void searchKeyword(String key) {
        // Mode and type always come from preferences, overriding any values given to the
        // constructor.
        keyword = key;
        searchMode = SearchPreferences.getInstance().getSourceType();
        searchType = SearchPreferences.getInstance().getContentType();
        loadFirstPage();
    }

    public void loadFirstPage() {
        boolean reusing;
        AsyncSubject<SearchResult2> subject;
        synchronized (this) {
            reusing = resultSubject != null && !resultSubject.hasThrowable();
            if (!reusing) {
                resultSubject = AsyncSubject.create();
            }
            subject = resultSubject;
        }

        // Only a newly created subject shows loading and starts a request; a reused subject just
        // replays its result to the new subscriber.
        if (!reusing) {
            getView().showLoading(isSingleMode());
            Observable<SearchResult2> resultObs = requestResults(false);
            if (resultObs != null) {
                resultObs
                        .compose(RxUtils.applySchedulers())
                        .subscribe(subject);
            }
        }

        // Each call adds a new subscriber, which receives the subject's single result once the
        // subject completes.
        subscriptions.add(subject.subscribe(new SearchResultSubscriber()));
    }

    public void loadMore() {
        // still loading
        if (loadMoreSubscription != null && !loadMoreSubscription.isUnsubscribed()) {
            return;
        }

        getView().showLoadingMore();

        Observable<SearchResult2> resultObs = requestResults(true);
        if (resultObs != null) {
            loadMoreSubscription = resultObs
                    .compose(RxUtils.applySchedulers())
                    .subscribe(new LoadMoreSubscriber());
            subscriptions.add(loadMoreSubscription);
        }
    }

    /**
     * Starts a drag of the item at pos according to the section's type, and returns false when
     * nothing can be dragged. Types 2 and 3 drag only items whose flag is set, while type 1 drags
     * either a remote song or a local track.
     */
    public boolean showItemMenu(View view, int pos) {
        if (currentResult == null) {
            return false;
        }

        ArrayList<Object> items = currentResult.items;
        int type = currentResult.type;
        switch (type) {
            case 1: {
                ValueHolder item = (ValueHolder) items.get(pos);

                if (item.getFlag()) {
                    SongInfo song = (SongInfo) item.getValue();
                    return DragHelper.getInstance().dragSong(view, song);
                } else {
                    Track track = (Track) item.getValue();
                    return DragHelper.getInstance().dragTrack(view, track);
                }
            }
            case 3: {
                ValueHolder item = (ValueHolder) items.get(pos);
                if (item.getFlag()) {
                    Artist2 artist = (Artist2) item.getValue();
                    return DragHelper.getInstance().dragArtist(view, artist);
                }
                return false;
            }
            case 2: {
                ValueHolder item = (ValueHolder) items.get(pos);
                if (item.getFlag()) {
                    AlbumInfo album = (AlbumInfo) item.getValue();
                    return DragHelper.getInstance().dragAlbum(view, album);
                }
                return false;
            }
            case 4: {
                ValueHolder item = (ValueHolder) items.get(pos);
                MusicCollection collection = (MusicCollection) item.getValue();
                return DragHelper.getInstance().dragCollection(view, collection);
            }
        }
        return false;
    }

    public void openItem(int index, boolean needSave) {
        if (currentResult == null) {
            return;
        }

        ArrayList<Object> items = currentResult.items;
        String key = null;
        // An out-of-range index does nothing, and no history entry is saved either.
        if (index >= 0 && index < items.size()) {
            int type = currentResult.type;
            switch (type) {
                case 1:
                    ValueHolder item = (ValueHolder) items.get(index);
                    if (item.getFlag()) {
                        SongInfo song = (SongInfo) item.getValue();
                        key = song.getSongName();
                    } else {
                        Track track = (Track) item.getValue();
                        key = track.getTrackName();
                    }
                    // A song starts playback of the whole result list from the chosen position
                    // instead of opening a detail page.
                    playItems(index, items);
                    break;
                case 3:
                    item = (ValueHolder) items.get(index);
                    if (item.getFlag()) {
                        Artist2 artist = (Artist2) item.getValue();
                        key = artist.getArtistName();
                    } else {
                        Artist artist = (Artist) item.getValue();
                        key = artist.getArtistName();
                    }
                    getView().enterArtistDetail(item);
                    break;

                case 2:
                    item = (ValueHolder) items.get(index);
                    if (item.getFlag()) {
                        AlbumInfo album = (AlbumInfo) item.getValue();
                        key = album.getAlbumName();
                    } else {
                        Album album = (Album) item.getValue();
                        key = album.getAlbumName();
                    }
                    getView().enterAlbumDetail(item);
                    break;

                case 4:
                    item = (ValueHolder) items.get(index);
                    MusicCollection collection = (MusicCollection) item.getValue();
                    key = collection.getCollectionName();
                    getView().enterCollectDetail((MusicCollection) item.getValue());
                    break;
            }
            // The opened item's name becomes a history entry, shortened by showSearchHistory.
            if (needSave) {
                showSearchHistory(key);
            }
        }
    }

    /**
     * Items with the flag set are played as remote songs, and only when there are none are local
     * tracks played. index is the position in the full items list and is mapped to the played list.
     */
    private void playItems(int index, ArrayList<Object> items) {
        ArrayList<SongInfo> remots = new ArrayList<>();
        ArrayList<Track> locals = new ArrayList<>();
        // Counts the items of each kind that come before index, to map it into the matching list:
        // in [local, remote, remote] with index 2, remoteIndex is 1.
        int remoteIndex = 0;
        int localIndex = 0;
        int size = items.size();
        for (int i = 0; i < size; i++) {
            ValueHolder item = (ValueHolder) items.get(i);
            if (item.getFlag()) {
                if (i < index) {
                    remoteIndex++;
                }
                remots.add((SongInfo) item.getValue());
            } else {
                if (i < index) {
                    localIndex++;
                }
                locals.add((Track) item.getValue());
            }
        }
        // Remote songs take precedence, and the start position is capped at the list's last index:
        // in [remote, local] with index 1, the one remote song plays from 0.
        if (!remots.isEmpty()) {
            ShareHelper2.getInstance().playSongs(remots, Math.min(remoteIndex, remots.size() - 1));
        } else if (!locals.isEmpty()) {
            MusicUtils2.playTracksFrom(SmartisanApplication.getApplication(), locals, Math.min(localIndex, locals.size() - 1));
        }
    }

    public void showSearchHistory(String selText) {
        if (TextUtils.isEmpty(selText)) {
            return;
        }
        // Entries are cut to 15 characters, and SearchHistory returns the updated list, which the
        // view then shows.
        if (selText.length() > 15) {
            selText = selText.substring(0, 15);
        }
        List<String> historys = SearchHistory.getInstance().addEntry(selText);
        getView().displaySearchHistory(historys);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        subscriptions.clear();
    }
}
