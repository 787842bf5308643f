/*
 * Supports queries on the artist_key provider table, which has per-language artist key and index
 * columns. isArtistKeyProjection reports whether a projection refers to any of them.
 * localizeArtistKeys rewrites the array in place so that, under a Chinese default language, the
 * Chinese columns are returned under the generic names artist_key and artist_index.
 */
package app.database.artistkey;

import android.net.Uri;
import android.provider.BaseColumns;

import app.database.locale.LanguageConstants;

import java.util.Locale;

/**
 * Columns from the artist_key table
 */
public class ArtistKeyColumns implements BaseColumns {

    public static final Uri CONTENT_URI = Uri.parse("content://com.mitara.music.data.provider/artist_key");

    static {
        String[] projection = new String[] {
                _ID,
                "artist_key",
                "artist_index",
                "artist_key_jp",
                "artist_index_jp",
                "artist_key_tw",
                "artist_index_tw",
                "artist_key_cn",
                "artist_index_cn",
                "artist_key_kr",
                "artist_index_kr"
        };
    }

    /**
     * A null projection stands for every column and returns true. A null element in the array
     * throws NullPointerException.
     */
    public static boolean isArtistKeyProjection(String... projection) {
        if (projection == null) {
            return true;
        }
        for (final String column : projection) {
            // Bare and table-qualified names match alike. Because contains is used, a name such as
            // x.artist_key_kr also satisfies the .artist_key test.
            if (column.equals("artist_key") || column.contains(".artist_key")
                    || column.equals("artist_index") || column.contains(".artist_index")
                    || column.equals("artist_key_jp") || column.contains(".artist_key_jp")
                    || column.equals("artist_index_jp") || column.contains(".artist_index_jp")
                    || column.equals("artist_key_tw") || column.contains(".artist_key_tw")
                    || column.equals("artist_index_tw") || column.contains(".artist_index_tw")
                    || column.equals("artist_key_cn") || column.contains(".artist_key_cn")
                    || column.equals("artist_index_cn") || column.contains(".artist_index_cn")
                    || column.equals("artist_key_kr") || column.contains(".artist_key_kr")
                    || column.equals("artist_index_kr") || column.contains(".artist_index_kr")) {
                return true;
            }
        }
        return false;
    }

    public static void localizeArtistKeys(String[] projection) {
        if (projection == null) {
            return;
        }
        // toLowerCase() with no argument uses the default locale's rules, and only the language
        // code is compared.
        String language = Locale.getDefault().getLanguage().toLowerCase();
        for (int i = 0; i < projection.length; i++) {
            // The AS alias keeps the column name seen by cursor readers. For example, {artist_key,
            // artist_index} becomes {artist_key_cn AS artist_key, artist_index_cn AS artist_index}
            // when the language equals CHINESE_LANGUAGE. Qualified names are not rewritten.
            if ((projection[i].equals("artist_key")) && LanguageConstants.CHINESE_LANGUAGE.equals(language)) {
                projection[i] = "artist_key_cn AS artist_key";
            }
            if (projection[i].equals("artist_index")) {
                if (LanguageConstants.CHINESE_LANGUAGE.equals(language)) {
                    projection[i] = "artist_index_cn AS artist_index";
                }
            } else {
                projection[i] = projection[i];
            }
        }
    }
}
