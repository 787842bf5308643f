/*
 * Helpers for reading media cursors. withPlayFlag copies a cursor into an in-memory one that has
 * an extra trailing play_flag column, building each row through buildRow and readColumn. The
 * remaining methods read track, year and int values, and they turn failures into 0 instead of
 * throwing.
 */
package app.music.util;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;

public class CursorUtils {

    public static Cursor withPlayFlag(Cursor cursor) {
        return withPlayFlag(cursor, true);
    }

    // Here this method will complete three things:
    // 1. convert cursor to mutable.
    // 2. merge cursor, might be not necessary ?
    // 3. close if closeSrc flag is set.
    public static Cursor withPlayFlag(Cursor cursor, boolean closeSrc) {
        if (cursor == null) {
            return null;
        }
        // The new column list is the source columns in order followed by "play_flag". A source
        // with 4 columns therefore yields 5, and buildRow treats index 4 as the flag.
        String[] columnNames = new String[cursor.getColumnNames().length + 1];
        System.arraycopy(cursor.getColumnNames(), 0, columnNames, 0, columnNames.length - 1);
        columnNames[columnNames.length - 1] = "play_flag";
        MatrixCursor playFlagCursor = new MatrixCursor(columnNames);
        int columnCount = columnNames.length;
        try {
            if (cursor.moveToFirst()) {
                do {
                    // check corresponding column's existence.
                    int playFlagIndex = cursor.getColumnIndex("play_flag");
                    // The flag is 1 only when the source has its own play_flag column holding 1; a
                    // missing column or an unreadable value gives 0.
                    Object[] columns = buildRow(cursor, columnCount, playFlagIndex >= 0 && getIntSafe(cursor, playFlagIndex) == 1);
                    playFlagCursor.addRow(columns);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // An exception stops the copy but keeps the rows added so far, and the partial cursor
            // is still returned.
            e.printStackTrace();
        } finally {
            // With closeSrc set, the source is closed whether or not the copy succeeded, so
            // callers must not use it afterwards.
            if (closeSrc) {
                try {
                    cursor.close();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
        return new MergeCursor(new Cursor[]{playFlagCursor});
    }

    /**
     * Every index below columnCount - 1 is read from the source at the same index, which requires
     * columnCount to be the source column count plus one.
     */
    public static Object[] buildRow(Cursor cursor, int columnCount, boolean playFlag) {
        Object[] columns = new Object[columnCount];
        for (int i = 0; i < columnCount; i++) {
            if (i == (columnCount - 1)) {
                columns[i] = playFlag ? 1 : 0;
            } else {
                columns[i] = readColumn(cursor.getType(i), cursor, i);
            }
        }
        return columns;
    }

    public static int getIntSafe(Cursor cursor, int index) {
        int value = 0;
        try {
            value = cursor.getInt(index);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return value;
    }

    public static Object readColumn(int type, Cursor cursor, int columnIndex) {
        // Integers come back as Long and floats as Float; a null field or any other type becomes
        // null.
        return  type == Cursor.FIELD_TYPE_BLOB ? cursor.getBlob(columnIndex) :
                type == Cursor.FIELD_TYPE_FLOAT ? cursor.getFloat(columnIndex) :
                        type == Cursor.FIELD_TYPE_INTEGER ? cursor.getLong(columnIndex) :
                                type == Cursor.FIELD_TYPE_STRING ? cursor.getString(columnIndex) : null;
    }

    public static long getTrackNumber(Cursor cursor) {
        if(cursor == null || cursor.getColumnIndex(MediaStore.Audio.AudioColumns.TRACK) < 0) {
            return 0;
        }

        // Above API 28 the value is read as text and the number before the separator is taken
        int index = cursor.getColumnIndex(MediaStore.Audio.AudioColumns.TRACK);

        try {
            // On API 29 and later, text such as "3/12" goes through parseNumber and yields 3; on
            // older versions the column is read as a long.
            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                return parseNumber(cursor.getString(index), "/");
            }

            return cursor.getLong(index);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0L;
    }

    public static int getYear(Cursor cursor) {
        if(cursor == null || cursor.getColumnIndex(MediaStore.Audio.AudioColumns.YEAR) < 0) {
            return 0;
        }

        // Above API 28 the value is read as text and the number before the separator is taken
        int index = cursor.getColumnIndex(MediaStore.Audio.AudioColumns.YEAR);

        try {
            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                return parseNumber(cursor.getString(index), "-");
            }

            return cursor.getInt(index);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    public static int getIntColumn(Cursor cursor, int columnIndex) {
        // Only NumberFormatException is caught here; other exceptions from the cursor reach the
        // caller.
        try {
             return cursor != null ? cursor.getInt(columnIndex) : 0;
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Text that is not all digits is cut to its first separated piece and parsed again. For
     * example, "3/12" becomes "3" and returns 3, while "/12" splits to an empty first piece and
     * returns 0. Text that is neither all digits nor contains the separator returns 0.
     */
    public static int parseNumber(String string, String splitString) {
        try {
            if(TextUtils.isEmpty(string)) {
                return 0;
            }

            if(TextUtils.isDigitsOnly(string)) {
                // A digit string too large for int throws NumberFormatException, which is caught
                // below and gives 0.
                return Integer.valueOf(string);
            }

            if(string.contains(splitString)) {
                // split takes a regular expression, but "/" and "-" have no special meaning there,
                // so they split literally.
                String[] trackNumnerAndDuration = string.split(splitString);
                if (trackNumnerAndDuration.length > 0) {
                    return parseNumber(trackNumnerAndDuration[0], splitString);
                }
            }

        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        return 0;
    }
    
    public static void closeQuietly(Cursor cursor) {
        if(cursor != null) {
            try {
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
