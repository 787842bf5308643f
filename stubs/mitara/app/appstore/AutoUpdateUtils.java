// Stand-in for the phone vendor's app-store update check: no app store here, so it never finds an update.
package mitara.app.appstore;

import android.content.Context;
import android.util.Log;

public class AutoUpdateUtils {
    private static final AutoUpdateUtils INSTANCE = new AutoUpdateUtils();

    public static AutoUpdateUtils getInstance() { return INSTANCE; }

    public void checkUpdate(Context context, String packageName) {
        Log.d("AutoUpdateUtils", "no app store: no update for " + packageName);
    }
}
