/*
 * Groups the cursor's rows under headers keyed by the PinyinUtils.getGroupChar of the sort column,
 * and maps each group character to the first row that has it. Each swapCursor reads the sort
 * column into a list on the calling thread. It then starts a SectionHelper thread that builds the
 * character-to-position map, and only the newest helper may publish it. Until a map is published,
 * getPositionForSection scans the cursor itself. The column index is read at swap time, so
 * changing it later alters headers but not the map until the next swap.
 */
package com.mitara.widget.smartList;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mitara.music.R;
import com.mitara.music.ui.widgets.DragSortListView;
import app.music.util.PinyinUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class SmartListAdapter extends DragSortListView.LimitidRefreshCursorAdapter implements
        HeadersAdapter {
    private final Context context;
    private volatile SectionHelper sectionHelper;
    private int mSortColumnIndex = 0;
    /**
     * Replaced as a whole by the helper thread; volatile lets readers see the new reference
     * without locking. It is null from a swap until the new helper publishes.
     */
    private volatile HashMap<Character, Integer> sectionMap = new HashMap<Character, Integer>(26);

    public SmartListAdapter(Context context, int layout, Cursor c, String[] from, int[] to,
            int flags, DragSortListView listView) {
        super(context, layout, c, from, to, flags, listView);
        this.context = context;
    }

    @Override
    public Cursor swapCursor(Cursor cursor) {
        synchronized (this) {
            // With the map gone, getPositionForSection falls back to scanning until the new map
            // arrives.
            if (sectionMap != null) {
                sectionMap.clear();
                sectionMap = null;
            }
            // Returns null for a null, closed or empty cursor; the helper then publishes nothing
            // and the map stays null.
            ArrayList<String> sectionList = getSectionList(cursor);
            if (sectionHelper != null && sectionHelper.isAlive()) {
                // Interrupting makes the old helper's sleep throw and end its loop. If it finishes
                // anyway, the identity check before publishing drops its result.
                sectionHelper.interrupt();
                sectionHelper = null;
            }
            sectionHelper = new SectionHelper(sectionList);
            sectionHelper.start();
        }
        return super.swapCursor(cursor);
    }

    private void initSectionMap(ArrayList<String> sectionList) {
        HashMap<Character, Integer> tempSectionMap = new HashMap<Character, Integer>(26);
        int tempKey = -1;
        if (sectionList != null) {
            try {
                for (int i = 0, n = sectionList.size(); i < n; i++) {
                    // Gives an interruption point on every row; at 5 ms per row, 200 rows take
                    // about one second.
                    Thread.sleep(5);
                    String sectionName = sectionList.get(i);
                    char firstChar = PinyinUtils.getGroupChar(sectionName);
                    // Only the first row of each group is kept: for rows grouping to A, A, B, A
                    // the map becomes A→0, B→2.
                    if (firstChar != tempKey && !tempSectionMap.containsKey(firstChar)) {
                        tempKey = firstChar;
                        int indexTemp = i;
                        tempSectionMap.put(firstChar, indexTemp);
                    }
                }
                synchronized (this) {
                    // Only the helper still registered by the latest swap may install its map.
                    if (sectionHelper == Thread.currentThread()) {
                        sectionMap = tempSectionMap;
                    }
                }
            } catch (Exception e) {
                if (sectionMap != null) {
                    sectionMap.clear();
                }
                e.printStackTrace();
            }
        }
    }

    private ArrayList<String> getSectionList(Cursor c) {
        ArrayList<String> tempList = null;
        if (null != c && !c.isClosed() && c.moveToFirst()) {
            String sectionName;
            tempList = new ArrayList<String>();
            do {
                sectionName = c.getString(mSortColumnIndex);
                tempList.add(sectionName);
            } while (null != c && !c.isClosed() && c.moveToNext());
        }
        return tempList;
    }

    /**
     * The section is a character code. A stored position is returned at once; otherwise rows are
     * counted until the first match. With no map and rows A, B, C, section 'C' gives 2; no match
     * gives -1.
     */
    public int getPositionForSection(int section) {
        int indexTemp = 0;
        if (sectionMap != null) {
            Integer index = sectionMap.get((char)section);
            if (index != null) {
                indexTemp = index.intValue();
                return indexTemp;
            }
        } else {
            indexTemp = 0;
        }
        // Section map not ready yet: scan the cursor directly
        if (getCursor().moveToFirst()) {
            do {
                final String artistName = getCursor().getString(mSortColumnIndex);
                final char firstChar = PinyinUtils.getGroupChar(artistName);
                if (firstChar == section) {
                    return indexTemp;
                }
                indexTemp ++;
            } while(getCursor().moveToNext());
        }
        return -1;
    }

    private class SectionHelper extends Thread {
        ArrayList<String> sectionList;
        public SectionHelper(ArrayList<String> sectionList) {
            this.sectionList = sectionList;
        }
        @Override
        public void run() {
            initSectionMap(sectionList);
        }
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.smartlist_header,
                    null);
        }
        getCursor().moveToPosition(position);
        final String sectionValue = getCursor().getString(mSortColumnIndex);
        char firstChar = PinyinUtils.getGroupChar(sectionValue);
        TextView mTextView = (TextView) convertView.findViewById(R.id.text);
        // The letter is shown only when the list has more than 30 rows.
        if (getCursor().getCount() <= 30) {
            mTextView.setVisibility(View.GONE);
        } else {
            mTextView.setVisibility(View.VISIBLE);
            mTextView.setText(String.valueOf(firstChar));
        }
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        long headerId = 0;
        int indexMax = getCursor().getCount();
        // The header id is the group character's code, so rows sharing a character share a header;
        // it is 0 when this check fails.
        if (indexMax >= 0 && position <= indexMax) {
            getCursor().moveToPosition(position);
            String sectionValue = getCursor().getString(mSortColumnIndex);
            headerId = PinyinUtils.getGroupChar(sectionValue);
        }
        return headerId;
    }

    public void setSortedColumIndex(int index){
        mSortColumnIndex = index;
    }

}
