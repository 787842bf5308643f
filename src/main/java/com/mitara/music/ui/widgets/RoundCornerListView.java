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

/**
 * List clipped to a rounded rectangle and optionally capped in height. It can swap its parent's
 * background when the edge row next to the rounded corner is pressed.
 */
public class RoundCornerListView extends ListView {
    public Path clipPath;
    public float cornerRadius = 16f;

    public int maxHeight = -1;

    public int normalBackgroundRes = -1;

    public int pressedBackgroundRes = -1;

    public int pressedPosition;

    public boolean parentBackgroundStateChangeable = true;

    public boolean positionTop = false;

    public RoundCornerListView(Context paramContext) {
        super(paramContext);
    }

    public RoundCornerListView(Context paramContext, AttributeSet paramAttributeSet) {
        super(paramContext, paramAttributeSet);
    }

    public RoundCornerListView(Context paramContext, AttributeSet paramAttributeSet,
            int paramInt) {
        super(paramContext, paramAttributeSet, paramInt);
    }

    public void setBackgroundResources(int paramInt1, int paramInt2) {
        this.normalBackgroundRes = paramInt1;
        this.pressedBackgroundRes = paramInt2;
    }

    /**
     * The parent background follows the pressed state of the tracked row only. Both resources must
     * be set (>= 0) and the flag must be on.
     */
    public void childDrawableStateChanged(View paramView) {
        super.childDrawableStateChanged(paramView);
        View view = getChildAt(this.pressedPosition);
        if ((this.parentBackgroundStateChangeable) && (this.normalBackgroundRes >= 0) && (this.pressedBackgroundRes >= 0)) {
            if ((view != null) && (view == paramView)) {
                ViewGroup viewGroup = (ViewGroup) getParent();
                viewGroup.setBackgroundResource(paramView.isPressed() ? this.pressedBackgroundRes : this.normalBackgroundRes);
            }
        }
        if ((view == paramView) && !paramView.isPressed()) {
            this.pressedPosition = -1;
        }
    }

    public void dispatchDraw(Canvas paramCanvas) {
        int i = paramCanvas.save();
        // clipPath is built in onSizeChanged, so it matches the current size.
        paramCanvas.clipPath(this.clipPath);
        super.dispatchDraw(paramCanvas);
        paramCanvas.restoreToCount(i);
    }

    public void onMeasure(int paramInt1, int paramInt2) {
        // Clamps only the size and keeps the mode. A spec of 800 with maxHeight 500 becomes 500; a
        // non-positive maxHeight leaves the spec as it is.
        if (this.maxHeight > 0) {
            int i = MeasureSpec.getSize(paramInt2);
            int j = MeasureSpec.getMode(paramInt2);
            if (i > this.maxHeight) {
                i = this.maxHeight;
            }
            paramInt2 = MeasureSpec.makeMeasureSpec(i, j);
        }
        super.onMeasure(paramInt1, paramInt2);
    }

    public void onSizeChanged(int paramInt1, int paramInt2, int paramInt3, int paramInt4) {
        super.onSizeChanged(paramInt1, paramInt2, paramInt3, paramInt4);
        this.clipPath = new Path();
        RectF localRectF = new RectF(0.0F, 0.0F, paramInt1, paramInt2);
        // The radius is read here, so setRadius takes effect on the next size change.
        this.clipPath.addRoundRect(localRectF, this.cornerRadius, this.cornerRadius, Path.Direction.CW);
    }

    public boolean onTouchEvent(MotionEvent paramMotionEvent) {
        if (paramMotionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            int j = pointToChildIndex(paramMotionEvent);
            int i = getChildCount();
            // Only the last child (when positionTop) or otherwise the first child is tracked; any
            // other row gives -1. The value is cleared on ACTION_UP, or once the row is released if
            // it is still pressed then.
            this.pressedPosition = -1;
            if (positionTop) {
                if (j == (i - 1)) this.pressedPosition = j;
            } else {
                if (j == 0) this.pressedPosition = j;
            }
        } else  if ((paramMotionEvent.getAction() == MotionEvent.ACTION_UP)) {
            boolean handled = super.onTouchEvent(paramMotionEvent);
            View view = getChildAt(this.pressedPosition);
            if ((view == null) || !view.isPressed()) {
                this.pressedPosition = -1;
            }
            return handled;
        }
        return super.onTouchEvent(paramMotionEvent);
    }

    public void setMaxHeight(int paramInt) {
        this.maxHeight = paramInt;
    }

    public void setParentBackgroundStateChangeable(boolean paramBoolean) {
        this.parentBackgroundStateChangeable = paramBoolean;
    }

    public void setPositionTopState(boolean paramBoolean) {
        this.positionTop = paramBoolean;
    }

    public void setRadius(float paramFloat) {
        this.cornerRadius = paramFloat;
    }

    /**
     * Returns the first non-GONE child whose top-to-bottom range, both ends inclusive, holds the
     * touch y, or -1 if none does. A y on a shared edge matches the upper child.
     */
    public int pointToChildIndex(MotionEvent paramMotionEvent) {
        int i1 = getChildCount();
        int i3 = (int) paramMotionEvent.getY();
        for (int i2 = 0; i2 < i1; i2++) {
            View localView = getChildAt(i2);
            if ((localView != null) && (localView.getVisibility() != View.GONE) && (i3 >= localView.getTop()) && (i3 <= localView.getBottom())) {
                return i2;
            }
        }
        return -1;
    }
}
