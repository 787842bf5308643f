/*
 * Holds the cover, name, icon and badge views of one grid item, found by id in the given
 * container. The badge and icon images are loaded asynchronously at construction, so they may
 * appear a moment after the item. title and badge are not final, so callers can replace them.
 */
package app.ui.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitara.music.R;
import com.mitara.music.ui.widgets.HighlightImageView;
import com.mitara.music.utils.AsyncLoadResDrawable;

public class PlayerViewHolder {
    public final HighlightImageView cover;
    public TextView title;
    public final ImageView icon;
    public ImageView badge;

    public PlayerViewHolder(View container) {
        cover = (HighlightImageView) container.findViewById(R.id.gridview_image);
        title = (TextView)container.findViewById(R.id.tv_album_name);

        icon = (ImageView)container.findViewById(R.id.playlist_icon);
        badge = (ImageView)container.findViewById(R.id.playlist_badge);
        AsyncLoadResDrawable.load(badge, R.drawable.home_music_library_cloud_badge);
        AsyncLoadResDrawable.load(icon, R.drawable.home_music_library_list_bg);
    }
}
