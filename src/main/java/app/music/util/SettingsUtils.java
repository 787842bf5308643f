/*
 * Reads and writes device-level audio, network, quality and UI switches kept in Settings.System
 * and in system properties, and calls platform methods through reflection. Boolean switches are
 * stored as ints, with 1 meaning on, and each getter supplies its own default for a missing key,
 * so those defaults decide behaviour on devices that never wrote the setting. Reflection failures
 * are caught and end in false or a log line rather than an exception.
 */
package app.music.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Parcel;
import android.os.SystemProperties;
import android.provider.Settings;

import java.lang.reflect.Method;

import mitara.util.config.Features;

public class SettingsUtils {
    /**
     * Both URIs come from Settings.System and identify the popcorn-sound and hifi keys, for
     * example to register content observers on those two settings.
     */
    public static final Uri globalUri = Settings.System
            .getUriFor(SmartisanCompat.KEY_POPCORN_SOUND);
    public static final Uri systemUri = Settings.System
            .getUriFor(SmartisanCompat.KEY_HIFI_ENABLE);

    public static void setGapless(AudioManager am, boolean status) {
        // Builds the single key=value string that AudioManager.setParameters takes.
        String gapless = status ? "gapless_playback=on;" : "gapless_playback=false;";
        am.setParameters(gapless);
    }

    public static boolean isGaplessDisabled() {
        // A system property read: the value is fixed by the device configuration and defaults to
        // false when the property is unset.
        return SystemProperties.getBoolean("audio.gapless.playback.disable", false);
    }

    public static float getVolumeRatio(Context context) {
        // Stored as a percentage; the default 50 yields 0.5, and a stored 80 yields 0.8.
        int value = Settings.System.getInt(context.getContentResolver(),
                SmartisanCompat.KEY_VOLUME_LIMIT, 50);
        return value / 100.0f;
    }

    public static boolean isSdkAboveKitKat() {
        int currentapiVersion = Build.VERSION.SDK_INT;
        // Strictly greater, so KitKat itself (API 19) returns false and API 21 returns true.
        return currentapiVersion > Build.VERSION_CODES.KITKAT;
    }

    public static boolean isMultiSimEnabled() {
        try {
            // Both methods are looked up by reflection; if either is missing or throws, the catch
            // prints the trace and the method returns false.
            Class telephonyManagerClass = Class.forName("android.telephony.TelephonyManager");

            Method getDefault = telephonyManagerClass.getMethod("getDefault");
            // getDefault is static, so the receiver passed to invoke is ignored.
            Object telephonyManager = getDefault.invoke(telephonyManagerClass);

            Method isMultiSimEnabled = telephonyManagerClass.getMethod("isMultiSimEnabled");
            Object isMultiSimEnabledObject = isMultiSimEnabled.invoke(telephonyManager);
            // A null result is treated as multi-SIM being off.
            if (isMultiSimEnabledObject != null) {
                return (Boolean) isMultiSimEnabledObject;
            } else {
                return false;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;

    }

    public static void setPopcornSoundEnabled(Context context, boolean status) {
        // Stores 1 or 0; isPopcornSoundEnabled reads the value back with a default of 0.
        Settings.System.putInt(
                context.getContentResolver(),
                SmartisanCompat.KEY_POPCORN_SOUND, status ? 1 : 0);
    }

    public static void setScratchingRecordsEnabled(Context context, boolean status) {
        Settings.System.putInt(
                context.getContentResolver(),
                SmartisanCompat.KEY_SCRATCHING_RECORDS, status ? 1 : 0);
    }

    public static boolean isVoiceAssistantEnabled() {
        // Only a property value of exactly 1 counts as enabled; unset or any other value means
        // off.
        return SystemProperties.getInt("ro.voice_assistant_enable", 0) == 1;
    }

    public static boolean isHifiEnabled(Context context) {
        return Settings.System.getInt(
                context.getContentResolver(),
                SmartisanCompat.KEY_HIFI_ENABLE, 0) == 1;
    }

    public static boolean isMobileNetworkEnabled(Context context) {
        return Settings.System.getInt(context.getContentResolver(),
                "MOBILE_NETWORK", 0) == 1;
    }

    /** Online music (cloud catalogue and online album art) is on unless the switch is turned off. */
    public static boolean isOnlineMode(Context context) {
        // Defaults to 1, so online mode counts as on until a 0 is written under music_online_mode.
        return Settings.System.getInt(context.getContentResolver(), "music_online_mode", 1) == 1;
    }

    public static boolean isVolumePanelMuteEnabled(Context context) {
        return Settings.System.getInt(context.getContentResolver(),
                SmartisanCompat.KEY_VOLUME_PANEL_MUTE_ENABLE, 0) == 1;
    }

    public static boolean isPopcornSoundEnabled(Context context) {
        return Settings.System.getInt(
                context.getContentResolver(),
                SmartisanCompat.KEY_POPCORN_SOUND, 0) == 1;
    }

    public static boolean isAudioFocusGainEnabled() {
        return SystemProperties.getBoolean("ril.phone.gain.audio.focus", false);
    }

    public static boolean isScratchingRecordsEnabled(Context context) {
        // Unlike most switches here, scratching records defaults to on (1) when the key is absent,
        // as does switch_with_brightness_keys.
        return Settings.System.getInt(
                context.getContentResolver(),
                SmartisanCompat.KEY_SCRATCHING_RECORDS, 1) == 1;
    }

    public static boolean isFeatureUs(Context context) {
        return Features.isFeatureUSEnabled(context);
    }

    public static boolean isFeatureDomestic(Context context) {
        return Features.isFeatureDomestic(context);
    }

    public static boolean isFaceRecognitionDisabled(Context context) {
        // With a default of 1, recognition counts as enabled until a 0 is stored;
        // setFaceRecognitionDisabled writes the inverse of its argument, so passing true stores 0.
        int enabled = Settings.System.getInt(context.getContentResolver(),
                SmartisanCompat.KEY_FACE_RECOGNITION_ENABLED, 1);
        return enabled == 0;
    }

    public static boolean isDebuggable() {
        return SystemProperties.getInt("ro.debuggable", 0) == 1;
    }

    public static boolean isSwitchWithBrightnessKeys(Context context) {
        return Settings.System.getInt(context.getContentResolver(),
                "switch_with_brightness_keys", 1) == 1;
    }

    public static void setVolumeLimit(Context context, int mode) {
        // Writes the raw int; getVolumeRatio divides it by 100, so the value is read back as a
        // percentage.
        Settings.System.putInt(context.getContentResolver(),
                SmartisanCompat.KEY_VOLUME_LIMIT, mode);
    }

    public static void setHifiEnabled(Context context, boolean status) {
        Settings.System.putInt(
                context.getContentResolver(),
                SmartisanCompat.KEY_HIFI_ENABLE, status ? 1 : 0);
    }

    public static void setMobileNetwork(Context context, boolean usable) {
        Settings.System.putInt(context.getContentResolver(),
                "MOBILE_NETWORK", usable ? 1 : 0);
    }

    public static void setFaceRecognitionDisabled(Context context, boolean status) {
        Settings.System.putInt(
                context.getContentResolver(),
                SmartisanCompat.KEY_FACE_RECOGNITION_ENABLED, status ? 0 : 1);
    }

    public static void setSwitchWithBrightnessKeys(Context context, boolean status) {
        Settings.System.putInt(context.getContentResolver(),
                "switch_with_brightness_keys", status ? 1 : 0);
    }

    public static boolean isHidePlayerAxis(Context context) {
        return Settings.System.getInt(context.getContentResolver(), "hide_player_axis", 0) == 1;
    }

    public static void setHidePlayerAxis(Context context, boolean hide) {
        Settings.System.putInt(context.getContentResolver(), "hide_player_axis", hide ? 1 : 0);
    }

    public static void setPlayQuality(Context context, int quality) {
        Settings.System.putInt(context.getContentResolver(), "com.smartisan.music.play_quality", quality);
    }

    public static int getPlayQuality(Context context) {
        // Quality levels are plain ints under package-prefixed keys, and both play and download
        // default to 2 when unset.
        return Settings.System.getInt(context.getContentResolver(), "com.smartisan.music.play_quality", 2);
    }

    public static void setDownloadQuality(Context context, int quality) {
        Settings.System.putInt(context.getContentResolver(), "com.smartisan.music.download_quality", quality);
    }

    public static int getDownloadQuality(Context context) {
        return Settings.System.getInt(context.getContentResolver(), "com.smartisan.music.download_quality", 2);
    }

    public static void setMediaParameter(MediaPlayer player, int parcelId, Parcel parcel) {
        try {
            // getDeclaredMethod plus setAccessible lets a non-public setParameter be called; if it
            // is absent or the call throws, an error is logged and the call has no effect.
            Method setParameterMethod = MediaPlayer.class.getDeclaredMethod("setParameter", int.class, Parcel.class);
            setParameterMethod.setAccessible(true);
            setParameterMethod.invoke(player, parcelId, parcel);
        } catch (Exception e) {
            Logger.error("NOT MITARA ROM");
            e.printStackTrace();
        }
    }
}
