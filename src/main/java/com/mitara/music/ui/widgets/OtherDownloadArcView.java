/*
 * A MusicDownloadView that only swaps its two arc colors for the download_small2 and download_big2
 * color resources.
 */
package com.mitara.music.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import com.mitara.music.R;

public class OtherDownloadArcView extends MusicDownloadView{

    public OtherDownloadArcView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getSmallArcColor() {
        return getResources().getColor(R.color.download_small2);
    }

    @Override
    public int getbigArcColor() {
        return getResources().getColor(R.color.download_big2);
    }
}
