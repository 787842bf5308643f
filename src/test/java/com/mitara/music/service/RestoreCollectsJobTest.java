/*
 * Puts one liked song in the old V1 table, binds RestoreCollectsService and calls
 * restoreAllCollects through its AIDL interface. The test then polls up to 200 times, idling the
 * main looper and sleeping 50 ms each time (about 10 seconds in all), until the current
 * liked-songs table has a row with song_id 105. It then checks that the V1 row is marked
 * is_restore_success = 1. The server starts once for the class; services and the library database
 * are reset before each test.
 */
package com.mitara.music.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;

import app.data.collect.CollectSongsContract;

import com.mitara.music.IRestoreCollects;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import server.StandInServer;

/** Restoring the liked songs of an old backup: each is matched against the catalogue by name and singer. */
@RunWith(RobolectricTestRunner.class)
public class RestoreCollectsJobTest {
    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.startKept();
    }

    @Before
    public void freshServices() {
        StandInServer.freshServices();
        com.mitara.music.data.TestLibrary.fresh(); // a fresh library database, as the other tests
    }

    @Test
    public void backedUpSongIsRestoredAsTheCatalogueSong() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ContentValues old = new ContentValues();
        // The old id 9001 does not appear in the expected result; the restored row is looked up by
        // the catalogue's id 105, found from the name and singer.
        old.put("song_id", 9001L);
        old.put("song_name", "Ferry Lights");
        old.put("singers", "Chen Hao");
        old.put("artist_name", "Chen Hao");
        app.getContentResolver().insert(CollectSongsContract.V1_COLLECT_SONGS_URI, old);

        RestoreCollectsService service = Robolectric.buildService(RestoreCollectsService.class).create().get();
        // The restore starts through the service's binder, the way a bound client calls it.
        IRestoreCollects.Stub.asInterface(service.onBind(new Intent(app, RestoreCollectsService.class))).restoreAllCollects();

        int found = 0;
        // The loop stops at the first round that finds the row, or after 200 rounds.
        for (int i = 0; i < 200 && found == 0; i++) {
            // Runs main-thread posts of the restore, and the sleep leaves time for its background
            // work.
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
            try (Cursor c = app.getContentResolver().query(CollectSongsContract.COLLECT_SONGS_URI, null, "song_id = ?", new String[]{"105"}, null)) {
                found = c.getCount();
            }
        }
        assertEquals(1, found);
        // Only the first row is checked; it is the single row inserted above.
        try (Cursor c = app.getContentResolver().query(CollectSongsContract.V1_COLLECT_SONGS_URI, new String[]{"is_restore_success"}, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(1, c.getInt(0));
        }
    }
}
