/*
 * Streams one song at a time, chosen by id and bitrate, through a single AudioPlayer that is
 * reused until release. prepare clears the previous song and submits a job to
 * StreamPlayerThreadPool. The job fetches the song info and its file link, then preparePlayer
 * resets the player and starts asynchronous preparation. OnMediaBaseListener receives the player
 * callbacks, records duration and byte rate, and forwards events to the listeners registered
 * through the setters. mIsPrepared is the shared busy flag: it is false from prepareReset until
 * onPrepared or notifyError, and while it is false the guarded playback calls do nothing and new
 * prepare requests are refused. Each job acts as the Cancelable stored on the listener, so
 * callbacks from a superseded or stopped job are dropped.
 */
package com.ixderex.music.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import com.ixderex.music.SDKEngine;
import com.ixderex.music.cancel.Cancelable;
import com.ixderex.music.helper.MediaScanner;
import com.ixderex.music.helper.MusicHelper;
import com.ixderex.music.manager.Job;
import com.ixderex.music.manager.StreamPlayerThreadPool;
import com.ixderex.music.model.Music;
import com.ixderex.music.model.MusicFile;
import com.ixderex.music.onlinedata.MusicManager;
import com.ixderex.utils.FileUtil;
import com.ixderex.utils.LogUtil;
import com.ixderex.utils.MD5Util;
import com.ixderex.utils.NetworkUtil;
import com.ixderex.utils.TextUtil;

import java.io.File;
import java.io.IOException;

/**
 * Registered as the listener by scannerMedia; onScanCompleted has an empty body, so a finished
 * scan does not change player state.
 */
public class CarStreamPlayer implements MediaScanner.MediaScannerListener {
    /**
     * Codes from -201 to -208 are passed to OnErrorListener.onError. preparePlayer reports the
     * illegal-argument, illegal-state, IO and ERROR_OTHER codes for its own exceptions, and
     * prepare reports ERROR_SAME_MUSICID and ERROR_PREPARED when it refuses a request.
     */
    public static final int ERROR_ILL_ARG_RES = -201;
    public static final int ERROR_ILL_STATE_RES = -202;
    public static final int ERROR_IO_RES = -203;
    public static final int ERROR_SAME_MUSICID = -204;
    public static final int ERROR_START_PREPARE = -205;
    public static final int ERROR_PLAY_FILE_NULL = -206;
    public static final int ERROR_OTHER = -207;
    public static final int ERROR_PREPARED = -208;
    public static final String TAG = "StreamPlayer";

    /**
     * One instance receives all five player callbacks for every song. Its cancel field decides
     * whether a callback still belongs to the current preparation job.
     */
    public class OnMediaBaseListener implements
            MediaPlayer.OnPreparedListener,
            AudioPlayer.OnCompletionListener,
            AudioPlayer.OnErrorListener,
            AudioPlayer.OnInfoListener,
            AudioPlayer.OnSeekCompleteListener {

        private OnMediaBaseListener() {
        }

        @Override
        public void onCompletion(AudioPlayer mp) {
            LogUtil.i(TAG, "MediaPlayer onCompletion...");
            mPlayerState = PLAYER_STATE_COMPLETE;

            // Clearing mMusicId and restoring the default bitrate makes isCurrentMusic false
            // afterwards, so prepare accepts the same song again instead of refusing it with
            // ERROR_SAME_MUSICID.
            mBitrate = DEFAULT_LISTEN_BITRATE;
            mMusicId = 0;
            if (mCompletionListener != null) {
                mCompletionListener.onCompletion();
            }
        }

        @Override
        public boolean onError(AudioPlayer mp, int what, int extra) {
            LogUtil.e(TAG, Thread.currentThread().getName()
                    + ", MediaPlayer Error(" + what + " , " + extra + ")");
            // A callback from a cancelled job is swallowed and reported as handled, so a
            // superseded song never reaches the error listener.
            if (isCancel()) {
                return true;
            }
            // notifyError also sets mIsPrepared back to true, which lets the next prepare through.
            // The value returned is the listener's answer, or false when no listener is set.
            if (mMediaPlayer != null) {
                mPlayerState = PLAYER_STATE_EEOR;
                return notifyError(what);
            }
            return true;
        }

        @Override
        public boolean onInfo(AudioPlayer mp, int what, int extra) {
            LogUtil.e(TAG, Thread.currentThread().getName()
                    + ", MediaPlayer Info(" + what + " , " + extra + ")");
            // Info events are only logged and reported as not handled.
            return false;
        }

        @Override
        public void onPrepared(MediaPlayer mp) {
            LogUtil.i(TAG, Thread.currentThread().getName() + ", onPrepared");
            // A preparation that finishes after its job was cancelled leaves mIsPrepared and the
            // listeners untouched.
            if (isCancel()) {
                return;
            }

            if (null != mp) {
                mDuration = mp.getDuration();
                LogUtil.i(TAG, Thread.currentThread().getName()
                        + ", duration = " + mDuration);
                if (mDuration > 0) {
                    // The division is done in floating point, so the fraction is kept.
                    // For example, 4,000,000 bytes over 240,000 ms gives 16.67 bytes per ms.
                    // While mFileSize is still -1, the result is negative, and seek
                    // then refuses partial-download seeks.
                    mBitRate = (double) mFileSize / mDuration;
                    LogUtil.i(TAG, Thread.currentThread().getName()
                            + ", mBitRate = " + mBitRate);
                }

                // From here start, pause, seek and the other guarded calls act on the player
                // again, and prepare accepts a new request.
                mIsPrepared = true;
                if (null != mPreparedListener) {
                    LogUtil.i(TAG, Thread.currentThread().getName()
                            + ", onPrepared");
                    mPreparedListener.onPrepared();
                }
                LogUtil.i(TAG, Thread.currentThread().getName() + ", 缓冲"
                        + mPreloadSize + "可以开始播放");
            }
        }

        @Override
        public void onSeekComplete(AudioPlayer mp) {
            LogUtil.i(TAG, "MediaPlayer onSeekComplete...");
            // Seek completions that belong to a cancelled job are dropped in the same way.
            if (isCancel()) {
                return;
            }

            if (mSeekCompleteListener != null) {
                mSeekCompleteListener.onSeekComplete(mp);
            }
        }

        /**
         * preparePlayer sets this to the job that issued the current data source. It stays null
         * until the first preparation, and while it is null no callback counts as cancelled.
         */
        public Cancelable cancel;

        private boolean isCancel() {
            return cancel != null && cancel.isCancel();
        }

        private void setCancel(Cancelable cancel) {
            this.cancel = cancel;
        }
    }

    /**
     * 缓冲状态，通知上层
     */
    public interface OnBufferingUpdateListener {
        public void onBufferingUpdate(int status);

        public void onBufferingEnd();
    }

    /**
     * player block listener
     */
    public interface OnBlockListener {
        public void onBlocked();
    }

    /**
     * player seek to complete listener
     */
    public interface OnSeekCompleteListener {
        public void onSeekComplete(AudioPlayer mp);
    }

    /**
     * player prepare listener
     */
    public interface OnPreparedListener {
        public void onPrepared();
    }

    /**
     * player complete listener
     */
    public interface OnCompletionListener {
        public void onCompletion();
    }

    /**
     * error listener
     */
    public interface OnErrorListener {
        /**
         * The boolean result is returned by notifyError and, through OnMediaBaseListener.onError,
         * back to the player's error callback.
         */
        public boolean onError(int errorCode);
    }

    /**
     * save listener
     */
    public interface OnSavedListener {
        /**
         * success
         */
        public static final int SAVE_STATUS_SUCCESS = 0;

        /**
         * the SDCard's space is not enough
         */
        public static final int SAVE_STATUS_ERROR_INSUFFICIENT_STORAGE = -1;

        /**
         * save failed
         */
        public static final int SAVE_STATUS_ERROR_FAIL = -2;

        /**
         * save the file to target folder
         */
        public void onSave(int status, String filePath);
    }

    /**
     * download error listener
     */
    public interface OnDownloadErrorListener {
        /**
         * download error
         */
        public void onDownloadError(Throwable throwable);

    }

    /**
     * prepare(long) uses the first value and prepareLossless the second. prepare marks a song as
     * high quality only when its bitrate exactly equals the second value.
     */
    public static final String DEFAULT_LISTEN_BITRATE = "MP3-128K-FTD";
    public static final String DEFAULT_LOSSLESS_BITRATE = "MP3-320K-FTD";
    public final int RUNNABLE_TIME_OUT = 10 * 1000;

    /* error code */
    public static final int ERROR_SAVE_FAIL = -1; // 保存音乐失败
    public static final int ERROR_NO_URL = -100; // 获取ur地址失败
    public static final int ERROR_INTERNAL = -101; // 内部错误
    public static final int ERROR_DOWNLOAD = -102; // 下载错误

    /**
     * This suffix follows the MD5 of the generated file name to form the cache file name in
     * checkCacheExist.
     */
    public static final String TAG_SUFFIX = ".player_cache";
    public static final int KB = 1024;
    /**
     * The preload starts at 256 KB (262,144 bytes). Each IOException in preparePlayer adds 256 KB
     * while the size is at most 2 MB: 256, 512, and so on up to 2048, then one last step to 2304
     * KB, after which it stops growing.
     */
    public int MIN_PRELOAD_SIZE = 256 * KB;
    public int MAX_PRELOAD_SIZE = 2 * 1024 * KB;

    /* error code */
    public static final int ERROR_MUSIC_URL_NOT_AVAILABLE = 101;

    /**
     * Values for mPlayerState. onError sets EEOR, onCompletion sets COMPLETE, start sets PLAY,
     * pause sets PAUSE, stop sets STOP and resetState sets NONE.
     */
    public static final int PLAYER_STATE_NONE = 0;
    public static final int PLAYER_STATE_PLAY = 1;
    public static final int PLAYER_STATE_PAUSE = 2;
    public static final int PLAYER_STATE_STOP = 3;
    public static final int PLAYER_STATE_COMPLETE = 4;
    public static final int PLAYER_STATE_EEOR = 5;
    public static final int PLAYER_STATE_BLOCK = 6;

    public int isResumeDownloadType = 1;

    public int mPlayerState = PLAYER_STATE_NONE;
    public Context mContext = null;
    public MusicFile musicFile;
    public AudioPlayer mMediaPlayer = null;
    public int mAudioStreamType = AudioManager.STREAM_MUSIC;
    public String mFileName;
    public OnErrorListener mErrorListener;
    public OnCompletionListener mCompletionListener;
    public OnBlockListener mOnBlockListener;
    public OnMusicListener mOnMusicListener; // 监听获取歌曲信息
    public OnSeekCompleteListener mSeekCompleteListener;
    public OnSavedListener mOnSavedListener;
    public OnShowLinkListener mShowLinkListener; // 获取歌曲高品质链接
    public OnMediaBaseListener mOnMediaBaseListener = new OnMediaBaseListener();
    public OnPreparedListener mPreparedListener;
    public OnBufferingUpdateListener mBufferingUpdateListener;
    public long lastRunnableTime = 0;
    /**
     * The current song's download task. cancelDownload keeps this reference so resumeDownload can
     * restart the task, while stopDownload and prepareReset clear its listener and drop it.
     */
    public MusicDownloadTask mAliveTask = null;
    /**
     * -1 means unknown. mFileSize and mDownloadSize are compared in isDownloadSuccess and divided
     * in downloadProgress and seek.
     */
    public long mFileSize = -1;
    public long mDownloadSize = -1;
    public long mPreviousDownloadSize = -1;// 上一次下载的数据长度
    public long mMusicId;
    public String mBitrate;
    public boolean mIsHD; // 是否是高品质
    public int mDuration = 0;
    public int mCurrentPosition = 0;
    public int mBlockPosition = 0;
    /**
     * Bytes per millisecond of the current file, set in onPrepared from mFileSize and mDuration;
     * -1 until then.
     */
    public double mBitRate = -1;
    /**
     * A busy flag rather than a MediaPlayer state: it is false only while a song is being
     * prepared. It starts true so that the first prepare is accepted.
     */
    public boolean mIsPrepared = true; // 是否可以调用播放接口
    public boolean mIsStartDownload = false;
    public boolean mIsFileExist = false; // 初始缓存是否存在
    public int mPreloadSize = MIN_PRELOAD_SIZE;
    public long mLastAddTime;
    /**
     * Holds the current preparation job so cancelPrepareJob can cancel it from prepareReset, stop
     * or release.
     */
    public Job prepareJob;
    public OnDownloadErrorListener mDownloadErrorListener;
    public String mFileExt = ".mp3"; // 文件扩展名

    public CarStreamPlayer(Context context) {
        this(context, AudioManager.STREAM_MUSIC);
    }

    public CarStreamPlayer(Context context, int streamtype) {
        // mContext comes from the SDKEngine instance. One AudioPlayer is built here and serves
        // every song until release sets it to null.
        mContext = SDKEngine.getInstance().getContext();
        mAudioStreamType = streamtype;
        mMediaPlayer = createPlayer();
    }

    /**
     * whether the player cache of the music exists with the given size
     */
    private boolean checkCacheExist(Music music, int downloadSize) {
        // The directory string is joined without a separator, so the result lies inside the cache
        // folder only when getCachePath ends with one. Because the name is an MD5 of artist,
        // album, title and bitrate, each bitrate of a song gets its own cache file.
        String configCacheDir = Configuration.getInstance(mContext).getCachePath();
        String path = configCacheDir
                + MD5Util.encode(MusicHelper.generateFileName(null, music.mArtist, music.mAlbumTitle,
                        music.mTitle, music.bitrate, null)) + TAG_SUFFIX;
        File tmpFile = new File(path);
        // True only when the music has a file record and the cache length equals downloadSize
        // exactly; a shorter partial file counts as missing.
        if (music.mMusicFile != null && tmpFile.exists()
                && tmpFile.length() == downloadSize) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * whether the saved file of the music exists with the given size
     */
    private boolean checkFileExist(Music music, int downloadSize) {
        String configSaveDir = Configuration.getInstance(mContext).getSavePath();
        // Unlike the cache path, the saved name is not hashed and ends with mFileExt, which is
        // .mp3 by default.
        String path = configSaveDir
                + MusicHelper.generateFileName(null, music.mArtist, music.mAlbumTitle,
                        music.mTitle, music.bitrate, mFileExt);
        File file = new File(path);
        if (file.exists() && file.length() == downloadSize) {
            return true;
        }
        return false;
    }

    private AudioPlayer createPlayer() {
        AudioPlayer player = new AudioPlayer();
        player.setAudioStreamType(mAudioStreamType);
        // Because one listener takes all five callbacks, the cancel that preparePlayer stores on
        // it gates each of them.
        player.setOnInfoListener(mOnMediaBaseListener);
        player.setOnErrorListener(mOnMediaBaseListener);
        player.setOnPreparedListener(mOnMediaBaseListener);
        player.setOnCompletionListener(mOnMediaBaseListener);
        player.setOnSeekCompleteListener(mOnMediaBaseListener);
        return player;
    }

    private boolean isDownloadSuccess() {
        LogUtil.e(TAG, Thread.currentThread().getName() + ", MediaPlayer DownloadSize=" + mDownloadSize
                + " , FileSize=" + mFileSize);
        // After resetState both values are -1, so this returns true until a size is known, and
        // seek then skips its range check.
        return mDownloadSize == mFileSize;
    }

    /**
     * notify the buffer update
     */
    private void notifyBufferUpdate(int percent) {
        if (null != mBufferingUpdateListener) {
            mBufferingUpdateListener.onBufferingUpdate(percent);
        }
    }

    /**
     * notify the error message
     */
    private boolean notifyError(int errorCode) {
        LogUtil.i(TAG, "notify error:" + errorCode);
        // Any reported error ends the current preparation: mIsPrepared goes back to true, so the
        // player accepts calls and a new prepare.
        mIsPrepared = true;
        return mErrorListener != null && mErrorListener.onError(errorCode);
    }

    /**
     * Used where prepare refuses a request. mIsPrepared is left alone so a preparation already in
     * flight keeps its busy flag.
     */
    private boolean notifyOtherError(int errorCode) {
        LogUtil.i(TAG, "notify error:" + errorCode);
        return mErrorListener != null && mErrorListener.onError(errorCode);
    }

    private void preparePlayer(Cancelable cancel, String filelink) {
        // Records when this step began; the finally block resets it to 0 whether the method
        // returns, fails or is cancelled.
        lastRunnableTime = SystemClock.elapsedRealtime();
        LogUtil.i(TAG, Thread.currentThread().getName() + ", preparePlayer...");
        try {
            if (cancel.isCancel()) {
                return;
            }

            if (mMediaPlayer == null) {
                return;
            }
            LogUtil.i(TAG, Thread.currentThread().getName() + ", MediaPlayer reset");
            // reset returns the shared player to idle before it gets a new source. The cancel is
            // stored on the listener before setDataSource, so callbacks for this source are
            // matched with this job.
            mMediaPlayer.reset();
            mOnMediaBaseListener.setCancel(cancel);
            mMediaPlayer.setDataSource(filelink);

            LogUtil.i(TAG, Thread.currentThread().getName() + ", MediaPlayer prepareAsync");
            // prepareAsync returns at once. The outcome arrives later in onPrepared or onError,
            // and either one ends the busy state.
            mMediaPlayer.prepareAsync();
            LogUtil.i(TAG, Thread.currentThread().getName() + ", MediaPlayer prepareAsync finish");
            return;
        } catch (IllegalArgumentException e) {
            LogUtil.i(TAG, Thread.currentThread().getName() + ", IllegalArgumentException");
            // Each handler checks cancellation first, so a job that was stopped during setup
            // reports nothing.
            if (cancel.isCancel()) {
                return;
            }
            LogUtil.e(TAG, e.getMessage());
            e.printStackTrace();
            notifyError(ERROR_ILL_ARG_RES);
        } catch (IllegalStateException e) {
            LogUtil.i(TAG, Thread.currentThread().getName() + ", IllegalStateException");
            if (cancel.isCancel()) {
                return;
            }
            LogUtil.e(TAG, e.getMessage());
            e.printStackTrace();
            notifyError(ERROR_ILL_STATE_RES);
        } catch (IOException e) {
            LogUtil.i(TAG, Thread.currentThread().getName() + ", IOException");
            if (cancel.isCancel()) {
                return;
            }

            // While the preload is at most 2 MB it grows by 256 KB and the download is flagged to
            // start. resetState does not touch mPreloadSize, so the raised value carries over to
            // later songs. Every IOException then reports ERROR_IO_RES, which ends the preparation.
            if (mPreloadSize <= MAX_PRELOAD_SIZE) {
                setPreloadSize(this, mPreloadSize + MIN_PRELOAD_SIZE);
                setStartDownload(this, true);
            }

            LogUtil.e(TAG, e.getMessage());
            e.printStackTrace();
            notifyError(ERROR_IO_RES);
        } catch (Exception e) {
            // Any other exception is reported as ERROR_OTHER.
            LogUtil.i(TAG, Thread.currentThread().getName() + ", Exception");
            if (cancel.isCancel()) {
                return;
            }
            LogUtil.e(TAG, e.getMessage());
            e.printStackTrace();
            notifyError(ERROR_OTHER);
        } finally {
            lastRunnableTime = 0;
        }
    }

    /**
     * Order matters here. resetState sets mIsPrepared to true, so it is forced to false only
     * afterwards. The old job and download are stopped before prepare submits the new job.
     */
    private void prepareReset() {
        LogUtil.i(TAG, mMusicId + ", prepareReset");
        resetState();
        mIsPrepared = false;

        cancelPrepareJob();

        if (null != mAliveTask) {
            // The task's listener is cleared before stopTask, and the reference is dropped whether
            // or not the task had finished.
            mAliveTask.setListener(null);
            mAliveTask.stopTask();
            mAliveTask = null;
        }

        if (mMediaPlayer != null) {
            // pause can throw IllegalStateException when the player is not in a playable state,
            // for example right after reset; the exception is caught and only printed.
            try {
                mMediaPlayer.pause();
                mMediaPlayer.seekTo(0);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    private void cancelPrepareJob() {
        if (prepareJob != null) {
            prepareJob.cancel();
            prepareJob = null;
        }
    }

    /**
     * The scan result is delivered to onScanCompleted on this object.
     */
    private void scannerMedia(String filter, String fileExt) {
        LogUtil.d(TAG, "+++scannerMedia,filePath == " + filter + ",fileType" + fileExt);
        MediaScanner scan = new MediaScanner(mContext);
        scan.setMediaScannerListener(this);
        scan.scanFile(filter, fileExt);
    }

    /**
     * Each static setter writes one field of the given player with no checks or side effects; the
     * instance methods use them for those fields.
     */
    public static void setBitRate(CarStreamPlayer player, double bitRate) {
        player.mBitRate = bitRate;
    }

    public static void setBitrate(CarStreamPlayer player, String bistrate) {
        player.mBitrate = bistrate;
    }

    public static void setBlockPosition(CarStreamPlayer player, int blockPosition) {
        player.mBlockPosition = blockPosition;
    }

    public static void setCurrentPosition(CarStreamPlayer player,
            int currentPosition) {
        player.mCurrentPosition = currentPosition;
    }

    public static void setDownloadSize(CarStreamPlayer player, long downloadSize) {
        player.mDownloadSize = downloadSize;
    }

    public static void setFileExist(CarStreamPlayer player, boolean isFileExist) {
        player.mIsFileExist = isFileExist;
    }

    public static void setFileExt(CarStreamPlayer player, String fileExt) {
        player.mFileExt = fileExt;
    }

    public static void setFileName(CarStreamPlayer palyer, String fileName) {
        palyer.mFileName = fileName;
    }

    public static void setFileSize(CarStreamPlayer player, long filesize) {
        player.mFileSize = filesize;
    }

    public static void setMusicFile(CarStreamPlayer player, MusicFile musicFile) {
        player.musicFile = musicFile;
    }

    public static void setMusicId(CarStreamPlayer player, long musicId) {
        player.mMusicId = musicId;
    }

    public static void setPlayerState(CarStreamPlayer player, int state) {
        player.mPlayerState = state;
    }

    public static void setPreloadSize(CarStreamPlayer palyer, int preloadSize) {
        palyer.mPreloadSize = preloadSize;
    }

    public static void setPreviousDownloadSize(CarStreamPlayer player,
            long previousDownloadSize) {
        player.mPreviousDownloadSize = previousDownloadSize;
    }

    public static void setStartDownload(CarStreamPlayer player, boolean isStart) {
        player.mIsStartDownload = isStart;
    }

    /***************************************************************************
     * Start The Interface List
     **************************************************************************/
    /**
     * cancel download the task
     */
    public void cancelDownload() {
        // Only cancels the task; it stays in mAliveTask so resumeDownload can restart it later. A
        // task that has already finished is left as it is.
        if (null != mAliveTask && !mAliveTask.isFinished()) {
            mAliveTask.cancelTask();
        }
    }

    /**
     * 清除缓存文件
     */
    public void clearCache() {
        LogUtil.d(TAG, "clearCache fileName = " + mFileName);
        // On a successful delete the bitrate falls back to DEFAULT_LISTEN_BITRATE. After a
        // lossless song, isCurrentMusic for that id and the lossless bitrate then returns false.
        if (FileUtil.deleteFile(mFileName)) {
            setBitrate(this, DEFAULT_LISTEN_BITRATE);
        }
    }

    /**
     * return the download progress
     */
    public long downloadProgress() {
        // The result is per mille, not percent: 1,000,000 of 4,000,000 bytes gives 1,000,000 *
        // 1000 / 4,000,000 = 250. It is -1 while preparing, or while either size is unknown or
        // zero.
        if (!mIsPrepared) {
            return -1;
        }
        long persent = -1;
        if (mDownloadSize > 0 && mFileSize > 0) {
            persent = mDownloadSize * 1000 / mFileSize;
        }
        return persent;
    }

    /**
     * return the duration
     */
    public int duration() {
        return mDuration;
    }

    /**
     * return the music file name
     */
    public String getFileName() {
        // Returns the name only when the file is on disk; a null name or a deleted file gives
        // null.
        if (null != mFileName) {
            File file = new File(mFileName);
            if (file.exists()) {
                return mFileName;
            }
        }

        return null;
    }

    public MediaPlayer getMediaPlayer() {
        // Returns null after release.
        return mMediaPlayer;
    }

    public long getMusicId() {
        return mMusicId;
    }

    public OnCompletionListener getOnCompletionListener() {
        return mCompletionListener;
    }

    @SuppressLint("NewApi")
    public int getSessionId() {
        int audioSessionId = 0;
        // Returns 0 while preparing, and also when the player is null or the platform is older
        // than Gingerbread.
        if (!mIsPrepared) {
            return audioSessionId;
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD && mMediaPlayer != null) {
                audioSessionId = mMediaPlayer.getAudioSessionId();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        return audioSessionId;
    }

    public boolean isCurrentMusic(long musicId, String bitrate) {
        // An invalid id or an empty bitrate throws IllegalArgumentException instead of returning
        // false. prepare calls this method, so bad arguments come out of prepare as the same
        // exception.
        if (!Music.isValidId(musicId) || TextUtil.isEmpty(bitrate)) {
            throw new IllegalArgumentException(
                    "the song id or the bitrate is invalid");
        }
        // mBitrate can be null before the first prepare; equals then gives false.
        return mMusicId == musicId && bitrate.equals(mBitrate);
    }

    public boolean isCurrentMusic(Music music, String bitrate) {
        if (null == music || TextUtil.isEmpty(music.mId) || TextUtil.isEmpty(bitrate)) {
            throw new IllegalArgumentException(
                    "the song id or the bitrate is invalid");
        }
        // mId is a string, and Long.parseLong throws NumberFormatException when it is not numeric.
        return isCurrentMusic(Long.parseLong(music.mId), bitrate);
    }

    /**
     * whether the music cache exists
     */
    public boolean isMusicCacheExit() {
        return mIsFileExist;
    }

    public boolean isPlaying() {
        // Returns false while preparing, without asking the player.
        if (!mIsPrepared) {
            return false;
        }

        boolean isPlaing = false;
        try {
            if (mMediaPlayer != null) {
                isPlaing = mMediaPlayer.isPlaying();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        return isPlaing;
    }

    /**
     * is Prepared
     */
    public boolean isPrepared() {
        return mIsPrepared;
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {

    }

    /**
     * pause
     */
    public void pause() {
        LogUtil.i(TAG, "pause " );
        if (!mIsPrepared) {
            return;
        }
        try {
            if (mMediaPlayer != null) {
                mMediaPlayer.pause();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        // The state becomes PAUSE even when the player is null or pause threw.
        mPlayerState = PLAYER_STATE_PAUSE;
    }

    /**
     * return the current position
     */
    public int position() {
        try {
            // The player is asked only while it is playing. When paused or preparing, the cached
            // value is returned, and seek updates that value to its target.
            setCurrentPosition(this, isPlaying() ? mMediaPlayer.getCurrentPosition() : mCurrentPosition);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        return mCurrentPosition;
    }

    /**
     * prepare audio play
     */
    public void prepare(final long musicId) {
        // The id is checked here, before the busy check in the two-argument prepare runs.
        if (!Music.isValidId(musicId)) {
            throw new IllegalArgumentException("the invalid song id");
        }
        prepare(musicId, DEFAULT_LISTEN_BITRATE);
    }

    public void prepare(final long musicId, final String bitrate ) {
        LogUtil.i(TAG, "play music id = " + musicId + " bitrate = " + bitrate  );
        // A request that arrives while another is in flight is refused with ERROR_PREPARED, and
        // the running preparation continues.
        if (!isPrepared()) {
            notifyOtherError(ERROR_PREPARED);
            return;
        }

        // A request with the same id and bitrate as the current song is refused. The same id with
        // a different bitrate starts a new preparation.
        if (isCurrentMusic(musicId, bitrate)) {
            notifyOtherError(ERROR_SAME_MUSICID);
            return;
        }
        // From here the old song is abandoned. State is cleared, mIsPrepared goes false, and the
        // previous job and download are stopped before the new id and bitrate are stored.
        prepareReset();
        // 设置音乐ID
        setMusicId(this, musicId);
        // 设置bitrate
        setBitrate(this, bitrate);
        // 判断是否是高品质
        mIsHD = bitrate.equals(DEFAULT_LOSSLESS_BITRATE);

        LogUtil.i(TAG, "MusicId::" + musicId + ", 准备播放歌曲, prepare");
        Job playJob = new Job() {
            @Override
            public void run() {
                // The job checks isCancel after each blocking fetch. A job replaced by a later
                // prepare, or stopped by stop or release, quits at the next check without
                // reporting.
                lastRunnableTime = SystemClock.elapsedRealtime();
                try {
                    LogUtil.i(TAG, Thread.currentThread().getName() + ", " + getName() + ", 准备播放线程启动");
                    if (isCancel()) {
                        return;
                    }

                    MusicManager musicManager = MusicManager.getInstance(mContext);
                    // This call runs synchronously on the pool thread, so blocking here holds only
                    // that worker.
                    Music music = musicManager.getMusicSync(musicId, bitrate);
                    LogUtil.i(TAG, Thread.currentThread().getName() + ", 获取歌曲信息");
                    if (isCancel()) {
                        return;
                    }

                    // Some service error codes are translated to player codes and all others are
                    // passed on unchanged, so listeners can receive codes from both ranges. Every
                    // branch ends the preparation through notifyError.
                    if (!music.isAvailable()) {
                        
                        switch (music.getErrorCode()) {

                        case ERROR_MUSIC_URL_NOT_AVAILABLE:
                            notifyError(ERROR_MUSIC_URL_NOT_AVAILABLE);
                            break;
                            
                        case 22009:
                            notifyError(1002);
                            break;
                            
                        case 22465:
                            notifyError(1100);
                            break;
                            
                        case 22466:
                            notifyError(1001);
                            break;
                        default:
                            notifyError(music.getErrorCode());
                            break;
                        }
                        return;
                    }

                    // The song info reaches the listener before the file is fetched, even if the
                    // file lookup fails afterwards.
                    if (mOnMusicListener != null) {
                        mOnMusicListener.onGetMusic(music);
                    }
                    if (isCancel()) {
                        return;
                    }

                    // The file is looked up with the bitrate that the returned Music carries. It
                    // is stored both on the Music and in musicFile, and the check below reads
                    // musicFile.
                    music.mMusicFile = musicManager.getMusicFileSync(music, "Streaming", music.bitrate);
                    setMusicFile(CarStreamPlayer.this, music.mMusicFile);
                    LogUtil.i(TAG, Thread.currentThread().getName() + ", 获取歌曲文件");
                    if (isCancel()) {
                        return;
                    }

                    // File errors follow the same pattern: a few codes are translated and the rest
                    // are passed through.
                    if (!musicFile.isAvailable()) {
                        
                        switch (musicFile.getErrorCode()) {
                        
                        case 3001:
                            notifyError(1004);
                            break;
                            
                        case 3002:
                            notifyError(1005);
                            break;
                            
                        case 3003:
                            notifyError(1006);
                            break;
                        case 3004:
                            notifyError(1007);
                            break;
                            
                        case 3005:
                            notifyError(1008);
                            break;
                            
                        default:
                            notifyError(musicFile.getErrorCode());
                            break;
                        }
                        return;
                    }

                    // An empty link ends the preparation with ERROR_MUSIC_URL_NOT_AVAILABLE.
                    // Otherwise the job passes itself as the Cancelable, which ties the player's
                    // callbacks to this job.
                    if (!TextUtil.isEmpty(musicFile.mFileLink)) {
                        preparePlayer(this, musicFile.mFileLink);
                    } else {
                        LogUtil.e("Job", Thread.currentThread().getName() + ", filelink is null");
                        notifyError(ERROR_MUSIC_URL_NOT_AVAILABLE);
                    }
                    return;
                } finally {
                    lastRunnableTime = 0;
                }
            }
        };
        // The job is stored before it is submitted, so a stop or a new prepare that arrives before
        // the job starts can still cancel it.
        prepareJob = playJob;
        playJob.setName("Music Id::" + String.valueOf(musicId));
        StreamPlayerThreadPool.submits(playJob);
    }

    /**
     * prepare lossless audio play
     */
    public void prepareLossless(long musicId) {
        if (!Music.isValidId(musicId)) {
            throw new IllegalArgumentException("the invalid song id");
        }
        // Equivalent to prepare with the lossless bitrate, which makes mIsHD true for this song.
        prepare(musicId, DEFAULT_LOSSLESS_BITRATE);
    }

    /**
     * release the source
     */
    public void release() {
        LogUtil.i(TAG, mMusicId + ", release");
        resetState();
        // The job is cancelled first, so a job that still runs treats any failure on the released
        // or null player as cancelled and reports nothing.
        cancelPrepareJob();

        if (mMediaPlayer != null) {
            // After this mMediaPlayer stays null, since createPlayer is called only from the
            // constructor. preparePlayer returns at once and the guarded methods skip the player.
            mMediaPlayer.release();
            mMediaPlayer = null;
        }

        stopDownload();
    }

    /**
     * Clears the per-song progress and sets mIsPrepared to true. mBitrate, mIsHD, musicFile,
     * mFileExt and mPreloadSize keep their values.
     */
    public void resetState() {
        mIsStartDownload = false;
        mIsPrepared = true;
        mDownloadSize = -1;
        mFileSize = -1;
        mBitRate = -1;
        mDuration = 0;
        mCurrentPosition = 0;
        mPreviousDownloadSize = -1;
        mMusicId = 0;
        mIsFileExist = false;
        mPlayerState = PLAYER_STATE_NONE;
        mFileName = null;
    }

    /**
     * resume the cancelled download task when the network is connected
     */
    public void resumeDownload() {

        // Restarts only a task that is cancelled but not finished, and only when the network is
        // connected. The task runs on a new thread rather than on the pool.
        if (NetworkUtil.isNetworkConnected(mContext)) {
            if (null != mAliveTask && mAliveTask.isCancel()) {
                if (!mAliveTask.isFinished()) {
                    LogUtil.i(TAG, "begin to connect network");
                    mAliveTask.resume();
                    new Thread(mAliveTask).start();
                }
            }
        }
    }

    /**
     * seek the destPosition
     */
    public int seek(int destPosition) {
        LogUtil.d(TAG, " seek isPrepared = " + mIsPrepared);
        if (!mIsPrepared) {
            return position();
        }
        LogUtil.d(TAG, " seek destPosition = " + destPosition);
        // When the file is not fully downloaded, the reachable time is the downloaded bytes
        // divided by bytes per millisecond, and the target must lie at least 10 s before it. For
        // example, 1,000,000 bytes at 16.67 bytes/ms gives about 60,000 ms. A seek to 45,000
        // passes because 55,000 is no more than 60,000, while a seek to 55,000 is refused and
        // returns the current position.
        if (!isDownloadSuccess()) {
            double availablePosition = 0.0;
            LogUtil.d(TAG, " seek bitRate = " + mBitRate);
            if (mBitRate > 0) {
                availablePosition = mDownloadSize / mBitRate;
            }
            LogUtil.d(TAG, " seek availablePosition = " + availablePosition);
            if (mBitRate <= 0
                    || (destPosition + 10000) > availablePosition) {
                return position();
            }
        }
        try {
            // The cached position is set first, so position() reports the target while not
            // playing, even if seekTo throws.
            mCurrentPosition = destPosition;
            if (mMediaPlayer != null) {
                Log.i(TAG, "seek MediaPlayer seekTo:" + destPosition);
                mMediaPlayer.seekTo(destPosition);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        return mCurrentPosition;
    }

    /**
     * set the download configuration
     */
    public void setAutoResumeDownload(int type) {
        isResumeDownloadType = type;
    }

    /**
     * set block listener
     */
    public void setOnBlockListener(OnBlockListener blockListener) {
        this.mOnBlockListener = blockListener;
    }

    /**
     * set buffering update listener
     */
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener bufferingListener) {
        mBufferingUpdateListener = bufferingListener;
    }

    /**
     * set player completion listener
     */
    public void setOnCompletionListener(OnCompletionListener listener) {
        this.mCompletionListener = listener;
    }

    /**
     * set download error listener;
     */
    public void setOnDownloadErrorListener(OnDownloadErrorListener downloadErrorListener) {
        mDownloadErrorListener = downloadErrorListener;
    }

    /**
     * set media player error listener
     */
    public void setOnErrorListener(OnErrorListener listener) {
        this.mErrorListener = listener;
    }

    /**
     * set the music listener
     */
    public void setOnMusicListener(OnMusicListener listener) {
        this.mOnMusicListener = listener;
    }

    /**
     * set player prepare listener
     */
    public void setOnPreparedListener(OnPreparedListener listener) {
        this.mPreparedListener = listener;
    }

    /**
     * set the save listener
     */
    public void setOnSaveListener(OnSavedListener listener) {
        this.mOnSavedListener = listener;
    }

    /**
     * set seek complete listener
     */
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        this.mSeekCompleteListener = listener;
    }

    /**
     * set show music highquality file link listener
     */
    public void setOnShowLinkListener(OnShowLinkListener listener) {
        this.mShowLinkListener = listener;
    }

    @SuppressLint("NewApi")
    public void setSessionId(int sessionId) {
        try {
            // Unlike getSessionId, this is not blocked while a song is being prepared.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD && mMediaPlayer != null) {
                mMediaPlayer.setAudioSessionId(sessionId);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * set the MediaPlayer volume
     */
    public void setVolume(float leftVolume, float rightVolume) {
        // Volume changes made while preparing are dropped, not stored for later.
        if (!mIsPrepared) {
            return;
        }
        if (mMediaPlayer != null) {
            mMediaPlayer.setVolume(leftVolume, rightVolume);
        }
    }

    public void start() {
        LogUtil.i(TAG,"++++start");
        if (!mIsPrepared) {
            return;
        }
        if (mMediaPlayer != null) {
            // Unlike pause, this call is not inside a try block, so an exception thrown by start
            // reaches the caller.
            mMediaPlayer.start();
        }

        mPlayerState = PLAYER_STATE_PLAY;
        LogUtil.d(TAG, "++++start,mPlayerState;" + mPlayerState);
    }

    /**
     * stop
     */
    public void stop() {
        LogUtil.i(TAG, "stop");
        // The player is paused and rewound only when no preparation is in flight. The job, the
        // download and the per-song state are cleared in every case.
        if (mIsPrepared && mMediaPlayer != null) {
            try {
                mMediaPlayer.pause();
                mMediaPlayer.seekTo(0);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
        
        mPlayerState = PLAYER_STATE_STOP;
        cancelPrepareJob();
        stopDownload();
        resetState();
        LogUtil.d(TAG, "stop,mPlayerState;" + mPlayerState);
    }

    public void stopDownload() {
        // A finished task is neither stopped nor cleared here.
        if (null != mAliveTask && !mAliveTask.isFinished()) {
            mAliveTask.setListener(null);
            mAliveTask.stopTask();
            mAliveTask = null;
        }
    }


    /***************************************************************************
     * End The Interface List
     **************************************************************************/

    /**
     * show link listener
     */
    public interface OnShowLinkListener {
        public void onGetShowLink(String showLinkUrl);

        public void onIsShowLink(boolean isShowLink);
    }

    /**
     * the query music listener
     */
    public interface OnMusicListener {
        void onGetMusic(Music music);
    }

}
