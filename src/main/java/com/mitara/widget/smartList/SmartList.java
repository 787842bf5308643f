/*
 * Wraps a header-capable list view and an optional letter quick bar found inside a given layout,
 * so that touching a letter scrolls the list to the first entry for that letter. The constructor
 * wires the quick bar to letterListener, which asks the adapter for the letter's position.
 * setAdapter must be called before any letter is reported, because the listener reads the adapter
 * field. When no position exists, a caller-supplied listener may be told about the missing letter.
 */
package com.mitara.widget.smartList;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.mitara.music.R;

import app.ui.quickbar.LetterGridListener;
import lib.adapter.LegacyCursorAdapter;

import mitara.widget.letters.QuickBarEx;

public class SmartList {
    public final HeadersListView listView;
    public LegacyCursorAdapter adapter;
    public OnQuickBarTouchListener quickBarTouchListener;

    /**
     * Uses only the letter's first character; the selection is applied even when the position is
     * negative, and only a touch with gravity 1 reaches quickBarTouchListener.
     */
    public LetterGridListener letterListener = new LetterGridListener() {
        public boolean onLetterChanged(String letter, int gravity) {
            int pos = adapter.getPositionForLetter(letter.charAt(0));
            listView.setSelection(pos);
            if (pos >= 0) {
                return true;
            }
            if (gravity == 1 && quickBarTouchListener != null) {
                quickBarTouchListener.onTouchNoLetter(letter);
            }
            return false;
        }

        public void onLetterGridShow() {

        }
    };

    public SmartList(Context context, View view) {
        listView = (HeadersListView) view.findViewById(R.id.smart_list_view);
        // The quick bar is optional in the layout; without it, letterListener is never attached by
        // this class.
        QuickBarEx quickBar = (QuickBarEx) view.findViewById(R.id.smart_quick_bar);
        if (quickBar != null) {
            quickBar.setLongPressEnabled(false);
            quickBar.setQBListener(letterListener);
        }
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }

    public void setOnQuickBarTouchListener(OnQuickBarTouchListener listener) {
        quickBarTouchListener = listener;
    }

    public HeadersListView getListView() {
        return listView;
    }

    public void setAdapter(LegacyCursorAdapter adapter) {
        this.adapter = adapter;
        listView.setAdapter(adapter);
    }

    public void addFooterView(View view) {
        if (listView != null) {
            // Added as a non-selectable footer with no data object.
            listView.addFooterView(view, null, false);
        }
    }

    public interface OnQuickBarTouchListener {
        public void onTouchNoLetter(String letter);
    }
}
