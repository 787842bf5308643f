/*
 * Parses a category list envelope: after the header check it reads response.docs as an array and
 * turns each element into a TopicCategory. The size estimate is the sum of those categories'
 * estimates.
 */
package com.ixderex.music.model;

import com.ixderex.music.helper.JSONHelper;
import com.ixderex.utils.CollectionUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 专辑分类列表
 * 
 */
public class TopicCategoryList extends BaseObject {

    public List<TopicCategory> mItems;

    public long calculateMemSize() {
        // Returns 0 for a null or empty list.
        if (CollectionUtil.isEmpty(mItems)) {
            return 0;
        }
        long size = 0;
        for (TopicCategory topicCategory : mItems) {
            size += topicCategory.calculateMemSize();
        }
        return size;
    }

    @Override
    public void parse(JSONObject result) {
        // A true result from the header check ends parsing with mItems unchanged.
        if (parserResponseHeader(result)) {
            return;
        }

        if (result.has("response")) {
            // result is replaced by the response object, so it may become null; the null check on
            // the next line covers that.
            result = result.optJSONObject("response");
            if (result != null && result.has("docs")) {
                JSONArray items = result.optJSONArray("docs");
                this.mItems = new JSONHelper<TopicCategory>().parseJSONArray(items,
                        new TopicCategory());
            }
        }
    }

    public List<TopicCategory> getItems() {
        return mItems;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("TopicCategoryList [");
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
