/*
 * Gives callers the provider URI for restored album art rows at the v1_album_art path, plus the
 * _ID and _COUNT names from BaseColumns.
 */
package app.database.albumart;

import android.net.Uri;
import android.provider.BaseColumns;

public class RestoredAlbumArtColumns implements BaseColumns {

    public static final Uri CONTENT_URI = Uri.parse("content://com.mitara.music.data.provider/v1_album_art");

    static {
        String[] projection = new String[] {
                "album_id",
                "_data",
                "is_restore_success"
        };
    }

}
