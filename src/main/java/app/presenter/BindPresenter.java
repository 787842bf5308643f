/*
 * Binds the current user's account by reading the stored open id, loading the member profile for
 * it from the cloud repository and, on success, storing that profile in the user session. The view
 * is driven through a progress dialog and through bind success, bind error and bound callbacks.
 * onDestroy dismisses the dialog and unsubscribes the pending request, so no callback reaches a
 * destroyed view.
 */
package app.presenter;

import android.text.TextUtils;

import app.cloud.bean.UserProfile;
import app.data2.MusicDataRepository;
import app.data2.SimpleObserver;
import app.data2.UserSession;
import app.music.util.Logger;
import app.music.util.RxUtils;

import com.mitara.music.cloudservice.ICloudService;
import com.mitara.music.mvp.views.BindView;

import rx.Observable;
import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public class BindPresenter extends BasePresenter<BindView> {

    private CompositeSubscription subscriptions;
    private MusicDataRepository cloudRepository;

    public BindPresenter() {
        subscriptions = new CompositeSubscription();
        cloudRepository = MusicDataRepository.getInstance();
    }

    @Override
    public void onDestroy() {
        getView().dismissProgressDialog();
        subscriptions.clear();
    }

    public void bindAccount() {
        getView().showProgressDialog();
        String openId = UserSession.getInstance().getUserOpenId();
        // Without an open id there is nothing to look up, so the dialog opened just above is
        // closed and the call fails at once without sending a request.
        if (TextUtils.isEmpty(openId)) {
            getView().dismissProgressDialog();
            getView().bindError();
            return;
        }
        Observable<UserProfile> loadMemberObs = cloudRepository
                .loadMemberInfo(openId)
                .compose(RxUtils.applySchedulers());
        Subscription subscription = loadMemberObs
                .subscribe(new SimpleObserver<UserProfile>() {

                    @Override
                    public void onNext(UserProfile user) {
                        if (isUnsubscribed()) {
                            return;
                        }

                        // A null profile counts as a failure, but dismissing the dialog is left to
                        // onCompleted.
                        if (user != null) {
                            UserSession.getInstance().setMemberInfo(user);
                            getView().bindSuccess();
                        } else {
                            getView().bindError();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (isUnsubscribed()) {
                            return;
                        }

                        getView().dismissProgressDialog();
                        getView().bindError();
                        e.printStackTrace();
                        // Only cloud error-code exceptions carry an errorCode to log; other errors
                        // are just printed.
                        if (e instanceof ICloudService.ErrorCodeException) {
                            ICloudService.ErrorCodeException config = (ICloudService.ErrorCodeException) e;
                            Logger.log("BindPresenter", "bind error errCode = " + config.errorCode);
                        }


                    }
                    
                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        if (isUnsubscribed()) {
                            return;
                        }
                        // Reached only after a normal completion, so bound() follows whichever of
                        // bindSuccess or bindError onNext reported.
                        getView().bound();
                        getView().dismissProgressDialog();
                    }
                });
        subscriptions.add(subscription);
    }
}
