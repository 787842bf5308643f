/*
 * Provides the provider URI for cleared album art rows and BaseColumns' standard column names.
 */
package app.database.albumkey;

import android.net.Uri;
import android.provider.BaseColumns;

public class ClearedAlbumArtColumns implements BaseColumns {

    public static final Uri CONTENT_URI = Uri.parse("content://com.mitara.music.data.provider/cleared_album_art");

}
