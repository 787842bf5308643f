/*
 * Holds one playlist category with its station items, parsed from several JSON shapes. parse first
 * gathers items from response.docs, either one object's stations or the stations of every array
 * element joined together, then reads the category fields from whichever object json points at
 * last: the docs object, the last array element, or the original object when there is no response.
 * calculateMemSize adds string lengths, 4 for each int field and the estimate of every non-null
 * item.
 */
package com.ixderex.music.model;

import com.ixderex.music.helper.JSONHelper;
import com.ixderex.utils.CollectionUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Playlist extends BaseObject implements ImagePath {
    public int mId;
    public String mCode;
    public String mType;
    public String mName;
    public String mDescription;
    public String mPic;
    public int mTotal;
    public int mHavemore;
    public List<PlaylistItems> mItems;

    @Override
    public void parse(JSONObject json) {
        // 取items(歌曲列表)
        if (json.has("responseHeader") && parserResponseHeader(json)) {
            return;
        }

        if (json.has("response")) {
            JSONObject response = json.optJSONObject("response");
            if (response != null) {
                Object docs = response.opt("docs");
                if (docs instanceof JSONObject) {
                    // the category fields below are read from this docs object
                    json = (JSONObject) docs;
                    // Without a stations key, mItems keeps its earlier value, null on a fresh
                    // instance.
                    if (json.has("stations")) {
                        JSONArray items = json.optJSONArray("stations");
                        mItems = new JSONHelper<PlaylistItems>().parseJSONArray(items, new PlaylistItems());
                    }
                } else if (docs instanceof JSONArray) {
                    JSONArray ja = (JSONArray) docs;
                    // A fresh list replaces any earlier items, so an array reply leaves mItems
                    // non-null, empty when no element has stations.
                    mItems = new ArrayList<PlaylistItems>();

                    // An empty array leaves json pointing at the outer reply, so the category
                    // fields then come from its top level. Example: three elements holding 2, no
                    // and 5 stations give 7 items and the third element's fields.
                    int jsonCount = ja.length();
                    for (int i = 0; i < jsonCount; i++) {
                        // the category fields below are read from the last element
                        json = ja.optJSONObject(i);
                        if (json.has("stations")) {
                            JSONArray items = json.optJSONArray("stations");
                            List<PlaylistItems> list = new JSONHelper<PlaylistItems>().parseJSONArray(items, new PlaylistItems());
                            if (!CollectionUtil.isEmpty(list)) {
                                mItems.addAll(list);
                            }
                        }
                    }
                }
            }
        }

        // optInt and optString give 0 and empty text for missing keys, so these fields are
        // overwritten on every call that gets past the header check.
        mId = json.optInt("categoryID");
        mCode = json.optString("categoryCode");
        mType = json.optString("categoryType");
        mName = json.optString("name");
        mDescription = json.optString("description");
        mPic = getImagePath(json, "JPG-600X600-STATION");
        mTotal = json.optInt("total");
        mHavemore = json.optInt("havemore");
    }

    /**
     * @return the mId
     */
    public int getId() {
        return mId;
    }

    /**
     * @return the mCode
     */
    public String getCode() {
        return mCode;
    }

    /**
     * @return the mType
     */
    public String getType() {
        return mType;
    }

    /**
     * @return the mName
     */
    public String getName() {
        return mName;
    }

    /**
     * @return the mDescription
     */
    public String getDescription() {
        return mDescription;
    }

    /**
     * @return the mPic
     */
    public String getPic() {
        return mPic;
    }

    /**
     * @return the mItems
     */
    public List<PlaylistItems> getItems() {
        return mItems;
    }

    /**
     * @return the mTotal
     */
    public int getTotal() {
        return mTotal;
    }

    /**
     * @return the mHavemore
     */
    public int getHavemore() {
        return mHavemore;
    }

    /**
     * @param mHavemore the mHavemore to set
     */
    public void setHavemore(int mHavemore) {
        this.mHavemore = mHavemore;
    }

    /**
     * @param mTotal the mTotal to set
     */
    public void setTotal(int mTotal) {
        this.mTotal = mTotal;
    }

    /**
     * @param mItems the mItems to set
     */
    public void setItems(List<PlaylistItems> mItems) {
        this.mItems = mItems;
    }

    /**
     * Example: mCode "r1", mName "Rock", other strings null and no items gives 12 + 2 + 4 = 18.
     */
    public long calculateMemSize() {
        long memSize = 0;

        memSize += 4;//mId
        memSize += mCode == null ? 0 : mCode.length();
        memSize += mType == null ? 0 : mType.length();
        memSize += mName == null ? 0 : mName.length();
        memSize += mDescription == null ? 0 : mDescription.length();
        memSize += mPic == null ? 0 : mPic.length();
        memSize += 4;// mTotal
        memSize += 4;// mHavemore

        if (CollectionUtil.isEmpty(mItems)) {
            return memSize;
        }

        for (PlaylistItems item : mItems) {
            // Null entries are skipped rather than counted.
            if (item != null)
                memSize += item.calculateMemSize();
        }

        return memSize;
    }

    @Override
    public String toString() {
        // Lists the error fields, the category fields and each item through the list's own
        // toString, ending in CRLF.
        return "Playlist [mErrorCode=" + mErrorCode + ", mErrorDescription=" + mErrorDescription + "mId=" + mId + "mCode=" + mCode + "mType=" + mType + "mName=" + mName
                + "mDescription=" + mDescription + "mPic=" + mPic + "mTotal=" + mTotal + "mHavemore=" + mHavemore + ", " + "\r\n" + "mItems=" + mItems + "]" + "\r\n";
    }

}
