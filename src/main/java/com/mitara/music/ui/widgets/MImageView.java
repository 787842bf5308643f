/*
 * Spins the image around its centre like a record. play starts an endless linear rotation of one
 * turn per 14 seconds, resuming from the current angle, and pause cancels it. An optional partner
 * view set by playWith gets a small fast wobble while the image spins. Touching the view pauses
 * the spin and lets the finger turn it by the change in angle about the centre. Lifting the finger
 * resumes the spin only if the TouchListener's onDown returned true when the touch paused it.
 */
package com.mitara.music.ui.widgets;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

public class MImageView extends ImageView {

    private int width; // The width of control
    private double startAngle = 0; // The angle rotating start

    private int centerPointX; // The center point x of control
    private int centerPointY; // The center point y of control

    /**
     * Set true by the first touch-down and never cleared, so onUp only acts after a down.
     */
    private boolean isPause; // Whether pause play animation

    private ObjectAnimator valueAnimator;
    /**
     * True from touch-down until touch-up or reset.
     */
    private boolean fromTouchPause = false;

    /**
     * Window position of the unrotated view, measured once on the first touch.
     */
    private int[] locations;
    private int height;
    /**
     * Holds what the listener returned from onDown at the last notified pause; play calls
     * listener.onUp and clears it when true.
     */
    private boolean isPaused;
    private View friendView;
    private ObjectAnimator friendViewAnimator;
    public TouchListener listener;

    public MImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTouchListener(TouchListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;
        // The pivot and the centre used by getAngle are the same point, so the view turns around
        // where finger angles are measured.
        centerPointX = width / 2;
        centerPointY = height / 2;
        setPivotX(centerPointX);
        setPivotY(centerPointY);
    }

    /**
     * Play animation
     */
    private void playAnimation() {
        // A second play while spinning keeps the running animator instead of restarting it.
        if (valueAnimator != null && valueAnimator.isRunning()) {
            return;
        }

        if (friendViewAnimator != null) {
            friendViewAnimator.cancel();
            friendViewAnimator = null;
        }

        if (friendView != null) {
            if (friendView.getVisibility() != View.VISIBLE) {
                friendView.setVisibility(View.VISIBLE);
            }
            // Wobbles the partner view between 0 and 2.6 degrees, restarting every 100 ms.
            friendViewAnimator = ObjectAnimator.ofFloat(friendView, "rotation", new float[] {
                    0F, 2.6f });
            friendViewAnimator.setDuration(100);
            friendViewAnimator.setRepeatCount(ValueAnimator.INFINITE);
            friendViewAnimator.setRepeatMode(ValueAnimator.RESTART);
            friendViewAnimator.start();
        }
        PropertyValuesHolder pvhRotation = PropertyValuesHolder.ofFloat(View.ROTATION, 0F, 360F);
        valueAnimator = ObjectAnimator.ofPropertyValuesHolder(this, pvhRotation);
        valueAnimator.setInterpolator(new LinearInterpolator());// Interpolator constant speed
        valueAnimator.setDuration(14000);
        valueAnimator.setRepeatCount(ValueAnimator.INFINITE);// 无限循环
        valueAnimator.setRepeatMode(ValueAnimator.RESTART);// RESTART
        // Maps the current rotation, folded into 0 to 360 and cut to whole degrees, to a time in
        // the 14-second cycle. For example, -90 becomes 270, and 270 * 14000 / 360 = 10500 ms, so
        // the spin continues from where it stopped.
        long currentPlayTime = (long) (((getRotation() % 360F) + 360F) % 360F) * 14000L / 360L;
        valueAnimator.start();
        valueAnimator.setCurrentPlayTime(currentPlayTime);

    }

    public void reset() {
        // Passing true stops the animators without calling listener.onDown.
        pause(true);
        mFloat = 0;
        isPaused = false;
        fromTouchPause = false;
    }

    public void play() {
        playAnimation();

        if (listener != null && isPaused) {
            listener.onUp();
            isPaused = false;
        }
    }

    public boolean isTouchPaused() {
        return isPaused;
    }

    /**
     * Pause animation
     */
    public void pause() {
        pause(false);
    }

    /**
     * Animators are dropped after cancelling so the next playAnimation builds fresh ones from the
     * current rotation.
     */
    public void pause(boolean clearInfo) {
        if (valueAnimator != null) {
            valueAnimator.cancel();
            valueAnimator = null;
        }
        if (friendViewAnimator != null) {
            friendViewAnimator.cancel();
            friendViewAnimator = null;
        }
        if (listener != null && !clearInfo) {
            isPaused = listener.onDown();
        }
    }

    protected float mFloat;

    public static void D(String msg) {
        Log.d("View", msg);
    }

    public boolean isFromTouchPause() {
        return fromTouchPause;
    }

    public void playWith(View view) {
        this.friendView = view;
    }

    /**
     * Returns the finger's angle in degrees from 0 to 360, counterclockwise from the right, with y
     * flipped to point up. For x = -1, y = -1, asin gives -45, so case 3 returns 180 + 45 = 225.
     * At the exact centre the previous angle is returned, so the move adds no rotation.
     */
    private double getAngle(double xTouch, double yTouch) {
        double x = xTouch - centerPointX;
        double y = -yTouch + centerPointY;
        if (x == 0 && y == 0) {
            return startAngle;
        }
        switch (getQuadrant(x, y)) {
        case 1:
            return Math.asin(y / Math.hypot(x, y)) * 180 / Math.PI;
        case 2:
        case 3:
            return 180 - Math.asin(y / Math.hypot(x, y)) * 180 / Math.PI;
        case 4:
            return 360 + Math.asin(y / Math.hypot(x, y)) * 180 / Math.PI;
        default:
            return 0;
        }
    }

    private static int getQuadrant(double x, double y) {
        if (x >= 0) {
            return y >= 0 ? 1 : 4;
        } else {
            return y >= 0 ? 2 : 3;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (locations == null) {
            float rotation = getRotation();
            // Rotation is removed while measuring so the window position is that of the unrotated
            // view.
            setRotation(0);

            locations = new int[2];
            getLocationInWindow(locations);

            setRotation(rotation);
        }
        int xTouch = (int) (event.getRawX() - locations[0]);
        int yTouch = (int) (event.getRawY() - locations[1]);
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            onDown();

            // Gets the starting point angle
            double bTouched = getAngle(xTouch, yTouch);
            startAngle = bTouched;
            break;
        case MotionEvent.ACTION_MOVE:
            double a = getAngle(xTouch, yTouch);
            // Screen rotation grows clockwise while the measured angle grows counterclockwise, so
            // old minus new turns the view along with the finger.
            float angle = (float) (startAngle - a);
            setRotation(getRotation() + angle);
            startAngle = a;
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            onUp();
            break;
        }
        // Consuming every event keeps MOVE and UP events coming to this view.
        return true;
    }

    public interface TouchListener {
        public void onSingleTap();

        public boolean onDown();

        public void onUp();
    }

 
    private void onUp() {
        if (isPause) {
            D("up");
            // Resumes only when the listener's onDown agreed that this touch paused a spin to be
            // undone.
            if (isPaused) {
                play();
            }
        }

        fromTouchPause = false;
    }

    private void onDown() {
        D("down");
        fromTouchPause = true;
        isPause = true;
        pause();

    }

}
