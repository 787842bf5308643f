/*
 * Shows the account and playback settings screen and acts as the view for a SettingPresenter and a
 * LoginActivityPresenter. onCreate builds the views, hides rows the device does not support, wires
 * listeners and creates both presenters. onStart attaches this activity to the presenters and
 * binds the music service; onStop releases the presenters and onDestroy unbinds the service.
 * Switch changes are written straight to SettingsUtils, while the login, bind and logout flows go
 * through the presenters, which call back into showProgressDialog, bound, bindSuccess and
 * refreshLoginState to update the screen.
 */
package com.mitara.music.activities;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.data2.UserSession;
import app.presenter.LoginActivityPresenter;
import app.presenter.SettingPresenter;
import app.service.ContextHolder;
import app.music.util.DeviceChecks;
import app.music.util.MusicUtils;
import app.music.util.MusicUtils2;
import app.music.util.SettingsUtils;
import app.music.util.SmartisanCompat;
import app.music.util.ToastManager;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import com.nostra13.universalimageloader.core.process.BitmapProcessor;
import com.mitara.music.R;
import com.mitara.music.SmartisanApplication;
import com.mitara.music.base.TitleActivity;
import com.mitara.music.data.SyncService;
import com.mitara.music.mvp.views.LoginView;
import com.mitara.music.mvp.views.SettingView;

import mitara.app.MenuDialog;
import mitara.app.SmartisanProgressDialog;
import mitara.widget.ListContentItemSwitch;
import mitara.widget.ListContentItemText;
import mitara.widget.SwitchEx;
import mitara.widget.TipsView;
import mitara.widget.TitleBar;

public class AccountSettingActivity extends TitleActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, SettingView, LoginView, ServiceConnection {

    /**
     * Back arrow added to the title bar; it simply calls finish.
     */
    public ImageView backView;

    public Button logoutButton;
    public LinearLayout userInfoLayout;
    public ImageView avatarView;
    public ImageView backgroundView;

    public TextView nameView;

    public Button loginButton;

    public ListContentItemText accountItem;
    public ListContentItemSwitch scratchItem;
    public ListContentItemSwitch hidePlayerAxisItem;
    public ListContentItemSwitch popcornItem;
    public ListContentItemSwitch brightnessKeyItem;
    public ListContentItemSwitch mobileNetworkItem;
    public ListContentItemText highQualityItem;
    public ListContentItemText standardQualityItem;
    public ListContentItemSwitch autoPlayItem;
    public ListContentItemSwitch autoSyncItem;
    public TextView versionView;
    public SwitchEx switchEx;

    /**
     * Stays set after dismissal; showProgressDialog makes a new dialog whenever this one is null
     * or not showing.
     */
    public SmartisanProgressDialog logoutProgressDialog;

    public SettingPresenter presenter;

    /**
     * Created in onCreate with this activity, attached in onStart and released in onStop.
     */
    public LoginActivityPresenter authManager;
    /**
     * Non-null while the music service binding from onStart is held; onDestroy unbinds it and
     * resets it to null.
     */
    public ContextHolder contextHolder;

    public View contentView;
    public View loginPromptView;

    /**
     * Set from the launching intent; when true, finish skips applyTransition.
     */
    public boolean fromMore;

    /**
     * Confirmation shown by the logout button; only its positive button leads on to
     * presenter.logout.
     */
    public MenuDialog confirmDialog;
    public com.nostra13.universalimageloader.core.ImageLoader imageLoader;

    /**
     * Runs performConfirm and so the presenter's logout when the dialog's positive button is
     * tapped.
     */
    public OnClickListener confirmClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            performConfirm();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_setting);

        Intent intent = getIntent();
        // Without an intent the screen closes before any view or presenter is created.
        if (intent == null) {
            finish();
            return;
        }
        fromMore = intent.getBooleanExtra("is_tab_from_more", false);

        // Views are looked up and wired first, because hideUnsupportedItems, bindListeners and
        // refreshLoginState all use the fields set by initViews.
        initTitleBar();
        initViews();
        hideUnsupportedItems();
        bindListeners();
        initDialog();
        presenter = new SettingPresenter();
        presenter.init();
        authManager = LoginActivityPresenter.create(this);
        // Opened again while signed in, the screen shows the account at once.
        refreshLoginState();
    }

    /**
     * When DeviceChecks.supportsFeatureFive returns true, the brightness-key row and the two views
     * with ids switch_song_tips and switch_song_tips_line are removed from the layout.
     */
    public final void hideUnsupportedItems() {
        if (DeviceChecks.supportsFeatureFive()) {
            brightnessKeyItem.setVisibility(View.GONE);
            findViewById(R.id.switch_song_tips).setVisibility(View.GONE);
            findViewById(R.id.switch_song_tips_line).setVisibility(View.GONE);
        }
    }

    /**
     * Builds the dialog once; the logout button only shows it again.
     */
    public final void initDialog() {
        confirmDialog = new MenuDialog(this);
        confirmDialog.setTitle(R.string.confirm_logout);
        confirmDialog.setPositiveButton(R.string.exit_account, confirmClickListener);
    }

    @Override
    public void showProgressDialog() {
        final SmartisanProgressDialog dialog = logoutProgressDialog;
        // Guards against stacking dialogs: a new one is made only when none exists or the last is
        // no longer showing. It cannot be cancelled by touch or back, so it stays until
        // dismissProgressDialog runs.
        if (dialog == null || !dialog.isShowing()) {
            logoutProgressDialog = new SmartisanProgressDialog(this);
            logoutProgressDialog.setCanceledOnTouchOutside(false);
            logoutProgressDialog.setCancelable(false);
            logoutProgressDialog.show();
        }
    }

    @Override
    public void dismissProgressDialog() {
        if (logoutProgressDialog != null) {
            logoutProgressDialog.dismiss();
        }
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void showError(String msg) {

    }

    @Override
    public void setScratchEnable(boolean enabled) {
        scratchItem.setChecked(enabled);
    }

    @Override
    public void setHidePlayerAxis(boolean enabled) {
        hidePlayerAxisItem.setChecked(enabled);
    }

    @Override
    public void setPopcornEnable(boolean enabled) {
        popcornItem.setChecked(enabled);
    }

    @Override
    public void setMobileNetwork(boolean enabled) {
        mobileNetworkItem.setChecked(enabled);
    }

    @Override
    public void setSwitchSongWithBrightnessKeys(boolean enabled) {
        brightnessKeyItem.setChecked(enabled);
    }

    /**
     * True only when the session reports a bound account, which can be false while isLogined is
     * true.
     */
    public final boolean isLoggedIn() {
        return UserSession.getInstance().isBind();
    }

    @Override
    public void showUserInfo() {
        nameView.setText(UserSession.getInstance().getAccountName());
        loadAvatar(UserSession.getInstance().getUserAvatar());
    }

    /**
     * Two independent checks: isLogined picks the layout and user info, while the bound state
     * picks the account row title and starts a user-data sync. Example: logged in but not bound
     * shows the user info with the title login_account and starts no sync.
     */
    @Override
    public void refreshLoginState() {
        if (!UserSession.getInstance().isLogined()) {
            showLoggedOutState();
            // Clears any avatar left from an earlier session.
            avatarView.setImageDrawable(null);
            userInfoLayout.setVisibility(View.GONE);
        } else {
            showLoggedInState();
            showUserInfo();
            userInfoLayout.setVisibility(View.VISIBLE);
        }

        if (isLoggedIn()) {
            // Runs on every refresh while the account is bound, including the one from onCreate.
            SyncService.startWithAction(SmartisanApplication.getApplication(), "com.mitara.music.SYNC_USER_DATA");
            accountItem.setTitle(getString(R.string.account_manager));
        } else {
            accountItem.setTitle(getString(R.string.login_account));
        }
    }

    public final void showLoggedOutState() {
        contentView.setVisibility(View.GONE);
        loginPromptView.setVisibility(View.GONE);
        loginButton.setVisibility(View.VISIBLE);
    }

    public final void showLoggedInState() {
        contentView.setVisibility(View.VISIBLE);
        loginPromptView.setVisibility(View.VISIBLE);
        loginButton.setVisibility(View.GONE);
    }

    /**
     * Adds the back image with a numeric resource id and sets the centred title.
     */
    public final void initTitleBar() {
        TitleBar titleBar = findViewById(R.id.setting_title_bar);
        backView = titleBar.addLeftImageView(33685668);
        backView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.setCenterText(R.string.account_info);
    }

    /**
     * overridePendingTransition takes effect only when called right after finish, so
     * applyTransition follows super.finish.
     */
    @Override
    public void finish() {
        super.finish();
        if (!fromMore) {
            applyTransition();
        }
    }

    /**
     * Finds every view the rest of the class uses; accountItem and the click target for
     * account_manager are the same view.
     */
    public final void initViews() {
        contentView = findViewById(R.id.content_view);
        loginPromptView = findViewById(R.id.login_prompt_view);
        findViewById(R.id.account_manager).setOnClickListener(this);
        loginButton = (Button) findViewById(R.id.quick_login);
        avatarView = (ImageView) findViewById(R.id.setting_user_avatar);
        backgroundView = (ImageView) findViewById(R.id.setting_user_avatar_bg);
        nameView = (TextView) findViewById(R.id.setting_name);
        userInfoLayout = (LinearLayout) findViewById(R.id.ll_user_info);
        logoutButton = (Button) findViewById(R.id.logout_account);

        accountItem = findViewById(R.id.account_manager);
        scratchItem = findViewById(R.id.rl_scratch);
        hidePlayerAxisItem = findViewById(R.id.rl_hide_player_axis);
        popcornItem = findViewById(R.id.rl_popcorn_mode);
        brightnessKeyItem = findViewById(R.id.rl_switch_with_brightness_keys);
        mobileNetworkItem = findViewById(R.id.rl_mobile_network);
        highQualityItem = findViewById(R.id.high_quality);
        standardQualityItem = findViewById(R.id.standard_quality);
        autoPlayItem = findViewById(R.id.rl_auto_play);
        autoSyncItem = findViewById(R.id.rl_auto_sync);
        versionView = (TextView) findViewById(R.id.musicAbout_text_curVersion);
        switchEx = (SwitchEx) findViewById(R.id.rl_shake_switch);
        TipsView shakeTipsView = (TipsView) findViewById(R.id.shake_switch_tip);

        versionView.setTextColor(getResources().getColor(R.color.high_light_color));
        // The switch is looked up only to be disabled, so it stays off and cannot be toggled.
        switchEx.setEnabled(false);
    }

    /**
     * Also called from onResume; setting a listener again replaces the earlier one with this same
     * activity.
     */
    public final void bindListeners() {
        accountItem.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        scratchItem.setOnCheckedChangeListener(this);
        hidePlayerAxisItem.setOnCheckedChangeListener(this);
        popcornItem.setOnCheckedChangeListener(this);
        brightnessKeyItem.setOnCheckedChangeListener(this);
        mobileNetworkItem.setOnCheckedChangeListener(this);
        highQualityItem.setOnClickListener(this);
        standardQualityItem.setOnClickListener(this);
        autoPlayItem.setOnCheckedChangeListener(this);
        autoSyncItem.setOnCheckedChangeListener(this);
        logoutButton.setOnClickListener(this);
    }

    /**
     * Dispatches on the clicked view's id; any other id falls through to the empty default.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.quick_login:
                authManager.startLogin();
                break;
            case R.id.account_manager:
                // When not bound, a logged-in account is bound through presenter.bindAccount, and
                // without a login a login starts.
                if (isLoggedIn()) {
                    openVipCenter();
                } else if (UserSession.getInstance().isLogined()) {
                    presenter.bindAccount();
                } else {
                    authManager.startLogin();
                }
                break;
            // Both quality rows open the same picker, told apart only by the boolean extra: true
            // for high quality and false for standard.
            case R.id.high_quality:
                openQualityPicker(true);
                break;
            case R.id.standard_quality:
                openQualityPicker(false);
                break;
            case R.id.logout_account:
                confirmDialog.show();
                break;
            default:
                break;
        }
    }

    public final void performConfirm() {
        presenter.logout();
    }

    /**
     * Opens the account screen that a bound user reaches from the account row.
     */
    public final void openVipCenter() {
        Intent intent = new Intent(this, VipCenterActivity.class);
        startActivity(intent);
    }

    public final void openQualityPicker(boolean quality) {
        Intent intent = new Intent(this, QualityPickerActivity.class);
        intent.putExtra("quality_picker", quality);
        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (contextHolder != null) {
            MusicUtils2.unbindFromService(contextHolder);
            contextHolder = null;
        }
    }

    /**
     * Only results whose request code the login presenter recognises are forwarded; every other
     * result is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (authManager.isLoginRequest(requestCode)) {
            authManager.onActivityResult(resultCode, data);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        bindListeners();
        // Clears cookies when the local session says logged in but the presenter reports no login.
        if (UserSession.getInstance().isLogined()) {
            boolean isLogined = presenter.isLoggedIn();
            if (!isLogined) {
                MusicUtils2.clearCookies();
            }
        }
        // Reads the global setting with a default of 0; the brightness-key row is disabled only
        // when the value is 2, so a missing setting leaves it enabled.
        int mode = Settings.Global.getInt(getContentResolver(), "brightness_key_function", 0);
        brightnessKeyItem.setEnabled(mode != 2);
    }

    /**
     * Matches the sender against each row's inner switch and writes the new state to the matching
     * setting.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (compoundButton == scratchItem.getSwitch()) {
            SettingsUtils.setScratchingRecordsEnabled(this, isChecked);
        } else if (compoundButton == hidePlayerAxisItem.getSwitch()) {
            SettingsUtils.setHidePlayerAxis(this, isChecked);
        } else if (compoundButton == popcornItem.getSwitch()) {
            SettingsUtils.setPopcornSoundEnabled(this, isChecked);
        } else if (compoundButton == brightnessKeyItem.getSwitch()) {
            SettingsUtils.setSwitchWithBrightnessKeys(this, isChecked);
        } else if (compoundButton == mobileNetworkItem.getSwitch()) {
            SettingsUtils.setMobileNetwork(this, isChecked);
        }
    }

    @Override
    public void onStart() {
        // Presenters are attached on each start and released in onStop, so their callbacks reach
        // the screen only while it is started.
        super.onStart();
        presenter.attachView(this);
        presenter.initWith(this);
        authManager.attachView(this);

        // The service is bound once per activity instance; later starts reuse the held binding
        // until onDestroy.
        if (contextHolder == null) {
            contextHolder = MusicUtils2.bindToService(this, this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        presenter.release();
        authManager.release();
    }

    /**
     * Uses the first two entries of an int array extra as the enter and exit animations. A missing
     * array, or any exception such as a shorter array, leaves applied false and the default pair
     * is used.
     */
    public final void applyTransition() {
        Intent intent = getIntent();
        boolean applied = false;
        if (intent != null) {
            try {
                int[] resIds = getIntent().getIntArrayExtra(SmartisanCompat.KEY_ANIM_RESOURCE_ID);
                if (resIds != null) {
                    overridePendingTransition(resIds[0], resIds[1]);
                    applied = true;
                }
            } catch (Exception e) {
                //ignore
            }
        }
        if (!applied) {
            overridePendingTransition(R.anim.fade_out, 33751041);
        }
    }

    /**
     * Shows the background view only when the session reports isUnsupported. An empty or null url
     * shows the default avatar at once; otherwise the image loads with disk caching, exact scaling
     * and RGB_565, shows the default while loading and is cut to a round bitmap.
     */
    public final void loadAvatar(String url) {
        int isUnsupported = UserSession.getInstance().isUnsupported() ? View.VISIBLE : View.GONE;
        backgroundView.setVisibility(isUnsupported);
        imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        // getDimension returns pixels as a float, and the cast drops the fraction before the size
        // is used for rounding.
        final int size = (int) getResources().getDimension(R.dimen.settings_width);
        Drawable defaultDrawable = getResources().getDrawable(R.drawable.account_user_avatar_default);
        if (TextUtils.isEmpty(url)) {
            avatarView.setImageDrawable(defaultDrawable);
        } else {
            DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
            builder.cacheOnDisc(true);
            builder.imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY);
            builder.bitmapConfig(Bitmap.Config.RGB_565);
            builder.resetViewBeforeLoading(true)
                    .showImageOnLoading(defaultDrawable)
                    .postProcessor(new BitmapProcessor() {
                        @Override
                        public Bitmap process(Bitmap bitmap) {
                            return MusicUtils.makeRoundBitmap(bitmap, size);
                        }
                    });
            DisplayImageOptions options = builder.build();
            com.nostra13.universalimageloader.core.imageaware.ImageViewAware imageAware = new com.nostra13.universalimageloader.core.imageaware.ImageViewAware(avatarView, true);
            imageLoader.displayImage(url, imageAware, options);
        }
    }

    /**
     * Forwards binding changes to MusicUtils2, which handles the service these callbacks report.
     */
    @Override
    public void onServiceDisconnected(ComponentName name) {
        MusicUtils2.unregisterService();
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        MusicUtils2.onServiceBound(service);
    }

    /**
     * Refreshes the screen first and then closes the dialog opened by onSuccessStart.
     */
    @Override
    public void onLoginCompleted() {
        bound();
        dismissProgressDialog();
    }

    /**
     * Closes the dialog before showing the bind error toast, so the message is not hidden behind
     * it.
     */
    @Override
    public void onLoginError(Throwable e) {
        dismissProgressDialog();
        bindError();
    }

    @Override
    public void onSuccessStart() {
        showProgressDialog();
    }

    @Override
    public void bound() {
        refreshLoginState();
    }

    @Override
    public void bindError() {
        ToastManager.getInstance().showMessageById(this, R.string.bind_request_error);
    }

    @Override
    public void bindSuccess() {
        ToastManager.getInstance().showMessageById(this, R.string.bind_success_return_main);
        refreshLoginState();
    }
}
