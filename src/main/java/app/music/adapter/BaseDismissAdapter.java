/*
 * Dismisses list rows with an animation on top of a forwarding adapter. getViewsForPositions finds
 * the on-screen rows for adapter positions, createDismissAnimator shrinks and fades one row, and
 * createDismissListener tells the callback at the start and, at the end, hands it the positions
 * highest first so it can remove their data. The list view must be attached through attachListView
 * first, since the view lookups read it. Rows off screen are not animated, but their positions
 * still reach the callback.
 */
package app.music.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.mitara.music.ui.widgets.AnimationView;
import com.mitara.music.ui.widgets.DragSortListView;
import com.mitara.music.ui.widgets.OnDismissCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Adapter layer that dismisses rows with an animation: the rows shrink away, then the callback
 * removes their data. Positions are adapter positions.
 */
public abstract class BaseDismissAdapter<T> extends ForwardingAdapter {
    /**
     * Told when a dismiss animation starts and, at its end, given the list and the positions to
     * remove.
     */
    public final OnDismissCallback dismissCallback;

    public BaseDismissAdapter(BaseAdapter delegate, OnDismissCallback dismissCallback) {
        super(delegate);
        this.dismissCallback = dismissCallback;
    }

    public void attachListView(DragSortListView listView) {
        setListView(listView);
    }

    /**
     * Only a ListView has header rows; any other AbsListView counts 0.
     */
    public final int getHeaderCount() {
        AbsListView listView = getListView();
        return listView instanceof ListView ? ((ListView) listView).getHeaderViewsCount() : 0;
    }

    /** The on-screen rows of the given positions; rows off screen are left out. */
    public List<View> getViewsForPositions(ArrayList<Integer> positions) {
        List<View> views = new ArrayList<>();
        AbsListView listView = getListView();
        int first = listView.getFirstVisiblePosition();
        for (int position : positions) {
            // The child index is the adapter position plus the header rows minus the first visible
            // list position; e.g. 1 header, first visible 3 and position 5 give child 3.
            // getChildAt returns null for an index outside the visible children, which drops rows
            // that are off screen.
            View child = listView.getChildAt(position + getHeaderCount() - first);
            if (child != null) {
                views.add(child);
            }
        }
        return views;
    }

    /** Fades the row out while its height shrinks to nothing. */
    public Animator createDismissAnimator(final View view) {
        final int height = view.getHeight();
        // The height runs from the row's current height down to 1 pixel (e.g. 120, …, 1) and is
        // written to the layout params each frame, while alpha runs from 1 to 0 over the same 200
        // ms.
        ValueAnimator shrink = ValueAnimator.ofInt(height, 1);
        shrink.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setHeight(view, (Integer) animation.getAnimatedValue());
            }
        });
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(view, "alpha", 1f, 0f), shrink);
        set.setDuration(200);
        return set;
    }

    public static void setHeight(View view, int height) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // A view without layout params is left as it is.
        if (lp != null) {
            lp.height = height;
            view.setLayoutParams(lp);
        }
    }

    /** Tells the callback when the dismiss starts, and at its end hands it the positions. */
    public Animator.AnimatorListener createDismissListener(final ArrayList<Integer> positions) {
        return new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                dismissCallback.onStartDismiss();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // List rows are reused for other items, so each dismissed row gets its full alpha
                // and wrap-content height back before the data goes.
                for (View view : getViewsForPositions(positions)) {
                    view.setAlpha(1f);
                    setHeight(view, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                // The callback gets the highest position first, so removing them one at a time by
                // index does not shift the ones still to remove; e.g. [2, 7, 4] arrives as [7, 4,
                // 2].
                dismissCallback.onDismiss(getListView(), reverseSorted(positions));
            }
        };
    }

    public static Integer[] reverseSorted(ArrayList<Integer> positions) {
        // Sorts a copy, so the caller's list keeps its order.
        ArrayList<Integer> sorted = new ArrayList<>(positions);
        Collections.sort(sorted, Collections.reverseOrder());
        return sorted.toArray(new Integer[0]);
    }

    /** Runs the own animation of each given row that has one (entering or leaving edit mode). */
    public void animateVisibleItems(ArrayList<Integer> positions) {
        AbsListView listView = getListView();
        // Nothing happens before a list view is attached.
        if (listView == null) {
            return;
        }
        int first = listView.getFirstVisiblePosition();
        for (int position : positions) {
            View child = listView.getChildAt(position - first);
            // Only rows that implement AnimationView and supply an animator are animated;
            // getChildAt gives null for a row off screen, and instanceof is false for null.
            Animator animator = child instanceof AnimationView ? ((AnimationView) child).getCustomAnimator() : null;
            if (animator != null) {
                animator.start();
            }
        }
    }
}
