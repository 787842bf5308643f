package com.ixderex.music.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;

import com.ixderex.music.cache.CacheManager;
import com.ixderex.music.onlinedata.MusicManager;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import server.StandInServer;

/** Downloading an online song through the SDK's downloader from the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DownloadJobTest {
    @BeforeClass
    public static void startServer() throws Exception {
        // The server is not stopped here; only the music.server property is cleared afterwards.
        StandInServer.startKept();
    }

    @AfterClass
    public static void clearSetting() {
        System.clearProperty("music.server");
    }

    @Test
    public void freeSongLandsOnDiskMembersOnlySongFails() throws Exception {
        // 1000 free blocks out of 1000, so the whole storage is free.
        Map<Long, Integer> outcome = download(1000, 101, 102);
        assertEquals(200, (int) outcome.get(101L));
        // The members-only song passes with any failing status of 400 or more.
        assertTrue(outcome.get(102L) >= 400);
        DownloadEntry entry = DownloadManager.getInstance(RuntimeEnvironment.getApplication())
                .getDownloadEntryInfo(101, DownloadManager.DEFAULT_DOWNLOAD_BITRATE);
        // Rebuilds the saved file's path from the entry's folder, name and extension, and requires
        // more than 44 bytes in it.
        assertTrue(new File(entry.getSavePath(), entry.getFileName() + "." + entry.getPostFix()).length() > 44);
    }

    /** With the disk full, a failed download hands its slot on: the one waiting behind it runs and fails too. */
    @Test
    public void aFailedDownloadStartsTheNextWaitingOne() throws Exception {
        // With no free blocks, both ids must report. A missing entry makes the (int) unboxing
        // below throw.
        Map<Long, Integer> outcome = download(0, 103, 104);
        assertEquals(498, (int) outcome.get(103L));
        assertEquals(498, (int) outcome.get(104L));
    }

    /** A listener deleted on a song's first report, as the download list's is, hears no report queued behind it. */
    @Test
    public void aDeletedListenerHearsNoReportQueuedBeforeItsDeletion() {
        Context context = RuntimeEnvironment.getApplication();
        StandInServer.initSdk(context);
        final DownloadManager downloader = DownloadManager.getInstance(context);
        final java.util.List<Integer> heard = new java.util.ArrayList<>();
        // The listener removes itself on its first status, so a later delivery for song 105 must
        // not reach it.
        downloader.addDownloadListener(105, new DownloadManager.DownloadProgressListener() {
            public void onDownloadStatusChanged(long songId, String bitrate, int status) {
                heard.add(status);
                downloader.deleteDownloadListener(songId);
            }

            public void onDownloadProgressChanged(long songId, String bitrate, long currentBytes, long totalBytes) {
            }

            public void onScanCompleted(long songId, String path) {
            }
        });
        DownloadEntry entry = new DownloadEntry();
        entry.mMusicId = 105;
        // Both reports are made before the main looper is idled. The second is already queued when
        // delivering the first deletes the listener.
        DownloadController.getInstance(context).onDownloadDataChanged(entry, DownloadStatus.STATUS_ALREADY_EXIST);
        DownloadController.getInstance(context).onDownloadDataChanged(entry, DownloadStatus.STATUS_SUCCESS);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(java.util.Collections.singletonList(DownloadStatus.STATUS_ALREADY_EXIST), heard);
    }

    /** A song kept in the cache format gives back the song info stored with it. */
    @Test
    public void aCachedSongGivesBackItsSongInfo() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CacheManager.getInstance().init(context, "cache");
        File src = new File(context.getCacheDir(), "song.mp3");
        // 2048 zero bytes as the song's content; only the stored info is checked.
        Files.write(src.toPath(), new byte[2048]);
        String dest = new File(context.getCacheDir(), "song.cache").getPath();
        // This overload takes the song info bytes along with the paths. The callback ignores every
        // outcome, so a failure only shows as getSongInfo not matching.
        CacheManager.getInstance().getFile(101, "{\"songId\":101,\"name\":\"a\"}".getBytes(), src.getPath(), dest, new CacheManager.CreateFileCallback() {
            public void onError(int errorCode, String src, String dest) { }
            public void onStart(String src, String dest) { }
            public void onComplete(String src, String dest) { }
        });
        // getSongInfo reads the info back from the cache file alone, by its path.
        assertEquals("{\"songId\":101,\"name\":\"a\"}", new String(CacheManager.getInstance().getSongInfo(dest)));
    }

    /** A song whose last block is under ten bytes is kept in the cache format and read back whole. */
    @Test
    public void aSongWithAShortLastBlockIsCachedAndReadBack() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CacheManager.getInstance().init(context, "cache");
        // 8197 bytes: any block size that divides 8192 leaves a last block of 5 bytes.
        byte[] song = new byte[8192 + 5];
        // A fixed seed gives the same content every run, and random bytes make a dropped or
        // misplaced byte show in the comparison.
        new java.util.Random(5).nextBytes(song);
        File src = new File(context.getCacheDir(), "short.mp3");
        Files.write(src.toPath(), song);
        String dest = new File(context.getCacheDir(), "short.cache").getPath();
        final int[] error = {0};
        // This overload takes no song info bytes.
        CacheManager.getInstance().getFile(101, src.getPath(), dest, new CacheManager.CreateFileCallback() {
            public void onError(int errorCode, String src, String dest) { error[0] = errorCode; }
            public void onStart(String src, String dest) { }
            public void onComplete(String src, String dest) { }
        });
        // error stays 0 unless onError runs.
        assertEquals(0, error[0]);
        final byte[][] read = new byte[1][];
        // Reads the file back through the decoding path. If onComplete never runs, read[0] stays
        // null and the comparison fails.
        CacheManager.getInstance().getFile(dest, new CacheManager.GetFileCallback() {
            public void onError(int errorCode, String src) { }
            public void notEncode(String src) { }
            public void onStart(java.io.FileInputStream stream, long length) { }
            public void onComplete(java.io.FileInputStream stream, long length) {
                // try-with-resources closes the stream the callback hands over.
                try (java.io.FileInputStream in = stream) {
                    read[0] = in.readAllBytes();
                } catch (java.io.IOException e) {
                    throw new RuntimeException(e);
                }
            }
        });
        org.junit.Assert.assertArrayEquals(song, read[0]);
    }

    /** Adds the downloads with this many free blocks on the storage and waits until each has ended; returns their statuses. */
    static Map<Long, Integer> download(int freeBlocks, long... ids) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Creates the download folder's parent so files can be written under it.
        new File(DownloadHelper.DEFAULT_DL_SUBDIR).getParentFile().mkdirs();
        // Registers 1000 total blocks for the download path, with both free and available set to
        // freeBlocks.
        ShadowStatFs.registerStats(DownloadHelper.DEFAULT_DL_SUBDIR, 1000, freeBlocks, freeBlocks);
        StandInServer.initSdk(context);
        // A concurrent map, since the listener may be called on other threads while this thread
        // polls its size.
        final Map<Long, Integer> outcome = new ConcurrentHashMap<>();
        DownloadManager.DownloadProgressListener listener = new DownloadManager.DownloadProgressListener() {
            public void onDownloadStatusChanged(long songId, String bitrate, int status) {
                // Statuses below 200 are ignored. A later final status for the same id overwrites
                // an earlier one.
                if (status >= 200) {
                    outcome.put(songId, status);
                }
            }

            public void onDownloadProgressChanged(long songId, String bitrate, long currentBytes, long totalBytes) {
            }

            public void onScanCompleted(long songId, String path) {
            }
        };
        DownloadManager downloader = DownloadManager.getInstance(context);
        for (long id : ids) {
            // The listener is registered before the download is added, so an early final status is
            // not missed.
            downloader.addDownloadListener(id, listener);
            downloader.addDownload(id, DownloadManager.DEFAULT_DOWNLOAD_BITRATE, MusicManager.TYPE_DOWNLOAD);
        }
        // Stops after 200 rounds even if some ids never reported; callers then get null for those
        // ids.
        for (int i = 0; i < 200 && outcome.size() < ids.length; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return outcome;
    }
}
