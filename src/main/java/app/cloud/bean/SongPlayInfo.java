/*
 * Extends SongInfo with the fields of a play response: listen file, rate, quality, expire, lyric
 * text and lyric type, each bound by Gson to its snake_case key. Song fields, flags, identity by
 * songId and toContentValue all come from SongInfo unchanged, so these extra fields are not
 * written to ContentValues.
 */
package app.cloud.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SongPlayInfo extends SongInfo implements Serializable {
    @SerializedName("listen_file")
    public String listenFile;
    @SerializedName("rate")
    public int rate;
    /**
     * A single quality string from the play response, separate from the per-quality entries kept
     * by SongInfo.
     */
    @SerializedName("quality")
    public String quality;
    @SerializedName("expire")
    public int expire;
    @SerializedName("lyric")
    public String lyric;
    @SerializedName("lyric_type")
    public int lyricType;

    public int getExpire() {
        return expire;
    }

    public String getListenFile() {
        return listenFile;
    }

    public String getLyric() {
        return lyric;
    }

    public int getLyricType() {
        return lyricType;
    }

    public String getQuality() {
        return quality;
    }

    public int getRate() {
        return rate;
    }

    public void setExpire(int expire) {
        this.expire = expire;
    }

    public void setListenFile(String listenFile) {
        this.listenFile = listenFile;
    }

    public void setLyric(String lyric) {
        this.lyric = lyric;
    }

    public void setLyricType(int lyricType) {
        this.lyricType = lyricType;
    }

    public void setQuality(String quality) {
        this.quality = quality;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }
}
