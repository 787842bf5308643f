/*
 * Follows one online song from queueing to its playlist. The song is queued into a new playlist,
 * which must record a BEGIN_DOWNLOAD service start. SyncService is then run with that intent while
 * the download row's state is polled until it leaves 2. The file must then exist under the
 * expected path and have been handed to the media scanner. The test inserts the media row itself
 * and waits for the song to show in the playlist.
 */
package com.mitara.music.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;

import app.account.CloudServiceProvider;
import app.cloud.bean.SongInfo;
import app.data.downloaditem.DownloadItemContract;
import app.data2.DownloadManager;
import app.music.util.MusicUtils2;
import app.music.util.StorageUtils;

import com.ixderex.music.download.DownloadHelper;

import java.io.File;
import java.time.Duration;
import java.util.Collections;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemClock;

import server.StandInServer;

/** Downloading an online song into a playlist: queued in the download list, transferred on BEGIN_DOWNLOAD, kept on disk, in the playlist once in the library. */
@RunWith(RobolectricTestRunner.class)
public class DownloadListJobTest {
    @BeforeClass
    public static void startServer() throws Exception {
        // Started once per class; services are reset before each test instead.
        StandInServer.startKept();
    }

    @Before
    public void freshServices() {
        StandInServer.freshServices();
    }

    @Test
    public void onlineSongIsDownloadedIntoTheListOntoDiskAndIntoItsPlaylist() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Registers MediaStoreStandIn for the "media" authority, so MediaStore URIs and the
        // playlist created next resolve to it.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        long playlist = MusicUtils2.createPlaylist(app, "Harbour", -1);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers 200000 total, free and available blocks for the storage path and, below, for
        // the download directory, so free-space queries on them return non-zero figures.
        ShadowStatFs.registerStats(StorageUtils.getExternalStoragePath(), 200000, 200000, 200000);
        // Creates the download directory's parent before its stats are registered.
        new File(DownloadHelper.DEFAULT_DL_SUBDIR).getParentFile().mkdirs();
        ShadowStatFs.registerStats(DownloadHelper.DEFAULT_DL_SUBDIR, 200000, 200000, 200000);
        // Song 104; the download row is looked up later by this same id as its _id.
        SongInfo song = CloudServiceProvider.getCloudService().getMusic(104, "l");

        // Queues the one song against the playlist id; the count returned is only required to be
        // non-negative and is shown in the failure message.
        int queued = DownloadManager.getInstance().downloadSongs(Collections.singletonList(song), playlist);
        assertTrue("queued: " + queued, queued >= 0);
        Intent begin = shadowOf(app).getNextStartedService();
        assertEquals("com.mitara.music.BEGIN_DOWNLOAD", begin.getAction());
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
        // Runs the service with the recorded intent: startCommand with flags 0 and start id 1.
        Robolectric.buildService(SyncService.class, begin).create().startCommand(0, 1);

        long state = 2;
        String path = null;
        // At most 200 rounds, each idling the main looper for 100 ms and sleeping 50 ms of real
        // time so background work can advance; it stops as soon as the state is no longer 2.
        for (int i = 0; i < 200 && state == 2; i++) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(50);
            try (Cursor row = app.getContentResolver().query(DownloadItemContract.DOWNLOAD_ITEM_URI,
                    new String[]{"download_state", "file_path"}, "_id = ?", new String[]{"104"}, null)) {
                assertTrue(row.moveToFirst());
                state = row.getLong(0);
                path = row.getString(1);
            }
        }
        // Asserted only after the loop, so a state still at 2 after 200 rounds fails here.
        assertEquals(8, state);
        assertTrue(new File(path).length() > 44);
        // The file name joins the song id and title, "104_Harbour Road.wav", inside a folder named
        // after the title.
        assertTrue(path.endsWith("/smartisan/music/cloud/Harbour Road/104_Harbour Road.wav"));

        // the device's media scanner enters the file that the program handed it
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(path));
        // Robolectric's scanner only records paths, so the test inserts the media row that a
        // device scan would add, with title, album and artist.
        ContentValues media = new ContentValues();
        media.put("_data", path);
        media.put("title", "Harbour Road");
        media.put("album", "Harbour Road");
        media.put("album_id", 12);
        media.put("artist", "Mara Stone");
        media.put("artist_id", 4);
        media.put("mime_type", "audio/x-wav");
        media.put("duration", 4000);
        app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, media);
        // Same polling limit, ending once the playlist holds any title.
        for (int i = 0; i < 200 && TestLibrary.playlistTitles(app, playlist).isEmpty(); i++) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        // Exactly one entry, the inserted title.
        assertEquals(Collections.singletonList("Harbour Road"), TestLibrary.playlistTitles(app, playlist));
    }
}
