/*
 * Animates the switch between a list and a grid that show the same items by moving and scaling the
 * grid's visible item views, so they appear to fly between list rows and grid cells. switchToGrid
 * and switchToList cancel any running AnimatorSet, line up the newly shown view's scroll position
 * with the visible one and stop both flings. They then register a one-shot global layout listener.
 * On the next layout pass, that listener pairs each visible grid item with the list row whose
 * element carries the same Integer tag under R.id.animator, builds one animator per grid item and
 * plays them together. The listeners write scaleX, scaleY, gridPaddingTop and listPaddingTop
 * before calling the animator factories, which read those fields. hasTranslatePosition, set by
 * syncSelection, carries a one-position shift into the next switchToGrid.
 */
package app.music.util;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import lib.adapter.LegacyCursorAdapter;

import com.mitara.music.R;
import com.mitara.music.ui.widgets.GridViewWithHeaderAndFooter;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

@SuppressLint("NewApi")
public class ListGridAnimator {

    public ListView listView;

    public GridView gridView;

    /**
     * Id of the element inside each grid item that is measured for the scale and matched by its
     * R.id.animator tag.
     */
    public final int gridChildId;

    /**
     * Id of the matching element inside each list row; its place in the list is where grid items
     * fly from or to.
     */
    public final int listChildId;

    /**
     * Id of a sub-view inside each animated grid item. It becomes invisible when the item's
     * animator is built, and only the translate animator's end callback shows it again.
     */
    public final int hiddenViewId;

    /**
     * Replaced by a new set on every switch; a layout listener adds its animators to whichever set
     * is current when it runs.
     */
    public AnimatorSet animatorSet;

    /**
     * Ratios of list element size to grid element inner size, written by the layout listeners and
     * used as the starting scale of each translate animator.
     */
    public float scaleX;

    public float scaleY;

    /**
     * Padding of the grid element, treated as an inset on every side: it is subtracted twice from
     * width and height and added to offsets.
     */
    public int gridPaddingTop;

    /**
     * Read from the top padding of the first grid item view, then subtracted from the vertical
     * offset when a grid item is matched to a list row.
     */
    public int listPaddingTop;

    /**
     * Horizontal correction subtracted from the landing point in createBoundsAnimator.
     */
    public int gridSpacing;

    /**
     * Gives a section header id for each grid position; syncSelection compares neighbouring ids to
     * tell whether the first visible item opens a section.
     */
    public LegacyCursorAdapter headerIdProvider;

    /**
     * Set when the grid's first visible item is not the first of its section; switchToGrid then
     * selects one position further. clearTranslatePosition resets it.
     */
    public boolean hasTranslatePosition;

    public ListGridAnimator(ListView listView, GridView gridView, int listChildId, int gridChildId, int hiddenViewId, LegacyCursorAdapter headerIdProvider) {
        this.listView = listView;
        this.gridView = gridView;
        this.headerIdProvider = headerIdProvider;
        this.listChildId = listChildId;
        this.gridChildId = gridChildId;
        this.hiddenViewId = hiddenViewId;
        gridView.setClipToPadding(true);
        animatorSet = new AnimatorSet();
        gridSpacing = listView.getResources().getDimensionPixelOffset(R.dimen.lv_item_shadow_width);
        this.gridView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                // Returning true consumes every touch while the current set runs, so the grid
                // cannot scroll away from offsets measured before the animation began.
                boolean isRun = animatorSet != null && animatorSet.isRunning();
                return isRun;
            }
        });
    }

    /**
     * Detaches both layout listeners and nulls the fields, so a pending layout pass builds no
     * animation after release.
     */
    public void release() {
        if (gridView != null && gridLayoutListener != null) {
            gridView.getViewTreeObserver().removeOnGlobalLayoutListener(gridLayoutListener);
            gridLayoutListener = null;
        }
        if (listView != null && listLayoutListener != null) {
            listView.getViewTreeObserver().removeOnGlobalLayoutListener(listLayoutListener);
            listLayoutListener = null;
        }
    }

    public void clearTranslatePosition() {
        hasTranslatePosition = false;
    }

    public void switchToList() {
        // The running set loses its listeners before cancel, so its hide callbacks do not fire for
        // the switch being replaced.
        if (animatorSet != null && animatorSet.isRunning()) {
            animatorSet.removeAllListeners();
            animatorSet.cancel();
        }
        animatorSet = new AnimatorSet();
        animatorSet.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                // The grid is hidden only when the set ends or is cancelled, so its items stay on
                // screen while they fly into the list.
                hideGridView();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                hideGridView();
            }


            private void hideGridView() {
                gridView.setVisibility(View.GONE);
            }
        });
        // Scrolls the list to the grid's first visible position before the list lays out, so the
        // listener can find matching rows.
        syncSelection();
        // Removing before adding keeps a repeated switch from registering the listener twice.
        listView.getViewTreeObserver().removeOnGlobalLayoutListener(listLayoutListener);
        listView.getViewTreeObserver().addOnGlobalLayoutListener(listLayoutListener);
        ((View) listView.getParent()).setVisibility(View.VISIBLE);
        // Stops any fling on both views so their visible positions stay fixed while the animation
        // is measured and played.
        endFling(gridView);
        endFling(listView);
    }

    /**
     * animatorSet is assigned in the constructor and never set to null here, so this is safe to
     * call at any time after construction.
     */
    public boolean isAnimating() {
        return animatorSet.isRunning();
    }

    /**
     * Position 0 has no predecessor, so preChar stays -1. Example: if grid positions 4 and 5 share
     * a header id and 5 is first visible, the item sits mid-section, so the list selects 5 with an
     * 80 px top offset and the flag is set; otherwise the list selects it flush at the top.
     */
    public final void syncSelection() {
        int currentPosition = gridView.getFirstVisiblePosition();
        int prevCharPosition = currentPosition - 1;
        long preChar = -1;
        if (prevCharPosition >= 0) {
            preChar = headerIdProvider.getHeaderId(prevCharPosition);
        }
        long firstChar = headerIdProvider.getHeaderId(currentPosition);
        Logger.log("preChar ==" + preChar);
        Logger.log("firstChar ==" + firstChar);
        if (firstChar == preChar) {
            hasTranslatePosition = true;
            listView.setSelectionFromTop(gridView.getFirstVisiblePosition(), 80);
        } else {
            hasTranslatePosition = false;
            listView.setSelectionFromTop(gridView.getFirstVisiblePosition(), 0);
        }
    }

    /**
     * Adds getLeft at each step up the parent chain until it reaches a direct child of parentView,
     * giving child's left edge in parentView's coordinates. An element at left 16 inside a row at
     * left 0 gives 16. A null child gives 0, and parentView must be an ancestor of child.
     */
    public final int getLeftOffset(View child, View parentView) {
        int left;
        if (child == null) {
            left = 0;
        } else {
            if (child.getParent() == parentView) {
                left = child.getLeft();
            } else {
                left = child.getLeft() + getLeftOffset((View) child.getParent(), parentView);
            }
        }
        return left;
    }

    /**
     * Same walk as getLeftOffset, summing top edges instead.
     */
    public final int getTopOffset(View child, View parentView) {
        int top;
        if (child == null) {
            top = 0;
        } else {
            if (child.getParent() == parentView) {
                top = child.getTop();
            } else {
                top = child.getTop() + getTopOffset((View) child.getParent(), parentView);
            }
        }
        return top;
    }

    public void switchToGrid(boolean needAnimation) {
        if (animatorSet != null && animatorSet.isRunning()) {
            animatorSet.removeAllListeners();
            animatorSet.cancel();
        }
        animatorSet = new AnimatorSet();
        // The list container is hidden only when the animation starts, so with animation it stays
        // visible until the grid items begin to move.
        animatorSet.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                ((View) listView.getParent()).setVisibility(View.GONE);
            }
        });
        Logger.log("hasTranslatePosition==" + hasTranslatePosition);
        int firstVisiblePosition = listView.getFirstVisiblePosition();
        // When syncSelection flagged a mid-section item and the list shows more than one row, the
        // grid selects the next position instead of the same one.
        if (hasTranslatePosition && firstVisiblePosition < listView.getLastVisiblePosition()) {
            gridView.setSelection(firstVisiblePosition + 1);
        } else {
            gridView.setSelection(firstVisiblePosition);
        }
        // Any listener left from an earlier switch is removed first. With needAnimation false, the
        // list is hidden at once and no animation is built.
        gridView.getViewTreeObserver().removeOnGlobalLayoutListener(gridLayoutListener);
        if (needAnimation) {
            gridView.getViewTreeObserver().addOnGlobalLayoutListener(gridLayoutListener);
        } else {
            ((View) listView.getParent()).setVisibility(View.GONE);
        }
        gridView.setVisibility(View.VISIBLE);
        endFling(gridView);
        endFling(listView);
    }

    /**
     * Runs on the grid's next layout after switchToGrid, once the grid children sit at their final
     * places.
     */
    public ViewTreeObserver.OnGlobalLayoutListener gridLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @SuppressLint("NewApi")
        @Override
        public void onGlobalLayout() {
            // Returns without removing itself, so it tries again on each later layout until both
            // views have children and both elements are found.
            if (listView.getChildCount() <= 0 || gridView.getChildCount() <= 0) {
                return;
            }
            View item = gridView.getChildAt(0);
            View gridView_element = item.findViewById(gridChildId);
            View listView_element = listView.getChildAt(0).findViewById(listChildId);
            listPaddingTop = item.getPaddingTop();
            if (gridView_element == null || listView_element == null) {
                return;
            }
            int gridWidth = gridView_element.getWidth();
            int gridHeight = gridView_element.getHeight();
            int listWidth = listView_element.getWidth();
            int listHeight = listView_element.getHeight();
            gridPaddingTop = gridView_element.getPaddingTop();
            // Example: list element width 300, grid element width 200 and gridPaddingTop 10 give
            // scaleX = 300 / 180 ≈ 1.67, so each grid item starts large enough that its inner area
            // covers the list element.
            scaleX = listWidth / (float) (gridWidth - 2 * gridPaddingTop);

            scaleY = listHeight / (float) (gridHeight - 2 * gridPaddingTop);
            // Removed here so the animation is built once per switch, not on every later layout.
            gridView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            ArrayList<Animator> translateAnimations = new ArrayList<Animator>();
            final int firstPos = gridView.getFirstVisiblePosition();
            int lastPos = gridView.getLastVisiblePosition();
            // Visits each visible grid child; firstPos + i is its adapter position.
            for (int i = 0; i <= lastPos - firstPos; i++) {
                View child = gridView.getChildAt(i);
                View target = null;
                if (child != null) {
                    View view = child.findViewById(gridChildId);
                    if (view != null) {
                        Integer fromPosObj = (Integer) view.getTag(R.id.animator);
                        // A linear search for the list row whose element has the same Integer tag
                        // as the grid element; target stays null if none matches.
                        for (int j = 0, count = listView.getChildCount(); j < count; j++) {
                            View listView_item = listView.getChildAt(j);
                            View listView_element_item = listView_item.findViewById(listChildId);
                            if (listView_element_item != null && fromPosObj != null) {
                                Object listViewObj = listView_element_item.getTag(R.id.animator);
                                if (listViewObj != null && listViewObj instanceof Integer) {
                                    Integer toPosObj = (Integer) listViewObj;
                                    if (fromPosObj.equals(toPosObj)) {
                                        target = listView_element_item;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
                // The list's first and last visible positions are passed as vItemCount and
                // hItemCount. Durations are staggered by 10 ms: 150 ms for the first child and 200
                // ms for the sixth.
                ObjectAnimator translateAnimator = createTranslateAnimator(listView, target, child, listView.getFirstVisiblePosition(), listView.getLastVisiblePosition(), firstPos + i, 150 + (10 * i));
                if (translateAnimator != null) {
                    translateAnimations.add(translateAnimator);
                }
            }
            animatorSet.playTogether(translateAnimations);
            // Added on top of the list-hiding listener from switchToGrid.
            animatorSet.addListener(new SimpleAnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    notifyAdapterChanged();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                    notifyAdapterChanged();
                }

                // The grid adapter may be wrapped by the header/footer grid adapter, so the
                // wrapped BaseAdapter is reached and notified, making the grid rebind its items
                // after the animation.
                private void notifyAdapterChanged() {
                    ListAdapter adapter = gridView.getAdapter();
                    if (adapter != null) {
                        if (adapter instanceof BaseAdapter) {
                            ((BaseAdapter) adapter).notifyDataSetChanged();
                        } else if (adapter instanceof GridViewWithHeaderAndFooter.HeaderViewGridAdapter) {
                            ListAdapter wrappedAdapter = ((GridViewWithHeaderAndFooter.HeaderViewGridAdapter) adapter).getWrappedAdapter();
                            if (wrappedAdapter != null && wrappedAdapter instanceof BaseAdapter) {
                                ((BaseAdapter) wrappedAdapter).notifyDataSetChanged();
                            }
                        }
                    }
                }
            });
            animatorSet.start();
        }
    };
    /**
     * Runs on the list's next layout after switchToList and flies the visible grid items toward
     * their rows in the list.
     */
    public ViewTreeObserver.OnGlobalLayoutListener listLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // Fresh bounds for each pass. The hint setters store nothing, and only baseWidth and
            // baseHeight feed getScale, so the scale equals scaleX.
            TransitionBounds transitionBounds = new TransitionBounds();
            if (listView.getChildCount() <= 0 || gridView.getChildCount() <= 0) {
                return;
            }
            View item = gridView.getChildAt(0);
            View gridView_element = item.findViewById(gridChildId);
            View listView_element = listView.getChildAt(0).findViewById(listChildId);
            listPaddingTop = item.getPaddingTop();
            if (gridView_element == null || listView_element == null) {
                return;
            }
            int gridWidth = gridView_element.getWidth();
            int gridHeight = gridView_element.getHeight();
            int listWidth = listView_element.getWidth();
            int listHeight = listView_element.getHeight();
            transitionBounds.setWidthHint(item.getWidth());
            transitionBounds.setHeightHint(item.getHeight());
            transitionBounds.setBaseWidth(listWidth);
            transitionBounds.setOffsetHint(listHeight);
            gridPaddingTop = gridView_element.getPaddingTop();
            transitionBounds.setBaseHeight(gridWidth - 2 * gridPaddingTop);
            transitionBounds.setScaleHint(gridHeight - 2 * gridPaddingTop);
            scaleX = listWidth / (float) (gridWidth - 2 * gridPaddingTop);
            scaleY = listHeight / (float) (gridHeight - 2 * gridPaddingTop);
            // Removed here so the animation is built once per switch.
            listView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            ArrayList<Animator> translateAnimations = new ArrayList<Animator>();
            final int firstPos = gridView.getFirstVisiblePosition();
            int lastPos = gridView.getLastVisiblePosition();
            for (int i = 0; i <= lastPos - firstPos; i++) {
                View child = gridView.getChildAt(i);
                View target = null;
                if (child != null) {
                    View view = child.findViewById(gridChildId);
                    if (view != null) {
                        Integer fromPosObj = (Integer) view.getTag(R.id.animator);
                        if (fromPosObj != null) {
                            for (int j = 0, count = listView.getChildCount(); j < count; j++) {
                                View listView_item = listView.getChildAt(j);
                                View listView_element_item = listView_item.findViewById(listChildId);
                                if (listView_element_item != null) {
                                    Object listViewObj = listView_element_item.getTag(R.id.animator);
                                    if (listViewObj != null && listViewObj instanceof Integer) {
                                        Integer toPosObj = (Integer) listViewObj;
                                        if (fromPosObj.equals(toPosObj)) {
                                            target = listView_element_item;
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // Takes the same position arguments as the grid listener, but createBoundsAnimator
                // moves items from their own place toward the list, the reverse direction.
                ObjectAnimator translateAnimator = createBoundsAnimator(listView, target, child, listView.getFirstVisiblePosition(), listView.getLastVisiblePosition(), firstPos + i, 150 + (10 * i), transitionBounds);
                if (translateAnimator != null) {
                    translateAnimations.add(translateAnimator);
                }
            }
            // No adapter is notified here; the set listener from switchToList hides the grid at
            // the end, and each bounds animator restores its own row.
            animatorSet.playTogether(translateAnimations);
            animatorSet.start();
        }
    };

    // 通过反射停止列表的惯性滑动
    public static void endFling(AbsListView absListView) {
        // Reads AbsListView's private mFlingRunnable field and calls its endFling method by
        // reflection. If the field or method is missing, the exception is printed and the fling
        // continues. A null runnable means no fling has been set up, so nothing is called.
        try {
            Field field = AbsListView.class.getDeclaredField("mFlingRunnable");
            field.setAccessible(true);
            Object mFlingRunnable = field.get(absListView);
            if (mFlingRunnable != null) {
                Method method = Class.forName("android.widget.AbsListView$FlingRunnable")
                        .getDeclaredMethod("endFling");
                method.setAccessible(true);
                method.invoke(mFlingRunnable);
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * 创建element在view之间的转移动画.
     */
    public final ObjectAnimator createTranslateAnimator(AbsListView listView, View target, View view, int vItemCount, int hItemCount, int itemPos, long duration) {
        // Builds an animator that moves a grid item from a start offset back to its own place
        // while scaling from the list ratio to 1. A missing grid child gets no animator.
        if (view == null) {
            return null;
        }
        int offsetX = 0, offsetY = 0;
        ObjectAnimator translateAnimator;
        // Items past the list's last visible position start pushed down by their own top. Items
        // before its first visible position start raised by half the top of the list's last child.
        // The rest start at their matched list element, corrected by the paddings; a null target
        // counts as offset 0.
        if (hItemCount < itemPos) {
            offsetX = -view.getLeft();
            offsetY = view.getTop();
        } else if (vItemCount > itemPos) {
            offsetX = -view.getLeft();
            offsetY = -listView.getChildAt(listView.getChildCount() - 1).getTop() / 2;
        } else {
            offsetX = getLeftOffset(target, this.listView) - view.getLeft() - this.gridPaddingTop;
            offsetY = getTopOffset(target, this.listView) - view.getTop() - this.listPaddingTop + this.gridPaddingTop;
        }
        PropertyValuesHolder xHolder = PropertyValuesHolder.ofFloat(View.TRANSLATION_X,
                offsetX, 0);
        PropertyValuesHolder yHolder = PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, offsetY, 0);
        PropertyValuesHolder scaleXHolder = PropertyValuesHolder.ofFloat(View.SCALE_X, this.scaleX, 1);
        PropertyValuesHolder scaleYHolder = PropertyValuesHolder.ofFloat(View.SCALE_Y, this.scaleY, 1);
        // The pivot sits at the top-left corner so scaling leaves that corner in place, which
        // keeps the computed offsets exact.
        view.setPivotX(0);
        view.setPivotY(0);
        translateAnimator = ObjectAnimator.ofPropertyValuesHolder(view,
                xHolder, yHolder, scaleXHolder, scaleYHolder);
        // A negative duration is clamped to 0.
        translateAnimator.setDuration(duration >= 0 ? duration : 0);
        translateAnimator.setInterpolator(new DecelerateInterpolator());
        final View finalView = view;
        View hiddenView = view.findViewById(hiddenViewId);
        if (hiddenView != null) {
            hiddenView.setVisibility(View.INVISIBLE);
        }
        translateAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                View hiddenView = finalView.findViewById(hiddenViewId);
                if (hiddenView != null) {
                    hiddenView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        view.setTag(R.id.animator, translateAnimator);
        return translateAnimator;
    }

    public final ObjectAnimator createBoundsAnimator(AbsListView listView, View target, View view, int vItemCount, int hItemCount, int itemPos, long duration, TransitionBounds transitionBounds) {
        if (view == null) {
            return null;
        }
        int offsetX = 0, offsetY = 0;
        ObjectAnimator translateAnimator = null;
        // Items past the list's last visible position slide left by their own left and down to the
        // top of the list's last child. Items before its first visible position slide left and up
        // by half that top. Items in between fly to their matched row through TransitionBounds.
        if (hItemCount < itemPos) {
            offsetX = -view.getLeft();
            View removeView = listView.getChildAt(listView.getChildCount() - 1);
            if (removeView != null) {
                offsetY = removeView.getTop();
            }
        } else if (vItemCount <= itemPos) {
            View gridview_element = view.findViewById(gridChildId);
            // Without a grid element or a matched target the offsets stay 0, so the item only
            // scales in place.
            if (gridview_element != null && target != null) {
                transitionBounds.setStartX(getLeftOffset(view, gridView));
                transitionBounds.setStartY(getTopOffset(view, gridView));
                transitionBounds.setEndX(getLeftOffset(gridview_element, gridView) + gridPaddingTop);
                transitionBounds.setEndY(getTopOffset(gridview_element, gridView) + gridPaddingTop);
                transitionBounds.setTargetX(getLeftOffset(target, this.listView));
                transitionBounds.setTargetY(getTopOffset(target, this.listView));
                offsetX = transitionBounds.getTranslateX() - gridSpacing;
                offsetY = transitionBounds.getTranslateY();
            }
        } else {
            offsetX = -view.getLeft();
            View removeView = listView.getChildAt(listView.getChildCount() - 1);
            if (removeView != null) {
                offsetY = -removeView.getTop() / 2;
            }
        }
        // Runs from the item's own place to the offset while scaling from 1 to the bounds scale,
        // the reverse of createTranslateAnimator.
        PropertyValuesHolder xHolder = PropertyValuesHolder.ofFloat(View.TRANSLATION_X,
                0, offsetX);
        PropertyValuesHolder yHolder = PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0, offsetY);
        PropertyValuesHolder scaleXHolder = PropertyValuesHolder.ofFloat(View.SCALE_X, 1, transitionBounds.getScale());
        PropertyValuesHolder scaleYHolder = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1, transitionBounds.getScale());
        view.setPivotX(0);
        view.setPivotY(0);
        translateAnimator = ObjectAnimator.ofPropertyValuesHolder(view,
                xHolder, yHolder, scaleXHolder, scaleYHolder);
        translateAnimator.setDuration(duration >= 0 ? duration : 0);
        translateAnimator.setInterpolator(new DecelerateInterpolator());
        View hiddenView = view.findViewById(hiddenViewId);
        if (hiddenView != null) {
            hiddenView.setVisibility(View.INVISIBLE);
        }
        translateAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // The matched list row is hidden while the grid item flies onto it and is shown
                // again on end or cancel.
                if (target != null) {
                    ((View) target.getParent()).setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (target != null) {
                    ((View) target.getParent()).setVisibility(View.VISIBLE);
                }
                // Only the animator for the list's last visible position sets the list container's
                // alpha back to 1 and notifies the list adapter, unwrapping a
                // HeaderViewListAdapter if needed.
                if (hItemCount == itemPos) {
                    ((View) ListGridAnimator.this.listView.getParent()).setAlpha(1);
                    ListAdapter adapter= ListGridAnimator.this.listView.getAdapter();
                    if(adapter!=null) {
                        if (adapter instanceof BaseAdapter) {
                            ((BaseAdapter) adapter).notifyDataSetChanged();
                        } else if (adapter instanceof HeaderViewListAdapter) {
                            ListAdapter wrappedAdapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
                            if (wrappedAdapter != null && wrappedAdapter instanceof BaseAdapter) {
                                ((BaseAdapter) wrappedAdapter).notifyDataSetChanged();
                            }
                        }
                    }
                }

            }

            @Override
            public void onAnimationCancel(Animator animator) {
                if (target != null) {
                    ((View) target.getParent()).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        view.setTag(R.id.animator, translateAnimator);
        return translateAnimator;
    }


}
