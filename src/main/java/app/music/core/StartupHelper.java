/*
 * Initialises the online catalogue's SDK with the application object, the app and secret keys, and
 * a pair of callbacks. init is synchronized and guarded by a flag, so only the first call reaches
 * the SDK.
 */
package app.music.core;

import com.ixderex.music.SDKEngine;
import com.ixderex.music.SDKInterface;
import com.mitara.music.SmartisanApplication;

/**
 * Starts the online catalogue's SDK once, on the main thread (its jobs report back there).
 */
public class StartupHelper {
    public static final String APP_KEY = "YOUR_APP_KEY";
    public static final String SECRET_KEY = "YOUR_SECRET_KEY";

    private static final StartupHelper instance = new StartupHelper();
    private boolean started;

    public static StartupHelper getInstance() {
        return instance;
    }

    public synchronized void init() {
        if (started) {
            return;
        }
        // The flag is set before the SDK call, so a later init returns at once even if this one
        // throws.
        started = true;
        SDKEngine.getInstance().init(SmartisanApplication.getApplication(), APP_KEY, SECRET_KEY, null, new SDKInterface() {
            @Override
            public void onAccountTokenInvalid() {
            }

            @Override
            public void onOrdinaryInvalid() {
            }
        });
    }
}
