// Stand-in for the phone vendor's navigation-list group: a header title over its entries.
package mitara.tablet.navigationlist;

import java.util.ArrayList;

public class HeaderViewHolder {
    final int textRes;
    ArrayList<ItemViewHolder> children = new ArrayList<ItemViewHolder>();

    public HeaderViewHolder(int textRes) {
        this.textRes = textRes;
    }

    public void setChildren(ArrayList<ItemViewHolder> children) {
        this.children = children;
    }
}
