/*
 * Row layout that switches between a normal look and an edit look with a checkbox. onFinishInflate
 * finds the child views and records the checkbox's natural width and inflated left margin. The
 * edit look places the checkbox at that margin, the normal look at minus its width. beginEdit and
 * endEdit build unstarted AnimatorSets that fade the views and slide the margin between those
 * values, while setEditState applies the end state at once.
 */
package com.mitara.music.ui.widgets;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.music.util.SimpleAnimatorListener;

import com.mitara.music.R;

import java.util.ArrayList;
import java.util.List;

/*
 *   -- 						   |------------|
 *  [ ] 【正常图标】	->		[ ]|	【编辑图标】 |
 *   -- 						   |------------|
 *  [ ]		-- 选择框              【编辑图标】 隐藏
 */
public class EditableLayout extends RelativeLayout implements ModeChanger.EditableView {
    /**
     * normalView, editIcon and normalIcon may be null when the layout lacks their ids, and every
     * mode change then skips them; checkBox gets no such check in onFinishInflate or setEditState.
     */
    public View normalView;
    public CustomCheckBox checkBox;
    public ImageView editIcon;
    public ImageView normalIcon;

    /**
     * Natural width measured once at inflation; the hidden left margin is its negative.
     */
    public int checkBoxWidth;
    public int checkBoxMargin;

    public EditableLayout(Context context) {
        super(context);
    }

    public EditableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditableLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Measures with no constraints, so the result is the view's natural width whatever the row
     * size.
     */
    public final int measureWidth(View view) {
        int widthMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int heightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        view.measure(widthMeasureSpec, heightMeasureSpec);
        return view.getMeasuredWidth();
    }

    /**
     * Ends with the view GONE, so it keeps taking layout space until the fade finishes.
     */
    public final Animator fadeOut(final View view) {
        Animator alphaPropertyAnim = ObjectAnimator.ofFloat(view, ALPHA, 1.0f, 0.0f);
        alphaPropertyAnim.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                view.setVisibility(GONE);
            }
        });
        return alphaPropertyAnim;
    }

    @Override
    public Animator beginEdit() {
        if (checkBox != null) {
            checkBox.setVisibility(VISIBLE);
        }

        List<Animator> list = new ArrayList<>();
        AnimatorSet animatorSet = new AnimatorSet();

        if (editIcon != null) {
            list.add(fadeIn(editIcon));
        }

        if (normalView != null) {
            list.add(fadeOut(normalView));
        }

        if (checkBox != null) {
            list.add(animateCheckBoxMargin(checkBox, true));
        }

        if (normalIcon != null) {
            list.add(fadeOut(normalIcon));
        }

        // All parts run at once; the set is returned unstarted for the caller to start.
        animatorSet.playTogether(list);
        return animatorSet;
    }

    /**
     * Makes the view VISIBLE when the fade starts, so a GONE view reappears at alpha 0 and then
     * rises.
     */
    public final Animator fadeIn(final View view) {
        Animator alphaPropertyAnim = ObjectAnimator.ofFloat(view, ALPHA, 0.0f, 1.0f);
        alphaPropertyAnim.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                view.setVisibility(VISIBLE);
            }
        });
        return alphaPropertyAnim;
    }

    @Override
    public Animator endEdit() {
        AnimatorSet animatorSet = new AnimatorSet();
        List<Animator> list = new ArrayList<>();

        if (normalView != null) {
            list.add(fadeIn(normalView));
        }

        if (editIcon != null) {
            list.add(fadeOut(editIcon));
        }

        if (checkBox != null) {
            list.add(animateCheckBoxMargin(checkBox, false));
        }

        if (normalIcon != null) {
            list.add(fadeIn(normalIcon));
        }

        animatorSet.playTogether(list);
        return animatorSet;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        normalView = findViewById(R.id.common_music_view);
        checkBox = (CustomCheckBox) findViewById(R.id.title_check);
        // Measured unconstrained at inflation; the layout must contain title_check, or this call
        // fails on a null view.
        checkBoxWidth = measureWidth(checkBox);
        editIcon = (ImageView) findViewById(R.id.editable_icon);
        if (editIcon != null) {
            editIcon.setVisibility(GONE);
        }

        normalIcon = (ImageView) findViewById(R.id.ic_local_album);

        // The cast needs checkBox's parent to give it RelativeLayout.LayoutParams.
        checkBoxMargin = ((RelativeLayout.LayoutParams) checkBox.getLayoutParams()).leftMargin;
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        checkBox.setOnCheckedChangeListener(listener);
    }

    public void setEditState(boolean isEditMode) {
        // Sets the margin, visibility and alpha the animations end with, without animating; the
        // normal state also makes the checkbox INVISIBLE, which endEdit does not.
        final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) checkBox.getLayoutParams();
        if (isEditMode) {
            params.leftMargin = checkBoxMargin;
            checkBox.setVisibility(View.VISIBLE);
            if (normalView != null) {
                normalView.setVisibility(View.GONE);
                normalView.setAlpha(0);
            }
            if (editIcon != null) {
                editIcon.setVisibility(View.VISIBLE);
                editIcon.setAlpha(1);
            }

            if (normalIcon != null) {
                normalIcon.setVisibility(View.GONE);
                normalIcon.setAlpha(0);
            }
        } else {
            params.leftMargin = -checkBoxWidth;
            checkBox.setVisibility(View.INVISIBLE);
            if (normalView != null) {
                normalView.setVisibility(View.VISIBLE);
                normalView.setAlpha(1);
            }
            if (editIcon != null) {
                editIcon.setVisibility(View.GONE);
                editIcon.setAlpha(0);
            }

            if (normalIcon != null) {
                normalIcon.setVisibility(View.VISIBLE);
                normalIcon.setAlpha(1);
            }
        }
        requestLayout();
    }

    public final Animator animateCheckBoxMargin(final View view, boolean isEditState) {
        // E.g. width 60 and margin 16: entering edit animates the left margin from -60 to 16,
        // leaving from 16 to -60.
        ValueAnimator marginAnim = ValueAnimator.ofInt(isEditState ? -checkBoxWidth : checkBoxMargin, isEditState ? checkBoxMargin : -checkBoxWidth);
        final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        marginAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int margin = (Integer) animation.getAnimatedValue();
                params.leftMargin = margin;
                // The shared params object is changed in place, so each frame needs requestLayout
                // to apply the new margin.
                requestLayout();
            }
        });
        return marginAnim;
    }

    public void setChecked(boolean selected) {
        checkBox.setChecked(selected);
    }

}
