/*
 * Image button that, after a long press, keeps notifying a RepeatListener until it is released by
 * touch or by the centre or enter key. performLongClick records the start time, resets the
 * counter, and posts a runnable that reports and then reposts itself every repeatInterval ms while
 * the button stays pressed. Each report carries the time held so far and a count starting at 0. On
 * release, the pending runnable is removed and one final report is sent with count -1.
 */
package com.mitara.music.ui.widgets;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

public class RepeatingImageButton extends ImageButton {
    public long repeatInterval = 500L;
    public RepeatListener repeatListener;
    public long pressStartTime;
    public int repeatCount;
    /**
     * Reposts only while the button is still pressed, so the loop also stops on its own if the
     * press state is lost without an up event.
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
            boolean released) {
        repeatingImageButton.dispatchRepeat(released);
    }

    public static long getRepeatInterval(RepeatingImageButton repeatingImageButton) {
        return repeatingImageButton.repeatInterval;
    }

    public RepeatingImageButton(Context context) {
        this(context, null);
    }

    public RepeatingImageButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.imageButtonStyle);
    }

    public RepeatingImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setFocusable(true);
        setLongClickable(true);
    }

    /**
     * The interval is in milliseconds, the same unit postDelayed and elapsedRealtime use; the
     * default is 500.
     */
    public void setRepeatListener(RepeatListener listener, long interval) {
        this.repeatListener = listener;
        this.repeatInterval = interval;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            default:
                return super.onKeyDown(keyCode, event);
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                super.onKeyDown(keyCode, event);
                return true;
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Falls through to super for every key. Only centre and enter stop the repeat, and a final
        // report is sent only if a long press set pressStartTime, so a short press sends none.
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
            removeCallbacks(this.repeatRunnable);
            if (this.pressStartTime != 0L) {
                dispatchRepeat(true);
                this.pressStartTime = 0L;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Same release handling as onKeyUp, for touch; super still handles the event afterwards.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            removeCallbacks(this.repeatRunnable);
            if (this.pressStartTime != 0L) {
                dispatchRepeat(true);
                this.pressStartTime = 0L;
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performLongClick() {
        // Returning true marks the long click as handled, so the framework does not also perform a
        // normal click on release.
        this.pressStartTime = SystemClock.elapsedRealtime();
        this.repeatCount = 0;
        post(this.repeatRunnable);
        return true;
    }

    /**
     * Example: a press starting at 1000, now 2500, on the third tick gives duration 1500 and count
     * 2; a release call gives count -1 and leaves repeatCount unchanged. With no listener, nothing
     * is reported and the counter does not advance.
     */
    public final void dispatchRepeat(boolean released) {
        long now = SystemClock.elapsedRealtime();
        if (this.repeatListener != null) {
            long duration = now - this.pressStartTime;
            int count;
            if (released) {
                count = -1;
            } else {
                count = repeatCount++;
            }
            this.repeatListener.onRepeat(this, duration, count);
        }
    }

    public static abstract interface RepeatListener {
        public abstract void onRepeat(View v, long duration, int repeatCount);
    }
}
