package com.ixderex.music.player;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;

import androidx.annotation.Keep;

import com.ixderex.music.SDKEngine;
import com.ixderex.music.cache.CacheManager;
import com.ixderex.music.manager.Job;
import com.ixderex.music.manager.StreamPlayerThreadPool;
import com.ixderex.music.model.User;
import com.ixderex.utils.LogUtil;

import java.io.FileInputStream;
import java.io.IOException;

@Keep
public class LocalPlayer {
    public static final String TAG = "LocalPlayer";

    /**
     * Playback states kept in mStatus: 0 not started, 1 stopped, 2 playing, 3 paused.
     */
    public static final int NOT_STARTED = 0;
    public static final int STOPPED = NOT_STARTED + 1;
    public static final int PLAYING = STOPPED + 1;
    public static final int PAUSED = PLAYING + 1;
    /**
     * Retry counter shared by the cache callbacks' IOException paths; retrying while it is at most
     * 3 gives up to four retries, five attempts in all, and both success and the final error set
     * it back to 0.
     */
    public int resetPreparePlayer = 0;

    public interface OnPreparedListener {
        void onPrepared();
    }

    public interface OnErrorListener {
        boolean onError(int what, int extra);
    }

    public interface OnCompletionListener {
        void onCompletion();
    }

    public interface OnBufferingUpdateListener {
        void onBufferingUpdate(int percent);
    }

    public OnBufferingUpdateListener mOnBufferingUpdateListener;
    public OnCompletionListener mOnCompletionListener;
    public OnErrorListener mOnErrorListener;
    public OnPreparedListener mOnPreparedListener;

    /**
     * Replaced by a new instance whenever mErrorListener runs, so a player obtained earlier from
     * getMediaPlayer may since have been released.
     */
    public MediaPlayer mMediaPlayer = new MediaPlayer();
    /**
     * Set true only by mPreparedlistener; cleared by reset, release and each error path.
     */
    public boolean mIsInitialized = false;
    /**
     * Set by mErrorListener and cleared only by reset, so after an error duration, position and
     * seek return -1 until the next data source is set.
     */
    public boolean mHasError = false;
    public int mStatus = NOT_STARTED;
    public Context mContext;

    /**
     * The most recent load request, cancelled and replaced by each setDataSourceAsync call.
     */
    public Job mPrepareJob;


    public MediaPlayer.OnCompletionListener mCompletionListener = new MediaPlayer.OnCompletionListener() {

        @Override
        public void onCompletion(MediaPlayer mp) {
            if (mOnCompletionListener != null) {
                mOnCompletionListener.onCompletion();
            }
        }

    };

    public MediaPlayer.OnPreparedListener mPreparedlistener = new MediaPlayer.OnPreparedListener() {

        @Override
        public void onPrepared(MediaPlayer mp) {
            // Marks the player ready before telling the caller, so duration already works inside
            // onPrepared.
            mIsInitialized = true;
            if (mOnPreparedListener != null) {
                mOnPreparedListener.onPrepared();
            }
        }

    };

    public MediaPlayer.OnBufferingUpdateListener mBufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {

        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            if (mOnBufferingUpdateListener != null) {
                mOnBufferingUpdateListener.onBufferingUpdate(percent);
            }
        }

    };

    public MediaPlayer.OnErrorListener mErrorListener = new MediaPlayer.OnErrorListener() {

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            mHasError = true;
            // Whatever the error, the player is released and replaced by a fresh one with no
            // listeners, on which the wake mode is restored.
            mIsInitialized = false;
            mMediaPlayer.release();
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setWakeMode(mContext, PowerManager.PARTIAL_WAKE_LOCK);

            // The result reaches MediaPlayer only when MediaPlayer itself invoked this; calls from
            // setDataSource discard it. It is true when no caller listener is set, otherwise the
            // caller's answer.
            return mOnErrorListener == null || mOnErrorListener.onError(what, extra);
        }
    };

    public LocalPlayer(Context context) {
        mContext = context;
        // A partial wake lock keeps the CPU running during playback with the screen off; the error
        // path reapplies it to each replacement player.
        mMediaPlayer.setWakeMode(mContext, PowerManager.PARTIAL_WAKE_LOCK);
    }

    /**
     * Runs on a pool thread inside job; each isCancel check lets a newer request win, leaving this
     * player reset with no data source.
     */
    private void setDataSource(final Job job, final String path) {
        LogUtil.d(TAG, "+++setDataSourceAsync,path:" + path);
        try {
            // Returns the player to its idle state, which setDataSource requires, and clears both
            // flags.
            reset();


            // Listeners are attached on every load because an earlier error may have swapped in a
            // fresh player that has none.
            mMediaPlayer.setOnPreparedListener(mPreparedlistener);
            mMediaPlayer.setOnCompletionListener(mCompletionListener);
            mMediaPlayer.setOnErrorListener(mErrorListener);
            mMediaPlayer.setOnBufferingUpdateListener(mBufferingUpdateListener);

            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            if (job.isCancel()) {
                return;
            }
            if (!path.startsWith("content://")) {
                CacheManager.getInstance().getFile(path, new CacheManager.GetFileCallback() {
                    @Override
                    public void onStart(FileInputStream fd, long fileLength) {

                    }

                    @Override
                    public void onError(int code, String msg) {
                        // Checked in each callback because a newer setDataSourceAsync may have
                        // cancelled this job meanwhile.
                        if (job.isCancel()) {
                            return;
                        }

                        mIsInitialized = false;
                        // The cache's failure code is passed as extra, under CacheStatus.WHAT.
                        mErrorListener.onError(mMediaPlayer, CacheStatus.WHAT, code);
                    }

                    @Override
                    public void onComplete(FileInputStream fd, long fileLength) {
                        if (job.isCancel()) {
                            return;
                        }

                        User user = SDKEngine.getInstance().getUser();
                        // The descriptor is used only when the current user is a VIP; anyone else,
                        // including no user at all, gets NOT_VIP_USER.
                        if (user != null && user.isVip()) {
                            try {
                                // Plays the whole file: offset 0 and length fileLength, as
                                // reported by the cache.
                                mMediaPlayer.setDataSource(fd.getFD(), 0, fileLength);
                                mMediaPlayer.prepareAsync();
                            } catch (IOException e) {
                                if (resetPreparePlayer <= 3) {
                                    resetPreparePlayer++;
                                    // Retries by calling itself with the same descriptor. Example:
                                    // failures at counts 0, 1, 2 and 3 retry, and the failure at 4
                                    // reports IO_EXCEPTION.
                                    onComplete(fd, fileLength);
                                    return;
                                } else {
                                    mIsInitialized = false;
                                    mErrorListener.onError(mMediaPlayer, CacheStatus.WHAT, CacheStatus.IO_EXCEPTION);
                                }
                            }
                            resetPreparePlayer = 0;
                        } else {
                            mIsInitialized = false;
                            mErrorListener.onError(mMediaPlayer, CacheStatus.WHAT, CacheStatus.NOT_VIP_USER);
                        }
                    }

                    @Override
                    public void notEncode(String path) {
                        if (job.isCancel()) {
                            return;
                        }

                        try {
                            // The path handed to notEncode is opened by MediaPlayer directly, with
                            // no descriptor and no VIP check.
                            mMediaPlayer.setDataSource(path);
                            mMediaPlayer.prepareAsync();
                        } catch (IOException e) {
                            if (resetPreparePlayer <= 3) {
                                resetPreparePlayer++;
                                // Same retry rule as onComplete, sharing resetPreparePlayer.
                                notEncode(path);
                                return;
                            } else {
                                mIsInitialized = false;
                                mErrorListener.onError(mMediaPlayer, CacheStatus.WHAT, CacheStatus.IO_EXCEPTION);
                            }
                        }
                        resetPreparePlayer = 0;
                    }
                });

            } else {
                mMediaPlayer.setDataSource(mContext, Uri.parse(path));

                mMediaPlayer.prepareAsync();
            }

        } catch (IOException e) {
            // These failures are reported like the cache callbacks' failures above.
            mIsInitialized = false;
            mErrorListener.onError(mMediaPlayer, CacheStatus.WHAT, CacheStatus.IO_EXCEPTION);
            return;
        } catch (IllegalArgumentException e) {
            mIsInitialized = false;
            // An IllegalArgumentException, such as one from setDataSource, is reported with
            // MediaPlayer's own unknown and unsupported codes rather than CacheStatus ones.
            mErrorListener.onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_UNSUPPORTED);
            return;
        }
    }

    public int duration() {
        // -1 until prepared or after an error; otherwise MediaPlayer's length in milliseconds.
        if (mHasError || !isInitialized()) {
            return -1;
        }

        return mMediaPlayer.getDuration();
    }

    public MediaPlayer getMediaPlayer() {
        return mMediaPlayer;
    }


    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public int getSessionId() {
        // Audio session ids exist from API 9 on; older versions report 0.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
            return mMediaPlayer.getAudioSessionId();
        } else {
            return 0;
        }
    }

    public boolean isInitialized() {
        return mIsInitialized;
    }

    public boolean isPlaying() {
        return mMediaPlayer.isPlaying();
    }

    public void pause() {
        mMediaPlayer.pause();
        mStatus = PAUSED;
    }

    public int position() {
        // Checks run in order: an error gives -1, then a stopped status gives 0, otherwise
        // MediaPlayer's position; readiness is not checked here.
        if (mHasError) {
            return -1;
        }

        if (mStatus == STOPPED) {
            return 0;
        } else {
            return mMediaPlayer.getCurrentPosition();
        }
    }

    public void prepare() throws IOException {
        if (mMediaPlayer == null) {
            return;
        }
        mMediaPlayer.prepare();
    }

    public void prepareAsync() {
        if (mMediaPlayer == null) {
            return;
        }
        mMediaPlayer.prepareAsync();
    }

    public void release() {
        // Stops first so mStatus ends as STOPPED; the released player stays in mMediaPlayer.
        stop();
        mMediaPlayer.release();
        mIsInitialized = false;
    }

    public void reset() {
        mIsInitialized = false;
        mHasError = false;
        mMediaPlayer.reset();
    }

    public void resume() {
        mMediaPlayer.start();
        mStatus = PLAYING;
    }

    /**
     * Always starts playback after seeking, even from pause, and returns the requested position
     * rather than the one reached.
     */
    public int seek(int whereto) {
        if (mHasError) {
            return -1;
        }

        mMediaPlayer.seekTo(whereto);
        start();

        return whereto;
    }

    public void setDataSourceAsync(final String path) {
        // Cancelling the old job only affects its remaining isCancel checkpoints; work already
        // past them still runs.
        if (mPrepareJob != null) {
            mPrepareJob.cancel();
            mPrepareJob = null;
        }

        mPrepareJob = new Job() {

            @Override
            public void run() {
                if (isCancel()) {
                    return;
                }

                setDataSource(this, path);
            }
        };

        StreamPlayerThreadPool.submits(mPrepareJob);
    }

    public void setOnBufferingUpdateListener(
            OnBufferingUpdateListener onBufferingUpdateListener) {
        mOnBufferingUpdateListener = onBufferingUpdateListener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    public void setOnErrorListener(OnErrorListener errorListener) {
        mOnErrorListener = errorListener;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    @SuppressLint("NewApi")
    public void setSessionId(int sessionId) {
        if (mMediaPlayer == null) {
            LogUtil.d(TAG, "the mMediaPlayer is null ,can't set sessionid");
            return;
        }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
            mMediaPlayer.setAudioSessionId(sessionId);
        }

    }

    public void setVolume(float leftVolume, float rightVolume) {
        mMediaPlayer.setVolume(leftVolume, rightVolume);
    }

    public void start() {
        mMediaPlayer.start();
        mStatus = PLAYING;
    }

    public void stop() {
        // Exceptions from isPlaying or stop are swallowed, so STOPPED is recorded even when the
        // player is released or in a state that rejects stop.
        try {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
        } catch (Exception e) {

        }
        mStatus = STOPPED;
    }

}
