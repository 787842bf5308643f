/*
 * Defines the name, content URI and column names of the ad cache table that CacheDatabaseHelper
 * creates and queries.
 */
package com.ixderex.aliad.cache;

import android.net.Uri;
import android.provider.BaseColumns;

public class CacheContract {
	/**
	 * Implementing BaseColumns adds the _ID column name, which CacheDatabaseHelper uses as the
	 * integer primary key.
	 */
	public static final class CacheColumns implements BaseColumns {

		public static final String CACHE_TABLE="Cache";

		public static Uri getContentUri() {
			return Uri.parse("content://" + "TingAd" + "/"+ "Cache");
		}

		public static final String AID = "aid";
		public static final String DING_XIANG = "ding_xiang";
		public static final String DING_XIANG_MD = "ding_xiang_md";
		public static final String DATU = "datu";
		public static final String XIAOTU = "xiaotu";
		public static final String YINPIN = "yinpin";
		public static final String URL = "url";

		public static final String CLICK = "click";
		public static final String IMPRESSION = "impression";
		public static final String PLAYSTART = "playstart";
		public static final String EVENT = "event";
		public static final String DOWNLOAD_MONITOR = "download";

		/**
		 * START_TIME is the default sort column for queries, and both time columns are stored as
		 * LONG.
		 */
		public static final String START_TIME = "start_time";
		public static final String END_TIME = "end_time";
		public static final String AD_TYPE = "atype";
		public static final String DISPALY_TIMES = "display_time";
		public static final String ENABLE_CLICK = "enable_click";
		public static final String ENABLE_SKIP = "enable_skip";


	}
}
