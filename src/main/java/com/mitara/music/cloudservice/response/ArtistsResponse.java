/*
 * Paged artist response; more and total carry no SerializedName, so Gson matches them by field
 * name, which gives the keys "more" and "total".
 */
package com.mitara.music.cloudservice.response;

import app.cloud.bean.Artist2;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ArtistsResponse extends BaseCloudResponse<ArtistsResponse.Artists> {

    @Override
    public int getTotal() {
        return data == null ? 0 : data.total;
    }

    @Override
    public boolean hasMore() {
        return data != null && data.more;
    }

    public static class Artists {
        @SerializedName("artists")
        public List<Artist2> artists;
        public boolean more;
        public int total;
    }

}
