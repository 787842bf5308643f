/*
 * Binds each album row of an artist's album list from a cursor: the album name on line one, a
 * song-count label on line two and the cover image. Covers come from the shared ImageLoader using
 * one set of display options built in the constructor, and albums without a positive id get the
 * default cover drawable instead. The count label grows to mention the artist's share when the
 * artist is on only part of the album.
 */
package com.mitara.music.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.mitara.music.R;
import com.mitara.music.fragments.ArtistAlbumsFragment;
import com.mitara.music.ui.widgets.DragSortListView;
import com.mitara.music.utils.ImageGetter;
import com.mitara.music.utils.MusicUtils;
import com.mitara.music.views.ViewHolderList;
import com.mitara.widget.smartList.SmartListAdapter;

public class ArtistAlbumAdapter extends SmartListAdapter {

    private final DisplayImageOptions mOptions;
    private final Drawable mDrawable;
    private final ImageLoader mImageLoader;
    Context mContext;

    /**
     * Read once from resources; one label branch uses it as a joining string, the other as a
     * format pattern.
     */
    private final String genus;

    public ArtistAlbumAdapter(Context context, int layout, Cursor c, String[] from,
                                   int[] to, int flags, DragSortListView mListView) {

        super(context, layout, c, from, to, flags, mListView);
        mContext = context;
        genus = mContext.getString(R.string.genus);

        // The same drawable serves as the loading image and as the cover for rows with no valid
        // album id.
        mDrawable = context.getResources().getDrawable(R.drawable.noalbumcover_220);
        // Caches in memory and on disk, decodes as RGB_565 with exact scaling and loads
        // synchronously; ImageGetter's URI processor goes to the downloader as extra data.
        mOptions = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(false)
                .imageScaleType(ImageScaleType.EXACTLY)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .syncLoading(true)
                .showImageOnLoading(mDrawable)
                .extraForDownloader(ImageGetter.uriProcessor)
                .build();

        mImageLoader = ImageLoader.getInstance();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        ViewHolderList mViewholder;
        if (view != null) {
            mViewholder = new ViewHolderList(view);
            view.setTag(mViewholder);
        } else {
            mViewholder = (ViewHolderList) convertView.getTag();
        }
        mViewholder.mViewHolderImage.setTag(R.string.add_track, position);
        // The cursor is read at its current row and is not moved here, so it must already sit on
        // this position once super.getView returns.
        String albumName = getCursor().getString(ArtistAlbumsFragment.mAlbumNameIndex);
        mViewholder.mViewHolderLineOne.setText(albumName);

        String artistName = getCursor().getString(ArtistAlbumsFragment.mArtistNameIndex);
        int songs_plural = getCursor().getInt(ArtistAlbumsFragment.mSongCountIndex);
        int artistSongCount = getCursor().getInt(ArtistAlbumsFragment.mArtistSontCountIndex);
        String numSongs = MusicUtils.makeAlbumsLabel(mContext, 0, songs_plural, true);
        // Example: an album of 12 tracks on which the artist has 3 takes this branch and the label
        // names both counts; at 12 of 12 only the album count label is shown.
        if (artistSongCount < songs_plural) {
            // The layout depends on the app name resource matching a fixed literal: one side
            // appends genus and a second count label, the other formats genus with the album count
            // and puts the artist count in front.
            if (mContext.getString(R.string.app_name).equals("音乐")) {
                numSongs = numSongs + genus + MusicUtils.makeAlbumsLabel(mContext,
                        0, artistSongCount, true);
            } else {
                numSongs = artistSongCount + mContext.getString(R.string.genus, songs_plural);
            }
        }
        mViewholder.mViewHolderLineTwo.setText(numSongs);
        mViewholder.position = position;
        mViewholder.mViewHolderImage.setVisibility(View.VISIBLE);
        long albumId = getCursor().getLong(ArtistAlbumsFragment.mAlbumIdIndex);

        String mImageUri = ImageGetter.buildAlbumArtKey(albumName, artistName, albumId, -1L);
        // The art key is built for every row but used only when the album id is positive; zero or
        // negative ids skip the loader.
        if (albumId > 0) {
            mImageLoader.displayImage(mImageUri, mViewholder.mViewHolderImage, mOptions);
        } else {
            mViewholder.mViewHolderImage.setImageDrawable(mDrawable);
        }
        return view;
    }

}
