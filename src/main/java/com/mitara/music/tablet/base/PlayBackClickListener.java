/*
 * Puts the playback track's file URI in MusicUtils' static deleteUris list, sets deferDelete, and
 * asks IdeaPillsUtils to confirm on the activity held by ProgressDialogManager.
 * PlayBackConfirmCallback later reads this object's public fields.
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

public final class PlayBackClickListener implements MenuItem.OnMenuItemClickListener {

    public final Track track;
    public final TabletContextMenuBuilder.PlayBackCallBack callback;
    public final int position;

    public PlayBackClickListener(Track track, TabletContextMenuBuilder.PlayBackCallBack callback, int position) {
        this.track = track;
        this.callback = callback;
        this.position = position;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        MusicUtils.deferDelete = true;
        MusicUtils.deleteUris.clear();
        // Uri.fromFile builds a file URI from the track path; a null path makes new File throw
        // NullPointerException.
        Uri uri = Uri.fromFile(new File(track.getPath()));
        MusicUtils.deleteUris.add(uri);
        Activity currentActivity = ProgressDialogManager.getInstance(SmartisanApplication.getApplication()).getCurrentActivity();
        IdeaPillsUtils.confirmPillsFiles(currentActivity, MusicUtils.deleteUris,
                new PlayBackConfirmCallback(this));
        // Returning true consumes the click.
        return true;
    }
}
