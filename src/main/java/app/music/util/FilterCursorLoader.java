/*
 * A CursorLoader whose delivery can be switched off, plus a CursorWrapper that exposes only chosen
 * rows of another cursor. The loader remembers the cursor it last delivered. While disabled, it
 * closes newly loaded cursors without closing the one consumers still hold. FilteredCursor maps
 * its own positions onto underlying rows through the positions array that applyFilter fills, and
 * applyFilter must run before the wrapper shows any rows.
 */
package app.music.util;

import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.net.Uri;

import java.util.List;

/**
 * used for filter cursor loading.
 */
public abstract class FilterCursorLoader extends CursorLoader {

    public boolean enabled = true;

    private Cursor lastDelivered;

    public FilterCursorLoader(Context context, Uri uri, String[] projection,
            String selection, String[] selectionArgs, String sortOrder) {
        super(context, uri, projection, selection, selectionArgs, sortOrder);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void deliverResult(Cursor cursor) {
        if (enabled) {
            lastDelivered = cursor;
            super.deliverResult(cursor);
        } else if (cursor != null && cursor != lastDelivered && !cursor.isClosed()) {
            cursor.close();
        }
    }

    public static class FilteredCursor extends CursorWrapper {

        /**
         * Maps each filtered position to an underlying row index, in ascending order; only the
         * first count entries are valid.
         */
        public int[] positions;

        public int position = 0;
        public int count = 0;
        public Cursor cursor;

        public FilteredCursor(Cursor cursor) {
            super(cursor);
            this.cursor = cursor;
        }

        /**
         * Keeps the underlying rows whose index appears in the list, in cursor order. For example,
         * 5 rows and the list [3, 1, 7] give positions [1, 3] and count 2. A null list keeps every
         * row in place.
         */
        public void applyFilter(List<Integer> positions) {
            if (positions != null) {
                count = cursor == null ? 0 : super.getCount();
                if (count > 0) {
                    this.positions = new int[count];
                    int i = 0;
                    for (int pos = 0; pos < count; pos++) {
                        if(positions.contains(pos)) {
                            this.positions[i] = pos;
                            ++i;
                        }
                    }
                    count = i;
                }
            } else {
                count = cursor == null ? 0 : super.getCount();
                if (count > 0) {
                    this.positions = new int[count];
                    for (int i = 0; i < count; i++) {
                        this.positions[i] = i;
                    }
                }
            }
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public int getPosition() {
            return position;
        }

        @Override
        public boolean isClosed() {
            return this.cursor == null || this.cursor.isClosed();
        }

        @Override
        public boolean move(int offset) {
            return this.moveToPosition(position + offset);
        }

        @Override
        public boolean moveToFirst() {
            return this.moveToPosition(0);
        }

        @Override
        public boolean moveToLast() {
            return this.moveToPosition(count - 1);
        }

        @Override
        public boolean moveToNext() {
            return this.moveToPosition(position + 1);
        }

        @Override
        public boolean moveToPosition(int position) {
            this.position = position;
            // The position is stored even when it is out of range. Moving past either end
            // therefore keeps counting, and a later move back steps through the out-of-range
            // values first. The range check runs before the array is read, so an empty or
            // not-yet-filtered wrapper never indexes positions.
            return position < count && position >= 0 &&
                    cursor.moveToPosition(positions[position]);
        }

        @Override
        public boolean moveToPrevious() {
            return this.moveToPosition(position - 1);
        }

    }
}
