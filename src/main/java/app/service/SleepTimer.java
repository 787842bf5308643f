/*
 * Runs a sleep timer with two exact alarms aimed at the music service: one slows playback and one
 * stops it. The stop moment is stored in SharedPreferences. The alarms and the stored end time
 * both use the elapsedRealtime clock, so getRemainingTime subtracts the current elapsedRealtime
 * from it. schedule calls stop first, so a new timer replaces any pending one.
 */
package app.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;

import com.mitara.music.service.SmartisanMusicService;

public class SleepTimer {
    public Context mContext;
    public SharedPreferences mPrefs;
    public AlarmManager mAlarmManager;

    public SleepTimer(Context context, SharedPreferences preferences) {
        this.mContext = context;
        this.mPrefs = preferences;
        this.mAlarmManager = (AlarmManager) this.mContext.getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * Stores now plus the delay, not the delay itself. stop passes -1, which leaves an end time
     * one millisecond in the past.
     */
    public final void saveEndTime(long delay) {
        SharedPreferences.Editor ed = this.mPrefs.edit();
        ed.putLong("sleepmode_end_time", SystemClock.elapsedRealtime() + delay);
        ed.apply();
    }

    public void schedule(long delay) {
        stop();
        long triggerTime = SystemClock.elapsedRealtime() + delay;
        PendingIntent pendingIntent = createStopIntent();
        this.mAlarmManager.setExact(2, triggerTime, pendingIntent);
        saveEndTime(delay);

        // Start slowing down playback one minute before the stop, or right away for shorter delays.
        long slowDownTime = delay > 60000 ? triggerTime - 60000 : triggerTime - delay;
        PendingIntent mSlowDownIntent = createSlowDownIntent();
        // A delay of 300000 ms puts the slow-down 240000 ms from now. A delay of 30000 ms puts it
        // at the current time, so it fires at once.
        this.mAlarmManager.setExact(2, slowDownTime, mSlowDownIntent);
    }

    public long getRemainingTime() {
        long timeLeft = getEndTime() - SystemClock.elapsedRealtime();
        // A past or cleared end time gives -1. An end time of 100000 with a current time of 40000
        // gives 60000.
        return timeLeft > 0 ? timeLeft : -1;
    }

    public final long getEndTime() {
        return this.mPrefs.getLong("sleepmode_end_time", -1);
    }

    public final PendingIntent createStopIntent() {
        Intent intent = new Intent();
        intent.setClass(this.mContext, SmartisanMusicService.class);
        intent.setAction("com.mitara.music.stop_play");
        return PendingIntent.getService(this.mContext, 0, intent, PendingIntent.FLAG_IMMUTABLE);
    }

    public void stop() {
        cancelAlarms();
        saveEndTime(-1);
    }

    /**
     * Both intents use request code 0 but differ in action, so they are separate PendingIntents
     * and each must be cancelled. Rebuilding an equal intent is what lets cancel match the
     * scheduled alarm.
     */
    public void cancelAlarms() {
        PendingIntent stopPendingIntent = createStopIntent();
        this.mAlarmManager.cancel(stopPendingIntent);
        PendingIntent slowDownPendingIntent = createSlowDownIntent();
        this.mAlarmManager.cancel(slowDownPendingIntent);
    }

    public final PendingIntent createSlowDownIntent() {
        Intent intent = new Intent();
        intent.setClass(this.mContext, SmartisanMusicService.class);
        intent.setAction("com.mitara.music.slow_down_play");
        return PendingIntent.getService(this.mContext, 0, intent, PendingIntent.FLAG_IMMUTABLE);
    }
}
