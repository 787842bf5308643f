package com.mitara.music.ui.widgets.panels.boardswitch;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Panel shown in the place of the soft keyboard: it takes the keyboard's last known height, so
 * switching between the two does not move the content above.
 */
public class KPSwitchPanelFrameLayout extends FrameLayout {

    public KPSwitchPanelFrameLayout(Context context) {
        super(context);
    }

    public KPSwitchPanelFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KPSwitchPanelFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Takes the height the keyboard had when last shown. */
    public void refreshHeight(int keyboardHeight) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (keyboardHeight > 0 && lp != null && lp.height != keyboardHeight) {
            lp.height = keyboardHeight;
            setLayoutParams(lp);
        }
    }
}
