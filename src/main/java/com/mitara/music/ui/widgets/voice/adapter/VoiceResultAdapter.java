/*
 * Keeps the voice search result rows and plays from them. setData rebuilds the rows with
 * MusicModel.buildList. While active, setMusicPlayState reads the playing track from MusicUtils2
 * and lets each row update its playing flag. getView binds each row through a ViewHolderMusic that
 * reports clicks back to playOrPause. That method pauses a playing row's group, or queues the
 * group starting at the chosen track.
 */
package com.mitara.music.ui.widgets.voice.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import app.music.util.MusicUtils2;
import app.voice.model.MusicModel;

import com.mitara.music.R;
import com.mitara.music.entity.Track;
import com.mitara.music.ui.widgets.voice.viewholder.ViewHolderMusic;
import com.mitara.music.utils.MusicUtils;

import java.util.ArrayList;
import java.util.List;

import mitara.app.voiceassistant.ParcelableObject;

/**
 * Rows of the voice search results: per music group a card and its tracks (MusicModel.buildList).
 * While active, the rows follow the playing track; a card's play button or a track row plays the
 * group, or pauses it when it is the one playing.
 */
public class VoiceResultAdapter extends BaseAdapter implements ViewHolderMusic.OnMusicClickListener {
    public Context context;
    public List<MusicModel> items = new ArrayList<MusicModel>();
    /**
     * While false, setData skips the playing-state pass. deactivate only clears this flag, so rows
     * keep the marks they last had.
     */
    public boolean active;
    public int selectedGroup;
    /**
     * Stored by setSelection, which redraws the rows; no other member here reads these two fields.
     */
    public int selectedItem;

    public VoiceResultAdapter(Context context) {
        this.context = context;
    }

    public void activate() {
        active = true;
        setMusicPlayState(MusicUtils2.isServicePlaying());
    }

    public void deactivate() {
        active = false;
    }

    /**
     * results is read directly, so it must not be null.
     */
    public void setData(ParcelableObject results, boolean active) {
        this.active = active;
        items = MusicModel.buildList(results.getMusics());
        // setMusicPlayState ends in notifyDataSetChanged, so each branch refreshes the list
        // exactly once.
        if (active) {
            setMusicPlayState(MusicUtils2.isServicePlaying());
        } else {
            notifyDataSetChanged();
        }
    }

    public void setSelection(int group, int item) {
        selectedGroup = group;
        selectedItem = item;
        notifyDataSetChanged();
    }

    public void setMusicPlayState(boolean playing) {
        Track track = MusicUtils2.getPlayingTrack();
        // With no playing track all three ids are -1, so that is what updatePlaying receives for
        // every row.
        long audioId = track != null ? track.getTrackId() : -1;
        long albumId = track != null ? track.getAlbumId() : -1;
        long artistId = track != null ? track.getArtistId() : -1;
        for (MusicModel item : items) {
            item.updatePlaying(playing, audioId, albumId, artistId);
        }
        notifyDataSetChanged();
    }

    @Override
    public void playOrPause(MusicModel model, int playMode, boolean isPlayButton) {
        if (model.playing) {
            MusicUtils2.pausePlayback();
            return;
        }
        // A track row starts its group at that track; the card's button starts at the first.
        int start = playMode == 0 ? model.index : 0;
        List<Long> ids = model.struct.mId;
        // Rotates the group's ids so the chosen track comes first and the whole group still
        // follows. Example: ids [a, b, c, d] and start 2 give [c, d, a, b], which is played from
        // position 0.
        long[] order = new long[ids.size()];
        for (int i = 0; i < order.length; i++) {
            order[i] = ids.get((start + i) % order.length);
        }
        MusicUtils.playAll(context, order, 0);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public MusicModel getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids change whenever the rows are rebuilt.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolderMusic holder;
        // The holder and its click listener are made once per inflated view; recycled views get
        // them back from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.voice_result_layout, parent, false);
            holder = new ViewHolderMusic(context, convertView);
            holder.setOnMusicClickListener(this);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolderMusic) convertView.getTag();
        }
        // The results heading stands above the first row only.
        holder.bind(getItem(position), position == 0);
        return convertView;
    }
}
