/*
 * Broadcast receiver that pauses every pending or running download when the device is off WIFI and
 * the continue-download flag is off. It never reads the intent, so any broadcast it is registered
 * for triggers the check.
 */
package com.ixderex.music.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixderex.utils.LogUtil;
import com.ixderex.utils.NetworkUtil;

/**
 * 收到广播时，若处于非WIFI环境且未允许继续下载，则暂停所有下载。
 */
public class DownloadReceiver extends BroadcastReceiver 
{
    public static final String TAG = DownloadReceiver.class.getSimpleName();
    public DownloadManager mDownloadManager;
    public DownloadReceiver() {
    }
    
    @Override
    public void onReceive(Context context, Intent intent) 
    {
        
        // Fetched on each broadcast; the first call creates the manager.
        mDownloadManager = DownloadManager.getInstance(context);
        
        boolean isWifiEnvironment = NetworkUtil.isWifi(context);
        boolean isContinueDownload = mDownloadManager.isContinueDownload();
        if (!isWifiEnvironment && !isContinueDownload) 
        {
            LogUtil.w(TAG, "Non WIFI environment suspended Download.");
            mDownloadManager.pauseAllDownload();
        }
    }
    
}
