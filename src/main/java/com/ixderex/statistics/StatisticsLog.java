/*
 * Wraps android.util.Log for the statistics code. Nothing is written unless the static
 * debugEnabled flag is true, and it starts false. Empty messages and null exceptions are dropped.
 */
package com.ixderex.statistics;

import android.util.Log;

import com.ixderex.utils.TextUtil;

public class StatisticsLog {
	
	public static boolean debugEnabled;
	
	public static void logException(final String SZ_TAG, final Exception exc) {
		if (debugEnabled && exc != null) {
			// String.valueOf writes "null" when the exception has no message.
			Log.e(SZ_TAG, String.valueOf(exc.getMessage()));
		}
	}

	public static void logDebug(final String SZ_TAG, final String msg) {
		if (debugEnabled && !TextUtil.isEmpty(msg)) {
			Log.d(SZ_TAG, msg);
		}
	}

	public static void logError(final String SZ_TAG, final String msg) {
		if (debugEnabled && !TextUtil.isEmpty(msg)) {
			Log.e(SZ_TAG, msg);
		}
	}

	public static void logInfo(final String SZ_TAG, final String msg) {
		if (debugEnabled && !TextUtil.isEmpty(msg)) {
			Log.i(SZ_TAG, msg);
		}
	}

}
