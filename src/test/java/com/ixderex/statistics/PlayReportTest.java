package com.ixderex.statistics;

import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.util.Log;

import com.ixderex.music.model.Music;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import server.CatalogueServer;
import server.StandInServer;

/**
 * Runs with the plain `Application` in place of the manifest's application class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PlayReportTest {

    @Test
    public void aPlayReportIsSentAtOnceAndTheServerTakesIt() throws Exception {
        CatalogueServer server = StandInServer.start();
        try {
            StandInServer.initSdk(RuntimeEnvironment.getApplication());
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            // Without debug logging, the "SendNow OK" entry the loop polls for would not be
            // logged.
            StatisticsLog.debugEnabled = true;
            Music song = new Music();
            song.mId = "1001";
            song.mArtistId = "11";
            // Only the constructor is needed to trigger the report, so the object is not kept.
            new PlayInfoStatics(song, 180000L, 1, server.url() + "/audio/1001.wav", 0, 0);

            boolean taken = false;
            // At most 200 rounds of 50 ms each, about ten seconds, before giving up.
            for (int i = 0; i < 200 && !taken; i++) {
                ShadowLooper.idleMainLooper();
                for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("StatisticsManager")) {
                    // `|=` keeps `taken` true once a matching entry has been seen. Only DEBUG
                    // entries count.
                    taken |= item.type == Log.DEBUG && item.msg.contains("SendNow OK");
                }
                Thread.sleep(50);
            }
            assertTrue(taken);
            // The failure message shows every report the server received.
            assertTrue(server.songReports.toString(), server.songReports.toString().contains("songid=\"1001\""));
        } finally {
            StatisticsLog.debugEnabled = false;
            StandInServer.stop(server);
        }
    }
}
