package app.music.util;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;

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
                    Object[] columns = buildRow(cursor, columnCount, playFlagIndex >= 0 && getIntSafe(cursor, playFlagIndex) == 1);
                    playFlagCursor.addRow(columns);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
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

    public static Object[] buildRow(Cursor cursor, int columnCount, boolean playFlag) {
        Object[] columns = new Object[columnCount];
        for (int i = 0; i < columnCount; i++) {
            // The last slot holds the new flag. Earlier slots copy source columns by index, since
            // the leading names match the source order.
            if (i == (columnCount - 1)) {
                columns[i] = playFlag ? 1 : 0;
            } else {
                columns[i] = CursorUtils2.readColumn(cursor.getType(i), cursor, i);
            }
        }
        return columns;
    }

    /**
     * Returns 0 when the read throws.
     */
    public static int getIntSafe(Cursor cursor, int index) {
        int value = 0;
        try {
            value = cursor.getInt(index);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return value;
    }
}
