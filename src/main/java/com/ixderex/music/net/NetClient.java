package com.ixderex.music.net;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public class NetClient {

    /**
     * Opens a GET of url; the answer must have status 200 and a content type starting with
     * mimeType (a MIMEType constant), else null or MIMEException.
     */
    public static InputStream getStreamFromUrl(Context context, String url, String mimeType) throws IOException, MIMEException {
        HttpURLConnection conn = HttpRequestHelper.openGetConnection(context, url);
        if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
            conn.disconnect();
            return null;
        }
        String type = conn.getContentType();
        if (mimeType != null && (type == null || !type.startsWith(mimeType))) {
            conn.disconnect();
            throw new MIMEException();
        }
        return conn.getInputStream();
    }
}
