/*
 * Exchanges a username and password for an OAuthResponse through
 * MusicDataRepository.loadTicketToken and tells the LoginCloudView how it went. A response code of
 * 0 means success; any other code goes to loginFailed. Errors are only logged, and the progress
 * dialog is closed. onDestroy clears the subscriptions.
 */
package app.presenter;

import app.cloud.bean.OAuthResponse;
import app.data2.MusicDataRepository;
import app.music.util.Logger;
import app.music.util.RxUtils;

import com.mitara.music.mvp.views.LoginCloudView;

import rx.Subscriber;
import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public class LoginCloudPresenter extends BasePresenter<LoginCloudView> {
    public MusicDataRepository loginService;
    public CompositeSubscription subscriptions;

    public LoginCloudPresenter() {
        loginService = MusicDataRepository.getInstance();
        subscriptions = new CompositeSubscription();
    }

    /**
     * Each call adds a new subscription without cancelling an earlier request that is still in
     * flight.
     */
    public void login(String username, String password) {
        Subscription sub = loginService
                .loadTicketToken(username, password)
                .compose(RxUtils.<OAuthResponse>applySchedulers())
                .subscribe(new LoginCloudSubscriber());
        subscriptions.add(sub);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        subscriptions.clear();
    }


    public class LoginCloudSubscriber extends Subscriber<OAuthResponse> {

        @Override
        public void onCompleted() {
            // The progress dialog is hidden on completion, and also in onError after a failure.
            getView().hideProgressDialog();
        }

        @Override
        public void onError(Throwable e) {
            // Unlike onNext, error and completion reach the view without an isUnsubscribed check.
            Logger.error("Error: " + e.toString());
            getView().hideProgressDialog();
        }

        @Override
        public void onNext(OAuthResponse data) {
            if (!isUnsubscribed()) {
                int code = data.getCode();
                if (code != 0) {
                    getView().loginFailed(data);
                } else {
                    getView().loginSuccess(data);
                }
            }

        }
    }
}
