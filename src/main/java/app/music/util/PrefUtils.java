/*
 * Thin wrappers over SharedPreferences. The typed getters return the caller's default when a key
 * is absent, and each putter opens an editor, writes one key and applies it. Two app flags, data
 * initialisation and permission to use the network, live in a private preferences file named after
 * the package.
 */
package app.music.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefUtils {

    public static int getInt(SharedPreferences sharedPreferences, String key, int defaultValue) {
        return sharedPreferences.getInt(key, defaultValue);
    }

    /**
     * Writes data_init_flag to the package-named file; isDataInit reads the same key from the same
     * file and returns false before the first write.
     */
    public static void setDataInitFlag(Context context, boolean flag) {
        SharedPreferences shared = context.getSharedPreferences(
                context.getPackageName(), Context.MODE_PRIVATE);
        PrefUtils.putBoolean(shared, "data_init_flag", flag);
    }

    public static boolean isDataInit(Context context) {
        SharedPreferences shared = context.getSharedPreferences(
                context.getPackageName(), Context.MODE_PRIVATE);
        return PrefUtils.getBoolean(shared, "data_init_flag", false);
    }

    public static boolean getBoolean(SharedPreferences sharedPreferences, String key, boolean defaultValue) {
        return sharedPreferences.getBoolean(key, defaultValue);
    }

    public static String getString(SharedPreferences sharedPreferences, String key, String defaultValue) {
        return sharedPreferences.getString(key, defaultValue);
    }

    public static long getLong(SharedPreferences sharedPreferences, String key, long defaultValue) {
        return sharedPreferences.getLong(key, defaultValue);
    }

    public static void putString(SharedPreferences sharedPreferences, String key, String value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        // apply updates the in-memory values at once and writes to disk asynchronously, so a read
        // right after sees the new value but the write reports no failure.
        editor.apply();
    }

    public static void putInt(SharedPreferences sharedPreferences, String key, int value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public static void putBoolean(SharedPreferences sharedPreferences, String key, boolean value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public static void putLong(SharedPreferences sharedPreferences, String key, long value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(key, value);
        editor.apply();

    }

    public static boolean isNetFlowAllowed(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        // Network use counts as refused until allow_to_use_net_flow has been stored as true.
        return PrefUtils.getBoolean(sharedPreferences, "allow_to_use_net_flow", false);
    }
}
