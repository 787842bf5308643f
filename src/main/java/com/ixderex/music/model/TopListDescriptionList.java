/*
 * Reads a chart category from a response envelope. After the header check it descends into
 * response.docs, parses the stations array into TopListDescription items, and then reads the
 * category's own scalar fields. Its size estimate adds the six string lengths to each non-null
 * item's estimate, which in turn includes songs, so sizes roll up through three levels.
 */
package com.ixderex.music.model;

import com.ixderex.music.helper.JSONHelper;
import com.ixderex.utils.CollectionUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * 排行榜列表描述列表
 * 
 */
public class TopListDescriptionList extends BaseObject implements ImagePath {

    public String mId;

    public String mTitle;

    public String mCode;

    public String mType;

    public String mDescription;

    public String mPic;

    public List<TopListDescription> mItems;

    public long calculateMemSize() {
        long size = 0;
        size += (mId == null ? 0 : mId.length());
        size += (mTitle == null ? 0 : mTitle.length());
        size += (mCode == null ? 0 : mCode.length());
        size += (mType == null ? 0 : mType.length());
        size += (mDescription == null ? 0 : mDescription.length());
        // With mId "12", mTitle "Top", the other strings empty and no items, the estimate is 2 + 3
        // = 5.
        size += (mPic == null ? 0 : mPic.length());
        if (!CollectionUtil.isEmpty(mItems)) {
            for (TopListDescription topListDescription : mItems) {
                if (topListDescription != null) {
                    size += topListDescription.calculateMemSize();
                }
            }
        }
        return size;
    }

    @Override
    public void parse(JSONObject result) {
        // When parserResponseHeader returns true, parsing stops and every field keeps its prior
        // value.
        if (parserResponseHeader(result)) {
            return;
        }

        if (result.has("response")) {
            JSONObject response = result.optJSONObject("response");
            if (response != null) {
                Object docs = response.opt("docs");
                if (docs instanceof JSONObject) {
                    // Reassigning result here makes the scalar reads below come from docs; if
                    // response or docs is absent, or docs is not an object, they are read from the
                    // outer object instead.
                    result = (JSONObject) docs;
                    if (result.has("stations")) {
                        JSONArray items = result.optJSONArray("stations");
                        this.mItems = new JSONHelper<TopListDescription>().parseJSONArray(items,
                                new TopListDescription());
                    }
                }
            }
        }

        // A missing key gives "0" for mId and empty strings for the text fields, not null.
        this.mId = String.valueOf(result.optInt("categoryID"));
        this.mTitle = result.optString("name");
        this.mCode = result.optString("categoryCode");
        this.mType = result.optString("categoryType");
        this.mDescription = result.optString("description");
        this.mPic = getImagePath(result, "JPG-600X600-STATION");
    }

    public List<TopListDescription> getItems() {
        return mItems;
    }

    public void setItems(List<TopListDescription> items) {
        this.mItems = items;
    }

    public void addItem(TopListDescription topListDescription) {
        // Requires mItems to have been set first, by parse or setItems.
        mItems.add(topListDescription);
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("TopListDescriptionList [");
        sb.append("mErrorCode=");
        sb.append(mErrorCode);
        sb.append(", mErrorDescription=");
        sb.append(mErrorDescription);
        sb.append(", mId=");
        sb.append(mId);
        sb.append(", mTitle=");
        sb.append(mTitle);
        sb.append(", mCode=");
        sb.append(mCode);
        sb.append(", mType=");
        sb.append(mType);
        sb.append(", mDescription=");
        sb.append(mDescription);
        sb.append(", mPic=");
        sb.append(mPic);
        sb.append(", \r\nmItems=");
        sb.append(mItems);
        sb.append("]\r\n");
        return sb.toString();
    }

}
