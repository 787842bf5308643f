// Stand-in for the phone vendor's build features: a device that is not the vendor's has neither its US nor its domestic build.
package mitara.util.config;

import android.content.Context;

public class Features {
    public static boolean isFeatureUSEnabled(Context context) {
        return false;
    }

    public static boolean isFeatureDomestic(Context context) {
        return false;
    }
}
