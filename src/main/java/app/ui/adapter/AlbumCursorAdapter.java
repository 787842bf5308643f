/*
 * Binds album rows from a cursor-backed list and tracks which albums are checked for multi-select.
 * Each row shows the album title, a display artist and a cover loaded through the image loader. A
 * shared AlbumSelection holds the checked albums. getView copies that state into each row's
 * EditableLayout and records the layout in layoutsById, so setItemChecked can flip a visible row
 * directly. Selection changes made through this adapter go to the check listener along with the
 * full selected list. Section letters come from an integer cursor column, and header offsets
 * depend on the slide listener the owner sets.
 */
package app.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.LongSparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import app.data2.ImageLoaderConfig;
import app.library.query.ConverterListAdapter;
import app.music.util.AlbumSelection;
import app.music.util.MusicUtils2;
import app.ui.holders.AlbumViewHolder;
import app.ui.holders.SizedImageViewAware;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import com.mitara.music.R;
import com.mitara.music.converter.IConverter;
import com.mitara.music.entity.Album;
import com.mitara.music.fragments.AlbumFragment;
import com.mitara.music.ui.widgets.DragSortListView;
import com.mitara.music.ui.widgets.EditableLayout;
import com.mitara.music.utils.ISlideView;
import com.mitara.music.utils.ImageGetter;
import com.mitara.widget.smartList.HeadersListView;

public class AlbumCursorAdapter extends ConverterListAdapter<Album> implements AbsListView.OnScrollListener {
    public final Drawable placeholder;
    public final DisplayImageOptions displayOptions;
    public final ImageLoader imageLoader;
    public final int imageWidth;
    public final int imageHeight;

    public String unknownArtist;

    public DragSortListView.SlideActionListener slideListener;
    public AlbumSelection selection;
    public AlbumFragment.OnCheckItemChangedListener checkListener;
    /**
     * Maps an album id to the EditableLayout that shows it, so check state can change without
     * rebinding. getView moves the layout's entry to the album it binds.
     */
    public LongSparseArray<EditableLayout> layoutsById = new LongSparseArray<EditableLayout>();
    public ListView listView;
    public int headerHeight;

    public AlbumCursorAdapter(Context context, int layout, Cursor c,
                              String[] from, int[] to, int flags, IConverter<Album> converter,
                              AlbumSelection selection, HeadersListView listView) {
        super(context, layout, c, from, to, flags, converter);
        placeholder = context.getResources().getDrawable(R.drawable.default_cover_other);
        unknownArtist = context.getResources().getString(R.string.unknown_artists_name);
        // The image options are built once. Covers are cached in memory but not on disk, decoded
        // as RGB_565 at two bytes per pixel, and scaled exactly to the requested size. The view is
        // reset before loading, so a recycled row does not keep the previous album's cover while
        // the new one loads.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheOnDisk(false).resetViewBeforeLoading(true).cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565).
                considerExifParams(false).imageScaleType(ImageScaleType.EXACTLY).
                showImageForEmptyUri(placeholder).extraForDownloader(ImageGetter.uriProcessor);
        displayOptions = builder.build();
        imageLoader = ImageLoader.getInstance();
        this.listView = listView;
        this.selection = selection;
        // getDimension returns pixels as a float, and the cast truncates it, so 48.7 becomes 48.
        headerHeight = (int)context.getResources().getDimension(R.dimen.headerHeight);
        // These fixed sizes are handed to SizedImageViewAware, so every cover is decoded for the
        // same target size rather than whatever the view happens to measure.
        imageWidth = ImageLoaderConfig.getInstance().getBaseSize();
        imageHeight  = ImageLoaderConfig.getInstance().getCellSize();
    }

    /**
     * Acts only when the album at this position has a layout in layoutsById. If the album's row
     * was never bound, or its layout has since moved to another album, neither the selection nor
     * the listener changes.
     */
    public void setItemChecked(int position, boolean checked) {
        Album al = getEntity(position);
        if (al == null) {
            return;
        }
        EditableLayout layout = layoutsById.get(al.getAlbumId());
        if (layout != null) {
            if (!checked) {
                selection.deselectAlbum(al);
                layout.setChecked(false);
            } else {
                selection.selectAlbum(al);
                layout.setChecked(true);
            }
            if (checkListener != null) {
                checkListener.onChanged(selection.getSelectedAlbums());
            }
        }
    }

    public void clearSelection() {
        selection.clearSelection();
        if (checkListener != null) {
            checkListener.onChanged(selection.getSelectedAlbums());
        }
    }


    public boolean isItemChecked(int position) {
        Album al = getEntity(position);
        return selection.isSelected(al);
    }

    /**
     * Inverts the album's state through setItemChecked, which notifies the listener when it acts,
     * and then notifies the listener again with the resulting list.
     */
    public void toggleItem(int position) {
        Album al = getEntity(position);
        setItemChecked(position, !selection.isSelected(al));
        if (checkListener != null) {
            checkListener.onChanged(selection.getSelectedAlbums());
        }
    }

    @Override
    public Object getItem(int position) {
        return getEntity(position);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        View itemView = super.getView(position, view, parent);
        Album album = getEntity(position);
        if (album == null) {
            return itemView;
        }
        long id = album.getAlbumId();
        AlbumViewHolder holder;
        if(itemView != null) {
            holder = new AlbumViewHolder(itemView);
            itemView.setTag(holder);
        } else {
            holder = (AlbumViewHolder) view.getTag();
        }

        // Check and edit state are reapplied on every bind because the row may be a recycled one
        // that showed another album.
        if (selection.isSelected(album)) {
            holder.editLayout.setChecked(true);
        }else{
            holder.editLayout.setChecked(false);
        }

        if (selection.isSelectionMode()) {
            holder.editLayout.setEditState(true);
        }else{
            holder.editLayout.setEditState(false);
        }

        // A recycled layout still has an entry under the album it showed before, and removing that
        // entry first keeps each layout under one album. For example, a layout that showed album 7
        // and now binds album 9 loses key 7 and gains key 9, so setItemChecked for album 7 no
        // longer touches it. indexOfValue is a linear search.
        int oldIndex = layoutsById.indexOfValue(holder.editLayout);
        if (oldIndex >= 0) {
            layoutsById.removeAt(oldIndex);
        }
        layoutsById.put(id, holder.editLayout);
        // all text
        final String hidden = album.getAlbumName();
        String artist = album.getAlbumArtist();
        // When the album has no artist, an album with more than one song and compilation flag 1
        // shows the unknown-artists string. Any other album falls back to its artist name.
        if (TextUtils.isEmpty(artist)) {
            if ((album.getSongCountForAlbum() > 1) && (album.getCompilation() == 1)) {
                artist = unknownArtist;
            } else {
                artist = album.getArtistName();
            }
        }
        // The row position is stored on the cover under the add_track key, so other code can find
        // the row the cover belongs to.
        holder.cover.setTag(R.string.add_track, Integer.valueOf(position));
        holder.title.setText(hidden);
        holder.artist.setText(MusicUtils2.getDisplayArtist(artist));
        String imagePath = ImageGetter.getAlbumKey(album);
        imageLoader.displayImage(imagePath, new SizedImageViewAware(holder.cover, true, imageWidth, imageHeight), displayOptions);

        return itemView;
    }

    public void setOnCheckItemChangedListener(AlbumFragment.OnCheckItemChangedListener listener) {
        checkListener = listener;
        if (checkListener != null)
            checkListener.onChanged(selection.getSelectedAlbums());
    }

    @Override
    public char getSectionChar(int position, Cursor cursor) {
        // Column 12 holds a 1-based letter index, and adding 64 maps 1 to 'A' (65), 2 to 'B' and
        // so on. The cursor is left at this position.
        cursor.moveToPosition(position);
        return (char)(cursor.getInt(12) + 65 - 1);
    }

    @Override
    public int getHeaderOffset(View child) {
        // The child must implement ISlideView. The header height is returned only when all of
        // these hold: a slide listener exists, it removes from the same item view, the row at this
        // position is not removed with its title, and the row has a non-null header. Otherwise the
        // offset is 0.
        ISlideView slidedView = (ISlideView) child;
        int pos = listView.getPositionForView(child);
        View header = slidedView.getHeaderView();
        if(slideListener != null
                && slideListener.removeFromSameItemView()
                && !slideListener.removeWithTitle(pos)
                && slidedView.hasHeader()
                && header != null) {
            return header.getHeight();
        }else {
            return 0;
        }
    }
    @Override
    public boolean isPositionChecked(int position) {
        Album al = getEntity(position);
        return selection.isSelected(al);
    }

    @Override
    public int getHeaderHeight() {
        return headerHeight;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public View getHeaderView(View v) {
            // Returns the given view unchanged, so each row serves as its own header view.
            return v;
    }

    public void setSlideActionListener(DragSortListView.SlideActionListener l) {
        slideListener = l;
    }

    public void setListView(HeadersListView listView) {
        this.listView = listView;
    }
}
