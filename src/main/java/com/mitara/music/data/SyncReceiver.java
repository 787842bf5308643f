/*
 * Relays each received broadcast to SyncService by starting that service with an intent carrying
 * the same action.
 */
package com.mitara.music.data;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SyncReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Only the action is copied, so extras and data on the received intent never reach the
        // service.
        Intent serviceIntent = new Intent(intent.getAction());
        serviceIntent.setClass(context, SyncService.class);
        context.startService(serviceIntent);
    }
}
