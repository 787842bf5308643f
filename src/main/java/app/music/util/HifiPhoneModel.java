/*
 * Hi-fi switch for devices that apply the mode to the player itself. enableHifi saves the setting
 * and then tells the MediaPlayer through SettingsUtils.setMediaParameter, and enableOnPlayer
 * reports true.
 */
package app.music.util;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Parcel;

import com.mitara.music.utils.PhoneModel;

public class HifiPhoneModel implements PhoneModel {
    @Override
    public void enableHifi(Context context, MediaPlayer player, boolean enable) {
        setHifiState(context, enable);
        // The Parcel carries one string, "hifi" or "normal". It is recycled in the finally block
        // so it goes back to the pool even if setMediaParameter throws.
        Parcel p = Parcel.obtain();
        try {
            if (enable) {
                p.writeString("hifi");
            } else {
                p.writeString("normal");
            }
            SettingsUtils.setMediaParameter(player, 1500, p);
        } finally {
            if (p != null) {
                p.recycle();
            }
        }
    }

    @Override
    public boolean isHifiOpen(Context context) {return SettingsUtils.isHifiEnabled(context);}

    @Override
    public boolean enableOnPlayer() {
        return true;
    }

    public final void setHifiState(Context context, boolean enable) {
        SettingsUtils.setHifiEnabled(context, enable);
    }
}
