/*
 * Paged collection response; getTotal and hasMore read the Collections payload, returning 0 and
 * false when it is null.
 */
package com.mitara.music.cloudservice.response;

import java.io.Serializable;

public class CollectionsResponse extends BaseCloudResponse<Collections> implements Serializable {

    @Override
    public int getTotal() {
        return data == null ? 0 : data.total;
    }

    @Override
    public boolean hasMore() {
        return data != null && data.more;
    }
}
