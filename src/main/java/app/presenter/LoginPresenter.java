/*
 * Completes a login by requesting the cloud account for an access token and the member profile for
 * an open id, then zipping both into one LoginResult. On success, the token, the profile and the
 * account are stored in the UserSession singleton. When the context is one of the two tablet
 * activities, a "login" event is posted on RxBus. The view hears onSuccessStart before the
 * requests, then onLoginCompleted or onLoginError.
 */
package app.presenter;

import android.content.Context;

import app.cloud.bean.CloudEntry;
import app.cloud.bean.UserProfile;
import app.data2.MusicDataRepository;
import app.data2.UserSession;
import app.music.util.Logger;
import app.music.util.RxBus;
import app.music.util.RxUtils;

import com.mitara.music.cloudservice.ICloudService;
import com.mitara.music.mvp.views.LoginView;
import com.mitara.music.tablet.activities.AccountSettingTabletActivity;
import com.mitara.music.tablet.activities.MusicTabletMain;

import rx.Subscriber;
import rx.Subscription;
import rx.functions.Func2;
import rx.subscriptions.CompositeSubscription;

public class LoginPresenter extends BasePresenter<LoginView> {
    public MusicDataRepository loginService;
    public CompositeSubscription subscriptions;

    public LoginPresenter() {
        loginService = MusicDataRepository.getInstance();
        subscriptions = new CompositeSubscription();
    }


    /**
     * Pairs the two responses: account comes from loadUserInfo and profile from loadMemberInfo.
     */
    public static final class LoginResult {
        public UserProfile profile;
        public CloudEntry account;
    }

    /**
     * With no context, no RxBus event is posted after success.
     */
    public void login(final String accessToken, final String openId) {
        login(accessToken, openId, null);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        subscriptions.clear();
    }


    public void login(final String accessToken, final String openId, final Context context) {
        getView().onSuccessStart();
        // zipWith emits only after both sources have emitted, so a failure in either one fails the
        // whole login through onError.
        Subscription sub = loginService.loadUserInfo(accessToken)
                .zipWith(loginService.loadMemberInfo(openId), new Func2<CloudEntry, UserProfile, LoginResult>() {
                    @Override
                    public LoginResult call(CloudEntry account, UserProfile profile) {
                        LoginResult result = new LoginResult();
                        result.account = account;
                        result.profile = profile;
                        return result;
                    }
                })
                .compose(RxUtils.<LoginResult>applySchedulers())
                .subscribe(new Subscriber<LoginResult>() {
                    @Override
                    public void onCompleted() {
                        if (!isUnsubscribed()) {
                            getView().onLoginCompleted();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (!isUnsubscribed()) {
                            getView().onLoginError(e);
                            e.printStackTrace();
                            if(e instanceof ICloudService.ErrorCodeException){
                                Logger.log("LoginCorePresent","bind error errCode = " + ((ICloudService.ErrorCodeException) e).errorCode);
                            }
                        }
                    }

                    @Override
                    public void onNext(LoginResult result) {
                        UserProfile profile = result.profile;
                        CloudEntry userInfo = result.account;
                        if (!isUnsubscribed()) {
                            // The token is saved even when the profile is null; a null profile
                            // leaves UserSession's existing member info untouched.
                            UserSession.getInstance().saveUserAccessToken(accessToken);
                            if (profile != null) {
                                UserSession.getInstance().setMemberInfo(profile);
                            }
                            // The account is stored unconditionally, even if loadUserInfo produced
                            // null.
                            UserSession.getInstance().setUserInfo(userInfo);
                            if (context != null && (context instanceof MusicTabletMain ||
                                    context instanceof AccountSettingTabletActivity)) {
                                RxBus.getInstance().post("login");
                            }
                        }
                    }
                });

        subscriptions.add(sub);
    }

}
