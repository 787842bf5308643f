/*
 * Radio2 holds one radio entry as Gson reads it: its id, name, logo, category type, description,
 * play count and the SongInfo list it carries. The JSON keys come from the @SerializedName
 * annotations, with the description under desc. Values are stored as received, and the class
 * defines no equals, hashCode or database mapping, so instances compare by identity.
 */
package app.cloud.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Radio2 implements Serializable {
    @SerializedName("category_type")
    public String categoryType;
    @SerializedName("desc")
    public String description;
    @SerializedName("play_count")
    public int playCount;
    @SerializedName("radio_id")
    public long radioId;
    @SerializedName("radio_logo")
    public String radioLogo;
    @SerializedName("radio_name")
    public String radioName;
    /**
     * songs is null when the JSON lacks the key, so callers of getSongs must check for null.
     */
    @SerializedName("songs")
    public List<SongInfo> songs;

    public String getCategoryType() {
        return categoryType;
    }

    public String getDescription() {
        return description;
    }

    public int getPlayCount() {
        return playCount;
    }

    public long getRadioId() {
        return radioId;
    }

    public String getRadioLogo() {
        return radioLogo;
    }

    public String getRadioName() {
        return radioName;
    }

    public List<SongInfo> getSongs() {
        return songs;
    }

    public void setCategoryType(String categoryType) {
        this.categoryType = categoryType;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setPlayCount(int playCount) {
        this.playCount = playCount;
    }

    public void setRadioId(long radioId) {
        this.radioId = radioId;
    }

    public void setRadioLogo(String radioLogo) {
        this.radioLogo = radioLogo;
    }

    public void setRadioName(String radioName) {
        this.radioName = radioName;
    }

    public void setSongs(List<SongInfo> songs) {
        this.songs = songs;
    }
}
