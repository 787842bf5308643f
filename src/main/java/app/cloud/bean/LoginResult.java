/*
 * LoginResult carries the reply of a login call as Gson reads it: a user id, an access token and a
 * refresh token, each token with its expiry value, and a flag for a first login. Values are stored
 * as received, and nothing here checks whether a token has expired.
 */
package app.cloud.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LoginResult implements Serializable {
    /**
     * is_first maps to isFirstLogin, whose setter is named setIsFirstLogin.
     */
    @SerializedName("is_first")
    public boolean isFirstLogin;
    @SerializedName("refresh_expires")
    public int refreshExpires;
    @SerializedName("refresh_token")
    public String refreshToken;
    /**
     * The expiry values are ints read straight from the JSON; no unit is applied here.
     */
    @SerializedName("access_expires")
    public int accessExpires;
    @SerializedName("access_token")
    public String accessToken;
    @SerializedName("user_id")
    public int userId;

    public int getAccessExpires() {
        return accessExpires;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public int getRefreshExpires() {
        return refreshExpires;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public int getUserId() {
        return userId;
    }

    public boolean isFirstLogin() {
        return isFirstLogin;
    }

    public void setAccessExpires(int accessExpires) {
        this.accessExpires = accessExpires;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setIsFirstLogin(boolean isFirstLogin) {
        this.isFirstLogin = isFirstLogin;
    }

    public void setRefreshExpires(int refreshExpires) {
        this.refreshExpires = refreshExpires;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }
    public void setUserId(int userId) {
        this.userId = userId;
    }

}
