/*
 * Mutable holder for one token's values, as parsed from the server or read from the token
 * database. mExpiresTime and mSaveTime use -1 to mean not set, which getRemainingValidTime treats
 * as no valid token. String fields start as null.
 */
package com.ixderex.music.oauth;

import androidx.annotation.Keep;

/**
 * Token 类，token的基本数据对应
 * 
 */
@Keep
public class OAuthToken {

    /**
     * Set from the app key after a request. saveToken does not store it, so a token from loadToken
     * leaves it null; the same holds for mClientSecret.
     */
    public String mClientId;

    public String mClientSecret;

    public String mRefreshToken;

    public String mAccessToken;

    public String mTokenSecret;

    public String mSessionKey;

    public String mSessionSecret;

    public String mScope;

    /**
     * Lifetime in seconds, taken from the expires_in field.
     */
    public long mExpiresTime = -1;

    /**
     * Seconds since the epoch at which the token was saved, read from added_time. In this code
     * only loadToken sets it.
     */
    public long mSaveTime = -1;

    public String getAccessToken() {
        return mAccessToken;
    }

    public String getClientId() {
        return mClientId;
    }

    public String getClientSecret() {
        return mClientSecret;
    }

    public long getExpiresTime() {
        return mExpiresTime;
    }

    public String getRefreshToken() {
        return mRefreshToken;
    }

    public long getSaveTime() {
        return mSaveTime;
    }

    public String getScope() {
        return mScope;
    }

    public String getSessionKey() {
        return mSessionKey;
    }

    public String getSessionSecret() {
        return mSessionSecret;
    }

    public String getTokenSecret() {
        return mTokenSecret;
    }

    public void setAccessToken(String accessToken) {
        mAccessToken = accessToken;
    }

    public void setClientId(String clientId) {
        mClientId = clientId;
    }

    public void setClientSecret(String clientSecret) {
        mClientSecret = clientSecret;
    }

    public void setExpiresTime(long expireTime) {
        mExpiresTime = expireTime;
    }

    public void setRefreshToken(String refreshToken) {
        mRefreshToken = refreshToken;
    }

    public void setSaveTime(long saveTime) {
        mSaveTime = saveTime;
    }

    public void setScope(String scope) {
        mScope = scope;
    }

    public void setSessionKey(String sessionKey) {
        mSessionKey = sessionKey;
    }

    public void setSessionSecret(String sessionSecret) {
        mSessionSecret = sessionSecret;
    }

    public void setTokenSecret(String tokenSecret) {
        mTokenSecret = tokenSecret;
    }

    @Override
    public String toString() {
        // Lists expiry, token secret, access and refresh tokens, session values and scope, one per
        // line. Client id, client secret and save time are left out.
        StringBuffer sb = new StringBuffer();
        sb.append("expired_Time" + ": " + mExpiresTime);
        sb.append("\ntoken_secret" + ": " + mTokenSecret);
        sb.append("\naccess_token" + ": " + mAccessToken);
        sb.append("\nrefresh_token" + ": " + mRefreshToken);
        sb.append("\nsession_secret" + ": " + mSessionSecret);
        sb.append("\nsession_key" + ": " + mSessionKey);
        sb.append("\nscope" + ": " + mScope);
        return sb.toString();
    }
}
