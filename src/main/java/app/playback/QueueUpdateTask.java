/*
 * Main-thread message that playAll posts with a 300 ms delay; when it runs it only hands the
 * rewrite to the controller's single executor, keeping table work off the main thread and in order
 * with other writes.
 */
package app.playback;

import android.content.ContentValues;

import java.util.List;

public class QueueUpdateTask implements Runnable
{
    public final List tracks;
    public final PlaylistController controller;
    public final ContentValues[] valuess;
    
    public QueueUpdateTask(
            final PlaylistController mPlayQueue,
            final ContentValues[] mValuess,
            final List mTracks) {
        this.controller = mPlayQueue;
        this.valuess = mValuess;
        this.tracks = mTracks;
    }
    
    @Override
    public void run() {
        PlaylistController.getExecutor().execute(new QueueUpdateRunnable(this));
    }
}
