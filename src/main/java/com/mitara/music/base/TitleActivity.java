/*
 * Activity base that lets one registered listener intercept releases of the Back key, held only
 * through a WeakReference so the activity does not keep it alive. The listener returning true
 * consumes the key; otherwise normal handling runs. The other IBaseActivity queries return fixed
 * defaults.
 */
package com.mitara.music.base;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import app.presenter.LoginActivityPresenter;

import com.mitara.music.activities.BaseActivity;

import java.lang.ref.WeakReference;

public abstract class TitleActivity extends BaseActivity implements IBaseActivity {

    public WeakReference<BackPressedListener> backPressedListener;

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A listener that has been garbage-collected reads as null here, so Back falls through
            // to default handling.
            BackPressedListener listener = backPressedListener != null ? backPressedListener.get() : null;
            if (listener != null && listener.onBackPressed()) {
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void setBackPressedListener(BackPressedListener listener) {
        // Null clears and drops the reference, disabling interception.
        if (listener == null) {
            if (backPressedListener != null) {
                backPressedListener.clear();
            }
            backPressedListener = null;
        } else {
            // Replaces any earlier listener; only one is held at a time.
            backPressedListener = new WeakReference<>(listener);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
    }

    /**
     * Defaults: not in add mode, not in ring-edit mode, and no login presenter.
     */
    @Override
    public boolean isAddModeState() {
        return false;
    }

    @Override
    public boolean isEditRingMode() {
        return false;
    }

    @Override
    public LoginActivityPresenter getLoginPresent() {
        return null;
    }
}
