/*
 * Linear layout that clips its children's drawing to a rounded rectangle covering the whole view.
 * The path is rebuilt from the current size and radius on every size change, and dispatchDraw
 * applies it only around the children. The layout's own background is drawn before dispatchDraw
 * and is not clipped.
 */
package com.mitara.music.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class RoundedRectLinearLayout extends LinearLayout {
    public Path clipPath;
    /**
     * Radius in pixels; because the path is built in onSizeChanged, setRadius takes effect only at
     * the next size change.
     */
    public float radius = 17.0f;

    public RoundedRectLinearLayout(Context context) {
        super(context);
    }

    public RoundedRectLinearLayout(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    public RoundedRectLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void dispatchDraw(Canvas canvas) {
        // The save and restore confine the clip to the children's drawing.
        int saveCount = canvas.save();
        canvas.clipPath(this.clipPath);
        super.dispatchDraw(canvas);
        canvas.restoreToCount(saveCount);
    }

    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.clipPath = new Path();
        RectF rect = new RectF(0.0F, 0.0F, w, h);
        this.clipPath.addRoundRect(rect, this.radius, this.radius, Path.Direction.CW);
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }
}
