package com.mitara.music.ui.widgets;

import android.widget.AbsListView;

/**
 * A callback to be invoked when the list should be dismissed after a swipe.
 */
public interface OnDismissCallback {
    /**
     * Called when the user swipes to dismiss items.
     * 
     * @param listView The originating list view.
     * @param reverseSortedPositions An array of positions to dismiss, sorted in
     *            descending order.
     */
    void onDismiss(AbsListView listView, Integer[] reverseSortedPositions);
    
    /**
     * Called when the list should start 'dismissing' the selected items after a
     * swipe.
     */
    void onStartDismiss();

}
