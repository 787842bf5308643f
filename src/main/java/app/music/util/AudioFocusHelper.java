/*
 * Requests audio focus for a legacy stream type by wrapping it in AudioAttributes, with the
 * delay-OK flag so the system may grant focus later instead of refusing it.
 */
package app.music.util;

import android.media.AudioAttributes;
import android.media.AudioManager;

public class AudioFocusHelper {

    public static int requestAudioFocus(AudioManager manager,
            AudioManager.OnAudioFocusChangeListener listener, int streamType, int durationHint) {
        return manager.requestAudioFocus(listener,
                new AudioAttributes.Builder()
                        .setInternalLegacyStreamType(streamType)
                        .build(),
                durationHint, AudioManager.AUDIOFOCUS_FLAG_DELAY_OK);
    }

}
