/*
 * List view that clips its children to a rounded rectangle and can cap its measured height. It can
 * also switch its parent's background between a normal and a pressed resource while an edge row is
 * pressed. onTouchEvent records which child a press lands on, keeping only the first row, or the
 * last one when positionTop is set. childDrawableStateChanged then sets the parent background from
 * that child's pressed state and clears the record once the row is released.
 */
package com.mitara.music.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

public class RoundCornerListView extends ListView {
    public Path clipPath;
    /**
     * Radius in pixels, read only when onSizeChanged builds the clip path, so setRadius takes
     * effect at the next size change.
     */
    public float cornerRadius = 16f;

    /**
     * -1 means no cap; any value of 0 or less leaves the height spec untouched.
     */
    public int maxHeight = -1;

    /**
     * -1 means unset; the parent background is switched only when both the normal and the pressed
     * resource are 0 or more.
     */
    public int normalBackgroundRes = -1;

    public int pressedBackgroundRes = -1;

    /**
     * Child index of the tracked row (not an adapter position), or -1 when no row is tracked.
     */
    public int pressedPosition;

    public boolean parentBackgroundStateChangeable = true;

    /**
     * When true, the last visible child is tracked; otherwise the first.
     */
    public boolean positionTop = false;

    public RoundCornerListView(Context context) {
        super(context);
    }

    public RoundCornerListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundCornerListView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setBackgroundResources(int normalRes, int pressedRes) {
        this.normalBackgroundRes = normalRes;
        this.pressedBackgroundRes = pressedRes;
    }

    /**
     * Runs as a child's drawable state changes. Only the tracked child changes the parent's
     * background, which requires the parent to be a ViewGroup.
     */
    public void childDrawableStateChanged(View child) {
        super.childDrawableStateChanged(child);
        View view = getChildAt(this.pressedPosition);
        if ((this.parentBackgroundStateChangeable) && (this.normalBackgroundRes >= 0) && (this.pressedBackgroundRes >= 0)) {
            if ((view != null) && (view == child)) {
                ViewGroup viewGroup = (ViewGroup) getParent();
                viewGroup.setBackgroundResource(child.isPressed() ? this.pressedBackgroundRes : this.normalBackgroundRes);
            }
        }
        if ((view == child) && !child.isPressed()) {
            this.pressedPosition = -1;
        }
    }

    public void dispatchDraw(Canvas canvas) {
        // Saving and restoring around the children's drawing keeps the clip from affecting
        // anything drawn after them.
        int saveCount = canvas.save();
        canvas.clipPath(this.clipPath);
        super.dispatchDraw(canvas);
        canvas.restoreToCount(saveCount);
    }

    /**
     * Only the size is capped and the mode is kept: AT_MOST 900 with maxHeight 600 becomes AT_MOST
     * 600, and EXACTLY 900 becomes EXACTLY 600.
     */
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (this.maxHeight > 0) {
            int size = MeasureSpec.getSize(heightMeasureSpec);
            int mode = MeasureSpec.getMode(heightMeasureSpec);
            if (size > this.maxHeight) {
                size = this.maxHeight;
            }
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(size, mode);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new path is built from the new size, so the rounded clip always matches the current
        // bounds.
        this.clipPath = new Path();
        RectF rect = new RectF(0.0F, 0.0F, w, h);
        this.clipPath.addRoundRect(rect, this.cornerRadius, this.cornerRadius, Path.Direction.CW);
    }

    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            int index = pointToChildIndex(event);
            int childCount = getChildCount();
            // Only the last child (when positionTop) or otherwise the first child is tracked; any
            // other row gives -1. The value is cleared on ACTION_UP, or once the row is released if
            // it is still pressed then.
            this.pressedPosition = -1;
            if (positionTop) {
                if (index == (childCount - 1)) this.pressedPosition = index;
            } else {
                if (index == 0) this.pressedPosition = index;
            }
        } else  if ((event.getAction() == MotionEvent.ACTION_UP)) {
            // super runs first, so the check below sees the row's pressed state after the list has
            // handled the release.
            boolean handled = super.onTouchEvent(event);
            View view = getChildAt(this.pressedPosition);
            if ((view == null) || !view.isPressed()) {
                this.pressedPosition = -1;
            }
            return handled;
        }
        return super.onTouchEvent(event);
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }

    public void setParentBackgroundStateChangeable(boolean changeable) {
        this.parentBackgroundStateChangeable = changeable;
    }

    public void setPositionTopState(boolean positionTop) {
        this.positionTop = positionTop;
    }

    public void setRadius(float radius) {
        this.cornerRadius = radius;
    }

    /**
     * Returns the first non-GONE child whose vertical span contains the touch y, or -1 if none
     * does. Both edges are inclusive, so a y on the line shared by two rows goes to the upper row.
     */
    public int pointToChildIndex(MotionEvent event) {
        int childCount = getChildCount();
        int y = (int) event.getY();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if ((child != null) && (child.getVisibility() != View.GONE) && (y >= child.getTop()) && (y <= child.getBottom())) {
                return i;
            }
        }
        return -1;
    }
}
