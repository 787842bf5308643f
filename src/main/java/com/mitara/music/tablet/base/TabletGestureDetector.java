/*
 * Turns raw motion events into two signals for a GestureListener. A mouse button click is reported
 * on release, using the event copied at press. A two-finger press is reported 50 ms after the
 * first finger goes down, if a second finger went down in the meantime. Both signals are delivered
 * as GestureHandler messages 1 and 0. The detector owns the copied events and recycles each one
 * when the next press replaces it.
 */
package com.mitara.music.tablet.base;

import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;

import app.music.util.Logger;

public class TabletGestureDetector {

    public MotionEvent buttonEvent;
    public MotionEvent downEvent;
    public boolean twoPointerDown;
    /**
     * The handler is created with the field, so it binds to the looper of the thread that
     * constructs the detector.
     */
    public GestureHandler handler = new GestureHandler();

    public boolean onGenericMotion(MotionEvent event) {
        final int action = event.getAction();
        if (action == MotionEvent.ACTION_BUTTON_PRESS) {
            if (buttonEvent != null) {
                buttonEvent.recycle();
                buttonEvent = null;
            }
            buttonEvent = MotionEvent.obtain(event); // obtain after BUTTON_PRESS
        }
        if (action == MotionEvent.ACTION_BUTTON_RELEASE) {
            Logger.log("onGenericMotion ACTION_BUTTON_RELEASE ... ");
            handler.sendEmptyMessage(1);
        }
        return true;
    }

    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        Logger.log("GestureDetector onTouchEvent action:" + action);
        // Masking drops the pointer index: a second finger's action 0x0105 becomes 5, which is
        // ACTION_POINTER_DOWN.
        switch (action & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
            if (downEvent != null) {
                downEvent.recycle();
                downEvent = null;
            }
            downEvent = MotionEvent.obtain(event);
            // Reset for each gesture so that a second finger from an earlier touch does not count.
            twoPointerDown = false;
            handler.sendEmptyMessageDelayed(0, 50); // give a second pointer time to go down
            break;
        case MotionEvent.ACTION_POINTER_DOWN:
            twoPointerDown = true;
            break;
        case MotionEvent.ACTION_UP:
            break;
        }
        return true;
    }

    public class GestureHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:// ACTION_DOWN
                if (listener != null && twoPointerDown) {
                    listener.onTwoPointerDown(downEvent);
                }
                break;
            case 1: // ACTION_BUTTON_RELEASE
                if (listener != null && buttonEvent != null) {
                    // The button state passed is the one captured at press, not at release.
                    listener.onMouseButtonClick(buttonEvent, buttonEvent.getButtonState());
                }
                break;
            }
        }
    }

    public void setGestureListener(GestureListener listener) {
        this.listener = listener;
    }

    public GestureListener listener;

    public interface GestureListener {
        void onMouseButtonClick(MotionEvent event, int buttonState);

        void onTwoPointerDown(MotionEvent event);
    }
}
