/*
 * In edit mode, this grid turns a sideways drag into range selection. onTouchEvent routes DOWN,
 * MOVE and UP/CANCEL to helpers that share the down, last and move points and positions. A move
 * that goes half an item sideways before half an item vertically claims the gesture, and crossing
 * items then reports ranges to CheckChangeListener; a vertical-first drag scrolls normally. Near
 * the top or bottom fifth, autoScrollRunnable reposts itself on the handler, scrolling and
 * extending the selection until UP/CANCEL removes it. Outside edit mode all touches go to the
 * superclass.
 */
package com.mitara.music.ui.widgets;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;

import app.music.util.Logger;

import com.mitara.music.R;

public class EditableGridView extends GridViewWithHeaderAndFooter {
    private static final String TAG = "EditableGridView";

    /**
     * The lower edge zone starts at 80% of the height; the upper zone ends at a hard-coded 20%.
     */
    private static final float PART_CONFIG = 0.8f;
    /**
     * Pixels scrolled per pixel of zone depth per millisecond; see the example in
     * autoScrollRunnable.
     */
    private static final float SCROLL_FACTOR = 0.003f;

    public Handler handler;
    public Point movePoint = new Point();
    public Point downPoint = new Point();
    public Point lastPoint = new Point();

    public float itemHeight;
    public float itemWidth;
    public CheckChangeListener checkChangeListener;

    public boolean isEditMode;
    /**
     * Last position reported by continueSelectMove or by an item change in onActionMove; -1 after
     * UP/CANCEL.
     */
    public int prevPosition;
    public boolean isScrolling;
    /**
     * Copy of the latest qualifying move event that drives the scroll loop; null stops the loop at
     * its next run.
     */
    public MotionEvent scrollEvent;
    public long lastScrollTime;
    /**
     * Direction of the last item change: MOVE_DIRECTION_UP toward higher positions, DOWN toward
     * lower, 0 after UP/CANCEL.
     */
    public int moveDirection;
    private static final int MOVE_DIRECTION_UP = 1;
    private static final int MOVE_DIRECTION_DOWN = 2;

    public boolean measuring;

    public int downPosition;
    
    /**
     * 判断滑动的标志，已滑动的标志为true
     */
    public boolean isIntercepted;
    /**
     * 判断不是滑动的标志
     */
    public boolean isNeedToIgnore;
    public boolean isFirstMove;

    /**
     * Receives selection edits: toggleSelect for one item, onCheckChange for a from/to range with
     * a selected flag, and releaseFirstDownView after a claimed gesture ends.
     */
    public interface CheckChangeListener {
        void onCheckChange(int startPos, int endPos, boolean selected);

        void toggleSelect(int position);

        void releaseFirstDownView(int downPosition);
    }

    public void setCheckChangeListener(CheckChangeListener checkChangeListener) {
        this.checkChangeListener = checkChangeListener;
    }

    public EditableGridView(Context context) {
        super(context);
        init();
    }

    public EditableGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EditableGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Both item sizes read the same dimension, and half of each is a drag threshold; the Handler
     * binds to the creating thread's looper.
     */
    public final void init() {
        itemHeight = getContext().getResources().getDimension(R.dimen.local_list_edit_item_dimen);
        itemWidth = getContext().getResources().getDimension(R.dimen.local_list_edit_item_dimen);
        handler = new Handler();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Logger.log(TAG, "onTouchEvent mIsEditMode==" + isEditMode);
        if (!isEditMode) {
            return super.onTouchEvent(event);
        }

        int action = event.getAction();
        Logger.log(TAG, "onTouch action==" + action);
        boolean bool = false;
        switch (action) {
            // DOWN is recorded and also passed to the superclass, which keeps handling the gesture
            // until a move claims it.
            case MotionEvent.ACTION_DOWN:
                onActionDown(event);
                bool = super.onTouchEvent(event);
                break;
            case MotionEvent.ACTION_MOVE:
                bool = onActionMove(event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                bool = onActionUpOrCancel(event);
                break;
            default:
                bool = super.onTouchEvent(event);
                break;
        }
        return bool;
    }

    /**
     * 如果用户靠近上下两侧，则自动滚动
     */
    private void autoScrollIfNeed(MotionEvent event) {
        // Clearing scrollEvent first means a move outside both zones, or one too close to the down
        // point, leaves a pending loop nothing to act on.
        if (!isEditMode)
            return;
        scrollEvent = null;
        boolean needHandlerScroll;
        boolean upScroll;
        boolean downSrcoll;
        int scrollDistance;
        downSrcoll = event.getY() > getHeight() * PART_CONFIG;
        upScroll = event.getY() < getHeight() * 0.2f;
        needHandlerScroll = downSrcoll || upScroll;
        scrollDistance = (int) Math.abs(downPoint.y - event.getY());
        Logger.log(TAG, "mItemHeight ==" + itemHeight + ", scrollDistance ==" + scrollDistance);
        // Scrolling needs the finger in a zone and at least half an item height vertically from
        // the down point, e.g. 40 px for an 80 px item.
        if (needHandlerScroll && scrollDistance >= (itemHeight / 2)) {
            scrollEvent = MotionEvent.obtain(event);
            handler.removeCallbacks(autoScrollRunnable);
            handler.post(autoScrollRunnable);
            lastScrollTime = System.currentTimeMillis();
        } else {
            isScrolling = false;
        }
    }

    public Runnable autoScrollRunnable = new Runnable() {

        @Override
        public void run() {
            if (scrollEvent == null) {
                return;
            }

            if (!isEditMode) {
                return;
            }

            int position = pointToPosition((int) scrollEvent.getX(), (int) scrollEvent.getY());
            int height = getHeight();
            float speed = 0;
            if (scrollEvent.getY() < (height * 0.2f)) {
                speed = scrollEvent.getY() - height * 0.2f;
            } else {
                speed = scrollEvent.getY() - height * PART_CONFIG;
            }

            Logger.log(TAG, "autoScroll ==" + position + ",speed ==" + speed);
            long now = System.currentTimeMillis();
            // E.g. height 1000 and y 950 give speed 950 - 800 = 150; 16 ms after the last step,
            // 150 * 0.003 * 16 = 7.2 rounds to 7 px down, while y 50 gives speed -150 and 7 px up.
            int offsetTime = Math.round(speed * SCROLL_FACTOR * (now - lastScrollTime));
            // A zero speed ends the loop. The next qualifying move event starts it again. A step
            // that only rounds to zero waits for more elapsed time.
            if (offsetTime != 0) {
                isScrolling = true;
                smoothScrollBy(offsetTime, 5);
                continueSelectMove(position);
                invalidate();
                lastScrollTime = now;
                // Keeps reposting until the speed is zero, edit mode ends, or UP/CANCEL
                // removes it.
                handler.post(this);
            } else if (speed != 0) {
                handler.post(this);
            } else {
                isScrolling = false;
                handler.removeCallbacks(this);
            }
        }
    };

    public final boolean onActionUpOrCancel(MotionEvent event) {
        boolean bool = true;
        isNeedToIgnore = false;
        moveDirection = 0;
        isScrolling = false;
        lastScrollTime = -1;
        prevPosition = -1;

        handler.removeCallbacks(autoScrollRunnable);

        // A claimed gesture is consumed, and the listener is told 100 ms later which item the drag
        // started on; an unclaimed one goes to the superclass.
        if (isIntercepted) {
            isIntercepted = false;
            Logger.log(TAG, "onActionUpOrCancel downPosition ==" + downPosition);
            if (checkChangeListener != null) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        checkChangeListener.releaseFirstDownView(downPosition);
                    }
                }, 100);
            }  
        } else {
            bool = super.onTouchEvent(event);
        }
        return bool;
    }

    /**
     * Marks a gesture's start; isIntercepted and isNeedToIgnore are not cleared here, only in
     * onActionUpOrCancel.
     */
    private void onActionDown(MotionEvent event) {
        isFirstMove = true;
        int x = (int) event.getX();
        int y = (int) event.getY();
        downPoint.set(x, y);
        lastPoint.set(x, y);
        downPosition = pointToPosition(downPoint.x, downPoint.y);
        prevPosition = downPosition;
    }

    public final boolean onActionMove(MotionEvent event) {
        boolean bool = false;
        int x = (int) event.getX();
        int y = (int) event.getY();
        // With itemWidth 80, a 40 px sideways move claims the gesture unless a vertical half-item
        // move came first; when both cross on one event, sideways wins.
        if (Math.abs(x - downPoint.x) >= (itemWidth / 2) && !isIntercepted && !isNeedToIgnore) {
            isIntercepted = true;
        }
        if (!isIntercepted && Math.abs(y - downPoint.y) >= (itemHeight / 2)) {
            isNeedToIgnore = true;
        }
        
        Logger.log(TAG, "onActionMove mIsIntercepted ==" + isIntercepted + " ,mIsNeedToIgnore ==" + isNeedToIgnore);
        // Each flag is set only while the other is clear, so isIntercepted implies !isNeedToIgnore.
        if (isIntercepted) {
            movePoint.set(x, y);
            x = movePoint.x;
            y = movePoint.y;
            int currentPosition = pointToPosition(x, y);
            int lastPosition = pointToPosition(lastPoint.x, lastPoint.y);
            Logger.log(TAG, "ACTION_MOVE currentPosition==" + currentPosition + " ,lastPosition ==" + lastPosition + " ,mIsScrolling==" + isScrolling);
            // Acts only when the finger crosses from one valid item to another while no
            // auto-scroll step runs; lastPoint then moves to the new point.
            if (lastPosition != currentPosition && currentPosition >= 0 && lastPosition >= 0
                    && !isScrolling) {
                // A move to a higher position passes selected true to the listener, a move to a
                // lower one false.
                boolean selected = lastPosition < currentPosition;
                int direction = selected ? MOVE_DIRECTION_UP : MOVE_DIRECTION_DOWN;
                // The first crossing, and each reversal of direction, toggles the item the finger
                // is leaving, e.g. the starting item on the first crossing.
                if (isFirstMove) {
                    isFirstMove = false;
                    toggleItemSelect(lastPosition);
                    moveDirection = direction;
                } else {
                    if (moveDirection != direction) {
                        toggleItemSelect(lastPosition);
                        moveDirection = direction;
                    }
                }
                updateUiState(lastPosition, currentPosition, selected);// 滑动选中中间范围
                lastPoint.set(movePoint.x, movePoint.y);
                prevPosition = currentPosition;
            }
            autoScrollIfNeed(event);
            bool = true;
        }else{
            bool = super.onTouchEvent(event);
        }
        return bool;
    }

    public final void toggleItemSelect(int position) {
        if (checkChangeListener != null) {
            checkChangeListener.toggleSelect(position);
        }
    }

    public final void updateUiState(int from, int to, boolean selected) {
        if (checkChangeListener != null) {
            Logger.log(TAG, "updateUiState startPosition==" + from + ",endPosition ==" + to);
            checkChangeListener.onCheckChange(from, to, selected);
        }
    }

    /**
     * Reports prevPosition..nowPosition and advances prevPosition, ignoring invalid or unchanged
     * positions; with prevPosition -1 the range starts at nowPosition, so it is one item with
     * selected true.
     */
    public final void continueSelectMove(int nowPosition) {
        if (nowPosition < 0 || nowPosition == prevPosition) {
            return;
        }
        if (prevPosition < 0) {
            prevPosition = nowPosition;
        }
        Logger.log(TAG, "continueSelectMove mPrePosition==" + prevPosition + ",newPosition==" + nowPosition);
        boolean selected = (prevPosition <= nowPosition);
        updateUiState(prevPosition, nowPosition, selected);
        prevPosition = nowPosition;
    }

    /**
     * 更新编辑状态参数，关系到交互逻辑
     */
    public void updateEditState(boolean isEditMode) {
        Logger.log(TAG, "updateEditState isEditMode==" + isEditMode);
        this.isEditMode = isEditMode;
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        measuring = false;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measuring = true;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measuring = false;
    }

    public boolean isMeasuring() {
        return measuring;
    }
}
