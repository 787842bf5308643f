/*
 * Places child views on a circular arc from startAngle to endAngle around a center point taken
 * from dimension resources, and animates them between that center and their arc slots. onMeasure
 * derives the radius from the angle span, child count and child size, then sizes the view to fit
 * the circle. onLayout positions children only when needsLayout is set, at the center while closed
 * and on the arc while opened, and toggleArc then moves them with translation, scale and alpha
 * animators. opened flips on each toggleArc after its animators are built, and setChildSize or
 * setAngles set needsLayout to force a new layout pass.
 */
package com.mitara.music.ui.widgets;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;

import com.mitara.music.R;

import java.util.ArrayList;

public class ArcLayout extends ViewGroup {

    /**
     * Called by toggleArc with the state just switched to.
     */
    public interface ArcOpenListener {
         void onOpenOrClose(boolean isOpen);
    }

    public int childSize;

    public int radius;

    /**
     * innerPadding is the gap between neighbors in the radius calculation and is added to the
     * measured size; outerPadding is only added to the size.
     */
    public int innerPadding = 5;
    public int outerPadding = 10;

    /**
     * Degrees, with 0 pointing right and angles turning clockwise on screen because y grows
     * downward; 270 points straight up, so the default arc runs from up to right.
     */
    public float startAngle = 270;
    public float endAngle = 360;

    public boolean opened = false;
    /**
     * Set when geometry changes; onLayout clears it after placing the children.
     */
    public boolean needsLayout = true;

    public int centerX = 0;
    public int centerY = 0;

    public AnimatorSet openCloseAnimator;

    public ArcOpenListener openListener;

    public ArcLayout(Context context) {
        super(context);
    }

    public ArcLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        Resources resource = context.getResources();
        // The arc center is a fixed resource offset and does not depend on the measured size.
        centerX = (int)resource.getDimension(R.dimen.arc_menu_center_x);
        centerY = (int)resource.getDimension(R.dimen.arc_menu_center_y);

        if (attrs != null) {
            TypedArray attributes = getContext().obtainStyledAttributes(attrs, R.styleable.ArcLayout, 0, 0);
            startAngle = attributes.getFloat(R.styleable.ArcLayout_fromDegrees, 270f);
            endAngle = attributes.getFloat(R.styleable.ArcLayout_toDegrees, 360f);
            childSize = attributes.getDimensionPixelSize(R.styleable.ArcLayout_childSize, 0);
            // Negative sizes from the attribute are clamped to 0.
            childSize = Math.max(childSize, 0);
            attributes.recycle();
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int num = getChildCount();
        // 根据子视图的数量、大小和间隔计算半径,最小为100
        radius = computeRadius(Math.abs(endAngle - startAngle), num, childSize, innerPadding, 100);
        // 缩小为原来的3/4
        radius = radius * 3 / 4;
        // For a 90-degree span, 5 children of 60 px and innerPadding 5, computeRadius gives 164,
        // scaled to 123, so size is 246 + 60 + 5 + 10 = 321.
        int size = 2 * radius + childSize + innerPadding + outerPadding;
        setMeasuredDimension(size, size);

        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child != null) {
                // Every child is measured as an exact childSize square, whatever its layout
                // params.
                int spec = MeasureSpec.makeMeasureSpec(childSize, MeasureSpec.EXACTLY);
                child.measure(spec, spec);
            }
        }
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        final int centerX = ArcLayout.this.centerX;
        final int centerY = ArcLayout.this.centerY;
        // While closed every child is laid out at the center; the open animation then translates
        // it out to its slot.
        final int radius = opened ? this.radius : 0;

        final int childCount = getChildCount();
        // Spreads children evenly so the first sits at startAngle and the last at endAngle; 270 to
        // 360 with 4 children gives 270, 300, 330 and 360.
        final float perDelta = (endAngle - startAngle) / (childCount - 1);
        float delta = startAngle;

        // Children are positioned on the first layout and again after setChildSize or setAngles.
        // Later movement comes from translation animators, not from layout.
        if (!needsLayout) {
            return;
        }
        needsLayout = false;
        for (int i = 0; i < childCount; i++, delta += perDelta) {
            final Rect rect = computeChildRect(centerX, centerY, radius, delta, childSize);
            final View child = getChildAt(i);
            if (child != null) {
                child.layout(rect.left, rect.top, rect.right, rect.bottom);
            }
        }
    }

    /**
     * Returns the itemSize square centered on the point at angle delta on the circle. Center
     * (100,100), radius 50 and delta 270 give the point (100,50), and itemSize 40 gives
     * Rect(80,30,120,70); halfSize uses integer division, so 61 yields a 60-pixel square.
     */
    public static Rect computeChildRect(int centerX, int centerY, int radius,
            float delta, int itemSize) {
        double toradius = Math.toRadians(delta);
        double x = centerX + Math.cos(toradius) * radius;
        double y = centerY + radius * Math.sin(toradius);
        double halfSize = itemSize / 2;
        return new Rect((int) (x - halfSize), (int) (y - halfSize),
                (int) (x + halfSize), (int) (y + halfSize));
    }

    /**
     * Picks the radius at which the chord between neighbors, 2r·sin(perAngle/2), equals childSize
     * plus padding, never going below minRadius. With fewer than two children there is no chord,
     * so minRadius is returned.
     */
    public static int computeRadius(final float totalAngle, final int childCount,
            final int childSize, final int padding, final int minRadius) {
        if (childCount < 2) {
            return minRadius;
        }
        float perAngle = totalAngle / (childCount - 1);
        double sin = Math.sin(Math.toRadians(perAngle / 2f));
        int distance = (childSize + padding) / 2;
        int radiu = (int) (distance / sin);
        return Math.max(radiu, minRadius);
    }

    /**
     * Opening moves the view from no translation to (toX, toY) while scaling from 0.3 to 1 and
     * fading in, all playing together.
     */
    public static Animator createOpenAnimator(View view, float fromX, float toX,
            float fromY, float toY, long duration, Interpolator interpolator) {
        ObjectAnimator translationX = ObjectAnimator.ofFloat(view, View.TRANSLATION_X, 0f, toX);
        ObjectAnimator translationY = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, 0f, toY);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, View.SCALE_X, 0.3f, 1.0f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, View.SCALE_Y, 0.3f, 1.0f);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(view, View.ALPHA, 0f, 1f);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(translationX, translationY, scaleX, scaleY, alpha);
        set.setDuration(duration);
        set.setInterpolator(interpolator);
        return set;
    }

    /**
     * Closing animates the current translation back to zero while shrinking to 0.3 and fading out.
     */
    public static Animator createCloseAnimator(View view, float fromX, float toX,
            float fromY, float toY, long duration, Interpolator interpolator) {
        ObjectAnimator translationX = ObjectAnimator.ofFloat(view, View.TRANSLATION_X, view.getTranslationX(), 0);
        ObjectAnimator translationY = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, view.getTranslationY(), 0);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, View.SCALE_X, 1.0f, 0.3f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, View.SCALE_Y, 1.0f, 0.3f);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(view, View.ALPHA, 1f, 0f);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(translationX, translationY, scaleX, scaleY, alpha);
        set.setDuration(duration);
        set.setInterpolator(interpolator);
        return set;
    }

    public int getChildSize() {
        return childSize;
    }

    /**
     * Negative or unchanged sizes are ignored; any other size sets needsLayout so the next
     * onLayout places children again.
     */
    public void setChildSize(int mChildSize) {
        if (childSize != mChildSize && mChildSize >= 0) {
            // 如果子元素的大小改变,重新布局
            childSize = mChildSize;
            needsLayout = true;
            requestLayout();
        }
    }

    /**
     * Any change to either angle forces a new layout with the new spread.
     */
    public void setAngles(float start, float end) {
        if ((startAngle != start) || (endAngle != end)) {
            startAngle = start;
            endAngle = end;
            needsLayout = true;
            requestLayout();
        }
    }

    public boolean isOpened() {
        return opened;
    }

    /**
     * Ending a running animator first snaps children to its end values, so the new animators start
     * from settled translations. The set's duration, 200 ms when closing and 300 ms when opening,
     * applies to every child animator. opened is flipped only after createChildAnimator has read
     * the old state, and the listener gets the new state.
     */
    public void toggleArc() {
        if (openCloseAnimator != null) {
            openCloseAnimator.end();
        }

        openCloseAnimator = new AnimatorSet();
        final int count = getChildCount();
        ArrayList<Animator> openCloseAnimators = new ArrayList<Animator>(count);
        for (int i = 0; i < count; i++) {
            final View target = getChildAt(i);
            if (target != null) {
                Animator animator = createChildAnimator(target, i, 200);
                openCloseAnimators.add(animator);
            }
        }
        long duration = opened ? 200 : 300;
        openCloseAnimator.setDuration(duration);
        openCloseAnimator.playTogether(openCloseAnimators);
        openCloseAnimator.start();
        opened = !opened;
        if (openListener != null) {
            openListener.onOpenOrClose(opened);
        }
    }

    public void setOnArcOpenListener(ArcOpenListener listener) {
        openListener = listener;
    }

    /**
     * Uses the state before toggling: when closed, it targets the arc slot and overshoots; when
     * opened, it targets the center and decelerates. passX and passY are the slot's offset from
     * where the child was laid out, which is the center after a closed layout. The duration
     * argument is replaced by 200 or 300 according to the state.
     */
    public final Animator createChildAnimator(View target, int index, long duration) {
        final boolean opened = this.opened;
        final int centerX = ArcLayout.this.centerX;
        final int centerY = ArcLayout.this.centerY;
        final int radius = opened ? 0 : this.radius;

        final int childCount = getChildCount();
        final float perDelta = (endAngle - startAngle) / (childCount - 1);

        float delta = startAngle;

        delta += index * perDelta;
        final Rect bound = computeChildRect(centerX, centerY, radius, delta, childSize);
        int passX = bound.left - target.getLeft();
        int passY = bound.top - target.getTop();

        Interpolator interpolator = opened ? new DecelerateInterpolator() : new OvershootInterpolator(1.5f);
        duration = opened ? 200 : 300;

        return opened ? createCloseAnimator(target, 0, passX, 0, passY, duration, interpolator) : createOpenAnimator(target, 0, passX, 0, passY, duration, interpolator);
    }

}
