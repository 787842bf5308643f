/*
 * Keeps play-state buttons in the visible rows of a list in step with playback broadcasts. Each
 * broadcast passes the track id and playing flag to the AttrProvider first. It then collects the
 * StretchTextView buttons with the provider's view id from the visible rows and checks or unchecks
 * the button of the matching track. Buttons of every other track lose their play image. A
 * ScoreAttrProvider also updates its rating bar. register and unregister attach and detach the
 * receiver on a Context.
 */
package com.mitara.music.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.ListView;

import app.music.util.Logger;

import com.mitara.music.ui.widgets.StretchTextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class PlaystateSwitcher extends BroadcastReceiver {

    /**
     * Static, so every instance registers with the same filter object.
     */
    public static final IntentFilter playstateFilter = new IntentFilter(
            "com.mitara.music.playstatechanged");

    public ListView listView;
    public AttrProvider attrProvider;

    public interface AttrProvider {

        public int getPlaystateViewId();

        public int getTrackIdkey();

        public void setPlaystate(long trackId, boolean playing);
    }

    public PlaystateSwitcher(ListView listView, AttrProvider attrProvider) {
        this.listView = listView;
        this.attrProvider = attrProvider;
        // Each new instance adds this action to the shared filter, so registered receivers also
        // run for it.
        playstateFilter.addAction("com.mitara.music.unsupportfileplayed");
    }

    public final List<StretchTextView> getPlaystateViews() {
        final ListView listView = this.listView;

        if (listView != null) {
            // Collects every visible position: first 3 and last 7 give 3, 4, 5, 6, 7. A null list
            // gives null.
            int start = listView.getFirstVisiblePosition();
            int end = listView.getLastVisiblePosition();
            ArrayList<Integer> positions = new ArrayList<Integer>(end - start + 1);
            for (int i = start; i <= end; i++) {
                positions.add(i);
            }
            return findPlaystateViews(positions, attrProvider.getPlaystateViewId());
        }
        return null;
    }

    public void unregister(Context context) {
        context.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        // Missing extras give -1 and false.
        final long playingTrackId = intent.getLongExtra("id", -1);
        final boolean playing = intent.getBooleanExtra("playing", false);
        // The provider hears the new state before any button changes.
        attrProvider.setPlaystate(playingTrackId, playing);
        List<StretchTextView> playstateViews = getPlaystateViews();
        if (playstateViews == null) {
            return;
        }
        int trackIdKey = attrProvider.getTrackIdkey();
        for (StretchTextView btn : playstateViews) {
            // The tag under the provider's key must be a Long.
            Object tag = btn.getTag(trackIdKey);
            if (tag == null) {
                continue;
            }
            long trackId = (Long) tag;
            Logger.log("current trackId : " + trackId + ", playing trackId : " + playingTrackId);
            if (trackId == playingTrackId) {
                // Only the button of the playing track shows the state; the others have their play
                // image hidden, whether or not playback is on.
                btn.setChecked(playing);
            } else {
                btn.setShowingPlayImage(false);
            }
        }
        if (attrProvider instanceof ScoreAttrProvider) {
            ((ScoreAttrProvider) attrProvider).updateScoreRatingBar(playingTrackId, listView);
        }
    }

    public List<StretchTextView> findPlaystateViews(
            Collection<Integer> positions, int viewId) {
        final List<StretchTextView> result = new ArrayList<StretchTextView>();
        final ListView list = listView;
        for (int i = 0; i < list.getChildCount(); i++) {
            View view = list.getChildAt(i);
            if (view == null) {
                continue;
            }
            // Each child is kept only if its adapter position is among the requested ones.
            if (!positions.contains(list.getPositionForView(view))) {
                continue;
            }
            View child = view.findViewById(viewId);
            if (null != child)
                result.add((StretchTextView) (child));
        }
        return result;
    }

    public void register(Context context) {
        context.registerReceiver(this, playstateFilter);
    }

    public interface ScoreAttrProvider extends AttrProvider {
        public void updateScoreRatingBar(long trackId, ListView listView);
    }
}
