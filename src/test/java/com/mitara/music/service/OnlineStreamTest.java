package com.mitara.music.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import app.account.CloudServiceProvider;
import app.data2.TrackRepository;
import app.music.util.MusicUtils2;
import app.playback.cache.ProxyDiskCache;
import app.playback.cache.ProxyMediaPlayer;

import com.ixderex.music.onlinedata.ServiceUrls;
import com.mitara.music.entity.Track;
import com.mitara.music.entity.TrackQueue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.mina.core.buffer.IoBuffer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import server.CatalogueServer;

/** An online song played by the playback service, read through the local cache proxy. */
@RunWith(RobolectricTestRunner.class)
public class OnlineStreamTest {
    /** What the player read from each data source, as a real player reads its stream. */
    final Map<String, byte[]> read = new ConcurrentHashMap<>();

    @Test
    public void anOnlineSongStreamsThroughTheCacheProxy() throws Exception {
        // Starts the catalogue server and points the music.server property at it;
        // ServiceUrls.reset is called after the property is set and again after it is cleared.
        CatalogueServer server = CatalogueServer.start("stubs/server/catalogue.json");
        System.setProperty("music.server", server.url());
        ServiceUrls.reset();
        // The shadow player calls this provider with each data source it prepares; it reads the
        // whole source URL and stores the bytes under that URL, so the test sees exactly what the
        // proxy served, then reports a 4000 ms duration.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            try (InputStream in = new URL(url(source)).openStream()) {
                read.put(url(source), readAll(in));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            return new ShadowMediaPlayer.MediaInfo(4000, 0);
        });
        Application app = RuntimeEnvironment.getApplication();
        SmartisanMusicService service = Robolectric.buildService(SmartisanMusicService.class).create().get();
        // Binding to the playback service hands back the binder of the instance created here.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SmartisanMusicService.class), service.onBind(new Intent()));
        MusicUtils2.bindToService(Robolectric.buildActivity(Activity.class).setup().get(), null);
        idle();

        // Fetches song 101 from the catalogue and turns it into a Track, which becomes a one-track
        // queue below.
        Track track = TrackRepository.getInstance().readSong(CloudServiceProvider.getCloudService().getMusic(101, "l"), 0, false);
        MusicUtils2.openTrackQueue(app, new TrackQueue(Collections.singletonList(track)), -1);
        idle();

        // The cast requires that the online track is played by a ProxyMediaPlayer.
        ProxyMediaPlayer player = (ProxyMediaPlayer) service.multiPlayerWrapper.getPlayer();
        String source = url(shadowOf(player).getDataSource());
        // The URL is passed as the assertion message, so a failure shows the actual source.
        assertTrue(source, source.startsWith("http://127.0.0.1:13255?file_path="));
        byte[] song = readAll(new URL(server.url() + "/audio/101.wav").openStream());
        assertArrayEquals(song, read.get(source));
        assertTrue(player.isCached(track.getPath()));
        // With the server stopped, the same proxy URL must still return the song's bytes, which
        // can then come only from the cache.
        server.stop();
        assertArrayEquals(song, readAll(new URL(source).openStream()));
        System.clearProperty("music.server");
        ServiceUrls.reset();
        // The playing track stays 101 after the server and its property are gone.
        assertEquals(101, MusicUtils2.getPlayingTrack().getTrackId());
    }

    @Test
    public void aCachedSongReadFromAnOffsetNamesItsRange() throws Exception {
        String song = "http://com.mitara.music.aiting?7";
        ProxyDiskCache cache = ProxyDiskCache.getInstance();
        // beginWrite must accept key 7 for this URL; a 10-byte chunk of zeros follows, and
        // endWrite records the total of 10 bytes.
        assertTrue(cache.beginWrite(7, song));
        cache.appendChunk(7, IoBuffer.wrap(new byte[10]));
        cache.endWrite(7, 10);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ProxyMediaPlayer player = new ProxyMediaPlayer();
        player.setDataSource(song);
        HttpURLConnection part = (HttpURLConnection) new URL(url(shadowOf(player).getDataSource())).openConnection();
        // Asking for bytes=4- of a 10-byte entry leaves bytes 4 through 9, so the answer is 206
        // Partial Content with "bytes 4-9/10".
        part.setRequestProperty("Range", "bytes=4-");
        assertEquals(206, part.getResponseCode());
        assertEquals("bytes 4-9/10", part.getHeaderField("Content-Range"));
        player.release();
    }

    @Test
    public void theSameSongGetsADifferentProxyAddressEachTime() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ProxyMediaPlayer player = new ProxyMediaPlayer();
        player.setDataSource("http://com.mitara.music.aiting?8");
        String first = url(shadowOf(player).getDataSource());
        // After reset, setting the same song again must produce a different proxy URL than the
        // first.
        player.reset();
        player.setDataSource("http://com.mitara.music.aiting?8");
        assertNotEquals(first, url(shadowOf(player).getDataSource()));
        player.release();
    }

    @Test
    public void aStreamThePlayerCannotOpenIsReportedAndTheNextSongIsTaken() throws Exception {
        CatalogueServer catalogue = server.StandInServer.start();
        server.StandInServer.initSdk(RuntimeEnvironment.getApplication());
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The shadow player throws an IOException when it opens the catalogue URL of song 101, so
        // prepare(101) fails.
        ShadowMediaPlayer.addException(org.robolectric.shadows.util.DataSource.toDataSource(catalogue.url() + "/audio/101.wav"), new java.io.IOException("unreachable"));
        com.ixderex.music.player.CarStreamPlayer player = new com.ixderex.music.player.CarStreamPlayer(RuntimeEnvironment.getApplication());
        // The listener may run on another thread, hence a thread-safe list and a latch to wait on.
        java.util.List<Integer> errors = new java.util.concurrent.CopyOnWriteArrayList<>();
        java.util.concurrent.CountDownLatch failed = new java.util.concurrent.CountDownLatch(1);
        player.setOnErrorListener(code -> {
            errors.add(code);
            failed.countDown();
            return true;
        });
        try {
            player.prepare(101);
            assertTrue(failed.await(5, java.util.concurrent.TimeUnit.SECONDS));
            player.prepare(103); // taken, not refused as ERROR_PREPARED
            // Exactly one error is recorded, ERROR_IO_RES for song 101; preparing 103 adds none.
            assertEquals(Collections.singletonList(com.ixderex.music.player.CarStreamPlayer.ERROR_IO_RES), errors);
        } finally {
            server.StandInServer.stop(catalogue);
        }
    }

    @Test
    public void aSongUriThePlayerCannotOpenIsReportedAsAnError() throws Exception {
        com.ixderex.music.player.LocalPlayer player = new com.ixderex.music.player.LocalPlayer(RuntimeEnvironment.getApplication());
        java.util.concurrent.CountDownLatch failed = new java.util.concurrent.CountDownLatch(1);
        player.setOnErrorListener((what, extra) -> {
            failed.countDown();
            return true;
        });
        // Nothing in this test answers this content Uri, so opening it fails and the listener must
        // fire within 5 seconds.
        player.setDataSourceAsync("content://media/external/audio/media/77");
        assertTrue(failed.await(5, java.util.concurrent.TimeUnit.SECONDS));
    }

    /**
     * Reads the private "dataSource" field of Robolectric's DataSource by reflection to get the
     * string given to setDataSource; a renamed field throws NoSuchFieldException.
     */
    static String url(org.robolectric.shadows.util.DataSource source) throws ReflectiveOperationException {
        java.lang.reflect.Field field = source.getClass().getDeclaredField("dataSource");
        field.setAccessible(true);
        return (String) field.get(source);
    }

    /**
     * Each of the five rounds drains the main looper and then waits for an empty task on each of
     * the three executors; for an executor that runs tasks in order, this means earlier work has
     * been taken. Repeating the rounds covers work that one stage posts to another.
     */
    static void idle() throws Exception {
        for (int i = 0; i < 5; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            SmartisanMusicService.getExecutor().submit(() -> { }).get();
            MusicUtils2.executor.submit(() -> { }).get();
            app.playback.PlaylistController.getExecutor().submit(() -> { }).get();
        }
    }

    /**
     * Copies in 8 KB chunks until read returns 0 or -1 at the end; the caller's stream is left
     * open.
     */
    static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int r; (r = in.read(buf)) > 0; ) {
            out.write(buf, 0, r);
        }
        return out.toByteArray();
    }
}
