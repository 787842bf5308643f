package com.mitara.music.utils;

import android.view.MotionEvent;

/** View callbacks shared by the lists. */
public class ViewHelper {

    /** Sees every touch a view dispatches, before the view handles it. */
    public interface OnDispatchTouchListener {
        void onDispatch(MotionEvent ev);
    }
}
