/*
 * SecretKeySpec subclass that passes the key bytes and the algorithm name straight to its parent.
 */
package com.ixderex.music.cache.stream;

import javax.crypto.spec.SecretKeySpec;

/**
 * @see SecretKeySpec
 */
public class CacheKey extends SecretKeySpec{

    public CacheKey(byte[] key, String algorithm) {
        super(key, algorithm);
    }
}
