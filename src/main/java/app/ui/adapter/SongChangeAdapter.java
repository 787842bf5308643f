/*
 * Shows the songs of a chart with their 1-based rank and, when the chart reports changes, a badge
 * for each song's movement. setData takes both the songs and the hasChange flag from the Chart, so
 * the badge column is shown or hidden for the whole list at once. Rows reuse the TrackItemHolder
 * binding through ChangeSongHolder, which adds the index and change text views.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import app.cloud.bean.Chart;
import app.cloud.bean.SongInfo;

import com.mitara.music.R;
import com.mitara.music.fragments.FragmentController;
import com.mitara.music.ui.widgets.MusicDownloadView;
import com.mitara.music.ui.widgets.StretchTextView;

import java.util.ArrayList;
import java.util.List;

public class SongChangeAdapter extends TrackedViewAdapter<SongChangeAdapter.ChangeSongHolder> {

    public final FragmentController controller;

    public List<SongInfo> songs = new ArrayList<>();
    public Context context;
    /**
     * Copied from the chart on each setData. It decides whether every row shows its change badge.
     */
    public boolean hasChange;
    public LayoutInflater inflater;

    public SongChangeAdapter(Context context, FragmentController fragmentController) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        controller = fragmentController;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getCount() {
        return songs.size();
    }

    @Override
    public Object getItem(int position) {
        return songs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are always 0.
        return 0;
    }

    public void setData(Chart chart) {
        hasChange = chart.isHasChange();
        songs.clear();
        songs.addAll(chart.getSongs());
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(ChangeSongHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        final SongInfo songInfo = songs.get(position);
        int change = songInfo.getChange();
        holder.bind(songInfo);
        // The rank shown is position + 1, so the first row reads 1.
        int index = position + 1;
        holder.indexView.setText(String.valueOf(index));

        // With changes the badge is made visible again, since a reused row may have been set GONE.
        // Without changes it is removed from the layout.
        if (hasChange) {
            holder.changeView.setVisibility(View.VISIBLE);
            bindChangeBadge(holder, change);
        } else {
            holder.changeView.setVisibility(View.GONE);
        }
    }

    // Picks the badge for a rank change: above 1000 is a new entry, otherwise up, unchanged or down
    public final void bindChangeBadge(ChangeSongHolder holder, int change) {
        // A value of exactly 1000 falls to the up branch and shows 1000. A new entry shows no
        // number, only its background.
        if (change > 1000) {
            holder.changeView.setBackgroundResource(R.drawable.song_change_new);
            holder.changeView.setText("");
        } else if (change > 0) {
            holder.changeView.setBackgroundResource(R.drawable.song_change_up);
            holder.changeView.setText(String.valueOf(change));
        } else if (change == 0) {
            holder.changeView.setBackgroundResource(R.drawable.song_change_eq);
            holder.changeView.setText("");
        } else {
            holder.changeView.setBackgroundResource(R.drawable.song_change_dn);
            holder.changeView.setText(String.valueOf(Math.abs(change)));
        }

        // Width is chosen from the absolute value: 150 or -150 picks the tight width, while 99 or
        // 1500 picks the normal one.
        change = Math.abs(change);
        int width;
        if (change >= 100 && change < 1000) {
            width = context.getResources().getInteger(R.integer.change_index_width_tight);
        } else {
            width = context.getResources().getInteger(R.integer.change_index_width);
        }
        // The integer resource is passed to TextView.setWidth, which takes pixels.
        holder.changeView.setWidth(width);
    }

    @Override
    public ChangeSongHolder createViewHolder(ViewGroup parent, int viewType) {
        View convertView = inflater.inflate(R.layout.song_change_item, parent, false);
        ImageView albumCover = (ImageView) convertView.findViewById(R.id.album_cover);
        StretchTextView title = (StretchTextView) convertView.findViewById(R.id.track_title);
        TextView subtitle = (TextView) convertView.findViewById(R.id.track_subtitle);
        ImageButton moreBtn = (ImageButton) convertView.findViewById(R.id.more_btn);
        ImageView playBtn = (ImageView) convertView.findViewById(R.id.play_btn);
        MusicDownloadView downloadView = (MusicDownloadView) convertView.findViewById(R.id.download_btn);
        ImageView subtitleDrawable = (ImageView) convertView.findViewById(R.id.compound_end);
        return new ChangeSongHolder(controller, convertView, albumCover, playBtn, title, subtitle, moreBtn, downloadView, subtitleDrawable);
    }

    /**
     * Adds the index and change views from the song_change_item layout to the fields that
     * TrackItemHolder binds.
     */
    public static class ChangeSongHolder extends TrackItemHolder {

        public TextView indexView;
        public TextView changeView;

        public ChangeSongHolder(FragmentController fragmentController, View convertView, ImageView albumCover, ImageView playBtn, StretchTextView title, TextView subtitle, ImageButton moreBtn, MusicDownloadView downloadBtn, ImageView subtitleDrawable) {
            super(fragmentController, convertView, albumCover, playBtn, title, subtitle, moreBtn, downloadBtn, subtitleDrawable);

            indexView = (TextView) convertView.findViewById(R.id.index);
            changeView = (TextView) convertView.findViewById(R.id.change);
        }
    }

}
