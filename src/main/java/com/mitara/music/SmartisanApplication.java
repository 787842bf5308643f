/*
 * Sets up shared state when the app process starts and, only in the process named
 * "com.mitara.music", tracks live activities to manage a search broadcast receiver. onCreate
 * publishes the instance through the static application field and starts a one-shot background
 * thread for account setup. It then calls checkProcess, which sets inAppProcess by matching this
 * pid's process name; that flag must be set before the activity callbacks are registered. Created
 * activities are kept in activities and the resumed one in resumedActivity. The receiver is
 * registered on an activity's creation and dropped once the list empties, and its broadcasts reach
 * searchWindowListener.
 */
package com.mitara.music;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import app.util.NonNullChecks;
import app.music.ProgressDialogManager;
import app.account.CloudServiceProvider;
import app.data2.ImageLoaderConfig;
import app.data2.UserSession;
import app.music.core.StartupHelper;
import app.music.util.Logger;
import app.music.util.MusicUtils2;
import app.music.util.PhoneModelHolder;
import app.music.util.SettingsUtils;
import app.music.util.TrackerReporter;

import com.mitara.music.base.IActivityLifecycleListener;
import com.mitara.music.tablet.activities.TabSearchActivity;
import com.mitara.music.tablet.base.IdeaPillsSearchReceiver;
import com.mitara.music.tablet.base.OnSearchWindowReceiveListener;
import com.ixderex.music.SDKEngine;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import rx.plugins.RxJavaErrorHandler;
import rx.plugins.RxJavaPlugins;

public class SmartisanApplication extends Application {

    /**
     * Stays null until setDisplayMetrics is called; nothing in this class assigns it.
     */
    public static DisplayMetrics displayMetrics;

    @SuppressLint("StaticFieldLeak")
    public static Application application;
    /**
     * Read once when the class is initialised, so a later change to the setting is not seen here.
     */
    public static final boolean debugMode = SettingsUtils.isDebuggable();
    public static IActivityLifecycleListener lifecycleListener;
    /**
     * Handed out by reference through getRegisteredNames; HashSet is not synchronized, so callers
     * on several threads must coordinate among themselves.
     */
    public static HashSet<String> registeredNames = new HashSet<>();
    /** Paths of songs the user has played, filled by the sync of user data. */
    public static HashSet<String> playedPaths = new HashSet<>();
    //the visible activity in foreground
    public WeakReference<Activity> resumedActivity = null;
    /**
     * Created lazily by registerIdeaPillsSearchReceiver and set back to null on unregister, so
     * each registration cycle uses a new receiver.
     */
    public IdeaPillsSearchReceiver searchReceiver;
    /**
     * Guards both directions: a second register is skipped, and unregister runs only after a
     * register, since unregistering a receiver that is not registered throws
     * IllegalArgumentException.
     */
    public boolean receiverRegistered = false;

    /**
     * Set only by checkProcess; stays false in every other process of the app.
     */
    public boolean inAppProcess = false;
    /**
     * Holds strong references to each created activity until its onActivityDestroyed; the contains
     * checks keep each activity in the list at most once.
     */
    public ArrayList<Activity> activities = new ArrayList<Activity>();
    public boolean errorHandlerRegistered;

    public static DisplayMetrics getDisplayMetrics() {
        return displayMetrics;
    }

    public static void setDisplayMetrics(DisplayMetrics displayMetrics) {
        SmartisanApplication.displayMetrics = displayMetrics;
    }

    public static Application getApplication() {
        return application;
    }

    public static HashSet<String> getPlayedPaths() {
        return playedPaths;
    }

    public static HashSet<String> getRegisteredNames() {
        return registeredNames;
    }

    public static IActivityLifecycleListener getLifecycleListener() {
        return lifecycleListener;
    }

    public static void setLifecycleListener(IActivityLifecycleListener listener) {
        SmartisanApplication.lifecycleListener = listener;
    }

    /**
     * After this call onActivityDestroyed forwards nothing until a new listener is set.
     */
    public static void clearLifecycleListener() {
        SmartisanApplication.lifecycleListener = null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        application = this;

        PhoneModelHolder.getPhoneModel();

        StartupHelper.getInstance().init();
        startCloudInit();

        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // Must run before the inAppProcess check below, because this call is what sets the flag.
        checkProcess(Process.myPid(), am);

        ProgressDialogManager.getInstance(this);

        // Only the process named "com.mitara.music" tracks activities and manages the search
        // receiver. Any other process of this app skips all of it.
        if (inAppProcess) {
            registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {

                @Override
                public void onActivityStopped(Activity activity) {

                }

                @Override
                public void onActivityStarted(Activity activity) {

                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

                }

                @Override
                public void onActivityResumed(Activity activity) {
                    // Replaced on every resume and never cleared on pause, so it can still point
                    // at an activity that has since paused.
                    resumedActivity = new WeakReference<Activity>(activity);
                    Logger.debug(this + " onActivityResumed mResumedActivity:" + resumedActivity);
                }

                @Override
                public void onActivityPaused(Activity activity) {

                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    // The outside listener is told before this class updates its own list.
                    if (getLifecycleListener() != null) {
                        getLifecycleListener().onActivityDestroyed(activity);
                    }
                    if (activities.contains(activity)) {
                        activities.remove(activity);
                    }
                    // Example: two activities created register the receiver once; when both are
                    // destroyed the size reaches 0 and it is unregistered, and the next creation
                    // registers it again.
                    if (activities.size() == 0) {
                        unregisterIdeaPillsSearchReceiver();
                    }

                }

                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    // Called on every creation; after the first call the receiverRegistered flag
                    // turns repeats into no-ops.
                    registerIdeaPillsSearchReceiver();
                    if (!activities.contains(activity)) {
                        activities.add(activity);
                    }
                }
            });
        }
    }

    /**
     * Registers the receiver for one system broadcast action, passing it searchWindowListener so
     * broadcasts reach startMusicTabletMain.
     */
    public final void registerIdeaPillsSearchReceiver() {
        if (!receiverRegistered) {
            Logger.debug(this + " registerIdeaPillsSearchReceiver...");
            if (searchReceiver == null) {
                searchReceiver = new IdeaPillsSearchReceiver(searchWindowListener);
            }
            final IntentFilter filter = new IntentFilter();
            filter.addAction("android.intent.action.SEARCH_WINDOW_SELECTED");
            registerReceiver(searchReceiver, filter);
            receiverRegistered = true;
        }
    }

    public final void unregisterIdeaPillsSearchReceiver() {
        if (receiverRegistered && searchReceiver != null) {
            Logger.debug(this + " unregisterIdeaPillsSearchReceiver...");
            unregisterReceiver(searchReceiver);
            searchReceiver = null;
            receiverRegistered = false;
        }
    }

    /**
     * A field initializer runs when the instance is constructed, before onCreate, so this is
     * already non-null when registerIdeaPillsSearchReceiver passes it to the receiver.
     */
    public OnSearchWindowReceiveListener searchWindowListener = new OnSearchWindowReceiveListener() {
        @Override
        public void startMusicTabletMain(Intent intent) {
            // The weak reference may have been cleared, so the activity is checked before any use.
            if (resumedActivity != null && resumedActivity.get() != null) {
                String currentActivityPkg = resumedActivity.get().getPackageName();
                boolean isResumedTabSearch = resumedActivity.get() instanceof TabSearchActivity;
                boolean isSamePkg = !TextUtils.isEmpty(currentActivityPkg)
                        && currentActivityPkg.equals("com.mitara.music");
                // All three must hold: the resumed screen is not a TabSearchActivity, it belongs
                // to this package, and MusicUtils2.isSameTask accepts it together with the intent.
                boolean canStartTabletMain = !isResumedTabSearch && isSamePkg
                        && MusicUtils2.isSameTask(resumedActivity.get(), intent);
                Logger.debug(this + " startMusicTabletMain  isSamePkg:"
                        + isSamePkg + " isResumedTabSearch :" + isResumedTabSearch
                        + " canStartTabletMain:" + canStartTabletMain);
                if (canStartTabletMain) {
                    Logger.debug(this + " startMusicTabletMain mResumedActivity:" + resumedActivity);
                    // The task id is read before the new activity starts, so the removal below
                    // targets the task that was in front when the broadcast arrived.
                    int taskId = resumedActivity.get().getTaskId();
                    Intent startIntent = MusicUtils2.createMusicTabletIntent(getApplication());
                    startActivity(startIntent);
                    MusicUtils2.removeTask(resumedActivity.get(), taskId);
                }
            }
        }
    };

    /**
     * Runs the account work on its own HandlerThread, so onCreate does not wait for it.
     */
    public final void startCloudInit() {
        // 后台初始化和帐号相关的内容

        HandlerThread thread = new HandlerThread("cloud_init");
        thread.start();
        Looper looper = thread.getLooper();
        // getLooper blocks until the new thread has prepared its looper.
        NonNullChecks.requireNonNull(looper);
        Handler h = new Handler(looper);
        h.post(new Runnable() {
            @Override
            public void run() {
                CloudServiceProvider.getCloudService();

                if (UserSession.getInstance().isBind()
                        && SDKEngine.getInstance().getUser() == null) {
                    // 尝试更新用户信息
                    try {
                        CloudServiceProvider.getCloudService()
                                .getMemberInfo(UserSession.getInstance().getUserOpenId());

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Quits this thread's own looper so the thread ends after this single task; it
                // sits after the catch, so it also runs when getMemberInfo throws.
                Looper.myLooper().quit();
            }
        });

    }

    /**
     * Initialises the image loader and tracker in every process, then decides from the process
     * list whether this pid is the main app process.
     */
    public final void checkProcess(final int pid, ActivityManager am) {
        ImageLoaderConfig.getInstance().initImageLoader(application);
        TrackerReporter.getInstance().init(this);
        if (am == null) {
            return;
        }

        // When the list or the ActivityManager is null, inAppProcess stays false and no activity
        // tracking is set up.
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            Logger.warn("get null from getRunningAppProcesses");
            return;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.pid == pid) {
                String processName = process.processName;
                if (processName.equals("com.mitara.music")) {
                    inAppProcess = true;
                    // The flag keeps the handler from being registered twice within this instance.
                    if (!errorHandlerRegistered) {
                        errorHandlerRegistered = true;
                        // RxJava 1 throws IllegalStateException when an error handler is already
                        // registered; the catch keeps startup going in that case.
                        try {
                            RxJavaPlugins.getInstance()
                                    .registerErrorHandler(new RxJavaErrorHandler() {
                                        @Override
                                        public void handleError(Throwable e) {
                                            Logger.error(e.toString());
                                        }
                                    });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // Any other process of this app only logs its name here.
                    Logger.warn(processName + " : not in activity process");
                }
            }
        }
    }


}
