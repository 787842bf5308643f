/*
 * Drives the settings screen: it loads the saved switch values into the view, runs logout on a
 * background stream, and forwards account binding to a nested BindPresenter that shares the same
 * view. attachView hands the view to both presenters. release destroys the bind presenter and then
 * cancels this presenter's subscriptions. loadSettings and logout both add their streams to one
 * CompositeSubscription, so release stops either one.
 */
package app.presenter;

import android.content.Context;

import app.music.util.RxBus;
import app.music.util.RxUtils;
import app.music.util.SettingsUtils;

import app.data2.MusicDataRepository;
import app.data2.UserSession;

import com.mitara.music.SmartisanApplication;
import com.mitara.music.mvp.views.SettingView;
import com.mitara.music.tablet.activities.AccountSettingTabletActivity;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public class SettingPresenter extends BasePresenter<SettingView> {
    public MusicDataRepository settingModel = MusicDataRepository.getInstance();
    public CompositeSubscription subscriptions = new CompositeSubscription();
    public BindPresenter bindPresenter = new BindPresenter();
    /**
     * Set from the first context passed to loadSettings and kept afterwards; logout checks its
     * type to decide whether to broadcast the logout event.
     */
    public Context context;

    /**
     * Plain value holder produced by the repository's loadSettings and copied field by field into
     * the view by SettingSubscriber.
     */
    public static class SettingState {
        public boolean scratchEnabled;
        public boolean popcornEnabled;
        public boolean hidePlayerAxis;
        public boolean switchSongWithBrightnessKeys;
        public boolean mobileNetwork;
    }

    public class SettingSubscriber extends Subscriber<SettingState> {

        @Override
        public void onCompleted() {
            if (!isUnsubscribed()) {
                getView().hideLoading();
            }
        }

        @Override
        public void onError(Throwable e) {
            // A failed load only hides the loading indicator, leaving the view's switches showing
            // whatever they showed before.
            if (!isUnsubscribed()) {
                getView().hideLoading();
            }
        }

        @Override
        public void onNext(SettingState settings) {
            if (!isUnsubscribed()) {
                getView().setScratchEnable(settings.scratchEnabled);
                getView().setHidePlayerAxis(settings.hidePlayerAxis);
                getView().setPopcornEnable(settings.popcornEnabled);
                getView().setSwitchSongWithBrightnessKeys(settings.switchSongWithBrightnessKeys);
                getView().setMobileNetwork(settings.mobileNetwork);
            }
        }
    }

    @Override
    public void release() {
        // The bind presenter is torn down before the subscriptions are cleared.
        bindPresenter.onDestroy();
        subscriptions.clear();
    }

    public void bindAccount() {
        bindPresenter.bindAccount();
    }

    public boolean isLoggedIn() {
        return UserSession.getInstance().isBind();
    }

    public void logout() {
        getView().showProgressDialog();
        Subscription deleteSubscription = Observable.create(new Observable.OnSubscribe<Boolean>() {

            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                // Any exception is printed and swallowed, so this stream never signals onError.
                // The finally block still completes it; on that path onNext is skipped and only
                // the completion handler runs.
                try {
                    settingModel.reset();
                    SettingsUtils.setDownloadQuality(
                            SmartisanApplication.getApplication(), 2);
                    SettingsUtils.setPlayQuality(
                            SmartisanApplication.getApplication(), 2);
                    subscriber.onNext(new Boolean(true));
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    subscriber.onCompleted();
                }
            }
        }).compose(RxUtils.<Boolean>applySchedulers()).subscribe(
                new Subscriber<Boolean>() {

                    @Override
                    public void onCompleted() {
                        // Runs on both the success path and the swallowed-failure path, so the
                        // login state is refreshed and the progress dialog closed in either case.
                        getView().refreshLoginState();
                        getView().dismissProgressDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        // Only a tablet account-setting screen posts the "logout" bus event; other
                        // contexts get only the completion handling.
                        if (context instanceof AccountSettingTabletActivity) {
                            RxBus.getInstance().post("logout");
                        }
                    }
                });
        subscriptions.add(deleteSubscription);
    }

    public void attachView(SettingView settingView) {
        super.attachView(settingView);
        bindPresenter.attachView(settingView);
    }

    public void initWith(Context context) {
        super.startLoading();
        loadSettings(context);
    }

    public final void loadSettings(Context context) {
        // The first non-null context is kept; a later call still uses its own context for this
        // load, but logout keeps checking the stored one.
        if (this.context == null) {
            this.context = context;
        }
        Observable<SettingState> loadOrder = settingModel.loadSettings(context);
        loadOrder = loadOrder.compose(RxUtils.<SettingState>applySchedulers());
        Subscription subscription = loadOrder.subscribe(new SettingSubscriber());
        subscriptions.add(subscription);
    }
}
