/*
 * A list row that slides a check box in from the left and a right-hand part in from the right when
 * edit mode turns on, and slides them back out when it turns off. It does this by animating or
 * setting negative layout margins equal to each view's measured width. initViews must run first,
 * because it caches the views, their layout params, their natural margins and their widths, which
 * applyMargins and the animators rely on. The edit flag can come from a ModeProvider, be set
 * directly, or be restored from saved state, where it is stored in a Bundle beside the parent's
 * state.
 */
package com.mitara.music.ui.widgets;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mitara.music.R;
import com.mitara.music.base.IBaseActivity;

public class EditableListViewItem extends RelativeLayout implements
        AnimationView {
    private static final String KEY_IS_EDIT_MODE = "isEditMode";
    private static final String KEY_INSTANCE_STATE = "instanceState";

    /**
     * Supplies the current edit mode; when one is set, applyMargins, getCustomAnimator and
     * syncEditMode overwrite editMode with its answer.
     */
    public interface ModeProvider {
        boolean isEditMode();
    }

    public final IBaseActivity activity;
    public View rightView;
    public CustomCheckBox checkBox;
    public ImageView iconView;
    public RelativeLayout.LayoutParams checkBoxParams;
    public RelativeLayout.LayoutParams rightViewParams;
    public int checkBoxLeftMargin;
    public int rightViewRightMargin;
    public int checkBoxWidth;
    public int rightViewWidth;
    public ModeProvider modeProvider;
    public boolean editMode = false;

    public EditableListViewItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The context must implement IBaseActivity or this cast throws ClassCastException;
        // initViews asks it whether add mode is active.
        activity = (IBaseActivity) context;
    }

    public void initViews() {
        rightView = findViewById(R.id.list_item_right_part);
        checkBox = (CustomCheckBox) findViewById(R.id.cb_select);
        findViewById(R.id.tv_duration);
        iconView = (ImageView) findViewById(R.id.cd);
        checkBoxParams = (LayoutParams) checkBox.getLayoutParams();
        rightViewParams = (LayoutParams) rightView.getLayoutParams();
        rightView.setVisibility(activity.isAddModeState() ? View.GONE
                : View.VISIBLE);
        // A width of zero means not yet measured, so the natural margin and width are captured
        // only on the first call; a later call keeps them even after applyMargins has made the
        // margin negative.
        if (checkBoxWidth == 0) {
            checkBoxLeftMargin = checkBoxParams.leftMargin;
            // UNSPECIFIED specs give the view's desired size before any layout pass, e.g. a check
            // box wanting 48 pixels yields checkBoxWidth 48.
            checkBox.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            checkBoxWidth = checkBox.getMeasuredWidth();
        }
        if (rightViewWidth == 0) {
            rightViewRightMargin = rightViewParams.rightMargin;
            rightView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            rightViewWidth = rightView.getMeasuredWidth();
        }
        applyMargins();
    }

    /**
     * Sets margins instantly, with no animation: natural margins in edit mode, otherwise negative
     * widths that push each view fully off its side, e.g. width 48 gives leftMargin -48.
     */
    public void applyMargins() {
        if (modeProvider != null) {
            editMode = modeProvider.isEditMode();
        }
        if (editMode) {
            checkBoxParams.leftMargin = checkBoxLeftMargin;
            rightViewParams.rightMargin = rightViewRightMargin;
        } else {
            checkBoxParams.leftMargin = -checkBoxWidth;
            rightViewParams.rightMargin = -rightViewWidth;
        }
        requestLayout();
    }

    public CheckBox getCb_del() {
        return checkBox;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if(state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            editMode = bundle.getBoolean(KEY_IS_EDIT_MODE, false);
            // onSaveInstanceState nested the parent's state under this key, so it must be
            // unwrapped before being passed up.
            super.onRestoreInstanceState(bundle.getParcelable(KEY_INSTANCE_STATE));
            applyMargins();
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {
        // onRestoreInstanceState unpacks these same two keys.
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_INSTANCE_STATE, super.onSaveInstanceState());
        bundle.putBoolean(KEY_IS_EDIT_MODE, editMode);
        return bundle;
    }

    public void setModeProvider(ModeProvider modeProvider) {
        this.modeProvider = modeProvider;
    }
    public void setChecked(boolean checked) {
        checkBox.setChecked(checked);
    }

    public void setCheckedAnimated(boolean checked,boolean animated) {
        checkBox.setCheckedAndEnabled(checked, animated);
    }

    public boolean isChecked() {
        return checkBox.isChecked();
    }

    public final void setEditMode(boolean edit) {
        // The flag is stored before the animator is built because the update listeners read
        // editMode on every frame to choose which margin to change.
        editMode = edit;
        AnimatorSet animatorSet = createModeAnimator(edit);
        setTag(animatorSet);
        animatorSet.start();
    }

    public final void setViewInvisible(View view, boolean invisible) {
        if (view == null) {
            return;
        }
        if (invisible) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
        }
    }

    public final Animator createMarginAnimator(final View view, int startMargin, int endMargine, final boolean isLeft) {

        // Each view keeps its running margin animator in a tag keyed by R.id.cb_select, so a new
        // animation cancels the previous one on that view instead of letting both drive the same
        // margin.
        ValueAnimator animator = (ValueAnimator) view.getTag(R.id.cb_select);
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofInt(startMargin, endMargine);
        view.setTag(R.id.cb_select, animator);
        ValueAnimator.setFrameDelay(1000 / 60);
        final RelativeLayout.LayoutParams params = (LayoutParams) view.getLayoutParams();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int currentMargin = (Integer) animation.getAnimatedValue();
                // The margin side driven by isLeft is swapped when not in edit mode
                if (isEditModeOf(EditableListViewItem.this)) {
                    if (isLeft) {
                        params.leftMargin = currentMargin;
                    } else {
                        params.rightMargin = currentMargin;
                        requestLayout();
                    }
                } else {
                    if (isLeft) {
                        params.rightMargin = currentMargin;
                    } else {
                        params.leftMargin = currentMargin;
                        requestLayout();
                    }
                }
            }
        });
        return animator;
    }

    /**
     * Entering edit mode unchecks the box and animates from hidden (negative width) to the natural
     * margins; leaving does the reverse.
     */
    public final AnimatorSet createModeAnimator(boolean edit) {
        AnimatorSet animatorSet = new AnimatorSet();
        Animator[] animators = new Animator[2];
        if (edit) {
            checkBox.setChecked(false);
            animators[0] = createMarginAnimator(checkBox, -checkBoxWidth, checkBoxLeftMargin, true);
            animators[1] = createMarginAnimator(rightView, -rightViewWidth, rightViewRightMargin, false);
        } else {
            // isLeft is passed inverted here because editMode is already false when these run, and
            // the listener's swap turns it back into the check box's left margin and the right
            // part's right margin.
            animators[0] = createMarginAnimator(checkBox, checkBoxLeftMargin, -checkBoxWidth, false);
            animators[1] = createMarginAnimator(rightView, rightViewRightMargin, -rightViewWidth, true);
        }
        // The icon is hidden or shown at once rather than animated.
        setViewInvisible(iconView, edit);
        animatorSet.playTogether(animators);
        return animatorSet;
    }

    public static boolean isEditModeOf(EditableListViewItem editableListViewItem){
        return editableListViewItem.editMode;
    }

    @Override
    public Animator getCustomAnimator() {
        if (modeProvider != null) {
            editMode = modeProvider.isEditMode();
        }
        return createModeAnimator(editMode);
    }

    /**
     * Re-reads the mode and always runs the animation to it, even when the mode did not change.
     */
    public void syncEditMode() {
        if (modeProvider != null) {
            editMode = modeProvider.isEditMode();
        }
        setEditMode(editMode);
    }
}
