/*
 * Loader that runs the parent FilterCursorLoader query in the background and returns the result
 * wrapped in a FilteredCursor with applyFilter(null) called on it. It returns null when the query
 * gives no cursor.
 */
package app.music.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class WrappingCursorLoader extends FilterCursorLoader {
    public WrappingCursorLoader(Context context, Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        super(context, uri, projection, selection, selectionArgs, sortOrder);
    }
    
    @Override
    public Cursor loadInBackground() {
        Cursor c = super.loadInBackground();
        if (c == null) {
            return null;
        }
        FilterCursorLoader.FilteredCursor cursor
                = new FilterCursorLoader.FilteredCursor(c);
        cursor.applyFilter(null);
        return cursor;
    }
}
