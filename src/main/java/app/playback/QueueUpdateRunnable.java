/*
 * Executor-side half of playAll's delayed rewrite: it replaces all playlist rows with the task's
 * values, then inserts the task's track snapshot.
 */
package app.playback;

public class QueueUpdateRunnable implements Runnable
{
    public final QueueUpdateTask task;
    
    public QueueUpdateRunnable(final QueueUpdateTask mQueueUpdateTask) {
        this.task = mQueueUpdateTask;
    }
    
    @Override
    public void run() {
        PlaylistController.insertValues(this.task.controller, this.task.valuess);
        PlaylistController.saveTracks(this.task.controller, this.task.tracks);
    }
}
