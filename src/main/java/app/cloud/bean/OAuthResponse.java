/*
 * OAuthResponse holds a reply shaped like an OAuth token response: a result code and error text,
 * the access token with its lifetime, the scope, the token type and an openid. The fields carry
 * only @Expose, so Gson matches them by their exact names, such as access_token and expires_in.
 * @Expose affects parsing only when the Gson instance is built to exclude unexposed fields.
 */
package app.cloud.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class OAuthResponse implements Serializable {
    @Expose
    public int code;

    @Expose
    public String errInfo;

    @Expose
    public String access_token;

    /**
     * expires_in is a long, unlike the int expiry values in LoginResult.
     */
    @Expose
    public long expires_in;

    @Expose
    public String scope;

    @Expose
    public String token_type;

    @Expose
    public String openid;

    /**
     * The accessors use camel case while the fields keep the snake_case JSON names, so renaming a
     * field changes the key Gson reads.
     */
    public String getAccessToken() {
        return access_token;
    }

    public int getCode() {
        return code;
    }

    public String getErrInfo() {
        return errInfo;
    }

    public long getExpiresIn() {
        return expires_in;
    }

    public String getOpenid() {
        return openid;
    }

    public String getScope() {
        return scope;
    }

    public String getTokenType() {
        return token_type;
    }

    public void setAccessToken(String access_token) {
        this.access_token = access_token;
    }


    public void setCode(int code) {
        this.code = code;
    }

    public void setErrInfo(String errInfo) {
        this.errInfo = errInfo;
    }

    public void setExpiresIn(long expires_in) {
        this.expires_in = expires_in;
    }


    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public void setTokenType(String token_type) {
        this.token_type = token_type;
    }

}
