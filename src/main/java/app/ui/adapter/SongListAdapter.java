/*
 * Backs a plain song list built from the track_item layout. setData copies songs into the
 * adapter's list and notifies observers. createViewHolder builds a TrackItemHolder with all its
 * child views and the shared FragmentController. Each bind runs the base binding and then calls
 * holder.bind with the row's SongInfo.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import app.cloud.bean.SongInfo;

import com.mitara.music.R;
import com.mitara.music.fragments.FragmentController;
import com.mitara.music.ui.widgets.MusicDownloadView;
import com.mitara.music.ui.widgets.StretchTextView;

import java.util.ArrayList;
import java.util.List;

public class SongListAdapter extends TrackedViewAdapter<TrackItemHolder> {

    public final FragmentController controller;

    public List<SongInfo> songs = new ArrayList<>();
    public LayoutInflater inflater;

    /**
     * Rewritten to the list size each time getItemCount runs, so it holds the last value returned.
     */
    public int count;

    public SongListAdapter(Context context, FragmentController fragmentController) {
        inflater = LayoutInflater.from(context);
        controller = fragmentController;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public Object getItem(int position) {
        return songs.get(position);
    }

    /**
     * The list is cleared first, so an empty argument leaves the list empty.
     */
    public void setData(List<SongInfo> songs) {
        this.songs.clear();
        this.songs.addAll(songs);
        notifyDataSetChanged();
    }

    @Override
    public TrackItemHolder createViewHolder(ViewGroup parent, int viewType) {
        View convertView = inflater.inflate(R.layout.track_item, parent, false);
        ImageView albumCover = (ImageView) convertView.findViewById(R.id.album_cover);
        StretchTextView title = (StretchTextView) convertView.findViewById(R.id.track_title);
        TextView subtitle = (TextView) convertView.findViewById(R.id.track_subtitle);
        ImageButton moreBtn = (ImageButton) convertView.findViewById(R.id.more_btn);
        ImageView playBtn = (ImageView) convertView.findViewById(R.id.play_btn);
        MusicDownloadView downloadView = (MusicDownloadView) convertView.findViewById(R.id.download_btn);
        ImageView subtitleDrawable = (ImageView) convertView.findViewById(R.id.compound_end);
        return new TrackItemHolder(controller, convertView, albumCover, playBtn, title, subtitle, moreBtn, downloadView, subtitleDrawable);
    }

    @Override
    public void onBindViewHolder(TrackItemHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        final SongInfo songInfo = songs.get(position);
        holder.bind(songInfo);

    }

    @Override
    public int getItemCount() {
        // An empty list skips the branch and returns 0; otherwise the result is songs.size().
        count = 0;
        if (songs.size() > 0) {
            count = songs.size();
        }
        return count;
    }
}
