package com.mitara.music.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/** Button-like row whose disabled state can show as faded children or not at all. */
public class StateLinearLayout extends LinearLayout {
    public static final float DISABLED_ALPHA = 0.3f;

    public StateLinearLayout(Context context) {
        super(context);
    }

    public StateLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StateLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Enables or disables the row and its children; disabled children are faded. */
    public void setEnabledWithChildAlpha(boolean enabled) {
        setEnabled(enabled);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setEnabled(enabled);
            child.setAlpha(enabled ? 1f : DISABLED_ALPHA);
        }
    }

    /** Enables or disables the row and its children, leaving their look as it is. */
    public void setEnabledWithoutAlpha(boolean enabled) {
        setEnabled(enabled);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setEnabled(enabled);
        }
    }
}
