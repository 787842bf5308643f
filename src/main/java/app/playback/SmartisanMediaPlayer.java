/*
 * A MediaPlayer that fills in ISmartisanPlayer with a no-op init and a getAbsolutePath that
 * returns absolutePath unchanged.
 */
package app.playback;

import android.media.MediaPlayer;

import com.mitara.music.player.ISmartisanPlayer;

public class SmartisanMediaPlayer extends MediaPlayer implements ISmartisanPlayer {
    @Override
    public void init(String url) {
    }
    @Override
    public String getAbsolutePath(String uri, String absolutePath) {
        return absolutePath;
    }
}
