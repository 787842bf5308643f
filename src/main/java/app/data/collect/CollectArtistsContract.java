/*
 * Content URIs and column names for collected artists, current and v1_, plus a standard projection
 * over those columns.
 */
package app.data.collect;

import android.net.Uri;

/**
 * 收藏艺术家列表
 */
public class CollectArtistsContract extends CollectColumns {

    public static final Uri COLLECT_ARTISTS_URI = Uri
            .parse("content://com.mitara.music.data.provider/collect_artists");

    // from collect db v1_
    public static final Uri V1_COLLECT_ARTISTS_URI = Uri
            .parse("content://com.mitara.music.data.provider/v1_collect_artists");

    /**
     * table_id is a separate column from the inherited _ID.
     */
    public static final String TABLE_ID = "table_id";

    public static final String COLLECT_ARTIST_ID = "artist_id";
    public static final String COLLECT_ARTIST_NAME = "artist_name";
    public static final String COLLECT_ARTIST_LOGO = "artist_logo";
    public static final String COLLECT_COUNT_LIKES = "count_likes";
    public static final String COLLECT_RECOMMENDS = "recommends";
    public static final String COLLECT_SYNC_STATE = "sync_state";
    public static final String COLLECT_CATEGORY = "category";
    public static final String COLLECT_PINYIN_NAME = "pinyin_name";
    public static final String COLLECT_USER_ID = "user_id";
    public static final String COLUMN1 = "COLUMN1";

    /**
     * Builds a new array on each call, so a caller may edit it in place, as localizeProjection
     * does with projections, without affecting later calls. A cursor over this projection exposes
     * the columns in the positions listed here.
     */
    public static String[] getProjection() {
        return new String[] {
                TABLE_ID,
                COLLECT_ARTIST_ID,
                COLLECT_ARTIST_NAME,
                COLLECT_ARTIST_LOGO,
                COLUMN1,
                COLLECT_COUNT_LIKES,
                COLLECT_RECOMMENDS,
                COLLECT_CATEGORY,
                TABLE_ID,
                COLLECT_PINYIN_NAME,
                COLLECT_USER_ID,
                COLLECT_SYNC_STATE,
        };
    }
}
