/*
 * Callback notified when a track removal has completed.
 */
package com.mitara.music.utils;

public interface IRemoveTrackCallback {
    void onRemoveCompleted();
}
