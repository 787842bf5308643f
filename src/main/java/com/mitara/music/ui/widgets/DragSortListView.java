/*
 * Turns a list into one whose rows can be lifted and moved to a new place, or slid right to show
 * edit and delete buttons and then removed with a collapse animation. Every touch goes to the
 * DragSortController first in dispatchTouchEvent; onInterceptTouchEvent and onTouchEvent then
 * choose between dragging, sliding, closing an open row and plain list handling. Dragging,
 * sliding, an open row and a running removal each make the list busy, and the methods that change
 * these flags call notifyStateChanged. That call tells the state listener and, once the list is
 * idle, replays any adapter change notice the LimitidRefresh adapters held back. A removal runs
 * from deleteItem through the host's confirmation or straight to removeRow, then the animation,
 * the remove listener and finishRemove.
 */
package com.mitara.music.ui.widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import app.music.adapter.DragSortController;

import com.mitara.music.base.MoreActionDialogListener;
import com.mitara.music.utils.ISlideView;
import com.mitara.music.utils.MultiDeleteAnimation;

import java.util.ArrayList;
import java.util.List;

/**
 * List whose rows can be dragged to a new place (long press, while drag is enabled) and slid
 * open to the right to show their edit and delete buttons. Every row is wrapped in a
 * DragSortItemView. Positions handed to the listeners are adapter positions, header views
 * excluded.
 */
public class DragSortListView extends DividerListView
        implements MoreActionDialogListener, MultiDeleteAnimation.MultiDeleteAnimationOperator {

    /**
     * Called by dropAt after the drag has ended, with adapter positions, and only when the row
     * lands somewhere other than where it started.
     */
    public interface DropListener {
        void drop(int from, int to);
    }

    /** Lets the host keep its own selection when check states move with a dragged row. */
    public interface MoveListener {
        /**
         * When a MoveListener is set, moveCheckState reads and writes these instead of the list's
         * own checked items.
         */
        boolean isChecked(int position);

        void checkTo(int position, boolean needChecked);
    }

    /**
     * removeRow calls canRemoved first and then, after the collapse animation, remove; both get
     * list positions that count header rows.
     */
    public interface RemoveListener {
        boolean canRemoved(int position);

        boolean remove(int position);

        boolean removeWithTitle(int position);

        boolean removeFromSameItemView();
    }

    /**
     * getRemoveListener prefers this over a plain RemoveListener when both are set.
     */
    public interface SlideActionListener extends RemoveListener {
        default boolean isCueFile(int position) {
            return false;
        }

        /**
         * Read in the wrapper's getView each time a row's content is rebuilt, to decide whether it
         * gets an edit button.
         */
        default boolean hasEditButton() {
            return false;
        }

        default void edit(int position) {
        }

        /**
         * Called by openRow once a row is fully open, with 0, the button layout's width and 0.
         */
        default void onItemSlide(View itemView, int from, int to, int speed) {
        }
    }

    /** Takes over the delete button: the host confirms, then calls DragItem.remove(). */
    public interface RemoveItemListener {
        /**
         * Called by deleteItem in place of an immediate removal; position is an adapter position.
         */
        void onDeleteBtnClicked(int position, DragItem item);

        /**
         * Called by release after the edit state has been reset.
         */
        void restoreDeleteZone();
    }

    /** Hooks of the host around a slide and a removal. */
    public interface OnReadyToRemoveListener {
        /** A touch began; true consumes it. */
        default boolean onTouched() {
            // Asked on every ACTION_DOWN before anything else; true makes the list swallow the
            // whole gesture.
            return false;
        }

        /** True while something covers the list, so no row may slide. */
        default boolean isSheletered() {
            return false;
        }

        /** A row starts sliding open; false holds it back. */
        default boolean onReady() {
            return true;
        }

        /**
         * Called by removeRow once the remove listener has accepted the removal, before the
         * collapse starts.
         */
        default void onStartRemove() {
        }

        /** The slide closed or the removal ended. */
        default void onFinish() {
        }
    }

    /**
     * Read once per removal in removeRow.
     */
    public interface RemoveAnimatorListener {
        /** Played together with the removal of a row; may be null. */
        Animator getFooterAnimator();
    }

    public interface OnStateChangedListener {
        /**
         * Called from every notifyStateChanged, so the same value may arrive several times in a
         * row.
         */
        void onStateChanged(boolean isIdle);
    }

    public interface DragDropListener {
        /**
         * Receives true from startDrag, and false from endDrag only when a drag was actually under
         * way.
         */
        void onDragStateChanged(boolean start);

        /**
         * isDragEnabled joins this with dragEnabled and allowToMove; all three must allow the
         * drag.
         */
        boolean isDragEnabled();

        /**
         * Negative values are treated as 0 by getMinDragPosition.
         */
        int getMinDragPosition();
    }

    public interface OnDrawableLoadedCallback {
        /**
         * Passed to each row built in getView; its onFinish redraws the list.
         */
        void onFinish();
    }

    /** The row whose delete button was pressed. */
    public class DragItem {
        /**
         * An adapter position, header rows not counted; removeRow adds them back.
         */
        public final int position;

        public DragItem(int position) {
            this.position = position;
        }

        public void remove() {
            removeRow(position);
        }
    }

    public DropListener dropListener;
    public MoveListener moveListener;
    public RemoveListener removeListener;
    public SlideActionListener slideActionListener;
    public RemoveItemListener removeItemListener;
    public OnReadyToRemoveListener readyToRemoveListener;
    public RemoveAnimatorListener removeAnimatorListener;
    public OnStateChangedListener stateChangeListener;
    public DragDropListener dragDropListener;
    /**
     * Created in the constructor and given every touch in dispatchTouchEvent; endDrag also clears
     * its dragging flag.
     */
    public DragSortController controller;
    /**
     * Null while no adapter is set; position checks and deferChange treat that as nothing to do.
     */
    public AdapterWrapper adapterWrapper;

    public boolean dragEnabled;
    public boolean removeEnabled;
    public boolean allowToMove = true;

    /**
     * Minimum rightward travel in pixels before a move can start a slide.
     */
    public final int touchSlop;
    /**
     * Point of the last ACTION_DOWN in list coordinates; slides measure travel from it, a drag
     * takes its start height from it, and the sliding row is the one under it.
     */
    public float downX;
    public float downY;
    /**
     * Set when onTouched or the closing of an open row took the gesture; onTouchEvent then
     * swallows events until UP or CANCEL.
     */
    public boolean touchConsumed;
    /**
     * True only while the finger moves a row's content; a row left open afterwards is tracked by
     * openView instead.
     */
    public boolean sliding;
    public boolean removing;
    public ISlideView slideView;
    /**
     * Adapter position of the row being slid, or -1.
     */
    public int slidePosition = -1;
    /** Where the sliding row's content rests while closed. */
    public float slideStart;
    /** The row left open, or null. */
    public ISlideView openView;
    /**
     * Adapter position of the open row, or -1.
     */
    public int openPosition = -1;

    public boolean dragging;
    /**
     * Adapter position the lifted row came from, or -1 when no drag is under way.
     */
    public int dragFrom = -1;
    public View dragView;
    public float dragStartY;
    /**
     * The running removal animation, or null; kept so resetEditState can end it early.
     */
    public Animator removeAnimator;

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // The list hands itself to the controller, which then sees each touch before the list
        // does.
        controller = new DragSortController(this, 2, 0, 0, 0, 0, 0);
    }

    public DragSortController getController() {
        return controller;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // A null adapter clears the list; any other is wrapped, and the list's observers then sit
        // on the user's adapter itself.
        adapterWrapper = adapter == null ? null : new AdapterWrapper(adapter);
        super.setAdapter(adapterWrapper);
    }

    /** Hook for subclasses that add parts (a section header) to the row before it is wrapped. */
    public View getItemView(int position, View convertView, ListAdapter adapter) {
        // Only the inner content comes from here; AdapterWrapper.getView puts the wrapper around
        // it and passes the recycled inner view as convertView.
        return adapter.getView(position, convertView, this);
    }

    /** Hook drawn under the children; nothing here. */
    public void drawHeaderBackground(Canvas canvas, int childCount, int orignalHeaders) {
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        // Drawn before the children so that they paint over it.
        drawHeaderBackground(canvas, getChildCount(), getHeaderViewsCount());
        super.dispatchDraw(canvas);
    }

    // ---- listeners and switches

    public void setDropListener(DropListener l) {
        dropListener = l;
    }

    public void setMoveListener(MoveListener l) {
        moveListener = l;
    }

    public void setRemoveListener(RemoveListener l) {
        removeListener = l;
    }

    public void setSlideActionListener(SlideActionListener l) {
        slideActionListener = l;
    }

    public void setRemoveItemListener(RemoveItemListener l) {
        removeItemListener = l;
    }

    public void setReadyToRemoveListener(OnReadyToRemoveListener l) {
        readyToRemoveListener = l;
    }

    public void setRemoveAnimatorListener(RemoveAnimatorListener l) {
        removeAnimatorListener = l;
    }

    public void setOnStateChangeListener(OnStateChangedListener l) {
        stateChangeListener = l;
    }

    public void setDragDropListener(DragDropListener l) {
        dragDropListener = l;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
        // Turning dragging off drops a drag under way without moving the row.
        if (!enabled) {
            cancelDrag();
        }
    }

    public boolean isDragEnabled() {
        // A null DragDropListener counts as allowing the drag.
        return dragEnabled && allowToMove && (dragDropListener == null || dragDropListener.isDragEnabled());
    }

    public void setRemoveEnabled(boolean enabled) {
        removeEnabled = enabled;
        // Turning removal off closes a row that is open or being slid.
        if (!enabled) {
            closeSlideItem();
        }
    }

    public void setAllowToMove(boolean allow) {
        allowToMove = allow;
        if (!allow) {
            // The row under way goes back to where it started; no drop is made.
            stopDrag();
        }
    }

    public boolean isDragging() {
        return dragging;
    }

    public boolean isSliding() {
        // An open row counts as sliding even after the finger has lifted.
        return sliding || openView != null;
    }

    public boolean isRemoving() {
        return removing;
    }

    public boolean isIdle() {
        // deferChange uses this to hold back adapter notices while the list is busy.
        return !dragging && !sliding && !removing && openView == null;
    }

    public final void notifyStateChanged() {
        if (stateChangeListener != null) {
            stateChangeListener.onStateChanged(isIdle());
        }
        // Held-back notices are replayed as soon as the list is idle again, so rows refresh only
        // after the drag, slide or removal they would have disturbed.
        if (isIdle() && adapterWrapper != null) {
            adapterWrapper.flushPendingChange();
        }
    }

    public final RemoveListener getRemoveListener() {
        return slideActionListener != null ? slideActionListener : removeListener;
    }

    // ---- drag and drop

    /** Lowest adapter position a row may be dragged from or dropped to. */
    public int getMinDragPosition() {
        // Negative answers are raised to 0, so the first adapter row is the lowest bound.
        return dragDropListener == null ? 0 : Math.max(0, dragDropListener.getMinDragPosition());
    }

    /** Lifts the row at adapter position; false when dragging is off or the row may not move. */
    public boolean startDrag(int position) {
        // Refuses a second drag, a disabled drag, rows below the minimum and positions past the
        // last row; with no adapter or an empty one nothing can be lifted.
        if (dragging || !isDragEnabled() || position < getMinDragPosition()
                || adapterWrapper == null || position >= adapterWrapper.getCount()) {
            return false;
        }
        // The open row is closed and the list's own press and scroll handling is cancelled first,
        // so the lifted row does not also click or scroll the list.
        closeSlideItem();
        cancelListTouch();
        dragging = true;
        dragFrom = position;
        // The drag is measured from the last touch-down, not from where the finger is now.
        dragStartY = downY;
        // Adapter position to child index: with one header and list row 3 first on screen,
        // position 5 gives child 5 + 1 - 3 = 3. A row off screen gives null, and the drag then
        // goes on without a lifted view.
        dragView = getChildAt(position + getHeaderViewsCount() - getFirstVisiblePosition());
        if (dragView != null) {
            // This raised, partly clear look is undone in endDrag.
            dragView.setAlpha(0.8f);
            dragView.setTranslationZ(8f);
        }
        if (dragDropListener != null) {
            dragDropListener.onDragStateChanged(true);
        }
        notifyStateChanged();
        return true;
    }

    /** Adapter position under the given y, clamped to the rows a drag may reach. */
    public int getDropPosition(int y) {
        int count = adapterWrapper == null ? 0 : adapterWrapper.getCount();
        // Probes the middle of the list's width, so only y decides the row.
        int pos = pointToPosition(getWidth() / 2, y);
        // Between rows or past them, a y above the first child snaps to the first visible row and
        // any other y to the last visible one.
        if (pos == INVALID_POSITION) {
            View first = getChildAt(0);
            pos = first != null && y < first.getTop() ? getFirstVisiblePosition() : getLastVisiblePosition();
        }
        // With one header, a y over list row 4 gives adapter row 3; a y over the header gives -1,
        // which the clamp below raises to the minimum drag position, and the top bound is the last
        // adapter row.
        pos -= getHeaderViewsCount();
        return Math.max(getMinDragPosition(), Math.min(count - 1, pos));
    }

    /** Puts the lifted row down at the row under y. */
    public void dropAt(int y) {
        if (!dragging) {
            return;
        }
        // Read before endDrag clears dragFrom.
        int from = dragFrom;
        int to = getDropPosition(y);
        // The drag ends, and any held-back adapter notice may be replayed, before the drop
        // listener runs, so the host moves its data while the list is no longer dragging.
        endDrag();
        if (from != to && dropListener != null) {
            dropListener.drop(from, to);
        }
    }

    public final void endDrag() {
        // Undoes the lifted look from startDrag and the shift from onTouchEvent.
        if (dragView != null) {
            dragView.setTranslationY(0);
            dragView.setTranslationZ(0);
            dragView.setAlpha(1f);
            dragView = null;
        }
        boolean wasDragging = dragging;
        dragging = false;
        dragFrom = -1;
        if (controller != null) {
            controller.dragging = false;
        }
        // Listeners hear only about a drag that was actually under way, so calling this with no
        // drag is silent.
        if (wasDragging) {
            if (dragDropListener != null) {
                dragDropListener.onDragStateChanged(false);
            }
            notifyStateChanged();
        }
    }

    /** Ends a drag without moving the row. */
    public void cancelDrag() {
        endDrag();
    }

    public void stopDrag() {
        cancelDrag();
    }

    public void stopDragging() {
        cancelDrag();
    }

    /**
     * Moves the check states of the rows from..to along with a row moved from "from" to "to":
     * the rows between shift one place toward "from". With a MoveListener the host keeps the
     * states, else the list's own choices do.
     */
    public void moveCheckState(int from, int to, SparseBooleanArray states) {
        if (from == to) {
            return;
        }
        // The moved row's state is saved before the loop overwrites it.
        boolean moved = isCheckedAt(from, states);
        int step = from < to ? 1 : -1;
        // From 2 to 5: position 2 takes 3's state, 3 takes 4's, 4 takes 5's, then 5 takes the
        // saved state of 2. From 5 to 2 the loop runs downward with step -1. Each read is of a
        // place the loop has not yet written.
        for (int p = from; p != to; p += step) {
            setCheckedAt(p, isCheckedAt(p + step, states));
        }
        setCheckedAt(to, moved);
    }

    public final boolean isCheckedAt(int position, SparseBooleanArray states) {
        if (moveListener != null) {
            return moveListener.isChecked(position);
        }
        // Without a MoveListener, a null states array reads as unchecked.
        return states != null && states.get(position);
    }

    public final void setCheckedAt(int position, boolean checked) {
        if (moveListener != null) {
            moveListener.checkTo(position, checked);
        } else {
            setItemChecked(position, checked);
        }
    }

    // ---- touch: drag, slide open, close

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Saved for slide distance, drag start height and the row under the finger.
                downX = ev.getX();
                downY = ev.getY();
                touchConsumed = false;
                // The host goes first, then the open row; either takes the whole gesture, and
                // touchConsumed keeps onTouchEvent from acting on the rest of it.
                if (readyToRemoveListener != null && readyToRemoveListener.onTouched()) {
                    touchConsumed = true;
                    return true;
                }
                // A touch anywhere but on the open row's buttons only closes the row; a touch on
                // the buttons goes on to them.
                if (openView != null && !isOnOpenButtons(ev)) {
                    closeSlideItem();
                    touchConsumed = true;
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Once a drag or slide is under way, or this move starts a slide, the list takes
                // the rest of the gesture from its children.
                if (dragging || sliding || maybeStartSlide(ev)) {
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The controller sees every event, including those that then go to a child, before normal
        // dispatch.
        if (controller != null) {
            controller.onTouch(this, ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    /** Ends the list's own handling of the gesture (press, long press, scroll). */
    public final void cancelListTouch() {
        // The cancel goes straight to ListView's handler, not to this class's onTouchEvent, so
        // drag and slide state are left alone; the event is built with zero times and coordinates
        // and recycled after use.
        MotionEvent cancel = MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0);
        super.onTouchEvent(cancel);
        cancel.recycle();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        // Swallows the rest of a gesture taken on ACTION_DOWN; the flag clears on the gesture's
        // last event.
        if (touchConsumed) {
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                touchConsumed = false;
            }
            return true;
        }
        if (dragging) {
            if (action == MotionEvent.ACTION_MOVE) {
                if (dragView != null) {
                    // The lifted row follows the finger vertically by the distance from the drag's
                    // start; nothing is reordered until the drop.
                    dragView.setTranslationY(ev.getY() - dragStartY);
                }
            } else if (action == MotionEvent.ACTION_UP) {
                dropAt((int) ev.getY());
            } else if (action == MotionEvent.ACTION_CANCEL) {
                cancelDrag();
            }
            return true;
        }
        // A move that reached here without being intercepted can still start a slide.
        if (!sliding && action == MotionEvent.ACTION_MOVE) {
            maybeStartSlide(ev);
        }
        if (sliding) {
            if (action == MotionEvent.ACTION_MOVE) {
                // Both get the total travel since the down, not the step since the last move.
                moveSlide(ev.getX() - downX);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                finishSlide(ev.getX() - downX);
            }
            return true;
        }
        return super.onTouchEvent(ev);
    }

    public final boolean isOnOpenButtons(MotionEvent ev) {
        View layout = openView.getSlideLayout();
        View row = (View) openView;
        // A row with no button layout or one no longer attached gives false, so the touch just
        // closes it.
        if (layout == null || row.getParent() == null) {
            return false;
        }
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        // The row may sit directly in the list or inside a DragSortItemView; the vertical bounds
        // come from whichever is the list's child.
        View holder = row.getParent() == this ? row : (View) row.getParent();
        return y >= holder.getTop() && y < holder.getBottom() && x < layout.getRight();
    }

    /** A move to the right past the touch slop on a removable row starts sliding it open. */
    public final boolean maybeStartSlide(MotionEvent ev) {
        // With a slop of 8, dx 10 and dy 4 starts a slide, dx 10 and dy 12 does not because it is
        // mostly vertical, and a leftward move never does.
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        if (!removeEnabled || dragging || removing || getRemoveListener() == null
                || dx <= touchSlop || Math.abs(dx) <= Math.abs(dy)) {
            return false;
        }
        // isSheletered is asked before onReady, so a covered list never asks the host to get
        // ready.
        if (readyToRemoveListener != null
                && (readyToRemoveListener.isSheletered() || !readyToRemoveListener.onReady())) {
            return false;
        }
        // The row is the one under the down point, not the one under the finger now.
        int listPos = pointToPosition((int) downX, (int) downY);
        int pos = listPos - getHeaderViewsCount();
        // Header and footer rows and points between rows are refused.
        if (listPos == INVALID_POSITION || adapterWrapper == null || pos < 0 || pos >= adapterWrapper.getCount()) {
            return false;
        }
        View child = getChildAt(listPos - getFirstVisiblePosition());
        // A row needs both its button layout and its content view to slide.
        if (!(child instanceof ISlideView) || ((ISlideView) child).getSlideLayout() == null
                || ((ISlideView) child).getRemoveItemView() == null) {
            return false;
        }
        slideView = (ISlideView) child;
        slidePosition = pos;
        // The content's current x becomes the closed resting place that moveSlide and finishSlide
        // measure from.
        slideStart = slideView.getRemoveItemView().getX();
        sliding = true;
        // The list's press, long press and scroll end, and parents are told not to take the
        // gesture.
        cancelListTouch();
        requestDisallowInterceptTouchEvent(true);
        notifyStateChanged();
        return true;
    }

    public final int getSlideWidth(ISlideView view) {
        View layout = view.getSlideLayout();
        return layout == null ? 0 : layout.getWidth();
    }

    public final void moveSlide(float dx) {
        int width = getSlideWidth(slideView);
        // The content is kept between rest and rest plus the button width: with rest 0 and width
        // 200, dx 50 gives x 50 and alpha 0.25, dx 300 gives x 200 and alpha 1, dx -30 gives x 0
        // and alpha 0.
        float x = Math.max(slideStart, Math.min(slideStart + width, slideStart + dx));
        slideView.getRemoveItemView().setX(x);
        View layout = slideView.getSlideLayout();
        // A button layout not yet measured (width 0) is shown fully opaque.
        layout.setAlpha(width == 0 ? 1f : (x - slideStart) / width);
    }

    /** Past half the buttons' width the row stays open, else it closes. */
    public final void finishSlide(float dx) {
        // Slide fields are cleared first, so the listeners called below see no slide in progress.
        ISlideView view = slideView;
        int position = slidePosition;
        sliding = false;
        slideView = null;
        slidePosition = -1;
        int width = getSlideWidth(view);
        float x = view.getRemoveItemView().getX();
        // Decided by where the content actually sits: with width 200 it must be more than 100 past
        // rest, exactly 100 closes, and a zero width always closes.
        if (width > 0 && x - slideStart > width / 2f) {
            openRow(view, position, slideStart);
        } else {
            // A closing row tells the host onFinish at once; an opened row does so only when it
            // later closes or is removed.
            view.reset();
            if (readyToRemoveListener != null) {
                readyToRemoveListener.onFinish();
            }
        }
        notifyStateChanged();
    }

    /** Shows the row's buttons and makes them work. */
    public final void openRow(ISlideView view, final int position, float rest) {
        // From here the list stays busy, and isSliding stays true, until the row is closed or
        // removed.
        openView = view;
        openPosition = position;
        View layout = view.getSlideLayout();
        // Snaps fully open wherever the finger let go past the halfway point.
        view.getRemoveItemView().setX(rest + getSlideWidth(view));
        layout.setAlpha(1f);
        layout.setClickable(true);
        View delete = view.getDeleteView();
        if (delete != null) {
            delete.setClickable(true);
            View row = (View) view;
            // The delete click is given the DragSortItemView wrapper when the row has one, else
            // the row itself.
            delete.setOnClickListener(new DeleteClickListener(this,
                    row.getParent() instanceof DragSortItemView ? (View) row.getParent() : row));
        }
        View edit = view.getEditView();
        if (edit != null) {
            edit.setClickable(true);
            // The edit button closes the row first, then passes the adapter position captured at
            // opening to the listener.
            edit.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeSlideItem();
                    if (slideActionListener != null) {
                        slideActionListener.edit(position);
                    }
                }
            });
        }
        if (slideActionListener != null) {
            slideActionListener.onItemSlide((View) view, 0, getSlideWidth(view), 0);
        }
    }

    /** Closes the row left open, if any. */
    public void closeSlideItem() {
        // A slide cut off mid-gesture snaps back without onFinish; only a row left open triggers
        // it.
        if (sliding && slideView != null) {
            slideView.reset();
            sliding = false;
            slideView = null;
        }
        if (openView != null) {
            openView.reset();
            openView = null;
            openPosition = -1;
            if (readyToRemoveListener != null) {
                readyToRemoveListener.onFinish();
            }
        }
        // The state listener is told even when nothing was open.
        notifyStateChanged();
    }

    /** The host declined a removal: the row closes again. */
    public void cancelRemove() {
        // Clearing removing first lets a later removeRow run.
        removing = false;
        closeSlideItem();
    }

    /** Removes the row holding anchor once its delete button is confirmed. */
    public static void deleteItem(DragSortListView listView, View anchor) {
        // An anchor no longer shown in the list gives INVALID_POSITION, and the open row just
        // closes.
        int listPos = listView.getPositionForView(anchor);
        if (listPos == INVALID_POSITION) {
            listView.cancelRemove();
            return;
        }
        int position = listPos - listView.getHeaderViewsCount();
        if (listView.removeItemListener != null) {
            // With a RemoveItemListener, nothing is removed until the host calls DragItem.remove.
            listView.removeItemListener.onDeleteBtnClicked(position, listView.new DragItem(position));
        } else {
            listView.removeRow(position);
        }
    }

    @Override
    public void onRemove(int position) {
        removeRow(position);
    }

    /**
     * Asks the remove listener whether the row at adapter position may go; if so, the row
     * collapses and the listener's remove is called. The listener takes list positions, header
     * rows included, as its other calls do.
     */
    public void removeRow(final int position) {
        final RemoveListener listener = getRemoveListener();
        // With two headers, adapter position 3 becomes list position 5.
        final int listPosition = position + getHeaderViewsCount();
        // A second request while a removal runs is ignored and leaves the first one alone.
        if (removing) {
            return;
        }
        // With no listener or a refusal, the row closes and removing is cleared.
        if (listener == null || !listener.canRemoved(listPosition)) {
            cancelRemove();
            return;
        }
        removing = true;
        if (readyToRemoveListener != null) {
            readyToRemoveListener.onStartRemove();
        }
        notifyStateChanged();
        // A row scrolled off screen gives null, and then only the footer animator, if any, plays.
        final View row = getChildAt(position + getHeaderViewsCount() - getFirstVisiblePosition());
        AnimatorSet set = new AnimatorSet();
        List<Animator> animators = new ArrayList<>();
        if (row != null) {
            animators.add(collapse(row));
        }
        Animator footer = removeAnimatorListener == null ? null : removeAnimatorListener.getFooterAnimator();
        if (footer != null) {
            animators.add(footer);
        }
        set.playTogether(animators);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // removing is still true while the host removes its data, so notices it sends are
                // held back and replayed by finishRemove's notifyStateChanged.
                removeAnimator = null;
                listener.remove(listPosition);
                finishRemove();
            }
        });
        // Ending an Animator runs its end listener, so resetEditState ending this early still
        // removes the data.
        removeAnimator = set;
        set.start();
    }

    public final Animator collapse(final View row) {
        final int height = row.getHeight();
        // The layout height runs from the row's current height down to 1 pixel over 200 ms; the
        // row keeps that height until reset.
        ValueAnimator animator = ValueAnimator.ofInt(height, 1);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setRowHeight(row, (Integer) animation.getAnimatedValue());
            }
        });
        return animator;
    }

    public static void setRowHeight(View row, int height) {
        ViewGroup.LayoutParams lp = row.getLayoutParams();
        // Views without layout params are left as they are.
        if (lp != null) {
            lp.height = height;
            row.setLayoutParams(lp);
        }
    }

    public final void finishRemove() {
        removing = false;
        // The open row is forgotten without its own reset, because resetAfterDelete resets every
        // wrapper row.
        openView = null;
        openPosition = -1;
        resetAfterDelete();
        if (readyToRemoveListener != null) {
            readyToRemoveListener.onFinish();
        }
        notifyStateChanged();
    }

    /** Gives every row back its height, place and closed state. */
    public void resetAfterDelete() {
        // Only wrappers made by AdapterWrapper are restored; without this a collapsed row would
        // keep its 1-pixel height when reused.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof DragSortItemView) {
                setRowHeight(child, ViewGroup.LayoutParams.WRAP_CONTENT);
                child.setTranslationX(0);
                ((DragSortItemView) child).reset();
            }
        }
        requestLayout();
    }

    /** Back to rest: no drag, no slide, no removal. */
    public void resetEditState() {
        // Drag first, then the removal animation, whose ending runs finishRemove, then any row
        // still open.
        cancelDrag();
        if (removeAnimator != null) {
            removeAnimator.end();
        }
        closeSlideItem();
    }

    public void release() {
        resetEditState();
        if (removeItemListener != null) {
            // The host's delete zone is restored only after the list is back at rest.
            removeItemListener.restoreDeleteZone();
        }
    }

    @Override
    public void startDeleteAnimations(List<Integer> positions, Animation.AnimationListener listener) {
        // Multi-row deletes use MultiDeleteAnimation and none of the single-row removal state
        // above.
        MultiDeleteAnimation.collapseRows(this, positions, listener);
    }

    // ---- adapters

    /** Wraps the user's adapter; every row comes back inside a DragSortItemView. */
    public class AdapterWrapper extends BaseAdapter {
        /**
         * Every data call passes straight to this adapter.
         */
        public final ListAdapter adapter;
        /**
         * Set by deferChange while the list is busy; cleared by flushPendingChange.
         */
        public boolean pendingChange;

        public AdapterWrapper(ListAdapter adapter) {
            this.adapter = adapter;
        }

        /** The list watches the user's adapter itself, so its changes reach the list directly. */
        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // A notice sent by the user's adapter therefore reaches the list without passing
            // through the wrapper.
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        /** The observers sit on the user's adapter, so the notice goes there. */
        @Override
        public void notifyDataSetChanged() {
            if (adapter instanceof BaseAdapter) {
                ((BaseAdapter) adapter).notifyDataSetChanged();
            }
        }

        @Override
        public void notifyDataSetInvalidated() {
            if (adapter instanceof BaseAdapter) {
                ((BaseAdapter) adapter).notifyDataSetInvalidated();
            }
        }

        public ListAdapter getAdapter() {
            return adapter;
        }

        public final void flushPendingChange() {
            // However many notices were held back, one replay is sent; a LimitidRefresh adapter
            // lets it through because the list is idle by then.
            if (pendingChange) {
                pendingChange = false;
                if (adapter instanceof BaseAdapter) {
                    ((BaseAdapter) adapter).notifyDataSetChanged();
                }
            }
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DragSortItemView row;
            View oldContent = null;
            // A reused wrapper hands its inner content back as convertView, so the user's adapter
            // can recycle it.
            if (convertView instanceof DragSortItemView) {
                row = (DragSortItemView) convertView;
                oldContent = row.getChildAt(0);
            } else {
                row = new DragSortItemView(getContext());
            }
            View content = getItemView(position, oldContent, adapter);
            // The wrapper's content is rebuilt only when the adapter returned a different view or
            // the wrapper is empty.
            if (content != oldContent || row.getChildCount() == 0) {
                row.removeAllViews();
                boolean edit = slideActionListener != null && slideActionListener.hasEditButton();
                row.addSlideView(content, edit, false, new OnDrawableLoadedCallback() {
                    @Override
                    public void onFinish() {
                        invalidate();
                    }
                });
            }
            // Reused wrappers may still be collapsed, shifted or open from earlier; every returned
            // row is put back to full height, no shift and closed.
            DragSortListView.setRowHeight(row, ViewGroup.LayoutParams.WRAP_CONTENT);
            row.setTranslationX(0);
            row.reset();
            // Each row takes the list's current removeEnabled as it is handed out.
            row.setRemoveAble(removeEnabled);
            return row;
        }
    }

    /** A cursor adapter whose change notices wait while its list is busy with a row. */
    public abstract static class LimitidRefreshCursorAdapter extends SimpleCursorAdapter {
        public final DragSortListView listView;

        public LimitidRefreshCursorAdapter(Context context, int layout, Cursor c, String[] from,
                int[] to, int flags, DragSortListView listView) {
            super(context, layout, c, from, to, flags);
            this.listView = listView;
        }

        @Override
        public void notifyDataSetChanged() {
            // A held-back notice is replayed later through flushPendingChange, when deferChange
            // returns false.
            if (!deferChange(listView)) {
                super.notifyDataSetChanged();
            }
        }
    }

    /** A BaseAdapter whose change notices wait while its list is busy with a row. */
    public abstract static class LimitidRefreshBaseAdapter extends BaseAdapter {
        public final DragSortListView listView;

        public LimitidRefreshBaseAdapter(DragSortListView listView) {
            this.listView = listView;
        }

        @Override
        public void notifyDataSetChanged() {
            if (!deferChange(listView)) {
                super.notifyDataSetChanged();
            }
        }
    }

    /** True (and the change is noted for later) while the list drags, slides or removes a row. */
    public static boolean deferChange(DragSortListView listView) {
        // With no list, no adapter or an idle list, the notice goes through at once.
        if (listView == null || listView.adapterWrapper == null || listView.isIdle()) {
            return false;
        }
        // Only a flag, so many notices while busy become a single replay.
        listView.adapterWrapper.pendingChange = true;
        return true;
    }
}
