/*
 * Listens to the touches of a DragSortListView and starts the drag of at most one row per gesture.
 * On each ACTION_DOWN it records the adapter position under the finger and starts the drag at once
 * if the finger is on that row's handle. In long-press mode the gesture detector starts it later
 * for the recorded position. The dragging flag blocks a second start until ACTION_UP or
 * ACTION_CANCEL clears it, and events are never consumed, so the list keeps handling them.
 */
package app.music.adapter;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.mitara.music.ui.widgets.DragSortListView;

/**
 * Starts the drag of a DragSortListView row: on a long press of the row, or at once when the
 * touch lands on the row's drag handle (the view with dragHandleId, when not 0).
 */
public class DragSortController implements View.OnTouchListener {
    public static final int ON_DOWN = 0;
    public static final int ON_DRAG = 1;
    public static final int ON_LONG_PRESS = 2;

    public final DragSortListView listView;
    /**
     * Only ON_LONG_PRESS changes behaviour in this class: it lets a long press start a drag.
     */
    public final int dragInitMode;
    public final int removeMode;
    public final int dragHandleId;
    public final int clickRemoveId;
    public final int sortEnabledId;
    public final int swipeMode;
    public boolean dragging;
    public final GestureDetector detector;
    /**
     * Adapter position found at the last ACTION_DOWN, or -1 when the touch hit no item row; the
     * long-press callback reads it later in the same gesture.
     */
    public int downPosition = -1;

    public DragSortController(DragSortListView listView, int dragInitMode, int removeMode,
            int dragHandleId, int clickRemoveId, int sortEnabledId, int swipeMode) {
        this.listView = listView;
        this.dragInitMode = dragInitMode;
        this.removeMode = removeMode;
        this.dragHandleId = dragHandleId;
        this.clickRemoveId = clickRemoveId;
        this.sortEnabledId = sortEnabledId;
        this.swipeMode = swipeMode;
        detector = new GestureDetector(listView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                if (dragInitMode == ON_LONG_PRESS) {
                    startDrag(downPosition);
                }
            }
        });
    }

    /** Called once a row at adapter position initPos is lifted. */
    public void onDragStart(int initPos) {
    }

    public final void startDrag(int position) {
        // A negative position, a drag already under way or a refusal from the list leaves dragging
        // false and skips onDragStart.
        if (!dragging && position >= 0 && listView.startDrag(position)) {
            dragging = true;
            onDragStart(position);
        }
    }

    /** Adapter position of the row under (x, y), or -1 for none, a header or a footer. */
    public int hitPosition(int x, int y) {
        int pos = listView.pointToPosition(x, y);
        int headers = listView.getHeaderViewsCount();
        // Headers sit before the items and footers after them. E.g. with 2 headers, 10 rows in
        // total and 1 footer, list positions 2..8 map to 0..6, and 0, 1 or 9 give -1.
        if (pos == DragSortListView.INVALID_POSITION || pos < headers
                || pos >= listView.getCount() - listView.getFooterViewsCount()) {
            return -1;
        }
        return pos - headers;
    }

    public final boolean isOnHandle(int position, int x, int y) {
        // A handle id of 0 turns handle drags off.
        if (dragHandleId == 0 || position < 0) {
            return false;
        }
        // The row's child index is the adapter position plus the headers minus the first visible
        // position; it is null when the row is off screen.
        View row = listView.getChildAt(position + listView.getHeaderViewsCount() - listView.getFirstVisiblePosition());
        View handle = row == null ? null : row.findViewById(dragHandleId);
        if (handle == null || handle.getVisibility() != View.VISIBLE) {
            return false;
        }
        int[] rowLoc = new int[2];
        int[] loc = new int[2];
        listView.getLocationOnScreen(rowLoc);
        handle.getLocationOnScreen(loc);
        // x and y are taken inside the list, so adding the list's screen origin and subtracting
        // the handle's gives coordinates inside the handle. E.g. a list at (0, 100), a handle at
        // (300, 250) and a touch at (310, 160) give (10, 10).
        int hx = x + rowLoc[0] - loc[0];
        int hy = y + rowLoc[1] - loc[1];
        return hx >= 0 && hy >= 0 && hx < handle.getWidth() && hy < handle.getHeight();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downPosition = hitPosition((int) event.getX(), (int) event.getY());
            if (isOnHandle(downPosition, (int) event.getX(), (int) event.getY())) {
                startDrag(downPosition);
            }
        }
        // Every event goes to the detector, after the down check, so it can time the long press.
        detector.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_UP
                || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            dragging = false;
        }
        // Returning false leaves the event to the list for scrolling and clicks.
        return false;
    }
}
