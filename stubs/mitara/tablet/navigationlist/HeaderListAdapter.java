// Stand-in for the phone vendor's navigation-list adapter: each group's header row, then its entry rows; one entry is selected.
package mitara.tablet.navigationlist;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorStateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class HeaderListAdapter extends BaseAdapter {
    public interface OnItemClickListener {
        void onItemClicked(View view, ItemViewHolder item);
    }

    private final Context context;
    private final List<Object> rows = new ArrayList<Object>();
    private final OnItemClickListener listener;
    private ItemViewHolder selected;

    public HeaderListAdapter(Context context, ArrayList<HeaderViewHolder> headers, OnItemClickListener listener) {
        this.context = context;
        this.listener = listener;
        for (HeaderViewHolder header : headers) {
            rows.add(header);
            rows.addAll(header.children);
        }
    }

    public void setSelectedItem(ItemViewHolder item) {
        selected = item;
        notifyDataSetChanged();
    }

    /** Selects the entry of a clicked row and tells the listener; header rows take no clicks. */
    public void onRowClicked(View view, int position) {
        Object row = rows.get(position);
        if (row instanceof ItemViewHolder) {
            setSelectedItem((ItemViewHolder) row);
            if (listener != null) {
                listener.onItemClicked(view, (ItemViewHolder) row);
            }
        }
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        return rows.get(position) instanceof ItemViewHolder;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return isEnabled(position) ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) convertView;
        if (view == null) {
            view = new TextView(context);
            int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
            view.setPadding(pad, pad, pad, pad);
            view.setGravity(Gravity.CENTER_VERTICAL);
            view.setCompoundDrawablePadding(pad);
        }
        Object row = rows.get(position);
        if (row instanceof ItemViewHolder) {
            ItemViewHolder item = (ItemViewHolder) row;
            view.setText(item.textRes);
            view.setCompoundDrawablesWithIntrinsicBounds(item.iconRes, 0, 0, 0);
            view.setTextColor(Color.BLACK);
            view.setBackground(item.colors == null ? null : new ColorStateListDrawable(item.colors));
            view.setActivated(item == selected);
        } else {
            view.setText(((HeaderViewHolder) row).textRes);
            view.setTextColor(Color.GRAY);
            view.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            view.setBackground(null);
        }
        return view;
    }
}
