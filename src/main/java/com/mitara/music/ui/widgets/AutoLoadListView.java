/*
 * Extends a header-aware list with a load-more footer that triggers loading in three ways:
 * automatically when the last row scrolls into view, after a pull-up past the last row, or by
 * tapping the footer. The view registers itself as its own scroll listener and forwards events to
 * the caller's listener. The loading flag guards against overlapping loads: startLoadMore sets it,
 * and stopLoadMore, which the owner calls when its load finishes, clears it. The footer's bottom
 * margin is animated back to 0 by a Scroller, which computeScroll applies.
 */
package com.mitara.music.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.Scroller;

import com.mitara.widget.smartList.HeadersListView;

public class AutoLoadListView extends HeadersListView implements AbsListView.OnScrollListener {

    /**
     * -1 means no touch position is recorded yet; onTouchEvent seeds the value on the first event
     * and resets it when a gesture ends.
     */
    public float lastRawY = -1; // save event y
    public Scroller scroller;// used for scroll back
    public OnScrollListener scrollListener;// user's scroll listener

    /**
     * True from startLoadMore until stopLoadMore or a refused load; while set, neither auto-load
     * nor pull-up starts another load.
     */
    public boolean loading = false; // is loading
    public boolean footerAdded = false;
    public boolean pullLoadEnabled;
    public XListViewFooter footer; // the footer view at the bottom

    public static final int FOOTER_HIDE_BANK = 0;
    public static final int FOOTER_RELEASE_BANK = 1;
    /**
     * Set to FOOTER_RELEASE_BANK by hideFooter; while it differs from FOOTER_HIDE_BANK,
     * computeScroll writes the scroller's position into the footer margin.
     */
    public int footerScrolling = FOOTER_HIDE_BANK;

    /**
     * Cached from the latest onScroll callback, so last-row checks in touch handling depend on at
     * least one scroll callback having arrived.
     */
    public int totalItemCount;

    public XListView.IXListViewListener listViewListener;

    public final void notifyXScrolling() {
        if (scrollListener instanceof OnXScrollListener) {
            ((OnXScrollListener) scrollListener).onXScrolling(AutoLoadListView.this);
        }
    }
    /**
     * Starts a 400 ms animation of the footer's bottom margin from its current value down to 0,
     * for example from 80 px to 0. A margin of 0 or less starts nothing.
     */
    public final void hideFooter(){
        int bottomMargin = footer.getBottomMargin();
        if (bottomMargin > 0) {
            footerScrolling = FOOTER_RELEASE_BANK;
            scroller.startScroll(0, bottomMargin, 0, -bottomMargin, 400);
            invalidate();
        }
    }

    /**
     * You can listen ListView.OnScrollListener or this one. it will invoke
     * onXScrolling when the footer scrolls back.
     */
    public static interface OnXScrollListener extends OnScrollListener {
        public void onXScrolling(View view);
    }


    public AutoLoadListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * enable or disable load more
     *
     * @param enable
     */
    public void setPullLoadEnable(boolean enable) {
        pullLoadEnabled = enable;
        if (!this.pullLoadEnabled) {
            footer.hide();
            footer.setOnClickListener(null);
        } else {
            loading = false;
            footer.show();
            footer.setState(XListViewFooter.STATE_NORMAL);
            // both "pull up" and "click" will invoke load more.
            footer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onLoadMoreClick(AutoLoadListView.this);
                }
            });
        }
    }


    public void stopLoadMore() {
        if (loading) {
            loading = false;
            footer.setState(XListViewFooter.STATE_NORMAL);
        }
    }

    /**
     * Does nothing without a load listener. It adds the scaled drag to the current margin and, if
     * loading is allowed, enabled and idle, and the result is at most 50, resets the footer to its
     * normal state. It does not change the margin itself.
     */
    public final void pullFooter(float delta) {
        if(listViewListener == null) return;
        int notifySize = (int) delta;

        Context context = getContext();

        int newHeight = footer.getBottomMargin() + notifySize;
        if(listViewListener.allowToLoadMore(context) && pullLoadEnabled && !loading && newHeight <= 50){
            footer.setState(XListViewFooter.STATE_NORMAL);
        }

    }

    public static void onLoadMoreClick(AutoLoadListView view){
        view.startLoadMore();

    }
    /**
     * The footer shows the loading state before the listener is asked. If there is no listener or
     * it refuses, the flag and the footer state are rolled back at once.
     */
    public final void startLoadMore() {
        // bottom load more
        loading = true;
        footer.setState(XListViewFooter.STATE_LOADING);
        Context context = getContext();
        if(listViewListener != null && listViewListener.allowToLoadMore(context)) {
            listViewListener.onLoadMore();
        } else {
            loading = false;
            footer.setState(XListViewFooter.STATE_NORMAL);
        }
    }

    @Override
    public void computeScroll() {
        // While the hide animation runs, each frame sets the footer margin and posts another
        // invalidate, which keeps computeScroll being called until the scroller finishes.
        if (scroller.computeScrollOffset()) {
            if(footerScrolling != FOOTER_HIDE_BANK) {
                footer.setBottomMargin(scroller.getCurrY());
            }
            postInvalidate();
            // Notify asker of this event
            notifyXScrolling();
        }
        super.computeScroll();
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        // The caller's listener is only stored, not registered: the list itself keeps this view as
        // its listener (see init) and forwards events from onScroll and onScrollStateChanged.
        scrollListener = l;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        // The header position is updated only while the first visible item lies within the item
        // count of a DragSortListView.AdapterWrapper inside a HeaderViewListAdapter. With any
        // other adapter the count stays 0 and no update happens.
        ListAdapter adapter = getAdapter();
        int divider = 0;
        if(null != adapter && adapter instanceof HeaderViewListAdapter){
            ListAdapter wrapedAdapter = ((HeaderViewListAdapter)adapter).getWrappedAdapter();
            if (wrapedAdapter instanceof DragSortListView.AdapterWrapper) {
                DragSortListView.AdapterWrapper   wrapper = (DragSortListView.AdapterWrapper)wrapedAdapter;
                divider = wrapper.getCount();
            }
        }
        if(firstVisibleItem < divider){
            super.updateHeaderPosition(firstVisibleItem);
        }
        this.totalItemCount = totalItemCount;
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        // Auto-load needs the last row visible, pull-load enabled, a listener that allows
        // automatic loading, and no load in progress. Overscroll is switched off while it loads
        // and back on once the last row is not visible or pull-load is disabled.
        if(isLastItemVisible(view) && pullLoadEnabled){
            if(listViewListener != null && !loading && listViewListener.allowToLoadMoreAutomatical(getContext())){
                setOverScrollMode(View.OVER_SCROLL_NEVER);
                startLoadMore();
                hideFooter();
            }
        } else {
            setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        }
    }

    public final boolean isLastItemVisible(AbsListView view) {
        return view.getLastVisiblePosition() == totalItemCount - 1;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Multi-touch events are consumed here and never reach the list, so a second finger stops
        // scrolling for that event.
        if (ev.getPointerCount() >= 2) {
            return true;
        } else {
            if (lastRawY == -1) {
                lastRawY = ev.getRawY();
            }
            switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastRawY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // deltaY is the movement since the previous event, positive when the finger moves
                // down.
                final float deltaY = ev.getRawY() - lastRawY;
                lastRawY = ev.getRawY();

                if (getFirstVisiblePosition() == 0
                        && deltaY > 0) {
                    notifyXScrolling();
                } else if (getLastVisiblePosition() == totalItemCount - 1
                        && (footer.getBottomMargin() > 0 || deltaY < 0)) {
                    // last item, already pulled up or want to pull up.
                    pullFooter(-deltaY / 1.8F);
                }
                break;
            // Up, cancel and any other action end the gesture. At the last row, a footer margin
            // above 50 starts a load when pull-load is enabled, and the footer is animated back in
            // every case.
            default:
                lastRawY = -1; // reset
                int firstListCoord = getFirstVisiblePosition();
                int lastListCoord = getLastVisiblePosition();
                if (lastListCoord == totalItemCount - 1) {
                    if (pullLoadEnabled
                            && footer.getBottomMargin() > 50) {
                        startLoadMore();
                    }
                    hideFooter();
                }
                break;
            }
            return super.onTouchEvent(ev);
        }
    }
    
    public final void init(Context context) {
        setOverScrollMode(OVER_SCROLL_ALWAYS);
        setDrawingCacheEnabled(false);
        scroller = new Scroller(context, new DecelerateInterpolator());

        // Load more view
        super.setOnScrollListener(this);
        footer = new XListViewFooter(context);
    }
    
    public void setXListViewListener(XListView.IXListViewListener l) {
        listViewListener = l;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The footer is added once, before the first adapter, so it stays part of the list across
        // adapter changes. Each new adapter resets the footer to STATE_NONE until pull-load is
        // enabled again.
        if(!footerAdded){
            footerAdded = true;
            addFooterView(footer);
        }
        footer.setState(XListViewFooter.STATE_NONE);
        super.setAdapter(adapter);
    }

    @Override
    public boolean hasLoadMoreFooter() {
        return true;
    }
}
