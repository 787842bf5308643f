/*
 * Fetches the new-song chart and the hot chart from the category item endpoint, choosing between
 * them by a fixed category id. The Sync methods block on DataAcquirer with a cache time from the
 * force flag. The Async methods run them in Jobs on DataRequestThreadPool and pass the list to
 * FreshMusicListener in onPostRun().
 */
package com.ixderex.music.onlinedata;

import android.content.Context;

import androidx.annotation.Keep;

import com.ixderex.music.helper.DataAcquirer;
import com.ixderex.music.helper.MusicHelper;
import com.ixderex.music.manager.DataRequestThreadPool;
import com.ixderex.music.manager.Job;
import com.ixderex.music.model.MusicList;

import java.util.HashMap;

/**
 * 新歌榜和热门榜单接口
  
 */
@Keep
public class FreshMusicManager {
	public static volatile FreshMusicManager instance;
	/**
	 * Both codes are sent as "categoryid" to categoryItemUrl.
	 */
	public static final String CODE_FRESH = "261";
	public static final String CODE_HOT = "262";


	@Keep
	public interface FreshMusicListener {
		void onGetFreshMusic(MusicList list);

		void onGetHotMusic(MusicList list);
	}

	/**
	 * Double-checked locking on the volatile field, so only one instance is created across
	 * threads.
	 */
	public static FreshMusicManager getInstance(Context con) {
		if (null == instance) {
			synchronized (FreshMusicManager.class) {
				if (null == instance) {
					instance = new FreshMusicManager(con);
				}
			}
		}

		return instance;
	}

	/**
	 * The context is not kept.
	 */
	public FreshMusicManager(Context con) {
		
	}

	public void getFreshMusicListAsync(final Context con, final int pageType,
			final boolean force, final FreshMusicListener listener) {

		DataRequestThreadPool.submit(new Job() {
			// Stays null unless run() assigns it, and the listener receives whatever it holds.
			MusicList list = null;
			@Override
			public void run() {
				list = getFreshMusicListSync(con, pageType, force);
			}
			
			@Override
			public void onPostRun() {
				if (listener != null) {
					listener.onGetFreshMusic(list);
				}
			}
			
		});
	}

	public MusicList getFreshMusicListSync(Context con, int pageType,
			boolean force) {
		MusicList list = new MusicList();

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("categoryid", CODE_FRESH);
		params.put("offset", "0");
		// pageType only picks the length through MusicHelper.getPageSize. The offset is always 0,
		// so only the first page is ever fetched.
		params.put("length", String.valueOf(MusicHelper.getPageSize(pageType)));

		list = new DataAcquirer<MusicList>().acquire(con,
				ServiceUrls.getInstance().categoryItemUrl, params, list,
				DataAcquirer.getCacheTime(force));
		return list;
	}

	public void getHotMusicAsync(final Context con, final int pageType,
			final boolean force, final FreshMusicListener listener) {
		DataRequestThreadPool.submit(new Job() {
			MusicList list = null;

			@Override
			public void run() {
				list = getHotMusicSync(con,pageType, force);
			}
			@Override
			public void onPostRun() {
				if (listener != null) {
					listener.onGetHotMusic(list);
				}
			}
			
		});
	}

	public MusicList getHotMusicSync(Context con,int pageType, boolean force) {
		MusicList list = new MusicList();

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("categoryid", CODE_HOT);
		params.put("offset", "0");
		// Built the same way as getFreshMusicListSync, differing only in the category id.
		params.put("length", String.valueOf(MusicHelper.getPageSize(pageType)));

		list = new DataAcquirer<MusicList>().acquire(con,
				ServiceUrls.getInstance().categoryItemUrl, params, list,
				DataAcquirer.getCacheTime(force));
		return list;
	}
}
