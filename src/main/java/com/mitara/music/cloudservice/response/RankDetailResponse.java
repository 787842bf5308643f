/*
 * Chart response that takes its paging values from Chart's getTotal and isMore, falling back to 0
 * and false when no chart was parsed.
 */
package com.mitara.music.cloudservice.response;

import app.cloud.bean.Chart;

public class RankDetailResponse extends BaseCloudResponse<Chart> {

    @Override
    public int getTotal() {
        return data == null ? 0 : data.getTotal();
    }

    @Override
    public boolean hasMore() {
        return data != null && data.isMore();
    }
}
