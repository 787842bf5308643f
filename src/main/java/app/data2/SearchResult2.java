/*
 * Holds search results as lists of typed sections for albums, artists, tracks, playlists and top
 * matches, each starting as an empty list. A Section carries a type, a pinned flag and its items;
 * the setters replace whole lists.
 */
package app.data2;

import java.util.ArrayList;
import java.util.List;

public class SearchResult2 {
    public List<Section> albums = new ArrayList<Section>();
    public List<Section> artists = new ArrayList<Section>();
    public List<Section> tracks = new ArrayList<Section>();
    public List<Section> playlists = new ArrayList<Section>();
    public List<Section> topMatches = new ArrayList<Section>();

    public static class Section<T> {
        public int type;
        public boolean pinned;
        public ArrayList<?> items;

        /**
         * items must be an ArrayList or null, because the List is cast; any other List type throws
         * ClassCastException.
         */
        public Section(int header, List<?> items, boolean headerPinned) {
            this.type = header;
            this.items = (ArrayList<?>) items;
            this.pinned = headerPinned;
        }

        /**
         * Leaves pinned at its default, false.
         */
        public Section(int header, List<?> items) {
            this.type = header;
            this.items = (ArrayList<?>) items;
        }
    }


    public List<Section> getArtists() {
        return artists;
    }

    public List<Section> getTracks() {
        return tracks;
    }

    public List<Section> getPlaylists() {
        return playlists;
    }

    public List<Section> getAlbums() {
        return albums;
    }

    public List<Section> getTopMatches() {
        return topMatches;
    }

    /**
     * A result counts as empty when the four kind lists have no sections, whatever topMatches
     * holds; none of those lists may be null, since size is called on each.
     */
    public boolean isEmpty() {
        return albums.size() == 0 && playlists.size() == 0 && artists.size() == 0 && tracks.size() == 0;
    }

    public void setArtists(List<Section> artists) {
        this.artists = artists;
    }

    public void setTracks(List<Section> tracks) {
        this.tracks = tracks;
    }

    public void setPlaylists(List<Section> playlists) {
        this.playlists = playlists;
    }

    public void setAlbums(List<Section> albums) {
        this.albums = albums;
    }

    public void setTopMatches(List<Section> topMatches) {
        this.topMatches = topMatches;
    }
}
