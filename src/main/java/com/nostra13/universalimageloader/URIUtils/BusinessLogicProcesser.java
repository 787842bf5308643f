package com.nostra13.universalimageloader.URIUtils;

import android.net.Uri;

// process weird url scheme relative with business
public interface BusinessLogicProcesser {
    String processUri(String uri);
    void savePathToDb(String uri, String path);
    Uri getArtCoverUri(String uri);
}
