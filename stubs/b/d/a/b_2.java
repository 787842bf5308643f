// Stand-in for a helper library's device-identity reader (kept under its obfuscated name): the phone's IMEI, or null where the app may not read it.
package b.d.a;

import android.content.Context;
import android.telephony.TelephonyManager;

public class b_2 {
    private final Context context;

    private b_2(Context context) {
        this.context = context;
    }

    public static b_2 a(Context context) {
        return new b_2(context);
    }

    public String a() {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm == null ? null : tm.getImei();
        } catch (SecurityException | UnsupportedOperationException e) {
            return null;
        }
    }
}
