/*
 * Contract for turning cursor rows into entities of type T, with a filter string and factories for
 * loaders and cursors.
 */
package com.mitara.music.converter;

import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;

import app.music.util.FilterCursorLoader;

public interface IConverter<T> {
    String appendFilter();
    FilterCursorLoader getLoader();
    CursorLoader getLoader(Context context);
    Cursor getCursor(Context context);
    T getEntity(Cursor cursor, int index);
}
