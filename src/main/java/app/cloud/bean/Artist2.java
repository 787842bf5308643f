/*
 * Artist2 holds one artist as Gson reads it from the JSON keys named in @SerializedName, and turns
 * it into a ContentValues row for a database. Identity rests on artistId alone through equals and
 * hashCode, while getHashCode also mixes in the name and logo, so its value changes when those
 * fields change. Fields can be set directly or through the setters, and no method checks the
 * values it stores.
 */
package app.cloud.bean;

import android.content.ContentValues;
import android.text.TextUtils;

import app.music.util.PinyinUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Artist2 implements Serializable {
    @SerializedName("albums_count")
    public int albumsCount;
    @SerializedName("area")
    public String area;
    @SerializedName("artist_id")
    public long artistId;
    @SerializedName("artist_logo")
    public String artistLogo;
    @SerializedName("artist_name")
    public String artistName;
    @SerializedName("category")
    public int category;
    @SerializedName("description")
    public String description;
    /**
     * fans is read from the JSON key count_likes and shareCount from recommends; toContentValue
     * writes both back under those same keys.
     */
    @SerializedName("count_likes")
    public int fans;
    @SerializedName("gender")
    public String sex;
    @SerializedName("recommends")
    public int shareCount;
    @SerializedName("songs_count")
    public int songsCount;
    public String style;

    public int getAlbumsCount() {
        return albumsCount;
    }

    public String getArea() {
        return area;
    }

    public long getArtistId() {
        return artistId;
    }

    public String getArtistLogo() {
        return artistLogo;
    }

    public String getArtistName() {
        return artistName;
    }

    public int getCategory() {
        return category;
    }

    public String getDescription() {
        return description;
    }

    public int getFans() {
        return fans;
    }

    /**
     * Adds the low 32 bits of artistId to the hash codes of the name and the logo, counting a null
     * or empty string as 0, and the sum wraps on int overflow. For example, id 5 with name "a"
     * (hash 97) and no logo gives 102.
     */
    public int getHashCode() {
        int name = 0, logo = 0;
        if (!TextUtils.isEmpty(artistName)) {
            name = artistName.hashCode();
        }
        if (!TextUtils.isEmpty(artistLogo)) {
            logo = artistLogo.hashCode();
        }
        return (int) artistId + name + logo;
    }

    public String getSex() {
        return sex;
    }

    public int getShareCount() {
        return shareCount;
    }

    public int getSongsCount() {
        return songsCount;
    }

    public String getStyle() {
        return style;
    }

    public void setAlbumsCount(int albumsCount) {
        this.albumsCount = albumsCount;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public void setArtistId(long artistId) {
        this.artistId = artistId;
    }

    public void setArtistLogo(String artistLogo) {
        this.artistLogo = artistLogo;
    }

    public void setArtistName(String artistName) {
        this.artistName = artistName;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setFans(int fans) {
        this.fans = fans;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setShareCount(int shareCount) {
        this.shareCount = shareCount;
    }

    public void setSongsCount(int songsCount) {
        this.songsCount = songsCount;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    /**
     * Builds a row whose keys match the JSON names except for area, which goes under COLUMN1; sex,
     * style, songsCount and albumsCount are not written. pinyin_name is derived from the artist
     * name by PinyinUtils.toPinyin.
     */
    public ContentValues toContentValue() {
        ContentValues contentValues = new ContentValues();

        contentValues.put("artist_id", getArtistId());
        contentValues.put("artist_name", getArtistName());
        contentValues.put("artist_logo", getArtistLogo());
        contentValues.put("category", getCategory());
        contentValues.put("COLUMN1", getArea());
        contentValues.put("count_likes", getFans());
        contentValues.put("recommends", getShareCount());
        contentValues.put("description", getDescription());
        contentValues.put("pinyin_name", PinyinUtils.toPinyin(getArtistName()));
        return contentValues;
    }

    /**
     * Keeps the low 32 bits of the long id, the same field that equals compares.
     */
    @Override
    public int hashCode() {
        return (int) artistId;
    }

    /**
     * Two artists are equal only when this artistId is positive and both ids match, so an id of
     * zero or below never compares equal.
     */
    @Override
    public boolean equals(Object obj) {
        Artist2 temp = (Artist2) obj;
        if (obj == null || artistId <= 0) {
            return false;
        } else {
            return artistId == temp.getArtistId();
        }
    }
}
