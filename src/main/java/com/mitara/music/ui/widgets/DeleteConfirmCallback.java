/*
 * Handles the confirmation answer: cancel restores the deleted tracks using the list's context,
 * while confirm clears TrackUtils.deferDelete and then removes the anchor view's item through
 * DragSortListView.deleteItem.
 */
package com.mitara.music.ui.widgets;

import app.music.util.TrackUtils;

import com.mitara.music.utils.OnConfirmCallback;

public class DeleteConfirmCallback implements OnConfirmCallback {
    public final DeleteConfirmRunnable runnable;

    public DeleteConfirmCallback(DeleteConfirmRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onCancel() {
        TrackUtils.restoreDeletedTracks(runnable.clickListener.listView.getContext());
    }

    @Override
    public void onConfirm() {
        TrackUtils.deferDelete = false;
        DragSortListView.deleteItem(runnable.clickListener.listView, runnable.clickListener.anchor);
    }
}
