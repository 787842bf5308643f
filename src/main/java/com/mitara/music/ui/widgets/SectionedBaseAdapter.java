/*
 * Every flat-position query walks the sections from the first one, adding getCountForSection(s) +
 * 1 per section, so each lookup costs time linear in the number of sections. Header rows use view
 * types below getSectionHeaderViewTypeCount, and item types are shifted above it, which keeps the
 * two ranges apart for view recycling.
 */
package com.mitara.music.ui.widgets;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Adapter of sections, each a header row followed by its item rows, flattened into one list.
 * Subclasses give the sections; this class maps flat positions to (section, position in section),
 * where position -1 is the section's header row.
 */
public abstract class SectionedBaseAdapter extends BaseAdapter
        implements PinnedHeaderListView.PinnedSectionedHeaderAdapter {

    public static final int HEADER_VIEW_TYPE = 0;
    public static final int ITEM_VIEW_TYPE = 1;

    public final DragSortListView listView;

    public SectionedBaseAdapter(DragSortListView listView) {
        this.listView = listView;
    }

    public abstract Object getItem(int section, int position);

    public abstract long getItemId(int section, int position);

    public abstract int getSectionCount();

    public abstract int getCountForSection(int section);

    public abstract View getItemView(int section, int position, View convertView, ViewGroup parent);

    public abstract View getSectionHeaderView(int section, View convertView, ViewGroup parent);

    @Override
    public int getCount() {
        int count = 0;
        for (int s = 0, n = getSectionCount(); s < n; s++) {
            // The +1 counts each section's header row. For example, sections of 2 and 3 items give
            // 3 + 4 = 7.
            count += getCountForSection(s) + 1;
        }
        return count;
    }

    /** Section of the flat position, or -1 past the end. */
    @Override
    public int getSectionForPosition(int position) {
        int start = 0;
        for (int s = 0, n = getSectionCount(); s < n; s++) {
            // With sections of 2 and 3 items, section 0 covers positions 0..2 and section 1 covers
            // 3..6.
            int end = start + getCountForSection(s) + 1;
            if (position >= start && position < end) {
                return s;
            }
            start = end;
        }
        return -1;
    }

    /** Position inside its section; -1 for the section's header row (and past the end). */
    public int getPositionInSection(int position) {
        int start = 0;
        for (int s = 0, n = getSectionCount(); s < n; s++) {
            int end = start + getCountForSection(s) + 1;
            if (position >= start && position < end) {
                // Subtracting one more for the header makes the header -1 and the first item 0. In
                // the example, position 4 gives 4 - 3 - 1 = 0.
                return position - start - 1;
            }
            start = end;
        }
        return -1;
    }

    @Override
    public boolean isSectionHeader(int position) {
        int start = 0;
        for (int s = 0, n = getSectionCount(); s < n; s++) {
            // Sections are walked in order, so once position falls below a section's start it lies
            // among the previous section's items.
            if (position == start) {
                return true;
            }
            if (position < start) {
                return false;
            }
            start += getCountForSection(s) + 1;
        }
        return false;
    }

    @Override
    public Object getItem(int position) {
        int section = getSectionForPosition(position);
        int inSection = getPositionInSection(position);
        return inSection < 0 ? null : getItem(section, inSection);
    }

    @Override
    public long getItemId(int position) {
        int section = getSectionForPosition(position);
        int inSection = getPositionInSection(position);
        // Headers get the id -1 - section, so section 0's header is -1 and section 2's is -3.
        return inSection < 0 ? -1 - section : getItemId(section, inSection);
    }

    @Override
    public int getItemViewType(int position) {
        if (isSectionHeader(position)) {
            return getSectionHeaderViewType(getSectionForPosition(position));
        }
        // Item types are shifted past the header types. With the defaults, headers are type 0 and
        // items type 1, matching HEADER_VIEW_TYPE and ITEM_VIEW_TYPE.
        return getSectionHeaderViewTypeCount()
                + getItemViewType(getSectionForPosition(position), getPositionInSection(position));
    }

    @Override
    public int getViewTypeCount() {
        // A subclass that overrides either view-type method must keep the matching count in step,
        // because every returned type has to be below this total.
        return getSectionHeaderViewTypeCount() + getItemViewTypeCount();
    }

    public int getItemViewType(int section, int position) {
        return 0;
    }

    public int getItemViewTypeCount() {
        return 1;
    }

    @Override
    public int getSectionHeaderViewType(int section) {
        return HEADER_VIEW_TYPE;
    }

    public int getSectionHeaderViewTypeCount() {
        return 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int section = getSectionForPosition(position);
        if (isSectionHeader(position)) {
            return getSectionHeaderView(section, convertView, parent);
        }
        return getItemView(section, getPositionInSection(position), convertView, parent);
    }
}
