/*
 * Draws a background drawable behind a list's header rows, from the current scroll offset down to
 * the bottom of the last header child. The drawable is loaded lazily from resources unless a
 * caller supplies one through setHeaderBackground.
 */
package com.mitara.music.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.mitara.music.R;

public class BackgroundListView extends DragSortListView {

    public final Rect headerBounds = new Rect();
    public Drawable headerBackground = null;

    public BackgroundListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void drawHeaderBackground(Canvas canvas, int childCount, int orignalHeaders) {
        // The background is drawn only when there are header rows and fewer children than headers.
        // The band runs from getScrollY() to the bottom of the child at index orignalHeaders - 1,
        // or to 0 when that child is missing.
        if(orignalHeaders > 0 && childCount < orignalHeaders){
            if(this.headerBackground == null){
                this.headerBackground = getResources().getDrawable(R.anim.track_playlist_playing_anim);
            }
            int bottom = 0;
            View child = getChildAt(orignalHeaders - 1);
            if(child != null){
                bottom = child.getBottom();
            }
            headerBounds.left = 0;
            headerBounds.right = getWidth();
            headerBounds.bottom = bottom;
            headerBounds.top = getScrollY();
            headerBackground.setBounds(headerBounds);
            canvas.save();
            canvas.clipRect(headerBounds);
            canvas.translate(0, 0);
            headerBackground.draw(canvas);
            canvas.restore();

        }
    }
    public void setHeaderBackground (Drawable drawable){
        headerBackground = drawable;
    }
}
