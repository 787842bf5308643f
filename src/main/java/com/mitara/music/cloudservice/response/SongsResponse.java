/*
 * Cloud response carrying a page of SongInfo items together with a total count and a more flag.
 * getTotal and hasMore read those values and fall back to 0 and false when data is null.
 */
package com.mitara.music.cloudservice.response;

import app.cloud.bean.SongInfo;

import java.util.List;

public class SongsResponse extends BaseCloudResponse<SongsResponse.Songs> {
    @Override
    public int getTotal() {
        return null == data ? 0 : data.total;
    }

    @Override
    public boolean hasMore() {
        return null != data && data.more;
    }

    public static class Songs {
        public List<SongInfo> songs;
        public int total;
        public boolean more;
    }
}
