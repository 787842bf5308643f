/*
 * Static helpers that put either the panel or the soft keyboard in the bottom area, using
 * KeyboardUtil for the keyboard. showPanel closes the keyboard of whatever view has focus, then
 * shows the panel. showKeyboard opens the keyboard on the given view and makes the panel
 * INVISIBLE. hidePanelAndKeyboard closes both, with the panel GONE. attach only forwards tab
 * changes to the listener.
 */
package com.mitara.music.ui.widgets.panels.boardswitch.util;

import android.view.View;
import android.widget.RadioGroup;

import com.mitara.music.ui.widgets.panels.boardswitch.KPSwitchPanelFrameLayout;

/** Switches the bottom area between the panel and the soft keyboard, never both at once. */
public class KPSwitchConflictUtil {

    public interface SwitchClickListener {
        void onClickSwitch(int id);
    }

    /** A tab checked in tabs is reported to listener with the tab's id. */
    public static void attach(KPSwitchPanelFrameLayout panel, RadioGroup tabs, View focusView,
            final SwitchClickListener listener) {
        tabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // A cleared group reports View.NO_ID; skipping it means the listener only ever
                // receives a real tab id.
                if (listener != null && checkedId != View.NO_ID) {
                    listener.onClickSwitch(checkedId);
                }
            }
        });
    }

    public static void showPanel(KPSwitchPanelFrameLayout panel) {
        // The root view finds the focused view anywhere in the window. When nothing has focus
        // there is no keyboard to close, and only the visibility changes.
        View focus = panel.getRootView().findFocus();
        if (focus != null) {
            KeyboardUtil.hideKeyboard(focus);
        }
        panel.setVisibility(View.VISIBLE);
    }

    public static void showKeyboard(KPSwitchPanelFrameLayout panel, View focusView) {
        KeyboardUtil.showKeyboard(focusView);
        // INVISIBLE, unlike GONE, keeps the panel's height in the layout, so the content above it
        // does not move while the keyboard takes the space.
        panel.setVisibility(View.INVISIBLE);
    }

    public static void hidePanelAndKeyboard(KPSwitchPanelFrameLayout panel) {
        View focus = panel.getRootView().findFocus();
        if (focus != null) {
            KeyboardUtil.hideKeyboard(focus);
        }
        panel.setVisibility(View.GONE);
    }
}
