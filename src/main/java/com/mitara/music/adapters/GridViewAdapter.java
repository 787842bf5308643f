/*
 * Fills an album grid from a cursor, showing each album's name and its cover from the shared
 * ImageLoader. As a scroll listener it switches between two display option sets. While the grid is
 * touched or flung, covers show a separate loading placeholder and fall back to the plain cover on
 * failure; when idle, the plain cover is the loading image. The switch happens only if the adapter
 * is registered as the grid's scroll listener, and it affects only rows bound afterwards.
 */
package com.mitara.music.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.SimpleCursorAdapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mitara.music.R;
import com.mitara.music.fragments.AlbumListFragment;
import com.mitara.music.utils.ImageGetter;
import com.mitara.music.views.ViewHolderGrid;

public class GridViewAdapter extends SimpleCursorAdapter
            implements OnScrollListener{

    private final DisplayImageOptions mSyncOptions;
    private final DisplayImageOptions mAsyncOptions;
    /**
     * The option set used by the next bind; it starts as the idle set and is replaced only in
     * onScrollStateChanged.
     */
    private DisplayImageOptions mDisplayImageOptions;
    private final boolean isArtistsFragment;
    private final ImageLoader mImageLoader;

    public GridViewAdapter(Context context, int layout, Cursor c, String[] from,
            int[] to, int flags, boolean isArtistsFragment) {
        super(context, layout, c, from, to, flags);
        this.isArtistsFragment = isArtistsFragment;
        Drawable drawable = context.getResources().getDrawable(R.drawable.noalbumcover_220);
        Drawable drawable_fast = context.getResources().getDrawable(R.drawable.noalbumcover_220_load);
        mSyncOptions = new DisplayImageOptions.Builder()
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true)
                .showImageOnLoading(drawable)
                .extraForDownloader(ImageGetter.uriProcessor)
                .build();
        mAsyncOptions = new DisplayImageOptions.Builder()
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true)
                .showImageOnLoading(drawable_fast)
                .showImageOnFail(drawable)
                .extraForDownloader(ImageGetter.uriProcessor)
                .build();
        mDisplayImageOptions = mSyncOptions;
        mImageLoader = ImageLoader.getInstance();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // SimpleCursorAdapter's getView moves the cursor to this position, so the getCursor()
        // reads below see this row.
        View view = super.getView(position, convertView, parent);
        ViewHolderGrid mViewholder;
        // A holder is created only for a new view; a recycled view is expected to carry one from
        // an earlier bind.
        if (convertView == null) {
            mViewholder = new ViewHolderGrid(view);
            view.setTag(mViewholder);
        } else {
            mViewholder = (ViewHolderGrid) convertView.getTag();
        }
        mViewholder.mViewHolderImage.setTag(R.string.add_track, position);
        String albumName;
        String mImageUri;
        // The flag must match the cursor's source: an artist's albums are read by column name, the
        // album tab's through AlbumListFragment's column indices.
        if (isArtistsFragment) {
            albumName = getCursor().getString(getCursor().getColumnIndexOrThrow("album"));
            String artistName = getCursor().getString(getCursor().getColumnIndexOrThrow("artist"));
            mImageUri = ImageGetter.buildAlbumArtKey(albumName, artistName,
                    getCursor().getLong(getCursor().getColumnIndexOrThrow("album_id")), -1L);
        } else {
            albumName = getCursor().getString(AlbumListFragment.mAlbumNameIndex);
            String artistName = getCursor().getString(AlbumListFragment.mArtistNameIndex);
            mImageUri = ImageGetter.buildAlbumArtKey(albumName, artistName,
                    getCursor().getLong(AlbumListFragment.mAlbumIdIndex), -1L);
        }
        mViewholder.tv_album_name.setText(albumName);

        // Uses whichever option set the last scroll state chose at the moment this row binds.
        mImageLoader.displayImage(mImageUri, mViewholder.mViewHolderImage, mDisplayImageOptions);
        // Every bind restores unit scale and zero translation, so a recycled view appears at
        // normal size and place whatever transform it last had; the name label is made visible
        // again for the same reason.
        view.setScaleX(1.0f);
        view.setScaleY(1.0f);
        view.setTranslationX(0);
        view.setTranslationY(0);
        mViewholder.tv_album_name.setVisibility(View.VISIBLE);
        return view;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Idle restores the plain placeholder, touch scrolling and flinging share the scrolling
        // set, and any other state keeps the current choice.
        switch (scrollState) {
            case SCROLL_STATE_IDLE:
                mDisplayImageOptions = mSyncOptions;
                break;
            case SCROLL_STATE_TOUCH_SCROLL:
            case SCROLL_STATE_FLING:
                mDisplayImageOptions = mAsyncOptions;
                break;
            default :
                break;
        }
    }
}
