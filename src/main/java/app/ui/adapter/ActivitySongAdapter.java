/*
 * Supplies the rows of a song list on an activity screen. setData copies the given songs into the
 * adapter's own list and notifies observers. Each row is inflated from the activity item layout,
 * and its child views are found once, at creation, and handed with the shared FragmentController
 * to a TrackItemHolder. Binding then only runs the base class step and passes the row's SongInfo
 * to that holder.
 */
package app.ui.adapter;

import android.app.Activity;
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

public class ActivitySongAdapter extends TrackedViewAdapter<TrackItemHolder> {

    public final FragmentController controller;

    /**
     * The adapter owns this backing list. setData replaces its contents rather than the reference,
     * so a list passed in by a caller is never held or changed here.
     */
    public List<SongInfo> songs = new ArrayList<>();
    public LayoutInflater inflater;

    public ActivitySongAdapter(Activity activity, FragmentController fragmentController) {
        inflater = LayoutInflater.from(activity);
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
    public SongInfo getItem(int index) {
        return songs.get(index);
    }

    @Override
    public long getItemId(int index) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    /**
     * The list is cleared before copying, so an empty argument leaves the list empty.
     * notifyDataSetChanged then makes the view redraw from the new contents.
     */
    public void setData(List<SongInfo> songInfos) {
        songs.clear();
        songs.addAll(songInfos);
        notifyDataSetChanged();
    }

    @Override
    public TrackItemHolder createViewHolder(ViewGroup parent, int viewType) {
        View convertView = inflater.inflate(R.layout.activity_music_item, parent, false);
        // The background is set in code on every newly created row, on top of whatever the layout
        // declares.
        convertView.setBackgroundResource(R.drawable.favorite_item_background_not_multi);
        ImageView albumCover = (ImageView) convertView.findViewById(R.id.album_cover);
        StretchTextView title = (StretchTextView) convertView.findViewById(R.id.track_title);
        TextView subtitle = (TextView) convertView.findViewById(R.id.track_subtitle);
        ImageButton moreBtn = (ImageButton) convertView.findViewById(R.id.more_btn);
        ImageView playBtn = (ImageView) convertView.findViewById(R.id.play_btn);
        MusicDownloadView downloadView = (MusicDownloadView) convertView.findViewById(R.id.download_btn);
        ImageView subtitleDrawable = (ImageView) convertView.findViewById(R.id.compound_end);
        // All the views the holder binds are looked up here once, so binding a reused row needs no
        // further findViewById calls.
        return new TrackItemHolder(controller, convertView, albumCover, playBtn, title, subtitle, moreBtn, downloadView, subtitleDrawable);
    }

    @Override
    public void onBindViewHolder(TrackItemHolder holder, int position) {
        // The base binding runs first and the song-specific bind second, so changes made by bind
        // are the ones left on the row.
        super.onBindViewHolder(holder, position);
        final SongInfo songInfo = songs.get(position);
        holder.bind(songInfo);
    }

}
