/*
 * Turns touch, mouse-button and voice input on a view into item clicks, context-menu requests and
 * per-item actions. onTouch feeds every event to both the platform GestureDetector and the
 * TabletGestureDetector, which call back into onLongPress, onMouseButtonClick and
 * onTwoPointerDown. Subclasses supply getPosition, the item under the current touch (negative for
 * none), and onTwoPointerAt. A secondary-button event sets isRightButtonClick so the next
 * ACTION_UP is not taken as a click. Message 1 on the handler clears that flag 100 ms after a
 * context menu opens. ACTION_DOWN records downPoint, which showContextMenu reads, and registers
 * this object with VoiceRecognizer so later commands act on the current position.
 */
package com.mitara.music.tablet.base;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import app.music.util.Logger;
import app.music.util.ViewUtils2;

import com.mitara.music.tablet.voice.VoiceRecognizer;

public abstract class BaseTouchListener extends GestureDetector.SimpleOnGestureListener
        implements View.OnTouchListener, VoiceRecognizer.ShowContextMenuCallBack, View.OnGenericMotionListener, TabletGestureDetector.GestureListener {
    /**
     * Built with this object as its listener, so the SimpleOnGestureListener overrides such as
     * onLongPress receive its callbacks.
     */
    public GestureDetector gestureDetector;
    public Point downPoint;
    public Point rawDownPoint;
    /**
     * While true, onTouch swallows ACTION_UP without reporting an item click.
     */
    public boolean isRightButtonClick = false;
    /**
     * When true, ACTION_DOWN is claimed even if no item lies under the finger.
     */
    public boolean touchConsumed = false; //手势是否消费掉
    public TabletGestureDetector tabletGestureDetector;
    public OnMouseButtonClickListener mouseButtonClickListener;
    public OnVoiceCommandListener voiceCommandListener;
    public OnItemClickListener itemClickListener;
    public View view;
    /**
     * Bound to the looper of the constructing thread; message 1 is the delayed reset of
     * isRightButtonClick.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
               isRightButtonClick = false;
            }
        }
    };

    public BaseTouchListener(Context context, int viewId) {
        gestureDetector = new GestureDetector(context, this);
        tabletGestureDetector = new TabletGestureDetector();
        tabletGestureDetector.setGestureListener(this);
       Logger.log("BaseTouchListener "+clickTimeout);
    }

    public BaseTouchListener(Context context, int viewId, View view) {
        this(context, viewId);
        this.view = view;
    }

    @Override
    public boolean onGenericMotion(View v, MotionEvent event) {
        // Any pending reset is dropped first, so a delayed message from an earlier menu cannot
        // clear the flag just set.
        if (MotionEvent.BUTTON_SECONDARY == event.getActionButton()) {
            handler.removeMessages(1);
            isRightButtonClick = true;
        }
        // Only button press and release reach the tablet detector; hover and scroll events do not.
        if (event.getAction() == MotionEvent.ACTION_BUTTON_PRESS || event.getAction() == MotionEvent.ACTION_BUTTON_RELEASE) {
            tabletGestureDetector.onGenericMotion(event);
        }
        Logger.log("BaseTouchListener onGenericMotion mIsRightButtonClick:" + isRightButtonClick);
        // Returning false leaves the view free to handle the generic event too.
        return false;
    }

    @Override
    public void onMouseButtonClick(MotionEvent e, int mouseButton) {
        Logger.log("BaseTouchListener onMouseButtonClick ... ");
        boolean handled = ViewUtils2.handleTouch(e);
        // A menu opens when ViewUtils2.handleTouch reports the event handled or the button is the
        // secondary one, and the view's enabled state is set to that handled result first.
        if (handled || mouseButton == MotionEvent.BUTTON_SECONDARY) {
            if (mouseButtonClickListener != null) {
                ViewUtils2.setViewEnabled(view, handled);
                mouseButtonClickListener.showContextMenu(view, e.getX(), e.getY());
            }
            handler.removeMessages(1);
            // Keeps isRightButtonClick set for another 100 ms before message 1 clears it.
            handler.sendEmptyMessageDelayed(1, 100);
        }
    }

    @Override
    public void onTwoPointerDown(MotionEvent e) {
        Logger.log("BaseTouchListener onTwoPointerDown ... ");
        onTwoPointerAt((int) e.getX(), (int) e.getY());
    }

    @Override
    public void onLongPress(MotionEvent e) {
        // A null downPoint means onTouch has seen no ACTION_DOWN yet.
        if (downPoint == null) {
            return;
        }
        // long presses from a mouse are ignored here
        if (e.getSource() != InputDevice.SOURCE_MOUSE) {
            if (mouseButtonClickListener != null) {
                ViewUtils2.setViewEnabled(view, true);
                mouseButtonClickListener.showContextMenu(view,  e.getX(), e.getY());
            }
            handler.removeMessages(1);
            handler.sendEmptyMessageDelayed(1, 100);
        }
    }

    @Override
    public void showContextMenu() {
        Logger.log("BaseTouchListener showContextMenu ... ");
        if (mouseButtonClickListener != null) {
            // Expects onTouch to have recorded downPoint before this is called.
            mouseButtonClickListener.showContextMenu(view, downPoint.x, downPoint.y);
        } else {
            // With no listener yet, the request is retried once after 800 ms and dropped if still
            // unset; downPoint is read at run time, so a newer touch moves the menu.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mouseButtonClickListener != null) {
                        mouseButtonClickListener.showContextMenu(view, downPoint.x, downPoint.y);
                    }
                }
            }, 800);
        }

    }

    @Override
    public boolean onTouch(View v, MotionEvent e) {
        Logger.log("BaseTouchListener onTouch Action:" + e.getAction());
        // Both detectors see every event before the switch, so gesture callbacks fire whatever
        // this method returns.
        gestureDetector.onTouchEvent(e);
        tabletGestureDetector.onTouchEvent(e);
        switch (e.getAction()) {
        case MotionEvent.ACTION_DOWN:
            downPoint = new Point((int) e.getX(), (int) e.getY());
            rawDownPoint = new Point((int) e.getRawX(), (int) e.getRawY());
            VoiceRecognizer.setCallBack(this);
            Logger.log("BaseTouchListener onTouch DOWN pos:" + getPosition());
            // Returning false here, with no item and nothing consumed, declines the gesture, and
            // the view may not deliver its later events.
            return touchConsumed || getPosition() >= 0;
        case MotionEvent.ACTION_UP:
            long downTime = e.getDownTime();
            long time = e.getEventTime() - downTime;
            int pos = getPosition();
            Logger.log("BaseTouchListener onTouch UP pos:" + pos + " mIsRightButtonClick:" + isRightButtonClick + " time:" + time);
            // For example, down at 1000 ms and up at 1900 ms gives 900, a click only if
            // clickTimeout exceeds 900.
            boolean isTimeout = time > clickTimeout;
            if (pos < 0 || isTimeout || isRightButtonClick) {
                return true;
            }
            if (itemClickListener != null && downPoint != null) {
                Point upPoint = new Point((int) e.getX(), (int) e.getY());
                Logger.log("BaseTouchListener onTouch UP " + downPoint + " : " + upPoint);
                // Both axes must move under 2 px: down (100,50) and up (101,51) is a click, while
                // up (102,50) has dx 2 and is not.
                int minMovedX = 2;
                int minMovedY = 2;
                if (Math.abs(downPoint.x - upPoint.x) < minMovedX && Math.abs(downPoint.y - upPoint.y) < minMovedY) {
                    itemClickListener.onItemClick(pos);
                    return true;
                }
            }
        // An ACTION_UP that fired no click falls through to here and ends up returning false.
        case MotionEvent.ACTION_MOVE:
        	break;
        case MotionEvent.ACTION_CANCEL:
        	break;
        }
        return false;
    }

    /**
     * Negative means no item; onTouch and onCommand both stop on it.
     */
    public abstract int getPosition();

    public void setOnMouseButtonClickListener(OnMouseButtonClickListener listener) {
        mouseButtonClickListener = listener;
    }

    public void setOnVoiceCommandListener(OnVoiceCommandListener listener) {
        voiceCommandListener = listener;
    }

    /**
     * Receives the two-pointer down position truncated to integers.
     */
    public abstract void onTwoPointerAt(int x, int y);

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(int pos);
    }

    @Override
    public void onCommand(int command) {
        // Each known command code calls one listener method for the current position; other codes,
        // a negative position or no listener do nothing.
        int pos = getPosition();
        Logger.log("BaseTouchListener onCommand commandIndex:" + command + " pos:" + pos);
        if (pos < 0) {
            return;
        }
        if (voiceCommandListener != null) {
            switch (command) {
            case 101:
                voiceCommandListener.addToPlaylist(pos);
                break;
            case 103:
                voiceCommandListener.addToPlayqueue(pos);
                break;
            case 104:
                voiceCommandListener.collect(pos);
                break;
            case 105:
                voiceCommandListener.unCollect(pos);
                break;
            case 102:
                voiceCommandListener.share(pos);
                break;
            case 107:
                voiceCommandListener.delete(pos);
                break;
            case 106:
                voiceCommandListener.download(pos);
                break;
            default:
                break;
            }
        }
    }

    /**
     * Sum of the system tap and long-press timeouts, fixed once at class load.
     */
    public static final long clickTimeout = ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout();

}
