/*
 * Records user actions (listening, download requests, completed downloads, caching, likes) on the
 * server and reads listening and download history back. Each public Async method wraps the work in
 * a Job and hands it to MinPriorityThreadPool or DataRequestThreadPool. The network call runs in
 * run(), and listener callbacks fire from onPostRun() using a result field that run() filled.
 * Reporting goes through create (result discarded) or createLike (result returned). Reads go
 * through queryBehavior, which pages through records. Every request carries the member id from
 * SDKEngine and libid LIB_DEFAULT.
 */
package com.ixderex.music.onlinedata;

import android.content.Context;

import androidx.annotation.Keep;

import com.ixderex.music.SDKEngine;
import com.ixderex.music.helper.DataAcquirer;
import com.ixderex.music.manager.DataRequestThreadPool;
import com.ixderex.music.manager.Job;
import com.ixderex.music.manager.MinPriorityThreadPool;
import com.ixderex.music.model.Behavior;
import com.ixderex.music.model.Music;
import com.ixderex.music.model.MusicList;
import com.ixderex.utils.LogUtil;
import com.ixderex.utils.TextUtil;
import com.ixderex.utils.TimeUtil;

import java.util.HashMap;

/**
	TYPE_DOWNLOAD = "1", 		// 下载音乐
	TYPE_DOWNLOADED = "5",		// 实际下载成功的音乐
	TYPE_LISTEN = "3",			// 听音乐
	TYPE_CACHE = "4",			// 缓存音乐
 *
  */
@Keep
public class BehaviorManager {
	
	/**
	 * Sent as the "type" parameter. TYPE_DOWNLOAD is the request to download, and TYPE_DOWNLOADED
	 * is reported only after the lookup in downloadedMusicSync.
	 */
	public static final String TYPE_DOWNLOAD = "1", TYPE_DOWNLOADED = "5",
			TYPE_CACHE = "4", TYPE_LISTEN = "3";
	
	/**
	 * Sent as "objtype". Playlists are reported with OBJ_TYPE_RADIO ("station"), not a
	 * playlist-specific value.
	 */
	public static final String OBJ_TYPE_ALBUM = "album",
			OBJ_TYPE_MUSIC = "music", OBJ_TYPE_RADIO = "station";

	/**
	 * LIB_DEFAULT goes out as "libid" on every request. TIME_DEFAULT and TIME_RANGE are the values
	 * queryBehavior sends as the "time" parameter: plain history versus a start/end window.
	 */
	public static final String LIB_DEFAULT = "-1",
			TIME_DEFAULT = "0",
			TIME_RANGE = "5";

	/**
	 * Created lazily by getInstance with no locking, unlike the other managers in this package.
	 */
	public static BehaviorManager instance;

	@Keep
	public interface OnLikeListener {
	
		public void onLikeMusic(boolean success);
		
		public void onLikeAlbum(boolean success);
		
		public void onLikePlaylist(boolean success);
	}
	
	@Keep
	public interface OnGetDownloadedMusicCountListener {		

		void onResult(int count);
	}

	@Keep
	public interface OnGetPlayedMusicListener {

		void onResult(int page, int pageSize, MusicList musicList);

		void onResult(int page, int pageSize, Behavior behavior);
	}


	/**
	 * The Context argument is not used; the instance holds no context.
	 */
	public static BehaviorManager getInstance(Context context) {
		if (instance == null) {
			instance = new BehaviorManager();
		}
		return instance;
	}

	/**
	 * Returns without any request when objId is empty. The Behavior returned by acquire is
	 * dropped, so callers of the report methods get no success signal.
	 */
	private void create(Context con, String type, String objId, String objType) {
		if (TextUtil.isEmpty(objId)) {
			return;
		}

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("memberid", SDKEngine.getInstance().getMemberId());
		params.put("type", type);
		params.put("objid", objId);
		params.put("libid", LIB_DEFAULT);
		params.put("objtype", objType);
		new DataAcquirer<Behavior>().acquire(con,
				ServiceUrls.getInstance().addBehaviorUrl, params,
				new Behavior());
	}

	/**
	 * With an empty objId this returns a fresh, unfilled Behavior and makes no request. Otherwise
	 * it returns whatever acquire produced into that object, which the like listeners test with
	 * isAvailable().
	 */
	private Behavior createLike(Context con, String objId, String objType) {
		Behavior result = new Behavior();

		if (TextUtil.isEmpty(objId)) {
			return result;
		}

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("memberid", SDKEngine.getInstance().getMemberId());
		params.put("objid", objId);
		params.put("libid", LIB_DEFAULT);
		params.put("objtype", objType);
		result = new DataAcquirer<Behavior>().acquire(con,
				ServiceUrls.getInstance().addLikeUrl, params, result);
		return result;
	}

	/**
	 * Steps back from the VIP end in 31-day periods (2678400000 ms) until the result is not after
	 * now. The do-while always takes at least one step, so the start lies before vipEndTime even
	 * when the two times are equal. Example: an end 40 days ahead gives +9 days, then -22 days, so
	 * the start is 22 days ago.
	 */
	private long getVipStartTime(long vipEndTime, long now) {
		long vipStartTime = vipEndTime;

		// 每次减去31天，直到开始时间不晚于当前时间
		do {
			vipStartTime -= 2678400000L;
		} while (vipStartTime > now);

		return vipStartTime;
	}

	/**
	 * Queries recorded behaviors within a window and returns the Behavior filled by acquire.
	 * Callers read it through getTotalResult() or getItems().
	 */
	private Behavior queryBehavior(Context con, String type, String objType,
			String exlibType, long startTime, long endTime, int page,
			int pageSize) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("memberid", SDKEngine.getInstance().getMemberId());
		params.put("type", type);
		params.put("libid", LIB_DEFAULT);
		params.put("objtype", objType);
		params.put("time", exlibType);

		// page is 1-based: page 3 with pageSize 20 gives offset 40, and page 1 gives offset 0.
		params.put("offset", String.valueOf((page - 1) * pageSize));
		params.put("length", String.valueOf(pageSize));

		params.put("starttime", String.valueOf(startTime));
		params.put("endtime", String.valueOf(endTime));

		// Passes 0L where other managers pass DataAcquirer.getCacheTime(force).
		Behavior result = new DataAcquirer<Behavior>().acquire(con,
				ServiceUrls.getInstance().getBehaviorUrl, params,
				new Behavior(), 0L);

		return result;
	}

	/***
	 * listen
	 * 
	 */
	public void listenMusicAsync(final Context con, final String musicId) {
		
		// Fire-and-forget on the low-priority pool; nothing is reported back to the caller.
		MinPriorityThreadPool.submit(new Job() {
			@Override
			public void run() {
				create(con, TYPE_LISTEN, musicId,
						BehaviorManager.OBJ_TYPE_MUSIC);
			}
		});
	}

	/***
	 * listen
	 * 
	 */
	public void listenAlbumAsync(final Context con, final String albumId) {
		MinPriorityThreadPool.submit(new Job() {
			@Override
			public void run() {
				create(con, TYPE_LISTEN, albumId,
						BehaviorManager.OBJ_TYPE_ALBUM);
			}
		});
	}

	/***
	 * 听歌单
	 */
	public void listenPlaylistAsync(final Context con, final String playlistId) {
		MinPriorityThreadPool.submit(new Job() {
			@Override
			public void run() {
				create(con, TYPE_LISTEN, playlistId,
						BehaviorManager.OBJ_TYPE_RADIO);
			}
		});
	}

	public void downloadedMusicAsync(final Context con, final Music mus,
			final String albumId) {
		// mus must not be null, since its mId is read right here on the caller's thread.
		BehaviorManager.this.downloadedMusicAsync(con, mus.mId, albumId);
	}

	public void downloadedMusicAsync(final Context con, final String musId,
			String albumId) {

		// Runs on DataRequestThreadPool because downloadedMusicSync first makes a blocking music
		// lookup before reporting.
		DataRequestThreadPool.submit(new Job() {
			@Override
			public void run() {
				BehaviorManager.this.downloadedMusicSync(con, musId, albumId);
			}
		});
	}

	/**
	 * Blocks while it fetches the music's details, then reports TYPE_DOWNLOADED unless the
	 * exclusivity check stops it. albumId is used only for that lookup.
	 */
	public void downloadedMusicSync(Context con, String musId, String albumId) {
		// Long.parseLong throws NumberFormatException for a non-numeric or empty musId, so the
		// report never happens for such ids.
		Music music = OnlineManagerEngine.getInstance(con).getMusicManager(con).getMusicSync(Long.parseLong(musId), albumId);
		// 独家标识为10或1000的歌曲不上报
		if (10 == music.mExclusivity
				|| 1000 == music.mExclusivity) {
			return;
		}

		create(con, TYPE_DOWNLOADED, musId, BehaviorManager.OBJ_TYPE_MUSIC);
	}

	public void downloadMusicAsync(final Context con, final String musId) {

		MinPriorityThreadPool.submit(new Job() {
			@Override
			public void run() {
				create(con, TYPE_DOWNLOAD, musId,
						BehaviorManager.OBJ_TYPE_MUSIC);
			}
		});
	}

	/***
	 * cache
	 */
	public void cacheMusicAsync(final Context con, final String musId) {

		MinPriorityThreadPool.submit(new Job() {
			@Override
			public void run() {
				create(con, TYPE_CACHE, musId, BehaviorManager.OBJ_TYPE_MUSIC);
			}
		});
	}

	/***
	 * 喜欢歌曲
	 */
	public void likeMusicAsync(final Context con, final String musId,
			final OnLikeListener listener) {
		// The anonymous Job's behavior field carries the createLike result from run() to
		// onPostRun(). The listener therefore depends on run() having completed first.
		MinPriorityThreadPool.submit(new Job() {
			Behavior behavior;

			@Override
			public void run() {
				behavior = createLike(con, musId,
						BehaviorManager.OBJ_TYPE_MUSIC);
			}

			@Override
			public void onPostRun() {
				if (listener != null) {
					listener.onLikeMusic(behavior.isAvailable());
				}
			}
		});
	}

	/***
	 * 喜欢专辑
	 */
	public void likeAlbumAsync(final Context con, final String albumId,
			final OnLikeListener listener) {
		MinPriorityThreadPool.submit(new Job() {
			Behavior behavior;

			@Override
			public void run() {
				behavior = createLike(con, albumId,
						BehaviorManager.OBJ_TYPE_ALBUM);
			}

			@Override
			public void onPostRun() {
				if (listener != null) {
					listener.onLikeAlbum(behavior.isAvailable());
				}
			}
		});
	}

	/***
	 * 喜欢歌单
	 */
	public void likePlaylistAsync(final Context con, final String playlistId,
			final OnLikeListener listener) {
		MinPriorityThreadPool.submit(new Job() {
			Behavior behavior;

			@Override
			public void run() {
				behavior = createLike(con, playlistId,
						BehaviorManager.OBJ_TYPE_RADIO);
			}

			@Override
			public void onPostRun() {
				if (listener != null) {
					listener.onLikePlaylist(behavior.isAvailable());
				}
			}
		});
	}

	/***
	 * listen
	 */
	public void playedMusicAsync(final Context con, final String musicId) {

		// Sends the same TYPE_LISTEN music report as listenMusicAsync, but on
		// DataRequestThreadPool instead of the low-priority pool.
		DataRequestThreadPool.submit(new Job() {
			@Override
			public void run() {
				create(con, TYPE_LISTEN, musicId,
						BehaviorManager.OBJ_TYPE_MUSIC);
			}
		});
	}

	/**
	 * 查询vip有效期内已下载歌曲的总数，vip已过期或时间无法解析时返回0。
	 */
	public int getDownloadedMusicCountSync(String curTime) {

		// The context comes from SDKEngine rather than from a parameter, so SDKEngine must already
		// hold one.
		Context con = SDKEngine.getInstance().getContext();
		String type = TYPE_DOWNLOADED;
		String objType = OBJ_TYPE_MUSIC;
		String timeTag = TIME_RANGE;
		LogUtil.i("Test", "开始获取下载歌曲总数");

		// curTime is read as the VIP end time. A parse result of 0 is treated as unparseable and
		// yields a count of 0.
		long vipEndTime = TimeUtil.parse(curTime, "yyyy-MM-dd HH:mm:ss");
		if (vipEndTime == 0) {
			return 0;
		}
		
		long now = TimeUtil.currentTimeMillis();
		// An already expired VIP period yields 0 without a request.
		if (now > vipEndTime) {
			return 0;
		}
		
		// Asks for page 1 with size 1, because only the total count is needed, not the items. The
		// window runs from the derived start to now.
		Behavior bhv = queryBehavior(con, type, objType, timeTag,
				getVipStartTime(vipEndTime, now), now, 1, 1);
		
		return bhv.getTotalResult();
	}
	
	public void getDownloadedMusicCountAsync(final String curTime, final OnGetDownloadedMusicCountListener listener) {
		
		DataRequestThreadPool.submit(new Job() {
			// Stays 0 unless run() assigns a result, and onPostRun() reports whatever it holds.
			int count = 0;
			@Override
			public void run() {
				count = getDownloadedMusicCountSync(curTime);
			}
			@Override
			public void onPostRun() {
				if (listener != null) {
					listener.onResult(count);
				}
			}
		});
	}

	public void getPlayedMusicAsync(final Context con, final int page,
			final int pageSize, final OnGetPlayedMusicListener l) {

		DataRequestThreadPool.submit(new Job() {
			// Both fields stay null unless run() assigns them; onPostRun() passes them on as they
			// are.
			Behavior bhv = null;
			MusicList musicList = null;

			@Override
			public void run() {
				bhv = queryBehavior(con, TYPE_LISTEN, OBJ_TYPE_MUSIC,
						TIME_DEFAULT, 0l, 0l, page, pageSize);

				// An unavailable or empty result leaves musicList null. onPostRun still calls both
				// listener methods.
				if (!bhv.isAvailable() || bhv.getItems().size() <= 0) {
					return;
				}

				// Prefixes every id with a comma, then deleteCharAt(0) drops the first one: items
				// [7, 9] become ",7,9" and then "7,9". The emptiness check above guarantees there
				// is a character to delete.
				StringBuilder builder = new StringBuilder();
				for (String id : bhv.getItems()) {
					builder.append(",");
					builder.append(id);
				}

				// Uses the no-argument OnlineManagerEngine.getInstance(), unlike
				// downloadedMusicSync, which passes a context.
				musicList = OnlineManagerEngine.getInstance()
						.getMusicManager(con)
						.getItemInfo(con, builder.deleteCharAt(0).toString());

			}

			@Override
			public void onPostRun() {
				// The listener gets two calls in order: first the raw Behavior, then the
				// MusicList, which may be null.
				if(l == null) return;
				
				l.onResult(page, pageSize, bhv);
				l.onResult(page, pageSize, musicList);
			}
		});
	}
}
