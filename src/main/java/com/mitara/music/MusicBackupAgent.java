/*
 * Backs up the music library's user data through Android's full-backup path and restores it into
 * the app's content providers. onFullBackup writes a version int, then a fixed sequence of
 * sections, to a temporary file and hands that file to the backup system. onRestoreFile reads the
 * version and calls a reader chain in which each version's reader first calls the previous
 * version's reader and then reads the sections that version added, so the read order must stay
 * identical to the write order in onFullBackup. Most sections are a 4-byte big-endian length
 * followed by that many bytes of UTF-8 JSON, and a length of zero marks an empty section. The
 * play-count and star data is not applied during restore: it is parked in a cache file, and
 * restoreOldData applies it later in batches.
 */
package com.mitara.music;

import android.app.backup.BackupAgent;
import android.app.backup.BackupDataInput;
import android.app.backup.BackupDataOutput;
import android.app.backup.FullBackupDataOutput;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import app.database.albumart.RestoredAlbumArtColumns;
import app.database.audio.AudioColumns;
import app.database.audio.AudioRow;
import app.database.audio.AudioUpdate;
import app.database.albumkey.ClearedAlbumArtColumns;
import app.data.collect.CollectAlbumContract;
import app.data.collect.CollectArtistsContract;
import app.data.collect.CollectContract;
import app.data.collect.CollectSongsContract;
import app.library.query.PlaylistQuery;
import app.library.query.PlaylistTrackQuery;
import app.music.util.CursorUtils;
import app.music.util.FileUtils;
import app.music.util.Logger;
import app.music.util.MusicUtils2;
import app.music.util.SettingsUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mitara.music.entity.AlbumArtEntity;
import com.mitara.music.entity.AudioEntity;
import com.mitara.music.entity.CollectAlbumEntity;
import com.mitara.music.entity.CollectArtistEntity;
import com.mitara.music.entity.CollectSongEntity;
import com.mitara.music.entity.CollectsEntity;
import com.mitara.music.entity.Playlist;
import com.mitara.music.entity.Track;
import com.mitara.music.utils.AlbumCoverHelper;
import com.mitara.music.utils.BucketHelper;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only onFullBackup and onRestoreFile do any work; the key-value callbacks are empty, and the
 * public static helpers near the end apply the parked play statistics from outside the backup
 * callbacks.
 */
public class MusicBackupAgent extends BackupAgent {

    private static final String TAG = "MusicBackupAgent";

    /**
     * Format version, written as the first int of every backup. onRestoreFile has branches for
     * versions 2 to 5 only. Raising this value needs a new read branch that reads the new sections
     * in the same order they are appended in onFullBackup.
     */
    private static final int BUDDY_VERSION = 5;

    /**
     * Gates the Log.d calls only; the Logger calls that print full JSON payloads run regardless of
     * this flag.
     */
    public static final boolean DEBUG = SettingsUtils.isDebuggable();

    /**
     * One Gson instance is shared by every JSON section in both directions, so the entity classes
     * decide the JSON shape that old backups must still match.
     */
    public Gson gson = new Gson();

    /**
     * Key-value backup is left empty; every byte of backup data goes through onFullBackup instead.
     */
    @Override
    public void onBackup(ParcelFileDescriptor oldState, BackupDataOutput data, ParcelFileDescriptor newState) throws IOException {
    }

    @Override
    public void onFullBackup(FullBackupDataOutput data) throws IOException {
        // Runs when the backup system asks for a full backup. The whole payload is built in a
        // local file first, because fullBackupFile takes a file, not a stream.
        if (DEBUG) Log.d(TAG, "onFullBackup  ");

        String directory = getFilesDir().getAbsolutePath();
        // The temporary file sits in the app's private files directory and is removed in the
        // finally block below.
        File f = new File(directory, "backup.ab");

        DataOutputStream out = null;
        try {
            FileOutputStream ostream = new FileOutputStream(f);
            BufferedOutputStream bos = new BufferedOutputStream(ostream);
            out = new DataOutputStream(bos);

            if (DEBUG) Log.d(TAG, "Writing backup data version " + BUDDY_VERSION);
            // The version must come first: onRestoreFile reads this int before anything else to
            // choose its reader chain.
            out.writeInt(BUDDY_VERSION);
            // This call order is the wire format. readV5Data reads hidden info, playlists, local
            // data, collects, collect albums, collect artists, collect songs, audio, then album
            // art, so reordering or inserting a write here without matching the readers shifts
            // every later section.
            writeHiddenInfo(out);
            writePlaylists(out);
            writeLocalData(out);
            writeCollects(out);
            writeCollectAlbums(out);
            writeCollectArtists(out);
            writeCollectSongs(out);
            writeAudio(out);
            writeAlbumArt(out);

            // Pushes the bytes still held by the BufferedOutputStream into the file; without it
            // fullBackupFile could copy a truncated file.
            out.flush();

            // Copies the finished file into the backup data stream. An IOException here or in any
            // writer that rethrows propagates out of onFullBackup after the finally block has run.
            fullBackupFile(f, data);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Deleted on success and on failure alike, so no stale backup file is left in the
            // files directory.
            f.delete();
        }
    }

    /**
     * Key-value restore is empty because key-value backup never produced any data.
     */
    @Override
    public void onRestore(BackupDataInput data, int appVersionCode, ParcelFileDescriptor newState) throws IOException {
    }

    /**
     * Receives the stream of the file written by onFullBackup. Nothing is written to destination;
     * the content is parsed and applied straight to the providers and the bucket settings.
     */
    @Override
    public void onRestoreFile(ParcelFileDescriptor data, long size, File destination, int type, long mode, long mtime) {
        if (DEBUG) Log.d(TAG, "onRestoreFile  ");

        FileInputStream ins = new FileInputStream(data.getFileDescriptor());
        DataInputStream in = new DataInputStream(ins);

        try {
            // A backup of version 2 holds only hidden info and playlists, version 3 adds local
            // data, version 4 adds the four collect sections, and version 5 adds audio and album
            // art.
            int buddyVersion = in.readInt();
            if (DEBUG) Log.d(TAG, "Backed up data version " + buddyVersion);

            // Version 1 data is skipped, and a version above 5 matches no branch, so in both cases
            // nothing is restored.
            if (buddyVersion < 2) {
                Logger.warn(TAG, "Ignore version 1");
            } else if (buddyVersion == 2) {
                readHiddenInfoAndPlaylists(in);
            } else if (buddyVersion == 3) {
                readV3Data(in);
            } else if (buddyVersion == 4) {
                readV4Data(in);
            } else if (buddyVersion == 5) {
                readV5Data(in);
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Version 3 layout: the version 2 sections followed by the local play statistics.
     */
    public final void readV3Data(DataInputStream in) throws IOException {
        readHiddenInfoAndPlaylists(in);
        readLocalData(in);
    }

    /**
     * Version 4 layout: everything in version 3, then collects, collect albums, collect artists
     * and collect songs, in exactly the order writeCollects through writeCollectSongs emit them.
     */
    public final void readV4Data(DataInputStream in) throws IOException {
        readV3Data(in);
        readCollects(in);
        readCollectAlbums(in);
        readCollectArtists(in);
        readCollectSongs(in);
    }

    /**
     * Version 5 layout: everything in version 4, then the audio table and the album art records.
     */
    public final void readV5Data(DataInputStream in) throws IOException {
        readV4Data(in);
        readAudio(in);
        readAlbumArt(in);
    }

    /**
     * Version 2 layout, and the prefix of every later one: the hidden bucket ids, then the
     * playlist JSON.
     */
    public final void readHiddenInfoAndPlaylists(DataInputStream in) throws IOException {
        readHiddenInfo(in);

        readPlaylistInfo(in);
    }

    /**
     * Unlike the JSON sections, this section is a raw count followed by that many longs, as
     * written by writeHiddenInfo. For example, the bytes for count 2 followed by ids 5 and 9 give
     * the set {5, 9}.
     */
    public final void readHiddenInfo(DataInputStream in) throws IOException {
        int size = in.readInt();
        HashSet<Long> hiddenInfo = new HashSet<>(size);
        for (int i = 0; i < size; i++) {
            hiddenInfo.add(in.readLong());
        }
        Logger.info(TAG, "HiddenInfo = " + hiddenInfo.toString());
        // Replaces the bucket id set with the restored one rather than merging the two.
        BucketHelper.getInstance(this).setBucketIds(hiddenInfo);
    }

    public final void readPlaylistInfo(DataInputStream in) throws IOException {
        // Existing playlists are deleted before the section is read. A zero-length section or
        // unparseable JSON therefore still leaves the device with no playlists beyond those
        // already rebuilt.
        clearPlaylists();

        int bufferSize = in.readInt();

        // A length of zero means writePlaylists produced no JSON, and the method reads no further
        // bytes.
        if (bufferSize > 0) {
            byte[] buffer = new byte[bufferSize];
            // readFully blocks until all bufferSize bytes arrive, or throws EOFException, which
            // keeps the stream aligned on the next section.
            in.readFully(buffer);
            String playlistString = new String(buffer, "UTF-8");

            Logger.info(TAG, "PlaylistInfo ： " + playlistString);

            // Playlists are recreated one by one. A JSONException stops the loop, and the
            // playlists before the failing one remain restored.
            try {
                JSONArray jsonArray = new JSONArray(playlistString);
                int length = jsonArray.length();
                for (int i = 0; i < length; i++) {
                    JSONObject jsonPlaylist = jsonArray.getJSONObject(i);
                    readPlaylist(jsonPlaylist);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the section written by writeLocalData. The JSON is not applied to the audio table
     * here; it is only stored in the cache file from getOldDataFile, and restoreOldData later
     * reads and applies it.
     */
    public final void readLocalData(DataInputStream in) throws IOException {
        int bufferSize = in.readInt();

        // For a backup with no rated or played songs the section holds "[]" (2 bytes), so the file
        // still gets written and restoreOldPhoneData later finds zero tracks.
        if (bufferSize > 0) {
            byte[] buffer = new byte[bufferSize];
            in.readFully(buffer);
            String playlistString = new String(buffer, "UTF-8");

            Logger.info(TAG, "LocalData ： " + playlistString);

            File oldDataFile = getOldDataFile(this);

            boolean ret = FileUtils.writeText(oldDataFile.getAbsolutePath(), playlistString, false);
            Logger.info(TAG, "LocalData write success： " + ret);
        }
    }

    /**
     * Parses one playlist object produced by writePlaylists: a name, a modify time and a tracks
     * array of {path, order} objects. A missing key throws JSONException to readPlaylistInfo.
     */
    public final void readPlaylist(JSONObject jsonPlaylist) throws JSONException {
        String playlistName = jsonPlaylist.getString("playlist_name");
        long modifyTime = jsonPlaylist.getLong("modify_time");

        JSONArray jsonArrayTracks = jsonPlaylist.getJSONArray("tracks");

        int length = jsonArrayTracks.length();

        // Tracks are keyed by file path, which fillAudioIds later uses to look up local ids. If
        // two entries share a path, put keeps only the later one: entries with order 3 and order 7
        // for the same file leave just the order 7 track.
        HashMap<String, Track> tracks = new HashMap<String, Track>();
        int i = 0;
        for (; i < length; i += 1) {
            JSONObject jsonTrack = jsonArrayTracks.getJSONObject(i);
            Track track = jsonToTrack(jsonTrack);
            tracks.put(track.getPath(), track);
        }

        restorePlaylist(playlistName, modifyTime, tracks);

    }

    /**
     * Writes the raw count-then-longs section read by readHiddenInfo. It is the only section that
     * is not length-prefixed JSON.
     */
    public final void writeHiddenInfo(DataOutputStream out) throws IOException {
        Set<Long> hiddenInfo = BucketHelper.getInstance(MusicBackupAgent.this).getBucketIds();

        if (hiddenInfo != null) {
            out.writeInt(hiddenInfo.size());
            for (long hiddenId : hiddenInfo) {
                out.writeLong(hiddenId);
            }
        }
    }

    /**
     * Projection for the app's audio table. Each index constant must equal the position of its
     * column in PROJECT, so adding or moving a column means updating both, or writeAudio reads the
     * wrong fields.
     */
    public interface AudioQuery {

        String[] PROJECT = new String[]{
                "_id",                      // 0
                "_data",                    // 1
                "_size",                    // 2
                "mime_type",                // 3
                "bucket_id",                // 4
                "bucket_display_name",      // 5
                "date_added",               // 6
                "title",                    // 7
                "duration",                 // 8
                "artist_id",                // 9
                "artist",                   // 10
                "composer",                 // 11
                "album_id",                 // 12
                "album",                    // 13
                "genre_id",                 // 14
                "genre_name",               // 15
                "track",                    // 16
                "year",                     // 17
                "album_artist",             // 18
                "deleted",                  // 19
                "hidden",                   // 20
                "star",                     // 21
                "play_count",               // 22
                "column_1",                 // 23
                "column_2",                 // 24
                "column_3",                 // 25
                "column_4",                 // 26

        };
        int _ID = 0;
        int _DATA = 1;
        int _SIZE = 2;
        int MIME_TYPE = 3;
        int BUCKET_ID = 4;
        int BUCKET_DISPLAY_NAME = 5;
        int DATE_ADDED = 6;
        int TITLE = 7;
        int DURATION = 8;
        int ARTIST_ID = 9;
        int ARTIST = 10;
        int COMPOSER = 11;
        int ALBUM_ID = 12;
        int ALBUM = 13;
        int GENRE_ID = 14;
        int GENRE_NAME = 15;
        int TRACK = 16;
        int YEAR = 17;
        int ALBUM_ARTIST = 18;
        int DELETED = 19;
        int HIDDEN = 20;
        int STAR = 21;
        int PLAY_COUNT = 22;
        int COLUMN_1 = 23;
        int COLUMN_2 = 24;
        int COLUMN_3 = 25;
        int COLUMN_4 = 26;

    }

    /**
     * Copies every row of the app's audio table into AudioEntity objects and writes them as one
     * length-prefixed JSON array. readAudio later inserts these rows back with the same column
     * names, including _id.
     */
    public final void writeAudio(DataOutputStream out) {
        Logger.info(TAG, "writeAudio ... ");

        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(
                    AudioColumns.CONTENT_URI, AudioQuery.PROJECT, null, null, null);

            // A null cursor or an empty table writes length 0, so readAudio reads the slot and
            // skips it.
            if (cursor != null && cursor.moveToFirst()) {
                ArrayList<AudioEntity> audios = new ArrayList<>();

                do {
                    AudioEntity entity = new AudioEntity();

                    entity.id = cursor.getInt(AudioQuery._ID);
                    entity.data = cursor.getString(AudioQuery._DATA);
                    entity.size = cursor.getInt(AudioQuery._SIZE);
                    entity.mimeType = cursor.getString(AudioQuery.MIME_TYPE);
                    entity.bucketId = cursor.getString(AudioQuery.BUCKET_ID);
                    entity.bucketDisplayName = cursor.getString(AudioQuery.BUCKET_DISPLAY_NAME);
                    entity.dateAdded = cursor.getInt(AudioQuery.DATE_ADDED);
                    entity.title = cursor.getString(AudioQuery.TITLE);
                    entity.duration = cursor.getInt(AudioQuery.DURATION);
                    entity.artistId = cursor.getInt(AudioQuery.ARTIST_ID);
                    entity.artist = cursor.getString(AudioQuery.ARTIST);
                    entity.composer = cursor.getString(AudioQuery.COMPOSER);
                    // album_id is read as a long, which matches the long album ids used by
                    // writeAlbumArt and readAlbumArt.
                    entity.albumId = cursor.getLong(AudioQuery.ALBUM_ID);
                    entity.album = cursor.getString(AudioQuery.ALBUM);
                    entity.genreId = cursor.getInt(AudioQuery.GENRE_ID);
                    entity.genreName = cursor.getString(AudioQuery.GENRE_NAME);
                    entity.track = cursor.getInt(AudioQuery.TRACK);
                    entity.year = cursor.getInt(AudioQuery.YEAR);
                    entity.albumArtist = cursor.getString(AudioQuery.ALBUM_ARTIST);
                    entity.deleted = cursor.getInt(AudioQuery.DELETED);
                    entity.hidden = cursor.getInt(AudioQuery.HIDDEN);
                    entity.star = cursor.getInt(AudioQuery.STAR);
                    entity.playCount = cursor.getInt(AudioQuery.PLAY_COUNT);
                    entity.column_1 = cursor.getString(AudioQuery.COLUMN_1);
                    entity.column_2 = cursor.getString(AudioQuery.COLUMN_2);
                    entity.column_3 = cursor.getInt(AudioQuery.COLUMN_3);
                    entity.column_4 = cursor.getInt(AudioQuery.COLUMN_4);

                    audios.add(entity);
                } while (cursor.moveToNext());

                // Gson writes the whole list as a JSON array of objects whose keys come from the
                // AudioEntity fields, which is the form readAudio's TypeToken parses back.
                String json = gson.toJson(audios);
                Logger.info(TAG, "writeAudio : " + json);

                if (!TextUtils.isEmpty(json)) {
                    byte[] bytes = json.getBytes("UTF-8");
                    out.writeInt(bytes.length);
                    out.write(bytes);
                } else {
                    out.writeInt(0);
                }
            } else {
                out.writeInt(0);
            }

        } catch (UnsupportedEncodingException e) {
            Logger.error(TAG, "writeAudio error e: " + e.toString());
            e.printStackTrace();
        } catch (IOException e) {
            Logger.error(TAG, "writeAudio error e: " + e.toString());
            e.printStackTrace();
        } catch (Exception e) {
            Logger.error(TAG, "writeAudio error e: " + e.toString());
            e.printStackTrace();
            try {
                out.writeInt(0);
            } catch (IOException e1) {
                Logger.error(TAG, "writeAudio IOException : " + e1.toString());
            }
        } finally {
            // The cursor is closed on every path, including after exceptions.
            CursorUtils.closeQuietly(cursor);
        }

    }

    /**
     * Projection for the collected-albums table. The index constants follow PROJECT's order, and
     * readCollectAlbums inserts with the same column names, so a column added here needs matching
     * changes in both places.
     */
    public interface CollectAlbumsQuery {

        String[] PROJECT = new String[]{
                "album_id",             // 0
                "album_name",           // 1
                "album_logo",           // 2
                "artist_id",            // 3
                "artist_name",          // 4
                "artist_logo",          // 5
                "song_count",           // 6
                "cd_count",             // 7
                "description",          // 8
                "grade",                // 9
                "gmt_publish",          // 10
                "pinyin_name",          // 11
                "user_id",              // 12
                "sync_state",           // 13
                "COLUMN1",              // 14
                "COLUMN2",              // 15
                "COLUMN3",              // 16
                "title_key_index",      // 17
        };
        int ALBUM_ID = 0;
        int ALBUM_NAME = 1;
        int ALBUM_LOGO = 2;
        int ARTIST_ID = 3;
        int ARTIST_NAME = 4;
        int ARTIST_LOGO = 5;
        int SONG_COUNT = 6;
        int CD_COUNT = 7;
        int DESCRIPTION = 8;
        int GRADE = 9;
        int PUBLISH_TIME = 10;
        int PINYIN_NAME = 11;
        int USER_ID = 12;
        int SYNC_STATE = 13;
        int COLUMN_1 = 14;
        int COLUMN_2 = 15;
        int COLUMN_3 = 16;
        int TITLE_KEY_INDEX = 17;

    }

    /**
     * Projection for the collected-artists table. The positions must match the constants, and
     * readCollectArtists puts back the same column names.
     */
    public interface CollectArtistsQuery {

        String[] PROJECT = new String[]{
                "artist_id",    // 0
                "artist_name",  // 1
                "artist_logo",  // 2
                "category",     // 3
                "count_likes",  // 4
                "description",  // 5
                "recommends",   // 6
                "user_id",      // 7
                "pinyin_name",  // 8
                "sync_state",   // 9
                "COLUMN1",      // 10
                "COLUMN2",      // 11
                "COLUMN3",      // 12

        };
        int ARTIST_ID = 0;
        int ARTIST_NAME = 1;
        int ARTIST_LOGO = 2;
        int CATEGORY = 3;
        int COUNT_LIKES = 4;
        int DESCRIPTION = 5;
        int RECOMMENDS = 6;
        int USER_ID = 7;
        int PINYIN_NAME = 8;
        int SYNC_STATE = 9;
        int COLUMN_1 = 10;
        int COLUMN_2 = 11;
        int COLUMN_3 = 12;

    }

    /**
     * Projection for the collected-songs table. pureview_roles is read as a blob, and the other
     * columns keep the same name on the write and read sides.
     */
    public interface CollectSongsQuery {

        String[] PROJECT = new String[]{
                "song_id",              // 0
                "song_name",            // 1
                "artist_id",            // 2
                "artist_name",          // 3
                "artist_logo",          // 4
                "album_id",             // 5
                "album_name",           // 6
                "album_logo",           // 7
                "singers",              // 8
                "track",                // 9
                "pinyin_name",          // 10
                "user_id",              // 11
                "available",            // 12
                "quality",              // 13
                "sync_state",           // 14
                "COLUMN1",              // 15
                "COLUMN2",              // 16
                "COLUMN3",              // 17
                "pureview_roles",       // 18
                "title_key_index",      // 19
        };
        int SONG_ID = 0;
        int SONG_NAME = 1;
        int ARTIST_ID = 2;
        int ARTIST_NAME = 3;
        int ARTIST_LOGO = 4;
        int ALBUM_ID = 5;
        int ALBUM_NAME = 6;
        int ALBUM_LOGO = 7;
        int SINGER = 8;
        int TRACK = 9;
        int PINYIN_NAME = 10;
        int USER_ID = 11;
        int AVAILABLE = 12;
        int QUALITY = 13;
        int SYNC_STATE = 14;
        int COLUMN_1 = 15;
        int COLUMN_2 = 16;
        int COLUMN_3 = 17;
        int PUREVIEW_ROLES = 18;
        int TITLE_KEY_INDEX = 19;

    }

    /**
     * Projection for the collections table. list_id is exposed as COLLECT_ID and gmt_create as
     * CREATE_TIME, and readCollects maps those fields back to the original column names.
     */
    public interface CollectionsQuery {

        String[] PROJECT = new String[]{
                "list_id",          // 0
                "collect_name",     // 1
                "collect_logo",     // 2
                "song_count",       // 3
                "play_count",       // 4
                "user_id",          // 5
                "user_name",        // 6
                "author_avatar",    // 7
                "gmt_create",       // 8
                "description",      // 9
                "pinyin_name",      // 10
                "sync_state",       // 11
                "COLUMN1",          // 12
                "COLUMN2",          // 13
                "COLUMN3",          // 14
        };
        int COLLECT_ID = 0;
        int COLLECT_NAME = 1;
        int COLLECT_LOGO = 2;
        int SONG_COUNT = 3;
        int PLAY_COUNT = 4;
        int USER_ID = 5;
        int USER_NAME = 6;
        int AUTHOR_AVATAR = 7;
        int CREATE_TIME = 8;
        int DESCRIPTION = 9;
        int PINYIN_NAME = 10;
        int SYNC_STATE = 11;
        int COLUMN_1 = 12;
        int COLUMN_2 = 13;
        int COLUMN_3 = 14;

    }

    /**
     * Writes all collection rows as one length-prefixed JSON array of CollectsEntity, which
     * readCollects consumes. Like the other collect writers, it writes length 0 for a null or
     * empty cursor.
     */
    public final void writeCollects(DataOutputStream out) {
        Cursor cursor = getContentResolver().query(
                CollectContract.COLLECT_URI, CollectionsQuery.PROJECT, null, null, null);

        try {
            // moveToFirst returns false on an empty table, which gives the zero-length branch
            // below instead of an empty "[]" array.
            if (cursor != null && cursor.moveToFirst()) {
                ArrayList<CollectsEntity> collects = new ArrayList<>();

                do {
                    CollectsEntity entity = new CollectsEntity();

                    entity.collectId = cursor.getInt(CollectionsQuery.COLLECT_ID);
                    entity.collectName = cursor.getString(CollectionsQuery.COLLECT_NAME);
                    entity.collectLogo = cursor.getString(CollectionsQuery.COLLECT_LOGO);
                    entity.songCount = cursor.getInt(CollectionsQuery.SONG_COUNT);
                    entity.playCount = cursor.getInt(CollectionsQuery.PLAY_COUNT);
                    entity.userId = cursor.getInt(CollectionsQuery.USER_ID);
                    entity.userName = cursor.getString(CollectionsQuery.USER_NAME);
                    entity.authorAvatar = cursor.getString(CollectionsQuery.AUTHOR_AVATAR);
                    entity.createTime = cursor.getLong(CollectionsQuery.CREATE_TIME);
                    entity.description = cursor.getString(CollectionsQuery.DESCRIPTION);
                    entity.pinyinName = cursor.getString(CollectionsQuery.PINYIN_NAME);
                    entity.syncState = cursor.getInt(CollectionsQuery.SYNC_STATE);
                    entity.column1 = cursor.getInt(CollectionsQuery.COLUMN_1);
                    entity.column2 = cursor.getString(CollectionsQuery.COLUMN_2);
                    entity.column3 = cursor.getString(CollectionsQuery.COLUMN_3);

                    collects.add(entity);
                } while (cursor.moveToNext());

                // The UTF-8 byte length is what gets prefixed, not the string length. For example,
                // a name with multibyte characters makes bytes.length larger than json.length(),
                // and the reader sizes its buffer from this prefix.
                String json = gson.toJson(collects);
                Logger.info(TAG, "writeCollects : " + json);

                if (!TextUtils.isEmpty(json)) {

                    byte[] bytes = json.getBytes("UTF-8");
                    out.writeInt(bytes.length);
                    out.write(bytes);
                } else {
                    out.writeInt(0);
                }
            } else {
                out.writeInt(0);
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            CursorUtils.closeQuietly(cursor);
        }
    }

    /**
     * Writes all collected-album rows as a length-prefixed JSON array; readCollectAlbums is its
     * counterpart. grade is carried as a float and gmt_publish as a long.
     */
    public final void writeCollectAlbums(DataOutputStream out) {
        Cursor cursor = getContentResolver().query(
                CollectAlbumContract.COLLECT_ALBUM_URI, CollectAlbumsQuery.PROJECT, null, null, null);

        try {
            if (cursor != null && cursor.moveToFirst()) {
                ArrayList<CollectAlbumEntity> albums = new ArrayList<>();

                do {
                    CollectAlbumEntity entity = new CollectAlbumEntity();

                    entity.albumId = cursor.getLong(CollectAlbumsQuery.ALBUM_ID);
                    entity.albumName = cursor.getString(CollectAlbumsQuery.ALBUM_NAME);
                    entity.albumLogo = cursor.getString(CollectAlbumsQuery.ALBUM_LOGO);
                    entity.artistId = cursor.getInt(CollectAlbumsQuery.ARTIST_ID);
                    entity.artistName = cursor.getString(CollectAlbumsQuery.ARTIST_NAME);
                    entity.artistLogo = cursor.getString(CollectAlbumsQuery.ARTIST_LOGO);
                    entity.songCount = cursor.getInt(CollectAlbumsQuery.SONG_COUNT);
                    entity.cdCount = cursor.getInt(CollectAlbumsQuery.CD_COUNT);
                    entity.description = cursor.getString(CollectAlbumsQuery.DESCRIPTION);
                    entity.grade = cursor.getFloat(CollectAlbumsQuery.GRADE);
                    entity.publishTime = cursor.getLong(CollectAlbumsQuery.PUBLISH_TIME);
                    entity.pinyinName = cursor.getString(CollectAlbumsQuery.PINYIN_NAME);
                    entity.userId = cursor.getInt(CollectAlbumsQuery.USER_ID);
                    entity.syncState = cursor.getInt(CollectAlbumsQuery.SYNC_STATE);
                    entity.column1 = cursor.getInt(CollectAlbumsQuery.COLUMN_1);
                    entity.column2 = cursor.getString(CollectAlbumsQuery.COLUMN_2);
                    entity.column3 = cursor.getString(CollectAlbumsQuery.COLUMN_3);
                    entity.titleKeyIndex = cursor.getInt(CollectAlbumsQuery.TITLE_KEY_INDEX);

                    albums.add(entity);
                } while (cursor.moveToNext());

                String json = gson.toJson(albums);
                Logger.info(TAG, "writeCollectAlbums : " + json);

                if (!TextUtils.isEmpty(json)) {

                    byte[] bytes = json.getBytes("UTF-8");
                    out.writeInt(bytes.length);
                    out.write(bytes);
                } else {
                    out.writeInt(0);
                }
            } else {
                out.writeInt(0);
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            CursorUtils.closeQuietly(cursor);
        }

    }

    /**
     * Writes all collected-artist rows as a length-prefixed JSON array for readCollectArtists,
     * which runs immediately after readCollectAlbums.
     */
    public final void writeCollectArtists(DataOutputStream out) {
        Cursor cursor = getContentResolver().query(
                CollectArtistsContract.COLLECT_ARTISTS_URI, CollectArtistsQuery.PROJECT, null, null, null);

        try {
            if (cursor != null && cursor.moveToFirst()) {
                ArrayList<CollectArtistEntity> artists = new ArrayList<>();

                do {
                    CollectArtistEntity entity = new CollectArtistEntity();

                    entity.artistId = cursor.getInt(CollectArtistsQuery.ARTIST_ID);
                    entity.artistName = cursor.getString(CollectArtistsQuery.ARTIST_NAME);
                    entity.artistLogo = cursor.getString(CollectArtistsQuery.ARTIST_LOGO);
                    entity.category = cursor.getInt(CollectArtistsQuery.CATEGORY);
                    entity.countLikes = cursor.getInt(CollectArtistsQuery.COUNT_LIKES);
                    entity.description = cursor.getString(CollectArtistsQuery.DESCRIPTION);
                    entity.recommends = cursor.getInt(CollectArtistsQuery.RECOMMENDS);
                    entity.userId = cursor.getInt(CollectArtistsQuery.USER_ID);
                    entity.pinyinName = cursor.getString(CollectArtistsQuery.PINYIN_NAME);
                    entity.syncState = cursor.getInt(CollectArtistsQuery.SYNC_STATE);
                    entity.column1 = cursor.getInt(CollectArtistsQuery.COLUMN_1);
                    entity.column2 = cursor.getString(CollectArtistsQuery.COLUMN_2);
                    entity.column3 = cursor.getString(CollectArtistsQuery.COLUMN_3);

                    artists.add(entity);
                } while (cursor.moveToNext());

                String json = gson.toJson(artists);
                Logger.info(TAG, "writeCollectArtists : " + json);

                if (!TextUtils.isEmpty(json)) {

                    byte[] bytes = json.getBytes("UTF-8");
                    out.writeInt(bytes.length);
                    out.write(bytes);
                } else {
                    out.writeInt(0);
                }
            } else {
                out.writeInt(0);
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            CursorUtils.closeQuietly(cursor);
        }

    }

    /**
     * Writes all collected-song rows as a length-prefixed JSON array for readCollectSongs. The
     * pureview_roles blob travels inside the JSON as a byte array field of the entity.
     */
    public final void writeCollectSongs(DataOutputStream out) {
        Cursor cursor = getContentResolver().query(
                CollectSongsContract.COLLECT_SONGS_URI, CollectSongsQuery.PROJECT, null, null, null);

        try {
            if (cursor != null && cursor.moveToFirst()) {
                ArrayList<CollectSongEntity> songs = new ArrayList<>();

                do {
                    CollectSongEntity entity = new CollectSongEntity();

                    entity.songId = cursor.getInt(CollectSongsQuery.SONG_ID);
                    entity.songName = cursor.getString(CollectSongsQuery.SONG_NAME);
                    entity.artistId = cursor.getInt(CollectSongsQuery.ARTIST_ID);
                    entity.artistName = cursor.getString(CollectSongsQuery.ARTIST_NAME);
                    entity.artistLogo = cursor.getString(CollectSongsQuery.ARTIST_LOGO);
                    entity.albumId = cursor.getLong(CollectSongsQuery.ALBUM_ID);
                    entity.albumName = cursor.getString(CollectSongsQuery.ALBUM_NAME);
                    entity.albumLogo = cursor.getString(CollectSongsQuery.ALBUM_LOGO);
                    entity.singer = cursor.getString(CollectSongsQuery.SINGER);
                    entity.track = cursor.getInt(CollectSongsQuery.TRACK);
                    entity.pinyinName = cursor.getString(CollectSongsQuery.PINYIN_NAME);
                    entity.userId = cursor.getInt(CollectSongsQuery.USER_ID);
                    entity.available = cursor.getInt(CollectSongsQuery.AVAILABLE);
                    entity.quality = cursor.getString(CollectSongsQuery.QUALITY);
                    entity.syncState = cursor.getInt(CollectSongsQuery.SYNC_STATE);
                    entity.column1 = cursor.getInt(CollectSongsQuery.COLUMN_1);
                    entity.column2 = cursor.getString(CollectSongsQuery.COLUMN_2);
                    entity.column3 = cursor.getString(CollectSongsQuery.COLUMN_3);
                    // getBlob returns the raw bytes, and Gson serializes a byte[] as a JSON array
                    // of numbers, so the section grows with the size of this blob.
                    entity.pureviewRoles = cursor.getBlob(CollectSongsQuery.PUREVIEW_ROLES);
                    entity.titleKeyIndex = cursor.getInt(CollectSongsQuery.TITLE_KEY_INDEX);

                    songs.add(entity);
                } while (cursor.moveToNext());

                String json = gson.toJson(songs);
                Logger.info(TAG, "writeCollectSongs : " + json);

                if (!TextUtils.isEmpty(json)) {

                    byte[] bytes = json.getBytes("UTF-8");
                    out.writeInt(bytes.length);
                    out.write(bytes);
                } else {
                    out.writeInt(0);
                }
            } else {
                out.writeInt(0);
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            CursorUtils.closeQuietly(cursor);
        }

    }

    /**
     * Builds one record per album whose artwork should survive a restore, in two passes. The first
     * pass maps each album id to the path of one of its songs. The second keeps an album either
     * when its MediaStore album art file lies in the album-cover folder matched below, or when the
     * cleared-album-art table lists it. Albums that match neither produce no record.
     */
    public final void writeAlbumArt(DataOutputStream out) {
        Logger.info(TAG, "writeAlbumArt ... ");
        ArrayList<AlbumArtEntity> albumArts = new ArrayList<>();
        ArrayList<Long> albumIds = new ArrayList<>();
        ArrayList<String> songPaths = new ArrayList<>();
        // MediaStore's album art URI; appending an album id gives that album's artwork row.
        final Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
        final ContentResolver res = getContentResolver();

        Cursor infoCursor = null;
        try {
            // Queries every MediaStore audio row whose album_id exists in the album_info table
            // with a non-negative _id. The result supplies both the album ids and a representative
            // song path.
            infoCursor = res.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{"album_id", "_data"},
                    " album_id in( select _id from album_info where _id >= 0)", null, null);
            if (infoCursor != null && infoCursor.moveToFirst()) {
                do {
                    long albumId = infoCursor.getLong(infoCursor.getColumnIndex("album_id"));
                    // Only the first song seen for an album is kept, so albumIds and songPaths
                    // stay parallel lists: index i of each refers to the same album. For example,
                    // rows (7, a.mp3), (7, b.mp3), (8, c.mp3) give ids [7, 8] and paths [a.mp3,
                    // c.mp3].
                    if (!albumIds.contains(albumId)) {
                        String songPath = infoCursor.getString(infoCursor.getColumnIndex("_data"));
                        albumIds.add(albumId);
                        songPaths.add(songPath);
                    }
                } while (infoCursor.moveToNext());
                // With no albums the zero length is written here, and the later block, which only
                // runs when albumIds is non-empty, writes nothing more.
                if (albumIds.size() == 0) {
                    out.writeInt(0);
                }
            } else {
                out.writeInt(0);
            }
        } catch (Exception e) {
            Logger.error(TAG, "writeAlbumArt error e: " + e.toString());
            e.printStackTrace();
            // Clearing the list after a failure skips the later block, so only this single zero
            // length is written for the section.
            albumIds.clear();
            try {
                out.writeInt(0);
            } catch (IOException e1) {
                Logger.error(TAG, "writeAlbumArt IOException : " + e1.toString());
            }
        } finally {
            if (infoCursor != null && !infoCursor.isClosed()) {
                infoCursor.close();
            }
        }
        Logger.info(TAG, "writeAlbumArt ... size:" + albumIds.size() + "," + songPaths.size());
        if (albumIds.size() > 0) {
            ArrayList<Long> clearedAlbumIds = new ArrayList<>();
            ArrayList<String> clearedSongPaths = new ArrayList<>();
            for (int i = 0; i < albumIds.size(); i++) {
                long albumId = albumIds.get(i);
                Cursor cursor = null;
                try {
                    // Looks up the artwork row for one album. If the album has no artwork row,
                    // moveToFirst fails and the album is dropped without being added to either
                    // list.
                    Uri artworkUri = ContentUris.withAppendedId(sArtworkUri, albumId);
                    cursor = res.query(artworkUri, null, null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        String data = cursor.getString(cursor.getColumnIndex("_data"));
                        // Artwork stored in the album-cover folder is recorded with its file path
                        // and isCleared false. Artwork with an empty path or a path anywhere else
                        // becomes a candidate for the cleared check below.
                        if (!TextUtils.isEmpty(data) && data.contains("/smartisan/music/albumcover/")) {
                            AlbumArtEntity entity = new AlbumArtEntity();
                            entity.albumId = albumId;
                            entity.data = data;
                            entity.songPath = songPaths.get(i);
                            entity.isCleared = false;
                            albumArts.add(entity);
                        } else {
                            clearedAlbumIds.add(albumId);
                            clearedSongPaths.add(songPaths.get(i));
                        }
                    }
                } catch (Exception e) {
                    Logger.errorUntagged("writeAlbumArt query album_art error, e:" + e.toString());
                    e.printStackTrace();
                } finally {
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }
                }
            }
            // Each candidate is kept only if the cleared-album-art table has a row for its
            // album_id. Its record then carries no data path and isCleared true, which
            // readAlbumArt turns into the default cover. For example, album 10 with a cover in the
            // folder yields a normal record, album 11 with art elsewhere and a cleared row yields
            // a cleared record, and album 12 with no artwork row yields nothing.
            if (clearedAlbumIds.size() > 0 && clearedAlbumIds.size() == clearedSongPaths.size()) {
                for (int i = 0; i < clearedAlbumIds.size(); i++) {
                    long albumId = clearedAlbumIds.get(i);
                    Cursor cursor = null;
                    try {
                        cursor = res.query(ClearedAlbumArtColumns.CONTENT_URI, null,
                                "album_id = ?", new String[]{String.valueOf(albumId)}, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            AlbumArtEntity entity = new AlbumArtEntity();
                            entity.albumId = albumId;
                            entity.data = null;
                            entity.songPath = clearedSongPaths.get(i);
                            entity.isCleared = true;
                            albumArts.add(entity);
                        }
                    } catch (Exception e) {
                        Logger.errorUntagged("writeAlbumArt query cleared_album_art error, e:" + e.toString());
                        e.printStackTrace();
                    } finally {
                        CursorUtils.closeQuietly(cursor);
                    }
                }
            }
            // write
            if (albumArts.size() > 0) {
                // The list holds the normal records first, then the cleared ones, in album order
                // within each group.
                Logger.info(TAG, "writeAlbumArt entities size: " + albumArts.size());
                try {
                    String json = gson.toJson(albumArts);
                    Logger.info(TAG, "writeAlbumArt : " + json);
                    if (!TextUtils.isEmpty(json)) {
                        byte[] bytes = json.getBytes("UTF-8");
                        out.writeInt(bytes.length);
                        out.write(bytes);
                    } else {
                        out.writeInt(0);
                    }
                } catch (UnsupportedEncodingException e) {
                    Logger.error(TAG, "writeAlbumArt error E: " + e.toString());
                    e.printStackTrace();
                } catch (IOException e) {
                    Logger.error(TAG, "writeAlbumArt error E: " + e.toString());
                    e.printStackTrace();
                }
            } else {
                // Albums were found, but none qualified, so a zero length marks the section as
                // empty.
                try {
                    out.writeInt(0);
                } catch (IOException e) {
                    Logger.error(TAG, "writeAlbumArt IOException : " + e.toString());
                }
            }

        }

    }

    /**
     * Saves each song's play count and star as {path, score, play_count} JSON objects. The star
     * value travels under the key "score", which restoreOldPhoneData reads back into
     * Track.setScore and updateLocalData writes into the star column.
     */
    public final void writeLocalData(DataOutputStream out) {
        app.database.audio.AudioQuery q = new app.database.audio.AudioQuery();
        // The selection is play_count > 0 OR star > 0.
        q.wherePlayCount(0);
        q.or();
        q.whereStar(0);
        AudioRow audioRow = q.query(getContentResolver());

        JSONArray jsonArray = new JSONArray();
        try {
            if (audioRow != null && audioRow.moveToFirst()) {
                do {
                    JSONObject object = new JSONObject();
                    object.put("path", audioRow.getData());
                    object.put("score", audioRow.getStar());
                    object.put("play_count", audioRow.getPlayCount());
                    jsonArray.put(object);

                } while (audioRow.moveToNext());
            }

            // An empty JSONArray serializes as "[]", so this section is written as 2 bytes even
            // when no song qualifies, and the zero-length branch is taken only if the string is
            // empty.
            String data = jsonArray.toString();
            if (!TextUtils.isEmpty(data)) {
                byte[] bytes = data.getBytes("UTF-8");
                out.writeInt(bytes.length);
                out.write(bytes);
            } else {
                out.writeInt(0);
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The AudioRow is closed in finally, so the query result is released even when a JSON
            // or stream error occurs.
            if (audioRow != null) {
                audioRow.close();
            }

        }

    }

    /**
     * Serializes every playlist as {playlist_name, modify_time, tracks:[{path, order}]}. Playlist
     * ids are not written: restorePlaylist creates new playlists and fillAudioIds finds track ids
     * again from the paths.
     */
    public final void writePlaylists(DataOutputStream out) throws IOException {
        // The HashSet gives no defined iteration order, so playlists appear in the JSON in
        // arbitrary order. On restore they are recreated in that order.
        HashSet<Playlist> playlists = getPlaylists(this);

        JSONArray jsonPlaylists = new JSONArray();
        String json = null;
        try {
            Iterator<Playlist> it = playlists.iterator();
            while (it.hasNext()) {
                Playlist playlist = it.next();
                JSONObject jsonPlaylist = new JSONObject();
                long playlistId = playlist.getPlaylistId();
                // Tracks come back sorted by play order (see getPlaylistTracks), so the JSON track
                // array follows the playlist's order.
                ArrayList<Track> tracks = getPlaylistTracks(playlistId);

                jsonPlaylist.put("playlist_name", playlist.getPlaylistName());
                jsonPlaylist.put("modify_time", playlist.getModifyTime());

                JSONArray jsonTracks = new JSONArray();

                Iterator<Track> iterator = tracks.iterator();
                while (iterator.hasNext()) {
                    Track track = iterator.next();
                    JSONObject jsonTrack = trackToJson(track);

                    jsonTracks.put(jsonTrack);
                }

                jsonPlaylist.put("tracks", jsonTracks);

                jsonPlaylists.put(jsonPlaylist);
            }

            json = jsonPlaylists.toString();
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        // Unlike the other writers, this one lets a stream IOException propagate, so onFullBackup
        // aborts and its finally block deletes the temporary file.
        if (!TextUtils.isEmpty(json)) {
            byte[] bytes = json.getBytes("UTF-8");
            out.writeInt(bytes.length);

            out.write(bytes);
        } else {
            out.writeInt(0);
        }
        if (DEBUG) Log.d(TAG, "json : " + json);
    }

    /**
     * Reads the section from writeCollectArtists, turns each entity back into ContentValues using
     * the same column names as CollectArtistsQuery, and inserts all of them in one applyBatch
     * against the V1 artists URI.
     */
    public final void readCollectArtists(DataInputStream in) throws IOException {
        int bufferSize = in.readInt();

        if (bufferSize > 0) {
            byte[] buffer = new byte[bufferSize];
            in.readFully(buffer);
            String json = new String(buffer, "UTF-8");

            Logger.info(TAG, "collectArtists ： " + json);

            Type type = new TypeToken<ArrayList<CollectArtistEntity>>() {
            }.getType();

            // Gson returns null for a literal JSON null, which the null check below turns into an
            // empty batch.
            ArrayList<CollectArtistEntity> artists = gson.fromJson(json, type);

            ArrayList<ContentProviderOperation> opts = new ArrayList<>();
            if (artists != null) {
                for (CollectArtistEntity artist : artists) {
                    ContentValues value = new ContentValues();
                    value.put("artist_id", artist.artistId);
                    value.put("artist_name", artist.artistName);
                    value.put("artist_logo", artist.artistLogo);
                    value.put("category", artist.category);
                    value.put("count_likes", artist.countLikes);
                    value.put("description", artist.description);
                    value.put("recommends", artist.recommends);
                    value.put("user_id", artist.userId);
                    value.put("pinyin_name", artist.pinyinName);
                    value.put("sync_state", artist.syncState);
                    value.put("COLUMN1", artist.column1);
                    value.put("COLUMN2", artist.column2);
                    value.put("COLUMN3", artist.column3);

                    opts.add(ContentProviderOperation.newInsert(CollectArtistsContract.V1_COLLECT_ARTISTS_URI)
                            .withValues(value)
                            .build());
                }
            }

            try {
                // The authority string must be the one serving the V1 URIs used in the operations
                // above. Batch failures are only printed, and the restore moves on to the next
                // section.
                getContentResolver().applyBatch("com.mitara.music.data.provider", opts);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (OperationApplicationException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the section from writeCollects and inserts each collection into the V1 collections URI
     * in one batch. The field names from the entity are mapped back to list_id and gmt_create.
     */
    public final void readCollects(DataInputStream in) throws IOException {
        int bufferSize = in.readInt();

        if (bufferSize > 0) {
            byte[] buffer = new byte[bufferSize];
            in.readFully(buffer);
            String json = new String(buffer, "UTF-8");

            Logger.info(TAG, "collects ： " + json);

            Type type = new TypeToken<ArrayList<CollectsEntity>>() {
            }.getType();

            ArrayList<CollectsEntity> collects = gson.fromJson(json, type);

            ArrayList<ContentProviderOperation> opts = new ArrayList<>();
            if (collects != null) {
                for (CollectsEntity collect : collects) {
                    ContentValues value = new ContentValues();
                    value.put("list_id", collect.collectId);
                    value.put("collect_name", collect.collectName);
                    value.put("collect_logo", collect.collectLogo);
                    value.put("song_count", collect.songCount);
                    value.put("play_count", collect.playCount);
                    value.put("user_id", collect.userId);
                    value.put("user_name", collect.userName);
                    value.put("author_avatar", collect.authorAvatar);
                    // createTime is boxed as a Long so the ContentValues put keeps the full 64-bit
                    // value.
                    value.put("gmt_create", Long.valueOf(collect.createTime));
                    value.put("description", collect.description);
                    value.put("pinyin_name", collect.pinyinName);
                    value.put("sync_state", collect.syncState);
                    value.put("COLUMN1", collect.column1);
                    value.put("COLUMN2", collect.column2);
                    value.put("COLUMN3", collect.column3);

                    opts.add(ContentProviderOperation.newInsert(CollectContract.V1_COLLECT_URI)
                            .withValues(value)
                            .build());
                }
            }

            try {
                getContentResolver().applyBatch("com.mitara.music.data.provider", opts);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (OperationApplicationException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the section from writeCollectAlbums and inserts each album into the V1
     * collected-albums URI. grade goes back as a Float and gmt_publish as a Long, the same types
     * the writer read.
     */
    public final void readCollectAlbums(DataInputStream in) throws IOException {
        int bufferSize = in.readInt();

        if (bufferSize > 0) {
            byte[] buffer = new byte[bufferSize];
            in.readFully(buffer);
            String json = new String(buffer, "UTF-8");

            Logger.info(TAG, "collectAlbums ： " + json);

            Type type = new TypeToken<ArrayList<CollectAlbumEntity>>() {
            }.getType();

            ArrayList<CollectAlbumEntity> albums = gson.fromJson(json, type);

            ArrayList<ContentProviderOperation> opts = new ArrayList<>();
            if (albums != null) {
                for (CollectAlbumEntity album : albums) {
                    ContentValues value = new ContentValues();
                    value.put("album_id", Long.valueOf(album.albumId));
                    value.put("album_name", album.albumName);
                    value.put("album_logo", album.albumLogo);
                    value.put("artist_id", album.artistId);
                    value.put("artist_name", album.artistName);
                    value.put("artist_logo", album.artistLogo);
                    value.put("song_count", album.songCount);
                    value.put("cd_count", album.cdCount);
                    value.put("description", album.description);
                    value.put("grade", Float.valueOf(album.grade));
                    value.put("gmt_publish", Long.valueOf(album.publishTime));
                    value.put("pinyin_name", album.pinyinName);
                    value.put("user_id", album.userId);
                    value.put("sync_state", album.syncState);
                    value.put("COLUMN1", album.column1);
                    value.put("COLUMN2", album.column2);
                    value.put("COLUMN3", album.column3);
                    value.put("title_key_index", album.titleKeyIndex);

                    opts.add(ContentProviderOperation.newInsert(CollectAlbumContract.V1_COLLECT_ALBUM_URI)
                            .withValues(value)
                            .build());
                }
            }

            try {
                getContentResolver().applyBatch("com.mitara.music.data.provider", opts);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (OperationApplicationException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the section from writeCollectSongs and inserts each song into the V1 collected-songs
     * URI. The singer field returns to the "singers" column and pureviewRoles is stored as a blob
     * again.
     */
    public final void readCollectSongs(DataInputStream in) throws IOException {
        int bufferSize = in.readInt();

        if (bufferSize > 0) {
            byte[] buffer = new byte[bufferSize];
            in.readFully(buffer);
            String json = new String(buffer, "UTF-8");

            Logger.info(TAG, "collectSongs ： " + json);

            Type type = new TypeToken<ArrayList<CollectSongEntity>>() {
            }.getType();

            ArrayList<CollectSongEntity> songs = gson.fromJson(json, type);

            ArrayList<ContentProviderOperation> opts = new ArrayList<>();
            if (songs != null) {
                for (CollectSongEntity song : songs) {
                    ContentValues value = new ContentValues();
                    value.put("song_id", song.songId);
                    value.put("song_name", song.songName);
                    value.put("artist_id", song.artistId);
                    value.put("artist_name", song.artistName);
                    value.put("artist_logo", song.artistLogo);
                    value.put("album_id", Long.valueOf(song.albumId));
                    value.put("album_name", song.albumName);
                    value.put("album_logo", song.albumLogo);
                    value.put("singers", song.singer);
                    value.put("track", song.track);
                    value.put("pinyin_name", song.pinyinName);
                    value.put("user_id", song.userId);
                    value.put("available", song.available);
                    value.put("quality", song.quality);
                    value.put("sync_state", song.syncState);
                    value.put("COLUMN1", song.column1);
                    value.put("COLUMN2", song.column2);
                    value.put("COLUMN3", song.column3);
                    value.put("pureview_roles", song.pureviewRoles);
                    value.put("title_key_index", song.titleKeyIndex);

                    opts.add(ContentProviderOperation.newInsert(CollectSongsContract.V1_COLLECT_SONGS_URI)
                            .withValues(value)
                            .build());
                }
            }

            try {
                getContentResolver().applyBatch("com.mitara.music.data.provider", opts);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (OperationApplicationException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the section from writeAudio and inserts every row into the V1 audio URI in one batch,
     * including the original _id. The restored rows therefore keep the ids they had when backed
     * up.
     */
    public final void readAudio(DataInputStream in) throws IOException {
        int bufferSize = in.readInt();

        if (bufferSize > 0) {
            byte[] buffer = new byte[bufferSize];
            in.readFully(buffer);
            String json = new String(buffer, "UTF-8");

            Logger.info(TAG, "audio ： " + json);

            Type type = new TypeToken<ArrayList<AudioEntity>>() {
            }.getType();

            ArrayList<AudioEntity> audios = gson.fromJson(json, type);

            ArrayList<ContentProviderOperation> opts = new ArrayList<>();
            if (audios != null) {
                for (AudioEntity audio : audios) {
                    ContentValues value = new ContentValues();
                    value.put("_id", Integer.valueOf(audio.id));
                    value.put("_data", audio.data);
                    value.put("_size", Long.valueOf(audio.size));
                    value.put("mime_type", audio.mimeType);
                    value.put("bucket_id", audio.bucketId);
                    value.put("bucket_display_name", audio.bucketDisplayName);
                    value.put("date_added", Long.valueOf(audio.dateAdded));
                    value.put("title", audio.title);
                    value.put("duration", Long.valueOf(audio.duration));
                    value.put("artist_id", Long.valueOf(audio.artistId));
                    value.put("artist", audio.artist);
                    value.put("composer", audio.composer);
                    value.put("album_id", Long.valueOf(audio.albumId));
                    value.put("album", audio.album);
                    value.put("genre_id", Long.valueOf(audio.genreId));
                    value.put("genre_name", audio.genreName);
                    value.put("track", Integer.valueOf(audio.track));
                    // A year of 0 is left out of the insert entirely, so the column takes whatever
                    // the table itself supplies rather than a stored 0.
                    if (audio.year != 0) {
                        value.put("year", Integer.valueOf(audio.year));
                    }
                    value.put("album_artist", audio.albumArtist);
                    value.put("deleted", Integer.valueOf(audio.deleted));
                    value.put("hidden", Integer.valueOf(audio.hidden));
                    value.put("star", Integer.valueOf(audio.star));
                    value.put("play_count", Integer.valueOf(audio.playCount));
                    value.put("column_1", audio.column_1);
                    value.put("column_2", audio.column_2);
                    value.put("column_3", Integer.valueOf(audio.column_3));
                    value.put("column_4", Integer.valueOf(audio.column_4));

                    opts.add(ContentProviderOperation.newInsert(AudioColumns.V1_CONTENT_URI)
                            .withValues(value)
                            .build());
                }
            }

            try {
                getContentResolver().applyBatch("com.mitara.music.data.provider", opts);
            } catch (RemoteException e) {
                Logger.error(TAG, "readAudio error e:" + e.toString());
                e.printStackTrace();
            } catch (OperationApplicationException e) {
                Logger.error(TAG, "readAudio error e:" + e.toString());
                e.printStackTrace();
            }
        }

    }

    /**
     * Reads the records from writeAlbumArt. For each record it queues an insert into the
     * restored-album-art table and also updates the album cover right away, so covers change even
     * if the final batch fails.
     */
    public final void readAlbumArt(DataInputStream in) throws IOException {
        int bufferSize = in.readInt();

        if (bufferSize > 0) {
            byte[] buffer = new byte[bufferSize];
            in.readFully(buffer);
            String json = new String(buffer, "UTF-8");

            Logger.info(TAG, "AlbumArt ： " + json);

            Type type = new TypeToken<ArrayList<AlbumArtEntity>>() {
            }.getType();

            ArrayList<AlbumArtEntity> albumArts = gson.fromJson(json, type);

            ArrayList<ContentProviderOperation> opts = new ArrayList<>();
            if (albumArts != null) {
                for (AlbumArtEntity albumArt : albumArts) {
                    ContentValues value = new ContentValues();
                    value.put("album_id", Long.valueOf(albumArt.albumId));
                    // Cleared records carry no data path; _data is then omitted from the insert
                    // instead of being stored as null.
                    if (albumArt.data != null) {
                        value.put("_data", albumArt.data);
                    }
                    value.put("song_path", albumArt.songPath);
                    // The boolean is stored as an integer: 1 for a cleared cover, 0 for a cover
                    // file.
                    value.put("is_cleared", albumArt.isCleared ? 1 : 0);
                    opts.add(ContentProviderOperation.newInsert(RestoredAlbumArtColumns.CONTENT_URI)
                            .withValues(value)
                            .build());
                    try {
                        // Records with a path rescan and save that file as the album's cover.
                        // Records without one get the default album drawable instead. The string
                        // flags passed here are forwarded unchanged.
                        if (albumArt.data != null) {
                            AlbumCoverHelper.getInstance().scanAndSaveCover(albumArt.albumId, albumArt.data, "0");
                        } else {
                            Bitmap bitmap = BitmapFactory.decodeResource(
                                    SmartisanApplication.getApplication().getResources(), R.drawable.album_default);
                            AlbumCoverHelper.getInstance().updateLocalAlbumCover(albumArt.albumId, bitmap, "1");
                        }
                    } catch (Exception e) {
                        Logger.error(TAG, "readAlbumArt AlbumCoverHelper error e:" + e.toString());
                        e.printStackTrace();
                    }
                }
            }
            Logger.info(TAG, "readAlbumArt opts size:" + opts.size());
            try {
                getContentResolver().applyBatch("com.mitara.music.data.provider", opts);
            } catch (RemoteException e) {
                Logger.error(TAG, "readAlbumArt error e:" + e.toString());
                e.printStackTrace();
            } catch (OperationApplicationException e) {
                Logger.error(TAG, "readAlbumArt error e:" + e.toString());
                e.printStackTrace();
            }
        }

    }

    /** Tells the backup manager that the library changed, so a backup gets scheduled. */
    public static void requestBackup(Context context) {
        new android.app.backup.BackupManager(context).dataChanged();
    }

    /**
     * Applies the play statistics parked by readLocalData, if any. It returns at once when the
     * cache file is missing. The finally block deletes the file even when parsing or applying
     * fails, so the same data is never applied twice.
     */
    public static void restoreOldData(Context context) {
        File oldDataFile = getOldDataFile(context);

        if (!oldDataFile.exists()) {
            return;
        }

        try {
            restoreOldPhoneData(context, oldDataFile);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            oldDataFile.delete();
        }
    }

    /**
     * Parses the parked JSON fully into Track objects before any database update. A malformed
     * element or a missing path, score or play_count key throws JSONException before the first
     * batch, so nothing is applied.
     */
    public static void restoreOldPhoneData(Context context, File oldDataFile) {
        StringBuilder builder = FileUtils.readText(oldDataFile.getAbsolutePath(), "utf-8");

        if (builder == null) {
            return;
        }

        // A null builder (the file could not be read) and an empty file both end the method
        // without any update.
        String json = builder.toString();

        Logger.info(TAG, "restoreOldPhoneData json:" + json);

        if (TextUtils.isEmpty(json)) {
            return;
        }

        try {
            JSONArray array = new JSONArray(json);

            int length = array.length();
            ArrayList<Track> tracks = new ArrayList<Track>(length);
            for (int i = 0; i < length; i++) {
                JSONObject jsonTrack = array.getJSONObject(i);
                Track track = new Track();
                track.setPath(jsonTrack.getString("path"));
                track.setScore(jsonTrack.getInt("score"));
                track.setPlayTime(jsonTrack.getInt("play_count"));
                tracks.add(track);
            }

            // update in batches of at most 999 tracks, from the end backwards
            for (int end = length; end > 0; end -= 999) {
                // Walks from the end in slices of 999. For example, 2100 tracks give subList(1101,
                // 2100), then subList(102, 1101), then subList(0, 102), after which end becomes
                // -897 and the loop stops.
                int start = end - 999;
                if (start < 0) {
                    start = 0;
                }

                updateLocalData(context, tracks.subList(start, end));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one update operation per track, matched on the file path, that sets the star and the
     * play count. All the operations are applied in a single batch. A path with no audio row
     * matches nothing and changes nothing.
     */
    public static void updateLocalData(Context context, List<Track> tracks) {
        Logger.info(TAG, "updateLocalData");

        ArrayList<ContentProviderOperation> opts = new ArrayList<>();

        for (Track track : tracks) {
            app.database.audio.AudioQuery query = new app.database.audio.AudioQuery();
            query.whereData(new String[]{track.getPath()});
            AudioUpdate audioUpdate = new AudioUpdate();
            // The score is cast to int because the star column is written through an int setter.
            audioUpdate.setStar((int) track.getScore());
            audioUpdate.setPlayCount(track.getPlayTime());

            ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(AudioColumns.CONTENT_URI);
            // The selection and its arguments come from an AudioQuery restricted to this track's
            // path, so each update touches only rows for that file.
            builder.withSelection(query.getSelection(), query.getArgsArray());
            builder.withValues(audioUpdate.getValues());

            opts.add(builder.build());
        }

        try {
            context.getContentResolver().applyBatch("com.mitara.music.data.provider", opts);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
    }

    /**
     * A single fixed file named old_data in the cache directory links readLocalData, which writes
     * it, to restoreOldData, which reads and deletes it.
     */
    public static File getOldDataFile(Context context) {
        File dest = new File(context.getCacheDir(), "old_data");
        return dest;
    }

    /**
     * Only path and order are stored. The local track id is not, because jsonToTrack and
     * fillAudioIds rebuild it from the path on the restoring device.
     */
    public final JSONObject trackToJson(Track track) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("path", track.getPath());
        jsonObject.put("order", track.getOrder());

        return jsonObject;
    }

    /**
     * Collects the id of every existing playlist and deletes them all in one call; nothing is
     * deleted when there are no playlists.
     */
    public final void clearPlaylists() {
        HashSet<Playlist> playlists = getPlaylists(this);

        HashSet<Long> ids = new HashSet<Long>();
        Iterator<Playlist> it = playlists.iterator();
        while (it.hasNext()) {
            Playlist playlist = it.next();
            long playlistId = playlist.getPlaylistId();

            ids.add(playlistId);
        }

        if (ids.size() > 0) {
            MusicUtils2.deletePlaylists(this, ids);
        }

    }

    /**
     * The inverse of trackToJson. Both keys are required, so a missing key throws JSONException to
     * readPlaylist and ends the restore of the remaining playlists.
     */
    public final Track jsonToTrack(JSONObject jsonTrack) throws JSONException {
        Track track = new Track();
        track.setOrder(jsonTrack.getInt("order"));
        track.setPath(jsonTrack.getString("path"));

        return track;
    }

    /**
     * The playlist is created before its tracks are examined, so an empty playlist is still
     * recreated. A null map skips the empty check, fails in fillAudioIds, and leaves the new
     * playlist empty with a log line.
     */
    public final void restorePlaylist(String name, long modifyTime, HashMap<String, Track> tracks) {
        long playlistId = MusicUtils2.createPlaylist(this,
                name, modifyTime);

            if (tracks != null && tracks.size() <= 0) {
                Logger.info(TAG,"Playlist is empty");
            } else {
                // 刷新本地音乐ID
                if (fillAudioIds(tracks)) {
                    // Tracks are added only after fillAudioIds has set local ids on the matched
                    // entries; entries whose files were not found keep the id a new Track has.
                    MusicUtils2.addTracksToPlaylist(this, tracks.values(),
                            playlistId);
                } else {
                    Logger.info(TAG, "Fill audio id operation fail");
                }
            }

    }

    /**
     * Resolves MediaStore ids for the tracks with a single query of the form "_data IN (?,?,?)",
     * one placeholder per track. For example, three tracks give "_data IN (?,?,?)" with their
     * three paths as arguments. It returns true whenever the map is non-null, even if no path
     * matched.
     */
    public final boolean fillAudioIds(HashMap<String, Track> tracks) {
        if (tracks == null) {
            return false;
        }

        String[] selectionArgs = new String[tracks.size()];

        StringBuilder selection = new StringBuilder(MediaStore.Audio.Media.DATA);
        selection.append(" IN ");
        selection.append("(");

        int i = 0;
        Iterator<Track> iterator = tracks.values().iterator();
        while (iterator.hasNext()) {
            Track track = iterator.next();
            selection.append("?,");
            selectionArgs[i++] = track.getPath();
        }

        // Removes the trailing comma left by the loop, so "(?,?," becomes "(?,?" before the
        // closing parenthesis is added.
        selection.deleteCharAt(selection.length() - 1);
        selection.append(")");

        String where = selection.toString();

        Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA}, where,
                selectionArgs, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    String path = cursor.getString(1);
                    // The row's path is looked up in the map that provided the query arguments,
                    // and the MediaStore _id from column 0 becomes the track id.
                    Track last = tracks.get(path);
                    last.setTrackId(cursor.getLong(0));
                    Logger.info(TAG, "Local track id: " + last.getTrackId() + "｜ path ：" + path);
                } while (cursor.moveToNext());
            }

            cursor.close();
        }

        return true;
    }

    /**
     * Reads every playlist row into Playlist entities. A null cursor or no rows gives an empty
     * set, which clearPlaylists and writePlaylists handle as having nothing to do.
     */
    public final HashSet<Playlist> getPlaylists(Context context) {
        PlaylistQuery q = new PlaylistQuery();
        Cursor cursor = q.getCursor(context);
        HashSet<Playlist> playlists = new HashSet<Playlist>();

        if (cursor != null && cursor.moveToFirst()) {
            do {
                Playlist playlist = q.getEntity(cursor, cursor.getPosition());

                playlists.add(playlist);
            } while (cursor.moveToNext());
        }

        if (cursor != null) {
            cursor.close();
        }

        return playlists;
    }

    /**
     * Loads the members of one playlist sorted by MediaStore's play-order column, so the list and
     * the order values written by trackToJson follow the playlist's sequence.
     */
    public final ArrayList<Track> getPlaylistTracks(long playlistId) {
        PlaylistTrackQuery q = new PlaylistTrackQuery(playlistId,
                MediaStore.Audio.Playlists.Members.PLAY_ORDER);
        Cursor cursor = q.getCursor(this);
        ArrayList<Track> tracks = new ArrayList<Track>();

        if (cursor != null && cursor.moveToFirst()) {
            do {
                Track track = q.getEntity(cursor, cursor.getPosition());

                tracks.add(track);
            } while (cursor.moveToNext());
        }

        // The cursor is closed once all rows have been copied into Track entities, so the returned
        // list does not depend on it.
        if (cursor != null) {
            cursor.close();
        }

        return tracks;
    }

}
