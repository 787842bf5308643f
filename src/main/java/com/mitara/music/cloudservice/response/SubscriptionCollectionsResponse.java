/*
 * Cloud response carrying MusicCollection items under the JSON key list, along with more and total
 * values. getTotal and hasMore read the payload, and each returns 0 or false when data is null
 * instead of throwing.
 */
package com.mitara.music.cloudservice.response;

import app.cloud.bean.MusicCollection;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SubscriptionCollectionsResponse extends BaseCloudResponse<SubscriptionCollectionsResponse.Collections> {
    public static class Collections {
        @SerializedName("list")
        public List<MusicCollection> collects;
        @SerializedName("more")
        public boolean more;
        @SerializedName("total")
        public int total;

        /**
         * Sets all three fields at once; the list reference is stored as given, and it may be
         * null.
         */
        public Collections(List<MusicCollection> collects, boolean more, int total) {
            this.collects = collects;
            this.more = more;
            this.total = total;
        }

    }
    @Override
    public int getTotal() {
        return data == null ? 0 : this.data.total;
    }

    @Override
    public boolean hasMore() {
        if (data == null) {
            return false;
        }
        return this.data.more;
    }
}
