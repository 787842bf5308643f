// Stand-in for the phone vendor's vibrator shim: plays Android's predefined vibration effect of that id.
package mitara.api;

import android.os.VibrationEffect;
import android.os.Vibrator;

public class VibratorSmt {
    public static void vibrateEffect(Vibrator vibrator, int effectId) {
        if (vibrator != null) {
            vibrator.vibrate(VibrationEffect.createPredefined(effectId));
        }
    }
}
