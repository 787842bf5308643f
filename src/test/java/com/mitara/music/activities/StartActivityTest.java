/*
 * Checks, under Robolectric with the app's real Application object, that the manifest's launcher
 * intent resolves to StartActivity, that starting it records a start of MusicMain, and that
 * MusicMain, built from that recorded intent with storage read permission granted, shows a
 * five-tab bottom bar and a fragment in its tab content.
 */
package com.mitara.music.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.mitara.music.R;
import com.mitara.music.SmartisanApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import mitara.widget.tabswitcher.TabSwitcher;

/** The launcher path through the real Application: StartActivity hands on to MusicMain, which shows its tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @Test
    public void launcherOpensMusicMainWithItsTabs() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof SmartisanApplication);
        // An implicit MAIN/LAUNCHER intent limited to this package, so it resolves through the
        // manifest's intent filters rather than a named class.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().resolveActivity(launch, 0);
        assertEquals(StartActivity.class.getName(), launcher.activityInfo.name);

        StartActivity start = Robolectric.buildActivity(StartActivity.class, launch).setup().get();
        // Robolectric records started activities instead of running them, so this intent is what
        // builds MusicMain below.
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(MusicMain.class.getName(), next.getComponent().getClassName());

        // Granted before MusicMain is built, so its setup already sees the permission.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MusicMain main = Robolectric.buildActivity(MusicMain.class, next).setup().get();
        // Runs work posted to the main looper, so the tabs and the fragment exist before they are
        // checked.
        ShadowLooper.idleMainLooper();
        TabSwitcher bar = main.findViewById(R.id.bottombar);
        assertEquals(5, bar.getChildCount());
        assertNotNull(bar.findViewById(R.id.tab_song));
        assertNotNull(main.getFragmentManager().findFragmentById(R.id.real_tabcontent));
    }
}
