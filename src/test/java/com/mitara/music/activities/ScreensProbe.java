package com.mitara.music.activities;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

// temporary probe (screens helper), removed before the report
@RunWith(RobolectricTestRunner.class)
public class ScreensProbe {
    @Test
    public void probe() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String[] names = System.getProperty("screens").split(",");
        for (String n : names) {
            try {
                Class<? extends Activity> c = (Class<? extends Activity>) Class.forName("com.mitara.music.activities." + n);
                Activity a = Robolectric.buildActivity(c, new Intent()).setup().get();
                ShadowLooper.idleMainLooper();
                System.out.println("PROBE OK " + n + " finishing=" + a.isFinishing());
            } catch (Throwable t) {
                System.out.println("PROBE FAIL " + n + " " + t);
                Throwable c = t;
                while (c.getCause() != null) c = c.getCause();
                for (StackTraceElement e : c.getStackTrace()) {
                    if (e.getClassName().startsWith("com.mitara") || e.getClassName().startsWith("app.")) { System.out.println("   at " + e); }
                }
                System.out.println("   root " + c);
            }
        }
    }
}
