/*
 * Tablet track list that adds an add-to-playlist mode to AllTracksFragment. onCreate reads
 * "add_mode" and "playlist_id" from the arguments and passes the mode to the host. In add mode the
 * title shows only the right button, and the action button adds the selected tracks to the
 * playlist, clears the selection, leaves the mode and goes back. Outside add mode every call goes
 * to the base behaviour.
 */
package com.mitara.music.tablet.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import app.music.util.Logger;
import app.music.util.MusicUtils2;

import com.mitara.music.R;
import com.mitara.music.entity.Track;
import com.mitara.music.fragments.AllTracksFragment;
import com.mitara.music.service.PlayListService;
import com.mitara.music.tablet.activities.MusicTabletMain;

import java.util.ArrayList;

public class AllTracksTabletFragment extends AllTracksFragment {

    public boolean addMode = false;
    /**
     * -1 when the arguments carry no playlist id.
     */
    public long playlistId;

    @Override
    public void onActionButtonClicked() {
        if (addMode) {
            final ArrayList<Track> tracks = PlayListService.getInstance().getSelectedTracks();
            // A null selection counts as zero, so nothing is added.
            int checkedCount = tracks != null ? tracks.size() : 0;
            if (checkedCount > 0) {
                // The selected track ids are copied in order, e.g. three selected tracks give an
                // array of length 3 for addToPlaylist.
                long[] checkedPlayIds = new long[checkedCount];
                for (int i = 0; i < checkedCount; i++) {
                    checkedPlayIds[i] = tracks.get(i).getTrackId();
                }
                MusicUtils2.addToPlaylist(checkedPlayIds, playlistId);
                PlayListService.getInstance().clearSelection();
            }

            // Add mode is left and the page goes back even when nothing was selected.
            setAddMode(false);
            if (attachedActivity != null) {
                attachedActivity.onBackPressed();
            }
        } else {
            super.onActionButtonClicked();
        }
    }

    @Override
    public void updateActionButtons() {
        if (addMode) {
            // Hides the left button and the second right button and shows only the enabled right
            // one with the tablet icon.
            leftImageView.setVisibility(View.GONE);
            rightImageView.setVisibility(View.VISIBLE);
            rightImageView.setImageResource(R.drawable.tablet_all_tracks_title_icon);
            rightImageView.setEnabled(true);
            actionMode = 0;
            secondRightImageView.setVisibility(View.GONE);
        } else {
            super.updateActionButtons();
        }
    }

    public final void setAddMode(boolean addMode) {
        Activity activity = getActivity();
        // Only a MusicTabletMain host is told; with another host neither it nor activityState
        // changes.
        if (activity instanceof MusicTabletMain) {
            Logger.log("AllTracksTabletFragment setAddMode " + addMode);
            ((MusicTabletMain) activity).setAddMode(addMode);
            this.activityState.setAddMode(addMode);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Bundle args = getArguments();
        // Without arguments addMode stays false and setAddMode is not called.
        if (args != null) {
            this.addMode = args.getBoolean("add_mode", false);
            this.playlistId = args.getLong("playlist_id", -1);
            Logger.log("AllTracksTabletFragment onCreate mIsAddMode:" + addMode);
            setAddMode(this.addMode);
        }
    }
}
