/*
 * A repeating main-thread timer asks the "StatIo" thread every sendFrequence to read up to about 1
 * MB of the log file, start one upload per cmd group on a low-priority pool, and save logPos. Each
 * upload result is posted back to the io thread; when the last one arrives, finishSend either
 * trims the sent bytes from the file or, after any failure, only closes the streams so the whole
 * file is read again next round. sending, failCount, pendingSends, the file streams and the
 * flushing of logBuffer are handled on the io thread, while bufferLog appends from the callers'
 * threads.
 */
package com.ixderex.statistics;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.ixderex.music.SDKEngine;
import com.ixderex.music.manager.Job;
import com.ixderex.music.manager.MinPriorityThreadPool;
import com.ixderex.music.onlinedata.ServiceUrls;
import com.ixderex.statistics.cdn.SafeFile;
import com.ixderex.statistics.cdn.StorageHelper;
import com.ixderex.utils.NetworkUtil;
import com.ixderex.utils.TextUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

/**
 * Collects records in memory and appends them to the playLog file on the "StatIo" thread. It
 * periodically reads the file back, groups lines by the number before "<" and uploads each group.
 * logPos is the number of bytes read for the current upload.
 */
public class StatisticsManager {
	public static final Object lock = new Object();
	public static Context appContext;
	public static StatisticsManager instance = null;
	private final String logFileName = "playLog";

	public final String tmpFileName = "playLogTmp";
	public SharedPreferences prefs = null;

	public long logPos = -1;
	public long sendFrequence; // 发送日志的时间间隔
	public long sendTime;

	/**
	 * The constructor itself calls init, which clears instance before this assignment stores the
	 * new object, so the returned value is still the new manager.
	 */
	public static synchronized StatisticsManager getInstance() {
		if (null == instance) {
			instance = new StatisticsManager();
		}
		return instance;
	}

	/**
	 * Clearing instance makes the next getInstance build a new manager.
	 */
	public static synchronized void init(Context context) {
		instance = null;
		appContext = context;
	}

	public interface ResultListener {
		void onResult(int code, String Result);
	}

	public StatisticsManager() {
		// Replaces appContext with the SDK engine's context, so a context given to init earlier
		// does not last.
		init(SDKEngine.getInstance().getContext());

		failCount = 0;
		// 10 * 60 * 1000 = 600000 ms, ten minutes.
		sendFrequence = 10 * 60 * 1000;
		sending = false;

		// Without a context prefs stays null, logPos stays -1 and sendTime 0, and later saves are
		// skipped.
		if (prefs == null && appContext != null) {
			prefs = appContext.getSharedPreferences("staticsPreference",
					Context.MODE_PRIVATE);
			logPos = prefs.getLong("logPos", -1);
			sendTime = prefs.getLong("sendTime", System.currentTimeMillis());
		}
		initIoThread();
		// The first periodic flush runs one interval after construction.
		mainHandler.sendEmptyMessageDelayed(MSG_MAIN_THREAD_FLUSH, sendFrequence);
	}

	private static final int MSG_MAIN_THREAD_FLUSH = 1;
	/**
	 * Same value as MSG_MAIN_THREAD_FLUSH; the two are told apart by the handler they are sent to.
	 */
	private static final int MSG_IO_THREAD_FLUSH = 1;
	private static final int MSG_IO_THREAD_SEND_PENDING = 2;
	private static final String TAG = "StatisticsManager";
	public int failCount;
	public StringBuffer logBuffer = new StringBuffer();
	public Handler ioHandler = null;
	public BufferedWriter logWriter = null;
	public BufferedReader logReader = null;
	public HandlerThread ioThread = null;

	public Handler mainHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			if (msg.what == MSG_MAIN_THREAD_FLUSH) {
				try {
					// 每隔sendFrequence 合并xml 并且压缩发送一次 针对继续 上次未压缩发送的
					postFlush(false);
					StatisticsLog.logDebug(TAG, "send other info sendFrequence="+sendFrequence);
					// A non-positive sendFrequence stops the repeating schedule after this run.
					if ( sendFrequence >0 ){
						mainHandler.sendEmptyMessageDelayed(
								MSG_MAIN_THREAD_FLUSH, sendFrequence);
					}
					

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	public boolean sending = false;
	/**
	 * Counts uploads started in the current round that have not reported yet; reset at the start
	 * of each round.
	 */
	private int pendingSends = 0;
	// for resend
	public ResultListener sendListener = new ResultListener() {
		public void onResult(final int code, String resultStr) {
			// The result arrives on a pool thread. Reposting it keeps sending, failCount and the
			// streams on the io thread. The round ends when the result of the last upload
			// started in it arrives.
			ioHandler.post(new Runnable() {
				@Override
				public void run() {
					// Results arriving after the round has finished are ignored.
					if (sending) {
						if (code != 0) {
							failCount += 1;
						}
						// Example: three groups start three uploads; the third result brings the
						// count to 0 and calls finishSend(true) only if all three returned 0.
						if (--pendingSends <= 0) {
							finishSend(failCount == 0);
						}
					}
				}
			});
		}
	};

	private boolean bufferLog(String logInfo) {
		boolean ret = true;

		// Returns false for empty input or when memory runs out while appending.
		if (logInfo == null || logInfo.length() <= 0) {
			return false;
		}

		try {
			logBuffer.append(logInfo);
			// Once 100 or more chars are buffered, the file write is rescheduled 300 ms out and
			// each later append restarts that delay, so a burst is written in one batch; below 100
			// chars nothing is scheduled and the text waits in memory.
			if (logBuffer.length() >= 100) {
				ioHandler.removeMessages(MSG_IO_THREAD_FLUSH);
				ioHandler.sendEmptyMessageDelayed(MSG_IO_THREAD_FLUSH, 300);
			}

		} catch (OutOfMemoryError ex) {
			StatisticsLog.logError(TAG, ex.toString());
			ret = false;
		}

		return ret;
	}

	public ResultListener sendNowListener = new ResultListener() {
		@Override
		public void onResult(int code, String Result) {
			if (code == 0) {
				StatisticsLog.logDebug(TAG, "mSendcallback_SendNow OK \r\n");
			} else {
				StatisticsLog.logDebug(TAG, "mSendcallback_SendNow Err :"
						+ Result);
				// The failed text starts at "<", so the SDK version is put back in front of it for
				// parseCmd to find a key when it is read from the file again.
				String Log = SDKEngine.getInstance().getSDKVersion() + Result;
				bufferLog(Log);
			}
		}
	};

	private void postFlush(boolean needSend) {
		Message msg = ioHandler.obtainMessage();
		msg.what = MSG_IO_THREAD_SEND_PENDING;
		// arg1 carries needSend as 1 or 0 to the io thread, where sendPendingLogs does the work.
		msg.arg1 = (needSend) ? 1 : 0;
		ioHandler.sendMessage(msg);
	}

	public boolean bufferLog(StringBuffer logInfo) {
		return (logInfo != null && logInfo.length() > 0) ? bufferLog(logInfo
				.toString()) : false;
	}

	public void pushLog(StringBuffer logInfo, boolean isSendImm) {
		boolean sdcardState = StorageHelper.isExternalStorageMounted();
		if (sdcardState == false) {
			// An unmounted card is only logged; the record is still buffered in memory below.
			StatisticsLog.logError(TAG, "[pushLog][sdcardState: false]");
		}

		// An immediate send needs all three: mounted storage, isSendImm and a connection;
		// otherwise the record goes to the buffer.
		if (sdcardState == true && isSendImm == true
				&& NetworkUtil.isNetworkConnected(appContext)) {
			StatisticsLog.logDebug(TAG,
					"push log NoW: is null? = " + (logInfo == null));
			if (logInfo != null) {
				sendLog(logInfo.toString());

			}
		} else {
			bufferLog(logInfo);
		}

	}

	/**
	 * Returns the integer before the first "<", or 0 when there is no "<" or the prefix is blank
	 * or not a number; "3<item .../>" gives 3, and " 3<" gives 0 because parseInt does not trim.
	 */
	private int parseCmd(String info) {
		int cmd = 0;
		if (info != null && info.indexOf("<") != -1 ) {
			String number = info.substring(0, info.indexOf("<"));
			if (!number.trim().equals("")) {
				try {
					cmd = Integer.parseInt(number);
				} catch (NumberFormatException e) {
					StatisticsLog.logError(TAG, e.toString());
				}
			}
		}
		return cmd;
	}

	private void initIoThread() {
		// Only the first call builds the thread and its handler.
		if (ioThread != null) {
			return;
		}
		ioThread = new HandlerThread("StatIo");
		ioThread.start();
		ioHandler = new Handler(ioThread.getLooper()) {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_IO_THREAD_FLUSH:
					try {
						Writer writer = openWriter();
						if (null != writer) {
							// Only the snapshotted chars are deleted, so records appended during
							// the write stay buffered for the next flush; if the write throws, the
							// buffer is kept whole.
							String s = logBuffer.toString();
							try {
								writer.write(s);
								writer.flush();
								logBuffer.delete(0, s.length());
								logBuffer.trimToSize();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					} catch (OutOfMemoryError ex) {
						StatisticsLog.logError(TAG, ex.toString());
					}
					break;
				case MSG_IO_THREAD_SEND_PENDING:
					sendPendingLogs(msg.arg1 == 1);
					break;
				}
			}
		};
	}

	private void sendPendingLogs(boolean needSend) {
		// A round already in progress, or no connection, leaves logPos and the file untouched.
		if (sending) {
			return;
		}

		if (!NetworkUtil.isNetworkConnected(appContext)) {
			return;
		}

		failCount = 0;
		pendingSends = 0;

		String logInfo;

		// null means reading failed and logPos was reset to 0.
		Map<Integer, StringBuffer> map = readPendingLogs();
		if (map == null) {
			return;
		}
		// readPendingLogs has just set logPos to the bytes read, so the caller's flag only counts
		// when nothing was read, and then the map is empty.
		if (logPos > 0 ){
			needSend = true;
		}
		StatisticsLog.logDebug(TAG, "send other info needSend="+needSend);
		for (int cmd : map.keySet()) {
			logInfo = map.get(cmd).toString();
			if (TextUtil.isEmpty(logInfo)){
				continue;
			}
			if (needSend) {
				StatisticsLog.logDebug(TAG,
						"sendStaticsPlayLogInfoInIoThread send_info: \r\n"
								+ logInfo);
				sending = true;
				pendingSends++;
				sendXmlPack(logInfo, cmd, sendListener);
			}
		}

		// Persists this round's byte count to prefs once any upload has started.
		if (sending) {
			saveLogPos();
		}
	}

	private Reader openReader() {
		// The reader stays open until closeStreams, so a round that neither sends nor archives
		// leaves the next round to continue where this one stopped.
		if (logReader == null) {

			String filepath = StorageHelper.getStoragePath() + logFileName;
			try {
				// Directory part up to and including the last '/', created if absent before the
				// file itself is ensured.
				String storagePath = filepath.substring(0,
						filepath.lastIndexOf('/') + 1);
				SafeFile safeFile = new SafeFile(storagePath);
				if (!safeFile.exists()) {
					safeFile.ensureDirectory();
				}

				safeFile = new SafeFile(filepath);
				if (safeFile.exists() || safeFile.ensureFile()) {
					logReader = new BufferedReader(new FileReader(
							safeFile.getFile()));
				}
			} catch (FileNotFoundException e) {
				StatisticsLog.logException(TAG, e);
			} catch (Exception e) {
				StatisticsLog.logException(TAG, e);
			}
		}
		return logReader;
	}

	private Map<Integer, StringBuffer> readPendingLogs() {
		Map<Integer, StringBuffer> map = new HashMap<Integer, StringBuffer>();
		BufferedReader reader = (BufferedReader) openReader();
		try {
			String line = null;
			int cmd;
			logPos = 0;
			// Stops after 1048576 counted bytes per round. Each line is counted in bytes with its
			// own line ending, and copyRemainingLog uses the total as a byte offset.
			while (logPos < 1 * 1024 * 1024
					&& (line = readRawLine(reader)) != null) {
				// The check runs before each read, so the last line can take the count past
				// 1048576; getBytes uses the default charset, as FileWriter does when writing;
				// "3<item/>\r\n" adds 10.
				logPos += line.getBytes().length;
				// Any run of trailing CR and LF becomes one CRLF, so LF-only and CRLF lines are
				// sent alike.
				line = line.replaceAll("[\r\n]+$", "") + "\r\n";

				// Lines lacking "<" or ">" still count in logPos but are dropped, so they are
				// trimmed away with the sent data.
				if (line.indexOf("<") != -1
						&& line.indexOf(">") != -1) {
					cmd = parseCmd(line);

					// Drops the version prefix: "3<item .../>\r\n" joins group 3 as "<item
					// .../>\r\n".
					String info = line
							.substring(line.indexOf("<"),
									line.length());
					if (map.containsKey(cmd)) {
						map.get(cmd).append(info);
					} else {
						StringBuffer buffer = new StringBuffer();
						buffer.append(info);
						map.put(cmd, buffer);
					}
				}
			}
		} catch (IOException e) {
			// With map null and logPos 0 nothing is sent and no trimming happens.
			StatisticsLog.logError(TAG, e.toString());
			map = null;
			logPos = 0;
		} catch (Exception e1) {
			StatisticsLog.logError(TAG, e1.toString());
			map = null;
			logPos = 0;
		} catch (OutOfMemoryError ex) {
			StatisticsLog.logError(TAG, ex.toString());
			map = null;
			logPos = 0;
		} finally {
			// Bytes read but every line dropped: archiving removes them from the file and closes
			// the streams.
			if (map != null && map.isEmpty()) {
				if (logPos > 0) {
					archiveLog();
				}
			}
		}
		return map;
	}

	/**
	 * Unlike readLine, keeps the line ending so byte counts match the file; a last line without
	 * '\n' is still returned, and null only comes at end of stream.
	 */
	private String readRawLine(BufferedReader reader) throws IOException {
		StringBuilder sb = new StringBuilder();
		int c;
		while ((c = reader.read()) != -1) {
			sb.append((char) c);
			if (c == '\n') {
				break;
			}
		}
		return sb.length() > 0 ? sb.toString() : null;
	}

	private void sendLog(String sendInfo) {
		if (TextUtil.isEmpty(sendInfo)){
			return;
		}
		if (!NetworkUtil.isNetworkConnected(appContext)) {
			// Offline records are buffered with their version prefix still in place.
			bufferLog(sendInfo);
			return;
		}
		String xml =sendInfo.substring(sendInfo.indexOf("<"), sendInfo.length());
		if (TextUtil.isEmpty(xml)){
			return;
		}
		StatisticsLog.logDebug(TAG, "sendStaticsPlayLogInfo send_info: \r\n"
				+ xml);
		// Direct sends use the SDK version as cmd, the same number StartBuildXml writes as the
		// prefix.
		int cmd = SDKEngine.getInstance().getSDKVersion();
		sendXmlPack(xml, cmd, sendNowListener);
	}

	private void sendXmlPack(final String sendInfo, int cmd, final ResultListener listener) {
		if (TextUtil.isEmpty(sendInfo)) {
			return;
		}
		String xmlPack = XmlProtocolConfig.buildRequestXml(sendInfo, cmd);
		StatisticsLog.logDebug(TAG, "getXmlPack  \r\n" + xmlPack);
		byte[] bytes = ("" + xmlPack).getBytes();
		if (bytes == null || bytes.length == 0) {
			return;
		}
		final String packed;
		try {
			// The request XML is turned into bytes, passed through CompressUtil.compress and then
			// CompressUtil.encode, and the resulting string is what gets posted.
			packed = CompressUtil.encode(CompressUtil.compress(bytes));
			StatisticsLog.logDebug(TAG, "压缩后的：" + packed);
		} catch (Exception e) {
			e.printStackTrace();
			StatisticsLog.logError(TAG, e.toString());
			return;
		}
		if (TextUtil.isEmpty(packed)) {
			return;
		}
		// 在低优先级线程中上报，完成后把结果回调给listener
		MinPriorityThreadPool.submit(new Job() {
			public int result = -1;

			@Override
			public void run() {
				// sendReport returns -1 on any local failure and the server's code otherwise.
				result = StatisticsReport.sendReport(ServiceUrls.getInstance().reportSongsUrl, packed);
			}

			@Override
			public void onPostRun() {
				// Success reports 0 with empty text; failure passes the code and the unpacked
				// items, which sendNowListener re-buffers.
				if (result == 0) {
					if (listener != null) {
						listener.onResult(0, "");
						return;
					}
				} else {
					if (listener != null) {
						listener.onResult(result, sendInfo);
						return;
					}
				}
				StatisticsLog.logError("Job", "resultListener is null");
			}
		});
	}

	private void saveLogPos() {
		if (prefs != null) {
			// commit writes synchronously on the calling thread.
			SharedPreferences.Editor editor = prefs.edit();
			editor.putLong("logPos", logPos);
			editor.commit();
		}
	}

	private void saveSendTime() {
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putLong("sendTime", sendTime);
			editor.commit();
		}
	}

	private Writer openWriter() {
		if (logWriter == null) {
			String filepath = StorageHelper.getStoragePath() + logFileName;
			try {
				String storagePath = filepath.substring(0,
						filepath.lastIndexOf('/') + 1);
				SafeFile safeFile = new SafeFile(storagePath);
				if (!safeFile.exists()) {
					safeFile.ensureDirectory();
				}

				safeFile = new SafeFile(filepath);
				if (safeFile.exists() || safeFile.ensureFile()) {
					// Opened in append mode and kept open until closeStreams, so each flush adds
					// to the end of the file.
					logWriter = new BufferedWriter(new FileWriter(safeFile
							.getFile(), true));
				}
			} catch (FileNotFoundException e) {
				StatisticsLog.logException(TAG, e);
			} catch (Exception e) {
				StatisticsLog.logException(TAG, e);
			}
		}

		return logWriter;
	}

	private void finishSend(boolean success) {
		// On full success the sent bytes are cut from the file; after any failure the streams
		// close and logPos becomes -1, so the next round rereads and resends the file from its
		// start.
		if (success) {
			archiveLog();
		} else {
			closeStreams();
		}
		sending = false;
		failCount = 0;
	}

	private void closeStreams() {
		if (logReader != null) {
			try {
				logReader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			logReader = null;
		}
		if (logWriter != null) {
			try {
				logWriter.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			logWriter = null;
		}
		// Both the archive and the failure path persist logPos -1 and a fresh sendTime through
		// this.
		logPos = -1;
		saveLogPos();

		sendTime = System.currentTimeMillis();
		saveSendTime();

	}

	private void archiveLog() {
		// The copy must run before closeStreams, which resets the logPos the copy reads; both run
		// on the io thread, so no flush writes to playLog meanwhile.
		copyRemainingLog();
		closeStreams();
	}

	/**
	 * Copies everything after logPos into playLogTmp, deletes playLog and renames the copy into
	 * its place; if the copy fails, playLog is kept whole. A logPos of 0 or less means nothing
	 * was read, so nothing is trimmed.
	 */
	private void copyRemainingLog() {
		SafeFile logFile = new SafeFile(StorageHelper.getStoragePath()
				+ logFileName);
		SafeFile tmpFile = new SafeFile(StorageHelper.getStoragePath()
				+ tmpFileName);
		if (logPos <= 0 || !logFile.exists()) {
			logPos = -1;
			saveLogPos();
			return;
		}

		FileInputStream in = null;
		FileOutputStream out = null;

		boolean needRename = false;

		try {
			// An existing tmp file is deleted and FileOutputStream creates it again; otherwise
			// ensureFile creates it.
			if (tmpFile.exists()) {
				tmpFile.delete();
			} else {
				tmpFile.ensureFile();
			}
			in = new FileInputStream(logFile.getFile());
			out = new FileOutputStream(tmpFile.getFile());
			// Example: logPos 19 on a 50-byte file copies the last 31 bytes.
			in.skip(logPos);
			int c;
			byte[] temp = new byte[1024];
			while ((c = in.read(temp)) != -1) {
				out.write(temp, 0, c);
			}
			needRename = true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (out != null) {
					out.close();
				}
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		logPos = -1;
		saveLogPos();
		// playLog is deleted before moveTo puts the copy at its path.
		if (needRename) {
			logFile.delete();
			tmpFile.moveTo(logFile);
		}
	}
}
