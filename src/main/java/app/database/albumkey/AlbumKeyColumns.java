/*
 * Supports queries on the album_key provider table. isAlbumKeyProjection tells whether a
 * projection refers to any album sort-key or index column. localizeAlbumKeys rewrites a projection
 * in place so that, under a Chinese default language, the Chinese key and index columns are read
 * under the generic names.
 */
package app.database.albumkey;

import android.net.Uri;
import android.provider.BaseColumns;

import app.database.locale.LanguageConstants;

import java.util.Locale;

public class AlbumKeyColumns implements BaseColumns {

    public static final Uri CONTENT_URI = Uri.parse("content://com.mitara.music.data.provider/album_key");

    static {
        String[] projection = new String[] {
                _ID,
                "album_key",
                "album_index",
                "album_key_jp",
                "album_index_jp",
                "album_key_tw",
                "album_index_tw",
                "album_key_cn",
                "album_index_cn",
                "album_key_kr",
                "album_index_kr"
        };
    }

    /**
     * A null projection means all columns, so it counts as a match and returns true. A null
     * element inside the array throws NullPointerException.
     */
    public static boolean isAlbumKeyProjection(String... projection) {
        if (projection == null) {
            return true;
        }
        for (final String column : projection) {
            // Both bare names and table-qualified names match, for example album_key and
            // audio.album_key. Because contains is used, x.album_key_jp also matches the
            // .album_key test.
            if (column.equals("album_key") || column.contains(".album_key")
                    || column.equals("album_index") || column.contains(".album_index")
                    || column.equals("album_key_jp") || column.contains(".album_key_jp")
                    || column.equals("album_index_jp") || column.contains(".album_index_jp")
                    || column.equals("album_key_tw") || column.contains(".album_key_tw")
                    || column.equals("album_index_tw") || column.contains(".album_index_tw")
                    || column.equals("album_key_cn") || column.contains(".album_key_cn")
                    || column.equals("album_index_cn") || column.contains(".album_index_cn")
                    || column.equals("album_key_kr") || column.contains(".album_key_kr")
                    || column.equals("album_index_kr") || column.contains(".album_index_kr")) {
                return true;
            }
        }
        return false;
    }

    public static void localizeAlbumKeys(String[] projection) {
        if (projection == null) {
            return;
        }
        // Only the language code of the default locale is compared, not its region.
        String language = Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault());
        for (int i = 0; i < projection.length; i++) {
            // The AS alias keeps the cursor column named album_key. For example, when the language
            // equals CHINESE_LANGUAGE, {album_key, title} becomes {album_key_cn AS album_key,
            // title}. Only exact bare names are rewritten; a qualified name such as
            // audio.album_key is left as it is.
            if ((projection[i].equals("album_key")) && LanguageConstants.CHINESE_LANGUAGE.equals(language)) {
                projection[i] = "album_key_cn AS album_key";
            }
            if (projection[i].equals("album_index")) {
                if (LanguageConstants.CHINESE_LANGUAGE.equals(language)) {
                    projection[i] = "album_index_cn AS album_index";
                }
            } else {
                projection[i] = projection[i];
            }
        }
    }
}
