/*
 * Declares progress-dialog and account-binding result callbacks, and SettingView extends it.
 */
package com.mitara.music.mvp.views;

public interface BindView extends View {
    void showProgressDialog();

    void dismissProgressDialog();

    void bound();

    void bindError();

    void bindSuccess();
}
