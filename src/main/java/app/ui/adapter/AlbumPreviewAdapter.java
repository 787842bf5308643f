/*
 * Shows a preview of at most six online albums, each row with a cover, an album name and an artist
 * name. setAlbums replaces the held list and notifies the view. getCount caps what the view asks
 * for, so albums past the sixth are stored but never bound. getView inflates or reuses a row,
 * keeps its views in an AlbumViewHolder, and loads the cover through the shared ImageLoader from
 * the URL that TrackUtils.getThumbUrl400 builds from the album logo.
 */
package app.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.cloud.bean.AlbumInfo;
import app.music.util.TrackUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.mitara.music.R;
import com.mitara.music.utils.ImageGetter;

import java.util.ArrayList;
import java.util.List;

public class AlbumPreviewAdapter extends BaseAdapter {
    public final List<AlbumInfo> items = new ArrayList<>();
    public final Drawable placeholder;
    public final DisplayImageOptions displayOptions;
    public final ImageLoader imageLoader;
    public LayoutInflater inflater;

    public  AlbumPreviewAdapter(final Context context) {
        inflater = LayoutInflater.from(context);
        placeholder = context.getResources().getDrawable(R.drawable.album_list_placeholder);
        imageLoader = ImageLoader.getInstance();
        // Square options are built from a loading drawable, the placeholder drawable and the chart
        // rank dimension, which is cast to int so any fraction is dropped.
        displayOptions = ImageGetter.buildSquareOptions(R.drawable.album_list_common_loading,
                R.drawable.album_list_placeholder,
                (int) context.getResources().getDimension(R.dimen.chart_rank_size));
    }

    /**
     * The items list is cleared and refilled rather than replaced. A null argument makes addAll
     * throw a NullPointerException after the list has already been cleared.
     */
    public void setAlbums(final List<AlbumInfo> albums) {
        items.clear();
        items.addAll(albums);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // For example, 10 albums report 6 rows, 4 albums report 4, and an empty list reports 0.
        if (items.size() >= 6) {
            return 6;
        }
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AlbumViewHolder holder;
        // position stays below getCount, which never exceeds items.size(), so this lookup is in
        // range.
        final AlbumInfo album = items.get(position);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_album_preview, parent, false);
            holder = new AlbumViewHolder(convertView);
            convertView.setTag(holder);
            // The size cap is applied only when a row is first inflated; reused rows keep it from
            // then on.
            getCover(holder).setMaxHeight(placeholder.getIntrinsicHeight());
            getCover(holder).setMaxWidth(placeholder.getIntrinsicWidth());
        } else {
            holder = (AlbumViewHolder) convertView.getTag();
        }
        final String uri = TrackUtils.getThumbUrl400(album.getAlbumLogo());
        imageLoader.displayImage(uri, new com.nostra13.universalimageloader.core.imageaware.ImageViewAware(getCover(holder), true), displayOptions);
        getTitle(holder).setText(album.getAlbumName());
        getArtist(holder).setText(album.getArtistName());
        return convertView;
    }

    /**
     * Holds the three row views looked up once per inflated row and reused through the view's tag.
     */
    public static class AlbumViewHolder {
        public ImageView cover;
        public TextView artist;
        public TextView title;

        public AlbumViewHolder(final View view) {
            cover = (ImageView) view.findViewById(R.id.pool_item_icon);
            title = (TextView) view.findViewById(R.id.pool_item_title);
            artist = (TextView) view.findViewById(R.id.pool_item_artist);
        }
    }

    public static ImageView getCover(final AlbumViewHolder holder) {
        return holder.cover;
    }

    public static TextView getTitle(final AlbumViewHolder holder) {
        return holder.title;
    }

    public static TextView getArtist(final AlbumViewHolder holder) {
        return holder.artist;
    }
}
