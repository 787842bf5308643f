/*
 * Fetches song details, checks whether the current user may stream, download or cache a song at a
 * given bitrate, obtains the file link, and shares songs, each by sending a parameter map to a
 * ServiceUrls endpoint through DataAcquirer. Each operation has a synchronous form and an
 * asynchronous form. The synchronous form builds the map and a result object preset for errors.
 * The asynchronous form runs the synchronous one inside a DataRequestThreadPool Job and hands the
 * result to a listener. getMusicFileSync chains the steps: it refetches the song, calls
 * isDownloadValidate, may run a pay-order check, records a behavior call, calls
 * confirmDownloadMusic, may rewrite the host, and records statistics. The Context used by most
 * requests is held by the shared instance.
 */
package com.ixderex.music.onlinedata;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.ixderex.music.SDKEngine;
import com.ixderex.music.helper.DataAcquirer;
import com.ixderex.music.manager.DataRequestThreadPool;
import com.ixderex.music.manager.Job;
import com.ixderex.music.model.BaseObject;
import com.ixderex.music.model.Music;
import com.ixderex.music.model.MusicFile;
import com.ixderex.music.model.MusicList;
import com.ixderex.music.model.PayOrder;
import com.ixderex.music.model.ShareMusic;
import com.ixderex.music.model.User;
import com.ixderex.statistics.OperationStatics;
import com.ixderex.utils.LogUtil;
import com.ixderex.utils.TextUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * <p/>
 * 音乐
 */
@Keep
public class MusicManager {

    /**
     * Bitrate codes are sent as they are, as the "bit" parameter by getMusicSync and as
     * "subitemtype" by confirmDownloadMusic; isDownloadValidate compares against BITRATE_128K and
     * BITRATE_FLAC to pick its rules.
     */
    public static final String BITRATE_128K = "MP3-128K-FTD";
    public static final String BITRATE_192K = "MP3-192K-FTD";
    public static final String BITRATE_320K = "MP3-320K-FTD";
    public static final String BITRATE_256K = "MP3-256K-FTD";
    public static final String BITRATE_FLAC = "FLAC-1000K-FTD";


    public static final int TYPE_GET_BITRATE = 3;

    /**
     * 下载验证状态
     */
    public static final int DOWNLOAD_DEFAULT = 3000;//可以下载或播放
    /**
     * These codes are what isDownloadValidate returns; getMusicFileSync copies any non-default
     * code it does not settle through a pay check into the returned MusicFile's error code.
     */
    public static final int DOWNLOAD_NOT_VIP = 3001;//非VIP不能下载或播放
    public static final int DOWNLOAD_VIP_EXPIRED = 3002;//VIP已过期不能下载或播放
    public static final int DOWNLOAD_MAX_COUNT = 3003;//超过最大下载数量不能下载或播放
    public static final int DOWNLOAD_UNKNOWN_TYPE = 3004;//未知类型
    public static final int DOWNLOAD_REQUEST_DOWNLOAD_ERROR = 3005;//申请下载ID失败
    public static final int DOWNLOAD_STREAMING = 3006;// 只能听不能下

    /**
     * Returned only for exclusivity 1111, and the only non-default code that getMusicFileSync can
     * still turn into success, through a pay-order check when a user is present.
     */
    public static final int DOWNLOAD_ALAKA = 3007;// 阿拉卡

    /**
     * Sent as the "dltype" parameter and used by getMusicFileSync to pick the BehaviorManager call
     * and statistics event; comparisons are exact and case-sensitive.
     */
    public static final String TYPE_DOWNLOAD = "Download";
    public static final String TYPE_LISTEN = "Streaming";
    public static final String TYPE_CACHE = "Cache";
    /**
     * Set once by getInstance; volatile so the unlocked first check there sees a fully built
     * object.
     */
    public static volatile MusicManager instance;
    /**
     * Context for getMusicSync, confirmDownloadMusic and shareMusicSync; it stays null when the
     * no-argument constructor is used.
     */
    public Context mContext;

    public MusicManager(Context context) {
        mContext = context;
    }

    public MusicManager() {

    }

    /**
     * 实例化对象
     *
     * @param context Context
     * @return MusicManager
     */
    public static MusicManager getInstance(Context context) {
        // Double-checked locking: once the instance exists the lock is skipped and the context
        // argument is ignored, so the instance keeps the first caller's context. The log line
        // below runs only on calls that reached the locked block.
        if (null != instance) {
            return instance;
        }
        synchronized (MusicManager.class) {
            if (null == instance) {
                instance = new MusicManager(context);
            }
        }
        LogUtil.d("MusicManager", "getInstance");
        return instance;
    }

    /**
     * Uses the caller's context rather than mContext; empty or null codes return NO_DATA without a
     * request, otherwise acquire fills and returns the preset itemInfo.
     */
    public MusicList getItemInfo(Context context, String codes) {
        MusicList itemInfo = new MusicList();
        if (TextUtils.isEmpty(codes)) {

            itemInfo.setErrorCode(BaseObject.NO_DATA);
            itemInfo.setErrorDescription("no data");
            return itemInfo;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("itemid", codes);
        return (MusicList) new DataAcquirer<>().acquire(context,
                ServiceUrls.getInstance().itemInfoUrl, params, itemInfo,
                3L);
    }

    /**
     * Same as getItemInfo except that it queries itemInfoExUrl.
     */
    public MusicList getItemInfoEx(Context context, String codes) {
        MusicList itemInfo = new MusicList();
        if (TextUtils.isEmpty(codes)) {

            itemInfo.setErrorCode(BaseObject.NO_DATA);
            itemInfo.setErrorDescription("no data");
            return itemInfo;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("itemid", codes);
        return (MusicList) new DataAcquirer<>().acquire(context,
                ServiceUrls.getInstance().itemInfoExUrl, params, itemInfo,
                3L);
    }

    /**
     * 获取歌曲信息,进行异步处理
     *
     * @param codes         歌曲id
     * @param musicListener 获取回调
     */
    public void getMusicInfo(long codes, MusicListener musicListener) {
        getMusicAsync(codes, BITRATE_128K, musicListener);
    }

    /**
     * 获取歌曲信息,进行异步处理
     *
     * @param codes         歌曲id
     * @param bitrate       歌曲码率
     * @param musicListener 获取回调
     */
    public void getMusicAsync(final long codes, final String bitrate,
                              final MusicListener musicListener) {

        // The Job keeps the run result in its own field so onPostRun can pass it on; with a null
        // listener the request still runs and only the callback is skipped.
        DataRequestThreadPool.submit(new Job() {
            public Music music;

            @Override
            public void run() {
                music = getMusicSync(codes, bitrate);
            }

            @Override
            public void onPostRun() {
                if (musicListener != null) {
                    musicListener.onGetMusic(music);
                }
            }
        });
    }

    /**
     * 获取歌曲信息,进行同步处理
     *
     * @param codes   歌曲id
     * @param bitrate 歌曲码率
     * @return 歌曲信息
     */

    public Music getMusicSync(long codes, String bitrate) {
        // Ids of zero or below give ERROR_INVALID_PARAMETER without a request; otherwise mId is
        // preset so even a failed result carries the id.
        Music music = new Music();
        if (codes <= 0) {
            music.setErrorCode(BaseObject.ERROR_INVALID_PARAMETER);
            return music;
        }
        music.mId = String.valueOf(codes);
        Map<String, String> params = new HashMap<String, String>();

        params.put("itemid", String.valueOf(codes));
        params.put("liteversion", "N");

        // An empty bitrate sends no "bit" parameter and leaves music.bitrate at its default.
        if (!TextUtil.isEmpty(bitrate)) {

            music.bitrate = bitrate;
            params.put("bit", bitrate);
        }
        return (Music) new DataAcquirer<>().acquire(mContext,
                ServiceUrls.getInstance().itemInfoUrl, params, music,
                DataAcquirer.getCacheTime(true), 3);
    }

    /**
     * 获取歌曲网站信息,进行异步处理
     *
     * @param codes         歌曲信息
     * @param bitrate       歌曲码率
     * @param musicListener 获取回调
     */
    public void getMusicFileAsync(final Music codes,
                                  final String types, final String bitrate, final MusicListener musicListener) {

        DataRequestThreadPool.submit(new Job() {
            public MusicFile mf;

            @Override
            public void run() {
                mf = getMusicFileSync(codes, types, bitrate);
            }

            @Override
            public void onPostRun() {
                if (musicListener != null) {
                    musicListener.onGetMusicFile(mf);
                }
            }
        });
    }

    /**
     * 获取歌曲网站信息,进行同步处理
     *
     * @param music   歌曲信息
     * @param type    包括Download,Cache和Streaming
     * @param bitrate 歌曲码率
     * @return 歌曲文件信息
     */

    public MusicFile getMusicFileSync(Music music, String type, String bitrate) {
        // This object is returned only by the validation failure branches; on the success path it
        // is replaced by confirmDownloadMusic's result.
        MusicFile mf = new MusicFile();
        mf.setMusic(music);


        // music.mId must be numeric text or Long.parseLong throws NumberFormatException; the
        // refetched song, not the caller's copy, supplies the exclusivity that is validated.
        Music musicNt = getMusicSync(Long.parseLong(music.mId), bitrate);

        LogUtil.w("Job", "getMusicFile " + musicNt.mTitle + ", exclusivity:" + musicNt.mExclusivity + ", urlType:" + type + ", bitrate:" + bitrate);

        //下载判断
        int validateState = isDownloadValidate(mContext, musicNt
                .mExclusivity, type, bitrate);

        LogUtil.d("Job", "getMusicFileSync isDownloadValidate: " + validateState);

        User user = SDKEngine.getInstance().getUser();
        // For DOWNLOAD_ALAKA with a user present, the file is requested only when the pay order is
        // available and its code is 1, otherwise that code becomes the error. With no user,
        // DOWNLOAD_ALAKA falls to the else branch and is returned as an error.
        if (user != null && DOWNLOAD_ALAKA == validateState) {
            LogUtil.d("Job", "isPayMusic puid=" + user.getUid() + ", songId=" + musicNt.mId);
            // Integer.parseInt additionally requires the id to fit in an int.
            PayOrder payOrder = OnlineManagerEngine.getInstance().getPayManager().isPayMusicSync(user.getUid(), Integer.parseInt(musicNt.mId));
            if (!payOrder.isAvailable() || 1 != payOrder.getCode()) {
                mf.setErrorCode(payOrder.getCode());
                mf.setErrorDescription("Music order error");
                return mf;
            }
        } else if (DOWNLOAD_DEFAULT != validateState) {
            mf.setErrorCode(validateState);
            mf.setErrorDescription("Download validate error");
            return mf;
        }

        //阿拉卡权限
        if (11 == musicNt.mExclusivity && TYPE_DOWNLOAD.equals(type)) {
            type = TYPE_CACHE;
        }

        BehaviorManager manager = OnlineManagerEngine.getInstance(mContext).getBehaviorManager(mContext);
        // A type matching none of the three constants records no behavior but is still passed to
        // confirmDownloadMusic.
        if (TYPE_DOWNLOAD.equals(type)) {
            manager.downloadMusicAsync(mContext, musicNt.mId);
        } else if (TYPE_LISTEN.equals(type)) {
            manager.listenMusicAsync(mContext, musicNt.mId);
        } else if (TYPE_CACHE.equals(type)) {
            manager.cacheMusicAsync(mContext, musicNt.mId);
        }
        // Replaces mf entirely, so the returned file carries only the refetched song.
        mf = confirmDownloadMusic(String.valueOf(musicNt.mId), type, bitrate);
        mf.setMusic(musicNt);
        // The host is rewritten only when SDKEngine reports isKor and a link came back.
        if (SDKEngine.getInstance().isKor()) {
            if (null != mf.mFileLink) {
                String replaceUrl = replaceFilelink(mf.mFileLink);
                mf.mFileLink = replaceUrl;
            }
        }

        // One statistics event is recorded with the bitrate in kbps, with one event code shared by
        // download and cache and another for streaming; it is recorded even if
        // confirmDownloadMusic returned an error.
        if (TYPE_DOWNLOAD.equals(type) || TYPE_CACHE.equals(type)) {
            new OperationStatics(2000013, musicNt, OperationStatics.getBitrateKbps(bitrate));
        } else if (TYPE_LISTEN.equals(type)) {
            new OperationStatics(2000012, musicNt, OperationStatics.getBitrateKbps(bitrate));
        }

        return mf;
    }

    /**
     * 确认下载歌曲,进行同步处理
     *
     * @param codes   歌曲id
     * @param bitrate 歌曲码率
     * @return 歌曲文件信息
     */
    private MusicFile confirmDownloadMusic(String codes, String type, String bitrate) {

        // An empty id, bitrate or type gives DOWNLOAD_REQUEST_DOWNLOAD_ERROR without a request, so
        // a null bitrate from getMusicFileSync ends here.
        MusicFile mf = new MusicFile();
        if (TextUtil.isEmpty(codes) || TextUtil.isEmpty(bitrate)
                || TextUtil.isEmpty(type)) {
            mf.setErrorCode(DOWNLOAD_REQUEST_DOWNLOAD_ERROR);
            return mf;
        }
        mf.mId = codes;
        mf.mFileBitrate = bitrate;
        Map<String, String> params = new HashMap<String, String>();
        params.put("itemid", codes);
        params.put("memberid", SDKEngine.getInstance().getMemberId());
        params.put("dltype", type);
        params.put("subitemtype", bitrate);
        params.put("ssl", "N");
        // Passes getCacheTime(false) where the song lookup in getMusicSync passes
        // getCacheTime(true).
        return (MusicFile) new DataAcquirer<>().acquire(mContext,
                ServiceUrls.getInstance().confirmDownloadUrl, params, mf,
                DataAcquirer.getCacheTime(false));
    }

    /**
     * 下载验证,进行同步处理.
     *
     * @param exclusivity 歌曲授权类型
     * @param type        类型
     * @return 验证接口
     */

    public int isDownloadValidate(Context context, int exclusivity, String type, String bitrate) {
        // 阿拉卡权限

        if (1111 == exclusivity) {
            // Exclusivity 1111 is decided before bitrate, type or user are looked at.
            return DOWNLOAD_ALAKA;
        }

        User user;
        // Only non-FLAC requests go through these membership-free rules; FLAC goes straight to the
        // VIP check.
        if (!MusicManager.BITRATE_FLAC.equals(bitrate)) { // 非超品部分

            if (10 == exclusivity) { // 免费歌曲不需要会员
                return DOWNLOAD_DEFAULT;
            } else if (1000 == exclusivity) { // 只能播放

                // Exclusivity 1000 allows Streaming and gives DOWNLOAD_STREAMING for Download or
                // Cache.
                return TYPE_LISTEN.equals(type) ? DOWNLOAD_DEFAULT : DOWNLOAD_STREAMING;
            } else if (1 == exclusivity && MusicManager.BITRATE_128K.equals(bitrate) && MusicManager.TYPE_LISTEN.equals(type)) { // 单独售卖，只能播放

                // Exclusivity 1 or 11 passes without membership only for 128K Streaming; any other
                // bitrate or type falls through to the VIP checks below.
                return DOWNLOAD_DEFAULT;
            } else if (11 == exclusivity && MusicManager.BITRATE_128K.equals(bitrate) && MusicManager.TYPE_LISTEN.equals(type)) { // 阿拉卡售卖，只能播放

                return DOWNLOAD_DEFAULT;
            }
        } // 以上非超品

        // 进一步判断用户身份
        user = SDKEngine.getInstance().getUser();
        // Every case that reaches here needs a VIP user; a null or non-VIP user gives
        // DOWNLOAD_NOT_VIP.
        if (user == null
                || !user.isVip()) {
            return DOWNLOAD_NOT_VIP;
        }

        // 以下为会员权限
        if (!(100 == exclusivity || 1 == exclusivity || 11 == exclusivity || MusicManager.BITRATE_FLAC.equals(bitrate))) {
            // For VIP users, exclusivity other than 100, 1 or 11 gives DOWNLOAD_UNKNOWN_TYPE,
            // except that a FLAC bitrate passes whatever the exclusivity.
            return DOWNLOAD_UNKNOWN_TYPE;
        }

        // Download and Cache need room for one more: with 99 used of 100, 99 + 1 = 100 is not
        // above 100 and passes; with 100 used, 101 > 100 gives DOWNLOAD_MAX_COUNT.
        if (TYPE_LISTEN.equals(type)) { // 在线播放
            return DOWNLOAD_DEFAULT;
        } else if (TYPE_DOWNLOAD.equals(type) || TYPE_CACHE.equals(type)) {
            // 检查已用空间
            if ((user.getSpaceUsed(context) + 1) > user
                    .getSpaceTotal()) {
                return DOWNLOAD_MAX_COUNT;
            } else {
                return DOWNLOAD_DEFAULT;
            }
        }

        // A VIP request whose type is none of the three constants ends here.
        return DOWNLOAD_UNKNOWN_TYPE;


    }


    /**
     * 下载验证,进行异步处理.
     *
     * @param exclusivity 歌曲授权类型
     * @param type        类型
     * @param listener    结果回调
     */
    public void isDownloadValidate(final Context context, final int exclusivity,
                                   final String type, final String bitrate, final ValidateListener listener) {

        // Runs the synchronous check in a Job and reports the code to the listener, which may be
        // null.
        DataRequestThreadPool.submit(new Job() {

            public int mResult;

            @Override
            public void run() {
                mResult = isDownloadValidate(context, exclusivity, type, bitrate);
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
     * 下载验证,进行异步处理.
     *
     * @param music       歌曲信息
     * @param type        类型
     * @param listener    结果回调
     */
    public void isDownloadValidate(final Context context, final Music music,
                                   final String type, final String bitrate, final ValidateListener listener) {

        // Reads music.mExclusivity inside run, so music must be non-null when the job executes.
        DataRequestThreadPool.submit(new Job() {

            public int mResult;

            @Override
            public void run() {
                mResult = isDownloadValidate(context, music.mExclusivity, type, bitrate);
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
     * 分享歌曲,进行异步处理.
     *
     * @param codes        歌曲id
     * @param shareContent 分享内容
     * @param listener     结果回调
     */
    public void shareMusicAsync(final long codes, final String shareContent, final ShareListener listener) {

        DataRequestThreadPool.submit(new Job() {

            public ShareMusic mResult;

            @Override
            public void run() {
                mResult = shareMusicSync(codes, shareContent);
            }

            @Override
            public void onPostRun() {
                if (listener != null) {
                    listener.onShareMusic(mResult);
                }
            }
        });
    }

    /**
     * 分享歌曲,进行同步处理.
     *
     * @param code         歌曲id
     * @param shareContent 分享内容
     * @return 分享信息
     */
    public ShareMusic shareMusicSync(long code, String shareContent) {
        // mItemId is set before the check so an invalid-parameter result still carries the id.
        ShareMusic sm = new ShareMusic();
        sm.mItemId = String.valueOf(code);

        if (code <= 0) {
            sm.setErrorCode(BaseObject.ERROR_INVALID_PARAMETER);
            return sm;
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("memberid", SDKEngine.getInstance().getMemberId());
        params.put("itemid", String.valueOf(code));
        if (!TextUtil.isEmpty(shareContent)) {

            params.put("message", shareContent);
        }

        ShareMusic shared = (ShareMusic) new DataAcquirer<>().acquire(
                mContext, ServiceUrls.getInstance().shareSongUrl, params,
                sm, DataAcquirer.getCacheTime(true));
        // The lyric URL costs a second synchronous request and is fetched only when the share
        // succeeded.
        if (shared.isAvailable()) {
            shared.mLrcUrl = OnlineManagerEngine.getInstance(mContext)
                    .getLyricManager(mContext).getLyricUrlSync(code);
        }
        // Recorded for every id above zero, whether or not the share succeeded.
        new OperationStatics(2000014, code);
        return shared;
    }

    /**
     * 将音乐地址的主机替换为KOR地址
     *
     * @param url 音乐的地址
     * @return url
     */
    private String replaceFilelink(String url) {

        String URL_KOR = "http://media.example";  // KOR换地址

        String HTTP_STR = "http://";
        String HTTPS_STR = "https://";

        int pos = -1;

        if (url.startsWith(HTTP_STR)) {
            pos = url.indexOf(HTTP_STR);
            pos += HTTP_STR.length();
        } else if (url.startsWith(HTTPS_STR)) {
            pos = url.indexOf(HTTPS_STR);
            pos += HTTPS_STR.length();
        }

        // A URL without an http or https prefix leaves pos at -1 and is returned unchanged.
        if (pos > 0) {
            return URL_KOR + url.substring(url.indexOf("/", pos));
        }

        return url;
    }

    /**
     * Callback for shareMusicAsync.
     */
    @Keep
    public interface ShareListener {

        void onShareMusic(ShareMusic shareMusic);
    }

    /**
     * Callback for both asynchronous isDownloadValidate overloads, receiving one of the DOWNLOAD_
     * codes.
     */
    @Keep
    public interface ValidateListener {

        void onResult(int code);
    }

    /**
     * getMusicAsync calls only onGetMusic, and getMusicFileAsync calls only onGetMusicFile.
     */
    @Keep
    public interface MusicListener {

        void onGetMusic(Music music);

        void onGetMusicFile(MusicFile musicFile);
    }


}
