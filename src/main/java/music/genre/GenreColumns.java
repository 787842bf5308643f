/*
 * Holds the content URI and column names of the genre key table and helps rewrite query
 * projections against it. containsGenreColumn reports whether a projection uses any key or index
 * column. mapGenreColumnsForLocale swaps the generic columns for aliased locale columns when the
 * device language equals LanguageConstants.CHINESE.
 */
package music.genre;

import android.net.Uri;
import android.provider.BaseColumns;

import app.database.locale.LanguageConstants;

import java.util.Locale;

public class GenreColumns implements BaseColumns {
    public static final Uri CONTENT_URI = Uri.parse("content://com.mitara.music.data.provider/genre_key");
    private static final String[] ALL_GENRE_COLUMNS = new String[]{"_id", "genre_key", "genre_index", "genre_key_jp", "genre_index_jp", "genre_key_tw", "genre_index_tw", "genre_key_cn", "genre_index_cn", "genre_key_kr", "genre_index_kr"};

    /**
     * A null projection returns true. A column matches by exact name or by a dotted suffix, so a
     * qualified name such as "g.genre_index_kr" counts too. Because contains is used, ".genre_key"
     * alone already matches every qualified ".genre_key_*" name. A null element in the array
     * throws.
     */
    public static boolean containsGenreColumn(String... columns) {
        if (columns == null) {
            return true;
        }
        for (String column : columns) {
            if (column.equals("genre_key") || column.contains(".genre_key") || column.equals("genre_index") || column.contains(".genre_index") || column.equals("genre_key_jp") || column.contains(".genre_key_jp") || column.equals("genre_index_jp") || column.contains(".genre_index_jp") || column.equals("genre_key_tw") || column.contains(".genre_key_tw") || column.equals("genre_index_tw") || column.contains(".genre_index_tw") || column.equals("genre_key_cn") || column.contains(".genre_key_cn") || column.equals("genre_index_cn") || column.contains(".genre_index_cn") || column.equals("genre_key_kr") || column.contains(".genre_key_kr") || column.equals("genre_index_kr") || column.contains(".genre_index_kr")) {
                return true;
            }
        }
        return false;
    }

    // Replaces the generic genre columns with their "_cn" variants when the default language matches.
    public static void mapGenreColumnsForLocale(String[] columns) {
        if (columns != null) {
            // Read on each call, so the rewrite follows the current default locale.
            String locale = Locale.getDefault().getLanguage().toLowerCase();
            for (int i = 0; i < columns.length; i++) {
                if (columns[i].equals("genre_key")) {
                    if (LanguageConstants.CHINESE.equals(locale)) {
                        columns[i] = "genre_key_cn AS genre_key";
                    }
                }
                if (columns[i].equals("genre_index")) {
                    if (LanguageConstants.CHINESE.equals(locale)) {
                        columns[i] = "genre_index_cn AS genre_index";
                    }
                } else {
                    columns[i] = columns[i];
                }
            }
        }
    }
}
