/*
 * Shows a popup window centred horizontally under an anchor view. A subclass's measureContent
 * fills contentWidth, and callers set contentView and anchorView before calling showAtOffset.
 * showAtOffset sizes the window to the content plus padding on both sides, makes a tap on the
 * content dismiss it, and places the window at the calculateOffset position plus the caller's
 * shift. The last placed position is kept in offset for getOffset.
 */
package app.music.tablet.popup;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import app.music.util.Logger;

import com.mitara.music.R;

public abstract class BasePopupWindow {

    public Context context;
    public PopupWindow popupWindow;

    /**
     * Holds the last position passed to showAtLocation; getOffset returns this same Point, so a
     * caller's reference reflects later shows.
     */
    public Point offset = new Point();

    /**
     * Number of pixels the popup is raised above the anchor's bottom edge, read from a dimension
     * resource in the constructor.
     */
    public int verticalOffset;

    public int contentWidth; // content width
    public int sidePadding; // padding on each side

    public View contentView; // content view
    public View anchorView; // anchor view

    public PopupWindow.OnDismissListener dismissCallback;

    public BasePopupWindow(Context context) {
        this.context = context;
        popupWindow = new PopupWindow(this.context);
        Resources resources = this.context.getResources();
        sidePadding = resources.getDimensionPixelSize(R.dimen.menu_popup_side_padding);
        verticalOffset = resources.getDimensionPixelSize(R.dimen.menu_popup_vertical_offset);
    }

    public abstract void measureContent();

    public void showAtOffset(int offsetX, int offsetY) {
        // This must run first, because the width below and calculateOffset both read the
        // contentWidth it sets.
        measureContent();
        int width = contentWidth + sidePadding * 2;

        popupWindow.setWidth(width);
        popupWindow.setClipToScreenEnabled(true);
        View contentView = createContentView();

        // Outside touch is turned back on at every show, so a caller that wants it off must call
        // setOutsideTouchable after this method returns.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setContentView(contentView);
        popupWindow.setBackgroundDrawable(context.getResources().getDrawable(android.R.color.transparent));
        popupWindow.setOnDismissListener(dismissCallback);
        popupWindow.update();

        // The caller's offsetX and offsetY are added to the centred position rather than replacing
        // it.
        Point offset = calculateOffset(anchorView);
        this.offset.x = offset.x + offsetX;
        this.offset.y = offset.y + offsetY;
        popupWindow.showAtLocation(anchorView, Gravity.TOP | Gravity.LEFT, this.offset.x, this.offset.y);
    }

    public Point calculateOffset(View anchorView) {
        int[] location = new int[2];
        anchorView.getLocationInWindow(location);
        int anchorWidth = anchorView.getWidth();
        int anchorHeight = anchorView.getHeight();
        int menuWidth = contentWidth + sidePadding * 2;

        // Example: contentWidth 200 and sidePadding 10 give menuWidth 220 and a half of 110; an
        // anchor at (500, 40) sized 60 by 48 with verticalOffset 8 gives x = 500 - 110 + 30 = 420
        // and y = 40 + 48 - 8 = 80.
        int offsetHalfMenuWidth = (int) (menuWidth * 0.5);
        int x = location[0] - offsetHalfMenuWidth + anchorWidth / 2;
        int y = location[1] + anchorHeight - verticalOffset;
        
        Logger.info("getOffset " + offsetHalfMenuWidth + " " + location[0] + "," + location[1] + " " + anchorWidth + "," + anchorHeight + " " + x + "," + y);
        return new Point(x, y);
    }

    public void dismissPopup() {
        popupWindow.dismiss();
        // The content view is detached after dismissing; the next showAtOffset sets it again from
        // the contentView field.
        popupWindow.setContentView(null);
    }

    public Point getOffset() {
        return offset;
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    public View createContentView() {
        // tapping the content dismisses the popup
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopup();
            }
        });
        return contentView;
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener dismissCallback) {
        this.dismissCallback = dismissCallback;
    }

    public void setAnchorView(View anchorView) {
        this.anchorView = anchorView;
    }

    public void setOutsideTouchable(boolean outsideTouchable) {
        if (null != popupWindow) {
            popupWindow.setOutsideTouchable(outsideTouchable);
        }
    }
}
