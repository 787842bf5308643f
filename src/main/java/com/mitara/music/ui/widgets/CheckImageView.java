/*
 * Draws a state-list drawable on top of the normal image, at a fixed square size in the top-left
 * corner, and switches the drawable's state whenever the pressed state changes.
 */
package com.mitara.music.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.mitara.music.R;

public class CheckImageView extends ImageView {

    public StateListDrawable stateDrawable;
    public int iconSize;
    public boolean pressed;

    public CheckImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        iconSize = (int) getResources().getDimension(
                R.dimen.track_now_playing_drag_icon_size);
        loadDrawable();
    }

    public void loadDrawable() {
        // The cast requires the resource to be a selector. Its bounds are a square of iconSize
        // anchored at (0, 0), whatever size the view has.
        stateDrawable = (StateListDrawable) getResources().getDrawable(
                R.drawable.playlist_edit_store_list_item_drag_layout_item_bg);
        stateDrawable.setBounds(0, 0, iconSize, iconSize);
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (stateDrawable != null) {
            stateDrawable.draw(canvas);
        }
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        // The field tracks the last value seen, so repeated calls with the same state neither
        // change the drawable nor redraw.
        if (this.pressed != pressed) {
            this.pressed = pressed;
            if (stateDrawable != null) {
                stateDrawable.setState(getDrawableState());
                stateDrawable.invalidateSelf();
            }
            invalidate();
        }
    }
}
