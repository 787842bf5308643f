/*
 * Edits a track's tags through Id3EditActivity. A blank title is refused with a toast and the
 * editor stays open. Then a new title and genre are saved, and the editor finishes with result
 * code 2. Afterwards the app's audio table and the platform media store both hold the new values.
 * The row comes from TestLibrary with track number 2100, which the edit must leave as it was.
 */
package com.mitara.music.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;

import app.database.audio.AudioColumns;
import app.music.util.StorageUtils;

import com.mitara.music.R;
import com.mitara.music.data.TestLibrary;
import com.mitara.music.entity.Track;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Id3EditJobTest {

    @Test
    public void anEmptyTitleIsRefusedAndANewTitleReachesTheLibrary() throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        String path = StorageUtils.getExternalStoragePath() + "/Music/1.mp3";
        Track track = TestLibrary.editableTrack(resolver, path, 2100);
        Bundle param = new Bundle();
        // The track goes into a bundle under the key the editor reads, and the bundle goes into
        // the intent under the param key.
        param.putParcelable("edit_song_id3_tag", track);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Id3EditActivity.class)
                .putExtra("edit_id3_tag_param", param);
        final Id3EditActivity editor = Robolectric.buildActivity(Id3EditActivity.class, intent).setup().get();

        // Two spaces only: the editor refuses a title made of blanks, just as it refuses an empty
        // one.
        editor.trackNameEditor.setText("  ");
        editor.rightImageView.performClick();
        TestLibrary.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(editor.getString(R.string.song_name_invalid_toast), ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());

        editor.trackNameEditor.setText("New title");
        editor.genreEditor.setText("Folk");
        editor.rightImageView.performClick();
        TestLibrary.waitFor(editor::isFinishing);
        assertTrue(editor.isFinishing());
        // Result code 2 is the code the editor returns after saving.
        assertEquals(2, shadowOf(editor).getResultCode());
        // Row 1 of the app's audio table has the changed title and still has track number 2100.
        try (Cursor cursor = resolver.query(AudioColumns.CONTENT_URI, new String[] {"title", "track"}, "_id = 1", null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("New title", cursor.getString(0));
            assertEquals(2100, cursor.getInt(1));
        }
        // The same row in the media store carries the new title and the new genre.
        try (Cursor cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] {"title", "genre"}, "_id = 1", null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("New title", cursor.getString(0));
            assertEquals("Folk", cursor.getString(1));
        }
    }
}
