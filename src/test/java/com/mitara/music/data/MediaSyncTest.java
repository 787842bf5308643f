/*
 * Tests that SyncService copies the media store's audio rows into the music library and keeps the
 * library in step with later deletes, renames and additions. Each test seeds the MediaStoreStandIn
 * provider through media(), then startSync() fires the scanner-finished broadcast, starts the
 * service and runs its looper once. Later store changes reach the service through the main looper,
 * then its own looper runs. Results are read back through TrackQuery2, so order and letter index
 * come from the library's sort keys.
 */
package com.mitara.music.data;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.MediaStore;

import app.database.audio.AudioColumns;
import app.library.query.TrackQuery2;
import app.music.util.MusicUtils2;
import app.music.util.StorageUtils;

import com.mitara.music.utils.BucketHelper;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** SyncService copies the media store's audio files into the library and follows its changes. */
@RunWith(RobolectricTestRunner.class)
public class MediaSyncTest {
    private ContentResolver resolver;

    @Before
    public void freshLibrary() {
        Application application = RuntimeEnvironment.getApplication();
        TestLibrary.fresh(); // a fresh library database
        resolver = application.getContentResolver();
        // Stands in for the system media store under the "media" authority, so MediaStore Uris
        // written in the tests land here.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        shadowOf(application).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1)); // the service waits for a minute of uptime
    }

    /** The media scanner has finished: SyncReceiver starts the sync, which runs once. */
    private SyncService startSync() {
        Application application = RuntimeEnvironment.getApplication();
        new SyncReceiver().onReceive(application, new Intent(Intent.ACTION_MEDIA_SCANNER_FINISHED));
        // Builds the service from the intent that SyncReceiver started, then delivers one start
        // command with flags 0 and start id 1.
        SyncService service = Robolectric.buildService(SyncService.class, shadowOf(application).getNextStartedService())
                .create().startCommand(0, 1).get();
        // Runs the initial sync posted on the service's own looper, so the library is filled
        // before startSync returns.
        shadowOf(service.mLooper).idle();
        return service;
    }

    private void media(long id, String title, String album, String folder) throws Exception {
        // Each song gets its own "<id>.mp3" under Music/<folder>, so songs with the same folder
        // argument share a parent directory.
        File file = new File(new File(StorageUtils.getPathFor("/Music/"), folder), id + ".mp3");
        file.getParentFile().mkdirs();
        // Puts a real one-byte file at the row's _data path on disk.
        Files.write(file.toPath(), new byte[] {1});
        ContentValues v = new ContentValues();
        v.put("_id", id);
        v.put("_data", file.getPath());
        v.put("title", title);
        v.put("album", album);
        // The album id is derived from the album name, so "B" gives both songs 1 and 2 one album
        // id.
        v.put("album_id", album.hashCode());
        v.put("artist", "Mira Lake");
        v.put("artist_id", 5);
        v.put("genre", "Folk");
        v.put("mime_type", "audio/mpeg");
        resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v);
    }

    /**
     * Returns the library's titles in query order and appends each row's letter index to the
     * caller's list, which acts as an out-parameter.
     */
    private List<String> songs(List<Integer> letters) {
        TrackQuery2 query = new TrackQuery2();
        Cursor cursor = query.getCursor(RuntimeEnvironment.getApplication());
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < cursor.getCount(); i++) {
            titles.add(query.getEntity(cursor, i).getTrackName());
            letters.add(query.getEntity(cursor, i).getIndex());
        }
        return titles;
    }

    @Test
    public void libraryFollowsTheMediaStore() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        media(1, "Zoo", "B", "Lake");
        media(2, "爱", "B", "Lake");
        media(3, "9", "C", "Road");
        SyncService service = startSync();
        List<Integer> letters = new ArrayList<>();
        // The Chinese title sorts first and the digit title last, with letter indexes 1, 26 and 27
        // in that order.
        assertEquals(Arrays.asList("爱", "Zoo", "9"), songs(letters));
        assertEquals(Arrays.asList(1, 26, 27), letters);

        ContentValues flagged = new ContentValues();
        flagged.put("play_flag", 1);
        // Sets a library-only flag on song 3; the check after the rename shows the sync keeps it.
        resolver.update(AudioColumns.CONTENT_URI, flagged, "_id=?", new String[] {"3"});
        // a file deleted through the files Uri, as a file manager deletes it, leaves the library at once
        resolver.delete(ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), 1), null, null);
        shadowOf(Looper.getMainLooper()).idle();
        // Advancing one second lets any delayed work the change posted on the service's looper
        // run, not only what is already due.
        shadowOf(service.mLooper).idleFor(Duration.ofSeconds(1));
        // Song 1 is gone, while songs 2 and 3 are unchanged.
        assertEquals(Arrays.asList("爱", "9"), songs(new ArrayList<>()));
        ContentValues renamed = new ContentValues();
        renamed.put("title", "Bay");
        // Renames song 3 in the store, not in the library, so only the sync can carry "Bay" over.
        resolver.update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, renamed, "_id=?", new String[] {"3"});
        media(4, "Moon", "C", "Road");
        shadowOf(Looper.getMainLooper()).idle(); // the store's change reaches the service's observer
        shadowOf(service.mLooper).idleFor(Duration.ofSeconds(1));
        // "Bay" now sorts by its new title ahead of the new song "Moon", and the deleted song
        // stays absent.
        assertEquals(Arrays.asList("爱", "Bay", "Moon"), songs(new ArrayList<>()));
        // the renamed song keeps its library data (play flag) through the sync
        try (Cursor row = resolver.query(AudioColumns.CONTENT_URI, new String[] {"play_flag"}, "_id=3", null, null)) {
            row.moveToFirst();
            assertEquals(1, row.getInt(0));
        }
        // a folder hidden as the Folders tab hides it (by the library's bucket_id) leaves the songs and a playlist's page
        long playlist = MusicUtils2.createPlaylist(application, "Trip", -1);
        MusicUtils2.addToPlaylist(new long[] {2, 3}, playlist);
        // Reads the bucket id the sync gave song 2's folder "Lake"; hiding it hides song 2, while
        // songs 3 and 4 in "Road" stay.
        try (Cursor row = resolver.query(AudioColumns.CONTENT_URI, new String[] {"bucket_id"}, "_id=2", null, null)) {
            row.moveToFirst();
            BucketHelper.getInstance(application).addBucket(row.getLong(0));
        }
        assertEquals(Arrays.asList("Bay", "Moon"), songs(new ArrayList<>()));
        // The playlist holds songs 2 and 3; only song 3, now titled "Bay", is still shown.
        assertEquals(Arrays.asList("Bay"), TestLibrary.playlistTitles(application, playlist));
        // Empties the hidden set again, so the shared BucketHelper instance hides nothing in later
        // tests.
        BucketHelper.getInstance(application).setBucketIds(new HashSet<>());
    }

    /** Two songs changed at once, only the second one renamed: the new title's key goes to that song. */
    @Test
    public void aRenameBesideAnotherChangeSortsByItsOwnTitle() throws Exception {
        media(1, "Zoo", "B", "Lake");
        media(2, "Moon", "C", "Lake");
        SyncService service = startSync();
        ContentValues year = new ContentValues();
        year.put("year", 2001);
        // Changes only the year of song 1 before the rename, so both updates reach the service in
        // the same pass.
        resolver.update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, year, "_id=?", new String[] {"1"});
        ContentValues renamed = new ContentValues();
        renamed.put("title", "Apple");
        resolver.update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, renamed, "_id=?", new String[] {"2"});
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(service.mLooper).idleFor(Duration.ofSeconds(1));
        // "Apple" now sorts before "Zoo", so the new title key went to song 2 and not to song 1.
        assertEquals(Arrays.asList("Apple", "Zoo"), songs(new ArrayList<>()));
    }
}
