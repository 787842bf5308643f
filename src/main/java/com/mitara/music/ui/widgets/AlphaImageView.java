/*
 * Cross-fades from oldDrawable to newDrawable whenever both are set. The first onDraw in that
 * state starts a 128-to-255 animator whose value, as currentAlpha, is the new drawable's alpha,
 * while the old one, drawn on top, gets the complement. When the animation ends, the new drawable
 * becomes the view's image and the next oldDrawable, and newDrawable is cleared, so the fade
 * stops.
 */
package com.mitara.music.ui.widgets;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import app.music.util.SimpleAnimatorListener;

public class AlphaImageView extends ImageView {

    public ValueAnimator alphaAnimator;
    public Drawable oldDrawable;
    public Drawable newDrawable;
    public int viewWidth;
    public int viewHeight;
    public int drawableWidth;
    public int drawableHeight;
    /**
     * Alpha of newDrawable; oldDrawable gets 255 minus this, so 200 gives the old drawable 55.
     */
    public int currentAlpha;


    public AlphaImageView(Context context) {
        this(context, null);
    }

    public AlphaImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AlphaImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private ValueAnimator getAlphaAnimator() {
        // Starting at 128 makes the new drawable half visible from the first frame; each update
        // stores the value and invalidates so onDraw repaints.
        ValueAnimator animator = ValueAnimator.ofInt(128, 255);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Integer value = (Integer) animation.getAnimatedValue();
                currentAlpha = value == null ? 0 : value.intValue();
                invalidate();
            }
        });
        animator.addListener(new SimpleAnimatorListener() {

            @Override
            public void onAnimationEnd(Animator animation) {
                // Clearing alphaAnimator and newDrawable stops the fade branch in onDraw until a
                // new pair is set.
                AlphaImageView.this.setImageDrawable(newDrawable);
                alphaAnimator = null;
                oldDrawable = newDrawable;
                newDrawable = null;
            }
        });
        return animator;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        // The animator is created only once per fade because alphaAnimator stays non-null until
        // the end listener clears it.
        if (oldDrawable != null && newDrawable != null) {
            if (alphaAnimator == null) {
                alphaAnimator = getAlphaAnimator();
                alphaAnimator.start();
            }
            if (getScaleType() == ScaleType.CENTER) {
                // For CENTER scaling the drawables are shifted by half the size difference, so a
                // 200-pixel view and a 120-pixel drawable give translateX 40.
                int translateX = Math.round((viewWidth - drawableWidth) * 0.5f);
                int translateY = Math.round((viewHeight - drawableHeight) * 0.5f);
                canvas.translate(translateX, translateY);
            }
            newDrawable.setAlpha(currentAlpha);
            newDrawable.draw(canvas);
            oldDrawable.setAlpha(255 - currentAlpha);
            oldDrawable.draw(canvas);
        }
        canvas.restore();
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Kept for the centering offset in onDraw.
        viewWidth = w;
        viewHeight = h;
    }

}
