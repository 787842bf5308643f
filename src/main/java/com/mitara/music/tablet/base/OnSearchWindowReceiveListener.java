/*
 * Callback receiving the search-window intent so the main screen can open.
 */
package com.mitara.music.tablet.base;

import android.content.Intent;

public interface OnSearchWindowReceiveListener {
    void startMusicTabletMain(Intent intent);
}
