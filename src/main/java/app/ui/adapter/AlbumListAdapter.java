/*
 * Shows a list of AlbumInfo records, one album_detail_item row each, with the album name, a
 * publish-year line and a cover that the shared ImageLoader loads asynchronously. setItems
 * replaces the adapter's own list and triggers a redraw. getView then reuses rows through an
 * AlbumViewHolder kept in each view's tag, so child lookups happen only when a row is first
 * inflated. The prefix text, placeholder drawable and image options are resolved once in the
 * constructor and shared by every row.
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
import app.music.util.MusicUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import com.mitara.music.R;
import com.mitara.music.utils.ImageGetter;

import java.util.ArrayList;
import java.util.List;

public class AlbumListAdapter extends BaseAdapter {
    /**
     * Filled only by copying in setItems, so later changes to the list passed there do not reach
     * the adapter.
     */
    public final List<AlbumInfo> items = new ArrayList<AlbumInfo>();
    public final LayoutInflater inflater;
    public final String publishPrefix;
    public final ImageLoader imageLoader;
    public final DisplayImageOptions imageOptions;
    public final Drawable placeholder;

    public AlbumListAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.publishPrefix = context.getString(R.string.publish_time_prefix);
        this.imageLoader = ImageLoader.getInstance();
        // Used here only for its intrinsic size, which caps each cover view's maximum width and
        // height.
        this.placeholder = context.getResources().getDrawable(R.drawable.album_placeholder);
        this.imageOptions = ImageGetter.buildOptions(R.drawable.album_placeholder, R.drawable.album_default, null);
    }

    /**
     * items must not be null, because ArrayList.addAll throws on a null collection.
     */
    public void setItems(List<AlbumInfo> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if(items == null) {
            return 0;
        }
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AlbumViewHolder holder = null;
        if(convertView == null) {
            convertView = inflater.inflate(R.layout.album_detail_item, null);
            holder = new AlbumViewHolder(convertView);
            convertView.setTag(holder);
            // The size caps are set only when a row is created; recycled rows keep them.
            holder.coverView.setMaxHeight(placeholder.getIntrinsicHeight());
            holder.coverView.setMaxWidth(placeholder.getIntrinsicWidth());
        } else {
            holder = (AlbumViewHolder) convertView.getTag();
        }
        AlbumInfo item = items.get(position);
        holder.titleView.setText(item.getAlbumName());
        // The publish time is multiplied by 1000 in long arithmetic, so a value such as
        // 1,500,000,000 becomes 1,500,000,000,000 without int overflow before MusicUtils.getYear
        // reads it.
        int year = MusicUtils.getYear(item.getPublishTime() * 1000L);
        // The text is the localized prefix, then an escaped separator character, then the year
        // number.
        holder.subtitleView.setText(publishPrefix + "\uff1a" + year);
        // The true flag lets the loader measure the cover view's actual size when it decodes the
        // image.
        imageLoader.displayImage(item.getAlbumLogo(), new ImageViewAware(holder.coverView, true), imageOptions);
        return convertView;
    }

    public class AlbumViewHolder {
        public final TextView titleView;
        public final TextView subtitleView;
        public final ImageView coverView;
        public AlbumViewHolder(View convertView) {
            titleView = (TextView) convertView.findViewById(R.id.album_name);
            subtitleView = (TextView) convertView.findViewById(R.id.sub_title);
            coverView = (ImageView) convertView.findViewById(R.id.album_cover);
        }
    }
}
