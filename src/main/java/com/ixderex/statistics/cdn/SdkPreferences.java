/*
 * Lazily creates a singleton that reads and writes a private, multi-process SharedPreferences
 * file, opened by getInstance once appContext is set. The constructor itself calls setContext with
 * the engine context, so creating the instance also stores the context used to open prefs. Readers
 * return a default and writers do nothing while prefs is null. It stores the SDK storage path and
 * reads a last CDN IP.
 */
package com.ixderex.statistics.cdn;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixderex.music.SDKEngine;

/**
 * 内部配置文件
 */
public class SdkPreferences {

	//---------- 状态定义-----------
	public static int  stateIdle 	= 1;
	public static int  stateRunning = 2;
	public static int  stateDone 	= 3;
	public static int  stateFailed 	= 4;
	//------------------------------
	public static SdkPreferences instance	   = null;
	public static  SharedPreferences prefs	   = null;
	public static Context appContext = null;

	public final String firstLoginUpdateKey 	= "KEY.FIRST.LOGIN.UPDATA35";
	public final String localMusicSortedKey = "KEY.LOCAL.MUSIC.SORTED";
	public final String localSingerSortedKey = "KEY.LOCAL.SINGER.SORTED";
	public final String localAlbumSortedKey = "KEY.LOCAL.ALBUM.SORTED";
	public final String firstInitScannerDbKey = "KEY.FIRST.INIT.SCANNERDB";
	
	public final String qqPreviousNumberKey = "QQPREVIONNUMBER";

	public final String qqMusicCurrentChidKey = "QQMUSIC_CURRENT_CHID";
	public final String qqMusicOrigIdKey = "QQMUSIC_ORIGID";

	/**
	 * 取得单例
	 *
	 * @return
	 */
	public static synchronized SdkPreferences getInstance() {
		if (instance == null) {
			instance = new SdkPreferences();
		}
		// Opened at most once; with no context yet, prefs stays null until a later call.
		// setContext clears instance but not prefs, so once opened, prefs keeps the file opened
		// with the first context.
		if (prefs == null && appContext != null) {
			prefs = appContext.getSharedPreferences("tingmusic", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
		}

		return instance;
	}

	public static void setContext(Context context) {
		instance = null;
		appContext = context;
	}

	public SdkPreferences() {
		setContext(SDKEngine.getInstance().getContext());
	}

	/**
	 * 读取全局 lastCdnIp
	 * @return
	 */
	public String getLastCdnIp(){
		if(null != prefs){
			return prefs.getString("KEY_LAST_CDN_IP", "");
		}
		return "";
	}
	
	/**
	 * 设置全局 sdk path
	 * @param mSdkPath
	 */
	public void setSdkFilePath(String mSdkPath){
		if(null != prefs){
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("KEY_SDK_FILE_PATH", mSdkPath);
			// commit writes synchronously; its boolean result is ignored.
			editor.commit();
		}
	}
	
	/**
	 * 读取全局 sdkpath
	 * @return
	 */
	public String getSdkFilePath(){
		if(null != prefs){
			// Defaults to null, unlike getLastCdnIp's empty string; StorageHelper checks it with
			// TextUtils.isEmpty, which covers both.
			return prefs.getString("KEY_SDK_FILE_PATH",null);
		}
		return null;
	}

}
