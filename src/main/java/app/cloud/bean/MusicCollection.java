/*
 * MusicCollection represents one named collection of songs, which Gson reads from the keys in its
 * @SerializedName annotations and toContentValue writes to a database row. equals and hashCode
 * both key on collectionId, so collections with the same positive id are treated as one in
 * hash-based collections. getStyles(int) reaches the running application for a fallback string, so
 * the application object must exist before it is called. date and styles carry no annotation and
 * are read only from keys with their own names.
 */
package app.cloud.bean;

import android.content.ContentValues;
import android.text.TextUtils;

import app.music.util.PinyinUtils;

import com.google.gson.annotations.SerializedName;
import com.mitara.music.SmartisanApplication;

import java.io.Serializable;
import java.util.List;

public class MusicCollection implements Serializable {
    @SerializedName("author_avatar")
    public String authorAvatar;
    @SerializedName("list_id")
    public int collectionId;
    @SerializedName("collect_logo")
    public String collectionLogo;
    @SerializedName("collect_name")
    public String collectionName;
    /**
     * createTime is read from gmt_create as a long and written back under the same key.
     */
    @SerializedName("gmt_create")
    public long createTime;
    public long date;
    @SerializedName("description")
    public String description;
    @SerializedName("play_count")
    public int playCount;
    @SerializedName("song_count")
    public int songCount;
    @SerializedName("songs")
    public List<SongInfo> songs;
    public String styles;

    /**
     * tagArray stays null when the JSON omits tag_array.
     */
    @SerializedName("tag_array")
    public String[] tagArray;
    @SerializedName("user_id")
    public int userId;
    @SerializedName("user_name")
    public String userName;

    public String getAuthorAvatar() {
        return authorAvatar;
    }

    public int getCollectionId() {
        return collectionId;
    }

    public String getCollectionLogo() {
        return collectionLogo;
    }

    public String getCollectionName() {
        return collectionName;
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getDate() {
        return date;
    }

    public String getDescription() {
        return description;
    }

    public int getPlayCount() {
        return playCount;
    }

    public int getSongCount() {
        return songCount;
    }

    public List<SongInfo> getSongs() {
        return songs;
    }

    public String getStyles() {
        return styles;
    }

    // Falls back to the given string resource when no styles are set
    public String getStyles(int type) {
        // type must be a string resource id. TextUtils.isEmpty treats both null and "" as missing,
        // so an empty styles string also falls back.
        if (TextUtils.isEmpty(styles)) {
            return SmartisanApplication.getApplication().getResources().getString(type);
        } else {
            return styles;
        }
    }

    public String[] getTagArray() {
        return tagArray;
    }

    public int getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setAuthorAvatar(String authorAvatar) {
        this.authorAvatar = authorAvatar;
    }

    public void setCollectionId(int collectionId) {
        this.collectionId = collectionId;
    }

    public void setCollectionLogo(String collectionLogo) {
        this.collectionLogo = collectionLogo;
    }

    public void setCollectionName(String collectionName) {
        this.collectionName = collectionName;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setPlayCount(int playCount) {
        this.playCount = playCount;
    }

    public void setSongCount(int songCount) {
        this.songCount = songCount;
    }

    public void setSongs(List<SongInfo> songs) {
        this.songs = songs;
    }

    public void setStyles(String styles) {
        this.styles = styles;
    }

    public void setTagArray(String[] tagArray) {
        this.tagArray = tagArray;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Uses the same key names as the JSON annotations. songs, tagArray, styles, date and userId
     * are left out, and pinyin_name is derived from the collection name through
     * PinyinUtils.toPinyin.
     */
    public ContentValues toContentValue() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("list_id", getCollectionId());
        contentValues.put("collect_name", getCollectionName());
        contentValues.put("collect_logo", getCollectionLogo());
        contentValues.put("song_count", getSongCount());
        contentValues.put("play_count", getPlayCount());
        contentValues.put("user_name", getUserName());
        contentValues.put("description", getDescription());
        contentValues.put("author_avatar", getAuthorAvatar());
        contentValues.put("gmt_create", getCreateTime());
        contentValues.put("pinyin_name", PinyinUtils.toPinyin(getCollectionName()));
        return contentValues;
    }

    /**
     * Returns the id directly, matching equals, which compares only collectionId.
     */
    @Override
    public int hashCode() {
        return collectionId;
    }

    /**
     * Equal only when this id is positive and matches the other id, so ids of zero or below never
     * compare equal.
     */
    @Override
    public boolean equals(Object obj) {
        MusicCollection temp = (MusicCollection) obj;
        if (obj == null || collectionId <= 0) {
            return false;
        } else {
            return collectionId == temp.getCollectionId();
        }
    }
}
