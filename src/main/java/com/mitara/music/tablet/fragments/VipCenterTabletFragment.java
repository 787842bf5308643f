package com.mitara.music.tablet.fragments;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.music.util.DateUtils;
import app.music.util.Id3EditNavigator;
import app.music.util.MusicUtils;
import app.ui.adapter.VipListAdapter;
import app.data2.UserSession;
import app.presenter.VipTypePresenter;

import com.alipay.sdk.app.H5PayActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;
import com.mitara.music.R;
import com.mitara.music.SmartisanApplication;
import com.mitara.music.base.IActivityLifecycleListener;
import com.mitara.music.cloudservice.Bean.VipType;
import com.mitara.music.cloudservice.response.PayResultResponse;
import com.mitara.music.mvp.views.VipTypeView;
import com.mitara.music.tablet.base.TitleTabletFragment;
import com.mitara.music.ui.widgets.DividerListView;

import java.text.ParseException;
import java.util.List;

import mitara.app.SmartisanProgressDialog;

public class VipCenterTabletFragment extends TitleTabletFragment implements View.OnClickListener,
        VipTypeView, IActivityLifecycleListener {
    /**
     * Plan list; the header and footer rows are added in initContentView before the adapter is
     * set.
     */
    public DividerListView listView26;
    public VipListAdapter vipTypeAdapter;
    public ImageView avatarImage;
    public TextView userNameText;
    /**维卡用户视图*/
    public ImageView vipBadgeImage;
    public TextView vipExpireText;
    public TextView vipCountText;

    /** 购买流程的等待屏幕*/
    public SmartisanProgressDialog progressDialog;
    public ProgressBar loadingView;

    public VipTypePresenter presenter;
    public View vipInfoLayout;
    public View vipExpireLayout;

    @Override
    public void initContentView(LayoutInflater inflater, ViewGroup container) {
        // With attachToRoot true, inflate returns container itself, so the lookups below search
        // the whole container.
        View v = inflater.inflate(R.layout.vip_center,container, true);
        loadingView = (ProgressBar)v.findViewById(R.id.vip_loading_v26);
        listView26 = (DividerListView) v.findViewById(R.id.vip_type_list_v26);

        // Header and footer are inflated without a parent; they are shown only as list rows
        // through addHeaderView and addFooterView.
        View foot = LayoutInflater.from(getActivity()).inflate(R.layout.vip_center_footer, null, false);
        View header = LayoutInflater.from(getActivity()).inflate(R.layout.vip_center_header,null,false);
        userNameText = (TextView)header.findViewById(R.id.user_name_text);
        avatarImage = (ImageView)header.findViewById(R.id.user_portrait_image);
        vipBadgeImage = (ImageView) header.findViewById(R.id.vip_badge_image);
        vipInfoLayout = header.findViewById(R.id.vip_info_layout);
        vipExpireLayout = header.findViewById(R.id.vip_expire_layout);
        vipCountText = (TextView) header.findViewById(R.id.vip_songs_count);
        vipExpireText = (TextView) header.findViewById(R.id.vip_expire_time);
        // The badge stays hidden until updateVipInfo is called with isVip true.
        vipBadgeImage.setVisibility(View.GONE);

        /* 将显示在列表最底部的声明开通vip服务条款 */
        TextView statement = (TextView)foot.findViewById(R.id.vip_declaration);
        statement.setText(R.string.vip_statement_txt);

        listView26.addHeaderView(header);
        listView26.addFooterView(foot);

        foot.findViewById(R.id.vip_copy_right_layout_v26).setOnClickListener(this);

        presenter = new VipTypePresenter();
        presenter.attachView(this);

        /* 数据加载显示一个loading界面 */
        presenter.onShowLoading();
        presenter.refreshUserVip();

        // Created after the presenter because the adapter takes the presenter as an argument.
        vipTypeAdapter = new VipListAdapter(getActivity(), presenter);
        listView26.setAdapter(vipTypeAdapter);
    }

    @Override
    public void initTitleBar() {
        super.initTitleBar();
        setTitle(this.getString(R.string.vip_center_title));
        setLeftImageVisible(true);
        setRightImageVisible(false);
        // 返回图标资源
        setLeftImageResource(33685668);
    }

    @Override
    public void updateVipInfo(boolean isVip,long expireTime,int currentSongsSum,int maxSongsSum) {
        if (isVip) {
            vipExpireLayout.setVisibility(View.VISIBLE);
            vipInfoLayout.setVisibility(View.VISIBLE);
            try {
                String expireString = DateUtils.formatDate(expireTime, "yyyy-MM-dd");
                vipExpireText.setText(expireString);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            vipCountText.setText(currentSongsSum + "/" + maxSongsSum);
            vipBadgeImage.setVisibility(View.VISIBLE);

        }else{
            vipExpireLayout.setVisibility(View.GONE);
            vipInfoLayout.setVisibility(View.GONE);
            vipBadgeImage.setVisibility(View.GONE);
        }
    }


    @Override
    public void refreshLoginState() {
        /* 用户登录状态改变 */
        String accountName = UserSession.getInstance().getAccountName();
        userNameText.setText(accountName);
        loadAvatar();
    }

    /**加载用户登录头像*/
    public final void loadAvatar() {
        ImageLoader imageLoader = ImageLoader.getInstance();
        String avatarUrl = UserSession.getInstance().getUserAvatar();
        // The avatar width dimension is passed to makeRoundBitmap as its radius argument for every
        // loaded bitmap.
        final int radius = (int)this.getResources().getDimension(R.dimen.vip_user_avatar_width);
        Drawable defaultAvatar = this.getResources().getDrawable(R.drawable.vip_avatar);
        // Disk caching, exact scaling and RGB_565 decoding, with the default avatar shown while
        // loading and for an empty URI; resetViewBeforeLoading clears the previous image before a
        // new load.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheOnDisc(true)
            .imageScaleType(ImageScaleType.EXACTLY)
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
        imageLoader.displayImage(avatarUrl, new ImageViewAware(avatarImage, true), options);
    }

    @Override
    public void setItemButtonEnabled(boolean enabled) {
        vipTypeAdapter.setEnabled2(enabled);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.vip_copy_right_layout_v26:
                VipRightsDetailTabletFragment vipRightsDetailTabletFragment = new VipRightsDetailTabletFragment();
                // 打开版权声明Fragment
                Id3EditNavigator.findController(this).addFragmentToStack(vipRightsDetailTabletFragment);
                break;
            default:
                break;
        }
    }

    /* vip计费方式列表，绑定的数据是获取到的vipType列表  */
    @Override
    public void showVipTypesList(List<VipType> vipTypes) {
        vipTypeAdapter.setVipTypes(vipTypes);
    }

    @Override
    public void showProgressDialog() {
        if(progressDialog!=null&&progressDialog.isShowing()) {
            return;
        }
        progressDialog = new SmartisanProgressDialog(getActivity());
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    public void dismissProgressDialog() {
        // Dismissing keeps the reference; the isShowing check in showProgressDialog then lets a
        // fresh dialog be created.
        if(progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * 显示或隐藏加载界面，加载时隐藏列表
     */
    @Override
    public void showVipTypeLoadingView(boolean show) {
        if(show){
            loadingView.setVisibility(View.VISIBLE);
            listView26.setVisibility(View.GONE);
        }else{
            loadingView.setVisibility(View.GONE);
            listView26.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public Activity getActivityContext() {
        return getActivity();
    }

    /** 支付宝支付状态回调处理*/
    @Override
    public void handleOrderResponse(PayResultResponse response) {
        if (response == null) {
            showToast2(R.string.pay_failed);
            return;
        }

        String resultStatus = response.getResultStatus();
        String memo = response.getMemo();
        if (TextUtils.equals(resultStatus, "9000")) {
            // resultStatus 为“9000”代表支付成功
            showToast2(R.string.pay_success);
        } else if (TextUtils.equals(resultStatus, "8000")){
            showToast2(R.string.pay_failed);
        } else {
            showToast3(memo);
        }
    }

    /** 支付页面关闭后恢复界面状态 */
    @Override
    public void onActivityDestroyed(Activity activity) {
        if (activity instanceof H5PayActivity) {
            dismissProgressDialog();
            setItemButtonEnabled(true);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here and clearing in onDestroy ties the application-level listener to this
        // fragment's lifetime.
        SmartisanApplication.setLifecycleListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The dialog is dismissed and the field set to null so that no dialog outlives the
        // fragment.
        presenter.onDetach();
        SmartisanApplication.clearLifecycleListener();
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with presenter.release in onStop.
        presenter.onStart();
    }

    @Override
    public void getTypeListError() {
        if (attachedActivity != null) {
            attachedActivity.onBackPressed();
        }
    }


    @Override
    public void onStop() {
        super.onStop();
        presenter.release();
    }

}
