/*
 * Runs a two-stage delete animation on a ListView that also implements
 * MultiDeleteAnimationOperator. startDelete slides the visible rows at the given positions right
 * by their own width over 200 ms. When that set ends, animateDelete asks the list to animate
 * nextPositions, or, in instant mode set through setDeleteMode, skips straight on. Either way
 * resetItemViews then clears every child's translation and calls onDeleteFinished. Rows with
 * headers can slide only their inner removable view, depending on headerCheckEnabled and
 * headerTags. collapseRows is a separate static helper that shrinks row heights and restores them.
 */
package com.mitara.music.utils;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ListView;

import app.music.anim.Interpolators;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public abstract class MultiDeleteAnimation<T extends ListView & MultiDeleteAnimation.MultiDeleteAnimationOperator> {
    public interface MultiDeleteAnimationOperator {
        void startDeleteAnimations(List<Integer> positions, Animation.AnimationListener listener);
    }
    
    public final T listView;
    /**
     * Set by setDeleteMode; when true, animateDelete does not start the list's own animation.
     */
    public boolean instantDelete = false;
    /**
     * The set of the latest run. Each startDelete call uses a fresh set, so earlier listeners and
     * animators do not carry over.
     */
    public AnimatorSet animatorSet = new AnimatorSet();
    /**
     * Header labels of rows whose inner view is not slid separately; null or empty means every row
     * with a header qualifies.
     */
    public HashSet<String> headerTags;
    /**
     * Only the two-argument constructor sets this; otherwise it is false and isDeletable always
     * returns false.
     */
    public boolean headerCheckEnabled;

    public MultiDeleteAnimation(T listView) {
        this.listView = listView;
    }
    
    public MultiDeleteAnimation(T listView, boolean headerCheckEnabled) {
        this.listView = listView;
        this.headerCheckEnabled = headerCheckEnabled;
    }

    public void cancelAnimation() {
        // end() jumps the set to its final values and notifies the end listener, so the
        // animateDelete step in startDelete still runs.
        if (animatorSet != null && animatorSet.isRunning()) {
            animatorSet.end();
        }
    }

    public void animateDelete(final ArrayList<Integer> positions) {
        if (instantDelete) {
            // The positions are not used in this branch.
            resetItemViews();
        } else {
            listView.startDeleteAnimations(positions, new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // This leads to resetItemViews and so to onDeleteFinished.
                    finishAnimation(MultiDeleteAnimation.this);
                }
            });
        }
    }

    public void startDelete(final ArrayList<Integer> positions, final ArrayList<Integer> nextPositions) {
        // Rows that are off screen give no animator, so the set only covers visible rows.
        List<Animator> animators = buildDeleteAnimators(positions);
        animatorSet = new AnimatorSet();
        animatorSet.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                onDeleteStarted();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Only the end callback moves on to the second stage; the cancel callback does
                // nothing.
                animateDelete(nextPositions);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
        animatorSet.playTogether(animators);
        // The 200 ms duration and the interpolator apply to every child animator in the set.
        animatorSet.setDuration(200);
        animatorSet.setInterpolator(Interpolators.DEFAULT);
        animatorSet.start();
    }

    public abstract void onDeleteStarted();

    public abstract void onDeleteFinished();

    public static void finishAnimation(MultiDeleteAnimation<?> multiDeleteAnimation) {
        multiDeleteAnimation.resetItemViews();
    }
    
    public MultiDeleteAnimation<T> setDeleteMode(int mMode) {
        // A mode of 0 or below means instant, so 0 skips the list animation and 1 runs it.
        instantDelete = mMode <= 0;
        return this;
    }

    public MultiDeleteAnimation<T> setHeaderTags(HashSet<String> headerTags) {
        this.headerTags = headerTags;
        return this;
    }
    
    public ArrayList<Animator> buildDeleteAnimators(ArrayList<Integer> positions) {
        ArrayList<Animator> animators = new ArrayList<Animator>();
        // Child indexes are relative to the first visible row: with first = 10, position 12 is
        // child 2.
        int first = listView.getFirstVisiblePosition();
        int last = listView.getLastVisiblePosition();
        View child = null;
        int width = 0;
        
        for (int position: positions) {
            if (position >= first && position <= last) {
                child = listView.getChildAt(position - first);
                if (child != null) {
                    // The width is read from the whole row before it may be swapped for its inner
                    // view, so the inner view slides the full row width.
                    width = child.getWidth();
                    // 可删除的Item改为对其内容视图执行移出动画
                    if (isDeletable(child)){
                        child = ((ISlideView)child).getRemoveItemView();
                    }
                    animators.add(ObjectAnimator.ofFloat(child,"translationX", 0, width));
                }
            }
        }
        return animators;
    }

    public final void resetItemViews() {
        // Both the row and its inner removable view are put back to zero translation, because
        // either may have been slid.
        int childCount = listView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = listView.getChildAt(i);
            if (child != null) {
                if(child instanceof ISlideView){
                    ((ISlideView)child).getRemoveItemView().setTranslationX(0);
                }
                child.setTranslationX(0);
            }
        }
        onDeleteFinished();
    }
    
    public final boolean isDeletable(View item) {
        // True only when header checks are on and the row is an ISlideView with a header whose
        // tag, cast to String, is missing from headerTags or headerTags is null or empty.
        if (headerCheckEnabled && item != null && item instanceof ISlideView) {
            if (((ISlideView) item).hasHeader()) {
                View headerView = ((ISlideView) item).getHeaderView();
                String label = (String) headerView.getTag();
                if (headerTags == null || headerTags.isEmpty() || !headerTags.contains(label)){
                    return true;
                }
                return false;
            }
        }
        return false;
    }

    /**
     * Shrinks the on-screen rows at the given list positions over 200 ms. Once listener has heard
     * the end (and the data is gone), the rows get their own heights back for reuse.
     */
    public static void collapseRows(ListView list, List<Integer> positions, final Animation.AnimationListener listener) {
        final ArrayList<View> rows = new ArrayList<>();
        final ArrayList<Integer> heights = new ArrayList<>();
        final ArrayList<Integer> layoutHeights = new ArrayList<>();
        // Positions that are off screen give a null child and are skipped.
        int first = list.getFirstVisiblePosition();
        for (int position : positions) {
            View child = list.getChildAt(position - first);
            if (child != null && child.getLayoutParams() != null) {
                rows.add(child);
                heights.add(child.getHeight());
                // The layout height, which may be a MATCH_PARENT or WRAP_CONTENT constant, is kept
                // for restoring; the measured height drives the shrinking.
                layoutHeights.add(child.getLayoutParams().height);
            }
        }
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float t, Transformation tr) {
                for (int i = 0; i < rows.size(); i++) {
                    // Heights never drop below 1 px: a 120 px row is 60 px at t = 0.5 and 1 px at
                    // t = 1.
                    setHeight(rows.get(i), Math.max(1, (int) (heights.get(i) * (1 - t))));
                }
            }
        };
        animation.setDuration(200);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                listener.onAnimationStart(animation);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The caller's listener hears the end before the rows get their heights back.
                // listener must not be null.
                listener.onAnimationEnd(animation);
                for (int i = 0; i < rows.size(); i++) {
                    setHeight(rows.get(i), layoutHeights.get(i));
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                listener.onAnimationRepeat(animation);
            }
        });
        // The animation is attached to the list itself, which drives applyTransformation for all
        // the rows.
        list.startAnimation(animation);
    }

    public static void setHeight(View row, int height) {
        ViewGroup.LayoutParams lp = row.getLayoutParams();
        // Setting the params again asks the row to lay out at the new height.
        lp.height = height;
        row.setLayoutParams(lp);
    }
}
