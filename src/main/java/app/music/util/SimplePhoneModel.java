/*
 * PhoneModel that stores the hi-fi flag in settings and reads it back without touching the player.
 * enableOnPlayer reports false.
 */
package app.music.util;

import android.content.Context;
import android.media.MediaPlayer;

import com.mitara.music.utils.PhoneModel;

public class SimplePhoneModel implements PhoneModel {
    @Override
    public void enableHifi(Context context, MediaPlayer player, boolean enable) {
        SettingsUtils.setHifiEnabled(context, enable);
    }

    @Override
    public boolean isHifiOpen(Context context) {
        return SettingsUtils.isHifiEnabled(context);
    }

    @Override
    public boolean enableOnPlayer() {
        return false;
    }
}
