/*
 * Downloads an audio file over HTTP into a local file and reports start, progress, completion and
 * failure through a listener. It can resume from mDownloadSize using a Range header. run() is the
 * entry point: under a class-wide lock it refuses to start a task that is running, finished,
 * cancelled or stopped, rejects an empty URL, trims the cache folder and then calls download().
 * download() reads the body in chunks and writes each one at its absolute offset with
 * RandomAccessFile. It checks the cancel flag between steps, so a cancel from another thread takes
 * effect at the next check. cancelTask, stopTask, resume and startTask only set flags that run and
 * download read.
 */
package com.ixderex.music.player;

import android.content.Context;

import com.ixderex.music.SDKEngine;
import com.ixderex.music.cancel.Cancelable;
import com.ixderex.music.net.HttpRequestHelper;
import com.ixderex.utils.FileUtil;
import com.ixderex.utils.LogUtil;
import com.ixderex.utils.TextUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;

/**
 * 音频下载
 */
public class MusicDownloadTask implements Cancelable, Runnable {

    public static final String TAG = MusicDownloadTask.class.getSimpleName();

    public static final int KB = 1024;

    /**
     * Each read from the response stream takes at most 10 × 1024 = 10240 bytes.
     */
    public static final int BUFFER_SIZE = 10 * KB;

    /**
     * Passed to FileUtil.removeOldFiles together with the cache path when the cache folder is
     * trimmed.
     */
    public static final String TAG_SUFFIX = ".player_cache";

    public static final String TAG_RANGE = "RANGE";

    public Context mContext;

    /**
     * Every callback is made on the thread that executes run(), because run and download invoke
     * the listener directly.
     */
    public interface MusicDownloadTaskListener {

        void taskStarted(MusicDownloadTask downloadTask);

        /**
         * downloaded is the absolute byte offset reached, including bytes from earlier runs, and
         * countLength is mSongSize.
         */
        void taskProgress(MusicDownloadTask downloadTask, long downloaded, long countLength);

        void taskCompleted(MusicDownloadTask downloadTask, Object info);

        void taskFailed(MusicDownloadTask downloadTask, Throwable error);

        /**
         * Called only from run(), when download() throws while mIsCanceled is set.
         */
        void taskCancelled(MusicDownloadTask downloadTask, Object info);

    }

    public MusicDownloadTaskListener listener;

    public String mName;

    //下载保存地址
    public String mTempFile;

    //是否断点续传
    public boolean mIsResume;

    //是否下载完成
    public boolean mIsFinished;

    //是否正在下载
    public boolean mIsRunning;

    //是否取消下载
    public volatile boolean mIsCanceled;

    //是否停止下载
    public volatile boolean mIsStopped;

    //下载任务的优先级 默认：0
    public int priority;

    //服务器返回的下载大小
    public long mContentSize;

    //源文件的大小
    public long mSongSize;

    //已经下载文件的大小
    public long mDownloadSize;

    public long timeStamp;
    public String mDownloadUrl;
    public int resetNum = 0;

    /**
     * mIsResume starts false, so the first run downloads from scratch. mName stays null until
     * setName is called.
     */
    public MusicDownloadTask(Context context, String downloadUrl, String savePath,
                             MusicDownloadTaskListener listener) {
        mContext = context;
        mIsResume = false;
        priority = 0;
        this.mDownloadUrl = downloadUrl;
        this.listener = listener;
        mTempFile = savePath;
        mIsCanceled = false;
    }

    /**
     * 检查下载缓存
     */
    private void checkCacheFolder() {
        // Compares the total size of the cache directory with the configured maximum. With a 200
        // MB maximum and a 210 MB directory, removeOldFiles is called with a target of 100 MB.
        Configuration config = Configuration.getInstance(SDKEngine.getInstance().getContext());
        long cacheSize = FileUtil.getDirLength(config.getCachePath());
        if (config.getMaxCacheSize() < cacheSize) {
            LogUtil.i(TAG, Thread.currentThread().getName() + ", " + getName() + ", checkCacheFolder");
            FileUtil.removeOldFiles(config.getCachePath(), config.getMaxCacheSize() / 2, TAG_SUFFIX);
        }
    }

    /**
     * 下载
     *
     * @throws IOException
     */
    private void download() throws IOException {
        File tempFile = new File(mTempFile);
        // The parent directory is created first so that the RandomAccessFile opened later can
        // create the file.
        FileUtil.createNewDirectory(tempFile.getParentFile());

        if (isCancel()) {
            return;
        }

        LogUtil.v(TAG, Thread.currentThread().getName() + ", download() ---> begin");
        HttpURLConnection httpConnection = HttpRequestHelper.openGetConnection(this.mContext, this.mDownloadUrl);
        if (isCancel()) {
            return;
        }

        // Resuming needs all three conditions. With mDownloadSize = 51200 the header becomes
        // "bytes=51200-". The header must be added before getResponseCode, because that call sends
        // the request.
        if (tempFile.exists() && this.mIsResume && mDownloadSize > 0) {
            //断点 下载
            String range = "bytes=" + mDownloadSize + "-";
            httpConnection.addRequestProperty("Range", range);
            LogUtil.d(TAG, Thread.currentThread().getName() + ", download range:" + range);
        } else {
            // 删除缓存 下载
            if (tempFile.exists()) {
                tempFile.delete();
            }
            if (this.listener != null) {
                this.listener.taskStarted(this);
            }
        }

        InputStream inputStream = null;
        RandomAccessFile output = null;

        int responseCode;
        byte[] buffer;
        int count;

        long lastTime = 0;
        long current;
        try {
            if (isCancel()) {
                return;
            }

            //服务器返回的http错误码
            responseCode = httpConnection.getResponseCode();
            if (isCancel()) {
                return;
            }
            // A full response means the server sent the whole file, so writing starts over.
            if (responseCode == HttpURLConnection.HTTP_OK && mDownloadSize > 0) {
                mDownloadSize = 0;
            }

            //服务器返回的文件大小(+下载大小，即是文件的总大小)
            long len = httpConnection.getContentLength();
            // HttpURLConnection returns -1 when the length is unknown, and that also lands here.
            if (len <= 0) {
                if (this.listener != null) {
                    this.listener.taskFailed(this, new Throwable("HttpContentLength = 0"));
                }
                // Setting the cancel flag makes later isCancel checks and later run() calls stop
                // early after this failure.
                mIsCanceled = true;
                return;
            } else {
                mContentSize = len;
                mSongSize = mDownloadSize + mContentSize;
                LogUtil.i(TAG, Thread.currentThread().getName() + ", song file size:" + mSongSize);
            }

            if (isCancel()) {
                return;
            }

            if (responseCode == HttpURLConnection.HTTP_FORBIDDEN) {
                if (this.listener != null) {
                    this.listener.taskFailed(this, new Throwable("get forbidden url,can't get content!!"));
                }
                mIsCanceled = true;
                return;
            }
            if (responseCode == HttpURLConnection.HTTP_BAD_METHOD) {
                if (this.listener != null) {
                    this.listener.taskFailed(this, new Throwable("get unvailable url,can't get content!!"));
                }
                mIsCanceled = true;
                return;
            }

            if (isCancel()) {
                return;
            }
            //输入输出流和文件流
            inputStream = httpConnection.getInputStream();
            if (isCancel()) {
                return;
            }
            output = new RandomAccessFile(mTempFile, "rw");

            // 读输入流并写入文件流
            if (!this.mIsResume) {
                // Preallocates the whole file only for a fresh download. A resumed file keeps its
                // existing length.
                output.setLength(mSongSize);
            }
            buffer = new byte[BUFFER_SIZE];
            while (!isCancel() && mSongSize >= mDownloadSize) {
                count = inputStream.read(buffer);
                if (isCancel()) {
                    return;
                }
                // A read count of -1 marks the end of the stream. Any non-negative count writes
                // and continues.
                if (count >= 0) {
                    // Seeking to mDownloadSize places each chunk at its absolute offset, so
                    // resumed bytes follow the earlier ones.
                    output.seek(mDownloadSize);
                    output.write(buffer, 0, count);
                    mDownloadSize += count;
                    current = System.currentTimeMillis();
                    // Progress is throttled to at most about once per second, plus the final
                    // chunk. A chunk arriving 400 ms after the last report produces no callback
                    // unless it completes the file.
                    if (mDownloadSize >= mSongSize || (current - lastTime) > 1000) {
                        lastTime = current;
                        if (!isCancel() && this.listener != null) {
                            this.listener.taskProgress(this, mDownloadSize, mSongSize);
                        }
                    }
                    continue;
                }
                //完成下载
                if (!isCancel() && this.listener != null) {
                    this.listener.taskCompleted(this, null);
                }
                break;
            }
            LogUtil.i(TAG, Thread.currentThread().getName() + ", MusicDownloadTask while end");

        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            onError(e);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            onError(e);
        } catch (IOException e) {
            e.printStackTrace();
            onError(e);
        } catch (Exception e) {
            e.printStackTrace();
            onError(e);
        } finally {
            try {
                if (httpConnection != null) {
                    httpConnection.disconnect();
                }
                if (output != null) {
                    output.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The finished flag is set from the byte counts alone once a size is known, however the loop ended.
            if (mSongSize > 0 && mDownloadSize >= mSongSize) {
                mIsFinished = true;
            }
            // Only stopTask sets mIsStopped, so a stopped task loses its partial file, while a
            // merely cancelled one keeps it for resume().
            if (this.isStopped()) {
                FileUtil.deleteFile(mTempFile);
            }
        }

        LogUtil.v(TAG, Thread.currentThread().getName() + ", download() ---> end");
    }

    /**
     * Failures after a cancel are suppressed so that a cancelled task does not also report
     * failure.
     */
    private void onError(Throwable e) {
        if (!isCancel()) {
            if (this.listener != null) {
                this.listener.taskFailed(this, e);
            }
        }
    }

    /**
     * Only raises the flag. download notices it at its next isCancel check, and the file on disk
     * is kept.
     */
    public boolean cancelTask() {
        LogUtil.i(TAG, Thread.currentThread().getName() + ", " + getName() + ", cancelTask");
        mIsCanceled = true;
        return true;
    }

    public String getFilename() {
        return mTempFile;
    }

    public String getName() {
        return mName;
    }

    /**
     * Logs every time it is queried while cancelled, which happens many times during one download.
     */
    @Override
    public boolean isCancel() {
        if (mIsCanceled) {
            LogUtil.i(TAG, Thread.currentThread().getName() + ", " + getName() + ", canceled");
        }
        return mIsCanceled;
    }

    public boolean isFinished() {
        return mIsFinished;
    }

    public boolean isStopped() {
        if (mIsStopped) {
            LogUtil.i(TAG, Thread.currentThread().getName() + ", " + getName() + ", stoped");
        }
        return mIsStopped;
    }

    /**
     * Lets the next run() continue from mDownloadSize with a Range header. run still returns early
     * if the task is running, finished or stopped.
     */
    public void resume() {
        mIsResume = true;
        mIsCanceled = false;
    }

    @Override
    public void run() {
        LogUtil.i(TAG, Thread.currentThread().getName() + ", " + getName() + ", 启动缓冲线程");
        // The lock is the class object, so the check-and-set is serialized across every task. The
        // same task cannot run twice at once.
        synchronized (MusicDownloadTask.class) {
            if (mIsRunning || mIsFinished || mIsCanceled || mIsStopped) {
                return;
            } else {
                mIsRunning = true;
            }
        }
        if (TextUtil.isEmpty(mDownloadUrl)) {
            if (!mIsCanceled) {
                if (null != listener) {
                    listener.taskFailed(this, new Exception(" url is null "));
                }
            }
            return;
        }

        checkCacheFolder();
        try {
            // Cleared before each attempt. The finally block in download sets it again only when
            // the byte counts show the whole file.
            mIsFinished = false;
            download();
        } catch (Throwable e) {
            if (null != listener) {
                if (mIsCanceled) {
                    listener.taskCancelled(this, e);
                } else {
                    listener.taskFailed(this, e);
                }
            }
        }
        // Cleared once download returns or throws, so the task can run again, for example after
        // resume().
        mIsRunning = false;
    }

    public void setName(String streamName) {
        mName = streamName;
    }

    /**
     * Clears only the cancel flag. A stopped task still has mIsStopped set and will not run.
     */
    public void startTask() {
        mIsCanceled = false;
    }

    /**
     * No method of this class clears mIsStopped, so after this call run() always returns at its
     * guard.
     */
    public boolean stopTask() {
        LogUtil.i(TAG, Thread.currentThread().getName() + ", " + getName() + ", stopTask");
        mIsCanceled = true;
        mIsStopped = true;
        return true;
    }

    public void setListener(MusicDownloadTaskListener listener) {
        this.listener = listener;
    }
}
