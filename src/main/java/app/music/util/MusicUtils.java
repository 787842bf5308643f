package app.music.util;

import android.content.Context;

import com.mitara.music.entity.Track;

/** TrackUtils under the name most callers use, with the members only they need. */
public class MusicUtils extends TrackUtils {

    /** Tracks of the encrypted cua format. */
    public static boolean isEncrypted(Track track) {
        return track != null && "audio/x-mitara-cua".equals(track.getMimeType());
    }

    public static String getCoverUrl(String url) {
        return getThumbUrl720(url);
    }

    public static String getOriginalImageUrl(String url) {
        return url;
    }

    /** False once the permission was asked for and no rationale is due any more. */
    public static boolean shouldRequestPermission(Context context) {
        return context.getSharedPreferences("smartisan_music_preferences", Context.MODE_PRIVATE)
                .getInt("permission_request_state", 1) != 0;
    }

    public static void setPermissionRequestState(Context context, int state) {
        context.getSharedPreferences("smartisan_music_preferences", Context.MODE_PRIVATE).edit()
                .putInt("permission_request_state", state).apply();
    }

    /** Playback checks each mime type against the supported list. */
    public static boolean supportsAllMimeTypes() {
        return false;
    }
}
