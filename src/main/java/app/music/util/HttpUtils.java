/*
 * Provides HTTP helpers on HttpURLConnection: a form POST signed with an MD5 hex digest, a bitmap
 * download, and the string builders they use. signedPost builds two strings from the same map.
 * buildQuery joins the raw key=value pairs and appends the secret key, and md5 hashes that text.
 * buildEncodedQuery builds the URL-encoded body that postBytes sends with a sign field appended.
 * Both builders walk the map's entry iterator, so the pair order, and therefore the signature,
 * follows the map's iteration order. The network methods log any failure through logError and
 * rethrow it.
 */
package app.music.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.Map;

public class HttpUtils {
    
    public HttpUtils() {
        
    }
    
    /**
     * Null or empty params return "" without sending anything. Example: params {a=1, b=x y} with
     * key K hash the text "a=1&b=x yK", while the body sent is "a=1&b=x+y&sign=" plus that hex
     * digest.
     */
    public static String signedPost(String url, Map<String, String> params, String secretKey) throws Exception {
        if (params == null ||params.size() == 0) {
            return "";
        }
        String sign = md5(buildQuery(params, secretKey).toString());
        StringBuffer postDataBuffer = buildEncodedQuery(params);
        postDataBuffer.append("&sign=");
        postDataBuffer.append(sign);
        String postData = postDataBuffer.toString();
        return postBytes(url, postData.getBytes());
    }

    /**
     * Returns the lower-case 32-character hex MD5 of the string's UTF-8 bytes, or null if MD5 or
     * UTF-8 is unavailable.
     */
    public static String md5(String string) {
        String returnString = null;
        byte[] buffer = null;
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            buffer = md5.digest(string.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            logError("stringToMD5", e);
            return returnString;
        } catch (UnsupportedEncodingException e) {
            logError("stringToMD5", e);
            return returnString;
        }
        StringBuilder md5StrBuff = new StringBuilder(32);
        for (int i = 0; i < buffer.length; ++i) {
            String hex = Integer.toHexString(0xFF & buffer[i]);
            // toHexString drops the leading zero, so byte 0x0A gives "a"; prepending '0' keeps
            // exactly two digits per byte.
            if (hex.length() < 2)
                md5StrBuff.append(0);
            md5StrBuff.append(hex);
        }
        returnString = md5StrBuff.toString();
        return returnString;
    }

    /**
     * Null or empty input gives "", and so does an encoding failure; buildEncodedQuery therefore
     * sends "key=" for empty values.
     */
    public static String urlEncode(String s) {
        String returnString = "";
        if (TextUtils.isEmpty(s))
            return returnString;
        try {
            returnString = URLEncoder.encode(new String(s.getBytes(), "UTF-8"), "UTF-8");
        } catch (Exception e) {
            logError("toURLEncoded", e);
            return returnString;
        }
        return returnString;
    }
    
    /**
     * Sends data as a form POST with 10-second connect and read timeouts. It returns the body only
     * for status 200 and "" for any other status. Exceptions are logged and rethrown, and the
     * finally block releases the streams and the connection either way.
     */
    public static String postBytes(String url, byte[] data) throws Exception {
        HttpURLConnection httpUrlConnection = null;
        OutputStream outputStream = null;
        InputStream is = null;
        String result = null;
        try {
            URL mUrl = new URL(url);
            httpUrlConnection = (HttpURLConnection)mUrl.openConnection();
            httpUrlConnection.setRequestMethod("POST");
            httpUrlConnection.setUseCaches(false);
            httpUrlConnection.setConnectTimeout(10000);
            httpUrlConnection.setReadTimeout(10000);
            httpUrlConnection.setDoInput(true);
            httpUrlConnection.setDoOutput(true);

            httpUrlConnection.setRequestProperty("Content-Length", String.valueOf(data.length));
            httpUrlConnection.setRequestProperty("Connection", "close");
            httpUrlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            outputStream = httpUrlConnection.getOutputStream();
            outputStream.write(data);
            // getResponseCode completes the request and waits for the status line before the body
            // is read.
            if (httpUrlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                is = httpUrlConnection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                StringBuilder buffer = new StringBuilder();
                String line;
                // readLine strips line terminators, so a multi-line body comes back joined with no
                // separators.
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }
                result = buffer.toString();
            } else {
                result = "";
            }
        } catch (Exception e) {
            logError("post", e);
            throw e;
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    logError("post", e);
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    logError("post", e);
                }
            }
            if (httpUrlConnection != null) {
                httpUrlConnection.disconnect();
            }
        }
        return result;
    }

    /**
     * The secret key follows the last value directly, with no separator. Null or empty values
     * become "key=", and neither keys nor values are encoded here.
     */
    public static StringBuffer buildQuery(Map<String, String> params, String secretKey) {
        StringBuffer query = new StringBuffer();
        Iterator<Map.Entry<String, String>> it = params.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> entry = it.next();
            String key = entry.getKey();
            String value = entry.getValue();
            query.append(key);
            query.append('=');
            query.append(TextUtils.isEmpty(value) ? "": value);
            if (it.hasNext()) {
                query.append('&');
            }
        }
        query.append(secretKey);
        return query;
    }
    
    /**
     * Only values are URL-encoded; keys are appended as given.
     */
    public static StringBuffer buildEncodedQuery(Map<String, String> params) {
        StringBuffer query = new StringBuffer();
        Iterator<Map.Entry<String, String>> it = params.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> entry = it.next();
            String key = entry.getKey();
            String value = entry.getValue();
            value = urlEncode(value);
            query.append(key);
            query.append('=');
            query.append(value);
            if (it.hasNext()) {
                query.append('&');
            }
        }
        return query;
    }

    /**
     * Reads Content-Length through one connection, then fetches the body through a second one with
     * 2-second timeouts and decodes it. decodeStream returns null for data it cannot decode.
     */
    public static Bitmap downloadBitmap(String url) throws Exception {
        InputStream in = null;
        BufferedInputStream buf = null;
        try {
            URL myFileUrl = new URL(url);
            URLConnection conn = myFileUrl.openConnection();
            HttpURLConnection httpUrlConnection = (HttpURLConnection)myFileUrl.openConnection();
            // The length is used only to size the read buffer.
            int bitLength = httpUrlConnection.getContentLength();
            httpUrlConnection.disconnect();
            conn.setReadTimeout(2000);
            conn.setConnectTimeout(2000);
            conn.connect();
            in = conn.getInputStream();
            // Content length is unknown (-1) or zero for some responses
            buf = bitLength > 0 ? new BufferedInputStream(in, bitLength) : new BufferedInputStream(in);
            return BitmapFactory.decodeStream(buf);
        } catch (Exception e) {
            logError("getBitmap", e);
            throw e;
        } finally {
            if (buf != null) {
                buf.close();
            }
            if (in != null) {
                in.close();
            }
        }
    }

    /**
     * Prints the stack trace and logs a warning of the tag and the exception message; it does not
     * rethrow.
     */
    public static void logError(String tag, Exception e) {
        e.printStackTrace();
        Logger.warn(tag + " Exception:" + e.getMessage());

    }

}
