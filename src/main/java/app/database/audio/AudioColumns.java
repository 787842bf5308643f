/*
 * Names the audio provider URIs and the audio column set, and chooses ORDER BY keys by locale.
 * Each get...SortKeys method returns an index column followed by a key column. It switches to the
 * _cn pair when the default language equals CHINESE_LANGUAGE, and otherwise returns the generic
 * pair.
 */
package app.database.audio;

import android.net.Uri;
import android.provider.BaseColumns;

import app.database.locale.LanguageConstants;

import java.util.Locale;

public class AudioColumns implements BaseColumns {

    public static final Uri CONTENT_URI = Uri.parse("content://com.mitara.music.data.provider/audio");

    public static final Uri V1_CONTENT_URI = Uri.parse("content://com.mitara.music.data.provider/v1_audio");

    /**
     * Lists the audio row columns, including the *_key_id columns used for sorting and the play
     * statistics star and play_count. AudioRow reads these same names, and TrackScoreHelper
     * updates the star and play_count columns.
     */
    public static final String[] PROJECTION = new String[] {
            "table_id",
            _ID,
            "_data",
            "_size",
            "mime_type",
            "bucket_id",
            "bucket_display_name",
            "date_added",
            "title",
            "duration",
            "artist_id",
            "artist",
            "composer",
            "album_id",
            "album",
            "genre_id",
            "genre_name",
            "track",
            "year",
            "album_artist",
            "deleted",
            "hidden",
            "star",
            "play_count",
            "column_1",
            "column_2",
            "column_3",
            "column_4",
            "title_key_id",
            "album_key_id",
            "artist_key_id",
            "bucket_key_id",
            "genre_key_id",
            "play_flag"
    };

    /**
     * The result is a comma-separated ORDER BY fragment with the index first, so rows group by
     * index and then by key within each group. For example, in a Chinese locale the result is
     * title_index_cn,title_key_cn, and elsewhere it is title_index,title_key.
     */
    public static String getTitleSortKeys() {
        String language = Locale.getDefault().getLanguage().toLowerCase();
        if (LanguageConstants.CHINESE_LANGUAGE.equals(language)) {
            return "title_index_cn,title_key_cn";
        }
        return "title_index,title_key";
    }

    /**
     * Follows the same rule as getTitleSortKeys, for albums.
     */
    public static String getAlbumSortKeys() {
        String language = Locale.getDefault().getLanguage().toLowerCase();
        if (LanguageConstants.CHINESE_LANGUAGE.equals(language)) {
            return "album_index_cn,album_key_cn";
        }
        return "album_index,album_key";
    }

    /**
     * Follows the same rule, for artists.
     */
    public static String getArtistSortKeys() {
        String language = Locale.getDefault().getLanguage().toLowerCase();
        if (LanguageConstants.CHINESE_LANGUAGE.equals(language)) {
            return "artist_index_cn,artist_key_cn";
        }
        return "artist_index,artist_key";
    }

    /**
     * Follows the same rule, for genres.
     */
    public static String getGenreSortKeys() {
        String language = Locale.getDefault().getLanguage().toLowerCase();
        if (LanguageConstants.CHINESE_LANGUAGE.equals(language)) {
            return "genre_index_cn,genre_key_cn";
        }
        return "genre_index,genre_key";
    }

    /**
     * Follows the same rule, for buckets.
     */
    public static String getBucketSortKeys() {
        String language = Locale.getDefault().getLanguage().toLowerCase();
        if (LanguageConstants.CHINESE_LANGUAGE.equals(language)) {
            return "bucket_index_cn,bucket_key_cn";
        }
        return "bucket_index,bucket_key";
    }
}
