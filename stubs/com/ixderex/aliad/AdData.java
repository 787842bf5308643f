// Stand-in for the ad service, which can't be had here: it asks the ad server (the setting AdLoader uses) through the SDK's AdLoader and reports impressions and clicks to the creative's URLs.
package com.ixderex.aliad;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class AdData {
    public static final int ADID_BEFORE = 1;
    public static final int ADID_AFTER = 2;
    public static final int ADID_PAUSE = 3;

    private static AdData instance;
    private final Context context;
    private final AdLoader loader = new AdLoader();

    public interface OnAdDataListener {
        void getAds(int index, CacheEntry entry);
    }

    private AdData(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized AdData getInstance(Context context) {
        if (instance == null) {
            instance = new AdData(context);
        }
        return instance;
    }

    /** The first creative the server has for the slot, with its picture in the cache; null for none. */
    public CacheEntry getAdsSync(int adId, String categoryType, int categoryId, int interval, String music, String album, String[] artists) {
        String url = loader.buildFetchUrl(context, adId, categoryType, categoryId, interval, music, album, artists);
        List<CacheEntry> entries = loader.parseCreatives(adId, loader.fetchContent(context, url));
        if (entries == null || entries.isEmpty()) {
            return null;
        }
        CacheEntry entry = entries.get(0);
        if (!TextUtils.isEmpty(entry.getDatu())) {
            loader.downloadFile(entry.getDatu(), entry.getBigPic(context));
        }
        return entry;
    }

    public void getAdsAsync(final int adId, final String categoryType, final int categoryId, final int interval, final String music, final String album, final String[] artists, final OnAdDataListener listener) {
        new Thread("AdData") {
            @Override
            public void run() {
                // The listener always hears back, with null when there is no ad or the fetch fails.
                CacheEntry entry = null;
                try {
                    entry = getAdsSync(adId, categoryType, categoryId, interval, music, album, artists);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
                listener.getAds(adId, entry);
            }
        }.start();
    }

    public void onImpressionAd(CacheEntry entry) {
        List<String> urls = new ArrayList<String>();
        urls.add(entry.getImpression());
        if (entry.getThirdImp() != null) {
            urls.addAll(entry.getThirdImp());
        }
        send(urls);
    }

    public void onClickAd(CacheEntry entry) {
        List<String> urls = new ArrayList<String>();
        urls.add(entry.getClick());
        if (entry.getThirdClk() != null) {
            urls.addAll(entry.getThirdClk());
        }
        send(urls);
    }

    public void onPlayStartAd(CacheEntry entry) {
        List<String> urls = new ArrayList<String>();
        urls.add(entry.getPlaystart());
        send(urls);
    }

    private void send(final List<String> urls) {
        new Thread("AdReport") {
            @Override
            public void run() {
                for (String url : urls) {
                    if (!TextUtils.isEmpty(url)) {
                        loader.fetchContent(context, url);
                    }
                }
            }
        }.start();
    }
}
