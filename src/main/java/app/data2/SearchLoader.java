/*
 * Implements SearchRepository2 on top of MediaListLoader's track, album and artist sections. Each
 * search method builds a SearchResult2 when subscribed: it loads the sections for the keyword,
 * then scans the first section of each kind for an item whose name equals the keyword exactly and
 * gathers the hits into one top-matches section. searchAll passes its limit to all three loaders,
 * while the single-kind searches pass -1 and do not use their offset or limit. Playlist search
 * emits a null result. Errors while loading or matching go to onError.
 */
package app.data2;

import app.music.util.MediaListLoader;

import com.mitara.music.SmartisanApplication;
import com.mitara.music.entity.Album;
import com.mitara.music.entity.Artist;
import com.mitara.music.entity.Track;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;

public class SearchLoader extends SearchRepository2 {


    @Override
    public Observable<SearchResult2> searchSongs(final String keyword, int offset, int limit) {
        return Observable.create(new Observable.OnSubscribe<SearchResult2>() {
            @Override
            public void call(Subscriber<? super SearchResult2> subscriber) {
                try {
                    SearchResult2 result = new SearchResult2();
                    // Passes -1 as the limit, unlike searchAll, which passes the caller's limit.
                    List<SearchResult2.Section> tracks = MediaListLoader.loadTrackSections(SmartisanApplication.getApplication(), keyword, -1);
                    result.setTracks(tracks);
                    ArrayList<IndexedValue> topMatches = new ArrayList<IndexedValue>();
                    // Adds at most one track: the first exact title match in the first section.
                    findTrackMatch(tracks, topMatches, keyword);
                    // Top matches are set only on a hit; otherwise the result keeps the empty list
                    // from SearchResult2's initializer.
                    if (topMatches.size() > 0) {
                        List<SearchResult2.Section> top = new ArrayList<SearchResult2.Section>();
                        top.add(new SearchResult2.Section(0, topMatches));
                        result.setTopMatches(top);
                    }
                    subscriber.onNext(result);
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
     * Searches only the first section and adds the first item whose track name equals target
     * exactly, case-sensitive, tagged with type 4. Example: keyword Yesterday matches a track
     * named Yesterday but not yesterday or Yesterday (Live). An empty globalData or an empty first
     * section adds nothing; each item must be a ValueHolder wrapping a Track, or the cast throws.
     */
    public final void findTrackMatch(List<SearchResult2.Section> globalData, List<IndexedValue> results, String target) {
        if (globalData.size() == 0) {
            return;
        }
        List<ValueHolder> data = (List<ValueHolder>) globalData.get(0).items;
        if (data != null && data.size() != 0) {
            for (ValueHolder vh : data) {
                Track t = (Track) vh.getValue();
                if (t.getTrackName().equals(target)) {
                    results.add(new IndexedValue(4, t));
                    break;
                }
            }
        }
    }

    /**
     * Same scan as findTrackMatch over album names, tagging the hit with type 5; items must wrap
     * Album values.
     */
    public final void findAlbumMatch(List<SearchResult2.Section> globalData, List<IndexedValue> results, String target) {
        if (globalData.size() == 0) {
            return;
        }
        List<ValueHolder> data = (List<ValueHolder>) globalData.get(0).items;
        if (data != null && data.size() != 0) {
            for (ValueHolder vh : data) {
                Album t = (Album) vh.getValue();
                if (t.getAlbumName().equals(target)) {
                    results.add(new IndexedValue(5, t));
                    break;
                }
            }
        }
    }


    /**
     * Same scan as findTrackMatch over artist names, tagging the hit with type 6; items must wrap
     * Artist values.
     */
    public final void findArtistMatch(List<SearchResult2.Section> globalData, List<IndexedValue> results, String target) {
        if (globalData.size() == 0) {
            return;
        }
        List<ValueHolder> data = (List<ValueHolder>) globalData.get(0).items;
        if (data != null && data.size() != 0) {
            for (ValueHolder vh : data) {
                Artist t = (Artist) vh.getValue();
                if (t.getArtistName().equals(target)) {
                    results.add(new IndexedValue(6, t));
                    break;
                }
            }
        }
    }



    @Override
    public Observable<SearchResult2> searchAll(final String keyword, final int start, final int limit) {
        return Observable.create(new Observable.OnSubscribe<SearchResult2>() {
            @Override
            public void call(Subscriber<? super SearchResult2> subscriber) {
                try {
                    SearchResult2 result = new SearchResult2();
                    // All three loaders get the same limit; start is not used.
                    List<SearchResult2.Section> tracks = MediaListLoader.loadTrackSections(SmartisanApplication.getApplication(), keyword, limit);
                    List<SearchResult2.Section> albums = MediaListLoader.loadAlbumSections(SmartisanApplication.getApplication(), keyword, limit);
                    List<SearchResult2.Section> artists = MediaListLoader.loadArtistSections(SmartisanApplication.getApplication(), keyword, limit);
                    List<SearchResult2.Section> top = new ArrayList<SearchResult2.Section>();
                    ArrayList<IndexedValue> topMatches = new ArrayList<IndexedValue>();
                    // The call order fixes the order of top matches: track, then album, then
                    // artist, so the section holds zero to three entries.
                    findTrackMatch(tracks, topMatches, keyword);
                    findAlbumMatch(albums, topMatches, keyword);
                    findArtistMatch(artists, topMatches, keyword);
                    result.setTracks(tracks);
                    result.setAlbums(albums);
                    result.setArtists(artists);
                    if (topMatches.size() > 0) {
                        top.add(new SearchResult2.Section(0, topMatches));
                        result.setTopMatches(top);
                    }
                    subscriber.onNext(result);
                } catch (Throwable e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                } finally {
                    subscriber.onCompleted();
                }
            }
        });
    }


    @Override
    public Observable<SearchResult2> searchArtists(final String keyword, int offset, int limit) {
        return Observable.create(new Observable.OnSubscribe<SearchResult2>() {
            @Override
            public void call(Subscriber<? super SearchResult2> subscriber) {
                try {
                    SearchResult2 result = new SearchResult2();
                    // Passes -1 as the limit, as searchSongs does.
                    List<SearchResult2.Section> artists = MediaListLoader.loadArtistSections(SmartisanApplication.getApplication(), keyword, -1);
                    ArrayList<IndexedValue> topMatches = new ArrayList<IndexedValue>();
                    findArtistMatch(artists, topMatches, keyword);
                    result.setArtists(artists);
                    if (topMatches.size() > 0) {
                        List<SearchResult2.Section> top = new ArrayList<SearchResult2.Section>();
                        top.add(new SearchResult2.Section(0, topMatches));
                        result.setTopMatches(top);
                    }
                    subscriber.onNext(result);
                } catch (Throwable e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                } finally {
                    subscriber.onCompleted();
                }
            }
        });
    }

    @Override
    public Observable<SearchResult2> searchPlaylists(String keyword, int offset, int limit) {
        // Emits a single null instead of a SearchResult2, so subscribers must handle a null item.
        return Observable.just(null);
    }


    @Override
    public Observable<SearchResult2> searchAlbums(final String keyword, int offset, int limit) {
        return Observable.create(new Observable.OnSubscribe<SearchResult2>() {
            @Override
            public void call(Subscriber<? super SearchResult2> subscriber) {
                try {
                    SearchResult2 result = new SearchResult2();
                    // Passes -1 as the limit, as the other single-kind searches do.
                    List<SearchResult2.Section> albums = MediaListLoader.loadAlbumSections(SmartisanApplication.getApplication(), keyword, -1);

                    ArrayList<IndexedValue> topMatches = new ArrayList<IndexedValue>();
                    // At most one album, the first exact name match, becomes a top match.
                    findAlbumMatch(albums, topMatches, keyword);
                    result.setAlbums(albums);
                    if (topMatches.size() > 0) {
                        List<SearchResult2.Section> top = new ArrayList<SearchResult2.Section>();
                        top.add(new SearchResult2.Section(0, topMatches));
                        result.setTopMatches(top);
                    }
                    subscriber.onNext(result);
                } catch (Throwable e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                } finally {
                    subscriber.onCompleted();
                }
            }
        });
    }


}
