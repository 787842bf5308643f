/*
 * Scrolls the list to a requested row during the next layout pass: once children are laid out, a
 * pending row outside the fully visible range is brought to about a third of the way down the
 * view, either by jumping there or by a smooth scroll that starts from a nearby row.
 */
package com.mitara.widget.smartList;

import android.content.Context;
import android.util.AttributeSet;

import com.mitara.music.ui.widgets.BackgroundListView;

public class AutoScrollListView extends BackgroundListView {
    /**
     * Target row for the next layout, or -1 for none; it is reset when used so later layouts do
     * not scroll again.
     */
    public int pendingPosition = -1;
    public boolean smoothScroll;

    public AutoScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoScrollListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs);
    }

    @Override
    public void layoutChildren () {
        super.layoutChildren();

        if (pendingPosition == -1)
            return;

        int position = pendingPosition;
        pendingPosition = -1;
        // The first visible row is treated as off-screen, since it may be partly cut off.
        int head = getFirstVisiblePosition() + 1;
        int tail = getLastVisiblePosition();
        if (position >= head && position <= tail)
            return;
        // Target distance from the top, e.g. a list 900 px tall gives 297 px.
        int finalOffset = (int) (getHeight() * 0.33f);

        if (!smoothScroll) {
            setSelectionFromTop(position, finalOffset);
            // Laying out again right away applies the new selection in this same pass.
            super.layoutChildren();
        } else {
            // jump close to the target first so the smooth scroll stays short
            int skip = (tail - head) * 2;
            if (position < head) {
                int near = position + skip;
                if (near >= getCount()) {
                    near = getCount() - 1;
                }
                if (near < head) {
                    setSelection(near);
                    super.layoutChildren();
                }
            } else {
                int near = position - skip;
                if (near < 0) {
                    near = 0;
                }
                if (near > tail) {
                    setSelection(near);
                    super.layoutChildren();
                }
            }

            smoothScrollToPositionFromTop(position, finalOffset);
        }
    }
}
