/*
 * Displays images loaded by Universal Image Loader as album covers: the loaded bitmap goes through
 * SmartisanMusicUtils.createAlbumBitmap and the result is set on the wrapped ImageView.
 */
package com.mitara.music.utils;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

public class AlbumCoverDisplayer implements BitmapDisplayer {

    @Override
    public void display(Bitmap bitmap, ImageAware imageAware,
            LoadedFrom loadedFrom) {

        // Assumes the aware wraps an ImageView; any other view fails the cast.
        ImageView imageView = (ImageView)imageAware.getWrappedView();
        Bitmap albumBitmap = SmartisanMusicUtils.createAlbumBitmap(imageView,bitmap);

        imageView.setImageBitmap(albumBitmap);

    }
}
