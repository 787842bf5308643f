// Stand-in for the payment SDK's pay task (kept under the SDK's obfuscated name): no payment service here, so every payment comes back unpaid (an empty result).
package b.a.f.a;

import android.app.Activity;

public class b_2 {
    private Activity a;

    public b_2(Activity activity) {
        a = activity;
    }

    /** Pays the given order; returns the payment service's result, here always empty: nothing was paid. */
    public String a(String orderInfo, boolean showLoading) {
        return "";
    }
}
