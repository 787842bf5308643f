package com.ixderex.music.download;

import com.ixderex.music.helper.ConfigurationHelper;

import java.io.File;

/**
 * 下载相关常量与状态判断方法
 */
public class DownloadHelper
{
    public static final int BUFFER_SIZE = 4096;
    
    public static final String TAG = DownloadHelper.class.getSimpleName();
    
    /**
     * The threshold for the overall progress update in bytes.
     */
    public static final int MIN_PROGRESS_STEP = 4096;
    
    /**
     * The threshold for the overall progress update time.
     */
    public static final long MIN_PROGRESS_TIME = 1000;
    
    /** separator used between old file name and sequence number */
    public static final String FILENAME_SEQUENCE_SEPARATOR = "-";
    
    public final static String NOTIFICATION_ID = "notify_id";
    
    /**
     * Max number of downloads.
     */
    public static final int MAX_DOWNLOADS = 30;
    
    /** 数据变化 */
    public static final int DOWNLOAD_MESSAGE_DATA_CHANGED = 100 + 1;
    /** 批量下载处于非WIFI停止状态 */
    public static final int DOWNLOAD_MESSAGE_STATUS_PAUSE = 100 + 2;
    /** 下载进度 */
    public static final int DOWNLOAD_MESSAGE_PROGRESS_CHANGED = 100 + 3;
    /** 下载完成 */
    public static final int DOWNLOAD_MESSAGE_PROGRESS_FINISH = 100 + 4;
    /** 批量下载恢复运行状态 */
    public static final int DOWNLOAD_MESSAGE_STATUS_RESUME = 100 + 5;
    /** 批量下载正在运行状态 */
    public static final int DOWNLOAD_MESSAGE_STATUS_RUNNING = 100 + 6;
    /** 下载错误 */
    public static final int DOWNLOAD_MESSAGE_ERROR = 100 + 7;
    /** 数据加载完成 */
    public static final int DOWNLOAD_MESSAGE_LOAD_DATA_COMPLETED = 100;
    
    /** 临时目录名 */
    public static final String TEMP = "temp";
    
    /* File separator used by the filename */
    public static final String FILE_SEPARATOR = File.separator;
    
    public static final String TEMP_POSTFIX = ".temp";
    
    /** Maximum number of download threads running at the same time */
    public static final int MAX_DOWNLOAD_THREADS = 5;
    
    public static final String DEFAULT_USER_AGENT = "TingMp3DownloadManager";
    
	/**
	 * This is read once from ConfigurationHelper at class load, and setDirPath can replace it
	 * later.
	 */
	public static String DEFAULT_DL_SUBDIR = ConfigurationHelper.getDefaultDownloadPath();

    /**
     * This File is built from DEFAULT_DL_SUBDIR at class load, so a later setDirPath does not
     * change it.
     */
    public static final File DOWNLOAD_DIRECTORY = new File(DEFAULT_DL_SUBDIR);
    
    /**
     * Returns whether the status is a success.
     */
    public static boolean isStatusSuccess(int statusCode) {
        // Statuses follow HTTP-style ranges: 2xx is success, 4xx is client error and 5xx is server
        // error.
        return statusCode >= 200 && statusCode < 300;
    }

    /**
     * Returns whether the status is an error.
     */
    public static boolean isStatusError(int statusCode) {
        return statusCode >= 400 && statusCode < 600;
    }

    /**
     * Returns whether the status is a client error.
     */
    public static boolean isStatusClientError(int statusCode) {
        return statusCode >= 400 && statusCode < 500;
    }

    /**
     * Returns whether the status is a server error.
     */
    public static boolean isStatusServerError(int statusCode) {
        return statusCode >= 500 && statusCode < 600;
    }
    
    /**
     * Returns whether the download has completed (either with success or
     * error).
     */
    public static boolean isStatusCompleted(int status) {
        // Completed means either success or error. For example, 490 counts as completed and 190
        // does not.
        return (status >= 200 && status < 300) || (status >= 400 && status < 600);
    }

    public static void setDirPath(String dirPath) {
    	// Only the string changes; DOWNLOAD_DIRECTORY keeps the earlier path.
    	DEFAULT_DL_SUBDIR = dirPath;
    	
    }
}
