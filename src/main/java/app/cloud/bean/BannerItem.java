/*
 * Carries one banner's picture URL, link URL, description, type and detail id, either filled by
 * Gson from JSON or built directly from a picture and a type; it implements BannerInterface so it
 * can be handled like other banner beans.
 */
package app.cloud.bean;

import com.google.gson.annotations.SerializedName;
import com.mitara.music.cloudservice.Bean.BannerInterface;

import java.io.Serializable;

public class BannerItem implements Serializable, BannerInterface {
    public static final String RADIO = "375";
    /**
     * One shared static instance whose fields and setters are mutable, so a change made through it
     * is seen by every user of it.
     */
    public static final BannerItem BANNER_BIND_XIAMI = new BannerItem("drawable://2131165868", 4);

    @SerializedName("url")
    public String url;

    public String mDescription;
    @SerializedName("pic_url_yasha")
    public String mPicUrl;
    /**
     * Stays -1 when the JSON or the no-argument constructor leaves the type unset.
     */
    public int mType = -1;
    public long mDetailId;

    public String getDescription() {
        return mDescription;
    }

    public long getDetailId() {
        return mDetailId;
    }

    @Override
    public String getPicUrl() {
        return mPicUrl;
    }

    @Override
    public int getType() {
        return mType;
    }

    public String getUrl() {
        return url;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public void setDetailId(long detailId) {
        mDetailId = detailId;
    }

    @Override
    public void setPicUrl(String picUrl) {
        mPicUrl = picUrl;
    }

    @Override
    public void setType(int type) {
        mType = type;
    }

    @Override
    public void setUrl(String url) {
        this.url = url;
    }

    public BannerItem(String picUrl, int type) {
        this.mPicUrl = picUrl;
        this.mType = type;
    }

    public BannerItem() {

    }
}
