/*
 * Plays ad audio through one process-wide instance that wraps a MediaPlayer. preparePlay resets
 * the player, sets the path and prepares asynchronously. The inner event handler then records the
 * duration, calls the prepared listener and starts playback. Completion, a playback error and a
 * failed setup in preparePlay each end in the completion listener, which getInstance replaces on
 * every call.
 */
package com.ixderex.aliad;

import android.media.AudioManager;
import android.media.MediaPlayer;

import androidx.annotation.Keep;

import com.ixderex.utils.LogUtil;

import java.io.IOException;

/**
 * One shared ad audio player. The MediaPlayer is created lazily by preparePlay and released after
 * any completion or error event. The next preparePlay then builds a fresh one.
 */
@Keep
public class AdPlayer {
	public static final String TAG = "AdPlayer";
	/**
	 * Volatile so that the unsynchronized first check in getInstance sees a fully built instance.
	 */
	public static volatile AdPlayer mInstance;
	
	/**
	 * Null until the first preparePlay, and null again after release or an error; every method
	 * checks it before use.
	 */
	public MediaPlayer mMediaPlayer;
	public OnAdCompletionListener mCompletionListener;
	public OnAdPreparedListener mPreparedListener;
	/**
	 * Duration in milliseconds, stored in onPrepared; getDuration exposes it only while a player
	 * exists.
	 */
	public int mDuration;


//	    ---------playerEventHandler-----------
	public class PlayerEventHandler implements MediaPlayer.OnBufferingUpdateListener,
			MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
			MediaPlayer.OnPreparedListener {

		private PlayerEventHandler() {
		}

		@Override
		public void onBufferingUpdate(MediaPlayer mp, int percent) {
			LogUtil.d(TAG, "onBufferingUpdate "+percent);
			
		}

		@Override
		public void onCompletion(MediaPlayer mp) {
			LogUtil.d(TAG, "onCompletion");
			// Because release runs first, a completion listener that calls preparePlay gets a
			// newly created player instead of the finished one.
			release();
			
			if(mCompletionListener != null){
				mCompletionListener.onCompletion();
			}
		}

		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			LogUtil.d(TAG, "onError");
			// stop() is not allowed in the Error state, so the player is released directly.
			if(mMediaPlayer != null){
				mMediaPlayer.release();
				mMediaPlayer = null;
			}
			
			if(mCompletionListener != null){
				mCompletionListener.onCompletion();
			}
			
			// Returning true marks the error as handled, so MediaPlayer does not also call
			// onCompletion and the listener above fires once.
			return true;
		}

		@Override
		public boolean onInfo(MediaPlayer mp, int what, int extra) {
			LogUtil.d(TAG, "onInfo");
			// Info events are only logged; playback continues.
			return false;
		}

		@Override
		public void onPrepared(MediaPlayer mp) {
			LogUtil.d(TAG, "onPrepared");
			if(mMediaPlayer != null){
				// Stored before the prepared listener runs, so that listener can already read
				// getDuration.
				mDuration = mMediaPlayer.getDuration();
				if(mPreparedListener != null){
					mPreparedListener.onPrepared();
				}
				
				mMediaPlayer.start();
			}
		}
	}
	

	// ---------Listener Interface----------------------------------------------------------------------------
	/**
	 * 实现这个接口，播放完成后做相关操作
	 */
	@Keep
	public interface OnAdCompletionListener {
		public void onCompletion();
	}
	
	@Keep
	public interface OnAdPreparedListener {
		public void onPrepared();
	}

	private MediaPlayer createPlayer() {
		MediaPlayer mp = new MediaPlayer();
		mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
		PlayerEventHandler pelistener = new PlayerEventHandler();
		mp.setOnCompletionListener(pelistener);
		mp.setOnErrorListener(pelistener);
		mp.setOnInfoListener(pelistener);
		mp.setOnPreparedListener(pelistener);
		mp.setOnBufferingUpdateListener(pelistener);

		return mp;
	}

	/**
	 * Every call overwrites the completion listener, even when the instance already exists, so
	 * only the last caller is notified; passing null clears it.
	 */
	public static AdPlayer getInstance(OnAdCompletionListener listener) {
		if (mInstance != null) {
			mInstance.setOnAdCompletionListener(listener);
			return mInstance;
		}
		synchronized (AdPlayer.class) {
			if (mInstance == null) {
				mInstance = new AdPlayer();
			}
			mInstance.setOnAdCompletionListener(listener);
		}

		return mInstance;
	}

	public void setOnAdCompletionListener(OnAdCompletionListener listener) {
		this.mCompletionListener = listener;
	}
	
	public void setOnAdPreparedListener(OnAdPreparedListener listener){
		this.mPreparedListener = listener;
	}
	
	public void preparePlay(String path) {

		if (mMediaPlayer == null) {
			mMediaPlayer = createPlayer();
		}

		try {
			LogUtil.d(TAG, "preparePlay "+path);
			// reset puts a reused player back into the Idle state, which setDataSource requires
			// whatever state the previous ad left it in.
			mMediaPlayer.reset();
			mMediaPlayer.setDataSource(path);
			// Playback starts in onPrepared. If any exception below is thrown it is logged,
			// and the completion callback is called.
			mMediaPlayer.prepareAsync();
		} catch (IllegalArgumentException | SecurityException | IllegalStateException
				| IOException e) {
			LogUtil.e(TAG, "preparePlay "+e.getMessage());
			// Failure reuses the completion callback, so callers get one end signal whether the ad
			// finished, failed while playing or never started.
			if(mCompletionListener != null){
				mCompletionListener.onCompletion();
			}
		}
	}

	/**
	 * 播放
	 */
	public void start() {
		if(mMediaPlayer != null){
			mMediaPlayer.start();
		}
	}

	/**
	 * 暂停，再次播放时，直接调用start()
	 */
	public void pause() {
		if(mMediaPlayer != null){
			mMediaPlayer.pause();
		}
	}
	
	public boolean isPlaying(){
		boolean ret = false;
		if(mMediaPlayer != null){
			ret = mMediaPlayer.isPlaying();
		}
		return ret;
	}

	/**
	 * 停止，必须release，才能释放
	 */
	public void stop() {
		if(mMediaPlayer != null){
			// The player stays allocated here; a later preparePlay resets and reuses it, while
			// release frees it.
			mMediaPlayer.stop();
		}
	}

	/**
	 * 释放播放器
	 */
	public void release() {
		LogUtil.d(TAG, "release");
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}
	
	public int getDuration(){
		int ret = 0;
		if(mMediaPlayer != null){
			ret = mDuration;
		}
		return ret;
	}
	
	public int position(){
		int position = 0; 
		if(mMediaPlayer != null){
			position = mMediaPlayer.getCurrentPosition();
		}
		return position;
	}
}
