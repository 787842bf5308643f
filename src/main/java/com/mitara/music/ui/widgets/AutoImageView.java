/*
 * Forces an exact measured size on an image so that one side follows the other by a ratio read
 * from the AutoLayout styleable attributes. The constructors fill the two ratio fields, and
 * onMeasure uses them on every layout pass. The one-argument constructor reads no attributes, so
 * both ratios stay 0 and the view measures to the sizes its parent offers.
 */
package com.mitara.music.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.mitara.music.R;

public class AutoImageView extends ImageView {

    public float widthRatio;
    public float heightRatio;

    public AutoImageView(Context context) {
        super(context);
    }

    public AutoImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        readAttributes(context, attrs);
    }

    public AutoImageView(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    /**
     * A ratio left out of the XML falls back to 0.0, which onMeasure treats as "not set". The
     * TypedArray is recycled once both values are read.
     */
    public final void readAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(
            attrs,
            R.styleable.AutoLayout
        );

        widthRatio = typedArray.getFloat(R.styleable.AutoLayout_widthRatio, 0.0f);
        heightRatio = typedArray.getFloat(R.styleable.AutoLayout_heightRatio, 0.0f);
        typedArray.recycle();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);
        // heightRatio wins when both are set: a 300 px width with heightRatio 0.5 gives a height
        // of 150. widthRatio is used only when heightRatio is 0. With neither set, both spec sizes
        // pass through, but as EXACTLY.
        if (heightRatio != 0.0f) {
            height = (int) (width * heightRatio);
        } else if (widthRatio != 0.0f) {
            width = (int) (height * widthRatio);
        }

        super.onMeasure(MeasureSpec.makeMeasureSpec(width,
                MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height,
                MeasureSpec.EXACTLY));
    }
}
