package app.music.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class WrappedCursorLoader extends FilterCursorLoader {

    public WrappedCursorLoader(Context context, Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        super(context, uri, projection, selection, selectionArgs, sortOrder);
    }

    // Wraps the loaded cursor and returns it with no filter applied.
    @Override
    public Cursor loadInBackground() {
        final Cursor source = super.loadInBackground();
        // The filter sits on top of the play-flag copy, and a null filter leaves every row
        // visible. The source stays open, holding the loader's content observer, until the copy
        // is closed.
        FilteredCursor c = new FilteredCursor(CursorUtils.withPlayFlag(source, false)) {
            @Override
            public void close() {
                super.close();
                source.close();
            }
        };
        c.applyFilter(null);
        return c;
    }

    /**
     * Holds no state of its own, so there is nothing to release.
     */
    public void clear() {
    }
}
