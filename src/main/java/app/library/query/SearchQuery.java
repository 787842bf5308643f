/*
 * Track queries built for search and picking. Each constructor can append play_flag != 1, which
 * drops rows whose play_flag is 1.
 */
package app.library.query;

import android.text.TextUtils;

public class SearchQuery extends TrackQuery2 {

    public SearchQuery(TrackQueryType type, String query, String[] projection, String sortOrder, boolean excludeRecentTrack) {
        // Sets the audio URI; the caller's projection replaces the default one further down.
        initProjection();
        // Wraps the text in % so LIKE matches it anywhere, e.g. "rock" becomes "%rock%"; with
        // escape '!', a ! before % or _ makes it literal.
        String value = String.valueOf('%' + query + '%');
        this.sortOrder = sortOrder;
        switch (type) {
            case ARTIST_TRACK :
                selection = "artist LIKE ? escape '!'  ";
                break;
            case ALBUM_TRACK :
                selection = "album LIKE ? escape '!'  ";
                break;
            case ALL:
                selection = "title LIKE ? escape '!'  ";
                break;
            default:
                break;
        }
        selectionArgs = new String[]{value};
        this.projection = projection;
        if (excludeRecentTrack) {
            // Types without a case leave selection unset, so the play_flag clause then stands
            // alone.
            if (TextUtils.isEmpty(selection)) {
                selection = " play_flag != 1 ";
            } else {
                selection += " AND play_flag != 1 ";
            }
        }
    }

    public SearchQuery(TrackQueryType type, long id, String[] projection, String sortOrder, boolean excludeRecentTrack) {
        // Reuses the id filter from TrackQuery2, then replaces its projection and sort order.
        super(type, id);
        this.projection = projection;
        this.sortOrder = sortOrder;
        if (excludeRecentTrack) {
            if (TextUtils.isEmpty(selection)) {
                selection = " play_flag != 1 ";
            } else {
                selection += " AND play_flag != 1 ";
            }
        }
    }

    public SearchQuery(String selection, String[] selectionArgs, String[] projection, String sortOrder, boolean excludeRecentTrack) {
        initProjection();
        this.sortOrder = sortOrder;
        this.selection = selection;
        this.selectionArgs = selectionArgs;
        this.projection = projection;
        if (excludeRecentTrack) {
            if (TextUtils.isEmpty(this.selection)) {
                this.selection = " play_flag != 1 ";
            } else {
                this.selection += " AND play_flag != 1 ";
            }
        }
    }
}
