/*
 * Keeps a lazily created single instance that holds the context from its first getInstance call
 * and declares a listener for high-definition music lists.
 */
package com.ixderex.music.onlinedata;

import android.content.Context;

import androidx.annotation.Keep;

import com.ixderex.music.model.MusicList;

@Keep
public class HDMusicManager {
	/**
	 * Set only by the Context constructor; the no-argument constructor leaves it null.
	 */
	public Context mContext;

	public static volatile HDMusicManager instance;

	@Keep
	public interface HDMusicListener {
		void onGetHDMusic(MusicList list);
	}

	/**
	 * Only the context passed on the first successful call is stored; later calls return the same
	 * instance and ignore their argument.
	 */
	public static HDMusicManager getInstance(Context con) {
		if (instance != null) {
			return instance;
		}

		synchronized (HDMusicManager.class) {
			if (null == instance) {
				instance = new HDMusicManager(con);
			} else {
				return instance;
			}
		}
		return instance;
	}

	public HDMusicManager() {
	}

	public HDMusicManager(Context con) {
		mContext = con;
	}
}
