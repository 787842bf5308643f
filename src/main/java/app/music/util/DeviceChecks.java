/*
 * Static device queries: five feature checks that always return true, device-type tests built on
 * DeviceType or on substrings of Build.DEVICE, and a hi-fi test based on which PhoneModel
 * PhoneModelHolder supplies.
 */
package app.music.util;

import android.os.Build;

import com.mitara.music.utils.PhoneModel;

import mitara.util.DeviceType;

public class DeviceChecks {

    public static boolean supportsFeatureOne() {
        return true;
    }

    public static boolean supportsFeatureTwo() {
        return true;
    }

    public static boolean supportsFeatureThree() {
        return true;
    }

    public static boolean supportsFeatureFour() {
        return true;
    }

    public static boolean supportsFeatureFive() {
        return true;
    }

    public static boolean isTridentOrDelta(){
        return DeviceType.isOneOf(new DeviceType[]{DeviceType.TRIDENT, DeviceType.DELTA});
    }

    public static boolean isDelta(){
        return DeviceType.is(DeviceType.DELTA);
    }

    public static boolean isOdin() {
        return DeviceType.is(DeviceType.ODIN);
    }

    /**
     * This is a substring match, so any Build.DEVICE value that contains either word counts.
     */
    public static boolean isAtollOrSailor(){
        return (Build.DEVICE.contains("atoll") || Build.DEVICE.contains("sailor"));
    }

    public static boolean isTrident(){
        return DeviceType.is(DeviceType.TRIDENT);
    }

    /** Hi-fi output needs a phone model that can switch it; the fallback models cannot. */
    public static boolean isHifiUnsupported() {
        // Each call goes through PhoneModelHolder, which may replace its cached model when the
        // product model string is empty.
        PhoneModel model = PhoneModelHolder.getPhoneModel();
        return model instanceof DefaultPhoneModel || model instanceof NullPhoneModel;
    }
}
