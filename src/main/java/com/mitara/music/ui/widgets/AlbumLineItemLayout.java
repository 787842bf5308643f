/*
 * An album row layout whose two constructors both call initViews to find the title text and the
 * cover image by id.
 */
package com.mitara.music.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitara.music.R;

public class AlbumLineItemLayout extends RelativeLayout {

    public TextView titleText;
    public HighlightImageView albumCoverImage;

    public AlbumLineItemLayout(Context context) {
        super(context);
        initViews(context);
    }

    public AlbumLineItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    /**
     * Only looks up existing children by id; it inflates nothing, so it finds only children
     * already attached when it runs.
     */
    public void initViews(Context context) {
        titleText = (TextView) findViewById(R.id.album_title);
        albumCoverImage = (HighlightImageView) findViewById(R.id.album_cover);
    }

}
