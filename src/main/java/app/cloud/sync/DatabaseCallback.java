/*
 * Hooks for database lifecycle events that only write a debug log line when Logger.enabled is set.
 * None of them reads or changes the database or context it is given.
 */
package app.cloud.sync;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import app.music.util.Logger;

public class DatabaseCallback {

    public static final String TAG = "d";

    public void onOpen(final Context context, final SQLiteDatabase db) {
        if (Logger.enabled)
            Log.d(TAG, "onOpen");
    }

    public void onPostCreate(final Context context, final SQLiteDatabase db) {
        if (Logger.enabled)
            Log.d(TAG, "onPostCreate");
    }

    public void onPreCreate(final Context context, final SQLiteDatabase db) {
        if (Logger.enabled)
            Log.d(TAG, "onPreCreate");
    }

    /**
     * Both version numbers are logged so an upgrade can be traced; no schema work happens here.
     */
    public void onUpgrade(final Context context, final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        if (Logger.enabled)
            Log.d(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion);
    }
}
