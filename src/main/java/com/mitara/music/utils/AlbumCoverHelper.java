/*
 * Keeps per-album cover images: it writes bitmaps as PNG files into a cover folder on storage,
 * records each file in a local album-art table with a default flag, and tells the rest of the app
 * when a cover changes. The singleton holds the current album, which names the files and which
 * most write methods require. A write goes through writeBitmapToFile, then scanAndSaveCover, whose
 * media-scan callback calls saveAlbumArtRecord, which in turn broadcasts the change. Two listener
 * sets receive callbacks, and a main-looper handler runs applyAlbumCover for covers copied by
 * saveCoverFromUri.
 */
package com.mitara.music.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import app.database.albumart.LocalAlbumArtColumns;
import app.database.albumkey.ClearedAlbumArtColumns;
import app.music.util.CursorUtils;
import app.music.util.Logger;
import app.music.util.StorageUtils;
import app.music.util.TrackerReporter;

import com.mitara.music.SmartisanApplication;
import com.mitara.music.entity.Album;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashSet;

public class AlbumCoverHelper {
    /**
     * Projection for hasAlbumArt, where only whether a row exists matters.
     */
    public static final String[] albumIdProjection = new String[]{ "album_id" };
    /**
     * MediaStore album-art URI; hasAlbumArt appends the album id to it.
     */
    public static final Uri albumArtUri = Uri.parse("content://media/external/audio/albumart");
    /**
     * Created lazily by getInstance and never reset in this class.
     */
    public static AlbumCoverHelper instance = null;
    /**
     * Hash sets, so registering the same listener twice keeps a single entry.
     */
    public HashSet<AlbumCoverChangeListener> coverChangeListeners = new HashSet<AlbumCoverChangeListener>();
    public HashSet<AlbumArtPicChangeListener> albumArtPicChangeListeners = new HashSet<AlbumArtPicChangeListener>();
    /**
     * Bound to the main looper in the constructor, so message 0 is always handled on the main
     * thread.
     */
    public Handler handler;
    public Context context = null;
    /**
     * Album used to name files and target records; when it is null, most methods return early.
     */
    public Album currentAlbum = null;
    /**
     * Handles message 0 from saveCoverFromUri. It returns false in every case, so the Handler
     * falls through to its own handleMessage, which does nothing for a plain Handler.
     */
    public final Handler.Callback messageCallback = new Handler.Callback() {
        public boolean handleMessage(Message message) {
            switch (message.what) {
            case 0:
                String coverPath = (String) message.obj;
                if (coverPath == null) {
                    Logger.error("AlbumCoverHelper", "copy operation failed");
                    return false;
                }
                applyAlbumCover(coverPath);
                break;
            }
            return false;
        }
    };

    /**
     * Synchronized lazy singleton; the first call builds it with the application context.
     */
    public static synchronized AlbumCoverHelper getInstance() {
        if (instance == null) {
            instance = new AlbumCoverHelper();
        }
        return instance;
    }

    public AlbumCoverHelper() {
        context = SmartisanApplication.getApplication();
        Looper mainLooper = Looper.getMainLooper();
        handler = new Handler(mainLooper, messageCallback);
    }

    public interface AlbumCoverChangeListener {
        public void onAlbumCoverChanged();
    }

    /**
     * Registering runs notifyCoverChanged at once, so every listener already in the set gets a
     * callback, not just the new one.
     */
    public void addCoverChangeListener(final AlbumCoverChangeListener listener) {
        coverChangeListeners.add(listener);
        notifyCoverChanged();
    }

    public void removeCoverChangeListener(final AlbumCoverChangeListener listener) {
        coverChangeListeners.remove(listener);
    }

    /**
     * The result of mkdirs is not checked, so callers test exists() on the returned directory.
     */
    public final File getCoverCacheDir(Context context) {
        File dir = StorageUtils.getStorageFile(context, "storage_path_music",
                "/smartisan/music/albumcover/");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Selects all columns and reads index 1 of the first matching row, so it depends on the column
     * order of the local album-art table. It returns null when there is no row, the path is null,
     * or the query fails.
     */
    public String getAlbumArtPath(long albumId) {
        String selection = "album_id = " + albumId;
        Cursor cursor = queryAlbumArt(LocalAlbumArtColumns.CONTENT_URI, null, selection, null, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                String path = cursor.getString(1);
                if (path != null) {
                    return path;
                }
            }
        } catch (Throwable th) {
            th.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Same query as getAlbumArtPath, but reads column index 2. Only the string "1" counts as
     * default; any other value, a missing row or an error gives false.
     */
    public boolean isDefaultCover(long albumId) {
        String selection = "album_id = " + albumId;
        Cursor cursor = queryAlbumArt(LocalAlbumArtColumns.CONTENT_URI, null, selection, null, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                String isDefault = cursor.getString(2);
                if (isDefault != null && isDefault.equals("1")) {
                    return true;
                }
            }
        } catch (Throwable th) {
            th.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * Returns null instead of throwing when the provider query fails, so callers must null-check
     * the cursor.
     */
    public final Cursor queryAlbumArt(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
        } catch (Exception e) {
            Logger.printException("AlbumCoverHelper getLocalAlbumArtCursor query error", e);
        }
        return cursor;
    }

    public void setCurrentAlbum(Album currentAlbum) {
        this.currentAlbum = currentAlbum;
    }

    public void clearCurrentAlbum() {
        currentAlbum = null;
    }

    /**
     * Returns 0 when no album is set.
     */
    public long getCurrentAlbumId() {
        return currentAlbum != null ? currentAlbum.getAlbumId() : 0;
    }

    /**
     * Listeners must not add or remove themselves inside onAlbumCoverChanged, because the set is
     * iterated directly.
     */
    public final void notifyCoverChanged() {
        for (AlbumCoverChangeListener listener : coverChangeListeners) {
            listener.onAlbumCoverChanged();
        }
    }

    /**
     * True when MediaStore returns at least one row for the album's art URI; the cursor is closed
     * quietly whether or not it is null.
     */
    public static boolean hasAlbumArt(long albumId) {
        Uri uri = ContentUris.withAppendedId(albumArtUri, albumId);
        ContentResolver resolver = SmartisanApplication.getApplication().getContentResolver();
        Cursor cursor = resolver.query(uri, albumIdProjection, null, null, null);
        boolean res = false;
        if (cursor != null && cursor.moveToFirst()) {
            res = true;
        }
        CursorUtils.closeQuietly(cursor);
        Logger.debug("AlbumCoverHelper", "isAlbumInAlbumArt ==" + res);
        return res;
    }

    /**
     * Drops any queued message 0, so a pending applyAlbumCover from saveCoverFromUri will not run.
     */
    public void clearPendingMessages() {
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Chooses the check by whether MediaStore already holds art for the album.
     */
    public static boolean isAlbumCoverAvailable(String coverPath, long albumId) {
        boolean res = false;
        if (hasAlbumArt(albumId)) {
            res = isCoverCached(coverPath, albumId);
        } else {
            res = isCoverValid(coverPath, albumId);
        }
        return res;
    }

    public static boolean isCoverCached(String coverPath, long albumId) {
        return true;
    }

    public static boolean isCoverValid(String coverPath, long albumId) {
        return true;
    }

    /**
     * Upsert keyed by album id. A record whose path is missing or empty counts as absent and gets
     * an insert; otherwise the album's row is updated. Both branches broadcast the change before
     * the result is checked, and the result is true for a non-null insert URI or at least one
     * updated row.
     */
    public boolean saveAlbumArtRecord(long albumId, String coverPath, String state) {
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("album_id", albumId);
        values.put("_data", coverPath);
        values.put("is_default", state);

        String albumArtPath = getAlbumArtPath(albumId);
        if (TextUtils.isEmpty(albumArtPath)) {
            Uri uri = resolver.insert(LocalAlbumArtColumns.CONTENT_URI, values);
            broadcastCoverChanged(coverPath);
            return uri != null;
        } else {
            int rows = resolver.update(LocalAlbumArtColumns.CONTENT_URI, values, "album_id=" + albumId , null);
            broadcastCoverChanged(coverPath);
            return rows > 0;
        }
    }

    /**
     * Adds the album to the cleared album-art table; applyAlbumCover and broadcastCoverChanged
     * delete that row again once a non-null cover path is applied.
     */
    public boolean insertAlbumArtRecord(long albumId) {
        ContentValues values = new ContentValues();
        values.put("album_id", albumId);
        Uri inserted = context.getContentResolver().insert(ClearedAlbumArtColumns.CONTENT_URI, values);
        return inserted != null;
    }

    /**
     * Uses a bound argument; true when at least one row matches.
     */
    public boolean hasAlbumArtRecord(long albumId) {
        String selection = "album_id = ?";
        String[] selectionArgs = { String.valueOf(albumId) };
        Cursor cursor = context.getContentResolver().query(ClearedAlbumArtColumns.CONTENT_URI, null, selection, selectionArgs, null);
        boolean ret = cursor != null && cursor.moveToFirst();
        CursorUtils.closeQuietly(cursor);
        return ret;
    }

    public void deleteAlbumArtRecord(long albumId) {
        String selection = "album_id = ?";
        String[] selectionArgs = { String.valueOf(albumId) };
        context.getContentResolver().delete(ClearedAlbumArtColumns.CONTENT_URI, selection, selectionArgs);
    }

    public interface AlbumArtPicChangeListener {
        public void onAlbumCoverChanged(Bitmap bitmap);
    }

    /**
     * Unlike addCoverChangeListener, registering here triggers no immediate callback.
     */
    public void addAlbumArtPicChangeListener(final AlbumArtPicChangeListener listener) {
        albumArtPicChangeListeners.add(listener);
    }

    public void removeAlbumArtPicChangeListener(final AlbumArtPicChangeListener listener) {
        albumArtPicChangeListeners.remove(listener);
    }

    public final void notifyAlbumArtPicChanged(Bitmap bitmap) {
        for (AlbumArtPicChangeListener listener : albumArtPicChangeListeners) {
            listener.onAlbumCoverChanged(bitmap);
        }
    }

    public void updateLocalAlbumCover(long albumId, Bitmap bitmap, String state){
        if (currentAlbum == null) {
            Logger.warn("updateLocalAlbumCover mCurrentAlbum is null");
            return;
        }
        File dir = getCoverCacheDir(context);
        if (dir == null || !dir.exists()) {
            Logger.error("AlbumCoverHelper", "cacheDir is not exsit");
            return;
        }
        String dirPath = dir.getAbsolutePath();
        // Target name is "default.png" when state is "1". Otherwise it is the album name with each
        // "/" turned into ":" so it stays one path segment, e.g. "AC/DC" gives "AC:DC.png".
        String coverPath = "";
        if (state.equals("1")) {
            coverPath = dirPath + "/default.png";
        } else {
            coverPath = dirPath + "/" + currentAlbum.getAlbumName().replace("/", ":") + ".png";
        }
        // Alternate file used when the target already exists, e.g. "AC:DCcustomary.png" for album
        // "AC/DC".
        String oldPicName = dirPath + "/" + currentAlbum.getAlbumName().replace("/", ":") + "customary.png";
        File newAlbumPic = new File(oldPicName);
        File file = new File(coverPath);
        // If the target already exists, the bitmap goes to the alternate file and that path is
        // scanned; otherwise it goes to the target. Listeners get the bitmap in either branch
        // before the write is checked. Scanning happens only if the file survived, because
        // writeBitmapToFile deletes it on failure.
        if (file.exists()) {
            Logger.debug("AlbumCoverHelper", "======new album pic=====");
            writeBitmapToFile(bitmap, newAlbumPic);
            notifyAlbumArtPicChanged(bitmap);
            if (newAlbumPic.exists()) {
                scanAndSaveCover(albumId, oldPicName, state);
            }
        } else {
            Logger.debug("AlbumCoverHelper", "====old album pic====");
            writeBitmapToFile(bitmap, file);
            notifyAlbumArtPicChanged(bitmap);
            if (file.exists()) {
                scanAndSaveCover(albumId, coverPath, state);
            }
        }
    }

    /**
     * Stores "1" as both path and is_default for the album through saveAlbumArtRecord, which also
     * broadcasts; no image file is removed. The folder check only decides whether that write
     * happens.
     */
    public void deleteLocalAlbumCover(long albumId){
        if (currentAlbum == null) {
            Logger.warn("deleteLocalAlbumCover mCurrentAlbum is null");
            return;
        }
        File dir = getCoverCacheDir(context);
        if (dir == null || !dir.exists()) {
            Logger.error("AlbumCoverHelper", "cacheDir is not exsit");
            return;
        }

        String state = "1";
        saveAlbumArtRecord(albumId, state, state);
    }

    /**
     * Overwrites "<name>.png" and applies it directly, without a media scan or a local album-art
     * record.
     */
    public void saveCurrentAlbumCover(Bitmap scalPic) {
        if (currentAlbum == null) {
            return;
        }
        File dir = getCoverCacheDir(context);
        if (dir == null || !dir.exists()) {
            Logger.error("AlbumCoverHelper", "cacheDir is not exsit");
            return;
        }

        String coverPath = dir.getAbsolutePath() + "/" + currentAlbum.getAlbumName().replace("/", ":")
            + ".png";
        File file = new File(coverPath);
        writeBitmapToFile(scalPic, file);
        if (file.exists()) {
            applyAlbumCover(coverPath);
        }
    }

    /**
     * Copies the picture at uri (a file path, or a file/content Uri) to "<name>.png" in the cover
     * folder, records it through scanAndSaveCover and applies it through message 0 on the main thread.
     * A failed copy sends a null path.
     */
    public void saveCoverFromUri(String uri) {
        if (currentAlbum == null) {
            return;
        }
        String coverPath = null;
        Uri source = Uri.parse(uri);
        File file = new File(getCoverCacheDir(context), currentAlbum.getAlbumName().replace("/", ":") + ".png");
        // A string with no scheme is opened as a plain file path; one with a scheme, such as file
        // or content, goes through the ContentResolver. Either stream is closed by
        // try-with-resources.
        try (InputStream in = source.getScheme() == null ? new FileInputStream(uri)
                : context.getContentResolver().openInputStream(source)) {
            // decodeStream returns null for data it cannot decode; coverPath then stays null and
            // the handler logs a failed copy.
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap != null) {
                writeBitmapToFile(bitmap, file);
                if (file.exists()) {
                    coverPath = file.getAbsolutePath();
                    scanAndSaveCover(currentAlbum.getAlbumId(), coverPath, "0");
                }
            }
        } catch (Exception e) {
            Logger.printException("AlbumCoverHelper saveCoverFromUri", e);
        }
        // Goes through the main-looper handler, so applyAlbumCover runs on the main thread
        // whichever thread called this method.
        handler.obtainMessage(0, coverPath).sendToTarget();
    }

    /**
     * Callers judge success by whether the file exists afterwards: a failed compress or any
     * exception, including a null bitmap, deletes it. Any existing file is overwritten, and the
     * quality of 100 is ignored for lossless PNG.
     */
    public final void writeBitmapToFile(Bitmap bitmap, File file) {
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                file.delete();
                return;
            }
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
            file.delete();
        }
    }

    public void applyAlbumCover(String coverPath) {
        if(currentAlbum == null) {
            return;
        }

        long albumId = getCurrentAlbumId();
        isAlbumCoverAvailable(coverPath, albumId);
        // Drops cached images under the album's key so views load the new cover.
        ImageGetter.removeCachedImages(ImageGetter.getAlbumKey(currentAlbum));
        notifyCoverChanged();

        Intent intent = new Intent();
        intent.setAction("com.mitara.music.album_art_changed");
        intent.putExtra("album_id", albumId);
        context.sendBroadcast(intent);

        // A non-null path removes the album's row from the cleared album-art table.
        if (coverPath != null) {
            deleteAlbumArtRecord(currentAlbum.getAlbumId());
        }
        TrackerReporter.getInstance().logEvent("A020014");
        TrackerReporter.getInstance().logEvent("A020008");
    }

    /**
     * Does the same cache drop, broadcast and cleared-record removal as applyAlbumCover, but
     * without listener callbacks. currentAlbum is read once into a local so one album is used
     * throughout.
     */
    public final void broadcastCoverChanged(String coverPath) {
        Album album = currentAlbum;
        if(album == null) {
            return;
        }

        long albumId = album.getAlbumId();

        ImageGetter.removeCachedImages(ImageGetter.getAlbumKey(album));

        Intent intent = new Intent();
        intent.setAction("com.mitara.music.album_art_changed");
        intent.putExtra("album_id", albumId);
        context.sendBroadcast(intent);

        if (coverPath != null) {
            deleteAlbumArtRecord(albumId);
        }
        TrackerReporter.getInstance().logEvent("A020014");
        TrackerReporter.getInstance().logEvent("A020008");
    }

    /**
     * The scan runs asynchronously. Its callback stores the scanned content URI, not the file
     * path, as the record's path. A failed scan (null URI) is logged and writes nothing.
     */
    public void scanAndSaveCover(final long albumId, final String coverPath, final String state) {
        try {
            MediaScannerConnection.scanFile(SmartisanApplication.getApplication(),
                new String[] { coverPath }, new String[] { "image/*" },
                new MediaScannerConnection.OnScanCompletedListener() {
                public void onScanCompleted(String path, Uri uri) {
                    if (uri == null) {
                        Logger.error("AlbumCoverHelper", "scan failed: " + path);
                        return;
                    }
                    String resultUri = uri.toString().replace("_primary", "");
                    saveAlbumArtRecord(albumId, resultUri, state);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
