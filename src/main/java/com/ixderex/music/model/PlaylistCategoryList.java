/*
 * Parses a list of playlist categories from the docs array of a wrapped reply, using a blank
 * Playlist as the element prototype, and sums their memory estimates.
 */
package com.ixderex.music.model;

import com.ixderex.music.helper.JSONHelper;
import com.ixderex.utils.CollectionUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlaylistCategoryList extends BaseObject {
    public List<Playlist> mItems;

    @Override
    public void parse(JSONObject json) {
        // mItems changes only when the header check passes and response holds a docs key; in every
        // other case it keeps its earlier value.
        if (parserResponseHeader(json)) {
            return;
        }

        if (json.has("response")) {
            JSONObject response = json.optJSONObject("response");
            if (response != null && response.has("docs")) {
                JSONArray items = response.optJSONArray("docs");
                mItems = new JSONHelper<Playlist>().parseJSONArray(items, new Playlist());
            }
        }
    }

    /**
     * @return the mItems
     */
    public List<Playlist> getItems() {
        return mItems;
    }

    public long calculateMemSize() {
        long memSize = 0;

        // A null or empty list gives 0; otherwise the estimates of all playlists are summed.
        if (CollectionUtil.isEmpty(mItems)) {
            return memSize;
        }

        for (Playlist item : mItems) {
            memSize += item.calculateMemSize();
        }

        return memSize;
    }

    @Override
    public String toString() {
        return "PlaylistCategoryList [mErrorCode=" + mErrorCode + ", mErrorDescription=" + mErrorDescription + ", " + "\r\n" + "mItems=" + mItems + "]" + "\r\n";
    }

}
