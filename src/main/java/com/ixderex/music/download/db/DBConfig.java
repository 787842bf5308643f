package com.ixderex.music.download.db;

import android.net.Uri;
import android.provider.BaseColumns;

public class DBConfig {

	public static final class DownloadItemColumns implements BaseColumns {
		public static final String AUTHORITY = "Ultimate.Music.MP3";

		public static Uri getContentUri() {
			return Uri.parse("content://" + AUTHORITY + "/"
					+ DBHelper.TABLE_DOWNLOAD);
		}
	}

}
