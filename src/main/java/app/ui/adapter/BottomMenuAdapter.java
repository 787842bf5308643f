/*
 * Extends the popup menu adapter so each row's icon and text appear enabled or disabled to match
 * the isEnabled state of its MenuItem.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import app.music.util.ViewUtils;

import java.util.List;

import mitara.widget.BottomMenuPopupAdapter;

public class BottomMenuAdapter extends BottomMenuPopupAdapter {

    public BottomMenuAdapter(Context context, List<MenuItem> list) {
        super(context, list);
    }

    /**
     * Rows whose getItem returns null are skipped and keep their current state.
     */
    public void bindViewCustom(ImageView imageView, TextView textView, int position) {
        MenuItem menuItem = getItem(position);
        if (menuItem != null) {
            ViewUtils.setViewEnabled(textView, menuItem.isEnabled());
            ViewUtils.setViewEnabled(imageView, menuItem.isEnabled());
        }
    }
}
