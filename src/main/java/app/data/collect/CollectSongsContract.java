/*
 * Content URIs for collected songs, current and v1_; the only column names come from BaseColumns
 * through CollectColumns.
 */
package app.data.collect;

import android.net.Uri;

/**
 * 收藏歌曲列表
 */
public class CollectSongsContract extends CollectColumns {

    public static final Uri COLLECT_SONGS_URI = Uri
            .parse("content://com.mitara.music.data.provider/collect_songs");

    // from collect db v1_
    public static final Uri V1_COLLECT_SONGS_URI = Uri
            .parse("content://com.mitara.music.data.provider/v1_collect_songs");

}
