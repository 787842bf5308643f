package com.mitara.music.ui.widgets;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

/**
 * Button that, after a long press, calls the RepeatListener every repeatInterval ms while held. It
 * calls once more with count -1 when released by touch or by the center or enter key.
 */
public class RepeatingImageButton extends ImageButton {
    public long repeatInterval = 500L;
    public RepeatListener repeatListener;
    public long pressStartTime;
    public int repeatCount;
    /**
     * Reposts itself only while the button is still pressed, so repeats stop once the press ends.
     */
    public final Runnable repeatRunnable = new Runnable() {

        @Override
        public void run() {
            RepeatingImageButton.fireRepeat(RepeatingImageButton.this, false);
            if (RepeatingImageButton.this.isPressed()) {
                RepeatingImageButton.this.postDelayed(repeatRunnable, RepeatingImageButton.this.repeatInterval);
            }
        }
    };

    public static void fireRepeat(RepeatingImageButton repeatingImageButton,
            boolean paramBoolean) {
        repeatingImageButton.dispatchRepeat(paramBoolean);
    }

    public static long getRepeatInterval(RepeatingImageButton repeatingImageButton) {
        return repeatingImageButton.repeatInterval;
    }

    public RepeatingImageButton(Context paramContext) {
        this(paramContext, null);
    }

    public RepeatingImageButton(Context paramContext, AttributeSet paramAttributeSet) {
        this(paramContext, paramAttributeSet, android.R.attr.imageButtonStyle);
    }

    public RepeatingImageButton(Context paramContext, AttributeSet paramAttributeSet, int paramInt) {
        super(paramContext, paramAttributeSet, paramInt);
        setFocusable(true);
        setLongClickable(true);
    }

    /**
     * The interval is in ms and defaults to 500. With 500 and a 1.6 s hold, repeats come at about
     * 0, 500, 1000 and 1500 ms with counts 0 to 3, followed by -1 on release.
     */
    public void setRepeatListener(RepeatListener paramRepeatListener, long paramLong) {
        this.repeatListener = paramRepeatListener;
        this.repeatInterval = paramLong;
    }

    @Override
    public boolean onKeyDown(int paramInt, KeyEvent paramKeyEvent) {
        switch (paramInt) {
            default:
                return super.onKeyDown(paramInt, paramKeyEvent);
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                // Consumed after super handles it, so these keys do not reach the parent.
                super.onKeyDown(paramInt, paramKeyEvent);
                return true;
        }
    }

    @Override
    public boolean onKeyUp(int paramInt, KeyEvent paramKeyEvent) {
        switch (paramInt) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
            removeCallbacks(this.repeatRunnable);
            // pressStartTime is 0 when no long press began, so a short press sends no final
            // repeat.
            if (this.pressStartTime != 0L) {
                dispatchRepeat(true);
                this.pressStartTime = 0L;
            }
        }
        return super.onKeyUp(paramInt, paramKeyEvent);
    }

    @Override
    public boolean onTouchEvent(MotionEvent paramMotionEvent) {
        if (paramMotionEvent.getAction() == MotionEvent.ACTION_UP) {
            removeCallbacks(this.repeatRunnable);
            if (this.pressStartTime != 0L) {
                dispatchRepeat(true);
                this.pressStartTime = 0L;
            }
        }
        return super.onTouchEvent(paramMotionEvent);
    }

    @Override
    public boolean performLongClick() {
        // Starts the repeat sequence, and the first repeat is posted at once. Returning true
        // consumes the long click.
        this.pressStartTime = SystemClock.elapsedRealtime();
        this.repeatCount = 0;
        post(this.repeatRunnable);
        return true;
    }

    public final void dispatchRepeat(boolean paramBoolean) {
        long l = SystemClock.elapsedRealtime();
        if (this.repeatListener != null) {
            // Time since the long press began, measured with elapsedRealtime.
            long temp = l - this.pressStartTime;
            int i;
            if (paramBoolean) {
                i = -1;
            } else {
                // Post-increment, so the first repeat reports 0.
                i = repeatCount++;
            }
            this.repeatListener.onRepeat(this, temp, i);
        }
    }

    public static abstract interface RepeatListener {
        public abstract void onRepeat(View paramView, long paramLong, int paramInt);
    }
}
