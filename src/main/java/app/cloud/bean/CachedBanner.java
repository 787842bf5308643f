/*
 * Banner bean that, besides picture URL, link URL and type, carries a string id, an int key and a
 * CacheEntry. Its equals and hashCode go by the id alone, so collections treat banners with the
 * same non-empty id as one.
 */
package app.cloud.bean;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.mitara.music.cloudservice.Bean.BannerInterface;
import com.ixderex.aliad.CacheEntry;

import java.io.Serializable;

/**
 * Banner数据类，与JSON结构形式对应
 */
public class CachedBanner implements Serializable, BannerInterface {

    @SerializedName("url")
    public String url;

    @SerializedName("pic_url_yasha")
    public String mPicUrl;
    /**
     * Stays -1 unless the JSON, the two-argument constructor or setType supplies a type.
     */
    public int mType = -1;

    public CacheEntry cacheEntry;
    public String id;
    public int key;

    public CacheEntry getCacheEntry() {
        return cacheEntry;
    }

    public void setCacheEntry(CacheEntry cacheEntry) {
        this.cacheEntry = cacheEntry;
    }
    public String getId() {
        return id;
    }

    public int getKey() {
        return key;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setKey(int key) {
        this.key = key;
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

    @Override
    public void setPicUrl(String mPicUrl) {
        this.mPicUrl = mPicUrl;
    }

    @Override
    public void setType(int mType) {
        this.mType = mType;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public CachedBanner(String picUrl, int type) {
        this.mPicUrl = picUrl;
        this.mType = type;
    }

    public CachedBanner() {

    }

    @Override
    public int hashCode() {
        // A null id hashes to 0, the same as an empty id; since equal banners share one non-empty
        // id, their hashes always agree.
        return getId() == null ? 0 : getId().hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof CachedBanner)) return false;
        CachedBanner other = (CachedBanner) obj;
        // Both ids must be non-empty and equal; if either is null or empty the result is false, so
        // a banner with no id matches no banner.
        return !(TextUtils.isEmpty(other.getId()) || TextUtils.isEmpty(getId())) && getId().equals(other.getId());
    }
}
