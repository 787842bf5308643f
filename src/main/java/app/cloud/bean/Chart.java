/*
 * Chart describes one chart as Gson reads it from JSON: a title, logos, cycle and update info, and
 * a list of SongInfo entries, with total and more kept as plain fields. hasChange carries no
 * @SerializedName, so Gson fills it only from a key of that exact name and otherwise leaves it
 * false. The class only stores and returns values and does no checking.
 */
package app.cloud.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Chart implements Serializable {
    @SerializedName("cycle_type")
    public String cycle_type;
    /**
     * The description text is read from the JSON key cont, and the field and its accessors keep
     * the spelling discription.
     */
    @SerializedName("cont")
    public String discription;
    public boolean hasChange;
    @SerializedName("logo")
    public String logo;
    @SerializedName("logo_middle")
    public String logoMiddle;
    @SerializedName("more")
    public boolean more;
    /**
     * randId is filled from object_id, not from a key named after the field.
     */
    @SerializedName("object_id")
    public long randId;
    @SerializedName("sign_id")
    public long sign_id;
    /**
     * songs stays null when the key is missing, so callers of getSongs must handle null.
     */
    @SerializedName("songs")
    public List<SongInfo> songs;
    /**
     * time is a long stored as received; no unit is applied here.
     */
    @SerializedName("time")
    public long time;
    @SerializedName("title")
    public String title;
    @SerializedName("total")
    public int total;
    @SerializedName("type")
    public String type;
    /**
     * updatedDate is kept as the raw JSON string and is not parsed into a date.
     */
    @SerializedName("update_date")
    public String updatedDate;
    
    public String getCycle_type() {
        return cycle_type;
    }
    public String getDiscription() {
        return discription;
    }
    public String getLogo() {
        return logo;
    }
    public String getLogoMiddle() {
        return logoMiddle;
    }
    public long getRandId() {
        return randId;
    }

    public long getSign_id() {
        return sign_id;
    }
    
    public List<SongInfo> getSongs() {
        return songs;
    }
    
    public long getTime() {
        return time;
    }
    public String getTitle() {
        return title;
    }
    public int getTotal() {
        return total;
    }
    public String getType() {
        return type;
    }
    public String getUpdatedDate() {
        return updatedDate;
    }
    public boolean isHasChange() {
        return hasChange;
    }
    public boolean isMore() {
        return more;
    }
    public void setCycle_type(String cycle_type) {
        this.cycle_type = cycle_type;
    }
    public void setDiscription(String discription) {
        this.discription = discription;
    }
    public void setHasChange(boolean hasChange) {
        this.hasChange = hasChange;
    }
    public void setLogo(String logo) {
        this.logo = logo;
    }
    public void setLogoMiddle(String logoMiddle) {
        this.logoMiddle = logoMiddle;
    }
    public void setMore(boolean more) {
        this.more = more;
    }

    public void setRandId(long randId) {
        this.randId = randId;
    }

    public void setSign_id(long sign_id) {
        this.sign_id = sign_id;
    }
    
    public void setSongs(List<SongInfo> songs) {
        this.songs = songs;
    }
    
    public void setTime(long time) {
        this.time = time;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public void setTotal(int total) {
        this.total = total;
    }
    public void setType(String type) {
        this.type = type;
    }
    public void setUpdatedDate(String updatedDate) {
        this.updatedDate = updatedDate;
    }
}
