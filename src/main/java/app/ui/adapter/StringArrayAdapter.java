/*
 * Shows an array of strings as a list, one label per row, inflated from the orientation dialog
 * item layout. A null array behaves as empty: the count is 0 and getItem returns null.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mitara.music.R;

public class StringArrayAdapter extends BaseAdapter {
    private String[] values;
    private LayoutInflater inflater;

    public StringArrayAdapter(Context ctx, String[] values) {
        this.values = values;
        this.inflater = LayoutInflater.from(ctx);
    }

    @Override
    public int getCount() {
        if (this.values != null) {
            return this.values.length;
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if (this.values != null) {
            return this.values[position];
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids.
        return (long) position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Each row is inflated once and its label is found once, then reused through the tagged
        // holder.
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.dialog_item_orientation, null);
            holder = new ViewHolder();
            holder.label = (TextView) convertView.findViewById(R.id.label);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Guards against a null or empty array; with a count of 0 the list does not normally ask
        // for a row.
        if (this.values != null && this.values.length > 0) {
            holder.label.setText(this.values[position]);
        }
        return convertView;
    }

    private static class ViewHolder {
        TextView label;

        private ViewHolder() {
        }
    }
}
