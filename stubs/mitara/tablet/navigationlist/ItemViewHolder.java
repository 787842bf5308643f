// Stand-in for the phone vendor's navigation-list entry: an id, a title, an icon and the colours of its states.
package mitara.tablet.navigationlist;

import android.content.res.ColorStateList;

public class ItemViewHolder {
    private final int id;
    final int textRes;
    final int iconRes;
    final ColorStateList colors;

    public ItemViewHolder(int id, int textRes, int iconRes, ColorStateList colors) {
        this.id = id;
        this.textRes = textRes;
        this.iconRes = iconRes;
        this.colors = colors;
    }

    public int getId() {
        return id;
    }
}
