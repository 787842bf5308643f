/*
 * Holds a grid cell's image view and album-name text view, looked up once from the cell's view;
 * position is left for callers to set.
 */
package com.mitara.music.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitara.music.R;

public class ViewHolderGrid {

    public final ImageView mViewHolderImage;
    public TextView tv_album_name;
    public int position;

    public ViewHolderGrid(View view){
        mViewHolderImage = (ImageView) view.findViewById(R.id.gridview_image);
        tv_album_name = (TextView) view.findViewById(R.id.tv_album_name);
    }
}
