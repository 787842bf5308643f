/*
 * Holds one item read from a JSON object by its itemid, itemname and artistname keys. It gives
 * read access to those values, estimates its size for the shared calculateMemSize contract, and
 * renders a debug string that includes the inherited error fields.
 */
package com.ixderex.music.model;

import androidx.annotation.Keep;

import org.json.JSONObject;

@Keep
public class TirMusic extends Music {

    public int itemId;

    public String itemName;

    public String artistName;

    @Override
    public long calculateMemSize() {
        // Adds a fixed 12 to the character counts of the two names, with null counting as zero;
        // for itemName "abc" and a null artistName the result is 15.
        long size = 12 + (itemName == null ? 0 : itemName.length())
                + (artistName == null ? 0 : artistName.length());
        return size;
    }

    public void parse(JSONObject result) {
        this.itemId = result.optInt("itemid");
        this.itemName = result.optString("itemname");
        this.artistName = result.optString("artistname");
    }

    public int getItemId() {
        return this.itemId;
    }

    public String getItemName() {
        return itemName;
    }

    public String getArtistName() {
        return this.artistName;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("RecommendMusic [");
        sb.append("mErrorCode=");
        sb.append(mErrorCode);
        sb.append(", mErrorDescription=");
        sb.append(mErrorDescription);
        sb.append(", \r\n");
        sb.append("itemId=");
        sb.append(itemId);
        sb.append(", itemName=");
        sb.append(itemName);
        sb.append(", artistName=");
        sb.append(artistName);
        sb.append("]\r\n");
        return sb.toString();
    }

}
