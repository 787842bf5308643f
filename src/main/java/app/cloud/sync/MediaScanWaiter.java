/*
 * Turns the callback-based SingleMediaScanner into a blocking call. scanFile starts a scan and
 * waits on this object's monitor until onScanCompleted stores the Uri and wakes it. Callers share
 * INSTANCE, and the scanning flag makes each later caller wait until the current scan finishes.
 */
package app.cloud.sync;

import android.net.Uri;

import com.mitara.music.SmartisanApplication;
import com.mitara.music.utils.SingleMediaScanner;

import java.io.Closeable;
import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

public class MediaScanWaiter implements SingleMediaScanner.OnMyScanCompletedListener, Closeable {
    public static final MediaScanWaiter INSTANCE = new MediaScanWaiter();

    public static MediaScanWaiter getInstance() {
        return INSTANCE;
    }

    public final AtomicReference<Uri> scannedUri = new AtomicReference<Uri>();

    private boolean scanning;
    /**
     * Cleared before each scan and set by onScanCompleted; read and written only while holding
     * this object's monitor.
     */
    private boolean completed;

    @Override
    public synchronized void onScanCompleted(final Uri uri) {
        scannedUri.set(uri);
        completed = true;
        notifyAll();
    }

    public synchronized Uri scanFile(final File file) {
        // An interrupt does not abort either wait; it is remembered, and the thread's interrupt
        // status is restored just before returning.
        boolean interrupted = false;
        while (scanning) {
            try {
                wait();
            } catch (InterruptedException e) {
                interrupted = true;
            }
        }
        scanning = true;
        completed = false;
        // The scanner is given this object as its listener, so its completion arrives through
        // onScanCompleted.
        new SingleMediaScanner(SmartisanApplication.getApplication(), file, this);

        // Blocks until onScanCompleted() has stored the scanned uri.
        while (!completed) {
            try {
                wait();
            } catch (InterruptedException e) {
                interrupted = true;
            }
        }
        scanning = false;
        // Wakes callers blocked in the first loop so one of them can start its own scan.
        notifyAll();
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
        return scannedUri.get();
    }

    @Override
    public void close() {

    }
}
