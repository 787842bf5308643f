package app.music.adapter;

import android.view.View;

import com.android.internal.widget.RecyclerView;
import com.mitara.music.ui.widgets.OnListLoadNextPageListener;

/**
 * Scroll listener that asks for the next page when a downward scroll shows the last row of the
 * adapter; that row is handed to onLoadNextPage.
 */
public abstract class LoadMoreScrollListener extends RecyclerView.OnScrollListener
        implements OnListLoadNextPageListener {
    public RecyclerView recyclerView;

    public void attachToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        if (dy <= 0 || view.getAdapter() == null || view.getChildCount() == 0) {
            return;
        }
        View last = view.getChildAt(view.getChildCount() - 1);
        if (view.getChildAdapterPosition(last) == view.getAdapter().getItemCount() - 1) {
            onLoadNextPage(last);
        }
    }
}
