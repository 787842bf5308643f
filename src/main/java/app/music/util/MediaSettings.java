/*
 * Reads whether the music voice search button is enabled from a global system setting, and defines
 * a comparator for MediaStruct values.
 */
package app.music.util;

import android.content.Context;
import android.provider.Settings;

import com.mitara.music.SmartisanApplication;

import java.util.Comparator;

import mitara.app.voiceassistant.MediaStruct;

public class MediaSettings {

    /**
     * Orders by mFlagType, highest first: a struct with flag 3 sorts before one with flag 1, and
     * equal flags compare as 0.
     */
    private static final Comparator<MediaStruct> PRIORITY_COMPARATOR = new Comparator<MediaStruct>() {
        @Override
        public int compare(MediaStruct lhs, MediaStruct rhs) {
            if (lhs.mFlagType > rhs.mFlagType) {
                return -1;
            } else if (lhs.mFlagType < rhs.mFlagType) {
                return 1;
            }
            return 0;
        }
    };

    public static boolean isSettingEnabled() {
        Context context = SmartisanApplication.getApplication();
        // A missing setting falls back to 1, so the button counts as enabled unless the setting
        // holds some other value, such as 0.
        int value = Settings.Global.getInt(context.getContentResolver(),
                SmartisanCompat.KEY_MUSIC_VOICE_SEARCH_BTN_ENABLED, 1);
        return (value == 1);
    }
}
