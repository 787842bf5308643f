/*
 * An IntentService, so onHandleIntent runs on a worker thread. It writes false under hasKillByBoot
 * in private preferences named after the package.
 */
package com.mitara.music.data;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * Resets the "killed by boot" flag after the device has booted.
 */
public class BootInitService extends IntentService {

    public BootInitService() {
        super("BootInitService");
    }
    @Override
    public void onHandleIntent(Intent intent) {
        SharedPreferences sp = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("hasKillByBoot", false);
		// apply writes to disk asynchronously, so the worker thread is not held up by the write.
		editor.apply();
    }

}
