/*
 * Reads one extra by key from an Intent or a Bundle and returns it cast to the caller's type. When
 * the bundle, the key or the value is missing, it returns the fallback instead.
 */
package app.music.util;

import android.content.Intent;
import android.os.Bundle;

/**
 * used for extras extracting.
 */
public class ExtrasUtils {

    public static <T> T getExtra(Intent intent, String name) {
        return getExtraOrDefault(intent, name, null);
    }

    public static <T> T getExtraOrDefault(Intent intent, String name, T defaultValue) {
        try {
            // A null intent throws here; the exception is caught and the default is returned.
            Bundle bundle = intent.getExtras();

            if (null != bundle) {
                Object value = bundle.get(name);
                if (value != null) {
                    // The cast is unchecked, so a value of the wrong type throws
                    // ClassCastException at the caller's assignment, not inside this try.
                    return (T) value;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultValue;
    }

    public static <T> T getExtra(Bundle bundle, String name) {
        if (bundle != null) {
            try {
                Object value = bundle.get(name);
                if (null != value) {
                    return (T) value;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }
}
