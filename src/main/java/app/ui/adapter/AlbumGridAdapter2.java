/*
 * Binds a cursor of albums into grid cells: the superclass builds each row and converts the cursor
 * row into an Album, then getView fills the title, loads the cover through Universal Image Loader
 * or shows a default logo, and reflects selection mode. Selection is held by the AlbumSelection
 * passed to the constructor. The adapter also keeps a map from album id to the check icon it last
 * bound, so setSelected can change that icon's alpha without rebinding the grid. toggleSelection
 * and clearSelection call the AlbumSelection directly, so they need the constructor that receives
 * one, and each change is reported to the listener set through setOnCheckItemChangedListener.
 */
package app.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.LongSparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import app.data2.ImageLoaderConfig;
import app.library.query.ActivityCursorAdapter;
import app.music.util.AlbumSelection;
import app.ui.holders.PlayerViewHolder;
import app.ui.holders.SizedImageViewAware;

import com.mitara.music.R;
import com.mitara.music.converter.IConverter;
import com.mitara.music.entity.Album;
import com.mitara.music.fragments.AlbumFragment;
import com.mitara.music.ui.widgets.EditableGridView;
import com.mitara.music.utils.ImageGetter;

public class AlbumGridAdapter2 extends ActivityCursorAdapter<Album> implements AbsListView.OnScrollListener {

    private com.nostra13.universalimageloader.core.DisplayImageOptions displayOptions;

    /**
     * Null when the short constructor is used; getView then treats selection mode as off.
     */
    private AlbumSelection selectionManager;

    private final com.nostra13.universalimageloader.core.ImageLoader imageLoader;
    private final Drawable placeholder;
    private final int thumbWidth;
    private final int thumbHeight;

    /**
     * Maps album id to the check icon view last bound for that album; each getView call overwrites
     * the entry for its album, and setSelected reads it.
     */
    private LongSparseArray<ImageView> imageViews = new LongSparseArray<ImageView>();
    private AlbumFragment.OnCheckItemChangedListener checkListener;

    public AlbumGridAdapter2(Context context, int layout, Cursor c,
            String[] from, int[] to, int flags, IConverter<Album> converter) {
        this(context, layout, c, from, to, flags, converter, null);
    }

    public AlbumGridAdapter2(Context context, int layout, Cursor c,
            String[] from, int[] to, int flags, IConverter<Album> converter, AlbumSelection managedAlbums) {
        super(context, layout, c, from, to, flags, converter);

        placeholder = context.getResources().getDrawable(R.drawable.cd_default_icon2);
        // Covers are requested at the configured base size wide and the cell size high, the sizes
        // given to each SizedImageViewAware.
        thumbWidth = ImageLoaderConfig.getInstance().getBaseSize();
        thumbHeight = ImageLoaderConfig.getInstance().getCellSize();

        com.nostra13.universalimageloader.core.DisplayImageOptions.Builder builder = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder();
        builder.cacheInMemory(true);
        // RGB_565 stores two bytes per pixel with no alpha, half the memory of ARGB_8888.
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        // Resetting before loading clears a recycled cell's previous cover while the new one
        // loads.
        builder.resetViewBeforeLoading(true);
        builder.imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY);
        builder.showImageForEmptyUri(placeholder);
        builder.considerExifParams(true);
        builder.extraForDownloader(ImageGetter.uriProcessor);
        displayOptions = builder.build();
        imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();

        selectionManager = managedAlbums;
    }

    @Override
    public Object getItem(int position) {
        return getEntityAt(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View row = super.getView(position, convertView, parent);
        Album album = getEntityAt(position);
        if(album == null) {
            return  row;
        }

        final long aid = album.getAlbumId();
        final PlayerViewHolder finalHolder;

        // A holder is built and sized only for a freshly inflated row, with the cover's maximum
        // size capped at the placeholder's intrinsic size; recycled rows reuse the tagged holder.
        if (convertView == null) {
            finalHolder = new PlayerViewHolder(row);
            row.setTag(finalHolder);
            finalHolder.cover.setMaxHeight(placeholder.getIntrinsicHeight());
            finalHolder.cover.setMaxWidth(placeholder.getIntrinsicWidth());
        } else
            finalHolder = (PlayerViewHolder) convertView.getTag();

        boolean selectionMode = selectionManager != null && selectionManager.isSelectionMode();
        if (selectionMode) {
            finalHolder.badge.setVisibility(View.VISIBLE);
            finalHolder.cover.setSelectable(true);
        } else {
            finalHolder.badge.setVisibility(View.GONE);
            finalHolder.cover.setSelectable(false);
        }

        // In selection mode the check icon is fully opaque for a selected album and transparent
        // otherwise; outside selection mode it is hidden.
        boolean selected = false;
        if (selectionMode) {
            selected = selectionManager.isSelected(album);
            finalHolder.icon.setAlpha(selected ? 1f : 0f);
        } else {
            finalHolder.icon.setAlpha(0f);
        }

        // While an EditableGridView parent is measuring, the view produced for position 0 is not
        // stored, so the map keeps the icon of the row that is displayed; other positions are
        // always stored.
        if (position == 0 && (!(parent instanceof EditableGridView) || ((EditableGridView) parent).isMeasuring())) {
            if (position == 0 && !((EditableGridView) parent).isMeasuring()) {
                imageViews.put(aid, finalHolder.icon);
            }
        } else {
            imageViews.put(aid, finalHolder.icon);
        }

        // Clears the pressed state of the first cell's cover 100 ms after binding.
        if (position == 0) {
            finalHolder.cover.postDelayed(new Runnable() {

                @Override
                public void run() {
                    finalHolder.cover.setPressed(false);
                }
            }, 100);
        }

        // The cover carries its adapter position under the add_track key.
        finalHolder.cover.setTag(R.string.add_track, position);

        String album_name = album.getAlbumName();
        String imageKey = ImageGetter.getAlbumKey(album);
        finalHolder.title.setText(album_name);

        // Album ids above zero get a loaded cover; zero or negative ids show the default style and
        // the default logo instead.
        if(aid > 0) {
            finalHolder.cover.showCoverStyle();
            imageLoader.displayImage(imageKey,
                    new SizedImageViewAware(finalHolder.cover, true, thumbWidth, thumbHeight),
                    displayOptions);
        } else {
            finalHolder.cover.showDefaultStyle();
            finalHolder.cover.setImageResource(R.drawable.default_logo_overview);
        }

        // Undoes any scale or translation left on a recycled row so each bound cell starts at
        // normal size and position.
        row.setScaleX(1);
        row.setScaleY(1);
        row.setTranslationX(0);
        row.setTranslationY(0);
        finalHolder.title.setVisibility(View.VISIBLE);

        return row;
    }

    /**
     * Updates the AlbumSelection and the stored icon's alpha, then reports the full selected set;
     * nothing changes when the position has no album or no icon is stored for its id.
     */
    public void setSelected(int position, boolean selected) {
        Album album = getEntityAt(position);
        if (album == null) {
            return;
        }
        ImageView icon = imageViews.get(album.getAlbumId());
        if (icon != null) {
            if (!selected) {
                selectionManager.deselectAlbum(album);
                icon.setAlpha(0f);

            } else {
                selectionManager.selectAlbum(album);
                icon.setAlpha(1f);
            }
            if (checkListener != null) {
                checkListener.onChanged(selectionManager.getSelectedAlbums());
            }
        }
    }

    /**
     * Flips the current selection state of the album at position by passing the opposite value to
     * setSelected.
     */
    public void toggleSelection(int position) {
        Album album = getEntityAt(position);
        boolean selected = selectionManager.isSelected(album);
        setSelected(position, !selected);
    }

    /**
     * Clears the AlbumSelection and redraws all cells, so getView resets every icon to
     * transparent, then reports the now empty selection.
     */
    public void clearSelection() {
        selectionManager.clearSelection();
        notifyDataSetChanged();
        if (checkListener != null) {
            checkListener.onChanged(selectionManager.getSelectedAlbums());
        }
    }


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
    }

    public void setOnCheckItemChangedListener(AlbumFragment.OnCheckItemChangedListener listener) {
        checkListener = listener;
    }

}
