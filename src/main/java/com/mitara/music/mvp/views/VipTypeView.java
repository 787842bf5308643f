/*
 * Declares callbacks for choosing and ordering a VIP type: the type list, current VIP status, item
 * button enabling, loading and progress hooks, and the order's pay result. The implementer also
 * returns its Activity for callers that need an Android context.
 */
package com.mitara.music.mvp.views;

import android.app.Activity;

import com.mitara.music.cloudservice.Bean.VipType;
import com.mitara.music.cloudservice.response.PayResultResponse;

import java.util.List;

public interface VipTypeView extends View {

    /**
     *
     * @param vipTypes vip组合
     */
    void showVipTypesList(List<VipType> vipTypes);

    void updateVipInfo(boolean isVip, long vipExpireTime, int vipType, int userType);

    void setItemButtonEnabled(boolean isEnable);

    void getTypeListError();

    void refreshLoginState();

    void showProgressDialog();

    void dismissProgressDialog();

    Activity getActivityContext();

    void showVipTypeLoadingView(boolean show);

    void handleOrderResponse(PayResultResponse response);
}
