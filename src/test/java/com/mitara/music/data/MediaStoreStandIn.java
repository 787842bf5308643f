/*
 * Serves MediaStore Uris from one in-memory SQLite database created in onCreate. Each call maps
 * the Uri's path segments to a table through isMembers and table, and where turns a trailing
 * numeric segment into a row condition. Writes to audio files pass through filed, which adds the
 * folder's bucket id and name and records the genre, and then through changed, which notifies both
 * audio Uris. Playlist members are read joined with their audio rows, reordered by a move update,
 * and removed along with their playlist when it is deleted.
 */
package com.mitara.music.data;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.List;

/**
 * Stand-in for the device's media store under Robolectric (test helper): audio files, playlists and
 * their members in one SQLite database, with the member move that the playlist screen uses, the
 * files' genres and folders as the device's scanner files them, albums and album art.
 */
public class MediaStoreStandIn extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // A null path makes the database in-memory, so each provider instance starts empty.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, title TEXT, title_key TEXT,"
                + " album TEXT, album_id INTEGER, artist TEXT, artist_id INTEGER, track INTEGER, duration INTEGER,"
                + " date_added INTEGER, mime_type TEXT, bucket_id INTEGER, genre TEXT, _size INTEGER, composer TEXT, year INTEGER,"
                + " album_artist TEXT, date_modified INTEGER, is_music INTEGER DEFAULT 1, is_podcast INTEGER DEFAULT 0, bookmark INTEGER,"
                + " bucket_display_name TEXT, compilation INTEGER, is_ringtone INTEGER DEFAULT 0, is_notification INTEGER DEFAULT 0,"
                + " is_alarm INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE genres (_id INTEGER PRIMARY KEY, name TEXT UNIQUE)");
        // Links each file to the genres row of the same name, giving audio_id and the genre's _id
        // to the genre query and the genre delete.
        db.execSQL("CREATE VIEW genre_members AS SELECT files._id AS audio_id, genres._id AS _id, name FROM files JOIN genres ON name = genre");
        db.execSQL("CREATE VIEW album_info AS SELECT DISTINCT album_id AS _id, album FROM files");
        db.execSQL("CREATE TABLE album_art (album_id INTEGER PRIMARY KEY, _data TEXT)");
        db.execSQL("CREATE TABLE playlists (_id INTEGER PRIMARY KEY, name TEXT, _data TEXT, date_modified INTEGER)");
        // play_order sets the order of a playlist's members; the move update renumbers it from 0.
        db.execSQL("CREATE TABLE members (_id INTEGER PRIMARY KEY, playlist_id INTEGER, audio_id INTEGER, play_order INTEGER)");
        return true;
    }

    // external/audio/media[/#], external/audio/playlists[/#], external/audio/playlists/#/members[/#], external/audio/albumart[/#]
    private static boolean isMembers(Uri uri) {
        List<String> s = uri.getPathSegments();
        // Segment 4 is members only in …/playlists/#/members Uris; any shorter path is not a
        // member Uri.
        return s.size() >= 5 && "members".equals(s.get(4));
    }

    private static String table(Uri uri) {
        List<String> s = uri.getPathSegments();
        // Segment 2 picks playlists or album art; anything else, including the two-segment
        // external/file Uri, falls to files.
        return isMembers(uri) ? "members" : s.size() > 2 && s.get(2).equals("playlists") ? "playlists"
                : s.size() > 2 && s.get(2).equals("albumart") ? "album_art" : "files";
    }

    // a row's Uri (…/media/7, …/file/7, …/playlists/5, …/albumart/3) stands for that row
    private static String where(Uri uri, String selection) {
        String last = uri.getLastPathSegment();
        // A non-numeric last segment such as media or members leaves the selection as given.
        if (last == null || !last.matches("\\d+")) {
            return selection;
        }
        // For example, …/playlists/5 with selection name=? gives _id=5 AND (name=?); album art
        // rows are keyed by album_id instead.
        return (table(uri).equals("album_art") ? "album_id=" : "_id=") + last + (selection == null ? "" : " AND (" + selection + ")");
    }

    // as the device's scanner does: a file's folder from its path, its genre filed under an id
    private ContentValues filed(Uri uri, ContentValues given) {
        // Works on a copy, so the caller's values are not changed.
        ContentValues values = new ContentValues(given);
        if (table(uri).equals("files") && values.getAsString("_data") != null) {
            java.io.File folder = new java.io.File(values.getAsString("_data")).getParentFile();
            // For /storage/emulated/0/Music/One.mp3 the folder is /storage/emulated/0/Music, so
            // bucket_id is the hash of /storage/emulated/0/music and the display name is Music.
            values.put("bucket_id", folder.getPath().toLowerCase().hashCode());
            values.put("bucket_display_name", folder.getName());
        }
        if (table(uri).equals("files") && values.getAsString("genre") != null) {
            // INSERT OR IGNORE, together with the UNIQUE name, keeps one genres row per name
            // however many files carry it.
            db.execSQL("INSERT OR IGNORE INTO genres (name) VALUES (?)", new Object[] {values.getAsString("genre")});
        }
        return values;
    }

    private static long playlistId(Uri uri) {
        // Segment 3 of a playlist Uri is the playlist id; a non-numeric value throws
        // NumberFormatException.
        return Long.parseLong(uri.getPathSegments().get(3));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        List<String> s = uri.getPathSegments();
        if (s.size() == 5 && "genres".equals(s.get(4))) { // external/audio/media/#/genres: the file's genre
            return db.query("genre_members", projection, "audio_id=?", new String[] {s.get(3)}, null, null, null);
        }
        if (!isMembers(uri)) {
            return db.query(table(uri), projection, where(uri, selection), args, null, null, sortOrder);
        }
        String[] columns = projection == null ? new String[] {"members._id"} : projection.clone();
        for (int i = 0; i < columns.length; i++) {
            // _id exists in both members and files, so a bare _id would be ambiguous in the join;
            // here it is taken from members.
            if (columns[i].equals("_id")) {
                columns[i] = "members._id AS _id";
            }
        }
        String where = "playlist_id=" + playlistId(uri) + (selection == null ? "" : " AND (" + selection + ")");
        // Without a given sort order, members come back in play_order, which is the playlist's
        // order.
        return db.query("members JOIN files AS audio ON audio._id = audio_id", columns, where, args, null, null,
                sortOrder == null ? "play_order" : sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (isMembers(uri)) {
            // A member's playlist_id comes from the Uri rather than from the given values.
            values.put("playlist_id", playlistId(uri));
        } else if (table(uri).equals("playlists") && !values.containsKey("_data")) { // the store files it under Music
            values.put("_data", app.music.util.StorageUtils.getPathFor("/Music/" + values.getAsString("name") + ".m3u")); // the storage root the app took at start
        }
        // Returns the given Uri with the new row id appended; db.insert gives -1 on failure, and
        // that value is appended unchanged.
        Uri row = ContentUris.withAppendedId(uri, db.insert(table(uri), null, filed(uri, values)));
        changed(uri);
        return row;
    }

    // as the device's store does, observers of the audio files hear of each change, made through either Uri
    private void changed(Uri uri) {
        if (table(uri).equals("files")) {
            // Both the audio Uri and the files Uri are notified; playlist, member and album art
            // changes notify no one.
            getContext().getContentResolver().notifyChange(android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null);
            getContext().getContentResolver().notifyChange(android.provider.MediaStore.Files.getContentUri("external"), null);
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        if (isMembers(uri) && "true".equals(uri.getQueryParameter("move"))) {
            // The last segment is the member's current position, not its id, and play_order holds
            // the target position. For [a, b, c], moving 0 to 2 gives [b, c, a] with orders 0, 1,
            // 2, and a position outside the list throws IndexOutOfBoundsException.
            int from = Integer.parseInt(uri.getLastPathSegment());
            int to = values.getAsInteger("play_order");
            long id = playlistId(uri);
            Cursor c = db.rawQuery("SELECT _id FROM members WHERE playlist_id=? ORDER BY play_order",
                    new String[] {String.valueOf(id)});
            List<Long> ids = new java.util.ArrayList<>();
            while (c.moveToNext()) {
                ids.add(c.getLong(0));
            }
            c.close();
            ids.add(to, ids.remove(from));
            for (int i = 0; i < ids.size(); i++) {
                db.execSQL("UPDATE members SET play_order=? WHERE _id=?", new Object[] {i, ids.get(i)});
            }
            // Always reports one row and sends no change notification.
            return 1;
        }
        int n = db.update(table(uri), filed(uri, values), where(uri, selection), args);
        changed(uri);
        return n;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        if (uri.getPathSegments().size() > 4 && uri.getPathSegments().get(2).equals("genres")) { // external/audio/genres/#/members: files leave the genre
            ContentValues none = new ContentValues();
            none.putNull("genre");
            // The genre id comes first, so it fills the first placeholder and the caller's args
            // follow in order.
            List<String> all = new java.util.ArrayList<>(java.util.Arrays.asList(uri.getPathSegments().get(3)));
            all.addAll(args == null ? new java.util.ArrayList<>() : java.util.Arrays.asList(args));
            int n = db.update("files", none, "_id IN (SELECT audio_id FROM genre_members WHERE _id=?"
                    + (selection == null ? ")" : " AND (" + selection + "))"), all.toArray(new String[0]));
            changed(android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
            return n;
        }
        if (isMembers(uri)) {
            // Member deletes are limited to the Uri's playlist and notify no one.
            String where = "playlist_id=" + playlistId(uri);
            return db.delete("members", selection == null ? where : where + " AND (" + selection + ")", args);
        }
        int n = db.delete(table(uri), where(uri, selection), args);
        // Runs after every other delete, so removing a playlist also drops its members.
        db.delete("members", "playlist_id NOT IN (SELECT _id FROM playlists)", null); // members go with their playlist
        changed(uri);
        return n;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
