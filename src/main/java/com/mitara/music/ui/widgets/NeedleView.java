/*
 * A turntable tone-arm widget that rotates about a pivot read from resources, between 0 and 34.3
 * degrees, where 12 to 34.3 degrees maps linearly onto track progress. Playback calls play, pause,
 * moveToPosition and updateRotation to set or animate the rotation from a position and a duration.
 * Touch drags through onTouchEvent lift the arm, turn it by the change in touch angle and report
 * progress through onNeedleCallback; release either swings it back to rest or lowers it onto the
 * record. A shadow ImageView given by setShadowView follows the rotation and scale, and most
 * animation methods use it without a null check, so it must be set before playback or touch. The
 * paused flag, set by returnToRest and cleared by play, gates moveToPosition.
 */
package com.mitara.music.ui.widgets;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.ImageView;

import app.music.util.Logger;
import app.music.util.SimpleAnimatorListener;
import app.music.util.VibrationHelper;

import com.mitara.music.R;
import java.lang.reflect.Field;

public class NeedleView extends ImageView {
    /**
     * Host hooks: onNeedleSeekable decides whether a press may start a drag, onNeedleSeekTo
     * receives 0–100 progress while dragging, and onNeedleIsDown receives progress once the arm is
     * lowered on the record.
     */
    public static interface onNeedleCallback {
        boolean onNeedleSeekable();
        void onNeedleSeekTo(float per);
        void onNeedleMoveToOutside();
        void onNeedleIsDown(float per);
        void onNeedleIsUp();
    }

    /**
     * Rotation at which the arm first meets the record; angles below it count as progress 0.
     */
    private static final float RANGE_MIN = 12.0f;
    /**
     * Rotation at the end of the track; drags and position mapping clamp to it.
     */
    private static final float RANGE_MAX = 34.3f;
    private static final float RANGE_SPAN = 22.3f; // (RANGE_MAX - RANGE_MIN)

    public boolean touching;
    public boolean paused = false;
    /**
     * Touch angle around the pivot from the previous event; each move turns the arm by the
     * difference and then replaces it.
     */
    public double startAngle;
    /**
     * Last drag rotation after clamping to 0..RANGE_MAX; onTouchRelease compares it with RANGE_MIN
     * to choose between resting and lowering.
     */
    public float currentDegrees;
    /**
     * Angle for the current play position, written by updateRotation and onTouchRelease and passed
     * by runWhenReady to moveToCurrentAndPlay.
     */
    public float currentRange;
    /**
     * Denominator when mapping positions to angles, in the same unit as the positions passed in.
     */
    public long trackDuration;
    public int pivotX;
    public int pivotY;
    /**
     * Window position filled by isInsideView on an accepted press; onTouchEvent subtracts it from
     * raw coordinates.
     */
    public int[] location;

    /**
     * Both press animators are created together by animatePress and cancelled and nulled together,
     * so a non-null pressScaleAnimator means pressRotateAnimator is non-null too.
     */
    public ValueAnimator pressScaleAnimator;
    public ValueAnimator pressRotateAnimator;

    public onNeedleCallback needleCallback;
    public ImageView shadowView;

    public NeedleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPivot();
    }

    /**
     * The pivot comes from integer resources and is the same point touchAngle measures around;
     * setShadowView copies it onto the shadow.
     */
    public final void initPivot() {
        Resources resources = getResources();
        pivotX = resources.getInteger(R.integer.lp_width);
        pivotY = resources.getInteger(R.integer.lp_height);
        setPivotX(pivotX);
        setPivotY(pivotY);
    }

    public boolean isTouching() {
        return touching;
    }

    public void setNeedleCallback(onNeedleCallback needleCallback) {
        this.needleCallback = needleCallback;
    }

    @Override
    public String toString() {
        return "NeedleView{" +
               "mTrackDuration=" + trackDuration +
               ", mStartAngle=" + startAngle +
               ", mCurrentRange=" + currentRange +
               ", mCurrentDegress=" + currentDegrees +
               ", getRotation=" + getRotation() +
               ", mTouching=" + touching +
               '}';
    }

    /**
     * Clamps a drag rotation to 0..RANGE_MAX (40 becomes 34.3, -3 becomes 0), records and applies
     * it, and reports progress. The shadow is offset by -4 degrees here only after the press scale
     * animation has finished; while it runs, the rotate animator places the shadow.
     */
    private void setRotationNeedle(float degrees) {
        Logger.debug("NEEDLE ... setRotationNeedle()");
        if (degrees > RANGE_MAX) {
            degrees = RANGE_MAX;
        } else if (degrees < 0) {
            degrees = 0;
        }
        currentDegrees = degrees;
        setRotation(degrees);
        if (pressScaleAnimator != null
                && !pressScaleAnimator.isRunning()) {
            shadowView.setRotation(currentDegrees - 4);
        }

        if (needleCallback != null) {
            needleCallback.onNeedleSeekTo(angleToProgress(degrees));
        }
    }

    /**
     * Percent progress: below 12 gives 0, otherwise (angle - 12) / 22.3 * 100, so 23.15 gives 50
     * and 34.3 gives 100; angles above RANGE_MAX are not clamped.
     */
    public final float angleToProgress(float angle) {
        if (angle < RANGE_MIN) {
            return 0;
        } else {
            float degress = angle - RANGE_MIN;
            return degress / RANGE_SPAN * 100;
        }
    }

    /**
     * Swings arm and shadow back to 0 degrees and full height over 250 ms; the listener then
     * notifies the host.
     */
    public final void returnToRest() {
        ViewPropertyAnimator animator = animate().rotation(0).scaleY(1).setDuration(250);
        animator.setListener(new SimpleAnimatorListener() {
            // Runs on both cancel and end, so the callback fires even when the swing is
            // interrupted. Setting paused makes moveToPosition ignore updates until play clears
            // it.
            public final void finish() {
                needleCallback.onNeedleMoveToOutside();
                paused = true;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                finish();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                finish();
            }
        });
        animator.start();
        shadowView.animate().rotation(0).scaleY(1).setDuration(250).start();
    }

    /**
     * Ends a drag: this view and its parent are disabled for 300 ms and the press animators stop.
     * A release short of the record (below 12 degrees) sets currentRange to 12 and sends the arm
     * to rest; a release on the record lowers the arm and reports its progress once down. With no
     * callback the arm is left where it is.
     */
    public final void onTouchRelease() {
        disableTemporarily();
        if (pressScaleAnimator != null) {
            pressScaleAnimator.cancel();
            pressScaleAnimator = null;
            pressRotateAnimator.cancel();
            pressRotateAnimator = null;
        }
        if (needleCallback != null) {
            if (currentDegrees < RANGE_MIN) {
                currentRange = RANGE_MIN;
                returnToRest();
            } else {
                animateDown(new Runnable() {
                    @Override
                    public void run() {
                        needleCallback.onNeedleIsDown(angleToProgress(getRotation()));
                    }
                });
            }
        }
    }

    /**
     * Jumps straight to the angle for position without animating: duration 200000 and position
     * 50000 give 12 + 22.3 * 0.25 = 17.575 degrees. A position past the duration, or a zero
     * duration, leaves the rotation unchanged, though pause has already run.
     */
    public void updateRotation(long position) {
        pause();
        if (trackDuration < position) {
            return;
        }
        if (trackDuration > 0
                && trackDuration >= position) {
            currentRange = RANGE_MIN + RANGE_SPAN
                    * position / trackDuration;
            cancelAnimations();
            setRotation(currentRange);
            shadowView.setRotation(currentRange);
        }
    }

    /**
     * Follows playback while not paused. Updates are dropped when position exceeds duration, is
     * negative, or lands within 2 degrees of the current rotation, which stops small position
     * changes from restarting the animation; larger jumps apply through a 1 ms animation.
     */
    public void moveToPosition(long duration, long position) {
        Logger.debug("NEEDLE ... moveToPosition(duration,position) : " + duration + "," + position);
        if (duration < position) {
            return;
        }
        if (paused) {
            return;
        }
        if (position < 0) {
            return;
        }
        trackDuration = duration;
        float angle = positionToAngle(position);
        Logger.debug("NEEDLE ... currentRange : " + getRotation() + "," + angle);
        if (Math.abs(angle - getRotation()) <= 2.0f) { // margin of error
            return;
        }
        animate().rotation(angle).setDuration(1).start();
        shadowView.animate().rotation(angle).setDuration(1).start();
    }

    /**
     * Maps a position onto 12..34.3 using trackDuration. A zero duration with position 0 yields
     * NaN, which falls back to 12; a positive position over zero yields infinity, which clamps to
     * 34.3.
     */
    public final float positionToAngle(long position) {
        float angle = RANGE_MIN + RANGE_SPAN
                * position / trackDuration;
        if (Float.isNaN(angle)) {
            angle = RANGE_MIN;
        }
        if (angle > RANGE_MAX) {
            angle = RANGE_MAX;
        }
        if (angle < RANGE_MIN) {
            angle = RANGE_MIN;
        }
        return angle;
    }

    public void setDuration(long duration) {
        this.trackDuration = duration;
    }

    /**
     * @param trackDuration the total time
     * @param currentduration the current playing time
     */
    public void play(long trackDuration, long currentduration) {
        // Clears paused and, for a position before the end, snaps to the matching angle when it is
        // 2 or more degrees off. It then sweeps arm and shadow to RANGE_MAX over the remaining
        // time, e.g. 180000 total and 60000 played gives a 120000 ms sweep. The null listener
        // removes any rest or lowering listener left on the shared animator.
        cancelAnimations();
        Logger.debug("NEEDLE ... play(trackDuration,position) : " + trackDuration + "," + currentduration);
        paused = false;
        if (trackDuration > 0) {
            if (trackDuration > currentduration) {
                this.trackDuration = trackDuration;
                float angle = positionToAngle(currentduration);
                if (Math.abs(angle - getRotation()) >= 2.0f) {
                    setRotation(angle);
                    shadowView.setRotation(angle);
                }
                animate().rotation(RANGE_MAX).setDuration(
                        (long) remainingTime(currentduration)).setListener(null).start();
                shadowView.animate().rotation(RANGE_MAX).setDuration(
                        (long) remainingTime(currentduration)).setListener(null).start();
            }
        }
    }

    /**
     * Time left, or 0 once position passes the end, used as an animation length.
     */
    public final int remainingTime(long position) {
        return trackDuration < position ? 0 : (int) (trackDuration - position);
    }

    /**
     * Stops arm and shadow where their animations reached; skipped while paused is set.
     */
    public void pause() {
        Logger.debug("NEEDLE ... pause()");
        if (!paused) {
            animate().cancel();
            if (shadowView != null) {
                shadowView.animate().cancel();
            }
        }
    }

    /**
     * Animates the arm to RANGE_MIN over 250 ms; the shadow goes to the same angle at full height,
     * or to 4 degrees less while lifted, matching the press offset.
     */
    public void reset() {
        Logger.debug("NEEDLE ... reset()");
        animate().rotation(RANGE_MIN).setListener(null).setDuration(250).start();
        shadowView.animate().rotation(getScaleY() == 1 ? RANGE_MIN : RANGE_MIN - 4).setDuration(250).start();
    }

    /**
     * Stops animations and drops the callback, so later drags report nothing.
     */
    public void release() {
        animate().cancel();
        shadowView.animate().cancel();
        needleCallback = null;
    }

    /*
     * lowers the needle and runs the runnable if the needle rests on the record
     */
    public final void animateDown(final Runnable runnable) {
        // Restores full height over 250 ms. On end or cancel the listener removes itself and runs
        // the runnable only if the arm sits at RANGE_MIN or beyond. Removal matters because
        // animate() returns the same animator each call, so a leftover listener would fire on
        // later animations.
        Logger.debug("NEEDLE ... down(runnable)");
        animate().scaleY(1).setDuration(250).setListener(new SimpleAnimatorListener() {

            @Override
            public void onAnimationEnd(Animator anim) {
                animate().setListener(null);
                if (getRotation() >= RANGE_MIN) {
                    if (runnable != null) {
                        runnable.run();
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                animate().setListener(null);
                if (getRotation() >= RANGE_MIN) {
                    if (runnable != null) {
                        runnable.run();
                    }
                }
            }
        }).start();
        // Realigns the shadow to the arm's rotation, dropping the 4-degree lifted offset.
        shadowView.animate().scaleY(1).rotation(getRotation()).setDuration(250).start();
    }

    /**
     * Runs the action once the arm rests on the record: at once when it is in 12..34.3 at full
     * height, after lowering when lifted, and otherwise after moving to currentRange first.
     */
    public void runWhenReady(Runnable runnable) {
        if (runnable != null) {
            float rotation = getRotation();
            if (rotation >= RANGE_MIN && rotation <= RANGE_MAX) {
                if (getScaleY() == 1) {
                    runnable.run();
                } else {
                    animateDown(runnable);
                }
            } else {
                moveToCurrentAndPlay(currentRange, runnable);
            }
        }
    }

    /*
     * moves the lifted needle to the given angle, then lowers it and runs the runnable
     */
    public final void moveToCurrentAndPlay(float currentRange, final Runnable runnable) {
        // Moves the lifted arm (scale 0.98) to the given angle over 250 ms, using RANGE_MIN when
        // the angle is outside 12..34.3, then lowers it through animateDown, whose listener
        // replaces this one on the shared animator.
        Logger.debug("NEEDLE ... moveToCurrentProgressAndPlay()");
        float fromAngle = currentRange;
        if (currentRange < RANGE_MIN || currentRange > RANGE_MAX) {
            fromAngle = RANGE_MIN;
        }
        animate().rotation(fromAngle).scaleY(0.98f).setDuration(250).setListener(new SimpleAnimatorListener() {

            @Override
            public void onAnimationEnd(Animator animation) {
                animateDown(runnable);
            }
        }).start();
        shadowView.animate().rotation(fromAngle).scaleY(0.98f).setDuration(250).start();
    }

    /*
     * lifts the needle when it is touched
     */
    public void animatePress() {
        // Restarts the 125 ms lift: arm and shadow shrink to 0.98 height while the shadow swings
        // to 4 degrees behind the arm, the offset setRotationNeedle keeps once scaling is done.
        Logger.debug("NEEDLE ... up()");
        if (pressScaleAnimator != null) {
            pressScaleAnimator.cancel();
            pressScaleAnimator = null;
            pressRotateAnimator.cancel();
            pressRotateAnimator = null;
        }
        pressScaleAnimator = ValueAnimator.ofFloat(1.0f, 0.98f);
        pressScaleAnimator.setDuration(125);
        pressScaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float currentValue = (Float) animation.getAnimatedValue();
                NeedleView.this.setScaleY(currentValue);
                shadowView.setScaleY(currentValue);
            }
        });

        pressRotateAnimator = ValueAnimator.ofFloat(0, 4.0f);
        pressRotateAnimator.setDuration(125);
        pressRotateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float currentValue = (Float) animation.getAnimatedValue();
                shadowView.setRotation(getRotation()-currentValue);
            }
        });

        pressScaleAnimator.start();
        pressRotateAnimator.start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        Logger.verbose("onTouchEvent : " + ev.getActionMasked());
        int action = ev.getActionMasked();
        // A press starts a drag only when the view is enabled, the host allows seeking or no
        // callback is set, and the touch lands in the lower part of the unrotated view; returning
        // false leaves the gesture to other views.
        if (action == MotionEvent.ACTION_DOWN) {
            if (!isEnabled()) {
                return false;
            }
            if (needleCallback != null
                    && !needleCallback.onNeedleSeekable()
                    || !isInsideView(ev)) {
                return false;
            }
        }
        // Once the drag has ended or been cancelled, the rest of the gesture is ignored.
        if (action != MotionEvent.ACTION_DOWN && !touching) {
            return true;
        }
        // A second finger ends the drag: the parent's touch target is cleared and a synthetic
        // cancel runs the release path here.
        if (ev.getPointerCount() > 1) {
            sendCancelEvent((ViewGroup) getParent(), this);
            return true;
        }

        // Relative to the unrotated window position, so the point shares a frame with the pivot
        // used by touchAngle.
        int x = (int) (ev.getRawX() - location[0]);
        int y = (int) (ev.getRawY() - location[1]);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                pause();
                animatePress();
                if (needleCallback != null) {
                    needleCallback.onNeedleIsUp();
                }
                // Reapplying the current rotation sends the host the starting progress.
                startAngle = touchAngle(x, y);
                setRotationNeedle(getRotation());
                VibrationHelper.vibrate(getContext());
                break;
            case MotionEvent.ACTION_MOVE:
                double rotate = touchAngle(x, y);
                // Touch angles grow counterclockwise while view rotation grows clockwise, hence
                // previous minus current: moving from 100 to 98 degrees turns the arm by +2.
                float angle = (float) (startAngle - rotate);
                setRotationNeedle(getRotation() + angle);
                startAngle = rotate;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                touching = false;
                onTouchRelease();
                VibrationHelper.vibrate(getContext());
                break;
            default:
                return true;
        }
        return true;
    }

    /*
     * angle in degrees of the touch point around the pivot
     */
    public final double touchAngle(double x, double y) {
        // Uses pivot-relative coordinates with y pointing up, takes the arcsine of the normalized
        // y and corrects it per quadrant into 0..360: sx = -1, sy = 1 is quadrant 2, asin gives
        // 45, result 135; sx = -1, sy = -1 gives 180 - (-45) = 225.
        double sx = x - pivotX;
        double sy = -y + pivotY;
        int quadrant = quadrant(sx, sy);
        switch (quadrant) {
            case 1:
                return Math.asin(sy / Math.hypot(sx, sy)) * 180 / Math.PI;
            case 4:
                return 360 + Math.asin(sy / Math.hypot(sx, sy)) * 180 / Math.PI;
            case 2:
            case 3:
                return 180 - Math.asin(sy / Math.hypot(sx, sy)) * 180 / Math.PI;
        }

        return 0;
    }

    /*
     * quadrant of a point relative to the pivot
     */
    public static int quadrant(double x, double y) {
        // Zero counts as non-negative, so (0, 0) is quadrant 1 and (-1, 0) is quadrant 2.
        if (x >= 0) {
            return y >= 0 ? 1 : 4;
        } else {
            return y >= 0 ? 2 : 3;
        }
    }

    /**
     * Rotation is set to 0 while the window location is read and then restored, so location
     * records where the view sits without the arm's tilt.
     */
    public final boolean isInsideView(MotionEvent event) {
        float degress = getRotation();
        setRotation(0);
        if (location == null) {
            location = new int[2];
        }
        getLocationInWindow(location);
        boolean inside = false;
        float x = event.getX();
        float y = event.getY();
        inside = isInRange(getWidth(), getHeight(), x, y);
        setRotation(degress);
        return inside;
    }
    /*
     * xSrc, ySrc: width and height of the view
     * x, y: touch position relative to the view
     * return true when y lies in the lowest fifth of the view
     */
    public final boolean isInRange(float xSrc, float ySrc, float x, float y){
        // For a height of 200, y from 160 to 200 passes; xSrc and x do not affect the result.
        return y >= ySrc * 0.8 && y <= ySrc;
    }
    /**
     * Disables this view and its parent for 300 ms, so a press in that window is refused by
     * onTouchEvent's isEnabled check; the parent must be a ViewGroup.
     */
    public final void disableTemporarily() {
        setEnabled(false);
        ((ViewGroup) getParent()).setEnabled(false);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                setEnabled(true);
                ((ViewGroup) getParent()).setEnabled(true);
            }
        }, 300);
    }

    /**
     * The shadow gets the arm's pivot so equal rotation values line up; the constructor has
     * already read pivotX and pivotY.
     */
    public void setShadowView(ImageView view) {
        this.shadowView = view;
        shadowView.setPivotX(pivotX);
        shadowView.setPivotY(pivotY);
    }

    public void cancelAnimations() {
        animate().cancel();
        shadowView.animate().cancel();
    }

    /**
     * Clears the parent's touch target, then dispatches a synthetic ACTION_CANCEL at (0, 0) to the
     * target so it runs its cancel handling; the event is recycled after dispatch.
     */
    public final void sendCancelEvent(final ViewGroup sourceView, final View targetView) {
        clearTouchTarget(sourceView);
        final long eventTime = SystemClock.uptimeMillis();
        //cancel event
        final MotionEvent cancel = MotionEvent.obtain(eventTime, eventTime, MotionEvent.ACTION_CANCEL,
                0, 0, 0);
        cancel.setSource(InputDevice.SOURCE_TOUCHSCREEN);
        targetView.dispatchTouchEvent(cancel);
        cancel.recycle();
    }

    /**
     * Sets ViewGroup's private mFirstTouchTarget to null by reflection so the parent stops routing
     * the rest of the gesture to its current child; any failure is printed and ignored.
     */
    public final void clearTouchTarget(ViewGroup parent) {
        try {
            Class<?> viewGroupClass = Class.forName("android.view.ViewGroup");
            Field mFirstTouchTarget = viewGroupClass.getDeclaredField("mFirstTouchTarget");
            mFirstTouchTarget.setAccessible(true);
            mFirstTouchTarget.set(parent, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ends an active drag through a synthetic cancel, then stops arm and shadow animations whether
     * or not a drag was active.
     */
    public void cancelTouch() {
        if (touching) {
            sendCancelEvent((ViewGroup) getParent(), this);
        }
        cancelAnimations();
    }
}
