/*
 * A stacked selector: the last child stays visible as the current choice, and a long press on it
 * slides the other children up so the finger can drag onto one and lift to pick it. onTouchEvent
 * feeds two GestureDetectors, one that flags taps and one whose long press calls showView. Lifting
 * calls setSelectForEvent, which reports the hit child to ChecedListener and calls goneView to
 * slide the others back down and hide them. Children come from a RadioChanggerAdapter through
 * bindView, and setAdapter has to be called before touches reach setSelectLastOne, which reads
 * adapter.getCount().
 */
package com.mitara.music.ui.widgets;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.mitara.music.R;

public class ViewChangger extends RelativeLayout {

    private float viewY = -1;
    /**
     * Index of the child under the previous touch event; pointToPosition also overwrites it, so
     * onTouchEvent copies it before calling that.
     */
    private int touchIndex;
    private ChecedListener listener;
    private RadioChanggerAdapter adapter;

    private float downX;//初始按下的X坐标
    private float downY;//初始按下的Y坐标
    /**
     * Set once a pick has been reported to a listener; clearChecked resets it. While true, the
     * last child is re-highlighted after each gesture.
     */
    private boolean selected;
    /**
     * True while the other children are expanded; showView sets it and goneView clears it.
     */
    private boolean isShowAll;
    /**
     * Child index under the finger when the long press fired, or -1 when no long press is in
     * progress; reset on UP and CANCEL.
     */
    private int longPressedIndex = -1;

    /**
     * Set by simpleDetector when the gesture ends as a tap, so ACTION_UP treats it as a pick.
     */
    private boolean isSingleTapUp;

    private final Context context;

    public void setOncheckedListener(ChecedListener listener){
        this.listener = listener;
    }

    public ViewChangger(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float currentX = event.getX();
        float currentY = event.getY();
        if (viewY < 0) {
            viewY = getY();
        }
        // Captured before pointToPosition runs, because that call overwrites touchIndex.
        final int lastTouchIndex = touchIndex;
        final int pointToPosition = pointToPosition((int)event.getX(),(int)event.getY());
        int count = getChildCount();
        // The tap detector sees the raw coordinates; the long-press detector at the end may see
        // them rewritten to the down point.
        simpleDetector.onTouchEvent(event);
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            downX = currentX;
            downY = currentY;
            isSingleTapUp = false;
            // While collapsed, only a press on the last (visible) child starts a gesture;
            // returning false lets the press go elsewhere. Otherwise DOWN falls through into the
            // MOVE handling.
            if (!isShowAll && pointToPosition != count -1) {
                return false;
            }
        case MotionEvent.ACTION_MOVE:
            // Moves that stay on the same child are pinned to the down point, so the long-press
            // detector does not see the drift and cancel; crossing to another child passes the
            // real location.
            if (lastTouchIndex == pointToPosition) {
                event.setLocation(downX, downY);
            }
            // After a long press, the child under the finger is highlighted and all others
            // cleared; outside every child the highlight is left as it was. The last child is
            // re-highlighted either way.
            if (longPressedIndex != -1) {
                if (pointToPosition != -1) {
                    for (int i = 0; i < getChildCount(); i++) {
                        View view = getChildAt(i);
                        if (i == pointToPosition) {
                            if (!view.isSelected()) {
                                view.setSelected(true);
                            }
                        } else if (view.isSelected()) {
                            view.setSelected(false);
                        }
                    }
                }
                setSelectLastOne();
            }
            break;
        case MotionEvent.ACTION_UP:
            downX = 0;
            downY = 0;
            // Drag highlights are cleared first, so setSelectForEvent finds the child under the
            // finger unselected and reports it.
            for (int i = 0; i < getChildCount(); i++) {
                View view = getChildAt(i);
                if(view.isSelected()){
                    view.setSelected(false);
                }
            }

            // A pick happens on a tap, or when the list is open and the finger lifts somewhere
            // other than the long-pressed child. Example with 4 children: long press on child 3,
            // drag to child 1, lift: child 1 is reported and the list collapses; lifting outside
            // all children collapses without a report; lifting back on child 3 leaves it open.
            if (isSingleTapUp || (isShowAll && longPressedIndex != pointToPosition)) {
                setSelectForEvent(event);
                setSelectLastOne();
            }

            // Keeps the last child highlighted as the current value once something was picked or
            // while the list stays open.
            if (selected || isShowAll) {
                setSelectLastOne();
            }
            isSingleTapUp = false;
            longPressedIndex = -1;
            break;

        // Clears state like UP but never picks a child.
        case MotionEvent.ACTION_CANCEL:
            downX = 0;
            downY = 0;
            for (int i = 0; i < getChildCount(); i++) {
                View view = getChildAt(i);
                if(view.isSelected()){
                    view.setSelected(false);
                }
            }

            if (selected || isShowAll) {
                setSelectLastOne();
            }
            isSingleTapUp = false;
            longPressedIndex = -1;
            break;
        }
        touchIndex = pointToPosition;
        // Gets the possibly pinned event; its long press calls showView and records
        // longPressedIndex.
        if(detector!=null){
            detector.onTouchEvent(event);
        }
        return true;
    }

    /**
     * The child at adapter.getCount()-1 is the always-visible current item once bindView has run;
     * without an adapter this throws.
     */
    public void setSelectLastOne(){
        View lastView = this.getChildAt(adapter.getCount()-1);
        lastView.setSelected(true);
        lastView.setPressed(true);
    }
    private void setUnSelectLastOne(){
        View lastView = this.getChildAt(adapter.getCount()-1);
        lastView.setSelected(false);
        lastView.setPressed(false);
    }
    /**
     * Map a point to the index of the visible child containing it.
     *
     * @param x X in local coordinate
     * @param y Y in local coordinate
     * @return The index of the child which contains the specified point, or -1 if the point does not intersect a child.
     */
    public int pointToPosition(int x, int y) {
        // One Rect is reused for every hit test instead of allocating per event.
        Rect frame = mTouchFrame;
        if (frame == null) {
            mTouchFrame = new Rect();
            frame = mTouchFrame;
        }
        final int count = getChildCount();
        // Scans from the top-most child down, so where children overlap the one drawn last wins;
        // the result is also stored in touchIndex.
        for (int i = count - 1; i >= 0; i--) {
            final View child = getChildAt(i);
            if (child.getVisibility() == View.VISIBLE) {
                child.getHitRect(frame);
                if (frame.contains(x, y)) {
                    touchIndex = i;
                    return i;
                }
            }
        }
        touchIndex = -1;
        return -1;
    }


    /**
     * Map a point to the index of the visible child containing it.
     *
     * @param event  The MotionEvent whose coordinates will be mapped to a child index.
     * @return The index of the child which contains the specified point, or -1 if the point does not intersect a child.
     */
    public int pointToPosition(MotionEvent event) {
        return pointToPosition((int)event.getX(), (int)event.getY());
    }

    private Rect mTouchFrame;
    /**
     * Selects the visible child under the lifted finger and deselects every other visible child,
     * notifying the listener only when the hit child was not already selected, then collapses
     * through goneView. When no child is hit, nothing is reported.
     */
    private void setSelectForEvent(MotionEvent ev) {
        int y = (int)ev.getY();
        int x = (int)ev.getX();

        Rect frame = mTouchFrame;
        if (frame == null) {
            mTouchFrame = new Rect();
            frame = mTouchFrame;
        }

        final int count = getChildCount();
        for (int i = count - 1; i >= 0; i--) {
            final View child = getChildAt(i);
            if (child.getVisibility() == View.VISIBLE) {
                child.getHitRect(frame);
                if (frame.contains(x, y)) {
                    if (!child.isSelected()) {
                        child.setSelected(true);
                        if (listener != null) {
                            listener.itemChecked(child, i);
                            // selected becomes true only when a listener actually received the
                            // pick.
                            selected = true;
                        }
                    }
                } else if(child.isSelected()){
                    child.setSelected(false);
                }
            }
        }
        goneView();
    }

    /**
     * Only records that the gesture was a tap; onTouchEvent acts on the flag at ACTION_UP.
     */
    GestureDetector simpleDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            isSingleTapUp = true;
            return true;
        };
    });
    GestureDetector detector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
        public void onLongPress(MotionEvent e) {
            showView();
            longPressedIndex = pointToPosition(e);
        }
    });

    /**
     * Slides every child but the last down by (childCount-1) child heights over 140 ms and sets it
     * GONE when its animation ends. Example: 4 children of 50 px slide 150 px. Does nothing when
     * already closed.
     */
    private void goneView() {

        if (!isShowAll) {
            return;
        }

        isShowAll = false;

        // With nothing picked, the last child loses its highlight too.
        if (!selected) {
            setUnSelectLastOne();
        }

        int childCount = getChildCount();
        for (int i = 0; i < childCount - 1; i++) {
            final View view = getChildAt(i);
            final TranslateAnimation animation;
            animation = new TranslateAnimation(0, 0, 0, view.getHeight() * (childCount - 1));
            animation.setInterpolator(new LinearInterpolator());
            animation.setDuration(140);
            animation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    if (view.getVisibility() != View.VISIBLE) {
                        view.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    view.setVisibility(View.GONE);
                }
            });

            view.startAnimation(animation);
        }
    }

    /**
     * Rebinds first, which can add children, then slides each child but the last up from
     * (childCount-1) heights below its place over 140 ms and highlights the last child. Does
     * nothing when already open.
     */
    private void showView() {
        if (!isShowAll) {
            bindView();
            isShowAll = true;
            int childCount = getChildCount();
            for (int i = 0; i < childCount - 1; i++) {
                final View view = getChildAt(i);
                TranslateAnimation animation;
                animation = new TranslateAnimation(0,0,view.getHeight() * (childCount - 1),0);
                animation.setInterpolator(new LinearInterpolator());
                animation.setDuration(140);
                animation.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                        // Children left GONE by goneView become visible as their slide begins.
                        if (view.getVisibility() != View.VISIBLE) {
                            view.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                    }
                });
                view.startAnimation(animation);
            }
            setSelectLastOne();
        }
    }

    public boolean isOpen(){
        return isShowAll;
    }
    public void close(){
        goneView();
    }

    public boolean needClose(MotionEvent ev) {
        // The event is in the parent's coordinates, so this view's position is subtracted before
        // hit-testing.
        int pointToPosition = pointToPosition((int) (ev.getX() - this.getX()),
                (int) (ev.getY() - this.getY()));
        // True only when the list is open and the point misses every child.
        boolean needClose = isShowAll && pointToPosition == -1;
        if (selected) {
            setSelectLastOne();
        }
        return needClose;
    }
    public void select(int i){
        bindView();
    }

    /**
     * Binds right away, which may inflate the middle items.
     */
    public void setAdapter(RadioChanggerAdapter adapter){
        this.adapter = adapter;
        bindView();
    }

    /**
     * Clears selection and pressed state on every child and forgets any pick, so gestures stop
     * re-highlighting the last child.
     */
    public void clearChecked(){
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if(child.isSelected()){
                child.setSelected(false);
                child.setPressed(false);
            }
        }
        selected = false;
    }

    /**
     * When the child count matches the adapter, each child is rebound in place. Otherwise the
     * layout's first two children act as the first and last items, and each middle item is
     * inflated from tab_textview with child 0's size and placed ABOVE the one placed before it,
     * starting above the second child.
     */
    private void bindView(){
        if(adapter==null){
            return;
        }
        int count = adapter.getCount();
        if(getChildCount() == count){
            for (int i = 0; i < count; i++) {
                View view = getChildAt(i);
                adapter.bindView(view, i);
            }
        }else{
            // Example with adapter count 4 and two layout children: items 1 and 2 get ids 1 and 2
            // and are inserted at indices 1 and 2, so the second layout child ends at index 3 =
            // count-1, as setSelectLastOne expects. At least two children must exist.
            View childView_0 = getChildAt(0);
            View secondChild = getChildAt(1);
            int rId = secondChild.getId();
            // Before layout the measured size is 0, so the layout params size is used instead.
            int childHeight = childView_0.getHeight() > 0 ? childView_0.getHeight() : childView_0.getLayoutParams().height;
            int childWidth = childView_0.getWidth() > 0 ? childView_0.getWidth() : childView_0.getLayoutParams().width;


            View view;
            for (int i = 0; i < count; i++) {

                if(i==0){
                    view = childView_0;
                }else if(i==count -1){
                    view = secondChild;
                }else{
                    // Inflate the middle items, each stacked above the previously placed one
                    view = inflate(context,R.layout.tab_textview, null);

                    LayoutParams params = new LayoutParams(
                            childWidth,childHeight);
                    params.addRule(RelativeLayout.ABOVE, rId);
                    // The next inflated item goes above this one, whose id is its index.
                    rId = i;
                    view.setId(i);
                    view.setLayoutParams(params);
                    addView(view,i);
                }

                adapter.bindView(view, i);
            }
        }
    }



    /**
     * Counts adapter items, or 0 without an adapter, rather than current children.
     */
    public int getChild_Count() {
        if (adapter == null) {
            return 0;
        } else {
            return adapter.getCount();
        }
    }

    public interface ChecedListener{
        public void itemChecked(View v,int index);
    }

    /**
     * Supplies the item count and fills each child; index count-1 is the always-visible item.
     */
    public static abstract class RadioChanggerAdapter{
        public abstract int getCount();
        public abstract void bindView(View view, int index);
    }
}
