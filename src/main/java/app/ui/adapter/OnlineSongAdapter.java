/*
 * Lists online songs through TrackedViewAdapter's holder pattern. createViewHolder inflates the
 * cloud track row and collects its seven child views, along with the fragment controller, into a
 * TrackItemHolder. onBindViewHolder runs the base bind and then passes the song at that position
 * to the holder. setSongs replaces the list contents and notifies the view.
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

public class OnlineSongAdapter extends TrackedViewAdapter<TrackItemHolder> {
    public final FragmentController fragmentController;
    /**
     * Read by getCount, getItem and onBindViewHolder; its size is the row count.
     */
    public List<SongInfo> items = new ArrayList<>();
    public LayoutInflater inflater;

    public OnlineSongAdapter(final Context context, final FragmentController fragmentController) {
        this.fragmentController = fragmentController;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public TrackItemHolder createViewHolder(final ViewGroup parent, final int viewType) {
        // Each child view is found once here, when the holder is created, rather than on every
        // bind.
        final View view = inflater.inflate(R.layout.layout_cloud_music_track_view, parent, false);
        final ImageView icon = (ImageView) view.findViewById(R.id.track_icon);
        final StretchTextView title = (StretchTextView) view.findViewById(R.id.track_title);
        final TextView subtitle = (TextView) view.findViewById(R.id.track_subtitle);
        final ImageButton more = (ImageButton) view.findViewById(R.id.more);
        final ImageView playing = (ImageView) view.findViewById(R.id.playing);
        final MusicDownloadView downloadView = (MusicDownloadView) view.findViewById(R.id.download);
        final ImageView isExclusive = (ImageView) view.findViewById(R.id.is_exclusive);
        final TrackItemHolder holder = new TrackItemHolder(fragmentController,
                view, icon, playing, title, subtitle, more, downloadView, isExclusive);
        return holder;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    public void setSongs(final List<SongInfo> songs) {
        // The list is cleared and refilled in place. A null argument throws from addAll after the
        // list has already been cleared.
        items.clear();
        items.addAll(songs);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final TrackItemHolder holder, final int position) {
        super.onBindViewHolder(holder, position);
        final SongInfo song = items.get(position);
        holder.bind(song);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * A single view type means every row uses the layout inflated in createViewHolder.
     */
    @Override
    public int getViewTypeCount() {
        return 1;
    }
}
