/*
 * Builds its four rows once, in the constructor, and renders each through a shared sidebar layout.
 * Each row gets a background style based on its place in the list, a checkmark when it matches
 * selectedIndex, an enabled state and up to two icons. Selection changes go through
 * setSelectedIndex, which stores the index and redraws the list.
 */
package app.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitara.music.R;

import java.util.ArrayList;
import java.util.List;

import mitara.widget.ListContentItemCustom;

/**
 * The quality picker's rows: auto, standard, high and super quality. The row at selectedIndex
 * shows a checkmark, and the last row is enabled only when showLast is true.
 */
public class MenuAdapter extends BaseAdapter {

    public Context context;
    public List<MenuItem2> items = new ArrayList<>();
    /**
     * An index outside 0 to 3, such as -1, leaves every row without a checkmark.
     */
    public int selectedIndex;
    public boolean showLast;

    public MenuAdapter(final Context context, final int selectedIndex, final boolean showLast) {
        this.context = context;
        this.selectedIndex = selectedIndex;
        this.showLast = showLast;
        // Runs after context is assigned, because initItems reads string resources from it.
        initItems();
    }

    /**
     * The add order fixes the positions: 0 auto, 1 standard, 2 high, 3 super quality, the stored
     * quality index. selectedIndex and the last-row rule depend on this order. Calling this again
     * would append duplicates.
     */
    public final void initItems() {
        final Resources res = context.getResources();
        String auto = res.getString(R.string.auto_quality);
        String standard = res.getString(R.string.standard_quality);
        String high = res.getString(R.string.high_quality);
        String superQuality = res.getString(R.string.super_quality);
        items.add(new MenuItem2(auto));
        items.add(new MenuItem2(standard));
        // High quality has only a leading icon. Super quality also has a second icon.
        items.add(new MenuItem2(high, R.drawable.playlist_normal_icon, MenuItem2.NO_ICON));
        items.add(new MenuItem2(superQuality, R.drawable.download_manage_normal_icon,
                R.drawable.download_manage_downloading));
    }

    /**
     * Only the last row, super quality, can be disabled.
     */
    public final boolean isItemEnabled(int position) {
        // With the four rows built here, only position 3 checks showLast; positions 0 to 2 are
        // always enabled.
        if (position == getCount() - 1) {
            return showLast;
        }
        return true;
    }

    public void setSelectedIndex(final int selectedIndex) {
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(final int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final MenuItem2 item = items.get(position);
        final MenuViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.layout_sidebar_item, parent, false);
            holder = new MenuViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (MenuViewHolder) convertView.getTag();
        }

        holder.item.setBackgroundStyle(getBackgroundStyle(position));
        holder.titleView.setText(item.title);
        holder.checkmark.setVisibility(selectedIndex == position ? View.VISIBLE : View.GONE);
        final boolean enabled = isItemEnabled(position);
        // The enabled state is applied to both the row and its title, so the text is also drawn in
        // its disabled state.
        holder.item.setEnabled(enabled);
        holder.titleView.setEnabled(enabled);
        // Both icons are set on every bind. setIcon hides a view whose id is NO_ICON, so a
        // recycled row never keeps an icon from another row.
        setIcon(holder.icon1, item.icon);
        setIcon(holder.icon2, item.nextIcon);
        return convertView;
    }

    /**
     * Returns style 1 for a single row. Otherwise it returns 2 for the first row, 4 for the last
     * and 3 for those between, so the four quality rows get 2, 3, 3 and 4.
     */
    public final int getBackgroundStyle(final int position) {
        int resId;
        if (items.size() > 1) {
            if (position == 0) {
                resId = 2;
            } else if (position == items.size() - 1) {
                resId = 4;
            } else {
                resId = 3;
            }
        } else {
            resId = 1;
        }
        return resId;
    }
    /**
     * Any value other than NO_ICON is treated as a drawable id and shown.
     */
    public final void setIcon(final ImageView view, final int res) {
        final boolean hasIcon = res != MenuItem2.NO_ICON;
        if (hasIcon) {
            view.setVisibility(View.VISIBLE);
            view.setImageResource(res);
        } else {
            view.setVisibility(View.GONE);
        }
    }
    public static class MenuItem2 {
        /**
         * The marker that setIcon compares against; both constructors store it for absent icons.
         */
        public static int NO_ICON = -1;
        public String title;
        public int icon;
        public int nextIcon;
        /**
         * Auto and standard quality use this form, so they show no icons.
         */
        public MenuItem2(final String title) {
            this(title, NO_ICON, NO_ICON);
        }

        public MenuItem2(String title, int icon, int nextIcon) {
            this.title = title;
            this.icon = icon;
            this.nextIcon = nextIcon;
        }
    }
    public static class MenuViewHolder {
        public ListContentItemCustom item;
        public TextView titleView;
        public ImageView icon1;
        public ImageView icon2;
        public ImageView checkmark;
        /**
         * The five lookups happen once per inflated row and are reused through the view's tag.
         */
        public MenuViewHolder(final View itemView) {
            item = (ListContentItemCustom) itemView.findViewById(R.id.item_content);
            titleView = (TextView) itemView.findViewById(R.id.title);
            icon1 = (ImageView) itemView.findViewById(R.id.icon1);
            icon2 = (ImageView) itemView.findViewById(R.id.icon2);
            checkmark = (ImageView) itemView.findViewById(R.id.checkmark);
        }
    }
}
