/*
 * Holds a topic read either directly from a JSON object or from response.docs of an envelope,
 * along with three picture sizes, the reported song total and the parsed song list. parse first
 * picks the source object and then reads every field from it. calculateMemSize sums five string
 * lengths and the songs' own estimates, so mPicSmall, mPic640 and mItemCount add nothing to it.
 */
package com.ixderex.music.model;

import com.ixderex.music.helper.JSONHelper;
import com.ixderex.utils.CollectionUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * 专题
 * 
 */
public class Topic extends BaseObject implements ImagePath {

    public String mName;

    public String mPicture;

    /**
     * 专题描述
     */
    public String mDescription;

    public String mCreateTime;

    public String mCode;

    /**
     * 专题中歌曲总数
     */
    public int mItemCount;

    public List<Music> mItems;

    /**
     * 此处图片的URL地址为320X320
     */
    public String mPicSmall;

    public String mPic640;

    public long calculateMemSize() {
        long size = 0;
        size += (mName == null ? 0 : mName.length());
        size += (mPicture == null ? 0 : mPicture.length());
        size += (mDescription == null ? 0 : mDescription.length());
        size += (mCreateTime == null ? 0 : mCreateTime.length());
        size += (mCode == null ? 0 : mCode.length());

        // With no songs, the string sum is returned alone; for example, name "Pop" and code "5"
        // with the others empty give 4.
        if (CollectionUtil.isEmpty(mItems)) {
            return size;
        }
        for (Music music : mItems) {
            if (music != null) {
                size += music.calculateMemSize();
            }
        }
        return size;
    }

    @Override
    public void parse(JSONObject result) {
        // The header check runs only if responseHeader is present, so a plain topic object without
        // an envelope goes straight to field reading.
        if (result.has("responseHeader")) {
            if (parserResponseHeader(result)) {
                return;
            }
        }

        // doc falls back to result itself when response, docs, or an object-valued docs is
        // missing.
        JSONObject doc = result;
        if (result.has("response")) {
            JSONObject response = result.optJSONObject("response");
            if (response != null && response.has("docs")) {
                Object item = response.opt("docs");
                if (item instanceof JSONObject) {
                    doc = (JSONObject) item;
                }
            }
        }

        this.mName = doc.optString("name");
        // A missing categoryID gives "0" here.
        this.mCode = String.valueOf(doc.optInt("categoryID"));
        this.mDescription = doc.optString("description");
        this.mCreateTime = doc.optString("modifyDate");
        this.mPicSmall = getImagePath(doc, "JPG-320X320-STATION");
        this.mPicture = getImagePath(doc, "JPG-600X600-STATION");
        this.mPic640 = getImagePath(doc, "JPG-NXN-STATION");
        // mItemCount is the total value from the JSON and is not checked against the size of
        // mItems.
        this.mItemCount = doc.optInt("total");

        // mItems is left unchanged when stationItems is absent.
        if (doc.has("stationItems")) {
            JSONArray items = doc.optJSONArray("stationItems");
            this.mItems = new JSONHelper<Music>().parseJSONArray(items, new Music());
        }
    }

    /**
     * 取专题中歌曲列表
     */
    public List<Music> getMusicList() {
        return mItems;
    }

    /**
     * 获得专题中歌曲总数目
     */
    public int getItemCount() {
        return mItemCount;
    }

    public void setItems(List<Music> item) {
        this.mItems = item;
    }

    public void addMusic(Music item) {
        // Needs mItems to have been set by parse or setItems.
        mItems.add(item);
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Topic [");
        sb.append("mErrorCode=");
        sb.append(mErrorCode);
        sb.append(", mErrorDescription=");
        sb.append(mErrorDescription);
        sb.append(", mAlbumName=");
        sb.append(mName);
        sb.append(", mAlbumPic=");
        sb.append(mPicture);
        sb.append(", mDesc=");
        sb.append(mDescription);
        sb.append(", mCreateTime=");
        sb.append(mCreateTime);
        sb.append(", mCode=");
        sb.append(mCode);
        sb.append(", mItemCount=");
        sb.append(mItemCount);
        sb.append(", \r\nmItems=");
        sb.append(mItems);
        sb.append("]\r\n");
        return sb.toString();
    }
}
