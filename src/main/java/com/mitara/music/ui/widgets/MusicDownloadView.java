/*
 * Base image view that draws a download progress indicator until the sweep reaches a full circle,
 * then draws its image instead. Below 360 degrees, onDraw centres a ring and a filled pie slice
 * that grows clockwise from the top; subclasses supply both colours. setSweepAngle animates from
 * the current angle to a new one over 300 ms. setSweepAngleNow and cancelAnimation stop any
 * running animation, and setSweepAngleNow then sets the angle directly.
 */
package com.mitara.music.ui.widgets;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import app.music.util.SimpleAnimatorListener;

public abstract class MusicDownloadView extends ImageView {
    public Paint smallArcPaint;
    public Paint bigArcPaint;

    public RectF arcBounds;
    /**
     * Sweep in degrees. At 360 or more, drawing switches to the plain image.
     */
    public float sweepAngle = 0;
    public float density = 1;

    public int viewWidth;
    public int viewHeight;


    public ValueAnimator sweepAnimator;

    /**
     * Paints and arcBounds are created by the two-argument constructor, which this delegates to.
     */
    public MusicDownloadView(Context context) {
        this(context, null);
    }

    public MusicDownloadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float DEFAULT_DENSITY = 480;
        // Scale relative to 480 dpi: a 240 dpi screen gives 0.5 and a 480 dpi screen gives 1. The
        // sizes below are therefore given in 480-dpi pixels.
        density = context.getResources().getDisplayMetrics().densityDpi / DEFAULT_DENSITY;
        bigArcPaint = new Paint();
        smallArcPaint = new Paint();
        smallArcPaint.setAntiAlias(true);
        bigArcPaint.setAntiAlias(true);
        int SWEEP_ARC_BIG_RADIS = 21;
        float stroke_width = 3;
        float big_radius = SWEEP_ARC_BIG_RADIS;
        // Both colours come from abstract methods called during construction, before the subclass
        // constructor body runs, so implementations must not depend on subclass fields.
        bigArcPaint.setColor(getbigArcColor());
        smallArcPaint.setColor(getSmallArcColor());
        bigArcPaint.setStrokeWidth(stroke_width * density);
        bigArcPaint.setStyle(Paint.Style.STROKE);
        smallArcPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        // Square with a side of 42 times density that holds the pie slice.
        arcBounds = new RectF(0, 0, big_radius * density * 2, big_radius * density * 2);
    }

    @Override
    public void invalidate() {
        super.invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (sweepAngle < 360) {
            canvas.save();
            // Centres the square. In a 100 px view with density 1, the offset is round(58 * 0.5) =
            // 29.
            int left = Math.round((viewWidth - arcBounds.width()) * 0.5f);
            int top = Math.round((viewHeight - arcBounds.height()) * 0.5f);
            canvas.translate(left, top);
            // Ring of radius 19.5 around the square's centre at 21, 21. With the 3-unit stroke its
            // outer edge reaches 21, the edge of the square.
            canvas.drawCircle(21 * density, 21 * density, 19.5f * density, bigArcPaint);
            // useCenter true draws a filled wedge starting at the top, at -90 degrees.
            canvas.drawArc(arcBounds, -90, sweepAngle, true, smallArcPaint);
            canvas.restore();
        } else {
            super.onDraw(canvas);
        }
    }

    public void setSweepAngle(final int angle) {
        int SWEEP_ANIMATION_DURATION = 300;
        if (sweepAnimator != null) {
            // Ending a running animation jumps it to its own target, so the new animation starts
            // from that angle.
            sweepAnimator.end();
        }
        sweepAnimator = ValueAnimator.ofFloat(sweepAngle, angle);
        sweepAnimator.setDuration(SWEEP_ANIMATION_DURATION);
        sweepAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(final ValueAnimator animation) {
                updateSweepAngle((Float) animation.getAnimatedValue());
            }
        });

        sweepAnimator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(final Animator animation) {
                super.onAnimationEnd(animation);
                // Writes the exact target once more when the animation ends, including when end()
                // cuts it short.
                updateSweepAngle(angle);
            }
        });

        sweepAnimator.start();
    }

    public void setSweepAngleNow(float angle) {
        if (sweepAnimator != null) {
            // end() fires the old end listener, which writes the old target; the assignment below
            // then overrides it.
            sweepAnimator.end();
            sweepAnimator = null;
        }
        sweepAngle = angle;
        invalidate();
    }

    public final void updateSweepAngle(float angle) {
        this.sweepAngle = angle;
        invalidate();
    }

    public float getSweepAngle() {
        return this.sweepAngle;
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        this.viewWidth = w;
        this.viewHeight = h;
    }

    public void cancelAnimation() {
        if (sweepAnimator != null) {
            sweepAnimator.end();
            sweepAnimator = null;
        }
    }

    public abstract int getSmallArcColor();

    public abstract int getbigArcColor();
}
