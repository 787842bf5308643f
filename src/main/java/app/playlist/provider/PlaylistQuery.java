/*
 * Builds a content resolver query over the playlist URI by chaining filters and sort orders on the
 * QueryBuilder base, then runs it and wraps the result. Each where or sort method adds to the base
 * class's selection, arguments or sort order and returns this for chaining. query() reads them all
 * back through buildUri, getSelection, getArgsArray and getSortOrder in a single resolver call.
 * PlaylistHistoryQuery overrides getUri and the id filters.
 */
package app.playlist.provider;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import app.data.base.QueryBuilder;

public class PlaylistQuery extends QueryBuilder<PlaylistQuery> {

    @Override
    public Uri getUri() {
        return PlaylistColumns.CONTENT_URI;
    }

    /**
     * The id is table-qualified as playlist._id; PlaylistHistoryQuery overrides both overloads to
     * use playlist_history._id instead.
     */
    public PlaylistQuery whereIdIn(Long... value) {
        addCondition("playlist._id", toObjectArray(value));
        return this;
    }

    public PlaylistQuery whereIdIn(long... value) {
        addCondition("playlist._id", toObjectArray(value));
        return this;
    }

    public PlaylistQuery whereDateAdded(Long... values) {
        addCondition("date_added", values);
        return this;
    }

    public PlaylistQuery whereDuration(long duration) {
        whereGreaterThan(" AND duration", duration);
        return this;
    }

    /**
     * Despite its name this only adds a sort on table_id, passing asc straight to orderBy.
     */
    public PlaylistQuery whereTableId(boolean asc) {
        orderBy("table_id", asc);
        return this;
    }

    /**
     * Matches rows whose COLUMN_2 is 1, the same test PlaylistCursor.isInAddedPlaylist applies
     * when reading a row.
     */
    public PlaylistQuery whereInAddedPlaylist() {
        where("playlist.COLUMN_2 = 1");
        return this;
    }

    public PlaylistQuery whereNotInAddedPlaylist() {
        where("playlist.COLUMN_2 != 1");
        return this;
    }

    public PlaylistQuery where(String string) {
        super.appendSelection(string);
        return this;
    }

    public PlaylistQuery whereInitial() {
        where("playlist.is_initial_data = 1");
        return this;
    }

    public PlaylistQuery whereNotInitial() {
        where("playlist.is_initial_data != 1");
        return this;
    }

    public PlaylistQuery sortByOrder() {
        orderBy("p_order",false);
        return this;
    }

    public PlaylistCursor query(Context context) {
        return query(context, null);
    }

    /**
     * Null columns asks the resolver for every column; a null cursor from the resolver is returned
     * as null rather than wrapped, so callers must check for it.
     */
    public PlaylistCursor query(Context context, String[] columns) {
        Cursor cursor = context.getContentResolver().query(buildUri(), columns,
                getSelection(), getArgsArray(), getSortOrder());
        if (cursor == null) {
            return null;
        }
        return new PlaylistCursor(cursor);
    }
}
