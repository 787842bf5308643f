package com.mitara.music.ui.widgets;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageView;

/** Image that darkens while pressed. */
public class HighlightImageView extends ImageView {
    public static final int PRESSED_TINT = Color.argb(0x40, 0, 0, 0);

    public HighlightImageView(Context context) {
        super(context);
    }

    public HighlightImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HighlightImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (isPressed()) {
            setColorFilter(PRESSED_TINT);
        } else {
            clearColorFilter();
        }
    }
}
