/*
 * Wraps a cursor and presents its rows in sorted order without copying them. The constructor reads
 * every row once into SortEntry records and sorts them with its own compare. Each move then maps
 * the sorted position to the original row and moves the wrapped cursor there. Rows are read only
 * at construction, so later changes to the wrapped cursor are not reflected in the order.
 */
package app.music.util;

import android.database.Cursor;
import android.database.CursorWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class SortedCursor extends CursorWrapper implements Comparator<SortEntry> {

    public ArrayList<SortEntry> entries = new ArrayList<>();
    public int position = -1;

    /**
     * 游标排序+指定迭代顺序
     *
     * @param c    游标
     * @param idx1 整数值相同时用于比较的字符串列
     * @param idx2 用于排序的整数列
     */
    public SortedCursor(Cursor c, int idx1, int idx2) {
        super(c);
        this.cursor = c;
        if (c != null) {
            if (cursor.getCount() > 0) {
                int index = 0;
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    SortEntry sortEntry = new SortEntry();
                    sortEntry.setKey(c.getString(idx1));
                    sortEntry.setValue(c.getInt(idx2));
                    sortEntry.setIndex(index);
                    entries.add(sortEntry);
                    cursor.moveToNext();
                    index++;
                }
            }
        }
        Collections.sort(entries, this);
    }

    public Cursor cursor;

    @Override
    public int compare(SortEntry e1, SortEntry e2) {
        // Sorting is ascending by value, then by key with null keys first, so the entries 1/a, 1/z
        // and 3/b sort in that order whatever their row order.
        if (e1.getValue() == e2.getValue()) {
            if (e1.getKey() == null || e2.getKey() == null) {
                return e1.getKey() == null ? (e2.getKey() == null ? 0 : -1) : 1;
            }
            return e1.getKey().compareTo(e2.getKey());
        } else {
            return e1.getValue() > e2.getValue() ? 1 : -1;
        }
    }

    @Override
    public int getPosition() {
        return position;
    }

    @Override
    public boolean isFirst() {
        return position == 0 && entries.size() != 0;
    }

    @Override
    public boolean isLast() {
        return position == entries.size() - 1 && entries.size() != 0;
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
        return this.moveToPosition(getCount() - 1);
    }

    @Override
    public boolean moveToNext() {
        return this.moveToPosition(position + 1);
    }

    @Override
    public boolean moveToPosition(int position) {
        if (position >= 0 && position < entries.size()) {
            this.position = position;
            int sortedIndex = entries.get(position).getIndex();
            // Example: rows with values 3, 1, 1 and keys b, z, a sort to rows 2, 1, 0, so position
            // 0 moves the wrapped cursor to row 2.
            return cursor.moveToPosition(sortedIndex);
        }
        if (position < 0) {
            this.position = -1;
        }
        if (position >= entries.size()) {
            this.position = entries.size();
        }
        // When the position is out of range it is pinned to -1 or to the count. The wrapped cursor
        // gets the same out-of-range value, so it also lands before first or after last and
        // returns false.
        return cursor.moveToPosition(position);
    }

    @Override
    public boolean moveToPrevious() {
        return this.moveToPosition(position - 1);
    }

}
