/*
 * Gives callers the provider URI for local album art rows, along with the _ID and _COUNT column
 * names inherited from BaseColumns.
 */
package app.database.albumart;

import android.net.Uri;
import android.provider.BaseColumns;

public class LocalAlbumArtColumns implements BaseColumns {

    public static final Uri CONTENT_URI = Uri.parse("content://com.mitara.music.data.provider/local_album_art");

    static {
        String[] projection = new String[] {
                "album_id",
                "_data",
                "is_default"
        };
    }

}
