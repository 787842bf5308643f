/*
 * Debug logger that sends each message both to Android's Log and to a text file for the current
 * launch. File writes run on a single-thread executor, so tasks run one at a time in submit order
 * and the shared logBuffer is only touched on that thread. Buffered text reaches the file once it
 * passes 10 KB or when flush is called, and DEBUG_MODE gates both logcat and file output.
 */
package com.ixderex.utils;

import android.util.Log;

import androidx.annotation.Keep;

import com.ixderex.statistics.cdn.StorageHelper;

import java.io.File;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

@Keep
public class LogUtil {

	public static final String TAG = "LogUtil";

	public static BlockingQueue<Runnable> mRunnables = new LinkedBlockingDeque<Runnable>();
	/**
	 * One core and one maximum thread with an unbounded queue: tasks never run in parallel and are
	 * never rejected for lack of room.
	 */
	public static ThreadPoolExecutor mExecutor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS, mRunnables);

	public static WriteLogFile mWriteFile = new WriteLogFile();

	/**
	 * On by default, so output goes to logcat and the file until setDebugMode(false) is called.
	 */
	public static boolean DEBUG_MODE = true;


	public static boolean isDebugMode() {
		return DEBUG_MODE;
	}

	public static void setDebugMode(boolean debugMode) {
		LogUtil.DEBUG_MODE = debugMode;
	}

	public static void v(String msg) {
		v(TAG, msg);
	}

	public static void v(String tag, String msg) {
		// Messages that TextUtil.isEmpty reports as empty are dropped, for both logcat and the
		// file.
		if (!DEBUG_MODE || TextUtil.isEmpty(msg)) {
			return;
		}

		Log.v(tag, msg);
		mWriteFile.write("V", tag, msg);
	}

	public static void i(String msg) {
		i(TAG, msg);
	}

	public static void i(String tag, String msg) {
		if (!DEBUG_MODE || TextUtil.isEmpty(msg)) {
			return;
		}

		Log.i(tag, msg);
		mWriteFile.write("I", tag, msg);
	}

	public static void w(String msg) {
		w(TAG, msg);
	}

	public static void w(String tag, String msg) {
		if (!DEBUG_MODE || TextUtil.isEmpty(msg)) {
			return;
		}

		Log.w(tag, msg);
		mWriteFile.write("W", tag, msg);
	}

	public static void e(String msg) {
		e(TAG, msg);
	}

	public static void e(String tag, String msg) {
		if (!DEBUG_MODE || TextUtil.isEmpty(msg)) {
			return;
		}

		Log.e(tag, msg);
		mWriteFile.write("E", tag, msg);
	}

	public static void e(String tag, Exception ex) {
		if (!DEBUG_MODE || null == ex) {
			return;
		}

		// String.valueOf turns a null message into "null" for logcat, while the file writer
		// receives the raw message.
		Log.e(tag, String.valueOf(ex.getMessage()));
		mWriteFile.write("E", tag, ex.getMessage());
	}

	public static void e(String tag, Throwable ex) {
		if (!DEBUG_MODE || null == ex) {
			return;
		}

		Log.e(tag, String.valueOf(ex.getMessage()));
		mWriteFile.write("E", tag, ex.getMessage());
	}

	public static void d(String msg) {
		d(TAG, msg);
	}

	public static void d(String tag, String msg) {
		if (!DEBUG_MODE || TextUtil.isEmpty(msg)) {
			return;
		}

		Log.d(tag, msg);
		mWriteFile.write("D", tag, msg);
	}

	public static void flush() {
		if (DEBUG_MODE) {
			mWriteFile.flush();
		}
	}

	public static class WriteLogFile {

		public static final long MAX_LOG_SIZE = 10 * 1024 * 1024;	// byte
		// 每次启动都要放到一个新的文件里面, 方便归类
		public static final String logFilePath = StorageHelper.getLogDir() + "log" + TimeUtil.format(System.currentTimeMillis(), "_yyyyMMddHHmmss") + ".txt";

		public StringBuilder logBuffer = new StringBuilder();

		private WriteLogFile() {
		}

		/**
		 * 启动程序检测日志文件是否大于10M,大于10M删除所有日志
		 */
		static {
			// Runs after logFilePath is set, because static initializers run in textual order; the
			// limit applies to the whole directory, 10,485,760 bytes.
			String dirPath = FileUtil.getFileParent(logFilePath);
			long dirLength = FileUtil.getDirLength(dirPath);
			if (dirLength > MAX_LOG_SIZE)
				FileUtil.delDirectory(dirPath);
		}

		public void flush() {
			// The buffer is checked and written on the executor thread, after every write task
			// submitted before this call.
			Runnable task = new Runnable() {
				@Override
				public void run() {
					if (logBuffer.length() > 0) {
						File logFile = new File(logFilePath);
						if (FileUtil.createNewDirectory(logFile.getParentFile())) {
							FileUtil.writeStringToFile(logFile, logBuffer.toString(), true);
						}
						// The buffer is emptied even when the directory could not be created, so
						// those lines are dropped, not retried.
						logBuffer.delete(0, logBuffer.length());
					}
				}

			};

			mExecutor.submit(task);
		}

		public void write(String level, String tag, String msg) {
			final StringBuilder logBuilder = new StringBuilder();
			// If any of the three parts is empty, logBuilder stays empty and the queued task
			// appends nothing.
			if (!TextUtil.isEmpty(level) && !TextUtil.isEmpty(tag) && !TextUtil.isEmpty(msg)) {
				String time = TimeUtil.format(System.currentTimeMillis(), "yyyy/MM/dd HH:mm:ss SSS");
				logBuilder.append(time);
				// Longer messages keep their first 300 characters followed by "......".
				if (msg.length() > 300)
					msg = msg.substring(0, 300) + "......";
				logBuilder.append("  " + level + ", " + tag + ", " + msg + "\r\n");
			}
			Runnable task = new Runnable() {
				// The formatted line is captured now, on the caller's thread, so the task only
				// appends it to the shared buffer.
				public String logMsg = logBuilder.toString();

				@Override
				public void run() {
					logBuffer.append(logMsg);
					// The threshold is 10,240 characters (1024 * 10); below it, text stays in
					// memory until flush().
					if (logBuffer.length() > 1024 * 10) {
						File currentFile = new File(logFilePath);
						if (FileUtil.createNewDirectory(currentFile.getParentFile())) {
							FileUtil.writeStringToFile(currentFile, logBuffer.toString(), true);
						}
						logBuffer.delete(0, logBuffer.length());
					}
				}

			};

			mExecutor.submit(task);
		}
	}

}
