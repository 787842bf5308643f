/*
 * No-op PhoneModel: enableHifi does nothing, and isHifiOpen and enableOnPlayer both report false.
 */
package app.music.util;

import android.content.Context;
import android.media.MediaPlayer;

import com.mitara.music.utils.PhoneModel;

public class NullPhoneModel implements PhoneModel {
    @Override
    public void enableHifi(Context context, MediaPlayer player, boolean enable) {
    }

    @Override
    public boolean isHifiOpen(Context context) {
        return false;
    }

    @Override
    public boolean enableOnPlayer() {
        return false;
    }
}
