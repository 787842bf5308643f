/*
 * Keeps an app-level OAuth token valid using the app key and secret key held by SDKEngine. It
 * forwards to OAuthHelper for async or blocking authorisation and refresh. validateOAuth combines
 * these: a positive remaining lifetime means the stored token is kept. Otherwise the stored token
 * is cleared and a blocking client-credentials request is made.
 */
package com.ixderex.music.oauth;

import android.content.Context;

import androidx.annotation.Keep;

import com.ixderex.music.SDKEngine;
import com.ixderex.utils.LogUtil;

/**
 * 对应服务端OAuth验证，增加更新
 */
@Keep
public class OAuthManager {

    public static volatile OAuthManager instance = null;

    public Context context;

    public OAuthManager(Context context) {
        this.context = context;
    }

    /**
     * Double-checked locking on a volatile field. The context from the first call is kept, and
     * contexts passed later are ignored.
     */
    public static OAuthManager getInstance(Context context) {
        if (instance != null) {
            return instance;
        } else {
            synchronized (OAuthManager.class) {
                if (instance == null) {
                    instance = new OAuthManager(context);
                }
                return instance;
            }
        }
    }

    /**
     * 客户端认证
     */
    public void authorize(OAuthInterface.onAuthorizeFinishListener listener) {
        OAuthHelper.authorizeAsync(context, SDKEngine.getInstance().getAppkey(), SDKEngine
                .getInstance().getSecretKey(), null, listener);
    }

    /**
     * 同步认证 返回错误码，失败时有错误码.
     */
    public int authorizeSync() {
        // Returns 0 when the token was fetched and saved, otherwise the OAuthException code, for
        // example 255 for an unknown server status.
        int errorCode = 0;
        try {
            OAuthHelper.requestClientCredentialsToken(context, SDKEngine.getInstance().getAppkey(),
                    SDKEngine.getInstance().getSecretKey(), (String)null);
        } catch (OAuthException e) {
            errorCode = e.getErrorCode();
        }
        return errorCode;
    }

    /**
     * 刷新Token，在认证状态下调用
     */
    public void refreshToken(OAuthInterface.onRefreshTokenFinishListener listener) {
        OAuthHelper.refreshTokenAsync(context, SDKEngine.getInstance().getAppkey(), SDKEngine
                .getInstance().getSecretKey(), listener);
    }

    /**
     * 验证Token合法性
     * 
     * @return 剩余有效时间(秒)
     */
    public long validate() {
        return OAuthHelper.getRemainingValidTime();
    }

    /**
     * 验证并重新认证
     * 
     * @return true 验证成功
     */
    public synchronized boolean validateOAuth(Context context) {
        LogUtil.d("validateOAuth");
        // The method is synchronized on this instance, so concurrent callers run one at a time. A
        // remaining time of 0 or -1 (no token, unset times, or a clock earlier than the save time)
        // leads to reauthorisation.
        long remain = validate();
        if (remain > 0) {
            LogUtil.d("已授权");
            return true;
        } else {
            // 从新授权
            OAuthHelper.clearToken();

            // The blocking request saves the new token itself. ret is 0 on success, or the
            // OAuthException code on failure.
            int ret = authorizeSync();
            LogUtil.d("Authorize status=" + ret);
            if (ret == 0) {
                OAuthToken mToken = OAuthHelper.getToken();
                String token = mToken.getAccessToken();
                LogUtil.d("授权成功");
                return true;
            } else {
                LogUtil.e("授权失败，请重试!");
            }

            return false;
        }
    }
}
