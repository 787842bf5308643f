// Stand-in for the phone vendor's base popup-menu entry: an icon-bearing entry that remembers whether it is selected.
package mitara.widget.support;

import android.widget.ImageView;

public abstract class AbsSmartisanMenuItem implements SmartisanMenuItem {
    private boolean selected;

    @Override
    public boolean hasMenuIcon() {
        return true;
    }

    @Override
    public void setMenuIcon(ImageView icon) {
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
