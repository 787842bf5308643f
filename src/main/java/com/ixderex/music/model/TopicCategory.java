/*
 * Holds one category tag read from a flat JSON object: the numeric id, code, type, name,
 * description, and a picture address obtained through getImagePath with no size key. Getters
 * expose each field, and the size estimate feeds the total in TopicCategoryList.
 */
package com.ixderex.music.model;

import org.json.JSONObject;

/**
 * 专辑分类标签
 * 
 */
public class TopicCategory extends BaseObject {

    public int mId;

    public String mCode;

    public String mType;

    public String mName;

    public String mDescription;

    public String mPic;

    public long calculateMemSize() {
        // Starts at a fixed 4 and adds the five string lengths, with null counting as zero; mId is
        // not read here. Code "ab" and name "Rock" with the others empty give 4 + 2 + 4 = 10.
        long size = 4;
        size += (mCode == null ? 0 : mCode.length());
        size += (mType == null ? 0 : mType.length());
        size += (mName == null ? 0 : mName.length());
        size += (mDescription == null ? 0 : mDescription.length());
        size += (mPic == null ? 0 : mPic.length());
        return size;
    }

    public void parse(JSONObject result) {
        this.mId = result.optInt("categoryID");
        this.mCode = result.optString("categoryCode");
        this.mType = result.optString("categoryType");
        this.mName = result.optString("name");
        this.mDescription = result.optString("description");
        // Passes null as the size key, while the other models here ask getImagePath for a named
        // picture size.
        this.mPic = getImagePath(result, null);
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("TopicCategory [");
        sb.append("mErrorCode=");
        sb.append(mErrorCode);
        sb.append(", mErrorDescription=");
        sb.append(mErrorDescription);
        sb.append(", mId=");
        sb.append(mId);
        sb.append(", mCode=");
        sb.append(mCode);
        sb.append(", mType=");
        sb.append(mType);
        sb.append(", mName=");
        sb.append(mName);
        sb.append(", mDescription=");
        sb.append(mDescription);
        sb.append(", mPic=");
        sb.append(mPic);
        sb.append("]\r\n");
        return sb.toString();
    }

    public int getId() {
        return mId;
    }

    public String getCode() {
        return mCode;
    }

    public String getType() {
        return mType;
    }

    public String getName() {
        return mName;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getPic() {
        return mPic;
    }

}
