/*
 * Two content URIs for collected albums, current and v1_; the only inherited columns are
 * BaseColumns' _ID and _COUNT, through CollectColumns.
 */
package app.data.collect;

import android.net.Uri;

/**
 * 收藏专辑列表
 */
public class CollectAlbumContract extends CollectColumns {

    public static final Uri COLLECT_ALBUM_URI = Uri
            .parse("content://com.mitara.music.data.provider/collect_album");

    // from collect db v1_
    public static final Uri V1_COLLECT_ALBUM_URI = Uri
            .parse("content://com.mitara.music.data.provider/v1_collect_album");
}
