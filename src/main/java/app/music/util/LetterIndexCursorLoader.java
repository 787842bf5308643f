/*
 * Abstract CursorLoader base that gives subclasses two helpers: mapping a letter to an alphabet
 * index and reading a cursor column as an object of its runtime type.
 */
package app.music.util;

import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.net.Uri;

public abstract class LetterIndexCursorLoader extends CursorLoader {

    public LetterIndexCursorLoader(Context context, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        super(context, uri, projection, selection, selectionArgs, sortOrder);
    }

    public int letterIndexOf(char c) {
        // The index is 1 to 26 for a to z in either case; anything else gives 27.
        int i = "abcdefghijklmnopqrstuvwxyz".indexOf(String.valueOf(c).toLowerCase()) + 1;// ABC....
        return i > 0 ? i : 27;// #
    }

    public Object readColumn(int type, Cursor cursor, int columnIndex) {
        switch (type) {
            case Cursor.FIELD_TYPE_BLOB:
                return cursor.getBlob(columnIndex);

            case Cursor.FIELD_TYPE_FLOAT:
                return cursor.getFloat(columnIndex);

            case Cursor.FIELD_TYPE_INTEGER:
                return cursor.getLong(columnIndex);

            case Cursor.FIELD_TYPE_STRING:
                return cursor.getString(columnIndex);
        }
        // Null-typed columns fall through the switch and come back as null.
        return null;
    }

    @Override
    public Cursor loadInBackground() {
        Cursor cursor = super.loadInBackground();
        return cursor;
    }
}
