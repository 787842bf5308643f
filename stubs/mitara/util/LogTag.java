// Stand-in for the phone vendor's log helper: Android's debug log.
package mitara.util;

import android.util.Log;

public class LogTag {
    public static void d(String tag, String message) {
        Log.d(tag, message);
    }
}
