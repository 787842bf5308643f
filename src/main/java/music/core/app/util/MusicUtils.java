package music.core.app.util;

public class MusicUtils {
    /** Tracks synced from the Ringtones folder have their folder hidden from the library. */
    public static boolean isRingtoneBucketEnabled() {
        return true;
    }
}
