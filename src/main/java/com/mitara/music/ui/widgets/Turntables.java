/*
 * Shows a record image that the user can turn by dragging around its center or throw with a fling,
 * and that spins on its own while in the playing state, with a needle drawn on top. onTouchEvent
 * accepts a down only in the ring between 22 pixels and mInnerRadius, then feeds a GestureDetector
 * whose listener calls actionDown, actionMove and fling. These update mRotation and the timing
 * fields that the velocity math reads, and report to one TouchListener. mCurrentState decides
 * whether a finished fling ends in play() or a full stop, and a new overlay image fades in before
 * becoming the record image.
 */
package com.mitara.music.ui.widgets;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import app.music.util.Logger;
import app.music.util.SettingsUtils;
import app.music.util.SimpleAnimatorListener;

import com.mitara.music.R;

import java.lang.reflect.Field;

public class Turntables extends ImageView {

    /**
     * Receives down, rotate, up, fling-end and tap callbacks; every call site checks it for null.
     */
    public TouchListener touchListener;
    public boolean inTouchMode;
    public Animator alphaAnimator;
    /**
     * Center of the view in pixels, set in onSizeChanged; all touch angles and distances are
     * measured from it.
     */
    public float mCenterPointX;
    public float mCenterPointY;
    /**
     * Finger angle at the previous move, in degrees counterclockwise from the positive x axis,
     * range [0, 360).
     */
    public float mLastTouchAngle;
    public boolean mAutoRotating = false;
    /**
     * Milliseconds per full turn while auto-rotating; setSpeedMode switches it between 1800 and
     * 15500.
     */
    public int mRotationPeriod = 1800;
    /**
     * Degrees per second derived from the period: 360 * 1000 / 1800 = 200; with 15500 it is about
     * 23.2. It must be recomputed whenever mRotationPeriod changes.
     */
    public float mRotationSpeed = (360f * 1000 / mRotationPeriod);
    public Drawable mNeedleDrawable;
    public Drawable overlayDrawable;
    /**
     * 0 to 255, driven by the fade animator and applied to the overlay on each draw.
     */
    public int overlayAlpha;
    /**
     * Needle rotation in degrees; the animator started by play cycles it between 0 and 2.6.
     */
    public float mNeedleAngle;

    /**
     * Time of the last auto-rotate step, so each frame turns by the time elapsed since the
     * previous one.
     */
    public long mLastRotateTime;
    /**
     * Timestamps of the two latest rotation samples; their difference is the interval that
     * mRotationDelta covers.
     */
    public long mDownTime, mLastMoveTime;
    public float mRotationDelta;

    /**
     * Outer limit for accepted touch-downs, 85% of the half width.
     */
    public int mInnerRadius;
    public Animator mFlingAnimator;
    /**
     * Fling length in ms; reset to 1500 whenever no fling is running, and passed to onUp.
     */
    public long mFlingDuration;
    /**
     * Set once per fling after 70% of its duration so onReadyToEnd fires only once from the
     * animator.
     */
    public boolean mReadyToEnd;
    /**
     * Record angle in degrees as used by canvas.rotate, kept within (-360, 360) by rotateByAmount.
     */
    public float mRotation;
    // true while a fling animation drives the rotation
    public boolean mIgnoreTouch;
    /**
     * Repeating needle animator started by play and cancelled by stopAutoRotate.
     */
    public ValueAnimator autoRotateAnimator;
    public boolean hideBackground = false;
    public int overlayResId;

    /**
     * Delay after a down before longPressRunnable starts tracking a finger that is held still.
     */
    public static final int TAP_TIMEOUT = ViewConfiguration.getTapTimeout();

    public GestureDetector mGestureDetector;

    public interface TouchListener {
        void onDown();

        void onRotate(float velocity);

        void onUp(boolean go2Speaker, long flingDuration);

        boolean isTouchable();

        void onReadyToEnd(boolean go2Speaker, int duration);

        void onFlingEnd(boolean isSpeaker);

        void onTurntableSingleTap();
    }

    public Turntables(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Long press is disabled because longPressRunnable handles a held finger instead.
        mGestureDetector = new GestureDetector(getContext(), new TurntableGestureListener(), new Handler(Looper.getMainLooper()));
        mGestureDetector.setIsLongpressEnabled(false);
        mNeedleDrawable = getResources().getDrawable(R.drawable.needle);
        // Sets the record image at once, since onDraw rotates and draws getDrawable() and needs
        // one.
        updateImageResource();
    }

    /**
     * Turns detector callbacks into rotation tracking: the first scroll, or a hold of TAP_TIMEOUT
     * without a tap, starts tracking; later scrolls turn the record; a fling hands over to the
     * fling animator.
     */
    public class TurntableGestureListener extends GestureDetector.SimpleOnGestureListener {

        public volatile boolean scrolling = false;
        public volatile MotionEvent downEvent;
        public volatile boolean tapReady = true;

        @Override
        public boolean onDown(MotionEvent e) {
            scrolling = false;
            if (downEvent != null) {
                downEvent.recycle();
            }
            // Copies the event because the framework may reuse the one passed in; the previous
            // copy is recycled first.
            downEvent = MotionEvent.obtain(e);
            // If neither a tap nor a scroll removes it in time, the runnable grabs the record at
            // the down point.
            postDelayed(longPressRunnable, TAP_TIMEOUT);
            tapReady = false;
            return super.onDown(e);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Sums both axis speeds and scales them down, e.g. vx 2000 and vy -400 give (2000 +
            // 400) / 40 = 60.
            float speed = (Math.abs(velocityX) + Math.abs(velocityY)) / 40;
            fling(speed);
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (!scrolling) {
                // Tracking starts at the current point e2, not the down point; the pending hold
                // runnable is dropped so it cannot start tracking a second time.
                removeCallbacks(longPressRunnable);
                actionDown(e2);
                scrolling = true;
            } else {
                actionMove(e2);
            }
            return false;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Marks the tap as seen so a runnable that still runs does nothing.
            tapReady = true;
            removeCallbacks(longPressRunnable);
            if (Turntables.this.touchListener != null) {
                Turntables.this.touchListener.onTurntableSingleTap();
            }
            return false;
        }

        public Runnable longPressRunnable = new Runnable() {
            @Override
            public void run() {
                // Acts only on the copied down event and only if no tap ended the gesture first.
                if (downEvent.getAction() == MotionEvent.ACTION_DOWN && !tapReady) {
                    actionDown(downEvent);
                    scrolling = true;
                }
                // Also drops any duplicate posting of this runnable.
                removeCallbacks(this);
                tapReady = true;
            }
        };
    }

    /**
     * Shifts the sample window: the previous move time becomes mDownTime, so mLastMoveTime -
     * mDownTime is the gap between the last two samples and angle is the change across that gap.
     */
    public final void updateRotationAt(float angle, long time) {
        mDownTime = mLastMoveTime;
        mLastMoveTime = time;
        mRotationDelta = angle;
    }

    private void actionDown(MotionEvent event) {
        // Stops a running fling, auto-rotation and any pending auto-rotate start so the record
        // halts under the finger.
        resetTouchState();
        // Equal times make getVelocity return 0 until a move arrives.
        mDownTime = mLastMoveTime = SystemClock.elapsedRealtime();
        mRotationDelta = 0;
        final float x = event.getX();
        final float y = event.getY();
        final PointF pt = new PointF(x, y);
        mLastTouchAngle = angleOfPoint(pt);
        // Baseline for dispatchRotate, so the first reported speed measures change from this
        // point.
        mLastRotation = mRotation;
        dispatchDown();
    }

    private void actionMove(MotionEvent event) {
        final float x = event.getX();
        final float y = event.getY();
        final PointF pt = new PointF(x, y);
        final float angle = angleOfPoint(pt);
        Logger.debug("actionMove x " + x + " y " + y + " angle " + angle);
        // Wraps the step into [-180, 180]: last angle 350 and new angle 10 give -340, corrected to
        // +20.
        float diff = angle - mLastTouchAngle;
        if (diff > 180.0f) {
            diff -= 360.0f;
        } else if (diff < -180.0f) {
            diff += 360.0f;
        }
        // Timing and delta are recorded even when the guard below skips the rotation.
        updateRotationAt(diff, SystemClock.elapsedRealtime());
        // Only rotate away from the center and for moderate angle steps
        if (squaredDistanceFromCenter(pt) > (22 * 22) && Math.abs(diff) < 90.0f) {
            rotateByAmount(diff);
        }
        mLastTouchAngle = angle;
        // Speed is reported even when this move did not turn the record.
        dispatchRotate();
    }


    public final float angleOfPoint(PointF pt) {
        return angleBetween(new PointF(mCenterPointX, mCenterPointY), pt);
    }

    public float mLastRotation;

    /**
     * Reports the signed speed of the rotation change since the previous call, but nothing while
     * mLastRotation is 0; the current angle is always stored as the next baseline.
     */
    public final void dispatchRotate() {
        if (mLastRotation != 0) {
            float speed = computeFlingSpeed(mLastRotation - mRotation);
            if (touchListener != null) {
                touchListener.onRotate(speed);
            }
        }
        mLastRotation = mRotation;
    }

    public final void dispatchDown() {
        if (touchListener != null) {
            touchListener.onDown();
        }
    }

    public final float squaredDistance(PointF pt1, PointF pt2) {
        float diffx = pt1.x - pt2.x;
        float diffy = pt1.y - pt2.y;
        return (diffx * diffx) + (diffy * diffy);
    }

    /**
     * Angle of b seen from a, in degrees counterclockwise from the positive x axis; y is flipped
     * because screen y grows downward. A point right of center gives 0, one above it gives 90, and
     * negative results are shifted into [0, 360).
     */
    public final float angleBetween(PointF a, PointF b) {
        float angle;
        angle = (float) (Math.atan2((a.y - b.y), (b.x - a.x)) * 180 / Math.PI);
        if (angle < 0) {
            angle = angle + 360;
        }
        return angle;
    }

    public final float squaredDistanceFromCenter(PointF point) {
        return squaredDistance(point, new PointF(mCenterPointX, mCenterPointY));
    }

    /**
     * Subtracts because touch angles grow counterclockwise while canvas.rotate turns clockwise for
     * positive values, so the record follows the finger. Java's % keeps the sign, so the result
     * stays within (-360, 360).
     */
    public final void rotateByAmount(float diff) {
        mRotation -= diff;
        mRotation %= 360.0f;
        invalidate();
    }

    /**
     * Strict comparison: a point exactly on radius r counts as outside.
     */
    public final boolean isInsideCircle(float fx, float fy, float cx, float cy, int r) {
        float result = (fx - cx) * (fx - cx) + (fy - cy) * (fy - cy);
        return result < (r * r);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // hideBackground skips ImageView's own drawing; the record is still drawn below.
        if (!hideBackground) {
            super.onDraw(canvas);
        }
        if (mAutoRotating) {
            // Each frame turns by elapsed time times speed: 16 ms at 200 degrees per second gives
            // delta -3.2 and mRotation grows by 3.2. rotateByAmount invalidates, so this keeps
            // redrawing every frame while mAutoRotating is true.
            final long now = SystemClock.elapsedRealtime();
            final float delta = -(now - mLastRotateTime) * mRotationSpeed / 1000.0f;
            rotateByAmount(delta);
            mLastRotateTime = now;
        }

        canvas.save();
        canvas.rotate(mRotation, mCenterPointX, mCenterPointY);
        // Requires an image; the record and overlay share the same rotation about the center.
        getDrawable().setBounds(0, 0, getWidth(), getHeight());
        getDrawable().draw(canvas);
        if (overlayDrawable != null) {
            overlayDrawable.setBounds(0, 0, getWidth(), getHeight());
            overlayDrawable.setAlpha(overlayAlpha);
            overlayDrawable.draw(canvas);
        }
        canvas.restore();

        canvas.save();
        // The needle ignores the record rotation and turns only by its own angle.
        canvas.rotate(mNeedleAngle, mCenterPointX, mCenterPointY);
        mNeedleDrawable.draw(canvas);
        canvas.restore();
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Integer halves, so odd sizes round down; width 400 gives center 200 and inner radius
        // 170.
        mCenterPointX = w / 2;
        mCenterPointY = h / 2;
        mNeedleDrawable.setBounds(0, 0, w, h);
        // Clears fling state left from before the size change.
        mIgnoreTouch = false;
        mFlingDuration = 1500;
        mInnerRadius = (int) (mCenterPointX - 0.15f * mCenterPointX);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int actionMasked = event.getActionMasked();
        Logger.verbose("onTouchEvent pointer count:" + event.getPointerCount() + ",actionMasked:" + actionMasked + ",isMouse:" + event.isFromSource(InputDevice.SOURCE_MOUSE) + "," + "ButtonState:" + event.getButtonState());
        // Mouse right button down do nothing
        if (event.isFromSource(InputDevice.SOURCE_MOUSE) && MotionEvent.BUTTON_SECONDARY == event.getButtonState()) {
            return false;
        }
        // A second finger ends the drag: the listener is told speed 0 and the event is refused; a
        // cancel still closes the gesture.
        if (event.getPointerCount() > 1) {
            if (touchListener != null) {
                touchListener.onRotate(0);
            }
            if (actionMasked == MotionEvent.ACTION_CANCEL) {
                onTouchUp();
            }
            return false;
        }
        if (actionMasked == MotionEvent.ACTION_DOWN) {
            // While a fling runs, the enabled and isTouchable checks are skipped so the user can
            // catch the spinning record.
            if (!mIgnoreTouch) {
                if (!isEnabled()) {
                    return false;
                }
                if (touchListener != null) {
                    if (!touchListener.isTouchable()) {
                        return false;
                    }
                }
            }
        }
        // Downs are accepted only in the ring from 22 pixels to mInnerRadius; refusing the down
        // means the rest of that gesture is not delivered here.
        if (actionMasked == MotionEvent.ACTION_DOWN) {
            float x = event.getX();
            float y = event.getY();
            if (isInsideCircle(x, y, mCenterPointX, mCenterPointY, mInnerRadius)) {
                double radius = Math.sqrt(squaredDistanceFromCenter(new PointF(x, y)));
                if (radius < 22) {
                    return false;
                }
            } else {
                return false;
            }
        }
        // The detector runs before the switch, so on ACTION_UP onFling has already set
        // mIgnoreTouch when onTouchUp reads it.
        mGestureDetector.onTouchEvent(event);
        switch (actionMasked) {
            case MotionEvent.ACTION_DOWN:
                mReadyToEnd = false;
                mIgnoreTouch = false;
                mFlingDuration = 1500;
                inTouchMode = true;
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                onTouchUp();
                break;
        }
        return true;
    }

    @Override
    public boolean hasOverlappingRendering() {
        return false;
    }

    public final void onTouchUp() {
        // Passes whether a fling has started; without one the ready-to-end and fling-end callbacks
        // run at once, otherwise the fling animator's end listener sends them.
        onUp(mIgnoreTouch);
        if (!mIgnoreTouch) {
            dispatchReadyToEnd();
            onFlingComplete();
        }
        inTouchMode = false;
    }

    public final void startAutoRotate() {
        // Starts the clock now so the first frame does not include idle time.
        mLastRotateTime = SystemClock.elapsedRealtime();
        mAutoRotating = true;
        invalidate();
    }

    public final void stopAutoRotate() {
        mAutoRotating = false;
        // Also stops the needle animator; mNeedleAngle keeps its last value.
        if (autoRotateAnimator != null) {
            autoRotateAnimator.cancel();
            autoRotateAnimator = null;
        }
    }

    public void setTouchListener(TouchListener listener) {
        this.touchListener = listener;
    }

    public final void onUp(boolean start) {
        mLastTouchAngle = 0;
        if (touchListener != null) {
            touchListener.onUp(start, mFlingDuration);
        }
    }

    /**
     * The animated value is an angular speed. Duration is 1.5 ms per unit, so begin 400 gives 600
     * ms. A positive begin while playing runs 20% longer through 400, 266.7, 133.3, 0 to -80;
     * while paused it falls to 0. Zero or negative begin moves to getEndValue, the auto-rotate
     * speed.
     */
    public final Animator makeFlingAnimator(float begin) {
        final float end = getEndValue();
        LinearInterpolator linearInterpolator = new LinearInterpolator();
        mFlingDuration = computeFlingDuration(begin);
        float finalValue = 0;
        ValueAnimator anim;
        if (begin > 0) {
            if (mCurrentState == 1) {
                mFlingDuration *= 1.2f;
                anim = ValueAnimator.ofFloat(begin, 2 * begin / 3, begin / 3, 0, -begin * 0.2f);
            } else {
                anim = ValueAnimator.ofFloat(begin, 0);
            }
        } else {
            anim = ValueAnimator.ofFloat(begin, end);
            finalValue = end;
        }
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                Float animatedValue = (Float) animation.getAnimatedValue();
                float value = animatedValue == null ? 0.0f : animatedValue.floatValue();
                // Zero delta plus the new time makes mLastMoveTime - mDownTime the frame interval.
                updateRotationAt(0, SystemClock.elapsedRealtime());
                // Sums previous and current speed over the interval and divides by 1700: speeds
                // 400 and 390 over 16 ms give 790 * 16 / 1700, about 7.4 degrees. A negative speed
                // turns the record the same way as auto-rotation.
                float delta = (mLastVelocity + value) * (mLastMoveTime - mDownTime);
                delta /= 1700;
                Logger.debug("Turntables ... Start animatedValue  : " + value);
                mLastVelocity = value;
                rotateByAmount(delta);
                dispatchRotate();
                long currentPlayTime = animation.getCurrentPlayTime();
                // Fires the ready-to-end callback once, after 70% of the play time.
                if (!mReadyToEnd && ((currentPlayTime > mFlingDuration * 0.7f))) {
                    mReadyToEnd = true;
                    dispatchReadyToEnd();
                }
            }
        });
        anim.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                resetTouchState();
                mIgnoreTouch = false;
                mFlingDuration = 1500;
                onFlingComplete();
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                mReadyToEnd = false;
            }
        });
        anim.setInterpolator(linearInterpolator);
        anim.setDuration(mFlingDuration);
        Logger.debug("makeFlingAnimator begin : " + begin + " end " + finalValue + " duration " + mFlingDuration);
        return anim;
    }

    public final void dispatchReadyToEnd() {
        if (touchListener != null) {
            // Passes whether the record is playing and a fixed 1000.
            touchListener.onReadyToEnd(mCurrentState == 1, 1000);
        }
    }

    public final void onFlingComplete() {
        Logger.debug("Turntables onFlingEnd()");
        if (touchListener != null) {
            touchListener.onFlingEnd(mCurrentState == 1);
        }
        // State is set to 2 first so the guard in play() does not skip restarting auto-rotation.
        if (mCurrentState == 1) {
            mCurrentState = 2;
            play();
        } else {
            resetTouchState();
        }
    }

    public final long computeFlingDuration(float velocity) {
        // Sign is ignored; 400 gives 600.
        return (long) (1.5f * Math.abs(velocity));
    }

    public static int toIntAbs(float f) {
        // Drops the sign, then truncates: -3.7 gives 3.
        return (int) Math.abs(f);
    }

    public boolean isTouching() {
        return inTouchMode;
    }

    /**
     * Converts a rotation change into speed over the latest sample interval after wrapping it into
     * [-180, 180]. With period 1800, diff 10 and interval 20 ms: 1800 * 10 / (360 * 20) * 1000 =
     * 2500. A zero diff returns 0 without reading the interval.
     */
    public final float computeFlingSpeed(float diff) {
        if (diff == 0) {
            return 0;
        } else {
            if (diff < -180) {
                diff += 360.0f;
            } else if (diff > 180) {
                diff -= 360.0f;
            }
        }
        float t = mRotationPeriod * diff;
        t /= (360 * (mLastMoveTime - mDownTime));
        return t * 1000;
    }

    public void setSpeedMode(boolean fast) {
        // Fast gives 200 degrees per second, slow about 23.2; a running auto-rotation picks up the
        // new speed on its next frame.
        mRotationPeriod = fast ? 1800 : 15500;
        mRotationSpeed = (360f * 1000 / mRotationPeriod);
    }

    public void hideBackgroundDrawing() {
        hideBackground = true;
    }

    /**
     * Fades the overlay in from 0 to 255, redrawing each step; at the end the overlay becomes the
     * view's image at full alpha and both overlay fields are cleared.
     */
    private Animator getAlphaAnimator() {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, 255);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (animation.getAnimatedValue() != null) {
                    overlayAlpha = (int) animation.getAnimatedValue();
                }
                invalidate();
            }
        });
        valueAnimator.addListener(new SimpleAnimatorListener() {

            @Override
            public void onAnimationEnd(Animator animation) {
                if (overlayDrawable != null) {
                    overlayDrawable.setAlpha(255);
                    Turntables.this.setImageDrawable(overlayDrawable);
                    overlayDrawable = null;
                    alphaAnimator = null;
                }
            }
        });
        return valueAnimator;
    }

    /**
     * Re-applies the stored state: restarts playback if playing, otherwise stops all motion.
     */
    public void restoreState() {
        if (mCurrentState == 1) {
            play();
        } else {
            resetTouchState();
        }
    }

    /**
     * Ends any fling or drag from outside a touch event: a running fling gets its ready-to-end and
     * fling-end callbacks at once, and a finger still down is cut off with a synthetic cancel.
     */
    public void endTouch() {
        if (mIgnoreTouch) {
            mIgnoreTouch = false;
            dispatchReadyToEnd();
            onFlingComplete();
            inTouchMode = false;
        }
        if (inTouchMode) {
            dispatchCancelEvent((ViewGroup) getParent(), Turntables.this);
        }
        hideBackground = false;
        resetTouchState();
    }

    /**
     * Detaches the current gesture from the parent, then delivers an ACTION_CANCEL at (0, 0)
     * straight to v, which this view routes through onTouchEvent to onTouchUp. Clearing
     * mIgnoreTouch makes onTouchUp take the immediate completion path.
     */
    public final void dispatchCancelEvent(ViewGroup parent, View v) {
        mIgnoreTouch=false;
        clearFirstTouchTarget(parent);
        long now = SystemClock.uptimeMillis();
        MotionEvent cancelEvent = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0, 0, 0);
        cancelEvent.setSource(InputDevice.SOURCE_TOUCHSCREEN);
        v.dispatchTouchEvent(cancelEvent);
        cancelEvent.recycle();
    }

    /**
     * Sets the parent's private mFirstTouchTarget field to null through reflection so the parent
     * stops routing the current gesture to its child; any exception, including from a null parent,
     * is printed and ignored.
     */
    public final void clearFirstTouchTarget(ViewGroup parent) {
        try {
            Class<?> vgClazz = Class.forName("android.view.ViewGroup");
            Field firstTouchTarget = vgClazz.getDeclaredField("mFirstTouchTarget");
            firstTouchTarget.setAccessible(true);
            firstTouchTarget.set(parent, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 1: playing, 2: paused
    public int mCurrentState = 2;
    /**
     * Animated fling speed of the previous frame, summed with the current one in each step.
     */
    public float mLastVelocity = 0;
    /**
     * Posted by play() with a 300 ms delay and removed by resetTouchState.
     */
    public Runnable mAutoRotateRunnable = new Runnable() {
        @Override
        public void run() {
            startAutoRotate();
        }
    };

    public float getCenterPointX() {
        return mCenterPointX;
    }

    public float getCenterPointY() {
        return mCenterPointY;
    }

    public float getCurrentRotation() {
        return mRotation;
    }

    /**
     * Stops all motion: fling, auto-rotation, needle animation and any pending delayed start.
     */
    public void resetTouchState() {
        cancelFlingAnimation();
        stopAutoRotate();
        removeCallbacks(mAutoRotateRunnable);
    }

    public final void cancelFlingAnimation() {
        if (mFlingAnimator != null) {
            if (mFlingAnimator.isRunning()) {
                mFlingAnimator.cancel();
            }
        }
    }

    public float getEndValue() {
        // Negative because negative fling speeds turn the record in the auto-rotate direction.
        return -mRotationSpeed;
    }

    /**
     * Averages detector speed with the last sampled angular velocity: speed 60 and velocity 250
     * give (60 + 250) / 2 = 155, negated if the velocity is negative. Setting mIgnoreTouch marks
     * the gesture as handed to the animator.
     */
    public final void fling(float begin) {
        mIgnoreTouch = true;
        mAutoRotating = false;
        float velocity = getVelocity();
        begin = begin + Math.abs(velocity);
        begin = begin / 2;
        if (velocity < 0) {
            begin = -begin;
        }
        mLastVelocity = begin;
        Logger.debug("TurntablesV ... mLastVelocity " + mLastVelocity);
        mFlingAnimator = makeFlingAnimator(mLastVelocity);
        mFlingAnimator.start();
    }

    /**
     * Degrees per second over the latest sample interval, 0 when no time has passed, clamped to
     * plus or minus 1000; 5 degrees in 20 ms gives 250.
     */
    private float getVelocity() {
        float v = 0;
        if (mDownTime != mLastMoveTime) {
            v = (mRotationDelta / (mLastMoveTime - mDownTime)) * 1000;
        }

        if (v > 1000) {
            v = 1000;
        } else if (v < -1000) {
            v = -1000;
        }
        return v;
    }

    public void pause() {
        Logger.debug("Turntables pause()");
        // Drops the parent's touch target before stopping, so a finger still down no longer
        // reaches this view.
        clearFirstTouchTarget((ViewGroup) getParent());
        resetTouchState();
        mCurrentState = 2;
    }

    public void play() {
        Logger.debug("Turntables play()");
        // Skips the restart when already playing and spinning.
        if (!(mCurrentState == 1 && mAutoRotating)) {
            resetTouchState();
            // The record starts turning 300 ms later, while the needle animator below starts at
            // once.
            postDelayed(mAutoRotateRunnable, 300);
            if (autoRotateAnimator != null) {
                autoRotateAnimator.cancel();
                autoRotateAnimator = null;
            }
            // Needle jitter: 0 to 2.6 degrees every 100 ms, restarting until stopAutoRotate
            // cancels it.
            autoRotateAnimator = ValueAnimator.ofFloat(0, 2.6f);
            autoRotateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    mNeedleAngle = (float) valueAnimator.getAnimatedValue();
                }
            });
            autoRotateAnimator.setDuration(100);
            autoRotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
            autoRotateAnimator.setRepeatMode(ValueAnimator.RESTART);
            autoRotateAnimator.start();
        }
        // Set in every case, including when the restart was skipped.
        mCurrentState = 1;
    }

    @Override
    public String toString() {
        String result = "Turntables{" +
                "mRotation=" + mRotation +
                ", mIsInTouchMode=" + inTouchMode +
                ", mAutoRotate=" + mAutoRotating +
                ", mLastRotateTime=" + mLastRotateTime +
                '}';
        return result;
    }

    /**
     * Null is ignored. Ending a running fade first runs its end listener, which commits the
     * previous overlay as the image before this one takes its place.
     */
    public void setDrawableWithFade(Drawable drawable) {
        if (drawable == null) {
            return;
        }
        if (alphaAnimator != null) {
            alphaAnimator.end();
        }
        this.overlayResId = 0;
        overlayDrawable = drawable;
        alphaAnimator = getAlphaAnimator();
        alphaAnimator.setDuration(700);
        alphaAnimator.start();
    }

    public void setDrawableResource(int resId) {
        // The same id as the current overlay does nothing; the id is stored only after
        // setDrawableWithFade, because that call clears it.
        if (overlayResId != resId) {
            setDrawableWithFade(getResources().getDrawable(resId));
            overlayResId = resId;
        }
    }

    public final void updateImageResource() {
        // The record image depends on the scratching setting.
        if (SettingsUtils.isScratchingRecordsEnabled(getContext())) {
            setImageResource(R.drawable.turntables_f);
        } else {
            setImageResource(R.drawable.turntables);
        }
        // Forces the chosen drawable to full opacity.
        if (getDrawable().getAlpha() != 255) {
            getDrawable().setAlpha(255);
        }
    }
}
