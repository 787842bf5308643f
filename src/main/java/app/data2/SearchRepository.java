/*
 * Runs keyword searches against the cloud service and reshapes each response into a SearchResult2
 * made of sections of wrapped items. Each search method builds a cold Observable that makes one
 * blocking cloud call and hands the list it gets to the add...Results method for that kind. That
 * method fills the kind's section and calls the matching addMatching method, which looks for items
 * whose name equals the keyword exactly and sets them as top matches. searchAll feeds all four
 * kinds into one result, while the per-kind searches fill only their own section; a search with no
 * items still emits a result, without calling any section setter.
 */
package app.data2;

import app.account.CloudServiceProvider;
import app.cloud.bean.AlbumInfo;
import app.cloud.bean.Artist2;
import app.cloud.bean.MusicCollection;
import app.cloud.bean.SongInfo;

import com.mitara.music.cloudservice.response.AlbumsResponse;
import com.mitara.music.cloudservice.response.ArtistsResponse;
import com.mitara.music.cloudservice.response.SearchCollectionResponse;
import com.mitara.music.cloudservice.response.SongsResponse;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;

public class SearchRepository extends SearchRepository2 {

    @Override
    public Observable<SearchResult2> searchAll(final String keyword, final int pageIndex, final int pageSize) {
        return Observable.create(new Observable.OnSubscribe<SearchResult2>() {
            @Override
            public void call(Subscriber<? super SearchResult2> subscriber) {
                try {
                    SearchResult2 result = new SearchResult2();
                    // The unqualified SearchResult2 is a different type from the cloud's
                    // app.cloud.bean.SearchResult2, so the cloud one is written in full.
                    app.cloud.bean.SearchResult2 allResult = CloudServiceProvider.getCloudService().searchAll(keyword, pageIndex,pageSize);
                    // hasMore is true when a kind's total count exceeds one page: with pageSize
                    // 20, a song count of 25 gives true and a count of exactly 20 gives false.
                    addSongResults(result, allResult.getSearchSongs(), keyword, allResult.getSongCount() > pageSize);
                    // The kinds are added in a fixed order (songs, albums, artists, collections),
                    // and each may call setTopMatches with a new list, so a match in a later kind
                    // is the last one handed to the setter.
                    addAlbumResults(result, allResult.getSearchAlbums(), keyword, allResult.getAlbumCount() > pageSize);
                    addArtistResults(result, allResult.getSearchArtists(),keyword, allResult.getArtistCount() > pageSize);
                    addCollectionResults(result, allResult.getSearchCollections(), keyword, allResult.getCollectCount() > pageSize);
                    subscriber.onNext(result);
                    // Unlike the per-kind searches, onCompleted is called only on success, so a
                    // failed search ends with onError alone.
                    subscriber.onCompleted();
                } catch (Throwable th) {
                    th.printStackTrace();
                    subscriber.onError(th);
                }
            }
        });
    }

    @Override
    public Observable<SearchResult2> searchSongs(final String keyword, final int pageIndex, final int pageSize) {
        return Observable.create(new Observable.OnSubscribe<SearchResult2>() {
            @Override
            public void call(Subscriber<? super SearchResult2> subscriber) {
                try {
                    SearchResult2 result = new SearchResult2();
                    SongsResponse songsResponse = CloudServiceProvider.getCloudService().searchSong(keyword, pageIndex,pageSize);
                    // Each link is checked, so a missing response, data or song list still emits
                    // an empty result instead of failing.
                    if (songsResponse!=null && songsResponse.getData() != null && songsResponse.getData().songs != null) {
                        addSongResults(result, songsResponse.getData().songs, keyword, songsResponse.hasMore());
                    }
                    subscriber.onNext(result);
                } catch (Throwable th) {
                    th.printStackTrace();
                    subscriber.onError(th);
                } finally {
                    subscriber.onCompleted();
                }
            }
        });
    }

    @Override
    public Observable<SearchResult2> searchAlbums(final String keyword, final int pageIndex, final int pageSize) {
        return Observable.create(new Observable.OnSubscribe<SearchResult2>() {
            @Override
            public void call(Subscriber<? super SearchResult2> subscriber) {
                try {
                    SearchResult2 result = new SearchResult2();
                    AlbumsResponse albumsResponse = CloudServiceProvider.getCloudService().searchAlbum(keyword, pageIndex,pageSize);
                    if (albumsResponse!=null && albumsResponse.getData() != null && albumsResponse.getData().albums != null) {
                        // hasMore comes from the response itself here, not from comparing a count
                        // with pageSize as searchAll does.
                        addAlbumResults(result, albumsResponse.getData().albums, keyword, albumsResponse.hasMore());
                    }
                    subscriber.onNext(result);
                } catch (Throwable th) {
                    th.printStackTrace();
                    subscriber.onError(th);
                } finally {
                    subscriber.onCompleted();
                }
            }
        });
    }

    @Override
    public Observable<SearchResult2> searchArtists(final String keyword, final int pageIndex, final int pageSize) {
        return Observable.create(new Observable.OnSubscribe<SearchResult2>() {
            @Override
            public void call(Subscriber<? super SearchResult2> subscriber) {
                try {
                    SearchResult2 result = new SearchResult2();
                    ArtistsResponse artistsResponse = CloudServiceProvider.getCloudService().searchArtist(keyword, pageIndex,pageSize);
                    if (artistsResponse!=null && artistsResponse.getData() != null && artistsResponse.getData().artists != null) {
                        addArtistResults(result, artistsResponse.getData().artists, keyword, artistsResponse.hasMore());
                    }
                    subscriber.onNext(result);
                } catch (Throwable th) {
                    th.printStackTrace();
                    subscriber.onError(th);
                } finally {
                    subscriber.onCompleted();
                }
            }
        });
    }

    @Override
    public Observable<SearchResult2> searchPlaylists(final String keyword, final int pageIndex, final int pageSize) {
        return Observable.create(new Observable.OnSubscribe<SearchResult2>() {
            @Override
            public void call(Subscriber<? super SearchResult2> subscriber) {
                try {
                    SearchResult2 result = new SearchResult2();
                    // Playlist search uses the cloud's collection search, and its collects list
                    // fills the playlists section.
                    SearchCollectionResponse collectionResponse = CloudServiceProvider.getCloudService().searchCollection(keyword, pageIndex,pageSize);
                    if (collectionResponse!=null && collectionResponse.getData() != null && collectionResponse.getData().collects != null) {
                        addCollectionResults(result, collectionResponse.getData().collects, keyword, collectionResponse.hasMore());
                    }
                    subscriber.onNext(result);
                } catch (Throwable th) {
                    th.printStackTrace();
                    subscriber.onError(th);
                } finally {
                    subscriber.onCompleted();
                }
            }
        });
    }


    // The first song whose name equals the keyword becomes the top match.
    public final void addMatchingSong(SearchResult2 result, List<SongInfo> res, String keyword) {
        IndexedValue<SongInfo> bestRes = null;
        for (SongInfo song : res) {
            if (song.getSongName().equals(keyword)) {
                // The comparison is exact and case-sensitive: with keyword Hello and song names
                // hello, Hello, Hello, the second song is picked and the loop stops; the first
                // argument 0 differs from the 1, 2 and 3 the other kinds pass.
                bestRes = new IndexedValue<>(0, song);
                break;
            }
        }
        // With no exact match setTopMatches is not called, so any earlier top matches are left as
        // they were.
        if (bestRes != null) {
            List<IndexedValue<SongInfo>> hd = new ArrayList<>();
            hd.add(bestRes);
            List<SearchResult2.Section> sections = new ArrayList<>();
            sections.add(new SearchResult2.Section<>(0, hd));
            result.setTopMatches(sections);
        }
    }

    /**
     * Same rule as addMatchingSong, on album names: the first exact match becomes a single-item
     * top match section, and none found leaves top matches untouched.
     */
    public final void addMatchingAlbum(SearchResult2 result, List<AlbumInfo> res, String keyword) {
        IndexedValue<AlbumInfo> bestRes = null;
        for (AlbumInfo album : res) {
            if (album.getAlbumName().equals(keyword)) {
                bestRes = new IndexedValue<AlbumInfo>(1, album);
                break;
            }
        }
        if (bestRes != null) {
            List<IndexedValue<AlbumInfo>> hd = new ArrayList<>();
            hd.add(bestRes);
            List<SearchResult2.Section> sections = new ArrayList<>();
            sections.add(new SearchResult2.Section<>(0, hd));
            result.setTopMatches(sections);
        }
    }

    // Every matching artist is collected into the same top match list.
    public final void addMatchingArtist(SearchResult2 result, List<Artist2> res, String keyword) {
        List<IndexedValue<Artist2>> hd = new ArrayList<IndexedValue<Artist2>>();
        for (Artist2 artist : res) {
            if (artist.getArtistName().equals(keyword)) {
                hd.add(new IndexedValue<Artist2>(2, artist));
                List<SearchResult2.Section> sections = new ArrayList<SearchResult2.Section>();
                sections.add(new SearchResult2.Section<Artist2>(0, hd));
                // setTopMatches runs once per matching artist, each time with a new one-section
                // list wrapping the same growing hd list; two matches call it twice, the second
                // time with both artists, and no match never calls it.
                result.setTopMatches(sections);
            }
        }
    }

    /**
     * Same first-exact-match rule as addMatchingSong, applied to collection names.
     */
    public final void addMatchingCollection(SearchResult2 result, List<MusicCollection> res, String keyword) {
        IndexedValue<MusicCollection> bestRes = null;
        for (MusicCollection collection : res) {
            if (collection.getCollectionName().equals(keyword)) {
                bestRes = new IndexedValue<>(3, collection);
                break;
            }
        }
        if (bestRes != null) {
            List<IndexedValue<MusicCollection>> hd = new ArrayList<>();
            hd.add(bestRes);
            List<SearchResult2.Section> sections = new ArrayList<>();
            sections.add(new SearchResult2.Section<>(0, hd));
            result.setTopMatches(sections);
        }
    }

    /**
     * A null or empty list adds nothing, not even an empty section, and skips the top match
     * search; otherwise all songs go into one section, each wrapped with true, and hasMore is
     * carried on that section.
     */
    public final void addSongResults(SearchResult2 result, List<SongInfo> res, String keyword, boolean hasMore) {
        if (res!=null && !res.isEmpty()) {
            List<SearchResult2.Section> sections = new ArrayList<>();
            List<ValueHolder<SongInfo>> albums = new ArrayList<>();
            for (SongInfo album : res) {
                albums.add(new ValueHolder<>(true, album));
            }
            sections.add(new SearchResult2.Section<>(1, albums, hasMore));
            result.setTracks(sections);
            // Matching runs after the tracks are set, so a song top match only comes with a
            // non-empty tracks section.
            addMatchingSong(result, res, keyword);
        }
    }

    public final void addAlbumResults(SearchResult2 result, List<AlbumInfo> res, String keyword, boolean hasMore) {
        if (res!=null && !res.isEmpty()) {
            List<SearchResult2.Section> sections = new ArrayList<>();
            List<ValueHolder<AlbumInfo>> albums = new ArrayList<>();
            for (AlbumInfo album : res) {
                albums.add(new ValueHolder<>(true, album));
            }
            // Each kind has its own section id: 1 for songs, 2 for albums, 3 for artists, 4 for
            // collections.
            sections.add(new SearchResult2.Section<>(2, albums, hasMore));
            result.setAlbums(sections);
            addMatchingAlbum(result, res, keyword);
        }
    }

    /**
     * Same shape as addSongResults, but the artist match step may add several top matches rather
     * than one.
     */
    public final void addArtistResults(SearchResult2 result, List<Artist2> res, String keyword, boolean hasMore) {
        if (res!=null && !res.isEmpty()) {
            List<SearchResult2.Section> sections = new ArrayList<SearchResult2.Section>();
            List<ValueHolder<Artist2>> artists = new ArrayList<>();
            for (Artist2 artist : res) {
                artists.add(new ValueHolder<>(true, artist));
            }
            sections.add(new SearchResult2.Section<Artist2>(3, artists, hasMore));
            result.setArtists(sections);
            addMatchingArtist(result, res, keyword);
        }
    }

    /**
     * Same shape as addSongResults; collections fill the playlists section.
     */
    public final void addCollectionResults(SearchResult2 result, List<MusicCollection> res, String keyword, boolean hasMore) {
        if (res!=null && !res.isEmpty()) {
            List<SearchResult2.Section> sections = new ArrayList<>();
            List<ValueHolder<MusicCollection>> collections = new ArrayList<>();
            for (MusicCollection collection : res) {
                collections.add(new ValueHolder<>(true, collection));
            }
            sections.add(new SearchResult2.Section<MusicCollection>(4, collections, hasMore));
            result.setPlaylists(sections);
            addMatchingCollection(result, res, keyword);
        }
    }


}
