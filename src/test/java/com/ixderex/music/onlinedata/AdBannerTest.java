package com.ixderex.music.onlinedata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import app.cloud.bean.CachedBanner;
import app.music.util.AdReporter;
import app.presenter.NetRecommendPresenter;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.CatalogueServer;
import server.StandInServer;

/** The recommend page's ad banner, answered by the stand-in server's ad route. */
@RunWith(RobolectricTestRunner.class)
public class AdBannerTest {
    static CatalogueServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start();
    }

    @AfterClass
    public static void stopServer() {
        StandInServer.stop(server);
    }

    @Test
    public void theRecommendPageShowsAnAdBannerAndReportsItsClick() throws Exception {
        // A device has an id; the ad request carries it.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        NetRecommendPresenter presenter = new NetRecommendPresenter();
        Map<String, Object[]> view = OnlineJobsTest.attach(presenter);
        presenter.loadRecommend();
        List<CachedBanner> ads = OnlineJobsTest.await(view, "showMiddleAdBanner");
        CachedBanner ad = ads.get(0);
        assertEquals(server.url() + "/ad/901", ad.getUrl());
        assertTrue(new File(ad.getPicUrl().substring("file://".length())).length() > 0);

        // What the banner's click listener does before opening the page.
        AdReporter.reportAdClick(ad.getCacheEntry());
        for (int i = 0; i < 100 && server.adReports.isEmpty(); i++) {
            Thread.sleep(20);
        }
        assertEquals("[ad_click:901]", server.adReports.toString());
    }

    /** A bump opens the shake window of the ad's small picture; a shake after that window has closed still opens the ad. */
    @Test
    public void aShakeLongAfterAFirstBumpStillOpensTheAd() throws Exception {
        android.app.Activity activity = org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get();
        android.hardware.SensorManager sensors = activity.getSystemService(android.hardware.SensorManager.class);
        android.hardware.Sensor accelerometer = org.robolectric.shadows.ShadowSensor.newInstance(android.hardware.Sensor.TYPE_ACCELEROMETER);
        org.robolectric.Shadows.shadowOf(sensors).addSensor(accelerometer);
        int[] opened = {0};
        new com.ixderex.aliad.AdSensor().registerListener(activity, () -> opened[0]++);
        readings(sensors, accelerometer, 20, 0);
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(3));
        readings(sensors, accelerometer, 20, -20, 20, 0);
        assertEquals(1, opened[0]);
    }

    /** Sends accelerometer readings with these sideways values, the device lying flat. */
    static void readings(android.hardware.SensorManager sensors, android.hardware.Sensor accelerometer, float... xs) {
        for (float x : xs) {
            org.robolectric.Shadows.shadowOf(sensors).sendSensorEventToListeners(
                    org.robolectric.shadows.SensorEventBuilder.newBuilder(accelerometer, new float[] {x, 0, 9.8f}).build());
        }
    }
}
