package com.mitara.music.menu;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

/** Untitled dialog docked at the bottom of the screen, showing the layout given to InitDialog. */
public class DialogConfirm extends Dialog {

    public DialogConfirm(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /** Sets the dialog's content to layoutRes and spreads it across the bottom of the screen. */
    public void InitDialog(int layoutRes) {
        setContentView(layoutRes);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }
}
