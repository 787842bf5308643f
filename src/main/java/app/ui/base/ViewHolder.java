package app.ui.base;

import android.app.Fragment;
import android.view.View;

import app.music.adapter.BaseRecyclerAdapter;

/** Holder of a song row; fragment is the screen it belongs to, when one is set. */
public class ViewHolder extends BaseRecyclerAdapter.ViewHolder {
    public Fragment fragment;

    public ViewHolder(View itemView) {
        super(itemView);
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }
}
