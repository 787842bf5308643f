/*
 * A check box whose plain setChecked always re-enables it; setCheckedAndEnabled calls the
 * superclass directly so that the enabled value passed in is kept.
 */
package com.mitara.music.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

public class CustomCheckBox extends CheckBox {
    public CustomCheckBox(Context context) {
        super(context);
    }

    public CustomCheckBox(Context context, AttributeSet attrs) {
        super(context,attrs);
    }

    public void setCheckedAndEnabled(boolean checked, boolean enabled) {
        super.setChecked(checked);
        setEnabled(enabled);
    }

    @Override
    public void setChecked(boolean checked) {
        setEnabled(true);
        super.setChecked(checked);
    }
}
