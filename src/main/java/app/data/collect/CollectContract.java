/*
 * Content URIs for the general collect table and its v1_ counterpart, with only the columns
 * inherited from BaseColumns.
 */
package app.data.collect;

import android.net.Uri;

/**
 * 收藏列表
 */
public class CollectContract extends CollectColumns {

    public static final Uri COLLECT_URI = Uri
            .parse("content://com.mitara.music.data.provider/collect");
    // from collect db v1_
    public static final Uri V1_COLLECT_URI = Uri
            .parse("content://com.mitara.music.data.provider/v1_collect");

}
