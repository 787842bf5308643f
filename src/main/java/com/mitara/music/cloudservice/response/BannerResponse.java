/*
 * Banner response whose image list is read from the JSON key "imgs"; it has no paging overrides.
 */
package com.mitara.music.cloudservice.response;

import app.cloud.bean.BannerItem;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BannerResponse extends BaseCloudResponse<BannerResponse.Banners> {

    public static class Banners {
        @SerializedName("imgs")
        public List<BannerItem> banners;
    }
}
