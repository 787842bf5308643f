/*
 * Wraps an Android Cursor so subclasses can read nullable typed values by column name. Each name
 * is resolved to an index once and kept in columnIndexCache for the cursor's lifetime. Every
 * getXByColumn call goes through getColumnIndexCached, checks isNull, and only then reads the
 * value.
 */
package app.data.base;

import android.database.Cursor;
import android.database.CursorWrapper;

import java.util.HashMap;

public abstract class CursorBase extends CursorWrapper {

    public final HashMap<String, Integer> columnIndexCache;

    public CursorBase(Cursor cursor) {
        super(cursor);
        // Sized so every column fits without a rehash: 12 columns give 12*4/3 = 16 buckets, and
        // 16*0.75 = 12 entries.
        columnIndexCache = new HashMap<String, Integer>(cursor.getColumnCount() * 4 / 3, 0.75f);
    }

    public int getColumnIndexCached(String columnName) {
        Integer result = columnIndexCache.get(columnName);
        if (result == null) {
            // A name that is not in the projection throws IllegalArgumentException here, and
            // nothing is cached for it.
            result = getColumnIndexOrThrow(columnName);
            columnIndexCache.put(columnName, result);
        }
        return result;
    }

    public Integer getIntByColumn(String column) {
        int columnIndex = getColumnIndexCached(column);
        // Testing isNull first lets callers tell SQL NULL apart from 0, because what getInt
        // returns for a null cell depends on the cursor implementation.
        if (isNull(columnIndex)) return null;
        return getInt(columnIndex);
    }

    public Long getLongByColumn(String column) {
        int columnIndex = getColumnIndexCached(column);
        if (isNull(columnIndex)) return null;
        return getLong(columnIndex);
    }

    public String getStringByColumn(String column) {
        int columnIndex = getColumnIndexCached(column);
        if (isNull(columnIndex)) return null;
        return getString(columnIndex);
    }

    public byte[] getBlobByColumn(String column){
        int columnIndex = getColumnIndexCached(column);
        if (isNull(columnIndex)) return null;
        return getBlob(columnIndex);
    }

    public static long toLongOrZero(Long value) {
        // Turns null into 0, so callers see a stored 0 and a missing value the same way.
        return value == null ? 0 : value;
    }
}
