/*
 * A synchronous HTTP client whose request-failure hook returns null for every failure.
 */
package com.mitara.music.utils;

import com.loopj.android.http.SyncHttpClient;

public class HttpUtils extends SyncHttpClient {

    @Override
    public String onRequestFailed(Throwable arg0, String arg1) {
        return null;
    }
}
