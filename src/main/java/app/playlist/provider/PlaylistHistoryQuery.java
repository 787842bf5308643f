/*
 * Reuses every PlaylistQuery filter against the playlist_history URI, changing only the URI and
 * the id filters so they name the playlist_history table.
 */
package app.playlist.provider;

import android.net.Uri;

public class PlaylistHistoryQuery extends PlaylistQuery {

    @Override
    public Uri getUri() {
        return PlaylistHistoryColumns.CONTENT_URI;
    }

    public PlaylistHistoryQuery whereHistoryIdIn(Long... value) {
        addCondition("playlist_history._id", toObjectArray(value));
        return this;
    }

    public PlaylistHistoryQuery whereHistoryIdIn(long... value) {
        addCondition("playlist_history._id", toObjectArray(value));
        return this;
    }

    /**
     * These overrides send the inherited id filters to playlist_history._id, so a caller holding a
     * PlaylistQuery reference still filters this table.
     */
    @Override
    public PlaylistQuery whereIdIn(long[] items) {
        return whereHistoryIdIn(items);
    }

    @Override
    public PlaylistQuery whereIdIn(Long[] items) {
        return whereHistoryIdIn(items);
    }
}
