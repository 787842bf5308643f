/*
 * Launches the search activity with a "search_key" extra of "love" on an added display sized like
 * the config qualifiers, then reaches through the activity's FragmentController to the
 * TabSearchFragment it holds. Once the main looper has run, the test expects the keyword in the
 * search box and lastKeyword still null.
 */
package com.mitara.music.tablet.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityOptions;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;

import com.mitara.music.fragments.FragmentController;
import com.mitara.music.tablet.fragments.TabSearchFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowLooper;

import server.StandInServer;

/** On the desktop display the search screen takes the keyword it was opened with and searches it once. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-mdpi")
public class TabSearchActivityTest {

    /** Points the program's catalogue calls at the stand-in server on this machine. */
    @BeforeClass
    public static void startCatalogue() throws Exception {
        // Starts the catalogue server and sets the music.server system property to its address;
        // nothing in this class stops it again.
        StandInServer.startKept();
    }

    @Test
    public void openingKeywordIsSearched() {
        Context app = RuntimeEnvironment.getApplication();
        // No voice assistant runs on this machine.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("android.intent.action.VoiceAssistantService");
        // Adds a second display with the given size qualifiers and returns its id, which the
        // launch options below use so the activity starts on that display rather than the default
        // one.
        int display = ShadowDisplayManager.addDisplay("w1280dp-h800dp");
        Intent intent = new Intent(app, TabSearchActivity.class).putExtra("search_key", "love");
        TabSearchActivity activity = Robolectric.buildActivity(TabSearchActivity.class, intent,
                ActivityOptions.makeBasic().setLaunchDisplayId(display).toBundle()).setup().get();
        ShadowLooper.idleMainLooper();
        // Ends up holding the last FragmentController among the activity's fragments.
        FragmentController controller = null;
        for (Fragment f : activity.getFragmentManager().getFragments()) {
            if (f instanceof FragmentController) {
                controller = (FragmentController) f;
            }
        }
        TabSearchFragment search = (TabSearchFragment) controller.getChildFragmentManager().getFragments().get(0);
        assertEquals("love", search.mSearchText.getText().toString());
        assertNull(search.lastKeyword);
    }
}
