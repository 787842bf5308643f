package music.core.app.util;

public class DeviceUtils {
    /** Whether the media selection leaves out its last path filter; this build keeps it. */
    public static boolean skipsExtraFilter() {
        return false;
    }
}
