/*
 * Registers itself as the list's scroll listener and forwards scroll events to the listener given
 * to setOnScrollListener or setOnXScrollListener, checking after each scroll whether the last row
 * shows. A footer view is added once, before the first adapter, and shows a normal, ready or
 * loading state. Upward drags while the last row shows raise the footer's bottom margin. On lift,
 * a margin past PULL_LOAD_MORE_DELTA starts a load and the margin is reset. The loading flag
 * blocks further loads until stopLoadMore clears it.
 */
package com.mitara.music.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;

/**
 * List that loads more rows at its end: on reaching the last row (when the listener allows it
 * automatically), on pulling the footer up past 50 px, or on a click of the footer. The same
 * rules as AutoLoadListView, on a plain divider list.
 */
public class XListView extends DividerListView implements AbsListView.OnScrollListener {

    public interface IXListViewListener {
        void onLoadMore();

        /** A load asked for by the user (pull or click) may start. */
        default boolean allowToLoadMore(Context context) {
            return true;
        }

        /** Reaching the last row starts a load by itself. */
        default boolean allowToLoadMoreAutomatical(Context context) {
            return false;
        }
    }

    /** Also told when the footer scrolls back. */
    public interface OnXScrollListener extends OnScrollListener {
        void onXScrolling(View view);
    }

    /**
     * Measured as pixels of footer bottom margin.
     */
    public static final int PULL_LOAD_MORE_DELTA = 50;

    public final XListViewFooter footer;
    public IXListViewListener listViewListener;
    public OnScrollListener scrollListener;
    public boolean pullLoadEnabled;
    public boolean loading;
    public boolean footerAdded;
    /**
     * -1 means there is no reference point yet, so onTouchEvent takes the first event's raw y.
     */
    public float lastY = -1;
    /**
     * Latest total from onScroll, which includes the footer row; the pull check uses it.
     */
    public int totalItemCount;

    public XListView(Context context) {
        this(context, null);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        footer = new XListViewFooter(context);
        // Calls super because this class's own setOnScrollListener only stores the listener for
        // forwarding.
        super.setOnScrollListener(this);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (!footerAdded) {
            footerAdded = true;
            // Added before super.setAdapter so the list shows the footer with the first adapter.
            // footerAdded stops later setAdapter calls from adding it again, and the footer is not
            // selectable.
            addFooterView(footer, null, false);
        }
        super.setAdapter(adapter);
    }

    public void setXListViewListener(IXListViewListener l) {
        listViewListener = l;
    }

    public void setOnXScrollListener(OnXScrollListener l) {
        scrollListener = l;
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        scrollListener = l;
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnabled = enable;
        if (!enable) {
            footer.hide();
            footer.setOnClickListener(null);
        } else {
            // Enabling clears the loading flag and returns the footer to its normal state.
            loading = false;
            footer.show();
            footer.setState(XListViewFooter.STATE_NORMAL);
            footer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    startLoadMore();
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

    /** Starts a load; without a listener, or when it refuses, the footer goes back to normal. */
    public void startLoadMore() {
        // A load already running blocks another until stopLoadMore.
        if (loading) {
            return;
        }
        loading = true;
        // The footer shows loading before the listener is asked, and returns to normal if the
        // listener refuses.
        footer.setState(XListViewFooter.STATE_LOADING);
        if (listViewListener != null && listViewListener.allowToLoadMore(getContext())) {
            listViewListener.onLoadMore();
        } else {
            loading = false;
            footer.setState(XListViewFooter.STATE_NORMAL);
        }
    }

    /** Looks again whether the last row shows, and loads more if it does and may. */
    public void refresh() {
        checkAutoLoad();
    }

    public final void checkAutoLoad() {
        // getCount includes the footer, so getCount() - 1 being visible means the footer row
        // itself is on screen.
        if (pullLoadEnabled && !loading && getCount() > 0
                && getLastVisiblePosition() == getCount() - 1
                && listViewListener != null
                && listViewListener.allowToLoadMoreAutomatical(getContext())) {
            startLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.totalItemCount = totalItemCount;
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        // Runs on every scroll callback, so reaching the end by a fling starts a load without a
        // touch.
        checkAutoLoad();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (lastY == -1) {
            lastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                if (pullLoadEnabled && !loading && getLastVisiblePosition() == totalItemCount - 1
                        && (footer.getBottomMargin() > 0 || deltaY < 0)) {
                    // Upward moves give a negative deltaY, and dividing by 1.8 damps the pull. For
                    // example, a 90 px upward move adds 50 px of margin, which is not above 50, so
                    // the state stays normal.
                    int margin = footer.getBottomMargin() + (int) (-deltaY / 1.8f);
                    footer.setBottomMargin(Math.max(0, margin));
                    footer.setState(margin > PULL_LOAD_MORE_DELTA
                            ? XListViewFooter.STATE_READY : XListViewFooter.STATE_NORMAL);
                    if (scrollListener instanceof OnXScrollListener) {
                        ((OnXScrollListener) scrollListener).onXScrolling(this);
                    }
                }
                break;
            default:
                // ev.getAction() is not masked, so every action other than down and move,
                // including lift and cancel, ends the pull here.
                lastY = -1;
                if (footer.getBottomMargin() > 0) {
                    if (pullLoadEnabled && footer.getBottomMargin() > PULL_LOAD_MORE_DELTA) {
                        startLoadMore();
                    }
                    footer.setBottomMargin(0);
                }
                break;
        }
        // The list still handles every event, so it keeps scrolling while the footer is being
        // pulled.
        return super.onTouchEvent(ev);
    }
}
