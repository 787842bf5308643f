/*
 * Paged saved-album response whose album list comes from the JSON key "list", not "albums",
 * alongside more and total; getTotal and hasMore return 0 and false when the payload is missing.
 */
package com.mitara.music.cloudservice.response;

import app.cloud.bean.AlbumInfo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SavedAlbumsResponse extends BaseCloudResponse<SavedAlbumsResponse.Albums> {

    @Override
    public int getTotal() {
        return data == null ? 0 : data.total;
    }

    @Override
    public boolean hasMore() {
        return data == null ? false : data.more;
    }

    public static class Albums {
        @SerializedName("list")
        public List<AlbumInfo> albums;
        @SerializedName("more")
        public boolean more;
        @SerializedName("total")
        public int total;
    }
}
