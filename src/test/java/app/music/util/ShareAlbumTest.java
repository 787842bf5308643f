/*
 * Checks that shareAlbum opens the system chooser around a send intent. The intent's text names
 * the album and its artist and ends with a share link built from the music.server property.
 */
package app.music.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import app.data2.ShareHelper2;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShareAlbumTest {
    @After
    public void clear() {
        // Cleared after each test, so the address set here does not carry into later tests in the
        // same JVM.
        System.clearProperty("music.server");
    }

    @Test
    public void sharingAnAlbumOffersItsLinkToTheChooser() {
        // This address only has to appear in the link; the expected text ends with it, then
        // /share/album/ and the album id 14 passed below.
        System.setProperty("music.server", "http://127.0.0.1:9");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShareHelper2.getInstance().shareAlbum(activity, "Mara Stone", "Stone River", 14);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Album Stone River by Mara Stone http://127.0.0.1:9/share/album/14", send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
