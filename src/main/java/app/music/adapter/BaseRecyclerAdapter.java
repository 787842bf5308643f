package app.music.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * List adapter in view-holder form: a row is made by onCreateViewHolder for its view type, kept
 * in the row's tag, and bound by onBindViewHolder each time it is shown.
 */
public abstract class BaseRecyclerAdapter<T extends BaseRecyclerAdapter.ViewHolder> extends BaseAdapter {

    public static class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        public View getItemView() {
            return itemView;
        }
    }

    public abstract T onCreateViewHolder(ViewGroup parent, int viewType);

    /** Binds the holder for position; by default through bindViewHolder. */
    public void onBindViewHolder(T holder, int position) {
        bindViewHolder(holder, position);
    }

    public void bindViewHolder(T holder, int position) {
    }

    /** Row count; getCount answers with it unless a subclass counts there itself. */
    public int getItemCount() {
        return 0;
    }

    @Override
    public int getCount() {
        return getItemCount();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        T holder;
        if (convertView != null && convertView.getTag() instanceof ViewHolder) {
            holder = (T) convertView.getTag();
        } else {
            holder = onCreateViewHolder(parent, getItemViewType(position));
            holder.itemView.setTag(holder);
        }
        onBindViewHolder(holder, position);
        return holder.itemView;
    }
}
