/*
 * Host activities must implement this; BaseFragment throws a RuntimeException when attached to any
 * other activity.
 */
package com.mitara.music.base;

import app.presenter.LoginActivityPresenter;

public interface IBaseActivity {

    public void setBackPressedListener(BackPressedListener listener);

    public boolean isAddModeState();

    public LoginActivityPresenter getLoginPresent();

    public boolean isEditRingMode();
}
