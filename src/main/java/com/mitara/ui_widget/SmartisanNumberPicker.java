package com.mitara.ui_widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

/** The framework's number picker, with a listener that is handed this picker type. */
public class SmartisanNumberPicker extends NumberPicker {

    public interface OnValueChangeListener {
        void onValueChange(SmartisanNumberPicker picker, int oldVal, int newVal);
    }

    public SmartisanNumberPicker(Context context) {
        super(context);
    }

    public SmartisanNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SmartisanNumberPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnValueChangedListener(final OnValueChangeListener listener) {
        super.setOnValueChangedListener(listener == null ? null : new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                listener.onValueChange(SmartisanNumberPicker.this, oldVal, newVal);
            }
        });
    }

    /** Text colours of the other rows and of the chosen row; the picker draws all rows in the chosen one. */
    public void setTextColor(int normalColor, int selectedColor) {
        setTextColor(selectedColor);
    }

    public void c(int normalColor, int selectedColor) {
        setTextColor(normalColor, selectedColor);
    }

    /** Text sizes in px of the other rows and of the chosen row; all rows take the chosen one. */
    public void setTextSize(int normalSize, int selectedSize) {
        setTextSize(selectedSize);
    }

    /** Thickness of the lines around the chosen row; the framework picker has no padding for them. */
    public void d(int thickness, int padding) {
        setSelectionDividerHeight(thickness);
    }
}
