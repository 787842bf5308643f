package com.ixderex.cache;

/**
 * A model whose answer can be kept as text and parsed back later.
 */
public interface CacheableData {

    boolean isCacheable();

    String buildCacheData();

    Object parseCacheData(String data);
}
