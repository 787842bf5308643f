/*
 * Static facade that forwards text sizing, task removal, toasts, Bluetooth route checks, intent
 * extras and voice-input visibility to the mitara.api classes, and exposes their settings and
 * content keys as constants. Each method passes its arguments unchanged and returns the platform's
 * result.
 */
package app.music.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaRouter;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import mitara.api.ActivityManagerSmt;
import mitara.api.CuaInfoSmt;
import mitara.api.IntentSmt;
import mitara.api.MediaRouterSmt;
import mitara.api.SettingsSmt;
import mitara.api.TextViewSmt;
import mitara.api.ToastSmt;
import mitara.api.ViewSmt;

/**
 * Thin static wrappers over mitara.api. All keys and the URI are read when the class first
 * loads, so touching any member runs every platform lookup below.
 */
public class SmartisanCompat {
    public static final String KEY_ANIM_RESOURCE_ID = IntentSmt.get_EXTRA_SMARTISAN_ANIM_RESOURCE_ID();
    public static final String KEY_VOLUME_LIMIT = SettingsSmt.get_VOLUME_LIMIT();
    public static final String KEY_POPCORN_SOUND = SettingsSmt.get_POPCORN_SOUND();
    public static final String KEY_HIFI_ENABLE = SettingsSmt.get_HIFI_ENABLE();
    public static final String KEY_VOLUME_PANEL_MUTE_ENABLE = SettingsSmt.get_VOLUME_PANEL_MUTE_ENABLE();
    public static final String KEY_SCRATCHING_RECORDS = SettingsSmt.get_SCRATCHING_RECORDS();
    public static final String KEY_FACE_RECOGNITION_ENABLED = SettingsSmt.get_FACE_RECOGNITION_ENABLED();
    public static final String KEY_MUSIC_VOICE_SEARCH_BTN_ENABLED = SettingsSmt.get_MUSIC_VOICE_SEARCH_BTN_ENABLED();

    /**
     * Column keys and the content URI all come from CuaInfoSmt.
     */
    public static final String KEY_ORIG_AUDIO_ID = CuaInfoSmt.get_ORIG_AUDIO_ID();
    public static final String KEY_AUDIO_ID = CuaInfoSmt.get_AUDIO_ID();
    public static final String KEY_START_POSITION = CuaInfoSmt.get_START_POSITION();
    public static final Uri CUA_EXTERNAL_CONTENT_URI = CuaInfoSmt.get_EXTERNAL_CONTENT_URI();

    public static void setMaxTextSize(TextView tv, float maxSize) {
        TextViewSmt.getInstance().setMaxTextSize(tv, maxSize);
    }

    /**
     * Returns whatever ActivityManagerSmt reports for the given task id and flags.
     */
    public static boolean removeTask(ActivityManager am, int taskId, int flags) {
        return ActivityManagerSmt.getInstance().removeTask(am, taskId, flags);
    }

    /**
     * toastLevel is passed to ToastSmt alongside the standard makeText arguments.
     */
    public static Toast makeToast(Context context, CharSequence text, int duration, final int toastLevel) {
        return ToastSmt.getInstance().makeText(context, text, duration, toastLevel);
    }

    public static boolean isBluetoothRoute(MediaRouter mr, MediaRouter.RouteInfo route) {
        return MediaRouterSmt.getInstance().isBTRoute(mr, route);
    }

    /**
     * Goes through the static IntentSmt.putSmtExtra, unlike the other wrappers, which call through
     * getInstance().
     */
    public static void putExtra(Intent intent, String name, String value) {
        IntentSmt.putSmtExtra(intent, name, value);
    }

    public static void setVoiceInputVisible(View view, boolean visible) {
        ViewSmt.getInstance().setVoiceInputVisibility(view, visible);
    }
}
