/*
 * Static entry points that turn an ad's JSON into tracking requests. Each method parses the string
 * into an ADInfo and hands the relevant URL fields to reportUrls. reportUrls splits them on '|'
 * and queues each piece on the ThirdPartyReporter singleton. Clicks and exposures also record a
 * statistics event when the ad has an id.
 */
package com.ixderex.tmead;

import android.text.TextUtils;

import androidx.annotation.Keep;

import com.ixderex.statistics.GenericStatics;

public class ADReport {

    /**
     * 上报以 | 分隔的 Urls
     */
    public static void reportUrls(String urls) {
        if (TextUtils.isEmpty(urls)) {
            return;
        }
        // The character class makes '|' literal, so "a|b" yields two reports. Trailing empty
        // pieces are dropped by split, and blank ones in between are ignored by report.
        String[] cUrls = urls.split("[|]");
        for (int i = 0; i < cUrls.length; i++) {
            ThirdPartyReporter.getInstance().report(cUrls[i]);
        }
    }

    /**
     * 上报广告的点击数据
     *
     * @param ad 点击条目对应的广告内容
     */
    @Keep
    public static void reportClick(String ad) {
        ADInfo adInfo = new ADInfo(ad);
        reportUrls(adInfo.getCUrl());
        reportUrls(adInfo.getThirdCUrl());
        if (!TextUtils.isEmpty(adInfo.getId())) {
            // The URL requests above go out whether or not the id exists; only the statistics
            // event needs it.
            new GenericStatics(2000023, adInfo.getAdType(), adInfo.getId(), adInfo.getProductType(), adInfo.getTitle());
        }
    }

    /**
     * 上报广告的关闭数据
     *
     * @param ad 广告内容
     */
    @Keep
    public static void reportClose(String ad) {
        ADInfo adInfo = new ADInfo(ad);
        if (!TextUtils.isEmpty(adInfo.getId())) {
            reportUrls(adInfo.getCloseReportUrl());
        }
    }

    /**
     * 上报广告为空的的数据
     *
     * @param ad 广告内容
     */
    @Keep
    public static void reportEmpty(String ad) {
        ADInfo adInfo = new ADInfo(ad);
        if (TextUtils.isEmpty(adInfo.getId()) || "55".equals(adInfo.getId())) {
            reportUrls(adInfo.getNullUrl());
        }
    }

    /**
     * 上报广告的展现数据
     *
     * @param ad 广告展现的条目对应的广告内容
     */
    @Keep
    public static void reportExposure(String ad) {
        ADInfo adInfo = new ADInfo(ad);
        reportUrls(adInfo.getEUrl());
        reportUrls(adInfo.getThirdEUrl());
        if (!TextUtils.isEmpty(adInfo.getId())) {
            new GenericStatics(2000024, adInfo.getAdType(), adInfo.getId(), adInfo.getProductType(), adInfo.getTitle());
        }
    }
}
