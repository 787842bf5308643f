/*
 * Fetches one model object over HTTP, with retries and an in-memory text cache shared by every
 * instance. acquire builds a cache key from the url and the sorted params, answers from the cache
 * when a fresh entry parses to available data, and otherwise posts until a non-empty answer comes,
 * parses it into the caller's object and stores its cache text. The object passed in is filled in
 * place and returned.
 */
package com.ixderex.music.helper;

import android.content.Context;
import android.text.TextUtils;

import com.ixderex.music.model.BaseObject;
import com.ixderex.music.net.HttpRequestHelper;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Posts a request for one model object, lets the object parse the answer, and keeps answers that
 * parsed as available for the cache time given (milliseconds, 0 = no cache).
 */
public class DataAcquirer<T extends BaseObject> {

    /** Cache time of a request that may be answered from the cache. */
    public static final int CACHE_TIME = 10 * 60 * 1000;

    private static final int CACHE_ENTRIES = 64;

    /**
     * Access-ordered, so the 65th put drops the entry least recently read or written; every access
     * locks on the map itself.
     */
    private static final LinkedHashMap<String, Object[]> sCache = new LinkedHashMap<String, Object[]>(16, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Object[]> eldest) {
            return size() > CACHE_ENTRIES;
        }
    };

    public static int getCacheTime(boolean useCache) {
        return useCache ? CACHE_TIME : 0;
    }

    public T acquire(Context context, String url, Map<String, String> params, T data) {
        return acquire(context, url, params, data, 0L, 1);
    }

    public T acquire(Context context, String url, Map<String, String> params, T data, long cacheTime) {
        return acquire(context, url, params, data, cacheTime, 1);
    }

    /**
     * @param attempts how many times the request is sent while no answer arrives
     */
    public T acquire(Context context, String url, Map<String, String> params, T data, long cacheTime, int attempts) {
        HashMap<String, String> args = params == null ? new HashMap<String, String>() : new HashMap<String, String>(params);
        // TreeMap sorts the params, so {b=2, a=1} and {a=1, b=2} on url u both give the key u{a=1,
        // b=2}.
        String key = url + new TreeMap<String, String>(args);
        if (cacheTime > 0) {
            String cached = getCached(key, cacheTime);
            if (cached != null) {
                data.parseCacheData(cached);
                // Cached text that does not parse to available data falls through to a fresh
                // request.
                if (data.isAvailable()) {
                    return data;
                }
            }
        }
        String json = "";
        // An attempts value below 1 still sends once; state is reset before each try.
        for (int i = 0; i < Math.max(1, attempts) && TextUtils.isEmpty(json); i++) {
            data.resetState();
            json = HttpRequestHelper.postForContent(context, url, args, data);
        }
        // An empty answer returns unparsed unless the error code is NO_DATA, in which case the
        // empty text is parsed.
        if (TextUtils.isEmpty(json) && data.getErrorCode() != BaseObject.NO_DATA) {
            return data;
        }
        data.parse(json);
        if (cacheTime > 0 && data.isCacheable()) {
            synchronized (sCache) {
                sCache.put(key, new Object[]{System.currentTimeMillis(), data.buildCacheData()});
            }
        }
        return data;
    }

    private static String getCached(String key, long cacheTime) {
        synchronized (sCache) {
            Object[] entry = sCache.get(key);
            if (entry == null) {
                return null;
            }
            // Expired entries are dropped on read, e.g. one stored 11 minutes ago when the cache
            // time is CACHE_TIME, 10 minutes.
            if (System.currentTimeMillis() - (Long) entry[0] > cacheTime) {
                sCache.remove(key);
                return null;
            }
            return (String) entry[1];
        }
    }
}
