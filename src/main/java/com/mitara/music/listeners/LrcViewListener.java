/*
 * Callbacks from the Lrc view for visibility changes and single taps.
 */
package com.mitara.music.listeners;

public interface LrcViewListener {
    void onVisibleChangeListener(boolean visible);
    void onLyricViewSingleTap();
}
