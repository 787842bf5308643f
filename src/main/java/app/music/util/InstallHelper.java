/*
 * Guards against starting an install twice with a static flag: the first startInstall call sets
 * the flag, and any call made while it is set only logs and returns.
 */
package app.music.util;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import mitara.app.SmartisanProgressDialog;

public class InstallHelper {
    public static final String tag = "j";
    public static boolean installing = false;

    public static void startInstall(final Context ctx, SmartisanProgressDialog progressDialog, final Intent intention) {
        if (installing) {
            Log.d(tag, "is installing!!!");
            return;
        }
        installing = true;
        ctx.getPackageManager();
    }

}
