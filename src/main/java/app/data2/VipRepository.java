/*
 * Exposes VIP order and member-info calls on the cloud service as RxJava Observables through a
 * lazily created singleton. Each Observable runs its blocking cloud call only when subscribed, so
 * the subscriber's scheduler decides the thread.
 */
package app.data2;

import app.account.CloudServiceProvider;
import app.cloud.bean.UserProfile;

import com.mitara.music.cloudservice.response.ServerOrderResponse;
import com.mitara.music.cloudservice.response.VipTypeResponse;

import java.util.concurrent.Callable;

import rx.Observable;
import rx.Subscriber;

public class VipRepository {

    public static VipRepository instance;

    /**
     * synchronized keeps two callers racing on first use from creating two instances.
     */
    public static synchronized VipRepository getInstance() {
        if(instance == null) {
            instance = new VipRepository();
        }
        return instance;
    }

    public Observable<VipTypeResponse> getVipOrderType2(final String tag) {
        return Observable.create(new Observable.OnSubscribe<VipTypeResponse>() {

            // onCompleted is called only after a successful onNext. A failure is printed and ends
            // the stream with onError instead.
            public void call(Subscriber<? super VipTypeResponse> subscriber) {
                try {
                    VipTypeResponse response = CloudServiceProvider.getCloudService().getVipOrderType(tag);
                    subscriber.onNext(response);
                    subscriber.onCompleted();
                }
                catch (Throwable t) {
                    t.printStackTrace();
                    subscriber.onError(t);
                }
            }
        });
    }

    public Observable<ServerOrderResponse> createVipOrder2(final int orderType, final String payType) {
        return Observable.create(new Observable.OnSubscribe<ServerOrderResponse>() {

            // orderType and payType go straight to the cloud service. A single response is emitted
            // on success, or onError is called on failure.
            public void call(Subscriber<? super ServerOrderResponse> subscriber) {
                try {
                    ServerOrderResponse response = CloudServiceProvider.getCloudService().createVipOrder(orderType, payType);
                    subscriber.onNext(response);
                    subscriber.onCompleted();
                }
                catch (Throwable t) {
                    t.printStackTrace();
                    subscriber.onError(t);
                }
            }
        });
    }

    public Observable<UserProfile> getMemberInfo2() {
        // fromCallable turns an exception thrown here into onError. The open id is read from the
        // session at subscription time, not when the Observable is built.
        return Observable.fromCallable(new Callable<UserProfile>(){

            public UserProfile call() throws Exception {
                String openId = UserSession.getInstance().getUserOpenId();
                UserProfile userProfile = CloudServiceProvider.getCloudService().getMemberInfo(openId);
                return userProfile;
            }
        });
    }

}
