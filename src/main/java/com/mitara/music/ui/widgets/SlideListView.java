/*
 * Handles touches itself only while slideEnabled is set and a listener exists. ACTION_DOWN records
 * the start point and clears slide state. The first move that is sideways beyond the touch slop,
 * and wider than it is tall, flips the start row and marks the slide as started. Later moves pass
 * the row under the finger to slideTo, which walks every row between the last one visited and that
 * row, so rows skipped by a fast move still change. Lift or cancel ends the slide, and the
 * listener holds the checked state.
 */
package com.mitara.music.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.animation.Animation;

import com.mitara.music.utils.MultiDeleteAnimation;

import java.util.List;

/**
 * List whose rows can be checked by sliding a finger over them: while sliding is enabled, a
 * sideways move starts a slide, and every row the finger then passes takes the state opposite to
 * that of the row where the touch began.
 */
public class SlideListView extends DividerListView implements MultiDeleteAnimation.MultiDeleteAnimationOperator {

    public interface Listener {
        boolean isChecked(int position);

        void setChecked(int position, boolean checked);
    }

    public Listener listener;
    public boolean slideEnabled;
    public boolean sliding;
    /**
     * The state each passed row is given: the opposite of the start row's state.
     */
    public boolean targetState;
    /**
     * Adapter position of the last row set during the slide, or INVALID_POSITION when there is
     * none.
     */
    public int lastPosition = INVALID_POSITION;
    public float downX;
    public float downY;
    public final int touchSlop;

    public SlideListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public SlideListView(Context context, AttributeSet attrs, int defStyle) {
        // defStyle is not passed on, so this builds the view like the two-argument constructor.
        this(context, attrs);
    }

    public void setSlideListener(Listener listener) {
        this.listener = listener;
    }

    public void setSlideEnable(boolean enable) {
        slideEnabled = enable;
        // Turning sliding off also drops any slide in progress.
        if (!enable) {
            resetSlide();
        }
    }

    public void resetSlide() {
        sliding = false;
        lastPosition = INVALID_POSITION;
    }

    public void cancelAnimation() {
        clearAnimation();
    }

    /** Adapter position of the row at y, or INVALID_POSITION for none, a header or a footer. */
    public final int rowAt(float x, float y) {
        int pos = pointToPosition((int) x, (int) y);
        // pointToPosition counts list headers, so subtracting them gives the adapter position.
        // Positions in the footer range are rejected as well.
        int adapterPos = pos - getHeaderViewsCount();
        if (pos == INVALID_POSITION || adapterPos < 0 || pos >= getCount() - getFooterViewsCount()) {
            return INVALID_POSITION;
        }
        return adapterPos;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (slideEnabled && listener != null) {
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                downX = ev.getX();
                downY = ev.getY();
                resetSlide();
            } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && maybeStartSlide(ev)) {
                // Returning true takes the gesture from the row under the finger, so the rest of
                // the move arrives at onTouchEvent.
                return true;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    public final boolean maybeStartSlide(MotionEvent ev) {
        if (sliding) {
            return true;
        }
        float dx = Math.abs(ev.getX() - downX);
        // With a slop of 16, a move of dx 20 and dy 5 starts a slide. dx 20 and dy 25 does not,
        // which leaves vertical scrolling to the list.
        if (dx <= touchSlop || dx <= Math.abs(ev.getY() - downY)) {
            return false;
        }
        int start = rowAt(downX, downY);
        if (start == INVALID_POSITION) {
            return false;
        }
        sliding = true;
        // The start row flips at once, and its new state is then applied to every row passed.
        targetState = !listener.isChecked(start);
        listener.setChecked(start, targetState);
        lastPosition = start;
        // Keeps parent views from taking the sideways move.
        requestDisallowInterceptTouchEvent(true);
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!slideEnabled || listener == null) {
            return super.onTouchEvent(ev);
        }
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            resetSlide();
        } else if (action == MotionEvent.ACTION_MOVE && (sliding || maybeStartSlide(ev))) {
            slideTo(rowAt(ev.getX(), ev.getY()));
            return true;
        } else if (sliding && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            resetSlide();
            return true;
        }
        return super.onTouchEvent(ev);
    }

    /** Gives every row from the last one passed up to position the slide's state. */
    public final void slideTo(int position) {
        if (position == INVALID_POSITION || position == lastPosition) {
            return;
        }
        // For example, from last row 2 to row 5 the loop sets rows 3, 4 and 5; from 5 back to 1 it
        // sets 4, 3, 2 and 1. Rows already in the target state are left alone, and moving back
        // does not restore rows already passed.
        int step = position > lastPosition ? 1 : -1;
        for (int p = lastPosition + step; p != position + step; p += step) {
            if (listener.isChecked(p) != targetState) {
                listener.setChecked(p, targetState);
            }
        }
        lastPosition = position;
    }

    @Override
    public void startDeleteAnimations(List<Integer> positions, Animation.AnimationListener listener) {
        MultiDeleteAnimation.collapseRows(this, positions, listener);
    }
}
