/*
 * Collection search response reusing the Collections payload; getTotal and hasMore return 0 and
 * false when it is null.
 */
package com.mitara.music.cloudservice.response;

public class SearchCollectionResponse extends BaseCloudResponse<Collections> {

    @Override
    public int getTotal() {
        return data == null ? 0 : data.total;
    }

    @Override
    public boolean hasMore() {
        return data != null && data.more;
    }

}
