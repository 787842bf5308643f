/*
 * Names the title_key table's columns, a base key and index plus JP, TW, CN and KR variants, and
 * helps callers handle them in projections. hasTitleKeyColumn tells whether a projection touches
 * any of these columns. rewriteTitleKeyColumns edits a projection in place so the base key and
 * index names are served from the CN columns when the default locale's language matches
 * LanguageConstants.CN.
 */
package app.titlekey.provider;

import android.net.Uri;
import android.provider.BaseColumns;

import app.database.locale.LanguageConstants;

import java.util.Locale;

public class TitleKeyColumns implements BaseColumns {
    public static final Uri CONTENT_URI =
            Uri.parse("content://com.mitara.music.data.provider/title_key");
    public static final String TITLE_KEY = "title_key";
    public static final String TITLE_INDEX = "title_index";
    public static final String TITLE_KEY_JP = "title_key_jp";
    public static final String TITLE_INDEX_JP = "title_index_jp";
    public static final String TITLE_KEY_TW = "title_key_tw";
    public static final String TITLE_INDEX_TW = "title_index_tw";
    public static final String TITLE_KEY_CN = "title_key_cn";
    public static final String TITLE_INDEX_CN = "title_index_cn";
    public static final String TITLE_KEY_KR = "title_key_kr";
    public static final String TITLE_INDEX_KR = "title_index_kr";

    static {
        String[] allColumns = new String[] {
            BaseColumns._ID,
            TITLE_KEY,
            TITLE_INDEX,
            TITLE_KEY_JP,
            TITLE_INDEX_JP,
            TITLE_KEY_TW,
            TITLE_INDEX_TW,
            TITLE_KEY_CN,
            TITLE_INDEX_CN,
            TITLE_KEY_KR,
            TITLE_INDEX_KR
        };
    }

    /**
     * A null projection returns true, since a null projection means all columns. Otherwise each
     * entry matches on its exact name or on the name with a leading dot anywhere inside it, so
     * "t.title_index_cn" matches; the contains test also fires on longer names, so
     * "t.title_key_jp" already passes the title_key check. The first match returns true, and false
     * comes only after every entry misses.
     */
    public static boolean hasTitleKeyColumn(String... columns) {
        if (columns == null) {
            return true;
        }

        for (String column : columns) {
            if (column.equals(TITLE_KEY) || column.contains("." + TITLE_KEY)) {
                return true;
            }
            if (column.equals(TITLE_INDEX) || column.contains("." + TITLE_INDEX)) {
                return true;
            }
            if (column.equals(TITLE_KEY_JP) || column.contains("." + TITLE_KEY_JP)) {
                return true;
            }
            if (column.equals(TITLE_INDEX_JP) || column.contains("." + TITLE_INDEX_JP)) {
                return true;
            }
            if (column.equals(TITLE_KEY_TW) || column.contains("." + TITLE_KEY_TW)) {
                return true;
            }
            if (column.equals(TITLE_INDEX_TW) || column.contains("." + TITLE_INDEX_TW)) {
                return true;
            }
            if (column.equals(TITLE_KEY_CN) || column.contains("." + TITLE_KEY_CN)) {
                return true;
            }
            if (column.equals(TITLE_INDEX_CN) || column.contains("." + TITLE_INDEX_CN)) {
                return true;
            }
            if (column.equals(TITLE_KEY_KR) || column.contains("." + TITLE_KEY_KR)) {
                return true;
            }
            if (column.equals(TITLE_INDEX_KR) || column.contains("." + TITLE_INDEX_KR)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Edits the array in place and only touches exact, unqualified title_key and title_index
     * entries. When the default locale's lowercased language equals LanguageConstants.CN,
     * title_key becomes "title_key_cn AS title_key", so readers still find a column named
     * title_key; title_index is handled the same way. For any other language the entries stay as
     * they are, and the JP, TW and KR columns are never chosen here. A null projection is left
     * alone.
     */
    public static void rewriteTitleKeyColumns(String[] projection) {
        if (projection == null) {
            return;
        }

        String lang = Locale.getDefault().getLanguage().toLowerCase();
        for (int i = 0; i < projection.length; i++) {
            if (projection[i].equals(TITLE_KEY)) {
                if (LanguageConstants.CN.equals(lang)) {
                    projection[i] = TITLE_KEY_CN + " AS " + TITLE_KEY;
                }
            }
            if (projection[i].equals(TITLE_INDEX)) {
                projection[i] = TITLE_INDEX;
                if (LanguageConstants.CN.equals(lang)) {
                    projection[i] = TITLE_INDEX_CN + " AS " + TITLE_INDEX;
                }
            }
        }
    }
}
