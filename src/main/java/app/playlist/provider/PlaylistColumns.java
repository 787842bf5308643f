/*
 * Gives the content URI of the playlist table, reusing the shared playlist columns from
 * BasePlaylistColumns.
 */
package app.playlist.provider;

import android.net.Uri;

import com.mitara.music.data.playlist.BasePlaylistColumns;

public class PlaylistColumns implements BasePlaylistColumns{
    public static final Uri CONTENT_URI =
            Uri.parse("content://com.mitara.music.data.provider/playlist");
}
