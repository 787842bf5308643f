/*
 * Device-specific playback hooks for hi-fi output and its state.
 */
package com.mitara.music.utils;

import android.content.Context;
import android.media.MediaPlayer;

public interface PhoneModel {

	public boolean enableOnPlayer();

	public boolean isHifiOpen(Context context);

	public void enableHifi(Context context, MediaPlayer mMediaPlayer, boolean on);
}
