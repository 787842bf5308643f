/*
 * Names the columns of the bucket_key table: a default bucket key and index, plus JP, TW, CN and
 * KR variants. hasBucketColumn reports whether a projection touches any of them.
 * localizeProjection rewrites a projection in place so that, when the default locale's language is
 * LanguageConstants.LANGUAGE_CN, the default names read the CN columns.
 */
package app.data.bucket;

import android.net.Uri;
import android.provider.BaseColumns;

import app.database.locale.LanguageConstants;

import java.util.Locale;

public class BucketKeyContract implements BaseColumns {

    public static final Uri CONTENT_URI = Uri.parse("content://com.mitara.music.data.provider/bucket_key");
    public static final String BUCKET_KEY = "bucket_key";

    // index of the bucket
    public static final String BUCKET_INDEX = "bucket_index";

    public static final String BUCKET_KEY_JP = "bucket_key_jp";

    public static final String BUCKET_INDEX_JP = "bucket_index_jp";

    public static final String BUCKET_KEY_TW = "bucket_key_tw";

    public static final String BUCKET_INDEX_TW = "bucket_index_tw";

    public static final String BUCKET_KEY_CN = "bucket_key_cn";

    public static final String BUCKET_INDEX_CN = "bucket_index_cn";

    public static final String BUCKET_KEY_KR = "bucket_key_kr";

    public static final String BUCKET_INDEX_KR = "bucket_index_kr";
    /**
     * Eleven names: _ID followed by five key/index pairs.
     */
    public static final String[] COLUMNS = {_ID, BUCKET_KEY, BUCKET_INDEX,
            BUCKET_KEY_JP, BUCKET_INDEX_JP, BUCKET_KEY_TW, BUCKET_INDEX_TW,
            BUCKET_KEY_CN, BUCKET_INDEX_CN, BUCKET_KEY_KR, BUCKET_INDEX_KR };

    public static boolean hasBucketColumn(String... columns) {
        // A null projection asks a ContentResolver query for every column, so it counts as
        // including the bucket columns.
        if (columns == null) {
            return true;
        }
        for (int i = 0, n = columns.length; i < n; i++) {
            String x = columns[i];
            // Matches a bare name or any string that contains a dot before the name, so a
            // qualified "t.bucket_index_kr" matches too.
            if (x.equals(BUCKET_KEY) || x.contains("." + BUCKET_KEY)
                    || x.equals(BUCKET_INDEX)
                    || x.contains("." + BUCKET_INDEX)
                    || x.equals(BUCKET_KEY_JP)
                    || x.contains("." + BUCKET_KEY_JP)
                    || x.equals(BUCKET_INDEX_JP)
                    || x.contains("." + BUCKET_INDEX_JP)
                    || x.equals(BUCKET_KEY_TW)
                    || x.contains("." + BUCKET_KEY_TW)
                    || x.equals(BUCKET_INDEX_TW)
                    || x.contains("." + BUCKET_INDEX_TW)
                    || x.equals(BUCKET_KEY_CN)
                    || x.contains("." + BUCKET_KEY_CN)
                    || x.equals(BUCKET_INDEX_CN)
                    || x.contains("." + BUCKET_INDEX_CN)
                    || x.equals(BUCKET_KEY_KR)
                    || x.contains("." + BUCKET_KEY_KR)
                    || x.equals(BUCKET_INDEX_KR)
                    || x.contains("." + BUCKET_INDEX_KR)) {
                return true;
            }
        }
        return false;
    }

    // maps the bucket columns of the projection to their _cn variants for the matching language
    public static void localizeProjection(String[] projection) {
        if (projection == null) {
            return;
        }
        // The language code is lower-cased so the comparison with LanguageConstants.LANGUAGE_CN
        // does not depend on its case.
        String language = Locale.getDefault().getLanguage().toLowerCase();
        for (int i = 0; i < projection.length; i++) {
            if (projection[i].equals(BUCKET_KEY) && LanguageConstants.LANGUAGE_CN.equals(language)) {
                // The AS alias keeps the result column named bucket_key, so readers that look up
                // BUCKET_KEY still find it. Only exact, unqualified names are rewritten.
                projection[i] = "bucket_key_cn AS bucket_key";
            }
            // This check runs after the key check, but a rewritten element no longer equals either
            // name, so each element changes at most once.
            if (projection[i].equals(BUCKET_INDEX)) {
                if (LanguageConstants.LANGUAGE_CN.equals(language)) {
                    projection[i] = "bucket_index_cn AS bucket_index";
                }
            }
        }
    }

}
