/*
 * Queries the tracks of one album, optionally limited to one album artist, one row per audio._id
 * and ordered by track number. Each constructor calls initColumns before setting its selection,
 * since uri, sort order and projection are set only there. getCursor adds a play flag through
 * CursorUtils.withPlayFlag. getLoader creates a WrappedCursorLoader and keeps it so cancelLoad can
 * stop it. getEntity maps a row to a Track by column index.
 */
package app.library.query;

import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;

import app.database.audio.AudioColumns;
import app.music.util.CursorUtils;
import app.music.util.FilterCursorLoader;
import app.music.util.WrappedCursorLoader;

import com.mitara.music.data.base.BaseContentProvider;
import com.mitara.music.entity.Track;

public class TrackQuery extends BaseMediaQuery<Track> {
    public WrappedCursorLoader loader;

    public final void initColumns() {
        uri = AudioColumns.CONTENT_URI;
        // Grouping by audio._id keeps one row per track, so COUNT(artist_id) is counted within
        // that row's group.
        uri = BaseContentProvider.appendGroupBy(uri, "audio._id");
        // In SQLite an ORDER BY name matching a result alias uses the alias, so track 0, rewritten
        // to 2147483647, sorts after all numbered tracks.
        sortOrder = "track";

        projection = new String[]{
                "_id",
                "title",
                "album",
                "artist",
                "_data",
                "title_key",
                "mime_type",
                "duration",
                "(CASE track WHEN 0 THEN 2147483647 ELSE track END) AS track", //8
                "date_added",
                "(COUNT(artist_id)) AS number_of_album_artist",

                "year",
                "album_artist",
                "genre_name",
                "column_3 AS compilation", //14
                "album_id",
                "(case when album_artist is null then artist else album_artist end) AS a_artist",
        };
    }


    public TrackQuery(long albumId) {
        super();
        initColumns();
        selection = "album_id = ?" ;
        selectionArgs = new String[]{String.valueOf(albumId)};
    }

    public TrackQuery(long albumId, String albumArtist) {
        super();
        initColumns();
        selection = "album_id = ?"
                + " AND " + "a_artist" + " = ? ";
        // a_artist is the projection's derived column, so the album artist is compared with the
        // track-artist fallback applied.
        selectionArgs = new String[]{String.valueOf(albumId), albumArtist};
    }

    public void cancelLoad() {
        if (loader != null) {
            loader.cancelLoad();
        }
    }

    @Override
    public Cursor getCursor(Context context) {
        Cursor cursor = super.getCursor(context);
        // The play flag is added only on this direct path; loaders from getLoader return cursors
        // without this step.
        cursor = CursorUtils.withPlayFlag(cursor);
        return cursor;
    }

    @Override
    public CursorLoader getLoader(Context context) {
        // Kept in the field so cancelLoad and getLoader() reach the most recently built loader;
        // before the first call both see null.
        loader = new WrappedCursorLoader(context, uri,
                projection, appendFilter(), selectionArgs,
                sortOrder);
        return loader;
    }

    public Track getEntity(Cursor cursor, int position) {
        // Returns null when the cursor is missing, closed or has no row at that position.
        if (cursor != null && !cursor.isClosed() && cursor.moveToPosition(position)) {
            Track track = new Track();
            track.setTrackId(cursor.getLong(0));
            track.setTrackName(cursor.getString(1));
            track.setAlbumName(cursor.getString(2));
            track.setArtistName(cursor.getString(3));
            track.setPath(cursor.getString(4));
            track.setTitleKey(cursor.getString(5));
            track.setDuration(cursor.getLong(7));
            long trackIndex = CursorUtils.getTrackNumber(cursor);
            // Integer.MAX_VALUE, which the projection makes of track 0, is stored back as 0.
            track.setTrackIndex(trackIndex == Integer.MAX_VALUE ? 0 : trackIndex);
            // date_added is taken as seconds and turned into milliseconds, e.g. 1500000000 becomes
            // 1500000000000.
            track.setAddedTime(cursor.getLong(9) * 1000L);

            track.setNumOfArtist(cursor.getInt(10));
            int year = CursorUtils.getYear(cursor);
            String albumArtist = cursor.getString(12);
            String trackGenre = cursor.getString(13);
            int compilation = cursor.getInt(14);

            track.setYear(year);
            track.setAlbumArtist(albumArtist);
            track.setTrackGenre(trackGenre);
            track.setCompilation(compilation);
            track.setAlbumId(cursor.getLong(15));

            track.setMimeType(cursor.getString(6));
            return track;
        }
        return null;
    }

    public FilterCursorLoader getLoader() {
        return loader;
    }
}
