/*
 * Shows artists grouped by a letter, each row with a display name and a masked thumbnail loaded by
 * the image loader. setItems replaces the whole list. getHeaderId and getHeaderView group rows by
 * each record's group character. indexOfGroup and groupAt convert between a group letter and a row
 * position.
 */
package app.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.cloud.bean.ArtistRecord;
import app.music.util.MusicUtils;
import app.music.util.MusicUtils2;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import com.nostra13.universalimageloader.core.process.BitmapProcessor;
import com.mitara.music.R;
import com.mitara.music.SmartisanApplication;
import com.mitara.music.utils.AsyncLoadResDrawable;
import com.mitara.music.utils.ImageGetter;
import com.mitara.widget.smartList.HeadersAdapter;

import java.util.ArrayList;
import java.util.List;

public class IndexedSongAdapter extends BaseAdapter implements HeadersAdapter {
    public final List<ArtistRecord> items = new ArrayList<ArtistRecord>();
    public final Context context;
    public final LayoutInflater inflater;
    public final ImageLoader imageLoader;
    public final DisplayImageOptions displayOptions;

    public final Drawable placeholder;

    public IndexedSongAdapter(final Context context)
    {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.imageLoader = ImageLoader.getInstance();
        // thumbSize is the album image height dimension, truncated to whole pixels.
        final int thumbSize = (int) context.getResources().getDimension(R.dimen.layout_height_albums_images);
        placeholder = context.getResources().getDrawable(R.drawable.default_artist);
        // Each loaded image is center-cropped to a thumbSize square and then masked with the
        // cutout drawable. The intermediate crop is recycled after the masked copy is made, and
        // only the masked copy is returned to the loader.
        displayOptions = ImageGetter.buildOptions(R.drawable.default_artist, R.drawable.default_artist, new BitmapProcessor() {

            @Override
            public Bitmap process(Bitmap source) {
                Bitmap cropBitmap = ImageGetter.centerCropBitmap(source, thumbSize, thumbSize);
                Bitmap transformedBitmap = MusicUtils.drawMaskedResource(SmartisanApplication.getApplication(), cropBitmap, R.drawable.defalut_cutout);
                if (cropBitmap != null && !cropBitmap.isRecycled()) {
                    cropBitmap.recycle();
                }
                return transformedBitmap;
            }
        });
    }

    public void setItems(final List<ArtistRecord> newItems)
    {
        items.clear();
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        return items.size();
    }

    @Override
    public long getHeaderId(final int position)
    {
        // The group character widened to long, so rows with the same letter share one header.
        return  items.get(position).getGroup();
    }

    @Override
    public View getHeaderView(final int position, View view, final ViewGroup viewGroup)
    {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.clover_header_item, null);
            // The header background is loaded asynchronously once, when the header view is first
            // inflated.
            AsyncLoadResDrawable.load(view, R.drawable.smartisan_titlebar_scroll_title_bg);
        }
        final TextView header = (TextView) view.findViewById(R.id.clover_header_id);
        // Lists of 30 items or fewer show no letter headers. From 31 items on, each header shows
        // its group letter.
        if (items.size() <= 30) {
            header.setVisibility(View.GONE);
        } else {
            header.setText(String.valueOf(items.get(position).getGroup()));
            header.setVisibility(View.VISIBLE);
        }
        return view;
    }

    @Override
    public long getItemId(final int position)
    {
        // Row ids are positions, so they do not stay with an artist across setItems.
        return position;
    }

    @Override
    public View getView(final int position, View view, final ViewGroup viewGroup)
    {
        RowHolder holder = null;
        if (view == null)
        {
            view = inflater.inflate(R.layout.clover_item_artist_sort, null);
            holder = new RowHolder(view);
            view.setTag(holder);
            // set maxwidth max height
            holder.cover.setMaxHeight(placeholder.getIntrinsicHeight());
            holder.cover.setMaxWidth(placeholder.getIntrinsicWidth());
        }
        else
        {
            holder = (RowHolder) view.getTag();
        }
        // The placeholder is set on every bind, so a recycled row does not keep the previous
        // artist's thumbnail while the new one loads.
        holder.cover.setImageDrawable(placeholder);
        ArtistRecord item = items.get(position);
        final String artist = MusicUtils2.getDisplayArtist(item.getName());
        holder.title.setText(artist);
        final String searchPath = item.getIcon();
        imageLoader.displayImage(searchPath, new ImageViewAware(holder.cover, true), displayOptions);
        return view;
    }

    @Override
    public ArtistRecord getItem(final int position)
    {
        return items.get(position);
    }

    public int indexOfGroup(final char group)
    {
        // Linear scan that returns the first row whose group matches, or -1 when no record has
        // that letter.
        final int count = items.size();
        for (int i = 0; i < count; i++)
        {
            if (items.get(i).getGroup()==group)
                return i;
        }
        return -1;
    }

    public char groupAt(final int position)
    {
        // Out-of-range positions, including -1 from indexOfGroup, fall back to 'A'.
        if (position > -1 && position < items.size())
        {
            return items.get(position).getGroup();
        }
        return 'A';
    }

    /**
     * Caches the cover and name views, looked up once for each inflated row.
     */
    public class RowHolder
    {
        public final ImageView cover;
        public final TextView title;

        public RowHolder(final View view)
        {
            cover = (ImageView) view.findViewById(R.id.row_image);
            title = (TextView) view.findViewById(R.id.artist_name);
        }
    }
}
