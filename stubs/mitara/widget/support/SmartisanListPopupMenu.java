// Stand-in for the phone vendor's list popup menu: Android's ListPopupWindow, with an optional title row.
package mitara.widget.support;

import android.content.Context;
import android.graphics.Color;
import android.widget.ListPopupWindow;
import android.widget.TextView;

public class SmartisanListPopupMenu extends ListPopupWindow {
    private final TextView title;

    public SmartisanListPopupMenu(Context context) {
        super(context);
        title = new TextView(context);
        title.setTextColor(Color.DKGRAY);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        title.setPadding(pad, pad, pad, pad);
        setModal(true);
        setPromptPosition(POSITION_PROMPT_ABOVE);
    }

    public void setMenuListTitle(String text) {
        title.setText(text);
    }

    public void setMenuListTitleVisible(boolean visible) {
        setPromptView(visible ? title : null);
    }

    /** The vendor's bottom action bar of the menu has no Android twin; the menu has none. */
    public void setBottomActionBarVisible(boolean visible) {
    }

    /** ListPopupWindow always keeps itself on the screen. */
    public void setClipToScreenEnabled(boolean clip) {
    }

    public void setContentAreaWidth(int width) {
        setContentWidth(width);
    }

    /** Shows the menu at its anchor with the given gravity, moved by the offsets (the two vertical ones add up). */
    public void show(int gravity, int xOffset, int yOffset, int extraYOffset, int extraXOffset) {
        setDropDownGravity(gravity);
        setHorizontalOffset(xOffset + extraXOffset);
        setVerticalOffset(yOffset + extraYOffset);
        show();
    }
}
