package com.mitara.music.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Only the two arc colors differ, and they are read from resources on every call.
 */
public class OtherDownloadArcView extends MusicDownloadView{

    public OtherDownloadArcView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getSmallArcColor() {
        return getResources().getColor(2131034135);
    }

    @Override
    public int getbigArcColor() {
        return getResources().getColor(2131034133);
    }
}
