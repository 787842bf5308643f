/*
 * Paged artist response for a word-book listing: artists are read from the JSON key "artists" into
 * artistList, alongside more and total. The response-level getTotal and hasMore guard against a
 * null payload, returning 0 and false.
 */
package com.mitara.music.cloudservice.response;

import app.cloud.bean.Artist2;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ArtistWordBookResponse extends BaseCloudResponse<ArtistWordBookResponse.ArtistWordBook> implements Serializable {

    @Override
    public int getTotal() {
        return data == null ? 0 : data.total;
    }

    @Override
    public boolean hasMore() {
        return data == null ? false : data.more;
    }

    public static class ArtistWordBook {
        @SerializedName("artists")
        public List<Artist2> artistList;
        @SerializedName("more")
        public boolean more;
        @SerializedName("total")
        public int total;

        /**
         * Returns the raw flag with no null handling; the enclosing response's hasMore adds the
         * null check.
         */
        public boolean hasMore() {
            return more;
        }
    }
}
