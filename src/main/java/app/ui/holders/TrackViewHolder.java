/*
 * Holds the icon, title, subtitle and more-button container of one track row, found by id in the
 * row layout. The row background and the container's selector drawable are loaded asynchronously
 * while the holder is built. position starts at 0 and is left for the caller to set.
 */
package app.ui.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitara.music.R;
import com.mitara.music.utils.AsyncLoadResDrawable;

public class TrackViewHolder {
    public final ImageView icon;
    public final TextView title;
    public final TextView subtitle;
    public final View container;
    public int position;

    public TrackViewHolder(View layout) {
        icon = (ImageView) layout.findViewById(R.id.album_art);
        TextView track = (TextView)layout.findViewById(R.id.listview_item_char_hint);
        title = (TextView) layout.findViewById(R.id.title_text);
        subtitle = (TextView) layout.findViewById(R.id.artist_text);
        container = layout.findViewById(R.id.album_more);

        AsyncLoadResDrawable.load(layout, R.drawable.scroll_list_bg_selector);
        AsyncLoadResDrawable.load(container, R.drawable.slide_list_more_selector);
    }
}
