package com.mitara.music.utils;

import android.os.Environment;

import app.music.util.StorageUtils;

/**
 * Helpers of the older screens.
 */
public class SmartisanMusicUtils {
    /** Room a downloaded song needs on the external storage. */
    private static final long MIN_FREE_BYTES = 10L * 1024 * 1024;

    public static boolean enoughAvailableSpace() {
        return StorageUtils.getAvailableBytes(Environment.getExternalStorageDirectory()) >= MIN_FREE_BYTES;
    }
}
