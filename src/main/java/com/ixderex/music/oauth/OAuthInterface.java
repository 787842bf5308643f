/*
 * Callback interfaces through which the async OAuth calls report an error code: 0 for success,
 * otherwise an OAuthException code.
 */
package com.ixderex.music.oauth;

import androidx.annotation.Keep;

/**
 * 授权回调接口
 * 
 */
@Keep
public interface OAuthInterface {

    @Keep
    public interface onAuthorizeFinishListener {
        public void onAuthorizeFinish(int errorCode);
    }

    @Keep
    public interface onRefreshTokenFinishListener {
        public void onRefreshTokenFinish(int errorCode);
    }

}
