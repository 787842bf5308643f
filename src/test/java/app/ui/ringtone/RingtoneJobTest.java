package app.ui.ringtone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ListView;

import app.database.audio.AudioColumns;

import com.mitara.music.R;
import com.mitara.music.activities.RingToneChoicerActivity;
import com.mitara.music.data.MediaStoreStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class RingtoneJobTest {
    /**
     * Used by both the inserted row and the media player info, so the two describe the same file.
     */
    static final String PATH = "/sdcard/Music/7.mp3";

    /** The media store's stand-in holding one song (id 7). */
    static void mediaStoreWithOneSong() {
        // Registered under the media authority so MediaStore's content URIs resolve to this
        // provider.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        ContentValues song = new ContentValues();
        song.put("_id", 7);
        song.put("title", "Snow Field");
        song.put("_data", PATH);
        song.put("_size", 0);
        song.put("mime_type", "audio/mpeg");
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song);
        // MediaInfo(4000, 0) gives a 4000 ms duration and no preparation delay for anything that
        // opens PATH with MediaPlayer.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(PATH), new ShadowMediaPlayer.MediaInfo(4000, 0));
    }

    /** Whether the media store marks song 7 as a ringtone. */
    static boolean isRingtone() {
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] {"is_ringtone"}, "_id = 7", null, null)) {
            // Returns false when there is no row 7, as well as when the flag is not 1.
            return cursor.moveToFirst() && cursor.getInt(0) == 1;
        }
    }

    @Test
    public void aSongBecomesTheRingtone() throws Exception {
        mediaStoreWithOneSong();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        new RingtoneSetTask(activity, 7).execute();
        // Waits up to 200 rounds of 20 ms for the task's first toast.
        for (int i = 0; i < 200 && ShadowToast.getLatestToast() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }

        assertEquals(activity.getString(R.string.ringtone_set), ShadowToast.getTextOfLatestToast());
        assertTrue(isRingtone());
        // The expected URI uses the files path for id 7, not the audio media URI the row was
        // inserted through.
        assertEquals(Uri.parse("content://media/external/file/7"),
                RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE));
    }

    @Test
    public void aSongGoneFromTheMediaStoreFailsWithAToast() throws Exception {
        mediaStoreWithOneSong();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        new RingtoneSetTask(activity, 8).execute(); // no song 8: the task's toast must not block its thread
        String failed = activity.getString(R.string.ringtone_set_fail);
        // Matching the failure text, rather than any toast, keeps an unrelated toast from ending
        // the wait early.
        com.mitara.music.data.TestLibrary.waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()));

        assertEquals(failed, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void thePickerAnswersWithTheChosenSong() throws Exception {
        com.mitara.music.data.TestLibrary.fresh(); // a fresh library database
        mediaStoreWithOneSong();
        ContentValues row = new ContentValues();
        row.put("_id", 7);
        row.put("title", "Snow Field");
        row.put("album", "Northern Lights");
        row.put("album_id", 11);
        row.put("artist_id", 1);
        row.put("artist", "Lin Qing");
        row.put("_data", PATH);
        row.put("duration", 4000);
        // Song 7 is also written to the app's library table, with the same id and path as in the
        // media store. This way the picker's row and the ringtone lookup refer to one song.
        RuntimeEnvironment.getApplication().getContentResolver().insert(AudioColumns.CONTENT_URI, row);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        Intent pick = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER).putExtra("ringtone_type", RingtoneManager.TYPE_RINGTONE);
        Activity picker = Robolectric.buildActivity(RingToneChoicerActivity.class, pick).setup().get();

        ListView list = null;
        // Looks the list up again each round and stops once its adapter holds a row. On time-out
        // list may still be null or empty, and the click below then throws.
        for (int i = 0; i < 200 && (list == null || list.getAdapter() == null || list.getAdapter().getCount() == 0); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
            list = picker.findViewById(R.id.list);
        }
        // A null view at position 0 picks the first row, which is song 7, the only song.
        list.performItemClick(null, 0, 0);

        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(Uri.parse("content://media/external/file/7"),
                shadowOf(picker).getResultIntent().getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI));
        // Choosing in the picker must also mark the song as a ringtone in the media store, not
        // just return its URI.
        assertTrue(isRingtone());
    }
}
