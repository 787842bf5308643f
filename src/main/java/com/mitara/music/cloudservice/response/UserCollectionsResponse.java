/*
 * Serializable cloud response holding a SongInfo list, a total and a more flag. getTotal and
 * hasMore return 0 and false when data is null.
 */
package com.mitara.music.cloudservice.response;

import app.cloud.bean.SongInfo;

import java.io.Serializable;
import java.util.List;

public class UserCollectionsResponse extends BaseCloudResponse<UserCollectionsResponse.Songs> implements Serializable {

    public static class Songs {

        public int total;
        public boolean more;
        public List<SongInfo> list;
    }

    @Override
    public int getTotal() {
        return data == null ? 0 : this.data.total;
    }

    @Override
    public boolean hasMore() {
        return data != null && this.data.more;
    }


}
