/*
 * Resolves directories on external storage for SDK data and logs. getStoragePath prefers the
 * static sdkPath, creating it if needed and saving it in SdkPreferences. When sdkPath is empty it
 * returns the saved path. In every other case it falls back to the default directory under the
 * external storage root. getLogDir builds a log subdirectory of that default and caches whether it
 * exists.
 */
package com.ixderex.statistics.cdn;

import android.text.TextUtils;

import com.ixderex.statistics.StatisticsLog;

import java.io.File;

/**********************************************************************************************************************
 ***								 					Utility	 
 **********************************************************************************************************************/
public class StorageHelper {
	public static String sdkPath = null;
	
	public static boolean isExternalStorageMounted(){
		try{
			boolean ret = android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
			return ret;
		}catch(Exception e){
			StatisticsLog.logError("StorageHelper",e.getMessage());
			return false;
		}
	}

	public static boolean logDirCreated = false;
	public static String getLogDir() {
		
		// The log directory always sits under the default path, never under sdkPath.
		String logPath = getDefaultStoragePath() + "log/";
		
		if(logDirCreated)
			return logPath;
		 
		StatisticsLog.logInfo("StorageHelper","getLogPath init");
		
		File folder = new File( logPath );
		
		if( !folder.exists() ){
			StatisticsLog.logInfo("StorageHelper","getLogPath:"+folder.mkdirs());
 		}
		// Set only once the directory exists, so a failed create is retried.
		logDirCreated = folder.exists();
		
		return logPath;
	}
	
	/**
	 * 根据 设置 返回数据存放的目录
	 * 
	 * @return
	 */
	public static String getStoragePath() {
		
		// A set sdkPath wins over the saved one and overwrites it each time it exists or is
		// created.
		if (!TextUtils.isEmpty(sdkPath)) {
			try {
				// If preparing or checking the directory throws, the error is logged and the
				// default path is returned.
				DirectoryHelper.prepareDirectory(sdkPath);
				File file = new File(sdkPath);
				if (file.exists()) {
					SdkPreferences.getInstance().setSdkFilePath(sdkPath);
					return sdkPath;
				} else {
					// If mkdirs fails, the saved path is left unchanged and the method falls
					// through to the default path.
					if (file.mkdirs()) {
						SdkPreferences.getInstance().setSdkFilePath(sdkPath);
						StatisticsLog.logInfo("StorageHelper","thirdsdkpath mkdirs success");
						return sdkPath;
					} else {
						StatisticsLog.logError("StorageHelper","thirdsdkpath mkdirs fail");
					}
				}
			} catch (Exception e) {
				StatisticsLog.logError("StorageHelper","getstoragepath exception");
				e.printStackTrace();
			}
			
		}else {
			// The saved path is returned without checking that it still exists.
			String path = SdkPreferences.getInstance().getSdkFilePath();
			if(!TextUtils.isEmpty(path)){
				
				return path;
			}
			StatisticsLog.logError("StorageHelper","thirdsdkpath is empty");
		}
		String myPath = getDefaultStoragePath();
		return myPath;
	}
	

	
	/**
	 * 返回默认的sdk存放目录
	 */
	public static String getDefaultStoragePath() {
		// Ends with a separator, so getLogDir can append "log/" directly.
		String myPath = android.os.Environment
				.getExternalStorageDirectory().getPath()
				+ File.separator 
				+ "97ting_sdk/";
		return myPath;
	}
	
}
