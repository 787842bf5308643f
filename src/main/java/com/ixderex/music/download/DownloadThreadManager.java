/*
 * Tracks music downloads keyed by song id and bitrate, and runs them one slot at a time from a
 * pending queue on a small thread pool. The constructor starts one background thread that trims
 * old data and another that loads every row from the download content provider into
 * mDownloadEntryMap. addPendingEntry queues entries; chooseToStart polls the head only while
 * mRunningThreadNum is below mMaxSize, and startDownload marks it running, writes the database and
 * submits a DownloadThread that reports back through mHandler. On error or finish the handler
 * releases the slot with cancelDownloadThread, writes the outcome to the database, notifies the
 * controller and calls chooseToStart again, which is what drains the queue. Finished files are
 * handed to MediaScanner, and onScanCompleted matches the scanned path in mScanFileList to set the
 * MediaStore title.
 */
package com.ixderex.music.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.provider.MediaStore;

import com.ixderex.music.download.db.DBConfig;
import com.ixderex.music.helper.MediaScanner;
import com.ixderex.music.helper.PreferencesHelper;
import com.ixderex.music.manager.Job;
import com.ixderex.music.manager.MinPriorityThreadPool;
import com.ixderex.utils.FileUtil;
import com.ixderex.utils.LogUtil;
import com.ixderex.utils.TextUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Registers itself as the MediaScanner listener in scanFile, so scan results come back to
 * onScanCompleted here.
 */
public class DownloadThreadManager implements MediaScanner.MediaScannerListener {

	public static final String TAG = "DownloadThreadManager";

	/**
	 * Core and maximum both default to one, so downloads run one at a time unless
	 * setMaxDownloadingSize raises them.
	 */
	public static final int DEFAULT_CORE_POOL_SIZE = 1;

	public static final int DEFAULT_MAX_POOL_SIZE = 1;

	public static final int DEFAULT_THREAD_PRIORITY = Thread.MIN_PRIORITY;

	public static final int USER_BEHAVIOR_NONE = 0;

	/**
	 * Behavior values are single bits (1 and 2), so they can be combined in one int.
	 */
	public static final int USER_BEHAVIOR_CONTINUE = 1 << 0;

	public static final int USER_BEHAVIOR_PAUSE = 1 << 1;

	public Context mContext;

	public DownloadController mDownloadController;

	/**
	 * FIFO of entries waiting for a free slot; chooseToStart takes from the head, and
	 * addPendingEntry keeps at most one entry per music id.
	 */
	public LinkedBlockingQueue<DownloadEntry> mPendingQueue = new LinkedBlockingQueue<DownloadEntry>();

	/**
	 * Keyed by generalEntryKey, so the same song at two bitrates gives two entries; the TreeMap
	 * orders keys as strings, not by added time.
	 */
	public Map<String, DownloadEntry> mDownloadEntryMap = Collections.synchronizedMap(new TreeMap<String, DownloadEntry>());

	/**
	 * Work queue of the executor; with no capacity given it is unbounded, so submit never rejects
	 * for lack of room, and chooseToStart keeps submissions at mMaxSize anyway.
	 */
	public LinkedBlockingQueue<Runnable> mRunningThread = new LinkedBlockingQueue<Runnable>();

	/**
	 * Keep-alive is zero because core equals maximum, so no idle thread is ever reclaimed by
	 * timeout.
	 */
	public ThreadPoolExecutor downloadThreadPool = new ThreadPoolExecutor(DEFAULT_CORE_POOL_SIZE, DEFAULT_MAX_POOL_SIZE, 0L,
			TimeUnit.SECONDS, mRunningThread, new ThreadFactory() {
				@Override
				public Thread newThread(Runnable runnable) {
					Thread thread = new Thread(runnable);
					thread.setPriority(DEFAULT_THREAD_PRIORITY);
					return thread;
				}
			});

	/**
	 * Slots in use: incremented in startDownload before submit and decremented in
	 * cancelDownloadThread only when a thread was attached.
	 */
	public AtomicInteger mRunningThreadNum = new AtomicInteger();

	public MediaScannerConnection mMediaScannerConnection;

	/**
	 * Maps a finished file path (mData) to its entry until the scan callback arrives; created on
	 * the first finished download.
	 */
	public Map<String, DownloadEntry> mScanFileList;

	public TempDataCleaner mTempDataCleaner;

	/**
	 * Cap compared against mRunningThreadNum in chooseToStart; kept in step with the pool sizes by
	 * setMaxDownloadingSize.
	 */
	public int mMaxSize = DEFAULT_MAX_POOL_SIZE;

	public BuildListThread mBuildListThread = null;

	public int mUserBehavior = USER_BEHAVIOR_NONE;

	public DownloadThreadManager(Context context) {
		mContext = context;
		mDownloadController = DownloadController.getInstance(mContext);
		// The field has no initializer, so this is always true here and one cleaner thread starts
		// per manager.
		if (mTempDataCleaner == null) {
			mTempDataCleaner = new TempDataCleaner();
			mTempDataCleaner.start();
		}
		// Loading runs on a background thread; until the map has entries, getDownloadEntry falls
		// back to querying the database.
		buildListFromDB();
	}

	private void buildListFromDB() {
		// Locking on this ensures at most one BuildListThread is created; its run method throws if
		// it is not the registered one.
		synchronized (this) {
			if (mBuildListThread == null) {
				mBuildListThread = new BuildListThread();
				mBuildListThread.start();
			}
		}
	};

	/**
	 * clean entry's state information of current downloadThread
	 * put the downloadThread into gc
	 */
	private void cancelDownloadThread(DownloadEntry entry) {
		// The flag is cleared even when no thread is attached, but the counter drops only for a
		// real thread, and it is clamped at zero.
		entry.mHasActiveThread = false;
		if (entry.mDownloadThread != null) {
			entry.mDownloadThread.cancelTask();
			entry.mDownloadThread = null;
			mRunningThreadNum.decrementAndGet();
			if (mRunningThreadNum.get() < 0)
				mRunningThreadNum.set(0);
		}
	}

	/**
	 * Example: music id 123 with bitrate "128" gives the key "123#128".
	 */
	private String generalEntryKey(long musciId, String bitrate) {
		return String.valueOf(musciId) + "#" + bitrate;
	}

	private DownloadEntry getDownloadEntry(Cursor cursor) {
		if (cursor == null)
			return null;
		// getColumnIndexOrThrow throws IllegalArgumentException if the provider lacks any of these
		// columns; "scanned" is true only for the value 1.
		DownloadEntry entry = new DownloadEntry(
				cursor.getInt(cursor.getColumnIndexOrThrow("_id")),
				cursor.getString(cursor.getColumnIndexOrThrow("url")),
				cursor.getString(cursor.getColumnIndexOrThrow("url_md")),
				cursor.getString(cursor.getColumnIndexOrThrow("track_title")),
				cursor.getString(cursor.getColumnIndexOrThrow("artist")),
				cursor.getString(cursor.getColumnIndexOrThrow("album")),
				cursor.getString(cursor.getColumnIndexOrThrow("singer_img")),
				cursor.getString(cursor.getColumnIndexOrThrow("lyric_url")),
				cursor.getString(cursor.getColumnIndexOrThrow("save_path")),
				cursor.getString(cursor.getColumnIndexOrThrow("file_name")),
				cursor.getString(cursor.getColumnIndexOrThrow("save_name")),
				cursor.getString(cursor.getColumnIndexOrThrow("postfix")),
				cursor.getLong(cursor.getColumnIndexOrThrow("added_time")),
				cursor.getLong(cursor.getColumnIndexOrThrow("last_mod")),
				cursor.getInt(cursor.getColumnIndexOrThrow("visibility")),
				cursor.getInt(cursor.getColumnIndexOrThrow("control")),
				cursor.getInt(cursor.getColumnIndexOrThrow("status")),
				cursor.getLong(cursor.getColumnIndexOrThrow("total_bytes")),
				cursor.getLong(cursor.getColumnIndexOrThrow("current_bytes")),
				cursor.getInt(cursor.getColumnIndexOrThrow("scanned")) == 1 ? true : false,
				cursor.getLong(cursor.getColumnIndexOrThrow("song_id")),
				cursor.getString(cursor.getColumnIndexOrThrow("bitrate")));
		// Rows from the database never have a live thread attached.
		entry.mHasActiveThread = false;
		entry.mFileType = cursor.getInt(cursor.getColumnIndexOrThrow("file_type"));
		entry.mData = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
		return entry;
	}

	private void removeDownloadInfo(DownloadEntry downloadInfo) {
		LogUtil.i(TAG, "removeDownloadInfo songId=" + downloadInfo.getMusicId() );
		// The scan list is keyed by file path, so removal uses mData.
		if (mScanFileList != null)
			mScanFileList.remove(downloadInfo.mData);
	}

	private void removePendingEntry(DownloadEntry entry) {
		if (entry == null)
			return;
		// Queue removal uses equals, so only that entry (or an equal one) is dropped.
		entry.isPending = false;
		mPendingQueue.remove(entry);
	}

	/**
	 * remove temp file
	 */
	private void removeTempFile(DownloadEntry entry) {

		String fileName = entry.mFileName;
		String savePath = entry.mSavePath;
		String saveName = entry.mSaveName;

		// Fallback order for the folder: the entry's save path, then the preferences download
		// directory, then DownloadHelper.DEFAULT_DL_SUBDIR.
		if (TextUtil.isEmpty(savePath)) {
			LogUtil.d(TAG, "++savepath is null");
			savePath = PreferencesHelper.getPreferences(mContext).getDownloadDirectory();
			
			if (savePath == null) {
				savePath = DownloadHelper.DEFAULT_DL_SUBDIR;
			}
		}

		if (TextUtil.isEmpty(saveName)) {
			saveName = fileName;
		}
		// Example: savePath "/sdcard/music" and saveName "a.mp3" give "/sdcard/music/a.mp3.temp".
		final String tempFile = savePath + File.separator + saveName + ".temp";
		LogUtil.d(TAG, "+++savePath:" + savePath + " tempFile = " + tempFile);
		// Deletion runs as a job on MinPriorityThreadPool, so the caller, possibly the handler
		// thread, does not wait on file I/O.
		Job job = new Job() {
			@Override
			public void run() {
				FileUtil.deleteFile(tempFile);
			}
		};
		job.setName("delete temp file job ");
		MinPriorityThreadPool.submit(job);
	}

	private boolean scanFile(DownloadEntry downloadInfo) {

		synchronized (this) {
			if (downloadInfo == null)
				return false;
			String fileName = downloadInfo.mData;
			LogUtil.d(TAG, "+++begin scanning file " + fileName);
			MediaScanner mediaScanner = new MediaScanner(mContext);
			mediaScanner.setMediaScannerListener(this);
			// Results arrive later through onScanCompleted; this method returns true at once for
			// any non-null entry.
			mediaScanner.scanFile(fileName, "media/*");
			downloadInfo.mMediaScanned = true;
			LogUtil.d(TAG, "+++end scanning file " + fileName);
		}
		return true;
	}

	/**
	 * start downloading
	 */
	private void startDownload(DownloadEntry entry) {
		LogUtil.d(TAG, "in startDownload mRunningThread = " + mRunningThreadNum + " mPendingList.size =  " + mPendingQueue.size());
		// Status is written to memory and the database before the controller hears STATUS_RUNNING.
		entry.mDownloadStatus = DownloadStatus.STATUS_RUNNING;
		entry.mUserAction = DownloadStatus.USER_ACTION_DOWNLOAD;
		entry.mLastMod = System.currentTimeMillis();
		DownloadController.updateDownloadStatus(entry.mMusicId, entry.bitrate, entry.mDownloadStatus, entry.mLastMod);

		mDownloadController.onDownloadDataChanged(entry, DownloadStatus.STATUS_RUNNING);
		// Counting the slot before submit means a later chooseToStart already sees it as taken.
		mRunningThreadNum.incrementAndGet();
		DownloadThread downloadThread = new DownloadThread(mContext, entry, mHandler);
		// The entry keeps a reference to its thread so cancelDownloadThread can cancel and release
		// it.
		entry.mDownloadThread = downloadThread;
		entry.mHasActiveThread = true;
		downloadThreadPool.submit(downloadThread);
	}

	/**
	 * trim database
	 */
	private ArrayList<String> trimDatabase() {
		// Passes 30 to the controller's trim; the returned names go to FileUtil.clearFiles with
		// the "temp" suffix.
		return mDownloadController.trim(30);
	}

	public void addPendingEntry(DownloadEntry entry) {
		// isPending is set even when the entry is then skipped as a duplicate.
		entry.isPending = true;
		if (mPendingQueue.contains(entry)) {
			return;
		}
		// Matches by music id only: with song 5 at "128" queued, song 5 at "320" is not queued.
		// Nothing here starts a download; callers must call chooseToStart.
		for (DownloadEntry node : mPendingQueue) {
			if (node.mMusicId == entry.mMusicId)
				return;
		}
		mPendingQueue.offer(entry);
	}

	public void addToDownloadEntryMap(DownloadEntry entry) {
		String key = generalEntryKey(entry.mMusicId, entry.bitrate);
		// An entry with the same id and bitrate replaces the earlier one.
		mDownloadEntryMap.put(key, entry);
		
		LogUtil.i(TAG, "addToDownloadEntryMap DownloadEntryMapSize::" + mDownloadEntryMap.size() + "， musicId::" + entry.mMusicId);
	
	}

	/**
	 * check whether new downloadthread can be start
	 */

	public void chooseToStart() {
		// Shares the mContext lock with the list reload, and starts at most one entry per call.
		// Example: mMaxSize 1 with one running returns; when that download ends the handler
		// releases the slot and calls back here.
		synchronized (mContext) {
			LogUtil.d(TAG, "in chooseToStart,running thread:" + mRunningThreadNum + " mMaxSize = " + mMaxSize);
			if (mRunningThreadNum.get() >= mMaxSize) {
				return;
			}
			if (mPendingQueue.size() == 0)
				return;
			DownloadEntry pending = mPendingQueue.poll();
			LogUtil.d(TAG, "pendingInfo = " + pending);
			startDownload(pending);
		}
	}

	/**
	 * delete downloading info
	 * 
	 * @param songId
	 * @param bitrate
	 * @param saveDown
	 *            true to also remove the entry from the download entry map
	 */
	public void deleteDownload(long songId, String bitrate, boolean saveDown) {
		// If no entry is found nothing happens and the controller is not notified.
		DownloadEntry entry = getDownloadEntry(songId, bitrate);
		if (entry != null) {
			entry.mDownloadStatus = DownloadStatus.STATUS_CANCELED;
			entry.mUserAction = DownloadStatus.USER_ACTION_STOP;
			// The thread is cancelled first, so the slot is free before chooseToStart runs below.
			cancelDownloadThread(entry);
			if (saveDown == true) {
				removeDownloadEntry(songId, bitrate);
			}
			removePendingEntry(entry);
			removeTempFile(entry);
			// Refills the freed slot before the controller hears STATUS_CANCELED.
			chooseToStart();
			mDownloadController.onDownloadDataChanged(entry, DownloadStatus.STATUS_CANCELED);
		}
	}

	public List<DownloadEntry> getAllDownloadEntryInfo() {
		List<DownloadEntry> result = new ArrayList<DownloadEntry>();
		result.addAll(mDownloadEntryMap.values());
		// Returns a snapshot copy, or null rather than an empty list when nothing is loaded.
		return result.isEmpty() ? null : result;
	}

	public void getAllDownloadEntryInfoSync() {
		synchronized (mContext) {
			// All rows, newest first by added_time.
			Cursor cursor = mContext.getContentResolver().query(DBConfig.DownloadItemColumns.getContentUri(), null, null, null, "added_time DESC");
			if (cursor == null) {
				LogUtil.d(TAG, "+++update thread get null cursor!!");
				return;
			}
			// On an empty cursor moveToFirst leaves it after the last row, so the loop is skipped.
			cursor.moveToFirst();
			
			boolean isAfterLast = cursor.isAfterLast();

			LogUtil.d(TAG, "isAfterLast : " + isAfterLast);
			LogUtil.d(TAG, "cursor.getCount() : " + cursor.getCount());

			while (!isAfterLast) {
				DownloadEntry entry = getDownloadEntry(cursor);
				if (entry != null) {
					// Rows with the same key overwrite each other; since rows are newest first,
					// the oldest row for a key is the one kept.
					addToDownloadEntryMap(entry);
				}
				cursor.moveToNext();
				isAfterLast = cursor.isAfterLast();
			}
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * get downloadentry, from the map if it has entries, else from the database
	 * 
	 * @param songId
	 * @param bitrate
	 * @return entry, or null if none is found
	 */
	public DownloadEntry getDownloadEntry(long songId, String bitrate) {
		DownloadEntry entry = null;
		String key = generalEntryKey(songId, bitrate);
		LogUtil.d(TAG, "getDownloadEntry=========== musicId=" + songId + ", bitrate=" + bitrate );
		// The database is queried only while the map is empty; once it has any entry, a missing
		// key returns null with no query.
		if (mDownloadEntryMap == null || mDownloadEntryMap.size() == 0) {
			String selection = "song_id=? and bitrate=?";
			String[] selectionArgs = new String[] { String.valueOf(songId), bitrate };
			Cursor cursor = mContext.getContentResolver().query(DBConfig.DownloadItemColumns.getContentUri(), null, selection, selectionArgs,
					"added_time DESC");
			// With several matching rows the newest by added_time is used; the entry is not added
			// to the map.
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				entry = getDownloadEntry(cursor);
			}
			if (cursor != null)
				cursor.close();
		} else {
			entry = mDownloadEntryMap.get(key);
		}
		return entry;
	}

	/*
	 * handler message from downloadThread
	 */
	public Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			int downloadId = msg.arg1;
			int status;
			DownloadEntry downloadInfo = null;
			try {
				// A wrong obj type is caught and logged, leaving downloadInfo null.
				downloadInfo = (DownloadEntry) msg.obj;
			} catch (ClassCastException exp) {
				exp.printStackTrace();
				LogUtil.e(TAG, "ClassCastException DownloadInfo : " + exp.getMessage());
				downloadInfo = null;
			}
			switch (msg.what) {
			case DownloadHelper.DOWNLOAD_MESSAGE_ERROR:
				LogUtil.d(TAG, " handle DOWNLOAD_MESSAGE_ERROR id:" + downloadId + ", status=" + msg.arg2);
				// Releases the slot before the database write and chooseToStart, so the next
				// pending entry can start.
				cancelDownloadThread(downloadInfo);
				status = msg.arg2;
				if (mDownloadController != null) {
					mDownloadController.onDownloadDataChanged(downloadInfo, status);
				}
				// Example: song 42 at bitrate "320" gives song_id = 42 AND bitrate = "320".
				String selection = "song_id" + " = " + downloadInfo.mMusicId;
				selection += (" AND " + "bitrate" + " = \"" + downloadInfo.bitrate + "\"");
				ContentValues values = new ContentValues();
				values.put("status", status);
				values.put("current_bytes", downloadInfo.mCurrentBytes);
				values.put("total_bytes", downloadInfo.mTotalBytes);
				values.put("_data", downloadInfo.mData);
				values.put("postfix", downloadInfo.mPostFix);
				DownloadController.updateDownloadStatus(values, selection);

				DownloadEntry entry = (DownloadEntry) msg.obj;
				chooseToStart();
				break;
			case DownloadHelper.DOWNLOAD_MESSAGE_DATA_CHANGED:
				// Only logged; no state changes for this message.
				LogUtil.d(TAG, "++ handle DOWNLOAD_MESSAGE_DATA_CHANGED,");

				break;
			case DownloadHelper.DOWNLOAD_MESSAGE_PROGRESS_CHANGED:
				 LogUtil.d(TAG, "++ handle DOWNLOAD_MESSAGE_PROGRESS_CHANGED,downloadId:"+
				 downloadId);
				if (mDownloadController != null) {
					mDownloadController.onDownloadProgressChanged(downloadInfo);
				}
				break;
			case DownloadHelper.DOWNLOAD_MESSAGE_PROGRESS_FINISH:
				LogUtil.d(TAG, " handle DOWNLOAD_MESSAGE_PROGRESS_FINISH id : " + downloadInfo.mMusicId + ", mData="
						+ downloadInfo.mData);

				// Releases the slot first, as in the error case.
				cancelDownloadThread(downloadInfo);
				if (mDownloadController != null) {
					String selectionAll = "song_id" + " = " + downloadInfo.mMusicId;
					selectionAll += (" AND " + "bitrate" + " = \"" + downloadInfo.bitrate + "\"");
					ContentValues valuesDb = new ContentValues();
					// current_bytes is set to the total so the stored progress reads as complete.
					valuesDb.put("current_bytes", downloadInfo.mTotalBytes);
					valuesDb.put("total_bytes", downloadInfo.mTotalBytes);
					valuesDb.put("_data", downloadInfo.mData);
					valuesDb.put("postfix", downloadInfo.mPostFix);
					valuesDb.put("status", DownloadStatus.STATUS_SUCCESS);
					DownloadController.updateDownloadStatus(valuesDb, selectionAll);
					// 扫描文件
					boolean toScan = scanFile(downloadInfo);
					if (toScan) {
						if (mScanFileList == null)
							mScanFileList = new HashMap<String, DownloadEntry>();
						mScanFileList.put(downloadInfo.mData, downloadInfo);
					}
					mDownloadController.onDownloadDataChanged(downloadInfo, downloadInfo.getDownloadStatus());
					mDownloadController.onDownloadProgressChanged(downloadInfo);

				}
				// Runs even without a controller, so the queue keeps draining.
				chooseToStart();
				entry = (DownloadEntry) msg.obj;
				break;
			}
			return true;
		}

	});

	public void onMediaScannerConnected() {
		mMediaScannerConnection.connect();
	}

	@Override
	public void onScanCompleted(String path, Uri uri) {
		LogUtil.d(TAG, "+++onScanCompleted,uri:" + uri);
		DownloadEntry downloadInfo = null;
		// Linear search by file path. A matched entry is removed by removeDownloadInfo.
		if (mScanFileList != null && mScanFileList.size() > 0) {
			Collection<DownloadEntry> downloadInfos = mScanFileList.values();
			for (DownloadEntry downloadInfoTemp : downloadInfos) {
				String pathTemp = downloadInfoTemp.mData;
				if (pathTemp != null && pathTemp.equals(path)) {
					downloadInfo = downloadInfoTemp;
					break;
				}
			}
		}

		// Only a matched entry with a non-null uri updates the MediaStore title; otherwise the
		// controller is still told, possibly with a null entry.
		if (downloadInfo != null && uri != null) {
			
			LogUtil.e(TAG, "FilePath:"+path);
			
			ContentValues values = new ContentValues();

			values.put(MediaStore.Audio.Media.TITLE, downloadInfo.mTrackTitle);
			int update = mContext.getContentResolver().update(uri, values, null, null);
			if (update > 0) {
				LogUtil.d(TAG, "ScanFile update success");
			}
			// Dropping the entry from the scan list keeps a repeat callback for the same path from
			// updating it again.
			removeDownloadInfo(downloadInfo);
			mDownloadController.onScanCompleted(downloadInfo);
			LogUtil.d(TAG, "downloadInfo.isExist>> " + downloadInfo.isExist);

		} else {
			LogUtil.d(TAG, "+++onScanCompleted, downloadInfo == null || uri == null ");
			mDownloadController.onScanCompleted(downloadInfo);
		}
	}

	public boolean pauseDownload(long songId, String bitrate) {
		DownloadEntry entry = getDownloadEntry(songId, bitrate);
		if (entry == null) {
			LogUtil.d(TAG, "the music(id=" + songId + ")  hasn't been download yet" + ", so you can't do the pause operation");
			// A missing entry is reported with a null entry and STATUS_UNDOWNLOADED.
			mDownloadController.onDownloadDataChanged(null, DownloadStatus.STATUS_UNDOWNLOADED);
			return false;
		}
		int status = entry.getDownloadStatus();
		LogUtil.d(TAG, "in pause status = " + status);
		// Pause is allowed only from running or pending; a pending entry is also taken out of the
		// queue.
		if (status == DownloadStatus.STATUS_RUNNING || status == DownloadStatus.STATUS_PENDING) {
			if (status == DownloadStatus.STATUS_PENDING)
				removePendingEntry(entry);
			entry.mUserAction = DownloadStatus.USER_ACTION_PAUSE;
			// The paused status is set in memory only; no database write happens here.
			entry.mDownloadStatus = DownloadStatus.STATUS_RUNNING_PAUSED;
			cancelDownloadThread(entry);
			// Pausing frees a slot, so the next pending entry may start.
			chooseToStart();
			return true;
		} else {
			LogUtil.d(TAG, "the invalidate status of the " + " music(id=" + songId + ")");
			mDownloadController.onDownloadDataChanged(entry, DownloadStatus.STATUS_INVALID_OPERATION_PAUSE);
			return false;
		}
	}

	
	public void removeDownloadEntry(long songId, String bitrate) {
		LogUtil.i(TAG, "removeDownloadEntry musicId::" + songId );
		String key = generalEntryKey(songId, bitrate);
		mDownloadEntryMap.remove(key);
	}

	public boolean resumeDownload(long songId, String bitrate) {
		DownloadEntry entry = getDownloadEntry(songId, bitrate);
		if (entry == null) {
			LogUtil.i(TAG, "the entry(id=" + songId + ") for resumeDownload is null");
			mDownloadController.onDownloadDataChanged(null, DownloadStatus.STATUS_UNDOWNLOADED);
			return false;
		}
		int status = entry.getDownloadStatus();
		LogUtil.i(TAG, "in resume status = " + status);
		// Success (200) and already-exist (201) cannot be resumed.
		if (status == DownloadStatus.STATUS_SUCCESS || status == DownloadStatus.STATUS_ALREADY_EXIST) {
			LogUtil.i(TAG, "the invalidate status of the " + " music(id=" + songId + ")");
			mDownloadController.onDownloadDataChanged(entry, DownloadStatus.STATUS_INVALID_OPERATION_RESUME);
			return false;
		}
		// Only detaches any old thread; this method neither queues the entry nor calls
		// chooseToStart.
		cancelDownloadThread(entry);
		return true;
	}

	public class BuildListThread extends Thread {

		public BuildListThread() {
			super(TAG);
		}

		@Override
		public void run() {
			// Holds the mContext lock for the whole reload, so chooseToStart waits; the nested
			// lock in getAllDownloadEntryInfoSync works because Java monitors are reentrant.
			synchronized (mContext) {
				Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
				LogUtil.d(TAG, "+++buildListThread run begin!!");
				if (mBuildListThread != this) {
					throw new IllegalStateException("++multiple BuildThreads in " + "DownloadThreadManager");
				}
				// While the map refills, getDownloadEntry may see it partly filled and return null
				// for keys not yet loaded.
				mDownloadEntryMap.clear();
				getAllDownloadEntryInfoSync();
				LogUtil.d(TAG, "+++buildListThread run end!!");
			}

		}
	}

	public void setMaxDownloadingSize(int maxSize) {
		// Zero or negative sizes are rejected.
		if (maxSize < 1)
			throw new IllegalArgumentException("the maxSize must greatter than zero");
		mMaxSize = maxSize;
		// ThreadPoolExecutor needs core not above maximum at each step, so growing raises the
		// maximum first and shrinking lowers the core first. Example: 1 to 3 sets max 3 then core
		// 3; 3 to 2 sets core 2 then max 2.
		if (maxSize > downloadThreadPool.getMaximumPoolSize()) {
			downloadThreadPool.setMaximumPoolSize(maxSize);
			downloadThreadPool.setCorePoolSize(maxSize);
		} else {
			downloadThreadPool.setCorePoolSize(maxSize);
			downloadThreadPool.setMaximumPoolSize(maxSize);
		}
	}

	public class TempDataCleaner extends Thread {

		private TempDataCleaner() {
		}

		@Override
		public void run() {
			// Runs once, from the constructor, off the caller's thread.
			ArrayList<String> unDeletedFiles = trimDatabase();
			FileUtil.clearFiles(unDeletedFiles, "temp");
		}

	}
}
