/*
 * Lists TabItem entries as two kinds of rows: items with a content class become icon-and-title
 * rows, and items without one become plain header text. getItemViewType decides the kind, and
 * getView builds or reuses the matching layout. The artist tab's row also gets a title and tip
 * registered with ViewSmt on its icon view.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewInfo;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.music.TabItem;

import com.mitara.music.R;
import com.mitara.music.model.TableManager;

import java.util.List;

import mitara.api.ViewSmt;
import mitara.widget.ListContentItemText;

public class IconTextAdapter extends BaseAdapter {

    /**
     * Held by reference, not copied, so the adapter reads whatever the caller's list contains.
     */
    public List<TabItem> items;

    public Context context;

    public IconTextAdapter(Context context, List<TabItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // items without a content class are header rows
        return items.get(position).contentClass == null ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Content rows reuse convertView; the list only recycles views of the same type, so the
        // cast below holds.
        if (getItemViewType(position) == 1) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.playlist_item_content, null);
            }
            ListContentItemText textView = (ListContentItemText) convertView;
            TabItem item = items.get(position);
            textView.setIcon(item.moreTabDrawableResId);
            textView.setTitle(item.textResId);
            // Identity comparison: only the exact TabItem instance returned for the ARTIST type
            // matches.
            if (item == TableManager.getTabByType(TableManager.TabType.ARTIST)) {
                ViewInfo viewInfo = new ViewInfo();
                viewInfo.title = context.getString(R.string.browse_artits);
                viewInfo.content = context.getString(R.string.browse_artist_tip);
                // Any exception from ViewSmt is caught and dropped, so the row still renders.
                try {
                    ViewSmt.getInstance().setViewInfo(textView.getIconView(), viewInfo);
                } catch (Exception e) {
                    e.toString();
                }
            }
        } else {
            // Header rows are inflated fresh on every call; parent is passed only to supply layout
            // params, not to attach.
            TextView textView = (TextView) LayoutInflater.from(context).inflate(R.layout.local_view_header, parent, false);
            textView.setText(items.get(position).textResId);
            convertView = textView;
        }
        return convertView;
    }
}
