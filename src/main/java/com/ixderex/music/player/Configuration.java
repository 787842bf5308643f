/*
 * Singleton holding the player's cache and download settings, persisted in the private
 * SharedPreferences file named by PLAYERSETTINGS_PREFERENCE. Each getter reads the stored value on
 * every call and falls back to an in-memory field or a class constant when none is stored. Each
 * setter validates where it does, updates the field if it has one, and commits. Because the fields
 * are only fallbacks, a stored value wins over them until it is overwritten.
 */
package com.ixderex.music.player;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.ixderex.utils.FileUtil;
import com.ixderex.utils.LogUtil;
import com.ixderex.utils.TextUtil;

import java.io.File;
import java.io.FileNotFoundException;

public class Configuration {

    public static final String TAG = "Configuration";
    /**
     * 最小的标准码率, 字节
     */
    public final static long MINI_MP3_BUFFER_SIZE = 1024 * 512;
    /**
     * 高清的标准码率, 字节
     */
    public final static long MINI_HD_MP3_BUFFER_SIZE = 1024 * 1024;
    /**
     * 默认自动缓存收听文件
     */
    public static final boolean DEFAULT_AUTO_SAVE = false;
    /**
     * 默认缓存文件夹
     */
    public static final String DEFAULT_CACHE_PATH = Environment.getExternalStorageDirectory().getPath()
            + "/97ting/musicsdk/cache/music/";
    /**
     * 默认保存文件夹,仅限 下载 的音乐
     */
    public static final String DEFAULT_SAVE_PATH = Environment.getExternalStorageDirectory().getPath()
            + "/97ting/musicsdk/download/music/";

    /**
     * 默认本地最大缓存
     */
    public static final long DEFAULT_CACHE_SIZE = 50 * 1024 * 1024;

    /**
     * Volatile so the unsynchronized first check in getInstance sees a fully constructed object.
     */
    public static volatile Configuration mInstance;
    /**
     * Fallback for getCachePath when nothing is stored; it starts under the app's internal cache
     * directory, not DEFAULT_CACHE_PATH, and ends with a slash.
     */
    public String cachePath;
    public String savePath;
    /**
     * Fallback for getMaxCacheSize, in bytes; it starts at DEFAULT_CACHE_SIZE, 50 * 1024 * 1024 =
     * 52,428,800.
     */
    public long cacheSize;
    /**
     * Name of the preferences file; the keys below are the entries stored in it.
     */
    public final String PLAYERSETTINGS_PREFERENCE = "configuration";

    public final String PLAYERSETTINGS_AUTO_SAVE = "auto_save";
    public final String PLAYERSETTINGS_SAVE_PATH = "save_path";
    public final String PLAYERSETTINGS_CACHE_PATH = "cache_path";
    public final String PLAYERSETTINGS_MAX_CACHE_SIZE = "max_cache_size";
    public final String PLAYERSETTINGS_MINI_MP3_BUFFER_SIZE = "mini_mp3_buffer_size";
    public final String PLAYERSETTINGS_HD_MP3_BUFFER_SIZE = "hd_mp3_buffer_size";
    /**
     * Used for every preferences lookup; it is the context passed to the first getInstance call.
     */
    public Context mContext;

    public Configuration(Context context) {
        cachePath = context.getCacheDir()
                + "/97ting/musicsdk/cache/music/";
        savePath = DEFAULT_SAVE_PATH;
        cacheSize = DEFAULT_CACHE_SIZE;
        mContext = context;
    }

    /**
     * Double-checked locking: the fast path skips the lock once an instance exists, and the second
     * null check inside the lock stops two racing threads from both constructing one. The context
     * of later calls is ignored.
     */
    public static Configuration getInstance(Context context) {
        if (mInstance != null) {
            return mInstance;
        }
        synchronized (Configuration.class) {
            if (mInstance == null) {
                mInstance = new Configuration(context);
            }
        }

        return mInstance;
    }

    public void clearCache() {
        String f = getCachePath();
        // listFiles returns null when the path is not a readable directory, and nothing is deleted
        // then.
        File[] files = new File(f).listFiles();
        if (files == null)
            return;
        // Removes files and subdirectories but keeps the cache directory itself.
        for (int i = 0; i < files.length; i++) {
            if (files[i].isFile())
                files[i].delete();
            else if (files[i].isDirectory())
                FileUtil.delDirectory(files[i].getAbsolutePath());
        }


    }

    public String getCachePath() {
        SharedPreferences sp = mContext.getSharedPreferences(PLAYERSETTINGS_PREFERENCE, Context.MODE_PRIVATE);
        // A stored path wins; the cachePath field is used only when the key is absent.
        String path = sp.getString(PLAYERSETTINGS_CACHE_PATH, cachePath);
        FileUtil.createNewDirectory(path);
        return path;
    }

    public long getHDMp3BufferSize() {
        SharedPreferences sp = mContext.getSharedPreferences(PLAYERSETTINGS_PREFERENCE, Context.MODE_PRIVATE);
        // Defaults to MINI_HD_MP3_BUFFER_SIZE, 1024 * 1024 = 1,048,576 bytes.
        return sp.getLong(PLAYERSETTINGS_HD_MP3_BUFFER_SIZE, MINI_HD_MP3_BUFFER_SIZE);
    }

    public long getMaxCacheSize() {
        SharedPreferences sp = mContext.getSharedPreferences(PLAYERSETTINGS_PREFERENCE, Context.MODE_PRIVATE);
        return sp.getLong(PLAYERSETTINGS_MAX_CACHE_SIZE, cacheSize);
    }

    public long getMiniMp3BufferSize() {
        SharedPreferences sp = mContext.getSharedPreferences(PLAYERSETTINGS_PREFERENCE, Context.MODE_PRIVATE);
        // Defaults to MINI_MP3_BUFFER_SIZE, 1024 * 512 = 524,288 bytes.
        return sp.getLong(PLAYERSETTINGS_MINI_MP3_BUFFER_SIZE, MINI_MP3_BUFFER_SIZE);
    }

    public String getSavePath() {
        SharedPreferences sp = mContext.getSharedPreferences(PLAYERSETTINGS_PREFERENCE, Context.MODE_PRIVATE);
        return sp.getString(PLAYERSETTINGS_SAVE_PATH, savePath);
    }

    public boolean isAutoSave() {
        SharedPreferences sp = mContext.getSharedPreferences(PLAYERSETTINGS_PREFERENCE, Context.MODE_PRIVATE);
        return sp.getBoolean(PLAYERSETTINGS_AUTO_SAVE, DEFAULT_AUTO_SAVE);
    }

    public void setAutoSave(boolean isAuto) {
        SharedPreferences sp = mContext.getSharedPreferences(PLAYERSETTINGS_PREFERENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(PLAYERSETTINGS_AUTO_SAVE, isAuto);
        // commit writes to disk before returning and reports success; its result is ignored here.
        editor.commit();
    }

    /***
     * 设置音乐收听时缓存文件夹
     *
     * @param path
     * @throws java.io.FileNotFoundException
     */
    public void setCachePath(String path) throws FileNotFoundException {
        // Rejects empty paths before any state changes.
        if (TextUtil.isEmpty(path))
            throw new IllegalArgumentException("cache path can not be empty");

        // Normalizes to a trailing slash so file names can be appended directly: "/sdcard/cache"
        // becomes "/sdcard/cache/", and "/sdcard/cache/" stays as it is.
        if (path.endsWith("/")) {
            cachePath = path;
        } else {
            cachePath = path + "/";
        }

        // A false result aborts before the preference is written, so the stored path is left
        // unchanged.
        if (!FileUtil.createNewDirectory(cachePath))
            throw new FileNotFoundException("cachePath : " + path + " not found ");
        SharedPreferences sp = mContext.getSharedPreferences(PLAYERSETTINGS_PREFERENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(PLAYERSETTINGS_CACHE_PATH, cachePath);
        editor.commit();
    }

    /**
     * 设置本地最大缓存,(单位 byte,默认50M)
     *
     * @param size
     */
    public void setCacheSize(long size) {
        // Zero passes this check; only negative sizes are rejected.
        if (size < 0)
            throw new IllegalArgumentException("cache size must greatter than zero");
        // Updating the field as well keeps getMaxCacheSize's fallback in step with the stored
        // value.
        cacheSize = size;
        SharedPreferences sp = mContext.getSharedPreferences(PLAYERSETTINGS_PREFERENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(PLAYERSETTINGS_MAX_CACHE_SIZE, cacheSize);
        editor.commit();
    }

    public void setHDMp3BufferSize(int size) {
        SharedPreferences sp = mContext.getSharedPreferences(PLAYERSETTINGS_PREFERENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // stored as long so that getHDMp3BufferSize can read it back
        editor.putLong(PLAYERSETTINGS_HD_MP3_BUFFER_SIZE, size);
        editor.commit();
    }

    /**
     * No validation: any long, including zero or a negative value, is stored.
     */
    public void setMiniMp3BufferSize(long size) {
        SharedPreferences sp = mContext.getSharedPreferences(PLAYERSETTINGS_PREFERENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(PLAYERSETTINGS_MINI_MP3_BUFFER_SIZE, size);
        editor.commit();
    }

    /***
     * 设置音乐下载后的保存文件夹
     *
     * @param path
     * @throws java.io.FileNotFoundException
     */
    public void setSavePath(String path) throws FileNotFoundException {
        if (TextUtil.isEmpty(path))
            throw new IllegalArgumentException("save path can not be empty");

        if (path.endsWith("/")) {
            savePath = path;
        } else {
            savePath = path + "/";
        }
        // Logs the path as given, before the trailing slash is added.
        LogUtil.d(TAG, "savepath = " + path);
        // Same rule as setCachePath: the preference is written only after this check passes.
        if (!FileUtil.createNewDirectory(savePath))
            throw new FileNotFoundException("savePath : " + path + " not found ");

        SharedPreferences sp = mContext.getSharedPreferences(PLAYERSETTINGS_PREFERENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(PLAYERSETTINGS_SAVE_PATH, savePath);
        editor.commit();
    }
}
