/*
 * Paged saved-song response whose song list comes from the key "list", alongside more and total.
 * The Songs payload is Serializable, and getTotal and hasMore return 0 and false when the payload
 * is missing.
 */
package com.mitara.music.cloudservice.response;

import app.cloud.bean.SongInfo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class SavedSongsResponse extends BaseCloudResponse<SavedSongsResponse.Songs> {

    @Override
    public int getTotal() {
        return data == null ? 0 : data.total;
    }

    @Override
    public boolean hasMore() {
        return data == null ? false : data.more;
    }

    public static class Songs implements Serializable {
        @SerializedName("list")
        public List<SongInfo> songs;
        @SerializedName("more")
        public boolean more;
        @SerializedName("total")
        public int total;
    }
}
