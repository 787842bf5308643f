/*
 * Parses a list of topics from response.docs, which must be an object, taking the list's id, title
 * and total count and then turning the stations array into Topic entries. The total is stored as a
 * decimal string and converted back by getCount. The size estimate counts that string plus each
 * non-null topic's own estimate.
 */
package com.ixderex.music.model;

import com.ixderex.music.helper.JSONHelper;
import com.ixderex.utils.CollectionUtil;
import com.ixderex.utils.TextUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * 专题列表项
 * 
 */
public class TopicList extends BaseObject {

    public String mId;

    public String mTitle;

    public String mCount;

    public List<Topic> mItems;

    public long calculateMemSize() {
        long size = 0;
        // Only mCount's length is counted among the strings; a total of 25 gives "25", which adds
        // 2 before the topics.
        size += (mCount == null ? 0 : mCount.length());

        if (CollectionUtil.isEmpty(mItems)) {
            return size;
        }
        for (Topic topic : mItems) {
            if (topic != null) {
                size += topic.calculateMemSize();
            }
        }
        return size;
    }

    @Override
    public void parse(JSONObject result) {
        // The header check runs only when responseHeader is present.
        if (result.has("responseHeader")) {
            if (parserResponseHeader(result)) {
                return;
            }
        }

        if (result.has("response")) {
            JSONObject response = result.optJSONObject("response");
            if (response != null && response.has("docs")) {
                // optJSONObject returns null when docs is an array or some other non-object, which
                // leaves every field untouched.
                JSONObject docs = response.optJSONObject("docs");
                if (docs != null) {
                    this.mId = String.valueOf(docs.optInt("categoryID"));
                    this.mTitle = docs.optString("name");
                    // String.valueOf of an int always yields a parseable number, and "0" when
                    // total is missing; getCount relies on this.
                    this.mCount = String.valueOf(docs.optInt("total"));

                    if (docs.has("stations")) {
                        JSONArray items = docs.optJSONArray("stations");
                        this.mItems = new JSONHelper<Topic>().parseJSONArray(items, new Topic());
                    }
                }
            }
        }
    }

    public int getCount() {
        // An empty or null mCount yields 0; otherwise the stored string is parsed back to an int.
        return TextUtil.isEmpty(mCount) ? 0 : Integer.parseInt(mCount);
    }

    public List<Topic> getItems() {
        return mItems;
    }

    public void setItems(List<Topic> items) {
        this.mItems = items;
    }

    public void addItem(Topic item) {
        mItems.add(item);
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("TopicList [");
        sb.append("mErrorCode=");
        sb.append(mErrorCode);
        sb.append(", mErrorDescription=");
        sb.append(mErrorDescription);
        sb.append(", mId=");
        sb.append(mId);
        sb.append(", mTitle=");
        sb.append(mTitle);
        sb.append(", mCount=");
        sb.append(mCount);
        sb.append(", \r\nmItems=");
        sb.append(mItems);
        sb.append("]\r\n");
        return sb.toString();
    }

}
