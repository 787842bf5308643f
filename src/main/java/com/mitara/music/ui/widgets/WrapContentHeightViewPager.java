/*
 * Sizes a ViewPager to the tallest child it has ever measured, each measured with unlimited
 * height. maxChildHeight only grows, so the pager never shrinks, and while it is still 0 another
 * layout is requested 10 ms later.
 */
package com.mitara.music.ui.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import mitara.view.ViewPager;

public class WrapContentHeightViewPager extends ViewPager {
    public int maxChildHeight = 0;
    public WrapContentHeightViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WrapContentHeightViewPager(Context context) {
        super(context);
    }

    @SuppressLint("DrawAllocation")
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int child = getChildCount();
        for (int i = 0; i < child; i++) {
            final View view = getChildAt(i);
            // Unspecified height lets each child report its natural height; width keeps the
            // parent's constraint.
            view.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            final int measureHeight = view.getMeasuredHeight();
            if (measureHeight > maxChildHeight) {
                maxChildHeight = measureHeight;
            }
        }
        // No child has height yet, so a new layout pass is posted; this repeats on every measure
        // until one does.
        if (maxChildHeight == 0) {
            Handler mHandler = new Handler(Looper.getMainLooper());
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestLayout();
                }
            }, 10);
        }
        // Forces the pager to exactly the tallest height seen, 0 until a child has height.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxChildHeight, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
