/*
 * Declares login result callbacks that receive the OAuth response on both success and failure,
 * plus toast and dialog hooks.
 */
package com.mitara.music.mvp.views;

import app.cloud.bean.OAuthResponse;

public interface LoginCloudView extends View {
    void showToast(int toastId);

    void loginSuccess(OAuthResponse response);

    void loginFailed(OAuthResponse response);

    void hideProgressDialog();
}
