/*
 * Shows the user's membership page: a list of membership types, a header for account, avatar,
 * expiry and remaining count, and a footer link to the rights page. initViews attaches
 * VipTypePresenter, asks it to show loading and requests the user's membership data. The presenter
 * then drives the screen through the VipTypeView callbacks (type list, header info, login state,
 * progress dialog, order result). Lifecycle calls are forwarded to it, so initViews must run in
 * onCreate before onStart, onStop or onDestroy use presenter.
 */
package com.mitara.music.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.ui.adapter.VipListAdapter;
import app.data2.UserSession;
import app.presenter.VipTypePresenter;
import app.music.util.DateUtils;
import app.music.util.MusicUtils;
import app.music.util.ToastManager;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.nostra13.universalimageloader.core.process.BitmapProcessor;
import com.mitara.music.R;
import com.mitara.music.base.TitleActivity;
import com.mitara.music.cloudservice.Bean.VipType;
import com.mitara.music.cloudservice.response.PayResultResponse;
import com.mitara.music.mvp.views.VipTypeView;
import com.mitara.music.ui.widgets.DividerListView;

import java.text.ParseException;
import java.util.List;

import mitara.app.SmartisanProgressDialog;
import mitara.widget.TitleBar;

public class VipCenterActivity extends TitleActivity implements View.OnClickListener, VipTypeView {
    public ImageView backButton;
    public DividerListView vipListView = null;
    public ProgressBar loadingBar = null;
    public VipListAdapter adapter = null;
    public TextView accountNameText;
    public ImageView avatarImage;
    public TextView vipExpireDateText;
    public TextView vipCountText;
    public ImageView vipBadge;
    public View vipInfoPanel;
    public View vipHintPanel;
    public SmartisanProgressDialog progressDialog8;
    public VipTypePresenter presenter;

    public final void loadAvatar() {
        ImageLoader loader = ImageLoader.getInstance();
        String urlStr = UserSession.getInstance().getUserAvatar();
        // The full avatar_size dimension is passed to makeRoundBitmap as the radius.
        final int radius = (int) getResources().getDimension(R.dimen.avata_size);
        Drawable defaultAvatar = getResources().getDrawable(R.drawable.login_avata_default);

        // Round the loaded avatar to the avatar size
        DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheOnDisc(true)
            .imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .resetViewBeforeLoading(true)
            .showImageForEmptyUri(defaultAvatar)
            .showImageOnLoading(defaultAvatar)
            .postProcessor(new BitmapProcessor() {
                @Override
                public Bitmap process(Bitmap bmp) {
                    return MusicUtils.makeRoundBitmap(bmp, radius);
                }
            })
            .build();
        // defaultAvatar is shown while loading and when the user has no avatar URL. Loaded bitmaps
        // are decoded as RGB_565 and cached on disc.
        loader.displayImage(urlStr, new com.nostra13.universalimageloader.core.imageaware.ImageViewAware(avatarImage, true), options);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_center);
        // Both helpers need the content view set first, and initViews also creates the presenter
        // that the later lifecycle methods call.
        initTitleBar();
        initViews();
    }

    public final void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titlebar);
        backButton = titleBar.addLeftImageView(33685668);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                VipCenterActivity.this.finish();
            }
        });
        titleBar.setCenterText(R.string.vip_center_title);
    }

    public final void initViews() {
        loadingBar = (ProgressBar) findViewById(R.id.loading);
        vipListView = (DividerListView) findViewById(R.id.vip_list);
        // Header and footer are inflated without a parent and added before setAdapter, which older
        // ListView versions require.
        View footerView = LayoutInflater.from(this).inflate(R.layout.vip_info_footer_layout, null, false);
        View headerView = LayoutInflater.from(this).inflate(R.layout.vip_info_header_layout, null, false);
        accountNameText = (TextView) headerView.findViewById(R.id.account_name_text);
        avatarImage = (ImageView) headerView.findViewById(R.id.avatar_image_view);
        vipBadge = (ImageView) headerView.findViewById(R.id.vip_image_icon);
        vipInfoPanel = headerView.findViewById(R.id.vip_info_panel);
        vipHintPanel = headerView.findViewById(R.id.vip_hint_panel);
        vipCountText = (TextView) headerView.findViewById(R.id.vip_remaining_count);
        vipExpireDateText = (TextView) headerView.findViewById(R.id.expire_date_text);
        // The badge stays hidden until updateVipInfo reports a member.
        vipBadge.setVisibility(View.GONE);
        ((TextView) footerView.findViewById(R.id.vip_tos)).setText(R.string.vip_terms_of_service);
        vipListView.addHeaderView(headerView);
        // The footer is added as not selectable, so only its vip_tos_btn reacts, opening the
        // rights page through onClick.
        vipListView.addFooterView(footerView, null, false);
        footerView.findViewById(R.id.vip_tos_btn).setOnClickListener(this);
        adapter = new VipListAdapter(this);
        vipListView.setAdapter(adapter);

        presenter = new VipTypePresenter();
        presenter.attachView(this);
        // The request's results come back through the VipTypeView callbacks below.
        presenter.onShowLoading();
        presenter.refreshUserVip();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.onDetach();
    }

    @Override
    public void onStart() {
        super.onStart();
        presenter.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        presenter.release();
    }

    public final void openVipRights() {
        startActivity(new Intent(this, VipRightsDetailActivity.class));
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(33751042, 33751045);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.vip_tos_btn) {
            openVipRights();
        }
    }

    /**
     * A null result shows the generic error. Status "9000" shows the success message, "8000" shows
     * the same error message, and any other status shows the result's memo text as it is.
     */
    @Override
    public void handleOrderResponse(PayResultResponse result) {
        if (result == null) {
            ToastManager.getInstance().showMessage(this, getString(R.string.order_error_message));
            return;
        }
        String resultStatus = result.getResultStatus();
        String memo = result.getMemo();
        if (TextUtils.equals(resultStatus, "9000")) {
            ToastManager.getInstance().showMessage(this, getString(R.string.order_success_message));
        } else if (TextUtils.equals(resultStatus, "8000")) {
            ToastManager.getInstance().showMessage(this, getString(R.string.order_error_message));
        } else {
            ToastManager.getInstance().showMessage(this, memo);
        }
    }

    @Override
    public void getTypeListError() {
        // A failed type-list load closes the page.
        finish();
    }

    @Override
    public void showProgressDialog() {
        // A dialog that is already showing is kept, so repeated calls do not stack dialogs. A new
        // dialog cannot be cancelled by the user, so dismissProgressDialog has to close it.
        if (progressDialog8 != null && progressDialog8.isShowing()) {
            return;
        }
        progressDialog8 = new SmartisanProgressDialog(this);
        progressDialog8.setCanceledOnTouchOutside(false);
        progressDialog8.setCancelable(false);
        progressDialog8.show();
    }

    @Override
    public void dismissProgressDialog() {
        // Does nothing when no dialog was ever created.
        if (progressDialog8 != null) {
            progressDialog8.dismiss();
        }
    }

    @Override
    public void refreshLoginState() {
        accountNameText.setText(UserSession.getInstance().getAccountName());
        loadAvatar();
    }

    @Override
    public void setItemButtonEnabled(boolean enabled) {
        adapter.setEnabled2(enabled);
    }

    /**
     * For a member, both panels and the badge are shown, the expiry is formatted as yyyy-MM-dd and
     * the count as remaining/total, so 3 and 10 give "3/10". A ParseException is only logged and
     * leaves the previous expiry text. For a non-member, panels and badge are hidden.
     */
    @Override
    public void updateVipInfo(boolean isVip, long expired, int vipRemainingCount, int vipRemainingTotalCount) {
        if (isVip) {
            vipHintPanel.setVisibility(View.VISIBLE);
            vipInfoPanel.setVisibility(View.VISIBLE);
            try {
                vipExpireDateText.setText(DateUtils.formatDate(expired, "yyyy-MM-dd"));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            vipCountText.setText(vipRemainingCount + "/" + vipRemainingTotalCount);
            vipBadge.setVisibility(View.VISIBLE);
            return;
        }
        vipHintPanel.setVisibility(View.GONE);
        vipInfoPanel.setVisibility(View.GONE);
        vipBadge.setVisibility(View.GONE);
    }

    @Override
    public void showVipTypesList(List<VipType> types) {
        adapter.setVipTypes(types);
    }

    /**
     * Loading and list are shown one at a time; hiding the list also hides its header and footer.
     */
    @Override
    public void showVipTypeLoadingView(boolean load) {
        if (load) {
            loadingBar.setVisibility(View.VISIBLE);
            vipListView.setVisibility(View.GONE);
            return;
        }
        loadingBar.setVisibility(View.GONE);
        vipListView.setVisibility(View.VISIBLE);
    }

    @Override
    public Activity getActivityContext() {
        return this;
    }
}
