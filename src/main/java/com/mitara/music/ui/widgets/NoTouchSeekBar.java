package com.mitara.music.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RatingBar;

/**
 *
 * NoTouchSeekBar manage the seek bar that can not manage it by touch
 *
 */
public class NoTouchSeekBar extends RatingBar {

    public NoTouchSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }
}
