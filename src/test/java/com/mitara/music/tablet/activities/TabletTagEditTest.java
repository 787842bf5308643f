/*
 * Drives the tablet tag editor end to end: each test puts a track in the test library, opens
 * MusicTabletMain, has Id3EditNavigator open a track or album editor from the first column,
 * changes a title, saves with onRightClick and polls the library until the new value shows.
 * openEditor and column are the shared helpers; column always reads row _id 1, so the tests rely
 * on their track being that row.
 */
package com.mitara.music.tablet.activities;

import static org.junit.Assert.assertEquals;

import android.app.Fragment;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import app.database.audio.AudioColumns;
import app.music.util.Id3EditNavigator;
import app.music.util.MusicUtils2;
import app.music.util.StorageUtils;

import com.mitara.music.data.TestLibrary;
import com.mitara.music.entity.Album;
import com.mitara.music.entity.Track;
import com.mitara.music.fragments.FragmentController;
import com.mitara.music.tablet.fragments.Id3EditTabletFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import server.StandInServer;

/** A title edited in the desktop screen's tag editor reaches the library. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-mdpi")
public class TabletTagEditTest {

    /** Points the program's catalogue calls at the stand-in server on this machine. */
    @BeforeClass
    public static void startCatalogue() throws Exception {
        StandInServer.startKept();
    }

    /**
     * A title edited in the tag editor reaches the library, and the track's number 2100 (disc 2,
     * no position) stays as it was.
     */
    @Test
    public void newTitleReachesTheLibrary() throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Track track = TestLibrary.editableTrack(resolver, StorageUtils.getExternalStoragePath() + "/Music/1.mp3", 2100);
        // The lambda receives the controller's first child fragment, the column the navigator
        // opens the editor from.
        Id3EditTabletFragment editor = openEditor(column -> Id3EditNavigator.openTrackEditorTablet(column, track));
        editor.mTitle.setText("New title");
        editor.onRightClick();
        // The saved title is not read back at once: waitFor polls until the title column holds the
        // new text, and only then do the assertions run.
        TestLibrary.waitFor(() -> "New title".equals(column(resolver, AudioColumns.CONTENT_URI, "title")));
        assertEquals("New title", column(resolver, AudioColumns.CONTENT_URI, "title"));
        // The track column is read as a string, so the number is compared as "2100".
        assertEquals("2100", column(resolver, AudioColumns.CONTENT_URI, "track"));
    }

    /** An album whose songs lie on one disc shows that disc and can be saved with a new name. */
    @Test
    public void anAlbumOnOneDiscIsSavedWithItsNewName() throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        TestLibrary.editableTrack(resolver, StorageUtils.getExternalStoragePath() + "/Music/1.mp3", 1001);
        ContentValues onAlbum = new ContentValues();
        onAlbum.put("album_id", 5);
        // Puts row 1 on album 5 in both the app's audio table and MediaStore, because the editor
        // is opened by album id 5 and the final check reads MediaStore.
        resolver.update(AudioColumns.CONTENT_URI, onAlbum, "_id = 1", null);
        resolver.update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, onAlbum, "_id = 1", null);
        Album album = new Album();
        album.setAlbumId(5);
        album.setAlbumName("Album");
        album.setArtistName("Artist");
        Id3EditTabletFragment editor = openEditor(column -> Id3EditNavigator.openAlbumEditorTablet(column, album));
        // Waits until the editor has filled its album track number field with "1", so the album's
        // songs are loaded before the title is changed and saved.
        TestLibrary.waitFor(() -> "1".equals(editor.mAlbumTrackNumber.getEditText().getText().toString()));
        editor.mAlbumTitle.setText("New album");
        editor.onRightClick();
        TestLibrary.waitFor(() -> "New album".equals(column(resolver, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "album")));
        assertEquals("New album", column(resolver, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "album"));
    }

    /** Opens the desktop screen and, from its first column, the tag editor that open starts. */
    static Id3EditTabletFragment openEditor(java.util.function.Consumer<Fragment> open) {
        // Builds the main tablet screen from the intent MusicUtils2 makes for it, then idles the
        // looper so its fragments are attached before they are looked up.
        MusicTabletMain main = Robolectric.buildActivity(MusicTabletMain.class,
                MusicUtils2.createMusicTabletIntent(RuntimeEnvironment.getApplication())).setup().get();
        ShadowLooper.idleMainLooper();
        // The controller is found by the tag named by the first entry of
        // BaseColumnActivity.fragmentClassNames.
        FragmentController controller = (FragmentController) main.getFragmentManager()
                .findFragmentByTag(BaseColumnActivity.fragmentClassNames[0]);
        open.accept(controller.getChildFragmentManager().getFragments().get(0));
        // Idles again so the editor added by the open call sits in the child fragment manager; the
        // first Id3EditTabletFragment there is returned, and get() throws if there is none.
        ShadowLooper.idleMainLooper();
        return (Id3EditTabletFragment) controller.getChildFragmentManager().getFragments()
                .stream().filter(f -> f instanceof Id3EditTabletFragment).findFirst().get();
    }

    static String column(ContentResolver resolver, Uri table, String name) {
        try (Cursor cursor = resolver.query(table, new String[] {name}, "_id = 1", null, null)) {
            // Returns the named column of row _id 1 as a string, or null when no such row exists;
            // the try block closes the cursor.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }
}
