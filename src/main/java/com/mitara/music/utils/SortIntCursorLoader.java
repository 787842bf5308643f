package com.mitara.music.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/** Reorders the loaded rows by an integer column; rows with equal values keep the query's order. */
public class SortIntCursorLoader extends SortCursorLoader {

    public SortIntCursorLoader(Context context, Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder, String sortColumn) {
        super(context, uri, projection, selection, selectionArgs, sortOrder, sortColumn);
    }

    @Override
    public Comparable<?> sortValue(Cursor cursor, int column) {
        return cursor.getLong(column);
    }
}
