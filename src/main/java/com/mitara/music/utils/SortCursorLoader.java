package com.mitara.music.utils;

import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import app.database.locale.LanguageConstants;
import app.music.util.CursorUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Loads the query, then reorders its rows by the sort key of one text column, so Chinese names
 * fall in among Latin ones by pinyin. Rows with equal keys keep the query's order.
 */
public class SortCursorLoader extends CursorLoader {
    public final String sortColumn;
    /** Made with the loader, as CursorLoader makes its own: its Handler needs the creating thread's Looper. */
    public final ForceLoadContentObserver observer = new ForceLoadContentObserver();

    public SortCursorLoader(Context context, Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder, String sortColumn) {
        super(context, uri, projection, selection, selectionArgs, sortOrder);
        this.sortColumn = sortColumn;
    }

    public Comparable<?> sortValue(Cursor cursor, int column) {
        String key = LanguageConstants.getInstance().getSortKey(cursor.getString(column), -1);
        return key == null ? "" : key;
    }

    @Override
    public Cursor loadInBackground() {
        Cursor cursor = super.loadInBackground();
        int column = cursor == null ? -1 : cursor.getColumnIndex(sortColumn);
        if (column < 0) {
            return cursor;
        }
        List<Object[]> rows = new ArrayList<>();
        final List<Comparable> keys = new ArrayList<>();
        while (cursor.moveToNext()) {
            Object[] row = new Object[cursor.getColumnCount()];
            for (int i = 0; i < row.length; i++) {
                row[i] = CursorUtils.readColumn(cursor.getType(i), cursor, i);
            }
            rows.add(row);
            keys.add(sortValue(cursor, column));
        }
        List<Integer> order = new ArrayList<>();
        for (int i = 0; i < rows.size(); i++) {
            order.add(i);
        }
        Collections.sort(order, (a, b) -> keys.get(a).compareTo(keys.get(b)));
        MatrixCursor sorted = new MatrixCursor(cursor.getColumnNames(), rows.size());
        for (int i : order) {
            sorted.addRow(rows.get(i));
        }
        cursor.close();
        // Closing the query dropped its change watch; the copy takes it over, so the list reloads.
        sorted.setNotificationUri(getContext().getContentResolver(), getUri());
        sorted.registerContentObserver(observer);
        return sorted;
    }
}
