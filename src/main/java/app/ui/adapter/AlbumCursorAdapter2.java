/*
 * Binds album rows from a cursor through a converter list: each row shows the album name, a
 * song-count line and a cover fetched asynchronously by the shared ImageLoader. The constructor
 * builds one set of display options and reads the cover size once, and getView reuses both for
 * every row. Section letters come from a numeric cursor column, and the first header is relabeled
 * "ALL" when the cursor holds more than 30 rows.
 */
package app.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.data2.ImageLoaderConfig;
import app.library.query.ConverterListAdapter;
import app.music.util.MusicUtils2;
import app.ui.holders.SizedImageViewAware;
import app.ui.holders.TrackViewHolder;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.mitara.music.R;
import com.mitara.music.converter.IConverter;
import com.mitara.music.entity.Album;
import com.mitara.music.utils.ImageGetter;

public class AlbumCursorAdapter2 extends ConverterListAdapter<Album> {
    public final Drawable placeholder;

    public Context context;
    public final DisplayImageOptions displayOptions;
    public final ImageLoader imageLoader;
    public final int imageWidth;
    public final int imageHeight;

    public AlbumCursorAdapter2(Context context, int layout, Cursor c,
            String from[], int to[], final int flags, IConverter<Album> converter) {
        super(context, layout, c, from, to, flags, converter);
        this.context = context;
        // The placeholder serves twice: as the image shown for an empty cover URI, and as the
        // upper bound on the icon's size in getView.
        placeholder = context.getResources().getDrawable(R.drawable.album_cover_placeholder);
        // Covers are requested at base size by cell size; both values are read once here and
        // passed to every SizedImageViewAware.
        imageWidth = ImageLoaderConfig.getInstance().getBaseSize();
        imageHeight = ImageLoaderConfig.getInstance().getCellSize();
        final DisplayImageOptions.Builder displayOptionsBuilder = new DisplayImageOptions.Builder();
        // Covers are cached in memory only. The recycled icon is reset before each load, so a
        // reused row does not keep the previous album's cover while the new one arrives.
        displayOptionsBuilder.cacheOnDisk(false);
        displayOptionsBuilder.resetViewBeforeLoading(true);
        displayOptionsBuilder.cacheInMemory(true);
        displayOptionsBuilder.imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY);
        // RGB_565 stores two bytes per pixel instead of four, which halves the memory each cached
        // cover takes.
        displayOptionsBuilder.bitmapConfig(Bitmap.Config.RGB_565);
        displayOptionsBuilder.considerExifParams(false);
        displayOptionsBuilder.showImageForEmptyUri(placeholder);
        displayOptionsBuilder.extraForDownloader(ImageGetter.uriProcessor);
        displayOptions = displayOptionsBuilder.build();
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public char getSectionChar(int index, Cursor cursor) {
        // Moves the shared cursor, so any code that reads the cursor afterwards finds it at this
        // index.
        cursor.moveToPosition(index);
        // column 12 holds a 1-based letter index, 1 maps to 'A'
        final int c = cursor.getInt(12) + 64;
        return (char) c;
    }

    @Override
    public View getHeaderView(int index, View view, ViewGroup headerGroups) {
        view = super.getHeaderView(index, view, headerGroups);
        final Cursor c = getCursor();
        final TextView title = (TextView) view
                .findViewById(R.id.header_section_description);
        // The super header text stays unless the cursor exists, holds more than 30 rows and this
        // is the first header. With 31 rows, index 0 shows "ALL"; with 30 rows it does not.
        if (c != null && c.getCount() > 30 && index <= 0) {
            title.setText("ALL");
        }
        return view;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        final View itemView = super.getView(position, view, parent);
        TrackViewHolder holder = null;
        if (itemView != null) {
            holder = new TrackViewHolder(itemView);
            itemView.setTag(holder);
            holder.icon.setMaxHeight(placeholder.getIntrinsicHeight());
            holder.icon.setMaxWidth(placeholder.getIntrinsicWidth());
        } else {
            holder = (TrackViewHolder) view.getTag();
        }
        holder.icon.setTag(R.string.tag_position, position);
        final Album album = getEntity(position);
        // With no album at this position, the row is returned without its title, subtitle or cover
        // being set.
        if (album == null) {
            return itemView;
        }
        String albumName = album.getAlbumName();
        holder.title.setText(albumName);
        int songCountForAlbum = album.getSongCountForAlbum();
        int songCountForArtist = album.getSongCountForArtist();
        String songs;
        // The two-count template is used only when the artist count is the smaller. For example,
        // 12 album songs and 5 artist songs fill {all} with 12 and {any} with 5, while 12 and 12
        // fall through to the plain count text.
        if(songCountForArtist < songCountForAlbum){
            songs = context.getResources().getString(R.string.alb_song_count)
                    .replace("{all}", String.valueOf(songCountForAlbum)) .replace("{any}", String.valueOf(songCountForArtist));
        } else {
            songs = MusicUtils2.getSongCountText(context, 0, songCountForAlbum, true);
        }
        holder.subtitle.setText(songs);

        holder.position = position;
        holder.icon.setVisibility(View.VISIBLE);
        final long albUM_ID = album.getAlbumId();
        final String uri = ImageGetter.getAlbumKey(album);
        // Only a positive album id loads a cover. Otherwise the default drawable is set directly
        // and the container is hidden, and the key computed above goes unused.
        if (albUM_ID > 0) {
            holder.container.setVisibility(View.VISIBLE);
            imageLoader.displayImage(uri, new SizedImageViewAware(
                    holder.icon, true, imageWidth, imageHeight), displayOptions);
        } else {
            holder.icon.setImageResource(R.drawable.musicbox_cover_default);
            holder.container.setVisibility(View.GONE);
        }
        return itemView;
    }
}
