package com.mitara.music.utils;

/**
 * ANR监听
 */
public interface ANRMonitor$ANRListener {
    
    /**
     * ANR回调
     */
    public void onAppNotResponding();
    
}
