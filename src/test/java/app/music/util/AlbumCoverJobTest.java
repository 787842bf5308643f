/*
 * Robolectric test of the album cover round trip. pickAlbumCover starts the online cover search
 * with the album's name, and handleCoverResult takes the picture file that the search sends back.
 * The picture must then exist as a PNG in the cover cache directory, named after the album. The
 * album name holds a slash to check how that file name is built.
 */
package app.music.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.mitara.music.activities.OnlineSearchAlbumCoverActivity;
import com.mitara.music.entity.Album;
import com.mitara.music.utils.AlbumCoverHelper;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AlbumCoverJobTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void theCoverChosenInTheOnlineSearchBecomesTheAlbumsCover() throws Exception {
        Activity albumScreen = Robolectric.buildActivity(Activity.class).setup().get();
        Album album = new Album();
        album.setAlbumId(11);
        album.setAlbumName("Northern/Lights");
        album.setAlbumArtist("Lin Qing");

        Id3EditNavigator.pickAlbumCover(albumScreen, true, album);
        Intent search = shadowOf(albumScreen).getNextStartedActivity();
        assertEquals(OnlineSearchAlbumCoverActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("Northern/Lights", search.getStringExtra("album_name"));

        // The search screen answers with the downloaded picture's file.
        File picture = tmp.newFile("cover.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A 4×4 ARGB bitmap compressed to PNG gives the result a real image file to decode.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Request code 1 and RESULT_OK, with the picture's absolute path as the data Uri.
        Id3EditNavigator.handleCoverResult(albumScreen, 1, Activity.RESULT_OK,
                new Intent().setData(Uri.parse(picture.getAbsolutePath())));
        // Runs the tasks that handleCoverResult left on the main looper before the file is
        // checked.
        ShadowLooper.idleMainLooper();

        // The slash in the album name becomes a colon in the file name, because a slash in a file
        // name would mean a directory.
        assertTrue(new File(AlbumCoverHelper.getInstance().getCoverCacheDir(albumScreen), "Northern:Lights.png").exists());
    }
}
