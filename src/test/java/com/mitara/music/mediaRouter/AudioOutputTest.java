/*
 * Tests MediaRouterHelper over Robolectric's MediaRouter: with a Bluetooth route added, the helper
 * lists two routes, selects the Bluetooth one, and reports a switch to the other route to its
 * registered listener.
 */
package com.mitara.music.mediaRouter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaRouter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AudioOutputTest {

    @Test
    public void bluetoothIsPreferredAndSwitchingBackToTheSpeakerIsReported() {
        MediaRouter router = (MediaRouter) RuntimeEnvironment.getApplication().getSystemService(Context.MEDIA_ROUTER_SERVICE);
        // Adds a Bluetooth route beside the default one, giving the two routes counted below.
        shadowOf(router).addBluetoothRoute();
        MediaRouterHelper helper = MediaRouterHelper.getInstance();
        // A one-element array lets the anonymous listener count calls.
        final int[] changes = {0};
        helper.register(new MediaRouterHelper.OnRouterChangeListener() {
            @Override
            public void onRouterChanged() {
                changes[0]++;
            }
        });
        assertEquals(2, helper.getRouteCount());
        // Route type 2 marks the Bluetooth route; its index is 0 or 1, and the other index is the
        // speaker route.
        int bluetooth = helper.getRouteTypeAt(0) == 2 ? 0 : 1;
        assertTrue(helper.isRouteSelected(bluetooth));

        int before = changes[0];
        helper.selectRoute(1 - bluetooth);
        assertTrue(helper.isRouteSelected(1 - bluetooth));
        // Compares against the count taken before the switch, so calls made during registration
        // are not counted.
        assertTrue(changes[0] > before);
        helper.unregister();
        // The helper holds this test's router; later tests get their own.
        MediaRouterHelper.mInstance = null;
    }
}
