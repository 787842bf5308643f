/*
 * attach hooks a global layout listener onto the activity's content view. On each layout pass it
 * measures the keyboard as the root height minus the bottom of the visible window frame, passes
 * that height to the panel while the keyboard is shown, and calls the listener only when shown or
 * hidden flips. The returned listener is what the caller needs to remove the hook from the
 * ViewTreeObserver. showKeyboard and hideKeyboard go through InputMethodManager.
 */
package com.mitara.music.ui.widgets.panels.boardswitch.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

import com.mitara.music.ui.widgets.panels.boardswitch.KPSwitchPanelFrameLayout;

/** Watches the soft keyboard of an activity, and shows or hides it. */
public class KeyboardUtil {

    public interface OnKeyboardShowingListener {
        void onKeyboardShowing(boolean isShowing);
    }

    /**
     * Reports each change of the keyboard's state to listener, and gives the panel the keyboard's
     * height. The keyboard counts as shown while it covers more than a quarter of the window.
     */
    public static ViewTreeObserver.OnGlobalLayoutListener attach(final Activity activity,
            final KPSwitchPanelFrameLayout panel, final OnKeyboardShowingListener listener) {
        final View content = activity.findViewById(android.R.id.content);
        ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            // The last reported state, false at first. A first pass with the keyboard open
            // therefore reports true, while a first pass with it closed reports nothing.
            boolean showing;

            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                content.getWindowVisibleDisplayFrame(visible);
                int total = content.getRootView().getHeight();
                // Example: root 1920, visible bottom 1200 gives keyboard 720, above 1920 / 4 =
                // 480, so shown. A bottom bar of 126 stays below 480 and counts as hidden.
                int keyboard = total - visible.bottom;
                // total > 0 keeps a pass that runs before the root is measured from counting as
                // shown.
                boolean nowShowing = total > 0 && keyboard > total / 4;
                // The height is passed on every pass while shown, not only on a change;
                // refreshHeight itself skips an unchanged value.
                if (nowShowing && panel != null) {
                    panel.refreshHeight(keyboard);
                }
                if (nowShowing != showing) {
                    showing = nowShowing;
                    if (listener != null) {
                        listener.onKeyboardShowing(nowShowing);
                    }
                }
            }
        };
        content.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        return layoutListener;
    }

    public static void showKeyboard(View view) {
        // Focus is requested first because showSoftInput only opens the keyboard for the view that
        // holds input focus.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, 0);
    }

    public static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        view.clearFocus();
    }
}
