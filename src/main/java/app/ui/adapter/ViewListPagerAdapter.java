/*
 * Shows a fixed list of prebuilt views as banner pages, one page per view, copied from the
 * caller's list at construction.
 */
package app.ui.adapter;

import android.view.View;
import android.view.ViewGroup;

import app.music.adapter.BannerBaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class ViewListPagerAdapter extends BannerBaseAdapter {
    public final List<View> pages = new ArrayList<View>();

    public ViewListPagerAdapter(List<View> pages) {
        super();
        this.pages.addAll(pages);
    }

    @Override
    public BannerBaseViewHolder onCreateViewHolder(ViewGroup parent, int pos) {
        // pos here is the view type, which getItemViewType makes equal to the page index, so each
        // page's view gets its own holder.
        return new BannerBaseViewHolder(pages.get(pos));
    }

    @Override
    public void onBindViewHolder(BannerBaseViewHolder holder, int pos) {

    }

    // Each page gets its own view type
    @Override
    public int getItemViewType(int pos) {
        return pos;
    }
    @Override
    public int getItemCount() {
        return pages.size();
    }
}
