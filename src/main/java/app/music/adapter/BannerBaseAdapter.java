package app.music.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.android.internal.widget.RecyclerView;

/** Page adapter of the banner and cover pagers: one holder per page. */
public abstract class BannerBaseAdapter<VH extends BannerBaseAdapter.BannerBaseViewHolder> extends RecyclerView.Adapter<VH> {

    public static class BannerBaseViewHolder extends RecyclerView.ViewHolder {
        public BannerBaseViewHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

    @Override
    public abstract void onBindViewHolder(VH holder, int position);

    /** The number of pages. */
    public int getCount() {
        return getItemCount();
    }
}
