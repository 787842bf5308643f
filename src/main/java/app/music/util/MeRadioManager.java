/*
 * Lazily built singleton that reports radio events through RecommendManager and remembers which
 * access token the radio account was synced with. Construction gets the RecommendManager from
 * OnlineManagerEngine. If the playing queue is the radio queue and the token is current, it also
 * records a successful sync. reportEventForIds and reportEventForId both pass to reportEventAsync,
 * which emits one ReportEvent, drops it when checkLogin fails, and hands it to gnReportEventAsync
 * on the RxUtils schedulers.
 */
package app.music.util;

import android.app.Application;

import app.data2.UserSession;

import com.mitara.music.SmartisanApplication;
import com.mitara.music.entity.AccountInfo;
import com.mitara.music.utils.AccountUtils;
import com.ixderex.music.model.RecommendMusic;
import com.ixderex.music.onlinedata.OnlineManagerEngine;
import com.ixderex.music.onlinedata.RecommendManager;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

public class MeRadioManager {
    /**
     * Null until syncAccount first runs; isAccountSynced treats null as unsynced.
     */
    public AccountInfo account;
    public static volatile MeRadioManager instance;
    public RecommendManager recommendManager;
    /**
     * Used by reportEventAsync whenever the caller passes no listener. It only logs failed reports
     * and ignores the other callbacks.
     */
    public RecommendManager.RecommendManagerListener defaultListener = new RecommendManager.RecommendManagerListener() {
        @Override
        public void onCreateRadio(boolean success) {

        }

        @Override
        public void onTuningRadio(boolean b) {

        }

        @Override
        public void onReportEvent(boolean success) {
            if(!success) {
                Logger.log("MeRadioManager", "report event failed: " + success);
            }
        }

        @Override
        public void onLookAhead(RecommendMusic tracks) {
        }
    };

    public MeRadioManager() {
        Application app = SmartisanApplication.getApplication();
        recommendManager = OnlineManagerEngine.getInstance(app).getRecommendManager(app);
        if(isQueueRadio() && AccountUtils.isTokenCurrent()) {
            syncAccount(true, AccountUtils.getAccessToken());
        }
    }

    /**
     * Double-checked locking. The volatile field lets the unlocked first read see a fully built
     * instance, and the second check inside the lock stops two threads from each constructing one.
     */
    public static MeRadioManager getInstance() {
        if(instance == null) {
            synchronized (MeRadioManager.class) {
                if(instance == null) {
                    instance = new MeRadioManager();
                }
            }
        }

        return instance;
    }

    /**
     * True only when a sync succeeded and its stored token equals the current access token. A
     * token change makes this false until syncAccount runs again.
     */
    public boolean isAccountSynced() {
        return account != null && account.syncSuccess()
                && account.token() != null && account.token().equals(AccountUtils.getAccessToken());
    }

    public enum RadioSource {
        MAIN, SERVICE
    }

    /**
     * MAIN asks AccountUtils and SERVICE asks UserSession; a logged-out result is only logged,
     * never raised.
     */
    public final boolean checkLogin(RadioSource source) {
        boolean result ;
        if(source == RadioSource.MAIN) {
            result = AccountUtils.isLoggedIn();
        } else {
            result = UserSession.getInstance().isLogined();
        }
        if(!result) {
            Logger.log("MeRadioManager", "is login : " + result + "  source: " + source);
        }

        return result;
    }

    /**
     * True only while the service exists and reports queue id 10000. Any exception from getQueueId
     * is swallowed and counts as false.
     */
    public boolean isQueueRadio() {
        try {
            if(MusicUtils2.service != null
                    && MusicUtils2.service.getQueueId() == 10000) {
                return true;
            }
        } catch (Exception e) {
            // do nothing
        }

        return false;
    }

    /**
     * Reuses the existing AccountInfo, so each call overwrites the previous success flag and
     * token. The token is stored even when success is false.
     */
    public void syncAccount(boolean success, String token) {
        Logger.log("MeRadioManager", " sync radio account: " + success + "  " + token);
        if(account == null) {
            account = new AccountInfo();
        }

        account.setSyncSuccess(success);
        account.setToken(token);

        AccountUtils.saveCurrentToken();
    }

    public void reportEventForIds(final RadioSource source, final String event, List<Long> idsL){
        // Null or empty lists report nothing and never reach a listener.
        if(idsL == null || idsL.size() <= 0) {
            return;
        }

        String[] ids = new String[idsL.size()];
        int index = 0;
        // Each element is unboxed to long, so elements must be non-null. For example, [7, 42]
        // becomes {"7", "42"}.
        for(long id: idsL) {
            ids[index++] = String.valueOf(id);
        }

        // Passing null here means defaultListener receives the result.
        reportEventAsync(source, event, ids, null);
    }

    public void reportEventForId(RadioSource source, final String event, final String id,
                                 final RecommendManager.RecommendManagerListener listener) {
        reportEventAsync(source, event, new String[] {id}, listener);
    }

    public class ReportEvent {
        public String event;
        public String[] ids;

        public ReportEvent(String event, String[] ids) {
            this.event = event;
            this.ids = ids;
        }
    }

    public void reportEventAsync(final RadioSource source, final String event, final String[] ids,
                           final RecommendManager.RecommendManagerListener listener) {
        final RecommendManager.RecommendManagerListener resultListener =
                listener != null ? listener : defaultListener;
        // When checkLogin fails, the filter drops the only item. onNext then never runs, the
        // listener is never called, and only onCompleted fires.
        Observable.just(new ReportEvent(event, ids))
                .filter(new Func1<ReportEvent, Boolean>() {
                    @Override
                    public Boolean call(ReportEvent event) {
                        return event != null && checkLogin(source);
                    }
                }).compose(RxUtils.<ReportEvent>applySchedulers())
                .subscribe(new Subscriber<ReportEvent>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.log("MeRadioManager", "on error: " + e.getMessage());
                    }

                    @Override
                    public void onNext(ReportEvent reportEvent) {
                        Logger.log("MeRadioManager", " report event async : " +
                                reportEvent.event + "   " + reportEvent.ids);
                        recommendManager.
                                gnReportEventAsync(reportEvent.event, reportEvent.ids, resultListener);
                    }
                });
    }
}
