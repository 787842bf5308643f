/*
 * Extends BindView with setting toggles, a login state refresh, user info and error text.
 */
package com.mitara.music.mvp.views;

public interface SettingView extends BindView {
    void refreshLoginState();

    void setMobileNetwork(boolean checked);

    void setSwitchSongWithBrightnessKeys(boolean checked);

    void setHidePlayerAxis(boolean checked);

    void setPopcornEnable(boolean enable);

    void setScratchEnable(boolean enable);

    void showUserInfo();

    void showError(String error);

    void showLoading();

    void hideLoading();

    /**
     * These two lines redeclare BindView's dialog methods with identical signatures, so one
     * implementation serves both interfaces.
     */
    void showProgressDialog();

    void dismissProgressDialog();
}
