/*
 * Handles the delete item of the all-tracks menu. It puts the track's file URI in MusicUtils'
 * shared static delete list, sets deferDelete and asks IdeaPillsUtils to confirm the removal. The
 * AllTracksConfirmCallback it hands over later reads this listener's public fields.
 */
package com.mitara.music.tablet.base;

import android.app.Activity;
import android.net.Uri;
import android.view.MenuItem;

import app.music.ProgressDialogManager;
import app.music.util.IdeaPillsUtils;
import app.music.util.MusicUtils;

import com.mitara.music.SmartisanApplication;
import com.mitara.music.entity.Track;

import java.io.File;

public final class AllTracksClickListener implements MenuItem.OnMenuItemClickListener {

    public final Track track;
    public final TabletContextMenuBuilder.AllTracksMenuCallBack callback;
    public final int position;

    public AllTracksClickListener(Track track, TabletContextMenuBuilder.AllTracksMenuCallBack callback, int
            position) {
        this.track = track;
        this.callback = callback;
        this.position = position;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        MusicUtils.deferDelete = true;
        // Clearing the list first leaves exactly one URI in it, the one for this track.
        MusicUtils.deleteUris.clear();
        Uri uri = Uri.fromFile(new File(track.getPath()));
        MusicUtils.deleteUris.add(uri);
        Activity currentActivity = ProgressDialogManager.getInstance
                (SmartisanApplication.getApplication()).getCurrentActivity();
        IdeaPillsUtils.confirmPillsFiles(currentActivity, MusicUtils
                .deleteUris, new AllTracksConfirmCallback(this));
        // Returning true marks the click as consumed.
        return true;
    }
}
