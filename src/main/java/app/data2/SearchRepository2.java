/*
 * Abstract base for search back ends that return SearchResult2 streams. Subclasses supply the
 * all-types search and one search for each content type. searchByType maps an integer tab code to
 * one of them, so callers can pick a search without knowing the concrete repository.
 */
package app.data2;

import app.music.util.Logger;

import rx.Observable;

public abstract class SearchRepository2 {
    public abstract Observable<SearchResult2> searchSongs(final String key, final int page, final int pageSize);

    public abstract Observable<SearchResult2> searchAlbums(final String key, final int page, final int pageSize);

    public abstract Observable<SearchResult2> searchArtists(final String key, final int page, final int pageSize);

    public abstract Observable<SearchResult2> searchPlaylists(final String key, final int page, final int pageSize);

    /**
     * type value search (the search tabs' content types and the result section types)<br>
     * all 0<br>
     * song 1<br>
     * album 2<br>
     * artist 3<br>
     * playlist (collection) 4<br>
     */
    public Observable<SearchResult2> searchByType(int searchType, String key, int page, int pageSize) {
        Logger.debug("searchType ==" + searchType);
        // Each case forwards key, page and pageSize unchanged.
        switch (searchType) {
            case 0:
                return searchAll(key, page, pageSize);
            case 1:
                return searchSongs(key, page, pageSize);
            case 2:
                return searchAlbums(key, page, pageSize);
            case 3:
                return searchArtists(key, page, pageSize);
            case 4:
                return searchPlaylists(key, page, pageSize);
            default:
                // An unknown code, for example 5 or -1, returns null rather than an Observable, so
                // callers must check the result before subscribing.
                return null;

        }
    }

    public abstract Observable<SearchResult2> searchAll(final String key, final int page, final int pageSize);
}
