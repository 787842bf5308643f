package com.mitara.widget.smartList;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;


import java.util.HashSet;

/**
 * Drag-sort list whose rows carry section headers. With a HeadersAdapter, a row shows the header
 * of its section when it is the section's first row, and the current section's header stays
 * pinned at the top, pushed up by the next one. Every row is a WrapperView.
 */
public class HeadersListView extends AutoScrollListView {

    public HeadersAdapter headersAdapter;
    public boolean pinHeaders = true;
    public View pinnedHeader;
    public long pinnedHeaderId = -1;
    public int pinnedPosition = -1;
    /** Set while the host loads, refreshes or updates the data. */
    public boolean updating;
    /** Sections whose header rows go with the rows being deleted. */
    public HashSet<String> deletedHeaderSections = new HashSet<>();

    public HeadersListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        headersAdapter = adapter instanceof HeadersAdapter ? (HeadersAdapter) adapter : null;
        pinnedHeader = null;
        pinnedHeaderId = -1;
        super.setAdapter(adapter);
    }

    public final boolean isSectionStart(int position) {
        return position == 0
                || headersAdapter.getHeaderId(position) != headersAdapter.getHeaderId(position - 1);
    }

    @Override
    public View getItemView(int position, View convertView, ListAdapter adapter) {
        WrapperView wrapper = convertView instanceof WrapperView ? (WrapperView) convertView
                : new WrapperView(getContext());
        View item = adapter.getView(position, wrapper.removeItemView, this);
        View header = null;
        if (headersAdapter != null && isSectionStart(position)) {
            header = headersAdapter.getHeaderView(position, wrapper.headerView, this);
        }
        wrapper.setItemViews(item, header, null, 0);
        return wrapper;
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int first = getFirstVisiblePosition() - getHeaderViewsCount();
        if (!pinHeaders || headersAdapter == null || first < 0 || first >= headersAdapter.getCount()
                || getChildCount() == 0) {
            return;
        }
        long id = headersAdapter.getHeaderId(first);
        if (pinnedHeader == null || id != pinnedHeaderId) {
            int start = first;
            while (start > 0 && headersAdapter.getHeaderId(start - 1) == id) {
                start--;
            }
            pinnedHeader = headersAdapter.getHeaderView(start, pinnedHeader, this);
            pinnedHeaderId = id;
            pinnedPosition = start;
            int widthSpec = MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY);
            int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            pinnedHeader.measure(widthSpec, heightSpec);
            pinnedHeader.layout(0, 0, pinnedHeader.getMeasuredWidth(), pinnedHeader.getMeasuredHeight());
        }
        int height = pinnedHeader.getMeasuredHeight();
        int offset = 0;
        // The next section's first row pushes the pinned header up.
        if (first + 1 < headersAdapter.getCount() && isSectionStart(first + 1) && getChildCount() > 1) {
            int nextTop = getChildAt(1).getTop();
            if (nextTop < height) {
                offset = nextTop - height;
            }
        }
        int save = canvas.save();
        canvas.translate(0, offset);
        canvas.clipRect(0, 0, getWidth(), height);
        pinnedHeader.draw(canvas);
        canvas.restoreToCount(save);
    }

    /** The list scrolled to firstVisibleItem; the pinned header follows on the next draw. */
    public void updateHeaderPosition(int firstVisibleItem) {
        invalidate();
    }

    public boolean hasLoadMoreFooter() {
        return false;
    }

    public void setLoading(boolean loading) {
        setUpdating(loading);
    }

    public void setRefreshing(boolean refreshing) {
        setUpdating(refreshing);
    }

    public void setUpdating(boolean updating) {
        this.updating = updating;
    }

    public void finishLoading() {
        setUpdating(false);
    }

    public void stopRefresh() {
        setUpdating(false);
    }

    public boolean isAnimating() {
        return isRemoving() || (getAnimation() != null && !getAnimation().hasEnded());
    }

    public boolean isItemSlidOpen() {
        return openView != null;
    }

    public void closeSlideMenu() {
        closeSlideItem();
    }

    public void closeSlidItem() {
        closeSlideItem();
    }

    /** Closes the open row; animated or not, it ends closed. */
    public void resetSlideMenu(boolean animate) {
        closeSlideItem();
    }

    public void cancelSlideRemove() {
        cancelRemove();
    }

    public void resetTouchState() {
        cancelDrag();
        closeSlideItem();
    }

    public void resetState() {
        resetEditState();
    }

    public void releaseState() {
        release();
    }

    public void reset() {
        resetEditState();
        resetAfterDelete();
    }

    public void finishDelete() {
        resetAfterDelete();
    }

    public void finishDeleteAnimation() {
        clearAnimation();
        resetAfterDelete();
    }

    /** Sections whose header rows collapse with the next multi-delete. */
    public void setDeletedHeaderSections(HashSet<String> sections) {
        deletedHeaderSections = sections == null ? new HashSet<String>() : sections;
    }
}
