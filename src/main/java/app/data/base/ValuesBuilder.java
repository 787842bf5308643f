/*
 * Holds the ContentValues that subclass setters fill; getValues returns that same live instance.
 */
package app.data.base;

import android.content.ContentValues;

public abstract class ValuesBuilder {
    public final ContentValues values = new ContentValues();

    public ContentValues getValues() {
        return values;
    }
}
