/*
 * Parses a list of music pack menus from the docs array of a wrapped JSON reply and sums their
 * memory estimates.
 */
package com.ixderex.music.model;

import com.ixderex.music.helper.JSONHelper;
import com.ixderex.utils.CollectionUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MusicPackMenuList extends BaseObject {
    public List<MusicPackMenu> mItems;

    @Override
    public void parse(JSONObject json) {
        // A true header result or a missing response object leaves mItems as it was, which is null
        // on a fresh instance.
        if (parserResponseHeader(json)) {
            return;
        }

        JSONObject response = json.optJSONObject("response");
        JSONArray jsonItems = null;
        if (response != null) {
            jsonItems = response.optJSONArray("docs");
            mItems = new JSONHelper<MusicPackMenu>().parseJSONArray(jsonItems, new MusicPackMenu());
        }
    }

    public List<MusicPackMenu> getItems() {
        return mItems;
    }

    public long calculateMemSize() {
        long memSize = 0;

        // A null or empty list gives 0; otherwise the total is the sum of each menu's estimate.
        if (CollectionUtil.isEmpty(mItems)) {
            return memSize;
        }

        for (MusicPackMenu item : mItems) {
            memSize += item.calculateMemSize();
        }

        return memSize;
    }
}
