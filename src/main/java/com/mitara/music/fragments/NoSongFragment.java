/*
 * Shows an empty-library screen with a record turntable and a tonearm needle, plus a button that
 * relaunches the main activity. The tap on play_cloud opens MusicMain with
 * FLAG_ACTIVITY_CLEAR_TOP, tagged as a phone launch, then finishes the hosting activity and sets a
 * slide transition. The fragment registers itself as the needle's callback: the needle may be
 * dragged, but its down, up, seek and move-outside events do nothing. onStop ends any touch on the
 * turntable, which is assigned only in onCreateView.
 */
package com.mitara.music.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.music.util.MusicUtils2;

import com.mitara.music.R;
import com.mitara.music.activities.MusicMain;
import com.mitara.music.ui.widgets.NeedleView;
import com.mitara.music.ui.widgets.NoSongTurntables;

public class NoSongFragment extends Fragment implements NeedleView.onNeedleCallback{
    public NoSongTurntables turntables = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View viewGroup = inflater.inflate(R.layout.no_song_layout, container, false);
        viewGroup.findViewById(R.id.play_cloud).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity mainActivity = getActivity();
                // getActivity returns null once the fragment is detached, so a late click is
                // ignored.
                if (mainActivity == null) {
                    return;
                }
                Intent intent = new Intent(mainActivity, MusicMain.class);
                // With CLEAR_TOP, an existing MusicMain in the task is reused and the activities
                // above it are closed, rather than stacking a second copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                MusicUtils2.setLaunchTypePhone(intent);
                mainActivity.startActivity(intent);
                // Both startActivity and finish come before overridePendingTransition, which only
                // affects a transition that has already been requested.
                mainActivity.finish();
                // exit animation is a framework resource
                mainActivity.overridePendingTransition(R.anim.slide_in_from_right, 33751041);
            }
        });

        turntables = (NoSongTurntables) viewGroup.findViewById(R.id.disk);
        // The disk starts with no artwork because there is no song to show.
        turntables.setImageDrawable(null);
        NeedleView needleView = (NeedleView) viewGroup.findViewById(R.id.needle);
        needleView.setShadowView((ImageView) viewGroup.findViewById(R.id.needle_shadow));
        needleView.setNeedleCallback(this);

        return viewGroup;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStop() {
        // turntables is set only in onCreateView, so this relies on the view having been created.
        turntables.endTouch();
        super.onStop();
    }

    @Override
    public boolean onNeedleSeekable() {
        // Returning true lets the user drag the needle, but the callbacks below are empty, so the
        // movement changes no playback state.
        return true;
    }

    @Override
    public void onNeedleIsDown(float angle) {

    }

    @Override
    public void onNeedleIsUp() {

    }

    @Override
    public void onNeedleSeekTo(float angle) {

    }

    @Override
    public void onNeedleMoveToOutside() {
    }
}
