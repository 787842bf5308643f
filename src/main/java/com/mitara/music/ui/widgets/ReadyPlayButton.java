/*
 * Image button that, while spinning, draws an extra icon rotated about its centre over its normal
 * content. startSpinning sets the flag and starts an endless linear animator that sweeps 0 to 360
 * degrees every 2000 ms; each update stores the angle and invalidates, and onDraw rotates the
 * canvas by it. onSizeChanged sizes the icon to the whole view and sets the pivot to the centre.
 * release cancels the animator and detaches the icon's callback.
 */
package com.mitara.music.ui.widgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;

import com.mitara.music.R;

public class ReadyPlayButton extends ImageButton {
    public Drawable icon;
    public PaintFlagsDrawFilter drawFilter;
    public boolean spinning;
    public float pivotX;
    public float pivotY;
    public ValueAnimator rotateAnimator;
    public float rotation;

    public ReadyPlayButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initResources();
    }

    /**
     * Static setter called from the animator listener; returns the angle it stored.
     */
    public static float updateRotation(ReadyPlayButton readyPlayButton, float rotation) {
        readyPlayButton.rotation = rotation;
        return rotation;
    }

    /**
     * Only clears the flag, so spinning stops being drawn; the animator keeps running and
     * invalidating until cancelAnimator or release is called.
     */
    public void stopSpinning() {
        this.spinning = false;
        invalidate();
    }

    public final void initResources() {
        icon = getResources().getDrawable(R.drawable.ready_play_play);
        // Adds anti-aliasing and bitmap filtering when drawing, which smooths the edges of the
        // rotated icon.
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    }

    public void startSpinning() {
        spinning = true;
        invalidate();
        // Cancels any earlier animator so that repeated calls don't leave several animators
        // updating the angle.
        cancelAnimator();
        rotateAnimator = ValueAnimator.ofFloat(0.0F, 360.0F);
        rotateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ReadyPlayButton.updateRotation(ReadyPlayButton.this, ((Float) animation
                        .getAnimatedValue()).floatValue());
                invalidate();
            }
        });
        rotateAnimator.setInterpolator(new LinearInterpolator());
        rotateAnimator.setDuration(2000L);
        rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotateAnimator.setRepeatMode(ValueAnimator.RESTART);
        rotateAnimator.start();
    }

    public void release() {
        cancelAnimator();
        if (icon != null) {
            icon.setCallback(null);
        }
    }

    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (spinning) {
            canvas.setDrawFilter(drawFilter);
            canvas.save();
            canvas.rotate(this.rotation, this.pivotX, this.pivotY);
            icon.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * Example: a 96 by 96 view gives icon bounds 0,0,96,96 and a pivot of (48, 48). The icon is
     * always present here because the constructor loads it.
     */
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        icon.setBounds(0, 0, w, h);
        pivotX = (w / 2.0F);
        pivotY = (h / 2.0F);
    }

    public void cancelAnimator() {
        if (this.rotateAnimator != null) {
            this.rotateAnimator.cancel();
            this.rotateAnimator = null;
        }
    }
}
