/*
 * Builds MusicMain under Robolectric and checks which page each tab or intent action shows: the
 * song tab, the collect action, an album intent while the album tab sits in More, a playlist page
 * over its tab, and an online album. Each tab's fragment is found by tag in the activity's
 * fragment manager, and pages opened inside a tab are child fragments of it.
 * main.mTabHelper.getCurrentTag() names the current tab. Most tests grant read storage first,
 * since a fresh start without it asks for the permission. Tests whose pages leave work pending
 * destroy the activity before they end.
 */
package com.mitara.music.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Fragment;
import android.content.Intent;

import com.mitara.music.R;
import com.mitara.music.fragments.AlbumDetailFragment;
import com.mitara.music.fragments.FragmentController;
import com.mitara.music.fragments.MineFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import mitara.widget.tabswitcher.TabSwitcher;

/** Tabs and the intent actions that MusicMain handles open their pages. */
@RunWith(RobolectricTestRunner.class)
public class MusicMainTest {
    /** The album page asks the catalogue: the stand-in server on this machine answers. */
    @org.junit.BeforeClass
    public static void startCatalogue() throws Exception {
        server.StandInServer.startKept();
    }

    @Test
    public void checkingATabShowsItsPage() {
        // Granted before the activity is built, so the start does not stop at a permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MusicMain main = Robolectric.buildActivity(MusicMain.class).setup().get();
        TabSwitcher bar = main.findViewById(R.id.bottombar);

        // Checking a tab only posts the page change; idling the main looper runs it.
        bar.check(R.id.tab_song);
        ShadowLooper.idleMainLooper();

        Fragment page = main.getFragmentManager().findFragmentByTag("AllTracksFragment");
        assertNotNull(page);
        // The song tab's page is a FragmentController under the AllTracksFragment tag.
        assertEquals(FragmentController.class, page.getClass());
        assertEquals("AllTracksFragment", main.mTabHelper.getCurrentTag());
        // The song tab is stored as tab index 3.
        assertEquals(3, app.music.util.MusicUtils.getTabIndex(main));
    }

    @Test
    public void firstStartAsksForTheStoragePermission() {
        // No permission is granted here, so the first start asks for read storage.
        MusicMain main = Robolectric.buildActivity(MusicMain.class).setup().get();

        // Robolectric records the permission request instead of showing a dialog.
        org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertNotNull(asked);
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
    }

    @Test
    public void collectActionOpensTheMinePageUnderMore() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The collect action opens the mine page as the first child of the More tab.
        Intent collect = new Intent("com.smartisan.music.MINE_COLLECT");
        MusicMain main = Robolectric.buildActivity(MusicMain.class, collect).setup().get();
        ShadowLooper.idleMainLooper();

        assertEquals("MoreFragment", main.mTabHelper.getCurrentTag());
        Fragment more = main.getFragmentManager().findFragmentByTag("MoreFragment");
        assertEquals(MineFragment.class, more.getChildFragmentManager().getFragments().get(0).getClass());
        // The mine page shows a followed-artists entry and a saved-albums entry. Tapping the
        // saved-albums entry adds that page on top of More's child fragments.
        assertNotNull(main.findViewById(R.id.followed_artists));
        main.findViewById(R.id.saved_albums).performClick();
        ShadowLooper.idleMainLooper();
        java.util.List<Fragment> pages = more.getChildFragmentManager().getFragments();
        // The newest page is the last entry in the child fragment list.
        assertEquals(com.mitara.music.fragments.SavedAlbumsFragment.class, pages.get(pages.size() - 1).getClass());
    }

    @Test
    public void leavingTheMinePageBeforeItsRestoreCheckEndsDoesNotCrash() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        android.content.ContentValues old = new android.content.ContentValues(); // an unrestored song of an old backup
        old.put("song_id", 9001L);
        old.put("song_name", "Ferry Lights");
        // An unrestored row in the old collect table gives the mine page's restore check something
        // to find.
        RuntimeEnvironment.getApplication().getContentResolver().insert(app.data.collect.CollectSongsContract.V1_COLLECT_SONGS_URI, old);
        java.util.List<Runnable> work = new java.util.ArrayList<Runnable>();
        org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(work::add); // the page's check waits until run below

        org.robolectric.android.controller.ActivityController<MusicMain> screen = Robolectric.buildActivity(MusicMain.class, new Intent("com.smartisan.music.MINE_COLLECT")).setup();
        ShadowLooper.idleMainLooper();
        screen.pause().stop().destroy(); // the user leaves, then the check ends
        // Running the held tasks now ends the check against a destroyed activity; the test passes
        // if nothing throws.
        for (Runnable r : work) {
            r.run();
        }
        // Runs whatever the check posted back to the main thread, where a crash would surface.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void albumIntentOpensTheAlbumUnderMoreWhenTheAlbumTabIsInMore() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MusicMain first = Robolectric.buildActivity(MusicMain.class).setup().get();
        // The album tab is swapped with the genre tab in a first activity, so the MusicMain built
        // below has the album tab in More.
        TabEditTest.swapWithGenre(first, R.id.tab_album); // the album tab goes to More

        android.os.Bundle param = new android.os.Bundle();
        // Album id 1 and a name in the param bundle select the album to open.
        param.putLong("album_id", 1L);
        param.putString("album_name", "Album One");
        org.robolectric.android.controller.ActivityController<MusicMain> screen = Robolectric.buildActivity(MusicMain.class, new Intent("com.smartisan.music.BROWSER_ALBUM").putExtra("param", param)).setup();
        MusicMain main = screen.get();
        ShadowLooper.idleMainLooper();

        assertEquals("MoreFragment", main.mTabHelper.getCurrentTag());
        java.util.List<Fragment> pages = main.getFragmentManager().findFragmentByTag("MoreFragment").getChildFragmentManager().getFragments();
        // The album page is added on top of More's child fragments, since the album tab is not on
        // the bar.
        assertEquals(com.mitara.music.fragments.AlbumTrackFragment.class, pages.get(pages.size() - 1).getClass());
        screen.pause().stop().destroy(); // the page of this empty album leaves later, and only while resumed
    }

    @Test
    public void tappingTheTabUnderAPlaylistPageShowsTheTabAgain() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MusicMain main = Robolectric.buildActivity(MusicMain.class).setup().get();
        ((TabSwitcher) main.findViewById(R.id.bottombar)).check(R.id.tab_playlist);
        ShadowLooper.idleMainLooper();
        com.mitara.music.entity.Playlist list = new com.mitara.music.entity.Playlist();
        list.mPlaylistId = 1;
        // onNewIntent is called directly, as for a second intent sent to a running activity.
        // Playlist id 1 and the TracksFragment class name select the page, which shows under the
        // extratab tag.
        main.onNewIntent(new Intent("com.smartisan.music.BROWSER_EXTRA_FRAGMENT").putExtra("playlist_entity_key", list)
                .putExtra("target_fragment", com.mitara.music.fragments.TracksFragment.class.getName()));
        ShadowLooper.idleMainLooper();
        assertEquals("extratab", main.mTabHelper.getCurrentTag());

        // Tapping the playlist tab's button again must bring back PlaylistsFragment, visible and
        // not hidden.
        main.findViewById(R.id.tab_playlist).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals("PlaylistsFragment", main.mTabHelper.getCurrentTag());
        org.junit.Assert.assertFalse(main.getFragmentManager().findFragmentByTag("PlaylistsFragment").isHidden());
    }

    @Test
    public void netAlbumIntentOpensTheAlbumPage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MusicMain from = Robolectric.buildActivity(MusicMain.class).setup().get();
        // Starts MusicMain for online album 11. The start is only recorded, so its intent is
        // replayed into a new activity.
        app.data2.Navigator.openNetAlbum(from, 11);
        MusicMain main = Robolectric.buildActivity(MusicMain.class, shadowOf(from).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();

        Fragment tab = main.getFragmentManager().findFragmentByTag(main.mTabHelper.getCurrentTag());
        // The page is an AlbumDetailFragment, the first child of the current tab's fragment.
        assertEquals(AlbumDetailFragment.class, tab.getChildFragmentManager().getFragments().get(0).getClass());
        // the header's second play control plays the album in order at once (AlbumDetailPresenter.addAlbumSongsToPlaylist)
        assertEquals(main.getString(R.string.music_playing_mode_seq), ((android.widget.TextView) main.findViewById(R.id.track_count_text)).getText().toString());
    }

    @Test
    public void aTapOnTheCoverOfAnAlbumStillLoadingIsIgnored() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MusicMain from = Robolectric.buildActivity(MusicMain.class).setup().get();
        app.data2.Navigator.openNetAlbum(from, 11);
        // the page has asked for the album, which comes at the earliest 300 ms later
        org.robolectric.android.controller.ActivityController<MusicMain> screen = Robolectric.buildActivity(MusicMain.class, shadowOf(from).getNextStartedActivity()).setup();
        Fragment tab = screen.get().getFragmentManager().findFragmentByTag(screen.get().mTabHelper.getCurrentTag());
        AlbumDetailFragment page = (AlbumDetailFragment) tab.getChildFragmentManager().getFragments().get(0);
        // The album has not arrived yet, so the tap below reaches a page whose album is null; the
        // test passes if the tap is ignored without throwing.
        assertNull(page.album);
        page.coverImage.performClick();
        screen.pause().stop().destroy(); // the stopped page drops the pending album
    }
}
