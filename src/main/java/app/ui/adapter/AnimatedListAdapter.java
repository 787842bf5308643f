/*
 * Builds height animations for the visible rows of a ListView backed by a cursor adapter.
 * getVisibleViews and filterVisibleViews pick the on-screen child rows whose adapter positions the
 * subclass marks animatable, and getChildViews swaps each one for the subview that should resize.
 * createAnimator then runs one ValueAnimator per subview, all together for 200 ms. Expanding rows
 * grow from 0 to getExpandedHeight, and collapsing rows shrink from getExpandedHeight to
 * getCollapsedHeight, so subclasses supply the heights, the subview choice and which positions
 * take part.
 */
package app.ui.adapter;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import app.music.util.SimpleAnimatorListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class AnimatedListAdapter extends SimpleCursorAdapter {
    /**
     * Holds whatever setActivity last stored; it stays null until then.
     */
    public Activity activity;

    // Height a collapsing row ends at.
    public int getCollapsedHeight(View view) {
        return 0;
    }

    public abstract int getExpandedHeight();

    public abstract View getAnimatedView(View view);

    public abstract boolean isPositionAnimatable(int position);

    public AnimatedListAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Returns null when listView is null. Otherwise it collects every position from the first to
     * the last visible one inclusive and passes them to filterVisibleViews; for example, first 3
     * and last 7 give positions 3, 4, 5, 6 and 7.
     */
    public List<View> getVisibleViews(ListView listView) {
        if (listView == null) {
            return null;
        }
        int first = listView.getFirstVisiblePosition();
        int last = listView.getLastVisiblePosition();
        ArrayList<Integer> allPositions = new ArrayList<>(((last - first) + 1));
        for (int i = first; i <= last; i++) {
            allPositions.add(i);
        }
        return filterVisibleViews(listView, allPositions);
    }

    /**
     * Walks the list's current child views rather than the positions and maps each child back to
     * its adapter position. A child is kept only if that position is in allPositions and
     * isPositionAnimatable accepts it, and children for which getChildAt returns null are skipped.
     * Rows come back in child order.
     */
    public List<View> filterVisibleViews(ListView listView, Collection<Integer> allPositions) {
        List<View> visibleViews = new ArrayList<>();
        for (int i = 0; i < listView.getChildCount(); i++) {
            View v = listView.getChildAt(i);
            if (v != null) {
                int position = listView.getPositionForView(v);
                if (allPositions.contains(position) && isPositionAnimatable(position)) {
                    visibleViews.add(v);
                }
            }
        }
        return visibleViews;
    }

    /**
     * Capacity 7 is only an initial size, and the list grows past it. Each entry is
     * getAnimatedView of the matching row, in the same order.
     */
    public final ArrayList<View> getChildViews(ListView listView) {
        List<View> visibleViews = getVisibleViews(listView);
        ArrayList<View> childViews = new ArrayList<>(7);
        for (View fullHeightView : visibleViews) {
            childViews.add(getAnimatedView(fullHeightView));
        }
        return childViews;
    }

    public Animator createCollapseAnimator(ListView listView) {
        return createAnimator(getChildViews(listView), false);
    }

    public Animator createExpandAnimator(ListView listView) {
        return createAnimator(getChildViews(listView), true);
    }

    /**
     * Each view gets its own height animator. playTogether starts them at once, and
     * setDuration(200) gives the set's children 200 ms, so every row finishes together. An empty
     * views list yields a set with no children.
     */
    public final Animator createAnimator(ArrayList<View> views, boolean expanding) {
        AnimatorSet animatorSet = new AnimatorSet();
        ArrayList<Animator> animators = new ArrayList<>(views.size());
        for (View view : views) {
            animators.add(createViewAnimator(view, expanding));
        }
        animatorSet.playTogether(animators);
        animatorSet.setDuration(200);
        return animatorSet;
    }

    /**
     * The height goes through makeMeasureSpec with EXACTLY before it reaches the layout params,
     * the same encoding the height animator writes. The width always matches the parent.
     */
    public AbsListView.LayoutParams createLayoutParams(int height) {
        return new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
    }

    /**
     * Example: with getExpandedHeight of 120 and the default getCollapsedHeight, expanding
     * animates 0 to 120 and collapsing animates 120 to 0. Collapsing asks getCollapsedHeight for
     * each view, so a subclass can leave some rows partly open.
     */
    public final Animator createViewAnimator(View view, boolean expanding) {
        int start;
        int end;
        if (expanding) {
            start = 0;
            end = getExpandedHeight();
        } else {
            start = getExpandedHeight();
            end = getCollapsedHeight(view);
        }
        return createHeightAnimator(view, start, end);
    }

    /**
     * The layout params are read once here and then changed in place on every frame. If the view
     * has none, the animator still runs but changes nothing.
     */
    public final Animator createHeightAnimator(final View view, int start, final int end) {
        final ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        ValueAnimator animator = ValueAnimator.ofInt(start, end);
        animator.addListener(new SimpleAnimatorListener() { 
            @Override
            public void onAnimationCancel(Animator animation) {
                // Cancel and end both snap the height to end, so an interrupted animation still
                // leaves the row at its target size rather than partway.
                if (layoutParams != null) {
                    layoutParams.height = View.MeasureSpec.makeMeasureSpec(end, View.MeasureSpec.EXACTLY);
                    view.setLayoutParams(layoutParams);
                }
            }
            @Override
            public void onAnimationEnd(Animator animation) {
                if (layoutParams != null) {
                    layoutParams.height = View.MeasureSpec.makeMeasureSpec(end, View.MeasureSpec.EXACTLY);
                    view.setLayoutParams(layoutParams);
                }
            }
        });
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() { 
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (layoutParams != null) {
                    // A null animated value is treated as 0. setLayoutParams runs on each frame so
                    // the changed height triggers a new layout pass.
                    Integer value = (Integer) animation.getAnimatedValue();
                    layoutParams.height = View.MeasureSpec.makeMeasureSpec(value == null ? 0 : value, View.MeasureSpec.EXACTLY);
                    view.setLayoutParams(layoutParams);
                }
            }
        });
        return animator;
    }
}
