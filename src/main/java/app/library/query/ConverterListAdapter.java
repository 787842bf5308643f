/*
 * Base for LegacyCursorAdapter lists whose rows become typed objects through the IConverter given
 * at construction. getEntity converts the row at a position of the adapter's current cursor.
 */
package app.library.query;

import android.content.Context;
import android.database.Cursor;

import com.mitara.music.converter.IConverter;

import lib.adapter.LegacyCursorAdapter;

public abstract class ConverterListAdapter<T> extends LegacyCursorAdapter {
    public IConverter<T> converter;

    public ConverterListAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags, IConverter<T> converter) {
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

    public T getEntity(int position) {
        return convertCursorRow(getCursor(), position);
    }

}
