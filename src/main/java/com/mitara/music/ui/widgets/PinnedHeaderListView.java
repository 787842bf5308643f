/*
 * Keeps the header of the section at the top of a drag-sort list drawn over the rows while the
 * list scrolls. The list registers itself as its own scroll listener. Each onScroll asks the
 * section adapter which section the first visible row belongs to, binds that section's header
 * through obtainSectionHeader, and lays it out using the width mode saved in onMeasure. It also
 * computes a vertical offset so that the next section's header pushes the pinned one up.
 * dispatchDraw then paints the pinned view over the children at that offset, and a caller's own
 * scroll listener is kept aside and still receives both callbacks.
 */
package com.mitara.music.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import app.music.adapter.BaseResultAdapter;

public class PinnedHeaderListView extends DragSortListView implements AbsListView.OnScrollListener {

    /**
     * What the list needs from its adapter: whether a flat position is a section header, which
     * section a position falls in, and a view type per section header, so an old pinned view is
     * reused only for a section of the same type.
     */
    public interface PinnedSectionedHeaderAdapter {
        boolean isSectionHeader(int position);
        int getCount();
        int getSectionForPosition(int position);
        int getSectionHeaderViewType(int section);
        View getSectionHeaderView(int section, View convertView, ViewGroup parent);
    }

    /**
     * The same object as the list adapter, seen through the section interface; while it is null,
     * onScroll pins nothing and dispatchDraw draws nothing extra.
     */
    public PinnedSectionedHeaderAdapter sectionAdapter;
    /**
     * The header view currently pinned, or null when nothing is pinned; it is cleared on a new
     * adapter and whenever onScroll turns pinning off.
     */
    public View pinnedHeaderView;
    /**
     * View type of the current pinned view; onScroll offers that view back to the adapter for
     * rebinding only when the new section's type equals it.
     */
    public int pinnedHeaderViewType = 0;
    /**
     * When false, onScroll only forwards the callback and leaves the pinned header and its offset
     * as they were.
     */
    public boolean needConfigureHeader = true;
    /**
     * Vertical translation in pixels used when drawing the pinned header: 0 keeps it at the top,
     * and negative values slide it up as the next section header approaches.
     */
    public float pinnedHeaderOffset;
    public boolean pinHeaders = true;
    public int pinnedSectionPosition = 0;
    /**
     * Width measure mode from the last onMeasure, reused so header views are measured the same way
     * the list was.
     */
    public int measureMode;
    /**
     * The caller's listener, held here because setOnScrollListener is overridden to store rather
     * than register.
     */
    public OnScrollListener scrollListener;


    public PinnedHeaderListView(Context context, AttributeSet attr) {
        super(context, attr);
        // Calls the superclass directly because this class's setOnScrollListener only stores the
        // listener; going through the override would never hook the list's scroll events to this
        // object.
        super.setOnScrollListener(this);
        setOverScrollMode(OVER_SCROLL_ALWAYS);

    }

    public final View obtainSectionHeader(int position, View convertView) {
        // When the same section is asked for again with an existing view, the adapter still
        // rebinds it, but layout is skipped and pinnedSectionPosition stays unchanged. For
        // example, with section 3 pinned and a non-null convertView, no layout is done here.
        boolean layoutReuse = position == pinnedSectionPosition && convertView != null;
        View sectionHeader = sectionAdapter.getSectionHeaderView(position, convertView, this);

        // measure and lay out a newly bound section header
        if (!layoutReuse) {
            layoutHeaderView(sectionHeader);
            pinnedSectionPosition = position;
        }

        return sectionHeader;
    }

    /**
     * Measures the header to the list's width with the saved mode, and to its own height when the
     * layout params give a positive one, otherwise unconstrained; then places it at the top-left.
     * For example, a height of 48 gives EXACTLY 48, while MATCH_PARENT, WRAP_CONTENT or 0 give
     * UNSPECIFIED. Views with no pending layout request are left as they are, so repeated calls on
     * an unchanged view do nothing.
     */
    public final void layoutHeaderView(View headerView) {
        if (!headerView.isLayoutRequested()) return;

        int spec = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), measureMode);
        ViewGroup.LayoutParams layoutParams = headerView.getLayoutParams();
        int heightSpec;
        if (layoutParams != null && layoutParams.height > 0) {
            heightSpec = MeasureSpec.makeMeasureSpec(layoutParams.height, MeasureSpec.EXACTLY);
        } else {
            heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        headerView.measure(spec, heightSpec);
        headerView.layout(0, 0, headerView.getMeasuredWidth(), headerView.getMeasuredHeight());
    }

    public void setNeedConfigureHeader(boolean need) {
        needConfigureHeader = need;
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        // Children are drawn first so the pinned header lands on top of them.
        super.dispatchDraw(canvas);
        if (sectionAdapter == null || !pinHeaders || pinnedHeaderView == null)
            return;
        int saveCount = canvas.save();
        canvas.translate(0, pinnedHeaderOffset);
        // After the translation, clipping to the header's measured height limits painting to the
        // band the header occupies at its current offset.
        canvas.clipRect(0, 0, getWidth(), pinnedHeaderView.getMeasuredHeight());
        pinnedHeaderView.draw(canvas);
        canvas.restoreToCount(saveCount);

    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Saved for layoutHeaderView, which measures headers against this list's width.
        measureMode = MeasureSpec.getMode(widthMeasureSpec);
        MeasureSpec.getMode(heightMeasureSpec);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }

        if (!needConfigureHeader) {
            return;
        }

        // No header is pinned while the adapter is missing or empty, pinning is off, or one of the
        // list's own header views is the first visible row. Every visible child is made visible
        // again, so a row hidden earlier under the pinned header reappears.
        if (sectionAdapter == null || sectionAdapter.getCount() == 0 || !pinHeaders
                || firstVisibleItem < getHeaderViewsCount()) {
            pinnedHeaderView = null;
            pinnedHeaderOffset = 0f;

            // clear section headers
            for (int i = firstVisibleItem; i < firstVisibleItem + visibleItemCount; i++) {
                View header = getChildAt(i - firstVisibleItem);
                if (header != null)
                {
                    header.setVisibility(View.VISIBLE);
                }
            }
            return;
        }

        // Turns the first visible index into an adapter position by removing the list's own header
        // views; for example, firstVisibleItem 5 with 2 header views gives position 3.
        int headerPosition = firstVisibleItem - getHeaderViewsCount();
        int section = sectionAdapter.getSectionForPosition(headerPosition);
        int viewType = sectionAdapter.getSectionHeaderViewType(section);
        // The old pinned view is offered for reuse only if its type matches the new section's
        // header type; otherwise the adapter gets null and must create a fresh view.
        View sectionView = obtainSectionHeader(section, pinnedHeaderViewType == viewType ? pinnedHeaderView : null);
        pinnedHeaderView = sectionView;
        layoutHeaderView(pinnedHeaderView);
        pinnedHeaderViewType = viewType;
        pinnedHeaderOffset = 0f;

        // detect next section header and calculate pinnedHeader offset
        for (int i = headerPosition; i < headerPosition + visibleItemCount; i++) {
            if (sectionAdapter.isSectionHeader(i)) {
                View header = getChildAt(i - headerPosition);
                if (header == null)
                    continue;

                float top = header.getTop();
                float bottom = pinnedHeaderView.getMeasuredHeight();
                header.setVisibility(View.VISIBLE);
                if (bottom >= top && top > 0) {
                    pinnedHeaderOffset = top - header.getHeight();
                } else if (top <= 0) {
                    header.setVisibility(View.INVISIBLE);
                }
            }
        }
        // Requests a redraw so dispatchDraw paints the header at its new offset.
        invalidate();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    public void setPinHeaders(boolean pinHeaders) {
        this.pinHeaders = pinHeaders;
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        scrollListener = l;
    }

    public void setOnItemClickListener(SectionItemClickListener listener) {
        super.setOnItemClickListener(listener);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        pinnedHeaderView = null;
        sectionAdapter = (PinnedSectionedHeaderAdapter)adapter;
        super.setAdapter(adapter);
    }

    /**
     * Turns a flat click position into a section and a position within that section. A
     * position-in-section of -1 calls onHeaderItemClick; anything else calls onSectionItemClick.
     * The listener first unwraps the adapter the list exposes, which can be a
     * HeaderViewListAdapter around a drag-sort wrapper, a bare drag-sort wrapper, or a
     * BaseResultAdapter itself; inside a wrapper it finds either a BaseResultAdapter or a
     * SectionedBaseAdapter.
     */
    public static abstract class SectionItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            BaseResultAdapter adapter;

            // Matches on the exact class, so subclasses of these adapters go to the final branch
            // and are cast to BaseResultAdapter.
            if (parent.getAdapter().getClass().equals(HeaderViewListAdapter.class)) {
                ListAdapter tmp = ((DragSortListView.AdapterWrapper)((HeaderViewListAdapter)parent.getAdapter()).getWrappedAdapter()).getAdapter();
                if (tmp instanceof BaseResultAdapter) {
                    adapter = (BaseResultAdapter) tmp;
                } else {
                    SectionedBaseAdapter list = (SectionedBaseAdapter) tmp;
                    int section = list.getSectionForPosition(position);
                    int positionInSection = list.getPositionInSection(position);
                    if (positionInSection == -1) {
                        onHeaderItemClick(parent, view, section, id);
                    } else {
                        onSectionItemClick(parent, view, section, positionInSection, id);
                    }
                    return;
                }
            } else if (parent.getAdapter().getClass().equals(DragSortListView.AdapterWrapper.class)) {
                ListAdapter tmp = ((DragSortListView.AdapterWrapper)parent.getAdapter()).getAdapter();
                if (tmp instanceof BaseResultAdapter) {
                    adapter = (BaseResultAdapter) tmp;
                } else {
                    SectionedBaseAdapter list = (SectionedBaseAdapter) tmp;
                    int section = list.getSectionForPosition(position);
                    int positionInSection = list.getPositionInSection(position);
                    if (positionInSection == -1) {
                        onHeaderItemClick(parent, view, section, id);
                    } else {
                        onSectionItemClick(parent, view, section, positionInSection, id);
                    }
                    return;
                }
            } else {
                adapter = (BaseResultAdapter) parent.getAdapter();
            }

            // Only a BaseResultAdapter reaches this point; both SectionedBaseAdapter branches
            // return above.
            int section = adapter.getSectionForPosition(position);
            int positionInSection = adapter.getPositionInSection(position);
            if (positionInSection == -1) {
                onHeaderItemClick(parent, view, section, id);
            } else {
                onSectionItemClick(parent, view, section, positionInSection, id);
            }
        }

        /**
         * Here, position is the index within the section, not the flat list position.
         */
        public abstract void onSectionItemClick(AdapterView<?> parent, View view, int section, int position, long id);
        public abstract void onHeaderItemClick(AdapterView<?> parent, View view, int section, long id);
    }
}
