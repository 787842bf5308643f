/*
 * Fetches a music item's full details (liteversion "N") from the item info endpoint by numeric id.
 * getLosslessMusic blocks, and getLosslessMusicSync runs the same fetch in a Job on
 * DataRequestThreadPool and hands the Music to the listener from onPostRun(). The singleton grabs
 * a MusicManager from OnlineManagerEngine when it is constructed.
 */
package com.ixderex.music.onlinedata;

import android.content.Context;

import androidx.annotation.Keep;

import com.ixderex.music.helper.DataAcquirer;
import com.ixderex.music.manager.DataRequestThreadPool;
import com.ixderex.music.manager.Job;
import com.ixderex.music.model.BaseObject;
import com.ixderex.music.model.Music;
import com.ixderex.utils.LogUtil;

import java.util.HashMap;

@Keep
public class LosslessManager {

	/**
	 * 60 * 1000 ms, one minute.
	 */
	public static final long VALID_TIME = 60 * 1000;
	public static volatile LosslessManager instance;
	/**
	 * Obtained from OnlineManagerEngine with the context given to the constructor.
	 */
	public MusicManager mMusicManager;

	
	public interface LosslessMusicListener {
		
		public void onGetLosslessMusic(Music music);
	}
	
	public static LosslessManager getInstance(Context con) {
		if(instance != null) {
			return instance;
		}
		
		synchronized (LosslessManager.class) {
			if(null == instance) {
				instance = new LosslessManager(con);
			} else {
				return instance;
			}
		}
		LogUtil.d("LosslessManager", "getInstance");
		return instance;
	}

	public LosslessManager(Context con) {
		mMusicManager = OnlineManagerEngine.getInstance(con).getMusicManager(con);
	}
	
	/**
	 * Always returns true, so getLosslessMusicSync always submits its job.
	 */
	private boolean isValid(Context con) {
		return true;
	}
	
	
	private Music getLosslessMusicImp(Context con, long id) {
		Music music = new Music();
		// Zero or negative ids return a Music marked ERROR_INVALID_PARAMETER without a request.
		if(id <= 0) {
			music.setErrorCode(BaseObject.ERROR_INVALID_PARAMETER);
			return music;
		}
		
		// The id is set on the target object before acquire fills it.
		music.mId = String.valueOf(id);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("itemid", String.valueOf(id));
		params.put("liteversion", "N");
		// Passes 0L where other managers pass a cache time, followed by an extra argument of 3
		// that DataAcquirer receives as is.
		music = new DataAcquirer<Music>().acquire(con,
				ServiceUrls.getInstance().itemInfoUrl, params, music, 0L,
				3);
		return music;
		
	}
	
	public Music getLosslessMusic(Context con, long id) {
		return getLosslessMusicImp(con, id);
	}	
	
	/**
	 * Returns at once despite its name; the fetched Music reaches the listener from onPostRun().
	 */
	public void getLosslessMusicSync(Context con, long id, LosslessMusicListener listener) {
		if(!isValid(con)) {
			return;
		}
		
		DataRequestThreadPool.submit(new Job() {
			// Starts as an empty Music and is replaced by run(), so onPostRun never hands the
			// listener a null.
			Music music = new Music();
			@Override
			public void run() {
				music = getLosslessMusic(con, id);
			}
			@Override
			public void onPostRun() {
				if(listener != null) {
					listener.onGetLosslessMusic(music);
				}
			}
		});
	}
}
