/*
 * Describes an album query: audio rows from AudioColumns.CONTENT_URI grouped by album_id, with
 * per-album song and artist counts, sorted by the album sort keys. The string constructor narrows
 * it to albums whose name contains the given text. getLoader builds a WrappingCursorLoader from
 * these fields and keeps it for getLoader(). getEntity maps one row of that cursor to an Album by
 * column position, so the projection order and the indexes used there must change together.
 */
package app.library.query;

import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;

import app.database.audio.AudioColumns;
import app.music.util.FilterCursorLoader;
import app.music.util.WrappingCursorLoader;

import com.mitara.music.data.base.BaseContentProvider;
import com.mitara.music.entity.Album;
import com.mitara.music.provider.SearchSuggestionProvider;

public class AlbumQuery extends BaseMediaQuery<Album> {
    public FilterCursorLoader loader;

    public AlbumQuery() {
        super();
        // Order matters: getEntity reads album 4, album_id 3, artist 2, year 5, artist count 6,
        // album_artist 9, compilation 10 and song count 11.
        projection = new String[] {
            "_id",
            "artist_id",
            "artist",
            "album_id",
            "album",
            "year",
            "COUNT(DISTINCT artist_id) AS number_of_album_artist",
            "album_key",
            "bucket_id",
            "album_artist",
            "column_3 AS compilation",
            " COUNT(*) AS numsongs",
            "album_index"
        };
        uri = AudioColumns.CONTENT_URI;
        sortOrder = AudioColumns.getAlbumSortKeys();
        // Grouping by album_id folds all track rows of an album into one row, which is what
        // COUNT(*) and COUNT(DISTINCT artist_id) count.
        uri = BaseContentProvider.appendGroupBy(uri, "album_id");
    }

    public AlbumQuery(String album) {
        this();
        // The text is passed through escapeLike and wrapped in % so it matches anywhere in the
        // name, with '!' declared as the escape character; a null album becomes the string "null"
        // through String.valueOf.
        selection = "album LIKE ? escape '!'  ";
        selectionArgs = new String[]{String.valueOf("%"
                + SearchSuggestionProvider.escapeLike(String.valueOf(album)) + "%")};
    }

    @Override
    public CursorLoader getLoader(Context context) {
        // The loader receives whatever appendFilter returns as its selection, not the selection
        // field directly.
        String selection = appendFilter();
        loader = new WrappingCursorLoader(context, uri,
                projection, selection, selectionArgs, sortOrder);

        return loader;
    }

    /**
     * Get entity from provider cursor by position index.
     * @param cursor provider query result cursor
     * @param position index of entity in the cursor
     */
    public Album getEntity(Cursor cursor, int position) {
        Album album = null;

        // Returns null when the cursor is missing, closed or has no row at that position.
        if (cursor != null && !cursor.isClosed() && cursor.moveToPosition(position)) {
            album = new Album();
            album.setAlbumName(cursor.getString(4));
            album.setAlbumId(cursor.getLong(3));
            album.setArtistName(cursor.getString(2));
            album.setYear(cursor.getInt(5));
            album.setArtistCount(cursor.getInt(6));
            album.setAlbumArtist(cursor.getString(9));
            album.setCompilation(cursor.getInt(10));
            album.setSongCountForAlbum(cursor.getInt(11));
        }

        return album;
    }

    public FilterCursorLoader getLoader() {
        return loader;
    }
}
