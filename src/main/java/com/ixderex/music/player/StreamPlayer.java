/*
 * Streams one song at a time. prepare runs a background job that looks up the song and its file
 * link, then either plays a matching cache file at once or starts a download task into the cache
 * folder. DownloadTaskListener receives progress from the download thread, reports buffer
 * percentage, and calls preparePlayer once enough bytes are on disk. It calls preparePlayer again
 * after a block once a buffer's worth of new bytes has arrived. OnMediaBaseListener handles the
 * player's callbacks: it derives bytes per millisecond on prepare, treats an early completion as a
 * block, and forwards errors. All of this shares the public state fields that resetState clears,
 * and start, pause, seek and setVolume do nothing until onPrepared has set mIsPrepared.
 */
package com.ixderex.music.player;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.SystemClock;

import com.ixderex.music.cancel.Cancelable;
import com.ixderex.music.helper.MediaScanner;
import com.ixderex.music.helper.MusicHelper;
import com.ixderex.music.manager.InstantThreadPool;
import com.ixderex.music.manager.Job;
import com.ixderex.music.manager.StreamPlayerDownloadMusicThreadPool;
import com.ixderex.music.manager.StreamPlayerThreadPool;
import com.ixderex.music.model.Music;
import com.ixderex.music.model.MusicFile;
import com.ixderex.music.net.HttpRequestHelper;
import com.ixderex.music.onlinedata.MusicManager;
import com.ixderex.utils.FileUtil;
import com.ixderex.utils.LogUtil;
import com.ixderex.utils.MD5Util;
import com.ixderex.utils.NetworkUtil;
import com.ixderex.utils.TextUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class StreamPlayer implements MediaScanner.MediaScannerListener {

	public static final String TAG = "StreamPlayer";
	public static final String TAG_SUFFIX = ".player_cache";
	public static final int KB = 1024;
	/**
	 * 262,144 bytes. It is also the step by which preparePlayer grows mPreloadSize after each
	 * IOException.
	 */
	public int MIN_PRELOAD_SIZE = 256 * KB; // 开始播放的最小长度
	/**
	 * preparePlayer keeps growing the preload while mPreloadSize is at most this value, so the
	 * preload can reach one step past it. Steps of 256K run 256K, 512K and so on up to 2048K, then
	 * 2304K; an IOException at 2304K reports ERROR_IO_RES.
	 */
	public int MAX_PRELOAD_SIZE = 2048 * KB;
	/**
	 * In prepareReset, if lastRunnableTime shows that a job or preparePlayer started more than
	 * 10,000 ms ago and has not finished, both stream thread pools are closed.
	 */
	public final int RUNNABLE_TIME_OUT = 10000; // 任务执行超时，10秒
	
	/** 下载任务暂停后, 自动恢复下载 */
	public static int AUTO_RESUME_DOWNLOAD = 0x001;
	
	/** wifi环境下,下载停止后, 自动恢复下载 */
	public static int AUTO_RESUME_DOWNLOAD_WIFI = 0x002;
	
	/** wifi和网络环境下,下载停止后, 自动恢复下载 */
	public static int AUTO_RESUME_DOWNLOAD_NETWORK = 0x003;
	
	/** 网络断开后, 不自动恢复下载 */
	public static int AUTO_RESUME_DOWNLOAD_NONE = 0x004;
	
	/**
	 * Stored in mPlayerState. start, pause and stop set the first three, completion sets COMPLETE,
	 * a media error sets EEOR, blockPlayer sets BLOCK, and resetState returns it to NONE.
	 */
	public static final int PLAYER_STATE_NONE = 0;
	public static final int PLAYER_STATE_PLAY = 1;
	public static final int PLAYER_STATE_PAUSE = 2;
	public static final int PLAYER_STATE_STOP = 3;
	public static final int PLAYER_STATE_COMPLETE = 4;
	public static final int PLAYER_STATE_EEOR = 5;
	public static final int PLAYER_STATE_BLOCK = 6;
	/**
	 * Codes handed to OnErrorListener through notifyError. prepare also passes server error codes
	 * through, either translated or unchanged, and onError passes the MediaPlayer's what code.
	 */
	public static final int ERROR_NO_URL = -100; // 找不到歌曲地址
	public static final int ERROR_INTERNAL = -101; // 内部异常
	public static final int ERROR_DOWNLOAD = -102; // 下载失败
	public static final int ERROR_ILL_ARG_RES = -201; // 参数非法
	public static final int ERROR_ILL_STATE_RES = -202; // 状态非法
	public static final int ERROR_IO_RES = -203; // IO异常
	public static final int ERRPR_SAME_MUSICID = -204; //和上一首歌MusicId相同
	public static final int ERRPR_START_PREPARE = -205; //开始prepare
	public static final int ERROR_PLAY_FILE_NULL = -206;
	public static final int ERROR_OTHER = -207;
	/**
	 * Serves as a song error code that prepare's switch lets fall through to a report, and as the
	 * code reported when the file link is empty.
	 */
	public static final int ERROR_MUSIC_URL_NOT_AVAILABLE = 101;
	
	public static final int ERROR_SAVE_FAIL = -1;

	/**
	 * prepare(long) uses the listen rate, and completion and clearCache restore mBitrate to it;
	 * prepare sets mIsHD only when the bitrate equals the lossless rate.
	 */
	public static final String DEFAULT_LISTEN_BITRATE = "MP3-128K-FTD";
	public static final String DEFAULT_LOSSLESS_BITRATE = "MP3-320K-FTD";

	/**
	 * Created by the constructor and set to null by release, which is why most methods check it
	 * for null first.
	 */
	public AudioPlayer mMediaPlayer;
	public Context mContext;

	/**
	 * Holds one of the AUTO_RESUME constants; the network receiver reads it to decide whether to
	 * resume after a reconnect.
	 */
	public int isResumeDownloadType;
	public int mPlayerState; // StreamPlayer播放器状态
	public boolean mIsBlocked; // 是否阻塞
	public MusicDownloadTask mAliveTask; // 下载任务
	/**
	 * -1 means unknown. It is filled from download progress or from the cached file's length, and
	 * preparePlayer passes it as the data-source length.
	 */
	public long mFileSize; // 文件总长度
	public long mDownloadSize; // 最新的下载进度
	/**
	 * Download size recorded by blockPlayer; taskProgress re-prepares once the download has grown
	 * past it by the configured buffer size.
	 */
	public long mPreviousDownloadSize;// 阻塞后的下载进度
	public int mDuration; // 播放总时长(毫秒)
	public int mCurrentPosition; // 当前播放位置(毫秒)
	public int mBlockPosition; // 阻塞时播放位置(毫秒)
	/**
	 * Bytes per millisecond, set in onPrepared. It stays -1 until then, and seek refuses to move
	 * inside a partial download while it is not positive.
	 */
	public double mBitRate;
	public boolean mIsPrepared; // 当前播放器是否可以播放
	public boolean mIsStartDownload; // 是否开始下载
	public boolean mIsFileExist; // 是否从缓存中获取
	public boolean isStopDownloadWhenPause; // 是否在暂停的情况下停止了下载
	public boolean isShowLink;
	/**
	 * Bytes that must be downloaded before the first prepare. prepare resets it to
	 * MIN_PRELOAD_SIZE for each song, and IOException retries raise it.
	 */
	public int mPreloadSize; // 预加载大小（字节）
	public int mSeekPosition;
	public String mFileExt = ".mp3"; // 文件扩展名
	public String mBitrate; // 音乐文件码率
	public String mFileName; // 下载后文件缓存地址
	public String mShowLink;

	public long mMusicId; 
	/**
	 * One listener is shared by every download task; its mDownloadProgress is reset whenever a
	 * task starts.
	 */
	public final DownloadTaskListener mDownloadTaskListener = new DownloadTaskListener();
	public OnPreparedListener mPreparedListener;
	public boolean mIsHD; //是否是无损,如果是无损,使用更大的缓冲
	public OnErrorListener mErrorListener;
	public OnCompletionListener mCompletionListener;
	public OnBufferingUpdateListener mBufferingUpdateListener;
	public OnDownloadErrorListener mDownloadErrorListener;
	public OnSeekCompleteListener mSeekCompleteListener;
	public OnShowLinkListener mShowLinkListener;
	public OnMusicListener mOnMusicListener;
	/**
	 * The current prepare job; prepareReset and release cancel it so a superseded job stops at its
	 * next isCancel check.
	 */
	public Job prepareJob;
	/**
	 * Registered for every callback of the player. preparePlayer swaps its cancel token, so
	 * callbacks belonging to a cancelled prepare are ignored.
	 */
	public OnMediaBaseListener mOnMediaBaseListener = new OnMediaBaseListener();
	/**
	 * elapsedRealtime at which a prepare job or preparePlayer began, or zero when none is running;
	 * prepareReset uses it to spot a run that is stuck.
	 */
	public long lastRunnableTime = 0;// 最后一次执行任务的时间
	public OnBlockListener mOnBlockListener;
	public OnSavedListener mOnSavedListener;
	public MusicFile musicFile;
	/**
	 * Fixed at construction and applied to the player in createPlayer.
	 */
	public int mAudioStreamType;
	
	
	/**
	 * Called from onPrepared after mIsPrepared is set and after any seek back to a block position.
	 */
	public interface OnPreparedListener {
		void onPrepared();
	}

	/**
	 * Returning true marks the error as handled. notifyError returns this answer, and onError
	 * hands it back to the MediaPlayer; a false answer lets Android go on to call onCompletion.
	 */
	public interface OnErrorListener {
		boolean onError(int errCode);
	}

	public interface OnCompletionListener {
		void onCompletion();
	}

	/**
	 * Percentages rise within a download task, because only values above the highest one sent so
	 * far are forwarded. onBufferingEnd follows completion of the task.
	 */
	public interface OnBufferingUpdateListener {
		void onBufferingUpdate(int percent); // percent为指定缓冲百分比

		void onBufferingEnd();
	}

	/**
	 * Called from taskFailed on the download thread with the task's throwable.
	 */
	public interface OnDownloadErrorListener {
		void onDownloadError(Throwable throwable);
	}

	public interface OnSeekCompleteListener{
		void onSeekComplete(AudioPlayer mediaPlayer);
	}
	
	/**
	 * Called by blockPlayer when playback outruns the download.
	 */
	public interface OnBlockListener{
		void onBlocked();
	}
	
	/**
	 * Receives the song on the prepare job's thread once it is known to be available, before its
	 * file link is looked up.
	 */
	public interface OnMusicListener{
		void onGetMusic(Music music);
	}

	public interface OnSavedListener{
		
		/** 系统存储空间不足:-1 */
		public static final int SAVE_STATUS_ERROR_INSUFFICIENT_STORAGE = -1;
		
		/** 其他错误:-2 */
		public static final int SAVE_STATUS_ERROR_FAIL = -2;
		
		/** 保存成功:0 */
		public static final int SAVE_STATUS_SUCCESS = 0;
		
		/**
		 * 
		 * @param status 保存的状态
		 * @param errorInfo 错误的提示信息
		 */
		void onSave(int status,String errorInfo);
		
	}
	
	public interface OnShowLinkListener{
		
		void onIsShowLink(boolean isShow);
		
		void onGetShowLink(String link);
		
	}	
	
	/**
	 * Only the four AUTO_RESUME values are tested by the network receiver; any other value means
	 * no automatic resume.
	 */
	public void setAutoResumeDownload(int type){
		isResumeDownloadType = type;
	}
	
	/**
	 * Fields start at the same sentinel values that resetState uses. createPlayer also registers a
	 * connectivity receiver with the context, and release is what unregisters it.
	 */
	public StreamPlayer(Context context,int audioStream){
		LogUtil.i(TAG, "StreamPlayer");
		mContext = context;
		isResumeDownloadType = AUTO_RESUME_DOWNLOAD; // 默认为退出后自动恢复下载
		mPlayerState = PLAYER_STATE_NONE;
		mIsBlocked = false;
		mAliveTask = null;
		mFileSize = -1;
		mDownloadSize = -1;
		mPreviousDownloadSize = -1;
		mDuration = 0;
		mCurrentPosition = 0;
		mBlockPosition = 0;
		mBitRate = -1.0;
		mIsPrepared = false;
		mIsStartDownload = false;
		mIsFileExist = false;
		isStopDownloadWhenPause = false;
		mPreloadSize = MIN_PRELOAD_SIZE;
		mFileExt = ".mp3";
		mShowLink = "";
		isShowLink = false;
		mSeekPosition = -1;
		mAudioStreamType = audioStream;
		mMediaPlayer = createPlayer();
	}
	
	/**
	 * Plays on the music audio stream.
	 */
	public StreamPlayer(Context context){
		this(context,AudioManager.STREAM_MUSIC);
	}
	
	/**
	 * Stops current playback, cancels the pending job, and detaches and stops the live download
	 * before clearing state, so late progress from the old task cannot drive the next song. The id
	 * is captured first because resetState zeroes mMusicId.
	 */
	private void prepareReset(){
		
		long musicId = mMusicId;
		
		LogUtil.i(TAG, musicId + ", prepareReset");
		
		if(isPlaying()){
			stopPlayer();
		}
		
		if(null != prepareJob){
			prepareJob.cancel();
			prepareJob = null;
		}
		
		if (null != mAliveTask) {
			mAliveTask.setListener(null); // 断开监听器
			mAliveTask.stopTask();
			mAliveTask = null;
		}
		
		resetState(); // 恢复默认属性
		
		long now = SystemClock.elapsedRealtime();
		
		// Example: a run stamped at 5,000 ms and checked at 16,000 ms is 11,000 ms old, which
		// exceeds 10,000, so both pools are closed.
		if(lastRunnableTime > 0 && (now - lastRunnableTime) > RUNNABLE_TIME_OUT){
			LogUtil.i(TAG, musicId + ", RUNNABLE_TIME_OUT");
			StreamPlayerThreadPool.close();
			StreamPlayerDownloadMusicThreadPool.close();
		}
		
	}

	/**
	 * True only when the total size is known and fully downloaded. A cache hit sets both sizes to
	 * the file length, so it counts as complete.
	 */
	private boolean isDownloadSuccess() {
		
		LogUtil.e(TAG, Thread.currentThread().getName() + ", MediaPlayer DownloadSize=" + mDownloadSize + " , FileSize=" + mFileSize);
		
		if (mFileSize > 0 && mDownloadSize == mFileSize) {
			return true;
		}
		return false;
	}

	/**
	 * Returns false when no listener is set or the listener declines the error.
	 */
	private boolean notifyError(int errCode) {
		LogUtil.i(TAG, "notify error:" + errCode);
		if (null != mErrorListener) {
			if (mErrorListener.onError(errCode)) {
				return true; // 交给上层处理
			}
		}
		return false;
	}

	/**
	 * The single mOnMediaBaseListener receives every player callback. The connectivity receiver is
	 * registered here as well.
	 */
	private AudioPlayer createPlayer(){
		AudioPlayer mMediaPlayer = new AudioPlayer();
		mMediaPlayer.setAudioStreamType(mAudioStreamType);
		mMediaPlayer.setOnInfoListener(mOnMediaBaseListener);
		mMediaPlayer.setOnErrorListener(mOnMediaBaseListener);
		mMediaPlayer.setOnPreparedListener(mOnMediaBaseListener);
		mMediaPlayer.setOnCompletionListener(mOnMediaBaseListener);
		mMediaPlayer.setOnSeekCompleteListener(mOnMediaBaseListener);
		registerNetworkListener();
		return mMediaPlayer;
	}
	
	/**
	 * Listens for connectivity change broadcasts; mNetworkListener decides what to do with the
	 * download.
	 */
	private void registerNetworkListener(){
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		mContext.registerReceiver(mNetworkListener, new IntentFilter(filter));
	}
	
	/**
	 * When the network drops, the download is cancelled but kept, so it can resume, and the stop
	 * flag is set. On reconnect the test groups as (wifi and stopped and type RESUME or WIFI) or
	 * (stopped and type RESUME or NETWORK). For example, mobile data with
	 * AUTO_RESUME_DOWNLOAD_WIFI fails both clauses, AUTO_RESUME_DOWNLOAD passes on any network,
	 * and AUTO_RESUME_DOWNLOAD_NONE never resumes.
	 */
	public BroadcastReceiver mNetworkListener = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (null == mMediaPlayer) {
				return;
			}
			
			if (!NetworkUtil.isNetworkConnected(context)) { // 若网络断开
				
				LogUtil.i("Network", "cancelDownload");
				
				cancelDownload();
				
				setStopDownloadWhenPause(StreamPlayer.this, true);
			}
			else{
				
				LogUtil.i("Network", "isResumeDownloadType=" + isResumeDownloadType);
				
				if(NetworkUtil.isWifi(context) && isStopDownloadWhenPause 
						&& (isResumeDownloadType == AUTO_RESUME_DOWNLOAD || isResumeDownloadType == AUTO_RESUME_DOWNLOAD_WIFI)
						|| (isStopDownloadWhenPause 
						&& (isResumeDownloadType == AUTO_RESUME_DOWNLOAD || isResumeDownloadType == AUTO_RESUME_DOWNLOAD_NETWORK))){
					resumeDownload();
					setStopDownloadWhenPause(StreamPlayer.this, false);
				}
			}
			
		}
	};
	
	/**
	 * Its callbacks arrive on download threads and write StreamPlayer's fields directly.
	 */
	public class DownloadTaskListener implements MusicDownloadTask.MusicDownloadTaskListener {

		/**
		 * Highest percentage reported for the current task.
		 */
		public int mDownloadProgress = 0;
				
		@Override
		public void taskCancelled(MusicDownloadTask task, Object object) {
			LogUtil.i(TAG, Thread.currentThread().getName() + ", +++taskCancelled");
		}

		/**
		 * Only signals the end of buffering; preparing the player is left to taskProgress.
		 */
		@Override
		public void taskCompleted(MusicDownloadTask task, Object object) {
			LogUtil.i(TAG, Thread.currentThread().getName() + ", +++taskCompleted!!!!");
			if (null != mBufferingUpdateListener) {
				mBufferingUpdateListener.onBufferingEnd();
			}
		}

		/**
		 * With size 1, prepares the player from the finished file before signalling the end of
		 * buffering.
		 */
		public void taskCompleted(MusicDownloadTask task, int size) {
			LogUtil.i(TAG, Thread.currentThread().getName() + ", +++taskCompleted!!!!");
			if (1 == size) {
				preparePlayer(task,task.getFilename());
			}
			if (null != mBufferingUpdateListener) {
				mBufferingUpdateListener.onBufferingEnd();
			}
		}

		@Override
		public void taskFailed(MusicDownloadTask task, Throwable throwable) {
			LogUtil.e(TAG, Thread.currentThread().getName() + ", +++taskFailed");
			if (null != mDownloadErrorListener) {
				mDownloadErrorListener.onDownloadError(throwable);
			}
		}

		@Override
		public void taskProgress(MusicDownloadTask task, long downloadSize,
				long fileSize) {
			
			// Progress from a cancelled task is dropped so it cannot change the sizes of the song
			// now playing.
			if(task.isCancel()){
				return;
			}
			
			// 获取文件总长度
			if (0 <= fileSize) {
				// A negative total leaves mFileSize unchanged. While it is still -1 the percentage
				// below comes out negative, so no update is sent.
				setFileSize(StreamPlayer.this,fileSize);
			}
			
			// 最新下载进度
			setDownloadSize(StreamPlayer.this,downloadSize);

			// 已经缓存部分，单位:百分比
			int bufferPercentage = (int) (100.0f * mDownloadSize / mFileSize);
			
			// 发送缓冲进度
			if (bufferPercentage > mDownloadProgress) {
				// The percentage is computed in float; for example, 1,048,576 of 4,194,304 bytes
				// gives 25. Only a rise above the last value sent is forwarded.
				mDownloadProgress = bufferPercentage;
				notifyBufferUpdate(bufferPercentage);
			}
			
			if(task.isCancel()){
				return;
			}
			
			// The first start needs mIsStartDownload and either downloadSize at or above the
			// preload, or the whole file. With a 262,144-byte preload, 262,144 bytes is enough.
			int nPreloadSize = mPreloadSize;
			
			/*
			 * 开始播放条件： 
			 * 1.DownloadProgress >= PreloadSize 或 2.DownloadSize == FileSize
			 */
			if (mIsStartDownload && (downloadSize >= nPreloadSize || mDownloadSize == mFileSize)) {

				LogUtil.i(TAG, Thread.currentThread().getName() + ", start player!!!! DownloadProgress > PreloadSize, " + downloadSize + " > " + nPreloadSize);
				
				// Clearing the flag first makes this branch fire once. After an IOException,
				// preparePlayer re-arms it with a larger preload so a later progress event
				// retries.
				setStartDownload(StreamPlayer.this,false);

				preparePlayer(task,task.getFilename());

				LogUtil.i(TAG, Thread.currentThread().getName() + ", preparePlayer finish");

			}
			else if (task.isCancel()) {
				return;
			}
			else{
				
				// A blocked player is re-prepared when (mPreviousDownloadSize is known and growth
				// exceeds the HD or mini buffer size) or the file is complete. For example,
				// blocked at 1,000,000 bytes with a 300,000-byte buffer, it re-prepares once the
				// download passes 1,300,000.
				Configuration instance = Configuration.getInstance(mContext);
				
				long bufferSize = 0;
				if(mIsHD){
					bufferSize = instance.getHDMp3BufferSize();
				}
				else{
					bufferSize = instance.getMiniMp3BufferSize();
				}
				
				/**
				 * 阻塞后恢复条件：
				 * 1.(mDownloadSize - mPreviousDownloadSize) > bufferSize; 或
				 * 2.mDownloadSize == mFileSize
				 */
				if (mIsBlocked && (mPreviousDownloadSize != -1 && (mDownloadSize - mPreviousDownloadSize) > bufferSize || mDownloadSize == mFileSize)){

					LogUtil.i(TAG, Thread.currentThread().getName() + ", +++taskProgress，DownloadSize - PreviousDownloadSize > bufferSize，" + mDownloadSize + " - " + mPreviousDownloadSize + " > " + bufferSize);
					// preparePlayer's finally clears mIsBlocked, so the next progress event does
					// not prepare again. onPrepared then seeks to mBlockPosition.
					preparePlayer(task,task.getFilename());
				}
			}
		}

		@Override
		public void taskStarted(MusicDownloadTask task) {
			LogUtil.i(TAG, "+++taskstarted");
			// Restarts percentage reporting from zero for each started task.
			mDownloadProgress = 0; // 重置
		}
	}

	/**
	 * Synchronized. It proceeds only if the song's id string equals the current mMusicId, so a
	 * late job for an earlier song does not download. The cache name is MD5 of the generated name
	 * plus TAG_SUFFIX, the same formula checkCacheExist uses, so a finished download is found by
	 * later prepares.
	 */
	private synchronized void startDownloadMusic(Music music,String urlStr) {

		if (null != music && !TextUtil.isEmpty(urlStr)) {

			String musicId = String.valueOf(mMusicId);

			if (!musicId.equals(music.mId)) {
				return; // 只下载当前歌曲
			}

			// 开启下载线程下载音乐文件
			mIsStartDownload = true;
			String filename = Configuration.getInstance(mContext).getCachePath()
					+ MD5Util.encode(MusicHelper.generateFileName(null,
							music.mArtist,
							music.mAlbumTitle,
							music.mTitle,
							music.bitrate,
							null)) + TAG_SUFFIX;
			setFileName(this,filename);
			mAliveTask = new MusicDownloadTask(mContext, urlStr,
					filename, 
					mDownloadTaskListener);

			mAliveTask.setName("Music Id::" + musicId);

			StreamPlayerDownloadMusicThreadPool
					.submits(mAliveTask);

		} else {
			// A null song or an empty URL is reported as ERROR_NO_URL.
			notifyError(ERROR_NO_URL);
		}
	}

	/**
	 * prepare player for the music
	 */
	public void prepare(long musicId) {
		// Rejects an invalid id before any state is reset.
		if (!Music.isValidId(musicId)) {
			throw new IllegalArgumentException("the invalid song id");
		}

		prepare(musicId, DEFAULT_LISTEN_BITRATE);
	}

	/**
	 * prepare player for the lossless music
	 */
	public void prepareLossless(long musicId) {
		if (!Music.isValidId(musicId)) {
			throw new IllegalArgumentException("the invalid song id");
		}

		prepare(musicId, DEFAULT_LOSSLESS_BITRATE);
	}

	/**
	 * prepare player for the music
	 */
	public void prepare(final long musicId, final String bitrate) {
		LogUtil.i(TAG, "play music id = " + musicId + " bitrate = " + bitrate);

		// Must run before setMusicId, because resetState inside it zeroes mMusicId.
		prepareReset();
		
		setMusicId(StreamPlayer.this,musicId);
		setBitrate(StreamPlayer.this,bitrate);
		
		// A null bitrate throws NullPointerException here. mIsHD selects the HD buffer size for
		// resuming after a block.
		mIsHD = bitrate.equals(DEFAULT_LOSSLESS_BITRATE);
		
		LogUtil.i(TAG, "MusicId::" + musicId + ", 准备播放歌曲, prepare");
		
		// 如果歌曲已缓存，并且歌曲信息有效，则播放缓存
		// 否则，缓存歌曲后播放
		prepareJob = new Job() {
			
			// Runs on StreamPlayerThreadPool. It checks isCancel between blocking steps so a job
			// superseded by a newer prepare stops early.
			@Override
			public void run() {
				
				// Stamped for the stuck-run check; the finally block clears it on every exit.
				lastRunnableTime = SystemClock.elapsedRealtime();
				
				try {
					
					LogUtil.i(TAG, Thread.currentThread().getName() + ", " + getName() + ", 准备播放线程启动");

					if(isCancel()){
						return;
					}
				
					// A synchronous lookup on this background thread; the result is used without a
					// null check.
					Music music = MusicManager.getInstance(mContext).getMusicSync(musicId, bitrate);

					LogUtil.i(TAG, Thread.currentThread().getName() + ", 获取歌曲信息");
					
					if (isCancel()) {
						return;
					}
					
					// ERROR_MUSIC_URL_NOT_AVAILABLE breaks out of the switch and is reported
					// below. The other listed codes are reported as different player codes, and
					// unlisted codes are passed through as they are; each of these returns.
					if(!music.isAvailable()){
						
						switch(music.getErrorCode()){

						case ERROR_MUSIC_URL_NOT_AVAILABLE:

							break;

						case 22009:

							notifyError(1002);

							return;

						case 22465:
							
							notifyError(1100);
							
							return;
							
						case 22466:
							
							notifyError(1001);
							
							return;
							
						default:

							notifyError(music.getErrorCode());

							return;

						}

						notifyError(ERROR_MUSIC_URL_NOT_AVAILABLE);
					}
					else{
						
						if(null != mOnMusicListener){
							mOnMusicListener.onGetMusic(music);
						}
						
						if (isCancel()) {
							return;
						}
						
						// The song's file for streaming at the song's own bitrate is fetched
						// synchronously and stored on both the song and the player.
						MusicFile musicFile = MusicManager
								.getInstance(mContext).getMusicFileSync(music,
										"Streaming",
										music.bitrate);
						
						music.mMusicFile = musicFile;
						
						StreamPlayer.setMusicFile(StreamPlayer.this,musicFile);

						LogUtil.i(TAG, Thread.currentThread().getName() + ", 获取歌曲文件");
						
						if (isCancel()) {
							return;
						}
						
						if(!musicFile.isAvailable()){
							
							// File error codes are translated the same way: the listed ones are
							// reported as fixed codes and any other is passed through, and each
							// branch returns.
							switch(musicFile.getErrorCode()){
							
							case 3001:
								
								notifyError(1004);
								
								return;
								
							case 3002:
								
								notifyError(1005);
								
								return;
								
							case 3003:
								
								notifyError(1006);
								
								return;
								
							case 3004:
								
								notifyError(1007);
								
								return;
								
							case 3005:
								
								notifyError(1008);
								
								return;
								
							default:
								
								notifyError(musicFile.getErrorCode());
								
								return;
								
							}
						}
						else{
							
							if (TextUtil.isEmpty(musicFile.mFileLink)) {

								LogUtil.e("Job", Thread.currentThread().getName() + ", filelink is null");

								notifyError(ERROR_MUSIC_URL_NOT_AVAILABLE);
								
							} else {

								String filelink = musicFile.mFileLink;

								// Puts back the minimum preload that IOException retries may have
								// raised for the previous song.
								setPreloadSize(StreamPlayer.this,MIN_PRELOAD_SIZE);
								
								setFileExt(StreamPlayer.this,"." + musicFile.mFileExt);

								if (isCancel()) {
									return;
								}
								
								// The server's reported length is compared with the cached file's
								// length; only an exact match counts as a cache hit.
								int bufferSize = HttpRequestHelper.getContentLength(mContext, filelink); // 获取文件总长度
								
								/** 是否有缓存文件存在 */
								if (checkCacheExist(music, bufferSize)) {
									
									// Cache hit: the download, previous and total sizes are all
									// set to the file length, so isDownloadSuccess is true and
									// seek is not limited. The job itself serves as the cancel
									// token, and the reported percentage is 100 for a non-empty
									// file.
									LogUtil.i("Job", "checkCacheExist true");
									
									String mFilename = Configuration.getInstance(mContext)
										.getCachePath()
										+ MD5Util.encode(MusicHelper.generateFileName(null,
												music.mArtist,
												music.mAlbumTitle,
												music.mTitle,
												music.bitrate,
												null)) + TAG_SUFFIX;
									
									setFileName(StreamPlayer.this,mFilename);

									long filesize = new File(mFileName).length();
									
									setDownloadSize(StreamPlayer.this,filesize);
									
									setPreviousDownloadSize(StreamPlayer.this,filesize);
									
									setFileSize(StreamPlayer.this,filesize);
									
									LogUtil.w("Job", "checkCacheExist : mFilename" + mFileName);
									
									preparePlayer(this,mFilename);
									
									setFileExist(StreamPlayer.this,true);
									
									notifyBufferUpdate((int)(100.0f * mDownloadSize / mFileSize));
									
								} else {
									
									LogUtil.i(TAG, Thread.currentThread().getName() + ", 准备缓冲歌曲");
									
									// 缓存歌曲
									startDownloadMusic(music,filelink);

								}
							}
						}
					}
				} finally {
					
					// Runs on every exit, including early returns and exceptions, so a finished
					// job is never taken for a stuck one.
					lastRunnableTime = 0;
					
				}
			}
		};
		
		prepareJob.setName("Music Id::" + String.valueOf(musicId));
		
		LogUtil.i(TAG, musicId + ", prepare StreamPlayerThreadPool QueueSize::"
				+ StreamPlayerThreadPool.getInstance().getQueueSize()
				+ ", StreamPlayerDownloadMusicThreadPool QueueSize::"
				+ StreamPlayerDownloadMusicThreadPool.getInstance().getQueueSize());
		
		// Queued behind any earlier jobs; prepareReset has already cancelled the previous one.
		StreamPlayerThreadPool.submits(prepareJob);

	}

	/**
	 * Called from the prepare job or from a download thread. cancel is that job or task and
	 * becomes the media listener's token. Errors are reported through notifyError unless the token
	 * is cancelled, in which case they are dropped.
	 */
	private void preparePlayer(Cancelable cancel,String fileName) {

		lastRunnableTime = SystemClock.elapsedRealtime();
		
		LogUtil.i(TAG, Thread.currentThread().getName() + ", preparePlayer...");
		
		FileInputStream fileInput = null;

		try {

			if(cancel.isCancel()){
				return;
			}
			
			// A missing or unnamed file is reported as ERROR_PLAY_FILE_NULL.
			if(TextUtil.isEmpty(fileName) || !new File(fileName).exists()){
				
				notifyError(ERROR_PLAY_FILE_NULL);
				
				return;
			}
			
			if (null != mMediaPlayer) {
				
				LogUtil.i(TAG, Thread.currentThread().getName() + ", MediaPlayer reset");
				
				// Android requires reset before a reused MediaPlayer accepts a new data source.
				mMediaPlayer.reset();
				
				mOnMediaBaseListener.setCancel(cancel);
				
				fileInput = new FileInputStream(fileName);
				// The length passed is mFileSize, the expected total, even when fewer bytes are on
				// disk. Android allows the descriptor to be closed once setDataSource returns,
				// which the finally block does.
				mMediaPlayer.setDataSource(fileInput.getFD(), 0, mFileSize);
				
				LogUtil.i(TAG, Thread.currentThread().getName() + ", MediaPlayer prepareAsync");
				// Returns at once; readiness arrives later through onPrepared on
				// mOnMediaBaseListener.
				mMediaPlayer.prepareAsync(); // Prepare MediaPlayer
				LogUtil.i(TAG, Thread.currentThread().getName() + ", MediaPlayer prepareAsync finish");
				
			}
		} catch (IllegalArgumentException e) {
			LogUtil.i(TAG, Thread.currentThread().getName() + ", IllegalArgumentException");
			if (cancel.isCancel()) {
				if(null != fileInput){
					try {
						fileInput.close();
					} catch (IOException e1) {
					}
				}
				return;
			}
			LogUtil.e(TAG, e.getMessage());
			e.printStackTrace();
			notifyError(ERROR_ILL_ARG_RES);
		} catch (IllegalStateException e) {
			LogUtil.i(TAG, Thread.currentThread().getName() + ", IllegalStateException");
			if (cancel.isCancel()) {
				if(null != fileInput){
					try {
						fileInput.close();
					} catch (IOException e1) {
					}
				}
				return;
			}
			LogUtil.e(TAG, e.getMessage());
			e.printStackTrace();
			notifyError(ERROR_ILL_STATE_RES);
		}catch (IOException e) {
			LogUtil.i(TAG, Thread.currentThread().getName() + ", IOException");
			if (cancel.isCancel()) {
				if(null != fileInput){
					try {
						fileInput.close();
					} catch (IOException e1) {
					}
				}
				return;
			}
			// Example: an IOException at the 256K preload raises it to 512K and re-arms
			// mIsStartDownload, so the next progress event at or above 512K tries again. Once the
			// preload is above MAX_PRELOAD_SIZE, the error is reported instead.
			if (mPreloadSize <= MAX_PRELOAD_SIZE) {
				setPreloadSize(StreamPlayer.this,mPreloadSize + MIN_PRELOAD_SIZE); 
				setStartDownload(StreamPlayer.this,true); // 扩大缓存
			} else {
				LogUtil.e(TAG, e.getMessage());
				e.printStackTrace();
				notifyError(ERROR_IO_RES);
			}
		}catch(Exception e){
			LogUtil.i(TAG, Thread.currentThread().getName() + ", Exception");
			if (cancel.isCancel()) {
				if(null != fileInput){
					try {
						fileInput.close();
					} catch (IOException e1) {
					}
				}
				return;
			}
			LogUtil.e(TAG, e.getMessage());
			e.printStackTrace();
			notifyError(ERROR_OTHER);
		}finally{
			
			if(null != fileInput){
				try {
					fileInput.close();
				} catch (IOException e) {
				}
			}
			
			// Clearing mIsBlocked here ends the block state whether or not the prepare succeeded.
			lastRunnableTime = 0;
			
			mIsBlocked = false;
			
		}
		
	}

	/**
	 * 是否播放
	 */
	public boolean isPlaying() {
		// Returns false before onPrepared, to keep calls off an unprepared player, and treats
		// IllegalStateException as not playing.
		boolean isPlaying = false;
		if (!mIsPrepared) {
			return isPlaying;
		}
		try {
			if (null != mMediaPlayer) {
				isPlaying = mMediaPlayer.isPlaying();
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
		return isPlaying;
	}

	/**
	 * 播放
	 */
	public void start() {
		
		LogUtil.i(TAG, "++++start");
		
		// Ignored until onPrepared has set mIsPrepared.
		if (!mIsPrepared) {
			return;
		}
		if (null != mMediaPlayer) {
			mMediaPlayer.start();
		}
		
		mPlayerState = PLAYER_STATE_PLAY;
		
		LogUtil.d(TAG, "++++start,mPlayerState;" + mPlayerState);
	}

	/**
	 * 暂停
	 */
	public void pause() {
		
		LogUtil.i(TAG, "pause ");
		
		// Also ignored before prepare; an IllegalStateException from the player is logged, and the
		// state still becomes PAUSE.
		if (!mIsPrepared) {
			return;
		}
		try {
			if (null != mMediaPlayer) {
				mMediaPlayer.pause();
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
		
		mPlayerState = PLAYER_STATE_PAUSE;
		
	}

	/**
	 * 停止
	 */
	public void stop() {
		
		LogUtil.i(TAG, "stop");
		
		// The player is touched only when prepared. The download is then stopped and detached, and
		// all progress state is cleared.
		if (mIsPrepared) {
			stopPlayer();
		}
		mPlayerState = PLAYER_STATE_STOP;
		stopDownload();
		resetState(); // 恢复默认属性
		
		LogUtil.d(TAG, "stop,mPlayerState;" + mPlayerState);
	}

	/**
	 * Pauses and rewinds to zero rather than stopping the MediaPlayer.
	 */
	private void stopPlayer() {
		if (null != mMediaPlayer) {
			mMediaPlayer.pause(); 
			mMediaPlayer.seekTo(0);
		}
	}

	/**
	 * 断点自动下载
	 */
	public void resumeDownload() {
		// Acts only when connected and when the task was cancelled before finishing. It resumes
		// the task and runs it on a new thread of its own.
		if (!NetworkUtil.isNetworkConnected(mContext)) {
			return;
		}
		if (null != mAliveTask) {
			if (mAliveTask.isCancel() && !mAliveTask.isFinished()) {
				LogUtil.i(TAG, "begin to connect network");
				mAliveTask.resume();
				new Thread(mAliveTask).start();
			}
		}
	}

	/**
	 * 取消下载
	 */
	public void cancelDownload() {
		// Unlike stopDownload, this keeps mAliveTask and its listener, which is what lets
		// resumeDownload continue it later.
		if (null != mAliveTask && !mAliveTask.isFinished()) {
			mAliveTask.cancelTask();
		}
	}
	
	/**
	 * 停止下载
	 */
	public void stopDownload(){
		// Detaches the listener and drops the task, so it cannot be resumed.
		if(null != mAliveTask && !mAliveTask.isFinished()){
			mAliveTask.setListener(null); // 断开监听器
			mAliveTask.stopTask();
			mAliveTask = null;
		}
	}

	/**
	 * 播放总时长
	 */
	public int duration() {
		return mDuration;
	}

	/**
	 * 当前播放位置
	 */
	public int position() {
		// While playing, this reads and stores the player's position; otherwise it returns the
		// last stored value, which seek also sets.
		try {
			setCurrentPosition(StreamPlayer.this,isPlaying() ? mMediaPlayer.getCurrentPosition() : mCurrentPosition);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
		return mCurrentPosition;
	}

	/** seek duration */
	public int seek(int destPosition) {
		
		LogUtil.d(TAG, " seek isPrepared = " + mIsPrepared);
		
		if (!mIsPrepared) {
			return position(); // 未初始化结束，返回当前位置
		}

		LogUtil.d(TAG, " seek destPosition = " + destPosition);
		
		if (!isDownloadSuccess()) { // 下载未结束，部分下载, seek位置不能超过缓存，且大于10s
			
			double availablePosition = 0;
			
			LogUtil.d(TAG, " seek bitRate = " + mBitRate);
			
			if (mBitRate > 0) {
				availablePosition = mDownloadSize / mBitRate;
			}
			
			LogUtil.d(TAG, " seek availablePosition = " + availablePosition);
			
			if (mBitRate <= 0 || destPosition + 10 * 1000 > availablePosition) {
				return position();
			}
		}
		
		try {
			mCurrentPosition = destPosition;
			if (null != mMediaPlayer) {
				
				LogUtil.i(TAG, "seek MediaPlayer seekTo:" + destPosition);
				
				mMediaPlayer.seekTo(destPosition);
				
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
		
		// A seek that goes through clears the block flag.
		mIsBlocked = false; // 清除阻塞状态
		
		return destPosition;
		
	}

	/**
	 * 设置声音
	 */
	public void setVolume(float leftVolume, float rightVolume) {
		// Ignored until the player is prepared.
		if (!mIsPrepared) {
			return;
		}
		if (null != mMediaPlayer) {
			mMediaPlayer.setVolume(leftVolume, rightVolume);
		}
	}

	/**
	 * Leaves mPreloadSize, mIsHD, mBitrate, mFileExt, the listeners, mAliveTask and musicFile
	 * untouched.
	 */
	public void resetState() {
		
		LogUtil.i(TAG, mMusicId + ", resetState");
		
		mIsStartDownload = false;
		mIsPrepared = false;
		mIsBlocked = false;
		mDownloadSize = -1;
		mFileSize = -1;
		mBitRate = -1.0;
		mDuration = 0;
		mCurrentPosition = 0;
		mBlockPosition = 0;
		mPreviousDownloadSize = -1;
		mMusicId = 0L;
		mIsFileExist = false;
		mPlayerState = PLAYER_STATE_NONE;
		mFileName = null;
		
	}

	/** 释放资源 */
	public void release() {
			
		// Releases and nulls the player, which makes the network receiver return early. It also
		// cancels the job and stops the download. An unregister error saying the receiver is not
		// registered is swallowed, so calling release twice does not throw; other errors are
		// rethrown.
		LogUtil.i(TAG, mMusicId + ", release");

		resetState();

		if (null != mMediaPlayer) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		
		if (null != prepareJob) {
			prepareJob.cancel();
			prepareJob = null;
		}
		
		stopDownload();
		
		try {
			if(null != mNetworkListener){
				mContext.unregisterReceiver(mNetworkListener);
			}
		} catch (IllegalArgumentException e) {
			if (!e.getMessage().contains("Receiver not registered")) {
				throw e;
			}
		}
		
	}

	/**
	 * Uses the same MD5 name as startDownloadMusic. It needs the song's file to be set, the file
	 * to exist, and its length to equal the reported length, so a partial cache file fails and is
	 * downloaded again.
	 */
	private boolean checkCacheExist(Music music,int fileSized){
		String filename = Configuration.getInstance(mContext)
		.getCachePath()
		+ MD5Util.encode(MusicHelper.generateFileName(null,
				music.mArtist,
				music.mAlbumTitle,
				music.mTitle,
				music.bitrate,
				null)) + TAG_SUFFIX;
		File file = new File(filename);
		if (null!= music.mMusicFile && file.exists() && file.length() == fileSized) {
			return true;
		}
		return false;
		
	}

	/**
	 * Looks in the save path under the plain generated name with mFileExt, with no MD5 and no
	 * cache suffix, and requires an exact length match.
	 */
	private boolean checkFileExist(Music music,int fileSized){
		String filename = Configuration.getInstance(mContext)
		.getSavePath()
		+ MusicHelper.generateFileName(null,
				music.mArtist,
				music.mAlbumTitle,
				music.mTitle,
				music.bitrate,
				mFileExt);
		File file = new File(filename);
		return file.exists() && file.length() == fileSized;
	}

	public void setOnPreparedListener(OnPreparedListener listener) {

		mPreparedListener = listener;
	}

	public void setOnErrorListener(OnErrorListener listener) {

		mErrorListener = listener;
	}

	public void setOnCompletionListener(OnCompletionListener listener) {

		mCompletionListener = listener;
	}

	public OnCompletionListener getOnCompletionListener() {
		
		return mCompletionListener;
	}

	public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
		mSeekCompleteListener = listener;
	}

	public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {

		mBufferingUpdateListener = listener;
	}

	public void setOnDownloadErrorListener(OnDownloadErrorListener listener) {

		mDownloadErrorListener = listener;
	}

	public void setOnMusicListener(OnMusicListener listener) {

		mOnMusicListener = listener;
	}

	public void setOnSaveListener(OnSavedListener listener) {

		mOnSavedListener = listener;
	}

	public void setOnShowLinkListener(OnShowLinkListener listener) {

		mShowLinkListener = listener;
	}

	/**
	 * @return the path of the cache file
	 */
	public String getFileName() {
		// Returns null when no name is set or when the file has been deleted, for example by
		// clearCache.
		return (null != mFileName && new File(mFileName).exists()) ? mFileName : null;
	}

	/**
	 * Scans the given file with a new MediaScanner, with this player as its listener.
	 */
	private void scannerMedia(String filePath,String fileType) {
		LogUtil.d(TAG, "+++scannerMedia,filePath == "+filePath+",fileType"+fileType);
		MediaScanner scanner = new MediaScanner(mContext);
		scanner.setMediaScannerListener(this);
		scanner.scanFile(filePath,fileType);
	}
	
	@Override
	public void onScanCompleted(String path,Uri uri) {
		
		
	}
	
	private void notifyBufferUpdate(int percent){
		if(null != mBufferingUpdateListener){
			mBufferingUpdateListener.onBufferingUpdate(percent);
		}
	}
	
	public void setOnBlockListener(OnBlockListener listener){
		mOnBlockListener = listener;
	}

	/**
	 * Reads 0 after resetState or after a completed song.
	 */
	public long getMusicId(){
		return mMusicId;
	}

	/**
	 * A single instance serves every prepare; its cancel token tells current callbacks from stale
	 * ones.
	 */
	public class OnMediaBaseListener implements MediaPlayer.OnPreparedListener, AudioPlayer.OnCompletionListener,
			AudioPlayer.OnErrorListener, AudioPlayer.OnInfoListener, AudioPlayer.OnSeekCompleteListener {
		
		public Cancelable cancel;
		
		private OnMediaBaseListener(){
		}
		
		/**
		 * Having no token yet counts as cancelled.
		 */
		private boolean isCancel(){
			return null == cancel || cancel.isCancel();
		}
		
		private void setCancel(Cancelable cancel){
			this.cancel = cancel;
		}
		
		@Override
		public void onCompletion(AudioPlayer mp) {
			LogUtil.i(TAG, "MediaPlayer onCompletion...");
			if (isDownloadSuccess()) { // 已下载完毕，播放完成
				LogUtil.i(TAG, "MediaPlayer Completion...");
				setPlayerState(StreamPlayer.this,PLAYER_STATE_COMPLETE);
				setBitrate(StreamPlayer.this,DEFAULT_LISTEN_BITRATE); // 恢复默认bitrate
				setMusicId(StreamPlayer.this,0L);
				if (null != mCompletionListener) {
					mCompletionListener.onCompletion();
				}
			} else { // 未下载完，阻塞状态
				LogUtil.i(TAG, "MediaPlayer Block...");
				blockPlayer(StreamPlayer.this,mOnBlockListener);
			}
		}

		@Override
		public boolean onError(AudioPlayer mp, int what, int extra) {
			
			LogUtil.e(TAG, Thread.currentThread().getName() + ", MediaPlayer Error(" + what + " , " + extra + ")");
			
			if (isCancel()) {
				return true;
			}
			
			if (null != mMediaPlayer) {
				
				setPlayerState(StreamPlayer.this,PLAYER_STATE_EEOR);
				
				return notifyError(what);
				
			}
			
			return true;
			
		}

		@Override
		public boolean onInfo(AudioPlayer mp, int what, int extra) {
			LogUtil.e(TAG, Thread.currentThread().getName() + ", MediaPlayer Info(" + what + " , " + extra + ")");
			// Returning false leaves info events unhandled.
			return false;
		}

		@Override
		public void onPrepared(MediaPlayer mp) {
			LogUtil.i(TAG, Thread.currentThread().getName() + ", onPrepared");
			if (isCancel()) {
				return;
			}

			if (null != mp) {

				/** 获取duration */
				mDuration = mp.getDuration();
				
				LogUtil.i(TAG, Thread.currentThread().getName() + ", duration = " + mDuration);
				
				/** 计算bitRate */
				if (mDuration > 0) {
					
					// mFileSize / mDuration gives bytes per millisecond and is computed in floating
					// point. For example, 4,000,000 bytes over 240,000 ms gives 16.67, not 16.
					// This rate is what seek uses to turn downloaded bytes into a reachable
					// position.
					double bitRate = (double) mFileSize / mDuration;
					StreamPlayer.setBitRate(StreamPlayer.this,bitRate);
					
					LogUtil.i(TAG, Thread.currentThread().getName() + ", mBitRate = " + bitRate);
					
				}

				/** 发送已准备播放请求 */
				mIsPrepared = true;

				/** 重置阻塞标示 */
				if (mBlockPosition > 0) {
					// mBlockPosition comes from mCurrentPosition, which only position() and seek
					// update. A block position of 0 skips the seek.
					mIsBlocked = false;
					int blockPosition = mBlockPosition;
					setBlockPosition(StreamPlayer.this,0);
					seek(blockPosition);
				}
				
				if (null != mPreparedListener) {
					LogUtil.i(TAG, Thread.currentThread().getName() + ", onPrepared");
					mPreparedListener.onPrepared();
				}
				LogUtil.i(TAG, Thread.currentThread().getName() + ", 缓冲" + mPreloadSize + "可以开始播放");
			}
			
		}
		
		@Override
		public void onSeekComplete(AudioPlayer mp) {
			
			LogUtil.i(TAG, "MediaPlayer onSeekComplete...");
			LogUtil.i(TAG, "MediaPlayer Duration=" + mp.getDuration() + ",CurrentPosition=" + mp.getCurrentPosition());
			LogUtil.i(TAG, "StreamPlayer Duration=" + mDuration + ",CurrentPosition=" + mCurrentPosition);
			
			// Seek completions from a cancelled prepare are not forwarded.
			if (isCancel()) {
				return;
			}

			if(null != mSeekCompleteListener){
				
				mSeekCompleteListener.onSeekComplete(mp);
				
			}
			
		}
		
	}
	
	public MusicFile getMusicFile(){
		return musicFile;
	}

	/**
	 * These static setters only assign the named field on the given player.
	 */
	public static void setPlayerState(StreamPlayer player,int state){
		player.mPlayerState = state;
	}
	
	public static void setDownloadSize(StreamPlayer player,long downloadSize){
		player.mDownloadSize = downloadSize;
	}
	
	public static void setFileSize(StreamPlayer player,long fileSize){
		player.mFileSize = fileSize;
	}
	
	public static void setMusicFile(StreamPlayer player,MusicFile musicFile){
		player.musicFile = musicFile;
	}
	
	public static void setBitRate(StreamPlayer player,double bitRate){
		player.mBitRate = bitRate;
	}
	
	public static void setCurrentPosition(StreamPlayer player,int position){
		player.mCurrentPosition = position;
	}

	public static void setBlocked(StreamPlayer player,boolean isBlock){
		player.mIsBlocked = isBlock;
	}
	
	public static void setStartDownload(StreamPlayer player,boolean isStartDownload){
		player.mIsStartDownload = isStartDownload;
	}
	
	public static void setFileName(StreamPlayer player,String filename){
		player.mFileName = filename;
	}
	
	public static void setFileExt(StreamPlayer player,String fileExt){
		player.mFileExt = fileExt;
	}
	
	public static void setBlockPosition(StreamPlayer player,int blockPosition){
		player.mBlockPosition = blockPosition;
	}
	
	public static void setMusicId(StreamPlayer player,long musicId){
		player.mMusicId = musicId;
	}
	
	public static void setPreviousDownloadSize(StreamPlayer player,long previousDownloadSize){
		player.mPreviousDownloadSize = previousDownloadSize;
	}
	
	public static void setPreloadSize(StreamPlayer player,int preloadSize){
		player.mPreloadSize = preloadSize;
	}
	
	public static void setFileExist(StreamPlayer player,boolean isFileExist){
		player.mIsFileExist = isFileExist;
	}
	
	public static void setBitrate(StreamPlayer player,String bitrate){
		player.mBitrate = bitrate;
	}
	
	public static void setSeekPosition(StreamPlayer player,int seekPosition){
		player.mSeekPosition = seekPosition;
	}
	
	public static void setShowLink(StreamPlayer player,String showLink){
		player.mShowLink = showLink;
	}
	
	public static void setShowLink(StreamPlayer player,boolean isShow){
		player.isShowLink = isShow;
	}
	
	public static void setStopDownloadWhenPause(StreamPlayer player,boolean isStopWhenPause){
		player.isStopDownloadWhenPause = isStopWhenPause;
	}
	
	public boolean isMusicCacheExit(){
		return mIsFileExist;
	}
	
	/**
	 * True on Jelly Bean or later.
	 */
	public boolean checkSDK(){
		return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN;
	}
	
	/**
	 * The early return keeps a repeated block from overwriting the recorded position and download
	 * size. The listener runs before the state becomes BLOCK.
	 */
	public static void blockPlayer(StreamPlayer player,OnBlockListener listener){
		if(player.mIsBlocked){
			return;
		}
		
		setBlocked(player,true); //阻塞
		
		LogUtil.i(TAG, "Block CurrentPosition=" + player.mCurrentPosition + ", DownloadSize=" + player.mDownloadSize);
		setBlockPosition(player,player.mCurrentPosition); // 记录阻塞位置
		setPreviousDownloadSize(player,player.mDownloadSize); //记录当前文件下载量
		if(null != listener){
			listener.onBlocked();
		}
		
		setPlayerState(player,PLAYER_STATE_BLOCK);
		
	}

	/**
	 * Throws on an invalid id or an empty bitrate; otherwise compares both the id and the bitrate
	 * string with the current ones.
	 */
	public boolean isCurrentMusic(long musicId,String bitrate){
		if (!Music.isValidId(musicId) || TextUtil.isEmpty(bitrate)) {
			throw new IllegalArgumentException("the song id or the bitrate is invalid");
		}
		return mMusicId == musicId
				&& bitrate.equals(mBitrate);
	}
	
	/**
	 * Long.parseLong throws NumberFormatException when mId is not numeric.
	 */
	public boolean isCurrentMusic(Music music,String bitrate) {
		if (null == music || TextUtil.isEmpty(music.mId)
				|| TextUtil.isEmpty(bitrate)) {
			throw new IllegalArgumentException("the song id or the bitrate is invalid");
		}
		return isCurrentMusic(Long.parseLong(music.mId), bitrate);
	}
	
	/** 下载进度（千分比），未准备好或大小未知时返回-1 */
	public long downloadProgress(){
		
		long progress = -1;
		
		if(!mIsPrepared){
			return progress;
		}
		
		if(mDownloadSize > 0 && mFileSize > 0){
			// Example: 3,000,000 of 4,000,000 bytes gives 750.
			progress = 1000 * mDownloadSize / mFileSize;
		}
		
		return progress;
	}
	
	/** 清理当前缓冲的文件 */
	public void clearCache(){
		LogUtil.d(TAG, "clearCache fileName = " + mFileName);
		// The bitrate is restored only when the delete succeeds; mFileName keeps the old path.
		if(FileUtil.deleteFile(mFileName)){ //删除下载文件
			setBitrate(StreamPlayer.this,DEFAULT_LISTEN_BITRATE);
		}
	}
	
	/** 清理过期的缓冲DataSource */
	public void clearCacheFolder(){
		
		// Runs the FileUtil cleanup for files carrying the cache suffix on InstantThreadPool, off
		// the caller's thread.
		InstantThreadPool.submit(new Job(){

			@Override
			public void run() {
				
				String datasourceFolder = Configuration.getInstance(mContext).getCachePath();

				FileUtil.removeOldFiles(datasourceFolder, FileUtil.getDirLength(datasourceFolder, TAG_SUFFIX), TAG_SUFFIX);
				
			}
			
		});
		
	}

	@SuppressLint("NewApi")
	public void setSessionId(int sessionId){
		
		// Applied only on Gingerbread or later; an IllegalStateException is logged and ignored.
		try {
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD
					&& null != mMediaPlayer) {
				mMediaPlayer.setAudioSessionId(sessionId);
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}
	
	@SuppressLint("NewApi")
	public int getSessionId(){
		
		// Returns 0 before prepare, on older platforms, or when the player is gone.
		if(!mIsPrepared){
			return 0;
		}
		
		try {
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD
					&& null != mMediaPlayer) {
				return mMediaPlayer.getAudioSessionId();
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	public boolean isPrepared(){
		return mIsPrepared;
	}
	
	/**
	 * Returns null after release.
	 */
	public MediaPlayer getMediaPlayer(){
		return mMediaPlayer;
	}
	
	public void onResumeBlock(){
		// Unlike resumeDownload, this skips the network and cancel checks and resubmits the task
		// to the download pool.
		if (null != mAliveTask) {
			mAliveTask.resume();
			StreamPlayerDownloadMusicThreadPool
					.submits(mAliveTask);
		}
	}

}
