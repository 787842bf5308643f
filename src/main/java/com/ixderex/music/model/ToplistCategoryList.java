/*
 * Parses an envelope whose response.docs array holds chart categories, each becoming a
 * TopListDescriptionList. Sizes roll up from here through categories and charts down to songs.
 */
package com.ixderex.music.model;

import com.ixderex.music.helper.JSONHelper;
import com.ixderex.utils.CollectionUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ToplistCategoryList extends BaseObject {

    public List<TopListDescriptionList> mItems;

    public long calculateMemSize() {
        // Returns 0 for a null or empty list; otherwise sums each category's estimate.
        if (CollectionUtil.isEmpty(mItems)) {
            return 0;
        }
        long size = 0;
        for (TopListDescriptionList topListDescriptionList : mItems) {
            size += topListDescriptionList.calculateMemSize();
        }
        return size;
    }

    @Override
    public void parse(JSONObject result) {
        // Parsing stops with mItems unchanged when the header check returns true.
        if (parserResponseHeader(result)) {
            return;
        }

        if (result.has("response")) {
            // result now refers to response and may be null, hence the check on the next line.
            result = result.optJSONObject("response");
            if (result != null && result.has("docs")) {
                // If docs is not an array, optJSONArray hands null to the helper.
                JSONArray items = result.optJSONArray("docs");
                this.mItems = new JSONHelper<TopListDescriptionList>().parseJSONArray(items,
                        new TopListDescriptionList());
            }
        }
    }

    public List<TopListDescriptionList> getItems() {
        return mItems;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("ToplistCategoryList [");
        sb.append("mErrorCode=");
        sb.append(mErrorCode);
        sb.append(", mErrorDescription=");
        sb.append(mErrorDescription);
        sb.append(", \r\nmItems=");
        sb.append(mItems);
        sb.append("]\r\n");
        return sb.toString();
    }
}
