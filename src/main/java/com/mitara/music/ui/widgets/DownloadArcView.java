/*
 * Gives the inherited download view its small-arc and big-arc colours from this app's colour
 * resources, each looked up whenever the colour is requested.
 */
package com.mitara.music.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.mitara.music.R;

public class DownloadArcView  extends MusicDownloadView{

    public DownloadArcView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getSmallArcColor() {
        return getResources().getColor(R.color.track_download_arc_small_color);
    }

    @Override
    public int getbigArcColor() {
        return getResources().getColor(R.color.track_download_arc_big_color);
    }
}
