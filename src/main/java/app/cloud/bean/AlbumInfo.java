/*
 * Holds one album's metadata as Gson parses it from JSON, with each annotated field bound to the
 * snake_case key named in its @SerializedName, plus an optional list of SongInfo tracks. Identity
 * is the numeric album id, since hashCode and equals look only at albumId. toContentValue flattens
 * some of the fields into Android ContentValues keyed by column name. It also adds a derived
 * pinyin_name key built from the album name, so one object can go from a network response into a
 * local table.
 */
package app.cloud.bean;

import android.content.ContentValues;

import app.music.util.MusicUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class AlbumInfo implements Serializable {
    @SerializedName("album_id")
    public long albumId;
    @SerializedName("album_name")
    public String albumName;
    @SerializedName("artist_id")
    public long artistId;
    @SerializedName("artist_name")
    public String artistName;
    @SerializedName("artist_logo")
    public String artistLogo;
    @SerializedName("album_logo")
    public String albumLogo;
    @SerializedName("song_count")
    public int songCount;
    @SerializedName("company")
    public String company;
    @SerializedName("grade")
    public float grade;
    @SerializedName("cd_count")
    public int cd_count;
    @SerializedName("description")
    public String description;
    @SerializedName("language")
    public String language;
    @SerializedName("gmt_publish")
    public long publishTime;
    public long date;
    @SerializedName("album_category")
    public String albumCategory;

    /**
     * Starts at 1 for every new instance and is not among the columns toContentValue writes.
     */
    public int restoreSuccess = 1;

    /**
     * Null when the JSON has no songs array; getSongs returns this same list reference, so callers
     * share it.
     */
    @SerializedName("songs")
    public List<SongInfo> songs;


    public int getRestoreSuccess() {
        return restoreSuccess;
    }

    public void setRestoreSuccess(int restoreSuccess) {
        this.restoreSuccess = restoreSuccess;
    }

    public String getAlbumCategory() {
        return albumCategory;
    }

    public void setAlbumCategory(String albumCategory) {
        this.albumCategory = albumCategory;
    }

    public long getAlbumId() {
        return albumId;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    public long getArtistId() {
        return artistId;
    }

    public void setArtistId(long artistId) {
        this.artistId = artistId;
    }

    public String getAlbumName() {
        return albumName;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public String getArtistName() {
        return artistName;
    }

    public void setArtistName(String artistName) {
        this.artistName = artistName;
    }

    public String getAlbumLogo() {
        return albumLogo;
    }

    public void setAlbumLogo(String albumLogo) {
        this.albumLogo = albumLogo;
    }

    public String getArtistLogo() {
        return artistLogo;
    }

    public void setArtistLogo(String artistLogo) {
        this.artistLogo = artistLogo;
    }

    public int getSongCount() {
        return songCount;
    }

    public void setSongCount(int songCount) {
        this.songCount = songCount;
    }

    public List<SongInfo> getSongs() {
        return songs;
    }

    public void setSongs(List<SongInfo> songs) {
        this.songs = songs;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public float getGrade() {
        return grade;
    }

    public void setGrade(float grade) {
        this.grade = grade;
    }

    public int getCd_count() {
        return cd_count;
    }

    public void setCd_count(int cd_count) {
        this.cd_count = cd_count;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public long getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(long publishTime) {
        this.publishTime = publishTime;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    @Override
    public int hashCode() {
        // Narrowing the long id to int keeps its low 32 bits, so an id of 4294967297 hashes to 1;
        // ids equal under equals always give equal hashes.
        return ((int) (albumId));
    }

    @Override
    public boolean equals(Object obj) {
        // Only a positive albumId on this object can match: with an id of 0 or less the result is
        // false for any argument, otherwise both ids must be identical.
        if (obj == null) return false;

        final AlbumInfo albumInfo = (AlbumInfo) obj;
        if (albumId > 0) {
            return albumId == albumInfo.getAlbumId();
        } else {
            return false;
        }
    }

    /**
     * Builds a new ContentValues on each call; company, language, date, albumCategory,
     * restoreSuccess and songs are not written.
     */
    public ContentValues toContentValue() {
        ContentValues value = new ContentValues();
        value.put("album_id", getAlbumId());
        value.put("album_name", getAlbumName());
        value.put("album_logo", getAlbumLogo());
        value.put("artist_id", getArtistId());
        value.put("artist_name", getArtistName());
        value.put("artist_logo", getArtistLogo());
        value.put("song_count", getSongCount());
        value.put("grade", getGrade());
        value.put("cd_count", getCd_count());
        value.put("description", getDescription());
        // The column keeps the JSON key name gmt_publish while the value comes from publishTime.
        value.put("gmt_publish", getPublishTime());
        // Adds a column with no matching field, holding the key MusicUtils.toIndexKey returns for
        // the album name.
        value.put("pinyin_name", MusicUtils.toIndexKey(getAlbumName()));
        return value;
    }
}
