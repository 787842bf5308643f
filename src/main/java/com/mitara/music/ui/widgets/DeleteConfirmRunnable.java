/*
 * After the click delay, asks IdeaPillsUtils.confirmPillsFiles to confirm TrackUtils.deleteUris in
 * the activity ProgressDialogManager reports as current, passing a DeleteConfirmCallback that
 * reaches the list and anchor through this runnable's listener.
 */
package com.mitara.music.ui.widgets;

import app.music.ProgressDialogManager;
import app.music.util.IdeaPillsUtils;
import app.music.util.TrackUtils;

import com.mitara.music.SmartisanApplication;

public class DeleteConfirmRunnable implements Runnable {
    public final DeleteClickListener clickListener;

    public DeleteConfirmRunnable(DeleteClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void run() {
        IdeaPillsUtils.confirmPillsFiles(
                ProgressDialogManager.getInstance(SmartisanApplication.getApplication()).getCurrentActivity(),
                TrackUtils.deleteUris,
                new DeleteConfirmCallback(this));
    }
}
