/*
 * Single callback that passes along the popup window that is now showing.
 */
package com.mitara.music.base;

import app.music.tablet.popup.BasePopupWindow;

public interface ISetShowingPopupListener {
    public void setShowingPopup(BasePopupWindow popupWindow);
}
