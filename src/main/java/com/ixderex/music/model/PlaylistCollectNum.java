/*
 * Reads like counts per object id from a social reply into a map from id to count.
 */
package com.ixderex.music.model;

import java.util.HashMap;
import com.ixderex.utils.TextUtil;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlaylistCollectNum extends BaseObject {
    public Map<String, Integer> mNumMap;

    @Override
    public void parse(JSONObject json) {
        // Uses the social header check rather than the music one; a true result leaves mNumMap
        // untouched.
        if (parserSNSResponseHeader(json)) {
            return;
        }

        try {
            // getJSONArray throws when object_list is missing; the catch below prints the error
            // and mNumMap stays null. An empty array also leaves it null.
            JSONArray jsonArray = json.getJSONArray("object_list");
            if (jsonArray != null && jsonArray.length() > 0) {
                mNumMap = new HashMap<String, Integer>();
                JSONObject jsonObject;
                int length = jsonArray.length();
                String code;
                String numstr;
                int num;
                for (int i = 0; i < length; i++) {
                    jsonObject = jsonArray.getJSONObject(i);
                    code = jsonObject.optString("object_id");
                    numstr = jsonObject.optString("likes");
                    // A missing or empty likes value counts as 0.
                    if (TextUtil.isEmpty(numstr)) {
                        num = 0;
                    } else {
                        num = Integer.parseInt(numstr);
                    }
                    if (code != null) {
                        // A repeated object_id overwrites the earlier count: entries a with "3"
                        // then a with "" leave a mapped to 0.
                        mNumMap.put(code, Integer.valueOf(num));
                    }
                }
            }
        } catch (JSONException e) {
            // If an element is not an object, getJSONObject throws here and the entries already
            // stored are kept.
            e.printStackTrace();
        }
    }

    public long calculateMemSize() {
        return 0;
    }

    public Map<String, Integer> getCollectNumMap() {
        return mNumMap;
    }

}
