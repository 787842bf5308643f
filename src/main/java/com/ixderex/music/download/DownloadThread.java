/*
 * Downloads one entry's URL into a ".temp" file in its save directory, then renames the file to
 * its final name or passes it to CacheManager. If a partial temp file shorter than the recorded
 * total already exists, the download resumes with a Range request. run holds a partial wake lock,
 * creates the temp file through generateSaveFile on a fresh start, and writes total_bytes to the
 * content provider. It then copies the body in 10 KB chunks, posting throttled progress to the
 * Handler, and calls downloadSuccess. Errors go to the Handler as messages, and cancelTask sets a
 * flag that the copy loop checks before each read.
 */
package com.ixderex.music.download;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.Process;
import android.os.StatFs;

import com.ixderex.music.cache.CacheManager;
import com.ixderex.music.download.db.DBConfig;
import com.ixderex.music.net.HttpRequestHelper;
import com.ixderex.music.onlinedata.OnlineManagerEngine;
import com.ixderex.utils.FileUtil;
import com.ixderex.utils.LogUtil;
import com.ixderex.utils.TextUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.HttpURLConnection;

/**
 * Thread for download file.
 */
public class DownloadThread implements Runnable {

	public static final String TAG = "DownloadThread";
	/**
	 * Shared with the Handler's receiver: this thread updates isRunning, mCurrentBytes,
	 * mTotalBytes, mData and mDownloadStatus, and every message carries this object as obj.
	 */
	public DownloadEntry mDownloadEntry;
	public Handler mHandler;
	public Context mContext;
	/**
	 * Volatile so that a cancelTask call from another thread is seen by the copy loop in run.
	 */
	public volatile boolean mIsCancel;

	public DownloadThread(Context context, DownloadEntry downloadEntry,
			Handler handler) {
		mContext = context;
		mDownloadEntry = downloadEntry;
		mHandler = handler;
	}

	/**
	 * Only sets the flag. A blocked connect or read is not interrupted, and a cancelled run leaves
	 * the temp file in place, so a later run can resume from it.
	 */
	public void cancelTask() {
		mIsCancel = true;
	}

	public void run() {
		mDownloadEntry.isRunning = true;
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
		// Row of this entry in the download provider; updateDatabase writes the file name and
		// total size to it.
		Uri contentUri = ContentUris.withAppendedId(
				DBConfig.DownloadItemColumns.getContentUri(), mDownloadEntry.mId);
		LogUtil.d(TAG, "+++DownloadThread,run,id:" + mDownloadEntry.mMusicId);
		HttpURLConnection conn = null;
		PowerManager.WakeLock wakeLock = null;
		FileOutputStream downloadStream = null;
		InputStream dataStream = null;
		String fileName = "";
		String fileDirPath = "";
		String fileRealName = "";
		String fileExtName = "";
		try {
			int currentBytes = 0;
			long contentLength = 0L;
			// Each read takes at most 10240 bytes.
			byte data[] = new byte[1024 * 10];
			wakeLock = requireWakeLock();
			boolean resume = false;
			fileName = mDownloadEntry.mFileName;
			fileDirPath = mDownloadEntry.mSavePath;
			fileRealName = mDownloadEntry.mSaveName;
			fileExtName = mDownloadEntry.mPostFix;
			if (TextUtil.isEmpty(fileDirPath)) {
				fileDirPath = DownloadHelper.DEFAULT_DL_SUBDIR;
				LogUtil.d(TAG, "savepath is null,use the default save path :"
						+ fileDirPath);
			}
			if (TextUtil.isEmpty(fileRealName)) {
				fileRealName = fileName;
			}
			// Example: save path "/sdcard/music" and save name "song" give
			// "/sdcard/music/song.temp".
			fileName = fileDirPath + File.separator + fileRealName + ".temp";
			LogUtil.d(TAG, "check temp file :" + fileName);
			File tempFile = new File(fileName);
			if (tempFile.exists()) {
				long fileLength = tempFile.length();
				LogUtil.d(TAG, "tempFile exist and the fileLength:" + fileLength
						+ "， downloadLength:" + mDownloadEntry.mTotalBytes);
				// Resumes only when the total is known and the partial file is shorter. For total
				// 5000000 and temp length 2000000, it asks for "bytes=2000000-" and appends to the
				// file. A temp file that is as long as the total or longer, or any temp file when
				// the total is -1, is deleted and the download starts over.
				if (mDownloadEntry.mTotalBytes != -1
						&& fileLength < mDownloadEntry.mTotalBytes) {
					contentLength = mDownloadEntry.mTotalBytes;
					currentBytes = (int) fileLength;
					downloadStream = new FileOutputStream(fileName, true);
					resume = true;
				} else {
					tempFile.delete();
				}
			} else {
				LogUtil.d(TAG, "tempFile is  not exist,");
				// Creates every missing parent, so the single-level mkdir in generateSaveFile
				// finds the directory already present.
				File parentFile = tempFile.getParentFile();
				if (!parentFile.exists()) {
					parentFile.mkdirs();
				}
			}
			conn = HttpRequestHelper.openGetConnection(mContext,
					mDownloadEntry.mUrl);
			if (resume) {
				conn.addRequestProperty("RANGE", "bytes=" + currentBytes + "-");
			}
			int statusCode = conn.getResponseCode();
			LogUtil.d(TAG, "http response,statusCode:" + statusCode);
			// A fresh download accepts only 200 and a resumed one only 206. A 200 answering a
			// Range request means the whole body would come back, so it falls through to the error
			// mapping below.
			if ((!resume && statusCode == HttpURLConnection.HTTP_OK)
					|| (resume && statusCode == HttpURLConnection.HTTP_PARTIAL)) {
				LogUtil.d(TAG, "+++received response for " + mDownloadEntry.mUrl
						+ ",continuingDownload:" + resume);
				if (!resume) {
					// getContentLength is -1 when the server sends no length. In that case -1 is
					// stored as the total, the free-space check always passes, and the progress
					// test below is true for every chunk.
					contentLength = conn.getContentLength();
					// The stream returned here is already open in append mode. If a file already
					// has this name, generateSaveFile adds a timestamp suffix and returns that new
					// path.
					DownloadFileInfo fileInfo = generateSaveFile(fileDirPath,
							fileRealName, ".temp", contentLength);
					if (!TextUtil.isEmpty(fileInfo.mFileName)) {
						fileName = fileInfo.mFileName;
						downloadStream = fileInfo.mStream;
					} else {
						statusCode = fileInfo.mStatus;
						LogUtil.d(TAG, "error: generateSaveFile,error,status:"
								+ statusCode);
						sendDownloadMessage(DownloadHelper.DOWNLOAD_MESSAGE_ERROR, statusCode);
						return;
					}
					LogUtil.d(TAG, "writing " + mDownloadEntry.mUrl + " to "
							+ fileName);
					// Runs only on a fresh start; a resumed download keeps the total already
					// recorded. It stores the entry's mFileName as _data, not the temp path.
					updateDatabase(mDownloadEntry.mFileName,
							mDownloadEntry.mPostFix, contentUri,
							String.valueOf(contentLength));
				}
				dataStream = conn.getInputStream();
				long lastNotifyTime = 0L;
				boolean canceled = false;
				do {
					if (mIsCancel) {
						canceled = true;
						break;
					}
					int bytesRead = dataStream.read(data);
					if (bytesRead == -1) {
						break;
					}
					try {
						if (downloadStream == null) {
							downloadStream = new FileOutputStream(fileName, true);
						}
						downloadStream.write(data, 0, bytesRead);
						currentBytes += bytesRead;
						long currentTime = System.currentTimeMillis();
						// Progress is posted at most about once a second, and also for every chunk
						// once the count reaches contentLength. lastNotifyTime starts at 0, so the
						// first chunk always posts.
						if (currentBytes >= contentLength
								|| currentTime - lastNotifyTime > 1000) {
							LogUtil.d(TAG,
									"download process notify,downloaded "
											+ currentBytes + ", contentLength:"
											+ contentLength);
							lastNotifyTime = currentTime;
							mDownloadEntry.mCurrentBytes = currentBytes;
							sendDownloadMessage(DownloadHelper.DOWNLOAD_MESSAGE_PROGRESS_CHANGED,
									mDownloadEntry.getDownloadStatus());
						}
					} catch (IOException ex) {
						LogUtil.d(TAG, "write file error,ex:" + ex.toString());
						String msg = ex.getMessage();
						// Detects a full device only by the exception's message text; every other
						// write failure is reported as a file error. The return skips success
						// handling, and finally still closes the stream.
						if (msg != null && msg.contains("No space left on device")) {
							sendDownloadMessage(DownloadHelper.DOWNLOAD_MESSAGE_ERROR, DownloadStatus.STATUS_INSUFFICIENT_SPACE_ERROR);
						} else {
							sendDownloadMessage(DownloadHelper.DOWNLOAD_MESSAGE_ERROR, DownloadStatus.STATUS_FILE_ERROR);
						}
						return;
					}
				} while (true);
				// a canceled download skips finishing the file but still reports completion state
				if (!canceled) {
					// If the rename inside fails, the IllegalStateException reaches the
					// RuntimeException handler below and is reported as an unknown error, so the
					// behaviour sync is skipped.
					downloadSuccess(fileDirPath, fileExtName, fileName, currentBytes);
					LogUtil.i(TAG, "BehaviorManager downloadedMusicSync:"
							+ mDownloadEntry.mMusicId);
					OnlineManagerEngine.getInstance(mContext)
							.getBehaviorManager(mContext)
							.downloadedMusicSync(mContext,
									String.valueOf(mDownloadEntry.mMusicId),
									mDownloadEntry.bitrate);
				}
				LogUtil.d(TAG, "download thread has complete for path = "
						+ mDownloadEntry.mData);
				LogUtil.d(TAG, "download thread has complete  id = ("
						+ mDownloadEntry.mMusicId + "), currentbytes: "
						+ mDownloadEntry.mCurrentBytes + ", mTotalBytes："
						+ mDownloadEntry.mTotalBytes);
				// On the plain rename path, downloadSuccess sets both counters to the byte count,
				// so the finish message is sent. After a cancel, mCurrentBytes holds the last
				// posted progress value.
				if(mDownloadEntry.mCurrentBytes >= mDownloadEntry.mTotalBytes){
					sendDownloadMessage(DownloadHelper.DOWNLOAD_MESSAGE_PROGRESS_FINISH, DownloadStatus.STATUS_SUCCESS);
				}
				return;
			}
			LogUtil.d(TAG, "+++http error " + statusCode + " for "
					+ mDownloadEntry.mUrl);
			// Status codes that isStatusError accepts pass through unchanged. Any other code
			// becomes PRECONDITION_FAILED when a Range request got 200, or UNHANDLED_HTTP_CODE
			// otherwise.
			if (!DownloadHelper.isStatusError(statusCode)) {
				if (resume && statusCode == HttpURLConnection.HTTP_OK) {
					statusCode = DownloadStatus.STATUS_PRECONDITION_FAILED;
				} else {
					statusCode = DownloadStatus.STATUS_UNHANDLED_HTTP_CODE;
				}
			}
			mDownloadEntry.mDownloadStatus = statusCode;
			sendDownloadMessage(DownloadHelper.DOWNLOAD_MESSAGE_ERROR, statusCode);
			return;
		} catch (InterruptedIOException ex) {
			LogUtil.d(TAG, "error : ConnectTimeoutException : " + ex);
			ex.printStackTrace();
			mDownloadEntry.mDownloadStatus = DownloadStatus.STATUS_CONNECTION_TIME_OUT;
			sendDownloadMessage(DownloadHelper.DOWNLOAD_MESSAGE_ERROR, DownloadStatus.STATUS_CONNECTION_TIME_OUT);
		} catch (FileNotFoundException ex) {
			LogUtil.d(TAG, "file error : FileNotFoundException for "
					+ fileName + " : " + ex);
			ex.printStackTrace();
			mDownloadEntry.mDownloadStatus = DownloadStatus.STATUS_FILE_ERROR;
			sendDownloadMessage(DownloadHelper.DOWNLOAD_MESSAGE_ERROR, DownloadStatus.STATUS_FILE_ERROR);
		} catch (IOException ex) {
			LogUtil.d(TAG, " IOException : " + mDownloadEntry.mMusicId
					+ "  ex : " + ex);
			ex.printStackTrace();
			mDownloadEntry.mDownloadStatus = DownloadStatus.STATUS_HTTP_DATA_ERROR;
			sendDownloadMessage(DownloadHelper.DOWNLOAD_MESSAGE_ERROR, DownloadStatus.STATUS_HTTP_DATA_ERROR);
		} catch (RuntimeException ex) {
			LogUtil.d(TAG, "+++Exception for id " + mDownloadEntry.mMusicId
					+ ",ex:" + ex);
			ex.printStackTrace();
			mDownloadEntry.mDownloadStatus = DownloadStatus.STATUS_UNKNOWN_ERROR;
			sendDownloadMessage(DownloadHelper.DOWNLOAD_MESSAGE_ERROR, DownloadStatus.STATUS_UNKNOWN_ERROR);
		} finally {
			// Runs on every exit, including the early returns, so the entry is never left marked
			// as running and the wake lock is always released.
			mDownloadEntry.isRunning = false;
			mDownloadEntry.mHasActiveThread = false;
			if (wakeLock != null) {
				wakeLock.release();
			}
			if (conn != null) {
				conn.disconnect();
			}
			if (downloadStream != null) {
				try {
					downloadStream.close();
				} catch (IOException ex) {
					LogUtil.d(TAG,
							"+++Exception when closing the file after download : "
									+ ex);
				}
			}
		}
	}

	/**
	 * Example: saveDir "/sdcard/music", mFileName "song" and postFix "mp3" give
	 * "/sdcard/music/song.mp3". saveFileName is the temp file that was written.
	 */
	private void downloadSuccess(String saveDir, String postFix,
			String saveFileName, int currentBytes) {
		String decFileName = saveDir + File.separator
				+ mDownloadEntry.mFileName + "." + postFix;
		File tmpFile = new File(saveFileName);
		File decFile = new File(decFileName);
		LogUtil.d(TAG, "+++success,rename temp:" + saveFileName + ",to real:"
				+ decFileName + ", FileType:" + mDownloadEntry.mFileType);
		// The final name comes from saveDir (mSavePath, or the default when that is empty) and
		// mFileName, not from the temp file's name. If that file already exists, the new download
		// is discarded.
		if (decFile.exists()) {
			tmpFile.delete();
		} else {
			// For file type 11, CacheManager builds the destination from the temp file. Only its
			// callbacks update the entry or report an error, and the return skips the shared
			// success fields below.
			if (11 == mDownloadEntry.mFileType) {
				CacheManager.getInstance().getFile(mDownloadEntry.getMusicId(),
						saveFileName, decFileName,
						new CacheManager.CreateFileCallback() {

							@Override
							public void onStart(String path, String dest) {
								LogUtil.d("onStart encode file");
							}

							@Override
							public void onError(int errNo, String path,
									String dest) {
								LogUtil.d("onError encode file");
								FileUtil.deleteFile(path);
								FileUtil.deleteFile(dest);
								mDownloadEntry.mDownloadStatus = errNo;
								sendDownloadMessage(DownloadHelper.DOWNLOAD_MESSAGE_ERROR, errNo);
							}

							@Override
							public void onComplete(String path, String dest) {
								LogUtil.d("onComplete encode file");
								FileUtil.deleteFile(path);
								mDownloadEntry.mTotalBytes = currentBytes;
								mDownloadEntry.mCurrentBytes = currentBytes;
								
								mDownloadEntry.mData = decFileName;
								mDownloadEntry.mDownloadStatus = DownloadStatus.STATUS_SUCCESS;
							}
						});
				return;
			} else {
				// A failed rename throws, which run reports as an unknown error.
				if (!tmpFile.renameTo(decFile)) {
					throw new IllegalStateException("rename failed: "
							+ saveFileName + " to " + decFileName);
				}
			}
		}
		mDownloadEntry.mCurrentBytes = currentBytes;
		mDownloadEntry.mTotalBytes = currentBytes;
		mDownloadEntry.mData = decFileName;
		mDownloadEntry.mDownloadStatus = DownloadStatus.STATUS_SUCCESS;
	}

	/**
	 * On failure it returns an empty name, a null stream and an error status; on success it
	 * returns the path, an open append stream and status 0. The caller decides which case it got
	 * by checking whether the name is empty.
	 */
	private DownloadFileInfo generateSaveFile(String savePath,
			String saveName, String postfix, long contentLength) {
		LogUtil.d(TAG, "+++generateSaveFile,savePath:" + savePath
				+ ",saveName:" + saveName + ",postFix:" + postfix);
		// No mounted external storage is reported as a missing device.
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			LogUtil.d(TAG, "+++download aborted - no external storage");
			return new DownloadFileInfo("", null, DownloadStatus.STATUS_DEVICE_NOT_FOUND_ERROR);
		}
		File dir = new File(savePath);
		if (!dir.isDirectory()) {
			if (!dir.mkdir()) {
				LogUtil.d(TAG, "file error :  can't create base directory "
						+ dir.getPath());
				return new DownloadFileInfo("", null, DownloadStatus.STATUS_FILE_ERROR);
			}
		}
		StatFs stat = new StatFs(savePath);
		long totalBlocks = stat.getAvailableBlocks();
		long blocksize = stat.getBlockSize();
		// Keeps 4 blocks in reserve. Example: 1000 available blocks of 4096 bytes give 4096 × 996
		// = 4079616 bytes, so a 5000000-byte body is refused as insufficient space.
		long freespace = blocksize * (totalBlocks - 4);
		if (freespace < contentLength) {
			LogUtil.d(TAG,
					"+++download aborted - not enough free space");
			return new DownloadFileInfo("", null, DownloadStatus.STATUS_INSUFFICIENT_SPACE_ERROR);
		}
		String saveFileName = dir.getPath() + File.separator + saveName
				+ postfix;
		File newFile = new File(saveFileName);
		// An existing file is left untouched, and the name gets a "-<millis>" suffix. The
		// FileOutputStream below creates that new file.
		if (newFile.exists()) {
			Long now = System.currentTimeMillis();
			saveFileName = saveFileName + "-" + now;
		} else {
			try {
				newFile.createNewFile();
			} catch (IOException ex) {
				LogUtil.d(TAG, "file error: newFile.createNewFile");
				return new DownloadFileInfo("", null, DownloadStatus.STATUS_FILE_ERROR);
			}
		}
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(saveFileName, true);
		} catch (Exception ex) {
			LogUtil.d(TAG, "file error: FileOutputStream error");
			return new DownloadFileInfo("", null, DownloadStatus.STATUS_FILE_ERROR);
		}
		return new DownloadFileInfo(saveFileName, fOut, 0);
	}

	/**
	 * A partial wake lock keeps the CPU running while the screen is off. It is acquired with no
	 * timeout, so run's finally block must release it.
	 */
	private PowerManager.WakeLock requireWakeLock() {
		PowerManager pm = (PowerManager) mContext
				.getSystemService(Context.POWER_SERVICE);
		PowerManager.WakeLock wakeLock = pm.newWakeLock(
				PowerManager.PARTIAL_WAKE_LOCK, "DownloadHelper");
		wakeLock.acquire();
		return wakeLock;
	}

	/**
	 * contentLength is a long turned into a string. A value above the int range makes parseInt
	 * throw NumberFormatException, which run reports as an unknown error. The parsed value is also
	 * stored as mTotalBytes, which the resume check and the finish check rely on.
	 */
	private int updateDatabase(String fileName, String postFix, Uri contentUri,
			String contentLength) {
		ContentValues cv = new ContentValues();
		cv.put("_data", fileName);
		cv.put("postfix", postFix);
		int length = -1;
		if (null != contentLength) {
			length = Integer.parseInt(contentLength);
		}
		cv.put("total_bytes", length);
		mContext.getContentResolver().update(contentUri, cv, null, null);
		mDownloadEntry.mTotalBytes = length;
		return length;
	}

	/**
	 * Does nothing when there is no Handler. arg1 carries the entry id, arg2 the status and obj
	 * the entry itself.
	 */
	private void sendDownloadMessage(int code, int status) {
		if (mHandler != null) {
			Message message = mHandler.obtainMessage(code);
			message.arg1 = mDownloadEntry.mId;
			message.arg2 = status;
			message.obj = mDownloadEntry;
			LogUtil.d(TAG, "sendDownloadMessage : " + " what = " + code
					+ " status = " + status);
			mHandler.sendMessage(message);
		}
	}

	/**
	 * Inner class holding the result of generateSaveFile.
	 */
	public class DownloadFileInfo {
		public String mFileName;
		public FileOutputStream mStream;
		public int mStatus;

		public DownloadFileInfo(String fileName, FileOutputStream stream,
				int status) {
			mFileName = fileName;
			mStream = stream;
			mStatus = status;
		}
	}

}
