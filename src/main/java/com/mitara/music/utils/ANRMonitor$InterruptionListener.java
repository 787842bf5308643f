package com.mitara.music.utils;

/**
 * Called with the InterruptedException that interrupted the monitor.
 */
public interface ANRMonitor$InterruptionListener {
    public void onInterrupted(InterruptedException e);
}
