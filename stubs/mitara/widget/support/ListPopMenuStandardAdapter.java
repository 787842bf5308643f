// Stand-in for the phone vendor's popup-menu adapter: one row per entry, its icon, its title and a check mark when selected.
package mitara.widget.support;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.Arrays;
import java.util.List;

public class ListPopMenuStandardAdapter extends BaseAdapter {
    private final Context context;
    private final List<SmartisanMenuItem> items;

    public ListPopMenuStandardAdapter(Context context, int style, List<SmartisanMenuItem> items) {
        this.context = context;
        this.items = items;
    }

    public ListPopMenuStandardAdapter(Context context, SmartisanMenuItem[] items) {
        this(context, 0, Arrays.asList(items));
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public SmartisanMenuItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            row = new LinearLayout(context);
            row.setGravity(Gravity.CENTER_VERTICAL);
            int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
            row.setPadding(pad, pad, pad, pad);
            row.addView(new ImageView(context));
            CheckedTextView title = new CheckedTextView(context);
            title.setTextColor(Color.BLACK);
            title.setCheckMarkDrawable(android.R.drawable.checkbox_on_background);
            row.addView(title, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        SmartisanMenuItem item = items.get(position);
        ImageView icon = (ImageView) row.getChildAt(0);
        CheckedTextView title = (CheckedTextView) row.getChildAt(1);
        icon.setImageDrawable(null);
        icon.setVisibility(item.hasMenuIcon() ? View.VISIBLE : View.GONE);
        if (item.hasMenuIcon()) {
            item.setMenuIcon(icon);
        }
        title.setText(item.getTitle());
        title.setChecked(item.isSelected());
        title.setCheckMarkDrawable(item.isSelected() ? android.R.drawable.checkbox_on_background : 0);
        return row;
    }
}
