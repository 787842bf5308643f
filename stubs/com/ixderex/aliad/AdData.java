// Stand-in for the ad service, which can't be had here: it never has an ad to show.
package com.ixderex.aliad;

import android.content.Context;

public class AdData {
    public static final int ADID_BEFORE = 1;
    public static final int ADID_AFTER = 2;
    public static final int ADID_PAUSE = 3;

    private static final AdData instance = new AdData();

    public interface OnAdDataListener {
        void getAds(int index, CacheEntry entry);
    }

    public static AdData getInstance(Context context) {
        return instance;
    }

    public CacheEntry getAdsSync(int adId, String categoryType, int categoryId, int interval, String music, String album, String[] artists) {
        return null;
    }

    public void getAdsAsync(int adId, String categoryType, int categoryId, int interval, String music, String album, String[] artists, OnAdDataListener listener) {
        listener.getAds(adId, null);
    }

    public void onImpressionAd(CacheEntry entry) {
    }

    public void onClickAd(CacheEntry entry) {
    }

    public void onPlayStartAd(CacheEntry entry) {
    }
}
