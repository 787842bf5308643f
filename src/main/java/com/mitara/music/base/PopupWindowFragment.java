package com.mitara.music.base;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.widget.PopupWindow;

/**
 * Fragment that owns a menu popup window: the fragment lives while its popup shows. It draws no
 * dialog of its own; closing the popup removes the fragment, and removing the fragment closes the
 * popup.
 */
public abstract class PopupWindowFragment extends DialogFragment {
    public static final String TAG = "PopupWindowFragment";

    public PopupWindow popupWindow;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setShowsDialog(false);
    }

    public void setPopupWindow(PopupWindow window) {
        popupWindow = window;
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (isAdded()) {
                    dismissAllowingStateLoss();
                }
            }
        });
    }

    /** Adds the fragment under TAG; its popup shows once the fragment starts. */
    public void showPopup(FragmentManager manager, String name) {
        manager.beginTransaction().add(this, TAG).commitAllowingStateLoss();
    }

    /** Closes the popup, which removes the fragment too. */
    public void closeWindow() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else if (isAdded()) {
            dismissAllowingStateLoss();
        }
    }

    public void close() {
        closeWindow();
    }

    public void dismissMenu() {
        closeWindow();
    }

    public void dismissPopupWindow() {
        closeWindow();
    }

    /** A song was added from the menu: the menu has done its work and closes. */
    public void refreshAfterAdd() {
        closeWindow();
    }

    /** Closes the popup and lets go of it. */
    public void clearReferences() {
        closeWindow();
        popupWindow = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }
}
