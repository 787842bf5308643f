/*
 * Chooses where music files go, either primary external storage or an optional removable SD card,
 * and checks free space. The SD card is used only when a build property marks the device as having
 * one, the caller's Settings.Global switch selects it, and StorageManagerSmt reports a non-empty
 * path for it. In every other case paths fall back to primary external storage. The primary path
 * and the SD-card capability are read once, when the class loads.
 */
package app.music.util;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemProperties;
import android.provider.Settings;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;

import mitara.api.StorageManagerSmt;

public class StorageUtils {
    public static final String externalStoragePath = Environment.getExternalStorageDirectory()
            .getAbsolutePath();
    /**
     * A property value of 1 marks hardware support only; whether a card is inserted is checked
     * separately, on each call, by isExternalSdcardAvailable.
     */
    public static final boolean hasExternalSdcard = SystemProperties.getInt("ro.storage.exsdcard", 0) == 1;

    static {
        new StorageUtils();
    }

    public static String getExternalStoragePath() {
        return externalStoragePath;
    }

    public static File[] getStorageDirs(final String dir) {
        String sdcardPath = StorageManagerSmt.getExternalSdcardPath();
        // Without a usable card the array has one entry; with one, the card comes first, so
        // callers that walk the array in order try the card before internal storage.
        if (!hasExternalSdcard || !isExternalSdcardAvailable()) {
            return new File[]{new File(externalStoragePath, dir)};
        }
        return new File[]{new File(sdcardPath, dir),
                new File(externalStoragePath, dir)};
    }

    /**
     * @return the output path.
     */
    public static String getPathFor(final String path) {
        // Resolves the relative path against primary external storage only, whatever storage the
        // user has chosen.
        return new File(externalStoragePath, path).getAbsolutePath();
    }

    public static long getAvailableBytes(File path) {
        long size;
        try {
            StatFs statFs = new StatFs(path.getPath());
            // Free space is available blocks times block size, for example 1000 blocks of 4096
            // bytes give 4,096,000 bytes. Both factors are longs, so the product does not overflow
            // int.
            long blockSize = statFs.getBlockSize();
            final long availableBlocks = statFs.getAvailableBlocks();
            size = availableBlocks * blockSize;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            // StatFs rejects an unusable path with IllegalArgumentException, which is reported as
            // -1.
            size = -1;
        }
        return size;
    }

    public static String getExternalSdcardPath() {
        return StorageManagerSmt.getExternalSdcardPath();
    }

    public static boolean isExternalSdcardAvailable() {
        String externalPath = StorageManagerSmt.getExternalSdcardPath();
        return !TextUtils.isEmpty(externalPath);
    }

    public static boolean prepareTempDir(File storageDir) {
        try {
            // Creates the temp directory under the given root and puts a .nomedia file in it so
            // media scanning skips it; an existing .nomedia keeps the result true.
            File tempDir = new File(storageDir, "/smartisan/music/temp");
            boolean ret = FileUtils.ensureDirectory(tempDir.getAbsolutePath());
            if (ret) {
                File nomedia = new File(tempDir, ".nomedia");
                if (!nomedia.exists()) {
                    ret = nomedia.createNewFile();
                }
            }
            return ret;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean isInExternalStorage(File file) {
        String absPath = file.getAbsolutePath();
        // Plain prefix comparison of absolute paths; the file does not have to exist.
        return absPath.startsWith(externalStoragePath);
    }

    public static boolean hasEnoughSpace(File destPath) {
        long availableBytes = StorageUtils.getAvailableBytes(destPath);
        // The threshold is 100 MiB (104,857,600 bytes), and the -1 returned for a failed StatFs
        // falls below it, so an unreadable path counts as lacking space.
        long threshold = 100L * 1024L * 1024L;
        return availableBytes > threshold;
    }

    public static String getMediaRwRoot() {
        return "/mnt/media_rw/";
    }

    /**
     * preference names the caller's Settings.Global switch, and the path is resolved against
     * whichever root the switch and card state select.
     */
    public static File getStorageFile(Context context, String preference, String path) {
        ContentResolver contentResolver = context.getContentResolver();
        File destPath;
        if (!hasExternalSdcard) {
            destPath = new File(externalStoragePath, path);
        } else {
            boolean isChecked = Settings.Global.getInt(
                    contentResolver, preference, 0) == 1;
            if (!isChecked || !isExternalSdcardAvailable()) {
                destPath = new File(externalStoragePath, path);
            } else {
                String externalSdcardPath = getExternalSdcardPath();
                destPath = new File(externalSdcardPath, path);
            }
        }
        return destPath;
    }

    /**
     * Makes the same choice as getStorageFile but returns the chosen root itself.
     */
    public static File getStorageDir(Context context, String preference) {
        ContentResolver contentResolver = context.getContentResolver();
        File destPath;
        if (!hasExternalSdcard) {
            destPath = new File(externalStoragePath);
        } else {
            boolean isChecked = Settings.Global.getInt(
                    contentResolver, preference, 0) == 1;
            if (!isChecked || !isExternalSdcardAvailable()) {
                destPath = new File(externalStoragePath);
            } else {
                String externalSdcardPath = getExternalSdcardPath();
                destPath = new File(externalSdcardPath);
            }
        }
        return destPath;
    }

    /**
     * Returns 1 only when the card is supported, selected through storage_path_music and present,
     * and 0 otherwise. A removed card therefore reads as 0 even while the stored choice is 1.
     */
    public static int getStoragePathType(Context context) {
        if (!hasExternalSdcard) {
            return 0;
        }
        ContentResolver resolver = context.getContentResolver();
        boolean selectExternal = Settings.Global.getInt(resolver,
                "storage_path_music", 0) == 1;
        if (!selectExternal || !isExternalSdcardAvailable()) {
            return 0;
        } else {
            return 1;
        }
    }

    public static void setStoragePathType(Context context, int type) {
        ContentResolver resolver = context.getContentResolver();
        // Stores the raw type; getStoragePathType compares it with 1, so any other value means
        // primary storage.
        Settings.Global.putInt(resolver, "storage_path_music", type);
    }
}
