/*
 * Fills a grid of music collection thumbnails, each cell showing a 400-size cover, the collection
 * name and its styles text. Only the first six collections are displayed, however many setData
 * supplies. getView reads from items by position, while getItem returns null, so items is the
 * source for any lookup.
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

import app.cloud.bean.MusicCollection;
import app.music.util.MusicUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import com.mitara.music.R;
import com.mitara.music.utils.ImageGetter;

import java.util.ArrayList;
import java.util.List;

public class ThumbnailGridAdapter extends BaseAdapter {

    public LayoutInflater inflater;
    public final List<MusicCollection> items = new ArrayList<>();
    /**
     * Used only for its intrinsic size, which caps the cover of each new cell.
     */
    public final Drawable placeholder;
    public final ImageLoader imageLoader;
    public final DisplayImageOptions displayOptions;

    public ThumbnailGridAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        placeholder = context.getResources().getDrawable(R.drawable.collection_square_default_cover);
        imageLoader = ImageLoader.getInstance();

        int coverSize = (int) context.getResources().getDimension(R.dimen.recommend_cover_size);
        displayOptions = ImageGetter.buildSquareOptions(
                R.drawable.transparent_drawable,
                R.drawable.collection_square_default_cover,
                coverSize);
    }

    // Shows at most six items
    @Override
    public int getCount() {
        // With 10 items the grid gets 6 cells; with 4 items it gets 4.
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
        // Ids are the positions themselves, 0 to 5 at most.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final MusicCollection item = items.get(position);
        final ThumbnailHolder holder;
        if (convertView == null) {
            // A new cell stores its holder in the tag and caps its cover at the placeholder's
            // intrinsic size. A reused cell keeps both.
            convertView = inflater.inflate(R.layout.collection_grid_item, parent, false);
            holder = new ThumbnailHolder(convertView);
            convertView.setTag(holder);
            ThumbnailHolder.getCover(holder).setMaxHeight(placeholder.getIntrinsicHeight());
            ThumbnailHolder.getCover(holder).setMaxWidth(placeholder.getIntrinsicWidth());
        } else {
            holder = (ThumbnailHolder) convertView.getTag();
        }

        // The logo becomes its 400-size thumb URL and is loaded asynchronously into the cover.
        String logo = MusicUtils.getThumbUrl400(item.getCollectionLogo());
        imageLoader.displayImage(logo,
                new ImageViewAware(ThumbnailHolder.getCover(holder),true),
                displayOptions);
        ThumbnailHolder.getTitle(holder).setText(item.getCollectionName());
        // getStyles receives the music_style resource id, and its result is shown as is.
        String style = item.getStyles(R.string.music_style);
        ThumbnailHolder.getStyles(holder).setText(style);

        return convertView;
    }
    /**
     * Replaces all items. Items past the sixth are kept but never shown.
     */
    public void setData(List<MusicCollection> data) {
        items.clear();
        items.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Caches the cover, name and styles views of one cell, found once when it is inflated.
     */
    public static class ThumbnailHolder {
        public ImageView cover;
        public TextView title;
        public TextView styles;
        public ThumbnailHolder(View v) {
            cover = (ImageView) v.findViewById(R.id.cover);
            title = (TextView) v.findViewById(R.id.collection_name);
            styles = (TextView) v.findViewById(R.id.styles);
        }

        public static ImageView getCover(ThumbnailHolder holder) {
            return holder.cover;
        }

        public static TextView getTitle(ThumbnailHolder holder) {
            return holder.title;
        }

        public static TextView getStyles(ThumbnailHolder holder) {
            return holder.styles;
        }
    }
}
