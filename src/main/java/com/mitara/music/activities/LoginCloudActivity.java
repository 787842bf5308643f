/*
 * Runs a cloud-account login screen. Each edit to the username or password field re-checks that
 * field and enables the login button only when both pass. A tap on the button checks the network,
 * shows a modal progress dialog and hands the credentials to a LoginCloudPresenter. The presenter
 * is created and initialised in onCreate, attached and started in onStart, gets onDestroy in
 * onStop and release in onDestroy. On success the OAuth fields go back to the caller as string
 * extras through setResult, and the activity closes.
 */
package com.mitara.music.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import app.cloud.bean.OAuthResponse;
import app.presenter.LoginCloudPresenter;
import app.music.util.Logger;
import app.music.util.MusicUtils2;
import com.ixderex.utils.NetworkUtil;
import app.music.util.ToastManager;

import com.mitara.music.R;
import com.mitara.music.base.TitleActivity;
import com.mitara.music.mvp.views.LoginCloudView;
import com.mitara.ui_widget.PasswordEditText;

import mitara.app.SmartisanProgressDialog;
import mitara.widget.TitleBar;

public class LoginCloudActivity extends TitleActivity implements View.OnClickListener, LoginCloudView {

    public ImageView backButton;

    public EditText usernameInput;

    public PasswordEditText passwordInput;

    public Button loginButton;

    public TitleBar titleBar;

    public SmartisanProgressDialog loginProgressDialog;

    public LoginCloudPresenter loginPresenter;

    /**
     * True when the trimmed username is a valid phone number or email; refreshLoginButton combines
     * it with passwordValid.
     */
    public boolean accountValid;

    /**
     * True when the untrimmed password passes MusicUtils2.isValidPasswordLength, so spaces count
     * toward its length.
     */
    public boolean passwordValid;

    // static
    public static boolean setAccountValid(LoginCloudActivity context, boolean value) {
        context.accountValid = value;
        return value;
    }

    public static EditText getUsernameInput(LoginCloudActivity context) {
        return context.usernameInput;
    }

    public static void refreshLoginState(LoginCloudActivity context) {
        context.refreshLoginButton();
    }

    public static boolean setPasswordValid(LoginCloudActivity context, boolean value) {
        context.passwordValid = value;
        return value;
    }

    public static PasswordEditText getPasswordInput(LoginCloudActivity context) {
        return context.passwordInput;
    }

    public final void initTitleBar() {
        titleBar = (TitleBar) findViewById(R.id.top_bar);
        titleBar.setCenterText(R.string.login);
        // back icon from the system framework resources
        int resId = 33685668;
        backButton = titleBar.addLeftImageView(resId);
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                LoginCloudActivity.this.overridePendingTransition(R.anim.title_activity_in, 33751041);
            }
        });
    }

    public final void initViews() {
        usernameInput = (EditText) findViewById(R.id.input_username);
        passwordInput = (PasswordEditText) findViewById(R.id.input_password);
        loginButton = (Button) findViewById(R.id.btn_login);
        loginButton.setOnClickListener(this);

        usernameInput.addTextChangedListener(new SimpleTextWatcher() {
            public void afterTextChanged(Editable editable) {
                String phoneString = LoginCloudActivity.getUsernameInput(LoginCloudActivity.this).getText().toString().trim();
                if (MusicUtils2.isValidPhoneNumber(phoneString)) {
                    accountValid = true;
                } else {
                    if (MusicUtils2.isValidEmail(phoneString)) {
                        accountValid = true;
                    } else {
                        accountValid = false;
                    }
                }
                LoginCloudActivity.refreshLoginState(LoginCloudActivity.this);
            }
        });

        // Runs after every edit, so the button tracks the current password as it is typed.
        passwordInput.addTextChangedListener(new SimpleTextWatcher() {
            public void afterTextChanged(Editable editable) {
                String password = LoginCloudActivity.getPasswordInput(LoginCloudActivity.this).getText().toString();
                if (MusicUtils2.isValidPasswordLength(password)) {
                    passwordValid = true;
                } else {
                    passwordValid = false;
                }
                LoginCloudActivity.refreshLoginState(LoginCloudActivity.this);
            }
        });
    }

    public final void attemptLogin() {
        hideKeyboard();
        // When offline this returns after the toast, so no dialog appears and the presenter is not
        // called.
        if (!NetworkUtil.isNetworkConnected(this)) {
            showToast(R.string.netwrok_not_connected);
            return;
        }

        // The username is trimmed as in its watcher, so the value sent matches the one validated;
        // the password is sent as typed.
        String username = usernameInput.getText().toString().trim();
        String password = passwordInput.getText().toString();

        // The dialog cannot be cancelled by the user, so it stays up until hideProgressDialog
        // dismisses it.
        showProgressDialog(R.string.logining);
        loginPresenter.login(username, password);
    }

    /**
     * In this code it runs only from the two text watchers, so the button's layout state holds
     * until the first edit.
     */
    public final void refreshLoginButton() {
        if (accountValid && passwordValid) {
            loginButton.setEnabled(true);
        } else {
            loginButton.setEnabled(false);
        }
    }

    public final void showProgressDialog(int containMessage) {
        // Each call builds a new dialog and overwrites the field, so hideProgressDialog reaches
        // only the latest one.
        loginProgressDialog = new SmartisanProgressDialog(this);
        loginProgressDialog.setMessage(containMessage);
        loginProgressDialog.setCancelable(false);
        loginProgressDialog.setCanceledOnTouchOutside(false);
        loginProgressDialog.show();
    }

    public void hideProgressDialog() {
        // The null and isShowing checks let this run before any dialog exists or after it was
        // dismissed.
        if (loginProgressDialog != null && loginProgressDialog.isShowing()) {
            loginProgressDialog.dismiss();
        }
    }

    public void loginFailed(OAuthResponse response) {
        int errorCode = response.getCode();
        // Only these two codes produce a toast; any other code is just logged, with nothing shown
        // to the user.
        if (errorCode == 1105) {
            showToast(R.string.username_or_password_error);
        } else if (errorCode == 1106) {
            showToast(R.string.login_exception);
        } else {
            Logger.error("Login error, code : " + errorCode);
        }
    }

    public void loginSuccess(OAuthResponse response) {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("access_token", response.getAccessToken());
        // expires_in is turned into a String, so all three OAuth fields arrive as string extras.
        resultIntent.putExtra("expires_in", String.valueOf(response.getExpiresIn()));
        resultIntent.putExtra("openid", response.getOpenid());
        Intent intent = getIntent();
        // state is copied from the launching intent only when that intent carried it, so the
        // caller gets back the value it sent.
        if (intent != null && intent.hasExtra("state")) {
            resultIntent.putExtra("state", intent.getStringExtra("state"));
        }
        setResult(300, resultIntent);
        finish();
        overridePendingTransition(R.anim.title_activity_in, 33751041);
    }

    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.title_activity_in, 33751041);
    }

    public void onClick(View view) {
        if (view.getId() == R.id.btn_login) {
            attemptLogin();
        }
    }

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_login_cloud);
        initTitleBar();
        initViews();
        // The views are bound before the presenter exists, and the presenter is attached to this
        // view only later, in onStart.
        loginPresenter = new LoginCloudPresenter();
        loginPresenter.init();
    }

    public void onDestroy() {
        super.onDestroy();
        loginPresenter.release();
    }

    public void onStart() {
        super.onStart();
        loginPresenter.attachView(this);
        loginPresenter.start();
    }

    public void onStop() {
        super.onStop();
        // Pairs with attachView in onStart; each stop and start cycle runs onDestroy, then
        // attachView and start, on the same presenter instance.
        loginPresenter.onDestroy();
    }

    public void showToast(int resId) {
        ToastManager.getInstance().showMessage(this, getString(resId));
    }

    /**
     * Supplies empty bodies for the two unused TextWatcher callbacks, so the anonymous watchers
     * implement only afterTextChanged.
     */
    public abstract class SimpleTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence sequence, int start, int before, int count) {

        }
    }

    public final void hideKeyboard() {
        View currentFocus = getCurrentFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The window token comes from the focused view, so the keyboard is hidden only when a view
        // has focus and the input method is active.
        if (inputMethodManager != null && inputMethodManager.isActive() && currentFocus != null) {
            inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        }
    }
}
