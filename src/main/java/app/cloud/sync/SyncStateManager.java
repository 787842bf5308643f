/*
 * Broadcasts whether a sync is running to java.util.Observable observers, through a lazily
 * created, double-checked singleton.
 */
package app.cloud.sync;

import java.util.Observable;

public class SyncStateManager extends Observable {

    public volatile static SyncStateManager instance;

    public static SyncStateManager getInstance() {
        if (instance == null) {
            synchronized (SyncStateManager.class) {
                if (instance == null) {
                    instance = new SyncStateManager();
                }
            }
        }
        return instance;
    }

    public void setState(boolean syncing) {
        // notifyObservers does nothing unless setChanged was called first, so each setState marks
        // the object as changed.
        setChanged();
        notifyObservers(Boolean.valueOf(syncing));
    }
}
