/*
 * Wraps a content query so that a non-empty result gets one extra leading row, labeled with the
 * localized all-track string. That row's two count columns hold the total of every row's
 * numsongs_by_artist value. The extra row uses the loader's projection, so the projection must
 * have exactly six columns in the array's order.
 */
package com.mitara.music.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.net.Uri;
import android.content.CursorLoader;

import com.mitara.music.R;

public class HeaderCursorLoader extends CursorLoader {
    private String allTrackString;
    public HeaderCursorLoader (Context context) {
        super(context);
        allTrackString = getContext().getString(R.string.all_track);
    }

    public HeaderCursorLoader(Context context, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        super(context, uri, projection, selection, selectionArgs, sortOrder);
        allTrackString = getContext().getString(R.string.all_track);
    }

    @Override
    protected Cursor onLoadInBackground() {
        Cursor cursor =  super.onLoadInBackground();
        // A null or empty result is returned unchanged, so no header row is added.
        if (cursor != null && cursor.getCount() > 0) {
            // For example, rows holding 3 and 5 give a header count of 8.
            int allCount = getAllCount(cursor);
            String[] columns =  {
                    null,
                    allTrackString,
                    String.valueOf(allCount),
                    null,
                    null,
                    String.valueOf(allCount),
            } ;
            final MatrixCursor extras = new MatrixCursor(getProjection());
            extras.addRow(columns);
            // The header cursor comes first, so the summary row precedes the real rows.
            Cursor[] cursors = { extras, cursor };
            cursor= new MergeCursor(cursors);
        }
        return cursor;
    }

    private int getAllCount(Cursor cursor) {
        int total = 0;
        if (cursor != null) {
            // Throws if the projection lacks this column.
            int columeIndex = cursor.getColumnIndexOrThrow("numsongs_by_artist");
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    total += cursor.getInt(columeIndex);
                } while (cursor.moveToNext());
            }
        }
        return total;
    }
}
