/*
 * Starts a delete: a click sets TrackUtils.deferDelete, then posts a DeleteConfirmRunnable on the
 * clicked view 100 ms later.
 */
package com.mitara.music.ui.widgets;

import android.view.View;

import app.music.util.TrackUtils;

/**
 * 删除按钮监听
 */
public class DeleteClickListener implements View.OnClickListener {
    public final DragSortListView listView;
    public final View anchor;

    public DeleteClickListener(DragSortListView listView, View anchor) {
        this.listView = listView;
        this.anchor = anchor;
    }

    @Override
    public void onClick(View v) {
        // Set before the post; DeleteConfirmCallback clears it only on confirm.
        TrackUtils.deferDelete = true;
        v.postDelayed(new DeleteConfirmRunnable(this), 100);
    }

}
