/*
 * Fetches topic data from the music service: the topic category menu, pages of topics, and the
 * songs of a single topic. Each Sync method fills a parameter map and passes it to
 * DataAcquirer.acquire with a ServiceUrls endpoint, a fresh result object and a cache time from
 * isFirstLoad, then returns what acquire gives back. Bad arguments return the fresh object marked
 * ERROR_INVALID_PARAMETER without a request. Each Async method submits a Job to
 * DataRequestThreadPool that calls the matching Sync method in run and passes its result to the
 * listener in onPostRun.
 */
package com.ixderex.music.onlinedata;

import android.content.Context;

import androidx.annotation.Keep;

import com.ixderex.music.helper.DataAcquirer;
import com.ixderex.music.helper.MusicHelper;
import com.ixderex.music.manager.DataRequestThreadPool;
import com.ixderex.music.manager.Job;
import com.ixderex.music.model.BaseObject;
import com.ixderex.music.model.Topic;
import com.ixderex.music.model.TopicCategoryList;
import com.ixderex.music.model.TopicList;
import com.ixderex.utils.TextUtil;

import java.util.HashMap;

/**
 * 专题数据管理类.
 */
@Keep
public class TopicManager {

    /**
     * The shared instance, built lazily by getInstance. It is volatile so the unlocked check sees
     * a fully constructed object.
     */
    public static volatile TopicManager instance;

    // 专题分类编码
    public final static String CATEGORY_MENU = "Group_Subject";
    // 专题电台编码
    public final static String CATEGORY_STATION = "Genre_Subject";


    /**
     * Callbacks for the async methods. Each receives the result object even when it only carries
     * an error code, and none is called when the listener is null.
     */
    @Keep
    public interface TopicListener {

        void onGetTopicList(TopicList result);

        void onGetTopic(Topic result);

        void onGetTopicCategory(TopicCategoryList result);
    }

    /**
     * The context is ignored and nothing is stored, so one instance can serve every caller.
     */
    public TopicManager(Context context) {
    }

    /**
     * Only the first call's context reaches the constructor; later calls return the existing
     * instance.
     */
    public static TopicManager getInstance(Context context) {
        if (null != instance) {
            return instance;
        }

        synchronized (TopicManager.class) {
            if (null == instance) {
                instance = new TopicManager(context);
            }

            return instance;
        }
    }

    /**
     * 获取专题分类数据(异步).
     */
    public void getTopicCategoryAsync(final Context context, final boolean isFirstLoad,
                                      final TopicListener listener) {
        // run stores the fetched categories in the job's field, and onPostRun passes that field to
        // the listener.
        Job req = new Job() {

            public TopicCategoryList result;

            @Override
            public void run() {
                result = getTopicCategorySync(context, isFirstLoad);
            }

            @Override
            public void onPostRun() {
                if (null != listener) {
                    listener.onGetTopicCategory(result);
                }
            }
        };
        DataRequestThreadPool.submit(req);
    }

    /**
     * 获取专题分类数据.
     */
    public TopicCategoryList getTopicCategorySync(Context context, boolean isFirstLoad) {
        TopicCategoryList result = new TopicCategoryList();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("categorycode", CATEGORY_MENU);
        params.put("offset", "0");
        // The length is the page size MusicHelper gives for type 0. Unlike the ranking menu, this
        // is not a fixed 100.
        params.put("length", String.valueOf(MusicHelper.getPageSize(0)));
        DataAcquirer<TopicCategoryList> acquirer = new DataAcquirer<TopicCategoryList>();
        result = acquirer.acquire(context, ServiceUrls.getInstance().categoryMenuUrl, params, result,
                DataAcquirer.getCacheTime(isFirstLoad));
        return result;
    }

    /**
     * 获取专题列表(异步).
     *
     * @param page     专题列表页数
     * @param pageType 专题列表个数类型
     */
    public void getTopicListAsync(final Context context, final int page, final int pageType,
                                  final boolean isFirstLoad, final TopicListener listener) {
        Job req = new Job() {

            public TopicList result;

            @Override
            public void run() {
                result = getTopicListSync(context, page, pageType, isFirstLoad);
            }

            @Override
            public void onPostRun() {
                if (null != listener) {
                    listener.onGetTopicList(result);
                }
            }
        };
        DataRequestThreadPool.submit(req);
    }

    /**
     * 获取专题列表(异步).
     *
     * @param classId  专题分类ID
     * @param page     专题列表页数
     * @param pageType 专题列表个数类型
     */
    public void getTopicListAsync(final Context context, final String classId, final int page, final int pageType,
                                  final boolean isFirstLoad, final TopicListener listener) {
        // Same pattern as the unfiltered variant, but it calls the overload that takes a category
        // id or code.
        Job req = new Job() {

            public TopicList result;

            @Override
            public void run() {
                result = getTopicListSync(context, classId, page, pageType, isFirstLoad);
            }

            @Override
            public void onPostRun() {
                if (null != listener) {
                    listener.onGetTopicList(result);
                }
            }
        };
        DataRequestThreadPool.submit(req);
    }

    /**
     * 获取专题列表.
     *
     * @param page     专题列表页数
     * @param pageType 专题列表个数类型
     */
    public TopicList getTopicListSync(Context context, int page, int pageType, boolean isFirstLoad) {
        TopicList result = new TopicList();
        // Only the page is validated; pageType goes to MusicHelper.getPageSize unchecked. Pages
        // are 1-based, so page 0 or below returns at once.
        if (page <= 0) {
            result.setErrorCode(BaseObject.ERROR_INVALID_PARAMETER);
            return result;
        }
        int pageSize = MusicHelper.getPageSize(pageType);
        HashMap<String, String> params = new HashMap<String, String>();
        // Without a class id, this queries the fixed topic station code. Calling the classId
        // overload with that same code and page produces an identical request.
        params.put("categorycode", CATEGORY_STATION);
        params.put("offset", String.valueOf((page - 1) * pageSize));
        params.put("length", String.valueOf(pageSize));
        DataAcquirer<TopicList> acquirer = new DataAcquirer<TopicList>();
        result = acquirer.acquire(context, ServiceUrls.getInstance().categoryStationUrl, params, result,
                DataAcquirer.getCacheTime(isFirstLoad));
        return result;
    }

    /**
     * 获取专题列表.
     *
     * @param categoryId 专题分类ID
     * @param page       专题列表页数
     * @param pageType   专题列表个数类型
     */
    public TopicList getTopicListSync(Context context, String categoryId, int page, int pageType, boolean isFirstLoad) {
        TopicList result = new TopicList();
        if (TextUtil.isEmpty(categoryId) || page <= 0) {
            result.setErrorCode(BaseObject.ERROR_INVALID_PARAMETER);
            return result;
        }
        int pageSize = MusicHelper.getPageSize(pageType);
        HashMap<String, String> params = new HashMap<String, String>();
        // Numeric ids are sent as categoryid, other text as categorycode. For example, page 2 with
        // a page size of 20 sends offset 20 and length 20 under whichever key applies.
        params.put(TextUtil.isNumeric(categoryId) ? "categoryid" : "categorycode", categoryId);
        params.put("offset", String.valueOf((page - 1) * pageSize));
        params.put("length", String.valueOf(pageSize));
        DataAcquirer<TopicList> acquirer = new DataAcquirer<TopicList>();
        result = acquirer.acquire(context, ServiceUrls.getInstance().categoryStationUrl, params, result,
                DataAcquirer.getCacheTime(isFirstLoad));
        return result;
    }

    /**
     * 获取专题内容(异步).
     */
    public void getTopicAsync(final Context context, final String topicId, final boolean isFirstLoad,
                              final TopicListener listener) {
        Job req = new Job() {

            public Topic result;

            @Override
            public void run() {
                result = getTopicSync(context, topicId, isFirstLoad);
            }

            @Override
            public void onPostRun() {
                if (null != listener) {
                    listener.onGetTopic(result);
                }
            }
        };
        DataRequestThreadPool.submit(req);
    }

    /**
     * 获取专题内容.
     */
    public Topic getTopicSync(Context context, String topicId, boolean isFirstLoad) {
        Topic result = new Topic();
        // An empty topic id returns an error-coded Topic without a request.
        if (TextUtil.isEmpty(topicId)) {
            result.setErrorCode(BaseObject.ERROR_INVALID_PARAMETER);
            return result;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        // The topic id is always sent as categoryid, even if it is not numeric. The first 100
        // entries are fetched from categoryItemUrl, with no paging.
        params.put("categoryid", topicId);
        params.put("offset", "0");
        params.put("length", "100");
        DataAcquirer<Topic> acquirer = new DataAcquirer<Topic>();
        result = acquirer.acquire(context, ServiceUrls.getInstance().categoryItemUrl, params, result,
                DataAcquirer.getCacheTime(isFirstLoad));
        return result;
    }
}
