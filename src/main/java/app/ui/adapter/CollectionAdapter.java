/*
 * Lists music collections one row each, showing a cover thumbnail, the name, a shortened
 * description, the tags and the styles. setData replaces the adapter's own list and notifies
 * observers. getView reuses a row's CollectionHolder from the view tag and rebinds every field.
 * When the description or the tags are empty, it falls back to string resources.
 */
package app.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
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

public class CollectionAdapter extends BaseAdapter {
    public Context context;
    public final LayoutInflater inflater;

    public final List<MusicCollection> collections = new ArrayList<>();
    public final ImageLoader imageLoader;
    public final DisplayImageOptions displayOptions;

    /**
     * Covers load through the shared ImageLoader, using square options sized from
     * collection_cover_size.
     */
    public CollectionAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);

        int coverSize = (int) context.getResources().getDimension(R.dimen.collection_cover_size);
        imageLoader = ImageLoader.getInstance();
        displayOptions = ImageGetter.buildSquareOptions(
                R.drawable.transparent_drawable,
                R.drawable.collection_default_cover,
                coverSize);
    }

    public void setData(List<MusicCollection> data) {
        collections.clear();
        collections.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return collections.size();
    }

    @Override
    public MusicCollection getItem(int position) {
        return collections.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are always 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final MusicCollection collection = collections.get(position);

        final CollectionHolder holder;
        if (convertView == null) {
            // A new row is tagged with its holder so that reusing it skips the findViewById
            // lookups.
            convertView = inflater.inflate(R.layout.collection_item, parent, false);
            holder = new CollectionHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (CollectionHolder) convertView.getTag();
        }

        // The logo becomes its 220-size thumb URL and is loaded asynchronously into the icon.
        String logo = MusicUtils.getThumbUrl220(collection.getCollectionLogo());
        imageLoader.displayImage(logo, new ImageViewAware(CollectionHolder.getIcon(holder), true), displayOptions);
        CollectionHolder.getName(holder).setText(collection.getCollectionName());

        // Long descriptions are cut to 40 characters, empty ones get a default text
        String description = collection.getDescription();
        // A 55-character description keeps its first 40 characters. One of exactly 40 goes through
        // substring unchanged.
        if (!description.isEmpty() && description.length() >= 40) {
            description = description.substring(0, 40);
        } else if (description.isEmpty()) {
            description = context.getResources().getString(R.string.no_collection_description);
        }
        // Trimming after the cut removes whitespace at either end, so the text shown can be
        // shorter than 40 characters.
        CollectionHolder.getDescription(holder).setText(description.trim());

        String[] tags = collection.getTagArray();
        // Tags are joined by single spaces, so two tags become one line with a space between them.
        // A null or empty array shows the collection_tags string instead.
        if (tags != null && tags.length > 0) {
            CollectionHolder.getTags(holder).setText(TextUtils.join(" ", tags));
        } else {
            CollectionHolder.getTags(holder).setText(context.getString(R.string.collection_tags));
        }

        // getStyles receives the music_style resource id, and the string it returns is shown as
        // is.
        String style = collection.getStyles(R.string.music_style);
        CollectionHolder.getStyles(holder).setText(style);

        return convertView;
    }

    /**
     * Holds one row's child views, found once per inflated row and read through the static
     * getters.
     */
    public static class CollectionHolder {
        public ImageView icon;
        public TextView name;
        public TextView description;
        public TextView tags;
        public TextView styles;

        public CollectionHolder(View v) {
            icon = (ImageView) v.findViewById(R.id.icon);
            name = (TextView) v.findViewById(R.id.collection_name);
            tags = (TextView) v.findViewById(R.id.tags);
            description = (TextView) v.findViewById(R.id.description);
            styles = (TextView) v.findViewById(R.id.styles);
        }

        public static ImageView getIcon(CollectionHolder holder) {
            return holder.icon;
        }

        public static TextView getName(CollectionHolder holder) {
            return holder.name;
        }

        public static TextView getDescription(CollectionHolder holder) {
            return holder.description;
        }

        public static TextView getTags(CollectionHolder holder) {
            return holder.tags;
        }

        public static TextView getStyles(CollectionHolder holder) {
            return holder.styles;
        }
    }
}
