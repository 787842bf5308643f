/*
 * Front end for offline downloads: one shared instance checks song ids and bitrates, then hands
 * each request to a DownloadController obtained in the constructor. Listeners from callers are
 * wrapped so that each callback is posted to SDKEngine's Handler instead of running on the calling
 * thread. Bulk pause and resume walk the entry list from the controller and call the single-song
 * methods, so each item passes the same checks. The flag for downloading off WIFI is a static
 * field that DownloadReceiver reads, and the save-path setter writes into DownloadHelper.
 */
package com.ixderex.music.download;

import android.content.Context;
import android.text.TextUtils;

import com.ixderex.music.SDKEngine;
import com.ixderex.music.model.Music;
import com.ixderex.utils.LogUtil;
import com.ixderex.utils.TextUtil;

import java.util.List;

/**
 * 离线下载管理器
 * 提供如下功能：
 *      1.暂停与恢复单个歌曲下载功能
 *      2.支持批量暂停与恢复
 *      3.添加显示当前下载进度的接口
*/
public class DownloadManager
{
    public static final String DEFAULT_DOWNLOAD_BITRATE = "MP3-128K-FTD";
    
    public static final String LOSSLESS_DOWNLOAD_BITRATE = "MP3-320K-FTD";
    
    public static String TAG = DownloadManager.class.getSimpleName();
    
    /**
     * Obtained once in the constructor; every task, listener, query and receiver call is forwarded
     * to it.
     */
    public DownloadController mDownloadController;

    /** 管理器实例 */
    public static DownloadManager instance;

    /** 非WIFI环境下是否继续下载 */
    public static boolean continueDownload = false;

    /**
     * 下载监听器
     */
    public interface DownloadProgressListener
    {
        /**
         * 下载状态变化通知<br>
         * 
         * @param songId 歌曲id
         * @param bitrate 歌曲码率
         * @param status 下载状态
         */
        void onDownloadStatusChanged(final long songId, final String bitrate, final int status);

        /**
         * 下载进度变化通知<br>
         * 
         * @param songId 歌曲id
         * @param bitrate 歌曲码率
         * @param currentBytes 已下载字节数
         * @param totalBytes 总字节数
         */
        void onDownloadProgressChanged(final long songId, final String bitrate, final long currentBytes, final long totalBytes);

        /**
         * 下载完成后扫描到媒体库通知<br>
         * 
         * @param songId 歌曲id
         * @param path 完整文件存储路径
         */
        void onScanCompleted(final long songId, final String path);
    }
    
    /**监听包装器，将回调投递到SDKEngine的Handler上执行*/
    public class HandlerDownloadProgressListener implements DownloadProgressListener
    {
        /**
         * The caller's listener; it is public and may be replaced or cleared after a post, so each
         * Runnable checks it when it runs.
         */
        public DownloadProgressListener listener;
        
        public HandlerDownloadProgressListener(DownloadProgressListener listener)
        {
            this.listener = listener;
        }

        /**
         * 下载状态变化通知
         */
        @Override
        public void onDownloadStatusChanged(final long songId, final String bitrate, final int status)
        {
            LogUtil.d(TAG, "HandlerDownloadProgressListener onDownloadStatusChanged");
            
            // post only queues the Runnable, so the caller returns at once and the callback runs
            // later on the Handler's thread with the captured final arguments.
            SDKEngine.getInstance().getHandler().post(new Runnable(){
                @Override
                public void run() 
                {
                    if (listener != null) 
                    {
                        listener.onDownloadStatusChanged(songId, bitrate, status);
                    }
                }
            });
        }

        /**
         * 下载进度变化通知<br>
         */
        @Override
        public void onDownloadProgressChanged(final long songId, final String bitrate, final long currentBytes, final long totalBytes)
        {
            LogUtil.d(TAG, "HandlerDownloadProgressListener onDownloadProgressChanged");

            SDKEngine.getInstance().getHandler().post(new Runnable(){
                @Override
                public void run() 
                {
                    if (listener != null) 
                    {
                        listener.onDownloadProgressChanged(songId, bitrate, currentBytes, totalBytes);
                    }
                }
            });
        }

        /**
         * 下载完成后扫描到媒体库通知<br>
         */
        @Override
        public void onScanCompleted(final long songId, final String path)
        {
            LogUtil.d(TAG, "HandlerDownloadProgressListener onScanCompleted");

            SDKEngine.getInstance().getHandler().post(new Runnable(){
                @Override
                public void run() 
                {
                    if (listener != null) 
                    {
                        listener.onScanCompleted(songId, path);
                    }
                }
            });
        }
    }
    
    /**
     * 获取DownloadManager的单例对象 <br />
     * 流程为： <br />
     * 如果当前下载管理器的实例对象为空，则初始之 <br />
     * 返回下载管理器 <br />
     * 
     * @param context 上下文
     * @return 返回下载管理器
     */
    public static DownloadManager getInstance(Context context) 
    {
        // Created on the first call with that context; later calls return the same object and
        // ignore their context argument.
        if (instance == null) {
            instance = new DownloadManager(context);
        }
        return instance;
    }

    /**
     * 构造函数 <br />
     * 流程为： <br />
     * 获取下载控制器实例 <br />
     * mDownloadController.setThreadManager();
     * 
     * @param context 上下文
     */
    public DownloadManager(Context context) 
    {
        this.mDownloadController = DownloadController.getInstance(context);
        // Called right after obtaining the controller, so each new DownloadManager runs it once.
        mDownloadController.setThreadManager();
    }

    /**
     * 添加下载任务
     *
     * @param songId 歌曲id
     * @param bitrate 歌曲码率
     */
    public void addDownload(long songId, String bitrate, String url) {

        // Logging comes before validation, so rejected calls still leave a log line.
        LogUtil.d(TAG, "in addDownload musicId = " + songId + " bitrate = " + bitrate);
        
        // An invalid id is dropped silently, with no callback or return value to signal it.
        if (!Music.isValidId(songId)) {
            return;
        }
        mDownloadController.addDownload(songId, bitrate, url);
    }
    
    /**
     * 重载 - 添加下载任务<br />
     *
     * @param url url
     * @param songId 歌曲id id
     * @param fileName 文件名称
     * @param fileMD5 歌曲摘要
     */
    public void addDownload(String url, long songId, String fileName, String fileMD5) {

        LogUtil.d(TAG, "in addDownload musicId = " + songId + " bitrate = " + fileName);
        
        if (!Music.isValidId(songId)) {
            return;
        }
        mDownloadController.addDownload(url, songId, fileName, fileMD5);
    }
    
    /**
     * 重载 - 添加下载任务<br />
     *
     * @param url url
     * @param songId 歌曲id
     * @param trackTitle 歌曲标题
     * @param Artist 艺术家
     * @param album 专辑
     * @param fileName 文件名称
     * @param fileMD5 歌曲摘要
     */
    public void addDownload(String url, long songId, 
            String trackTitle, String Artist, String album, String fileName, String fileMD5) {

        LogUtil.d(TAG, "in addDownload musicId = " + songId + " bitrate = " + fileName);
        
        if (!Music.isValidId(songId)) {
            return;
        }
        // This overload also forwards title, artist and album; like the others it checks only the
        // id, not the url or names.
        mDownloadController.addDownload(url, songId, trackTitle, Artist, album, fileName, fileMD5);
    }
    
    /**
     * 添加下载监听器
     *
     * @param songId 歌曲id
     * @param listener 监听器
     */
    public void addDownloadListener(long songId, DownloadProgressListener listener) 
    {
        
        LogUtil.d(TAG, "in addListener musicId =" + songId);

        // A null listener is rejected, and any accepted one is wrapped, so what reaches the
        // controller from here posts to the Handler.
        if (!Music.isValidId(songId) || (listener == null)) {
            return;
        }
        // A fresh wrapper is built on every call, so the caller's object is never handed to the
        // controller directly.
        mDownloadController.addListener(songId, new HandlerDownloadProgressListener(listener));
    }
    
    /**
     * 删除下载监听器
     *
     * @param songId 歌曲id
     */
    public void deleteDownloadListener(long songId)
    {
        LogUtil.d(TAG, "in deleteDownloadListener musicId =" + songId);

        if (!Music.isValidId(songId)) {
            return;
        }
        // Removal needs only songId, matching addDownloadListener, which also registers by id
        // alone.
        mDownloadController.removeListener(songId);
    }

    /**
     * 删除下载任务
     *
     * @param songId 歌曲id
     * @param bitrate 歌曲码率
     */
    public void deleteDownload(long songId, String bitrate) 
    {
        LogUtil.d(TAG, "in deleteDownload musicId = " + songId + " bitrate = " + bitrate);

        // A valid id and a non-empty bitrate are both required; if either fails the call does
        // nothing.
        if (!Music.isValidId(songId) || TextUtil.isEmpty(bitrate)) {
            return;
        }
        mDownloadController.deleteDownload(songId, bitrate);
    }
    
    /**
     * 暂停下载任务
     *
     * @param songId 歌曲id
     * @param bitrate 歌曲码率
     */
    public void pauseDownload(long songId, String bitrate) 
    {
        LogUtil.d(TAG, "in pauseDownload musicId = " + songId + " bitrate = " + bitrate);

        if (!Music.isValidId(songId) || TextUtil.isEmpty(bitrate)) {
            return;
        }
        mDownloadController.pauseDownload(songId, bitrate);
    }

    /**
     * 恢复下载任务
     *
     * @param songId 歌曲id
     * @param bitrate 歌曲码率
     */
    public void resumeDownload(long songId, String bitrate) 
    {
        LogUtil.d(TAG, "in resumeDownload musicId = " + songId + " bitrate = " + bitrate);

        if (!Music.isValidId(songId) || TextUtil.isEmpty(bitrate)) {
            return;
        }
        mDownloadController.resumeDownload(songId, bitrate);
    }
    
    /**
     * 暂停状态为190或192的所有下载任务
     */
    public void pauseAllDownload() {

        List<DownloadEntry> downloadList = getAllDownloadEntryInfo();
        
        // A null list is treated as nothing to pause.
        if (downloadList != null) {

            DownloadEntry entry = null;
            int status;
            for (int i = 0; i < downloadList.size(); i++) {
                entry = downloadList.get(i);
                status = entry.getDownloadStatus();
                // Only entries whose status is pending or running are paused; any other status is
                // skipped.
                if (status == DownloadStatus.STATUS_PENDING
                        || status == DownloadStatus.STATUS_RUNNING) {
                    // Goes through pauseDownload, so an entry with an invalid id or empty bitrate
                    // is dropped there.
                    pauseDownload(entry.getMusicId(), entry.getBitrate());
                }
            }
        }
    }
    
    /**
     * 恢复所有状态不为200、201、490的下载任务
     */
    public void resumeAllDownload() {

        List<DownloadEntry> downloadList = getAllDownloadEntryInfo();
        
        if (downloadList != null) {

            DownloadEntry entry = null;
            int status;
            for (int i = 0; i < downloadList.size(); i++) {
                entry = downloadList.get(i);
                status = entry.getDownloadStatus();
                // Success, already-exists and canceled entries are skipped; every other status,
                // including ones that are not paused, is passed to resumeDownload.
                if (DownloadStatus.STATUS_SUCCESS == status
                        || DownloadStatus.STATUS_ALREADY_EXIST == status
                        || DownloadStatus.STATUS_CANCELED == status) {
                    continue ;
                }
                
                // resumeDownload repeats the id and bitrate checks, so malformed entries are
                // dropped there.
                resumeDownload(entry.getMusicId(), entry.getBitrate());
            }
        }
    }
    
    /**
     * 设置下载线程池最大值
     * 
     * @param value 数量
     */
    public void setMaxDownloadingSize(int value) 
    {
        // Guards against a controller that was never set; the value is forwarded unchecked, so any
        // range rules belong to the controller.
        if (mDownloadController == null) return;
        
        mDownloadController.setMaxDownloadingSize(value);
    }

    /**
     * 获取指定的下载任务信息
     *
     * @param songId 歌曲id
     * @param bitrate 歌曲码率
     */
    public DownloadEntry getDownloadEntryInfo(long songId, String bitrate) {
        
        LogUtil.d(TAG, "in getDownloadEntryInfo musicId = " + songId + "bitrate:" + bitrate);
        
        // Invalid input returns null before the controller is reached, so callers must handle
        // null.
        if (!Music.isValidId(songId) || TextUtils.isEmpty(bitrate)) {
            return null;
        }
        
        return mDownloadController.getDownloadEntry(songId, bitrate);
    }

    /**
     * 获取所有下载任务信息
     * 
     */
    public List<DownloadEntry> getAllDownloadEntryInfo() {
        return mDownloadController.getAllDownloadEntryInfo();
    }

    /**
     * 同步获取所有下载任务信息
     */
    public List<DownloadEntry> getAllDownloadEntryInfoSync()
    {
    	return mDownloadController.getAllDownloadEntryInfoSync();
    }
    /**
     * 注册下载状态监听
     */
    public void registerReceiver() 
    {
        // Registering the status receiver is left to the controller; each call should be paired
        // with unregisterReceiver.
        mDownloadController.registerReceiver();
    }
    
    /**
     * 关闭下载状态监听器
     */
    public void unregisterReceiver()
    {
        mDownloadController.unregisterReceiver();
    }
    
    /**
     * 设置非WIFI环境下是否继续下载
     * @param download 是否继续下载
     */
    public void setCotinueDownload(boolean download)
    {
        // The field is static, so the setting is shared by all instances and is what
        // DownloadReceiver reads when deciding whether to pause.
        continueDownload = download;
    }
    
    /**
     * 获取非WIFI环境下是否继续下载的标记
     * @return 是否继续下载
     * */
    public boolean isContinueDownload()
    {
        // Returns the static flag, whichever instance it is called on.
        return continueDownload;
    }
    
    /**
     * 关闭下载数据库
     */
    public void closeDownloadDB(Context context)
    {
        //什么都不需要做
    }
    
    /**
     * 打开下载数据库
     */
    public void openDownloadDB(Context context)
    {
        //什么都不需要做
    }
    
    /**
     * Changes only DownloadHelper.DEFAULT_DL_SUBDIR; DownloadHelper.DOWNLOAD_DIRECTORY was built
     * from the earlier value when that class loaded and is not rebuilt.
     */
    public void setSavePath(String path) {
    	DownloadHelper.setDirPath(path);
    }
}
