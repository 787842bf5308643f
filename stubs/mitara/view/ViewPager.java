// Stand-in for the phone vendor's ViewPager: shows the current page of a RecyclerView-style adapter; a sideways swipe turns the page.
package mitara.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.android.internal.widget.RecyclerView;

public class ViewPager extends FrameLayout {
    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);
        void onPageSelected(int position);
        void onPageScrollStateChanged(int state);
    }

    @SuppressWarnings("rawtypes")
    private RecyclerView.Adapter adapter;
    private int currentItem;
    private OnPageChangeListener listener;
    private final GestureDetector swipe;
    private final RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            showPage(Math.max(0, Math.min(currentItem, adapter.getItemCount() - 1)), false);
        }
    };

    public ViewPager(Context context) {
        this(context, null);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        swipe = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                if (adapter == null || Math.abs(vx) < Math.abs(vy)) {
                    return false;
                }
                int next = currentItem + (vx < 0 ? 1 : -1);
                if (next >= 0 && next < adapter.getItemCount()) {
                    setCurrentItem(next);
                }
                return true;
            }
        });
    }

    @SuppressWarnings("rawtypes")
    public void setAdapter(RecyclerView.Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterAdapterDataObserver(observer);
        }
        this.adapter = adapter;
        currentItem = 0;
        removeAllViews();
        if (adapter != null) {
            adapter.registerAdapterDataObserver(observer);
            if (adapter.getItemCount() > 0) {
                showPage(0, true);
            }
        }
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int item) {
        if (adapter != null && item >= 0 && item < adapter.getItemCount()) {
            showPage(item, item != currentItem || getChildCount() == 0);
        }
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        this.listener = listener;
    }

    @SuppressWarnings("unchecked")
    private void showPage(int item, boolean selected) {
        removeAllViews();
        currentItem = item;
        if (item < 0) {
            return;
        }
        RecyclerView.ViewHolder holder = adapter.createViewHolder(this, adapter.getItemViewType(item));
        adapter.bindViewHolder(holder, item);
        if (holder.itemView.getParent() instanceof android.view.ViewGroup) {
            ((android.view.ViewGroup) holder.itemView.getParent()).removeView(holder.itemView);
        }
        addView(holder.itemView);
        if (selected && listener != null) {
            listener.onPageSelected(item);
            listener.onPageScrolled(item, 0f, 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        swipe.onTouchEvent(event);
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return swipe.onTouchEvent(event) || super.onTouchEvent(event);
    }
}
