/*
 * Queries artists, one row per a_artist (the album artist, or the track artist when absent), with
 * album and track counts, and loads them through ArtistLoader. ArtistLoader copies every provider
 * row into a normal in-memory cursor. An artist whose first character has several surname readings
 * also gets one extra copy whose artist_key and artist_index are rewritten for a reading, so it
 * can be listed under another letter too. Both cursors are merged and sorted again by key and
 * index. getEntity maps a row to an Artist and attaches the album directly when the artist has
 * exactly one.
 */
package app.library.query;

import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import app.database.audio.AudioColumns;
import app.database.locale.LetterIndexer;
import app.music.util.CursorUtils;
import app.music.util.LetterIndexCursorLoader;
import app.music.util.Logger;
import app.music.util.PinyinUtils;
import app.music.util.SortedCursor;

import com.mitara.music.R;
import com.mitara.music.SmartisanApplication;
import com.mitara.music.data.SyncService;
import com.mitara.music.data.base.BaseContentProvider;
import com.mitara.music.entity.Album;
import com.mitara.music.entity.Artist;
import com.mitara.music.provider.SearchSuggestionProvider;

import java.util.Locale;

import mitara.util.PinyinHelper;

public class ArtistQuery extends BaseMediaQuery<Artist> {
    public ArtistLoader loader;

    public ArtistQuery() {
        super();
        // Indexes used later: artist_key 3, album and track counts 4 and 5, album 6, album_id 7,
        // artist_index 10, a_artist 11, has_album_artist 12.
        projection = new String[] {
                "_id",
                "artist_id",
                "artist",
                "artist_key AS artist_key",
                "COUNT(DISTINCT(album_id)) AS number_of_albums",
                "COUNT(artist_id) AS number_of_tracks",
                "album",
                "album_id",
                "year",
                "(COUNT(DISTINCT artist_id)) AS number_of_album_artist",
                "artist_index",
                "(case when album_artist is null then artist else album_artist end) AS a_artist",
                "(case when album_artist is null then 0 else 1 end) AS has_album_artist",
        };
        uri = AudioColumns.CONTENT_URI;
        sortOrder = AudioColumns.getArtistSortKeys();

        // Grouping by the derived a_artist puts tracks with different track artists but one album
        // artist into a single row.
        uri = BaseContentProvider.appendGroupBy(uri, "a_artist");
    }

    public ArtistQuery(String artist) {
        this();
        // The same pattern is bound twice, so a name found in either the track artist or the album
        // artist matches.
        selection = "(artist LIKE ? escape '!'  or album_artist LIKE ? escape '!')";
        String likePortion = (String.valueOf("%"
                + SearchSuggestionProvider.escapeLike(String.valueOf(artist)) + "%"));
        selectionArgs = new String[]{likePortion, likePortion};
    }

    @Override
    public CursorLoader getLoader(Context context) {
        String selection = appendFilter();

        loader = new ArtistLoader(context, uri,
                projection, selection, selectionArgs, sortOrder);

        return loader;
    }

    public Artist getEntity(Cursor cursor, int position) {
        if (cursor != null && !cursor.isClosed() && cursor.moveToPosition(position)) {
            Artist artist = new Artist();
            String artistName = cursor.getString(2);
            artist.setArtistId(cursor.getLong(1));
            artist.setArtistName(artistName);
            artist.setArtistKey(cursor.getString(3));
            artist.setAlbumNum(CursorUtils.getIntColumn(cursor, 4));
            artist.setTrackNum(CursorUtils.getIntColumn(cursor, 5));

            artist.setAlbumArtist(cursor.getString(11));
            artist.setHasAlbumArtist(CursorUtils.getIntColumn(cursor, 12) == 1);
            // With exactly one album the row's album columns describe that album, so it is
            // attached; any other count only sets the more-albums flag.
            if (artist.getAlbumNum() == 1) {
                artist.setHasMoreAlbum(false);
                Album album = new Album();
                album.setAlbumName(cursor.getString(6));
                album.setAlbumId(cursor.getLong(7));
                album.setYear(CursorUtils.getYear(cursor));
                album.setArtistCount(CursorUtils.getIntColumn(cursor, 9));
                album.setArtistName(artistName);

                artist.setOnlyAlbum(album);
            } else {
                artist.setHasMoreAlbum(true);
            }

            return artist;
        }

        return null;
    }

    public static class ArtistLoader extends LetterIndexCursorLoader {
        public ArtistLoader(Context context, Uri uri, String[] projection,
                String selection, String[] selectionArgs, String sortOrder) {
            super(context, uri, projection, selection, selectionArgs, sortOrder);
        }

        @Override
        public Cursor loadInBackground() {
            Cursor cursor = super.loadInBackground();

            // Copies the rows into in-memory cursors; the provider cursor is closed inside, and
            // null comes back when it had no rows.
            cursor = buildPolyphoneCursor(cursor);

            if (cursor == null) {
                return null;
            }

            // sort by artist_key (column 3) and artist_index (column 10)
            cursor = new SortedCursor(cursor, 3, 10);
            return cursor;
        }

        public final Cursor buildPolyphoneCursor(Cursor cursor) {
            long time = System.currentTimeMillis();
            try {
                if (cursor.moveToFirst()) {
                    int columnCount = cursor.getColumnCount();
                    MatrixCursor normalCursor = new MatrixCursor(cursor.getColumnNames());
                    MatrixCursor polyphoneCursor = new MatrixCursor(cursor.getColumnNames());
                    do {
                        String artistName = cursor.getString(11);
                        // An empty a_artist falls back to the localized unknown-artist name so
                        // charAt(0) has a character to read.
                        if (TextUtils.isEmpty(artistName)) {
                            artistName = SmartisanApplication.getApplication().getResources().getString(R.string.unknown_artist_name);
                        }
                        char headChar = artistName.charAt(0);
                        // Only the first character is looked up; more than one reading marks the
                        // row for an extra copy.
                        String[] polyphones = PinyinHelper.getPolyphonyFamilyName(headChar);
                        MatrixCursor.RowBuilder normalBuilder = normalCursor.newRow();
                        if (polyphones != null && polyphones.length > 1) {
                            // The normal row and its copy start with identical values for every
                            // column.
                            MatrixCursor.RowBuilder polyphoneBuilder = polyphoneCursor.newRow();
                            for (int i = 0; i < columnCount; i++) {
                                normalBuilder.add(readColumn(cursor.getType(i), cursor, i));
                                polyphoneBuilder.add(readColumn(cursor.getType(i), cursor, i));
                            }
                            String artistKey = cursor.getString(3);
                            Logger.debug("______________________________________________");
                            String joinedString = joinPolyphones(polyphones);
                            for (String polyphone : polyphones) {
                                int index = letterIndexOf(polyphone.charAt(0));
                                if (artistKey != null) {
                                    // The joined readings act as a regex alternation, so the first
                                    // reading found in the key is swapped for this one; e.g.
                                    // readings "ab" and "cd" give pattern "AB|CD", and key "AB X"
                                    // becomes "CD X" for "cd" but stays unchanged for "ab".
                                    String newKey = artistKey.replaceFirst(joinedString.toUpperCase(Locale.getDefault()), polyphone.toUpperCase(Locale.getDefault()));

                                    // Only a reading that changes the key is written; every write
                                    // goes to the same extra row, so the last changing reading
                                    // decides its values, and when none changes the key the copy
                                    // keeps the original key and index.
                                    if (!newKey.equals(artistKey)) {
                                        polyphoneBuilder.add("artist_index", index);
                                        polyphoneBuilder.add("artist_key", newKey);
                                    }
                                    Logger.debug(artistName + " : " + polyphone + " : " + artistKey);
                                } else {
                                    Logger.error("artist key is null str ==" + polyphone);
                                }
                            }
                            Logger.debug("+++++++++++++++++++++++++++++++++++++++++++++++");
                        } else {
                            for (int i = 0; i < columnCount; i++) {
                                normalBuilder.add(readColumn(cursor.getType(i), cursor, i));
                            }

                            // A name equal to MediaStore's unknown marker, ignoring case, takes
                            // its letter index from the localized unknown-artist name instead.
                            if (MediaStore.UNKNOWN_STRING.equalsIgnoreCase(artistName)) {
                                normalBuilder.add("artist_index", getPolyphoneIndex(SmartisanApplication.getApplication().getResources().getString(R.string.unknown_artist_name)));
                            }
                        }
                    } while (cursor.moveToNext());
                    Logger.debug("MergeCursor : " + (System.currentTimeMillis() - time));
                    // Normal rows come first and the extra copies after them; SortedCursor then
                    // interleaves both by key and index.
                    return new MergeCursor(new Cursor[] {
                            normalCursor, polyphoneCursor
                    });
                }
                return null;
            } catch (NumberFormatException e) {
                Logger.debug("Fail to get polyphone map, e:" + e.toString());
                return null;
            } finally {
                // Runs on every exit from the try, including the null returns for an empty cursor
                // and after a NumberFormatException.
                CursorUtils.closeQuietly(cursor);
            }
        }

        /**
         * Joins with '|', e.g. {"ab", "cd"} gives "ab|cd"; the only caller passes at least two
         * readings.
         */
        public final String joinPolyphones(String[] polyphones) {
            StringBuilder sb = new StringBuilder();
            for (String s : polyphones) {
                sb.append(s);
                sb.append("|");
            }
            return sb.substring(0, sb.length() - 1);
        }

        public final int getPolyphoneIndex(String artistName) {
            // The name goes through pinyin and then the sort-key conversion before its first
            // letter is looked up.
            String artistString = SyncService.toSortKey(PinyinUtils.toPinyin(artistName));
            int index;
            // A blank sort key skips the prefix scan and is looked up as it is.
            if (!TextUtils.isEmpty(artistString) && artistString.trim().length() > 0) {
                int i;
                // skip leading '\uffff' characters
                for (i = 0; artistString.trim().charAt(i) == '\uffff'; i++) {
                }
                index = LetterIndexer.getInstance().getIndex(artistString.trim().substring(i, i + 1));
            } else {
                index = LetterIndexer.getInstance().getIndex(artistString);
            }
            return index;
        }

    }
}
