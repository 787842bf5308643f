// Stand-in for the phone vendor's device models: a device is of the model whose name its Build.DEVICE bears.
package mitara.util;

import android.os.Build;

public enum DeviceType {
    TRIDENT, DELTA, ODIN;

    public static boolean is(DeviceType type) {
        return type.name().equalsIgnoreCase(Build.DEVICE);
    }

    public static boolean isOneOf(DeviceType[] types) {
        for (DeviceType type : types) {
            if (is(type)) {
                return true;
            }
        }
        return false;
    }
}
