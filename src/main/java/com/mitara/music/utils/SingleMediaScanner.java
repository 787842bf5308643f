/*
 * Construction opens the scanner connection. Once connected, the file is sent for scanning, and on
 * completion the connection is closed and the uri is passed on. Each instance scans its one file
 * once; its callbacks come from MediaScannerConnection.
 */
package com.mitara.music.utils;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;

/** Has the media scanner scan one file and tells the listener (which may be null) when done. */
public class SingleMediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {

    public interface OnMyScanCompletedListener {
        void onScanCompleted(Uri uri);
    }

    private final MediaScannerConnection connection;
    private final File file;
    private final OnMyScanCompletedListener listener;

    public SingleMediaScanner(Context context, File file, OnMyScanCompletedListener listener) {
        this.file = file;
        this.listener = listener;
        connection = new MediaScannerConnection(context, this);
        connection.connect();
    }

    @Override
    public void onMediaScannerConnected() {
        // A null MIME type lets the scanner infer the type from the file's extension.
        connection.scanFile(file.getAbsolutePath(), null);
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        // Disconnecting before the listener runs releases the connection even if the listener
        // throws.
        connection.disconnect();
        if (listener != null) {
            listener.onScanCompleted(uri);
        }
    }
}
