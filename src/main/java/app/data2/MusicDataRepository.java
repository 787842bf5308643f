/*
 * Exposes local settings and cloud account requests as RxJava Observables, with one eagerly
 * created shared instance. Each loader reads one value when subscribed, emits it, and reports a
 * thrown error through onError. loadSettings zips six setting loaders into a
 * SettingPresenter.SettingState, and each field is filled from the SettingsUtils call inside the
 * matching loader. The cloud loaders call the service from CloudServiceProvider with the given
 * token or id on the subscribing thread.
 */
package app.data2;

import android.content.Context;

import app.account.CloudServiceProvider;
import app.cloud.bean.CloudEntry;
import app.cloud.bean.OAuthResponse;
import app.cloud.bean.UserProfile;
import app.music.util.SettingsUtils;
import app.presenter.SettingPresenter;

import com.mitara.music.utils.AccountUtils;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func6;

public class MusicDataRepository {
    public static MusicDataRepository instance = new MusicDataRepository();

    public static MusicDataRepository getInstance() {
        return instance;
    }

    /**
     * Ends the account session held by UserSession.
     */
    public void reset() {
        UserSession.getInstance().logOut();
    }

    public final Observable<Integer> loadCachePercent(final Context context) {
        return Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                try {
                    // The volume ratio becomes a whole percent by truncation, e.g. 0.456 gives
                    // 45.6 and then 45.
                    subscriber.onNext(Float.valueOf(SettingsUtils.getVolumeRatio(context) * 100.0F).intValue());
                } catch (Throwable e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                } finally {
                    subscriber.onCompleted();
                }
            }
        });
    }


    /**
     * Emits SettingsUtils.isHidePlayerAxis, which loadSettings stores as hidePlayerAxis.
     */
    public final Observable<Boolean> loadWifiOnly(final Context context) {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                try {
                    subscriber.onNext(SettingsUtils.isHidePlayerAxis(context));
                } catch (Throwable e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                } finally {
                    subscriber.onCompleted();
                }
            }
        });
    }

    /**
     * Emits SettingsUtils.isMobileNetworkEnabled, which loadSettings stores as mobileNetwork.
     */
    public final Observable<Boolean> loadScanOnBoot(final Context context) {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                try {
                    subscriber.onNext(SettingsUtils.isMobileNetworkEnabled(context));
                } catch (Throwable e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                } finally {
                    subscriber.onCompleted();
                }
            }
        });
    }


    /**
     * Emits SettingsUtils.isPopcornSoundEnabled, which loadSettings stores as popcornEnabled.
     */
    public final Observable<Boolean> loadLyricsEnabled(final Context context) {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                try {
                    subscriber.onNext(SettingsUtils.isPopcornSoundEnabled(context));
                } catch (Throwable e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                } finally {
                    subscriber.onCompleted();
                }
            }
        });
    }


    /**
     * Emits SettingsUtils.isScratchingRecordsEnabled, which loadSettings stores as scratchEnabled.
     */
    public final Observable<Boolean> loadNotifyEnabled(final Context context) {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                try {
                    subscriber.onNext(SettingsUtils.isScratchingRecordsEnabled(context));
                } catch (Throwable e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                } finally {
                    subscriber.onCompleted();
                }
            }
        });
    }

    /**
     * Emits SettingsUtils.isSwitchWithBrightnessKeys, which loadSettings stores as
     * switchSongWithBrightnessKeys.
     */
    public final Observable<Boolean> loadAutoDownload(final Context context) {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                try {
                    subscriber.onNext(SettingsUtils.isSwitchWithBrightnessKeys(context));
                } catch (Throwable e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                } finally {
                    subscriber.onCompleted();
                }
            }
        });
    }

    /**
     * zip waits for one value from each of the six sources and passes them to the function in
     * argument order. Five of the values are Booleans, so swapping two sources still compiles but
     * stores the wrong setting. An error from any source ends the zipped Observable with that
     * error.
     */
    public Observable<SettingPresenter.SettingState> loadSettings(final Context context) {
        return Observable.zip(loadNotifyEnabled(context), loadWifiOnly(context), loadLyricsEnabled(context), loadAutoDownload(context), loadScanOnBoot(context),
                loadCachePercent(context), new Func6<Boolean, Boolean, Boolean, Boolean, Boolean, Integer, SettingPresenter.SettingState>() {
            @Override
            public SettingPresenter.SettingState call(Boolean scratchEnabled, Boolean hidePlayerAxis, Boolean popcornEnabled,
                                                      Boolean switchSongWithBrightnessKeys, Boolean mobileNetwork, Integer percent) {
                SettingPresenter.SettingState state = new SettingPresenter.SettingState();
                state.scratchEnabled = scratchEnabled;
                state.hidePlayerAxis = hidePlayerAxis;
                state.popcornEnabled = popcornEnabled;
                state.switchSongWithBrightnessKeys = switchSongWithBrightnessKeys;
                state.mobileNetwork = mobileNetwork;
                percent.intValue();
                return state;
            }
        });
    }

    /**
     * The access token goes to the service unchanged, and the returned profile is emitted as is.
     */
    public Observable<UserProfile> loadMemberInfo(final String accessToken) {
        return Observable.create(new Observable.OnSubscribe<UserProfile>() {
            @Override
            public void call(Subscriber<? super UserProfile> subscriber) {
                try {
                    UserProfile profile = CloudServiceProvider.getCloudService().getMemberInfo(accessToken);
                    subscriber.onNext(profile);
                } catch (Throwable e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                } finally {
                    subscriber.onCompleted();
                }
            }
        });
    }

    /**
     * Sends the refresh token and the old ticket token to the service and emits the OAuthResponse
     * it returns.
     */
    public Observable<OAuthResponse> loadTicketToken(final String refreshToken, final String oldTicketToken) {
        return Observable.create(new Observable.OnSubscribe<OAuthResponse>() {
            @Override
            public void call(Subscriber<? super OAuthResponse> subscriber) {
                try {
                    OAuthResponse response = CloudServiceProvider.getCloudService().getTicketToken(refreshToken, oldTicketToken);
                    subscriber.onNext(response);
                } catch (Throwable e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                } finally {
                    subscriber.onCompleted();
                }
            }
        });
    }


    public Observable<CloudEntry> loadUserInfo(final String userId) {
        return Observable.create(new Observable.OnSubscribe<CloudEntry>() {
            @Override
            public void call(Subscriber<? super CloudEntry> subscriber) {
                try {
                    CloudEntry response = CloudServiceProvider.getCloudService().getUserInfo(userId);
                    // The avatar refresh runs after getUserInfo returns and before the entry is
                    // emitted; if it throws, the entry is not emitted and the error goes to
                    // onError.
                    AccountUtils.refreshAvatar();
                    subscriber.onNext(response);
                } catch (Throwable e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                } finally {
                    subscriber.onCompleted();
                }
            }
        });
    }
}
