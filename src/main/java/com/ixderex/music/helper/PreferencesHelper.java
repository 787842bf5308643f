/*
 * Wraps the private SharedPreferences file named by PREFERENCES_NAME. Its getters return fixed
 * defaults, and its setters save through apply().
 */
package com.ixderex.music.helper;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesHelper {

    public static final String PREFERENCES_NAME = "music_sdk";
    public static final String DOWNLOAD_DIRECTORY = "download_directory";

    private final SharedPreferences mPreferences;

    private PreferencesHelper(Context context) {
        mPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Builds a new wrapper on each call; every wrapper reads the same preferences file, so this
     * class keeps no state of its own.
     */
    public static PreferencesHelper getPreferences(Context context) {
        return new PreferencesHelper(context);
    }

    public int getInt(String key) {
        // A missing key reads as 0, and in getBoolean as false, so an absent key can't be told
        // apart from a stored zero.
        return mPreferences.getInt(key, 0);
    }

    public void setInt(String key, int value) {
        // apply() updates the values in memory at once and writes to disk in the background, so a
        // following get already sees the new value.
        mPreferences.edit().putInt(key, value).apply();
    }

    public boolean getBoolean(String key) {
        return mPreferences.getBoolean(key, false);
    }

    public void setBoolean(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).apply();
    }

    /** Null while no directory was chosen. */
    public String getDownloadDirectory() {
        return mPreferences.getString(DOWNLOAD_DIRECTORY, null);
    }
}
