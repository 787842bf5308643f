package com.mitara.music.netease;

import com.ixderex.music.onlinedata.ServiceUrls;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mitara.music.utils.HttpUtils;

import java.util.Map;

/**
 * Posts to the legacy catalogue; its host is the one the "music.server" setting names.
 */
public class NeteaseApiUtils {
    private static final AsyncHttpClient client = new AsyncHttpClient();

    private static String url(String path) {
        return ServiceUrls.server("http://api.example") + path;
    }

    public static void post(String path, Map<String, String> params, AsyncHttpResponseHandler handler) {
        client.post(url(path), new RequestParams(params), handler);
    }

    /** The body, or null when the request fails. */
    public static String syncPost(String path, Map<String, String> params) {
        return new HttpUtils().post(url(path), new RequestParams(params));
    }
}
