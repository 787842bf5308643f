package com.mitara.music.tablet.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import app.music.util.MusicUtils2;

import com.mitara.music.fragments.ArtistDetailFragment;
import com.mitara.music.tablet.fragments.AllTracksTabletFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import server.StandInServer;

/** The desktop screen opens on the playlists column, and the navigation list switches columns. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-mdpi")
public class MusicTabletMainTest {

    /** Points the program's catalogue calls at the stand-in server on this machine. */
    @BeforeClass
    public static void startCatalogue() throws Exception {
        StandInServer.startKept();
    }

    @Test
    public void opensOnPlaylistsAndNavigationSwitchesTheColumn() {
        Context app = RuntimeEnvironment.getApplication();
        MusicTabletMain main = Robolectric.buildActivity(MusicTabletMain.class,
                MusicUtils2.createMusicTabletIntent(app)).setup().get();
        ShadowLooper.idleMainLooper();
        assertNotNull(main.getFragmentManager().findFragmentByTag(BaseColumnActivity.fragmentClassNames[0]));
        // Row 4 is the songs entry (navigation id 3) after the first group's header.
        main.getNavigationListView().performItemClick(null, 4, 4);
        ShadowLooper.idleMainLooper();
        assertNotNull(main.getFragmentManager().findFragmentByTag(AllTracksTabletFragment.class.getName()));
    }

    @Test
    public void artistPageHandedOverFromThePhoneOpensInTheColumn() {
        // As ArtistDetailFragment.startMusicTabletMain hands it over: page type 1 and a long id.
        android.content.Intent intent = MusicUtils2.createMusicTabletIntent(RuntimeEnvironment.getApplication())
                .putExtra("extra_page_type", 1).putExtra("extra_artist_id", 2L);
        MusicTabletMain main = Robolectric.buildActivity(MusicTabletMain.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(ArtistDetailFragment.class,
                main.getFragmentController().getChildFragmentManager().getFragments().get(0).getClass());
    }
}
