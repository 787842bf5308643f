/*
 * An ImageButton that adds no behavior, offering only the XML inflation constructor.
 */
package com.mitara.music.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class AlphaImageButton extends ImageButton {

    public AlphaImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
