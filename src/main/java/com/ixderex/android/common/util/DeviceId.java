package com.ixderex.android.common.util;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

/**
 * The device id sent with requests: the one the SDK was started with, else the system's id.
 */
public class DeviceId {

    private static String sDeviceId;

    public static void setDeviceId(String deviceId) {
        sDeviceId = deviceId;
    }

    public static String getIMEI(Context context) {
        if (!TextUtils.isEmpty(sDeviceId) || context == null) {
            return sDeviceId;
        }
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
