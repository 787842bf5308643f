/*
 * Reports the phone model, brand, OS release, SDK level, device id, network type and phone type,
 * mostly from Build and from a TelephonyManager fetched once in the constructor. Missing values
 * come back as the text "NULL" or, for the device id, the fixed DEVICEID value; isEmulator treats
 * a null or all-zero id as an emulator.
 */
package com.ixderex.utils;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import androidx.annotation.Keep;

@Keep
public class DeviceUtil {

    public static final String DEVICEID = "123456789054321";

    public TelephonyManager mTm;
    public Context mContext;

    public static final String NULL = "NULL";

    public static int SDK_VERSION_CODE= -1;

    public DeviceUtil(Context context) {
        mContext = context;
        // context must be non-null; instance methods use mTm without any check.
        mTm = (TelephonyManager) mContext
                .getSystemService(Context.TELEPHONY_SERVICE);
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getPhoneVersion() {
        final String version = Build.MODEL;
        if (version == null || version.length() == 0)
            return NULL;
        return version;
    }

    public static String getSdkVersion() {
        final String sdk_version = android.os.Build.VERSION.RELEASE;
        if (sdk_version == null || sdk_version.length() == 0)
            return NULL;
        return sdk_version;
    }

    public String getDeviceId() {
        final String deviceId = mTm.getDeviceId();
        // A null, empty or fifteen-zero id all map to the same literal as DEVICEID.
        if (deviceId == null || deviceId.length() == 0
                || "000000000000000".equals(deviceId))
            return "123456789054321";
        return deviceId;
    }

    public String getNetworkType() {
        String net = NULL;
        final int networkType = mTm.getNetworkType();
        // Only GPRS, EDGE and UMTS get names; every other network type, e.g. LTE, returns "NULL".
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
                net = "GPRS";
                break;
            case TelephonyManager.NETWORK_TYPE_EDGE:
                net = "EDGE";
                break;
            case TelephonyManager.NETWORK_TYPE_UMTS:
                net = "UMTS";
                break;
        }
        return net;
    }

    public String getPhoneType() {
        String phoneType = NULL;
        final int type = mTm.getPhoneType();
        // Only GSM is recognized; every other phone type returns "NULL".
        switch (type) {
            case TelephonyManager.PHONE_TYPE_GSM:
                phoneType = "GSM";
                break;
        }
        return phoneType;
    }

    public static int getSdkVersionInt(){
        // Parsed once and cached; VERSION.SDK holds the API level as text, e.g. "29" becomes 29.
        if(SDK_VERSION_CODE <= 0){
            SDK_VERSION_CODE = Integer.parseInt(android.os.Build.VERSION.SDK);
        }
        return SDK_VERSION_CODE;
    }

    public static boolean isEmulator(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String imei = tm.getDeviceId();
        // Same null and all-zero test as getDeviceId, but here an empty id counts as a real
        // device.
        if (imei == null || imei.equals("000000000000000")) {
            return true;
        } else {
            return false;
        }
    }
}
