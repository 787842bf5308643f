/*
 * Loads a cursor and, when it has rows, puts one summary row in front of it. rowBuilder builds
 * that row from a localized title and the sum of the numsongs_by_artist column. The result is a
 * MergeCursor of a one-row MatrixCursor followed by the loaded cursor. The projection given to the
 * constructor must therefore suit the row that rowBuilder returns.
 */
package app.music.util;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.net.Uri;

import app.library.query.ArtistAlbumQuery;
import com.mitara.music.R;

public class SummaryCursorLoader extends FilterCursorLoader {
    public String[] mProjection;
    public String title;
    public ArtistAlbumQuery rowBuilder;
    
    public SummaryCursorLoader(Context context, Uri uri, String[] projection,
            String selection, String[] selectionArgs, String sortOrder, ArtistAlbumQuery rowBuilder) {
        super(context, uri, projection, selection, selectionArgs, sortOrder);
        mProjection = projection;
        this.title = getContext().getString(R.string.data_album);
        this.rowBuilder = rowBuilder;
    }
    
    /**
     * getColumnIndexOrThrow throws IllegalArgumentException if the column is absent. Counts 3, 5
     * and 2 sum to 10, and a null or empty cursor gives 0. The cursor is left past its last row.
     */
    public final int sumSongCounts(Cursor cc) {
        int songs = 0;
        if (cc != null) {
            int numSongsColIdx = cc.getColumnIndexOrThrow("numsongs_by_artist");
            if (cc.getCount() > 0) {
                cc.moveToFirst();
                do {
                    songs += cc.getInt(numSongsColIdx);
                } while (cc.moveToNext());
            }
        }
        return songs;
    }

    // Prepends a summary row carrying the total song count.
    @Override
    public Cursor onLoadInBackground() {
        Cursor cursor = super.onLoadInBackground();
        // A null or empty result is returned unchanged, without a summary row.
        if (cursor != null && cursor.getCount() > 0) {
            int songs = sumSongCounts(cursor);
            String[] row = rowBuilder.createRow(title, songs);

            // The summary row uses the same projection as the query, so createRow must supply one
            // value per column.
            final MatrixCursor mc= new MatrixCursor(mProjection);
            mc.addRow(row);
            Cursor[] cursors = new Cursor[] {mc, cursor};
            return new MergeCursor(cursors);
        }
        return cursor;
    }

}
