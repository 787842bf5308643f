/*
 * Describes one chart read from a JSON object, including its nested list of songs, and implements
 * ImagePath to fetch a picture address for the 600x600 station size key. parse fills the fields
 * and, when present, the song list. calculateMemSize sums the string lengths, a fixed 4 and each
 * non-null song's own estimate, so it recurses into Music.
 */
package com.ixderex.music.model;

import com.ixderex.music.helper.JSONHelper;
import com.ixderex.utils.CollectionUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * 排列列表描述对象
 * 
 */
public class TopListDescription extends BaseObject implements ImagePath {

    public String id;

    public String content;

    public String type;

    public String picUrl;

    public int likeCount;

    public List<Music> items;

    public long calculateMemSize() {
        long size = 0;
        size += (id == null ? 0 : id.length());
        size += (content == null ? 0 : content.length());
        size += (type == null ? 0 : type.length());
        size += (picUrl == null ? 0 : picUrl.length());
        // A fixed 4 is added on top of the string lengths; with id "7", the other strings empty
        // and no items, the total is 1 + 4 = 5.
        size += 4;
        if (!CollectionUtil.isEmpty(items)) {
            for (Music music : items) {
                if (music != null) {
                    size += music.calculateMemSize();
                }
            }
        }
        return size;
    }

    @Override
    public void parse(JSONObject result) {
        // optInt returns 0 for a missing or non-numeric categoryID, so id becomes "0" rather than
        // null.
        this.id = String.valueOf(result.optInt("categoryID"));
        this.content = result.optString("description");
        this.type = result.optString("name");
        this.picUrl = getImagePath(result, "JPG-600X600-STATION");
        this.likeCount = result.optInt("likeCount");

        // 歌曲列表处理
        if (result.has("stationItems")) {
            // items is assigned only when stationItems exists; otherwise it keeps its earlier
            // value, which is null on a fresh object.
            JSONArray items = result.optJSONArray("stationItems");
            this.items = new JSONHelper<Music>().parseJSONArray(items, new Music());
        }
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("TopListDescription [");
        sb.append("mErrorCode=");
        sb.append(mErrorCode);
        sb.append(", mErrorDescription=");
        sb.append(mErrorDescription);
        sb.append(", id=");
        sb.append(id);
        sb.append(", content=");
        sb.append(content);
        sb.append(", type=");
        sb.append(type);
        sb.append(", picUrl=");
        sb.append(picUrl);
        sb.append(", likeCount=");
        sb.append(likeCount);
        sb.append(", \r\nitems=");
        sb.append(items);
        sb.append("]\r\n");
        return sb.toString();
    }
}
