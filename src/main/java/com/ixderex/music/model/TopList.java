/*
 * Holds one chart entry read from a JSON object: the bill id, the name, and the in_cata and
 * is_artist values, all kept as raw strings. It also provides a size estimate and a debug string
 * that shows the inherited error fields.
 */
package com.ixderex.music.model;

import org.json.JSONObject;

/**
 * 
 * 排行榜列表
 * 
 */
public class TopList extends BaseObject {

    public String mBillId;

    public String mName;

    public String mInCata;

    public String mIsArtist;

    public long calculateMemSize() {
        long size = 0;
        // The estimate is the sum of the four string lengths, with null counting as zero; bill id
        // "12" and name "Hot" with the others empty give 5.
        size += (mBillId == null ? 0 : mBillId.length());
        size += (mName == null ? 0 : mName.length());
        size += (mInCata == null ? 0 : mInCata.length());
        size += (mIsArtist == null ? 0 : mIsArtist.length());
        return size;
    }

    @Override
    public void parse(JSONObject result) {
        // optString yields an empty string for a missing key, so an absent key does not leave
        // these fields null after parse.
        this.mBillId = result.optString("bill_id");
        this.mName = result.optString("name");
        this.mInCata = result.optString("in_cata");
        this.mIsArtist = result.optString("is_artist");

    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("TopList [");
        sb.append("mErrorCode=");
        sb.append(mErrorCode);
        sb.append(", mErrorDescription=");
        sb.append(mErrorDescription);
        sb.append(", mBillId=");
        sb.append(mBillId);
        sb.append(", mName=");
        sb.append(mName);
        sb.append(", mInCata=");
        sb.append(mInCata);
        sb.append(", mIsArtist=");
        sb.append(mIsArtist);
        sb.append("]");
        return sb.toString();
    }

}
