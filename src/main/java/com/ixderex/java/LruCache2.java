/*
 * Wraps android.util.LruCache, whose size here counts entries since sizeOf is not overridden; put
 * evicts the least recently used entries past maxSize, and trim cuts the map down to trimSize.
 */
package com.ixderex.java;

import android.util.LruCache;

/**
 * LRU map of maxSize entries; trim() drops the eldest entries down to trimSize. Every entry that
 * falls out is handed to recycleEldestEntry.
 */
public class LruCache2<K, V> {

    private final LruCache<K, V> mCache;
    private final int mTrimSize;

    public LruCache2(int maxSize, int trimSize) {
        mTrimSize = trimSize;
        mCache = new LruCache<K, V>(maxSize) {
            @Override
            protected void entryRemoved(boolean evicted, K key, V oldValue, V newValue) {
                // Only removals by size report evicted: remove() and replacing a key's value do
                // not, so those values never reach recycleEldestEntry.
                if (evicted) {
                    recycleEldestEntry(oldValue);
                }
            }
        };
    }

    public void recycleEldestEntry(V value) {
    }

    public V get(K key) {
        return mCache.get(key);
    }

    public V put(K key, V value) {
        return mCache.put(key, value);
    }

    public V remove(K key) {
        return mCache.remove(key);
    }

    public int size() {
        return mCache.size();
    }

    public boolean isEmpty() {
        return mCache.size() == 0;
    }

    public void evictAll() {
        mCache.evictAll();
    }

    public void trim() {
        mCache.trimToSize(mTrimSize);
    }
}
