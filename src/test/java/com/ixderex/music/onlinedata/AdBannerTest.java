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
}
