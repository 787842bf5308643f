/*
 * Holds a paged list of object ids parsed from a JSON response. parse checks the response header,
 * optionally moves into response.docs, reads the total count from paginator and collects each
 * behavior_list entry's object_id into items. calculateMemSize then estimates the size from the
 * collected ids.
 */
package com.ixderex.music.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Behavior extends BaseObject {

    /** 总条数 */
    public int totalResult = -1;
    public List<String> items;

    /**
     * Adds a fixed 8 to the character count of every non-null id; for ids "ab" and "cde" the
     * result is 8 + 2 + 3 = 13.
     */
    public long calculateMemSize() {
        long result = 8;
        if (items != null) {
            for (String item : items) {
                result += item == null ? 0 : item.length();
            }
        }
        return result;
    }

    public List<String> getItems() {
        return items;
    }

    public int getTotalResult() {
        return totalResult;
    }

    @Override
    public void parse(JSONObject jsonObject) {
        // When parserResponseHeader returns true, parsing stops and fields keep their earlier
        // values.
        if (parserResponseHeader(jsonObject)) {
            return;
        }
        // Uses response.docs as the data object when it is a JSON object; otherwise keys are read from
        // the top level.
        if (jsonObject.has("response")) {
            JSONObject response = jsonObject.optJSONObject("response");
            if (response != null && response.optJSONObject("docs") != null) {
                jsonObject = response.optJSONObject("docs");
            }
        }

        JSONObject paginator = jsonObject.optJSONObject("paginator");
        // Without a paginator, totalResult keeps its initial -1. paginator.total_result must be a
        // decimal integer string, since Integer.parseInt throws NumberFormatException on anything
        // else.
        if (paginator != null) {
            // 解析总条数
            totalResult = Integer.parseInt(paginator.optString("total_result"));
        }

        JSONArray behavior_list = jsonObject.optJSONArray("behavior_list");

        /** 解析子项 */
        if (behavior_list != null) {
            JSONObject itemJsonObject;
            String obj_id;
            // A fresh list replaces any earlier items. An entry without object_id adds an empty
            // string, because optString returns "" for a missing key.
            items = new ArrayList<String>();
            int len = behavior_list.length();
            for (int i = 0; i < len; i++) {
                itemJsonObject = behavior_list.optJSONObject(i);
                obj_id = itemJsonObject.optString("object_id");
                items.add(obj_id);
            }
        }
    }

    @Override
    public String toString() {
        return "Behavior totalResult=" + totalResult;
    }
}
