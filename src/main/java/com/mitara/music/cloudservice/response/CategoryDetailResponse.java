/*
 * Paged radio list response whose payload holds radios, a more flag and a total; getTotal and
 * hasMore return 0 and false when the payload is null.
 */
package com.mitara.music.cloudservice.response;

import app.cloud.bean.Radio2;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CategoryDetailResponse extends BaseCloudResponse<CategoryDetailResponse.CategoryDetail> {

    @Override
    public int getTotal() {
        return data == null ? 0 : data.total;
    }

    @Override
    public boolean hasMore() {
        return data != null && data.more;
    }

    public static class CategoryDetail {
        @SerializedName("more")
        public boolean more;
        @SerializedName("total")
        public int total;
        @SerializedName("radios")
        public List<Radio2> radios;
    }
}
