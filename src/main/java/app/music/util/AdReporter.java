/*
 * Forwards ad click and impression events for a cache entry to the AdData instance built from the
 * application, then logs the entry's cid and url. A null entry is never forwarded; both methods
 * log a null marker instead, so callers need no null check of their own.
 */
package app.music.util;

import com.mitara.music.SmartisanApplication;
import com.ixderex.aliad.AdData;
import com.ixderex.aliad.CacheEntry;

public class AdReporter {
    public static void reportAdClick(CacheEntry cacheEntry) {
        if (cacheEntry != null) {
            AdData.getInstance(SmartisanApplication.getApplication()).onClickAd(cacheEntry);
            Logger.debug("ADReport","ADReport.reportClick : ========" + cacheEntry.getCid() + "===========" + cacheEntry.getUrl());
        } else {
            Logger.debug("ADReport","ADReport.reportClick : ======== null");
        }
    }

    public static void reportAdExposure(CacheEntry cacheEntry) {
        if (cacheEntry != null) {
            AdData.getInstance(SmartisanApplication.getApplication()).onImpressionAd(cacheEntry);
            Logger.debug("ADReport","ADReport.reportExposure : ========" + cacheEntry.getCid() + "===========" + cacheEntry.getUrl());
        } else {
            Logger.debug("ADReport","ADReport.reportExposure : ======== null");
        }
    }

}
