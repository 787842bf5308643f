/*
 * Shows a login form whose username and password watchers enable the login button only when both
 * inputs pass validation. A click hides the keyboard, checks the network, shows a blocking
 * progress dialog and passes the credentials to a LoginCloudPresenter. The presenter is created in
 * onCreate, gets this fragment as its view in onStart, and has its subscriptions cleared in
 * onDestroy. On success the token, expiry, openid and any "state" argument are packed into an
 * Intent that goes straight to the host activity.
 */
package com.mitara.music.tablet.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import app.util.NonNullChecks;
import app.cloud.bean.OAuthResponse;
import app.presenter.LoginCloudPresenter;
import app.music.util.Logger;
import app.music.util.MusicUtils;
import app.music.util.MusicUtils2;
import app.music.util.ToastManager;

import com.mitara.music.R;
import com.mitara.music.mvp.views.LoginCloudView;
import com.mitara.music.tablet.activities.AccountSettingTabletActivity;
import com.mitara.music.tablet.activities.MusicTabletMain;
import com.mitara.music.tablet.base.TitleTabletFragment;
import com.mitara.ui_widget.PasswordEditText;

import mitara.app.SmartisanProgressDialog;

public class LoginCloudTabletFragment extends TitleTabletFragment
        implements View.OnClickListener, LoginCloudView {

    /**
     * Created in onCreate, so it is null until then; the lifecycle methods below depend on
     * onCreate having run first.
     */
    public LoginCloudPresenter presenter;

    public EditText usernameEdit;
    public PasswordEditText passwordEdit;
    public Button loginButton;

    /**
     * Both flags are set only by the text watchers in bindViews, and updateLoginButton reads both
     * of them.
     */
    public boolean usernameValid;
    public boolean passwordValid;
    /**
     * Holds the dialog from the latest showProgressDialog call, which is the one
     * hideProgressDialog dismisses.
     */
    public SmartisanProgressDialog progressDialog;

    /**
     * Builds a new dialog on each call; back and outside taps cannot close it, so it stays up
     * until hideProgressDialog runs.
     */
    public final void showProgressDialog(int messgeId) {
        progressDialog = new SmartisanProgressDialog(getActivity());
        progressDialog.setMessage(messgeId);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    @Override
    public void hideProgressDialog() {
        // The null check covers a call made before any dialog has been shown.
        if ((progressDialog != null) && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void loginFailed(OAuthResponse response) {
        int code = response.getCode();
        // Code 1105 shows the invalid-username toast and 1106 the invalid-password toast; any
        // other code is only logged, with no message to the user.
        if (code == 1105) {
            showToast(R.string.invalid_username);
        } else if (code == 1106) {
            showToast(R.string.invalid_password);
        } else {
            Logger.error("Login error, code : " + code);
        }
    }

    @Override
    public void loginSuccess(OAuthResponse response) {
        Logger.debug("loginSuccess ...");
        Intent data = new Intent();
        data.putExtra("access_token", response.getAccessToken());
        // The expiry is stored as a String, for example 7200 becomes "7200", so readers must use
        // getStringExtra.
        data.putExtra("expires_in", String.valueOf(response.getExpiresIn()));
        data.putExtra("openid", response.getOpenid());
        Bundle bundle = getArguments();
        if (bundle != null) {
            String state = bundle.getString("state");
            // The state is forwarded only when the arguments hold a non-empty value; a null or ""
            // state is left out.
            if (!TextUtils.isEmpty(state)) {
                data.putExtra("state", state);
            }
        }
        hideProgressDialog();
        // The fragment is popped from its controller first (which detaches it, so the host is kept
        // here), then the result goes straight to the host activity with request 351 and result
        // 300. Any other host gets no result.
        Activity host = attachedActivity;
        // Without an attached host, the fragment is not popped and no result is delivered.
        if (host != null) {
            getFragmentManager().popBackStackImmediate();
            if (host instanceof AccountSettingTabletActivity) {
                ((AccountSettingTabletActivity) host).onActivityResult(
                        351, 300, data);
            } else if (host instanceof MusicTabletMain) {
                ((MusicTabletMain) host).onActivityResult(
                        351, 300, data);
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Only the login button is handled; clicks from any other view are ignored.
        if ((R.id.login_button == id)) {
            Activity activity = getActivity();
            NonNullChecks.requireNonNull(activity);
            hideSoftInput(activity);
            Activity context = getActivity();
            NonNullChecks.requireNonNull(context);
            // The network check comes before the dialog, so when offline only the net_error toast
            // appears and no request is made.
            if (!MusicUtils.isNetworkAvailable(context)) {
                showToast(R.string.net_error);
                return;
            }
            // The username is trimmed as in its watcher, while the password is sent untrimmed, so
            // surrounding spaces count.
            String usernameString = usernameEdit.getText().toString().trim();
            String passwordString = passwordEdit.getText().toString();
            showProgressDialog(R.string.login_progress_dialog_msg);
            presenter.login(usernameString, passwordString);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new LoginCloudPresenter();
        presenter.init();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.clearSubscriptions();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The view is attached before presenter.onStart, so it is already in place when the
        // presenter starts.
        presenter.attachView(this);
        presenter.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        presenter.onDestroy();
    }

    @Override
    public void initTitleBar() {
        super.initTitleBar();
        setTitle(getString(R.string.login_btn_text));
        setLeftImageResource(33685668);
        setRightImageVisible(false);
    }

    /**
     * The enabled state exactly mirrors usernameValid && passwordValid.
     */
    public final void updateLoginButton() {
        if (usernameValid && passwordValid) {
            loginButton.setEnabled(true);
        } else {
            loginButton.setEnabled(false);
        }
    }

    @Override
    public void showToast(int message) {
        ToastManager.getInstance().showMessage(getActivity(), getString(message));
    }

    @Override
    public void initContentView(LayoutInflater inflater, ViewGroup container) {
        // With attachToRoot true, inflate returns the container itself, so bindViews searches the
        // container, which now holds the inflated layout.
        View view = inflater.inflate(R.layout.login_cloud_layout, container, true);
        bindViews(view);
    }

    public final void bindViews(View view) {
        // View initialization
        usernameEdit = view.findViewById(R.id.username_edit);
        passwordEdit = view.findViewById(R.id.password_edit);
        loginButton = view.findViewById(R.id.login_button);
        loginButton.setOnClickListener(this);

        // TextWatcher
        usernameEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                String usernameString = usernameEdit.getText().toString().trim();
                // A username is valid if it passes either the email check or the phone-number
                // check; otherwise the flag is cleared.
                if ((MusicUtils2.isValidEmail(usernameString))) {
                    usernameValid = true;
                } else if (MusicUtils2.isValidPhoneNumber(usernameString)) {
                    usernameValid = true;
                } else {
                    usernameValid = false;
                }
                updateLoginButton();
            }
        });
        passwordEdit.addTextChangedListener(new SimpleTextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                String passwordString = passwordEdit.getText().toString();
                // Password validity depends only on the length check.
                if (MusicUtils2.isValidPasswordLength(passwordString)) {
                    passwordValid = true;
                } else {
                    passwordValid = false;
                }
                updateLoginButton();
            }
        });
    }

    /**
     * Empty defaults let the watchers above override only afterTextChanged.
     */
    public abstract class SimpleTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }
}
