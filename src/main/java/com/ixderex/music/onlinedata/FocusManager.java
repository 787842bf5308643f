/*
 * Fetches focus-category data from the server: the category menu, a category's node, and item
 * lists under a category. Each Sync method builds paging and category parameters and blocks on
 * DataAcquirer, with the cache time taken from the force flag. Each Async method runs its Sync
 * counterpart in a Job on DataRequestThreadPool. It delivers the result to the matching
 * FocusListener method from onPostRun().
 */
package com.ixderex.music.onlinedata;

import android.content.Context;

import androidx.annotation.Keep;

import com.ixderex.music.helper.DataAcquirer;
import com.ixderex.music.helper.MusicHelper;
import com.ixderex.music.manager.DataRequestThreadPool;
import com.ixderex.music.manager.Job;
import com.ixderex.music.model.BaseObject;
import com.ixderex.music.model.FocusCategory;
import com.ixderex.music.model.FocusCategoryList;
import com.ixderex.music.model.FocusList;
import com.ixderex.utils.TextUtil;

import java.util.HashMap;

@Keep
public class FocusManager {

	/**
	 * volatile so that the double-checked locking in getInstance publishes a fully built instance
	 * to other threads.
	 */
	public static volatile FocusManager instance;

	/**
	 * 焦点图的顶栏的 
	 */
	public static final String CATEGORY_MENU = "Group_KV";

	/**
	 * The category code used by the overloads of getFocusListSync and getFocusListAsync that take
	 * no code.
	 */
	public static final String CATEGORY_STATION = "NL_KV_Newest";

	@Keep
	public interface FocusListener {
		
		void onGetFocusNode(FocusCategory node);
		
		void onGetFocusList(FocusList list);

		void onGetFocusCategory(FocusCategoryList list);
	}

	/**
	 * The first check avoids taking the lock once the instance exists. The second check, inside
	 * the lock, stops two threads from both constructing it.
	 */
	public static FocusManager getInstance(Context con) {
		if (instance != null) {
			return instance;
		}

		synchronized (FocusManager.class) {
			if (null == instance) {
				instance = new FocusManager(con);
			} else {
				return instance;
			}
		}
		return instance;
	}

	/**
	 * The context is not kept.
	 */
	public FocusManager(Context con) {
	}
	
	/*
	 * 顶栏信息
	 */
	public FocusCategoryList getFocusCategorySync(Context con,
			String type, boolean force) {
		// Serves as the target object passed to acquire, and the returned object replaces it.
		FocusCategoryList focusList = new FocusCategoryList();

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("categorycode", type);
		params.put("offset", "0");
		// Only the first 100 entries are requested; there is no paging.
		params.put("length", "100");

		// DataAcquirer.getCacheTime(force) turns the force flag into the cache time for this
		// request.
		focusList = new DataAcquirer<FocusCategoryList>().acquire(con,
				ServiceUrls.getInstance().categoryMenuUrl, params, focusList,
				DataAcquirer.getCacheTime(force));
		return focusList;
	}

	/*
	 * 顶栏信息
	 */
	public void getFocusCategoryAsync(final Context con, final String type, final boolean force,
			final FocusListener listener) {

		DataRequestThreadPool.submit(new Job() {
			FocusCategoryList focusList;
			@Override
			public void run() {
				// focusList is shared with onPostRun(), which reads it after this assignment.
				focusList = getFocusCategorySync(con, type,force);
			}
			@Override
			public void onPostRun() {
				if (listener != null) {
					listener.onGetFocusCategory(focusList);
				}
			}
		});
	}
	/**
	 * 按照分类code，获取该分类的焦点图节点，异步实现
	 * @param con
	 * @param code
	 * @param force
	 * @param listener
	 */
	public void getFocusNodeAsync(final Context con, final String code, final boolean force,
			final FocusListener listener) {

		DataRequestThreadPool.submit(new Job() {
			FocusCategory node;
			@Override
			public void run() {
				node = getFocusNodeSync(con, code,force);
			}
			@Override
			public void onPostRun() {
				if (listener != null) {
					listener.onGetFocusNode(node);
				}
			}
		});
	}
	
	
	/**
	 * 根据分类code或者分类id，获取相应节点的数据，同步执行
	 * @param con 
	 * @param code可以是分类id，也可以是分类code
	 * @param force
	 */
	public FocusCategory getFocusNodeSync(Context con,String code, boolean force) {
		// An empty code returns a node marked ERROR_INVALID_PARAMETER without any request.
		FocusCategory node = new FocusCategory();
		if (TextUtil.isEmpty(code)) {
			node.setErrorCode(BaseObject.ERROR_INVALID_PARAMETER);
			return node;
		}
		
		HashMap<String, String> params = new HashMap<String, String>();
		// A numeric code is sent as a category id and any other value as a category code. For
		// example, "261" goes as categoryid and "Group_KV" as categorycode.
		if (TextUtil.isNumeric(code)) {
			params.put("categoryid", code);
		} else {
			params.put("categorycode", code);
		}
		params.put("offset", "0");
		params.put("length", "100");
		node = new DataAcquirer<FocusCategory>().acquire(con,
				ServiceUrls.getInstance().categoryNodelistUrl, params, node,
				DataAcquirer.getCacheTime(force));
		return node;
	}

	/*
	 * 顶栏信息
	 */
	public FocusList getFocusListSync(Context con, String code, boolean force) {
		FocusList list = new FocusList();

		HashMap<String, String> params = new HashMap<String, String>();
		// Uses the same id-or-code rule as getFocusNodeSync, but without the empty-code check.
		if (TextUtil.isNumeric(code)) {
			params.put("categoryid", code);
		} else {
			params.put("categorycode", code);
		}
		params.put("offset", "0");
		// The page length comes from MusicHelper.getPageSize(0), not from a fixed number.
		params.put("length", String.valueOf(MusicHelper.getPageSize(0)));

		list = new DataAcquirer<FocusList>().acquire(con,
				ServiceUrls.getInstance().categoryKvItemUrl, params, list,
				DataAcquirer.getCacheTime(force));
		return list;
	}
	
	/*
	 * 顶栏信息
	 */
	public void getFocusListAsync(final Context con, final String code, final boolean force,
			final FocusListener listener) {
		DataRequestThreadPool.submit(new Job() {
			FocusList focusList;
			@Override
			public void run() {
				focusList = getFocusListSync(con, code,force);
			}
			@Override
			public void onPostRun() {
				if (listener != null) {
					listener.onGetFocusList(focusList);
				}
			}
		});
	}
	
	/**
	 * Same delivery as the coded version, but it always loads the CATEGORY_STATION list.
	 */
	public void getFocusListAsync(final Context con, final boolean force,
			final FocusListener listener) {
		DataRequestThreadPool.submit(new Job() {
			FocusList focusList;
			@Override
			public void run() {
				focusList = getFocusListSync(con, force);
			}
			@Override
			public void onPostRun() {
				if (listener != null) {
					listener.onGetFocusList(focusList);
				}
			}
		});
	}
	
	public FocusList getFocusListSync(Context con, boolean force) {
		FocusList list = new FocusList();

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("categorycode", CATEGORY_STATION);
		params.put("offset", "0");
		// Only the first 20 items of the station category are requested.
		params.put("length", "20");

		list = new DataAcquirer<FocusList>().acquire(con,
				ServiceUrls.getInstance().categoryKvItemUrl, params, list,
				DataAcquirer.getCacheTime(force));
		return list;
	}
}
