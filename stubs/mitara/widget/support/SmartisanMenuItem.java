// Stand-in for the phone vendor's popup-menu entry: a title, an optional icon and a selected mark.
package mitara.widget.support;

import android.widget.ImageView;

public interface SmartisanMenuItem {
    String getTitle();
    boolean hasMenuIcon();
    void setMenuIcon(ImageView icon);
    boolean isSelected();
    void setSelected(boolean selected);
}
