/*
 * Checked exception carrying an OAuth error as an integer code and, when built from a server error
 * name, that name too. Codes 1 to 9, 16 and 17 stand for the error names in the trailing comments.
 * Callers that report codes use 0 for success, and 255 covers any name getErrorCode does not
 * recognise.
 */
package com.ixderex.music.oauth;

import androidx.annotation.Keep;

@Keep
public class OAuthException extends Exception {

    public static final long serialVersionUID = 1L;

    public static final int SUCCESS = 0;

    public static final int ERROR_INVALID_RESQ = 1;// invalid_request

    public static final int ERROR_INVALID_CLIENT = 2;// invalid_client

    public static final int ERROR_INVALID_GRANT = 3;// invalid_grant

    public static final int ERROR_UNAUTH_CLIENT = 4;// unauthorized_client

    public static final int ERROR_UNSUPPORTED_GRANT = 5;// unsupported_grant_type

    public static final int ERROR_INVALID_SCOPE = 6;// invalid_scope

    public static final int ERROR_EXPIRED_TOKEN = 7;// expired_token

    public static final int ERROR_REDIRECT_URI_MISMATCH = 8;// redirect_uri_mismatch

    public static final int ERROR_UNSUPPORTED_RESPONSE = 9;// unsupported_response_type

    public static final int ERROR_ACCESS_DENIED = 16;// access_denied

    public static final int ERROR_CERTIFICATE_ERROR = 17;// certificate_erorr

    public static final int ERROR_UNKNOWN = 255;// unknown error

    /**
     * The code that listeners receive and that OAuthManager.authorizeSync returns.
     */
    public int mErrorCode;

    /**
     * Stays null when the int constructor is used.
     */
    public String mErrorName;

    public OAuthException(int errorCode, String msg) {
        super(msg);
        mErrorCode = errorCode;
    }

    /**
     * The code is derived from the name, so a server status such as "01" yields 255. A null name
     * throws NullPointerException inside getErrorCode.
     */
    public OAuthException(String errorName, String msg) {
        super(msg);
        mErrorName = errorName;
        mErrorCode = getErrorCode(mErrorName);
    }

    /**
     * 转换成错误码
     */
    public static int getErrorCode(String errorName) {
        int value;
        // Names are compared exactly and case-sensitively, including the spelling
        // "certificate_erorr".
        if (errorName.equals("invalid_request")) {
            value = ERROR_INVALID_RESQ;
        } else if (errorName.equals("invalid_client")) {
            value = ERROR_INVALID_CLIENT;
        } else if (errorName.equals("invalid_grant")) {
            value = ERROR_INVALID_GRANT;
        } else if (errorName.equals("unauthorized_client")) {
            value = ERROR_UNAUTH_CLIENT;
        } else if (errorName.equals("unsupported_grant_type")) {
            value = ERROR_UNSUPPORTED_GRANT;
        } else if (errorName.equals("invalid_scope")) {
            value = ERROR_INVALID_SCOPE;
        } else if (errorName.equals("expired_token")) {
            value = ERROR_EXPIRED_TOKEN;
        } else if (errorName.equals("redirect_uri_mismatch")) {
            value = ERROR_REDIRECT_URI_MISMATCH;
        } else if (errorName.equals("unsupported_response_type")) {
            value = ERROR_UNSUPPORTED_RESPONSE;
        } else if (errorName.equals("access_denied")) {
            value = ERROR_ACCESS_DENIED;
        } else if (errorName.equals("certificate_erorr")) {
            value = ERROR_CERTIFICATE_ERROR;
        } else {
            value = ERROR_UNKNOWN;
        }
        return value;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getErrorName() {
        return mErrorName;
    }
}
