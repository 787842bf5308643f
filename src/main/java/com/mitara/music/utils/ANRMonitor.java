package com.mitara.music.utils;

/**
 * The listener interfaces of an ANR monitor.
 */
public class ANRMonitor {

    /**
     * ANR监听
     */
    public interface ANRListener {
        
        /**
         * ANR回调
         */
        public void onAppNotResponding();
        
    }

    /**
     * Called with the InterruptedException that interrupted the monitor.
     */
    public interface InterruptionListener {
        public void onInterrupted(InterruptedException e);
    }
}
