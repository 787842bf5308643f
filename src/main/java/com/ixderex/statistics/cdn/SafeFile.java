/*
 * Wraps a File with helpers that create a directory or an empty file, making two attempts each and
 * logging failures. ensureDirectory and ensureFile share retryCount, fallbackUsed and noRetry.
 * When called with isFallback true after both attempts fail, they count a retry, consult
 * shouldFallback, and on a failed fallback restore the file they started with. A blank path sets
 * noRetry, which skips that retry step entirely. moveTo creates the destination's parent directory
 * before renaming.
 */
package com.ixderex.statistics.cdn;

import app.music.util.Logger;
import com.ixderex.tmead.util.CodecUtil;

import java.io.File;
import java.io.IOException;

/**
 * 增加文件重试功能的File封装
 * 目前主要是提供最多查找三次的功能，第一次增加重试，后续是fallback策略（废弃）
 *
 */
public class SafeFile {

    /**
     * Public and reassignable by the fallback step; getFile returns whatever it currently holds.
     */
    public File file;
    public boolean fallbackUsed = false;
    /**
     * Counts retries across all calls on this instance; once it reaches MAX_RETRY_COUNT the retry
     * branch is skipped for the life of the object.
     */
    public int retryCount = 0;
    public boolean noRetry = false;
    private static final int MAX_RETRY_COUNT = 3;

    public SafeFile(File file) {
        this.file = file;
        // getPath is called on the argument, so a null File throws NullPointerException here.
        noRetry = CodecUtil.isBlank(this.file.getPath());
    }

    public SafeFile(String path) {
        file = new File(path);
        noRetry = CodecUtil.isBlank(path);
    }

    /**
     * Probes writability by creating and deleting a marker file in the given directory; it is used
     * only for the diagnostic logged when createNewFile fails. A leftover marker makes
     * createNewFile return false, so the probe then reports false.
     */
    private boolean canWriteDirectory(String path) {
        File file = new File(path + "/createNewFileTest.tmp");
        boolean result = false;
        try {
            result = file.createNewFile();
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
            Logger.e("QFile", e);
            result = false;
        }
        return result;
    }

    private boolean shouldFallback() {
        return false;
    }

    public File getFile() {
        return file;
    }

    /**
     * The parent is ensured with isFallback false, so moving never consumes retries; renameTo's
     * result is returned as is.
     */
    public boolean moveTo(SafeFile destFile) {
        if (destFile != null) {
            destFile.getParentFile().ensureDirectory(false);
            return file.renameTo(destFile.getFile());
        } else {
            return false;
        }
    }

    public boolean ensureDirectory(boolean isFallback) {

        // Up to two attempts; returns true as soon as the directory exists, whether it already did
        // or mkdirs made it. The result of mkdirs is ignored in favour of re-checking exists.
        for (int i = 0; i < 2; i++) {
            try {
                if (!file.exists()) {
                    file.mkdirs();
                } else {
                    return true;
                }
                if (file.exists()) {
                    return true;
                }
            } catch (Exception e) {
                Logger.e("QFile", e);
            }
        }
        // Runs only when retries are allowed, the caller asked for fallback, none has been used
        // and fewer than three retries were made; the nested call passes false, so it cannot enter
        // this branch again.
        if (!noRetry && isFallback && !fallbackUsed && retryCount < MAX_RETRY_COUNT) {
            retryCount++;
            File retryFile = file;
            if (shouldFallback()) {
                fallbackUsed = true;
                if (ensureDirectory(false)) {
                    return true;
                } else {
                    // Restores the file saved before the fallback attempt.
                    file = retryFile;
                }
            }
        }
        return false;
    }

    public boolean ensureDirectory() {
        return ensureDirectory(true);
    }

    public boolean ensureFile(boolean isFallback) {
        // Only an existing directory takes the directory path; anything else, including a path
        // that does not exist yet, is treated as a file.
        if(file.isDirectory()){
            return ensureDirectory(isFallback);
        }else {
            for (int i = 0; i < 2; i++) {
                boolean retryCreate = false;
                boolean result = false;

                boolean fileExists = file.exists();
                Logger.i("QFile", "createNewFile isFileExists:" + fileExists);
                // Check and create parent dir if it's not exist.
                File parentFile = file.getParentFile();
                // An existing file is deleted and then recreated, so success always leaves a fresh
                // empty file; e.g. an existing 10-byte file is deleted and createNewFile returns
                // true. If deletion fails, retryCreate stays false and this pass makes no file.
                if (fileExists) {
                    try {
                        retryCreate = file.delete();
                    } catch (Exception e) {
                        Logger.e("QFile", e);
                    }
                } else {
                    retryCreate = true;
                    if (parentFile != null) {
                        try {
                            // The result of mkdirs is ignored; a parent that is still missing
                            // surfaces as an IOException from createNewFile below.
                            parentFile.mkdirs();
                        } catch (Exception e) {
                            Logger.e("QFile", e);
                        }
                    } else {
                        Logger.e("QFile", "parentFile is null");
                    }
                }
                if (retryCreate) {
                    try {
                        result = file.createNewFile();
                    } catch (IOException e) {
                        // The diagnostic carries the probe result as "true" or "false", or this
                        // text when the file has no parent.
                        String writeTestPath = "parentFile is null";
                        if (parentFile != null) {
                            writeTestPath = canWriteDirectory(parentFile.getPath()) + "";
                        }
                        Logger.e("QFile", "createNewFile error! path:" + file.getPath() + " canWrite:" + file.canWrite() + " canRead:" + file.canRead() + " createNewFileTest:" + writeTestPath);
                        Logger.e("QFile", e);
                        result = false;
                    }
                }

                if (result) {
                    return true;
                }
            }
            // Same retry gating as in ensureDirectory.
            if (!noRetry && isFallback && !fallbackUsed && retryCount < MAX_RETRY_COUNT) {
                retryCount++;
                File retryFile = file;
                if (shouldFallback()) {
                    fallbackUsed = true;
                    if (ensureFile(false)) {
                        return true;
                    } else {
                        file = retryFile;
                    }
                }
            }
            return false;
        }
    }

    public boolean ensureFile() {
        return ensureFile(true);
    }

    public boolean exists() {
        return file.exists();
    }

    public boolean delete() {
        return file.delete();
    }

    /**
     * Requires the file to have a parent: a null parent reaches the File constructor, whose
     * getPath call then throws.
     */
    public SafeFile getParentFile() {
        return new SafeFile(file.getParentFile());
    }

    @Override
    public String toString() {
        return file.toString();
    }
}
