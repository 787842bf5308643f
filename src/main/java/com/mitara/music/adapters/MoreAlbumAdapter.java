/*
 * Shows a list of albums in a RecyclerView, each row with a cover image and the album name.
 * setAlbums replaces the backing list and redraws. onBindViewHolder loads the cover through the
 * shared ImageLoader and stores the AlbumInfo as the row view's tag. The adapter is the click and
 * long-click listener for every row it inflates. Both handlers read the album back from that tag
 * and pass it to the one OnRecyclerItemClickListener given to setOnRecyclerItemClickListener.
 */
package com.mitara.music.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.cloud.bean.AlbumInfo;
import app.music.util.MusicUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import com.android.internal.widget.RecyclerView;
import com.mitara.music.R;
import com.mitara.music.utils.ImageGetter;

import java.util.ArrayList;
import java.util.List;

public class MoreAlbumAdapter extends RecyclerView.Adapter implements View.OnClickListener, View.OnLongClickListener {

    public Context context;

    public final ImageLoader imageLoader;
    /**
     * Built once with the placeholder and failure drawables and sized to albums_cell_size, so
     * every cover load uses the same square settings.
     */
    public final DisplayImageOptions coverOptions;
    public List<AlbumInfo> albums = new ArrayList<AlbumInfo>();
    public OnRecyclerItemClickListener itemClickListener;

    public MoreAlbumAdapter(Context context) {
        this.context = context;

        imageLoader = ImageLoader.getInstance();

        int cellSize = (int)context.getResources().getDimension(R.dimen.albums_cell_size);
        coverOptions = ImageGetter.buildSquareOptions(
            R.drawable.default_album_cover4,
            R.drawable.album_square_default_fail,
            cellSize);
    }

    /**
     * Copies the elements into the adapter's own list instead of keeping the caller's, so later
     * changes to newAlbums are not seen until setAlbums is called again; an empty list leaves no
     * rows.
     */
    public void setAlbums(List<AlbumInfo> newAlbums) {
        albums.clear();
        albums.addAll(newAlbums);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return albums.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AlbumViewHolder vh = (AlbumViewHolder)holder;
        AlbumInfo album = albums.get(position);

        final String albumLogoUrl = MusicUtils.getThumbUrl400(album.getAlbumLogo());

        imageLoader.displayImage(albumLogoUrl, new ImageViewAware(vh.getCover(), true),
                coverOptions);

        vh.getTitle().setText(albums.get(position).getAlbumName());
        // The tag is how onClick and onLongClick find the album, so it must be set on every bind;
        // otherwise a recycled row would report the album it showed before.
        vh.itemView.setTag(album);
    }

    @Override
    public void onClick(View v) {
        // The album comes from the tag written in onBindViewHolder, so a click reports whatever
        // the row shows at that moment.
        itemClickListener.onRecyclerItemClick((AlbumInfo) v.getTag());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.list_item_album, parent, false);
        // One adapter instance listens to all rows; rows are told apart only by their tags.
        v.setOnLongClickListener(this);
        v.setOnClickListener(this);
        return new AlbumViewHolder(v);
    }

    @Override
    public boolean onLongClick(View v) {
        // Returns the listener's answer, which tells the view whether the long click was consumed.
        return itemClickListener.onRecyclerItemLongClick(v, (AlbumInfo) v.getTag());
    }

    public void setOnRecyclerItemClickListener(OnRecyclerItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public interface OnRecyclerItemClickListener {
        void onRecyclerItemClick(AlbumInfo album);
        boolean onRecyclerItemLongClick(View v, AlbumInfo album);
    }

    /**
     * Looks up the cover and title once per inflated row, so binding does not repeat findViewById.
     */
    public static class AlbumViewHolder extends RecyclerView.ViewHolder {
        public ImageView cover;
        public TextView title;

        public AlbumViewHolder(View itemView) {
            super(itemView);
            cover = (ImageView)itemView.findViewById(R.id.cover);
            title = (TextView)itemView.findViewById(R.id.title);
        }

        public ImageView getCover() {
            return cover;
        }

        public TextView getTitle() {
            return title;
        }
    }

}
