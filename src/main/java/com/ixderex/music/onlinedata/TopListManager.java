/*
 * Fetches ranking-list data from the music service: the ranking category menu, the songs in one
 * ranking, and ranking descriptions. Each Sync method fills a parameter map and passes it to
 * DataAcquirer.acquire together with a ServiceUrls endpoint, a fresh result object and a cache
 * time derived from isFirstLoad. It returns whatever acquire hands back. Invalid arguments skip
 * the request and return the fresh object marked ERROR_INVALID_PARAMETER. Each Async method wraps
 * its Sync counterpart in a Job submitted to DataRequestThreadPool, where run fetches the data and
 * onPostRun hands the stored result to the listener.
 */
package com.ixderex.music.onlinedata;

import android.content.Context;

import androidx.annotation.Keep;

import com.ixderex.music.helper.DataAcquirer;
import com.ixderex.music.helper.MusicHelper;
import com.ixderex.music.manager.DataRequestThreadPool;
import com.ixderex.music.manager.Job;
import com.ixderex.music.model.BaseObject;
import com.ixderex.music.model.MusicList;
import com.ixderex.music.model.TopListDescriptionList;
import com.ixderex.music.model.ToplistCategoryList;
import com.ixderex.utils.TextUtil;

import java.util.HashMap;

/**
 * 榜单数据管理类.
 */
@Keep
public class TopListManager {
    /**
     * The shared instance, created lazily by getInstance with double-checked locking. It is
     * volatile so the unlocked read sees a fully built object.
     */
    public static volatile TopListManager instance;

    // 排行榜分类编码
    public final static String CATEGORY_MENU = "Group_RankList";
    // 排行榜电台编码
    public final static String CATEGORY_STATION = "Genre_RankList";
    // 排行榜分类ID

    public final static String EXTRA_TYPE_OLD_SONGS = "210"; // 老歌
    /**
     * These ids can be passed as categoryId to getTopListSync or getTopListDescSync. Because they
     * are numeric, getTopListDescSync sends them as categoryid, not categorycode.
     */
    public final static String EXTRA_TYPE_CANTONESE_SONGS = "209"; // 粤语
    public final static String EXTRA_TYPE_HOT_SONGS = "8"; // 热歌
    public final static String EXTRA_TYPE_DARK_HORSE_SONGS = "10"; // 黑马
    public final static String EXTRA_TYPE_NETWORK_SONGS = "211"; // 网络歌曲
    public final static String EXTRA_TYPE_WESTEN_SONGS = "28"; // 欧美
    public final static String EXTRA_TYPE_FILM_SONGS = "31"; // 影视
    public final static String EXTRA_TYPE_KTV_SONGS = "30"; // KTV
    public final static String EXTRA_TYPE_ORIGINALITY_SONGS = "27"; // 原创
    public final static String EXTRA_TYPE_SHARE_SONGS = "26"; // 分享榜
    public final static String EXTRA_TYPE_BALLADRY_SONGS = "29"; // 情歌

    /**
     * One callback per async method family. Each receives the result object even when it only
     * carries an error code. No callback is made when the listener passed in is null.
     */
    @Keep
    public interface TopListListener {
        void onGetToplistCategory(ToplistCategoryList result);

        void onGetTopList(MusicList result);

        void onGetDescriptionList(TopListDescriptionList result);
    }

    /**
     * The context is not kept; the manager holds no state, so the shared instance only groups the
     * request methods.
     */
    public TopListManager(Context context) {
    }

    /**
     * The context matters only on the first call, which creates the instance; later calls return
     * the existing object and ignore it.
     */
    public static TopListManager getInstance(Context context) {
        if (null != instance) {
            return instance;
        }
        synchronized (TopListManager.class) {
            if (null == instance) {
                instance = new TopListManager(context);
            }
            return instance;
        }
    }

    /**
     * 获取榜单分类数据(异步).
     */
    public void getToplistCategoryAsync(final Context context, final boolean isFirstLoad,
                                        final TopListListener listener) {
        // run stores the fetched list in this job's field, and onPostRun passes that same field to
        // the listener. The callback therefore sees whatever getToplistCategorySync returned,
        // including an error-coded object.
        Job req = new Job() {

            public ToplistCategoryList result;

            @Override
            public void run() {
                result = getToplistCategorySync(context, isFirstLoad);
            }

            @Override
            public void onPostRun() {
                if (null != listener) {
                    listener.onGetToplistCategory(result);
                }
            }
        };
        DataRequestThreadPool.submit(req);
    }

    /**
     * 获取榜单分类数据.
     */
    public ToplistCategoryList getToplistCategorySync(Context context, boolean isFirstLoad) {
        // The empty object is handed to acquire, and result is then replaced by acquire's return
        // value.
        ToplistCategoryList result = new ToplistCategoryList();
        HashMap<String, String> params = new HashMap<String, String>();
        // Always asks for the first 100 entries of the fixed ranking menu code; this method has no
        // paging.
        params.put("categorycode", CATEGORY_MENU);
        params.put("offset", "0");
        params.put("length", "100");
        DataAcquirer<ToplistCategoryList> acquirer = new DataAcquirer<ToplistCategoryList>();
        // DataAcquirer.getCacheTime turns isFirstLoad into the cache time used for this request.
        result = acquirer.acquire(context, ServiceUrls.getInstance().categoryMenuUrl, params, result,
                DataAcquirer.getCacheTime(isFirstLoad));
        return result;
    }

    /**
     * 获取榜单列表(异步).
     *
     * @param categoryId 榜单分类ID
     * @param page       榜单列表页数
     * @param pageType   榜单列表个数类型
     */
    public void getTopListAsync(final Context context, final String categoryId, final int page, final int pageType,
                                final boolean isFirstLoad, final TopListListener listener) {
        Job req = new Job() {

            public MusicList result;

            @Override
            public void run() {
                result = getTopListSync(context, categoryId, page, pageType, isFirstLoad);
            }

            @Override
            public void onPostRun() {
                if (null != listener) {
                    listener.onGetTopList(result);
                }
            }
        };
        DataRequestThreadPool.submit(req);
    }

    /**
     * 获取排行榜列表.
     *
     * @param categoryId 榜单分类ID
     * @param page       榜单列表页数
     * @param pageType   榜单列表个数类型
     */
    public MusicList getTopListSync(Context context, String categoryId, int page, int pageType, boolean isFirstLoad) {
        // The type is set before validation, so even an error result carries the requested
        // category id.
        MusicList result = new MusicList();
        result.setType(categoryId);
        // Pages are 1-based: page 0 or below, or an empty id, returns at once without a request.
        if (TextUtil.isEmpty(categoryId) || page <= 0) {
            result.setErrorCode(BaseObject.ERROR_INVALID_PARAMETER);
            return result;
        }
        // offset is (page - 1) * pageSize. For example, page 3 with a page size of 20 sends offset
        // 40 and length 20.
        int pageSize = MusicHelper.getPageSize(pageType);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("categoryid", categoryId);
        params.put("offset", String.valueOf((page - 1) * pageSize));
        params.put("length", String.valueOf(pageSize));
        DataAcquirer<MusicList> acquirer = new DataAcquirer<MusicList>();
        result = acquirer.acquire(context, ServiceUrls.getInstance().categoryItemUrl, params, result,
                DataAcquirer.getCacheTime(isFirstLoad));
        return result;
    }

    /**
     * 获取默认榜单描述列表(异步).
     *
     * @param size 获取的描述的总条数
     * @deprecated 请使用接口{@link #getTopListDescSync(Context, String, int, boolean)}
     */
    @Deprecated
    public void getTopListDescAsync(final Context context, final int size, final boolean isFirstLoad,
                                    final TopListListener listener) {
        // Same Job pattern as the other async methods, delivering its result through
        // onGetDescriptionList.
        Job req = new Job() {

            public TopListDescriptionList result;

            @Override
            public void run() {
                result = getTopListDescSync(context, size, isFirstLoad);
            }

            @Override
            public void onPostRun() {
                if (null != listener) {
                    listener.onGetDescriptionList(result);
                }
            }
        };
        DataRequestThreadPool.submit(req);
    }

    /**
     * 获取默认榜单描述列表.
     *
     * @param size 获取的描述的总条数
     * @deprecated 请使用接口{@link #getTopListDescSync(Context, String, int, boolean)}
     */
    @Deprecated
    public TopListDescriptionList getTopListDescSync(Context context, int size, boolean isFirstLoad) {
        TopListDescriptionList result = new TopListDescriptionList();
        HashMap<String, String> params = new HashMap<String, String>();
        // Always queries the fixed station code with the first 100 entries. size is sent as its
        // own parameter and is not checked.
        params.put("categorycode", TopListManager.CATEGORY_STATION);
        params.put("offset", "0");
        params.put("length", "100");
        params.put("size", String.valueOf(size));
        DataAcquirer<TopListDescriptionList> acquirer = new DataAcquirer<TopListDescriptionList>();
        result = acquirer.acquire(context, ServiceUrls.getInstance().categoryStationItemUrl, params, result,
                DataAcquirer.getCacheTime(isFirstLoad));
        return result;
    }

    /**
     * 获取榜单描述列表(异步).
     *
     * @param categoryId 榜单ID
     * @param size       获取的描述的总条数
     */
    public void getTopListDescAsync(final Context context, final String categoryId, final int size,
                                    final boolean isFirstLoad, final TopListListener listener) {
        Job req = new Job() {

            public TopListDescriptionList result;

            @Override
            public void run() {
                result = getTopListDescSync(context, categoryId, size, isFirstLoad);
            }

            @Override
            public void onPostRun() {
                if (null != listener) {
                    listener.onGetDescriptionList(result);
                }
            }
        };
        DataRequestThreadPool.submit(req);
    }

    /**
     * 获取榜单描述列表.
     *
     * @param categoryId 榜单ID
     * @param size       获取的描述的总条数
     */
    public TopListDescriptionList getTopListDescSync(Context context, String categoryId, int size, boolean isFirstLoad) {
        TopListDescriptionList result = new TopListDescriptionList();
        // An empty id returns an error-coded object and sends no request.
        if (TextUtil.isEmpty(categoryId)) {
            result.setErrorCode(BaseObject.ERROR_INVALID_PARAMETER);
            return result;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        // Numeric ids go out as categoryid, other text as categorycode. For example, "8" is sent
        // as categoryid=8, while CATEGORY_STATION is sent as categorycode and yields the same
        // parameters as the deprecated variant.
        params.put(TextUtil.isNumeric(categoryId) ? "categoryid" : "categorycode", categoryId);
        params.put("offset", "0");
        params.put("length", "100");
        params.put("size", String.valueOf(size));
        DataAcquirer<TopListDescriptionList> acquirer = new DataAcquirer<>();
        result = acquirer.acquire(context, ServiceUrls.getInstance().categoryStationItemUrl, params, result,
                DataAcquirer.getCacheTime(isFirstLoad));
        return result;
    }
}
