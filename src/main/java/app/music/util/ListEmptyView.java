/*
 * Manages what a ListView shows when it has no rows: a container with loading and error states,
 * plus an optional separate empty view. The container is attached as the list's empty view at
 * construction. showEmptyView swaps in the empty view, while hideEmptyView and hideAll detach it.
 * Error clicks are routed through this object's onClick to whichever retry listener showError last
 * set, and showLoading clears that listener.
 */
package app.music.util;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mitara.music.R;
import com.mitara.music.ui.widgets.XListView;

public class ListEmptyView implements View.OnClickListener {

    public View containerView;
    public View emptyView;
    public View errorView;
    public TextView messageView;
    public Context context;
    public View.OnClickListener clickListener;
    public ListView listView;

    public ListEmptyView(ListView listView, LinearLayout llRootView, Context context) {
        this(listView, llRootView, null, context);
    }

    /**
     * The error and message views are looked up only when the container is non-null, so
     * showLoading and showError need a container.
     */
    public ListEmptyView(ListView listView, LinearLayout llRootView, View emptyView, Context context) {
        this.listView = listView;
        this.context = context;
        this.containerView = llRootView;
        this.emptyView = emptyView;
        if (containerView != null) {
            errorView = containerView.findViewById(R.id.error_view);
            messageView = ((TextView) containerView.findViewById(R.id.txt_msg));
            this.listView.setEmptyView(containerView);
        }
    }

    /**
     * Does nothing unless an empty view was supplied; in that case it also detaches the list's
     * empty view.
     */
    public void hideEmptyView() {
        if (emptyView != null) {
            listView.setEmptyView(null);
            emptyView.setVisibility(View.GONE);
        }
    }

    public void hideAll() {
        if (containerView != null) {
            containerView.setVisibility(View.GONE);
        }
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
        listView.setEmptyView(null);
    }

    public void refreshList() {
        if (listView instanceof XListView) {
            ((XListView) listView).refresh();
        }
    }

    /**
     * The empty view replaces the container as the list's empty view, and the container is hidden.
     */
    public void showEmptyView() {
        if (emptyView != null) {
            listView.setEmptyView(emptyView);
            emptyView.setVisibility(View.VISIBLE);
        }
        if (containerView != null) {
            containerView.setVisibility(View.GONE);
        }
    }

    public void showLoading() {
        messageView.setOnClickListener(null);
        messageView.setClickable(false);
        messageView.setFocusable(false);
        this.clickListener = null;
        containerView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.VISIBLE);
        messageView.setText(R.string.loading_message);
    }

    @Override
    public void onClick(View v) {
        if (clickListener != null) {
            clickListener.onClick(v);
        }
    }

    /**
     * The message view gets this object as its click listener, so a tap runs the given retry
     * listener through onClick until showLoading drops it.
     */
    public void showError(View.OnClickListener listener) {
        this.clickListener = listener;
        errorView.setVisibility(View.GONE);
        messageView.setVisibility(View.VISIBLE);
        messageView.setText(context.getResources().getString(R.string.error_msg) + ", " + context.getResources().getString(R.string.click_retry));
        messageView.setFocusable(true);
        messageView.setOnClickListener(this);
    }

}
