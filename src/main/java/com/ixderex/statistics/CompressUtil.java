/*
 * Offers gzip compression of bytes through GzipHelper, and Base64 encoding of bytes into one line
 * of text.
 */
package com.ixderex.statistics;

import android.util.Base64;

import java.io.IOException;

public class CompressUtil {

    public static byte[] compress(byte[] data) throws IOException {
        return GzipHelper.compressBytes(data);
    }

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
