/*
 * Signs in against the server, opens the membership centre, waits for its plan list and taps the
 * rights link. It then builds the rights activity from the recorded intent and checks that its
 * WebView loaded a bundled asset page that exists and contains a body tag, and that finishing the
 * page hides the loading view.
 */
package com.mitara.music.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.mitara.music.R;

import java.io.InputStream;
import java.util.Scanner;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.StandInServer;

/** The membership centre's rights link opens the rights page from the app's own assets. */
@RunWith(RobolectricTestRunner.class)
public class VipRightsTest {
    @BeforeClass
    public static void startServer() throws Exception {
        // The server is started once for the whole class, and its services are reset once before
        // any test.
        StandInServer.startKept();
        StandInServer.freshServices();
    }

    @Test
    public void rightsLinkShowsTheRightsPage() throws Exception {
        AccountScreensTest.signIn();
        VipCenterActivity centre = Robolectric.buildActivity(VipCenterActivity.class).setup().get();
        AccountScreensTest.await(() -> centre.vipListView.getVisibility() == View.VISIBLE); // the link is the plan list's footer
        centre.findViewById(R.id.vip_tos_btn).performClick();
        Intent open = shadowOf(centre).getNextStartedActivity();
        VipRightsDetailActivity rights = Robolectric.buildActivity(VipRightsDetailActivity.class, open).setup().get();

        String url = shadowOf(rights.webView).getLastLoadedUrl();
        assertEquals("file:///android_asset/copyright.html", url);
        try (InputStream page = rights.getAssets().open(url.substring("file:///android_asset/".length()))) {
            // The "\\A" delimiter makes the Scanner return the whole stream as one token.
            assertTrue(new Scanner(page).useDelimiter("\\A").next().contains("<body>"));
        }
        // Robolectric's WebView loads nothing and calls no client callbacks, so the test calls
        // onPageFinished itself.
        shadowOf(rights.webView).getWebViewClient().onPageFinished(rights.webView, url);
        assertEquals(View.GONE, rights.findViewById(R.id.loading).getVisibility());
    }
}
