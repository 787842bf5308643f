/*
 * Runs the VIP membership screen. It loads plan types together with the member profile, refreshes
 * the login state, and carries a purchase from the server order through a payment call to a polled
 * profile check. loadVipTypes zips two repository requests into a VipTypeData for
 * VipTypeSubscriber. startPay chains createOrderObservable, buildPayParams and queryPayResult, and
 * delivers a PayResult to OrderSubscriber. List and profile loads sit in a CompositeSubscription
 * cleared by release, while the payment subscription is held on its own and cancelled in onDetach.
 */
package app.presenter;

import android.app.Activity;
import android.os.SystemClock;
import android.text.TextUtils;

import app.music.util.Logger;
import app.music.util.RxUtils;

import app.data2.MusicDataRepository;
import app.data2.ResponseErrorHandler;
import app.data2.UserSession;
import app.data2.VipRepository;

import app.account.CloudServiceProvider;

import app.cloud.bean.CloudEntry;
import app.cloud.bean.UserProfile;

import b.a.f.a.b_2;

import com.mitara.music.cloudservice.Bean.VipType;
import com.mitara.music.cloudservice.response.PayResultResponse;
import com.mitara.music.cloudservice.response.ServerOrderResponse;
import com.mitara.music.cloudservice.response.VipTypeResponse;
import com.mitara.music.mvp.views.VipTypeView;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.subscriptions.CompositeSubscription;
import rx.subscriptions.Subscriptions;

public class VipTypePresenter extends BasePresenter<VipTypeView> {

    public CompositeSubscription subscriptions = new CompositeSubscription();
    /**
     * Cleared and refilled in place by VipTypeSubscriber and emptied on detach; the view receives
     * this same instance each time.
     */
    public List<VipType> vipTypes = new ArrayList<>();
    public VipRepository vipModel = VipRepository.getInstance();
    /**
     * Kept outside the composite set, so release does not cancel a payment in progress; only
     * onDetach does.
     */
    public Subscription paySubscription;

    public class VipTypeData {
        public VipTypeResponse response;
        public UserProfile profile;
    }

    public class VipTypeSubscriber extends Subscriber<VipTypeData> {

        @Override
        public void onCompleted() {
            if (!isUnsubscribed()) {
                getView().showVipTypeLoadingView(false);
            }
        }

        @Override
        public void onError(Throwable e) {
            if (!isUnsubscribed()) {
                ResponseErrorHandler.handleError(e);
                getView().getTypeListError();
            }
        }

        @Override
        public void onNext(VipTypeData vipTypeData) {
            if (!isUnsubscribed()) {
                // Any missing piece drops the whole emission without a view update; onCompleted
                // still hides the loading view afterwards.
                if (vipTypeData == null || vipTypeData.profile == null || vipTypeData.response == null || vipTypeData.response.getData() == null) {
                    return;
                }
                // The profile is written to the session before the view is updated with its VIP
                // end time and download counts.
                UserSession.getInstance().setMemberInfo(vipTypeData.profile);
                getView().updateVipInfo(vipTypeData.profile.isVip(), vipTypeData.profile.getVipFinish(),
                        vipTypeData.profile.getDownloaded(), vipTypeData.profile.getDownloadLimit());

                vipTypes.clear();
                vipTypes.addAll(vipTypeData.response.getData().getVipTypeList());
                getView().showVipTypesList(vipTypes);
            }
        }
    }

    public class PayResult {
        public PayResultResponse response;
        public UserProfile profile;
    }

    public class OrderSubscriber extends Subscriber<PayResult> {

        /**
         * Both terminal callbacks re-enable the plan buttons and close the progress dialog that
         * startPay opened.
         */
        @Override
        public void onCompleted() {
            Logger.log("pay completed");
            getView().setItemButtonEnabled(true);
            getView().dismissProgressDialog();
        }

        @Override
        public void onError(Throwable e) {
            Logger.log("pay error ");
            e.printStackTrace();
            getView().setItemButtonEnabled(true);
            getView().dismissProgressDialog();
        }

        @Override
        public void onNext(PayResult result) {
            if (!isUnsubscribed()) {
                // A null response means the payment call returned an empty result; the view is
                // told with null and no profile update follows.
                if (result.response == null) {
                    getView().handleOrderResponse(null);
                    return;
                }

                getView().handleOrderResponse(result.response);
                // The profile is only set when the reply status matched "9000". It is then
                // refreshed in the view even if the poll never saw the VIP end time change.
                if (result.profile == null) {
                    return;
                }

                getView().updateVipInfo(result.profile.isVip(), result.profile.getVipFinish(),
                        result.profile.getDownloaded(), result.profile.getDownloadLimit());
            }
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        vipTypes.clear();
        RxUtils.unsubscribeSafely(paySubscription);
    }

    @Override
    public void startLoading() {
        loadVipTypes();
    }

    @Override
    public void onShowLoading() {
        super.onShowLoading();
        getView().showVipTypeLoadingView(true);
    }

    @Override
    public void release() {
        subscriptions.clear();
    }

    public final void loadVipTypes() {
        VipTypeSubscriber subscriber = new VipTypeSubscriber();
        // The token is read once when the request is built. The zip emits only after both the plan
        // list and the member profile arrive, and an error in either fails the whole load.
        String token = UserSession.getInstance().getAccessToken();
        Subscription subscription = vipModel.getVipOrderType2(token).zipWith(
                vipModel.getMemberInfo2(), new Func2<VipTypeResponse, UserProfile, VipTypeData>() {
                    @Override
                    public VipTypeData call(VipTypeResponse vipTypeResponse, UserProfile userProfile) {
                        VipTypeData vipTypeData = new VipTypeData();
                        vipTypeData.response = vipTypeResponse;
                        vipTypeData.profile = userProfile;
                        return vipTypeData;
                    }
                }).compose(RxUtils.<VipTypeData>applySchedulers())
                .subscribe(subscriber);
        subscriptions.add(subscription);
    }

    public void refreshUserVip() {
        if (UserSession.getInstance().isLogined()) {
            Subscription subscription = MusicDataRepository.getInstance()
                    .loadUserInfo(UserSession.getInstance().getAccessToken())
                    .compose(RxUtils.<CloudEntry>applySchedulers())
                    .subscribe(new Subscriber<CloudEntry>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            // On failure the login state is still refreshed, from whatever the
                            // session already holds.
                            if (!isUnsubscribed()) {
                                getView().refreshLoginState();
                            }
                        }

                        @Override
                        public void onNext(CloudEntry userInfo) {
                            if (!isUnsubscribed()) {
                                UserSession.getInstance().setUserInfo(userInfo);
                                getView().refreshLoginState();
                            }
                        }
                    });
            subscriptions.add(subscription);
        }
    }

    public void startPay(int type) {
        getView().showProgressDialog();
        // The token and open id are read from the session at the moment startPay is called.
        paySubscription = createOrderObservable(type, UserSession.getInstance().getAccessToken(), UserSession.getInstance().getUserOpenId())
                .compose(RxUtils.<PayResult>applySchedulers())
                .subscribe(new OrderSubscriber());
    }

    public final Observable<PayResult> createOrderObservable(final int vipType, String accessToken, final String userId) {
        return vipModel.createVipOrder2(vipType, accessToken).flatMap(new Func1<ServerOrderResponse, Observable<PayResult>>() {
            @Override
            public Observable<PayResult> call(ServerOrderResponse orderResponse) {
                // A missing order, or order data that yields empty parameters, emits a single null
                // item instead of an error and skips the payment call.
                if (orderResponse == null || orderResponse.getData() == null) {
                    return Observable.just(null);
                }
                String payParams = buildPayParams(orderResponse.getData());
                if (TextUtils.isEmpty(payParams)) {
                    return Observable.just(null);
                }
                return queryPayResult(payParams, userId);
            }
        });
    }

    public final Observable<PayResult> queryPayResult(final String payParams, final String userId) {
        return Observable.create(new Observable.OnSubscribe<PayResult>() {
            @Override
            public void call(Subscriber<? super PayResult> subscriber) {
                // The payment call needs the view's activity; without one this callback returns
                // and the subscriber gets no events.
                Activity activityContext = getView().getActivityContext();
                if (activityContext != null) {
                    final b_2 payTask = new b_2(activityContext);
                    try {
                        // The VIP end time is captured before paying, so the poll below can detect
                        // when the server's value changes.
                        long originVipFinishTime = CloudServiceProvider.getCloudService().getVipFinish();
                        String result = payTask.a(payParams, true);

                        // The cleanup runs when this subscriber is unsubscribed, clearing the
                        // field on the payment object when the stream is torn down.
                        subscriber.add(Subscriptions.create(new Action0() {
                            @Override
                            public void call() {
                                clearAlipayField(payTask);
                            }
                        }));
                        PayResultResponse resultResponse = null;
                        UserProfile userInfo = null;
                        if (!TextUtils.isEmpty(result)) {
                            resultResponse = new PayResultResponse(result);
                            String replyCode = resultResponse.getResultStatus();
                            // Polling happens only for the reply status "9000": up to 5 profile
                            // fetches, each followed by a 10 000 ms sleep when the end time is
                            // unchanged. The loop stops at the first profile whose VIP end time
                            // differs from the captured one and saves that profile to the session.
                            // If none differs, all 5 sleeps run, about 50 s in total, and the last
                            // fetched profile is returned without being saved.
                            if ("9000".equals(replyCode)) {
                                for (int i = 0; i < 5; ++i) {
                                    userInfo = CloudServiceProvider.getCloudService().getMemberInfo(userId);
                                    long currentVipTime = userInfo.getVipFinish();
                                    if (originVipFinishTime != currentVipTime) {
                                        UserSession.getInstance().setMemberInfo(userInfo);
                                        break;
                                    }
                                    // wait for 10 sec for retry
                                    Logger.log("cloud service not return available data and sleep 10 ms for retry:  " + (i + 1));
                                    SystemClock.sleep(10 * 1000);
                                }
                            }
                        }
                        PayResult payResult = new PayResult();
                        payResult.profile = userInfo;
                        payResult.response = resultResponse;
                        subscriber.onNext(payResult);
                    } catch (Throwable e) {
                        subscriber.onError(e);
                    } finally {
                        subscriber.onCompleted();
                    }
                }
            }
        });
    }

    /**
     * Nulls the field named "a" on the given object by reflection; any reflection failure is
     * printed and ignored.
     */
    public final void clearAlipayField(b_2 payTask) {
        try {
            Field alipayPublicRsa2Key = b_2.class.getDeclaredField("a");
            alipayPublicRsa2Key.setAccessible(true);
            alipayPublicRsa2Key.set(payTask, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 构造支付订单参数列表
     */
    public String buildPayParams(ServerOrderResponse.ServerOrder serverOrder) {
        // Only the signature is URL-encoded; every other value is inserted as is. Each value is
        // wrapped in double quotes and joined as key="value" pairs with '&', ending with sign and
        // sign_type. A null getter result appears as the text null.
        String encodedSign = encodeUrl(serverOrder.getSign(), "UTF-8");
        String payParams = "partner=" + "\"" + serverOrder.getPartnerId() + "\"";
        payParams += "&seller_id=" + "\"" + serverOrder.getSellerId() + "\"";
        payParams += "&out_trade_no=" + "\"" + serverOrder.getOrderId() + "\"";
        payParams += "&subject=" + "\"" + serverOrder.getGoodsName() + "\"";
        payParams += "&body=" + "\"" + serverOrder.getGoodsDescription() + "\"";
        payParams += "&total_fee=" + "\"" + serverOrder.getTotalFee() + "\"";
        payParams += "&notify_url=" + "\"" + serverOrder.getNotifyUrl() + "\"";
        payParams += "&service=" + "\"" + serverOrder.getService() + "\"";
        payParams += "&payment_type=" + "\"" + serverOrder.getPaymentType() + "\"";
        payParams += "&_input_charset=" + "\"" + serverOrder.getCharset() + "\"";
        payParams += "&it_b_pay=" + "\"" + serverOrder.getMaxWaitTime() + "\"";
        payParams += "&sign=" + "\"" + encodedSign + "\"";
        payParams += "&sign_type=" + "\"" + serverOrder.getSignType() + "\"";
        return payParams;
    }

    /**
     * 对支付参数信息进行urlEncode处理
     */
    public final String encodeUrl(String url, String charset) {
        // On an unsupported charset the error is printed and the input is returned unencoded.
        try {
            url = URLEncoder.encode(url, charset);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return url;
    }
}
