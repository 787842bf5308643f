/*
 * Points at the playlist_history table's content URI and shares the playlist column set from
 * BasePlaylistColumns.
 */
package app.playlist.provider;

import android.net.Uri;

import com.mitara.music.data.playlist.BasePlaylistColumns;

public class PlaylistHistoryColumns implements BasePlaylistColumns{
    public static final Uri CONTENT_URI =
            Uri.parse("content://com.mitara.music.data.provider/playlist_history");
}
