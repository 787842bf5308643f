/*
 * Watches external storage for audio files and keeps MediaStore in step with it. It inherits the
 * alarm and start-flag handling of KeepAliveService. On create, a background thread builds a
 * RealtimeScanner and starts it, so the directory walk done by startWatching runs off the main
 * thread. Completed writes and moves send the path to a single-file media scan, and deletes remove
 * the matching MediaStore row. The service instance is the lock that orders the thread's start
 * against onDestroy.
 */
package com.mitara.music.fileobserver;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.FileObserver;
import android.os.IBinder;
import android.provider.MediaStore;

import app.music.util.Logger;
import com.mitara.music.utils.MediaFile;
import com.mitara.music.utils.SingleMediaScanner;

import java.io.File;

public class FileScannerService extends KeepAliveService implements SingleMediaScanner.OnMyScanCompletedListener{


    @Override
    public void onCreate() {
        super.onCreate();
        launchObserver();
        Logger.d("FileScannerService is begin ");
    }

    @Override
    public void onDestroy() {
        // This shares the lock with the thread's block. Either the thread finds mDestroyed set and
        // never starts, or it has already stored mScanner and this stops it.
        synchronized (this) {
            mDestroyed = true;
            stopObserver();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private RealtimeScanner mScanner;
    private boolean mDestroyed;

    private void launchObserver() {
        // mScanner is still null on the first call from onCreate, so this does nothing then.
        stopObserver();
        new Thread(new Runnable() {
            @Override
            public void run() {
                RealtimeScanner scanner = new RealtimeScanner(Environment.getExternalStorageDirectory()
                        .getPath());
                synchronized (FileScannerService.this) {
                    // The service was destroyed before the thread got the lock. Returning keeps a
                    // stopped service from starting a watch.
                    if (mDestroyed) {
                        return;
                    }
                    mScanner = scanner;
                    mScanner.startWatching();
                }
            }
        }).start();
    }

    private void stopObserver() {
        if(mScanner != null) {
            mScanner.stopWatching();
        }
    }

    /**
     * Scan results need no handling here.
     */
    @Override
    public void onScanCompleted(Uri uri) {}

    public class RealtimeScanner extends FileSystemObserver{

        public RealtimeScanner(String path) {
            // CHANGES_ONLY limits events to creates, deletes, moves and completed writes.
            super(path, CHANGES_ONLY);
        }

        @Override
        public void onEvent(int event, String path) {
            // The superclass logs every event and walks any new directory, so it must run first.
            super.onEvent(event, path);
            switch (event) {
                case FileObserver.CLOSE_WRITE:
                case FileObserver.MOVED_FROM:
                case FileObserver.MOVED_TO:
                    onScanedFile(path);
                    break;
                case FileObserver.DELETE:
                    if (MediaFile.isAudioFileType(path)) {
                        // Removes the Files table row whose DATA column equals the full path.
                        // Paths that MediaFile does not class as audio are left alone.
                        Uri uri = MediaStore.Files.getContentUri("external");
                        String selection = MediaStore.Files.FileColumns.DATA + " = ? ";
                        getContentResolver().delete(uri, selection,
                                new String[] { path });
                    }
                    break;
            }
        }

        @Override
        public void onScanedFile(String path) {
            if (MediaFile.isAudioFileType(path)) {
                // Hands the file to SingleMediaScanner, with this service as the completion
                // listener.
                new SingleMediaScanner(getApplicationContext(), new File(path), FileScannerService.this);
            }
        }
    }


}
