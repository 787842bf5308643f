/*
 * Wraps the chart list found under bill_list, parsing each element into a TopList and estimating
 * the total size as the sum of the entries' own estimates.
 */
package com.ixderex.music.model;

import com.ixderex.music.helper.JSONHelper;
import com.ixderex.utils.CollectionUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * 
 * 排行榜列表
 * 
 */
public class TopLists extends BaseObject {

    public List<TopList> mItems;

    public long calculateMemSize() {
        // A null or empty list costs 0, and null entries are skipped in the sum.
        if (CollectionUtil.isEmpty(mItems)) {
            return 0;
        }
        long size = 0;
        for (TopList topList : mItems) {
            if (topList != null) {
                size += topList.calculateMemSize();
            }
        }
        return size;
    }

    public void parse(JSONObject result) {
        JSONArray items = result.optJSONArray("bill_list");
        // setItems runs even when bill_list is missing; in that case optJSONArray passes null to
        // the helper.
        setItems(new JSONHelper<TopList>().parseJSONArray(items, new TopList()));
    }

    public List<TopList> getItems() {
        return mItems;
    }

    public void setItems(List<TopList> items) {
        this.mItems = items;
    }

    public void addItem(TopList topList) {
        // Adding is silently ignored until a list has been set.
        if (mItems == null) {
            return;
        }
        mItems.add(topList);
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("TopLists [");
        sb.append("mErrorCode=");
        sb.append(mErrorCode);
        sb.append(", mErrorDescription=");
        sb.append(mErrorDescription);
        sb.append(", mItems=");
        sb.append(mItems);
        sb.append("]");
        return sb.toString();
    }

}
