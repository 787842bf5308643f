package app.music.util;

import android.database.Cursor;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;

public class CursorUtils2 {
    /**
     * Floats come back as Float and integers as Long; FIELD_TYPE_NULL and unknown types give null.
     */
    public static Object readColumn(int type, Cursor cursor, int columnIndex) {
        return  type == Cursor.FIELD_TYPE_BLOB ? cursor.getBlob(columnIndex) :
                type == Cursor.FIELD_TYPE_FLOAT ? cursor.getFloat(columnIndex) :
                        type == Cursor.FIELD_TYPE_INTEGER ? cursor.getLong(columnIndex) :
                                type == Cursor.FIELD_TYPE_STRING ? cursor.getString(columnIndex) : null;
    }

    /**
     * Gives 0 when the cursor is null, has no TRACK column, or the read throws.
     */
    public static long getTrackNumber(Cursor cursor) {
        if(cursor == null || cursor.getColumnIndex(MediaStore.Audio.AudioColumns.TRACK) < 0) {
            return 0;
        }

        // Above API 28 the value is read as text and the number before the separator is taken
        int index = cursor.getColumnIndex(MediaStore.Audio.AudioColumns.TRACK);

        try {
            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                // Only the number before "/" is used, so "3/12" gives 3.
                return parseNumber(cursor.getString(index), "/");
            }

            return cursor.getLong(index);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0L;
    }

    /**
     * Gives 0 when the cursor is null, has no YEAR column, or the read throws.
     */
    public static int getYear(Cursor cursor) {
        if(cursor == null || cursor.getColumnIndex(MediaStore.Audio.AudioColumns.YEAR) < 0) {
            return 0;
        }

        // Above API 28 the value is read as text and the number before the separator is taken
        int index = cursor.getColumnIndex(MediaStore.Audio.AudioColumns.YEAR);

        try {
            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                // Only the digits before the first "-" are used.
                return parseNumber(cursor.getString(index), "-");
            }

            return cursor.getInt(index);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Only NumberFormatException is caught; other read errors reach the caller.
     */
    public static int getIntColumn(Cursor cursor, int columnIndex) {
        try {
             return cursor != null ? cursor.getInt(columnIndex) : 0;
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Null or empty gives 0. Digits only are parsed; otherwise the text before the first separator
     * is parsed again. "12/20" gives 12, "/5" gives 0, and digits past int range give 0.
     */
    public static int parseNumber(String string, String splitString) {
        try {
            if(TextUtils.isEmpty(string)) {
                return 0;
            }

            if(TextUtils.isDigitsOnly(string)) {
                return Integer.valueOf(string);
            }

            if(string.contains(splitString)) {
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
    
    /**
     * A close failure is printed and swallowed.
     */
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
