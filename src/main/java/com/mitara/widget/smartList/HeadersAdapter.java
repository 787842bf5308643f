package com.mitara.widget.smartList;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * A ListAdapter that also provides a header view for its items.
 */
public interface HeadersAdapter extends ListAdapter{

    /**
     * Get a View that displays the header for the given position.
     *
     * @param position the item position
     * @param convertView the old view to reuse, if possible. Should check if this is non-null and of an appropriate type before using.
     * Otherwise, create a new one.
     * @param parent The eventual parent of this new View.
     */
    View getHeaderView(int position, View convertView, ViewGroup parent);

    /**
     * Get a header id for the item.
     * Items that return the same id will have the same header.
     *
     * @param position the item position
     */
    long getHeaderId(int position);

}
