/*
 * Base for recycler adapters whose holders must be released later. Every holder that gets bound
 * receives the current fragment and is remembered in a set. recycleHolders unbinds all remembered
 * holders and empties the set. Subclasses supply rows through createViewHolder, which receives the
 * view type.
 */
package app.ui.adapter;

import android.app.Fragment;
import android.view.ViewGroup;

import app.music.adapter.BaseRecyclerAdapter;

import java.util.HashSet;

public abstract class TrackedViewAdapter<T extends TrackItemHolder> extends BaseRecyclerAdapter<T> {
    public final HashSet<T> holders = new HashSet<>();
    public Fragment fragment;

    /** The screen the rows belong to; every holder bound from then on is told of it. */
    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public void recycleHolders() {
        for (T holder : holders) {
            holder.unbind();
        }
        holders.clear();
    }

    @Override
    public final T onCreateViewHolder(ViewGroup parent, int viewType) {
        T holder = createViewHolder(parent, viewType);
        return holder;
    }

    @Override
    public void onBindViewHolder(T holder, final int position) {
        // The fragment is set before the base bind, so the holder already has it while binding.
        holder.setFragment(fragment);
        super.onBindViewHolder(holder, position);
        if (!holders.contains(holder)) {
            holders.add(holder);
        }
    }
    public abstract T createViewHolder(ViewGroup parent, int viewType);
}
