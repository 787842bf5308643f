/*
 * Content URI and projection for the unliked-songs table; isUnlikedSong filters this table by its
 * song_id column.
 */
package app.data2;

import android.net.Uri;
import android.provider.BaseColumns;

public class UnlikeSongColumns implements BaseColumns {
    public static final Uri CONTENT_URI = Uri.parse("content://com.mitara.music.data.provider/unlike_songs");

    public static final String[] getProjection() {
        return new String[]{"table_id", "song_id"};
    }
}
