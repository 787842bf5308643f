/*
 * Triggers one vibration by passing the system vibrator service and a fixed effect code to
 * VibratorSmt.vibrateEffect.
 */
package app.music.util;

import android.content.Context;
import android.os.Vibrator;

import mitara.api.VibratorSmt;

public class VibrationHelper {
    
    public static void vibrate(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        VibratorSmt.vibrateEffect(vibrator, 2);
    }
}
