/*
 * Holds a recommended song list with scene and trace ids. parse stops if the header check reports
 * true and moves into response.docs when that is an object. It then reads the songs from one of
 * three array keys and the two ids from that same object. calculateMemSize adds the id lengths and
 * each non-null song's size.
 */
package com.ixderex.music.model;

import androidx.annotation.Keep;

import com.ixderex.music.helper.JSONHelper;
import com.ixderex.utils.CollectionUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keep marks the class to be retained by code shrinking.
 */
@Keep
/**
 * 推荐音乐列表
 *
 */
public class RecommendMusic extends BaseObject {
    public long calculateMemSize() {
        long size = 0;
        size += (sceneId == null ? 0 : sceneId.length());
        size += (traceId == null ? 0 : traceId.length());
        if (!CollectionUtil.isEmpty(mItems)) {
            for (Music music : mItems) {
                if (music != null) {
                    size +=music.calculateMemSize();
                }
            }
        }
        return size;
    }

    public List<Music> mItems;
    public String sceneId;
    public String traceId;

    public List<Music> getItems() {
        return mItems;
    }

    public void setItems(List<Music> items) {
        this.mItems = items;
    }

    @Override
    public void parse(JSONObject json) {

        if (parserResponseHeader(json)) {
            return;
        }

        // When "response.docs" is an object, all keys below are read from it instead of the root.
        if(json.has("response")){
            JSONObject responseJson = json.optJSONObject("response");

            if(responseJson != null && responseJson.optJSONObject("docs") != null){
                json = responseJson.optJSONObject("docs");
            }
        }

        // The three keys are checked in order, so if several exist the last one found decides
        // mItems (radioItems over items over stationItems); with none, mItems is unchanged.
        if (json.has("stationItems")) {
            JSONArray array = json.optJSONArray("stationItems");

            JSONHelper<Music> helper = new JSONHelper<Music>();
            mItems = helper.parseJSONArray(array, new Music());
        }

        if (json.has("items")) {
            JSONArray array = json.optJSONArray("items");

            JSONHelper<Music> helper = new JSONHelper<Music>();
            mItems = helper.parseJSONArray(array, new Music());
        }

        if (json.has("radioItems")) {
            JSONArray array = json.optJSONArray("radioItems");

            JSONHelper<Music> helper = new JSONHelper<Music>();
            // radioItems entries are built with a TirMusic instance passed to the helper instead
            // of Music.
            mItems = helper.parseJSONArray(array, new TirMusic());
        }

        // Missing ids become empty strings.
        this.sceneId = json.optString("sceneid");
        this.traceId = json.optString("traceid");
    }

    @Override
    public String toString() {
        return "RecommendMusic [mErrorCode="
                + mErrorCode + ", mErrorDescription=" + mErrorDescription
                + ", \r\nmItems=" + mItems + ", sceneId=" + sceneId + ", traceId=" + traceId + "]\r\n";
    }

    public String getSceneId() {
        return this.sceneId;
    }

    public String getTraceId() {
        return this.traceId;
    }
}
