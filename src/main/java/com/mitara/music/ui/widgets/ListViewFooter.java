/*
 * Footer view that inflates a layout holding a text view, then collapses or restores it by
 * changing the inner container's height rather than its visibility. show() and hide() switch that
 * height between wrap-content and zero at once. getHideAnimator() builds an animator that shrinks
 * the height from the footer's current measured height down to zero. The visible flag records the
 * last requested state, and the animator clears it when the animation starts, not when it ends.
 */
package com.mitara.music.ui.widgets;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitara.music.R;

/**
 * How to use: Call show() or hide() to show and hide footer.
 */
public class ListViewFooter extends LinearLayout {
    /**
     * Inflated footer layout. Its layout params are read back and changed by show, hide and the
     * hide animator, so they must stay the LinearLayout params set in init.
     */
    public LinearLayout container;
    public TextView textView;
    public boolean visible;

    public ListViewFooter(Context context) {
        super(context);
        init(context);
    }

    public ListViewFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public final void init(Context context) {
        // Inflating with a null parent leaves the container without layout params, which is why
        // explicit full-width, wrap-content params are set after addView.
        container = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.list_view_footer, null);
        textView = (TextView) container.findViewById(R.id.list_view_footer_text_view);
        addView(container);

        container.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void show() {
        LayoutParams lp = (LayoutParams) container.getLayoutParams();
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        container.setLayoutParams(lp);
        visible = true;
    }

    public void hide() {
        LayoutParams lp = (LayoutParams) container.getLayoutParams();
        // A height of zero keeps the footer attached to its parent while it takes no space.
        lp.height = 0;
        container.setLayoutParams(lp);
        visible = false;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public ValueAnimator getHideAnimator() {
        final LayoutParams lp = (LayoutParams) container.getLayoutParams();
        // The start value is this view's own measured height, so an animator built before the
        // first layout runs from 0 to 0.
        int h = getHeight();
        ValueAnimator hideAnimator = ValueAnimator.ofInt(h, 0);
        hideAnimator.setDuration(100);
        hideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame writes the interpolated height into the shared params object and
                // reapplies it.
                int height = (Integer) animation.getAnimatedValue();
                lp.height = height;
                container.setLayoutParams(lp);
            }
        });
        hideAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                setVisible(false);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                setVisible(false);
                lp.height = 0;
                container.setLayoutParams(lp);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        return hideAnimator;
    }

    /**
     * durationMillis replaces the animation duration; it does not set a start delay.
     */
    public ValueAnimator getHideAnimatorWithDuration(int durationMillis) {
        ValueAnimator viewAnimator = getHideAnimator();
        viewAnimator.setDuration(durationMillis);
        return viewAnimator;
    }
}
