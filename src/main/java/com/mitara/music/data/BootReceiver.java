/*
 * Starts BootInitService for every broadcast delivered to it, without checking the intent's
 * action.
 */
package com.mitara.music.data;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootReceiver extends BroadcastReceiver {
    public BootReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, BootInitService.class));
    }
}
