/*
 * A second client for a recommendation service, with its own preference key suffix USER_RADIO so
 * that its cached radio id stays separate from RecommendManager's. tirCreateRadioSync creates the
 * radio once for a logged-in member and caches the playlist id. The private and alike radios
 * require that id and otherwise return an ERROR_PARAM result without a request. Daily
 * recommendation needs only the member id, and event reports add the id only when it is present.
 * Async forms run the Sync forms as Jobs: reports go on MinPriorityThreadPool and the rest on
 * DataRequestThreadPool.
 */
package com.ixderex.music.onlinedata;

import android.content.Context;

import androidx.annotation.Keep;

import com.ixderex.music.SDKEngine;
import com.ixderex.music.helper.DataAcquirer;
import com.ixderex.music.helper.PreferencesHelper;
import com.ixderex.music.manager.DataRequestThreadPool;
import com.ixderex.music.manager.Job;
import com.ixderex.music.manager.MinPriorityThreadPool;
import com.ixderex.music.model.BaseObject;
import com.ixderex.music.model.RecommendCreateRadio;
import com.ixderex.music.model.RecommendMusic;
import com.ixderex.music.model.RecommendReportEvent;
import com.ixderex.utils.TextUtil;

import java.util.HashMap;

@Keep
public class RecommendManager2 {
	public static final String TAG = "RecommendManager2";

	/**
	 * 红心歌曲
	 */
	public static final int ACTION_RED_HEART = 4;
	/**
	 * 取消红心歌曲
	 */
	public static final int ACTION_CANCEL_RED_HEART = 7;

	/**
	 * Codes sent as actiontype by tirReportEventSync. Some names share a code: ACTION_COLLECT and
	 * ACTION_RED_HEART are both 4, ACTION_CANCEL_COLLECT and ACTION_CANCEL_RED_HEART are both 7,
	 * and ACTION_DUSTBIN and ACTION_DELETE are both 6.
	 */
	public static final int ACTION_BROWSE = 1;
	public static final int ACTION_COLLECT = 4;
	public static final int ACTION_CANCEL_COLLECT = 7;
	public static final int ACTION_DUSTBIN = 6;
	public static final int ACTION_DELETE = 6;
	public static final int ACTION_PLAY = 2;

	/**
	 * 下载歌曲
	 */
	public static final int ACTION_DOWNLOAD = 3;

	/**
	 * 播放下一首(对当前播放歌曲而言)
	 */
	public static final int ACTION_NEXT = 5;

	// Shared Preferences 中保存用户电台id的key的后缀
	public static final String USER_RADIO = "tir_user_radio";
	/**
	 * Context for the preferences lookup and every DataAcquirer request; it is set only by the
	 * constructor.
	 */
	public Context mContext;
	/**
	 * Lazily created shared instance; volatile so the unsynchronized read in getInstance sees a
	 * fully built object.
	 */
	public static volatile RecommendManager2 instance;

	public RecommendManager2(Context context) {
		this.mContext = context;
	}

	/**
	 * Results arrive as whole model objects, and onPrivateRadio serves both the private and the
	 * alike radio calls.
	 */
	@Keep
	public interface RecommendManagerListener {
		void onCreateRadio(boolean isSuccess);

		void onPrivateRadio(RecommendMusic music);

		void onDailyRcmd(RecommendMusic music);

		void onReportEvent(RecommendReportEvent reportEvent);
	}

	/**
	 * Double-checked locking: only the first caller's ctx is used, and later calls return that
	 * instance.
	 */
	public static RecommendManager2 getInstance(Context ctx) {
		if (instance != null)
			return instance;
		synchronized (RecommendManager2.class) {
			if (instance == null) {
				instance = new RecommendManager2(ctx);
			}
			return instance;
		}
	}

	/**
	 * 创建电台
	 */
	public void tirCreateRadioAsync(final RecommendManagerListener listener) {
		DataRequestThreadPool.submit(new Job() {
			boolean isSuccess;

			@Override
			public void onPostRun() {
				if (listener != null) {
					listener.onCreateRadio(isSuccess);
				}
			}

			@Override
			public void run() {
				isSuccess = tirCreateRadioSync();
			}
		});
	}

	/**
	 * see {@link #tirCreateRadioAsync(RecommendManagerListener)}
	 */
	public boolean tirCreateRadioSync() {
		PreferencesHelper helper = PreferencesHelper.getPreferences(mContext);
		String uid = SDKEngine.getInstance().getMemberId();
		// A logged-out member gets false before preferences are read or any request is made.
		if (!SDKEngine.getInstance().isLogin()) {
			return false;// 未登录状态下不创建电台
		}
		// SharedePreferences中有保存电台id,直接返回true
		if (helper.getInt(uid + USER_RADIO) > 0) {
			// A cached positive id counts as success without a new request.
			return true;
		}

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("memberid", uid); // 用户id

		DataAcquirer<RecommendCreateRadio> acquirer = new DataAcquirer<RecommendCreateRadio>();
		RecommendCreateRadio radio = acquirer.acquire(mContext, ServiceUrls.getInstance().tirCreateRadioUrl, params,
				new RecommendCreateRadio(), DataAcquirer.getCacheTime(false));

		// The returned playlistId is stored whatever the result; only a positive stored value is
		// treated as an existing radio.
		helper.setInt(uid + USER_RADIO, radio.playlistId);
		return radio.isAvailable();
	}

	/**
	 * 私人电台(推荐歌曲列表)
	 * 
	 * @param length
	 *            待返回的歌单包含歌曲数量；
	 */
	public void tirPrivateRadioAsync(final int length, final RecommendManagerListener listener) {
		DataRequestThreadPool.submit(new Job() {
			RecommendMusic radio;

			@Override
			public void run() {
				radio = tirPrivateRadioSync(length);
			}

			@Override
			public void onPostRun() {
				if (listener != null) {
					listener.onPrivateRadio(radio);
				}
			}
		});
	}

	/**
	 * 私人电台
	 * 
	 * see {@link #tirPrivateRadioAsync(int, RecommendManagerListener)}
	 */
	public RecommendMusic tirPrivateRadioSync(int length) {
		// Passes cid -1, which tirAlikeRadioSync leaves out of the request, so this is the alike
		// radio with no tag.
		return tirAlikeRadioSync(-1, length);
	}

	/**
	 * 类似歌曲(推荐歌曲列表)
	 * 
	 * 该接口和“私人电台”功能类似，但可以传'标签‘（即ClassId）来进一步要求推荐歌曲类型。
	 * 
	 * @param cid
	 *            标签Id
	 * @param length
	 *            待返回的歌单包含歌曲数量；
	 */
	public void tirAlikeRadioAsync(final int cid, final int length, final RecommendManagerListener listener) {
		DataRequestThreadPool.submit(new Job() {
			RecommendMusic radio;

			@Override
			public void run() {
				radio = tirAlikeRadioSync(cid, length);
			}

			@Override
			public void onPostRun() {
				if (listener != null) {
					listener.onPrivateRadio(radio);
				}
			}
		});
	}

	/**
	 * 类似歌曲,在调用线程返回数据
	 * 
	 * @param cid
	 *            标签Id,不大于0时不传
	 * @param length
	 *            列表长度
	 */
	public RecommendMusic tirAlikeRadioSync(int cid, int length) {
		RecommendMusic radio = new RecommendMusic();
		PreferencesHelper helper = PreferencesHelper.getPreferences(mContext);
		int playlistId = helper.getInt(SDKEngine.getInstance().getMemberId() + USER_RADIO);
		// Without a created radio, an ERROR_PARAM result is returned and no request is sent, so
		// tirCreateRadioSync has to succeed first.
		if (playlistId <= 0) {
			// 尚未创建电台
			radio.setErrorCode(BaseObject.ERROR_PARAM);
			radio.setErrorDescription("PlaylistId is not exists");
			return radio;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("memberid", SDKEngine.getInstance().getMemberId());
		// Only positive tag ids are sent; 0 and -1 both mean no tag.
		if (cid > 0) {
			params.put("cid", String.valueOf(cid));
		}
		params.put("playlistid", String.valueOf(playlistId));// 保存在sharedpreferences中
		// length is passed through as given, with no range check.
		params.put("length", String.valueOf(length));// 列表长度

		DataAcquirer<RecommendMusic> acquirer = new DataAcquirer<RecommendMusic>();
		radio = acquirer.acquire(mContext, ServiceUrls.getInstance().tirGuessYouRadioUrl, params, radio,
				DataAcquirer.getCacheTime(false));
		return radio;
	}

	/**
	 * 每日推荐(推荐歌曲列表)
	 * 
	 * @param length
	 *            待返回的歌单包含歌曲数量
	 */
	public void tirDailyRcmdAsync(final int length, final RecommendManagerListener listener) {
		DataRequestThreadPool.submit(new Job() {
			RecommendMusic radio;

			@Override
			public void run() {
				radio = tirDailyRcmdSync(length);
			}

			@Override
			public void onPostRun() {
				if (listener != null) {
					listener.onDailyRcmd(radio);
				}
			}
		});
	}

	/**
	 * 每日推荐
	 * 
	 * see {@link #tirDailyRcmdAsync(int, RecommendManagerListener)}
	 */
	public RecommendMusic tirDailyRcmdSync(int length) {
		// Needs only the member id, so it works without a created radio.
		RecommendMusic radio = new RecommendMusic();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("memberid", SDKEngine.getInstance().getMemberId());
		params.put("length", String.valueOf(length));

		DataAcquirer<RecommendMusic> acquirer = new DataAcquirer<RecommendMusic>();
		radio = acquirer.acquire(mContext, ServiceUrls.getInstance().tirDailyRcmdSongListUrl, params, radio,
				DataAcquirer.getCacheTime(false));
		return radio;
	}

	/**
	 * 上报推荐事件
	 * 
	 * @param sceneId
	 *            推荐场景Id
	 * @param itemsIds
	 *            歌曲Id,以分号拼接上报
	 * @param actionType
	 *            事件类型如：播放、收藏等,见ACTION_*常量
	 * @param traceId
	 *            可填null.
	 */
	public void tirReportEventAsync(final String sceneId, final String[] itemsIds, final int actionType,
			final String traceId, final RecommendManagerListener listener) {
		// 以最低优先级上报
		MinPriorityThreadPool.submit(new Job() {
			RecommendReportEvent reportEvent;

			@Override
			public void run() {
				reportEvent = tirReportEventSync(sceneId, itemsIds, actionType, traceId);
			}

			@Override
			public void onPostRun() {
				if (listener != null) {
					listener.onReportEvent(reportEvent);
				}
			}
		});
	}

	/**
	 * see {@link #tirReportEventAsync(String, String[], int, String, RecommendManagerListener)}
	 */
	public RecommendReportEvent tirReportEventSync(String sceneId, String[] itemsIds, int actionType, String traceId) {
		RecommendReportEvent reportEvent = new RecommendReportEvent();

		HashMap<String, String> params = new HashMap<String, String>();

		// Checks run in order, first a missing sceneId and then missing items; each returns an
		// ERROR_PARAM result without a request.
		if (TextUtil.isEmpty(sceneId)) {
			// 未传sceneId
			reportEvent.setErrorCode(BaseObject.ERROR_PARAM);
			reportEvent.setErrorDescription("sceneid is not exists");
			return reportEvent;
		}
		params.put("sceneid", String.valueOf(sceneId));

		PreferencesHelper helper = PreferencesHelper.getPreferences(mContext);

		params.put("memberid", SDKEngine.getInstance().getMemberId());

		int playlistId = helper.getInt(SDKEngine.getInstance().getMemberId() + USER_RADIO);

		// A missing radio id does not stop the report; playlistid is simply left out.
		if (playlistId > 0) {
			params.put("playlistid", String.valueOf(playlistId));
		}

		if (itemsIds == null || itemsIds.length == 0) {
			// 未传itemIds
			reportEvent.setErrorCode(BaseObject.ERROR_PARAM);
			reportEvent.setErrorDescription("ItemIds is null");
			return reportEvent;
		}

		// Each id is prefixed with a semicolon and the first one is then removed, so {"11", "22"}
		// gives ";11;22" and then "11;22". The empty-array check above keeps deleteCharAt from
		// running on an empty builder.
		StringBuilder sb = new StringBuilder();
		for (String trackId : itemsIds) {
			sb.append(";");
			sb.append(trackId);
		}
		sb.deleteCharAt(0);

		params.put("itemids", sb.toString());

		params.put("actiontype", String.valueOf(actionType));

		// A null traceId is left out of the request.
		if (traceId != null) {
			params.put("traceid", traceId);
		}

		DataAcquirer<RecommendReportEvent> acquirer = new DataAcquirer<RecommendReportEvent>();
		reportEvent = acquirer.acquire(mContext, ServiceUrls.getInstance().tirReportEventUrl, params, reportEvent,
				DataAcquirer.getCacheTime(false));

		return reportEvent;
	}

}
