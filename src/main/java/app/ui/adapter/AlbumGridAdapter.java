/*
 * Drives a grid of saved albums whose cells can be checked while the shared ItemSelection is in
 * selection mode. getView binds each album's cover, title and selection state, and records each
 * cell's check icon by album id in itemViews. setItemChecked and toggleItem later change the
 * selection and set that icon's alpha directly, without a rebind, then report the selected set to
 * the listener. Albums whose restore flag is 0 are drawn at 0.3 alpha.
 */
package app.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import app.cloud.bean.AlbumInfo;
import app.music.util.ItemSelection;
import app.music.util.MusicUtils;
import app.ui.holders.PlayerViewHolder;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import com.mitara.music.R;
import com.mitara.music.fragments.SavedAlbumsFragment;
import com.mitara.music.ui.widgets.EditableGridView;
import com.mitara.music.utils.ImageGetter;

import java.util.ArrayList;
import java.util.List;

public class AlbumGridAdapter extends BaseAdapter {

    public final List<AlbumInfo> albums = new ArrayList<>();
    public Context context;
    public final ItemSelection selection;

    /**
     * Maps an album id to the check icon last bound for it. Cells are reused, so an entry keeps
     * pointing at a view that now shows another album until getView overwrites it.
     */
    public LongSparseArray<ImageView> itemViews = new LongSparseArray<>();

    public SavedAlbumsFragment.OnCheckItemChangedListener listener;
    public final Drawable placeholder;
    public final ImageLoader imageLoader;
    public final DisplayImageOptions displayOptions;

    /**
     * Covers load through the shared ImageLoader, using square options sized from
     * recommend_cover_size and the two drawables passed to buildSquareOptions.
     */
    public AlbumGridAdapter(Context $ctx, ItemSelection selection) {
        this.context = $ctx;
        this.selection = selection;
        placeholder = context.getResources().getDrawable(R.drawable.collection_square_default_cover);
        imageLoader = ImageLoader.getInstance();

        int coverSize = (int) $ctx.getResources().getDimension(R.dimen.recommend_cover_size);
        displayOptions = ImageGetter.buildSquareOptions(
                R.drawable.transparent_drawable,
                R.drawable.collection_square_default_cover,
                coverSize);
    }

    @Override
    public int getCount() {
        return albums.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position, so an album must be read from albums by index.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AlbumInfo albumInfo = albums.get(position);
        final long albumId = albumInfo.getAlbumId();

        final PlayerViewHolder holder;
        // A new cell caps its cover at the placeholder's intrinsic size. A reused cell keeps that
        // cap and takes its holder from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.album_grideview_item, null);
            holder = new PlayerViewHolder(convertView);
            convertView.setTag(holder);
            holder.cover.setMaxHeight(placeholder.getIntrinsicHeight());
            holder.cover.setMaxWidth(placeholder.getIntrinsicWidth());
        } else {
            holder = (PlayerViewHolder) convertView.getTag();
        }

        // The badge and the cover's editing state follow selection mode. A null selection is
        // treated as not selecting.
        if (selection != null && selection.isSelecting()) {
            holder.badge.setVisibility(View.VISIBLE);
            holder.cover.setEditing(true);
        } else {
            holder.badge.setVisibility(View.GONE);
            holder.cover.setEditing(false);
        }

        // Outside selection mode the check icon is hidden, even for albums still held in the
        // selection.
        if (selection != null && selection.isSelecting()) {
            boolean isSelected = selection.isSelected(albumInfo);
            holder.icon.setAlpha(isSelected ? 1f : 0f);
        } else {
            holder.icon.setAlpha(0f);
        }

        // Remember the check icon of the album, except for a first view built while the grid is measuring
        if (position != 0 || (parent instanceof EditableGridView && !((EditableGridView) parent).isMeasuring())) {
            itemViews.put(albumId, holder.icon);
        } else if (position == 0 && !((EditableGridView) parent).isMeasuring()) {
            itemViews.put(albumId, holder.icon);
        }

        // Each time position 0 is bound, its cover is set to not pressed 100 ms later.
        if (position == 0) {
            holder.cover.postDelayed(new Runnable() {
                @Override
                public void run() {
                    holder.cover.setPressed(false);
                }
            }, 100);
        }

        // The logo is turned into its 400-size thumb URL and loaded asynchronously into the cover
        // through an ImageViewAware.
        String logo = MusicUtils.getThumbUrl400(albumInfo.getAlbumLogo());
        imageLoader.displayImage(logo,
                new ImageViewAware(holder.cover, true),
                displayOptions);

        holder.title.setText(albumInfo.getAlbumName());
        // Scale and translation are reset so a recycled cell does not keep a scale or offset from
        // an earlier use.
        convertView.setScaleX(1f);
        convertView.setScaleY(1f);
        convertView.setTranslationX(0f);
        convertView.setTranslationY(0f);
        holder.title.setVisibility(View.VISIBLE);

        // A restore value of 0 dims both the title and the cover to 0.3 alpha. Any other value
        // shows them at full opacity.
        boolean restoreFailed = albumInfo.getRestoreSuccess() == 0;
        holder.title.setAlpha(restoreFailed ? 0.3f : 1.0f);
        holder.cover.setAlpha(restoreFailed ? 0.3f : 1.0f);

        return convertView;
    }

    public void setData(List<AlbumInfo> data) {
        albums.clear();
        albums.addAll(data);
        notifyDataSetChanged();
    }

    public void setOnCheckItemChangedListener(SavedAlbumsFragment.OnCheckItemChangedListener listener) {
        this.listener = listener;
    }

    public void clear() {
        albums.clear();
        notifyDataSetChanged();
    }

    /**
     * Clears the selected albums, then rebinds every cell so the check icons follow, then passes
     * selection.getSelected() after the clear to the listener.
     */
    public void onSelectionChanged() {
        selection.clearSelected();
        notifyDataSetChanged();
        if (listener != null) {
            listener.onChanged(selection.getSelected());
        }
    }

    /**
     * Returns early for a null album. If no check icon has been recorded for the album's id,
     * neither the selection nor any icon changes. When an icon is found, the selection and the
     * icon's alpha are updated together and the listener is told.
     */
    public void setItemChecked(int position, boolean isChecked) {
        AlbumInfo albumInfo = albums.get(position);

        if (albumInfo == null) {
            return;
        }

        long albumId = albumInfo.getAlbumId();
        ImageView imageView = itemViews.get(albumId);

        if (imageView != null) {
            if (!isChecked) {
                selection.deselect(albumInfo);
                imageView.setAlpha(0f);
            } else {
                selection.select(albumInfo);
                imageView.setAlpha(1f);
            }
            if (listener != null) {
                listener.onChanged(selection.getSelected());
            }
        }
    }

    /**
     * Indexes at or past the end are ignored. Otherwise the album's current state is inverted
     * through setItemChecked; for example, a selected album is deselected and its icon goes to
     * alpha 0.
     */
    public void toggleItem(int which) {
        if (which >= albums.size()) {
            return;
        }

        AlbumInfo album = albums.get(which);
        setItemChecked(which, !selection.isSelected(album));
    }

}
