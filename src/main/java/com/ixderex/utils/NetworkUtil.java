/*
 * Reports whether the device has a connected active network, whether that network is Wi-Fi, and
 * its first local IPv4 address. Both connectivity checks use activeNetwork, which asks the system
 * ConnectivityManager. It gives null when that service or an active network is missing.
 */
package com.ixderex.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/** Network state checks. */
public class NetworkUtil {

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifi(Context context) {
        NetworkInfo info = activeNetwork(context);
        // A connected mobile or Ethernet network gives false here, while isNetworkConnected gives
        // true.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** The first non-loopback IPv4 address of this device, or "" when there is none. */
    public static String getIPAddress() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress addr : Collections.list(ni.getInetAddresses())) {
                    // Four address bytes mean IPv4, so IPv6 addresses are skipped. Interfaces and
                    // addresses are checked in the order the system lists them, and the first
                    // match wins.
                    if (!addr.isLoopbackAddress() && addr.getAddress().length == 4) {
                        return addr.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            // A socket error ends the search, and the method falls through to the empty result.
            LogUtil.e("NetworkUtil", e.toString());
        }
        return "";
    }

    static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }
}
