/*
 * Static helpers that ask ConnectivityManager which kind of connection is up and whether an active
 * network is available.
 */
package app.download;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {
    // Returns 1 for wifi, 0 for mobile, -1 when not connected
    public static final int getNetworkType(Context context) {
        // Wifi wins when both are connected.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobNetInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (netInfo != null && netInfo.isConnected()) {
            return 1;
        }
        // Null mobile info, which is what a device without that network type reports, counts the
        // same as not connected.
        if (mobNetInfo == null || !mobNetInfo.isConnected()) {
            return -1;
        }
        return 0;
    }

    public static final boolean isNetworkAvailable(Context context) {
        NetworkInfo info = ((ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // No active network gives null, which maps to false.
        return info != null && info.isAvailable();
    }
}
