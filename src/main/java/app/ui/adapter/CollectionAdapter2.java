/*
 * Shows a list of music collections, each row with the collection name, a logo loaded from the URL
 * built by MusicUtils.getThumbUrl220, and the creator's name. The adapter owns its own list:
 * setItems copies the given collections in and clearItems empties it, and both then refresh the
 * list. Item ids are positions, so an id changes whenever the contents change.
 */
package app.ui.adapter;

import android.content.Context;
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

public class CollectionAdapter2 extends BaseAdapter {
    private final LayoutInflater inflater;
    private final ImageLoader imageLoader;
    private final DisplayImageOptions imageOptions;
    private final List<MusicCollection> items = new ArrayList<MusicCollection>();

    public CollectionAdapter2(Context ctx) {
        inflater = LayoutInflater.from(ctx);

        // The shared loader instance; the options pass the small cloud thumbnail drawable as both
        // of their first two arguments and a radius from R.dimen.active_thumbnail_radius.
        imageLoader = ImageLoader.getInstance();
        int defaultRes = R.drawable.thumb_cloudmusic_small;
        imageOptions = ImageGetter.buildSquareOptions(defaultRes, defaultRes, (int) ctx.getResources().getDimension(R.dimen.active_thumbnail_radius));
    }

    /**
     * Copies the entries, so later changes to the caller's list do not show here. A null list
     * makes addAll throw after the old items have already been cleared.
     */
    public void setItems(List<MusicCollection> collections) {
        items.clear();
        items.addAll(collections);
        notifyDataSetChanged();
    }

    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, and hasStableIds keeps its BaseAdapter default of false.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CollectionViewHolder viewHolder;
        MusicCollection collection = items.get(position);

        // Rows are inflated once and reused through the tagged holder, and every field is rebound
        // on each call.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.cloudmusic_collection_item2, null);
            viewHolder = new CollectionViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (CollectionViewHolder) convertView.getTag();
        }

        viewHolder.nameView.setText(collection.getCollectionName());
        
        String url = MusicUtils.getThumbUrl220(collection.getCollectionLogo());
        // Passing true to ImageViewAware lets the loader size the image from the view's actual
        // size.
        imageLoader.displayImage(url,
                new ImageViewAware(viewHolder.logoView, true), imageOptions);
                
        viewHolder.userView.setText(collection.getUserName());
        
        return convertView;
    }

    public class CollectionViewHolder {
        private final ImageView logoView;
        private final TextView nameView;
        private final TextView userView;

        public CollectionViewHolder(View root) {
            logoView = (ImageView) root.findViewById(R.id.collection_logo);
            nameView = (TextView) root.findViewById(R.id.collection_name);
            userView = (TextView) root.findViewById(R.id.creator_name);
        }
    }
}
