/*
 * A SeekBar that accepts only drags starting near the thumb: a press whose progress, computed from
 * the touch x, falls outside the thumb's reach is refused, and an accepted press asks the parent
 * not to intercept the gesture. It also offers an animated progress change and a way to cancel a
 * drag.
 */
package com.mitara.music.ui.widgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.LinearInterpolator;
import android.widget.SeekBar;

public class NoClickSeekBar extends SeekBar {

    /**
     * Set on each ACTION_DOWN and reused for the parent-intercept request on every later event of
     * the gesture.
     */
    public boolean touchAccepted = false;
    public MotionEvent cancelEvent;

    public NoClickSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // One reusable cancel event per instance, fed back into onTouchEvent by sendCancelEvent.
        cancelEvent = MotionEvent.obtain(
                0, 0,
                MotionEvent.ACTION_CANCEL,
                0.f, 0.f, 0.f, 0.f, 0, 0.f, 0.f, 0, 0);
    }

    public NoClickSeekBar(Context context) {
        super(context);
    }

    public void sendCancelEvent() {
        onTouchEvent(cancelEvent);
    }

    /**
     * Maps x onto 0..max across the padded track: width 300, padding 10 each side, x 150 and max
     * 100 give 140 / 280 * 100 = 50.
     */
    public final float touchToProgress(MotionEvent e) {
        final int w = getWidth();
        final int paddingLeft = getPaddingLeft();
        final int paddingRight = getPaddingRight();
        final int x = (int) e.getX();

        float progress = 0;
        if (x < paddingLeft) {
            progress = 0.0f;
        } else if (x > w - paddingRight) {
            progress = 1.0f;
        } else {
            progress = (float)(x - paddingLeft) / (float)(w - paddingLeft - paddingRight);
        }

        return 0 + progress * getMax();
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        int action = e.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            float p = touchToProgress(e);
            int px = getProgress();
            // A press is accepted when its progress lies within h of the current progress, e.g.
            // progress 50 with h 20 accepts 30..70.
            int h = getThumbOffset() + getThumb().getIntrinsicWidth() / 2;
            if (p > px + h || p < px - h) {
                touchAccepted = false;
                return false;
            } else {
                touchAccepted = true;
            }
        }

        getParent().requestDisallowInterceptTouchEvent(touchAccepted);
        return super.onTouchEvent(e);
    }

    /**
     * Animates linearly from the current progress to nextProgress over 500 ms, calling setProgress
     * on each frame.
     */
    public void setProgressWithAnimation(int nextProgress) {
        ValueAnimator progressAnimation = ValueAnimator.ofInt(getProgress(), nextProgress);
        progressAnimation.setDuration(500);
        progressAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int animProgress = (Integer)animation.getAnimatedValue();
                setProgress(animProgress);
            }
        });
        progressAnimation.setInterpolator(new LinearInterpolator());
        progressAnimation.start();
    }
}
