package com.mitara.music.service;

import static org.junit.Assert.assertEquals;

import com.mitara.music.entity.Track;
import com.mitara.music.fragments.FragmentController;
import com.mitara.music.tablet.activities.PlayQueueTabletActivity;
import com.mitara.music.tablet.fragments.PlayQueueTabletFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import server.CatalogueServer;

/** The desktop play queue screen lists the playing track and the ones after it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-mdpi")
public class PlayQueueTabletTest {

    /** Points the program's catalogue calls at the stand-in server on this machine. */
    @BeforeClass
    public static void startCatalogue() throws Exception {
        System.setProperty("music.server", CatalogueServer.start("stubs/server/catalogue.json").url());
    }

    @Test
    public void listsThePlayingQueue() throws Exception {
        SmartisanMusicServiceTest player = new SmartisanMusicServiceTest();
        player.setUp();
        player.playList(1);
        PlayQueueTabletActivity activity = Robolectric.buildActivity(PlayQueueTabletActivity.class).setup().get();
        player.idle();
        FragmentController controller = (FragmentController) activity.getFragmentManager()
                .findFragmentByTag(PlayQueueTabletFragment.class.getName());
        PlayQueueTabletFragment queue = (PlayQueueTabletFragment) controller.getChildFragmentManager().getFragments().get(0);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < queue.adapter.getCount(); i++) {
            Object item = queue.adapter.getItem(i);
            if (item instanceof Track) {
                names.append(((Track) item).getTrackName()).append(';');
            }
        }
        assertEquals("Tone 2;Tone 3;", names.toString());
    }
}
