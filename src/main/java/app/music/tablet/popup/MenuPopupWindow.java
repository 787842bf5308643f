/*
 * Adds to MenuDialog2 an arguments bundle, log helpers that prefix messages with the class name, a
 * toast helper and a single call for showing at the bottom.
 */
package app.music.tablet.popup;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import app.music.util.Logger;
import app.music.util.ToastManager;

public class MenuPopupWindow extends MenuDialog2 {

    public Bundle arguments;
    public Fragment fragment;

    public MenuPopupWindow(Context context) {
        // The one-argument form passes true for fromAbsolute.
        this(context, true);
    }
    
    public void logDebug(String msg) {
        Logger.debug("MenuPopupWindow " + msg);
    }
    
    public void logInfo(String msg) {
        Logger.info("MenuPopupWindow " + msg);
    }
    
    public String getResourceString(int resId) {
        return resources.getString(resId);
    }
    
    public void showToast(Context context, int resId) {
        ToastManager.getInstance().showMessageById(context, resId);
    }
    public void attachToView(View view) {
        setAnchorView(view);
    }
    
    /**
     * Shows with no extra shift and only then turns outside touch off, so this setting comes after
     * whatever the show step applied.
     */
    public void showOnBottom() {
        logInfo("showPopupWindowOnBottomDefault...");
        showAtOffset(0, 0);
        setOutsideTouchable(false);
    }  
    
    public void setArguments(Bundle arguments) {
        this.arguments = arguments;
    }

    public MenuPopupWindow(Context context, boolean fromAbsolute) {
        super(context, fromAbsolute);
    }

    public Bundle getArguments() {
        return arguments;
    }
}
