package com.ixderex.music.cache.config;

public class CacheConfig {

    /** Appended to the cache directory as it is, so it carries its own separator. */
    public static final String CACHE_DIR_NAME = "/music_cache";

    /** 16 bytes: the AES block. The same bytes as HEADER_TAG, which CacheStream reads back as the IV. */
    public static final String IV = "MUSICCACHEHEADER";

    /** 16 bytes, written after the magic. */
    public static final String HEADER_TAG = "MUSICCACHEHEADER";

    public static int getBlockSize() {
        return 8192;
    }

    public static int getChunkDivisor() {
        return 1024;
    }
}
