/*
 * Tablet settings page that joins the account area (login, avatar, VIP or bind entry, logout) with
 * the playback switches and the quality pickers. onCreate builds the setting and login presenters
 * and registers the page for activity results. initContentView inflates and binds the views, wires
 * listeners, builds the logout dialog and shows the login state. onStart attaches both presenters
 * and binds to the music service once; onStop releases the presenters and onDestroy unbinds and
 * drops the result registration. Switch flips are written through SettingsUtils, the presenter
 * pushes stored values back through the set… methods, and login callbacks drive the progress
 * dialog and refreshLoginState.
 */
package com.mitara.music.tablet.fragments;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import app.util.NonNullChecks;
import app.data2.UserSession;
import app.presenter.LoginActivityPresenter;
import app.presenter.SettingPresenter;
import app.service.ContextHolder;
import app.music.util.DeviceChecks;
import app.music.util.Id3EditNavigator;
import app.music.util.Logger;
import app.music.util.MusicUtils;
import app.music.util.MusicUtils2;
import app.music.util.SettingsUtils;
import app.music.util.ToastManager;

import com.nostra13.universalimageloader.core.process.BitmapProcessor;
import com.mitara.music.R;
import com.mitara.music.SmartisanApplication;
import com.mitara.music.data.SyncService;
import com.mitara.music.fragments.FragmentController;
import com.mitara.music.mvp.views.LoginView;
import com.mitara.music.mvp.views.SettingView;
import com.mitara.music.tablet.activities.MusicTabletMain;
import com.mitara.music.tablet.base.TitleTabletActivity;
import com.mitara.music.tablet.base.OnActivityResultListener;
import com.mitara.music.tablet.base.TitleTabletFragment;

import mitara.app.MenuDialog;
import mitara.app.SmartisanProgressDialog;
import mitara.widget.ListContentItemSwitch;
import mitara.widget.ListContentItemText;
import mitara.widget.SwitchEx;
import mitara.widget.TipsView;

public class AccountSettingTabletFragment extends TitleTabletFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, SettingView, LoginView, ServiceConnection, OnActivityResultListener {
    /**
     * This file only disables this switch in bindViews; it is given no listener here.
     */
    public SwitchEx mLockSwitch;
    public ListContentItemSwitch mScratchSwitch;
    public ListContentItemSwitch mHidePlayerAxisSwitch;
    public ListContentItemSwitch mPopcornSwitch;
    public ListContentItemSwitch mBrightnessKeySwitch;
    public ListContentItemSwitch mMobileNetworkSwitch;
    public ListContentItemText mQualityPickerItem;
    public ListContentItemText mAudioPickerItem;
    public ListContentItemText mVipItem;
    public ListContentItemSwitch mAutoSyncSwitch;
    public ListContentItemSwitch mWifiOnlySwitch;
    public TextView mHintText;

    public TextView mUserNameText;
    public ImageView mAvatarView;
    public ImageView mVipIcon;
    public Button mLoginButton;
    public Button mMenuButton;
    public LinearLayout mUserInfoLayout;
    public View mLoginView;
    public View mLoginedView;
    /**
     * Reassigned from ImageLoader.getInstance() on every loadAvatar call.
     */
    public ImageLoader mImageLoader;

    public SettingPresenter mSettingPresenter;
    public LoginActivityPresenter mLoginManager;
    /**
     * Token from bindToService; null means no binding is held. onStart binds only while it is null
     * and onDestroy unbinds and resets it, so repeated start/stop cycles keep a single binding.
     */
    public ContextHolder contextHolder;
    /**
     * Made anew by showProgressDialog whenever the previous one is not showing.
     */
    public SmartisanProgressDialog mProgressDialog;
    public MenuDialog mMenuDialog;
    /**
     * Read at click time by the left title button, so the host may set it at any point before the
     * click.
     */
    public View.OnClickListener mOnCloseClickListener;
    /**
     * Positive button of the logout menu dialog; it reaches SettingPresenter.logout through the
     * static getPresenter accessor.
     */
    public View.OnClickListener mConfirmLogoutListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            getPresenter(AccountSettingTabletFragment.this).logout();
        }
    };
    @Override
    public void showError(String msg) {

    }

    @Override
    public void showUserInfo() {
        // Fills the name and avatar from the current UserSession; only refreshLoginState calls it,
        // and only when logged in.
        mUserNameText.setText(UserSession.getInstance().getAccountName());
        loadAvatar(UserSession.getInstance().getUserAvatar());
    }

    public final void loadAvatar(String url) {
        // The badge follows UserSession.isUnsupported(), independently of isVip().
        mVipIcon.setVisibility(UserSession.getInstance().isUnsupported() ? View.VISIBLE : View.GONE);
        mImageLoader = ImageLoader.getInstance();
        // getDimension returns pixels as a float; the cast truncates, e.g. 95.6 becomes 95, and
        // that size is used for the round crop below.
        final int size = (int) getResources().getDimension(R.dimen.user_icon_width);
        Drawable drawable = getResources().getDrawable(R.drawable.tablet_account_avatar);
        // A null or empty URL shows the bundled avatar straight away with no image request.
        if (TextUtils.isEmpty(url)) {
            mAvatarView.setImageDrawable(drawable);
        } else {
            DisplayImageOptions.Builder options = new DisplayImageOptions.Builder();
            // Disk caching, exact scaling, RGB_565 decoding (two bytes per pixel, no alpha) and
            // the default avatar as both the empty-URI and the loading placeholder.
            options.cacheOnDisc(true);
            options.imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY);
            options.bitmapConfig(Bitmap.Config.RGB_565);
            options.resetViewBeforeLoading(true);
            options.showImageForEmptyUri(drawable);
            options.showImageOnLoading(drawable);
            // Runs on each decoded bitmap before display, turning it into a round bitmap of the
            // size computed above.
            options.postProcessor(new BitmapProcessor() {
                @Override
                public Bitmap process(Bitmap bmp) {
                    return MusicUtils.makeRoundBitmap(bmp, size);
                }
            });
            DisplayImageOptions displayOptions = options.build();
            mImageLoader.displayImage(url, new com.nostra13.universalimageloader.core.imageaware.ImageViewAware(mAvatarView, true), displayOptions);
        }
    }

    /**
     * Static accessor used by mConfirmLogoutListener to reach the presenter.
     */
    public static SettingPresenter getPresenter(AccountSettingTabletFragment fragment) {
        return fragment.mSettingPresenter;
    }

    @Override
    public void refreshLoginState() {
        // Logged in shows both account views and the user info and hides the login button; logged
        // out reverses that and clears the avatar drawable.
        if (UserSession.getInstance().isLogined()) {
            mLoginedView.setVisibility(View.VISIBLE);
            mLoginView.setVisibility(View.VISIBLE);
            mLoginButton.setVisibility(View.GONE);
            showUserInfo();
            mUserInfoLayout.setVisibility(View.VISIBLE);
        } else {
            mLoginedView.setVisibility(View.GONE);
            mLoginView.setVisibility(View.GONE);
            mLoginButton.setVisibility(View.VISIBLE);
            mAvatarView.setImageDrawable(null);
            mUserInfoLayout.setVisibility(View.GONE);
        }
        // VIP state is checked whether or not the user is logged in. Every refresh for a VIP user
        // starts a user-data sync. Refreshes come from initContentView, bound(), bindSuccess() and
        // onLoginCompleted().
        if (isVip()) {
            SyncService.startWithAction(SmartisanApplication.getApplication(), "com.mitara.music.SYNC_USER_DATA");
            mVipItem.setTitle(getString(R.string.vip_center));
        } else {
            mVipItem.setTitle(getString(R.string.bind_music_account));
        }
    }

    /**
     * VIP here means the account is bound, so after bindSuccess refreshes the state the entry
     * reads VIP center and opens it.
     */
    public final boolean isVip() {
        return UserSession.getInstance().isBind();
    }

    @Override
    public void initContentView(LayoutInflater inflater, ViewGroup viewGroup) {
        // With attachToRoot true, inflate returns viewGroup itself, so bindViews searches the
        // whole container rather than only the new layout.
        View view = inflater.inflate(R.layout.account_activity_layout_tablet, viewGroup, true);

        bindViews(view);

        // On such devices both the brightness-key switch and its tips row are hidden, yet the
        // switch still receives a listener below.
        if (DeviceChecks.supportsFeatureFive()) {
            mBrightnessKeySwitch.setVisibility(View.GONE);
            view.findViewById(R.id.switch_song_tips).setVisibility(View.GONE);
        }
        // The same listeners are applied again on every onResume.
        bindSwitchListeners();

        // Built once per content view; its positive button triggers logout through
        // mConfirmLogoutListener.
        mMenuDialog = new MenuDialog(getActivity());
        mMenuDialog.setTitle(R.string.log_out_dialog_title);
        mMenuDialog.setPositiveButton(R.string.btn_log_out, mConfirmLogoutListener);
        // Opened again while signed in, the page shows the account at once.
        refreshLoginState();
    }

    public final void bindViews(View parent) {
        mLoginedView = parent.findViewById(R.id.logined_view);
        mLoginView = parent.findViewById(R.id.logined_layout);
        // This is the same view as mVipItem below, and both paths set this fragment as its click
        // listener.
        parent.findViewById(R.id.list_content_account_center).setOnClickListener(this);
        mLoginButton = (Button) parent.findViewById(R.id.btn_login);
        mAvatarView = (ImageView) parent.findViewById(R.id.user_avatar_view);
        mVipIcon = (ImageView) parent.findViewById(R.id.user_vip_icon);
        mUserNameText = (TextView) parent.findViewById(R.id.user_account_name);
        mUserInfoLayout = (LinearLayout) parent.findViewById(R.id.user_info_layout);
        mMenuButton = (Button) parent.findViewById(R.id.menu_button);

        mVipItem = (ListContentItemText) parent.findViewById(R.id.list_content_account_center);
        mScratchSwitch = (ListContentItemSwitch) parent.findViewById(R.id.list_content_settings_two);
        mHidePlayerAxisSwitch = (ListContentItemSwitch) parent.findViewById(R.id.list_content_g_sensor);
        mPopcornSwitch = (ListContentItemSwitch) parent.findViewById(R.id.list_content_settings_one);
        mBrightnessKeySwitch = (ListContentItemSwitch) parent.findViewById(R.id.list_content_switch_with_brightness_keys);
        mMobileNetworkSwitch = (ListContentItemSwitch) parent.findViewById(R.id.list_content_mobile_network);
        mQualityPickerItem = (ListContentItemText) parent.findViewById(R.id.list_content_quality_settings);
        mAudioPickerItem = (ListContentItemText) parent.findViewById(R.id.list_content_audio_settings);
        mAutoSyncSwitch = (ListContentItemSwitch) parent.findViewById(R.id.list_content_settings_auto_sync);
        mWifiOnlySwitch = (ListContentItemSwitch) parent.findViewById(R.id.list_content_settings_wifi_only);
        mHintText = (TextView) parent.findViewById(R.id.switch_lock_hint);
        mLockSwitch = (SwitchEx) parent.findViewById(R.id.switch_lock);
        TipsView mLockRibbonView = (TipsView) parent.findViewById(R.id.switch_lock_ribbon);

        // The lock hint gets the song description colour and the lock switch is disabled so it
        // cannot be toggled.
        mHintText.setTextColor(getResources().getColor(R.color.song_description_color));
        mLockSwitch.setEnabled(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built and initialised once per fragment; attaching and releasing happen per start and
        // stop.
        mSettingPresenter = new SettingPresenter();
        mSettingPresenter.init();
        // As AccountSettingActivity: the login presenter pushes the login page beside this one.
        mLoginManager = LoginActivityPresenter.create(attachedActivity);
        // Back reference the login presenter uses to report to this page.
        mLoginManager.fragment = this;
        // The host is MusicTabletMain or AccountSettingTabletActivity. onDestroy clears this
        // registration.
        if (attachedActivity instanceof MusicTabletMain) {
            ((MusicTabletMain) attachedActivity).setResultListener(this);
        } else if (attachedActivity instanceof TitleTabletActivity) {
            ((TitleTabletActivity) attachedActivity).setResultListener(this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Both presenters are attached here on every start and released in onStop.
        mSettingPresenter.attachView(this);
        Activity activity = getActivity();
        // Checks the activity before it is handed to the presenter.
        NonNullChecks.requireNonNull(activity);
        mSettingPresenter.initWith(activity);
        mLoginManager.attachView(this);
        // Binds only while no binding is held, so a later start after onStop does not bind twice.
        if (contextHolder == null) {
            Activity serviceActivity = getActivity();
            NonNullChecks.requireNonNull(serviceActivity);
            contextHolder = MusicUtils2.bindToService(serviceActivity, this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        bindSwitchListeners();
        // A session that UserSession reports as logged in but the presenter does not gets its
        // cookies cleared.
        if (UserSession.getInstance().isLogined() && !mSettingPresenter.isLoggedIn()) {
            MusicUtils2.clearCookies();
        }
        // The global setting defaults to 0 when unset; only the value 2 disables the
        // brightness-key switch, so 0 or 1 leave it enabled.
        final int closeDisplayEffect = Settings.Global.getInt(
                getActivity().getContentResolver(), "brightness_key_function", 0);
        mBrightnessKeySwitch.setEnabled(closeDisplayEffect != 2);
    }

    /**
     * Items that open something get click listeners and switch items get check listeners; all of
     * them point at this fragment.
     */
    public final void bindSwitchListeners() {
        mVipItem.setOnClickListener(this);
        mLoginButton.setOnClickListener(this);
        mScratchSwitch.setOnCheckedChangeListener(this);
        mHidePlayerAxisSwitch.setOnCheckedChangeListener(this);
        mPopcornSwitch.setOnCheckedChangeListener(this);
        mBrightnessKeySwitch.setOnCheckedChangeListener(this);
        mMobileNetworkSwitch.setOnCheckedChangeListener(this);
        mQualityPickerItem.setOnClickListener(this);
        mAudioPickerItem.setOnClickListener(this);
        mAutoSyncSwitch.setOnCheckedChangeListener(this);
        mWifiOnlySwitch.setOnCheckedChangeListener(this);
        mMenuButton.setOnClickListener(this);
    }

    /**
     * Lets the host replace the default back action of the left title button.
     */
    public void setOnCloseClickListener(View.OnClickListener listener) {
        mOnCloseClickListener = listener;
    }

    @Override
    public void initTitleBar() {
        setRightImageVisible(false);
        setTitle(getString(R.string.setting));
        // The back action set by the base is replaced just below, so only the close listener path
        // runs.
        mLeftImage.setImageResource(33685670);
        // This replaces the base back action. The left button calls the close listener; with none
        // set (AccountSettingTabletActivity) it goes back as the base does.
        mLeftImage.setOnClickListener(v -> {
            if (mOnCloseClickListener != null) {
                mOnCloseClickListener.onClick(v);
            } else {
                onLeftClick();
            }
        });
    }
    @Override
    public void onStop() {
        super.onStop();
        // Counterparts of the attachView calls in onStart.
        mSettingPresenter.release();
        mLoginManager.release();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unbinds and clears the token so a later onStart can bind again.
        if (contextHolder != null) {
            MusicUtils2.unbindFromService(contextHolder);
            contextHolder = null;
        }
        // Removes this page from the host so no further activity results are sent to it.
        if (attachedActivity instanceof MusicTabletMain) {
            ((MusicTabletMain) attachedActivity).setResultListener(null);
        } else if (attachedActivity instanceof TitleTabletActivity) {
            ((TitleTabletActivity) attachedActivity).setResultListener(null);
        }
    }

    @Override
    public void onClick(View v) {
        // Views whose id matches no case are ignored.
        switch (v.getId()) {
            case R.id.list_content_account_center:
                // A VIP user gets the VIP center pushed on the controller stack. Anyone else goes
                // to presenter.bindAccount().
                if (isVip()) {
                    Id3EditNavigator.findController(this).addFragmentToStack(new VipCenterTabletFragment());
                } else {
                    mSettingPresenter.bindAccount();
                }
                break;
            case R.id.list_content_quality_settings:
                // The quality item opens the picker with true, the audio item with false.
                openQualityPicker(true);
                break;
            case R.id.list_content_audio_settings:
                openQualityPicker(false);
                break;
            case R.id.menu_button:
                // Asks for confirmation before logout; the dialog's positive button does the
                // actual logout.
                mMenuDialog.show();
                break;
            case R.id.btn_login:
                // The login result comes back through onActivityForResult.
                mLoginManager.startLogin();
                break;
        }
    }

    /**
     * Passes the flag as the "quality_picker" argument of a new QualityPickerTabletFragment pushed
     * on the controller that holds this page.
     */
    public final void openQualityPicker(boolean extremeMode) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("quality_picker", extremeMode);
        FragmentController controller = Id3EditNavigator.findController(this);
        QualityPickerTabletFragment fragment = new QualityPickerTabletFragment();
        fragment.setArguments(bundle);
        controller.addFragmentToStack(fragment);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        // SettingsUtils needs the activity, so check changes arriving while detached are dropped.
        if (attachedActivity == null) {
            return;
        }
        // Matched against the inner switch of each item, so only these five switches write
        // settings; any other button reaches no branch.
        if (compoundButton == mScratchSwitch.getSwitch()) {
            SettingsUtils.setScratchingRecordsEnabled(attachedActivity, checked);
        } else if (compoundButton == mHidePlayerAxisSwitch.getSwitch()) {
            SettingsUtils.setHidePlayerAxis(attachedActivity, checked);
        } else if (compoundButton == mPopcornSwitch.getSwitch()) {
            SettingsUtils.setPopcornSoundEnabled(attachedActivity, checked);
        } else if (compoundButton == mBrightnessKeySwitch.getSwitch()) {
            SettingsUtils.setSwitchWithBrightnessKeys(attachedActivity, checked);
        } else if (compoundButton == mMobileNetworkSwitch.getSwitch()) {
            SettingsUtils.setMobileNetwork(attachedActivity, checked);
        }
    }

    @Override
    public void bound() {
        refreshLoginState();
    }

    @Override
    public void bindError() {
        ToastManager.getInstance().showMessage(getActivity(), getString(R.string.bind_faild));
    }

    @Override
    public void bindSuccess() {
        ToastManager.getInstance().showMessage(getActivity(), getString(R.string.bind_success));
        refreshLoginState();
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void onLoginError(Throwable e) {
        // Closes the dialog first, then shows the bind failure toast.
        dismissProgressDialog();
        bindError();
    }

    @Override
    public void onSuccessStart() {
        showProgressDialog();
    }

    @Override
    public void onLoginCompleted() {
        // Refreshes the account views before closing the dialog.
        bound();
        dismissProgressDialog();
    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void dismissProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void showProgressDialog() {
        // Prevents a second dialog from stacking over one that is still showing.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            return;
        }
        mProgressDialog = new SmartisanProgressDialog(getActivity());
        // Neither a touch outside nor back closes it, so only dismissProgressDialog does.
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // Hands the binder to MusicUtils2; onServiceDisconnected drops it again.
        MusicUtils2.onServiceBound(service);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        MusicUtils2.unregisterService();
    }

    @Override
    public void onActivityForResult(int requestCode, int resultCode, Intent data) {
        Logger.log("AccountSettingTabletFragment onActivityForResult");
        // Only results for the login request are forwarded; all other request codes are ignored.
        if (mLoginManager.isLoginRequest(requestCode)) {
            mLoginManager.onActivityResult(resultCode, data);
        }
    }

    /**
     * Setters the presenter calls to show the stored values; each only updates its switch.
     */
    @Override
    public void setMobileNetwork(boolean checked) {
        mMobileNetworkSwitch.setChecked(checked);
    }

    @Override
    public void setScratchEnable(boolean checked) {
        mScratchSwitch.setChecked(checked);
    }

    @Override
    public void setPopcornEnable(boolean checked) {
        mPopcornSwitch.setChecked(checked);
    }

    @Override
    public void setHidePlayerAxis(boolean checked) {
        mHidePlayerAxisSwitch.setChecked(checked);
    }

    @Override
    public void setSwitchSongWithBrightnessKeys(boolean checked) {
        mBrightnessKeySwitch.setChecked(checked);
    }
}
