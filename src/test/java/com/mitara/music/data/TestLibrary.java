package com.mitara.music.data;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import app.data.bucket.BucketKeyContract;
import app.library.query.PlaylistTrackQuery;
import app.database.albumkey.AlbumKeyColumns;
import app.database.artistkey.ArtistKeyColumns;
import app.database.audio.AudioColumns;
import app.database.locale.LanguageConstants;
import app.database.locale.SortKey;
import app.titlekey.provider.TitleKeyColumns;

import com.mitara.music.entity.Track;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import music.genre.GenreColumns;

/** Test support: puts a track into the library through MusicProvider, its folder being the file's. */
public final class TestLibrary {
    private TestLibrary() {
    }

    /**
     * A fresh library database, as on a new install: the helper and the provider that holds it are
     * made again (the provider of the test's start still holds the last test's helper).
     */
    public static void fresh() {
        app.cloud.sync.SyncAudioDbHelper.instance = null;
        org.robolectric.Robolectric.setupContentProvider(MusicProvider.class, "com.mitara.music.data.provider");
    }

    // Key rows are written the way SyncService writes them: one sort key and letter index per name.
    private static long key(ContentResolver resolver, Uri uri, String prefix, String name) {
        ContentValues values = new ContentValues();
        String sortKey = SortKey.toSortKey(name);
        values.put(prefix + "_key", sortKey);
        values.put(prefix + "_index", LanguageConstants.getInstance().getLetterIndex(sortKey));
        return ContentUris.parseId(resolver.insert(uri, values));
    }

    public static void track(ContentResolver resolver, long id, String title, String album, String artist, String genre, File file) {
        String folder = file.getParentFile().getName();
        ContentValues v = new ContentValues();
        v.put("_id", id);
        v.put("title", title);
        v.put("album", album);
        v.put("album_id", album.hashCode());
        v.put("artist", artist);
        v.put("artist_id", artist.hashCode());
        v.put("genre_name", genre);
        v.put("genre_id", genre.hashCode());
        v.put("bucket_display_name", folder);
        v.put("bucket_id", file.getParent().toLowerCase().hashCode()); // as SyncService files it
        v.put("_data", file.getPath());
        v.put("title_key_id", key(resolver, TitleKeyColumns.CONTENT_URI, "title", title));
        v.put("album_key_id", key(resolver, AlbumKeyColumns.CONTENT_URI, "album", album));
        v.put("artist_key_id", key(resolver, ArtistKeyColumns.CONTENT_URI, "artist", artist));
        v.put("bucket_key_id", key(resolver, BucketKeyContract.CONTENT_URI, "bucket", folder));
        v.put("genre_key_id", key(resolver, GenreColumns.CONTENT_URI, "genre", genre));
        resolver.insert(AudioColumns.CONTENT_URI, v);
    }

    /**
     * Puts track 1 "Old title" (genre Rock) at the path into the library and into the media store's stand-in;
     * returns the Track that the tag editors open. 0: no track number.
     */
    public static Track editableTrack(ContentResolver resolver, String path, int number) {
        ContentValues row = new ContentValues();
        row.put("_id", 1);
        row.put("title", "Old title");
        row.put("album", "Album");
        row.put("artist", "Artist");
        row.put("_data", path);
        Track track = new Track();
        track.setTrackId(1);
        track.setTrackName("Old title");
        track.setAlbumName("Album");
        track.setArtistName("Artist");
        track.setPath(path);
        if (number != 0) {
            row.put("track", number);
            track.setTrackIndex(number);
        }
        resolver.insert(AudioColumns.CONTENT_URI, row);
        org.robolectric.Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        row.put("genre", "Rock");
        resolver.insert(android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, row);
        return track;
    }

    /** The titles of a playlist's tracks in play order. */
    public static List<String> playlistTitles(Context context, long playlistId) {
        PlaylistTrackQuery query = new PlaylistTrackQuery(playlistId, "play_order");
        Cursor cursor = query.getCursor(context);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < cursor.getCount(); i++) {
            titles.add(query.getEntity(cursor, i).getTrackName());
        }
        return titles;
    }

    /** Drags a shown wheel picker (three rows high) up by the given rows, as a finger does: past the touch slop, then the rows. */
    public static void dragWheel(android.widget.NumberPicker wheel, int rows) {
        int mid = wheel.getHeight() / 2, end = mid - 20 - rows * wheel.getHeight() / 3;
        long t = android.os.SystemClock.uptimeMillis();
        int[] actions = {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_MOVE,
                android.view.MotionEvent.ACTION_MOVE, android.view.MotionEvent.ACTION_UP};
        int[] ys = {mid, mid - 20, end, end};
        for (int i = 0; i < 4; i++) {
            wheel.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 300 * i, actions[i], 20, ys[i], 0));
        }
    }

    /** Runs the main looper until done holds, for at most 200 turns of 20 ms. */
    public static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }
}
