/*
 * Builds the genre list from audio rows with a non-blank genre_name, grouped by genre_id and
 * counted. Each row becomes a Genre, and a missing name gets a localized fallback label.
 */
package app.library.query;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import app.database.audio.AudioColumns;

import com.mitara.music.R;
import com.mitara.music.SmartisanApplication;
import com.mitara.music.data.base.BaseContentProvider;
import com.mitara.music.entity.Genre;

public class GenreQuery extends BaseMediaQuery<Genre> {

    public String unknownGenreLabel;

    public GenreQuery(){
        this.uri = AudioColumns.CONTENT_URI;
        selection = " length(trim(genre_name))!=0 ";
        sortOrder = AudioColumns.getGenreSortKeys();
        projection = new String[] {
                "genre_id", "genre_name", "(count(artist_id)) AS _count", "genre_key", "_id"
        };
        // Grouping gives one row per genre; count(artist_id) counts the rows in it whose artist_id
        // is not null.
        uri = BaseContentProvider.withGroupBy(uri, "genre_id");

        // Resolved once from application resources when the query is built.
        unknownGenreLabel =
                SmartisanApplication.getApplication().getResources().getString(R.string.unknown_genre);
    }

    @Override
    public Cursor getCursor(Context context) {
        return null;
    }

    @Override
    public Genre getEntity(Cursor cursor, int position) {
        Genre genre = null;
        if (cursor !=null && !cursor.isClosed() && cursor.moveToPosition(position)) {
            genre = new Genre();
            genre.setGenreId(cursor.getLong(0));
            String genreName = cursor.getString(1);
            // An empty name and the literal text "null" in any letter case both show the fallback
            // label.
            if (TextUtils.isEmpty(genreName) || "null".equalsIgnoreCase(genreName)) {
                genre.setGenreName(unknownGenreLabel);
            } else {
                genre.setGenreName(genreName);
            }
            genre.setNumOfSong(cursor.getInt(2));
        }
        return genre;
    }
}
