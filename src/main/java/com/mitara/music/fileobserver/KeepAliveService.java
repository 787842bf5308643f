/*
 * Keeps a started flag in a private SharedPreferences file named by TAG and mirrors it in
 * mStarted. Start and stop intents flip the flag. A repeating wake-up alarm every 28 minutes sends
 * ACTION_KEEP_ALIVE back to the service, where it is only logged. On create, a flag still set from
 * an earlier process is taken as a crash: the alarm is cancelled, the flag is set again in memory,
 * and the alarm is rescheduled. ACTION_STOP clears the flag, cancels the alarm and stops the
 * service.
 */
package com.mitara.music.fileobserver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

import app.music.util.Logger;

public class KeepAliveService extends Service {
    public static final String TAG = "KeepAliveService";
    private SharedPreferences mPrefs;
    private boolean mStarted;
    /**
     * Intent actions and shared preference keys
     */
    private static final class Constants {
        public static final String ACTION_KEEP_ALIVE = "com.mitara.keepalive.KEEP_ALIVE";
        public static final String ACTION_START = "com.mitara.keepalive.START";
        public static final String ACTION_STOP = "com.mitara.keepalive.STOP";
        static final String STARTED_KEY = "isStarted";
    }

    /**
     * start this service
     */
    public static void actionStart(Context context) {
        Intent i = new Intent(context, KeepAliveService.class);
        i.setAction(Constants.ACTION_START);
        // Both actionStart and actionStop go through startService, and onStart tells them apart by
        // action.
        context.startService(i);
    }

    /**
     * stop this service
     */
    public static void actionStop(Context context) {
        Intent i = new Intent(context, KeepAliveService.class);
        i.setAction(Constants.ACTION_STOP);
        context.startService(i);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mPrefs = getSharedPreferences(TAG, MODE_PRIVATE);
        handleCrashedService();
        startKeepAlives();
    }

    private void handleCrashedService() {
        // mStarted is false in a fresh instance, so start() does set the flag here instead of
        // returning early.
        if (wasStarted() == true) {
            stopKeepAlives();
            start();
        }
    }

    @Override
    public void onDestroy() {
        log("Service destroyed (started=" + mStarted + ")");
        // Clearing the persisted flag on a normal destroy keeps the next onCreate from treating it
        // as a crash.
        if (mStarted == true) {
            stop();
        }
    }

    /**
     * simple wrapper to log.
     */
    private void log(String message) {
        Logger.i(TAG, message);
    }

    /** @return is this service started */
    private boolean wasStarted() {
        return mPrefs.getBoolean(Constants.STARTED_KEY, false);
    }

    /** set the started flag to "started" */
    private void setStarted(boolean started) {
        // commit writes to disk synchronously, so the flag survives even if the process dies right
        // after.
        mPrefs.edit().putBoolean(Constants.STARTED_KEY, started).commit();
        mStarted = started;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        log("Service started with intent=" + intent);
        super.onStart(intent, startId);
        // A null intent is delivered when the system restarts the service, and it is treated like
        // ACTION_START.
        if (intent == null) {
            start();
            Logger.d("FileScannerService ==null");
        } else if (Constants.ACTION_STOP.equals(intent.getAction()) == true) {
            stop();
            stopKeepAlives();
            stopSelf();
        } else if (Constants.ACTION_START.equals(intent.getAction()) == true) {
            start();
        } else if (Constants.ACTION_KEEP_ALIVE.equals(intent.getAction()) == true) {
            Logger.d("FileScannerService ACTION_KEEPALIVE");
        }

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Marks the service as started. It will be a no-op if it is already
     * started.
     */
    private synchronized void start() {
        // Synchronized with stop, so the memory and persisted flags change together.
        if (mStarted) {
            Logger.w(TAG, "Attempt to start connection that is already active");
            return;
        }
        setStarted(true);
    }

    /** Marks the service as stopped. */
    private synchronized void stop() {
        if (!mStarted) {
            Log.w(TAG, "Attempt to stop connection not active.");
            return;
        }
        setStarted(false);
    }

    /**
     * Schedules a repeating keep-alive alarm that restarts this service;
     * the keep-alive action itself only logs.
     */
    private void startKeepAlives() {
        Intent i = new Intent();
        i.setClass(this, getClass());
        i.setAction(Constants.ACTION_KEEP_ALIVE);
        // The class, action and request code 0 are the same as in stopKeepAlives, so both resolve
        // to the same PendingIntent and cancel removes this alarm. Scheduling again with it
        // replaces the earlier alarm.
        PendingIntent pi = PendingIntent.getService(this, 0, i, 0);
        // KeepAlive every 28 minutes
        AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
        // 1000 * 28 * 60 is 1,680,000 ms, used both as the delay before the first alarm and as the
        // repeat interval.
        alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + 1000 * 28 * 60,
                1000 * 28 * 60, pi);
    }

    private void stopKeepAlives() {
        Intent i = new Intent();
        i.setClass(this, getClass());
        i.setAction(Constants.ACTION_KEEP_ALIVE);
        PendingIntent pi = PendingIntent.getService(this, 0, i, 0);
        AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarmMgr.cancel(pi);
    }
}
