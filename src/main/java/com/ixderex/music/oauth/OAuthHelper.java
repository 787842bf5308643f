/*
 * Obtains, stores and refreshes an OAuth access token for the SDK. A client-credentials request
 * signs the app key, device id and secret key with an uppercase MD5 and posts them to the
 * access-token URL. The JSON reply is parsed into an OAuthToken and inserted into the token
 * database. A refresh request signs the stored refresh token and token secret instead. loadToken
 * reads the stored row back, and getRemainingValidTime compares its save time and lifetime with
 * the clock. The async variants run the same blocking request on DataRequestThreadPool and report
 * an error code to a listener.
 */
package com.ixderex.music.oauth;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import androidx.annotation.Keep;

import com.ixderex.android.common.util.DeviceId;
import com.ixderex.music.SDKEngine;
import com.ixderex.music.manager.DataRequestThreadPool;
import com.ixderex.music.manager.Job;
import com.ixderex.music.net.HttpRequestHelper;
import com.ixderex.music.onlinedata.ServiceUrls;
import com.ixderex.music.oauth.token.TokenContract;
import com.ixderex.music.oauth.token.TokenDatabaseHelper;
import com.ixderex.utils.LogUtil;
import com.ixderex.utils.MD5Util;
import com.ixderex.utils.TextUtil;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * OAuth 认证
 * 
 */

public class OAuthHelper {
    @Keep
    public static final String PUBLIC_AUTHORITY = "ting_public_client_credentials_token";

    @Keep
    public static String REDIRECT_URI = "bdconnect://success";

    // 提前20分钟(1200秒)视为过期
    private static final long REFRESH_TIME = 1200;

    public static final String LOG_TAG = "OAuthHelper";

    /**
     * Builds signatures and POST parameters for the two token requests. Each signature is the
     * uppercase MD5 of strings joined with no separator.
     */
    public static class OAuthSignature {

        public static String buildSignature(final String appkey, final String DEV_IMEI,
                                            final String secretKey) {
            // Order matters: the app key, the fixed client id "AndroidClient", the device id, then
            // the secret key.
            String is = appkey + "AndroidClient" + DEV_IMEI + secretKey;
            return MD5Util.encode(is).toUpperCase();
        }

        public static HashMap<String, String> buildSignedParams(final Context mContext, final String appkey,
                                                                final String secretKey) {
            // The device id goes into the signature and is also sent as the clientsecret
            // parameter. The secret key itself is never put in the map.
            String DEV_IMEI = DeviceId.getIMEI(mContext);
            String md5Sign = OAuthSignature.buildSignature(appkey, DEV_IMEI, secretKey);
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("oauth_consumer_key", appkey);// 对应appkey
            params.put("oauth_consumer_sig", md5Sign);// 对应md5加密之后大写
            params.put("clientid", "AndroidClient"); // 对应AndroidClient
            params.put("clientsecret", DEV_IMEI); // 对应机器码
            return params;
        }

        public static String buildClientSignature(final String appkey, String refresh_token,
                                                  String token_secret, final String secretKey) {
            return buildMd5Signature(appkey, refresh_token, token_secret, secretKey);
        }

        /**
         * Concatenates the app key, refresh token, token secret and secret key in that order
         * before hashing.
         */
        public static String buildMd5Signature(final String appkey, String refresh_token,
                                               String token_secret, final String secretKey) {
            String is = appkey + refresh_token + token_secret + secretKey;

            return MD5Util.encode(is).toUpperCase();
        }

        public static HashMap buildCredentialParams(final Context mContext, final String appkey,
                                                    final String secretKey) {
            return buildSignedParams(mContext, appkey, secretKey);
        }

    }

    /**
     * Returns the seconds left before the token should be renewed, or -1 when there is no usable
     * token.
     */
    public static long getRemainingValidTime() {
        OAuthToken mToken = null;
        /*本地获取Token*/
        mToken = getToken();
        // getToken always returns an object, so when no row is stored the access token is empty
        // and the result is -1.
        if (TextUtil.isEmpty(mToken.getAccessToken())) {
            return -1;
        }
        long mSaveTime = mToken.getSaveTime();
        long mExpireTime = mToken.getExpiresTime();
        long mCurrentTime = System.currentTimeMillis() / 1000;

        LogUtil.w("saveTime=" + mSaveTime + ",  expireTime="
                  + mExpireTime + ", currentTime=" + mCurrentTime);
        // -1 is the OAuthToken default, which remains when no row was loaded.
        if (mSaveTime == -1 || mExpireTime == -1) {
            return -1;
        } else {
            // A clock set earlier than the save time counts as invalid instead of giving an
            // overlong lifetime.
            if (mCurrentTime < mSaveTime) {
                return -1;
            }
            // Renewal is due 1200 seconds early. A token saved at 1000 with expires_in 7200,
            // checked at 5000, gives 1000 + 6000 - 5000 = 2000. A result of 0 or less makes
            // OAuthManager.validateOAuth reauthorise.
            return mSaveTime + (mExpireTime - REFRESH_TIME) - mCurrentTime;
        }
    }

    /**
     * An empty or unparsable body throws OAuthException(ERROR_INVALID_RESQ, "invalid_request"), so
     * a token is always returned.
     */
    public static OAuthToken parseTokenResponse(String body) throws OAuthException {
        if (TextUtil.isEmpty(body)) {
            throw new OAuthException(OAuthException.ERROR_INVALID_RESQ, "invalid_request");
        }

        OAuthToken mToken = new OAuthToken();
        try {
            JSONObject obj = new JSONObject(body);
            // Server default error
            if (obj.has("responseHeader")) {
                // A status other than "00" becomes an OAuthException with the status as error
                // name, so a non-OAuth status maps to ERROR_UNKNOWN. optString gives "" for a
                // missing status, which also fails the check.
                JSONObject headerObj = obj.optJSONObject("responseHeader");
                String status = headerObj.optString("status");
                // Success == 00
                if (!"00".equals(status)) {
                    String errinfo = headerObj.optString("errorinfo");
                    OAuthException exception = new OAuthException(status, errinfo);
                    throw exception;
                }
            }

            // json format.
            if (obj.has("response")) {
                // Wrapped shape: the fields sit under response.docs and include token_secret. If
                // docs is missing, the token is returned with only its defaults.
                JSONObject respObj = obj.optJSONObject("response");
                if (respObj != null && respObj.optJSONObject("docs") != null) {
                    JSONObject docObj = respObj.optJSONObject("docs");
                    mToken.setExpiresTime(docObj.optLong("expires_in"));
                    mToken.setAccessToken(docObj.optString("access_token"));
                    mToken.setRefreshToken(docObj.optString("refresh_token"));
                    mToken.setTokenSecret(docObj.optString("token_secret"));
                }
            } else {
                // Flat shape: no token_secret is read. optLong gives 0 for a missing expires_in,
                // so such a token has no remaining time later.
                mToken.setExpiresTime(obj.optLong("expires_in"));
                mToken.setAccessToken(obj.optString("access_token"));
                mToken.setRefreshToken(obj.optString("refresh_token"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw new OAuthException(OAuthException.ERROR_INVALID_RESQ, "invalid_request");
        } catch (NumberFormatException e) {
            e.printStackTrace();
            throw new OAuthException(OAuthException.ERROR_INVALID_RESQ, "invalid_request");
        }

        return mToken;
    }

    public static void requestRefreshToken(final Context context, final String appkey,
                                           final String secretKey) throws OAuthException {
        LogUtil.d(LOG_TAG, "requestClientRefreshToken appkey : " + appkey);
        String json = null;
        try {
            json = requestRefreshTokenJson(context, appkey, secretKey);
        } catch (IOException e) {
            // Any IOException from the request, not only a certificate failure, is reported as
            // ERROR_CERTIFICATE_ERROR with its message.
            throw new OAuthException(OAuthException.ERROR_CERTIFICATE_ERROR, e.getMessage());
        }
        // Also reached when requestRefreshTokenJson returned null because the key, secret, refresh
        // token or token secret was empty.
        if (TextUtil.isEmpty(json)) {
            LogUtil.d(LOG_TAG, "getRefreshTokenResult json is empty.");
            throw new OAuthException(OAuthException.ERROR_INVALID_RESQ, "invalid_request");
        }
        OAuthToken mToken = parseTokenResponse(json);
        // Client id and secret are set only on this object; saveToken writes neither of them to
        // the database.
        mToken.setClientId(appkey);
        mToken.setClientSecret(secretKey);
        saveToken(mToken);
    }

    public static void refreshTokenAsync(final Context context, final String appkey,
                                         final String secretKey,
                                         final OAuthInterface.onRefreshTokenFinishListener listener) {
        // run executes the blocking request, and errorCode stays 0 unless an OAuthException is
        // caught. onPostRun passes that value to the listener if one was given.
        DataRequestThreadPool.submit(new Job() {

            public int errorCode = 0;

            @Override
            public void run() {
                try {
                    requestRefreshToken(context, appkey, secretKey);
                } catch (OAuthException e) {
                    errorCode = e.getErrorCode();
                }
            }

            @Override
            public void onPostRun() {

                if (listener != null)
                    listener.onRefreshTokenFinish(errorCode);
            }
        });
    }

    public static void requestClientCredentialsToken(final Context context, final String appkey,
                                                     final String secretKey, final String scope)
                                                                                                throws OAuthException {
        LogUtil.d(LOG_TAG, "requestClientCredentialsToken appkey : " + appkey);
        String json = null;
        try {
            json = requestClientCredentialsJson(context, appkey, secretKey, scope);
        } catch (IOException e) {
            throw new OAuthException(OAuthException.ERROR_CERTIFICATE_ERROR, e.getMessage());
        }
        if (TextUtil.isEmpty(json)) {
            LogUtil.d(LOG_TAG, "getClientCredentialsToken json is empty.");
            throw new OAuthException(OAuthException.ERROR_INVALID_RESQ, "invalid_request");
        }
        OAuthToken mToken = parseTokenResponse(json);
        mToken.setClientId(appkey);
        mToken.setClientSecret(secretKey);
        saveToken(mToken);
    }

    public static void authorizeAsync(final Context context, final String appkey,
                                      final String secretKey, final String scope,
                                      final OAuthInterface.onAuthorizeFinishListener listener) {
        // Same pattern as refreshTokenAsync, but for the client-credentials request.
        DataRequestThreadPool.submit(new Job() {

            public int errorCode = 0;

            @Override
            public void run() {
                try {
                    requestClientCredentialsToken(context, appkey, secretKey, scope);
                } catch (OAuthException e) {
                    errorCode = e.getErrorCode();
                }
            }

            @Override
            public void onPostRun() {
                if (listener != null)
                    listener.onAuthorizeFinish(errorCode);
            }
        });
    }

    /**
     * 保存Token
     */
    public static void saveToken(OAuthToken token) {
        if (token == null) {
            return;
        }
        LogUtil.i(LOG_TAG, "saveToken");
        // Times are stored in seconds since the epoch, the unit getRemainingValidTime compares
        // against. insert adds a row, and clearToken is the only delete in this code.
        ContentValues values = new ContentValues();
        values.put("access_token", token.getAccessToken());
        values.put("refresh_token", token.getRefreshToken());
        values.put("token_secret", token.getTokenSecret());
        values.put("expires_in", token.getExpiresTime());
        values.put("added_time", System.currentTimeMillis() / 1000);
        TokenDatabaseHelper.getInstance(SDKEngine.getInstance().getContext()).insert(
                TokenContract.TokenColumns.getContentUri(), values);
    }

    public static String requestRefreshTokenJson(final Context context, final String appkey,
                                                 final String secretKey) throws IOException {
        if (TextUtil.isEmpty(appkey) || TextUtil.isEmpty(secretKey)) {
            return null;
        }
        // Each getToken call runs a fresh database query. Both values must be present, or null is
        // returned.
        String refreshToken = getToken().getRefreshToken();
        String tokenSecret = getToken().getTokenSecret();
        if (TextUtil.isEmpty(refreshToken) || TextUtil.isEmpty(tokenSecret)) {
            return null;
        }
        String md5Sign = OAuthSignature.buildClientSignature(appkey, refreshToken, tokenSecret,
                secretKey);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("oauth_consumer_key", appkey);// 对应appkey
        params.put("oauth_consumer_sig", md5Sign);// 对应md5加密之后大写
        params.put("refresh_token", refreshToken);
        params.put("token_secret", tokenSecret);
        // Posts to the refresh URL held by ServiceUrls and returns the raw response body.
        String strRet = HttpRequestHelper.executePostRequest(context, ServiceUrls.getInstance().refreshTokenUrl, params);

        return strRet;
    }

    public static String requestClientCredentialsJson(final Context context, final String appkey,
                                                      final String secretKey, String scope)
                                                                                           throws IOException {
        if (TextUtil.isEmpty(appkey) || TextUtil.isEmpty(secretKey)) {
            return null;
        }
        // The credentials request sends the app key, the signature, the fixed client id and the
        // device id.
        HashMap params = OAuthSignature.buildCredentialParams(context, appkey, secretKey);
        String strRet = HttpRequestHelper.executePostRequest(context, ServiceUrls.getInstance().accessTokenUrl, params);
        return strRet;
    }

    /**
     * 清除Token
     */
    public static void clearToken() {
        LogUtil.i(LOG_TAG, "clearToken");
        TokenDatabaseHelper.getInstance(SDKEngine.getInstance().getContext()).delete(
                TokenContract.TokenColumns.getContentUri(), null, null);
    }

    /**
     * 获取本地缓存Token
     */
    public static OAuthToken loadToken() {
        // Always returns an object. With no row, every field keeps its default (null strings and
        // -1 times), which getRemainingValidTime reads as no valid token.
        OAuthToken token = new OAuthToken();
        Cursor cursor = null;
        try {
            cursor = TokenDatabaseHelper.getInstance(SDKEngine.getInstance().getContext()).query(
                    TokenContract.TokenColumns.getContentUri(), null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                // Only the first row of the result is read.
                cursor.moveToFirst();
                token.setAccessToken(cursor.getString(cursor
                        .getColumnIndexOrThrow("access_token")));
                token.setRefreshToken(cursor.getString(cursor
                        .getColumnIndexOrThrow("refresh_token")));
                token.setTokenSecret(cursor.getString(cursor
                        .getColumnIndexOrThrow("token_secret")));
                token.setExpiresTime(cursor.getLong(cursor
                        .getColumnIndexOrThrow("expires_in")));
                // added_time becomes the save time used in the expiry calculation.
                token.setSaveTime(cursor.getLong(cursor
                        .getColumnIndexOrThrow("added_time")));
            }
        } finally {
            // The cursor is closed even if getColumnIndexOrThrow throws for a missing column.
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return token;
    }

    /**
     * Every call queries the database again; nothing is cached in memory.
     */
    @Keep
    public static OAuthToken getToken() {
        return loadToken();
    }

}
