/*
 * Asks Android's media scanner to index one file with a given MIME type, and passes the
 * asynchronous result on to one optional listener.
 */
package com.ixderex.music.helper;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

/**
 * Hands a finished file to the system media scanner and reports the result to the listener.
 */
public class MediaScanner {

    public interface MediaScannerListener {
        void onScanCompleted(String path, Uri uri);
    }

    private final Context mContext;
    /**
     * Not final, so it can be set or replaced until the scan finishes; the listener present at
     * completion time is the one told.
     */
    private MediaScannerListener mListener;

    public MediaScanner(Context context) {
        mContext = context;
    }

    public void setMediaScannerListener(MediaScannerListener listener) {
        mListener = listener;
    }

    public void scanFile(String path, String mimeType) {
        // Returns at once; MediaScannerConnection calls the inner listener later, possibly on
        // another thread, with the path and the content Uri, which is null when scanning failed.
        MediaScannerConnection.scanFile(mContext, new String[]{path}, new String[]{mimeType},
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        // With no listener set, the result is dropped.
                        if (mListener != null) {
                            mListener.onScanCompleted(path, uri);
                        }
                    }
                });
    }
}
