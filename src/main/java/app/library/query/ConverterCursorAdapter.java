/*
 * Base for AnimatedListAdapter lists whose rows become typed objects through the IConverter given
 * at construction. getEntityAt converts the row at a position of the adapter's current cursor.
 */
package app.library.query;

import android.content.Context;
import android.database.Cursor;

import app.ui.adapter.AnimatedListAdapter;

import com.mitara.music.converter.IConverter;

public abstract class ConverterCursorAdapter<T> extends AnimatedListAdapter {
    public IConverter<T> converter;

    public ConverterCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags, IConverter<T> converter) {
        super(context, layout, c, from, to, flags);
        this.converter = converter;
    }

    public final T convertCursorRow(Cursor cursor, int position) {
        if (converter != null) {
            return converter.getEntity(cursor, position);
        }
        // With no converter, every row maps to null.
        return null;
    }

    public T getEntityAt(int position) {
        return convertCursorRow(getCursor(), position);
    }

}
