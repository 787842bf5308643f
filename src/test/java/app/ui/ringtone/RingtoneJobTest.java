package app.ui.ringtone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ListView;

import app.database.audio.AudioColumns;

import com.mitara.music.R;
import com.mitara.music.activities.RingToneChoicerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class RingtoneJobTest {
    static final String PATH = "/sdcard/Music/7.mp3";

    /** The media store holding one song (id 7); it keeps the last values written to it. */
    static class MediaStoreWithOneSong extends ContentProvider {
        ContentValues written;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            String[] columns = projection != null ? projection : new String[] {"_id", "title", "_data", "_size"};
            MatrixCursor cursor = new MatrixCursor(columns);
            Object[] row = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                row[i] = columns[i].equals("_id") ? "7" : columns[i].equals("_data") ? PATH
                        : columns[i].equals("title") ? "Snow Field" : "0";
            }
            cursor.addRow(row);
            return cursor;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            written = values;
            return 1;
        }
    }

    @Test
    public void aSongBecomesTheRingtone() throws Exception {
        MediaStoreWithOneSong media = new MediaStoreWithOneSong();
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, media);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(PATH), new ShadowMediaPlayer.MediaInfo(4000, 0));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        new RingtoneSetTask(activity, 7).execute();
        for (int i = 0; i < 200 && ShadowToast.getLatestToast() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }

        assertEquals(activity.getString(R.string.ringtone_set), ShadowToast.getTextOfLatestToast());
        assertEquals(Boolean.TRUE, media.written.getAsBoolean(MediaStore.Audio.AudioColumns.IS_RINGTONE));
        assertEquals(Uri.parse("content://media/external/file/7"),
                RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE));
    }

    @Test
    public void thePickerAnswersWithTheChosenSong() throws Exception {
        com.mitara.music.data.TestLibrary.fresh(); // a fresh library database
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new MediaStoreWithOneSong());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(PATH), new ShadowMediaPlayer.MediaInfo(4000, 0));
        ContentValues row = new ContentValues();
        row.put("_id", 7);
        row.put("title", "Snow Field");
        row.put("album", "Northern Lights");
        row.put("album_id", 11);
        row.put("artist_id", 1);
        row.put("artist", "Lin Qing");
        row.put("_data", PATH);
        row.put("duration", 4000);
        RuntimeEnvironment.getApplication().getContentResolver().insert(AudioColumns.CONTENT_URI, row);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        Intent pick = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER).putExtra("ringtone_type", RingtoneManager.TYPE_RINGTONE);
        Activity picker = Robolectric.buildActivity(RingToneChoicerActivity.class, pick).setup().get();

        ListView list = null;
        for (int i = 0; i < 200 && (list == null || list.getAdapter() == null || list.getAdapter().getCount() == 0); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
            list = picker.findViewById(R.id.list);
        }
        list.performItemClick(null, 0, 0);

        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(Uri.parse("content://media/external/file/7"),
                shadowOf(picker).getResultIntent().getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI));
    }
}
