// Stand-in for the phone vendor's bottom-menu adapter: one cell per menu item, its icon over its title.
package mitara.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class BottomMenuPopupAdapter extends BaseAdapter {
    private final Context context;
    private final List<MenuItem> items;
    private int childHeight;

    public BottomMenuPopupAdapter(Context context, List<MenuItem> items) {
        this.context = context;
        this.items = items;
    }

    /** The height of a cell in pixels; 0 lets a cell take the height of its content. */
    public void setChildHeight(int height) {
        childHeight = height;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public MenuItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        MenuItem item = items.get(position);
        return item == null ? position : item.getItemId();
    }

    @Override
    public boolean isEnabled(int position) {
        MenuItem item = items.get(position);
        return item != null && item.isEnabled();
    }

    /** Lets a subclass change a cell after it has been filled. */
    public void bindViewCustom(ImageView imageView, TextView textView, int position) {
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout cell = (LinearLayout) convertView;
        if (cell == null) {
            cell = new LinearLayout(context);
            cell.setOrientation(LinearLayout.VERTICAL);
            cell.setGravity(Gravity.CENTER);
            int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
            cell.setPadding(pad, pad, pad, pad);
            cell.addView(new ImageView(context));
            TextView text = new TextView(context);
            text.setTextColor(Color.BLACK);
            text.setGravity(Gravity.CENTER);
            cell.addView(text);
        }
        cell.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                childHeight > 0 ? childHeight : AbsListView.LayoutParams.WRAP_CONTENT));
        ImageView icon = (ImageView) cell.getChildAt(0);
        TextView title = (TextView) cell.getChildAt(1);
        MenuItem item = items.get(position);
        icon.setImageDrawable(item == null ? null : item.getIcon());
        title.setText(item == null ? null : item.getTitle());
        bindViewCustom(icon, title, position);
        return cell;
    }
}
