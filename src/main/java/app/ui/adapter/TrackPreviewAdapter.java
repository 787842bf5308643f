/*
 * Shows a preview of at most five songs plus a trailing "more" row, on top of BaseRecyclerAdapter.
 * Positions 0 to 4 are view type 0, built as PreviewViewHolder rows that are bound to a SongInfo
 * and numbered from 1. Position 5 is type 1, a plain ViewHolder for the preview_more_item layout.
 * Every bound track holder is collected in a set so releaseHolders can unbind them together.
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
import app.music.adapter.BaseRecyclerAdapter;
import app.music.adapter.BaseRecyclerAdapter.ViewHolder;

import com.mitara.music.R;
import com.mitara.music.fragments.FragmentController;
import com.mitara.music.ui.widgets.MusicDownloadView;
import com.mitara.music.ui.widgets.StretchTextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class TrackPreviewAdapter extends BaseRecyclerAdapter<ViewHolder> {
    public Context context;
    public final FragmentController fragmentController;
    /**
     * Track holders bound so far; releaseHolders unbinds each one and then clears the set.
     */
    public final HashSet<TrackItemHolder> holders = new HashSet<TrackItemHolder>();
    public List<SongInfo> items = new ArrayList<SongInfo>();
    public LayoutInflater inflater;
    public android.app.Fragment fragment;
    public TrackPreviewAdapter(Context context, FragmentController fragmentController) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        this.fragmentController = fragmentController;
    }

    /** The screen the rows belong to; every track row bound from then on is told of it. */
    public void setFragment(android.app.Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Copies the given list, so later changes to it do not reach the adapter; a null list throws
     * from addAll.
     */
    public void setItems(List<SongInfo> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void releaseHolders() {
        for (TrackItemHolder holder : holders) {
            holder.unbind();
        }
        holders.clear();
    }

    @Override
    public int getCount() {
        // at most five tracks plus one trailing "more" row
        if (items.size() >= 5) {
            // Examples: 3 songs give 3 rows and no "more" row; 5 songs give 6; 12 songs still give
            // 6.
            return 6;
        }
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public SongInfo getItem(int position) {
        // Position 5 is the "more" row and has no song, so it returns null.
        if (position >= 5) {
            return null;
        }
        return items.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        // Positions 5 and above use type 1; with fewer than five songs, no position reaches it.
        if (position > 4) {
            return 1;
        }
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }


    @Override
    public void bindViewHolder(ViewHolder holder, int position) {
        // The base binding runs first. Only type 0 rows are PreviewViewHolders, so the "more" row
        // never reaches items.get, which matters with exactly five songs, where position 5 has no
        // item.
        super.bindViewHolder(holder, position);
        if (holder instanceof PreviewViewHolder) {
            final PreviewViewHolder trackHolder = (PreviewViewHolder) holder;
            trackHolder.setFragment(fragment);
            SongInfo track = items.get(position);
            trackHolder.bind(track);
            // The shown index is 1-based: position 0 reads 1.
            PreviewViewHolder.getIndexView(trackHolder).setText(String.valueOf(position + 1));
            if (!holders.contains(trackHolder)) {
                holders.add(trackHolder);
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(viewType == 0){
            View view = inflater.inflate(R.layout.song_list_item, parent, false);
            ImageView cover = (ImageView) view.findViewById(R.id.album_art);
            StretchTextView title = (StretchTextView) view.findViewById(R.id.title);
            TextView artist = (TextView) view.findViewById(R.id.artist);
            ImageButton more = (ImageButton) view.findViewById(R.id.more);
            ImageView playingIndicator = (ImageView) view.findViewById(R.id.now_playing_icon);
            MusicDownloadView downloadView = (MusicDownloadView) view.findViewById(R.id.download);
            ImageView qualityBadge = (ImageView) view.findViewById(R.id.quality_badge);
            return new PreviewViewHolder(fragmentController, view, playingIndicator,
                    cover, title, artist, more, downloadView, qualityBadge);
        } else {
            View view = inflater.inflate(R.layout.preview_more_item, parent, false);
            return new ViewHolder(view);
        }

    }

    public static class PreviewViewHolder extends TrackItemHolder {
        public TextView indexView;
        /**
         * Takes the playing indicator before the cover but passes the cover first to
         * TrackItemHolder; onCreateViewHolder supplies them in this constructor's order.
         */
        public PreviewViewHolder(FragmentController fragmentController, View itemView, ImageView playingIndicatorView, ImageView albumCover, StretchTextView titleView, TextView artistView, ImageButton imageButton, MusicDownloadView downloadView, ImageView qualityBadge) {
            super(fragmentController,itemView, albumCover, playingIndicatorView, titleView, artistView, imageButton, downloadView, qualityBadge);
            indexView = (TextView)itemView.findViewById(R.id.track_number);
        }

        /**
         * Static accessor that bindViewHolder uses to write the row number.
         */
        public static TextView getIndexView(PreviewViewHolder holder) {
            return holder.indexView;
        }
    }
}
