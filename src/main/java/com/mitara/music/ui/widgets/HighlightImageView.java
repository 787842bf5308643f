package com.mitara.music.ui.widgets;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Cover image that darkens while pressed, except while its grid is in selection (editing) mode,
 * where the selection mark shows instead.
 */
public class HighlightImageView extends ImageView {
    public static final int PRESSED_TINT = Color.argb(0x40, 0, 0, 0);

    public boolean editing;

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
        if (isPressed() && !editing) {
            setColorFilter(PRESSED_TINT);
        } else {
            clearColorFilter();
        }
    }

    public void setEditing(boolean editing) {
        this.editing = editing;
        drawableStateChanged();
    }

    public void setSelectable(boolean selectable) {
        setEditing(selectable);
    }

    /** A loaded cover fills the whole square. */
    public void showCoverStyle() {
        setScaleType(ScaleType.CENTER_CROP);
    }

    /** The default logo is shown whole, centred. */
    public void showDefaultStyle() {
        setScaleType(ScaleType.FIT_CENTER);
    }
}
