/*
 * Loads a cursor in the background like CursorLoader, then wraps it so its rows can be addressed
 * as alphabetic sections. While wrapping, each row's value in the chosen sort column is reduced to
 * a first letter by PinyinUtils. Each new letter opens a section that records where it begins and
 * how many rows it has. Callers then turn a (section, position) pair into a raw cursor position,
 * or a letter into a flat index that counts one header row per section. Sections are contiguous
 * only when the loader's sortOrder keeps rows with the same first letter together.
 */
package com.mitara.music.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.net.Uri;
import android.content.CursorLoader;

import app.music.util.PinyinUtils;

import java.util.ArrayList;

public class SectionAdapterCursor extends CursorLoader {

    /**
     * This column's first letter decides each row's section. It must be in the projection, or init
     * throws.
     */
    private String mSortColumn;

    public SectionAdapterCursor(Context context, Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder, String sortColumn) {
        super(context, uri, projection, selection, selectionArgs, sortOrder);
        mSortColumn = sortColumn;

    }

    @Override
    protected Cursor onLoadInBackground() {
        Cursor cursor = super.onLoadInBackground();

        // Every loaded cursor is wrapped, so consumers of this loader receive a SectionCursor.
        return new SectionCursor(cursor);
    }

    public class SectionCursor extends CursorWrapper {

        private ArrayList<Section> sectionList = new ArrayList<Section>();

        private Cursor mCursor;

        public SectionCursor(Cursor cursor) {

            super(cursor);
            init(cursor);
            mCursor = cursor;
        }

        /**
         * Walks the whole cursor once. The first row with a given letter sets that section's
         * beginIndex, and later rows with that letter only raise its count. For rows with letters
         * A, A, B the sections are A (begin 0, count 2) and B (begin 2, count 1).
         */
        private void init(Cursor cursor) {
            if (cursor != null && cursor.moveToFirst()) {

                final int columnIndex = cursor.getColumnIndexOrThrow(mSortColumn);
                do {
                    int position = cursor.getPosition();
                    String name = cursor.getString(columnIndex);
                    char c = PinyinUtils.getFirstLetter(name);

                    Section section = new Section(String.valueOf(c));

                    // indexOf relies on Section.equals, which compares letters, so this is a
                    // linear scan over the sections found so far.
                    int i = sectionList.indexOf(section);

                    if (i < 0) {
                        section.beginIndex = position;
                        sectionList.add(section);
                    } else {
                        sectionList.get(i).count++;
                    }

                } while (cursor.moveToNext());
            }
        }

        public void moveToPosition(int section, int position) {
            Section mSection = sectionList.get(section);

            mCursor.moveToPosition(mSection.beginIndex + position);

        }

        public int getRawPosition(int section, int position) {
            Section mSection = sectionList.get(section);

            return mSection.beginIndex + position;
        }

        public int getCountForSection(int section) {

            Section mSection = sectionList.get(section);

            return mSection == null ? 0 : mSection.count;
        }

        public String getStringForSection(int section) {
            Section mSection = sectionList.get(section);

            return mSection == null ? "" : mSection.section;
        }

        public int getSectionCount() {
            return sectionList.size();
        }

        /**
         * Maps a letter to its position in a flat list where each section is preceded by one
         * header row. With sections A(3), B(2) and C, the letter 'C' maps to (3+1)+(2+1) = 7.
         * Returns -1 for null or for a letter that has no section.
         */
        public int getIndexFroChar(Character ch) {
            int index = -1;
            int count = 0;
            if (ch != null) {
                String s = String.valueOf(ch);
                for (int i = 0; i < sectionList.size(); ++i) {
                    Section mSection = sectionList.get(i);
                    if (s.equals(mSection.section)) {
                        index = count;
                        break;
                    }
                    count += mSection.count + 1;
                }
            }

            return index;
        }

    }

    private class Section {
        private String section;

        private int beginIndex;

        private int count;

        public Section(String key) {
            section = key;
            count = 1;
        }

        /**
         * Equality and hash use the owning loader and the letter, but not beginIndex or count.
         * That is why a fresh Section for an existing letter finds that letter's entry.
         */
        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + getOuterType().hashCode();
            result = prime * result + ((section == null) ? 0 : section.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            Section other = (Section)obj;
            if (!getOuterType().equals(other.getOuterType()))
                return false;
            if (section == null) {
                if (other.section != null)
                    return false;
            } else if (!section.equals(other.section))
                return false;
            return true;
        }

        private SectionAdapterCursor getOuterType() {
            return SectionAdapterCursor.this;
        }

    }

}
