/*
 * Wraps another BaseAdapter and forwards its data, view and observer calls to it, so a subclass
 * overrides only the calls it changes. setListView passes the list view down through any chain of
 * nested forwarding adapters, and getListView gives subclasses access to it.
 */
package app.music.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

public abstract class ForwardingAdapter extends BaseAdapter {
    public AbsListView listView;
    public final BaseAdapter delegate;

    public ForwardingAdapter(BaseAdapter baseAdapter) {
        super();
        delegate = baseAdapter;
    }

    /**
     * Recurses through nested forwarding adapters so every layer of the chain holds the same list
     * view.
     */
    public void setListView(AbsListView listView) {
        this.listView = listView;
        if (delegate instanceof ForwardingAdapter) {
            ((ForwardingAdapter) delegate).setListView(listView);
        }
    }

    @Override
    public boolean areAllItemsEnabled() {
        return delegate.areAllItemsEnabled();
    }

    @Override
    public int getCount() {
        return delegate.getCount();
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return delegate.getDropDownView(position, convertView, parent);
    }

    @Override
    public Object getItem(int position) {
        return delegate.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return delegate.getItemId(position);
    }

    @Override
    public int getItemViewType(int position) {
        return delegate.getItemViewType(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return delegate.getView(position, convertView, parent);
    }

    @Override
    public int getViewTypeCount() {
        return delegate.getViewTypeCount();
    }

    @Override
    public boolean hasStableIds() {
        return delegate.hasStableIds();
    }

    @Override
    public boolean isEmpty() {
        return delegate.isEmpty();
    }

    @Override
    public boolean isEnabled(int position) {
        return delegate.isEnabled(position);
    }

    /**
     * Notifies this adapter's own observers, then the delegate's. Because registerDataSetObserver
     * forwards to the delegate, observers added through this adapter are reached by the second
     * call.
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        delegate.notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetInvalidated() {
        // Unlike notifyDataSetChanged, only the delegate is told.
        delegate.notifyDataSetInvalidated();
    }

    /**
     * Observers go straight to the delegate, so changes the delegate reports reach a list view
     * attached to this wrapper.
     */
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        delegate.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        delegate.unregisterDataSetObserver(observer);
    }

    public AbsListView getListView() {
        return listView;
    }
}
