/*
 * Animates a switch between a ListView and a GridView showing the same items by moving the visible
 * grid cells between their grid places and the places of the matching list rows. swapToListView
 * and swapToGridView end any running animator, scroll the target view to the other's first visible
 * position, make the target visible and register a one-shot global layout listener. Once the
 * target has laid out children, that listener measures one grid image and one list image to get
 * the scales, then runs moveToList or moveToGrid for each visible grid cell. Cells and rows are
 * paired by an Integer tag stored under R.string.add_track on their image views. Only grid cells
 * move; the list's parent is hidden by alpha or visibility and is shown again when the transition
 * finishes.
 */
package com.mitara.music.utils;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;

import com.mitara.music.R;

@SuppressLint("NewApi")
public class ChangeHelper {
    private ObjectAnimator mToGridAnimator;
    private ObjectAnimator mToListAnimator;
    /**
     * List image width divided by grid image width less twice mPaddingTop; the start scale for
     * moveToGrid and the end scale for moveToList.
     */
    private float mWidthScale;
    private float mHeightScale;
    /**
     * Top padding of the first grid child, subtracted from the in-range start Y in moveToGrid.
     */
    private int mParentTopPadding;
    /**
     * Top padding of the grid image, used both as an inset in the scale formulas and as a
     * horizontal and vertical offset.
     */
    private int mPaddingTop;
    public ListView mListView;
    public GridView mGridView;
    private final int mListViewImgResId;
    private final int mGridViewImgResId;
    private final int mGridViewTvResId;
    /**
     * True from listListener until goneRunnable runs; while it is set the grid touch listener
     * consumes every event.
     */
    private boolean mIsAnimating;

    /**
     * The three resource ids are looked up inside each list row and grid cell, so every row and
     * cell must contain those views.
     */
    public ChangeHelper(ListView listView, GridView gridview,int listViewImgResId,int gridViewImgResId, int gridViewTvResId) {
        mListView = listView;
        mGridView = gridview;

        mListViewImgResId = listViewImgResId;
        mGridViewImgResId = gridViewImgResId;
        mGridViewTvResId = gridViewTvResId;
        // Cells animated by translation can then be drawn over the grid's padding instead of being
        // cut off at it.
        gridview.setClipToPadding(false);
        // Swallow touches on the grid while a transition is running
        mGridView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes the event, so the grid neither scrolls nor clicks during
                // a grid-to-list transition.
                return mIsAnimating;
            }
        });
    }

    public void swapToListView() {
        // Drops a pending hide from an earlier grid-to-list swap before a new one can be
        // scheduled.
        mGridView.removeCallbacks(goneRunnable);
        // Only the most recently created animator of each direction is held, so only those two are
        // jumped to their end values here.
        if (mToListAnimator != null && mToListAnimator.isRunning()) {
            mToListAnimator.end();
        }
        if (mToGridAnimator != null && mToGridAnimator.isRunning()) {
            mToGridAnimator.end();
        }
        // The list shows the same items the grid shows, so listListener can find matching rows.
        mListView.setSelection(mGridView.getFirstVisiblePosition());
        // The parent is made visible at alpha 0 so the list lays out and gets measurable children.
        // The alpha goes back to 1 in moveToList or goneRunnable.
        mListView.getViewTreeObserver().addOnGlobalLayoutListener(listListener);
        ((View) mListView.getParent()).setVisibility(View.VISIBLE);
        ((View) mListView.getParent()).setAlpha(0.0f);
    }

    /**
     * Unlike swapToListView, this clears mIsAnimating at once, so the grid takes touches while the
     * cells fly into place.
     */
    public void swapToGridView() {
        mGridView.removeCallbacks(goneRunnable);
        if (mToGridAnimator != null && mToGridAnimator.isRunning()) {
            mToGridAnimator.end();
        }
        if (mToListAnimator != null && mToListAnimator.isRunning()) {
            mToListAnimator.end();
          }
          mGridView.setSelection(mListView.getFirstVisiblePosition());
          mGridView.getViewTreeObserver().addOnGlobalLayoutListener(gridListener);
          mGridView.setVisibility(View.VISIBLE);
          mIsAnimating = false;
    }

    /**
     * Runs once, after the grid has children, to measure sizes and start moveToGrid for each
     * visible cell; the list's parent is set GONE after all are started. Example: list image 60
     * wide, grid image 200 wide with top padding 10, so mWidthScale = 60 / (200 - 20) = 0.333.
     */
    ViewTreeObserver.OnGlobalLayoutListener gridListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @SuppressLint("NewApi")
        @Override
        public void onGlobalLayout() {

            if (mGridView.getChildCount() > 0) {
                View gridViewChild = mGridView.getChildAt(0);
                View gvItem = gridViewChild.findViewById(mGridViewImgResId);
                View lvItem = mListView.getChildAt(0).findViewById(mListViewImgResId);

                mParentTopPadding = gridViewChild.getPaddingTop();
                int gvItemWidth = gvItem.getWidth();
                int gvItemHeight = gvItem.getHeight();
                int lvItemWidth = lvItem.getWidth();
                int lvItemHeight = lvItem.getHeight();
                mPaddingTop = gvItem.getPaddingTop();
                mWidthScale = (float) lvItemWidth / (gvItemWidth - 2 * mPaddingTop);
                mHeightScale = (float) lvItemHeight / (gvItemHeight - 2 * mPaddingTop);

                // Removed here so later layout passes do not start the animations again.
                mGridView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int firstVisiblePosition = mGridView.getFirstVisiblePosition();
                int lastVisiblePosition = mGridView.getLastVisiblePosition();
                // i indexes the grid's visible children; firstVisiblePosition + i is the adapter
                // position of child i.
                for (int i = 0; i <= lastVisiblePosition - firstVisiblePosition; i++) {
                    View expandedImageView = mGridView.getChildAt(i);
                    View thumbView = null;
                    if (expandedImageView != null) {
                        // The grid image holds an Integer tag under R.string.add_track; the list
                        // row whose image holds the same number is the target.
                        int tag = (Integer) expandedImageView.findViewById(mGridViewImgResId).getTag(
                                R.string.add_track);
                        int childCount = mListView.getChildCount();
                        for (int j = 0; j < childCount; j++) {
                            View child = mListView.getChildAt(j).findViewById(mListViewImgResId);
                            // tag is an int, so the boxed row tag is unboxed and the numbers are
                            // compared by value.
                            if (tag == (Integer) child.getTag(R.string.add_track)) {
                                thumbView = child;
                                break;
                            }
                        }
                    }
                    // thumbView stays null when no visible row matches; the branch moveToGrid
                    // takes depends on the position against the list's visible range.
                    moveToGrid(mListView, thumbView, expandedImageView, mListView.getFirstVisiblePosition(),
                            mListView.getLastVisiblePosition(), firstVisiblePosition + i);
                }
                ((View) mListView.getParent()).setVisibility(View.GONE);
            }
        }
    };

    /**
     * Grid-to-list counterpart of gridListener, with the same measurements and matching, but it
     * calls moveToList and schedules goneRunnable. Only the list's child count is checked before
     * the grid's first child is read.
     */
    ViewTreeObserver.OnGlobalLayoutListener listListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            if (mListView.getChildCount() > 0) {
                View gridViewChild = mGridView.getChildAt(0);
                View gvItem = gridViewChild.findViewById(mGridViewImgResId);
                View lvItem = mListView.getChildAt(0).findViewById(mListViewImgResId);

                mParentTopPadding = gridViewChild.getPaddingTop();
                int gvItemWidth = gvItem.getWidth();
                int gvItemHeight = gvItem.getHeight();
                int lvItemWidth = lvItem.getWidth();
                int lvItemHeight = lvItem.getHeight();
                mPaddingTop = gvItem.getPaddingTop();
                mWidthScale = (float) lvItemWidth / (gvItemWidth - 2 * mPaddingTop);
                mHeightScale = (float) lvItemHeight / (gvItemHeight - 2 * mPaddingTop);

                mListView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int firstVisiblePosition = mGridView.getFirstVisiblePosition();
                int lastVisiblePosition = mGridView.getLastVisiblePosition();
                for (int i = 0; i <= lastVisiblePosition - firstVisiblePosition; i++) {
                    View expandedImageView = mGridView.getChildAt(i);
                    View thumbView = null;
                    if (expandedImageView != null) {
                        int tag = (Integer) expandedImageView.findViewById(mGridViewImgResId).getTag(
                                R.string.add_track);
                        int childCount = mListView.getChildCount();
                        for (int j = 0; j < childCount; j++) {
                            View child = mListView.getChildAt(j).findViewById(mListViewImgResId);
                            if (tag == (Integer) child.getTag(R.string.add_track)) {
                                thumbView = child;
                                break;
                            }
                        }
                    }
                    moveToList(mListView, thumbView, expandedImageView, mListView.getFirstVisiblePosition(),
                            mListView.getLastVisiblePosition(), firstVisiblePosition + i);
                    // Only the last cell schedules the hide, after 150 + i * 15 ms; with 12
                    // visible cells i is 11, giving 315 ms.
                    if (i == lastVisiblePosition - firstVisiblePosition) {
                        mGridView.postDelayed(goneRunnable, 150+i*15);
                    }
                    mIsAnimating = true;
                }
            }
        }
    };

    /**
     * Ends a grid-to-list swap: hides the grid, shows the list at full alpha and lets the grid
     * take touches again. Both swap methods remove it before starting.
     */
    Runnable goneRunnable = new Runnable() {

        @Override
        public void run() {
            mGridView.setVisibility(View.GONE);
            ((View) mListView.getParent()).setAlpha(1.0f);
            mIsAnimating = false;
        }
    };

    /**
     * Moves cell v from where the list row would be back to its grid place; translation runs to 0
     * and scale to 1. A cell after the list's last visible position starts shifted to the left
     * edge and down by its own top. A cell before the first starts up by half the last list
     * child's top.
     */
    private void moveToGrid(final AbsListView lv, final View holderItem, final View v, int firstVisiblePosition,
            int lastVisiblePosition, int position) {
       int transtionX ;
       int transtionY ;
            if(lastVisiblePosition < position){
                transtionX = -v.getLeft();
                transtionY = v.getTop();
            }else if(firstVisiblePosition>position){
                transtionX = -v.getLeft();
                transtionY = -lv.getChildAt(lv.getChildCount()-1).getTop()/2;
            } else {
                // Example: row image 16 px from the list's left, cell left 200, mPaddingTop 10: 16
                // - 200 - 10 = -194, so the cell starts 194 px to the left.
                transtionX = getRelativeLeft(holderItem, mListView) - v.getLeft() - mPaddingTop;
                transtionY = getRelativeTop(holderItem, mListView) - v.getTop() - mParentTopPadding
                    + mPaddingTop;
            }
        PropertyValuesHolder pvhTransX = PropertyValuesHolder.ofFloat(View.TRANSLATION_X,
                transtionX, 0);
        PropertyValuesHolder pvhTransY = PropertyValuesHolder.ofFloat(View.TRANSLATION_Y,
                transtionY, 0);
        PropertyValuesHolder pvhScaleX = PropertyValuesHolder.ofFloat(View.SCALE_X,
                mWidthScale, 1.0f);
        PropertyValuesHolder pvhScaleY = PropertyValuesHolder.ofFloat(View.SCALE_Y,
                mHeightScale, 1.0f);
        // A top-left pivot keeps the scaled cell's corner at the translated point, which the
        // offsets above assume.
        v.setPivotX(0);
        v.setPivotY(0);
        mToGridAnimator = ObjectAnimator.ofPropertyValuesHolder(v, pvhTransX, pvhTransY,
                pvhScaleX, pvhScaleY);
        // Cells further down the list range move longer: list first visible 3 and position 7 give
        // 190 ms. A position more than 15 before it gives a negative value, clamped to 0.
        long duration  = 150+(position - firstVisiblePosition)*10;
        mToGridAnimator.setDuration(duration<0?0:duration);
        mToGridAnimator.setInterpolator(new DecelerateInterpolator());

        // The label is hidden while the cell is scaled and shown again in onAnimationEnd.
        v.findViewById(mGridViewTvResId).setVisibility(View.INVISIBLE);
        mToGridAnimator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                v.findViewById(mGridViewTvResId).setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // A cancel is passed on to end().
                animation.end();
            }
        });

        // The animator is stored on the cell view v under the same key; the match tag read by the
        // listeners is on v's image child.
        v.setTag(R.string.add_track, mToGridAnimator);
        mToGridAnimator.start();
    }

    /**
     * Moves cell v from its grid place onto the matching list row, translating from 0 to the
     * offset and scaling from 1 to the list scale. Cells after or before the list's visible range
     * move to the left edge and toward the bottom or top of the list.
     */
    private void moveToList(final AbsListView lv, final View holderItem, final View v, int firstVisiblePosition,
            final int lastVisiblePosition, final int position) {
        int transtionX ;
        int transtionY ;
        if(lastVisiblePosition < position){
            transtionX = -v.getLeft();
            transtionY = lv.getChildAt(lv.getChildCount()-1).getTop();
        }else if(firstVisiblePosition>position){
            transtionX = -v.getLeft();
            transtionY = -lv.getChildAt(lv.getChildCount()-1).getTop()/2;
        } else {
            // Both image offsets are taken from their own container, the list or the grid, and the
            // difference becomes the translation; half of mPaddingTop is subtracted.
            transtionX = getRelativeLeft(holderItem, mListView)
                    - getRelativeLeft(v.findViewById(mGridViewImgResId), mGridView)
                    - mPaddingTop / 2;
            transtionY = getRelativeTop(holderItem, mListView)
                    - getRelativeTop(v.findViewById(mGridViewImgResId), mGridView)
                    + ((View)holderItem.getParent()).getPaddingTop()/2;
        }
        PropertyValuesHolder pvhTransX = PropertyValuesHolder.ofFloat(View.TRANSLATION_X,
                0, transtionX);
        PropertyValuesHolder pvhTransY = PropertyValuesHolder.ofFloat(View.TRANSLATION_Y,
                0, transtionY);
        PropertyValuesHolder pvhScaleX = PropertyValuesHolder.ofFloat(View.SCALE_X,
                1.0f, mWidthScale);
        PropertyValuesHolder pvhScaleY = PropertyValuesHolder.ofFloat(View.SCALE_Y,
                1.0f, mHeightScale);
        v.setPivotX(0);
        v.setPivotY(0);
        mToListAnimator = ObjectAnimator.ofPropertyValuesHolder(v, pvhTransX, pvhTransY, pvhScaleX,
                pvhScaleY);
        long duration  = 150+(position - firstVisiblePosition)*10;
        mToListAnimator.setDuration(duration<0?0:duration);
        mToListAnimator.setInterpolator(new DecelerateInterpolator());
        v.findViewById(mGridViewTvResId).setVisibility(View.INVISIBLE);
        mToListAnimator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                // The real row is hidden while the cell moves over it, then shown again on end or
                // cancel.
                if(holderItem!=null){
                    ((View)holderItem.getParent()).setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if(holderItem != null){
                    ((View)holderItem.getParent()).setVisibility(View.VISIBLE);
                }
                // The cell whose position equals the list's last visible position reveals the
                // list early; goneRunnable reveals it in any case.
                if(lastVisiblePosition == position){
                    ((View) mListView.getParent()).setAlpha(1.0f);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                if(holderItem != null){
                    ((View)holderItem.getParent()).setVisibility(View.VISIBLE);
                }
            }
        });

        v.setTag(R.string.add_track, mToListAnimator);
        mToListAnimator.start();
    }

    /**
     * Adds getLeft of each view up the parent chain until the parent is rootView, which must be an
     * ancestor of myView. Example: image at left 8 in a row at left 0 in the list gives 8.
     */
    private int getRelativeLeft(View myView, View rootView) {
        if (myView.getParent() == rootView) {
            return myView.getLeft();
        } else {
            return myView.getLeft()
                    + getRelativeLeft((View) myView.getParent(), rootView);
        }
    }

    /**
     * Vertical counterpart of getRelativeLeft, adding getTop up the same chain to rootView.
     */
    private int getRelativeTop(View myView, View rootView) {
        if (myView.getParent() == rootView) {
            return myView.getTop();
        } else {
            return myView.getTop()
                    + getRelativeTop((View) myView.getParent(), rootView);
        }
    }
}
