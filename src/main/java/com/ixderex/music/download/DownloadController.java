/*
 * Turns song download requests into rows in the download table and DownloadEntry objects held by
 * DownloadThreadManager, then queues them for download. Song metadata and the file link are
 * fetched on DatabaseThreadPool. The result comes back through onGetMusicImp, which either reports
 * a failure status or fills the entry, writes its row, adds it to the pending queue and asks the
 * thread manager to start work. Status, progress and scan events go to one listener per song id in
 * mDownloadListeners. setThreadManager must run before the add, get, trim-free query and requeue
 * paths, which call mThreadManager without a null check. Pause, resume and delete keep the table
 * and the thread manager's map in step.
 */
package com.ixderex.music.download;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;

import java.util.HashMap;
import com.ixderex.music.download.db.DBConfig;
import com.ixderex.music.helper.MusicHelper;
import com.ixderex.music.manager.DataRequestThreadPool;
import com.ixderex.music.manager.DatabaseThreadPool;
import com.ixderex.music.manager.Job;
import com.ixderex.music.model.Music;
import com.ixderex.music.model.MusicFile;
import com.ixderex.music.onlinedata.MusicManager;
import com.ixderex.music.onlinedata.OnlineManagerEngine;
import com.ixderex.utils.LogUtil;
import com.ixderex.utils.MD5Util;
import com.ixderex.utils.TextUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Static updateDownloadStatus methods use the static mContext, so an instance must be built before
 * they are called.
 */
public class DownloadController {

    public static final String TAG = "DownloadController";
    /**
     * Download progress listeners keyed by song id
     */
    public HashMap<Long, DownloadManager.DownloadProgressListener> mDownloadListeners = new HashMap<Long, DownloadManager.DownloadProgressListener>();

    /**
     * Stays null until setThreadManager; pause, resume, delete and setMaxDownloadingSize return
     * early while it is null, but the add and get methods do not check it.
     */
    public DownloadThreadManager mThreadManager = null;

    public DownloadReceiver mDownloadReceiver;

    /**
     * Shared by all instances and overwritten by every constructor call, so the last context
     * passed in wins.
     */
    public static Context mContext;

    public static DownloadController mInstance;

    /**
     * Public, so getInstance is not the only way to build one; each new instance also replaces the
     * static mContext used by the singleton.
     */
    public DownloadController(Context context) {
        mContext = context;
    }

    public static final int DOWNLOAD_STATE_UNDOWNLOADED = -1;
    public static final int DOWNLOAD_STATE_DOWNLOADING = 0;
    public static final int DOWNLOAD_STATE_DOWNLOADED = 1;

    /**
     * @param context
     * @return
     */
    public synchronized static DownloadController getInstance(Context context) {
        // Once the instance exists, the context given to later calls is ignored.
        if (mInstance == null) {
            mInstance = new DownloadController(context);
        }
        return mInstance;
    }

    /**
     * @param newEntry
     * @param songId
     * @param bitrate
     * @param urlDigest
     * @param insertToDb
     *            ：true : 获得Music成功后，更新数据库中已有的下载数据 false : 获取Music成功后，往数据库插入下载数据并添加到下载列表
     */
    private void getMusicAsync(final DownloadEntry newEntry, final long songId, final String bitrate,
        final String urlDigest, final boolean insertToDb) {
        // run does blocking network work off the caller's thread; the anonymous Job's music field
        // carries its result to onPostRun, where null means the fetch failed.
        DatabaseThreadPool.submit(new Job() {
            public Music music;

            @Override
            public void run() {
                MusicManager musicManager = OnlineManagerEngine.getInstance(mContext).getMusicManager(mContext);
                music = musicManager.getMusicSync(songId, bitrate);
                // An unavailable song is turned into null so onGetMusicImp reports it through its
                // null branch.
                if (music == null || !music.isAvailable()) {
                    music = null;
                    return;
                }
                // The file is requested with the bitrate the server returned in music, which may
                // differ from the bitrate that was asked for.
                music.mMusicFile = musicManager.getMusicFileSync(music, urlDigest, music.bitrate);
            }

            @Override
            public void onPostRun() {
                onGetMusicImp(newEntry, music, insertToDb);
            }
        });
    }

    /**
     * @param songId
     * @param bitrate
     * @param urlDigest
     */
    private void newDownload(String fileName, long songId, String bitrate, String urlDigest) {
        // No row is written here; prepareDownload inserts it only after metadata arrives, so until
        // then the entry is not in the thread manager's map.
        final DownloadEntry newEntry = new DownloadEntry();
        newEntry.mMusicId = songId;
        // The HD flag is set only for this exact bitrate string; any other value, including a
        // different case, leaves it false.
        newEntry.mIsHD = bitrate.equals("MP3-320K-FTD");
        newEntry.bitrate = bitrate;
        newEntry.mFileName = fileName;
        newEntry.mUrlDigest = urlDigest;
        getMusicAsync(newEntry, songId, bitrate, urlDigest, false);
    }

    /**
     * @param songId
     * @param bitrate
     * @param urlDigest
     */
    private void newDownload(String fileName, long songId, String title, String artist, String albumTitle,
        String bitrate, String urlDigest) {
        // Writes a placeholder row with STATUS_PENDING_NET from the caller's title, artist and
        // album first, so the item can be listed before any network work; metadata is fetched
        // afterwards and written into the same row.
        LogUtil.d(TAG, Thread.currentThread().getName() + " newDownload");
        final DownloadEntry newEntry = new DownloadEntry();
        newEntry.mMusicId = songId;
        newEntry.mIsHD = bitrate.equals("MP3-320K-FTD");
        newEntry.bitrate = bitrate;
        newEntry.mFileName = fileName;
        long now = System.currentTimeMillis();

        // Insert into the DB
        ContentValues values = new ContentValues();
        values.put("url_md", urlDigest);
        values.put("album", albumTitle);
        values.put("artist", artist);
        values.put("track_title", title);
        values.put("added_time", now);
        values.put("last_mod", now);
        values.put("status", DownloadStatus.STATUS_PENDING_NET);
        values.put("visibility", 1);
        values.put("song_id", songId);
        values.put("bitrate", bitrate);

        // The returned Uri ends in the new row id, which becomes the entry's id below.
        Uri uri = mContext.getContentResolver().insert(DBConfig.DownloadItemColumns.getContentUri(), values);
        if (uri == null) {
            LogUtil.d(TAG, "newDownload error songId : " + songId + " row id : " + uri);
            // On a failed insert the listener gets STATUS_UNKNOWN_ERROR and no metadata fetch is
            // started.
            onDownloadDataChanged(newEntry, DownloadStatus.STATUS_UNKNOWN_ERROR);
            return;
        }
        long rowId = ContentUris.parseId(uri);
        LogUtil.d(TAG, "newDownload songId : " + songId + " row idxxx : " + rowId);

        // 修正id，所有粗实体id不一致
        newEntry.update((int) rowId, null, urlDigest, title, artist, albumTitle, null, null, null, fileName, null,
            null, now, now, 1, 0, DownloadStatus.STATUS_PENDING_NET, 0L, 0L, false,
            songId);
        // Registered before the fetch so a repeated addDownload for the same song and bitrate
        // finds this entry instead of inserting a second row.
        mThreadManager.addToDownloadEntryMap(newEntry);
        onDownloadDataChanged(newEntry, DownloadStatus.STATUS_PENDING_NET);
        // insertToDb is true here, so onGetMusicImp updates the placeholder row by _id instead of
        // inserting a new one.
        getMusicAsync(newEntry, songId, bitrate, urlDigest, true);
    }

    /**
     * Music对象获取成功，继续往下执行
     * @param newEntry
     * @param music
     * @param insertToDb
     */
    private void onGetMusicImp(DownloadEntry newEntry, Music music, boolean insertToDb) {

        // Checks run in order and each failure reports a status to the listener and returns,
        // leaving the entry unqueued; the null check must come first because the later branches
        // read error codes from music.
        if (music == null) {
            LogUtil.d(TAG, "onGet music is null ");
            onDownloadDataChanged(newEntry, 500);
            return;
        } else if (music != null && music.getErrorCode() == 22465) {
            onDownloadDataChanged(newEntry, 1100);
            return;
        } else if (music != null && music.getErrorCode() == 22466) {
            onDownloadDataChanged(newEntry, 1001);
            return;
        } else if (newEntry.bitrate.equals("MP3-320K-FTD") && (music.getErrorCode() == 22009)) {
            LogUtil.d(TAG, "sorry, you don't have the authority to download  the lossless music");
            onDownloadDataChanged(newEntry, 602);
            return;
        } else if (!music.isValid()) {
            LogUtil.d(TAG, "music.id is null ");
            onDownloadDataChanged(newEntry, 500);
            return;
        }
        newEntry.mMusic = music;
        newEntry.mFileType = music.mExclusivity;
        MusicFile musicFile = music.mMusicFile;
        // Without a file link there is nothing to download, so the entry stops at
        // STATUS_URL_NOT_FOUND.
        if (musicFile == null || TextUtil.isEmpty(musicFile.mFileLink)) {
            onDownloadDataChanged(newEntry, DownloadStatus.STATUS_URL_NOT_FOUND);
            return;
        }
        newEntry.mUrl = musicFile.mFileLink;
        // mFileSize must be a decimal number; Long.parseLong throws otherwise and the entry is
        // never queued.
        newEntry.mTotalBytes = Long.parseLong(musicFile.mFileSize);
        newEntry.mPostFix = musicFile.mFileExt;
        // The update path's entry is already in the map (added by newDownload or found by
        // addDownload), so only the insert path registers it here.
        if (insertToDb) {
            if (!updatePrepareDownload(newEntry))
                return;
        } else {
            if (!prepareDownload(newEntry))
                return;
            mThreadManager.addToDownloadEntryMap(newEntry);
        }
        // The listener hears STATUS_PENDING only after the entry is queued, and chooseToStart then
        // decides whether it begins now.
        mThreadManager.addPendingEntry(newEntry);
        onDownloadDataChanged(newEntry, DownloadStatus.STATUS_PENDING);
        mThreadManager.chooseToStart();
    }

    /**
     * 准备下载任务，插入准备入数据库，只有数据插入数据库成功，才认为该下载任务有效。
     */
    private boolean prepareDownload(DownloadEntry newEntry) {
        // Inserts the full row for a download that had no placeholder; returns false, with no
        // listener call, when the song and bitrate are already in the map or the table.
        LogUtil.d(TAG, Thread.currentThread().getName() + " prepareDownload");
        Music music = newEntry.mMusic;
        if (music == null)
            return false;
        // music.mId must be numeric; parseLong throws otherwise.
        long songId = Long.parseLong(music.mId);
        // Avoid to add one song more times
        if (mThreadManager.getDownloadEntry(songId, music.bitrate) != null)
            return false;
        String downloadUrl = newEntry.mUrl;
        String title = music.mTitle;
        String albumTitle = "";
        String artist = "";
        String singerImg = "";
        String lyricLrc = "";
        String savePath = "";
        int status = DownloadStatus.STATUS_PENDING;
        long now = System.currentTimeMillis();
        albumTitle = music.mAlbumTitle;
        artist = music.mArtist;
        savePath = DownloadHelper.DEFAULT_DL_SUBDIR;
        singerImg = music.mPicBig;
        String bitrate = music.bitrate;
        String fileName;
        // A caller-supplied file name wins; otherwise one is built from id, artist, album, title
        // and bitrate.
        if (!TextUtil.isEmpty(newEntry.mFileName)) {
            fileName = newEntry.mFileName;
        } else {
            fileName = MusicHelper.generateFileName(String.valueOf(songId), artist, albumTitle,
                title, bitrate, null);
        }
        // The name stored as save_name is the MD5 of the display file name, so odd characters in
        // titles do not reach it.
        String saveName = MD5Util.encode(fileName);
        // Generate save name
        newEntry.mFileName = fileName;
        // Insert to DB
        ContentValues values = new ContentValues();
        values.put("url", downloadUrl);
        values.put("url_md", newEntry.mUrlDigest);
        values.put("album", albumTitle);
        values.put("artist", artist);
        values.put("singer_img", singerImg);
        values.put("track_title", title);
        values.put("lyric_url", lyricLrc);
        values.put("save_path", savePath);
        values.put("save_name", saveName);
        values.put("file_name", fileName);
        values.put("added_time", now);
        values.put("last_mod", now);
        values.put("status", status);
        values.put("visibility", 1);
        values.put("song_id", songId);
        values.put("bitrate", bitrate);
        values.put("file_type", music.mExclusivity);
        LogUtil.e(TAG, "FileType" + ":" + music.mExclusivity);

        // When mExclusivity is 11 the stored postfix becomes "cache"; otherwise the extension from
        // the music file is kept.
        if (11 == music.mExclusivity) {
            newEntry.mPostFix = "cache";
        }

        values.put("postfix", newEntry.mPostFix);

        // The table check keys on the requested id newEntry.mMusicId and the server's bitrate,
        // while the insert stores the id parsed from music.mId.
        String selection = "song_id=? and bitrate=?";
        String[] selectionArgs = new String[] {
                String.valueOf(newEntry.mMusicId), bitrate
        };
        String orderBy = "added_time DESC";
        Cursor cursor = mContext.getContentResolver().query(DBConfig.DownloadItemColumns.getContentUri(), null,
                selection, selectionArgs, orderBy);

        // Any matching row means the download already exists, so the method returns false after
        // closing the cursor.
        if (cursor != null && cursor.getCount() > 0) {
            cursor.close();
            return false;
        } else if (cursor != null) {
            cursor.close();
        }
        Uri uri = mContext.getContentResolver().insert(DBConfig.DownloadItemColumns.getContentUri(), values);
        // A null Uri means the insert failed; the listener gets STATUS_UNKNOWN_ERROR.
        if (uri == null) {
            LogUtil.d(TAG, "prepareDownload error songId : " + songId + " row id : " + uri);
            onDownloadDataChanged(newEntry, DownloadStatus.STATUS_UNKNOWN_ERROR);
            return false;
        }
        // The entry takes the new row id so later updates by _id hit this row.
        long rowId = ContentUris.parseId(uri);
        LogUtil.d(TAG, "prepareDownload songId : " + songId + " row idxxx : " + rowId);
        // update the download entry
        if (newEntry != null) {
            // 修正id，所有粗实体id不一致
            newEntry.update((int) rowId, downloadUrl, newEntry.mUrlDigest, title, artist, albumTitle, singerImg, "",
                savePath, fileName, saveName, newEntry.mPostFix, now, now, 1, 0,
                status, 0, 0, false, songId);
        }
        return true;
    }

    /*
     * status update the database
     */
    public static void updateDownloadStatus(long songId, String bitrate, int status, long now) {
        // The bitrate is placed in double quotes inside the clause because no selection arguments
        // are passed.
        String whereClause = "song_id" + " = " + songId;
        whereClause = whereClause + " AND " + "bitrate" + " = \"" + bitrate + "\"";
        ContentValues values = new ContentValues();
        values.put("status", status);
        values.put("last_mod", now);
        updateDownloadStatus(values, whereClause);
    }

    /**
     * update the add music
     * @param values
     * @param where
     */
    public static void updateDownloadStatus(final ContentValues values, final String where) {
        // last_mod is always reset to the current time, so the now argument of the four-argument
        // overload is overwritten.
        values.put("last_mod", System.currentTimeMillis());
        // The update runs on DataRequestThreadPool, so the row has not changed yet when this
        // method returns.
        DataRequestThreadPool.submit(new Job() {

            @Override
            public void run() {
                mContext.getContentResolver().update(DBConfig.DownloadItemColumns.getContentUri(), values, where,
                        null);
            }
        });
    }

    /**
     * Same field mapping as prepareDownload but updates the existing row by _id, with no duplicate
     * checks and added_time left as first written.
     */
    private boolean updatePrepareDownload(DownloadEntry newEntry) {
        Music music = newEntry.mMusic;
        if (music == null)
            return false;
        String whereClause = "_id" + " = " + newEntry.getId();

        long songId = Long.parseLong(music.mId);
        String downloadUrl = newEntry.mUrl;
        String title = music.mTitle;
        String albumTitle = "";
        String artist = "";
        String singerImg = "";
        String lyricLrc = "";
        String savePath = "";
        int status = DownloadStatus.STATUS_PENDING;
        long now = System.currentTimeMillis();
        albumTitle = music.mAlbumTitle;
        artist = music.mArtist;
        savePath = DownloadHelper.DEFAULT_DL_SUBDIR;
        singerImg = music.mPicBig;
        String bitrate = music.bitrate;
        String fileName;
        if (!TextUtil.isEmpty(newEntry.mFileName)) {
            fileName = newEntry.mFileName;
        } else {
            fileName = MusicHelper.generateFileName(String.valueOf(songId), artist, albumTitle,
                    title, bitrate, null);
        }
        String saveName = MD5Util.encode(fileName);
        LogUtil.d("SongFileName", "fileName : " + fileName);
        // Generate save name
        newEntry.mFileName = fileName;
        // Update the DB
        ContentValues values = new ContentValues();
        values.put("url", downloadUrl);
        values.put("url_md", newEntry.mUrlDigest);
        values.put("album", albumTitle);
        values.put("artist", artist);
        values.put("singer_img", singerImg);
        values.put("track_title", title);
        values.put("lyric_url", lyricLrc);
        values.put("save_path", savePath);
        values.put("save_name", saveName);
        values.put("file_name", fileName);
        values.put("last_mod", now);
        values.put("status", status);
        values.put("visibility", 1);
        values.put("song_id", songId);
        values.put("bitrate", bitrate);
        values.put("file_type", music.mExclusivity);
        LogUtil.e(TAG, "FileType" + ":" + music.mExclusivity);

        if (11 == music.mExclusivity) {
            newEntry.mPostFix = "cache";
        }

        values.put("postfix", newEntry.mPostFix);

        int rows = mContext.getContentResolver().update(DBConfig.DownloadItemColumns.getContentUri(), values,
                whereClause, null);
        // Zero updated rows means the placeholder row is gone; the listener gets
        // STATUS_UNKNOWN_ERROR and the entry is not queued.
        if (rows <= 0) {
            LogUtil.d(TAG, "updatePrepareDownload error songId : " + songId + " rows: " + rows);
            onDownloadDataChanged(newEntry, DownloadStatus.STATUS_UNKNOWN_ERROR);
            return false;
        }
        long rowId = newEntry.getId();
        LogUtil.d(TAG, "prepareDownload songId : " + songId + " row idxxx : " + rowId);
        // update the download entry
        if (newEntry != null) {
            // 修正id，所有粗实体id不一致
            newEntry.update((int) rowId, downloadUrl, newEntry.mUrlDigest, title, artist, albumTitle, singerImg, "",
                savePath, fileName, saveName, newEntry.mPostFix, now, now, 1, 0,
                status, 0, 0, false, songId);
        }
        return true;
    }

    /**
     * 添加一个歌曲下载
     */
    public synchronized void addDownload(long songId, String bitrate, String urlDigest) {
        // A null file name makes prepareDownload or updatePrepareDownload generate one.
        addDownload(null, songId, bitrate, urlDigest);
    }

    /**
     * 添加一个歌曲下载
     */
    public synchronized void addDownload(String fileName, long songId, String bitrate, String urlDigest) {
        // Looks only in the thread manager's map, not the table, to decide between requeueing and
        // a new download.
        DownloadEntry downloadedEntry = getDownloadEntry(songId, bitrate);
        if (downloadedEntry != null) {
            LogUtil.d(TAG, " mDownloadStatus = " + downloadedEntry.mDownloadStatus);
            switch (downloadedEntry.mDownloadStatus) {
                case DownloadStatus.STATUS_SUCCESS:
                case DownloadStatus.STATUS_ALREADY_EXIST: {
                    // in case : the file might be removed
                    String sFileName = downloadedEntry.getSavePath() + File.separator + downloadedEntry.getFileName() + "." + downloadedEntry.getPostFix();
                    LogUtil.d(TAG, "name = " + sFileName + "bitrate = " + downloadedEntry.bitrate);
                    File downloadFile = new File(sFileName);
                    // For a finished entry whose file is gone, the row and entry are deleted and
                    // the song is fetched again from scratch.
                    if (!downloadFile.exists()) {
                        // delete the downloadedEntry
                        deleteDownload(songId, downloadedEntry.bitrate);
                        // re-download it
                        newDownload(fileName, songId, bitrate, urlDigest);
                        return;
                    } else {
                        // The file is still there, so nothing is queued and the listener is told
                        // it already exists.
                        onDownloadDataChanged(downloadedEntry, DownloadStatus.STATUS_ALREADY_EXIST);
                        return;
                    }

                }
                case DownloadStatus.STATUS_UNDOWNLOADED:
                    LogUtil.d(TAG, "error in the status of STATUS_UNDOWNLOADED");
                    return;
                // A pending entry whose isPending flag is false has no break and falls into the
                // running case; it returns only if isRunning is set, otherwise it is requeued
                // below.
                case DownloadStatus.STATUS_PENDING: {
                    if (downloadedEntry.isPending) {
                        LogUtil.d(TAG, "the entry id= (" + songId + ")is pending ");
                        return;
                    }
                }
                case DownloadStatus.STATUS_RUNNING: {
                    if (downloadedEntry.isRunning) {
                        LogUtil.d(TAG, "the entry id= (" + songId + ")is running ");
                        return;
                    }
                    break;
                }
                // Metadata was never fetched for this entry, so it is fetched again and written
                // into the existing row.
                case DownloadStatus.STATUS_PENDING_NET:
                    getMusicAsync(downloadedEntry, songId, bitrate, urlDigest, true);
                    return;
                // Any other status, such as paused or failed, breaks out and is requeued as
                // pending below.
                default:
                    break;
            }
            // update the database
            updateDownloadStatus(songId, bitrate, DownloadStatus.STATUS_PENDING, System.currentTimeMillis());
            // Listener is told before the entry is queued and chooseToStart is called.
            onDownloadDataChanged(downloadedEntry, DownloadStatus.STATUS_PENDING);
            mThreadManager.addPendingEntry(downloadedEntry);
            mThreadManager.chooseToStart();
        } else {
            // No existing entry: metadata is fetched first and the row is inserted only once it
            // arrives.
            newDownload(fileName, songId, bitrate, urlDigest);
        }
    }

    /**
     * 添加一个歌曲下载
     */
    public synchronized void addDownload(String fileName, long songId, String title, String artist, String albumTitle,
        String bitrate, String urlDigest) {
        // Same flow as the four-argument overload, but a new song gets a placeholder row from the
        // given title, artist and album before metadata is fetched.
        DownloadEntry downloadedEntry = getDownloadEntry(songId, bitrate);
        if (downloadedEntry != null) {
            LogUtil.d(TAG, " mDownloadStatus = " + downloadedEntry.mDownloadStatus);
            switch (downloadedEntry.mDownloadStatus) {
                case DownloadStatus.STATUS_SUCCESS:
                case DownloadStatus.STATUS_ALREADY_EXIST: {
                    // in case : the file might be removed
                    String sFileName = downloadedEntry.getSavePath() + File.separator + downloadedEntry.getFileName() + "." + downloadedEntry.getPostFix();
                    LogUtil.d(TAG, "name = " + sFileName + "bitrate = " + downloadedEntry.bitrate);
                    File downloadFile = new File(sFileName);
                    if (!downloadFile.exists()) {
                        // delete the downloadedEntry
                        deleteDownload(songId, downloadedEntry.bitrate);
                        // re-download it
                        newDownload(fileName, songId, bitrate, urlDigest);
                        return;
                    } else {
                        onDownloadDataChanged(downloadedEntry, DownloadStatus.STATUS_ALREADY_EXIST);
                        return;
                    }

                }
                case DownloadStatus.STATUS_UNDOWNLOADED:
                    LogUtil.d(TAG, "error in the status of STATUS_UNDOWNLOADED");
                    return;
                case DownloadStatus.STATUS_PENDING: {
                    if (downloadedEntry.isPending) {
                        LogUtil.d(TAG, "the entry id= (" + songId + ")is pending ");
                        return;
                    }
                }
                case DownloadStatus.STATUS_RUNNING: {
                    if (downloadedEntry.isRunning) {
                        LogUtil.d(TAG, "the entry id= (" + songId + ")is running ");
                        return;
                    }
                    break;
                }
                case DownloadStatus.STATUS_PENDING_NET:
                    getMusicAsync(downloadedEntry, songId, bitrate, urlDigest, true);
                    return;
                default:
                    break;
            }
            // update the database
            updateDownloadStatus(songId, bitrate, DownloadStatus.STATUS_PENDING, System.currentTimeMillis());
            onDownloadDataChanged(downloadedEntry, DownloadStatus.STATUS_PENDING);
            mThreadManager.addPendingEntry(downloadedEntry);
            mThreadManager.chooseToStart();
        } else {
            // Unlike the re-download after a missing file above, which uses the overload without
            // title, artist or album, this path writes the placeholder row.
            newDownload(fileName, songId, title, artist, albumTitle, bitrate, urlDigest);
        }
    }

    /**
     * Add the download progress watcher
     */
    public void addListener(long songId, DownloadManager.DownloadProgressListener listener) {
        // One listener per song id: a second call replaces the first, and all bitrates of the song
        // share it.
        mDownloadListeners.put(songId, listener);
    }

    /**
     * Delete the download task
     */
    public void deleteDownload(long songId, String bitrate) {
        // Deletes the downloaded file as well.
        deleteDownload(songId, bitrate, true);
    }

    public void deleteDownload(long songId, String bitrate, boolean needDeleteFile) {
        LogUtil.i(TAG, "deleteDownload songId=" + songId);

        // Removes the row on the calling thread, unlike updateDownloadStatus, which runs its
        // update on a pool.
        String whereClause = "song_id" + " = " + songId;
        whereClause += " AND ";
        whereClause += "bitrate" + " = \"" + bitrate + "\"";

        // 删除数据库记录
        mContext.getContentResolver().delete(DBConfig.DownloadItemColumns.getContentUri(), whereClause, null);

        // The table row is deleted even when no thread manager is set.
        if (mThreadManager != null) {
            mThreadManager.deleteDownload(songId, bitrate, needDeleteFile);
        }
    }

    /**
     * @return
     */
    public List<DownloadEntry> getAllDownloadEntryInfo() {
        // 获取所有的value值
        return mThreadManager.getAllDownloadEntryInfo();
    }

    /**
     * @return
     */
    public List<DownloadEntry> getAllDownloadEntryInfoSync() {
        // The return value of the sync call is unused; the list comes from the second call made
        // after it.
        mThreadManager.getAllDownloadEntryInfoSync();
        return mThreadManager.getAllDownloadEntryInfo();
    }

    /**
     *
     * @param songId
     * @param bitrate
     * @return
     */
    public DownloadEntry getDownloadEntry(long songId, String bitrate) {
        // Looks only in the thread manager's in-memory map.
        return mThreadManager.getDownloadEntry(songId, bitrate);
    }

    /**
     * callback
     * @param downloadInfo
     */
    public void onDownloadDataChanged(DownloadEntry downloadInfo, int status) {
        // Listeners are keyed by song id alone, so the bitrate is passed along for the listener to
        // tell versions apart; with no listener the event is dropped.
        if (downloadInfo == null) {
            LogUtil.d(TAG, "onDownloadDataChanged downloadInfo == null");
            return;
        }
        LogUtil.d(TAG, "onDownloadDataChanged songId=" + downloadInfo.mMusicId);
        DownloadManager.DownloadProgressListener download = mDownloadListeners.get(downloadInfo.mMusicId);
        if (download != null) {
            download.onDownloadStatusChanged(downloadInfo.mMusicId, downloadInfo.bitrate, status);
        }
    }

    /**
     * progress changed
     * @param downloadInfo
     */
    public void onDownloadProgressChanged(DownloadEntry downloadInfo) {
        // Sends the entry's current and total bytes; mTotalBytes is the size parsed in
        // onGetMusicImp.
        if (downloadInfo == null) {
            LogUtil.d(TAG, "onDownloadProgressChanged downloadInfo == null");
            return;
        }
        DownloadManager.DownloadProgressListener download = mDownloadListeners.get(downloadInfo.mMusicId);
        if (download != null) {
            download.onDownloadProgressChanged(downloadInfo.mMusicId, downloadInfo.bitrate, downloadInfo.mCurrentBytes,
                    downloadInfo.mTotalBytes);
        }
    }

    /**
     * Forwarded only to the listener registered for this song id.
     */
    public void onScanCompleted(DownloadEntry downloadInfo) {
        if (downloadInfo == null) {
            LogUtil.d(TAG, "onScanCompleted downloadInfo == null");
            return;
        }
        LogUtil.d(TAG, "onScanCompleted songId=" + downloadInfo.mMusicId);
        DownloadManager.DownloadProgressListener download = mDownloadListeners.get(downloadInfo.mMusicId);
        if (download != null) {
            download.onScanCompleted(downloadInfo.mMusicId, downloadInfo.bitrate);
        }
    }

    /**
     * pause
     * @param songId
     * @param bitrate
     */
    public void pauseDownload(long songId, String bitrate) {
        // The table and the listener are updated only when the thread manager accepted the pause.
        LogUtil.d(TAG, "pauseDownload songId : " + songId + " bitrate = " + bitrate);
        // do pause
        if (mThreadManager == null || !mThreadManager.pauseDownload(songId, bitrate))
            return;

        // The current byte count is saved so a resumed download can continue from it.
        DownloadEntry existEntry = getDownloadEntry(songId, bitrate);
        LogUtil.d(TAG, "entry.mCurrentBytes:" + existEntry.mCurrentBytes);
        ContentValues entryValue = new ContentValues();
        entryValue.put("status", DownloadStatus.STATUS_RUNNING_PAUSED);
        // 更新紧列的下载大小
        entryValue.put("current_bytes", Long.valueOf(existEntry.mCurrentBytes));
        // The extra status = RUNNING condition leaves rows with any other status unchanged in the
        // table, while the listener below is still told the download is paused.
        String where = "song_id" + " = " + songId;
        where += " AND " + "bitrate" + " = \"" + bitrate + "\"";
        where += " AND " + "status" + " = " + DownloadStatus.STATUS_RUNNING;
        updateDownloadStatus(entryValue, where);
        // callback
        DownloadManager.DownloadProgressListener download = mDownloadListeners.get(songId);
        // Reports straight from songId rather than through onDownloadDataChanged, which needs an
        // entry.
        if (download != null) {
            download.onDownloadStatusChanged(songId, bitrate, DownloadStatus.STATUS_RUNNING_PAUSED);
        }

    }

    /**
     * Link change receiver
     */
    public void registerReceiver() {
        // Guarded so the receiver is registered at most once; it listens for connectivity change
        // broadcasts.
        if (mDownloadReceiver == null) {
            mDownloadReceiver = new DownloadReceiver();
            IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            mContext.registerReceiver(mDownloadReceiver, filter);
        }
    }

    /**
     * Remove the progress watcher
     */
    public void removeListener(long songId) {
        // The removed listener is returned so a handler-based listener can be detached below.
        DownloadManager.DownloadProgressListener listener = mDownloadListeners.remove(songId);
        // reports already posted for this song are dropped too
        if (listener instanceof DownloadManager.HandlerDownloadProgressListener) {
            ((DownloadManager.HandlerDownloadProgressListener) listener).listener = null;
        }
    }

    /**
     * Continue to download
     */
    public void resumeDownload(long songId, String bitrate) {
        // Does nothing unless the thread manager accepted the resume.
        if (mThreadManager == null || !mThreadManager.resumeDownload(songId, bitrate))
            return;
        DownloadEntry entry = getDownloadEntry(songId, bitrate);
        // An empty URL means metadata was never fetched, as with a placeholder row, so it is
        // fetched into the existing row; otherwise the entry is requeued directly.
        if (TextUtil.isEmpty(entry.mUrl)) {
            LogUtil.i(TAG, "resumeDownload, getMusicAsync");
            updateDownloadStatus(songId, bitrate, DownloadStatus.STATUS_PENDING_NET, System.currentTimeMillis());
            onDownloadDataChanged(entry, DownloadStatus.STATUS_PENDING_NET);
            getMusicAsync(entry, songId, bitrate, entry.mUrlDigest, true);
        } else {
            LogUtil.i(TAG, "resumeDownload, addPendingEntry");
            updateDownloadStatus(songId, bitrate, DownloadStatus.STATUS_PENDING, System.currentTimeMillis());
            onDownloadDataChanged(entry, DownloadStatus.STATUS_PENDING);
            mThreadManager.addPendingEntry(entry);
            mThreadManager.chooseToStart();
        }

    }

    /**
     * set maximal downloading size
     */
    public void setMaxDownloadingSize(int maxSize) {
        // Ignored while no thread manager exists.
        if (mThreadManager == null)
            return;
        mThreadManager.setMaxDownloadingSize(maxSize);
    }

    /**
     * Set the thread manager
     */
    public void setThreadManager() {
        // Idempotent; must be called before addDownload, the get methods and trim-free paths that
        // use mThreadManager.
        if (mThreadManager == null) {
            mThreadManager = new DownloadThreadManager(mContext);
        }
    }

    /**
     * Deletes the oldest rows with status 200 or more, ordered by last_mod ascending, and returns
     * their _data paths so the caller can delete the files; returns null when the query fails.
     */
    public ArrayList<String> trim(int maxRecords) {

        ArrayList<String> deleteFilePaths = new ArrayList<String>();

        Uri uri = DBConfig.DownloadItemColumns.getContentUri();
        String selection = "status >= 200";
        Cursor cursor = mContext.getContentResolver().query(uri,
                new String[] { "_id", "_data" }, selection, null,
                "last_mod");
        if (cursor == null) {// null cursor
            LogUtil.d(TAG, "++++null cursor in trimDatabase ");
            return null;
        }
        LogUtil.d(TAG, "++++trim cursor.getCount() : " + cursor.getCount());
        ArrayList<Long> idList = new ArrayList<Long>();
        if (cursor.moveToFirst()) {
            // Example: 10 matching rows and maxRecords 3 give numDelete 7, but the size check
            // below stops after 3 ids; 5 rows and maxRecords 3 give 2 ids; with maxRecords or
            // fewer rows nothing is removed.
            int numDelete = cursor.getCount() - maxRecords;
            int columnId = cursor.getColumnIndexOrThrow("_id");
            int columnData = cursor.getColumnIndexOrThrow("_data");

            for (; numDelete > 0; numDelete--) {
                idList.add(cursor.getLong(columnId));
                deleteFilePaths.add(cursor.getString(columnData));
                // Caps one call at maxRecords deletions even when more rows are surplus.
                if (idList.size() >= maxRecords) {
                    break;
                }
                if (!cursor.moveToNext()) {
                    break;
                }
            }
        }
        if (cursor != null)
            cursor.close();
        LogUtil.d(TAG, "+++trimDatabase,delete size;" + idList.size());

        // Builds a clause such as "_id IN(4,9,12)" from the collected ids.
        StringBuilder sb = new StringBuilder();
        if (idList.size() > 0) {
            sb.append("_id");
            sb.append(" IN(");
            for (int i = 0; i < idList.size(); i++) {
                sb.append(idList.get(i));

                if (i != idList.size() - 1) {
                    sb.append(",");
                }
            }
            sb.append(")");
            LogUtil.d(TAG, "+++trimDatabase,sql:" + sb.toString());
            // Deletes on the calling thread; the returned paths line up with the deleted ids.
            mContext.getContentResolver().delete(DBConfig.DownloadItemColumns.getContentUri(), sb.toString(), null);
        }
        return deleteFilePaths;
    }

    /**
     * remove the Receiver
     */
    public void unregisterReceiver() {
        // Resetting the field to null lets registerReceiver register a new receiver later.
        if (mDownloadReceiver != null) {
            mContext.unregisterReceiver(mDownloadReceiver);
            mDownloadReceiver = null;
        }
    }
}
