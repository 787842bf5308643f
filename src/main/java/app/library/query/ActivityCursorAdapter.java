/*
 * Base for SimpleCursorAdapter lists whose rows become typed objects through the IConverter given
 * at construction. getEntityAt reads the adapter's current cursor at a position and hands it to
 * that converter.
 */
package app.library.query;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.widget.SimpleCursorAdapter;

import com.mitara.music.converter.IConverter;

public abstract class ActivityCursorAdapter<T> extends SimpleCursorAdapter {
	public IConverter<T> converter;
	public Activity activity;
	public ActivityCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags, IConverter<T> converter) {
		super(context, layout, c, from, to, flags);
		this.converter = converter;
	}

	public void setActivity(Activity activity){
		this.activity = activity;
	}

	public final T convertCursorRow(Cursor cursor, int position) {
		if (converter != null) {
			return converter.getEntity(cursor, position);
		}
		// With no converter, every row maps to null instead of failing.
		return null;
	}
	public T getEntityAt(int position) {
		return convertCursorRow(getCursor(), position);
	}

}
