/*
 * Adds nothing to MusicMain, so it behaves exactly as MusicMain does.
 */
package com.mitara.music.tablet.activities;

import com.mitara.music.activities.MusicMain;

public class MiniMusicMain extends MusicMain {
}
