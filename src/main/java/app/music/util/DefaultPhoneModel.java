/*
 * Fallback PhoneModel with no hi-fi control: enabling is ignored and both queries return false,
 * and DeviceChecks treats it as lacking hi-fi.
 */
package app.music.util;

import android.content.Context;
import android.media.MediaPlayer;

import com.mitara.music.utils.PhoneModel;

public class DefaultPhoneModel implements PhoneModel {

    @Override
    public void enableHifi(Context context, MediaPlayer mediaPlayer, boolean enable) {
        //ignore
    }

    @Override
    public boolean enableOnPlayer() {
        return false;
    }

    @Override
    public boolean isHifiOpen(Context context) {
        return false;
    }
}
