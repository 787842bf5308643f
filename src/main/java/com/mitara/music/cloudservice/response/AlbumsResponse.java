/*
 * Paged album response whose payload holds the album list, a more flag and a total, bound by Gson
 * from keys of the same names; getTotal and hasMore return 0 and false when no payload was parsed.
 */
package com.mitara.music.cloudservice.response;

import app.cloud.bean.AlbumInfo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AlbumsResponse extends BaseCloudResponse<AlbumsResponse.Albums> {

    @Override
    public int getTotal() {
        return data == null ? 0 : data.total;
    }

    @Override
    public boolean hasMore() {
        return data != null && data.more;
    }

    public static class Albums {
        @SerializedName("albums")
        public List<AlbumInfo> albums;
        @SerializedName("more")
        public boolean more;
        @SerializedName("total")
        public int total;
    }
}
