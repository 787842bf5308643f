/*
 * Queries the albums of one artist, matching on a_artist (the album artist, or the track artist
 * when that is null) and grouping rows by album_id. getLoader passes this query along to a
 * SummaryCursorLoader together with the usual query fields. createRow builds a row shaped like the
 * thirteen-column projection. getEntity turns a result row into an Album by column index.
 */
package app.library.query;

import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;

import app.database.audio.AudioColumns;
import app.music.util.CursorUtils;
import app.music.util.FilterCursorLoader;
import app.music.util.SummaryCursorLoader;

import com.mitara.music.data.base.BaseContentProvider;
import com.mitara.music.entity.Album;
import com.mitara.music.entity.Artist;

public class ArtistAlbumQuery extends BaseMediaQuery<Album> {

    /**
     * Must not be null, since the constructor reads its id and album artist at once.
     */
    public Artist artist;

    public SummaryCursorLoader loader;

    public FilterCursorLoader getLoader() {
        return loader;
    }

    public ArtistAlbumQuery(Artist artist) {
        this.artist = artist;

        long id = this.artist.getArtistId();
        String albumArtist = this.artist.getAlbumArtist();
        projection = new String[] {
            "_id",
            "album",
            "artist",
            " COUNT(*) AS numsongs",
            "album_key",
            "year",
            "count(*) AS numsongs_by_artist",
            "album_id",
            "artist_id",
            "album_artist",
            "column_3 AS compilation",
            "(case when album_artist is null then artist else album_artist end) AS a_artist",
            "album_index"
        };

        sortOrder = AudioColumns.getAlbumSortKeys();
        uri = AudioColumns.CONTENT_URI;
        uri = BaseContentProvider.appendGroupBy(uri, "album_id");
        // a_artist is the projection's derived column, so the filter compares against the album
        // artist with the track-artist fallback; a null album artist is bound as the string
        // "null".
        selection = "a_artist" + " = ? ";
        selectionArgs = new String[]{String.valueOf(albumArtist)};
    }

    /**
     * Fills only title, artist name, the count (in both song-count slots, 3 and 6) and the artist
     * id, leaving the other nine slots null; for example createRow("X", 5) gives "X" at 1 and "5"
     * at 3 and 6.
     */
    public String[] createRow(String title, int numalbums) {
        long artist_id = artist.getArtistId();
        String artistName = artist.getArtistName();
        return new String[] {
            null, title, artistName, String.valueOf(numalbums), null, null,
            String.valueOf(numalbums), null, String.valueOf(artist_id), null, null, null, null
        };
    }

    @Override
    public CursorLoader getLoader(Context context) {
        String selection = appendFilter();
        loader = new SummaryCursorLoader(context, uri,
                projection, selection, selectionArgs,
                sortOrder, this);
        return loader;
    }

    public Album getEntity(Cursor cursor, int position) {
        Album album = null;
        // Column 3 feeds the album song count and column 6 the artist song count; both are
        // COUNT(*) over the same album group here.
        if (cursor != null && !cursor.isClosed() && cursor.moveToPosition(position)) {
            album = new Album();
            album.setAlbumName(cursor.getString(1));
            album.setAlbumId(cursor.getLong(7));
            album.setArtistName(cursor.getString(2));
            album.setYear(CursorUtils.getYear(cursor));
            album.setSongCountForAlbum(cursor.getInt(3));
            album.setSongCountForArtist(cursor.getInt(6));
            album.setArtistId(cursor.getLong(8));
            album.setAlbumArtist(cursor.getString(9));
            album.setCompilation(cursor.getInt(10));
        }

        return album;
    }
}
