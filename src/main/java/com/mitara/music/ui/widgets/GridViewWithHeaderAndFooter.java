/*
 * Wraps any list adapter so that header and footer views appear as full-width rows of a grid. Each
 * added view is moved into a FullWidthFixedViewLayout holder and recorded in headerViewInfos or
 * footerViewInfos. Adding or removing one calls refreshAdapter, which sends the adapter last given
 * to setAdapter through setAdapter again, so a new HeaderViewGridAdapter is built over the current
 * lists. That wrapper spreads each fixed view over numColumns slots, with the holder in the first
 * slot of its row and invisible cells in the rest. onMeasure keeps the wrapper's column count in
 * step with the grid's.
 */
package com.mitara.music.ui.widgets;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import java.util.ArrayList;

/**
 * Grid with header and footer views, each taking a whole row above or below the adapter's cells.
 * The adapter's last row is filled up with empty cells before the footers.
 */
public class GridViewWithHeaderAndFooter extends GridView {

    /**
     * Record of one header or footer: the caller's view, the holder the grid actually shows, the
     * value getItem returns for its slot, and whether isEnabled reports that slot clickable.
     */
    public static class FixedViewInfo {
        public View view;
        public ViewGroup viewContainer;
        public Object data;
        public boolean isSelectable;
    }

    /**
     * The wrapper keeps these same list objects rather than copies. That is why each addition or
     * removal goes through refreshAdapter, which rebuilds the wrapper so the grid sees the new
     * slot count.
     */
    public final ArrayList<FixedViewInfo> headerViewInfos = new ArrayList<>();
    public final ArrayList<FixedViewInfo> footerViewInfos = new ArrayList<>();
    /**
     * The unwrapped adapter last passed to setAdapter, which refreshAdapter reuses. It is null
     * until setAdapter runs, so headers added before then appear only once an adapter is set.
     */
    public ListAdapter originalAdapter;

    public GridViewWithHeaderAndFooter(Context context) {
        super(context);
    }

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void addHeaderView(View v) {
        addHeaderView(v, null, true);
    }

    public void addHeaderView(View v, Object data, boolean isSelectable) {
        headerViewInfos.add(newInfo(v, data, isSelectable));
        refreshAdapter();
    }

    public void addFooterView(View v) {
        addFooterView(v, null, true);
    }

    public void addFooterView(View v, Object data, boolean isSelectable) {
        footerViewInfos.add(newInfo(v, data, isSelectable));
        refreshAdapter();
    }

    /**
     * Matches by identity against the caller's view, not its holder, and removes only the first
     * match.
     */
    public boolean removeFooterView(View v) {
        for (int i = 0; i < footerViewInfos.size(); i++) {
            if (footerViewInfos.get(i).view == v) {
                footerViewInfos.remove(i);
                refreshAdapter();
                return true;
            }
        }
        return false;
    }

    public int getHeaderViewCount() {
        return headerViewInfos.size();
    }

    public int getFooterViewCount() {
        return footerViewInfos.size();
    }

    /**
     * Detaches v from any current parent first, because a view may have only one parent and adding
     * it to the holder would otherwise throw.
     */
    public final FixedViewInfo newInfo(View v, Object data, boolean isSelectable) {
        FixedViewInfo info = new FixedViewInfo();
        FrameLayout container = new FullWidthFixedViewLayout(getContext());
        if (v.getParent() instanceof ViewGroup) {
            ((ViewGroup) v.getParent()).removeView(v);
        }
        container.addView(v);
        info.view = v;
        info.viewContainer = container;
        info.data = data;
        info.isSelectable = isSelectable;
        return info;
    }

    /**
     * Does nothing before an adapter has been set; otherwise it rebuilds the wrapper around the
     * current header and footer lists.
     */
    public final void refreshAdapter() {
        if (originalAdapter != null) {
            setAdapter(originalAdapter);
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        originalAdapter = adapter;
        // Wraps only when there is something to add. With no headers or footers the grid gets the
        // caller's adapter directly, so getAdapter then returns it unwrapped.
        if (adapter != null && (!headerViewInfos.isEmpty() || !footerViewInfos.isEmpty())) {
            HeaderViewGridAdapter wrapper = new HeaderViewGridAdapter(headerViewInfos, footerViewInfos, adapter);
            wrapper.setNumColumns(columns());
            super.setAdapter(wrapper);
        } else {
            super.setAdapter(adapter);
        }
    }

    /**
     * A non-positive column count falls back to 1, so the wrapper never divides or takes a modulo
     * by zero or a negative number.
     */
    public final int columns() {
        int n = getNumColumns();
        return n > 0 ? n : 1;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Once the grid has measured it knows its real column count. Passing that count to the
        // wrapper notifies observers when it differs, so the grid recounts the slots.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        ListAdapter adapter = getAdapter();
        if (adapter instanceof HeaderViewGridAdapter) {
            ((HeaderViewGridAdapter) adapter).setNumColumns(columns());
        }
    }

    /** Holder of a header or footer: as wide as the grid's content area. */
    public class FullWidthFixedViewLayout extends FrameLayout {
        public FullWidthFixedViewLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The width is the grid's measured width minus its horizontal padding, keeping the
            // incoming measure mode. For example, a 1080 px grid with 16 px padding on each side
            // gives 1048 px, so a header spans every column even though it sits in a single cell's
            // slot.
            int width = GridViewWithHeaderAndFooter.this.getMeasuredWidth()
                    - GridViewWithHeaderAndFooter.this.getPaddingLeft()
                    - GridViewWithHeaderAndFooter.this.getPaddingRight();
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.getMode(widthMeasureSpec)),
                    heightMeasureSpec);
        }
    }

    /** The adapter's cells between the header rows and the footer rows. */
    public static class HeaderViewGridAdapter implements WrapperListAdapter {
        public final ArrayList<FixedViewInfo> headers;
        public final ArrayList<FixedViewInfo> footers;
        public final ListAdapter adapter;
        /**
         * Stays 1 until the grid reports its columns through setNumColumns.
         */
        public int numColumns = 1;
        /**
         * The grid observes the wrapper, so its observers are kept here as well as on the wrapped
         * adapter. This lets a column change notify them even though the wrapped data did not
         * change.
         */
        public final ArrayList<DataSetObserver> observers = new ArrayList<>();

        public HeaderViewGridAdapter(ArrayList<FixedViewInfo> headers, ArrayList<FixedViewInfo> footers, ListAdapter adapter) {
            this.headers = headers;
            this.footers = footers;
            this.adapter = adapter;
        }

        /**
         * Ignores non-positive and unchanged counts. A change moves every slot, so all observers
         * are told. Iterating over a copy keeps an observer that unregisters during onChanged from
         * disturbing the loop.
         */
        public void setNumColumns(int numColumns) {
            if (numColumns > 0 && this.numColumns != numColumns) {
                this.numColumns = numColumns;
                for (DataSetObserver observer : new ArrayList<>(observers)) {
                    observer.onChanged();
                }
            }
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        public final int headerSlots() {
            return headers.size() * numColumns;
        }

        /** Empty cells that fill up the adapter's last row when footers follow. */
        public final int fillers() {
            int n = adapter.getCount();
            // For example, 7 cells in 3 columns gives (3 - 1) % 3 = 2 fillers, so the first footer
            // starts a new row; 6 cells gives (3 - 0) % 3 = 0. Without footers nothing follows the
            // last row, so no fillers are added.
            return footers.isEmpty() ? 0 : (numColumns - n % numColumns) % numColumns;
        }

        @Override
        public int getCount() {
            // Each header and footer takes a whole row of numColumns slots. For example, 1 header,
            // 7 cells and 1 footer in 3 columns give 3 + 7 + 2 + 3 = 15.
            return headerSlots() + adapter.getCount() + fillers() + footers.size() * numColumns;
        }

        /** The header or footer shown at position, or null for an adapter cell or a filler. */
        public final FixedViewInfo fixedAt(int position) {
            if (position < headerSlots()) {
                // Only the first slot of a header row returns its info. The other slots return
                // null and get invisible filler views.
                return position % numColumns == 0 ? headers.get(position / numColumns) : null;
            }
            // Offset into the footer rows. In the example above, position 12 gives 12 - 3 - 7 - 2
            // = 0, which is footer 0, while positions 13 and 14 give 1 and 2 and fall through to
            // null.
            int rest = position - headerSlots() - adapter.getCount() - fillers();
            if (rest >= 0 && rest % numColumns == 0) {
                return footers.get(rest / numColumns);
            }
            return null;
        }

        /** Adapter position of a cell, or -1 for a header, footer or filler slot. */
        public final int adapterPosition(int position) {
            int adj = position - headerSlots();
            // Header, filler and footer slots all fall outside 0..count-1 and so yield -1.
            return adj >= 0 && adj < adapter.getCount() ? adj : -1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int adj = adapterPosition(position);
            if (adj >= 0) {
                return adapter.getView(adj, convertView, parent);
            }
            FixedViewInfo info = fixedAt(position);
            if (info != null) {
                return info.viewContainer;
            }
            // Fillers and the spare slots of header and footer rows get a new invisible view on
            // each call. It takes up the cell but shows nothing.
            View filler = new View(parent.getContext());
            filler.setVisibility(View.INVISIBLE);
            return filler;
        }

        @Override
        public int getItemViewType(int position) {
            int adj = adapterPosition(position);
            // ITEM_VIEW_TYPE_IGNORE keeps the grid from recycling holders and fillers as adapter
            // cells.
            return adj >= 0 ? adapter.getItemViewType(adj) : AdapterView.ITEM_VIEW_TYPE_IGNORE;
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public Object getItem(int position) {
            int adj = adapterPosition(position);
            if (adj >= 0) {
                return adapter.getItem(adj);
            }
            FixedViewInfo info = fixedAt(position);
            return info == null ? null : info.data;
        }

        @Override
        public long getItemId(int position) {
            int adj = adapterPosition(position);
            return adj >= 0 ? adapter.getItemId(adj) : -1;
        }

        @Override
        public boolean isEnabled(int position) {
            int adj = adapterPosition(position);
            if (adj >= 0) {
                return adapter.isEnabled(adj);
            }
            FixedViewInfo info = fixedAt(position);
            return info != null && info.isSelectable;
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Header, footer and filler slots can be disabled, so this reports false and the grid
            // asks isEnabled for each position.
            return false;
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public boolean isEmpty() {
            return adapter.isEmpty() && headers.isEmpty() && footers.isEmpty();
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // Registered in both places so the grid hears the wrapped adapter's data changes and
            // this wrapper's column changes.
            observers.add(observer);
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            observers.remove(observer);
            adapter.unregisterDataSetObserver(observer);
        }
    }
}
