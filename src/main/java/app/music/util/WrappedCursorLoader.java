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
        Cursor baseCursor = super.loadInBackground();
        baseCursor = CursorUtils.withPlayFlag(baseCursor, true);
        // The filter sits on top of the play-flag wrapper, and a null filter leaves every row
        // visible.
        FilteredCursor c = new FilteredCursor(baseCursor);
        c.applyFilter(null);
        return c;
    }

    /**
     * Holds no state of its own, so there is nothing to release.
     */
    public void clear() {
    }
}
