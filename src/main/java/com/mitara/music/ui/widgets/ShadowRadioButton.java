/*
 * Radio button that casts a text shadow only while checked and centres its left drawable together
 * with its text.
 */
package com.mitara.music.ui.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RadioButton;

import app.music.util.MusicUtils2;
import com.mitara.music.R;

public class ShadowRadioButton extends RadioButton {

    public float shadowRadius;
    public float shadowDy;
    public int checkedShadowColor;
    public int uncheckedShadowColor;
    public ShadowRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initShadowValues(context);
    }

    /**
     * Radius and vertical offset come from integer resources. The unchecked colour is the
     * transparent resource, so the shadow vanishes without its geometry changing. The offset is
     * halved when MusicUtils2.isValidExtDisplay returns true.
     */
    public final void initShadowValues(Context context) {
        Resources newres = getResources();
        shadowRadius = newres.getInteger(R.integer.shadow_radius);
        shadowDy = newres.getInteger(R.integer.shadow_dy);
        checkedShadowColor = newres.getColor(R.color.shaow_black);
        uncheckedShadowColor = newres.getColor(R.color.transparent);
        if(MusicUtils2.isValidExtDisplay(context)) {
            shadowDy = shadowDy/2;
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        Drawable drawable = getCompoundDrawables()[0];
        if(drawable!=null){
            float textWidth = getPaint().measureText(getText().toString());
            int drawablePadding = getCompoundDrawablePadding();
            int drawableWidth = drawable.getIntrinsicWidth();
            float bodyWidth =  textWidth + drawableWidth + drawablePadding;
            // Shifts the drawing right by half the unused width to centre icon, padding and text:
            // width 200, text 60, icon 24 and padding 8 give a body of 92 and a shift of 54.
            canvas.translate((getWidth() - bodyWidth) / 2, 0);
        }
        super.onDraw(canvas);
    }

    @Override
    public void setChecked(boolean checked) {
        if (checked) {
            setShadowLayer(shadowRadius, 0, shadowDy, checkedShadowColor);
        } else {
            setShadowLayer(shadowRadius, 0, shadowDy, uncheckedShadowColor);
        }
        super.setChecked(checked);
    }
}
