package music.core.app.util;

import android.content.ContentValues;
import android.database.Cursor;

import app.database.audio.AudioColumns;

import com.mitara.music.SmartisanApplication;

/** The user's data on a library song (play flag, rating, play count), kept by file path across syncs. */
public class UserDataHelper {
    private static final UserDataHelper INSTANCE = new UserDataHelper();
    private static final String[] COLUMNS = {"play_flag", "star", "play_count"};

    public static UserDataHelper getInstance() {
        return INSTANCE;
    }

    /** Copies the library row's user data for path into values; a file new to the library gets play_flag 0. */
    public void fill(ContentValues values, String path) {
        values.put("play_flag", 0);
        try (Cursor cursor = SmartisanApplication.getApplication().getContentResolver().query(AudioColumns.CONTENT_URI,
                COLUMNS, "_data = ?", new String[] {path}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                for (int i = 0; i < COLUMNS.length; i++) {
                    if (!cursor.isNull(i)) {
                        values.put(COLUMNS[i], cursor.getInt(i));
                    }
                }
            }
        }
    }
}
