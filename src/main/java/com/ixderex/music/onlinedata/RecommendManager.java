/*
 * Wraps a recommendation-radio service for the current SDK member. A radio is created once from
 * seed artists or tracks. Its playlist id is cached in shared preferences under the member id plus
 * USER_RADIO. Tuning, look-ahead and event reporting read that id back, and when it is missing or
 * not positive they return an empty result object without sending a request; gnRecommandSync needs
 * only the member id. Each operation has a Sync form, which requests through DataAcquirer on the
 * calling thread, and an Async form, which runs the Sync form as a Job on DataRequestThreadPool
 * and passes the result to a RecommendManagerListener.
 */
package com.ixderex.music.onlinedata;

import android.content.Context;

import androidx.annotation.Keep;

import com.ixderex.music.SDKEngine;
import com.ixderex.music.helper.DataAcquirer;
import com.ixderex.music.helper.PreferencesHelper;
import com.ixderex.music.manager.DataRequestThreadPool;
import com.ixderex.music.manager.Job;
import com.ixderex.music.model.RecommendCreateRadio;
import com.ixderex.music.model.RecommendMusic;
import com.ixderex.music.model.RecommendRegister;
import com.ixderex.music.model.RecommendReportEvent;
import com.ixderex.music.model.RecommendTuningRadio;
import com.ixderex.utils.CollectionUtil;
import com.ixderex.utils.TextUtil;

import java.util.HashMap;

@Keep
public class RecommendManager {
	/**
	 * 歌曲播放
	 */
	public static final String EVENT_TRACK_PLAYED = "track_played";
	/**
	 * 歌曲喜欢
	 */
	public static final String EVENT_TRACK_LIKE = "track_like";
	/**
	 * 歌曲跳过
	 */
	public static final String EVENT_TRACK_SKIPPED = "track_skipped";
	/**
	 * 歌曲不喜欢
	 */
	public static final String EVENT_TRACK_DISLIKE = "track_dislike";

	/**
	 * 歌手喜欢
	 */
	public static final String EVENT_ARTIST_LIKE = "artist_like";
	/**
	 * 歌手不喜欢
	 */
	public static final String EVENT_ARTIST_DISLIKE = "artist_dislike";

	// Shared Preferences 中保存用户电台id的key的后缀
	public static final String USER_RADIO = "_user_radio";
	/**
	 * Context used for the preferences lookup and for every DataAcquirer request; it is set only
	 * by the constructor.
	 */
	public Context mContext;
	/**
	 * Lazily created shared instance; volatile so the unsynchronized read in getInstance sees a
	 * fully built object.
	 */
	public static volatile RecommendManager instance;

	public RecommendManager(Context context) {
		this.mContext = context;
	}

	/**
	 * Callbacks for the Async methods; onLookAhead serves both gnLookAheadAsync and
	 * gnRecommandAsync.
	 */
	@Keep
	public interface RecommendManagerListener {
		void onCreateRadio(boolean isSuccess);

		void onTuningRadio(boolean isSuccess);

		void onLookAhead(RecommendMusic music);

		void onReportEvent(boolean isSuccess);
	}

	/**
	 * Double-checked locking: the first call builds the instance with its ctx, and later calls
	 * return that same instance whatever context they pass.
	 */
	public static RecommendManager getInstance(Context ctx) {
		if (instance != null)
			return instance;
		synchronized (RecommendManager.class) {
			if (instance == null) {
				instance = new RecommendManager(ctx);
			}
			return instance;
		}
	}

	/**
	 * 创建电台
	 * 
	 * @param artistIds
	 *            歌手(id或名称)
	 * @param trackNames
	 *            歌曲名
	 * @param trackids
	 *            歌曲id
	 * @return 是否创建成功
	 */
	private boolean gnCreateRadio(String artistIds, String trackNames, String trackids) {
		// Shared core of both create methods. The cached radio key is the member id plus
		// USER_RADIO, so member "42" uses "42_user_radio".
		PreferencesHelper helper = PreferencesHelper.getPreferences(mContext);
		String uid = SDKEngine.getInstance().getMemberId();

		// SharedePreferences中有保存电台id,直接返回true
		if (helper.getInt(uid + USER_RADIO) > 0) {
			// A cached positive id means a radio already exists, so no request is sent and the
			// seed arguments are ignored.
			return true;
		}
		// 没有保存电台id,先注册用户
		gnRegisterUser(uid);

		// Null seeds are left out of the request rather than sent empty, and length asks for a
		// 25-track list.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("memberid", uid); // 用户id
		params.put("length", "25"); // 列表长度

		if (artistIds != null)
			params.put("artists", artistIds); // 歌手

		if (trackNames != null)
			params.put("tracks", trackNames); // 歌曲名

		if (trackids != null)
			params.put("trackids", trackids); // 歌曲id

		DataAcquirer<RecommendCreateRadio> acquirer = new DataAcquirer<RecommendCreateRadio>();
		RecommendCreateRadio radio = acquirer.acquire(mContext, ServiceUrls.getInstance().gnCreateRadioUrl, params,
				new RecommendCreateRadio(), DataAcquirer.getCacheTime(false));

		// The returned playlistId is stored whatever the outcome; later calls treat only a
		// positive stored value as an existing radio.
		helper.setInt(uid + USER_RADIO, radio.playlistId);
		return radio.isAvailable();
	}

	/**
	 * 注册用户
	 */
	private void gnRegisterUser(String memberId) {
		// Registers the member before a radio is created; the response is fetched but not read, so
		// gnCreateRadio continues regardless of it.
		HashMap<String, String> params = new HashMap<String, String>();

		params.put("memberid", memberId); // 用户id

		DataAcquirer<RecommendRegister> acquirer = new DataAcquirer<RecommendRegister>();
		acquirer.acquire(mContext, ServiceUrls.getInstance().gnRegisterUserUrl, params, new RecommendRegister(),
				DataAcquirer.getCacheTime(false));
	}

	/**
	 * 用逗号拼接字符串,跳过空串
	 * 
	 * @param strs
	 *            数组
	 * @param limit
	 *            最多拼接的个数
	 * @return 一个拼接好的字符串
	 */
	private String joinStrs(String[] strs, int limit) {
		// A null array gives null, which gnCreateRadio then leaves out of the request. An array
		// with no non-empty entries gives an empty string.
		if (strs == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		int count = 0;
		// Only non-empty entries count toward limit: {"a", "", "b", "c"} with limit 2 appends "a,"
		// and "b," and then stops.
		for (String s : strs) {
			if (count >= limit) {
				break;
			}
			if (!TextUtil.isEmpty(s)) {
				sb.append(s).append(',');
				count++;
			}
		}
		// Drops the trailing comma, so the example above yields "a,b".
		return sb.length() == 0 ? "" : sb.substring(0, sb.length() - 1);
	}

	/**
	 * 创建电台(使用歌曲Id或歌手Id)
	 * 
	 * @param artistIds
	 *            歌手id
	 * @param trackIds
	 *            歌曲id
	 */
	public void gnCreateRadioByIdAsync(final String[] artistIds, final String[] trackIds,
			final RecommendManagerListener listener) {
		// run stores the result in the job's field so that onPostRun can pass it to the listener;
		// with a null listener the result is discarded.
		DataRequestThreadPool.submit(new Job() {
			boolean isSuccess;

			@Override
			public void run() {
				isSuccess = gnCreateRadioByIdSync(artistIds, trackIds);
			}

			@Override
			public void onPostRun() {
				if (listener != null) {
					listener.onCreateRadio(isSuccess);
				}
			}
		});
	}

	/**
	 * 创建电台(使用歌曲Id或歌手Id) 在调用线程返回数据
	 * 
	 * @param artistIds
	 *            歌手id
	 * @param trackIds
	 *            歌曲id
	 */
	public boolean gnCreateRadioByIdSync(String[] artistIds, String[] trackIds) {
		// At least one array must be non-empty. When only one is, the other joins to null and is
		// not sent.
		if (CollectionUtil.isEmpty(artistIds) && CollectionUtil.isEmpty(trackIds)) {
			return false;
		}
		// Each kind is capped at two entries; ids go to the artists and trackids parameters, and
		// no track names are sent.
		String artists = joinStrs(artistIds, 2);
		String tracks = joinStrs(trackIds, 2);

		return gnCreateRadio(artists, null, tracks);
	}

	/**
	 * 创建电台(使用歌曲名或歌手名)
	 * 
	 * @param artistNames
	 *            歌手名
	 * @param trackNames
	 *            歌曲名
	 */
	public void gnCreateRadioByNameAsync(final String[] artistNames, final String[] trackNames,
			final RecommendManagerListener listener) {
		DataRequestThreadPool.submit(new Job() {
			boolean isSuccess;

			@Override
			public void run() {
				isSuccess = gnCreateRadioByNameSync(artistNames, trackNames);
			}

			@Override
			public void onPostRun() {
				if (listener != null) {
					listener.onCreateRadio(isSuccess);
				}
			}
		});
	}

	/**
	 * 创建电台(使用歌曲名或歌手名),在调用线程返回数据
	 * 
	 * @param artistNames
	 *            歌手名
	 * @param trackNames
	 *            歌曲名
	 */
	public boolean gnCreateRadioByNameSync(String[] artistNames, String[] trackNames) {
		if (CollectionUtil.isEmpty(artistNames) && CollectionUtil.isEmpty(trackNames)) {
			return false;
		}
		// Same rules as the id form, but the joined names go to the artists and tracks parameters.
		String artists = joinStrs(artistNames, 2);
		String tracks = joinStrs(trackNames, 2);

		return gnCreateRadio(artists, tracks, null);
	}

	/**
	 * 调谐电台(推荐歌曲列表)
	 * 
	 * @param popularity
	 *            新歌和旧歌比
	 * @param similarity
	 *            歌曲相似度
	 */
	public void gnTuningRadioAsync(final int popularity, final int similarity, final RecommendManagerListener listener) {
		DataRequestThreadPool.submit(new Job() {
			RecommendTuningRadio radio;

			@Override
			public void run() {
				radio = gnTuningRadioSync(popularity, similarity);
			}

			@Override
			public void onPostRun() {
				if (listener != null) {
					// Only the availability flag of the tuning result reaches the listener.
					listener.onTuningRadio(radio.isAvailable());
				}
			}
		});
	}

	/**
	 * 调谐电台(推荐歌曲列表),同步
	 * 
	 * @param popularity
	 *            新歌和旧歌比,限制在0到1000之间
	 * @param similarity
	 *            歌曲相似度,限制在0到1000之间
	 */
	public RecommendTuningRadio gnTuningRadioSync(int popularity, int similarity) {
		PreferencesHelper helper = PreferencesHelper.getPreferences(mContext);
		RecommendTuningRadio radio = new RecommendTuningRadio();
		int radioID = helper.getInt(SDKEngine.getInstance().getMemberId() + USER_RADIO);

		// Without a cached radio id, the fresh object is returned and no request is made.
		if (radioID <= 0) {
			return radio;
		}

		// Both values are clamped into 0..1000 before sending, so -5 becomes 0 and 1500 becomes
		// 1000.
		if (popularity < 0)
			popularity = 0;
		if (popularity > 1000)
			popularity = 1000;

		if (similarity < 0)
			similarity = 0;
		if (similarity > 1000)
			similarity = 1000;

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("memberid", SDKEngine.getInstance().getMemberId()); // 用户id
		params.put("playlistid", String.valueOf(radioID));// 保存在sharedpreferences中

		params.put("popularity", String.valueOf(popularity)); // 新歌和旧歌的比例
		params.put("similarity", String.valueOf(similarity)); // 喜欢的歌和推荐的歌的相似程度

		DataAcquirer<RecommendTuningRadio> acquirer = new DataAcquirer<RecommendTuningRadio>();
		radio = acquirer.acquire(mContext, ServiceUrls.getInstance().gnTuningRadioUrl, params, radio,
				DataAcquirer.getCacheTime(false));
		return radio;
	}

	/**
	 * 预览推荐
	 */
	public void gnLookAheadAsync(final RecommendManagerListener listener) {
		DataRequestThreadPool.submit(new Job() {
			RecommendMusic radio;

			@Override
			public void run() {
				radio = gnLookAheadSync();
			}

			@Override
			public void onPostRun() {
				if (listener != null) {
					listener.onLookAhead(radio);
				}
			}
		});
	}

	/**
	 * 预览推荐(在调用线程中返回数据)
	 */
	public RecommendMusic gnLookAheadSync() {
		PreferencesHelper helper = PreferencesHelper.getPreferences(mContext);
		RecommendMusic radio = new RecommendMusic();

		int radioID = helper.getInt(SDKEngine.getInstance().getMemberId() + USER_RADIO);

		// Previews the next 25 tracks of the cached radio; with no positive radio id the empty
		// object is returned without a request.
		if (radioID <= 0) {
			return radio;
		}

		HashMap<String, String> params = new HashMap<String, String>();

		params.put("memberid", SDKEngine.getInstance().getMemberId()); // 用户id

		params.put("playlistid", String.valueOf(radioID)); // sharedpreferences中保存的

		params.put("length", "25"); // 列表长度

		DataAcquirer<RecommendMusic> acquirer = new DataAcquirer<RecommendMusic>();
		radio = acquirer.acquire(mContext, ServiceUrls.getInstance().gnLookAheadUrl, params, radio,
				DataAcquirer.getCacheTime(false));
		return radio;
	}

	/**
	 * 推荐歌曲,结果通过onLookAhead回调
	 */
	public void gnRecommandAsync(final RecommendManagerListener listener) {
		// Results arrive through onLookAhead, the same callback that gnLookAheadAsync uses.
		DataRequestThreadPool.submit(new Job() {
			RecommendMusic radio;

			@Override
			public void onPostRun() {
				if (listener != null) {
					listener.onLookAhead(radio);
				}
			}

			@Override
			public void run() {
				radio = gnRecommandSync();
			}
		});
	}

	/**
	 * 推荐歌曲(在调用线程中返回数据)
	 */
	public RecommendMusic gnRecommandSync() {
		// Sends no playlistid, unlike the look-ahead, so this works before any radio has been
		// created.
		RecommendMusic radio = new RecommendMusic();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("memberid", SDKEngine.getInstance().getMemberId()); // 用户id
		params.put("length", "25"); // 列表长度

		DataAcquirer<RecommendMusic> acquirer = new DataAcquirer<RecommendMusic>();
		radio = acquirer.acquire(mContext, ServiceUrls.getInstance().gnRecommendUrl, params, radio,
				DataAcquirer.getCacheTime(false));
		return radio;
	}

	/**
	 * 上报事件
	 * 
	 * @param eventType
	 *            事件类型,如EVENT_TRACK_PLAYED
	 * @param eventData
	 *            事件数据
	 */
	public void gnReportEventAsync(final String eventType, final String[] eventData,
			final RecommendManagerListener listener) {
		DataRequestThreadPool.submit(new Job() {
			RecommendReportEvent reportEvent;

			@Override
			public void run() {
				reportEvent = gnReportEventSync(eventType, eventData);
			}

			@Override
			public void onPostRun() {
				if (listener != null) {
					// Only the availability flag of the report result reaches the listener.
					listener.onReportEvent(reportEvent.isAvailable());
				}
			}
		});
	}

	/**
	 * 上报事件(在调用线程中返回数据)
	 * 
	 * @param eventType
	 *            事件类型,如EVENT_TRACK_PLAYED
	 * @param eventData
	 *            事件数据,最多取10个
	 */
	public RecommendReportEvent gnReportEventSync(String eventType, String[] eventData) {
		RecommendReportEvent reportEvent = new RecommendReportEvent();
		// An empty event type or an empty data array returns the unsent object, as does a missing
		// radio id below.
		if (TextUtil.isEmpty(eventType) || CollectionUtil.isEmpty(eventData)) {
			return reportEvent;
		}

		int radioID = PreferencesHelper.getPreferences(mContext)
				.getInt(SDKEngine.getInstance().getMemberId() + USER_RADIO);

		if (radioID <= 0) {
			return reportEvent;
		}

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("memberid", SDKEngine.getInstance().getMemberId()); // 用户id
		params.put("playlistid", String.valueOf(radioID)); // sharedpreferences中保存的
		params.put("eventtype", eventType);
		// Up to 10 non-empty entries are joined with commas, so {"7", "", "9"} gives "7,9".
		params.put("eventdata", joinStrs(eventData, 10));

		DataAcquirer<RecommendReportEvent> acquirer = new DataAcquirer<RecommendReportEvent>();
		reportEvent = acquirer.acquire(mContext, ServiceUrls.getInstance().gnReportEventUrl, params, reportEvent,
				DataAcquirer.getCacheTime(false));
		return reportEvent;
	}

}
