/*
 * Pages through music categories level by level (groups, menus, packs, sub-packs and sub-pack
 * items) and requests the download link for one item in a pack. Each synchronous method first
 * checks its input and presets an error result. It then turns a page number and page-size type
 * into offset and length parameters and hands them to DataAcquirer at one ServiceUrls endpoint.
 * Each asynchronous method runs its synchronous partner in a DataRequestThreadPool Job and gives
 * the result to a listener. The only shared state is the lazily created singleton.
 */
package com.ixderex.music.onlinedata;

import android.content.Context;

import androidx.annotation.Keep;

import com.ixderex.music.SDKEngine;
import com.ixderex.music.helper.DataAcquirer;
import com.ixderex.music.helper.MusicHelper;
import com.ixderex.music.manager.DataRequestThreadPool;
import com.ixderex.music.manager.Job;
import com.ixderex.music.model.BaseObject;
import com.ixderex.music.model.MusicFile;
import com.ixderex.music.model.MusicPackGroupList;
import com.ixderex.music.model.MusicPackMenu;
import com.ixderex.music.model.MusicPackMenuList;
import com.ixderex.music.model.MusicPacks;
import com.ixderex.utils.TextUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 分类音乐,包括站点及各级音乐包
 */
@Keep
public class MusicPackManager {

    /**
     * Created by getInstance with double-checked locking; volatile so the unlocked check sees a
     * fully built object.
     */
    public static volatile MusicPackManager mInstance;

    public static MusicPackManager getInstance() {
        if (mInstance != null) {
            return mInstance;
        }

        synchronized (MusicPackManager.class) {
            if (mInstance == null) {
                mInstance = new MusicPackManager();
            }
        }

        return mInstance;
    }

    /**
     * 获取站点列表,进行异步处理
     */
    public void getMusicPackGroupAsync(final Context context,
                                       final String categoryType, final int pageNum, final int pageSizeType,
                                       final boolean isUseCache, final OnGetMusicPackGroupListener listener) {
        // The Job's field carries the result from run to onPostRun; a null listener skips only the
        // callback, not the request.
        DataRequestThreadPool.submit(new Job() {
            public MusicPackGroupList mResult;

            @Override
            public void run() {
                mResult = getMusicPackGroupSync(context, categoryType, pageNum,
                        pageSizeType, isUseCache);
            }

            @Override
            public void onPostRun() {
                if (listener != null) {
                    listener.onResult(mResult);
                }

            }
        });

    }

    /**
     * 获取站点列表,进行同步处理
     *
     * @param categoryType 站点标识
     * @param pageNum      页码
     * @param pageSizeType 页数
     * @param isUseCache   是否使用缓存
     * @return 站点列表
     */
    public MusicPackGroupList getMusicPackGroupSync(Context context,
                                                    String categoryType, int pageNum, int pageSizeType,
                                                    boolean isUseCache) {

        MusicPackGroupList mpg = new MusicPackGroupList();
        // An empty categoryType or a pageNum below 1 returns ERROR_INVALID_PARAMETER without a
        // request.
        if (TextUtil.isEmpty(categoryType) || pageNum <= 0) {

            mpg.setErrorCode(BaseObject.ERROR_INVALID_PARAMETER);
            mpg.setErrorDescription("parameter is null");
            return mpg;
        }

        // Pages are 1-based and offset counts skipped items: page 3 with a size of 20 gives offset
        // (3 - 1) * 20 = 40 and length 20, and page 1 always gives offset 0.
        int size = MusicHelper.getPageSize(pageSizeType);
        Map<String, String> params = new HashMap<String, String>();
        // Unlike the lower levels, groups always send categorytype and never switch between id and
        // code.
        params.put("categorytype", String.valueOf(categoryType));
        params.put("offset", String.valueOf((pageNum - 1) * size));
        params.put("length", String.valueOf(size));
        // isUseCache picks the cache time passed to acquire.
        return (MusicPackGroupList) new DataAcquirer<>().acquire(context,
                ServiceUrls.getInstance().categoryGroupUrl, params, mpg,
                DataAcquirer.getCacheTime(isUseCache));
    }

    /**
     * 获取主题列表,进行异步处理
     */
    public void getMusicPackMenuAsync(final Context context,
                                      final String category, final int pageNum, final int pageSizeType,
                                      final boolean isUseCache, final OnGetMusicPackMenuListener listener) {
        // Wraps getMusicPackMenuSync in a Job and hands its MusicPackMenuList to the listener,
        // which may be null.
        DataRequestThreadPool.submit(new Job() {
            public MusicPackMenuList mResult;

            @Override
            public void run() {
                mResult = getMusicPackMenuSync(context, category, pageNum,
                        pageSizeType, isUseCache);
            }

            @Override
            public void onPostRun() {
                if (listener != null) {
                    listener.onResult(mResult);
                }

            }
        });

    }

    /**
     * 获取主题列表,进行同步处理
     *
     * @param category     站点id
     * @param pageNum      页码
     * @param pageSizeType 页数
     * @param isUseCache   是否使用缓存
     * @return 主题列表
     */
    public MusicPackMenuList getMusicPackMenuSync(Context context,
                                                  String category, int pageNum, int pageSizeType, boolean isUseCache) {

        MusicPackMenuList mpml = new MusicPackMenuList();
        if (TextUtil.isEmpty(category) || pageNum <= 0) {
            mpml.setErrorCode(BaseObject.ERROR_INVALID_PARAMETER);
            mpml.setErrorDescription("parameter is null");
            return mpml;
        }

        int size = MusicHelper.getPageSize(pageSizeType);
        Map<String, String> params = new HashMap<String, String>();
        // A category that TextUtil.isNumeric accepts, such as "123", is sent as categoryid;
        // anything else is sent as categorycode.
        String key = TextUtil.isNumeric(category) ? "categoryid" : "categorycode";
        params.put(key, String.valueOf(category));
        params.put("offset", String.valueOf((pageNum - 1) * size));
        params.put("length", String.valueOf(size));

        // Menus come from categoryMenuAltUrl.
        return (MusicPackMenuList) new DataAcquirer<>().acquire(context,
                ServiceUrls.getInstance().categoryMenuAltUrl, params, mpml,
                DataAcquirer.getCacheTime(isUseCache));
    }

    /**
     * 获取音乐包列表,进行异步处理
     */
    public void getMusicPacksAsync(final Context context,
                                   final String category, final int pageNum, final int pageSizeType,
                                   final boolean isUseCache, final OnGetMusicPacksListener listener) {
        // Wraps getMusicPacksSync; the listener receives a MusicPackMenuList, the same type as for
        // menus.
        DataRequestThreadPool.submit(new Job() {
            public MusicPackMenuList mResult;

            @Override
            public void run() {
                mResult = getMusicPacksSync(context, category, pageNum,
                        pageSizeType, isUseCache);
            }

            @Override
            public void onPostRun() {
                if (listener != null) {
                    listener.onResult(mResult);
                }

            }
        });

    }

    /**
     * 获取音乐包列表,进行同步处理
     *
     * @param category     站点id
     * @param pageNum      页码
     * @param pageSizeType 页数
     * @param isUseCache   是否使用缓存
     * @return 音乐包列表
     */
    public MusicPackMenuList getMusicPacksSync(Context context,
                                               String category, int pageNum, int pageSizeType, boolean isUseCache) {

        // Validation and parameters match getMusicPackMenuSync exactly; only the endpoint,
        // musicpacksUrl, differs.
        MusicPackMenuList mpml = new MusicPackMenuList();
        if (TextUtil.isEmpty(category) || pageNum <= 0) {
            mpml.setErrorCode(BaseObject.ERROR_INVALID_PARAMETER);
            mpml.setErrorDescription("parameter is null");
            return mpml;
        }

        int size = MusicHelper.getPageSize(pageSizeType);
        Map<String, String> params = new HashMap<String, String>();
        String key = TextUtil.isNumeric(category) ? "categoryid" : "categorycode";
        params.put(key, String.valueOf(category));
        params.put("offset", String.valueOf((pageNum - 1) * size));
        params.put("length", String.valueOf(size));

        return (MusicPackMenuList) new DataAcquirer<>().acquire(context,
                ServiceUrls.getInstance().musicpacksUrl, params, mpml,
                DataAcquirer.getCacheTime(isUseCache));
    }


    /**
     * 获取音乐包列表,进行异步处理
     */
    public void getSubMusicPacksAsync(final Context context,
                                      final String category, final int pageNum, final int pageSizeType,
                                      final boolean isUseCache, final OnGetSubMusicPacksListener listener) {
        // Wraps getSubMusicPacksSync; the listener receives one MusicPackMenu rather than a list.
        DataRequestThreadPool.submit(new Job() {
            public MusicPackMenu mResult;

            @Override
            public void run() {
                mResult = getSubMusicPacksSync(context, category, pageNum,
                        pageSizeType, isUseCache);
            }

            @Override
            public void onPostRun() {
                if (listener != null) {
                    listener.onResult(mResult);
                }

            }
        });

    }

    /**
     * 获取主题列表,进行同步处理
     *
     * @param category     主题id
     * @param pageNum      页码
     * @param pageSizeType 页数
     * @param isUseCache   是否使用缓存
     * @return 主题列表
     */
    public MusicPackMenu getSubMusicPacksSync(Context context,
                                              String category, int pageNum, int pageSizeType, boolean isUseCache) {

        // An empty category or a pageNum below 1 returns ERROR_INVALID_PARAMETER without a
        // request.
        MusicPackMenu mpm = new MusicPackMenu();
        if (TextUtil.isEmpty(category) || pageNum <= 0) {
            mpm.setErrorCode(BaseObject.ERROR_INVALID_PARAMETER);
            mpm.setErrorDescription("parameter is null");
            return mpm;
        }

        // Same paging as the other levels: offset is (pageNum - 1) times the page size for
        // pageSizeType.
        int size = MusicHelper.getPageSize(pageSizeType);
        Map<String, String> params = new HashMap<String, String>();
        String key = TextUtil.isNumeric(category) ? "categoryid" : "categorycode";
        params.put(key, String.valueOf(category));
        params.put("offset", String.valueOf((pageNum - 1) * size));
        params.put("length", String.valueOf(size));

        // Sub-packs come from subMusicpacksUrl and are parsed into the preset MusicPackMenu.
        return (MusicPackMenu) new DataAcquirer<>().acquire(context,
                ServiceUrls.getInstance().subMusicpacksUrl, params, mpm,
                DataAcquirer.getCacheTime(isUseCache));
    }

    /**
     * 获取二级主题列表,进行异步处理
     */
    public void getSubMusicPackItemsAsync(final Context context,
                                          final String category, final int pageNum, final int pageSizeType,
                                          final boolean isUseCache, final OnGetSubMusicPackItemsListener listener) {
        // Wraps getSubMusicPackItemsSync and hands its MusicPacks to the listener, which may be
        // null.
        DataRequestThreadPool.submit(new Job() {
            public MusicPacks mResult;

            @Override
            public void run() {
                mResult = getSubMusicPackItemsSync(context, category, pageNum,
                        pageSizeType, isUseCache);
            }

            @Override
            public void onPostRun() {
                if (listener != null) {
                    listener.onResult(mResult);
                }

            }
        });

    }

    /**
     * 获取二级主题列表,进行同步处理
     *
     * @param category     二级主题id
     * @param pageNum      页码
     * @param pageSizeType 页数
     * @param isUseCache   是否使用缓存
     * @return 主题列表
     */
    public MusicPacks getSubMusicPackItemsSync(Context context,
                                               String category, int pageNum, int pageSizeType, boolean isUseCache) {

        MusicPacks mp = new MusicPacks();
        // The same empty-category and page-number checks as the other levels apply here.
        if (TextUtil.isEmpty(category) || pageNum <= 0) {
            mp.setErrorCode(BaseObject.ERROR_INVALID_PARAMETER);
            mp.setErrorDescription("parameter is null");
            return mp;
        }

        int size = MusicHelper.getPageSize(pageSizeType);
        Map<String, String> params = new HashMap<String, String>();
        String key = TextUtil.isNumeric(category) ? "categoryid" : "categorycode";
        params.put(key, String.valueOf(category));
        // Of the list requests here, only item lists include the member id.
        params.put("memberid", SDKEngine.getInstance().getMemberId());
        params.put("offset", String.valueOf((pageNum - 1) * size));
        params.put("length", String.valueOf(size));

        return (MusicPacks) new DataAcquirer<>().acquire(context,
                ServiceUrls.getInstance().subMusicpackItemsUrl, params, mp,
                DataAcquirer.getCacheTime(isUseCache));
    }

    /**
     * 获取下载歌曲列表,进行异步处理
     */
    public void getSubMusicPackItemUrlAsync(final Context context,
                                            final String code, final String itemId, final String downloadType, final String bitrate,
                                            final OnGetSubMusicPackItemUrlListener listener) {
        // Wraps getSubMusicPackItemUrlSync; the listener receives the MusicFile, including its
        // error code when validation fails.
        DataRequestThreadPool.submit(new Job() {
            public MusicFile mResult;

            @Override
            public void run() {
                mResult = getSubMusicPackItemUrlSync(context, code,
                        itemId, downloadType, bitrate);
            }

            @Override
            public void onPostRun() {
                if (listener != null) {
                    listener.onResult(mResult);
                }

            }
        });

    }

    /**
     * 获取相应的音乐列表,进行同步处理
     *
     * @param code         站点id
     * @param itemId       歌曲id
     * @param downloadType 下载类型
     * @param bitrate      码率
     * @return 相对应的音乐列表
     */
    public MusicFile getSubMusicPackItemUrlSync(Context context,
                                                String code, String itemId, String downloadType, String bitrate) {

        MusicFile mf = new MusicFile();
        // mId is set before validation so even an invalid-parameter result carries the item id.
        mf.mId = itemId;

        // All four strings are required; any empty or null one returns ERROR_INVALID_PARAMETER
        // without a request.
        if (TextUtil.isEmpty(code) || TextUtil.isEmpty(itemId)
                || TextUtil.isEmpty(downloadType) || TextUtil.isEmpty(bitrate)) {
            mf.setErrorCode(BaseObject.ERROR_INVALID_PARAMETER);
            mf.setErrorDescription("parameter is null");
            return mf;
        }

        // Sends the same link fields as MusicManager's confirmDownloadMusic (member id, item id,
        // dltype, bitrate as subitemtype, ssl N) plus the stationid taken from code.
        Map<String, String> params = new HashMap<String, String>();
        params.put("memberid", SDKEngine.getInstance().getMemberId());
        params.put("stationid", code);
        params.put("itemid", itemId);
        params.put("dltype", downloadType);
        params.put("subitemtype", bitrate);
        params.put("ssl", "N");

        // Passes 0L where the list requests pass a getCacheTime value.
        return (MusicFile) new DataAcquirer<>().acquire(context,
                ServiceUrls.getInstance().subMusicpackItemLinkUrl, params,
                mf, 0L);
    }

    /**
     * Callback for getMusicPackGroupAsync.
     */
    @Keep
    public interface OnGetMusicPackGroupListener {
        /**
         * 数据回调
         */
        void onResult(MusicPackGroupList mpg);
    }

    /**
     * Callback for getMusicPackMenuAsync.
     */
    @Keep
    public interface OnGetMusicPackMenuListener {
        /**
         * 数据回调
         */
        void onResult(MusicPackMenuList mpml);
    }

    /**
     * Callback for getMusicPacksAsync; it has the same signature as the menu listener but is a
     * separate type.
     */
    @Keep
    public interface OnGetMusicPacksListener {
        /**
         * 数据回调
         */
        void onResult(MusicPackMenuList mpml);
    }


    /**
     * Callback for getSubMusicPacksAsync, receiving one MusicPackMenu.
     */
    @Keep
    public interface OnGetSubMusicPacksListener {
        /**
         * 数据回调
         */
        void onResult(MusicPackMenu mpm);
    }

    /**
     * Callback for getSubMusicPackItemsAsync.
     */
    @Keep
    public interface OnGetSubMusicPackItemsListener {
        /**
         * 数据回调
         */
        void onResult(MusicPacks mps);
    }

    /**
     * Callback for getSubMusicPackItemUrlAsync.
     */
    @Keep
    public interface OnGetSubMusicPackItemUrlListener {
        /**
         * 数据回调
         */
        void onResult(MusicFile mf);
    }
}
