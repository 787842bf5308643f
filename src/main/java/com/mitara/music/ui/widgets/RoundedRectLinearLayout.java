package com.mitara.music.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * LinearLayout whose children are clipped to a rounded rectangle the size of the view.
 */
public class RoundedRectLinearLayout extends LinearLayout {
    public Path clipPath;
    public float radius = 17.0f;

    public RoundedRectLinearLayout(Context paramContext) {
        super(paramContext);
    }

    public RoundedRectLinearLayout(Context paramContext, AttributeSet paramAttributeSet,
            int paramInt) {
        super(paramContext, paramAttributeSet, paramInt);
    }

    public RoundedRectLinearLayout(Context paramContext, AttributeSet paramAttributeSet) {
        super(paramContext, paramAttributeSet);
    }

    public void dispatchDraw(Canvas paramCanvas) {
        int i = paramCanvas.save();
        paramCanvas.clipPath(this.clipPath);
        super.dispatchDraw(paramCanvas);
        paramCanvas.restoreToCount(i);
    }

    public void onSizeChanged(int paramInt1, int paramInt2, int paramInt3, int paramInt4) {
        super.onSizeChanged(paramInt1, paramInt2, paramInt3, paramInt4);
        this.clipPath = new Path();
        RectF localRectF = new RectF(0.0F, 0.0F, paramInt1, paramInt2);
        // The path is rebuilt on each size change, so setRadius affects the next one.
        this.clipPath.addRoundRect(localRectF, this.radius, this.radius, Path.Direction.CW);
    }

    public void setRadius(float paramFloat) {
        this.radius = paramFloat;
    }
}
