/*
 * Keeps the app's own audio table in step with the platform media store from a background service.
 * Each sync queries the media store's music rows, keeps only rows whose files exist, derives
 * folder and genre columns, and diffs the result against an in-memory snapshot of the audio table
 * to get added, deleted and updated lists. Those lists drive writes to the audio table and its
 * title, album, artist, folder and genre key tables, to playlists and play history, to the
 * net-audio table and to the search index, after which the snapshot is reloaded. All sync and
 * download work runs as messages on one HandlerThread; repeated requests collapse through a 300 ms
 * delay, and the keep-alive alarm is re-armed after each piece of work. The snapshot and the
 * key-id caches are shared by these messages, and onCreate queues the init message first so they
 * are loaded before the first media sync.
 */
package com.mitara.music.data;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.CursorWindowAllocationException;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.os.RemoteException;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.util.LongSparseArray;

import com.mitara.music.MusicBackupAgent;
import com.mitara.music.SmartisanApplication;
import com.mitara.music.data.base.BaseContentProvider;
import com.mitara.music.entity.ShareFolder;
import com.mitara.music.entity.Track;
import com.mitara.music.fileobserver.FileScannerService;
import com.mitara.music.utils.BucketHelper;

import app.cloud.sync.CloudSyncer;
import app.data.downloaditem.DownloadItemContract;
import app.data.downloaditem.DownloadItemCursor;
import app.data.downloaditem.DownloadItemQuery;
import app.data2.ShareHelper2;
import com.mitara.music.cloudservice.Impl.AiTingCloudService;
import app.music.util.StorageUtils;
import com.ixderex.music.download.DownloadEntry;
import com.ixderex.music.download.DownloadStatus;
import app.cloud.sync.SyncStateManager;
import app.data.bucket.BucketKeyContract;
import app.data.netaudio.AudioNetContract;
import app.data.netaudio.AudioNetQuery;
import app.database.albumkey.AlbumKeyColumns;
import app.database.artistkey.ArtistKeyColumns;
import app.database.audio.AudioColumns;
import app.database.audio.AudioQuery;
import app.database.locale.LanguageConstants;
import app.database.locale.SortKey;
import app.music.util.CursorUtils;
import app.music.util.LongUtils;
import app.music.util.MediaStoreHelper;
import app.music.util.MusicUtils2;
import app.music.util.PrefUtils;
import app.playlist.provider.PlaylistColumns;
import app.playlist.provider.PlaylistHistoryColumns;
import app.playlist.provider.PlaylistHistoryQuery;
import app.playlist.provider.PlaylistQuery;
import app.titlekey.provider.TitleKeyColumns;
import music.genre.GenreColumns;
import music.core.app.search.SearchIndex;
import music.core.app.util.DeviceUtils;
import music.core.app.util.MusicUtils;
import app.music.util.StorageUtils;
import music.core.app.util.TextHelper;
import music.core.app.util.UserDataHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Started service whose work all runs on its ServiceHandler; onBind returns null, so other
 * components reach it only through startService intents, for example via startWithAction, and
 * onStartCommand turns each action into a queued message.
 */
public class SyncService extends Service {

    private static final String TAG = "SyncService";

    /**
     * Authority of the app's own provider; every applyBatch on the audio, key, playlist, history
     * and net tables goes through it, while media store deletes use the "media" authority instead.
     */
    private static final String AUTHORITY = "com.mitara.music.data.provider";

    /**
     * Message codes for ServiceHandler. Each request method posts its code only when none is
     * already queued, so a burst of requests collapses into a single run of the work.
     */
    private static final int MSG_SYNC_MEDIA = 4;
    private static final int MSG_KEEP_ACTIVE = 5;
    private static final int MSG_SYNC_DOWNLOAD = 6;
    private static final int MSG_BEGIN_DOWNLOAD = 7;
    private static final int MSG_INIT = 8;
    private static final int MSG_SYNC_USER_DATA = 9;
    private static final int MSG_SYNC_STATE = 10;

    // SQLite limits the number of host parameters in a single statement
    private static final int SQL_VARIABLE_LIMIT = 999;

    /**
     * Set in onCreate and read by the static query helper and by several instance methods; it
     * stays null when onCreate stops early, which onStartCommand checks before doing anything.
     */
    public static Context sContext;
    /**
     * Absolute paths resolved once at class load; RINGTONES_SELECTION matches any media row whose
     * path starts with the ringtones folder, because the trailing % turns LIKE into a prefix
     * match.
     */
    public static final String MUSIC_DIR = StorageUtils.getPathFor("/Music/");
    public static final String RINGTONES_DIR = StorageUtils.getPathFor("/Ringtones/");
    public static final String RINGTONES_SELECTION = "_data LIKE '" + SyncService.RINGTONES_DIR + "%' ";
    /**
     * Column list for the media store query, each column aliased to the audio table's name.
     * date_modified becomes column_1, and the bucket and genre columns carry copies of _id and
     * _data so the cursor has those column names until buildBucketCursor computes their values.
     */
    public static final String[] MEDIA_PROJECTION;
    /**
     * Columns read back from the app's audio table to form the snapshot; the same names as the
     * media projection without mime_type and the repeated _data, so rows from both sides can be
     * compared field by field.
     */
    public static final String[] BACKUP_PROJECTION;
    /**
     * Copied from the application's debug flag at class load; it gates Logger.log output.
     */
    public static final boolean DEBUG;
    /**
     * WHERE clause for the media store query, built in the static block. It is left with one
     * parenthesis open there and closed at the end of that block, so the full clause exists before
     * queryMediaCursor first uses it.
     */
    public static StringBuilder MEDIA_SELECTION;
    /**
     * Order used by every binary search in diff; both lists must already be in this order, which
     * the _id sort of the media query and of the snapshot query provides.
     */
    public static Comparator<ContentValues> COMPARATOR;

    public AlarmManager mAlarmManager;
    /**
     * Created on first use and then reused; cancelling it before each set keeps a single pending
     * keep-alive alarm.
     */
    public PendingIntent mKeepActiveIntent;
    /**
     * Looper of the background HandlerThread; onDestroy quits it, which ends the thread.
     */
    public Looper mLooper;
    public ServiceHandler mHandler;
    /**
     * Snapshot of the audio table as it stood after the last sync, sorted by _id. It is null when
     * reading it failed, and then diff treats every media row as added and none as deleted.
     */
    public ArrayList<ContentValues> mBackedUpValues;
    /**
     * Letter indexer used by getIndex; it is assigned by the init message, so key operations
     * depend on that message having run.
     */
    public LanguageConstants mIndexer;
    /**
     * Only the user-data message reads it; it is assigned in onCreate, before any start command
     * can queue that message.
     */
    public CloudSyncer mCloudSyncer;
    /**
     * Caches from a media store id (album, artist, folder hash, genre hash) to the row id of its
     * key row in the provider; a missing entry means a key insert is still needed. loadKeyIds
     * fills them from the snapshot and the apply methods extend them from batch results.
     */
    public LongSparseArray<Long> mAlbumKeyIds = new LongSparseArray<>();
    public LongSparseArray<Long> mArtistKeyIds = new LongSparseArray<>();
    public LongSparseArray<Long> mBucketKeyIds = new LongSparseArray<>();
    public LongSparseArray<Long> mGenreKeyIds = new LongSparseArray<>();
    /**
     * Album id to 0 or 1 from isCompilation, computed once per album while adding rows and copied
     * into column_3 of each row of that album.
     */
    public LongSparseArray<Long> mAlbumCompilations = new LongSparseArray<>();
    /**
     * Filled by findUpdated with the snapshot row for each updated id, so insertKeys can compare
     * an updated row's new title with its old one.
     */
    public LongSparseArray<ContentValues> mOldValuesById = new LongSparseArray<>();
    /**
     * In this code it only ever holds the key "Null": the genre id shared by every row whose genre
     * name is blank or "Null".
     */
    public HashMap<String, Long> mGenreNameIds = new HashMap<>();
    /**
     * Its Handler is bound to the looper of the thread that constructs the service, and each
     * change only requests a delayed sync, so the sync itself still runs on the background thread.
     */
    public ContentObserver mObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            app.music.util.Logger.debug("SyncService ContentObserver onChange");
            super.onChange(selfChange);
            requestMediaSync();
        }
    };

    static {
        String ringtonePattern = "" + RINGTONES_DIR + "%' ";
        MEDIA_PROJECTION = new String[]{"_id AS _id", "_data AS _data", "_size AS _size", "_id AS bucket_id",
                "_data AS bucket_display_name", "date_added AS date_added", "title AS title", "duration AS duration",
                "artist_id AS artist_id", "artist AS artist", "composer AS composer", "album_id AS album_id",
                "album AS album", "_id AS genre_id", "_data AS genre_name", "track AS track", "year AS year",
                "album_artist AS album_artist", "mime_type", "date_modified AS column_1", "_data AS _data"};
        BACKUP_PROJECTION = new String[]{"_id", "_data", "_size", "bucket_id", "bucket_display_name", "date_added",
                "title", "duration", "artist_id", "artist", "composer", "album_id", "album", "genre_id",
                "genre_name", "track", "year", "album_artist", "column_1"};
        DEBUG = SmartisanApplication.debugMode;
        // Reads as: under the ringtones folder, or music or podcast rows that lie in a cloud music
        // folder, under MUSIC_DIR or above 700000 bytes, whose mime type is the custom type or any
        // audio type, whose path is not an .ogg file and not empty, and whose album is not
        // Recorder.
        MEDIA_SELECTION = new StringBuilder().append(RINGTONES_SELECTION).append("OR").append(" (").append(" (")
                .append("is_music").append(" = 1 OR ")
                .append("is_podcast").append(" = 1 )").append(" AND ").append(" (").append("_data").append(" LIKE ")
                .append("'").append("%").append("/smartisan/music/cloud/").append("%' OR ").append("_data")
                .append(" LIKE ").append("'").append(MUSIC_DIR).append("%' OR ").append("_size").append(" > ").append("700000")
                .append(" ) AND ( ").append("mime_type").append(" = ").append("'").append("audio/x-mitara-cua")
                .append("'").append(" OR ").append("mime_type").append(" LIKE ").append("'").append("audio/%")
                .append("'").append(" )").append(" AND ").append("_data").append(" NOT LIKE ").append("'%.ogg'")
                .append(" AND ").append("_data").append(" NOT LIKE ").append("''").append(" AND ").append("album")
                .append(" NOT LIKE ").append("'Recorder'");
        // orders rows by id, then by path
        COMPARATOR = new Comparator<ContentValues>() {
            @Override
            public int compare(ContentValues values, ContentValues otherValues) {
                Long id = values.getAsLong("_id");
                Long otherId = otherValues.getAsLong("_id");
                int compareTo;
                // A null id on either side counts as equal, which leaves the order to the paths.
                if (id != null && otherId != null) {
                    compareTo = id.compareTo(otherId);
                } else {
                    compareTo = 0;
                }
                if (compareTo == 0) {
                    String path = values.getAsString("_data");
                    String otherPath = otherValues.getAsString("_data");
                    // Empty paths sort before non-empty ones; for two rows with id 7 and paths ""
                    // and "/a.mp3" the result is -1, and two empty paths compare equal.
                    if (TextUtils.isEmpty(path) && TextUtils.isEmpty(otherPath)) {
                        return 0;
                    }
                    if (TextUtils.isEmpty(path)) {
                        return -1;
                    }
                    if (TextUtils.isEmpty(otherPath)) {
                        return 1;
                    }
                    return path.compareTo(otherPath);
                }
                return compareTo;
            }
        };
        Uri.parse("content://media/external/audio/albumart");
        // Appends the closing parenthesis of the group opened after OR; on devices that do not
        // skip the extra filter one more empty-path test comes before it.
        if (DeviceUtils.skipsExtraFilter()) {
            MEDIA_SELECTION.append(" )");
        } else {
            MEDIA_SELECTION.append(" AND ").append("_data").append(" NOT LIKE ").append("''").append(" )");
        }
    }

    /**
     * Arms a one-shot alarm 900000 ms, that is 15 minutes, of elapsed realtime ahead, which
     * broadcasts the keep-active action. ELAPSED_REALTIME does not wake a sleeping device, so the
     * broadcast may come later.
     */
    public final void scheduleKeepActive() {
        if (mKeepActiveIntent == null) {
            mKeepActiveIntent = PendingIntent.getBroadcast(this, 0, new Intent("com.mitara.music.KEEP_ACTIVE"), 0);
        }
        long triggerAt = SystemClock.elapsedRealtime() + 900000L;
        // Cancelling first moves an existing alarm to the new time instead of leaving an earlier
        // one armed.
        mAlarmManager.cancel(mKeepActiveIntent);
        mAlarmManager.set(AlarmManager.ELAPSED_REALTIME, triggerAt, mKeepActiveIntent);
    }

    /**
     * Runs one full sync on the handler thread. Pending backup rows are first written into the
     * media store so the query below already returns the restored tags; then the media rows are
     * read, diffed against mBackedUpValues, and the three lists are applied in the order below.
     */
    public final void syncMedia() {
        if (getBackupAudioCount() > 0) {
            app.music.util.Logger.debug("SyncService updateMediaProviderForBackup success:" + updateMediaProviderForBackup());
        }
        Cursor cursor = null;
        try {
            Cursor mediaCursor = queryMediaCursor();
            app.music.util.Logger.debug("SyncService MediaProvider count:"
                    + (mediaCursor != null ? Integer.valueOf(mediaCursor.getCount()) : "null"));
            // buildBucketCursor closes mediaCursor itself, so only its result needs closing in
            // finally.
            cursor = buildBucketCursor(mediaCursor);
            if (cursor != null) {
                cursor.moveToFirst();
            }
            // diff reads from the first row and always returns non-null added, deleted and updated
            // lists, which the following steps index without checks.
            HashMap<String, ArrayList<ContentValues>> map = diff(cursor, this.mBackedUpValues);
            // Playlists and play history follow the diff before the audio table changes, using the
            // ids of the snapshot rows.
            updatePlaylistRecords(map.get("deleted"), map.get("updated"));
            // Must come before updateAudioDatabase so that inserted rows already carry the
            // corrected date.
            fixDateAdded(map.get("added"));
            updateAudioDatabase(map);
            MusicBackupAgent.restoreOldData(this); // play counts of a restored backup, now that the songs are in
            notifyChangedPaths(map);
            // Rows that the app itself flagged deleted=1 are purged only after the insert and
            // update steps.
            removeDeletedTracks();
            removeFromAudioNetDb(map.get("deleted"));
            // The snapshot is reloaded from the audio table rather than patched from the map, so
            // the next diff starts from what was actually written.
            refreshBackedUpValues(map);
            MusicBackupAgent.requestBackup(this);
            ShareFolder.newRefreshFolder().call();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Posts MSG_SYNC_MEDIA 300 ms ahead unless one is already queued, so observer callbacks during
     * a media scan collapse into one sync. A message that is being handled is no longer queued, so
     * a request during a sync queues the next one.
     */
    public final void requestMediaSync() {
        if (!mHandler.hasMessages(MSG_SYNC_MEDIA)) {
            Message message = mHandler.obtainMessage(MSG_SYNC_MEDIA);
            mHandler.sendMessageDelayed(message, 300L);
        }
    }

    /**
     * Purges rows of the audio table flagged deleted=1: they leave playlists and history, the
     * media store's files table, the disk and finally the audio table. readValues and readTracks
     * each rewind the cursor to the first row, so both see every row.
     */
    public final void removeDeletedTracks() {
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(AudioColumns.CONTENT_URI, null, "deleted =1", null, null);
            ArrayList<ContentValues> list;
            HashSet<Track> set;
            if (cursor != null && cursor.moveToFirst()) {
                list = readValues(cursor);
                set = readTracks(cursor);
            } else {
                list = null;
                set = null;
            }
            if (list != null && !list.isEmpty()) {
                updatePlaylistRecords(list, null);
                deleteFromMediaStore(this, set);
                deleteFiles(set);
                // Uses the same selection as the query above, so only the flagged rows are
                // removed.
                getContentResolver().delete(AudioColumns.CONTENT_URI, "deleted =1", null);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Same coalescing as requestMediaSync; both MSG_SYNC_DOWNLOAD and MSG_BEGIN_DOWNLOAD end in
     * beginDownload.
     */
    public final void requestSyncDownload() {
        if (!mHandler.hasMessages(MSG_SYNC_DOWNLOAD)) {
            Message message = mHandler.obtainMessage(MSG_SYNC_DOWNLOAD);
            mHandler.sendMessageDelayed(message, 300L);
        }
    }

    /**
     * Same coalescing pattern for MSG_SYNC_STATE.
     */
    public final void requestSyncState() {
        if (!mHandler.hasMessages(MSG_SYNC_STATE)) {
            Message message = mHandler.obtainMessage(MSG_SYNC_STATE);
            mHandler.sendMessageDelayed(message, 300L);
        }
    }

    /**
     * Writes tags from restored backup rows, the V1 rows whose is_restore_success is still NULL,
     * into the matching media store rows, then marks each applied row with is_restore_success=1 so
     * it leaves the pending set that getBackupAudioCount counts.
     */
    public final boolean updateMediaProviderForBackup() {
        app.music.util.Logger.debug("SyncService updateMediaProviderForBackup ... ");
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        ContentResolver contentResolver = sContext.getContentResolver();
        ArrayList<ContentValues> backupValuesList = new ArrayList<>();
        ArrayList<ContentValues> mediaValuesList = new ArrayList<>();
        boolean success = false;
        Cursor cursor = null;
        try {
            // The static helper returns null instead of throwing when the query fails, which
            // leaves both lists empty.
            cursor = query(AudioColumns.V1_CONTENT_URI, null, "is_restore_success IS NULL", null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    ContentValues backupValues = new ContentValues();
                    ContentValues mediaValues = new ContentValues();
                    String path = cursor.getString(cursor.getColumnIndex("_data"));
                    String title = cursor.getString(cursor.getColumnIndex("title"));
                    String artist = cursor.getString(cursor.getColumnIndex("artist"));
                    String album = cursor.getString(cursor.getColumnIndex("album"));
                    String genre = cursor.getString(cursor.getColumnIndex("genre_name"));
                    int track = cursor.getInt(cursor.getColumnIndex("track"));
                    int year = cursor.getInt(cursor.getColumnIndex("year"));
                    String albumArtist = cursor.getString(cursor.getColumnIndex("album_artist"));
                    backupValues.put("_data", path);
                    backupValues.put("title", title);
                    backupValues.put("artist", artist);
                    backupValues.put("album", album);
                    backupValues.put("genre_name", genre);
                    backupValues.put("track", Integer.valueOf(track));
                    // A year of 0 is left out of both value sets, so the existing year is not
                    // overwritten with 0.
                    if (year != 0) {
                        backupValues.put("year", Integer.valueOf(year));
                    }
                    backupValues.put("album_artist", albumArtist);
                    // The media store copy uses the column name genre instead of genre_name; the
                    // genre is also written through the media store's genres table further down.
                    mediaValues.put("_data", path);
                    mediaValues.put("title", title);
                    mediaValues.put("artist", artist);
                    mediaValues.put("album", album);
                    mediaValues.put("genre", genre);
                    mediaValues.put("track", Integer.valueOf(track));
                    if (year != 0) {
                        mediaValues.put("year", Integer.valueOf(year));
                    }
                    mediaValues.put("album_artist", albumArtist);
                    backupValuesList.add(backupValues);
                    mediaValuesList.add(mediaValues);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            app.music.util.Logger.error(TAG, "updateMediaProviderForBackup error e: " + e.toString());
            e.printStackTrace();
            return false;
        } finally {
            CursorUtils.closeQuietly(cursor);
        }
        // The backup list and the media list are filled together, so the same index refers to the
        // same restored track in both.
        int size = backupValuesList.size();
        if (size > 0) {
            int updateNums = 0;
            int backupNums = 0;
            for (int index = 0; index < backupValuesList.size(); index++) {
                ContentValues mediaValues = mediaValuesList.get(index);
                String path = mediaValues.getAsString("_data");
                String genre = mediaValues.getAsString("genre");
                // A row without a path is skipped and counts as neither updated nor marked, which
                // makes the overall result false.
                if (!TextUtils.isEmpty(path)) {
                    Cursor mediaCursor = null;
                    int updated = 0;
                    try {
                        mediaCursor = contentResolver.query(uri, new String[]{"_id"}, "_data=?",
                                new String[]{path}, null);
                        // Only the first media row with exactly this path is updated; a path the
                        // media store does not know leaves updated at 0.
                        if (mediaCursor != null && mediaCursor.moveToFirst()) {
                            long audioId = mediaCursor.getLong(mediaCursor.getColumnIndex("_id"));
                            Uri audioUri = ContentUris.withAppendedId(uri, audioId);
                            updated = contentResolver.update(audioUri, mediaValues, null, null);
                            MediaStoreHelper.removeOldGenres(audioId, contentResolver);
                            app.music.util.Logger.debug("updateMediaProviderForBackup genre:" + genre
                                    + " result:" + MediaStoreHelper.setGenre(genre, audioId));
                        }
                    } catch (Exception e) {
                        app.music.util.Logger.error("updateMediaProviderForBackup error:" + e.toString());
                        e.printStackTrace();
                    } finally {
                        CursorUtils.closeQuietly(mediaCursor);
                    }
                    // The backup row is marked only after its media row changed, so unmatched
                    // paths stay pending and are tried again on the next sync.
                    if (updated > 0) {
                        updateNums++;
                        ContentValues backupValues = backupValuesList.get(index);
                        backupValues.put("is_restore_success", Integer.valueOf(1));
                        int update = contentResolver.update(AudioColumns.V1_CONTENT_URI, backupValues, "_data=?",
                                new String[]{path});
                        if (update > 0) {
                            backupNums++;
                        }
                        app.music.util.Logger.debug("updateMediaProviderForBackup path:" + path + " backupNum:" + update);
                    }
                }
            }
            app.music.util.Logger.debug("updateMediaProviderForBackup count:" + size + " updateNums:" + updateNums
                    + " backupNums:" + backupNums);
            // Success needs every pending row both applied and marked; for example 3 pending rows
            // of which 2 paths match give updateNums 2 and false. With no pending rows it also
            // returns false.
            if (size == updateNums && size == backupNums) {
                success = true;
            }
        }
        return success;
    }

    /**
     * Sets up the background thread and queues the first work. The messages are handled in send
     * order, so MSG_INIT loads the indexer, the snapshot and the key caches before the first media
     * sync and the first download pass.
     */
    @Override
    public void onCreate() {
        Logger.log(TAG, "--------------DatabaseSyncService is created------------------");
        // Without an application object the service stops at once; sContext then stays null, and
        // later start commands return START_NOT_STICKY.
        if (SmartisanApplication.getApplication() == null) {
            stopSelf();
            return;
        }
        sContext = this;
        // Background-priority thread; every message, and with it all database work here, runs on
        // it one at a time.
        HandlerThread thread = new HandlerThread("SyncService", Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        mLooper = thread.getLooper();
        mHandler = new ServiceHandler(mLooper);
        mAlarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Message initMessage = mHandler.obtainMessage(MSG_INIT);
        mHandler.sendMessage(initMessage);
        Message syncMessage = mHandler.obtainMessage(MSG_SYNC_MEDIA);
        mHandler.sendMessage(syncMessage);
        Message downloadMessage = mHandler.obtainMessage(MSG_SYNC_DOWNLOAD);
        this.mCloudSyncer = CloudSyncer.getInstance();
        mHandler.sendMessage(downloadMessage);
        // Both the media audio URI and the files object URI are observed with their descendants,
        // so a change to a single row also triggers a sync.
        registerObserver(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
        registerObserver(Uri.parse("content://media/external/object"));
        // The file observer hands changed audio files to the media scanner, whose changes reach us above.
        startService(new Intent(this, FileScannerService.class));
    }

    @Override
    public void onDestroy() {
        // Quitting the looper ends the HandlerThread; messages still queued on it are dropped.
        Logger.log(TAG, "--------------MusicSyncService is destroyed------------------");
        super.onDestroy();
        Looper looper = mLooper;
        if (looper != null) {
            looper.quit();
        }
    }

    /**
     * Maps each intent action to its request method. A null intent, which the system passes when
     * it restarts a sticky service, triggers a media sync; the keep-active and start-service
     * actions only keep the service started.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Null only when onCreate stopped early, so nothing is queued and the system is asked not
        // to restart the service.
        if (sContext == null) {
            return START_NOT_STICKY;
        }
        if (intent == null) {
            requestMediaSync();
        } else {
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                Logger.log(TAG, "empty intent action.");
            } else if (action.equals("com.mitara.music.SYNC_DOWNLOAD")) {
                requestSyncDownload();
            } else if (action.equals("com.mitara.music.BEGIN_DOWNLOAD")) {
                requestBeginDownload();
            } else if (action.equals("com.mitara.music.SYNC_SUCCESSFUL_STATE")) {
                requestSyncState();
            } else if (action.equals("com.mitara.music.SYNC_USER_DATA")) {
                requestUserDataSync();
            } else if (action.equals("com.mitara.music.SYNC_MEDIA")) {
                requestMediaSync();
            } else if (action.equals(Intent.ACTION_MEDIA_SCANNER_FINISHED)) {
                requestMediaSync();
            } else if (!action.equals("com.mitara.music.KEEP_ACTIVE")
                    && !action.equals("com.mitara.music.START_SERVICE")) {
                Logger.log(TAG, "unknown intent action. " + action);
            }
        }
        return START_STICKY;
    }

    public final void requestUserDataSync() {
        if (!mHandler.hasMessages(MSG_SYNC_USER_DATA)) {
            Message message = mHandler.obtainMessage(MSG_SYNC_USER_DATA);
            mHandler.sendMessageDelayed(message, 300L);
        }
    }

    public final void requestBeginDownload() {
        if (!mHandler.hasMessages(MSG_BEGIN_DOWNLOAD)) {
            Message message = mHandler.obtainMessage(MSG_BEGIN_DOWNLOAD);
            mHandler.sendMessageDelayed(message, 300L);
        }
    }

    /**
     * Hands the queued rows of download_item (state 2) to the downloader. Its callbacks write the
     * progress back; a finished file moves to its album's folder under smartisan/music/cloud, where
     * the lists look for it, and the row turns 8 (done) or 16 (failed).
     */
    public final void beginDownload() {
        final ContentResolver resolver = getContentResolver();
        final com.ixderex.music.download.DownloadManager downloader = com.ixderex.music.download.DownloadManager.getInstance(this);
        // Columns are read by index below: 0 the id, 1 the title, 2 the album, 3 the role blob.
        Cursor cursor = resolver.query(DownloadItemContract.DOWNLOAD_ITEM_URI, new String[]{"_id", "title", "album", "pureview_roles"},
                "download_state = ?", new String[]{"2"}, null);
        while (cursor != null && cursor.moveToNext()) {
            // Title and album are copied into finals because the listener runs later, after the
            // cursor has moved on or been closed.
            final String title = cursor.getString(1);
            final String album = cursor.getString(2);
            // One listener per song id; it is removed once the download ends in success or
            // failure, while intermediate statuses leave it registered.
            downloader.addDownloadListener(cursor.getLong(0), new com.ixderex.music.download.DownloadManager.DownloadProgressListener() {
                @Override
                public void onDownloadStatusChanged(long songId, String bitrate, int status) {
                    ContentValues values = new ContentValues();
                    // An already existing download is handled like a fresh one: the downloaded
                    // file is still moved into place.
                    if (status == DownloadStatus.STATUS_SUCCESS || status == DownloadStatus.STATUS_ALREADY_EXIST) {
                        DownloadEntry entry = downloader.getDownloadEntryInfo(songId, bitrate);
                        File file = new File(entry.getSavePath(), entry.getFileName() + "." + entry.getPostFix());
                        // The folder is the album name with leading dots stripped, under the first
                        // storage root's cloud folder; the file name is the song id, an underscore
                        // and the sanitised title, so id 42, title Song and postfix mp3 give
                        // 42_Song.mp3.
                        File dir = new File(StorageUtils.getStorageDirs("/smartisan/music/cloud/")[0], MusicUtils2.stripLeadingDots(album));
                        File target = new File(dir, songId + "_" + MusicUtils2.sanitizeFileName(title) + "." + entry.getPostFix());
                        // The move counts only when the folder exists or can be made and the
                        // rename succeeds; otherwise the row is set to 16 and no path or size is
                        // stored.
                        boolean moved = (dir.isDirectory() || dir.mkdirs()) && file.renameTo(target);
                        values.put("download_state", moved ? 8 : 16);
                        if (moved) {
                            values.put("progress", 100);
                            values.put("file_path", target.getPath());
                            values.put("_size", target.length());
                            // Scanning the moved file adds it to the media store, which the
                            // observer then turns into a media sync that adds it to the library
                            // and to its playlist.
                            MediaScannerConnection.scanFile(SyncService.this, new String[]{target.getPath()}, null, null);
                        }
                    } else if (status >= DownloadStatus.STATUS_BAD_REQUEST) {
                        values.put("download_state", 16);
                    } else {
                        return;
                    }
                    downloader.deleteDownloadListener(songId);
                    resolver.update(DownloadItemContract.DOWNLOAD_ITEM_URI, values, "_id = ?", new String[]{String.valueOf(songId)});
                }

                @Override
                public void onDownloadProgressChanged(long songId, String bitrate, long currentBytes, long totalBytes) {
                    ContentValues values = new ContentValues();
                    values.put("current_size", currentBytes);
                    values.put("total_size", totalBytes);
                    // Percent done by integer division: 512 of 2048 bytes gives 25, and an unknown
                    // total of 0 gives 0 instead of dividing by zero.
                    values.put("progress", totalBytes > 0 ? currentBytes * 100 / totalBytes : 0);
                    resolver.update(DownloadItemContract.DOWNLOAD_ITEM_URI, values, "_id = ?", new String[]{String.valueOf(songId)});
                }

                @Override
                public void onScanCompleted(long songId, String path) {
                }
            });
            // the download quality picked, as far as the song's roles allow it
            byte[] roles = cursor.getBlob(3);
            // Rows without a role blob fall back to the downloader's default bitrate; otherwise
            // the quality level read from the blob is looked up in the quality-to-bitrate table.
            String bitrate = roles == null ? com.ixderex.music.download.DownloadManager.DEFAULT_DOWNLOAD_BITRATE
                    : AiTingCloudService.qualityCodeToBitrate.get(ShareHelper2.getQualityLevel(roles, false));
            downloader.addDownload(cursor.getLong(0), bitrate, com.ixderex.music.onlinedata.MusicManager.TYPE_DOWNLOAD);
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Adds to the key-id caches from the snapshot rows, mapping each media album, artist, folder
     * and genre id to the key row id stored with it; a missing media id maps under 0. It also
     * records once the genre id of the first row whose genre name is blank or "Null" as the shared
     * "Null" genre.
     */
    public final void loadKeyIds() {
        ArrayList<ContentValues> backedUpValues = this.mBackedUpValues;
        if (backedUpValues != null) {
            for (ContentValues values : backedUpValues) {
                Long albumId = values.getAsLong("album_id");
                long genreId = 0L;
                mAlbumKeyIds.put(albumId == null ? 0L : albumId.longValue(), values.getAsLong("album_key_id"));
                Long artistId = values.getAsLong("artist_id");
                mArtistKeyIds.put(artistId == null ? 0L : artistId.longValue(), values.getAsLong("artist_key_id"));
                Long bucketId = values.getAsLong("bucket_id");
                mBucketKeyIds.put(bucketId == null ? 0L : bucketId.longValue(), values.getAsLong("bucket_key_id"));
                Long genreIdValue = values.getAsLong("genre_id");
                if (genreIdValue != null) {
                    genreId = genreIdValue;
                }
                mGenreKeyIds.put(genreId, values.getAsLong("genre_key_id"));
                String genreName = values.getAsString("genre_name");
                // Named genres are skipped, and so is every row once "Null" has an id, so the
                // first unnamed row's id is the one kept.
                if (!TextUtils.isEmpty(genreName) && !genreName.equalsIgnoreCase("Null")
                        || mGenreNameIds.containsKey("Null")) {
                    continue;
                }
                mGenreNameIds.put("Null", genreId);
            }
        }
    }

    /**
     * Reads the whole audio table in BACKUP_PROJECTION sorted by _id, which keeps the snapshot in
     * COMPARATOR order.
     */
    public final Cursor queryBackupCursor() {
        return query(AudioColumns.CONTENT_URI, BACKUP_PROJECTION, null, null, "_id");
    }

    /**
     * Counts V1 rows still waiting to be written into the media store; a failed query gives 0.
     */
    public final int getBackupAudioCount() {
        app.music.util.Logger.debug("SyncService getBackupAudioCount ... ");
        Cursor cursor = null;
        try {
            cursor = query(AudioColumns.V1_CONTENT_URI, null, "is_restore_success IS NULL", null, null);
            if (cursor == null) {
                return 0;
            }
            return cursor.getCount();
        } finally {
            CursorUtils.closeQuietly(cursor);
        }
    }

    /**
     * Music rows from the media store that match MEDIA_SELECTION, sorted by _id. A non-empty
     * result is replaced by a copy holding only rows whose file exists; an empty or null result is
     * returned as is.
     */
    public final Cursor queryMediaCursor() {
        Cursor cursor = query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MEDIA_PROJECTION,
                MEDIA_SELECTION.toString(), null, "_id");
        return cursor != null && cursor.moveToFirst() ? filterExistingFiles(cursor) : cursor;
    }

    /**
     * Entry point for other components; a null context does nothing, and onStartCommand decides
     * what the action queues.
     */
    public static void startWithAction(Context context, String action) {
        if (context != null) {
            Intent intent = new Intent();
            intent.setClass(context, SyncService.class);
            intent.setAction(action);
            context.startService(intent);
        }
    }

    // titleRows holds the rows of list that the title operations were built for, in the same order
    public final void applyTitleOperations(ContentResolver resolver, ArrayList<ContentValues> list,
            ArrayList<ContentValues> titleRows, ArrayList<ContentProviderOperation> operations)
            throws RemoteException, OperationApplicationException {
        // The title batch is applied last in insertKeys, so the album, artist, folder and genre
        // caches are already filled for every row here. results holds one entry per title insert
        // and is empty when no title needed one.
        ContentProviderResult[] results = resolver.applyBatch(AUTHORITY, operations);
        // Without title inserts only the album, artist and genre key ids are copied; folder key
        // ids, ringtone buckets and the compilation flag are not handled in this branch.
        if (results.length == 0) {
            for (ContentValues values : list) {
                long albumId = LongUtils.unboxOrZero(values.getAsLong("album_id"));
                values.put("album_key_id", mAlbumKeyIds.get(albumId));
                long artistId = LongUtils.unboxOrZero(values.getAsLong("artist_id"));
                values.put("artist_key_id", mArtistKeyIds.get(artistId));
                fillGenreKeyId(values);
            }
        } else {
            int next = 0;
            for (int i = 0; i < list.size(); i++) {
                ContentValues values = list.get(i);
                // Walks list and titleRows together, matching by identity: for list A, B, C and
                // titleRows A, C, A gets results[0], B nothing and C results[1]. This needs
                // titleRows in list order, which insertKeys keeps.
                Uri uri = next < titleRows.size() && titleRows.get(next) == values ? results[next++].uri : null;
                if (uri != null) {
                    values.put("title_key_id", Long.valueOf(ContentUris.parseId(uri)));
                }
                long albumId = LongUtils.unboxOrZero(values.getAsLong("album_id"));
                values.put("album_key_id", mAlbumKeyIds.get(albumId));
                long artistId = LongUtils.unboxOrZero(values.getAsLong("artist_id"));
                values.put("artist_key_id", mArtistKeyIds.get(artistId));
                long bucketId = LongUtils.unboxOrZero(values.getAsLong("bucket_id"));
                values.put("bucket_key_id", mBucketKeyIds.get(bucketId));
                fillGenreKeyId(values);
                // Registers the row's folder as a ringtone bucket when that feature applies to it.
                addRingtoneBucket(values, bucketId);
                // Absent for albums that isCompilation never checked, in which case column_3 is
                // not written for the row.
                Long compilation = mAlbumCompilations.get(albumId);
                if (compilation != null) {
                    values.put("column_3", compilation);
                }
            }
        }
    }

    // files under this root take their modification date as the added date
    public final void fixDateAdded(ArrayList<ContentValues> list) {
        // Without a root nothing changes. For rows under it, date_added becomes column_1, the
        // media store's modification date; a file modified at 100 and added at 200 gets 100.
        String root = StorageUtils.getMediaRwRoot();
        if (TextUtils.isEmpty(root)) {
            return;
        }
        for (ContentValues values : list) {
            Long dateModified = values.getAsLong("column_1");
            String path = values.getAsString("_data");
            if (dateModified != null && path != null && path.startsWith(root)) {
                values.put("date_added", dateModified);
            }
        }
    }

    // copies the rows with a path, deriving bucket and genre columns for each of them
    public final Cursor buildBucketCursor(Cursor cursor) {
        try {
            // Null or empty input gives null; the input cursor is closed in finally in every case,
            // so callers must not use it afterwards.
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            int columnCount = cursor.getColumnCount();
            String[] columnNames = cursor.getColumnNames();
            MatrixCursor result = new MatrixCursor(columnNames);
            do {
                String path = cursor.getString(cursor.getColumnIndex("_data"));
                // Rows with no path, or whose path contains one specific downloaded model file,
                // are left out of the copy.
                if (TextUtils.isEmpty(path) || path.contains("sogousdk/download/model_0911.awb")) {
                    continue;
                }
                MatrixCursor.RowBuilder builder = result.newRow();
                for (int i = 0; i < columnCount; i++) {
                    String columnName = cursor.getColumnName(i);
                    Object value = CursorUtils.readColumn(cursor.getType(i), cursor, i);
                    // The placeholder bucket columns from the query are not copied; their real
                    // values are written right after _data instead.
                    boolean isBucketName = TextUtils.equals(columnName, "bucket_display_name");
                    boolean isBucketId = TextUtils.equals(columnName, "bucket_id");
                    if (isBucketName || isBucketId) {
                        continue;
                    }
                    builder.add(columnName, value);
                    if (!TextUtils.equals(columnName, "_data")) {
                        continue;
                    }
                    String data = (String) value;
                    // Folder name and id come from the path: /sdcard/Music/Pop/a.mp3 gives parent
                    // /sdcard/Music/Pop and name Pop, and the id is the hash of the lower-cased
                    // parent, so case variants of one folder share an id.
                    String parent = data.substring(0, data.lastIndexOf('/'));
                    String bucketName = parent.substring(parent.lastIndexOf('/') + 1);
                    builder.add("bucket_display_name", bucketName);
                    builder.add("bucket_id", Long.valueOf(parent.toLowerCase(java.util.Locale.ROOT).hashCode())); // the media store's bucket_id, which the playlist page compares
                    // The genre comes from the media store's per-track genres table: the first
                    // genre name, or an empty name when there is none. genre_id is the name's
                    // hash, so no genre gives "".hashCode(), which is 0.
                    Uri genresUri = MediaStore.Audio.Genres.getContentUriForAudioId("external",
                            cursor.getInt(cursor.getColumnIndex("_id")));
                    Cursor genreCursor = null;
                    try {
                        genreCursor = getContentResolver()
                                .query(genresUri, new String[]{"name"}, null, null, null);
                        String genre = "";
                        if (genreCursor != null && genreCursor.getCount() > 0 && genreCursor.moveToFirst()) {
                            String name = genreCursor.getString(genreCursor.getColumnIndex("name"));
                            if (name != null) {
                                genre = name;
                            }
                            builder.add("genre_name", genre);
                            builder.add("genre_id", Integer.valueOf(genre.hashCode()));
                        } else {
                            builder.add("genre_name", "");
                            builder.add("genre_id", Integer.valueOf("".hashCode()));
                        }
                    } catch (CursorWindowAllocationException e) {
                        e.printStackTrace();
                    } finally {
                        if (genreCursor != null) {
                            genreCursor.close();
                        }
                    }
                }
            } while (cursor.moveToNext());
            return result;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * Copies one column into values by the cursor's reported type: integers as Long, floats as
     * Float, strings, blobs, or an explicit null, so a null column still appears as a key.
     */
    public static void putColumn(ContentValues values, Cursor cursor, int index) {
        String columnName = cursor.getColumnName(index);
        int type = cursor.getType(index);
        if (type != Cursor.FIELD_TYPE_NULL) {
            if (type != Cursor.FIELD_TYPE_INTEGER) {
                if (type != Cursor.FIELD_TYPE_FLOAT) {
                    if (type != Cursor.FIELD_TYPE_STRING) {
                        if (type == Cursor.FIELD_TYPE_BLOB) {
                            values.put(columnName, cursor.getBlob(index));
                        }
                    } else {
                        values.put(columnName, cursor.getString(index));
                    }
                } else {
                    values.put(columnName, Float.valueOf(cursor.getFloat(index)));
                }
            } else {
                values.put(columnName, Long.valueOf(cursor.getLong(index)));
            }
        } else {
            values.putNull(columnName);
        }
    }

    /**
     * Delete on the audio table for the ids from start to start+count; callers keep count at most
     * SQL_VARIABLE_LIMIT, so the IN list stays within SQLite's host-parameter limit.
     */
    public final ContentProviderOperation buildAudioDeleteOperation(long[] ids, int start, int count) {
        ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(AudioColumns.CONTENT_URI);
        long[] range = new long[count];
        System.arraycopy(ids, start, range, 0, count);
        AudioQuery selection = new AudioQuery();
        selection.whereIdIn(range);
        builder.withSelection(selection.getSelection(), selection.getSelectionArgs());
        return builder.build();
    }

    /**
     * Resolver query through sContext that logs and returns null on any exception instead of
     * throwing; it needs onCreate to have set sContext.
     */
    public static Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        Cursor cursor;
        try {
            cursor = sContext.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
        } catch (Exception e) {
            e.printStackTrace();
            app.music.util.Logger.debug("SyncService ContentObserver getCursor error", e);
            cursor = null;
        }
        return cursor;
    }

    /**
     * Copies every row whose _data file exists into a MatrixCursor, reading each column by its
     * type, and wraps that in a MergeCursor; the source cursor is closed in every case. For 10
     * rows with 2 missing files the result has 8 rows in the same order.
     */
    public final Cursor filterExistingFiles(Cursor cursor) {
        try {
            int count = cursor.getCount();
            cursor.moveToFirst();
            String[] columnNames = cursor.getColumnNames();
            MatrixCursor result = new MatrixCursor(columnNames);
            int length = columnNames.length;
            for (int i = 0; i < count; i++) {
                cursor.moveToPosition(i);
                String path = cursor.getString(cursor.getColumnIndex("_data"));
                if (new File(path).exists()) {
                    MatrixCursor.RowBuilder builder = result.newRow();
                    for (int column = 0; column < length; column++) {
                        builder.add(CursorUtils.readColumn(cursor.getType(column), cursor, column));
                    }
                }
            }
            return new MergeCursor(new Cursor[]{result});
        } finally {
            cursor.close();
        }
    }

    /**
     * Applies the artist inserts and caches each new key id under the matching artist id;
     * results[i] belongs to ids[i] because insertKeys appends both lists together. An empty id
     * list skips the batch.
     */
    public final void applyArtistOperations(ContentResolver resolver, ArrayList<ContentProviderOperation> operations,
            ArrayList<Long> ids) throws RemoteException, OperationApplicationException {
        if (ids != null && ids.size() != 0) {
            ContentProviderResult[] results = resolver.applyBatch(AUTHORITY, operations);
            for (int i = 0; i < results.length; i++) {
                Uri uri = results[i].uri;
                if (uri != null) {
                    long parseId = ContentUris.parseId(uri);
                    Long id = ids.get(i);
                    mArtistKeyIds.put(id, parseId);
                }
            }
        }
    }

    /**
     * One Track per row with its _id and path, for deleting the rows' media store entries and
     * files.
     */
    public final HashSet<Track> readTracks(Cursor cursor) {
        HashSet<Track> set = new HashSet<>();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                Track track = new Track();
                track.setTrackId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
                track.setPath(cursor.getString(cursor.getColumnIndexOrThrow("_data")));
                set.add(track);
            } while (cursor.moveToNext());
        }
        return set;
    }

    public final void addTitleKeyOperation(ArrayList<ContentProviderOperation> operations, ContentValues values) {
        addKeyOperation(operations, values.getAsString("title"), "title_key_cn", "title_index_cn", "title_key",
                "title_index", TitleKeyColumns.CONTENT_URI);
    }

    /**
     * Artists are keyed by album_artist when it is set, otherwise by artist.
     */
    public final void addArtistKeyOperation(ArrayList<ContentProviderOperation> operations, ContentValues values) {
        String albumArtist = values.getAsString("album_artist");
        addKeyOperation(operations, TextUtils.isEmpty(albumArtist) ? values.getAsString("artist") : albumArtist,
                "artist_key_cn", "artist_index_cn", "artist_key", "artist_index", ArtistKeyColumns.CONTENT_URI);
    }

    /**
     * Mirrors the diff into playlists and play history: deleted ids are removed from both in
     * chunks, and each updated row's title, album, artist, ids, album artist and path are copied
     * onto entries with the same _id. Each part announces its change by broadcast.
     */
    public final void updatePlaylistRecords(ArrayList<ContentValues> deleted, ArrayList<ContentValues> updated) {
        int i = 0;
        int deletedCount;
        if (deleted == null) {
            deletedCount = 0;
        } else {
            deletedCount = deleted.size();
        }
        if (deletedCount > 0) {
            Long[] ids = new Long[deletedCount];
            for (int index = 0; index < deletedCount; index++) {
                ids[index] = deleted.get(index).getAsLong("_id");
            }
            deleteFromPlaylists(ids);
            Intent intent = new Intent("com.mitara.music.delete_song");
            sContext.sendBroadcast(intent);
        }
        int updatedCount;
        if (updated == null) {
            updatedCount = 0;
        } else {
            updatedCount = updated.size();
        }
        if (updatedCount > 0) {
            ArrayList<ContentProviderOperation> historyOperations = new ArrayList<>();
            ArrayList<ContentProviderOperation> playlistOperations = new ArrayList<>();
            new MusicProvider();
            Uri playlistUri = BaseContentProvider.buildUri(PlaylistColumns.CONTENT_URI, false);
            new MusicProvider();
            Uri historyUri = BaseContentProvider.buildUri(PlaylistHistoryColumns.CONTENT_URI, false);
            long[] ids = new long[updatedCount];
            for (; i < updatedCount; i++) {
                ContentValues values = updated.get(i);
                // A row without _id is written as 0, both in the selection and in the broadcast
                // ids.
                long id = ids[i] = LongUtils.unboxOrZero(values.getAsLong("_id"));
                ContentValues recordValues = new ContentValues();
                recordValues.put("title", values.getAsString("title"));
                recordValues.put("album", values.getAsString("album"));
                recordValues.put("artist", values.getAsString("artist"));
                recordValues.put("album_id", values.getAsLong("album_id"));
                recordValues.put("artist_id", values.getAsLong("artist_id"));
                recordValues.put("album_artist", values.getAsString("album_artist"));
                recordValues.put("_data", values.getAsString("_data"));
                ContentProviderOperation.Builder historyBuilder = ContentProviderOperation.newUpdate(historyUri);
                ContentProviderOperation.Builder playlistBuilder = ContentProviderOperation.newUpdate(playlistUri);
                String selection = "_id = " + id;
                historyOperations.add(historyBuilder.withSelection(selection, null).withValues(recordValues).build());
                playlistOperations.add(playlistBuilder.withSelection(selection, null).withValues(recordValues).build());
            }
            if (updatedCount > 0) {
                try {
                    // History goes first, then playlists, as two separate batches; an exception in
                    // the first skips the second.
                    sContext.getContentResolver().applyBatch(AUTHORITY, historyOperations);
                    sContext.getContentResolver().applyBatch(AUTHORITY, playlistOperations);
                } catch (RemoteException e) {
                    e.printStackTrace();
                } catch (OperationApplicationException e) {
                    e.printStackTrace();
                } finally {
                    // The update broadcast is sent in finally, so receivers refresh even when a
                    // batch threw.
                    Intent intent = new Intent("UPDATE_PLAYLIST_AND_HISTORY");
                    intent.putExtra("UPDATE_IDS", ids);
                    sContext.sendBroadcast(intent);
                }
            }
        }
    }

    /**
     * Deletes each track's row from the media store's files table by id in one batch on the
     * "media" authority; an empty set makes no call, and failures are only printed.
     */
    public final void deleteFromMediaStore(Context context, HashSet<Track> set) {
        Uri contentUri = MediaStore.Files.getContentUri("external");
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        for (Track track : set) {
            operations.add(ContentProviderOperation.newDelete(ContentUris.withAppendedId(contentUri, track.getTrackId()))
                    .build());
        }
        try {
            if (operations.size() > 0) {
                context.getContentResolver().applyBatch("media", operations);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sort key of the text; null or empty text is passed through unchanged.
     */
    public static String toSortKey(String text) {
        return !TextUtils.isEmpty(text) ? SortKey.toSortKey(text) : text;
    }

    public final void refreshBackedUpValues(HashMap<String, ArrayList<ContentValues>> map) {
        ArrayList<ContentValues> added = map.get("added");
        ArrayList<ContentValues> deleted = map.get("deleted");
        ArrayList<ContentValues> updated = map.get("updated");
        ArrayList<ContentValues> backedUpValues = this.mBackedUpValues;
        // The map only feeds this log line; the snapshot itself is reread below.
        Logger.log(TAG,
                "BackedUpValues : " + (backedUpValues != null ? backedUpValues.size() : 0) + ",addedSize =="
                + (added != null ? added.size() : 0)
                + ",deletedSize ==" + (deleted != null ? deleted.size() : 0) + ",updateSize =="
                + (updated != null ? updated.size() : 0));
        // Reloads the whole snapshot from the audio table; a failed read makes it null.
        this.mBackedUpValues = backupValues();
    }

    public static void deleteFiles(HashSet<Track> set) {
        for (Track track : set) {
            deleteFile(track);
        }
    }

    /**
     * A null track is ignored; otherwise the file at the track's path is deleted when it exists.
     */
    public static void deleteFile(Track track) {
        if (track == null) {
            return;
        }
        File file = new File(track.getPath());
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Normalises blank or any-case "null" to "Null", so "NULL" and "" both give "Null" and
     * isChanged treats them as the same genre.
     */
    public final String getGenreName(ContentValues values) {
        String genreName = values.getAsString("genre_name");
        return TextUtils.isEmpty(genreName) || genreName.equalsIgnoreCase("Null") ? "Null" : genreName;
    }

    /**
     * Snapshot rows with no COMPARATOR match in current. A null snapshot gives an empty list, and
     * a null current makes every snapshot row deleted.
     */
    public final ArrayList<ContentValues> findDeleted(ArrayList<ContentValues> backedUp,
            ArrayList<ContentValues> current) {
        ArrayList<ContentValues> result = new ArrayList<>();
        if (backedUp != null) {
            for (ContentValues values : backedUp) {
                if (current != null && Collections.binarySearch(current, values, COMPARATOR) >= 0) {
                    continue;
                }
                result.add(values);
            }
        }
        return result;
    }

    /**
     * Sends the paths and ids of added and updated rows to the search index; the id goes through
     * its string form, so Long and Integer values both parse.
     */
    public final void notifyChangedPaths(HashMap<String, ArrayList<ContentValues>> map) {
        List<String> paths = new ArrayList<>();
        List<Long> ids = new ArrayList<>();
        ArrayList<ContentValues> changed = new ArrayList<>();
        changed.addAll(map.get("added"));
        changed.addAll(map.get("updated"));
        for (ContentValues values : changed) {
            paths.add((String) values.get("_data"));
            ids.add(Long.valueOf(Long.parseLong(String.valueOf(values.get("_id")))));
        }
        SearchIndex.getInstance().update(paths, ids);
    }

    /**
     * Watches the URI and its descendants with the shared observer.
     */
    public final void registerObserver(Uri uri) {
        getContentResolver().registerContentObserver(uri, true, mObserver);
    }

    /**
     * Splits ids into chunks of 999: 2500 ids make two full chunks starting at 0 and 999 and a
     * rest of 502 starting at 1998.
     */
    public final void deleteFromPlaylists(Long... ids) {
        int length = ids.length;
        if (length > 0) {
            int batches = length / SQL_VARIABLE_LIMIT;
            int rest = length % SQL_VARIABLE_LIMIT;
            for (int batch = 0; batch < batches; batch++) {
                deletePlaylistRange(ids, batch * SQL_VARIABLE_LIMIT, SQL_VARIABLE_LIMIT);
            }
            if (rest != 0) {
                deletePlaylistRange(ids, batches * SQL_VARIABLE_LIMIT, rest);
            }
        }
    }

    /**
     * One ContentValues per row, starting from the first, holding every column via putColumn; a
     * null or empty cursor gives an empty list.
     */
    public final ArrayList<ContentValues> readValues(Cursor cursor) {
        ArrayList<ContentValues> list = new ArrayList<>();
        if (cursor != null && cursor.moveToFirst()) {
            int columnCount = cursor.getColumnCount();
            do {
                ContentValues values = new ContentValues();
                for (int i = 0; i < columnCount; i++) {
                    putColumn(values, cursor, i);
                }
                list.add(values);
            } while (cursor.moveToNext());
        }
        return list;
    }

    /**
     * Deletes one chunk of ids from both playlists and play history.
     */
    public final void deletePlaylistRange(Long[] ids, int start, int count) {
        Long[] range = new Long[count];
        System.arraycopy(ids, start, range, 0, count);
        PlaylistQuery deleter = new PlaylistQuery();
        deleter.whereIdIn(range);
        deleter.delete(sContext, false);
        new PlaylistHistoryQuery().whereIdIn(range).delete(sContext, false);
    }

    /**
     * Applied to each row before insert or update: a blank genre name becomes "Null", genre_id is
     * stored as a Long with 0 when missing, and genre_key_id comes from the cache, null when no
     * key is known.
     */
    public final void fillGenreKeyId(ContentValues values) {
        if (TextUtils.isEmpty(values.getAsString("genre_name"))) {
            values.put("genre_name", "Null");
        }
        long genreId = LongUtils.unboxOrZero(values.getAsLong("genre_id"));
        values.put("genre_id", Long.valueOf(genreId));
        values.put("genre_key_id", mGenreKeyIds.get(genreId));
    }

    /**
     * Applies the diff to the audio table: deletes, then inserts with their keys, then updates. It
     * returns true only when rows were added and all of them inserted, and marks the data as
     * initialised even after a failure.
     */
    public final boolean updateAudioDatabase(HashMap<String, ArrayList<ContentValues>> map) {
        boolean success = false;
        try {
            ContentResolver contentResolver = sContext.getContentResolver();
            ArrayList<ContentValues> deleted = map.get("deleted");
            int deletedSize = deleted.size();
            // Each chunk deletes the same ids from the audio table and the net table, and all
            // chunks go in one batch.
            if (deletedSize > 0) {
                int batches = deletedSize / SQL_VARIABLE_LIMIT;
                int rest = deletedSize % SQL_VARIABLE_LIMIT;
                long[] ids = new long[deletedSize];
                for (int index = 0; index < deletedSize; index++) {
                    Long id = deleted.get(index).getAsLong("_id");
                    ids[index] = id == null ? 0L : id;
                }
                ArrayList<ContentProviderOperation> operations = new ArrayList<>();
                for (int batch = 0; batch < batches; batch++) {
                    int start = batch * SQL_VARIABLE_LIMIT;
                    ContentProviderOperation audioOperation = buildAudioDeleteOperation(ids, start, SQL_VARIABLE_LIMIT);
                    ContentProviderOperation netOperation = buildNetDeleteOperation(ids, start, SQL_VARIABLE_LIMIT);
                    operations.add(audioOperation);
                    operations.add(netOperation);
                }
                if (rest != 0) {
                    int start = batches * SQL_VARIABLE_LIMIT;
                    ContentProviderOperation audioOperation = buildAudioDeleteOperation(ids, start, rest);
                    ContentProviderOperation netOperation = buildNetDeleteOperation(ids, start, rest);
                    operations.add(audioOperation);
                    operations.add(netOperation);
                }
                if (!operations.isEmpty()) {
                    contentResolver.applyBatch(AUTHORITY, operations);
                }
            }
            ArrayList<ContentValues> added = map.get("added");
            int addedSize = added.size();
            if (addedSize > 0) {
                // Key rows must exist before the bulk insert, because insertKeys writes their ids
                // into the added rows.
                insertKeys(contentResolver, added, addedSize, false);
                int bulkInsert = contentResolver.bulkInsert(AudioColumns.CONTENT_URI,
                        added.toArray(new ContentValues[addedSize]));
                success = bulkInsert == addedSize;
                if (!success) {
                    Logger.log(TAG, "updateAudioDatabase ... add fail");
                }
            } else {
                success = false;
            }
            if (addedSize > 0) {
                List<String> paths = new ArrayList<>();
                List<Long> ids = new ArrayList<>();
                for (ContentValues values : added) {
                    Long albumId = values.getAsLong("album_id");
                    Long artistId = values.getAsLong("artist_id");
                    Long bucketId = values.getAsLong("bucket_id");
                    if (albumId != null && artistId != null && bucketId != null) {
                        paths.add(values.getAsString("_data"));
                        ids.add(values.getAsLong("_id"));
                    }
                }
                // Links each added path to its media id in the net table.
                updateAudioNetDb(paths, ids);
                // a song downloaded into a playlist joins it once its file is in the library
                DownloadItemQuery downloads = new DownloadItemQuery();
                // Only download rows tied to a playlist are read; a row joins its playlist when
                // its file_path equals an added path, using that path's media id.
                downloads.whereGreaterThan("playlist_id", 0);
                DownloadItemCursor row = downloads.query(contentResolver, new String[]{"file_path", "playlist_id"});
                while (row != null && row.moveToNext()) {
                    int i = paths.indexOf(row.getString(0));
                    if (i >= 0) {
                        MusicUtils2.addToPlaylist(new long[]{ids.get(i)}, row.getPlaylistId());
                    }
                }
                CursorUtils.closeQuietly(row);
            }
            ArrayList<ContentValues> updated = map.get("updated");
            int updatedSize = updated.size();
            if (updatedSize > 0) {
                // Updated rows get new key inserts for all their keys, then each row is written by
                // its _id.
                insertKeys(contentResolver, updated, updatedSize, true);
                for (ContentValues values : updated) {
                    String[] selectionArgs = {values.getAsString("_id")};
                    contentResolver.update(AudioColumns.CONTENT_URI, values, "_id = ?", selectionArgs);
                }
            }
            app.music.util.Logger.debug(TAG, "updateAudioDatabase deleted size:" + deletedSize + ",added size:" + addedSize
                    + ",updated size:" + updatedSize);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
        // The first pass, while the flag is still unset, switches the sync state on once; the flag
        // is then set on every pass.
        if (!PrefUtils.isDataInit(sContext)) {
            SyncStateManager.getInstance().setState(true);
        }
        PrefUtils.setDataInitFlag(sContext, true);
        return success;
    }

    public final void applyBucketOperations(ContentResolver resolver, ArrayList<ContentProviderOperation> operations,
            ArrayList<Long> ids) throws RemoteException, OperationApplicationException {
        // results[i] belongs to ids[i]; a missing folder id maps under 0.
        ContentProviderResult[] results = resolver.applyBatch(AUTHORITY, operations);
        for (int i = 0; i < results.length; i++) {
            long parseId = ContentUris.parseId(results[i].uri);
            Long id = ids.get(i);
            mBucketKeyIds.put(id == null ? 0L : id.longValue(), parseId);
        }
    }

    public final void addBucketKeyOperation(ArrayList<ContentProviderOperation> operations, ContentValues values) {
        addKeyOperation(operations, values.getAsString("bucket_display_name"), "bucket_key_cn", "bucket_index_cn",
                "bucket_key", "bucket_index", BucketKeyContract.CONTENT_URI);
    }

    /**
     * Fills per-path user data into each current row before diffing, so added and updated rows
     * carry it into the audio table. It also collects the paths marked as played.
     */
    public final void applyUserData(ArrayList<ContentValues> list) {
        HashSet<String> playedPaths = SmartisanApplication.getPlayedPaths();
        if (list != null) {
            for (ContentValues values : list) {
                String path = values.getAsString("_data");
                if (!TextUtils.isEmpty(path)) {
                    UserDataHelper.getInstance().fill(values, path);
                    if (playedPaths != null) {
                        // play_flag is read as an Integer; paths with 1 join the application's
                        // played set.
                        Integer playFlag = (Integer) values.get("play_flag");
                        if (playFlag != null && playFlag.intValue() == 1) {
                            playedPaths.add(path);
                        }
                    }
                }
            }
        }
    }

    public final void applyGenreOperations(ContentResolver resolver, ArrayList<ContentProviderOperation> operations,
            ArrayList<Long> ids) throws RemoteException, OperationApplicationException {
        // Same pairing as applyArtistOperations: results[i] gives the key id for genre id ids[i].
        ContentProviderResult[] results = resolver.applyBatch(AUTHORITY, operations);
        for (int i = 0; i < results.length; i++) {
            Uri uri = results[i].uri;
            if (uri != null) {
                long parseId = ContentUris.parseId(uri);
                Long id = ids.get(i);
                this.mGenreKeyIds.put(id, parseId);
            }
        }
    }

    /**
     * Current rows that match a snapshot row and differ in a compared field. When the
     * is_sync_play_flag preference is still unset, every matched row counts as updated so user
     * data reaches the table; the flag is set before the loop, so this happens once.
     */
    public final ArrayList<ContentValues> findUpdated(ArrayList<ContentValues> current,
            ArrayList<ContentValues> backedUp) {
        ArrayList<ContentValues> result = new ArrayList<>();
        // Cleared on each call, so it only holds the old rows of this diff's updated list.
        mOldValuesById.clear();
        SharedPreferences sharedPreferences = getSharedPreferences("smartisan_music_preferences", Context.MODE_PRIVATE);
        boolean playFlagSynced = PrefUtils.getBoolean(sharedPreferences, "is_sync_play_flag", false);
        PrefUtils.putBoolean(sharedPreferences, "is_sync_play_flag", true);
        if (current != null) {
            for (ContentValues values : current) {
                if (values != null && backedUp != null) {
                    int binarySearch = Collections.binarySearch(backedUp, values, COMPARATOR);
                    if (binarySearch >= 0) {
                        ContentValues oldValues = backedUp.get(binarySearch);
                        if (playFlagSynced && !isChanged(values, oldValues)) {
                            continue;
                        }
                        result.add(values);
                        Long id = oldValues.getAsLong("_id");
                        if (id != null) {
                            mOldValuesById.put(id, oldValues);
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Normalises the row in place before queueing a genre key insert: a blank or "Null" name
     * becomes "Null", and a missing or negative genre_id becomes 0.
     */
    public final void addGenreKeyOperation(ArrayList<ContentProviderOperation> operations, ContentValues values) {
        String genreName = values.getAsString("genre_name");
        if (TextUtils.isEmpty(genreName) || genreName.equalsIgnoreCase("Null")) {
            values.put("genre_name", "Null");
        }
        Long genreId = values.getAsLong("genre_id");
        if (genreId == null || genreId < 0L) {
            values.put("genre_id", Integer.valueOf(0));
        }
        addKeyOperation(operations, TextUtils.isEmpty(genreName) ? "Null" : genreName, "genre_key_cn",
                "genre_index_cn", "genre_key", "genre_index", GenreColumns.CONTENT_URI);
    }

    public final ContentProviderOperation buildNetDeleteOperation(long[] ids, int start, int count) {
        ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(AudioNetContract.CONTENT_URI);
        long[] range = new long[count];
        System.arraycopy(ids, start, range, 0, count);
        AudioNetQuery selection = new AudioNetQuery();
        selection.whereIdIn(range);
        builder.withSelection(selection.getSelection(), selection.getSelectionArgs());
        return builder.build();
    }

    // inserts the missing title, album, artist, bucket and genre keys, or all of them when updating
    public final void insertKeys(ContentResolver resolver, ArrayList<ContentValues> list, int count, boolean update)
            throws RemoteException, OperationApplicationException {
        ArrayList<ContentProviderOperation> titleOperations = new ArrayList<>();
        ArrayList<ContentValues> titleRows = new ArrayList<>();
        ArrayList<ContentProviderOperation> albumOperations = new ArrayList<>();
        ArrayList<ContentProviderOperation> artistOperations = new ArrayList<>();
        ArrayList<ContentProviderOperation> bucketOperations = new ArrayList<>();
        ArrayList<ContentProviderOperation> genreOperations = new ArrayList<>();
        ArrayList<Long> albumIds = new ArrayList<>();
        ArrayList<Long> artistIds = new ArrayList<>();
        ArrayList<Long> bucketIds = new ArrayList<>();
        ArrayList<Long> genreIds = new ArrayList<>();
        for (int index = 0; index < count; index++) {
            ContentValues values = list.get(index);
            long id = LongUtils.unboxOrZero(values.getAsLong("_id"));
            ContentValues oldValues = mOldValuesById.get(id);
            // Title keys are inserted for new rows and for updated rows whose old title was
            // non-null and differs; titleRows records those rows in list order for
            // applyTitleOperations.
            if (oldValues != null) {
                String oldTitle = oldValues.getAsString("title");
                if (oldTitle != null && !oldTitle.equals(values.getAsString("title"))) {
                    addTitleKeyOperation(titleOperations, values);
                    titleRows.add(values);
                }
            } else {
                addTitleKeyOperation(titleOperations, values);
                titleRows.add(values);
            }
            Long track = values.getAsLong("track");
            // Track numbers below 1000 get the disc number folded in, so disc 2, track 5 gives
            // 2005; numbers of 1000 or more are left as they are.
            if (track != null && track < 1000L) {
                String path = values.getAsString("_data");
                if (!TextUtils.isEmpty(path)) {
                    values.put("track", Long.valueOf(MusicUtils2.getDiscNumber(path) * 1000L + track.longValue()));
                }
            }
            long albumId = LongUtils.unboxOrZero(values.getAsLong("album_id"));
            // A key insert is queued when the cache has no key and none is queued yet in this
            // batch; with update set one is queued for every row, so ids can repeat.
            if (mAlbumKeyIds.get(albumId) == null && !albumIds.contains(albumId) || update) {
                albumIds.add(Long.valueOf(albumId));
                addAlbumKeyOperation(albumOperations, values);
            }
            long artistId = LongUtils.unboxOrZero(values.getAsLong("artist_id"));
            if (mArtistKeyIds.get(artistId) == null && !artistIds.contains(artistId) || update) {
                artistIds.add(Long.valueOf(artistId));
                addArtistKeyOperation(artistOperations, values);
            }
            // A NullPointerException in the folder step is logged, and the row goes on without a
            // folder key insert.
            try {
                Log.d(TAG, "newItemInfo:" + values);
                if (values.containsKey("bucket_id")) {
                    long bucketId = LongUtils.unboxOrZero(values.getAsLong("bucket_id"));
                    if (mBucketKeyIds.get(bucketId) == null && !bucketIds.contains(bucketId) || update) {
                        bucketIds.add(Long.valueOf(bucketId));
                        addBucketKeyOperation(bucketOperations, values);
                    }
                }
            } catch (NullPointerException e) {
                Log.w(TAG, "" + e);
            }
            String genreName = values.getAsString("genre_name");
            boolean empty = TextUtils.isEmpty(genreName);
            long genreId = 0L;
            Long genreIdValue;
            // Named genres keep their own id. Unnamed ones share the id kept under "Null": reused
            // when known, else this row's id becomes it, so unnamed rows with genre ids 0 and 7
            // both end up with 0.
            if (!empty && !genreName.equalsIgnoreCase("Null")) {
                genreIdValue = values.getAsLong("genre_id");
            } else if (mGenreNameIds.containsKey("Null")) {
                Long nullGenreId = mGenreNameIds.get("Null");
                genreIdValue = nullGenreId == null ? 0L : nullGenreId.longValue();
                values.put("genre_id", nullGenreId);
            } else {
                genreIdValue = values.getAsLong("genre_id");
                mGenreNameIds.put("Null", genreIdValue == null ? 0L : genreIdValue.longValue());
            }
            if (genreIdValue != null) {
                genreId = genreIdValue;
            }
            if (this.mGenreKeyIds.get(genreId) == null && !genreIds.contains(genreId) || update) {
                genreIds.add(Long.valueOf(genreId));
                addGenreKeyOperation(genreOperations, values);
            }
            // Compilation flags are computed only while adding, once per album id.
            if (!update) {
                Long albumIdValue = values.getAsLong("album_id");
                if (albumIdValue != null && mAlbumCompilations.get(albumIdValue.longValue()) == null) {
                    long compilation = isCompilation(values);
                    mAlbumCompilations.put(albumIdValue, compilation);
                }
            }
        }
        // Artist, album, folder and genre batches run before the title batch because
        // applyTitleOperations reads their caches to fill each row's key ids.
        applyArtistOperations(resolver, artistOperations, artistIds);
        applyAlbumOperations(resolver, albumOperations, albumIds);
        applyBucketOperations(resolver, bucketOperations, bucketIds);
        applyGenreOperations(resolver, genreOperations, genreIds);
        applyTitleOperations(resolver, list, titleRows, titleOperations);
    }

    public final void applyAlbumOperations(ContentResolver resolver, ArrayList<ContentProviderOperation> operations,
            ArrayList<Long> ids) throws RemoteException, OperationApplicationException {
        // Same pairing as applyArtistOperations: results[i] gives the key id for album id ids[i].
        ContentProviderResult[] results = resolver.applyBatch(AUTHORITY, operations);
        for (int i = 0; i < results.length; i++) {
            Uri uri = results[i].uri;
            if (uri != null) {
                long parseId = ContentUris.parseId(uri);
                Long id = ids.get(i);
                mAlbumKeyIds.put(id, parseId);
            }
        }
    }

    // 1 when the file's metadata marks it as part of a compilation, else 0
    public final int isCompilation(ContentValues values) {
        // Reads the compilation tag from the file at _data; a missing path gives 0 without opening
        // anything.
        String path = values.getAsString("_data");
        int compilation = 0;
        if (path != null && !TextUtils.isEmpty(path)) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(path);
                String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_COMPILATION);
                // A value parsing to 1 or more marks a compilation; a value that is not a number
                // throws NumberFormatException, an IllegalArgumentException, and leaves 0.
                if (value != null && !TextUtils.isEmpty(value) && Integer.parseInt(value) >= 1) {
                    compilation = 1;
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (Exception e) {
                app.music.util.Logger.warn(TAG,
                        "A resource was acquired at attached stack trace but never released. See java.io.Closeable for information on avoiding resource leaks.");
            } finally {
                // release runs in finally so the retriever is freed on every path; an IOException
                // from it is rethrown unchecked.
                try {
                    retriever.release();
                } catch (IOException e) {
                    throw rethrow(e);
                }
            }
            return compilation;
        }
        return 0;
    }

    /**
     * When ringtone buckets are enabled, a row under the ringtones folder adds its folder id as a
     * bucket unless the helper already has it.
     */
    public final void addRingtoneBucket(ContentValues values, long bucketId) {
        if (MusicUtils.isRingtoneBucketEnabled()) {
            String path = values.getAsString("_data");
            if (path != null && path.startsWith(RINGTONES_DIR) && !BucketHelper.getInstance(this).containsBucket(bucketId)) {
                BucketHelper.getInstance(this).addBucket(bucketId);
            }
        }
    }

    public final void addAlbumKeyOperation(ArrayList<ContentProviderOperation> operations, ContentValues values) {
        addKeyOperation(operations, values.getAsString("album"), "album_key_cn", "album_index_cn", "album_key",
                "album_index", AlbumKeyColumns.CONTENT_URI);
    }

    /**
     * Normalises the text, turns it into a sort key and takes its letter index; the same key and
     * index go into both the _cn and the plain columns of one insert on the given key table.
     */
    public final void addKeyOperation(ArrayList<ContentProviderOperation> operations, String text, String keyCnColumn,
            String indexCnColumn, String keyColumn, String indexColumn, Uri uri) {
        String key = toSortKey(TextHelper.normalize(text));
        int index = getIndex(key);
        ContentValues values = new ContentValues();
        values.put(keyCnColumn, key);
        values.put(indexCnColumn, Integer.valueOf(index));
        values.put(keyColumn, key);
        values.put(indexColumn, Integer.valueOf(index));
        operations.add(ContentProviderOperation.newInsert(uri).withValues(values).build());
    }

    public final int getIndex(String key) {
        int index;
        if (!TextUtils.isEmpty(key) && key.trim().length() > 0) {
            int i;
            for (i = 0; key.trim().charAt(i) == '\uffff'; i++) {}
            index = mIndexer.getLetterIndex(key.trim().substring(i, i + 1));
        } else {
            index = mIndexer.getLetterIndex(key);
        }
        return index;
    }

    /**
     * Reads the current rows, adds user data, then splits them against the snapshot. A row present
     * on both sides can only land in updated, and one missing from the snapshot lands in added
     * only if its album, artist and folder ids are set.
     */
    public final HashMap<String, ArrayList<ContentValues>> diff(Cursor cursor, ArrayList<ContentValues> backedUp) {
        HashMap<String, ArrayList<ContentValues>> map = new HashMap<>();
        ArrayList<ContentValues> current = readValues(cursor);
        applyUserData(current);
        ArrayList<ContentValues> deleted = findDeleted(backedUp, current);
        ArrayList<ContentValues> added = findAdded(current, backedUp);
        ArrayList<ContentValues> updated = findUpdated(current, backedUp);
        map.put("added", added);
        map.put("deleted", deleted);
        map.put("updated", updated);
        return map;
    }

    /**
     * null counts as an empty string, so null and "" are not different.
     */
    public final boolean isDifferent(String first, String second) {
        return !(first == null ? "" : first).equals(second == null ? "" : second);
    }

    /**
     * null counts as 0, so a missing year equals a year of 0.
     */
    public final boolean isDifferent(Long first, Long second) {
        return (first == null ? 0L : first.longValue()) != (second != null ? second.longValue() : 0L);
    }

    /**
     * True when the path, title, album artist, modification date, album id, artist id, year, track
     * or normalised genre differ; the checks run in that order and the first difference returns.
     */
    public final boolean isChanged(ContentValues values, ContentValues oldValues) {
        if (isDifferent(oldValues.getAsString("_data"), values.getAsString("_data"))) {
            return true;
        }
        String title = values.getAsString("title");
        String oldTitle = oldValues.getAsString("title");
        String albumArtist = values.getAsString("album_artist");
        String oldAlbumArtist = oldValues.getAsString("album_artist");
        String dateModified = values.getAsString("column_1");
        String oldDateModified = oldValues.getAsString("column_1");
        if (!isDifferent(title, oldTitle) && !isDifferent(albumArtist, oldAlbumArtist)
                && !isDifferent(dateModified, oldDateModified)) {
            Long albumId = values.getAsLong("album_id");
            Long oldAlbumId = oldValues.getAsLong("album_id");
            Long artistId = values.getAsLong("artist_id");
            Long oldArtistId = oldValues.getAsLong("artist_id");
            Long year = values.getAsLong("year");
            Long oldYear = oldValues.getAsLong("year");
            Long track = values.getAsLong("track");
            Long oldTrack = oldValues.getAsLong("track");
            if (!isDifferent(albumId, oldAlbumId) && !isDifferent(artistId, oldArtistId)
                    && !isDifferent(year, oldYear) && !isDifferent(track, oldTrack)) {
                String oldGenre = getGenreName(oldValues);
                return isDifferent(getGenreName(values), oldGenre);
            }
        }
        return true;
    }

    /**
     * Current rows with no snapshot match; a null snapshot makes every qualifying row added.
     */
    public final ArrayList<ContentValues> findAdded(ArrayList<ContentValues> current,
            ArrayList<ContentValues> backedUp) {
        ArrayList<ContentValues> result = new ArrayList<>();
        if (current != null) {
            for (ContentValues values : current) {
                if (backedUp != null && Collections.binarySearch(backedUp, values, COMPARATOR) >= 0) {
                    continue;
                }
                Long albumId = values.getAsLong("album_id");
                Long artistId = values.getAsLong("artist_id");
                Long bucketId = values.getAsLong("bucket_id");
                if (albumId != null && artistId != null && bucketId != null) {
                    result.add(values);
                }
            }
        }
        return result;
    }

    /**
     * Deletes net rows by file path for deleted rows that had album, artist and folder ids; when
     * none qualify no batch runs, and an empty list is only logged.
     */
    public final void removeFromAudioNetDb(ArrayList<ContentValues> list) {
        if (list != null && list.size() != 0) {
            ArrayList<ContentProviderOperation> operations = new ArrayList<>();
            for (ContentValues values : list) {
                Long albumId = values.getAsLong("album_id");
                Long artistId = values.getAsLong("artist_id");
                Long bucketId = values.getAsLong("bucket_id");
                if (albumId != null && artistId != null && bucketId != null) {
                    String path = values.getAsString("_data");
                    app.music.util.Logger.debug("SyncService removeFromAudioNetDb path:" + path);
                    operations.add(ContentProviderOperation.newDelete(AudioNetContract.CONTENT_URI)
                            .withSelection("file_path = ?", new String[]{path}).build());
                }
            }
            if (operations.size() == 0) {
                return;
            }
            try {
                ContentProviderResult[] results = sContext.getContentResolver().applyBatch(AUTHORITY, operations);
                if (results != null) {
                    app.music.util.Logger.debug("SyncService removeFromAudioNetDb results length:" + results.length);
                }
            } catch (RemoteException e) {
                app.music.util.Logger.error("SyncService removeFromAudioNetDb error:" + e.toString());
                e.printStackTrace();
            } catch (OperationApplicationException e) {
                app.music.util.Logger.error("SyncService removeFromAudioNetDb error:" + e.toString());
                e.printStackTrace();
            }
            return;
        }
        app.music.util.Logger.debug("SyncService removeFromAudioNetDb no item to remove.");
    }

    // updates the net rows by path and inserts those that did not exist yet
    public final void updateAudioNetDb(List<String> paths, List<Long> ids) {
        // Needs lists of equal length, so results[i] belongs to paths[i]; paths with no net row
        // (count 0) are inserted with net_id -1 in one bulk insert.
        if (paths != null && !paths.isEmpty() && ids != null && paths.size() == ids.size()) {
            int size = paths.size();
            ArrayList<ContentProviderOperation> operations = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                operations.add(ContentProviderOperation.newUpdate(AudioNetContract.CONTENT_URI)
                        .withSelection("file_path = ?", new String[]{paths.get(i)}).withValue("_id", ids.get(i))
                        .build());
            }
            try {
                List<ContentValues> missing = new ArrayList<>();
                ContentProviderResult[] results = sContext.getContentResolver().applyBatch(AUTHORITY, operations);
                for (int i = 0; i < size; i++) {
                    ContentProviderResult result = results[i];
                    if (result == null || result.count.intValue() == 0) {
                        ContentValues values = new ContentValues();
                        values.put("_id", ids.get(i));
                        values.put("net_id", Integer.valueOf(-1));
                        values.put("file_path", paths.get(i));
                        missing.add(values);
                    }
                }
                if (!missing.isEmpty()) {
                    sContext.getContentResolver()
                            .bulkInsert(AudioNetContract.CONTENT_URI, missing.toArray(new ContentValues[0]));
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (OperationApplicationException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the whole audio table as the new snapshot; null when the query fails or throws.
     */
    public final ArrayList<ContentValues> backupValues() {
        Cursor cursor = null;
        try {
            cursor = queryBackupCursor();
            if (cursor == null) {
                return null;
            }
            app.music.util.Logger.debug(TAG, "backupValues count:" + cursor.getCount());
            return readValues(cursor);
        } catch (Exception e) {
            app.music.util.Logger.debug(TAG, "backupValues exception:" + e.getMessage());
            e.printStackTrace();
            return null;
        } finally {
            CursorUtils.closeQuietly(cursor);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Throws any Throwable without declaring it: T is inferred as an unchecked type at the call
     * site and the cast is erased, so a checked exception passes through as is. The return type
     * only lets callers write throw rethrow(e).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Handles each queued message on the service's HandlerThread, one at a time.
     */
    public final class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message message) {
            // hold all work until the device has been up for a minute
            long elapsedRealtime = SystemClock.elapsedRealtime();
            // Blocks the thread until one minute after boot: at 20000 ms it sleeps 40000 ms, and
            // later messages wait behind it.
            if (elapsedRealtime < 60000L) {
                try {
                    Thread.sleep(60000L - elapsedRealtime);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            app.music.util.Logger.debug(TAG, "ServiceHandler handleMessage:" + message.what);
            int what = message.what;
            if (what != MSG_SYNC_MEDIA) {
                if (what == MSG_KEEP_ACTIVE) {
                    scheduleKeepActive();
                    return;
                }
                if (what != MSG_INIT) {
                    // Both download codes start every queued download.
                    if (what == MSG_BEGIN_DOWNLOAD || what == MSG_SYNC_DOWNLOAD) {
                        beginDownload();
                    } else if (what != MSG_SYNC_USER_DATA) {
                        super.handleMessage(message);
                    } else {
                        mCloudSyncer.sync();
                    }
                } else {
                    // Order matters here: the indexer first, then the snapshot, then the caches
                    // built from it.
                    mIndexer = LanguageConstants.getInstance();
                    mBackedUpValues = backupValues();
                    loadKeyIds();
                }
            } else if (SyncService.this.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                syncMedia();
            }
            // Every message except keep-active, which returns above, replaces any queued
            // keep-active with one due a second later, whose handling re-arms the 15-minute alarm.
            mHandler.removeMessages(MSG_KEEP_ACTIVE);
            mHandler.sendEmptyMessageDelayed(MSG_KEEP_ACTIVE, 1000L);
        }
    }

    /**
     * Debug-only logging; nothing is written when DEBUG is false.
     */
    public static class Logger {
        public static void log(String tag, String message) {
            if (DEBUG) {
                Log.d(tag, message);
            }
        }
    }
}
