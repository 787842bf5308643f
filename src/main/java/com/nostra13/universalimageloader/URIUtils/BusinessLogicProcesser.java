package com.nostra13.universalimageloader.URIUtils;

import android.graphics.Bitmap;
import android.view.View;

// process weird url scheme relative with business
public interface BusinessLogicProcesser {
    String processUri(String uri);
    Bitmap getInternalBitmap(View view, String uri);
}
