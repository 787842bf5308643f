// Stand-in for the phone vendor's addition to android.app: tells whether the app shows on an external (desktop) display.
package android.app;

import android.content.Context;
import android.view.Display;
import android.view.WindowManager;

public class SmtPCUtils {
    public static boolean isValidExtDisplayId(Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        return display != null && display.getDisplayId() != Display.DEFAULT_DISPLAY;
    }
}
