/*
 * Builds playlist rows like PlaylistValues but inserts them into playlist_history.
 */
package app.playlist.provider;

import android.net.Uri;

public class PlaylistHistoryValues extends PlaylistValues {

    @Override
    public Uri getContentUri() {
        return PlaylistHistoryColumns.CONTENT_URI;
    }
}
