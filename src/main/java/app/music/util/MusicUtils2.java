/*
 * Static helpers that connect the app's screens to the bound music service and to the MediaStore.
 * bindToService starts and binds the service, and onServiceBound stores the remote interface in
 * the shared service field. Almost every playback call checks that field first and returns a fixed
 * default when it is null or the remote call throws. Play requests turn cursors, id arrays or
 * SongInfo lists into Track lists and usually hand them to the single-thread executor. They end in
 * playTrackList and openTrackQueue, which send the queue to the service either whole or in
 * 300-track chunks. Other helpers read and write MediaStore playlists through a shared,
 * lock-guarded ContentValues batch, build Tracks from MediaStore rows or file tags, find
 * downloaded cloud files on storage, and format, validate and post toasts.
 */
package app.music.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Fragment;
import android.app.SmtPCUtils;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcelable;
import android.os.RemoteException;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.LongSparseArray;
import android.util.Patterns;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.TextView;
import android.widget.Toast;

import app.cloud.bean.SongInfo;
import app.data2.CollectionBackupManager;
import app.data2.ShareHelper2;
import app.data2.TrackQuery;
import app.data2.TrackRepository;
import app.data2.UserSession;
import app.database.audio.AudioColumns;
import app.playlist.provider.PlaylistCursor;
import app.library.query.PlaylistQuery;
import app.library.query.TrackQuery2;
import app.service.ContextHolder;
import app.service.ServiceConnectionWrapper;
import app.music.tablet.popup.TrackMoreMenu;

import com.mitara.music.IMitaraMusicService;
import com.mitara.music.PlaylistParcelable;
import com.mitara.music.R;
import com.mitara.music.SmartisanApplication;
import com.mitara.music.base.MoreActionDialogListener;
import com.mitara.music.entity.AccountInfo;
import com.mitara.music.entity.Track;
import com.mitara.music.entity.TrackQueue;
import com.mitara.music.fragments.LocalSongMoreFragmentPopupWindow;
import com.mitara.music.service.Callback;
import com.mitara.music.service.SmartisanMusicService;
import com.mitara.music.tablet.activities.MusicTabletMain;
import com.mitara.music.tablet.activities.PlayQueueTabletActivity;
import com.mitara.music.utils.AccountUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Formatter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helper functions for creating and managing PlayList.
 */

public class MusicUtils2 {
    /** Single worker thread for service calls and media store work. */
    public static ExecutorService executor = Executors.newSingleThreadExecutor();

    /** The actual MusicService object */
    public static IMitaraMusicService service = null;

    // Bound connections, keyed by the wrapped context (needed for unbinding)
    public static HashMap<Context, ServiceConnectionWrapper> serviceConnections = new HashMap<Context, ServiceConnectionWrapper>();

    /**
     * Handler on the main looper. showToast, showToastRes, showDelayedToast and the delayed seek
     * all post through it, so their Runnables run on the UI thread whichever thread queued them.
     */
    public static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Cached state of the queue-changed preference. -1 means the preference has not yet been seen
     * as true, so isQueueChanged must read it again; 0 means it is known to be true and no read is
     * needed. The bind callback tests for -1 so that onQueueChanged runs only while the state is
     * unconfirmed.
     */
    public static int queueChangedState = -1;

    /**
     * Returns true at once when the cached state is 0. Otherwise it reads the
     * "receive_queue_changed" preference and syncs the cache to match, setting 0 when the flag is
     * true and -1 when it is false. After the first true read, later calls skip the preference
     * lookup entirely.
     */
    public static boolean isQueueChanged() {
        if (queueChangedState == 0) {
            return true;
        }

        Application application = SmartisanApplication.getApplication();
        // Uses the named preference file in private mode. markQueueChanged writes the same file
        // and key, so both names must stay in step.
        SharedPreferences settings = application.getSharedPreferences("smartisan_music_preferences", Context.MODE_PRIVATE);
        boolean isChanged = PrefUtils.getBoolean(settings, "receive_queue_changed", false);
        if (isChanged) {
            queueChangedState = 0;
        } else {
            queueChangedState = -1;
        }
        return isChanged;
    }

    /**
     * Writes the flag only when isQueueChanged reports false, so repeated calls do not rewrite the
     * preference. The isQueueChanged call can itself set the cache to 0 when the stored flag is
     * already true. After a fresh write the cache stays at -1 until the next isQueueChanged or
     * setQueueChangedState call.
     */
    public static void markQueueChanged() {
        if (!isQueueChanged()) {
            Application application = SmartisanApplication.getApplication();
            SharedPreferences.Editor editor = application.getSharedPreferences("smartisan_music_preferences", Context.MODE_PRIVATE).edit();
            editor.putBoolean("receive_queue_changed", true);
            PrefsCompat.applyEditor(editor);
        }
    }

    /**
     * Sets the cached state directly without touching preferences, and returns the value it was
     * given so the call can be used inline.
     */
    public static int setQueueChangedState(int state) {
        queueChangedState = state;
        return state;
    }

    public static int getQueueChangedState() {
        return queueChangedState;
    }

    /**
     * Wraps getTrackBySelection in a list holding zero or one track. The id is passed as a string
     * selection argument, so it is bound as a value and never spliced into the SQL.
     */
    public static ArrayList<Track> getTrackById(long id) {
        ArrayList<Track> results = new ArrayList<>();
        Track track = getTrackBySelection("_id = ? ",
                new String[]{"" + id});
        if (track != null) {
            results.add(track);
        }

        return results;
    }

    /**
     * Returns the first matching row only. The query has no sort order, so when several tracks
     * share the album the provider decides which one comes back.
     */
    public static Track getTrackByAlbumId(long albumId) {
        return getTrackBySelection("album_id = ? ", new String[]{"" + albumId});
    }

    /**
     * Looks up a track in two stages. It first queries the audio table with a fixed projection. If
     * that finds nothing or throws, it queries the generic Files table with every column, builds
     * the track from that row, refreshes the fields from the file's own tags, and then borrows
     * flags from any audio row with the same title and size. Each stage closes its own cursor in
     * finally, and the method returns null if neither stage produced a track.
     */
    public static Track getTrackBySelection(String selection, String[] selectionArgs) {
        String[] projection = {
                "_id",
                "artist",
                "album",
                "title",
                "_data",
                "mime_type",
                "album_id",
                "artist_id",
                "album_artist",
                "is_podcast",
                "bookmark",
                "artist",
                "duration",
                "track"
        };
        Track track = null;
        Cursor audioCursor = null;
        try {
            Application application = SmartisanApplication.getApplication();
            ContentResolver resolver = application.getContentResolver();
            audioCursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null);
            // Only the first matching row is used; any further matches are ignored.
            if (audioCursor != null && audioCursor.moveToFirst()) {
                Logger.info("getTrackBySelection audioCursor : " + audioCursor.toString());
                track = trackFromCursor(audioCursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CursorUtils.closeQuietly(audioCursor);
        }

        // The fallback runs both when the audio query returned no row and when it threw, because
        // the exception is caught above and track is still null.
        if (track == null) {
            Logger.info("getTrackBySelection track is null ");
            try {
                Application application = SmartisanApplication.getApplication();
                ContentResolver resolver = application.getContentResolver();
                // A null projection returns all columns, which is what makes the _size column
                // available to the flag lookup below.
                audioCursor = resolver.query(MediaStore.Files.getContentUri("external"), null, selection, selectionArgs, null);
                if (audioCursor != null && audioCursor.moveToFirst()) {
                    track = trackFromCursor(audioCursor);
                    if (track != null) {
                        // A null context makes updateTrackMetadata open the path directly rather
                        // than as a content URI. Tag values override what the Files row supplied.
                        updateTrackMetadata(null, track, track.getPath());
                        long size = audioCursor.getLong(audioCursor.getColumnIndex("_size"));
                        // Passes title then size in that order to match the two placeholders of
                        // the lookup query. The size is sent as a string because selection
                        // arguments are strings.
                        addFlagsByTitleAndSize(new String[]{track.getTrackName(), "" + size}, track);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                CursorUtils.closeQuietly(audioCursor);
            }
        }
        return track;
    }

    /**
     * Finds the first audio row whose title and _size both equal selectionArgs[0] and
     * selectionArgs[1], and adds that row's flags to the given track. When nothing matches or the
     * query throws, the track is left unchanged. The cursor is closed in its own try so a failing
     * close is only logged.
     */
    public static void addFlagsByTitleAndSize(String[] selectionArgs, Track track) {
        Cursor audioCursor = null;
        Track t = null;
        try {
            ContentResolver resolver = SmartisanApplication.getApplication().getContentResolver();
            String[] projection = {
                    "_id",
                    "artist",
                    "album",
                    "title",
                    "_data",
                    "mime_type",
                    "album_id",
                    "artist_id",
                    "album_artist",
                    "is_podcast",
                    "bookmark",
                    "artist",
                    "duration",
                    "track"
            };
            audioCursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, "title = ? AND _size =  ? ", selectionArgs, null);

            if (audioCursor != null && audioCursor.moveToFirst()) {
                t = trackFromCursor(audioCursor);
            }
            if (t != null) {
                track.addFlag(t.getFlag());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (audioCursor != null) {
                    audioCursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a Track from the row the cursor currently points at; the caller must already have
     * moved the cursor onto a row. Columns are found by name, so any projection containing these
     * names works. The source flags are fixed here as local, not radio, available and order 0.
     */
    public static Track trackFromCursor(Cursor audioCursor) {
        Track track = new Track();
        track.setTrackId(audioCursor
                .getLong(audioCursor
                        .getColumnIndex("_id")));
        track.setAlbumArtist(audioCursor.getString(audioCursor
                .getColumnIndex("album_artist")));
        track.setArtistName(audioCursor.getString(audioCursor
                .getColumnIndex("artist")));
        track.setArtistId(audioCursor.getLong(audioCursor
                .getColumnIndex("artist_id")));
        track.setAlbumName(audioCursor.getString(audioCursor
                .getColumnIndex("album")));
        track.setAlbumId(audioCursor.getLong(audioCursor
                .getColumnIndex("album_id")));
        track.setNetResource(false);
        track.setPath(audioCursor.getString(audioCursor
                .getColumnIndex("_data")));
        track.setOrder(0);
        track.setTrackName(audioCursor.getString(audioCursor
                .getColumnIndex("title")));
        track.setRadioSource(false);
        track.setAvailable(true);
        track.setMimeType(audioCursor.getString(audioCursor
                .getColumnIndex("mime_type")));
        // The track number is read through CursorUtils rather than straight from the "track"
        // column.
        track.setTrackIndex(CursorUtils.getTrackNumber(audioCursor));
        track.setDuration(audioCursor.getLong(audioCursor
                .getColumnIndex("duration")));
        // elapsedRealtime counts milliseconds since boot, so this added time is only comparable
        // with other values taken the same way during the same boot, not with wall-clock dates.
        track.setAddedTime(SystemClock.elapsedRealtime());
        // loadTrackInfo runs last, so it sees every field set above.
        app.music.util.TrackRepository.getInstance().loadTrackInfo(track);
        return track;
    }

    /**
     * Copies a PlaylistCursor row into a Track, turning nullable boxed values into safe ones. A
     * null album id becomes 0, and artist id and duration become 0 through unboxOrZero. A null
     * order or date added leaves the Track's own defaults in place. The net-resource flag comes
     * from isColumn1 and flags are merged with addFlag.
     */
    public static Track trackFromRecord(PlaylistCursor record) {
        Track track = new Track();
        track.setTrackId(record.getTableId());
        track.setPath(record.getData());
        track.setTrackId(record.getId());
        track.setTrackName(record.getTitle());
        Long albumId = record.getAlbumId();
        track.setAlbumId(albumId != null ? albumId.longValue() : 0L);
        track.setAlbumName(record.getAlbum());
        track.setAlbumLogo(record.getAlbumLogo());
        track.setAlbumArtist(record.getAlbumArtist());
        track.setArtistId(LongUtils.unboxOrZero(record.getArtistId()));
        track.setDuration(LongUtils.unboxOrZero(record.getDuration()));
        track.setArtistName(record.getArtist());
        track.setArtistLogo(record.getArtistLogo());
        track.setMimeType(record.getMimeType());
        track.setSinger(record.getSinger());
        track.setRadioSource(record.isRadio());
        track.setNetResource(record.isColumn1());
        Long order = record.getOrder();
        if (order != null) {
            track.setOrder(order.intValue());
        }
        track.setTrackIndex(record.getTrack());
        track.setAvailable(record.isAvailable());
        track.setQuality(record.getQuality());
        track.setCdSerial(record.getCdSerial());
        Long dateAdded = record.getDateAdded();
        track.setAddedSong(record.isInAddedPlaylist());
        if (dateAdded != null) {
            track.setAddedTime(dateAdded);
        }
        track.setSongRolesBytes(record.getPureviewRoles());
        track.addFlag(record.getFlag());
        return track;
    }

    /**
     * @return ids whose file is not found on disk
     */
    public static List<Long> filterExistingIds(long[] keepOnlyIds) {
        // May be null when the Files query throws IllegalStateException; the null check below
        // treats that the same as an empty result.
        Cursor selectCursor = queryFilesByIds(keepOnlyIds);
        LongSparseArray<String> pathArray = new LongSparseArray<String>();
        if (selectCursor != null && selectCursor.moveToFirst()) {
            do {
                // Column 0 is _id because queryFilesByIds puts _ID first in its projection.
                // Reordering that projection would break this read.
                pathArray.put(selectCursor.getLong(0), selectCursor
                        .getString(selectCursor
                                .getColumnIndex("_data")));
            } while (selectCursor.moveToNext());
        }
        // The cursor is closed before any disk checks, so it is not held open while the files are
        // stat-ed.
        CursorUtils.closeQuietly(selectCursor);
        List<Long> deleteIds = new ArrayList<Long>();
        // Example: ids {5, 0, 9}, where the Files table has 5 pointing at an existing file and has
        // no row for 9. Id 0 is skipped by the id > 0 test, 5 is kept, and the result is [9].
        for (long id : keepOnlyIds) {
            if (id > 0 && isFileMissing(pathArray, id)) {
                deleteIds.add(id);
            }
        }
        return deleteIds;
    }

    /**
     * A null path means the id had no row in the Files query, and that counts as missing just like
     * a path whose file no longer exists.
     */
    public static boolean isFileMissing(LongSparseArray<String> pathArray, long id) {
        String path = pathArray.get(id);
        return path == null || !new File(path).exists();
    }

    /**
     * Delegates to TrackQuery2 with a sort string of album sort keys, then the track column, then
     * title sort keys.
     */
    public static Cursor queryIdsCursor(long[] onlyIds, Context context) {
        String sortKeys = AudioColumns.getAlbumSortKeys() +
                ",track," + AudioColumns.getTitleSortKeys();

        TrackQuery2 query = new TrackQuery2(onlyIds, sortKeys);
        return query.getCursor(context);
    }

    /**
     * Deletes the playlist row by concatenating the numeric id into the where clause; no selection
     * arguments are used.
     */
    public static void deletePlaylist(Context context, long playlistId) {
        ContentResolver contentResolver = context.getContentResolver();
        String whereClause = "_id = " + playlistId;
        contentResolver.delete(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, whereClause, null);
    }

    public static void clearOriginalTracks() {
        // Returns silently when unbound; a RemoteException is only logged.
        if (service == null) {
            return;
        }
        try {
            service.clearOriginalTracks();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public static void clearAddedTracks() {
        if (service == null) {
            return;
        }
        try {
            service.clearAddedTracks();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports false both when the service is unbound and when the remote call fails, so callers
     * cannot tell either case from "not playing".
     */
    public static boolean isServicePlaying() {
        if (service == null) {
            return false;
        }
        boolean playing = false;
        try {
            playing = service.isPlaying();
        } catch (RemoteException ignored) {
        }
        return playing;
    }

    /**
     * @return number of updated rows, -1 on failure
     */
    public static int setAsRingtone(Context context, long playListId) {
        // The same id serves as the track id for getTrackById and as the Files row id for the
        // update below. Negative ids and ids with no audio row show the same toast.
        if (playListId < 0) {
            showToast(context, context.getString(R.string.cannot_set_as_ringtone));
            return -1;
        }
        ArrayList<Track> trackList = getTrackById(playListId);
        if (trackList.isEmpty()) {
            showToast(context, context.getString(R.string.cannot_set_as_ringtone));
            return -1;
        }
        String path = trackList.get(0).getPath();
        // An unplayable file returns -1 without a toast, unlike the two checks above.
        if (!canPlayFile(path)) {
            return -1;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
        values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, true);

        // The flag is written on the Files table row with this id, not on the audio view.
        Uri uri = ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), playListId);

        // Set the flag in the database to mark this as a ringtone
        return context.getContentResolver().update(uri, values, null, null);
    }

    /**
     * @return playlist id, or -1 if not found
     */
    public static int getPlaylistIdByName(Context context, String name) {
        // Returns the _id of the first playlist, ordered by name, whose name equals the argument,
        // or -1 when none exists. The id is read with getInt, so it is narrowed to int.
        Cursor c = queryCursor(context, MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                new String[]{"_id"},
                "name=?",
                new String[]{name},
                "name");

        int playListId = -1;
        if (c != null) {
            // The return value of moveToFirst is ignored; isAfterLast is true on an empty cursor,
            // which is what leaves the result at -1.
            c.moveToFirst();
            if (!c.isAfterLast()) {
                playListId = c.getInt(0);
            }
            c.close();
        }
        return playListId;
    }

    /**
     * Counts every member row of the playlist. A null cursor gives 0.
     */
    public static int getPlaylistSongCount(Context context, long playlistId) {
        Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        int count = cursor == null ? 0 : cursor.getCount();
        if (cursor != null) {
            cursor.close();
        }
        return count;
    }

    /**
     * Like getPlaylistSongCount but projects only _id and returns 0 for a negative playlist id
     * without querying.
     */
    public static int getPlaylistMemberCount(Context context, long playlistId) {
        if (playlistId >= 0) {
            ContentResolver resolver = context.getContentResolver();
            String[] cols = new String[]{"_id"};
            Cursor cursor = resolver.query(MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId), cols,
                    null, null, null);
            if (cursor != null) {
                int count = cursor.getCount();
                cursor.close();
                return count;
            }
        }
        return 0;
    }

    /**
     * Marks the chosen audio row for the requested ringtone type, returns its URI to the activity
     * that launched this one, and finishes it. On failure it shows one of two toasts and returns
     * false, leaving the activity open.
     */
    public static boolean setRingtoneResult(Activity activity, long playListId, String path, int type) {
        if (playListId >= 0 && canPlayFile(path)) {
            ContentValues values = new ContentValues();

            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
            Logger.info("type is : " + type);
            // TYPE_ALL sets all three flags. Each other known type sets just its own flag.
            switch (type) {
                case RingtoneManager.TYPE_RINGTONE:
                    values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, true);
                    break;
                case RingtoneManager.TYPE_NOTIFICATION:
                    values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, true);
                    break;
                case RingtoneManager.TYPE_ALARM:
                    values.put(MediaStore.Audio.AudioColumns.IS_ALARM, true);
                    break;
                case RingtoneManager.TYPE_ALL:
                    values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, true);
                    values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, true);
                    values.put(MediaStore.Audio.AudioColumns.IS_ALARM, true);
                    break;
                // An unrecognized type is only logged. The update below still runs with just the
                // MIME type, and the activity still finishes with RESULT_OK.
                default:
                    Logger.info("dev", "TYPE IS ERROR!!!");
                    break;
            }

            Uri uri = ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), playListId);

            // Set the flag in the database to mark this as a ringtone
            activity.getContentResolver().update(uri, values, null, null);
            // The picked URI goes back to the caller as the standard RingtoneManager extra, so any
            // code expecting a ringtone-picker result can read it.
            Intent intent = new Intent();
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, uri);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();

            return true;
        } else {
            // A valid id whose file cannot be played but which has a cached-track record gets a
            // cache-specific message; every other failure, including a negative id, gets the
            // generic one.
            if (playListId >= 0 && MusicUtils.hasTrackRecord(activity, String.valueOf(playListId))) {
                showToast(activity, activity.getString(R.string.can_not_ring_cache));
                return false;
            }
            showToast(activity, activity.getString(R.string.cannot_set_as_ringtone));
            return false;
        }
    }

    /**
     * Tests playability by really opening the file: setDataSource and then prepare. An empty or
     * null path returns false without trying. Any of the listed exceptions is logged and gives
     * false.
     */
    public static boolean canPlayFile(String path) {
        MediaPlayer mediaPlayer = new MediaPlayer();
        boolean canPlay = false;
        try {
            if (!TextUtils.isEmpty(path)) {
                mediaPlayer.setDataSource(path);
                // prepare() is synchronous, so this call blocks the calling thread until the file
                // has been parsed or has failed.
                mediaPlayer.prepare();
                canPlay = true;
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Released in finally so the native player is freed on both success and failure.
            mediaPlayer.release();
        }
        return canPlay;
    }

    /**
     * With no service, or when the call fails, this reports a single router.
     */
    public static int getRouterCount() {
        if (service != null) {
            try {
                return service.getRouterCount();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return 1;
    }

    public static void selectRouter(int id) {
        if (service != null) {
            try {
                service.selectRouter(id);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null for the name when unbound or when the remote call fails.
     */
    public static String getRouterName(int id) {
        if (service != null) {
            try {
                return service.getRouterName(id);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Reports false when unbound or when the remote call fails.
     */
    public static boolean isRouterSelected(int id) {
        if (service != null) {
            try {
                return service.isRouterSelected(id);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Returns type 0 when unbound or when the remote call fails.
     */
    public static int getRouterType(int id) {
        if (service != null) {
            try {
                return service.getRouterType(id);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * Asks the service to rebuild its router list. It does nothing when unbound.
     */
    public static void refreshRouters() {
        if (service != null) {
            try {
                service.refreshRouterList();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Forwards the list to the service together with the constant 2 as the second argument.
     */
    public static void enqueueTrackList(List<Track> tracks) {
        if (service == null) {
            return;
        }
        try {
            service.enqueueTracks(tracks, 2);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public static void setShuffleMode(int mode) {
        if (service == null) {
            return;
        }
        try {
            service.setShuffleMode(mode);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 0 when unbound or when the call fails. isShuffleModeThree is therefore false in both
     * cases.
     */
    public static int getShuffleMode() {
        if (service != null) {
            try {
                return service.getShuffleMode();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    public static void setPlayingMode(int mode) {
        if (service == null) {
            return;
        }
        try {
            service.setPlayingMode(mode);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 0 when unbound or when the call fails, so isPlayingModeZero is true with no service.
     */
    public static int getPlayingMode() {
        if (service == null) {
            return 0;
        }
        try {
            return service.getPlayingMode();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Each predicate makes its own remote call, so two predicates checked in a row can see
     * different modes if the mode changes in between.
     */
    public static boolean isPlayingModeZero() {
        return getPlayingMode() == 0;
    }

    public static boolean isPlayingModeTwo() {
        return getPlayingMode() == 2;
    }

    public static boolean isShuffleModeThree() {
        return getShuffleMode() == 3;
    }

    /**
     * Reports false when unbound or when the remote call fails.
     */
    public static boolean isUseLocalBackUp() {
        if (service != null) {
            try {
                return service.isUseLocalBackUp();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public static void cancelSleepMode() {
        if (service == null) {
            return;
        }
        try {
            service.cancelSleepMode();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * The time value is passed to the service unchanged.
     */
    public static void setSleepMode(long time) {
        if (service == null) {
            return;
        }
        try {
            service.toSleepMode(time);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null both when unbound and on a RemoteException; the exception is not logged.
     */
    public static Bitmap getAlbumBitmap() {
        if (service == null) {
            return null;
        }
        try {
            return service.getAlbumBitmap();
        } catch (RemoteException e) {
            return null;
        }
    }

    /**
     * Returns 0 when unbound or on a remote failure.
     */
    public static long getBufferProgress() {
        if (service == null) {
            return 0L;
        }
        try {
            return service.getBufferProgress();
        } catch (RemoteException e) {
            return 0L;
        }
    }

    /**
     * -1 marks both "no service" and "call failed", so callers cannot separate the two.
     */
    public static long getAudioId() {
        if (service != null) {
            try {
                return service.getAudioId();
            } catch (RemoteException e) {
                return -1L;
            }
        }
        return -1L;
    }

    /**
     * Returns -1 on any failure, like getAudioId.
     */
    public static long getDuration() {
        if (service != null) {
            try {
                return service.duration();
            } catch (RemoteException e) {
                return -1L;
            }
        }
        return -1L;
    }

    /**
     * Returns -1 on any failure, like getDuration.
     */
    public static long getPosition() {
        if (service != null) {
            try {
                return service.position();
            } catch (RemoteException e) {
                return -1L;
            }
        }
        return -1L;
    }

    /**
     * Unlike the getters above, this returns 0 rather than -1 when there is no service or the call
     * fails.
     */
    public static long getRemainingTime() {
        try {
            if (service != null) {
                return service.getRemainingTime();
            }
            Logger.info("MusicUtils.mService == null!!!");
        } catch (RemoteException e) {
            e.printStackTrace();
            Logger.info("printStackTrace!!!");
        }
        return 0L;
    }

    /**
     * Returns whatever position the service reports after the seek, or -1 when unbound or when the
     * call fails.
     */
    public static long seekTo(long position) {
        try {
            if (service != null) {
                return service.seek(position);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return -1L;
    }

    /**
     * Alias for seekTo; seekAsync calls this name.
     */
    public static long seek(long position) {
        return seekTo(position);
    }

    /**
     * Runs the seek on the executor and calls back on that worker thread, not on the main thread.
     * The callback waits behind any tasks queued earlier.
     */
    public static void seekAsync(final long position, final Callback<Long> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                callback.call(seek(position));
            }
        });
    }

    /**
     * Forwards all four arguments unchanged. Failures are silently ignored.
     */
    public static void seekAndPlay(long position, boolean first, boolean second, long extra) {
        if (service != null) {
            try {
                service.seekAndPlay(position, first, second, extra);
            } catch (RemoteException ignored) {
            }
        }
    }

    /**
     * Seeks to position after delay ms. paused tells that the touch that seeks paused playback (the
     * scratch pause that restoreFromScratch hands back): playback then goes on from the new
     * position. Otherwise it keeps its state, so a seek while paused stays paused.
     */
    public static void seek(final long position, final boolean paused, final boolean fromUser, long delay) {
        // Runs on the main thread after delay milliseconds. Even a delay of 0 defers the seek
        // until the current main-thread message has finished.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // In the paused branch the two flags are passed as seekAndPlay's two booleans,
                // with an extra value of 0.
                if (paused) {
                    seekAndPlay(position, paused, fromUser, 0L);
                } else {
                    seekTo(position);
                }
            }
        }, delay);
    }

    /**
     * Forwards the index to the service. It does nothing when unbound.
     */
    public static void reverseAddedAttribute(int index) {
        if (service == null) {
            return;
        }
        try {
            service.reverseAddedAttribute(index);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public static boolean isSupportedMimeType(String type) {
        if (TextUtils.isEmpty(type)) {
            return false;
        }
        if (type.equalsIgnoreCase("*/*")) {
            return false;
        }
        if ("audio/x-dff".equals(type) && !DeviceChecks.supportsFeatureTwo()) {
            return false;
        }
        if ("audio/x-dsf".equals(type) && !DeviceChecks.supportsFeatureThree()) {
            return false;
        }
        return !"audio/ac3".equals(type) || DeviceChecks.supportsFeatureOne();
    }

    /**
     * Returns exactly what TrackQuery.getMostPlayedTracks returns.
     */
    public static ArrayList<Track> getRecentTracks(Context context) {
        return TrackQuery.getMostPlayedTracks(context);
    }

    /**
     * Returns exactly what TrackQuery.getStarredTracks returns.
     */
    public static ArrayList<Track> getLocalTracks(Context context) {
        return TrackQuery.getStarredTracks(context);
    }

    /**
     * @return the given ids that are not yet members of the playlist
     */
    public static List<Long> getNewTrackIds(ContentResolver resolver, long playlistId, long... ids) {
        // A null or empty id list returns an empty list without running a query.
        if (ids == null || ids.length == 0) {
            return new ArrayList<>();
        }
        // Queries the member table of this playlist, so only that playlist's members are removed
        // from the result.
        Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
        List<Long> newTrackIds = new ArrayList<>();
        int size = ids.length;

        StringBuilder where = new StringBuilder();
        where.append(MediaStore.Audio.Playlists.Members.AUDIO_ID);
        where.append(" IN (");
        // Builds the clause "audio_id IN ( 1 ,  2 ,  3)" from the ids. The ids are longs, so
        // splicing them into the text cannot inject SQL.
        for (int i = 0; i < size; i++) {
            where.append(" " + ids[i]);
            if (i == size - 1) {
                where.append(")");
            } else {
                where.append(" , ");
            }
            // Every id is added before the query runs. If the query throws, the caller therefore
            // gets back all the ids as new.
            newTrackIds.add(ids[i]);
        }

        Cursor cursor = null;
        try {
            cursor = resolver.query(uri, new String[]{MediaStore.Audio.Playlists.Members.AUDIO_ID}, where.toString(), null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // Long.valueOf forces the remove(Object) overload. A plain long would widen to
                    // remove(int) and delete by index instead. Each returned member row removes
                    // one occurrence of its id.
                    newTrackIds.remove(Long.valueOf(cursor.getLong(0)));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return newTrackIds;
    }

    /**
     * The flag lives in a preference file named after the package, not in the file used by the
     * queue-changed flag.
     */
    public static void clearFirstQueryRingtones() {
        Application application = SmartisanApplication.getApplication();
        PrefUtils.putBoolean(application.getSharedPreferences(
                application.getPackageName(), Context.MODE_PRIVATE),
                "is_first_query_ringtones", false);
    }

    /**
     * Defaults to true, so it reads true until clearFirstQueryRingtones has run once.
     */
    public static boolean isFirstQueryRingtones() {
        Application application = SmartisanApplication.getApplication();
        return PrefUtils.getBoolean(application.getSharedPreferences(
                application.getPackageName(), Context.MODE_PRIVATE),
                "is_first_query_ringtones", true);
    }

    /**
     * Returns null when unbound or when the remote call fails. Both ints are forwarded unchanged.
     */
    public static PlaylistParcelable loadMorePlaylist(int currentPositon, int taskRequired) {
        if (service == null) {
            return null;
        }
        try {
            return service.loadMorePlaylist(currentPositon, taskRequired);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same contract as loadMorePlaylist, applied to the history list.
     */
    public static PlaylistParcelable loadMoreHistory(int currentPositon, int taskRequired) {
        if (service == null) {
            return null;
        }
        try {
            return service.loadMoreHistory(currentPositon, taskRequired);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns null when unbound or when the remote call fails.
     */
    public static PlaylistParcelable getHistoryAndPlaylist() {
        if (service == null) {
            return null;
        }
        try {
            return service.loadHistoryAndPlaylist();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns false when unbound or when the call fails, as well as when the service itself
     * returns false.
     */
    public static boolean removeFromHistory(int trackIndex) {
        if (service == null) {
            return false;
        }
        try {
            return service.removeHistory(trackIndex);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Synchronized on the class, so two callers cannot overlap in this removal. It is the only
     * synchronized method in this class.
     */
    public static synchronized boolean removeTrackFromPlaylist(int trackIndex) {
        if (service == null) {
            return false;
        }
        try {
            return service.removeTrackFromPlaylist(trackIndex);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The from and to positions and the remove flag are forwarded unchanged.
     */
    public static void dropTracks(int from, int to, boolean removeTrack) {
        if (service == null) {
            return;
        }
        try {
            service.drop(from, to, removeTrack);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called by userChangedObserver whenever the account changes.
     */
    public static void onUserChanged() {
        updateAccountInfo();
    }

    /**
     * Takes a snapshot of UserSession and pushes it to the service. The VIP field is taken from
     * isUnsupported. Any exception, not only a RemoteException, is ignored, so a failure here
     * never reaches the caller.
     */
    public static void updateAccountInfo() {
        if (service == null) {
            return;
        }
        try {
            AccountInfo accountInfo = new AccountInfo();
            accountInfo.setLogined(UserSession.getInstance().isLogined());
            accountInfo.setToken(UserSession.getInstance().getAccessToken());
            accountInfo.setIsLastAccount(UserSession.getInstance().isLastAccount());
            accountInfo.setIsVip(UserSession.getInstance().isUnsupported());
            service.setAccountInfo(accountInfo);
        } catch (Exception ignored) {
        }
    }

    /**
     * Registered with AccountUtils in onServiceBound and removed in unregisterService, so account
     * changes reach the service only while it is bound.
     */
    public static AccountUtils.UserChangedObserver userChangedObserver = new AccountUtils.UserChangedObserver() {

        @Override
        public void update() {
            onUserChanged();
        }
    };

    /**
     * Marks the queue-changed preference; the bind callback calls this.
     */
    public static void onQueueChanged() {
        markQueueChanged();
    }

    /**
     * Turns the binder into the remote interface and stores it in the shared field. It then pushes
     * the current account at once, because the observer registered next only reports later
     * changes.
     */
    public static void onServiceBound(IBinder obj) {
        service = IMitaraMusicService.Stub.asInterface(obj);
        updateAccountInfo();
        AccountUtils.addObserver(userChangedObserver);
    }

    /**
     * Clears the field first, so every helper starts returning its default before the observer is
     * detached.
     */
    public static void unregisterService() {
        service = null;
        AccountUtils.removeObserver(userChangedObserver);
    }

    /**
     * Binds with no extra callback.
     */
    public static ContextHolder bindToService(Activity activity) {
        return bindToService((Context) activity, (ServiceConnection) null);
    }

    /**
     * Starts the music service and binds to it through a ContextWrapper around the top-level
     * activity, returning a token for unbindFromService, or null when binding fails. The
     * connection is stored in serviceConnections under that wrapper. The service field is not set
     * here; it is assigned in onServiceBound.
     */
    public static ContextHolder bindToService(Context context, final ServiceConnection callback) {
        // The context must be an Activity; the cast throws for any other context type.
        Activity activity = (Activity) context;
        Activity parent = activity.getParent();
        // An embedded child activity binds through its parent, so the binding follows the parent's
        // lifetime.
        Activity realActivity = parent != null ? parent : activity;
        ContextWrapper wrapper = new ContextWrapper(realActivity);
        // The service is started before it is bound, so it keeps running after every binding has
        // been released.
        wrapper.startService(new Intent(wrapper, SmartisanMusicService.class));
        if (serviceConnections.containsKey(wrapper)) {
            return new ContextHolder(wrapper);
        }
        ServiceConnectionWrapper connection = new ServiceConnectionWrapper(new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                if (callback != null) {
                    callback.onServiceConnected(name, binder);
                }
                // The first connection while the cached state is -1 marks the queue-changed
                // preference and then caches 0, so later reconnects skip this step.
                if (getQueueChangedState() == -1) {
                    onQueueChanged();
                    setQueueChangedState(0);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                if (callback != null) {
                    callback.onServiceDisconnected(name);
                }
            }
        });
        // BIND_AUTO_CREATE creates the service if needed. The connection is recorded only when the
        // bind succeeds, so unbindFromService never tries to release a binding that was never
        // made.
        if (wrapper.bindService(new Intent().setClass(wrapper, SmartisanMusicService.class), connection, Context.BIND_AUTO_CREATE)) {
            Logger.debug("token bind: " + context.getClass().getSimpleName());
            serviceConnections.put(wrapper, connection);
            return new ContextHolder(wrapper);
        }
        return null;
    }

    /**
     * Removes the token's connection from the map and unbinds it. A null token or an unknown
     * wrapper returns without doing anything.
     */
    public static void unbindFromService(ContextHolder token) {
        if (token == null) {
            return;
        }
        ContextWrapper wrapper = token.contextWrapper;
        ServiceConnectionWrapper connection = serviceConnections.remove(wrapper);
        if (connection == null) {
            return;
        }
        wrapper.unbindService(connection);
        Logger.debug("token unbind: " + token.contextWrapper.getBaseContext().getClass().getSimpleName());
        // The shared service reference is dropped only when the last recorded connection is gone,
        // so other bound screens keep working.
        if (serviceConnections.isEmpty()) {
            service = null;
        }
    }

    /**
     * Reports false when unbound or when the remote call fails.
     */
    public static boolean isNetResource() {
        if (service != null) {
            try {
                return service.isNetResource();
            } catch (RemoteException e) {
                return false;
            }
        }
        return false;
    }

    /**
     * Reports false when unbound or when the remote call fails.
     */
    public static boolean isHifi() {
        try {
            if (service != null) {
                return service.isHifi();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Toggles hifi playing mode.
     */
    public static void toggleHifi() {
        try {
            if (service != null) {
                service.tonggleHifi();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces ASCII semicolons with fullwidth ones.
     */
    public static String replaceSemicolon(String str) {
        int chin = 65307;
        str = str.replace((char) 59, (char) chin);
        return str;
    }


    /**
     * Pause track currently playing.
     */
    public static void pausePlayback() {
        // Does nothing when unbound; a failure is only logged.
        if (service != null) {
            try {
                service.pause();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Pauses through the service's separate scratch path. isPausedByScratch and restoreFromScratch
     * read and undo this state.
     */
    public static void scratchPause() {
        if (service != null) {
            try {
                service.pauseByScratch();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reports false when unbound or when the call fails.
     */
    public static boolean isPausedByScratch() {
        if (service != null) {
            try {
                return service.isPauseByScratch();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Starts playback.
     */
    public static void playService() {
        // Failures are silently ignored. addTrack and the enqueue helpers call this from the
        // executor.
        if (service != null) {
            try {
                service.play();
            } catch (RemoteException ignored) {
            }
        }
    }

    /**
     * Returns the service's result, or false when unbound or when the call fails.
     */
    public static boolean restoreFromScratch() {
        if (service != null) {
            try {
                return service.restoreScratch();
            } catch (RemoteException e) {
                return false;
            }
        }
        return false;
    }

    /**
     * Runs the restore on the executor, after any tasks queued earlier, and ignores its result.
     */
    public static void restoreScratchAsync() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                restoreFromScratch();
            }
        });
    }

    /**
     * Runs on the executor. The field is copied to a local first, so unregisterService nulling it
     * between the check and the call cannot cause a NullPointerException.
     */
    public static void playNext() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                IMitaraMusicService musicService = service;
                if (musicService == null) {
                    return;
                }
                try {
                    musicService.next();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Uses the same local-copy guard as playNext.
     */
    public static void playPrevious() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                IMitaraMusicService musicService = service;
                if (musicService == null) {
                    return;
                }
                try {
                    musicService.prev();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Selects the playlist position and then starts playback in a single try. If the selection
     * throws, play is not called.
     */
    public static void playPlaylist(int position) {
        if (service == null) {
            return;
        }
        try {
            service.playPlaylist(position);
            service.play();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same sequence as playPlaylist, applied to the history list.
     */
    public static void playHistory(int position) {
        if (service == null) {
            return;
        }
        try {
            service.playHistory(position);
            service.play();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Failures are silently ignored.
     */
    public static void forcePlay(boolean startNow) {
        if (service != null) {
            try {
                service.forcePlay(startNow);
            } catch (RemoteException ignored) {
            }
        }
    }

    /**
     * Returns null when unbound, when the call fails, or when the service has no current track.
     */
    public static Track getPlayingTrack() {
        if (service == null) {
            return null;
        }
        try {
            return service.getPlayingTrack();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A null activity gives false, not true.
     */
    public static boolean isNotTabletMain(Activity activity) {
        if (activity == null) {
            return false;
        }
        return !(activity instanceof MusicTabletMain);
    }

    /**
     * isTabletActivity2 performs the same two instanceof checks in the opposite order and returns
     * the same result.
     */
    public static boolean isTabletActivity(Activity activity) {
        if (activity == null) {
            return false;
        }
        return activity instanceof MusicTabletMain || activity instanceof PlayQueueTabletActivity;
    }

    public static boolean isTabletActivity2(Activity activity) {
        if (activity == null) {
            return false;
        }
        return activity instanceof PlayQueueTabletActivity || activity instanceof MusicTabletMain;
    }

    /**
     * Checks the activity's base context for a valid external display id.
     */
    public static boolean isExtDisplayActivity(Activity activity) {
        if (activity == null) {
            return false;
        }
        return isValidExtDisplay(activity.getBaseContext());
    }

    /** The phone layout is used on screens narrower than 600dp. */
    public static boolean isPhoneLayout(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp < 600;
    }

    public static boolean isMusicTabletMain(Activity activity) {
        if (activity == null) {
            return false;
        }
        return activity instanceof MusicTabletMain;
    }

    /**
     * A null context gives false without calling SmtPCUtils.
     */
    public static boolean isValidExtDisplay(Context context) {
        if (context == null) {
            return false;
        }
        return SmtPCUtils.isValidExtDisplayId(context);
    }

    /**
     * Adds the launch-type extra with the value "phone" through SmartisanCompat.
     */
    public static void setLaunchTypePhone(Intent intent) {
        SmartisanCompat.putExtra(intent, "rev_launch_type", "phone");
    }

    /**
     * Removes the task through SmartisanCompat with 0 as the last argument. Any exception from
     * that call is logged and swallowed.
     */
    public static void removeTask(Context context, int taskId) {
        Logger.info("removeTask " + taskId);
        if (context == null) {
            return;
        }
        try {
            SmartisanCompat.removeTask((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE), taskId, 0);
        } catch (Exception e) {
            Logger.error("removeTask error. e:" + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Dismisses the menu that was passed in and then shows a fresh one anchored at the bottom. The
     * new menu lives only in the local parameter; the caller's own reference is not replaced.
     * Nothing is shown when create returns null.
     */
    public static void showMoreDialog(TrackMoreMenu popupMenu, Context context, Fragment fragment, Bundle bundle, View view, MoreActionDialogListener listener, boolean isSupportShareLyric) {
        if (popupMenu != null) {
            popupMenu.dismissPopup();
        }
        popupMenu = TrackMoreMenu.create(context, fragment, bundle, view, listener, isSupportShareLyric);
        if (popupMenu == null) {
            return;
        }
        popupMenu.showOnBottom();
    }

    /**
     * Replaces the given popup with a new one built from the same fragment, arguments, listener
     * and first-item flag. A null fragment means the new popup is configured but never shown.
     */
    public static void showMorePopup(LocalSongMoreFragmentPopupWindow popupWindow, Fragment fragment, Bundle bundle,
                                     MoreActionDialogListener listener, String tag, boolean isShowShareLyric) {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        popupWindow = new LocalSongMoreFragmentPopupWindow();
        popupWindow.setPopupTarget(fragment);
        popupWindow.setArguments(bundle);
        popupWindow.setActionListener(listener);
        popupWindow.setShowFirstItem(isShowShareLyric);
        if (fragment != null) {
            popupWindow.show(fragment.getFragmentManager(), tag);
        }
    }

    /**
     * Loads every track the default TrackQuery2 query returns and converts each row with
     * getEntity. A null cursor gives an empty list.
     */
    public static ArrayList<Track> getAllLocalTracks() {
        ArrayList<Track> tracks = new ArrayList<>();
        TrackQuery2 query = new TrackQuery2();
        Cursor cursor = query.getCursor(SmartisanApplication.getApplication());
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Track track = query.getEntity(cursor, cursor.getPosition());
                tracks.add(track);
                cursor.moveToNext();
            }
            cursor.close();
        }
        return tracks;
    }

    /**
     * Shared formatting buffer, formatter and argument array used by formatDuration and
     * getSongCountText. Each use clears the buffer first and copies the text out before the next
     * call.
     */
    public static final StringBuilder formatBuilder = new StringBuilder();
    public static final Formatter formatter = new Formatter(formatBuilder, Locale.getDefault());
    public static final Object[] formatArgs = new Object[5];

    /**
     * Formats a count of seconds as m:ss below an hour and as h:mm:ss from an hour up. Examples:
     * 125 gives "2:05", and 3725 gives "1:02:05". The minutes in the short form come from secs /
     * 60, so they are never wrapped at 60.
     */
    public static String formatDuration(final long secs) {
        String duration;
        if (secs < 3600) {
            duration = "%2$d:%5$02d";
        } else {
            duration = "%1$d:%3$02d:%5$02d";
        }
        formatBuilder.setLength(0);
        // Slot 1 is total minutes, used by the short pattern. Slot 3 is minutes within the hour,
        // used by the long pattern. The pattern's argument indexes start at 1, so %5$ reads slot
        // 4.
        formatArgs[0] = secs / 3600;
        formatArgs[1] = secs / 60;
        formatArgs[2] = (secs / 60) % 60;
        formatArgs[3] = secs;
        formatArgs[4] = secs % 60;
        // The format call writes into the shared formatBuilder, and toString copies the text out
        // before the buffer is reused.
        String result = formatter.format(duration, formatArgs).toString();

        // Zero seconds would print "0:00"; it is shown as "00:00" instead.
        if (result != null && result.equals("0:00")) {
            result = "00:00";
        }
        return result;
    }

    /**
     * Builds localized count text from the plural resources. With secondOnly it gives only the
     * song count. Otherwise it gives the album count followed by the song count and a trailing
     * newline. A null context gives an empty string.
     */
    public static String getSongCountText(Context context, int firstCount, int secondCount, boolean secondOnly) {
        if (context == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        Resources resources = context.getResources();
        if (secondOnly) {
            String format = resources.getQuantityText(R.plurals.Nsongs, secondCount).toString();
            formatBuilder.setLength(0);
            formatter.format(format, Integer.valueOf(secondCount));
            builder.append(formatBuilder);
        } else {
            String firstFormat = resources.getQuantityText(R.plurals.Nalbums, firstCount).toString();
            formatBuilder.setLength(0);
            formatter.format(firstFormat, Integer.valueOf(firstCount));
            builder.append(formatBuilder);
            String secondFormat = resources.getQuantityText(R.plurals.Nsongs, secondCount).toString();
            formatBuilder.setLength(0);
            formatter.format(secondFormat, Integer.valueOf(secondCount));
            builder.append(formatBuilder);
            builder.append("\n");
        }
        return builder.toString();
    }

    /**
     * Makes two separate service calls, one for the null check and one for the id. The result is
     * false when nothing is playing or the service is unbound.
     */
    public static boolean isCurrentTrack(long trackId) {
        return getPlayingTrack() != null && getPlayingTrack().getTrackId() == trackId;
    }

    /**
     * Accepts a raw List and forwards it to enqueueTrackList.
     */
    public static void enqueueAll(List tracks) {
        enqueueTrackList(tracks);
    }

    /**
     * Stores the progress in the global settings table under "current_song_progress";
     * getSongProgress reads the same key.
     */
    public static void setSongProgress(long currentTime) {
        Application application = SmartisanApplication.getApplication();
        android.provider.Settings.Global.putLong(application
                .getContentResolver(), "current_song_progress", currentTime);

    }

    /**
     * Defaults to 0 when the key has never been written.
     */
    public static long getSongProgress() {
        Application application = SmartisanApplication.getApplication();
        return android.provider.Settings.Global
                .getLong(application.getContentResolver(),
                        "current_song_progress", 0L);
    }

    /**
     * The key is spelled "keey_screen_light" in both the getter and the setter, so it must stay
     * spelled that way to read back existing values.
     */
    public static boolean isKeepScreenLight(Context ctx) {
        return ctx
                .getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE).getBoolean("keey_screen_light", false);
    }

    public static void setKeepScreenLight(Context ctx, boolean keepScreenLight) {
        ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE).edit()
                .putBoolean("keey_screen_light", keepScreenLight).apply();
    }

    /**
     * Removes all cookies and then session cookies from the WebView cookie store.
     */
    public static void clearCookies() {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        cookieManager.removeSessionCookie();
    }

    /**
     * Alias for openTrackQueue.
     */
    public static void playTrackQueue(Context context, final TrackQueue list, final long playListId) {
        openTrackQueue(context, list, playListId);
    }

    /**
     * Hands a prepared queue to the service. It does nothing for a null or empty queue or when
     * unbound. The current playlist id is stored first so it is already recorded when the service
     * starts playing. Any exception is logged and swallowed.
     */
    public static void openTrackQueue(Context context, final TrackQueue list, final long playListId) {
        if (list == null || list.getTracks().size() == 0 || service == null) {
            Logger.debug("song list is null or mService is null");
            return;
        }
        try {
            int trackTotalSize = list.getTracks().size();
            Logger.debug("current playListId is : " + playListId + ",trackSize ==" + trackTotalSize);
            MusicUtils.setPlaylistId(context, playListId);
            // 如果单次传输的track数大于300的话，采用分批传输的方式 否则采用直接赋值的方式
            if (trackTotalSize <= 300) {
                // Small queues go over in one call, followed by an explicit playNow.
                service.openTrackQueue(list);
                service.playNow();
            } else {
                addTracksBatch(list.getTracks(), list.getPlayPosition(), list.getShuffle());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the tracks to the service in chunks of 300 and starts playback.
     */
    public static void addTracksBatch(List<Track> tracks, int position, boolean shuffle) {
        // Sends the tracks in 300-track slices and then finishes with the start position and
        // shuffle flag. Example with 700 tracks: [0,300) is sent flagged true, [300,600) flagged
        // false, the loop then breaks because 900 >= 700, and the remainder [600,700) is sent
        // flagged false. A list of 300 or fewer goes out as one remainder slice flagged false.
        if (service == null) {
            return;
        }
        try {
            int size = tracks.size();
            int start = 0;
            while (true) {
                int end = start + 300;
                if (end >= size) {
                    break;
                }
                List<Track> part = tracks.subList(start, end);
                // Only the slice that starts at 0 is flagged true.
                service.batchAddTracks(part, start == 0);
                start = end;
            }
            if (start < size) {
                List<Track> part = tracks.subList(start, size);
                service.batchAddTracks(part, false);
            }
            // endAddTracks runs after every slice has been sent and before playNow.
            service.endAddTracks(shuffle, position);
            service.playNow();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds one track to the end of the queue. It is refused when checkPlayableTrack fails, and it
     * returns silently for a null or cache track. The toast shows at once on the calling thread,
     * while the enqueue runs on the executor.
     */
    public static void addTrack(final Track track) {
        if (!checkPlayableTrack()) {
            return;
        }
        if (track == null || track.isCacheSong()) {
            return;
        }

        // Captured before the enqueue, so playback starts only when nothing was playing at the
        // time of the call.
        final boolean startPlay = getPlayingTrack() == null;

        final List<Track> addTracks = new ArrayList<>();
        addTracks.add(track);
        ToastManager.getInstance().createToastFromResource(SmartisanApplication.getApplication(), R.string.addto_playque, Toast.LENGTH_SHORT).show();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                enqueueAll(addTracks);
                if (startPlay && isTrackValid(track)) {
                    playService();
                }
            }
        });

    }

    /**
     * Allows adding when nothing is playing. It refuses, with a toast, when the current track is
     * radio or the playing mode is 2. The toasts are created on the calling thread.
     */
    public static boolean checkPlayableTrack() {
        Track nowPlaying = MusicUtils2.getPlayingTrack();
        if (nowPlaying == null) {
            return true;
        }
        if (nowPlaying.isRadio()) {
            ToastManager.getInstance().createToastFromResource(SmartisanApplication.getApplication(), R.string.localsong_offline_disable, Toast.LENGTH_SHORT).show();
            return false;
        }
        if (MusicUtils2.isPlayingModeTwo()) {
            ToastManager.getInstance().createToastFromResource(SmartisanApplication.getApplication(), R.string.cache_nonsupport, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Sets playing mode 0 and shuffle mode 3 on the calling thread before queueing. The list is
     * copied, so later changes by the caller do not reach the queued play.
     */
    public static void playShuffled(Context context, List<Track> tracks, long playlistId) {
        setPlayingMode(0);
        setShuffleMode(3);
        playShuffledAsync(context.getApplicationContext(), new ArrayList<>(tracks), playlistId);
    }

    /**
     * Starts at a random index, or 0 for an empty list, and passes true for both startNow and
     * restore. An empty list then ends in playTrackList's "deleted from library" toast.
     */
    public static void playShuffledAsync(final Context context, final List<Track> tracks, final long playlistId) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                int size = tracks.size();
                int startPosition = size > 0 ? new Random().nextInt(size) : 0;
                playTracksAt(context, tracks, startPosition, true, playlistId, true);
            }
        });
    }

    /**
     * Reads column idx from every row into an array, leaving the cursor on its last row. A null,
     * closed or empty cursor gives an empty array.
     */
    public static long[] getLongColumn(Cursor cur, int idx) {
        if (cur == null || cur.isClosed() || cur.getCount() <= 0) {
            return new long[0];
        }
        long[] list = new long[cur.getCount()];
        int i = 0;
        cur.moveToFirst();
        while (true) {
            list[i++] = cur.getLong(idx);
            if (!cur.moveToNext())
                break;
        }
        return list;
    }

    /**
     * Copies the list and uses the application context so the queued task holds no activity
     * reference. The shuffle flag is read on the worker thread just before playing. A null context
     * returns without doing anything.
     */
    public static void playTracksFrom(Context context, final ArrayList<Track> tracks, final int startPosition) {
        if (context == null) {
            return;
        }
        final Context appContext = context.getApplicationContext();
        final List<Track> list = new ArrayList<>(tracks);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                playTracksAt(appContext, list, startPosition, isShuffleModeThree(), -1L);
            }
        });
    }

    /**
     * Same as playTracksFrom but records the given playlist id. This variant has no null-context
     * check.
     */
    public static void playTracksFromId(Context context, final ArrayList<Track> tracks, final int startPosition, final long playListId) {
        final Context appContext = context.getApplicationContext();
        final List<Track> list = new ArrayList<>(tracks);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                playTracksAt(appContext, list, startPosition, isShuffleModeThree(), playListId);
            }
        });
    }

    /**
     * Shows the message one second later on the main thread, so it appears after an immediate
     * toast instead of replacing it.
     */
    public static void showDelayedToast(final String msg) {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ToastManager.getInstance().createToast(SmartisanApplication.getApplication(), msg, Toast.LENGTH_SHORT).show();
            }
        }, 1000L);
    }

    /**
     * Posts to the main thread, so it can be called from the executor.
     */
    public static void showToastRes(final int id) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ToastManager.getInstance().createToastFromResource(SmartisanApplication.getApplication(), id, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Reads the tracks on the executor and then calls playShuffled. That queues a second executor
     * task, which runs after this one has finished. The cursor is closed in finally, even when
     * reading fails.
     */
    public static void playTracksByIds(final long[] ids) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Cursor cursor = null;
                try {
                    cursor = queryIdsCursor(ids, SmartisanApplication.getApplication());
                    List<Track> tracks = TrackRepository.getInstance().readTracks(cursor);
                    playShuffled(SmartisanApplication.getApplication(), tracks, -1L);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    CursorUtils.closeQuietly(cursor);
                }
            }
        });
    }

    /**
     * Sets playing mode 0 and shuffle mode 4 on the calling thread, then plays the tracks from
     * position 0 without shuffle.
     */
    public static void playTracksByIdsInOrder(final long[] ids) {
        setPlayingMode(0);
        setShuffleMode(4);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Application application = SmartisanApplication.getApplication();
                Cursor cursor = queryIdsCursor(ids, application);
                List<Track> tracks = TrackRepository.getInstance().readTracks(cursor);
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
                playTracksAt(application, tracks, 0, false, -1L);
            }
        });
    }

    /**
     * Takes a raw List and forwards it with restore set to false.
     */
    public static void playTracksAt(Context context, List playList, int startPosition, boolean startNow, long playlistId) {
        playTracksAtPosition(context, playList, startPosition, startNow, playlistId);
    }

    public static void playTracksAtPosition(Context context, List<Track> playList, int startPosition, boolean startNow, long playlistId) {
        playTrackList(context, playList, startPosition, startNow, playlistId, false);
    }

    /**
     * Raw-list form that also passes the restore flag through.
     */
    public static void playTracksAt(Context context, List playList, int startPosition, boolean startNow, long playlistId, boolean restore) {
        playTrackList(context, playList, startPosition, startNow, playlistId, restore);
    }

    /**
     * The common end point of most play methods. It builds a TrackQueue from the list, starts at
     * the first playable index from startPosition, and opens it under playlistId. When no playable
     * index exists it shows a toast and sends nothing.
     */
    public static void playTrackList(Context context, List<Track> playList, int startPosition, boolean startNow, long playlistId, boolean restorePlayingModel) {
        // With restore set and the start track already playing, the current track is first rewound
        // to 0.
        if (restorePlayingModel && playList != null && playList.size() > 0
                && isCurrentTrack(playList.get(startPosition).getTrackId())) {
            seekTo(0L);
        }
        int trackPosition = findPlayableIndex(playList, startPosition);
        if (trackPosition < 0) {
            ToastManager.getInstance().showMessageById(context, R.string.deleted_from_library);
            return;
        }
        TrackQueue queue = new TrackQueue(playList);
        queue.setPlayPosition(trackPosition);
        // The startNow argument becomes the queue's shuffle flag.
        queue.setShuffle(startNow);
        openTrackQueue(context, queue, playlistId);
    }

    /**
     * Returns the first index at or after index that isTrackValid accepts, or -1 for a null list,
     * an empty list or an index at or past the end. isTrackValid accepts every track, so an
     * in-range index is returned unchanged. For example, index 2 in a list of 5 gives 2, and index
     * 5 gives -1.
     */
    public static int findPlayableIndex(List<Track> trackList, int index) {
        if (trackList == null) {
            return -1;
        }

        // find index of next valid track
        int length = trackList.size();
        if (length > 0) {
            for (int i = index; i < length; i++) {
                if (isTrackValid(trackList.get(i))) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Accepts every track, including null.
     */
    public static boolean isTrackValid(Track track) {
        return true;
    }

    /**
     * Returns how many of the first index songs ShareHelper2.isPlayable accepts. Example: songs
     * [P, U, P, P] and index 3 give 1 unplayable entry, so the result is 2.
     */
    public static int countPlayableBefore(List<SongInfo> songList, int index) {
        int unavailable = 0;
        for (int i = 0; i < index; i++) {
            if (ShareHelper2.isPlayable(songList.get(i))) {
                continue;
            }
            unavailable += 1;
        }
        return index - unavailable;
    }

    /**
     * Raw-list alias for countPlayableBefore.
     */
    public static int getPlayablePosition(List songList, int index) {
        return countPlayableBefore(songList, index);
    }

    /**
     * 添加音乐，加入歌单中，不播放
     * 如果没有播放音乐，此时点击添加后，会立即开始播放
     *
     * @param trackList 需要添加的音乐
     */
    public static void enqueueTracksWithToast(final List<Track> trackList) {
        // Reorders the tracks through shuffleTracks using the current shuffle state, copies the
        // result into a new list, shows the toast on the calling thread, and enqueues on the
        // executor.
        if (!checkPlayableTrack()) {
            return;
        }
        final boolean startPlay = getPlayingTrack() == null;
        List<Track> addTracks = TrackRepository.getInstance().shuffleTracks(trackList, MusicUtils2.isShuffleModeThree(), -1, 0);
        final List<Track> finalTracks = new ArrayList<>();
        finalTracks.addAll(addTracks);
        ToastManager.getInstance().createToastFromResource(SmartisanApplication.getApplication(), R.string.addto_playque, Toast.LENGTH_SHORT).show();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                enqueueAll(finalTracks);
                if (startPlay) {
                    playService();
                }
            }
        });
    }

    public static void addIdToPlaylist(long trackId, long playlistId) {
        addIdsToPlaylistAsync(new long[]{trackId}, playlistId);
    }

    /**
     * On the main thread the work is moved to the executor; on any other thread it runs right
     * away, so the MediaStore writes never run on the UI thread.
     */
    public static void addIdsToPlaylistAsync(final long[] idToAdd, final long playlistId) {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    addIdsToPlaylist(idToAdd, playlistId);
                }
            });
        } else {
            // already in background thread
            addIdsToPlaylistNow(idToAdd, playlistId);
        }
    }

    /**
     * Synchronous alias for addIdsToPlaylistNow.
     */
    public static void addIdsToPlaylist(long[] idToAdd, long playlistId) {
        addIdsToPlaylistNow(idToAdd, playlistId);
    }

    /**
     * Checks whether any of the ids are not yet in the playlist. If none are new it shows the
     * "empty" toast. Otherwise it inserts them, updates the playlist's modification time and shows
     * the "ready" toast. addToPlaylist repeats the new-id check itself, so ids already present are
     * not inserted twice.
     */
    public static void addIdsToPlaylistNow(long[] idToAdd, long playlistId) {
        Application application = SmartisanApplication.getApplication();
        ContentResolver resolver = application.getContentResolver();
        List<Long> idList = getNewTrackIds(resolver, playlistId, idToAdd);
        if (idList.isEmpty()) {
            ToastManager.getInstance().showMessageById(SmartisanApplication.getApplication().getApplicationContext(), R.string.playlist_from_artist_or_album_empty);
        } else {
            addToPlaylist(idToAdd, playlistId);
            touchPlaylist(playlistId);
            ToastManager.getInstance().showMessageById(SmartisanApplication.getApplication().getApplicationContext(), R.string.playlist_from_artist_or_album_ready);
        }
    }

    /**
     * Alias for addSongsWithToast.
     */
    public static void addSongs(List<SongInfo> playList, boolean isAddPlayque, String message) {
        addSongsWithToast(playList, isAddPlayque, message);
    }

    /**
     * Adds without an extra message.
     */
    public static void addSongsToQueue(List<SongInfo> playList) {
        addSongsWithToast(playList, false, null);
    }

    /**
     * Filters and converts SongInfo entries on the executor, then queues a second executor task
     * that enqueues them. startPlay is captured on the calling thread before any of this runs.
     * Toasts are posted to the main thread because this code runs on the worker thread.
     */
    public static void addSongsWithToast(final List<SongInfo> playList, final boolean showToast, final String msg) {
        if (!checkPlayableTrack()) {
            return;
        }
        final boolean startPlay = getPlayingTrack() == null;
        final List<SongInfo> copySongList = new ArrayList<>(playList);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                boolean existsUnavailable = false;
                List<SongInfo> unavaialeSongs = new ArrayList<>();
                for (SongInfo songInfo : copySongList) {
                    // The unavaialeSongs list collects the songs ShareHelper2.isPlayable accepts;
                    // rejected songs only set existsUnavailable.
                    if (ShareHelper2.isPlayable(songInfo)) {
                        unavaialeSongs.add(songInfo);
                    } else {
                        existsUnavailable = true;
                    }
                }
                if (!unavaialeSongs.isEmpty()) {
                    List<Track> trackList = TrackRepository.getInstance().convertSongsWithFlag(unavaialeSongs, false);
                    List<Track> tracks = TrackRepository.getInstance().shuffleTracks(trackList, MusicUtils2.isShuffleModeThree(), -1, 0);
                    // Uses a different toast when some songs were filtered out, so the user learns
                    // that only part of the list was added.
                    if (existsUnavailable) {
                        showToastRes(R.string.add_filterd_songs_success);
                    } else {
                        showToastRes(R.string.addto_playque);
                    }
                    if (showToast && !TextUtils.isEmpty(msg)) {
                        showDelayedToast(msg);
                    }
                    final List<Track> finalTracks = new ArrayList<>();
                    finalTracks.addAll(tracks);
                    // Queued on the same single thread, so the enqueue runs only after this
                    // conversion task has returned.
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            enqueueAll(finalTracks);
                            if (startPlay) {
                                playService();
                            }
                        }
                    });
                } else if (existsUnavailable) {
                    showToastRes(R.string.cannot_play_song);
                }
            }
        });
    }

    /**
     * Reads the cursor on the calling thread and plays the tracks in order from the start.
     */
    public static void playCursor(Context context, Cursor cursor) {
        playTracksNow(context, TrackRepository.getInstance().readTracks(cursor));
    }

    /**
     * Reads the cursor on the calling thread, so it may be closed once this returns, and plays
     * from index on the executor. A null context does nothing and leaves the cursor unread.
     */
    public static void playCursorAt(Context context, Cursor cursor, final int index) {
        if (context != null) {
            final Context appContext = context.getApplicationContext();
            final List<Track> list = TrackRepository.getInstance().readTracks(cursor);
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    playTracksAt(appContext, list, index, isShuffleModeThree(), -1L);
                }
            });
        }
    }

    /**
     * Reads the cursor on the calling thread and then plays shuffled from a random start.
     */
    public static void playCursorTracks(Context context, Cursor cursor) {
        TrackRepository repository = TrackRepository.getInstance();
        List<Track> tracks = repository.readTracks(cursor);
        playShuffled(context, tracks, -1L);
    }

    /**
     * Queries _id and _data from the Files table for the given ids, excluding ids of 0 or below.
     * Example: ids {3, 7} give "_id IN (3,7) and _id > 0". Returns null when the resolver throws
     * IllegalStateException.
     */
    public static Cursor queryFilesByIds(final long[] ids) {
        int length = ids.length;
        String[] proj = new String[]{
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.DATA
        };
        StringBuilder where = new StringBuilder();
        where.append(MediaStore.Files.FileColumns._ID).append(" IN ").append("(");
        for (int i = 0; i < length; ++i) {
            long id = ids[i];
            where.append(id);
            if (i != length - 1) {
                where.append(",");
            }
        }
        where.append(") and ").append(MediaStore.Files.FileColumns._ID).append(" > 0");

        try {
            Application application = SmartisanApplication.getApplication();
            ContentResolver resolver = application.getContentResolver();
            return resolver.query(MediaStore.Files.getContentUri("external"), proj, where.toString(), null, null);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Sets playing mode 0 and shuffle mode 4 right away, then plays the list from position 0
     * without shuffle. A null context returns before any mode changes.
     */
    public static void playTracksNow(Context context, final List<Track> list) {
        if (context == null) {
            return;
        }
        final Context appContext = context.getApplicationContext();
        setPlayingMode(0);
        setShuffleMode(4);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                playTracksAt(appContext, list, 0, false, -1L);
            }
        });
    }

    /**
     * Sets playing mode 1 and shuffle mode 4, converts with convertSongsWithRadio, and starts at
     * startPosition without shuffle. The position is used as given, not mapped through
     * getPlayablePosition.
     */
    public static void playSongList(Context context, final List<SongInfo> playList, final int startPosition) {
        if (playList == null || playList.size() == 0) {
            ToastManager.getInstance().createToastFromResource(context, R.string.play_song_list_is_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        final Context appContext = context.getApplicationContext();
        final List<SongInfo> copySongList = new ArrayList<>(playList);
        setPlayingMode(1);
        MusicUtils2.setShuffleMode(4);
        if (copySongList.isEmpty()) {
            ToastManager.getInstance().createToastFromResource(context, R.string.play_song_list_is_empty, Toast.LENGTH_SHORT).show();
        } else {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    List<Track> tracks = TrackRepository.getInstance().convertSongsWithRadio(copySongList);
                    playTracksAt(appContext, tracks, startPosition, false, -1L);
                }
            });
        }
    }

    /**
     * Before changing any mode, the start song is checked, which stops a song the user may not
     * hear from changing the queue.
     */
    public static void playSongAt(final Context context, final List<SongInfo> playList, final int startPosition) {
        if (playList == null || playList.size() == 0) {
            ToastManager.getInstance().createToastFromResource(context, R.string.play_song_list_is_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        if (startPosition >= 0) {
            SongInfo songInfo = playList.get(startPosition);
            // 播放非本地音乐，先鉴权
            if (songInfo.isNetSong() && !songInfo.isFileExist()) {
                int error = ShareHelper2.getListenUpgradeRole(songInfo);
                // An error code of 0 passes. Code 3 also passes when UserSession.isUnsupported is
                // true. Any other code shows showErrorToast and aborts.
                if (error != 0 && !(error == 3 && UserSession.getInstance().isUnsupported())) {
                    showErrorToast(context, error);
                    return;
                }
            }
        }
        final List<SongInfo> copySongList = new ArrayList<>(playList);
        final Context appContext = context.getApplicationContext();
        if (copySongList.isEmpty()) {
            ToastManager.getInstance().createToastFromResource(context, R.string.play_song_list_is_empty, Toast.LENGTH_SHORT).show();
        } else {
            setPlayingMode(0);
            MusicUtils2.setShuffleMode(4);
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // Converts the index in the SongInfo list into the count of playable songs
                    // before it, and that count is used as the track start position.
                    int trackPosition = MusicUtils2.getPlayablePosition(copySongList, startPosition);
                    List<Track> tracks = TrackRepository.getInstance().convertSongs(copySongList);
                    playTracksAt(appContext, tracks, trackPosition, false, -1L);
                }
            });
        }
    }

    /**
     * Does nothing at all when startPosition is outside the list. A network song without a local
     * file must also pass the restore, flag and listen-role checks before anything plays.
     */
    public static void playSongFrom(Context context, List<SongInfo> playList, final int startPosition) {
        if (playList == null || playList.size() == 0) {
            ToastManager.getInstance().createToastFromResource(context, R.string.play_song_list_is_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        if (startPosition >= 0 && startPosition < playList.size()) {
            SongInfo songInfo = playList.get(startPosition);
            // 播放非本地音乐，先鉴权
            if (songInfo.isNetSong() && !songInfo.isFileExist()) {
                // A restore result of 0 blocks playback with the restoring message.
                if (songInfo.getRestoreSuccess() == 0) {
                    ToastManager.getInstance().createToastFromResource(context, R.string.restoring_collects_song_no_available, Toast.LENGTH_SHORT).show();
                    return;
                }
                // A song without flag 4 is refused with the need-pay message.
                if (!songInfo.hasFlag(4)) {
                    ToastManager.getInstance().createToastFromResource(context, R.string.need_pay, Toast.LENGTH_SHORT).show();
                    return;
                }
                int error = ShareHelper2.getListenUpgradeRole(songInfo);
                if (error != 0 && !(error == 3 && UserSession.getInstance().isUnsupported())) {
                    showErrorToast(context, error);
                    return;
                }
            }
            final List<SongInfo> copySongList = new ArrayList<>(playList);
            final Context appContext = context.getApplicationContext();
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // The shuffle mode is read on the worker thread and passed as the start flag,
                    // so the current mode is kept rather than reset.
                    boolean shuffle = MusicUtils2.isShuffleModeThree();
                    List<Track> tracks = TrackRepository.getInstance().convertSongs(copySongList);
                    playTracksAt(appContext, tracks, MusicUtils2.getPlayablePosition(copySongList, startPosition), shuffle, -1L);
                }
            });
        }
    }

    /**
     * Plays the songs in random mode, starting at a random one.
     *
     * @param songInfoList 需要播放的音乐列表
     */
    public static void playSongsRandom(Context context, List<SongInfo> songInfoList) {
        // Sets playing mode 0 and shuffle mode 3, picks a random start song, and plays with
        // startNow and restore both true.
        if (songInfoList == null || songInfoList.size() == 0) {
            ToastManager.getInstance().createToastFromResource(context, R.string.play_song_list_is_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        final List<SongInfo> copySongList = new ArrayList<>(songInfoList);
        final Context appContext = context.getApplicationContext();
        setPlayingMode(0);
        setShuffleMode(3);
        // find a random index, get the position before that index, play will skip the unavailable one
        final int position = new Random().nextInt(songInfoList.size());
        if (position >= 0) {
            SongInfo songInfo = songInfoList.get(position);
            // 播放非本地音乐，先鉴权
            if (songInfo.isNetSong() && !songInfo.isFileExist()) {
                int error = ShareHelper2.getListenUpgradeRole(songInfo);
                if (error != 0 && !(error == 3 && UserSession.getInstance().isUnsupported())) {
                    showErrorToast(context, error);
                    // For a list of one song a failed check aborts. For longer lists the error
                    // toast is shown but playback still goes ahead.
                    if (songInfoList.size() == 1) {
                        return;
                    }
                }
            }
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                int trackPosition = MusicUtils2.getPlayablePosition(copySongList, position);
                List<Track> tracks = TrackRepository.getInstance().convertSongs(copySongList);
                playTracksAt(appContext, tracks, trackPosition, true, -1L, true);
            }
        });
    }

    /**
     * Maps code 2 and code 3 to specific messages and every other code, including 0, to the
     * generic cannot-play text.
     */
    public static void showErrorToast(Context context, int error) {
        int errorMsg = R.string.cannot_play_song;
        switch (error) {
            case 2:
                errorMsg = R.string.tips_not_support_album;
                break;

            case 3:
                errorMsg = R.string.tips_need_buy_album;
                break;

            default:
                break;
        }
        ToastManager.getInstance().createToastFromResource(context, errorMsg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Sets playing mode 0 and shuffle mode 4, converts with convertSongsWithRadio, and opens the
     * queue directly at position 0. This path skips playTrackList, so no playable-index search is
     * made.
     */
    public static void playSongQueue(Context context, final List<SongInfo> playList) {
        if (playList == null || playList.size() == 0) {
            ToastManager.getInstance().createToastFromResource(context, R.string.play_song_list_is_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        final Context appContext = context.getApplicationContext();
        final List<SongInfo> copySongList = new ArrayList<>(playList);

        setPlayingMode(0);
        setShuffleMode(4);
        if (copySongList.isEmpty()) {
            ToastManager.getInstance().createToastFromResource(context, R.string.play_song_list_is_empty, Toast.LENGTH_SHORT).show();
        } else {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    List<Track> tracks = TrackRepository.getInstance().convertSongsWithRadio(copySongList);
                    TrackQueue trackList = new TrackQueue(tracks);
                    trackList.setPlayPosition(0);
                    trackList.setShuffle(false);
                    // The queue is tagged with id 10000 before it is sent.
                    trackList.setQueueId(10000);
                    playTrackQueue(appContext, trackList, -1L);
                }
            });
        }
    }

    /**
     * Appends only the ids that are not yet members, in batches of 1000. Play order is numbered
     * from the highest existing member _id upward. A null array or a negative playlist id only
     * logs a warning.
     */
    public static void addToPlaylist(long[] idToAdd, long playlistId) {
        if (idToAdd == null || playlistId < 0) {
            Logger.warn("MusicUtils", "addToPlaylist: ids is null or playlistId < 0");
            return;
        }
        Application application = SmartisanApplication.getApplication();
        ContentResolver resolver = application.getContentResolver();
        String[] cols = new String[]{
                MediaStore.Audio.Playlists.Members._ID
        };
        Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);

        List<Long> trackIds = getNewTrackIds(resolver, playlistId, idToAdd);
        int size = trackIds.size();

        // The sort string ends in LIMIT 1, so only the member with the largest _id is read. An
        // empty playlist leaves the base at 0.
        Cursor cursor = resolver.query(uri, cols, null, null, "_id DESC LIMIT 1 ");
        int playAudioIndex = 0;
        if (cursor != null && cursor.moveToFirst()) {
            playAudioIndex = cursor.getInt(0);
        }
        if (cursor != null) {
            cursor.close();
        }
        int offset = 0;
        // The lock is held across filling and inserting, because bulkValues is a single shared
        // array and a second caller would overwrite it mid-insert. Example: 2500 new ids with base
        // 40 give play orders 40 to 1039, then 1040 to 2039, then 2040 to 2539 in a 500-entry
        // array.
        synchronized (bulkValuesLock) {
            for (; offset < size; offset += 1000) {
                fillBulkValues(trackIds, offset, 1000, playAudioIndex);
                resolver.bulkInsert(uri, bulkValues);
            }
        }
    }

    /**
     * Looks up each song's id by path. A path with no audio row yields -1, and that value is
     * passed along unchanged.
     */
    public static void addSongsToPlaylist(List<SongInfo> songInfoList, long playlistId) {
        long[] ids = new long[songInfoList.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = getTrackIdFromDb(songInfoList.get(i).getPath());
        }
        addIdsToPlaylistAsync(ids, playlistId);
    }

    /**
     * A network song is mapped to its local id through CollectionBackupManager; other songs use
     * their own id. A playlist id of 0 is rejected here, while addToPlaylist only rejects negative
     * ids.
     */
    public static boolean addSongToPlaylist(SongInfo songInfo, long playlistId) {
        if (songInfo == null || playlistId <= 0) {
            return false;
        }
        long trackId = songInfo.isNetSong() ? CollectionBackupManager.getInstance().getLocalSongId(songInfo.getSongId()) : songInfo.getSongId();
        if (trackId > 0) {
            addToPlaylist(new long[]{trackId}, playlistId);
            return true;
        }
        return false;
    }

    /**
     * Shared batch buffer for fillBulkValues and addToPlaylist. It must only be touched while
     * bulkValuesLock is held.
     */
    public static ContentValues[] bulkValues = null;

    /**
     * Guards bulkValues across all threads that insert playlist members.
     */
    private static final Object bulkValuesLock = new Object();

    /**
     * Fills {@link #bulkValues} with up to len entries of ids starting at offset,
     * numbering play order from base + offset.
     */
    public static void fillBulkValues(List<Long> ids, int offset, int len, int base) {
        // Shortens the last batch to the ids that remain, so no entry past the end of the list is
        // read.
        if (offset + len > ids.size()) {
            len = ids.size() - offset;
        }
        // The array is reused when the length matches and replaced otherwise. put overwrites both
        // keys, so reused entries carry nothing over from the previous batch.
        if (bulkValues == null || bulkValues.length != len) {
            bulkValues = new ContentValues[len];
        }
        for (int i = 0; i < len; i++) {
            if (bulkValues[i] == null) {
                bulkValues[i] = new ContentValues();
            }
            bulkValues[i].put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, base + offset + i);
            bulkValues[i].put(MediaStore.Audio.Playlists.Members.AUDIO_ID, ids.get(offset + i));
        }
    }

    /**
     * Sets the new name and a _data path built from the music path segment. On Android R the path
     * gets a "/" separator and no modification time; on other versions it gets no separator but
     * does get a modification time in seconds. Returns true when at least one row was updated.
     */
    public static boolean renamePlaylist(Context context, long idToEdit, String name) {
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();

        values.put("name", name);

        String mData = PlaylistQuery.MUSIC_PATH_SEGMENT + "/" + name;
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.R) {
            values.put("date_modified", System.currentTimeMillis() / 1000);
            mData = PlaylistQuery.MUSIC_PATH_SEGMENT + name;
        }
        values.put("_data", mData);
        String whereClause = "_id=?";
        String[] whereArgs = new String[]{String.valueOf(idToEdit)};
        int resultCount = resolver.update(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values,
                whereClause, whereArgs);
        return resultCount > 0;
    }

    /**
     * Returns the id of the playlist with the given name, creating it if missing.
     *
     * @param playListId modification time in seconds, or negative for now
     * @return playlist id, or -1 on failure
     */
    public static long createPlaylist(Context context, String playlistName, long playListId) {
        // An existing playlist with the same name wins: its id is returned and nothing is created.
        int playlistId = getPlaylistIdByName(context, playlistName);
        if (playlistId >= 0) {
            return playlistId;
        }

        if (!TextUtils.isEmpty(playlistName)) {
            // Makes sure the music directory exists before the insert.
            ensureMusicDirectory();
            ContentResolver resolver = context.getContentResolver();
            ContentValues values = new ContentValues(1);
            // On Android R no modification time is written; elsewhere it is the argument, or the
            // current time in seconds when the argument is negative.
            if (Build.VERSION.SDK_INT != Build.VERSION_CODES.R) {
                values.put("date_modified", playListId < 0 ? System.currentTimeMillis() / 1000 : playListId);
            }
            values.put("name", playlistName);
            Uri uri = resolver.insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values);
            if (uri != null) {
                String uriLastPathSegment = uri.getLastPathSegment();
                if (uriLastPathSegment != null) {
                    // The new id is the last path segment of the returned URI, for example 42 from
                    // ".../playlists/42". A non-numeric segment would throw NumberFormatException.
                    return Long.parseLong(uriLastPathSegment);
                }
            }
        }
        return -1;
    }

    /**
     * Check whether a playlist with this name exists.
     *
     * @param playlistName playlist name
     * @return if playlist name exists
     */
    public static boolean playlistExists(Context context, String playlistName) {
        // The finally block closes the cursor even when the method returns early with true.
        Cursor c = null;
        try {
            ContentResolver resolver = context.getContentResolver();
            c = resolver.query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                    new String[]{"name"},
                    "name= ?",
                    new String[]{playlistName},
                    null);
            if (c != null && c.getCount() > 0) {
                return true;
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return false;
    }

    /**
     * Get playListId, if not, create a new one.
     */
    public static long getPlaylistId(Context context, String played) {
        // Passes -1 so a newly created playlist is stamped with the current time.
        return createPlaylist(context, played, -1L);
    }

    /**
     * Sets the playlist's modification time to now, in seconds, on the executor, so it runs after
     * earlier queued work.
     */
    public static void touchPlaylist(final long playlistId) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Uri uri = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
                ContentValues value = new ContentValues();
                value.put(MediaStore.Audio.PlaylistsColumns.DATE_MODIFIED, System.currentTimeMillis() / 1000);
                Application application = SmartisanApplication.getApplication();
                application.getContentResolver().update(uri, value, MediaStore.Audio.Playlists._ID + " = " + playlistId, null);
            }
        });
    }

    /**
     * Builds "_id IN (4,9)" for the set {4, 9} by appending each id followed by a comma and then
     * deleting the final comma.
     */
    public static void deletePlaylists(Context context, HashSet<Long> selectedListId) {
        ContentResolver resolver = context.getContentResolver();
        StringBuffer comStr = new StringBuffer(MediaStore.Audio.Playlists._ID);
        comStr.append(" IN ");
        comStr.append("(");
        for (Long playlistTaskId : selectedListId) {
            comStr.append(playlistTaskId).append(",");
        }
        comStr.deleteCharAt(comStr.length() - 1);
        comStr.append(")");
        resolver.delete(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, comStr.toString(), null);
    }

    /**
     * Returns the ids of every playlist with this exact name, in provider order. An
     * IllegalArgumentException is logged and whatever was collected so far is returned.
     */
    public static ArrayList<Long> getPlaylistIdsByName(Context context, String name) {
        ArrayList<Long> playlistIds = new ArrayList<>();
        Cursor c = null;
        try {
            ContentResolver resolver = context.getContentResolver();
            c = resolver.query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Audio.Playlists.NAME, MediaStore.Audio.Playlists._ID},
                    MediaStore.Audio.Playlists.NAME + "= ?",
                    new String[]{name},
                    null);
            if (c != null) {
                final int rows = c.getCount();
                for (int i = 0; i < rows; i++) {
                    c.moveToPosition(i);
                    long id = c.getLong(c.getColumnIndexOrThrow(MediaStore.Audio.Playlists._ID));
                    playlistIds.add(id);
                }
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return playlistIds;
    }

    /**
     * @return if song is in local audio
     */
    public static boolean isSongInAudioTable(Context context, long songId) {
        // The id is appended as a number into the where clause. A null cursor counts as "not
        // found".
        final String[] proj = new String[]{
                MediaStore.Audio.Media._ID
        };
        StringBuilder where = new StringBuilder();
        where.append(MediaStore.Audio.Media._ID).append('=').append(songId);
        Cursor cursor = queryCursor(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, proj,
                where.toString(), null, null);
        boolean isSongInAudioTable = cursor != null && cursor.getCount() > 0;
        CursorUtils.closeQuietly(cursor);
        Logger.info("isSongInAudioTable ==" + (isSongInAudioTable));
        return isSongInAudioTable;
    }

    /**
     * Returns the _id of the first row whose _data equals the path, or -1 when there is no such
     * row or the query throws.
     */
    public static final long getTrackIdFromDb(String path) {
        Cursor cursor = null;
        try {
            cursor = SmartisanApplication.getApplication().getContentResolver()
                    .query(AudioColumns.CONTENT_URI, new String[]{"_id"}, "_data = ? ", new String[]{path}, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
        } catch (Exception e) {
            Logger.info("getTrackIdFromDb error:" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return -1L;
    }

    /**
     * Parses the id prefix of a file name like "123_name.mp3".
     */
    public static long getTrackIdFromFileName(String path) {
        // Takes the text between the last "/" and the first "_". For example "/x/123_song.mp3"
        // gives 123. A name with no underscore or a non-numeric prefix is caught and gives -1.
        if (TextUtils.isEmpty(path)) {
            return -1L;
        }
        try {
            String name = path.substring(path.lastIndexOf("/") + 1);
            return Long.parseLong(name.substring(0, name.indexOf("_")));
        } catch (Exception e) {
            return -1L;
        }
    }

    /**
     * A positive limit is added as a "limit" query parameter on the URI rather than in the sort
     * order. A null resolver or an UnsupportedOperationException gives null.
     */
    public static Cursor query(Context context, Uri uri, String[] projection,
                               String selection, String[] selectionArgs, String sortOrder,
                               int limit) {
        try {
            ContentResolver resolver = context.getContentResolver();
            if (resolver == null) {
                return null;
            }
            if (limit > 0) {
                uri = uri.buildUpon().appendQueryParameter("limit", "" + limit).build();
            }
            return resolver.query(uri, projection, selection, selectionArgs, sortOrder);
        } catch (UnsupportedOperationException ex) {
            return null;
        }
    }

    /**
     * Same query with no limit.
     */
    public static Cursor queryCursor(final Context context, final Uri uri, final String[] projection,
                                     final String selection, final String[] selectionArgs, final String sortOrder) {
        return query(context, uri, projection, selection, selectionArgs, sortOrder, 0);
    }

    /**
     * mkdirs creates any missing parent directories. Its result is not checked.
     */
    public static void ensureMusicDirectory() {
        File file = new File(PlaylistQuery.MUSIC_PATH_SEGMENT);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    /**
     * Bulk-inserts the tracks as members, using each track's own order as the play order and its
     * track id as the audio id. Ids already in the playlist are not filtered out here.
     */
    public static void addTracksToPlaylist(Context context, Collection<Track> tracks, long playlistId) {
        if (tracks == null || playlistId < 0) {
            Logger.warn("MusicUtils", "addToPlaylist: tracks is null or playlistId < 0");
            return;
        }
        int size = tracks.size();
        ContentResolver resolver = context.getContentResolver();
        String[] cols = new String[]{
                MediaStore.Audio.Playlists.Members._ID
        };
        Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
        Cursor cursor = resolver.query(uri, cols, null, null, "_id DESC LIMIT 1 ");
        if (cursor != null && cursor.moveToFirst()) {
            cursor.getInt(0);
        }
        if (cursor != null) {
            cursor.close();
        }
        ContentValues[] bulkValues = new ContentValues[size];
        int i = 0;
        for (Track track : tracks) {
            if (bulkValues[i] == null) {
                bulkValues[i] = new ContentValues();
            }
            bulkValues[i].put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, track.getOrder());
            bulkValues[i].put(MediaStore.Audio.Playlists.Members.AUDIO_ID, track.getTrackId());
            i++;
        }
        resolver.bulkInsert(uri, bulkValues);
    }

    /**
     * Replaces the service's queue only when the given playlist id is positive and equals the
     * playlist currently stored as playing. An empty list or an unbound service returns at once.
     */
    public static void replaceQueueIfCurrent(Context context, ArrayList<Track> songs, long playListId) {
        if (songs.size() == 0 || service == null) {
            return;
        }
        long currentPlayListId = MusicUtils.getPlaylistId(context);
        if (playListId > 0) {
            if (currentPlayListId == playListId) {
                try {
                    service.replaceTracks(songs);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            } else {
                Logger.info("----------------currentPlayListId!=playListId----------------------------");
            }
        }
    }

    /**
     * A missing package is reported as false through NameNotFoundException; the exception is
     * logged.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        if (context == null) {
            return false;
        }
        try {
            PackageManager packageManager = context.getPackageManager();

            return packageManager.getPackageInfo(packageName, 16384) != null;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * isTrackValid accepts every track, so the dialog is never shown and this returns true.
     */
    public static boolean checkTrackAvailable(Context context, Track track) {
        if (!isTrackValid(track)) {
            UnplayableDialog.create(context).show();
            return false;
        }
        return true;
    }

    /**
     * Like checkTrackAvailable, this returns true for every track.
     */
    public static boolean checkTrackPlayable(Context context, Track audio) {
        if (!isTrackValid(audio)) {
            Toast.makeText(context, R.string.deleted_from_library, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }


    /**
     * Removes the run of leading dots. For example "..abc" gives "abc". A string made only of dots
     * finds no non-dot character and is returned unchanged.
     */
    public static String stripLeadingDots(String str) {
        if (!TextUtils.isEmpty(str) && str.startsWith(".")) {
            int strLen = str.length();
            int firstNonDotPos = -1;

            for (int i = 0; i < strLen; i++) {
                if (str.charAt(i) != '.') {
                    firstNonDotPos = i;
                    break;
                }
            }
            if (firstNonDotPos >= 0 && firstNonDotPos < strLen) {
                return str.substring(firstNonDotPos, strLen);
            }
        }
        return str;
    }

    /** The track id that a cloud file's name starts with ("<id>_<name>.mp3"), or -1 when it has none. */
    public static long parseTrackIdFromPath(String path) {
        // Example: "/a/12_song.mp3" gives 12. A name starting with "_" has end 0 and gives -1, and
        // a non-numeric prefix such as "x_song" gives -1.
        String name = path == null ? "" : new File(path).getName();
        int end = name.indexOf('_');
        try {
            return end > 0 ? Long.parseLong(name.substring(0, end)) : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Looks for a downloaded file named "<id>_<sanitized name>" under each storage directory's
     * cloud folder. For each directory it checks MP3, FLAC, WAV and APE, and for each format both
     * the album subfolder and the cloud root. An album name that is empty after dot stripping
     * gives false.
     */
    public static boolean hasCloudFile(String albumName, long trackId, String trackName) {
        File sdCards[] = StorageUtils.getStorageDirs("/smartisan/music/cloud/");
        String fileName = trackId + "_" + MusicUtils2.sanitizeFileName(trackName);
        String folder = MusicUtils2.stripLeadingDots(albumName);
        if (TextUtils.isEmpty(folder)) {
            return false;
        }
        for (File sdcard : sdCards) {
            File parentFolder = new File(sdcard, folder);
            File newSecMp3 = new File(parentFolder, fileName + AudioFormat.MP3.getType());
            File oldSecMp3 = new File(sdcard, fileName + AudioFormat.MP3.getType());
            if (newSecMp3.exists() || oldSecMp3.exists()) {
                return true;
            }
            File newSecFlac = new File(parentFolder, fileName + AudioFormat.FLAC.getType());
            File oldSecFlac = new File(sdcard, fileName + AudioFormat.FLAC.getType());
            if (newSecFlac.exists() || oldSecFlac.exists()) {
                return true;
            }
            File newSecWav = new File(parentFolder, fileName + AudioFormat.WAV.getType());
            File oldSecWav = new File(sdcard, fileName + AudioFormat.WAV.getType());
            if (newSecWav.exists() || oldSecWav.exists()) {
                return true;
            }
            File newSecApe = new File(parentFolder, fileName + AudioFormat.APE.getType());
            File oldSecApe = new File(sdcard, fileName + AudioFormat.APE.getType());
            if (newSecApe.exists() || oldSecApe.exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * When the album name is empty, the song's album name is overwritten with the artist name
     * before the lookup. The caller's SongInfo is therefore changed as a side effect.
     */
    public static boolean isSongAvailableOffline(SongInfo songInfo) {
        if (TextUtils.isEmpty(songInfo.getAlbumName())) {
            songInfo.setAlbumName(songInfo.getArtistName());
        }
        return hasCloudFile(songInfo.getAlbumName(), songInfo.getSongId(), songInfo.getSongName()) || FileUtils.isExistingFile(songInfo.getPath());
    }

    /**
     * Unknown or empty artists show the localized unknown-singer text; others have their
     * semicolons replaced.
     */
    public static String getDisplayArtist(String artist) {
        if (!TextUtils.isEmpty(artist) && !MediaStore.UNKNOWN_STRING.equalsIgnoreCase(artist)) {
            return MusicUtils2.replaceSemicolon(artist);
        }
        return SmartisanApplication.getApplication().getResources().getString(R.string.unkown_singer);
    }

    /**
     * Trims the input before matching. The pattern is chosen by API level, and
     * Patterns.EMAIL_ADDRESS is used on API 8 and later.
     */
    public static boolean isValidEmail(String emailKey) {
        if (TextUtils.isEmpty(emailKey)) {
            return false;
        }

        Pattern pattern;
        Matcher matcher;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            pattern = Patterns.EMAIL_ADDRESS;
        } else {
            pattern = Pattern.compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}" + "\\@"
                    + "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}" + "(" + "\\."
                    + "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25}" + ")+");
        }
        matcher = pattern.matcher(emailKey.trim());
        return matcher.matches();
    }

    /**
     * Removes every "+86", then one leading "86" prefix, and requires 11 digits that start with 1
     * followed by 1 to 9. For example "86" plus a valid 11-digit number has the leading "86" cut
     * off before matching.
     */
    public static boolean isValidPhoneNumber(String phoneNumber) {
        if (TextUtils.isEmpty(phoneNumber)) {
            return false;
        }
        String REGEX_MOBILE = "^(1[1-9])\\d{9}$";
        String mobileNoVal = phoneNumber.replace("+86", "");
        if (mobileNoVal.startsWith("+86") || mobileNoVal.startsWith("86")) {
            mobileNoVal = mobileNoVal.substring(mobileNoVal.indexOf("86") + 2);
        }
        return Pattern.compile(REGEX_MOBILE).matcher(mobileNoVal.trim()).matches();
    }


    /**
     * Accepts 6 to 16 characters inclusive.
     */
    public static boolean isValidPasswordLength(String password) {
        return password.length() >= 6 && password.length() <= 16;
    }

    /**
     * Shows at once on the main thread and posts otherwise. Looper.myLooper is null on plain
     * threads, which the first test covers. An empty message or a null context shows nothing.
     */
    public static void showToast(final Context context, final String msg) {
        if (TextUtils.isEmpty(msg) || context == null) {
            return;
        }
        if (Looper.myLooper() != null && Looper.myLooper() == Looper.getMainLooper()) {
            ToastManager.getInstance().createToast(context, msg, Toast.LENGTH_SHORT).show();
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    ToastManager.getInstance().createToast(context, msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Reads the navigation mode from the global settings; mode 0 uses the fixed-mode flag and any
     * other mode uses the bar-state flag. The first read has no default, so a missing setting
     * throws and the bar is assumed present.
     */
    public static boolean hasNavigationBar(Context context) {
        try {
            boolean hidden;
            if (android.provider.Settings.Global.getInt(context.getContentResolver(), "navigation_bar_mode") == 0) {
                hidden = android.provider.Settings.Global.getInt(context.getContentResolver(), "nav_fixed_mode", 0) != 0;
            } else {
                hidden = android.provider.Settings.Global.getInt(context.getContentResolver(), "spacial_nav_bar_state", 1) != 1;
            }
            return !hidden;
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * Reads the framework dimension by name from the "android" package.
     */
    public static int getNavigationBarHeight(Context context) {
        Resources resources = context.getResources();
        int resourcesId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        return resources.getDimensionPixelSize(resourcesId);
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating. For example 10dp at density
     * 2.75 gives 27.5 + 0.5, which is 28.
     */
    public static int dpToPx(Context context, double dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5);
    }

    /**
     * Requires at least two characters. The first must not be whitespace or one of \ / : * ? " < >
     * |. Middle characters may be spaces but no other whitespace or those symbols. The last must
     * also not be a dot. For example "a.mp3" passes, while "a." and "a" fail.
     */
    public static boolean isValidFileName(String fileName) {
        String regex = "[^\\s\\\\/:\\*\\?\\\"<>\\|](\\x20|[^\\s\\\\/:\\*\\?\\\"<>\\|])*[^\\s\\\\/:\\*\\?\\\"<>\\|\\.]$";
        return fileName.matches(regex);
    }

    /**
     * Prefers the given name. Otherwise it takes the last path segment up to its first dot, so
     * "/a/b.c.mp3" gives "b". A null path gives null.
     */
    public static String getFileNameWithoutExt(String fileName, String path) {
        if (!TextUtils.isEmpty(fileName)) {
            return fileName;
        }
        if (path != null) {
            String[] tmpStrings = path.split("/");
            return tmpStrings[tmpStrings.length - 1].split("\\.")[0];
        } else {
            return null;
        }
    }

    /**
     * Colors every case-insensitive occurrence of str in sourceStr. The search starts at -1, which
     * indexOf treats as 0. For example "ab" in "xAbyab" is colored at [1,3) and [4,6). The bounds
     * test keeps a span inside the text even if lowercasing changed the string length.
     */
    public static SpannableStringBuilder highlightText(String str,
                                                       String sourceStr, int color) {
        SpannableStringBuilder spb = new SpannableStringBuilder(sourceStr);
        String lowerSourceStr = sourceStr.toLowerCase();

        if (str == null || str.isEmpty()) {
            return spb;
        }
        str = str.toLowerCase();
        if (lowerSourceStr.indexOf(str) < 0) {
            return spb;
        }
        final int strlen = str.length();
        int pos = -1;
        int oldPos;
        do {
            oldPos = lowerSourceStr.indexOf(str, pos);
            pos = oldPos + strlen;
            if ((oldPos >= 0) && (oldPos < sourceStr.length()) && (pos <= spb.length())) {
                spb.setSpan(new ForegroundColorSpan(color), oldPos, pos,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            }
        } while (oldPos >= 0);
        return spb;
    }

    /**
     * Reads a Track parcelable from the "track_entity" bundle extra. The class loader is set first
     * so the Track class can be found while unparceling. Any failure gives null.
     */
    public static Track getTrackFromIntent(Intent intent) {
        if (intent == null) {
            return null;
        }
        Bundle bundle = intent.getBundleExtra("track_entity");
        if (bundle != null) {
            try {
                bundle.setClassLoader(Track.class.getClassLoader());
                Parcelable parcelable = bundle.getParcelable("track_entity");
                if (parcelable != null) {
                    return (Track) parcelable;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Tries the MediaStore first, matching _data to the path. Only when that fails does it read
     * the file's tags directly, and then it refreshes the result from the tags once more.
     */
    public static Track getTrackByPath(Context context, String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        Track track = getTrackBySelection("_data = ? ", new String[]{path});
        if (track == null) {
            try {
                track = getTrackFromPath(context, path);
                if (track != null) {
                    updateTrackMetadata(null, track, track.getPath());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return track;
    }

    /**
     * Passes the context through, so content URIs from a file provider can be opened.
     */
    public static Track loadTrackFromPath(Context context, String path) {
        Track track = getTrackFromPath(context, path);
        if (track != null) {
            updateTrackMetadata(context, track, track.getPath());
        }
        return track;
    }

    /**
     * Builds a Track only from the file's tags, filling missing album, artist and title fields
     * with the localized unknown text. The title falls back to the file name without its
     * extension.
     */
    public static Track getTrackFromPath(Context context, String path) {
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        Track track = null;
        try {
            if (context != null && FileUtils.isFileProviderUri(path)) {
                mediaMetadataRetriever.setDataSource(context, Uri.parse(path));
            } else {
                mediaMetadataRetriever.setDataSource(path);
            }
            String album = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
            String albumArtist = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST);
            String artist = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            String duration = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            String title = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
            String mimeType = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
            Logger.info("###### getTrackFromPath mMimeType: " + mimeType + "\n mAlbumArtist" + albumArtist + "\n mArtistName" + artist
                    + "\n mDuration" + duration + "\n mTrackName" + title);
            String trackName = getFileNameWithoutExt(title, path);
            String unknown = SmartisanApplication.getApplication().getString(R.string.unknown);
            track = new Track();
            track.setTrackId(99999L);
            track.setAlbumArtist(albumArtist == null ? unknown : albumArtist);
            track.setArtistName(artist == null ? unknown : artist);
            track.setArtistId(0L);
            track.setAlbumName(album == null ? unknown : album);
            track.setAlbumId(0L);
            track.setNetResource(false);
            track.setPath(path);
            track.setOrder(0);
            track.setTrackName(trackName == null ? unknown : trackName);
            track.setRadioSource(false);
            track.setAvailable(true);
            track.setMimeType(mimeType);
            track.setTrackIndex(1L);
            // A missing or non-numeric duration throws here, after the track has been created. The
            // returned track then lacks duration, added time and loadTrackInfo data.
            track.setDuration(Long.parseLong(duration));
            track.setAddedTime(SystemClock.elapsedRealtime());
            app.music.util.TrackRepository.getInstance().loadTrackInfo(track);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                mediaMetadataRetriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return track;
    }

    /**
     * Updates the given track in place from the file's tags and returns the same object. With a
     * context and a file-provider path it opens the content URI; otherwise it opens the path as a
     * file.
     */
    public static Track updateTrackMetadata(Context context, Track track, String path) {
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        try {
            if (context != null && FileUtils.isFileProviderUri(path)) {
                mediaMetadataRetriever.setDataSource(context, Uri.parse(path));
            } else {
                mediaMetadataRetriever.setDataSource(path);
            }
            String title = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
            // A tag overwrites its field only if it is non-empty and does not contain "binderdie";
            // numeric tags must also be positive. The fields are applied in this order, so a
            // non-numeric track number or duration throws after the earlier fields are set, and
            // loadTrackInfo is skipped.
            if (!TextUtils.isEmpty(title) && !title.contains("binderdie")) {
                track.setTrackName(title);
            }
            String albumArtist = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST);
            if (!TextUtils.isEmpty(albumArtist) && !albumArtist.contains("binderdie")) {
                track.setAlbumArtist(albumArtist);
            }
            String artist = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            if (!TextUtils.isEmpty(artist) && !artist.contains("binderdie")) {
                track.setArtistName(artist);
            }
            String album = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
            if (!TextUtils.isEmpty(album) && !album.contains("binderdie")) {
                track.setAlbumName(album);
            }
            String mimeType = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
            if (!TextUtils.isEmpty(mimeType) && !mimeType.contains("binderdie")) {
                track.setMimeType(mimeType);
            }
            String trackNumber = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_CD_TRACK_NUMBER);
            if (trackNumber != null) {
                // Track number tags like "3/12" are cut to the part before the slash, so "3" is
                // what gets parsed.
                trackNumber = trackNumber.split("/")[0];
            }
            if (!TextUtils.isEmpty(trackNumber) && !trackNumber.contains("binderdie") && 0 < Long.parseLong(trackNumber)) {
                track.setTrackIndex(Long.parseLong(trackNumber));
            }
            String duration = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (!TextUtils.isEmpty(duration) && !duration.contains("binderdie") && 0 < Long.parseLong(duration)) {
                track.setDuration(Long.parseLong(duration));
            }
            app.music.util.TrackRepository.getInstance().loadTrackInfo(track);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                mediaMetadataRetriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return track;
    }

    /**
     * Returns the disc number before any "/" (for example "2/3" gives 2), or 0 for a missing or
     * empty file, a missing tag, or a failed parse.
     */
    public static long getDiscNumber(String path) {
        File file = new File(path);
        if (file.exists() && file.length() > 0) {
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            try {
                mediaMetadataRetriever.setDataSource(path);
                String discNumber = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DISC_NUMBER);
                if (!TextUtils.isEmpty(discNumber)) {
                    return Long.parseLong(discNumber.split("/")[0]);
                }
            } catch (RuntimeException ex) {
                Log.d("MusicUtils", "file:" + path);
                ex.printStackTrace();
            } finally {
                try {
                    mediaMetadataRetriever.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return 0;
    }

    /**
     * Returns the text unchanged when it fits. Otherwise it cuts the text one character short of
     * the first length that reaches viewWidth and adds "...". Example: if the first 10 characters
     * reach the width, the result is the first 9 characters plus "...".
     */
    public static String ellipsize(String src, TextView view, float viewWidth) {
        float textWidth = measureTextWidth(src, view);
        if (textWidth <= viewWidth) {
            return src;
        }
        int length = findFittingLength(src, view, viewWidth);
        return src.substring(0, length - 1).concat("...");
    }

    /**
     * compare the text with the view size, find a suitable length with view
     *
     * @return first length whose width reaches viewWidth
     */
    public static int findFittingLength(String src, TextView view, float viewWidth) {
        // Grows the prefix length one character at a time until its measured width reaches
        // viewWidth. ellipsize calls this only when the whole string is wider than the view, so
        // the loop stops at or before the full length.
        int length = 1;
        while (measureTextWidthAt(src, length, view) < viewWidth) {
            length++;
        }
        return length;
    }

    /**
     * Measures the full text with the view's own paint, so the font size and style match what is
     * drawn.
     */
    public static float measureTextWidth(String text, TextView textview) {
        TextPaint paint = textview.getPaint();
        return Layout.getDesiredWidth(text, 0, text.length(), paint);
    }

    public static float measureTextWidthAt(String text, int number, TextView view) {
        TextPaint paint = view.getPaint();
        return Layout.getDesiredWidth(text, 0, number, paint);
    }

    /**
     * Searches the audio table for a _data path containing "<folder>/<id>_<sanitized name>" and
     * returns the first match's _id, or -1. Empty inputs return -1 without a query.
     */
    public static long findTrackId(long trackId, String folder, String trackName) {
        if (TextUtils.isEmpty(folder) || TextUtils.isEmpty(trackName)) {
            return -1;
        }
        String fileName = trackId + "_" + MusicUtils2.sanitizeFileName(trackName);
        fileName = folder + "/" + fileName;
        if (TextUtils.isEmpty(fileName)) {
            return -1;
        }
        Cursor cursor = null;
        long id = -1;
        try {
            Application application = SmartisanApplication.getApplication();
            ContentResolver resolver = application.getContentResolver();
            cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{"_id", "_data"}, "_data LIKE ? ", new String[]{"%" + fileName + "%"}, null);
            if (cursor != null && cursor.moveToFirst()) {
                id = cursor.getLong(cursor.getColumnIndex("_id"));
            }
        } catch (UnsupportedOperationException e) {
            e.printStackTrace();
        } finally {
            CursorUtils.closeQuietly(cursor);
        }
        return id;
    }

    /**
     * A one-character name equal to code point 8548 is replaced by the one-character string for
     * code point 86. Every other name, including null, is returned unchanged.
     */
    public static String normalizeNumeral(String trackName) {
        if (trackName != null && trackName.length() == 1 && Character.toChars(8548)[0] == trackName.charAt(0)) {
            return String.copyValueOf(Character.toChars(86));
        }
        return trackName;
    }

    /**
     * Whether the intent's task id matches the activity's task.
     */
    public static boolean isSameTask(Activity activity, Intent intent) {
        // A missing "taskId" extra reads as -1, which is treated as no match.
        if (intent == null || activity == null) {
            return false;
        }
        int checkTaskId = intent.getIntExtra("taskId", -1);
        int myTaskId = activity.getTaskId();
        Logger.info(activity + " checkTaskId " + checkTaskId + " - " + myTaskId);
        return checkTaskId != -1 && (checkTaskId == myTaskId);
    }

    /**
     * NEW_TASK together with MULTIPLE_TASK makes each launch start a new task instead of reusing
     * an existing one.
     */
    public static Intent createMusicTabletIntent(Context context) {
        Intent intent = new Intent(context, MusicTabletMain.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

        return intent;
    }

    /**
     * Uses the song's own path when that file exists; otherwise it searches the cloud folders and
     * may return null.
     */
    public static String getSongDisplayPath(SongInfo songInfo) {
        return FileUtils.isExistingFile(songInfo.getPath()) ? songInfo.getPath() : findCloudFilePath(songInfo.getAlbumName(), songInfo.getSongId(), songInfo.getSongName());
    }

    /**
     * Returns the first existing cloud file path. Within each storage directory the order checked
     * is the album-folder MP3, then the root MP3, then FLAC, WAV and APE in the same way. It
     * returns null when the folder name is empty or nothing is found.
     */
    public static String findCloudFilePath(String albumName, long trackId, String trackName) {
        File sdCards[] = StorageUtils.getStorageDirs("/smartisan/music/cloud/");
        String fileName = trackId + "_" + MusicUtils2.sanitizeFileName(trackName);
        String folder = MusicUtils2.stripLeadingDots(albumName);
        if (TextUtils.isEmpty(folder)) {
            return null;
        }
        for (File sdcard : sdCards) {
            File parentFolder = new File(sdcard, folder);
            File newSecMp3 = new File(parentFolder, fileName + ".mp3");
            if (newSecMp3.exists()) {
                return newSecMp3.getAbsolutePath();
            }
            File oldSecMp3 = new File(sdcard, fileName + ".mp3");
            if (oldSecMp3.exists()) {
                return oldSecMp3.getAbsolutePath();
            }
            File newSecFlac = new File(parentFolder, fileName + ".flac");
            if (newSecFlac.exists()) {
                return newSecFlac.getAbsolutePath();
            }
            File oldSecFlac = new File(sdcard, fileName + ".flac");
            if (oldSecFlac.exists()) {
                return oldSecFlac.getAbsolutePath();
            }
            File newSecWav = new File(parentFolder, fileName + ".wav");
            if (newSecWav.exists()) {
                return newSecWav.getAbsolutePath();
            }
            File oldSecWav = new File(sdcard, fileName + ".wav");
            if (oldSecWav.exists()) {
                return oldSecWav.getAbsolutePath();
            }
            File newSecApe = new File(parentFolder, fileName + ".ape");
            if (newSecApe.exists()) {
                return newSecApe.getAbsolutePath();
            }
            File oldSecApe = new File(sdcard, fileName + ".ape");
            if (oldSecApe.exists()) {
                return oldSecApe.getAbsolutePath();
            }
        }
        return null;
    }

    /** Lyrics embedded in the tags are read unless this system property turns them off. */
    public static boolean isEmbeddedLyricDisabled() {
        return android.os.SystemProperties.getBoolean("music.lyric.embedded.disable", false);
    }

    /**
     * Truncates to 80 characters and then, only if the result fails isValidFileName, deletes the
     * characters \ / : * ? " < > |. Empty and null names are returned unchanged.
     */
    public static String sanitizeFileName(String fileName) {
        if (!TextUtils.isEmpty(fileName)) {
            if (fileName.length() > 80) {
                // Max length is 80
                fileName = fileName.substring(0, 80);
            }
            if (!isValidFileName(fileName)) {
                fileName = fileName.replaceAll("[\\\\\\/\\:\\*\\?\\\"\\<\\>\\|]", "");
            }
        }
        return fileName;
    }

    /**
     * Cache songs are refused with a toast; otherwise the track's id, path and ring type go to
     * setRingtoneResult, which may finish the activity.
     */
    public static boolean playTrack(Activity activity, Track track, int ringType) {
        if (track.isCacheSong()) {
            MusicUtils2.showToast(activity, activity.getString(R.string.can_not_ring_cache));
            return false;
        }
        return MusicUtils2.setRingtoneResult(activity, track.getTrackId(), track.getPath(), ringType);
    }
}
