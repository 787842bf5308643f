package com.mitara.music.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitara.music.R;

/**
 * Holds a list row's image and its two text lines so each inflated row looks them up once.
 * position is left for the caller to fill in.
 */
public class ViewHolderList {

    public final ImageView mViewHolderImage;
    public final TextView mViewHolderLineOne;
    public final TextView mViewHolderLineTwo;
    public int position;

    public ViewHolderList(View view) {
        mViewHolderImage = (ImageView) view.findViewById(R.id.listview_item_image);
        mViewHolderLineOne = (TextView) view.findViewById(R.id.listview_item_line_one);
        mViewHolderLineTwo = (TextView) view.findViewById(R.id.listview_item_line_two);
    }
}
