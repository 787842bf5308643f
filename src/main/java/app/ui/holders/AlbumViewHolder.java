/*
 * Holds the cover, title, artist and editable-layout views of one album row, found by id in the
 * given layout. The row background and the more button's selector drawable are loaded
 * asynchronously while the holder is built, so they may appear just after the row.
 */
package app.ui.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitara.music.R;
import com.mitara.music.ui.widgets.EditableLayout;
import com.mitara.music.utils.AsyncLoadResDrawable;

public class AlbumViewHolder {
    public final ImageView cover;
    public final TextView title;
    public final TextView artist;
    public final EditableLayout editLayout;

    public AlbumViewHolder(View layout) {
         cover = (ImageView) layout.findViewById(R.id.album_art);
        title = (TextView) layout.findViewById(R.id.title_text);
        artist = (TextView) layout.findViewById(R.id.artist_text);
        editLayout = (EditableLayout) layout.findViewById(R.id.editable_layout);
        View button = layout.findViewById(R.id.album_more);
        AsyncLoadResDrawable.load(layout, R.drawable.scroll_list_bg_selector);
        AsyncLoadResDrawable.load(button, R.drawable.slide_list_more_selector);
    }
}
