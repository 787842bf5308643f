/*
 * Exercises album cover jobs: covers missing from the library are filled in from the catalogue
 * that StandInServer serves, and on an album's own page a picked picture becomes the cover and is
 * then cleared. Before each test the server services are renewed, the test library is reset and
 * read-storage permission is granted; tracks then go into the library through TestLibrary. Results
 * are checked on cover files in the cover cache directory, each named after its album with a png
 * suffix. albumPage also serves other tests that need the page a local album opens.
 */
package com.mitara.music.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcel;

import app.data2.AlbumRepository2;
import app.data2.Navigator;
import app.music.util.Id3EditNavigator;

import com.mitara.music.data.TestLibrary;
import com.mitara.music.entity.Album;
import com.mitara.music.fragments.AlbumTrackFragment;
import com.mitara.music.utils.AlbumCoverHelper;

import java.io.File;
import java.io.Serializable;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import server.StandInServer;

/** Album covers: completed in bulk from the catalogue, picked from the gallery, cleared. */
@RunWith(RobolectricTestRunner.class)
public class AlbumArtJobsTest {
    /**
     * Runs once, before any test in the class.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.startKept();
    }

    @Before
    public void fresh() {
        StandInServer.freshServices();
        com.mitara.music.data.TestLibrary.fresh();
        // Granted up front, before any screen that reads the library is built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * The file where the named album's cover is expected: the helper's cover cache directory plus
     * the name and .png. An album name containing a slash is saved with a colon instead, as
     * Field:Notes in the gallery test shows.
     */
    static File cover(String name) {
        return new File(AlbumCoverHelper.getInstance().getCoverCacheDir(RuntimeEnvironment.getApplication()), name + ".png");
    }

    @Test
    public void missingCoversAreCompletedFromTheCatalogue() throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Two tracks on two different albums, so the list of albums without covers has two
        // entries.
        TestLibrary.track(resolver, 1, "Kite", "Paper Sky", "The Paper Kites Choir", "Pop", new File("/sdcard/Music/1.mp3"));
        TestLibrary.track(resolver, 2, "Snow Field", "Northern Lights", "Lin Qing", "Pop", new File("/sdcard/Music/2.mp3"));
        // the library's albums without a cover, as the Albums tab hands them on; neither has an album artist
        List<Album> albums = AlbumRepository2.getInstance().loadAlbums().toBlocking().first();
        // as AlbumFragment starts it; the intent crosses to the system as a parcel
        Intent start = new Intent(RuntimeEnvironment.getApplication(), CompleteAlbumArtsActivity.class)
                .putExtra("extra_album_list", (Serializable) albums);
        // Writing the intent to a parcel and reading it back sends the album list through
        // serialization, as an intent crossing to the system would.
        Parcel parcel = Parcel.obtain();
        start.writeToParcel(parcel, 0);
        // Rewinds the parcel to its start; without this, createFromParcel would read from the end
        // of the written data.
        parcel.setDataPosition(0);
        CompleteAlbumArtsActivity screen = Robolectric.buildActivity(CompleteAlbumArtsActivity.class,
                Intent.CREATOR.createFromParcel(parcel)).setup().get();
        // Both albums without covers are listed.
        assertEquals(2, screen.albumListView.getAdapter().getCount());

        // The title bar's right button starts the completion. The screen finishes once the
        // completion is done, and the first album's cover file then exists.
        screen.rightImageView.performClick();
        AccountScreensTest.await(screen::isFinishing);
        assertTrue(screen.isFinishing());
        assertTrue(cover("Paper Sky").exists());
    }

    /** The album's own page in the main screen, opened as the program opens a local album. */
    public static AlbumTrackFragment albumPage(MusicMain main) {
        // The fragment of the current tab holds the album page as its first child fragment.
        Fragment tab = main.getFragmentManager().findFragmentByTag(main.mTabHelper.getCurrentTag());
        return (AlbumTrackFragment) tab.getChildFragmentManager().getFragments().get(0);
    }

    @Test
    public void aPictureFromTheGalleryBecomesTheCoverAndClearingGoesBackToTheDefault() throws Exception {
        TestLibrary.track(RuntimeEnvironment.getApplication().getContentResolver(), 1, "Kite", "Field/Notes", "Lin Qing", "Pop", new File("/sdcard/Music/1.mp3"));
        long album = "Field/Notes".hashCode(); // the library's album id
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // Opening the album starts the main screen. The start is only recorded, so its intent is
        // replayed into a new MusicMain.
        Navigator.openLocalAlbum(from, album, "Field/Notes", "Lin Qing");
        org.robolectric.android.controller.ActivityController<MusicMain> screen =
                Robolectric.buildActivity(MusicMain.class, shadowOf(from).getNextStartedActivity()).setup();
        MusicMain main = screen.get();
        ShadowLooper.idleMainLooper();
        AlbumTrackFragment page = albumPage(main);
        TestLibrary.waitFor(page.binding.moreButton::isEnabled); // greyed until the album's songs are read

        page.binding.moreButton.performClick(); // the header's more button opens the cover menu
        ShadowLooper.idleMainLooper();
        // The first item of the cover menu asks for a picture with ACTION_GET_CONTENT.
        shadowOf(page.menuDialog.menuDialog.getListView()).performItemClick(0);
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // A 520 by 520 bitmap is returned in the data extra as the picked picture. Its width is
        // checked again on the saved file.
        Bitmap picked = Bitmap.createBitmap(520, 520, Bitmap.Config.ARGB_8888);
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("data", picked));
        ShadowLooper.idleMainLooper();
        // The slash in the album name becomes a colon in the cover's file name.
        assertEquals(520, BitmapFactory.decodeFile(cover("Field:Notes").getPath()).getWidth());

        // Clearing leaves the album on the default cover while still keeping a cover record for
        // it.
        page.clearCover();
        assertTrue(AlbumCoverHelper.getInstance().isDefaultCover(album));
        assertTrue(AlbumCoverHelper.getInstance().hasAlbumArtRecord(album));
        screen.pause().stop().destroy(); // the page's reload would otherwise run in a later test
    }
}
