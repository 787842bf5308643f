/*
 * SearchResult2 holds one search reply as Gson reads it: separate lists of albums, artists,
 * collections and songs, each paired with a count field. The counts come from their own keys and
 * are not derived from the list sizes, so a count can differ from the length of the list beside
 * it. A list missing from the JSON stays null.
 */
package app.cloud.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class SearchResult2 implements Serializable {
    @SerializedName("album_count")
    public int albumCount;
    @SerializedName("artist_count")
    public int artistCount;
    @SerializedName("collect_count")
    public int collectCount;
    @SerializedName("albums")
    public List<AlbumInfo> searchAlbums;
    /**
     * Artists and collections reuse Artist2 and MusicCollection, so items in these lists compare
     * equal by positive id through those classes' equals.
     */
    @SerializedName("artists")
    public List<Artist2> searchArtists;
    @SerializedName("collects")
    public List<MusicCollection> searchCollections;
    /**
     * The song list comes from songs, while its count comes separately from song_count.
     */
    @SerializedName("songs")
    public List<SongInfo> searchSongs;
    @SerializedName("song_count")
    public int songCount;

    public int getAlbumCount() {
        return albumCount;
    }

    public int getArtistCount() {
        return artistCount;
    }

    public int getCollectCount() {
        return collectCount;
    }

    public List<AlbumInfo> getSearchAlbums() {
        return searchAlbums;
    }

    public List<Artist2> getSearchArtists() {
        return searchArtists;
    }

    public List<MusicCollection> getSearchCollections() {
        return searchCollections;
    }

    public List<SongInfo> getSearchSongs() {
        return searchSongs;
    }

    public int getSongCount() {
        return songCount;
    }

    public void setAlbumCount(int albumCount) {
        this.albumCount = albumCount;
    }

    public void setArtistCount(int artistCount) {
        this.artistCount = artistCount;
    }

    public void setCollectCount(int collectCount) {
        this.collectCount = collectCount;
    }

    public void setSearchAlbums(List<AlbumInfo> searchAlbums) {
        this.searchAlbums = searchAlbums;
    }

    public void setSearchArtists(List<Artist2> searchArtists) {
        this.searchArtists = searchArtists;
    }

    public void setSearchCollections(List<MusicCollection> searchCollections) {
        this.searchCollections = searchCollections;
    }

    public void setSearchSongs(List<SongInfo> searchSongs) {
        this.searchSongs = searchSongs;
    }

    public void setSongCount(int songCount) {
        this.songCount = songCount;
    }
}
